/*
 * Holds one driver's log for a single log date as a Gson-mapped bean, and derives day boundaries,
 * country cycle choices and drive limits from its fields. The constructor fills defaults, so a new
 * record has a cargo type, a Canadian and a US cycle, a midnight start and empty lists, while most
 * other reference fields start null. getStartTime, getEndTime and isLocked all combine logDate
 * with startTimeOfDay, so logDate must be set before any of them is called. equals and hashCode
 * read almost every field, including the free-form fields map.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.drivelimits.DriveLimits;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriveLimits;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IFields;
import com.solnonia.hos.model.IUser;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Log record for one driver and one log date. Most accessors are named after the field they read
 * or write; a few use a shorter name, for example getCycle returns cycleCan and getSecondaryCycle
 * returns cycleUsa.
 */
public final class DriverDaily extends Model implements IDriverDaily, IFields, Serializable {
	private String androidOsVersion;
	private String androidSoftwareVersion;
	/**
	 * Gson reads and writes this field under the JSON key caOffDutyDeferral, so the key differs
	 * from the Java name; renaming the field does not change the wire format.
	 */
	@SerializedName(
		value = "caOffDutyDeferral"
	)
	private DateTime canOffDutyDeferral;
	private Cargo cargo;
	public String carrier;
	public String carrierDotNumber;
	private boolean certified;
	private DateTime certifyTimestamp;
	/**
	 * The history lists start as the shared Kotlin empty list, which cannot be modified; callers
	 * that want to add entries must pass a new list through the matching setter.
	 */
	private List<? extends IUser> coDriverHistory;
	private List<? extends IUser> coDrivers;
	private Cycle cycleCan;
	private Cycle cycleUsa;
	public String driverFullName;
	private EnumSet<HosException> exceptions;
	private String exceptionRemarks;
	/**
	 * Final, so setFields copies into this map rather than replacing it; references handed out by
	 * getFields therefore stay live for the life of the object.
	 */
	private final HashMap<String, String> fields;
	public DateTimeZone homeTerminalTimeZone;
	private String homeTerminalAddress;
	private String iosOsVersion;
	private String iosSoftwareVersion;
	public LocalDate logDate;
	public String mainOfficeAddress;
	private boolean manualLog;
	private String pdfToken;
	/**
	 * Gson maps this field to the key shippingDocsManifestNo; the constructor starts it as an
	 * empty string rather than null.
	 */
	@SerializedName(
		value = "shippingDocsManifestNo"
	)
	private String shippingDocsManifest;
	private String shippingDocsShipperCommodity;
	private LocalTime startTimeOfDay;
	/**
	 * Unlike the history lists, this starts as a mutable ArrayList, so callers can add trailers to
	 * the list returned by getTrailersAttached.
	 */
	private List<IAsset> trailersAttached;
	private List<? extends IAsset> trailerHistory;
	private Duration totalDrivingHours;
	private Duration totalOffDutyHours;
	private Duration totalOnDutyNDHours;
	private Duration totalSleeperHours;
	private Duration totalWaitingAtWellSiteHours;
	private boolean useGpsOdometer;
	/**
	 * The JSON key "userId" maps to this field. getUserServerId returns it.
	 */
	@SerializedName(
		value = "userId"
	)
	private long userServerId;
	public String username;
	private List<? extends IAsset> vehicleHistory;
	private IAsset vehicle;

	/**
	 * Sets defaults that later methods rely on. startTimeOfDay must not be null for getStartTime,
	 * getEndTime and isLocked. cycleCan and cycleUsa feed getCycleFor and getDriveLimits, and
	 * cargo feeds getDriveLimits. logDate, the durations and vehicle are left null.
	 */
	public DriverDaily() {
		this.cargo = Cargo.PROPERTY;
		this.coDrivers = CollectionsKt.emptyList();
		this.coDriverHistory = CollectionsKt.emptyList();
		this.cycleCan = Cycle.Can70hr7daysSouth;
		this.cycleUsa = Cycle.US70hr8days;
		EnumSet<HosException> exceptions = EnumSet.noneOf(HosException.class);
		this.exceptions = exceptions;
		this.fields = new HashMap<>();
		this.homeTerminalAddress = "";
		this.shippingDocsManifest = "";
		this.shippingDocsShipperCommodity = "";
		LocalTime startTimeOfDay = LocalTime.MIDNIGHT;
		this.startTimeOfDay = startTimeOfDay;
		this.trailersAttached = new ArrayList<>();
		this.trailerHistory = CollectionsKt.emptyList();
		this.vehicleHistory = CollectionsKt.emptyList();
	}

