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
}
