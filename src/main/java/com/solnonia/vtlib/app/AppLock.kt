/*
 * Exposes UserSessionManager.LOCK under a second name; every read of lock returns that same
 * object.
 */
package com.solnonia.vtlib.app

/**
 * The application-wide lock: the same monitor that UserSessionManager guards the sessions with, so
 * code that builds dailies and code that changes sessions never run at the same time.
 */
class AppLock {
    companion object {
        val lock: Any
            get() = UserSessionManager.LOCK
    }
}
