/*
 * Callback base whose onRecord, which receives a record together with its event type, does nothing
 * until a subclass overrides it.
 */
package com.caltafen.ble;

public abstract class EldDataCallback {
    public void onRecord(EldRecord record, EldEventType type) {};
}
