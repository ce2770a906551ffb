/*
 * Builds one HOS algorithm update manager per user session from a fixed set of shared helpers. The
 * constructor only stores its twelve collaborators. Each call to createHosAlgUpdateManager makes a
 * new driver daily cache bound to the given session, then wires that cache and the stored helpers
 * into a new HosAlgUpdateManager. Only the session and the cache differ between managers; every
 * other dependency is the same reference for every manager this factory builds.
 */
package com.solnonia.vtlib.viewmodel;

import android.content.Context;

import com.solnonia.hos.alerts.DriverDailyCache;
import com.solnonia.hos.alerts.HosAlgUpdateManager;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.DriverDailyManager;

public final class HosAlgorithmManagerFactory {

    private final Context context;
    private final SyncHelper syncHelper;
    private final AccountPropertyReader accountPropUtil;
    private final AppUtils appUtils;
    private final VtDevicePreferences vtDevicePrefs;
    private final DriverDailyManager driverDailyUtil;
    private final DriverDailyProvider driverDailyDbHelper;
    private final DriverHistoryProvider driverHistoryDbHelper;
    private final DriverCalcDbHelper driverCalcDbHelper;
    private final DriverStatusSender driverStatusSender;
    private final EventFactory eventFactory;
    private final IntegrationPointsPublisher integrationPointsPublisher;

    public HosAlgorithmManagerFactory(Context context, SyncHelper syncHelper, AccountPropertyReader acctPropUtil, AppUtils appUtils, VtDevicePreferences vtDevicePrefs, DriverDailyManager driverDailyUtil, DriverDailyProvider driverDailyDbHelper, DriverHistoryProvider driverHistoryDbHelper, DriverCalcDbHelper driverCalcDbHelper, DriverStatusSender driverStatusSender, EventFactory eventFactory, IntegrationPointsPublisher integrationPointsPublisher) {

        this.context = context;
        this.syncHelper = syncHelper;
        this.accountPropUtil = acctPropUtil;
        this.appUtils = appUtils;
        this.vtDevicePrefs = vtDevicePrefs;
        this.driverDailyUtil = driverDailyUtil;
        this.driverDailyDbHelper = driverDailyDbHelper;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.driverCalcDbHelper = driverCalcDbHelper;
        this.driverStatusSender = driverStatusSender;
        this.eventFactory = eventFactory;
        this.integrationPointsPublisher = integrationPointsPublisher;
    }

    /**
     * The factory keeps no state between calls, so calling this twice for one session yields two
     * managers, each with its own separate cache.
     */
    public final IHosAlgUpdateManager createHosAlgUpdateManager(IUserSession userSession) {
        // The cache takes only some of the shared helpers: the daily manager and provider, the
        // event factory and the sync helper. The manager then receives this cache instance instead
        // of building its own.
        IDriverDailyCache driverDailyCache = new DriverDailyCache(this.context, userSession, this.driverDailyUtil, this.driverDailyDbHelper, this.eventFactory, this.syncHelper);
        return new HosAlgUpdateManager(this.context, userSession, this.accountPropUtil, this.appUtils, this.driverDailyUtil, driverDailyCache,
                this.driverStatusSender, this.integrationPointsPublisher, this.vtDevicePrefs, this.driverCalcDbHelper, this.driverHistoryDbHelper);
    }
}
