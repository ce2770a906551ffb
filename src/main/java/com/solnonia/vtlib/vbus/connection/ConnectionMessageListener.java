package com.solnonia.vtlib.vbus.connection;

public interface ConnectionMessageListener {
    void showMessage(String message, boolean connectionLost);
}
