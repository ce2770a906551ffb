/*
 * A signed-in user's session: the session token and Android Account, the user's preferences, HOS
 * algorithm and its update manager, linked sessions, primary, background and read-only flags, and
 * diagnostic state such as last sync and data-recording times and cleared-diagnostic flags.
 * Sessions are Comparable, so they can be sorted or kept in sorted sets, with the order set by
 * each implementation's compareTo. Most default methods only forward to the members above under
 * other names, and the rest invert or read one of them.
 */
package com.solnonia.vtlib.model;

import android.accounts.Account;

import java.util.Set;

import org.joda.time.DateTime;

public interface IUserSession extends Comparable<IUserSession>
{
	String getSessionToken();

	/**
	 * Accepts a set of any IUserSession subtype, while getLinkedSessions and getCoDriverSessions
	 * hand back a Set of IUserSession.
	 */
	void setLinkedSessions(Set<? extends IUserSession> userSessions);

	void setLastDataRecordingDiagnostic(DateTime time);

	void setHasBrokenShortHaulRequirement(boolean hasBrokenShortHaulRequirement);

	Account getAccount();

	void setLastSyncDiagnostic(DateTime time);

	void setHasClearedDataTransferDiagnostic(boolean cleared);

	Set<IUserSession> getLinkedSessions();

	void setHasClearedPowerComplianceDiagnostic(boolean cleared);

	void setHasClearedUnidentifiedDiagnostic(boolean cleared);

	boolean isHasBrokenShortHaulRequirement();

	void setBackgroundService(boolean backgroundService);

	boolean isHasClearedDataTransferDiagnostic();

	boolean isHasClearedPowerComplianceDiagnostic();

	void setPrimary(boolean primary);

	boolean isHasClearedUnidentifiedDiagnostic();

	IHosAlgorithm getHosAlgorithm();

	IHosAlgUpdateManager getHosAlgUpdateManager();

	boolean isPrimary();

	boolean isReadOnly();

	boolean isBackgroundService();

	boolean isUnidentifiedDriver();

	DateTime getLastDataRecordingDiagnostic();

	DateTime getLastSyncDiagnostic();

	IUserPreferenceUtil getUserPreferences();

	long getUserId();

	/**
	 * A primitive long array, not a list of boxed ids.
	 */
	long[] getDeviceIds();

	IVtAccount getVtAccount();

	// The names the app's code calls, for the members above

	default IUserPreferenceUtil getUserPreferenceUtil() { return getUserPreferences(); }


	/**
	 * getUserPreferenceUtil and getPreferences both return the getUserPreferences result
	 * unchanged.
	 */
	default IUserPreferenceUtil getPreferences() { return getUserPreferences(); }

	default IHosAlgUpdateManager getAlgUpdateManager() { return getHosAlgUpdateManager(); }

	default IHosAlgorithm getHosAlg() { return getHosAlgorithm(); }

	/**
	 * getHosAlg, getHistoryManager, getDriverHistory, getHistoryCache and getDriverHistories all
	 * return the same getHosAlgorithm result.
	 */
	default IHosAlgorithm getHistoryManager() { return getHosAlgorithm(); }

	default IHosAlgorithm getDriverHistory() { return getHosAlgorithm(); }

	default IHosAlgorithm getHistoryCache() { return getHosAlgorithm(); }

	default IHosAlgorithm getDriverHistories() { return getHosAlgorithm(); }

	default Set<IUserSession> getCoDriverSessions() { return getLinkedSessions(); }

	/** The account name, which is also the session token. */
	default String getSessionKey() { return getSessionToken(); }

	/**
	 * Each of these names returns getSessionToken unchanged.
	 */
	default String getUserAccount() { return getSessionToken(); }

	default String getUserName() { return getSessionToken(); }

	default String getUsername() { return getSessionToken(); }

	default String getAccountName() { return getSessionToken(); }

	default String getEmail() { return getSessionToken(); }

	default boolean isActiveSession() { return isPrimary(); }

	/** Only the primary driver's session sends driver statuses and shows device dialogs. */
	default boolean shouldSendDriverStatus() { return isPrimary(); }

	/**
	 * The inverse of isPrimary, so any non-primary session reports dialogs as suppressed.
	 */
	default boolean isDialogSuppressed() { return !isPrimary(); }

	/** Driving needs the driver permission, which isReadOnly reports. */
	default boolean isDrivingAllowed() { return isReadOnly(); }

	/**
	 * Same value as isDrivingAllowed.
	 */
	default boolean isDrivingPermitted() { return isReadOnly(); }

	/**
	 * Fetches the preferences and reads the ELD-exempt flag on every call, so the answer follows
	 * preference changes; isVehicleDataEnabled is its negation.
	 */
	default boolean isExemptDriver() { return getUserPreferences().isEldExempt(); }

	/** Vehicle (vbus) data is recorded for this driver unless the driver is ELD exempt. */
	default boolean isVehicleDataEnabled() { return !getUserPreferences().isEldExempt(); }
}
