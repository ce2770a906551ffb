// Stand-in for the IOSiX ELD library's StatusListener (com.caltafen.ble, missing from the tree copy): receives
// firmware update status texts.
package com.caltafen.ble;

public abstract class StatusListener {
    public void onStatus(String status) {}
}
