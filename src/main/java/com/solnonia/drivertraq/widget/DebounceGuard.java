package com.solnonia.drivertraq.widget;

import android.os.SystemClock;

/**
 * Singleton with a static timestamp, so the 500 ms window is shared across every caller in the
 * process.
 */
public final class DebounceGuard {
	// True when called again within 500 ms of the last accepted call.
	public static boolean isRapidRepeat() {
		long nowMs = SystemClock.elapsedRealtime();
		if (nowMs - lastTapTime < 500L) {
			return true;
		}
		// Time is read again rather than reusing nowMs; the two readings may differ slightly.
		lastTapTime = SystemClock.elapsedRealtime();
		return false;
	}

	/**
	 * Starts at 0, so the first call after boot passes once elapsedRealtime exceeds 500 ms.
	 */
	private static long lastTapTime;
	public static final DebounceGuard INSTANCE = new DebounceGuard();
	public static final DebounceGuard Companion = INSTANCE;

	private DebounceGuard() {
	}
}
