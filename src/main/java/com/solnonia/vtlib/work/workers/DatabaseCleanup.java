package com.solnonia.vtlib.work.workers;

/**
 * Clears the data stores of a removed account; AccountDataCleanup is the implementation.
 */
public interface DatabaseCleanup extends RemoveAccountTask {
}
