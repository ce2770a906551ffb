/*
 * Records an automatic engine power-off and runs its follow-up effects. The type is PowerOffRP
 * under personal use, else PowerOff, and the builder adds the vehicle id and the selected
 * trailers' names. Building first marks power as off in app state and may skip the record in AOBRD
 * mode. Only after a record is created does it close yard moves, arm the personal-use warning and
 * move the ELD event time.
 */
package com.solnonia.vtlib.automatictransition;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.driverevent.ClearYardMovesEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import java.util.List;

import org.joda.time.DateTime;

public final class PowerOffTransition extends AutomaticTransition {

    /**
     * Looks up the selected trailer assets so their names can go into the record.
     */
    private final AssetProvider assetDbHelper;

    public PowerOffTransition(IUserSession userSession, VbusData vbusData, AssetProvider assetDbHelper, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.assetDbHelper = assetDbHelper;
    }

    @Override
    public EventType getEventType() {
        boolean usePersonalUse = getUserPreferenceUtil().isPersonalUseActive();
        return usePersonalUse ? EventType.PowerOffRP : EventType.PowerOff;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // Trailer numbers are the assets' names joined with ", "; with no trailer ids the result
        // is an empty string.
        List<IAsset> assets = assetDbHelper.getAssetsByIds(getUserPreferenceUtil().getSelectedTrailerIds());
        // Example: trailers named T1 and T2 give "T1, T2"; a limit of -1 means no truncation, so
        // "..." is never appended.
        String assetWithNotes = kotlin.collections.CollectionsKt.joinToString(assets, ", ", "", "", -1, "...", PowerOffAssetNames.INSTANCE);
        return super.createDriverHistoryBuilder(eventType)
                .setVehicleAssetId(getUserPreferenceUtil().getVehicleAssetId())
                .setTrailerNumbers(assetWithNotes);
    }

    @Override
    public IDriverHistory buildDriverHistory() {
        // Set before the AOBRD check, so the app sees power as off even when no record is written.
        getAppState().setPowerOn(false);

        // In AOBRD mode only events of type 1 are recorded
        if (getRegulationMode() == RegulationMode.AOBRD
                && getEventType().getType() != 1) {
            return null;
        }

        IDriverHistory createdHistory = super.buildDriverHistory();

        // A null result means nothing was recorded, so none of the follow-up actions run.
        if (createdHistory != null) {
            if (getUserPreferenceUtil().isYardMovesActive()) {
                // Closes yard moves at the same instant as the power-off record; mask 8 with a
                // null note makes the clear event use an empty note.
                new ClearYardMovesEvent(getUserSession(), getVbusData(), createdHistory.getWindowStart(), null, 8, null).buildDriverHistory();
            }

            boolean usePersonalUse = getUserPreferenceUtil().isPersonalUseActive();
            if (usePersonalUse) {
                // Sets the device flag that PowerOnTransition reads at the next power-on to decide
                // whether to show the personal-use warning.
                getDevicePrefs().setShowPersonalUseWarningDialog(getUserSession(), true);
            }

            // Uses the recorded window start, not the requested event time, as the new ELD event
            // time.
            getEldEventActions().setEventTime(createdHistory.getWindowStart());
        }

        return createdHistory;
    }
}
