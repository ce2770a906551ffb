/*
 * Read and write access to one user's settings: home terminal address, time zone and day start,
 * HOS cycles, country and exceptions, vehicle and trailer selection, display and debug switches,
 * signature paths and shipping details. Changes are observed through an
 * OnUserPreferenceChangeListener registered with addListener and dropped with removeListener. Most
 * values come as a getter and setter pair, but several, such as isShowViolations or
 * isYardMoveAllowed, are only read through this interface.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.form.dailylog.PdfFormGenerator;
import com.solnonia.vtlib.model.impl.LockScreenStyle;

import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalTime;

public interface IUserPreferenceUtil
{
	String getHomeTerminalStreet();

	/**
	 * A Joda DateTimeZone, so the zone carries its own offset and daylight-saving rules rather
	 * than a fixed offset.
	 */
	DateTimeZone getTimeZone();

	String getHomeTerminalZip();

	boolean isKeepScreenOn();

	LockScreenStyle getLockScreenStyle();

	boolean isDebugMode();

	boolean isDebugShowStatusBar();

	String getMechanicSignaturePath();

	OdometerUnits getOdometerUnits();

	boolean isAutoLogoutEnabled();

	boolean isTrailerTrackingEnabled();

	String getEmailAddress();

	String getCarrierEmail();

	boolean isShowViolations();

	boolean isRequireTrailerInspection();

	boolean isAutoDutyStatus();

	boolean isShowTimeZone();

	boolean isDrivingTimeVisible();

	boolean isPerformIntrastateSwitch();

	/**
	 * Paired with getVbusSpeedThresholdAobrd; getHasVbusSpeedThresholdAobrd is a separate boolean
	 * query declared beside it.
	 */
	void setVbusSpeedThresholdAobrd(int vbusSpeedThresholdAobrd);

	/**
	 * The id of the carrier information entry the user selected.
	 */
	void setCarrierInformationId(long carrierInformationId);

	void setCargo(Cargo cargo);

	void setCountry(Country value);

	/**
	 * Three cycle values are declared apart: this general one, plus setCanadaCycle and setUsaCycle
	 * with their own getters; nothing in this interface ties them together.
	 */
	void setCycle(Cycle value);

	void setOdometerUnits(OdometerUnits odometerUnits);

	/**
	 * OnUserPreferenceChangeListener has onUserPreferenceChanged, which gets the changed key, and
	 * onUserPreferenceReinitialized, whose default does nothing, so implementers need only handle
	 * per-key changes.
	 */
	void addListener(OnUserPreferenceChangeListener listener);

	void setLockScreenStyle(LockScreenStyle value);

	void setDriverSignaturePath(String driverSignaturePath);

	void setPdfLabelMode(PdfFormGenerator.PdfLabelMode pdfLabelMode);

	/**
	 * A Joda LocalTime, a time of day with no date or zone attached; read back through
	 * getDayStartTime.
	 */
	void setDayStartTime(LocalTime value);

	void setTimeZone(DateTimeZone zone);

	/**
	 * A Joda Duration, an exact length of time; read back through getBreakDuration.
	 */
	void setBreakDuration(Duration value);

	void setOffDutyDeferralEnabled(boolean offDutyDeferralEnabled);

	boolean isSyncEnabled();

	boolean isShowAdverseDriving();

	boolean isOnDutyDefault();

	/**
	 * An int with no unit in its type; setVbusSaveInterval writes it.
	 */
	int getVbusSaveInterval();

	boolean isAutoSaveEnabled();

	boolean isShowMileage();

	boolean isPrintEnabled();

	/**
	 * Takes no key, so it covers the whole preference set rather than one value; reload is
	 * declared the same way.
	 */
	void resetToDefaults();

	void setCanadaCycle(Cycle canadaCycle);

	void removeListener(OnUserPreferenceChangeListener listener);

	void setHomeTerminalCity(String homeTerminalCity);

	void setCargoSecurementEnabled(boolean cargoSecurementEnabled);

	/**
	 * Read back through getGridEditIncrementMinutes, beside the separate on/off pair
	 * setGridEditEnabled and isGridEditEnabled.
	 */
	void setGridEditIncrementMinutes(int gridEditIncrementMinutes);

	void setVehicleAssetId(long vehicleAssetId);

	void setUsaCycle(Cycle usaCycle);

	void setHomeTerminalState(String homeTerminalState);

	void setVbusSaveInterval(int vbusSaveInterval);

	Duration getBreakDuration();

	void setHomeTerminalStreet(String homeTerminalStreet);

	void setHomeTerminalZip(String homeTerminalZip);

	void setDebugSimulateVbus(boolean debugSimulateVbus);

	void setCarrierEmail(String email);

	void setGridEditEnabled(boolean gridEditEnabled);

	void setEmailAddress(String emailAddress);

	void setKeepScreenOn(boolean keepScreenOn);

	Cargo getCargo();

	void setVehicleLabel(String vehicleLabel);

	void setDebugMode(boolean debugMode);

	long getCarrierInformationId();

	void setDeviceId(String deviceId);

	void setDebugShowStatusBar(boolean debugShowStatusBar);

	void setPrimary(boolean primary);

	void setAutoLogoutEnabled(boolean autoLogout);

	Cycle getCycle();

	void setTrailerTrackingEnabled(boolean trailerTracking);

	Cycle getCanadaCycle();

	Cycle getUsaCycle();

	void setStartBreakAlarmEnabled(boolean startBreakAlarmEnabled);

	void setDebugLogAllEvents(boolean debugLogAllEvents);

	boolean isDebugLogAllEvents();

	boolean isYardMoveAllowed();

	void setPerformIntrastateSwitch(boolean performIntrastateSwitch);

	String getDriverSignaturePath();

	void setCycleResetUsed(boolean cycleResetUsed);

	boolean isEmailLogOnCertify();

	void setEmailLogOnCertify(boolean emailLogOnCertify);

	boolean isDebugSimulateVbus();

	void setShowAdverseDriving(boolean showAdverseDriving);

	int getGridEditIncrementMinutes();

	String getUsernameValue();

	String getHomeTerminalCity();

	String getHomeTerminalState();


	// Members the app's code calls on the preferences, beside the ones above
	long getUserServerId();

	long getVehicleAssetId();

	/**
	 * The selection is a list of Long ids; setSelectedTrailerIds replaces it as a whole, as the
	 * interface offers no per-id add or remove.
	 */
	List<Long> getSelectedTrailerIds();

	void setSelectedTrailerIds(List<Long> ids);

	Country getCountry();

	/**
	 * An EnumSet of HosException, so each exception appears at most once; it is read and written
	 * as a whole set.
	 */
	EnumSet<HosException> getHosExceptions();

	void setHosExceptions(EnumSet<HosException> value);

	LocalTime getDayStartTime();

	/**
	 * The label mode type is nested in PdfFormGenerator from the daily-log form package.
	 */
	PdfFormGenerator.PdfLabelMode getPdfLabelMode();

	String getDriverLicenseNumber();

	void setDriverLicenseNumber(String driverLicenseNumber);

	/**
	 * Uses the State enum, the same type the asset model uses for license plate state.
	 */
	State getDriverLicenseState();

	void setDriverLicenseState(State value);

	void setCarrierName(String value);

	String getVehicleLabel();

	void setMechanicSignaturePath(String mechanicSignaturePath);

	String getManifestNumber();

	void setManifestNumber(String value);

	String getShipperCommodity();

	void setShipperCommodity(String value);

	String getShipmentIds();

	void setShipmentIds(String value);

	String getShipmentDescriptions();

	void setShipmentDescriptions(String value);

	int getVbusSpeedThresholdAobrd();

	boolean getHasVbusSpeedThresholdAobrd();

	boolean isCargoSecurementEnabled();

	boolean isCycleResetUsed();

	boolean isGridEditEnabled();

	boolean isLockScreenDisabled();

	boolean isAlertSoundEnabled();

	boolean isCommandAlkonEnabled();

	boolean getCanEditAutoDriving();

	boolean getShowDriverLogs();

	boolean getDisplayClosed();

	void setDisplayClosed(boolean value);

	boolean getDisplayAllUsers();

	void setDisplayAllUsers(boolean value);

	boolean getShowAllEvents();

	void setShowAllEvents(boolean value);

	/**
	 * Personal use and yard moves each have an active flag with a setter, while the allow flags
	 * isPersonalConveyanceAllowed and isYardMoveAllowed are only read.
	 */
	boolean isPersonalUseActive();

	void setPersonalUseActive(boolean value);

	boolean isYardMovesActive();

	void setYardMovesActive(boolean value);

	boolean isPersonalConveyanceAllowed();

	boolean isTollRoad();

	void setTollRoad(boolean value);

	boolean isOffRoad();

	void setOffRoad(boolean value);

	/**
	 * Saved counterparts of the toll-road and road flags, each with its own setter apart from
	 * isTollRoad and isOffRoad.
	 */
	boolean isTollRoadSaved();

	void setTollRoadSaved(boolean value);

	boolean isOnRoadSaved();

	void setOnRoadSaved(boolean value);

	boolean isStartBreakAlarmEnabled();

	boolean getPreciseLocation();

	boolean getCanEditLogs();

	boolean isEldExempt();

	boolean isOffDutyDeferralEnabled();

	boolean isOffDutyOnLogoutEnabled();

	boolean isVehicleSelectionRequired();

	boolean isCertified();

	boolean hasRulesAlgorithm();

	void setPasswordChanged(boolean value);

	void reload();
}
