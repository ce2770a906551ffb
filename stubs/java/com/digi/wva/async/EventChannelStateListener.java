// Stand-in for the Digi WVA library's EventChannelStateListener (com.digi.wva.async, wvalib 2.x, not served): the event channel state listener; onRemoteClose may reconnect after a delay.
package com.digi.wva.async;

public abstract class EventChannelStateListener {
    public void onRemoteClose(com.digi.wva.WVA device, int port) {
    }

    public void reconnectAfter(com.digi.wva.WVA device, long millis, int port) {
        device.connectEventChannel(port, this);
    }
}
