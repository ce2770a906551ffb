/*
 * Builds a DriverStatus for each qualifying session from the HOS algorithm's spans, the gain-time
 * result, GPS data and vehicle bus data. It keeps the statuses in a local table capped per user
 * and uploads them in batches on a background task. sendDriverStatuses and the upload task
 * synchronize on the same lock, so an upload posted during a send waits until the whole send loop
 * ends. Writes are throttled to one per five minutes per user unless forced, but an upload is
 * attempted after every store call. Uploads for all logged-in sessions also start when a
 * connectivity broadcast reports a network. The history limit is reloaded whenever account
 * properties change.
 */
package com.solnonia.vtlib.services.driverstatus;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.gaintime.GainTimeCalculator;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.api.DriverStatusApi;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.exceptions.AccessDeniedException;
import com.solnonia.vtlib.exceptions.VtParseException;
import com.solnonia.vtlib.exceptions.VtRequestExecutionException;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverStatus;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverStatusDbHelper;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.services.gps.GpsLocationResolver;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppSettings;
import com.solnonia.vtlib.util.NetworkStatusChecker;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Pushes the current driver status to the server.
 */
public final class DriverStatusSender {
    private static final String TAG = DriverStatusSender.class.getSimpleName();
    /**
     * Maximum number of statuses kept per user. It is read at construction and refreshed by
     * settingsObserver on the main thread.
     */
    private int historyLimit;
    private final DriverStatusDbHelper driverStatusDbHelper;
    private final DriverStatusApi driverStatusApiRequest;
    private final ContentObserver settingsObserver;
    /**
     * Shared by sendDriverStatuses and the upload task, so storing and the trim-then-upload
     * sequence never interleave.
     */
    private final Object lock;
    /**
     * Upload batch size; set to 20 records per API call in the constructor.
     */
    private final int batchSize;
    private final BroadcastReceiver connectivityReceiver;
    private final com.solnonia.vtlib.util.AccountPropertyReader accountPropertyUtil;
    private final com.solnonia.vtlib.util.NetworkStatusChecker networkUtils;
    private final com.solnonia.vtlib.provider.dao.AssetProvider assetDbHelper;
    private final com.solnonia.vtlib.provider.dao.UserDbHelper userDbHelper;
    private final com.solnonia.vtlib.preferences.VtDevicePreferences devicePrefs;
    /**
     * Minimum gap between stored statuses for one user: five minutes, or 300000 ms.
     */
    private final long minIntervalMillis;
    public static final DriverStatusSender.Companion Companion = new DriverStatusSender.Companion();
    private final com.solnonia.hos_integration.util.IntegrationPointsPublisher integrationPointsPublisher;
    private final Context appContext;

