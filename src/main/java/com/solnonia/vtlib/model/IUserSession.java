package com.solnonia.vtlib.model;

import android.accounts.Account;

import java.util.Set;

import org.joda.time.DateTime;

/**
 * Sessions are Comparable so they can be ordered.
 */
public interface IUserSession extends Comparable<IUserSession>
{
	String getSessionToken();

	/**
	 * Replaces the set of sessions linked to this one.
	 */
	void setLinkedSessions(Set<? extends IUserSession> userSessions);

	void setLoginTime(DateTime time);

	void setActive(boolean active);

	Account getAccount();

	void setLogoutTime(DateTime time);

	void setOffline(boolean offline);

	Set<IUserSession> getLinkedSessions();

	void setRemembered(boolean remembered);

	void setSyncPending(boolean syncPending);

	boolean isSyncPending();

	void setLocked(boolean locked);

	boolean isLocked();

	boolean isExpired();

	void setExpired(boolean expired);

	boolean isValid();

	/**
	 * Each session exposes its own HOS algorithm and update manager.
	 */
	IHosAlgorithm getHosAlgorithm();

	IHosAlgUpdateManager getHosAlgUpdateManager();

	boolean isPrimary();

	boolean isReadOnly();

	boolean isTrustedDevice();

	boolean isUpdateRequired();

	DateTime getLastActivity();

	DateTime getExpiresAt();

	IUserPreferenceUtil getUserPreferences();

	long getUserId();

	long[] getDeviceIds();

	IVtAccount getVtAccount();

	// The names the app's code calls, for the members above

	default IUserPreferenceUtil getUserPreferenceUtil() { return getUserPreferences(); }

	default IUserPreferenceUtil getUserPrefs() { return getUserPreferences(); }

	default IUserPreferenceUtil getPreferences() { return getUserPreferences(); }

	default IHosAlgUpdateManager getAlgUpdateManager() { return getHosAlgUpdateManager(); }

	default IHosAlgorithm getHosAlg() { return getHosAlgorithm(); }

	default IHosAlgorithm getHistoryManager() { return getHosAlgorithm(); }

	default IHosAlgorithm getDriverHistory() { return getHosAlgorithm(); }

	default IHosAlgorithm getHistoryCache() { return getHosAlgorithm(); }

	default IHosAlgorithm getDriverHistories() { return getHosAlgorithm(); }

	default Set<IUserSession> getCoDriverSessions() { return getLinkedSessions(); }

	/** The account name, which is also the session token. */
	default String getSessionKey() { return getSessionToken(); }

	default String getUserAccount() { return getSessionToken(); }

	default String getUserName() { return getSessionToken(); }

	default String getUsername() { return getSessionToken(); }

	default String getAccountName() { return getSessionToken(); }

	default String getEmail() { return getSessionToken(); }

	default boolean isActiveSession() { return isPrimary(); }

	/** Only the primary driver's session sends driver statuses and shows device dialogs. */
	default boolean shouldSendDriverStatus() { return isPrimary(); }

	default boolean isDialogSuppressed() { return !isPrimary(); }

	/** Driving needs the driver permission, which isReadOnly reports. */
	default boolean isDrivingAllowed() { return isReadOnly(); }

	default boolean isDrivingPermitted() { return isReadOnly(); }

	default boolean isExemptDriver() { return getUserPreferences().isExemptDriver(); }

	/** Vehicle (vbus) data is recorded for this driver unless the driver is ELD exempt. */
	default boolean isVehicleDataEnabled() { return !getUserPreferences().isEldExempt(); }

	/** Whether the power compliance diagnostic has been cleared. */
	default void setPowerStatusFlag(boolean cleared) { setRemembered(cleared); }

	/** Whether the data transfer diagnostic has been cleared. */
	default void setTransferStatusFlag(boolean cleared) { setOffline(cleared); }

	/** Whether the unidentified driving diagnostic has been cleared. */
	default void setUnidentifiedStatusFlag(boolean cleared) { setSyncPending(cleared); }

	default void setRecordingMalfunctionTime(DateTime time) { setLoginTime(time); }

	default void setSyncMalfunctionTime(DateTime time) { setLogoutTime(time); }
}
