/*
 * Wraps a click listener so a burst of taps runs onSingleClick once. Each click raises a
 * per-instance counter, and only the click that takes it to 1 is passed on. Each passed click
 * posts a delayed reset on the same view that sets the counter back to 0.
 */
package com.solnonia.drivertraq.widget;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public abstract class DebouncedClickListener implements View.OnClickListener {

	// Only the first click is handled until the count is reset after clickDelayedMs.
	@Override
	public void onClick(View v) {
		Intrinsics.checkParameterIsNotNull(v, "v");

		++this.clickCount;
		if (clickCount != 1) return;

		// The reset is posted in finally so that a throwing onSingleClick cannot leave the counter
		// above 0, which would block every later click.
		try {
			onSingleClick(v);
		} finally {

			kotlin.jvm.functions.Function0 resetClickCountRunnable = this.resetClickCountRunnable;

			v.postDelayed((Runnable)( resetClickCountRunnable != null ?  new ResetClickRunnable(resetClickCountRunnable) : (Runnable)null)
					, clickDelayedMs);
		}
	}

	protected abstract void onSingleClick(View v);

	private int clickCount;

	private final kotlin.jvm.functions.Function0 resetClickCountRunnable;
	private final long clickDelayedMs;

	protected DebouncedClickListener(long clickDelayedMs) {

		this.clickDelayedMs = clickDelayedMs;

		final class ResetClickAction extends Lambda implements kotlin.jvm.functions.Function0 {
			@Override
			public Object invoke() {
				this.resetClickCount();
				return Unit.INSTANCE;
			}

			public final  void resetClickCount() {
				clickCount = 0;
			}

			ResetClickAction() {
				super(0);
			}
		}

		this.resetClickCountRunnable = (kotlin.jvm.functions.Function0) (new ResetClickAction());
	}

	// Bit 1 of mask set means no delay was given, so 150 ms is used.
	public DebouncedClickListener(long clickDelayedMs, int mask, Object mrkr) {
		// Mask 3 gives 3 & 1 = 1, so 150 ms is used; mask 2 keeps the given delay.
		this((mask & 1) != 0 ? 150L : clickDelayedMs);
	}

	protected DebouncedClickListener() {
		this(0L, 1, (Object)null);
	}
}
