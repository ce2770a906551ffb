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

/**
 * Typed access to user and account preferences, with change listeners.
 */
public interface IUserPreferenceUtil
{
	String getHomeAddress();

	DateTimeZone getTimeZone();

	String getLanguage();

	EnumSet<HosException> getExemptions();

	boolean isAutoSwitchEnabled();

	LockScreenStyle getLockScreenStyle();

	boolean isShowHosGrid();

	boolean isShowDutyStatusBar();

	String getDeviceId();

	OdometerUnits getOdometerUnits();

	boolean isAutoLogoutEnabled();

	boolean isDutyLogEditable();

	boolean isTrailerTrackingEnabled();

	boolean isNotificationsEnabled();

	PdfFormGenerator.PdfLabelMode getFormLayout();

	String getEmailAddress();

	boolean isPersonalUseAllowed();

	String getCarrierEmail();

	String getDriverLicense();

	boolean isAllowYardMove();

	boolean isShowViolations();

	boolean isRequireTrailerInspection();

	boolean isAutoDutyStatus();

	boolean isShowTimeZone();

	boolean isDrivingTimeVisible();

	boolean isShowCycleRemaining();

	void setWarningMinutes(int warningMinutes);

	/**
	 * The parameter is milliseconds since the epoch in UTC.
	 */
	void setLastSyncTime(long lastSyncTimeUtcMillis);

	void setCargo(Cargo cargo);

	void setCountry(Country value);

	void setCycle(Cycle value);

	void setOdometerUnits(OdometerUnits odometerUnits);

	/**
	 * Listeners are told when a single key changes and when all preferences are reinitialized.
	 */
	void addListener(OnUserPreferenceChangeListener listener);

	void setLockScreenStyle(LockScreenStyle value);

	void setHomeAddress(String address);

	void setFormLayout(PdfFormGenerator.PdfLabelMode value);

	void setDayStartTime(LocalTime value);

	void setExemptions(EnumSet<HosException> value);

	void setDefaultFormIds(List<Long> ids);

	void setTimeZone(DateTimeZone zone);

	void setBreakDuration(Duration value);

	void setActive(boolean value);

	boolean isSyncEnabled();

	boolean isAllowPersonalConveyance();

	boolean isShowAdverseDriving();

	boolean isOnDutyDefault();

	LocalTime getLocalTime();

	boolean isCompactMode();

	long getTimeOffset();

	int getRestBreakMinutes();

	boolean isAutoSaveEnabled();

	long getStartTimestamp();

	boolean isShowMileage();

	boolean isPrintEnabled();

	/**
	 * Resetting counts as a reinitialization for listeners, not a per-key change.
	 */
	void resetToDefaults();

	int getMaxOnDutyHours();

	void setRestartCycle(Cycle value);

	void removeListener(OnUserPreferenceChangeListener listener);

	void setPhoneNumber(String value);

	void setSuspended(boolean value);

	void setMaxOnDutyHours(int hours);

	void setTimeOffset(long value);

	List<Long> getDefaultFormIds();

	void setSecondCycle(Cycle secondCycle);

	void setLanguage(String language);

	void setSyncing(boolean syncing);

	void setMaxDriveHours(int hours);

	Duration getBreakDuration();

	void setUsername(String username);

	void setSyncPending(boolean syncPending);

	boolean isExpired();

	void setDisplayName(String displayName);

	void setAutoSwitchEnabled(boolean autoSwitch);

	boolean isLocked();

	void setCarrierEmail(String email);

	void setExpired(boolean expired);

	boolean isValid();

	void setDeviceLabel(String deviceLabel);

	void setShowHosGrid(boolean showHosGrid);

	Cargo getCargo();

	void setVehicleLabel(String vehicleLabel);

	void setShowDutyStatusBar(boolean showDutyStatusBar);

	long getLastSyncTime();

	void setDeviceId(String deviceId);

	void setOnline(boolean online);

	String getCarrierName();

	void setPrimary(boolean primary);

	State getState();

	void setAutoLogoutEnabled(boolean autoLogout);

	Country getCountryCode();

	void setDutyLogEditable(boolean dutyLogEditable);

	Cycle getCycle();

	void setTrailerTrackingEnabled(boolean trailerTracking);

	Cycle getRestartCycle();

	void setNotificationsEnabled(boolean notificationsEnabled);

	Cycle getSecondCycle();

	void setReadOnly(boolean readOnly);

	void setTrusted(boolean trusted);

	boolean isTrusted();

	boolean isYardMoveAllowed();

	void setPersonalUseAllowed(boolean personalUse);

	String getCarrierName2();

	void setShowCarrier(boolean showCarrier);

	boolean isShowDriverLicense();

	void setShowDriverLicense(boolean showDriverLicense);

	boolean isTrailerAttached();

