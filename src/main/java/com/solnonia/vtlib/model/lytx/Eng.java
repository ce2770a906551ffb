package com.solnonia.vtlib.model.lytx;

/**
 * Lytx engine message; read from the device's JSON but not used by the app.
 */
public class Eng extends AbstractMsg {
}
