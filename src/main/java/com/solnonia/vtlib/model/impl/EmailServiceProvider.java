/*
 * Two plain constants that carry no extra data or behavior.
 */
package com.solnonia.vtlib.model.impl;

/**
 * Who sends the log and DVIR e-mails: the server, or the device's own mail app.
 */
public enum EmailServiceProvider {
    SERVER,
    DEVICE
}
