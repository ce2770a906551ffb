/*
 * Holds driver dailies looked up by LocalDate; dailies go in as lists through putDailies and
 * markDailiesUnsaved and come out as collections through getDailies and getUnsavedDailies.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IDriverDaily;

import java.util.Collection;
import java.util.List;

import org.joda.time.LocalDate;

public interface IDriverDailyCache
{
	IDriverDaily getDailyForDate(LocalDate date);

	Collection<IDriverDaily> getDailies();

	void putDailies(List<? extends IDriverDaily> dailies);

	Collection<IDriverDaily> getUnsavedDailies();

	void markDailiesUnsaved(List<? extends IDriverDaily> dailies);
}
