package com.solnonia.vtlib.work.workers;

/**
 * What the worker factory is given to remove accounts with (AppModule.provideAccountDataCleanup builds
 * it as an AccountDataCleanup over the account's data stores).
 */
public interface AppWorkerFactory extends RemoveAccountTask {
}
