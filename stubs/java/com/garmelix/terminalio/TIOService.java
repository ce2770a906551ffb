// Stand-in for the TerminalIO SDK's TIOService (com.garmelix.terminalio, not in the tree): receives the session
// callbacks that ServiceBridge forwards, tagged with the session handle.
package com.garmelix.terminalio;

class TIOService {
    void notifyError(int handle, String error) {
    }

    void notifyMessage(int handle, String message) {
    }

    void notifyDisconnected(int handle) {
    }

    void notifyData(int handle, byte[] data) {
    }

    void notifyReadResult(int handle, int result, int value) {
    }

    void notifyWriteResult(int handle, int result, int value) {
    }
}
