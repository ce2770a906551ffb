package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.vtlib.model.impl.TriSpan;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Read access to computed hours-of-service state; most span queries take the time they are
 * evaluated for.
 */
public interface IHosAlgorithm
{
	IDriverDaily getDriverDaily(LocalDate date);

	IDriverHistory getHistoryById(long id);

	/**
	 * The span queries take both a time and the daily it falls in, so the caller chooses the
	 * daily.
	 */
	TriSpan getDrivingSpan(DateTime forTime, IDriverDaily daily);

	List<IDriverHistory> getHistoryByUuid(UUID uuid);

	boolean isCalculated();

	IDriverHistory getLastHistory();

	TriSpan getOnDutySpan(DateTime forTime, IDriverDaily daily);

	IDriverDaily getDailyAt(DateTime time);

	IDriverHistory getCurrentHistory();

	TriSpan getSleeperSpan(DateTime forTime, IDriverDaily daily);

	int getDayCount(DateTime forTime);

	IDriverHistory getFirstHistory();

	TriSpan getOffDutySpan(DateTime forTime, IDriverDaily daily);

	int getWeekIndex(DateTime forTime);

	TriSpan getPersonalUseSpan(DateTime forTime, IDriverDaily daily);

	DateTime getCurrentTime();

	IUserPreferenceUtil getUserPreferences();

	DateTime getRoundedTime(DateTime time);

	List<IDriverHistory> getHistories();

	LocalDate toLocalDate2(DateTime time);

	Country getCountry();

	TriSpan getSpanAt(DateTime forTime);

	/**
	 * Sets the time used as "now" by queries that depend on the current time.
	 */
	void setCurrentTime(DateTime time);

	TriSpan getCycleSpan(DateTime forTime);

	TriSpan getWeeklySpan(DateTime forTime);

	// The names the app's code calls, for the members above

	default IDriverDaily getDriverDailyAt(DateTime time) { return getDailyAt(time); }

	default IDriverDaily getDaily(DateTime time) { return getDailyAt(time); }

	default IDriverHistory getDriverHistory(long id) { return getHistoryById(id); }

	default List<IDriverHistory> getEventHistory() { return getHistories(); }

	default List<IDriverHistory> getAll() { return getHistories(); }

	default IDriverHistory getCurrentEvent() { return getCurrentHistory(); }

	default IDriverHistory getCurrentDutyStatus() { return getCurrentHistory(); }

	default IDriverHistory getLatestActiveHistory() { return getCurrentHistory(); }

	default IDriverHistory getLatestHistory() { return getLastHistory(); }

	default LocalDate toLocalDate(DateTime time) { return toLocalDate2(time); }

	default LocalDate getLogDate(DateTime time) { return toLocalDate2(time); }

	default LocalDate toLogDate(DateTime time) { return toLocalDate2(time); }

	default LocalDate getLocalTodaysDateFromUtcTime(DateTime time) { return toLocalDate2(time); }

	default Country getCycleRegion() { return getCountry(); }

	default Country getHosRules() { return getCountry(); }
}