	@Override
	public int compareTo(IDriverDaily other) {
		return this.compareByLogDate((IDriverDaily) other);
	}

	@Override
	public String getAndroidOsVersion() {
		return this.androidOsVersion;
	}

	@Override
	public void setAndroidOsVersion(String androidOsVersion) {
		this.androidOsVersion = androidOsVersion;
	}

	@Override
	public String getAndroidSoftwareVersion() {
		return this.androidSoftwareVersion;
	}

	@Override
	public void setAndroidSoftwareVersion(String androidSoftwareVersion) {
		this.androidSoftwareVersion = androidSoftwareVersion;
	}

	@Override
	public void setCanOffDutyDeferral(DateTime canOffDutyDeferral) {
		this.canOffDutyDeferral = canOffDutyDeferral;
	}

	@Override
	public DateTime getCanOffDutyDeferral() {
		return this.canOffDutyDeferral;
	}

	@Override
	public void setCargo(Cargo cargo) {
		this.cargo = cargo;
	}

	@Override
	public Cargo getCargo() {
		return this.cargo;
	}

	@Override
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	@Override
	public String getCarrier() {
		return this.carrier;
	}

	@Override
	public void setCarrierDotNumber(String carrierDotNumber) {
		this.carrierDotNumber = carrierDotNumber;
	}

	@Override
	public String getCarrierDotNumber() {
		return this.carrierDotNumber;
	}

	@Override
	public void setCertified(boolean certified) {
		this.certified = certified;
	}

	public void setCertifyTimestamp(DateTime certifyTimestamp) {
		this.certifyTimestamp = certifyTimestamp;
	}

	@Override
	public DateTime getCertifyTimestamp() {
		return this.certifyTimestamp;
	}

	@Override
	public void setCoDrivers(List<? extends IUser> coDrivers) {
		this.coDrivers = coDrivers;
	}

	@Override
	public List<IUser> getCoDrivers() {
		// The raw cast lets a List<? extends IUser> be returned as List<IUser> without copying;
		// the caller gets the same list object that the setter stored.
		return (List) this.coDrivers;
	}

	@Override
	public void setCoDriverHistory(List<? extends IUser> coDriverHistory) {
		this.coDriverHistory = coDriverHistory;
	}

	@Override
	public List<IUser> getCoDriverHistory() {
		return (List) this.coDriverHistory;
	}

	/**
	 * Stores into cycleCan, the slot that getCycleFor reads for Canada and that getDriveLimits
	 * reads for every country except USA.
	 */
	@Override
	public void setCycle(Cycle cycleCan) {
		this.cycleCan = cycleCan;
	}

	@Override
	public Cycle getCycle() {
		return this.cycleCan;
	}

	/**
	 * Stores into cycleUsa, the slot that getCycleFor reads for USA and Mexico and that
	 * getDriveLimits reads only for USA.
	 */
	@Override
	public void setSecondaryCycle(Cycle cycleUsa) {
		this.cycleUsa = cycleUsa;
	}

	@Override
	public Cycle getSecondaryCycle() {
		return this.cycleUsa;
	}

	@Override
	public void setDriverFullName(String driverFullName) {
		this.driverFullName = driverFullName;
	}

	@Override
	public String getDriverFullName() {
		return this.driverFullName;
	}

	@Override
	public void setExceptions(EnumSet<HosException> exceptions) {
		this.exceptions = exceptions;
	}

	@Override
	public EnumSet<HosException> getExceptions() {
		return this.exceptions;
	}

	@Override
	public void setExceptionRemarks(String exceptionRemarks) {
		this.exceptionRemarks = exceptionRemarks;
	}

	@Override
	public String getExceptionRemarks() {
		return this.exceptionRemarks;
	}

	@Override
	public void setHomeTerminalAddress(String homeTerminalAddress) {
		this.homeTerminalAddress = homeTerminalAddress;
	}

	@Override
	public String getHomeTerminalAddress() {
		return this.homeTerminalAddress;
	}

	@Override
	public void setTimeZone(DateTimeZone homeTerminalTimeZone) {
		this.homeTerminalTimeZone = homeTerminalTimeZone;
	}

	@Override
	public DateTimeZone getTimeZone() {
		return this.homeTerminalTimeZone;
	}

	public void setIosOsVersion(String iosOsVersion) {
		this.iosOsVersion = iosOsVersion;
	}

	@Override
	public String getIosOsVersion() {
		return this.iosOsVersion;
	}

