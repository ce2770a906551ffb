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

	boolean getHasInactiveChange();

	IDriverHistory getFirstRecord();

	TriSpan getOnDutySpan(DateTime forTime, IDriverDaily daily);

	IDriverDaily getDailyAt(DateTime time);

	IDriverHistory getFirstActiveRecord();

	TriSpan getSleeperSpan(DateTime forTime, IDriverDaily daily);

	int getDayCount(DateTime forTime);

	IDriverHistory getLastDutyRecord();

	TriSpan getOffDutySpan(DateTime forTime, IDriverDaily daily);

	int getWeekIndex(DateTime forTime);

	TriSpan getPersonalUseSpan(DateTime forTime, IDriverDaily daily);

	DateTime getLastRecalcTime();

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

	default List<IDriverHistory> getHistoryVersions(UUID recordId) { return getHistoryByUuid(recordId); }

	default List<IDriverHistory> findDriverHistories(UUID uuid) { return getHistoryByUuid(uuid); }

	default List<IDriverHistory> getHistoriesByRequestKey(UUID key) { return getHistoryByUuid(key); }

	/**
	 * Start of the driver day the time falls in.
	 */
	default DateTime getDriverDailyDate(DateTime time) { return getDailyAt(time).getStartTime(); }

	default List<IDriverHistory> getEventHistory() { return getHistories(); }

	default List<IDriverHistory> getAll() { return getHistories(); }

	default List<IDriverHistory> getHistoryList() { return getHistories(); }

	default List<IDriverHistory> getDriverHistories() { return getHistories(); }

	/**
	 * Index of the record in effect at the time: the last one starting at or before it; -1 if none.
	 */
	default int indexOfHistory(DateTime time) {
		List<IDriverHistory> histories = getHistories();
		int i = histories.size() - 1;
		while (i >= 0 && histories.get(i).getEventTime().isAfter(time)) {
			i--;
		}
		return i;
	}

	/**
	 * Index of the last record starting before the time, the one in effect up to it; -1 if none.
	 */
	default int lastIndexOfHistory(DateTime time) {
		List<IDriverHistory> histories = getHistories();
		int i = histories.size() - 1;
		while (i >= 0 && !histories.get(i).getEventTime().isBefore(time)) {
			i--;
		}
		return i;
	}

	/**
	 * Start of the record in effect at the instant, or the instant itself before the first record.
	 */
	default DateTime getWindowStart(DateTime instant) {
		int i = indexOfHistory(instant);
		return i >= 0 ? getHistories().get(i).getEventTime() : instant;
	}

	default IDriverHistory getCurrentEvent() { return getFirstActiveRecord(); }

	default IDriverHistory getCurrentDutyStatus() { return getFirstActiveRecord(); }

	default IDriverHistory getLatestActiveHistory() { return getFirstActiveRecord(); }

	/** The latest active duty-status record (off duty, sleeper, driving, on duty, waiting at site). */
	default IDriverHistory getLastDutyStatusEvent() { return getLastDutyRecord(); }

	default IDriverHistory getLastDrivingEvent() { return getFirstActiveRecord(); }

	default IDriverHistory getLatestHistory() { return getFirstRecord(); }

	default LocalDate toLocalDate(DateTime time) { return toLocalDate2(time); }

	default LocalDate getLogDate(DateTime time) { return toLocalDate2(time); }

	default LocalDate toLogDate(DateTime time) { return toLocalDate2(time); }

	default LocalDate getLocalTodaysDateFromUtcTime(DateTime time) { return toLocalDate2(time); }

	default Country getCycleRegion() { return getCountry(); }

	default Country getHosRules() { return getCountry(); }

	/** The latest record that reset the cycle, or the first record when none did. */
	default IDriverHistory getCycleChange() {
		List<IDriverHistory> histories = getHistories();
		for (int i = histories.size() - 1; i >= 0; i--) {
			if (histories.get(i).isUseCycleReset()) return histories.get(i);
		}
		return getLastDutyRecord();
	}
}
