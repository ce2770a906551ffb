package com.solnonia.drivertraq.widget;

import kotlin.f.b.l;

/**
 * Adapts the reset action to Runnable so it can be posted to a View.
 */
final class ResetClickRunnable implements Runnable {

	@Override
	public final void run() {
		l.a(action.invoke(), "invoke(...)");
	}

	ResetClickRunnable(kotlin.f.a.a_2 action) {
		this.action = action;
	}

	private final kotlin.f.a.a_2 action;
}