    /**
     * Only read-only sessions whose server user id matches no stored user, or a user not marked
     * deleted, are processed; other sessions are skipped silently. Every session's values are
     * computed from the same now.
     */
    public final void sendDriverStatuses(Set<? extends IUserSession> userSessions, boolean storeStatus, boolean force) {
        Object statusLock = this.lock;
        synchronized(statusLock) {
            DateTime now = DateTime.now();
            Iterable sessions = (Iterable)userSessions;
            Iterator iterator = sessions.iterator();
            while(iterator.hasNext()) {
                Object tmp = iterator.next();
                IUserSession session = (IUserSession) tmp;

                IUserPreferenceUtil prefs = session.getUserPreferences();
                long eldId = prefs.getUserServerId();
                com.solnonia.vtlib.provider.dao.UserDbHelper userDb = this.userDbHelper;
                com.solnonia.vtlib.model.impl.User user = (com.solnonia.vtlib.model.impl.User)userDb.findByServerId(Long.valueOf(eldId));
                if(session.isReadOnly() && (user == null || !user.isDeleted())) {

                    IHosAlgorithm alg = session.getHosAlgUpdateManager().getAlgorithm();
                    com.solnonia.hos.model.IDriverHistory algFirst = alg.getLastDutyRecord();
                    IDriverDaily daily = alg.getDailyAt(now);
                    HosExemptions excptns = new HosExemptions(daily, alg.getCountry());
                    TriSpan drivingSpan = alg.getDrivingSpan(now, daily);
                    // The driving span's remaining time and its limit seed the chain below; the
                    // drivingSpan variable is then reused for the other spans.
                    Duration limitForDrivingTimes = drivingSpan.getLeft();
                    Duration maxDrivingSpan = drivingSpan.getLimit();
                    drivingSpan = alg.getOffDutySpan(now, daily);
                    // Each later value is the minimum of its own span and every earlier one.
                    // Example: driving left 5h and off-duty left 3h give availableShift 3h;
                    // sleeper left 4h gives 3h after sleeper; on-duty left 2h gives availableDrive
                    // 2h.
                    Duration availableShift = DateTimeExtensionsKt.minDuration(limitForDrivingTimes, drivingSpan.getLeft());
                    Duration maxShiftSpan = DateTimeExtensionsKt.minDuration(maxDrivingSpan, drivingSpan.getLimit());
                    drivingSpan = alg.getSleeperSpan(now, daily);
                    Duration availableAfterSleeper = DateTimeExtensionsKt.minDurationOf(limitForDrivingTimes, availableShift, drivingSpan.getLeft());
                    Duration maxsleeperAfter = DateTimeExtensionsKt.minDurationOf(maxDrivingSpan, maxShiftSpan, drivingSpan.getLimit());
                    drivingSpan = alg.getOnDutySpan(now, daily);
                    Duration availableDrive = DateTimeExtensionsKt.minDurationOf(limitForDrivingTimes, availableShift, availableAfterSleeper, drivingSpan.getLeft());
                    Duration maxDrive = DateTimeExtensionsKt.minDurationOf(maxDrivingSpan, maxShiftSpan, maxsleeperAfter, drivingSpan.getLimit());
                    GainTimeCalculator.GainTimeResult gaintime = GainTimeCalculator.INSTANCE.calculate(alg, now);
                    com.solnonia.hos.model.IDriverViolation violation = algFirst.getViolation();
                    com.solnonia.vtlib.services.gps.GpsLocationResolver gpsLocation = VtApplication.Companion.appState(appContext).getGpsStatus();
                    com.solnonia.vtlib.model.impl.VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                    Double engineHours = vbusData.getEngineHours();
                    // Missing engine hours, odometer or speed are sent as 0.0 rather than left
                    // empty.
                    double engineHoursValue = engineHours != null ? engineHours.doubleValue() : 0.0d;
                    DriverStatus.Builder dsBuilder = new DriverStatus.Builder();
                    dsBuilder.accountId(devicePrefs.getSolnoniaAccountId());
                    // drivingTimeLeft is set only when the exemption check returns true; otherwise
                    // the builder keeps whatever default it has.
                    if(excptns.isNotSubjectToCycleLimit()) {
                        dsBuilder.drivingTimeLeft(limitForDrivingTimes);
                    }
                    dsBuilder.availableDriveTime(availableDrive);
                    dsBuilder.availableShiftTime(availableShift);
                    // Hours become whole seconds, truncated. For example, 1.5 h gives 5400 s and
                    // 0.0001 h gives 0.36 s, which truncates to 0.
                    dsBuilder.engineHours(Duration.standardSeconds((long)((double)3600 * engineHoursValue)));
                    dsBuilder.eventType(algFirst.getEventType());
                    // A fresh timestamp is taken here, so eventTime can be slightly later than the
                    // now used for the span calculations.
                    DateTime eventTime = DateTime.now();
                    dsBuilder.eventTime(eventTime);
                    dsBuilder.vbusState(vbusData.getVbusState());
                    dsBuilder.gainTime(gaintime.getHowMuch());
                    dsBuilder.gainTimeAt(gaintime.getWhen());
                    GainTimeCalculator.ResetType resettype = gaintime.getWhich();
                    Context context = appContext;
                    // The reset-type label is always rendered in English, whatever the device
                    // locale.
                    Locale locale = Locale.ENGLISH;
                    dsBuilder.resetType(resettype.getLabel(context, locale));
                    dsBuilder.gainTimeNextDay(gaintime.getGainTimeHowMuchNextDay());
                    dsBuilder.gpsSource(gpsLocation.getGpsSource());
                    dsBuilder.satelliteCount(gpsLocation.getSatelliteCount());
                    dsBuilder.latitude(gpsLocation.getLatitude());
                    dsBuilder.longitude(gpsLocation.getLongitude());
                    dsBuilder.osVersion(Build.VERSION.RELEASE);
                    String violationTitle = null;
                    if(violation != null) {
                        violationTitle = violation.getTitle();
                    }
                    dsBuilder.violationTitle(violationTitle);
                    Long violationOccurredAt = null;
                    if(violation != null) {
                        violationOccurredAt = violation.getTimestamp().getMillis();
                    }
                    dsBuilder.violationOccurredAt(violationOccurredAt);
                    Double odometer = vbusData.getOdometer();
                    double odometerValue = odometer != null ? odometer.doubleValue() : 0.0d;
                    dsBuilder.odometer(odometerValue);
                    String appVersion = AppSettings.INSTANCE.getAppVersionName(appContext);
                    dsBuilder.appVersion(appVersion);
                    Double speed = vbusData.getSpeed();
                    dsBuilder.speed(speed != null ? speed.doubleValue() : 0.0d);
                    dsBuilder.userServerId(eldId);
                    Object assetRecord;
                    // An unidentified-driver session takes its asset from the vehicle selected in
                    // device preferences; any other session uses the app state's selected asset
                    // id.
                    if(session.isUnidentifiedDriver()) {
                        assetRecord = this.assetDbHelper.findById(devicePrefs.getAssetIdFromSelectedVehicle());
                    } else {
                        assetRecord = this.assetDbHelper.findById(VtApplication.Companion.appState(appContext).getSelectedAssetId());
                    }
                    IAsset asset = (IAsset)assetRecord;
                    Long longValue = null;
                    if(asset != null) {
                        longValue = asset.getServerId();
                    }

                    // Receives the asset's server id, or null when no asset record was found.
                    dsBuilder.assetUpdatedAt(longValue);
                    String locationString = gpsLocation.formatLocation(prefs.isPersonalUseActive(), prefs.getOdometerUnits());
                    dsBuilder.location(locationString);
                    dsBuilder.connected(EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected());
                    dsBuilder.powerOn(VtApplication.Companion.appState(appContext).getPowerOn());
                    // Rebuilt with the same daily and country as before.
                    excptns = new HosExemptions(daily, alg.getCountry());
                    // Personal-use time left is included only for drivers exempt from the break
                    // requirement.
                    if(excptns.isExemptFromBreakRequirement()) {
                        TriSpan p = alg.getPersonalUseSpan(now, daily);

                        dsBuilder.personalUseTimeLeft(p.getLeft());
                    }

                    // Statuses are stored and uploaded only for an asset with a positive server
                    // id.
                    if(asset != null && asset.getServerId() > 0L && storeStatus) {
                        // The status is built only when it will be stored; an unstored one is
                        // discarded.
                        DriverStatus driverStatus = dsBuilder.build();
                        this.storeDriverStatus(session.getAccount(), driverStatus, force);
                    }

                    // Background-service sessions publish to integration points whether or not a
                    // status was stored or an asset was found.
                    if(session.isBackgroundService()) {
                        this.integrationPointsPublisher.sendDriverStatusUpdate(limitForDrivingTimes, availableDrive, availableShift, maxDrivingSpan, maxDrive, maxShiftSpan, daily, gaintime, now, algFirst, session);
                    }
                }
            }
        }
    }

