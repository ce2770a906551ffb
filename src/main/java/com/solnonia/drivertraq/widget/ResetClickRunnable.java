/*
 * Adapts a Kotlin Function0 to Runnable so View.postDelayed can run it, invoking the action and
 * requiring a non-null result.
 */
package com.solnonia.drivertraq.widget;

import kotlin.jvm.internal.Intrinsics;

final class ResetClickRunnable implements Runnable {

	@Override
	public final void run() {
		Intrinsics.checkExpressionValueIsNotNull(action.invoke(), "invoke(...)");
	}

	ResetClickRunnable(kotlin.jvm.functions.Function0 action) {
		this.action = action;
	}

	private final kotlin.jvm.functions.Function0 action;
}
