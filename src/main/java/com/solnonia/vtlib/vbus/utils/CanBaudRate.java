/*
 * Pairs two named CAN settings with baud rates 250000 and 500000.
 */
package com.solnonia.vtlib.vbus.utils;

public enum CanBaudRate {

    J1939_11(250000),
    J1939_15(500000);

    private int baudRate;

    CanBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getBaudRate() {
        return baudRate;
    }
}