    /**
     * Compares the new status with the latest stored one for the same user. Example: last stored
     * at 10:00 and new at 10:04 gives 4 min, which is at most 5, so it is skipped unless forced;
     * 10:06 is stored. Exactly five minutes is not stored, because the comparison is strict.
     */
    private final void storeDriverStatus(Account account, DriverStatus driverStatus, boolean force) {
        com.solnonia.vtlib.provider.dao.DriverStatusDbHelper dbHelper = this.driverStatusDbHelper;
        List<DriverStatus> recent = dbHelper.loadRecent(driverStatus.getUserServerId(), 1);
        DriverStatus status = kotlin.collections.CollectionsKt.firstOrNull(recent);
        if(status != null) {
            // Subtracting the older epoch millis leaves a DateTime whose millis value equals the
            // gap between the two events.
            DateTime timeBetweenStatuses = driverStatus.getEventTime().minus(status.getEventTime().getMillis());
            // Store only if the last stored status is old enough, unless forced
            if(timeBetweenStatuses.getMillis() > minIntervalMillis || force) {
                dbHelper = this.driverStatusDbHelper;
                dbHelper.saveWithLimit(driverStatus, this.historyLimit);
            }
        } else {
            dbHelper = this.driverStatusDbHelper;
            dbHelper.saveWithLimit(driverStatus, this.historyLimit);
        }

        // Runs even when the status was not saved, so earlier unsent records still get an upload
        // attempt.
        this.sendStatuses(account, driverStatus.getUserServerId());
    }

