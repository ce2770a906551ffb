/*
 * Bundles one signed-in user's Android account, app account, preferences and HOS algorithm
 * manager, plus that session's diagnostic flags and timestamps. Building it sets the process-wide
 * default time zone from the preferences, then creates the algorithm manager with this session and
 * resets it, so that order matters. The session token, primary flag and background flag are read
 * from and written to the IVtAccount. Permissions and device ids are fetched from AccountHelper on
 * each call. Linked co-driver sessions are kept in a private set and exposed read-only. Sessions
 * sort with background services first, then by account id ignoring case.
 */
package com.solnonia.vtlib.model.impl;

import android.accounts.Account;

import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.viewmodel.HosAlgorithmManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Properties that define sessions for different users
 */
public final class UserSession implements IUserSession {
    private final Account androidAccount;
    private final boolean isUnidentifiedDriver;
    private final IUserPreferenceUtil userPrefs;
    private final IVtAccount vtAccount;
    private final AccountHelper accountGeneral;
    /**
     * Backing set for linked sessions; as a HashSet it relies on each session's equals and
     * hashCode, and setLinkedSessions keeps this session out of it.
     */
    private final Set<IUserSession> coDriversBk;
    /**
     * Both diagnostic times start at the Unix epoch (0 ms) rather than null, so getters always
     * return a DateTime.
     */
    private DateTime lastDataRecordingDiagnostic;
    private DateTime lastSyncDiagnostic;

    @Override
    public int compareTo(IUserSession other) {
        return this.compareSessions((IUserSession) other);
    }

    @Override
    public Account getAccount() {
        return this.androidAccount;
    }

    @Override
    public boolean isUnidentifiedDriver() {
        return this.isUnidentifiedDriver;
    }

    @Override
    public IUserPreferenceUtil getUserPreferences() {
        return this.userPrefs;
    }

    /**
     * whether the short-haul exception requirements have been broken
     */
    private boolean isHasBrokenShortHaulRequirement;

    @Override
    public void setHasBrokenShortHaulRequirement(boolean isHasBrokenShortHaulRequirement) {
        this.isHasBrokenShortHaulRequirement = isHasBrokenShortHaulRequirement;
    }

    @Override
    public boolean isHasBrokenShortHaulRequirement() {
        return this.isHasBrokenShortHaulRequirement;
    }

    /**
     * whether the data transfer diagnostic has been cleared
     */
    private boolean isHasClearedDataTransferDiagnostic;

    @Override
    public void setHasClearedDataTransferDiagnostic(boolean isHasClearedDataTransferDiagnostic) {
        this.isHasClearedDataTransferDiagnostic = isHasClearedDataTransferDiagnostic;
    }

    @Override
    public boolean isHasClearedDataTransferDiagnostic() {
        return this.isHasClearedDataTransferDiagnostic;
    }

    /**
     * whether the power compliance diagnostic has been cleared
     */
    private boolean isHasClearedPowerComplianceDiagnostic;

    @Override
    public void setHasClearedPowerComplianceDiagnostic(boolean isHasClearedPowerComplianceDiagnostic) {
        this.isHasClearedPowerComplianceDiagnostic = isHasClearedPowerComplianceDiagnostic;
    }

    @Override
    public boolean isHasClearedPowerComplianceDiagnostic() {
        return this.isHasClearedPowerComplianceDiagnostic;
    }

    /**
     * whether the unidentified driving diagnostic has been cleared
     */
    private boolean isHasClearedUnidentifiedDiagnostic;

    @Override
    public void setHasClearedUnidentifiedDiagnostic(boolean isHasClearedUnidentifiedDiagnostic) {
        this.isHasClearedUnidentifiedDiagnostic = isHasClearedUnidentifiedDiagnostic;
    }

    @Override
    public boolean isHasClearedUnidentifiedDiagnostic() {
        return this.isHasClearedUnidentifiedDiagnostic;
    }

    @Override
    public void setLastDataRecordingDiagnostic(DateTime lastDataRecordingDiagnostic) {
        Intrinsics.checkParameterIsNotNull(lastDataRecordingDiagnostic, "<set-?>");
        this.lastDataRecordingDiagnostic = lastDataRecordingDiagnostic;
    }

    @Override
    public DateTime getLastDataRecordingDiagnostic() {
        return this.lastDataRecordingDiagnostic;
    }

    @Override
    public void setLastSyncDiagnostic(DateTime lastSyncDiagnostic) {
        Intrinsics.checkParameterIsNotNull(lastSyncDiagnostic, "<set-?>");
        this.lastSyncDiagnostic = lastSyncDiagnostic;
    }

    @Override
    public DateTime getLastSyncDiagnostic() {
        return this.lastSyncDiagnostic;
    }

    @Override
    public String getSessionToken() {
        // The account id serves as the token and is the key that compareSessions sorts by.
        return this.getVtAccount().getAccountId();
    }

    private final IHosAlgUpdateManager hosAlgUpdateManager;

