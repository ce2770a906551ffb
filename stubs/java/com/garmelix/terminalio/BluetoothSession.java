// Stand-in for the TerminalIO SDK's BluetoothSession (com.garmelix.terminalio, not in the tree): the base of
// ServiceBridge, whose callbacks the session calls.
package com.garmelix.terminalio;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

abstract class BluetoothSession {
    protected final BluetoothDevice device;
    protected final Context context;

    BluetoothSession(BluetoothDevice device, Context context) {
        this.device = device;
        this.context = context;
    }

    protected abstract void onError(String error);

    protected abstract void onMessage(String message);

    protected abstract void onDisconnected();

    protected abstract void onData(byte[] data);

    protected abstract void onReadResult(int result, int value);

    protected abstract void onWriteResult(int result, int code);
}
