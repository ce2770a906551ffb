/*
 * Switches the current vehicle to one named by HOS_SV_VEHICLE_NAME (looked up as a Vehicle asset)
 * or identified by HOS_SV_VEHICLE_ID; the name wins when both are present. No vehicle given, or
 * none found, gives code 91. While driving, or when today's daily log is already certified, the
 * switch is refused with code 92. An accepted switch to a different asset stops the vehicle-bus
 * service and rebinds today's daily and the preferences to the new asset. It then syncs, resets
 * the sticky bus data, records a located note and prompts a manual connection. A switch to the
 * same asset only reports success.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.dialogs.vbus.VbusConnectionDialogChain;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.event.LocatedNoteEvent;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.AssetStatusSync;
import com.solnonia.vtlib.util.DriverDailyManager;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class SwitchVehicleReceiver extends AbstractReceiver {
    /**
     * The same prefix that applyVehicleSwitch writes at the start of the note text.
     */
    public static final String SWITCHED_VEHICLE = "Switched vehicle ";
    public static final Companion Companion = new Companion();
    private final UserSessionManager appState;
    private final AppUtils appUtils;
    private final AssetStatusSync assetStatusUtil;
    private final DriverDailyManager driverDailyUtil;
    private final AssetManager equipmentUtil;
    private final SyncHelper syncHelper;

    /**
     * Has no members; its only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    public SwitchVehicleReceiver(Context context, Intent intent, IUserSession userSession, UserSessionManager appState, AppUtils appUtils, AssetStatusSync assetStatusUtil, DriverDailyManager driverDailyUtil, AssetManager equipmentUtil, SyncHelper syncHelper) {
        super(context, intent, userSession);
        this.appState = appState;
        this.appUtils = appUtils;
        this.assetStatusUtil = assetStatusUtil;
        this.driverDailyUtil = driverDailyUtil;
        this.equipmentUtil = equipmentUtil;
        this.syncHelper = syncHelper;
    }

    // True while the driver is driving or a driving session exists
    private final boolean checkAuthentication() {
        if (getHosAlgorithm().getLastDutyRecord().getEventType() == EventType.Driving || this.appState.getDrivingSession() != null) {
            return true;
        }
        return false;
    }

    @Override
    public void execute() {
        String stringExtra = getIntent().getStringExtra("HOS_SV_VEHICLE_NAME");
        if (stringExtra != null) {
            switchVehicle(this.equipmentUtil.findAssetByNameAndType(stringExtra, AssetType.Vehicle));
        } else if (getIntent().hasExtra("HOS_SV_VEHICLE_ID")) {
            long longExtra = getIntent().getLongExtra("HOS_SV_VEHICLE_ID", -1);
            // Looked up by id alone, so unlike the name path, the asset type is not restricted to
            // Vehicle here.
            switchVehicle(this.equipmentUtil.findAssetById(Long.valueOf(longExtra)));
        } else {
            sendResult(91, "No vehicle to switch");
        }
    }

    private final void switchVehicle(IAsset asset) {
        if (asset == null) {
            sendResult(91, "Unknown vehicle to switch");
        } else if (checkAuthentication()) {
            sendResult(92, "Currently driving. Unable to switch vehicle");
        } else {
            IHosAlgorithm algorithm = getHosAlgorithm();
            // The daily is taken for the current moment, so both the certification check and the
            // asset assignment apply to the log covering the switch time.
            IDriverDaily dailyAt = algorithm.getDailyAt(DateTime.now());
            if (dailyAt.isCertified()) {
                sendResult(92, "Daily Log was already certified. Unable to switch vehicle");
                return;
            }
            IAsset selectedAsset = this.appState.getSelectedAsset();
            // With no selected asset, AssetManager's none vehicle is used as the previous asset;
            // its id is then compared and its name appears in the note.
            IAsset previousAsset = selectedAsset == null ? AssetManager.Companion.getNoneVehicle() : selectedAsset;
            applyVehicleSwitch(dailyAt, previousAsset, asset);
            sendSuccess();
        }
    }

    private final void applyVehicleSwitch(IDriverDaily daily, IAsset previousAsset, IAsset newAsset) {
        // Equal ids mean nothing is changed, yet switchVehicle still calls sendSuccess.
        if (previousAsset.getId() != newAsset.getId()) {
            // The bus service is stopped before the daily and the preferences are pointed at the
            // new asset.
            this.appUtils.stopVbusService(true, getUserSession());
            this.driverDailyUtil.assignAssetToDaily(newAsset, daily);
            // The GPS odometer flag is copied from the new asset before updateDaily persists the
            // daily.
            daily.setUseGpsOdometer(newAsset.getUseGpsOdometer());
            this.driverDailyUtil.updateDaily(getUserSession(), daily, true);
            // This preference id is the current vehicle that GetEquipmentListReceiver marks as
            // selected and that MalfunctionAndDiagnosticCountReceiver checks.
            getUserPreferenceUtil().setVehicleAssetId(newAsset.getId());
            this.appState.applySelectedVehicle(newAsset.getId());
            this.syncHelper.startIncrementalSync(RequestType.INCREMENTAL_SYNC, getUserSession());
            // Posting an empty VbusData as sticky replaces the previous vehicle's data; the read
            // on the line after the note text gets this empty data back for the note.
            EventBus.getDefault().postSticky(new VbusDataEvent(new VbusData()));
            // The bit mask 4 marks the third argument as omitted, so its default value is used in
            // place of the null passed.
            AssetStatusSync.syncAssetStatus$default(this.assetStatusUtil, getUserSession().getAccount(), newAsset.getId(), null, 4, null);
            // For example, switching with no prior selection to a vehicle named T2 gives "Switched
            // vehicle " + the none vehicle's name + " to vehicle T2".
            String str = "Switched vehicle " + previousAsset.getName() + " to vehicle " + newAsset.getName();
            VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
            new LocatedNoteEvent(getUserSession(), vbusData, str, "", DateTime.now()).save();
            // Reads the selected asset from appState after applySelectedVehicle, so the dialog is
            // shown for the new vehicle.
            VbusConnectionDialogChain.Companion.getInstanceLazy().showManualConnection(getContext(), this.appState.getSelectedAsset(), true);
        }
    }
}
