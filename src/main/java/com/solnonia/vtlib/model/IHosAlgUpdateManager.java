/*
 * Keeps an IHosAlgorithm current: history and daily change sets, a recalculation start time, reset
 * and refresh feed it, and OnHosAlgChangeListener instances can be added and removed. The default
 * methods only forward under other names.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.ModelChanges;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.joda.time.DateTime;

public interface IHosAlgUpdateManager
{
	IHosAlgorithm getHosAlgorithm();

	/**
	 * A Kotlin suspend function seen from Java: the caller passes a Continuation and may get back
	 * the coroutine-suspended marker instead of a result.
	 */
	Object refresh(Continuation<? super Unit> continuation);

	void applyHistoryChanges(ModelChanges<IDriverHistory> changes);

	void addListener(OnHosAlgChangeListener listener);

	void recalculateFrom(DateTime startTime);

	void reset();

	void applyDailyChanges(ModelChanges<IDriverDaily> changes);

	void removeListener(OnHosAlgChangeListener listener);

	default IHosAlgorithm getAlgorithm() { return getHosAlgorithm(); }

	default void applyChanges(ModelChanges<IDriverDaily> changes) { applyDailyChanges(changes); }

	default void scheduleUpdate(DateTime startTime) { recalculateFrom(startTime); }
}
