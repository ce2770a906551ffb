package com.solnonia.vtlib.model.lytx;

/**
 * Lytx GPS message; read from the device's JSON but not used by the app.
 */
public class Gps extends AbstractMsg {
}
