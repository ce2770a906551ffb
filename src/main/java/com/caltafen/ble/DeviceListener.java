/*
 * Callback base with no-op hooks for a single text message and a list of scan entries; subclasses
 * override only what they need.
 */
package com.caltafen.ble;

import java.util.ArrayList;

public abstract class DeviceListener {
    public void onMessage(String text) {};
    public void onMessages(ArrayList<ScanEntry> messageArray){}
}
