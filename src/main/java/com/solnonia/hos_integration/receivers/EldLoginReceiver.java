/*
 * Handles a request to connect the ELD to a named vehicle. The name is resolved to a vehicle asset
 * and refused with result 3 when missing or unknown, or with result 4 when the sticky connection
 * status already reports a connection. If the asset differs from the one selected for the session,
 * switchVehicle assigns it to today's driver daily, syncs and stores the selection, resets the
 * sticky vehicle bus data and records a note. In every accepted case the manual connection dialog
 * chain is then started, and no success broadcast is sent from here.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.dialogs.vbus.VbusConnectionDialogChain;
import com.solnonia.vtlib.event.LocatedNoteEvent;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DriverDailyManager;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class EldLoginReceiver extends AbstractReceiver {

    private final DriverDailyManager driverDailyUtil;
    private final AssetManager equipmentUtil;
    private final UserSessionManager appState;
    private final SyncHelper syncHelper;

    public EldLoginReceiver(
            Context context,
            Intent intent,
            IUserSession userSession,
            UserSessionManager appState,
            DriverDailyManager driverDailyUtil,
            AssetManager equipmentUtil,
            SyncHelper syncHelper) {

        super(context, intent, userSession);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(appState, "appState");
        Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
        Intrinsics.checkParameterIsNotNull(equipmentUtil, "equipmentUtil");
        Intrinsics.checkParameterIsNotNull(syncHelper, "syncHelper");
        this.appState = appState;
        this.driverDailyUtil = driverDailyUtil;
        this.equipmentUtil = equipmentUtil;
        this.syncHelper = syncHelper;
    }

    @Override
    public void execute() {
        String vehicleName = getIntent().getStringExtra("ELD_VEHICLE_NAME");
        // The progress dialog is shown unless the caller explicitly passes false.
        boolean showProgressDialog = getIntent().getBooleanExtra("ELD_SHOW_VBUS_PROGRESS_DIALOG", true);

        if (vehicleName == null) {
            sendResult(3, "vehicle name is null");
        } else {
            IAsset asset = equipmentUtil.findAssetByNameAndType(vehicleName, AssetType.Vehicle);
            if (asset == null) {
                sendResult(3, "Unknown vehicle name");
            } else {
                // Relies on a sticky ConnectionStatusEvent having been posted; without one
                // getStickyEvent returns null and this line throws.
                if (EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected()) {
                    sendResult(4, "ELD already logged in");
                } else {
                    IAsset selectedAsset = equipmentUtil.findAssetForSession(getUserSession());

                    // A switch happens when no vehicle is selected yet or the ids differ; asking
                    // again for the already selected vehicle goes straight to the connection
                    // dialog.
                    if (selectedAsset == null || asset.getId() != selectedAsset.getId()) {
                        IHosAlgorithm hosAlgorithm = getHosAlgorithm();
                        DateTime now = DateTime.now();
                        Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
                        // Today is taken from the HOS algorithm's conversion of the current
                        // instant, and that day's driver daily receives the new vehicle.
                        LocalDate today = hosAlgorithm.toLocalDate2(now);
                        switchVehicle(asset, selectedAsset, getHosAlgorithm().getDriverDaily(today));
                    }

                    VbusConnectionDialogChain.Companion.getInstanceLazy().showManualConnection(getContext(), asset, showProgressDialog);
                }
            }
        }
    }

    /**
     * previousVehicle may be null; the daily is given the asset first, then preferences are synced
     * and the dailies refreshed from them before the new vehicle id is stored and the note is
     * written.
     */
    private final void switchVehicle(IAsset asset, IAsset previousVehicle, IDriverDaily driverDaily) {
        driverDailyUtil.assignAssetToDaily(asset, driverDaily);

        String previousVehicleNotes;
        if (previousVehicle != null) {
            previousVehicleNotes = previousVehicle.getName();
        } else {
            previousVehicleNotes = null;
        }

        String previousVehicleName = previousVehicleNotes;
        // With no previous vehicle the note reads, e.g., "Switched vehicle  to vehicle T12", with
        // an empty name between the words.
        if (previousVehicleNotes == null) {
            previousVehicleName = "";
        }

        syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, getUserSession());
        driverDailyUtil.updateDriverDailyVehiclesFromPref(getUserSession(), DateTime.now());

        // Store the newly selected vehicle
        UserSessionManager appState = this.appState;
        long vehicleId = asset.getId();
        appState.applySelectedVehicle(Long.valueOf(vehicleId));

        // Create vehicle change annotation
        String changeTitle = "Switched vehicle " + previousVehicleName + " to vehicle " + asset.getName();
        // Posting an empty VbusData as sticky replaces the previous vehicle's bus data, so later
        // readers of the sticky event, such as DriverHistoryChangeReceiver, no longer see it.
        EventBus.getDefault().postSticky(new VbusDataEvent(new VbusData()));
        DateTime now = DateTime.now();
        Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
        // The note is built with a fresh empty VbusData and an empty second text, stamped with the
        // current time.
        new LocatedNoteEvent(getUserSession(), new VbusData(), changeTitle, "", now).buildDriverHistory();
    }
}
