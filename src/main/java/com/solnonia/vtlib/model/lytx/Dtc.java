package com.solnonia.vtlib.model.lytx;

/**
 * Lytx diagnostic trouble code message; read from the device's JSON but not used by the app.
 */
public class Dtc extends AbstractMsg {
}
