/*
 * Records an automatic engine power-on. The type is PowerOnRP under personal use, else PowerOn,
 * and the builder adds the vehicle id and the selected trailer names. Building marks power as on
 * in app state and may skip the record in AOBRD mode. Under personal use it may open a warning
 * dialog before the record is built. The warning check reads the device flag that
 * PowerOffTransition sets and the newest power-on or power-off record in the HOS history.
 */
package com.solnonia.vtlib.automatictransition;

import android.content.Intent;

import com.solnonia.drivertraq.dialogs.PersonalUseWarningActivityDialog;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.util.extensions.EventTypeExtensionsKt;

import java.util.List;

import org.joda.time.DateTime;

public final class PowerOnTransition extends AutomaticTransition {
    private final AssetProvider assetDbHelper;

    public PowerOnTransition(IUserSession userSession, VbusData vbusData, AssetProvider assetDbHelper, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.assetDbHelper = assetDbHelper;
    }

    @Override
    public EventType getEventType() {
        boolean usePersonalUse = getUserPreferenceUtil().isPersonalUseActive();
        // Read from preferences on each call, so the type follows the personal-use setting at
        // build time.
        return usePersonalUse ? EventType.PowerOnRP : EventType.PowerOn;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        List<IAsset> assets = assetDbHelper.getAssetsByIds(getUserPreferenceUtil().getSelectedTrailerIds());
        // Trailer numbers are the assets' names joined with ", "; with no trailer ids the result
        // is an empty string.
        String assetWithNotes = kotlin.collections.CollectionsKt.joinToString(assets, ", ", "", "", -1, "...", PowerOnAssetNames.INSTANCE);
        return super.createDriverHistoryBuilder(eventType)
                .setVehicleAssetId(getUserPreferenceUtil().getVehicleAssetId())
                .setTrailerNumbers(assetWithNotes);
    }

    @Override
    public IDriverHistory buildDriverHistory() {
        // Done before the AOBRD check, so the app sees power as on even if no record is written.
        getAppState().setPowerOn(true);

        // In AOBRD mode only events of type 1 are recorded
        if (getRegulationMode() == RegulationMode.AOBRD
                && getEventType().getType() != 1) {
            return null;
        }

        boolean usePersonalUse = getUserPreferenceUtil().isPersonalUseActive();
        if (usePersonalUse) {
            // Called before the base build, so the dialog can open even when no record results.
            showPersonalUseWarningIfNeeded();
        }

        return super.buildDriverHistory();
    }

    private void showPersonalUseWarningIfNeeded() {
        boolean showWarning = getDevicePrefs().showPersonalUseWarningDialog(getUserSession());
        boolean hasPowerOffRp = false;

        // Walks histories newest first and stops at the first power-on or power-off record; the
        // flag is true only if that record is PowerOffRP. Example: if the newest power record is
        // PowerOn, an older PowerOffRP is ignored. With no power record the flag stays false.
        for (IDriverHistory history : kotlin.collections.CollectionsKt.reversed(getHosAlgorithm().getHistories())) {
            if (EventTypeExtensionsKt.isPowerOnOrOff(history.getEventType())) {
                hasPowerOffRp = history.getEventType() == EventType.PowerOffRP;
                break;
            }
        }

        // Either the stored device flag or a last power-off under personal use is enough to open
        // the dialog.
        if (showWarning || hasPowerOffRp) {
            Intent intent = new Intent(getAppContext(), PersonalUseWarningActivityDialog.class);
            // NEW_TASK allows the activity to be started from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
    }
}