	public void setIosSoftwareVersion(String iosSoftwareVersion) {
		this.iosSoftwareVersion = iosSoftwareVersion;
	}

	@Override
	public String getIosSoftwareVersion() {
		return this.iosSoftwareVersion;
	}

	public void setLogDate(LocalDate logDate) {
		this.logDate = logDate;
	}

	@Override
	public LocalDate getLocalDate() {
		return this.logDate;
	}

	public void setMainOfficeAddress(String mainOfficeAddress) {
		this.mainOfficeAddress = mainOfficeAddress;
	}

	public String getMainOfficeAddress() {
		return this.mainOfficeAddress;
	}

	public void setManualLog(boolean manualLog) {
		this.manualLog = manualLog;
	}

	@Override
	public boolean isManualLog() {
		return this.manualLog;
	}

	@Override
	public void setPdfToken(String pdfToken) {
		this.pdfToken = pdfToken;
	}

	@Override
	public String getPdfToken() {
		return this.pdfToken;
	}

	@Override
	public void setShippingDocsManifest(String shippingDocsManifest) {
		this.shippingDocsManifest = shippingDocsManifest;
	}

	@Override
	public String getShippingDocsManifest() {
		return this.shippingDocsManifest;
	}

	@Override
	public void setShippingDocsShipperCommodity(String shippingDocsShipperCommodity) {
		this.shippingDocsShipperCommodity = shippingDocsShipperCommodity;
	}

	public String getShippingDocsShipperCommodity() {
		return this.shippingDocsShipperCommodity;
	}

	@Override
	public void setStartLocalTime(LocalTime startTimeOfDay) {
		this.startTimeOfDay = startTimeOfDay;
	}

	@Override
	public LocalTime getStartLocalTime() {
		return this.startTimeOfDay;
	}

	@Override
	public List<IAsset> getTrailersAttached() {
		return this.trailersAttached;
	}

	@Override
	public void setTrailersAttached(List<IAsset> trailersAttached) {
		this.trailersAttached = trailersAttached;
	}

	@Override
	public List<IAsset> getTrailerHistory() {
		return (List) this.trailerHistory;
	}

	@Override
	public void setTrailerHistory(List<? extends IAsset> trailerHistory) {
		this.trailerHistory = trailerHistory;
	}

	@Override
	public List<IAsset> getVehicleHistory() {
		return (List) this.vehicleHistory;
	}

	@Override
	public void setVehicleHistory(List<? extends IAsset> vehicleHistory) {
		this.vehicleHistory = vehicleHistory;
	}

	@Override
	public IAsset getPrimaryAsset() {
		return this.vehicle;
	}

	/**
	 * Delegates to setAsset, so both names write the same vehicle field that getPrimaryAsset
	 * returns.
	 */
	@Override
	public void setPrimaryAsset(IAsset vehicle) {
		this.setAsset(vehicle);
	}

	public void setAsset(IAsset vehicle) {
		this.vehicle = vehicle;
	}

	@Override
	public boolean isCertified() {
		return this.certified;
	}

	@Override
	public void setUseGpsOdometer(boolean useGpsOdometer) {
		this.useGpsOdometer = useGpsOdometer;
	}

