/*
 * Callback base with a no-op onText hook for subclasses to override.
 */
package com.caltafen.ble;

public abstract class StringListener {
    public  void onText(String record) {};
}
