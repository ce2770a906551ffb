/*
 * Adapts a BluetoothSession to a TIOService. Each session callback, covering errors, messages,
 * disconnection, data and read or write results, is forwarded to the service together with this
 * session's handle, so the service can tell which session raised the event.
 */
package com.garmelix.terminalio;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

class ServiceBridge extends BluetoothSession {

    TIOService service;
    int handle;

    ServiceBridge(TIOService s, BluetoothDevice device, Context context, int handle) {
        super(device, context);
        service = s;
        this.handle = handle;
    }

    public int getHandle() { return handle; }

    @Override
    protected void onError(String error) {
        service.notifyError(handle, error);
    }

    @Override
    protected void onMessage(String message) {
        service.notifyMessage(handle, message);
    }

    @Override
    protected void onDisconnected() {
        service.notifyDisconnected(handle);
    }

    @Override
    protected void onData(byte[] data) {
        service.notifyData(handle, data);
    }

    @Override
    protected void onReadResult(int result, int value) {
        service.notifyReadResult(handle, result, value);
    }

    @Override
    protected void onWriteResult(int result, int code) {
        service.notifyWriteResult(handle, result, code);
    }
}
