/*
 * Watches whether ELD data transfers reach the FMCSA service and records data-transfer diagnostics
 * and malfunctions. isEldConnected posts a runnable to the worker handler that calls
 * checkAndRecord and reschedules itself every five minutes, and registers a local broadcast
 * receiver for monitoring, success and failure actions; stop undoes both. Each path keeps its
 * state in EldMalfunction rows: zero-length DataTransferMonitoring rows mark when a check last
 * ran, and an UnconfirmedDataTransfer row stays open until a success closes it. A MalTransfer
 * event is added once that row has been open longer than three days. A success passes every open
 * DiagTransfer or MalTransfer row to the event factory.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.FmcsaPingResponseModel;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.api.FmcsaClient;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.EldDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.NetworkStatusChecker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableInstant;

import java.util.List;

public final class DataTransferMonitorTest extends MalfunctionComplianceTest implements ComplianceMonitor {

    public static final Companion Companion = new Companion();

    private final String tag;
    private final AccountPropertyReader accountProperties;
    private final EventFactory eventFactory;
    private final FmcsaClient fmcsaApiRequest;
    private final NetworkStatusChecker networkUtils;
    private final Handler workerHandler;
    /**
     * How long an UnconfirmedDataTransfer row may stay open before checkMalTransfer adds a
     * MalTransfer event.
     */
    private final Duration malTransferThreshold;
    /**
     * Delay between runs of testRunnable.
     */
    private final Duration testFrequency;
    /**
     * Minimum time since the latest monitoring row before the next ping, used while no unconfirmed
     * row is open.
     */
    private final Duration retryInterval;
    /**
     * Minimum time since the latest monitoring row before the next ping, used while an unconfirmed
     * row is open.
     */
    private final Duration unconfirmedTimeout;

    /**
     * Detail from the last ping that neither succeeded nor threw; it stays null until then, and
     * getDetails turns null into an empty string.
     */
    private String statusMessage;
    private final BroadcastReceiver broadcastReceiver;
    private final Runnable testRunnable;

    public DataTransferMonitorTest(@NotNull final AccountPropertyReader acctPropUtil,
                                   @NotNull final VtDevicePreferences devicePrefs,
                                   @NotNull final EldMalfunctionDao eldMalfunctionDbHelper,
                                   @NotNull final EventFactory eventFactory,
                                   @NotNull final FmcsaClient fmcsaApiRequest,
                                   @NotNull final NetworkStatusChecker networkUtils,
                                   @NotNull final IUserSession userSession,
                                   @NotNull final Handler workerHandler) {
        super(userSession, EventType.DiagTransfer, eldMalfunctionDbHelper, devicePrefs);
        this.accountProperties = acctPropUtil;
        this.eventFactory = eventFactory;
        this.fmcsaApiRequest = fmcsaApiRequest;
        this.networkUtils = networkUtils;
        this.workerHandler = workerHandler;
        this.tag = DataTransferMonitorTest.class.getSimpleName();
        this.malTransferThreshold = Duration.standardDays(3);
        this.testFrequency = Duration.standardMinutes(5);
        this.retryInterval = Duration.standardDays(7);
        this.unconfirmedTimeout = Duration.standardHours(24);

        // Every broadcast is ignored unless the test is eligible and the intent has an action. The
        // latest unconfirmed row is looked up before the switch so the success and failure
        // branches can both use it.
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NotNull final Context context, @NotNull final Intent intent) {
                final String action = intent.getAction();
                final DateTime time = DateTime.now();

                if (DataTransferMonitorTest.this.isEligible() && action != null) {
                    EldMalfunction unconfirmed = eldMalfunctionDbHelper.findLatestByType(
                            getActiveTimestamp(), EventType.UnconfirmedDataTransfer);

                    switch (action) {
                        case "com.solnonia.vtlib.DATA_TRANSFER_MONITORING_ACTION":
                            // Only records a monitoring row without pinging. Because
                            // isMalfunctionDetected measures its throttle from the latest
                            // monitoring row's begin, this also restarts that wait.
                            openMonitoring(time, getActiveTimestamp());
                            break;
                        case "com.solnonia.vtlib.DATA_TRANSFER_SUCCESS_ACTION":
                            flushTransferEvents(getActiveTimestamp());
                            // The unconfirmed row is closed only while its end is still null, so a
                            // row that is already closed keeps its first end time.
                            if (unconfirmed != null && unconfirmed.getEndTimestamp() == null) {
                                closeMalfunction(unconfirmed, time);
                            }
                            break;
                        case "com.solnonia.vtlib.DATA_TRANSFER_FAILURE_ACTION":
                            final VbusData vbusData = getVbusData();
                            // On the first failure this opens an unconfirmed row; on later
                            // failures it adds MalTransfer once that row is older than three days.
                            checkMalTransfer(time, unconfirmed, vbusData);
                            // A DiagTransfer event is added only when none is open and the session
                            // has not cleared the diagnostic, so repeated failures do not stack
                            // them. The message comes from the failure extra and defaults to an
                            // empty string when the intent has no extras.
                            if (!eldMalfunctionDbHelper.hasOpenOfType(getActiveTimestamp(), EventType.DiagTransfer) && !userSession.isHasClearedDataTransferDiagnostic()) {
                                final String diagnosticMessage = intent.getExtras() == null ? "" : intent.getExtras().getString("com.solnonia.vtlib.EXTRA_FAILURE_MESSAGE", "");
                                eventFactory.createAddMalfunctionEvent(userSession, vbusData, EventType.DiagTransfer, diagnosticMessage, time)
                                        .execute();
                            }
                            break;
                    }
                }
            }
        };

        this.testRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    checkAndRecord();
                } finally {
                    // Kept in finally so the next run is still scheduled testFrequency later when
                    // checkAndRecord throws; the loop ends only when stop removes the callback.
                    repost(workerHandler, this, testFrequency.getMillis());
                }
            }
        };
    }

    @NotNull
    @Override
    protected String getDetails() {
        return statusMessage == null ? "" : statusMessage;
    }

    @Override
    public void isEldConnected() {
        setPolling(true);
        // Queues the first check to run right away on the handler's thread; later runs are
        // scheduled by the runnable itself.
        workerHandler.post(testRunnable);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnonia.vtlib.DATA_TRANSFER_MONITORING_ACTION");
        filter.addAction("com.solnonia.vtlib.DATA_TRANSFER_SUCCESS_ACTION");
        filter.addAction("com.solnonia.vtlib.DATA_TRANSFER_FAILURE_ACTION");

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void stop() {
        setPolling(false);
        // Drops any pending post of testRunnable, which ends the five-minute loop.
        workerHandler.removeCallbacks(testRunnable);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected boolean isEligible() {
        // Requires ELD regulation mode, a non-null active timestamp, no ELD exemption and an
        // identified driver; the receiver and the periodic check both depend on this.
        return getRegulationMode() == RegulationMode.ELD &&
                getActiveTimestamp() != null &&
                !getUserPreferenceUtil().isEldExempt() &&
                !getUserSession().isUnidentifiedDriver();
    }

    @Override
    protected boolean isMalfunctionDetected(@NotNull VbusData vbusData) {
        // Without network nothing is recorded, so offline time neither writes monitoring rows nor
        // opens unconfirmed rows.
        if (!networkUtils.isNetworkConnected()) {
            return false;
        }

        final DateTime time = DateTime.now();
        final EldMalfunction unconfirmed = getEldMalfunctionDbHelper().
                findLatestByType(getActiveTimestamp(), EventType.UnconfirmedDataTransfer);
        final boolean hasUnconfirmed = unconfirmed != null && unconfirmed.getEndTimestamp() == null;

        final EldMalfunction monitoring = getEldMalfunctionDbHelper().
                findLatestByType(getActiveTimestamp(), EventType.DataTransferMonitoring);

        // Throttle example: with an open unconfirmed row and the last monitoring row 10 hours old,
        // 10h is shorter than 24h and the method returns false. With no open unconfirmed row, a
        // 3-day-old row is shorter than 7 days and also returns false. At 25 hours with an open
        // row, the ping proceeds.
        if (monitoring != null) {
            final Duration duration = new Duration(monitoring.getBeginTimestamp(), time);
            if (hasUnconfirmed && duration.isShorterThan(unconfirmedTimeout)) {
                return false;
            }
            if (!hasUnconfirmed && duration.isShorterThan(retryInterval)) {
                return false;
            }
        }

        // The monitoring row is written before the ping, so the throttle window starts even when
        // the ping returns null or throws.
        openMonitoring(time, getActiveTimestamp());

        try {
            final IAsset asset = getAppState().getAsset();
            // The device type comes from the asset's ELD device name, or from null when there is
            // no asset, and selects which registration id is sent.
            final EldDeviceType deviceType =
                    VbusDeviceType.Companion.findByNameOrLabel(asset != null ? asset.getEldDeviceName() : null)
                            .getVbusDevice();
            final String eldIdentifier = accountProperties.getEldIdentifier();
            final String eldRegistrationId = accountProperties.getEldRegistrationId(deviceType);

            FmcsaPingResponseModel response = fmcsaApiRequest.ping(getUserSession().getAccount(), eldIdentifier, eldRegistrationId);

            if (response == null) {
                // A null response ends the check without touching unconfirmed or malfunction rows.
                return false;
            }

            final FmcsaPingResponseModel.FmcsaDiagnosticResponseStatus status = response.getStatus();
            if (status == null) {
                // The concatenation yields the text "Unknown diagnostic status: null".
                statusMessage = "Unknown diagnostic status: " + null;
            } else {
                switch (status) {
                    case Success:
                        // A successful ping settles any open transfer records, closes the open
                        // unconfirmed row and reports no malfunction.
                        flushTransferEvents(getActiveTimestamp());
                        if (hasUnconfirmed) {
                            closeMalfunction(unconfirmed, time);
                        }
                        return false;
                    case ELDDecertified:
                    case InvalidRegistrationData:
                    case UnexpectedError:
                        // These statuses keep the server's detail as the message and fall through
                        // to checkMalTransfer.
                        this.statusMessage = response.getDetail();
                        break;
                    default:
                        statusMessage = "Unknown diagnostic status: " + status.name();
                        break;
                }
            }

        } catch (final Exception e) {
            // A thrown exception is logged three ways and then handled like a failed ping by the
            // checkMalTransfer call below.
            Log.e(tag, "Unknown error occurred. Ping Request", e);
            ErrorLogger.INSTANCE.logException(e);
            Crashlytics.logException(new VtReportErrorException("Unknown error occurred. Ping Request", e));
        }

        // Reached for every non-success status and after any exception, but not after a null
        // response.
        checkMalTransfer(time, unconfirmed, vbusData);

        // Reports a detection only while neither a DiagTransfer nor a MalTransfer row is open and
        // the session has not cleared the diagnostic.
        return !getEldMalfunctionDbHelper().hasOpenOfType(getActiveTimestamp(), EventType.DiagTransfer) &&
                !getEldMalfunctionDbHelper().hasOpenOfType(getActiveTimestamp(), EventType.MalTransfer) &&
                !getUserSession().isHasClearedDataTransferDiagnostic();
    }

    /**
     * Example: with no open unconfirmed row, a new one begins at time and no MalTransfer is added
     * in the same call. If the open row began four days ago, 4d is longer than 3d, so a
     * MalTransfer event is added unless one is already open.
     */
    private void checkMalTransfer(@NotNull final DateTime time, @Nullable final EldMalfunction unconfirmed, @NotNull final VbusData vbusData) {
        if (unconfirmed == null || unconfirmed.getEndTimestamp() != null) {
            openUnconfirmed(getActiveTimestamp(), time);
        } else {
            final Duration duration = new Duration((ReadableInstant) unconfirmed.getBeginTimestamp(), (ReadableInstant) time);

            if (!getEldMalfunctionDbHelper().hasOpenOfType(getActiveTimestamp(), EventType.MalTransfer) &&
                    duration.isLongerThan(malTransferThreshold)) {
                // Kotlin default-argument bridge; mask 8 leaves the diagnostic message at its default
                EventFactory.createAddMalfunctionEvent$default(eventFactory, getUserSession(), vbusData, EventType.MalTransfer, null, time, 8, null).execute();
            }
        }
    }

    /**
     * Inserts an open row, with no end timestamp, that later success handling closes. Unlike
     * openMonitoring, it does not check for a null active timestamp.
     */
    private void openUnconfirmed(@Nullable final Long activeTimestamp, @NotNull final DateTime time) {
        EldMalfunction.Builder builder = new EldMalfunction.Builder()
                .activeTimestamp(activeTimestamp)
                .beginTimestamp(time)
                .eventType(EventType.UnconfirmedDataTransfer)
                .userId(getUserPreferenceUtil().getUserServerId());

        getEldMalfunctionDbHelper().insert(builder.build());
    }

    /**
     * Callers here pass the open unconfirmed row. Its fields are copied into the builder, and only
     * the end timestamp is set before the update.
     */
    private void closeMalfunction(@Nullable final EldMalfunction monitoring, @NotNull final DateTime time) {
        EldMalfunction.Builder builder = new EldMalfunction.Builder(monitoring)
                .endTimestamp(time);

        getEldMalfunctionDbHelper().update(builder.build());
    }

    /**
     * Begin and end are the same instant, so the row only marks when a check ran. Nothing is
     * written when there is no active timestamp.
     */
    private void openMonitoring(@NotNull final DateTime time, @Nullable final Long activeTimestamp) {
        if (activeTimestamp == null) return;

        EldMalfunction.Builder builder = new EldMalfunction.Builder()
                .activeTimestamp(activeTimestamp)
                .beginTimestamp(time)
                .endTimestamp(time)
                .eventType(EventType.DataTransferMonitoring)
                .userId(getUserPreferenceUtil().getUserServerId());

        getEldMalfunctionDbHelper().insert(builder.build());
    }

    /**
     * Each open DiagTransfer or MalTransfer row for this active timestamp goes to
     * createMalfunctionEvent with the current vbus data and time, and the event is executed. A
     * null timestamp or an empty result does nothing.
     */
    private void flushTransferEvents(@Nullable final Long activeTimestamp) {
        if (activeTimestamp == null) return;

        List<EldMalfunction> openTransfers = getEldMalfunctionDbHelper().findOpenByTypes(
                activeTimestamp,
                EventType.DiagTransfer,
                EventType.MalTransfer);

        for (EldMalfunction malfunction : openTransfers) {
            eventFactory.createMalfunctionEvent(getUserSession(),
                    getVbusData(),
                    malfunction,
                    DateTime.now()).execute();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
