/*
 * Enumerates three asset kinds: trailer, vehicle and user.
 */
package com.solnonia.hos.model.impl;

public enum AssetType {
    Trailer,
    Vehicle,
    User
}
