/*
 * Three fieldless constants; their name() and ordinal() follow this spelling and order.
 */
package com.solnonia.hos.model.impl;

/**
 * Sync state of a stored model: NONE when in step with the server, DIRTY when changed locally
 * and waiting to be sent, DELETING when deleted locally and waiting for the server to delete it.
 */
public enum RestState {
    NONE,
    DIRTY,
    DELETING
}
