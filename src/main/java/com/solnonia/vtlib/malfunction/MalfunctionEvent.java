/*
 * Raises a new ELD malfunction or diagnostic. When its history is built, it creates a malfunction
 * record for the selected vehicle starting now, inserts it and requests an incremental sync. It
 * then notifies the user: a malfunction gets a popup and an out-of-service dialog posted to the
 * main thread, while a diagnostic only sets an unread alert. It posts a bus event and an
 * integration update, then lets the base class build the history from the stored malfunction.
 * createDriverHistoryBuilder reads the eldMalfunction field, so it needs buildDriverHistory to
 * have set it first.
 */
package com.solnonia.vtlib.malfunction;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.activities.DeviceOutOfServiceActivityDialog;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.compliance_tests.MalfunctionNotifier;
import com.solnonia.vtlib.driverhistory.AbstractDriverHistoryCreator;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.util.AppUtils;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class MalfunctionEvent extends AbstractDriverHistoryCreator {
    /**
     * Launches the out-of-service dialog. It runs only from the main-thread post in
     * buildDriverHistory, and only for malfunction types.
     */
    private final Function0<Unit> onOutOfService;

    @Override
    public EventType getEventType()
    {
        return eventType;
    }
    private final EventType eventType;
    private final String note;
    /**
     * Prefixes the exception message when no vehicle is selected, giving for example
     * "MalfunctionEvent vehicleAssetId".
     */
    private final String tag;

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        DriverHistory.Builder createDriverHistoryBuilder = super.createDriverHistoryBuilder(eventType);
        EldMalfunction malfunctionForTime = this.eldMalfunction;
        // History time, related UUID and vehicle all come from the stored malfunction, which is
        // null until buildDriverHistory builds it.
        DriverHistory.Builder builderWithTime = createDriverHistoryBuilder.setEventTimeBuilder(malfunctionForTime.getStartTimestamp());
        EldMalfunction malfunctionForUuid = this.eldMalfunction;
        DriverHistory.Builder builderWithUuid = builderWithTime.setRelatedUuid(malfunctionForUuid.getUuid());
        EldMalfunction malfunctionForVehicle = this.eldMalfunction;
        // The note is the same text stored as the malfunction description, and the record is
        // marked as automatically generated.
        return builderWithUuid.setVehicleAssetId(malfunctionForVehicle.getVehicleAssetId()).setNote(this.note).setRecordOriginBuilder(RecordOrigin.Auto);
    }

    public MalfunctionEvent(IUserSession userSession, VbusData vbusData, EventType eventType, String note, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.eventType = eventType;
        this.note = note;
        this.tag = MalfunctionEvent.class.getSimpleName();
        this.onOutOfService = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                startOutOfServiceDialog();
                return Unit.INSTANCE;
            }

            final void startOutOfServiceDialog() {
                Intent intent = new Intent(getAppContext(), DeviceOutOfServiceActivityDialog.class);
                // Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // It starts from the application context rather than an activity, which Android
                // allows only with the new-task flag added above.
                getAppContext().startActivity(intent);
            }
        };
    }

    @Override
    public IDriverHistory buildDriverHistory() {
        // This throws if no vehicle asset is selected, before anything is stored or shown.
        this.eldMalfunction = buildMalfunction(getEventType()).build();
        EldMalfunctionDao eldMalfunctionDao = getEldMalfunctionDbHelper();
        EldMalfunction savedMalfunction = this.eldMalfunction;
        eldMalfunctionDao.insert((IModel) savedMalfunction);
        // An incremental sync is requested once the new malfunction row has been inserted.
        VtApplication.Companion.getInstance().getAppComponent().getSyncHelper().requestSync(RequestType.INCREMENTAL_SYNC, getUserSession());
        // True for malfunctions and false for diagnostics. It is passed to the notification and
        // chooses between the popup-and-dialog branch and the unread-alert branch.
        boolean malfunction = getEventType().isMalfunction();
        MalfunctionNotifier malfunctionNotifier = new MalfunctionNotifier();
        AppUtils.Companion appUtils = AppUtils.Companion;
        Context appContext = getAppContext();
        String descriptionResourceName = getEventType().getDescriptionResourceName();
        String description = getEventType().getDescription();
        // Notification text is looked up by the event type's resource name, with its plain
        // description also supplied.
        String localizedDescription = appUtils.getStringByResourceName(appContext, descriptionResourceName, description);
        EldMalfunction notifiedMalfunction = this.eldMalfunction;
        malfunctionNotifier.showNotification(notifiedMalfunction.getVehicleAssetId(), localizedDescription, malfunction);
        if (malfunction) {
            malfunctionNotifier.showPopup(getAppContext(), getEventType());
            // Show the out-of-service dialog on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            Function0<Unit> onOutOfService = this.onOutOfService;
            Object runnable = onOutOfService;
            if (runnable != null) {
                // Handler.post takes a Runnable, so the Kotlin function is wrapped in
                // CallbackRunnable.
                runnable = new CallbackRunnable(onOutOfService);
            }
            handler.post((Runnable) runnable);
        } else {
            malfunctionNotifier.setUnreadAlert(getUserSession(), true);
        }
        EventBus.getDefault().post(new com.solnonia.vtlib.events.MalfunctionEvent(getEventType()));
        IntegrationPointsPublisher integrationPointsPublisher = getIntegrationPointsPublisher();
        EldMalfunction publishedMalfunction = this.eldMalfunction;
        integrationPointsPublisher.sendEldMalfunctionUpdate(publishedMalfunction);
        return super.buildDriverHistory();
    }

    /**
     * Builds a fresh malfunction: it starts now rather than at the constructor's eventTime, is
     * described by the note, gets a random driver-history UUID, and is marked DIRTY.
     */
    private final EldMalfunction.Builder buildMalfunction(EventType type) {
        Long vehicleAssetId = getAppState().getSelectedAssetId();
        if (vehicleAssetId != null) {
            long longValue = vehicleAssetId.longValue();
            EldMalfunction.Builder builder = new EldMalfunction.Builder().withBeginTimestamp(DateTime.now()).withDescription(this.note).withDriverHistoryUuid(UUID.randomUUID()).withEventType(type).withUserServerId(getUserPreferenceUtil().getUserServerId()).withVehicleAssetId(longValue).withRestState(RestState.DIRTY);
            return builder;
        }
        // With no selected asset, ObjectNotFoundException escapes undeclared through sneakyThrow.
        throw sneakyThrow(new ObjectNotFoundException(this.tag + " vehicleAssetId"));
    }

    @Override
    protected void applyComplianceFlags(IDriverHistory history) {
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // It never returns normally. The RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Stays null until buildDriverHistory builds and inserts the malfunction, after which the
     * notification, publishing and history steps read it.
     */
    private EldMalfunction eldMalfunction;
}