	@Override
	public String getUsername() {
		return this.username;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public long getUserServerId() {
		return this.userServerId;
	}

	public void setUserServerId(long userServerId) {
		this.userServerId = userServerId;
	}

	@Override
	public Duration getDrivingTime() {
		return this.totalDrivingHours;
	}

	@Override
	public void setDrivingTime(Duration totalDrivingHours) {
		this.totalDrivingHours = totalDrivingHours;
	}

	@Override
	public Duration getOffDutyTime() {
		return this.totalOffDutyHours;
	}

	@Override
	public void setOffDutyTime(Duration totalOffDutyHours) {
		this.totalOffDutyHours = totalOffDutyHours;
	}

	@Override
	public Duration getOnDutyTime() {
		return this.totalOnDutyNDHours;
	}

	@Override
	public void setOnDutyTime(Duration totalOnDutyNDHours) {
		this.totalOnDutyNDHours = totalOnDutyNDHours;
	}

	@Override
	public Duration getSleeperTime() {
		return this.totalSleeperHours;
	}

	@Override
	public void setSleeperTime(Duration totalSleeperHours) {
		this.totalSleeperHours = totalSleeperHours;
	}

	@Override
	public Duration getTotalWaitingAtWellSiteHours() {
		return this.totalWaitingAtWellSiteHours;
	}

	@Override
	public void setTotalWaitingAtWellSiteHours(Duration totalWaitingAtWellSiteHours) {
		this.totalWaitingAtWellSiteHours = totalWaitingAtWellSiteHours;
	}

	/**
	 * Compares the two LocalDate values with Joda's compareTo; a null log date on this record, or
	 * on the other one, throws NullPointerException.
	 */
	public int compareByLogDate(IDriverDaily other) {
		return this.getLocalDate().compareTo(other.getLocalDate());
	}

	@Override
	public void setOriginalCycle(Cycle cycle) {
		if (cycle.getCountry() == Country.USA) {
			this.setSecondaryCycle(cycle);
		} else {
			this.setCycle(cycle);
		}

	}

	@Override
	public Cycle getCycleFor(Country country) {
		Cycle cycle;
		// Switching on a null country throws NullPointerException. Country constants not listed
		// here reach the default branch and throw NoWhenBranchMatchedException instead of
		// returning null.
		switch (country) {
			case USA:
				cycle = this.getSecondaryCycle();
				break;
			case Canada:
				cycle = this.getCycle();
				break;
			case Mexico:
				cycle = this.getSecondaryCycle();
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}

		return cycle;
	}

	@Override
	public IDriveLimits getDriveLimits(Country country) {
		Cycle cycle;
		// Any country other than USA, Mexico included, takes cycleCan here. The chosen cycle and
		// the current cargo, which starts as PROPERTY, go to the shared DriveLimits factory, which
		// builds the limits object.
		if (country == Country.USA) {
			cycle = this.getSecondaryCycle();
		} else {
			cycle = this.getCycle();
		}

		return DriveLimits.factory.create(cycle, this.getCargo());
	}

	public IFields setFields(Map<String, String> fields) {
		// When a caller passes back the map from getFields, clearing first would empty both maps
		// before the copy, so that case returns early. For any other map, entries are copied and
		// the incoming map is not kept. A null argument fails on putAll only after clear has
		// already run, which leaves the fields empty.
		if (this.fields == fields) {
			return this;
		} else {
			this.fields.clear();
			this.fields.putAll(fields);
			return this;
		}
	}

	@Override
	public Map<String, String> getFields() {
		// Returns the live internal map, so changes made through it show up in equals and
		// hashCode.
		return this.fields;
	}

	@Override
	public DateTime getStartTime() {
		// The time of day is turned into milliseconds past midnight and added to the log date's
		// start of day. Joda's toDateTimeAtStartOfDay uses the JVM default zone, not
		// homeTerminalTimeZone. For example, a 06:00 start gives 21,600,000 ms, so log date D
		// starts at D 06:00.
		int startTimeOfDayMillis = this.getStartLocalTime().getMillisOfDay();
		DateTime startTime = this.getLocalDate().toDateTimeAtStartOfDay().plusMillis(startTimeOfDayMillis);
		return startTime;
	}

	@Override
	public DateTime getEndTime() {
		int startTimeOfDayMillis = this.getStartLocalTime().getMillisOfDay();
		// Moves one day past the start, snaps to that day's midnight and adds the same offset
		// again. With the 06:00 example, the start is D 06:00, the next midnight is D+1 00:00 and
		// the end is D+1 06:00, so each log spans one day from start to start.
		DateTime nextDay = this.getStartTime().plusDays(1);
		DateTime endTime = nextDay.withTimeAtStartOfDay().plusMillis(startTimeOfDayMillis);
		return endTime;
	}

	@Override
	public boolean isComplete() {
		boolean completed = false;
		if (this.getSecondaryCycle() == Cycle.Alaska70hr7days || this.getSecondaryCycle() == Cycle.Alaska80hr8days) {
			completed = true;
		}
		return completed;
	}

	@Override
	public boolean isLocked() {
		// Shifts the current time back by the day-start offset, so the local date becomes the log
		// day that now falls in. With a 06:00 start and a clock reading 03:00 on day D+1, the
		// shift gives 21:00 on D, so only the record for D returns true. A null log date makes
		// Objects.equals return false.
		LocalDate currentLogDate = DateTime.now().minusMillis(this.getStartLocalTime().getMillisOfDay()).toLocalDate();
		return Objects.equals(currentLogDate, this.getLocalDate());
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder with the seeds 17 and 31 folds in the values that equals compares. Any
		// field added to equals must be added here as well, or equal objects could hash
		// differently.
		return (new HashCodeBuilder(17, 31)).append(this.getAndroidOsVersion()).append(this.getAndroidSoftwareVersion()).append(this.getTrailersAttached()).append(this.getCanOffDutyDeferral()).append(this.getCarrier()).append(this.getCarrierDotNumber()).append(this.isCertified()).append(this.getCertifyTimestamp()).append(this.getCoDrivers()).append(this.getCoDriverHistory()).append(this.getCycle()).append(this.getSecondaryCycle()).append(this.getCargo()).append(this.getDriverFullName()).append(this.getExceptions()).append(this.getExceptionRemarks()).append(this.fields).append(this.getTimeZone()).append(this.getHomeTerminalAddress()).append(this.getIosOsVersion()).append(this.getIosSoftwareVersion()).append(this.getLocalDate()).append(this.isManualLog()).append(this.getMainOfficeAddress()).append(this.isCertified()).append(this.getPdfToken()).append(this.getShippingDocsManifest()).append(this.getShippingDocsShipperCommodity()).append(this.getStartLocalTime()).append(this.getTrailersAttached()).append(this.getTrailerHistory()).append(this.getDrivingTime()).append(this.getOffDutyTime()).append(this.getOnDutyTime()).append(this.getSleeperTime()).append(this.getTotalWaitingAtWellSiteHours()).append(this.getUsername()).append(this.getUserServerId()).append(this.getVehicleHistory()).append(this.getPrimaryAsset()).toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		// The instanceof test also rejects null. Because the class is final, no subclass can make
		// this comparison asymmetric.
		if (!(other instanceof DriverDaily)) {
			return false;
		}

		if (other == this) {
			return true;
		}

		DriverDaily daily = (DriverDaily) other;
		// EqualsBuilder stops comparing at the first mismatch. Lists and the map are compared with
		// their own equals, so element order in the history lists matters.
		return (new EqualsBuilder()).append(this.getAndroidOsVersion(), daily.getAndroidOsVersion()).append(this.getAndroidSoftwareVersion(), daily.getAndroidSoftwareVersion()).append(this.getTrailersAttached(), daily.getTrailersAttached()).append(this.getCanOffDutyDeferral(), daily.getCanOffDutyDeferral()).append(this.getCarrier(), daily.getCarrier()).append(this.getCarrierDotNumber(), daily.getCarrierDotNumber()).append(this.isCertified(), daily.isCertified()).append(this.getCertifyTimestamp(), daily.getCertifyTimestamp()).append(this.getCoDrivers(), daily.getCoDrivers()).append(this.getCoDriverHistory(), daily.getCoDriverHistory()).append(this.getCycle(), daily.getCycle()).append(this.getSecondaryCycle(), daily.getSecondaryCycle()).append(this.getCargo(), daily.getCargo()).append(this.getDriverFullName(), daily.getDriverFullName()).append(this.getExceptions(), daily.getExceptions()).append(this.getExceptionRemarks(), daily.getExceptionRemarks()).append(this.getFields(), daily.getFields()).append(this.getHomeTerminalAddress(), daily.getHomeTerminalAddress()).append(this.getTimeZone(), daily.getTimeZone()).append(this.getIosOsVersion(), daily.getIosOsVersion()).append(this.getIosSoftwareVersion(), daily.getIosSoftwareVersion()).append(this.getLocalDate(), daily.getLocalDate()).append(this.getMainOfficeAddress(), daily.getMainOfficeAddress()).append(this.isManualLog(), daily.isManualLog()).append(this.getPdfToken(), daily.getPdfToken()).append(this.getShippingDocsManifest(), daily.getShippingDocsManifest()).append(this.getShippingDocsShipperCommodity(), daily.getShippingDocsShipperCommodity()).append(this.getStartLocalTime(), daily.getStartLocalTime()).append(this.getTrailersAttached(), daily.getTrailersAttached()).append(this.getTrailerHistory(), daily.getTrailerHistory()).append(this.getDrivingTime(), daily.getDrivingTime()).append(this.getOffDutyTime(), daily.getOffDutyTime()).append(this.getOnDutyTime(), daily.getOnDutyTime()).append(this.getSleeperTime(), daily.getSleeperTime()).append(this.getTotalWaitingAtWellSiteHours(), daily.getTotalWaitingAtWellSiteHours()).append(this.isCertified(), daily.isCertified()).append(this.getUsername(), daily.getUsername()).append(this.getUserServerId(), daily.getUserServerId()).append(this.getVehicleHistory(), daily.getVehicleHistory()).append(this.getPrimaryAsset(), daily.getPrimaryAsset()).isEquals();
	}

	/**
	 * does equals return false?
	 */
	@Override
	public boolean isSameAs(Object other) {
		return !this.equals(other);
	}


}