    /**
     * Does nothing while the network is down; nothing is queued, so records wait until a later
     * store call or a connectivity broadcast.
     */
    private final void sendStatuses(final Account account, final long userId) {
        if(networkUtils.isNetworkConnected()) {
            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    Object statusesLock = lock;
                    synchronized(statusesLock) {
                        // Loads one more than the history limit; records older than the one
                        // beyond the limit are deleted before upload.
                        List<DriverStatus> statuses = driverStatusDbHelper.loadRecent(userId, historyLimit + 1);
                        // Index historyLimit is the record just past the limit. Example: a limit
                        // of 3 loads up to 4 records, and the 4th record's time is the cutoff.
                        // With 3 or fewer records the cutoff is null.
                        DriverStatus first = kotlin.collections.CollectionsKt.getOrNull(statuses, historyLimit);
                        DateTime oldestEventTime = first != null ? first.getEventTime() : null;
                        driverStatusDbHelper.deleteOlderThan(oldestEventTime, userId);
                        // Splits into lists of batchSize. Example: 45 statuses become batches of
                        // 20, 20 and 5.
                        Iterable<List<DriverStatus>> batches = kotlin.collections.CollectionsKt.chunked(statuses, batchSize);
                        Iterator it = batches.iterator();

                        while(it.hasNext()) {
                            List batch = (List)it.next();

                            try {
                                DriverStatusApi api = driverStatusApiRequest;
                                api.sendStatuses(account, kotlin.collections.CollectionsKt.toMutableList((Collection) batch));
                                // Records are removed only after the server call returns without
                                // throwing.
                                deleteStatuses(batch);
                            } catch (Exception e) {
                                Log.e(TAG, "Error sending DriverStatus", (Throwable)e);
                                // Statuses the server will never accept are dropped; other errors stop the upload
                                if(e instanceof VtParseException || e instanceof AccessDeniedException || e instanceof VtRequestExecutionException) {
                                    deleteStatuses(batch);
                                    continue;
                                }

                                // Any other error ends this upload, leaving the current and later
                                // batches stored for the next attempt.
                                return;
                            }
                        }
                    }
                }
            };
            // The work runs off the calling thread, where it blocks on the lock until any running
            // sendDriverStatuses finishes.
            AsyncTask.execute(task);
        }

    }

    /**
     * Logs the number of rows deleteBatch reports as removed.
     */
    private final void deleteStatuses(List<DriverStatus> driverStatuses) {
        com.solnonia.vtlib.provider.dao.DriverStatusDbHelper dbHelper = this.driverStatusDbHelper;
        int count = dbHelper.deleteBatch(driverStatuses);
        Log.v(TAG, count + " driver statuses deleted");
    }

    public DriverStatusSender(Context context, com.solnonia.vtlib.util.AccountPropertyReader acctPropUtil,
                              DriverStatusApi driverStatusApiRequest, VtDevicePreferences devicePrefs,
                              AssetProvider assetDbHelper, NetworkStatusChecker networkUtils,
                              DriverStatusDbHelper driverStatusDbHelper, UserDbHelper userDbHelper,
                              IntegrationPointsPublisher integrationPointsPublisher) {
        this.accountPropertyUtil = acctPropUtil;
        this.driverStatusApiRequest = driverStatusApiRequest;
        this.devicePrefs = devicePrefs;
        this.assetDbHelper = assetDbHelper;
        this.networkUtils = networkUtils;
        this.driverStatusDbHelper = driverStatusDbHelper;
        this.userDbHelper = userDbHelper;
        this.integrationPointsPublisher = integrationPointsPublisher;
        this.lock = new Object();
        this.batchSize = 20;
        Duration standardMinutes = Duration.standardMinutes(5L);
        this.minIntervalMillis = standardMinutes.getMillis();
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;

        this.connectivityReceiver = new BroadcastReceiver() {
            public void onReceive(Context receiverContext, Intent intent) {
                // Reacts only to connectivity broadcasts that arrive while a network is connected,
                // then uploads pending statuses for every logged-in session.
                if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent != null ? intent.getAction() : null) && networkUtils.isNetworkConnected()) {
                    Iterable sessions = VtApplication.Companion.appState(appContext).getLoggedInSessions();
                    Iterator iterator = sessions.iterator();
                    while(iterator.hasNext()) {
                        Object userSession = iterator.next();
                        IUserSession session = (IUserSession)userSession;
                        sendStatuses(session.getAccount(), session.getUserPreferences().getUserServerId());
                    }
                }
            }
        };

        // Its callbacks run on the main looper; a change anywhere under the account-property URI
        // reloads the history limit.
        this.settingsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            public void onChange(boolean selfChange) {
                onChange(selfChange, null);
            }

            public void onChange(boolean selfChange, Uri uri) {
                historyLimit = accountPropertyUtil.getDriverStatusCacheSize();
            }
        };

        // Read before the observer is registered, so the field is set even if no change is ever
        // reported.
        this.historyLimit = accountPropertyUtil.getDriverStatusCacheSize();
        // Registration happens in the constructor, so the instance reacts to property and
        // connectivity changes as soon as it exists.
        context.getContentResolver().registerContentObserver(ProviderContract.AccountPropertyContract.Companion.getContentUri(), false, settingsObserver);
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
