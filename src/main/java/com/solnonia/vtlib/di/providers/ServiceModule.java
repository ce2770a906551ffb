/*
 * Gathers static construction methods for background services and compliance tests.
 * provideServiceThread starts a HandlerThread and provideServiceHandler wraps its looper in a
 * Handler. Every service and test built here takes a Handler and an IUserSession, most also take
 * device preferences, and provideUserPreferenceUtil derives preferences from whichever session it
 * is given. The class has no fields, and each method builds a new object on every call, so any
 * sharing of results comes from how the methods are bound, not from this code.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.solnonia.hos.exemptions.ShortHaulChecker;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.api.FmcsaClient;
import com.solnonia.vtlib.compliance_tests.BatteryPowerDiagnosticTest;
import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.compliance_tests.DataTransferMonitorTest;
import com.solnonia.vtlib.compliance_tests.PowerMalfunctionTest;
import com.solnonia.vtlib.compliance_tests.StorageMalfunctionTest;
import com.solnonia.vtlib.compliance_tests.SyncMalfunctionTest;
import com.solnonia.vtlib.compliance_tests.UnidentifiedDrivingCheck;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.gps.GpsTracker;
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementMonitor;
import com.solnonia.vtlib.services.service_malfunction.MalfunctionMonitor;
import com.solnonia.vtlib.services.service_violation.DriverViolationCore;
import com.solnonia.vtlib.services.driverstatus.ConnectionStatusWatcher;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.NetworkStatusChecker;
import com.solnonia.vtlib.util.VbusStateHandler;

import java.util.Set;

public abstract class ServiceModule {

    /**
     * Each call creates and starts a separate HandlerThread at background priority; calling it
     * twice yields two threads, so a single service thread relies on the binding keeping one
     * result.
     */
    static HandlerThread provideServiceThread() {
        HandlerThread serviceThread = new HandlerThread("VtServiceThread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Without start() the thread has no looper, and HandlerThread.getLooper returns null for a
        // thread that is not alive, so provideServiceHandler could not build its Handler.
        serviceThread.start();
        return serviceThread;
    }

    static Handler provideServiceHandler(HandlerThread serviceThread) {
        // getLooper blocks until the started thread has prepared its looper; messages posted to
        // the returned Handler then run on serviceThread one at a time in posting order.
        return new Handler(serviceThread.getLooper());
    }

    static LocationManager provideLocationManager(Context context) {
        // The platform location service is cast to LocationManager here; provideGpsTracker is the
        // method in this class that takes a LocationManager.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the same background session that VbusModule.provideUserSession gives.
     */
    static IUserSession provideUserSession(UserSessionManager userSessionManager) {
        return userSessionManager.getBackgroundSession();
    }

    /**
     * Preferences are taken from the given session rather than built here, so they are tied to
     * that session object.
     */
    static IUserPreferenceUtil provideUserPreferenceUtil(IUserSession userSession) {
        return userSession.getUserPreferences();
    }

    static CargoSecurementMonitor provideCargoSecurementMonitor(Context context,
                                                                VtDevicePreferences preferences,
                                                                SharedPreferences sharedPreferences,
                                                                IUserSession userSession,
                                                                Handler userSessionHandler) {
        // Arguments pass straight through in declared order; CargoSecurementServiceFactory calls
        // this method and adds the null check.
        return new CargoSecurementMonitor(context, preferences, sharedPreferences, userSession, userSessionHandler);
    }

    static ConnectionStatusWatcher provideConnectionStatusWatcher(Context context,
                                                                  AccountPropertyReader accountPropertyReader,
                                                                  VtDevicePreferences preferences,
                                                                  DriverStatusSender driverStatusSender,
                                                                  SharedPreferences sharedPreferences,
                                                                  IUserSession userSession,
                                                                  Handler handler) {
        // Besides the Handler, session and preferences, the watcher gets an AccountPropertyReader
        // and a DriverStatusSender; all seven arguments are forwarded in declared order.
        return new ConnectionStatusWatcher(context, accountPropertyReader, preferences,
                driverStatusSender, sharedPreferences, userSession, handler);
    }

    static DriverViolationCore provideDriverViolationCore(Context context,
                                                          Handler handler,
                                                          IUserSession userSession,
                                                          VtDevicePreferences preferences,
                                                          SharedPreferences sharedPreferences) {
        // Arguments pass through unchanged; DriverViolationCore takes the Handler second and
        // SharedPreferences last.
        return new DriverViolationCore(context, handler, userSession, preferences, sharedPreferences);
    }

    static GpsTracker provideGpsTracker(UserSessionManager userSessionManager,
                                        Context context,
                                        Handler handler,
                                        IUserSession userSession,
                                        EldMalfunctionDao eldMalfunctionDao,
                                        EventFactory eventFactory,
                                        VtDevicePreferences preferences,
                                        SharedPreferences sharedPreferences,
                                        LocationManager locationManager,
                                        VbusStateHandler vbusStateHandler,
                                        ShortHaulChecker shortHaulChecker) {
        // GpsTracker receives the UserSessionManager as well as an IUserSession, plus the
        // LocationManager, VbusStateHandler and ShortHaulChecker; all eleven arguments are
        // forwarded in declared order.
        return new GpsTracker(userSessionManager, context, handler, userSession, eldMalfunctionDao, eventFactory,
                preferences, sharedPreferences,
                locationManager,
                vbusStateHandler, shortHaulChecker);
    }

    static MalfunctionMonitor provideMalfunctionMonitor(Context context,
                                                        Handler handler,
                                                        IUserSession userSession,
                                                        Set<ComplianceMonitor> complianceMonitors,
                                                        VtDevicePreferences preferences,
                                                        SharedPreferences sharedPreferences) {
        // Each test method below returns its test typed as ComplianceMonitor, the element type of
        // this set; the set is forwarded as given, with no check for empty or null.
        return new MalfunctionMonitor(context, handler, userSession,
                complianceMonitors, preferences,
                sharedPreferences);
    }

    static ComplianceMonitor provideStorageMalfunctionTest(IUserSession userSession,
                                                           Handler handler,
                                                           EldMalfunctionDao eldMalfunctionDao,
                                                           VtDevicePreferences preferences) {
        // ComplianceTestFactory reaches this method for its ComplianceMonitor binding.
        return new StorageMalfunctionTest(userSession, handler, eldMalfunctionDao, preferences);
    }

    static ComplianceMonitor provideDataTransferMonitorTest(AccountPropertyReader accountPropertyReader,
                                                            VtDevicePreferences preferences,
                                                            IUserSession userSession,
                                                            FmcsaClient fmcsaClient,
                                                            NetworkStatusChecker networkStatusChecker,
                                                            EldMalfunctionDao eldMalfunctionDao,
                                                            EventFactory eventFactory,
                                                            Handler handler) {
        // The constructor's order differs from this method's: eldMalfunctionDao and eventFactory
        // move ahead of fmcsaClient, and userSession goes second to last, so both lists must be
        // kept in step when either changes.
        return new DataTransferMonitorTest(accountPropertyReader, preferences, eldMalfunctionDao,
                eventFactory, fmcsaClient,
                networkStatusChecker, userSession, handler);
    }

    static ComplianceMonitor provideBatteryPowerDiagnosticTest(IUserSession userSession,
                                                               Handler handler,
                                                               EldMalfunctionDao eldMalfunctionDao,
                                                               EventFactory eventFactory,
                                                               VtDevicePreferences preferences) {
        // Same arguments as the storage test plus an EventFactory, passed fourth.
        return new BatteryPowerDiagnosticTest(userSession, handler, eldMalfunctionDao, eventFactory, preferences);
    }

    static ComplianceMonitor providePowerMalfunctionTest(IUserSession userSession,
                                                         Handler handler,
                                                         EldMalfunctionDao eldMalfunctionDao,
                                                         DriverHistoryProvider driverHistoryProvider,
                                                         VtDevicePreferences preferences) {
        // Takes a DriverHistoryProvider in the fourth position where the battery test takes an
        // EventFactory.
        return new PowerMalfunctionTest(userSession, handler, eldMalfunctionDao, driverHistoryProvider, preferences);
    }

    static ComplianceMonitor provideSyncMalfunctionTest(IUserSession userSession,
                                                        Handler handler,
                                                        EldMalfunctionDao eldMalfunctionDao,
                                                        VtDevicePreferences preferences) {
        // Same four arguments, in the same order, as provideStorageMalfunctionTest.
        return new SyncMalfunctionTest(userSession, handler, eldMalfunctionDao, preferences);
    }

    static ComplianceMonitor provideUnidentifiedDrivingCheck(IUserSession userSession,
                                                             Handler handler,
                                                             DriverHistoryProvider driverHistoryProvider,
                                                             EldMalfunctionDao eldMalfunctionDao,
                                                             EventFactory eventFactory,
                                                             VtDevicePreferences preferences,
                                                             SyncHelper syncHelper) {
        // Adds a DriverHistoryProvider before the DAO and a SyncHelper last; all seven arguments
        // are forwarded in declared order.
        return new UnidentifiedDrivingCheck(userSession, handler, driverHistoryProvider, eldMalfunctionDao, eventFactory, preferences, syncHelper);
    }

}
