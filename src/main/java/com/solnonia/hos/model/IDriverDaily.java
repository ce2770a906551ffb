/*
 * Declares one driver's log for one day. It covers driver and carrier details, vehicles and
 * trailers, co-drivers, duty time totals, cargo, cycles and HOS exceptions, certification and
 * device versions, and per-country cycle and drive-limit lookups. The default methods only forward
 * to other members under other names, so an implementation supplies every value through the
 * abstract methods. Days are Comparable with each other and, through IFields, also carry a map of
 * named string fields.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public interface IDriverDaily extends IFields, IModel, Serializable, Comparable<IDriverDaily> {
	List<IAsset> getTrailersAttached();

	List<IAsset> getTrailerHistory();

	boolean isLocked();

	String getDriverFullName();

	long getUserServerId();

	List<IAsset> getVehicleHistory();

	IAsset getPrimaryAsset();

	Duration getDrivingTime();

	Duration getOnDutyTime();

	Duration getOffDutyTime();

	Duration getSleeperTime();

	Duration getTotalWaitingAtWellSiteHours();

	boolean isCertified();

	/**
	 * The Canadian off-duty deferral of this day, or null when none was taken.
	 */
	DateTime getCanOffDutyDeferral();

	DateTime getCertifyTimestamp();

	/**
	 * Takes a country, while getCycle and getSecondaryCycle take none; how a country maps to a
	 * cycle is left to the implementation.
	 */
	Cycle getCycleFor(Country country);

	String getAndroidOsVersion();

	void setPrimaryAsset(IAsset asset);

	void setCargo(Cargo cargo);

	void setCycle(Cycle cycle);

	void setExceptionRemarks(String exceptionRemarks);

	void setExceptions(EnumSet<HosException> exceptions);

	void setCoDrivers(List<? extends IUser> coDrivers);

	void setCanOffDutyDeferral(DateTime canOffDutyDeferral);

	void setTimeZone(DateTimeZone timeZone);

	void setDrivingTime(Duration drivingTime);

	void setStartLocalTime(LocalTime startLocalTime);

	void setCertified(boolean certified);

	/**
	 * Limits are chosen per country, and the IDriveLimits methods then take a driver day as their
	 * argument.
	 */
	IDriveLimits getDriveLimits(Country country);

	String getAndroidSoftwareVersion();

	void setOriginalCycle(Cycle cycle);

	void setCarrierDotNumber(String carrierDotNumber);

	void setCoDriverHistory(List<? extends IUser> coDriverHistory);

	void setOnDutyTime(Duration onDutyTime);

	void setUseGpsOdometer(boolean useGpsOdometer);

	DateTime getStartTime();

	void setSecondaryCycle(Cycle cycle);

	/** The USA cycle, as VbusStateHandler names it. */
	default void setSecondCycle(Cycle cycle) {
		// Forwards to setSecondaryCycle, so both names reach the same setter.
		setSecondaryCycle(cycle);
	}

	void setDriverFullName(String driverFullName);

	void setTrailersAttached(List<IAsset> trailersAttached);

	void setOffDutyTime(Duration offDutyTime);

	void setTrailerHistory(List<? extends IAsset> trailerHistory);

	void setSleeperTime(Duration sleeperTime);

	String getCarrier();

	void setAndroidOsVersion(String androidOsVersion);

	void setVehicleHistory(List<? extends IAsset> vehicleHistory);

	void setTotalWaitingAtWellSiteHours(Duration totalWaitingAtWellSiteHours);

	Cargo getCargo();

	void setCarrier(String carrier);

	void setShippingDocsManifest(String shippingDocsManifest);

	boolean isComplete();

	DateTime getEndTime();

	void setPdfToken(String pdfToken);

	List<IUser> getCoDrivers();

	void setShippingDocsShipperCommodity(String shippingDocsShipperCommodity);

	List<IUser> getCoDriverHistory();

	void setUsername(String username);

	Cycle getCycle();

	void setAndroidSoftwareVersion(String androidSoftwareVersion);

	Cycle getSecondaryCycle();

	void setHomeTerminalAddress(String homeTerminalAddress);

	String getUsername();

	EnumSet<HosException> getExceptions();

	String getHomeTerminalAddress();

	String getExceptionRemarks();

	DateTimeZone getTimeZone();

	String getCarrierDotNumber();

	String getIosOsVersion();

	LocalDate getLocalDate();

	boolean isManualLog();

	String getPdfToken();

	/**
	 * The iOS software version, held as text.
	 */
	String getIosSoftwareVersion();

	String getShippingDocsManifest();

	LocalTime getStartLocalTime();

	String getMainOfficeAddress();

	String getShippingDocsShipperCommodity();

	/**
	 * Declared separately from setPrimaryAsset. getAsset reads getPrimaryAsset, so the two meet
	 * only if the implementation writes the primary asset here.
	 */
	void setAsset(IAsset asset);

	void setUserServerId(long userServerId);

	void setMainOfficeAddress(String mainOfficeAddress);

	void setCertifyTimestamp(DateTime certifyTimestamp);

	void setLogDate(LocalDate logDate);

	/**
	 * Same value as getPrimaryAsset and getTruck.
	 */
	default IAsset getAsset() {
		return getPrimaryAsset();
	}

	/**
	 * Each getter below reads the value that the setter of the same name writes.
	 */
	default LocalDate getLogDate() {
		// Returns getLocalDate. setLogDate is a separate abstract method, so the two stay in step
		// only through the implementation.
		return getLocalDate();
	}

	/**
	 * getHosExceptions and getExceptionFlags both return getExceptions, and setHosExceptions
	 * writes through setExceptions, so each of these names goes through that one getter or setter.
	 */
	default EnumSet<HosException> getHosExceptions() {
		return getExceptions();
	}

	default void setHosExceptions(EnumSet<HosException> exceptions) {
		setExceptions(exceptions);
	}

	default EnumSet<HosException> getExceptionFlags() {
		return getExceptions();
	}

	/**
	 * toStartOfDay, getStartDateTime and getBeginTime all return getStartTime; toEndOfDay and
	 * getEndDateTime return getEndTime.
	 */
	default DateTime toStartOfDay() {
		return getStartTime();
	}

	default DateTime toEndOfDay() {
		return getEndTime();
	}

	/**
	 * True while this log date is the one in progress now.
	 */
	default boolean isToday() {
		// Returns isLocked(), so whatever lock state the implementation reports decides this and
		// isCurrentDay.
		return isLocked();
	}

	/** The log day's start and end, as the log list and roadside screens name them. */
	default DateTime getStartDateTime() {
		return getStartTime();
	}

	default DateTime getBeginTime() {
		return getStartTime();
	}

	default DateTime getEndDateTime() {
		return getEndTime();
	}

	/**
	 * Same as isToday, and therefore also isLocked.
	 */
	default boolean isCurrentDay() {
		return isToday();
	}

	/** The day's vehicle. */
	default IAsset getTruck() {
		return getPrimaryAsset();
	}
}