	void setShowAdverseDriving(boolean showAdverseDriving);

	boolean isPersonalConveyance();

	boolean isOnDutyByDefault();

	int getWarningMinutes();

	String getUsernameValue();

	String getPhoneNumber();

	String getDisplayName();


	// Members the app's code calls on the preferences, beside the ones above
	long getUserServerId();

	long getUserId();

	long getCurrentUserId();

	long getDriverId();

	long getServerId();

	long getUserInfo();

	long getSessionId();

	long getVehicleAssetId();

	long getSelectedAssetId();

	long getSelectedVehicleId();

	long getVehicleId();

	void setSelectedAssetId(long value);

	void setSelectedVehicleId(long value);

	void setStartTimestamp(long value);

	List<Long> getTrailerIds();

	List<Long> getSelectedTrailerIds();

	List<Long> getSelectedAssetIds();

	List<Long> getEquipmentIds();

	void setSelectedTrailerIds(List<Long> ids);

	Country getCountry();

	Country getHosSettings();

	Country getExemptionSettings();

	Country getHosRules();

	void setSecondaryCycle(Cycle value);

	EnumSet<HosException> getHosExceptions();

	EnumSet<HosException> getExceptions();

	void setHosExceptions(EnumSet<HosException> value);

	DateTimeZone getUserTimeZone();

	DateTimeZone getDateTimeZone();

	LocalTime getDayStartTime();

	OdometerUnits getDistanceUnit();

	OdometerUnits getLastLocation();

	PdfFormGenerator.PdfLabelMode getPdfLabelMode();

	String getLicenseNumber();

	String getDriverLicenseNumber();

	void setDriverLicense(String value);

	State getLicenseState();

	State getDriverLicenseState();

	void setDriverLicenseState(State value);

	void setCarrierName(String value);

	String getSignature();

	String getSignatureBase64();

	String getVehicleLabel();

	long getUsername();

	String getDriverName();

	void setDriverName(String value);

	String getMechanicName();

	void setMechanicName(String value);

	String getManifestNumber();

	void setManifestNumber(String value);

	void setManifestNo(String value);

	String getShipperCommodity();

	void setShipperCommodity(String value);

	String getShipmentIds();

	void setShipmentIds(String value);

	String getShipmentDescriptions();

	void setShipmentDescriptions(String value);

	int getVbusSpeedThresholdAobrd();

	int getDrivingSpeedThreshold();

	boolean getHasVbusSpeedThresholdAobrd();

	boolean hasDrivingSpeedThreshold();

	boolean isCargoSecurementEnabled();

	boolean isCycleResetUsed();

	boolean isGridEditEnabled();

	boolean getOnDutyDefault();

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

	boolean isPersonalUse();

	boolean isPersonalUseActive();

	void setPersonalUse(boolean value);

	void setPersonalUseActive(boolean value);

	boolean isYardMoves();

	boolean isYardMovesActive();

	void setYardMoves(boolean value);

	void setYardMovesActive(boolean value);

	boolean isPersonalUseEnabled();

	boolean getPersonalUseEnabled();

	void setPersonalUseEnabled(boolean value);

	boolean isYardMovesEnabled();

	boolean getYardMovesEnabled();

	void setYardMovesEnabled(boolean value);

	boolean isPersonalConveyanceAllowed();

	boolean isYardMovesAllowed();

	boolean isTollRoad();

	boolean getTollRoad();

	void setTollRoad(boolean value);

	boolean isOffRoad();

	boolean getOffRoad();

	void setOffRoad(boolean value);

	boolean isTollRoadSaved();

	void setTollRoadSaved(boolean value);

	boolean isOnRoadSaved();

	void setOnRoadSaved(boolean value);

	boolean isStartBreakAlarmEnabled();

	boolean isReadOnly();

	boolean getLocationFormat();

	boolean getPreciseLocation();

	boolean getCanEditLogs();

	boolean isEldExempt();

	boolean isExemptDriver();

	boolean isHosExempt();

	boolean isOffDutyDeferralEnabled();

	boolean isOffDutyOnLogoutEnabled();

	boolean isVehicleSelectionRequired();

	boolean isCertified();

	boolean hasRulesAlgorithm();

	void setPasswordChanged(boolean value);

	void addChangeListener(OnUserPreferenceChangeListener listener);

	void registerListener(OnUserPreferenceChangeListener listener);

	void removeChangeListener(OnUserPreferenceChangeListener listener);

	void unregisterListener(OnUserPreferenceChangeListener listener);

	void reload();

	boolean getSyncPending();

	boolean getSyncing();

	boolean getShowDutyStatusBar();

	boolean getAutoSwitchEnabled();

	boolean getOnline();

	int getMaxDriveHours();

	void setExceptions(EnumSet<HosException> value);
}