    @Override
    public IHosAlgUpdateManager getHosAlgUpdateManager() {
        return this.hosAlgUpdateManager;
    }

    @Override
    public IHosAlgorithm getHosAlgorithm() {
        return this.getHosAlgUpdateManager().getHosAlgorithm();
    }

    @Override
    public IVtAccount getVtAccount() {
        return this.vtAccount;
    }

    @Override
    public boolean isPrimary() {
        return this.getVtAccount().isPrimary();
    }

    @Override
    public void setPrimary(boolean value) {
        this.getVtAccount().setPrimary(value);
    }

    @Override
    public boolean isReadOnly() {
        // Checked through AccountHelper on every call, so a permission change on the account shows
        // up without rebuilding the session.
        return this.accountGeneral.getUserPermissions(this.getAccount()).contains((Object) UserPermission.PERM_IS_DRIVER);
    }

    @Override
    public boolean isBackgroundService() {
        return this.getVtAccount().isBackgroundService();
    }

    @Override
    public void setBackgroundService(boolean value) {
        this.getVtAccount().setBackgroundService(value);
    }

    @Override
    public long getUserId() {
        // The user id comes from the preferences' server id, not from the account.
        return this.getUserPreferences().getUserServerId();
    }

    @Override
    public long[] getDeviceIds() {
        // Device ids are the account's visibility set ids as AccountHelper reports them.
        return this.accountGeneral.getVisibilitySetIds(this.getAccount());
    }

    private final void initTimeZone() {
        // Joda's default zone is global to the process, so every DateTime built afterwards with
        // the default zone uses this user's zone, including those in other sessions.
        DateTimeZone.setDefault(this.getUserPreferences().getTimeZone());
    }

    @Override
    public Set<IUserSession> getLinkedSessions() {
        // The view reflects later setLinkedSessions calls but rejects changes made through it.
        Set linkedSessions = Collections.unmodifiableSet(this.coDriversBk);
        Intrinsics.checkExpressionValueIsNotNull(linkedSessions, "Collections.unmodifiableSet(coDriversBk)");
        return linkedSessions;
    }

    @Override
    public void setLinkedSessions(Set<? extends IUserSession> coDrivers) {
        Intrinsics.checkParameterIsNotNull(coDrivers, "coDrivers");
        // Clearing first means an empty argument leaves this session with no linked sessions.
        this.coDriversBk.clear();
        if (coDrivers.isEmpty()) {
            return;
        }

        // this session is never its own co-driver
        List<IUserSession> others = new ArrayList<>();
        for (IUserSession session : coDrivers) {
            // Compared by reference, so only this exact object is filtered out.
            if (session != this) {
                others.add(session);
            }
        }

        for (IUserSession session : others) {
            this.coDriversBk.add(session);
        }
    }

    /**
     * When isBackgroundService is true, this session sorts first; otherwise sessions are ordered by
     * account id ignoring case. If both are true, each sorts before the other, so the ordering is
     * not symmetric in that case.
     */
    public int compareSessions(IUserSession other) {
        int result;
        if (this.isBackgroundService()) {
            result = -1;
        } else if (other.isBackgroundService()) {
            result = 1;
        } else {
            // When neither side is a background service, tokens "abc" and "ABD" compare as "abc"
            // versus "abd", which gives a negative result.
            result = StringsKt.compareTo(this.getSessionToken(), other.getSessionToken(), true);
        }

        return result;
    }

    public UserSession(AccountHelper accountGeneral, Account androidAccount, HosAlgorithmManagerFactory hosAlgUpdateManagerFactory, boolean isUnidentifiedDriver, IUserPreferenceUtil userPrefs, IVtAccount vtAccount) {
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(androidAccount, "androidAccount");
        Intrinsics.checkParameterIsNotNull(hosAlgUpdateManagerFactory, "hosAlgUpdateManagerFactory");
        Intrinsics.checkParameterIsNotNull(userPrefs, "userPrefs");
        Intrinsics.checkParameterIsNotNull(vtAccount, "vtAccount");
        this.accountGeneral = accountGeneral;
        this.androidAccount = androidAccount;
        this.isUnidentifiedDriver = isUnidentifiedDriver;
        this.userPrefs = userPrefs;
        this.vtAccount = vtAccount;
        this.coDriversBk = (Set) (new HashSet());
        // The epoch stands as the starting value until a diagnostic time is set.
        this.lastDataRecordingDiagnostic = new DateTime(0L);
        this.lastSyncDiagnostic = new DateTime(0L);
        // Runs before the manager is created, so the manager and its algorithm start under this
        // user's zone.
        this.initTimeZone();
        // While the factory runs, hosAlgUpdateManager is still null, so the factory must not call
        // getHosAlgUpdateManager or getHosAlgorithm on this session.
        this.hosAlgUpdateManager = hosAlgUpdateManagerFactory.createHosAlgUpdateManager((IUserSession) this);
        // The new manager is reset right away, before the constructor returns the session to any
        // caller.
        this.getHosAlgUpdateManager().reset();
    }
}
