/*
 * Engine on or off, as read from the first character of a data line's first column.
 */
package com.caltafen.ble;

public enum EngineState {
    ENGINE_OFF,
    ENGINE_ON,
}
