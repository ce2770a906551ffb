/*
 * Records the clearing of an existing ELD malfunction or diagnostic. The constructor maps the
 * stored malfunction's type to its matching Clear event type and resets some session diagnostic
 * state right away. buildDriverHistory then stamps an end time on the malfunction, updates it in
 * the database, and posts a bus event and an integration update. Last, it lets the base class
 * build the history, whose time is that end timestamp.
 */
package com.solnonia.vtlib.malfunction;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.driverevent.DriverEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class MalfunctionClearEvent extends DriverEvent {

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        DriverHistory.Builder createDriverHistoryBuilder = super.createDriverHistoryBuilder(eventType);
        // The end timestamp comes from buildDriverHistory, which replaces the stored malfunction
        // with one ending now before calling super. If the builder runs on a malfunction that has
        // no end yet, it throws NullPointerException.
        DateTime endTimestamp = eldMalfunction.getEndTimestamp();
        if (endTimestamp == null) {
            throw new NullPointerException();
        }
        // The clear record is marked as driver-originated, and its time is when the malfunction
        // ended, not the eventTime passed to the constructor.
        return createDriverHistoryBuilder.setEventTimeBuilder(endTimestamp).setRecordOriginBuilder(RecordOrigin.Driver);
    }

    /**
     * Fixed in the constructor. For example, a MalPower malfunction yields MalPowerClear.
     */
    private final EventType clearEventType;

    public MalfunctionClearEvent(IUserSession userSession, VbusData vbusData, EldMalfunction eldMalfunction, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.eldMalfunction = eldMalfunction;
        // The session updates here run as soon as the event is constructed, before any history is
        // built. Only MalSync, MalPower, MalRecord, MalTransfer, DiagPower, DiagUnidentified and
        // DiagTransfer touch the session.
        switch (eldMalfunction.getEventType()) {
            case MalSync:
                this.clearEventType = EventType.MalSyncClear;
                // Epoch zero pushes the last sync diagnostic time back as far as it can go.
                userSession.setLastSyncDiagnostic(new DateTime(0));
                return;
            case MalTime:
                this.clearEventType = EventType.MalTimeClear;
                return;
            case MalPower:
                this.clearEventType = EventType.MalPowerClear;
                // Clearing the power malfunction sets this flag to false, while clearing the power
                // diagnostic below sets it to true. The transfer pair behaves the same way.
                userSession.setHasClearedPowerComplianceDiagnostic(false);
                return;
            case MalPos:
                this.clearEventType = EventType.MalPosClear;
                return;
            case MalRecord:
                userSession.setLastDataRecordingDiagnostic(new DateTime(0));
                this.clearEventType = EventType.MalRecordClear;
                return;
            case MalOther:
                this.clearEventType = EventType.MalOtherClear;
                return;
            case MalTransfer:
                this.clearEventType = EventType.MalTransferClear;
                userSession.setHasClearedDataTransferDiagnostic(false);
                return;
            case DiagSync:
                this.clearEventType = EventType.DiagSyncClear;
                return;
            case DiagMissing:
                this.clearEventType = EventType.DiagMissingClear;
                return;
            case DiagPower:
                this.clearEventType = EventType.DiagPowerClear;
                userSession.setHasClearedPowerComplianceDiagnostic(true);
                return;
            case DiagUnidentified:
                this.clearEventType = EventType.DiagUnidentifiedClear;
                userSession.setHasClearedUnidentifiedDiagnostic(true);
                return;
            case DiagOther:
                this.clearEventType = EventType.DiagOtherClear;
                return;
            case DiagTransfer:
                this.clearEventType = EventType.DiagTransferClear;
                userSession.setHasClearedDataTransferDiagnostic(true);
                return;
            default:
                // Any other type has no Clear counterpart. The checked Exception escapes
                // undeclared because it is rethrown through sneakyThrow.
                throw sneakyThrow(new Exception("Not Reached"));
        }
    }

    @Override
    public EventType getEventType() {
        return clearEventType;
    }

    @Override
    public IDriverHistory buildDriverHistory() {
        // This must run before super.buildDriverHistory, because createDriverHistoryBuilder reads
        // the end timestamp that is set here.
        this.eldMalfunction = buildEldMalfunction().build();
        // It updates the existing row rather than inserting one, so the malfunction must already
        // be stored.
        getEldMalfunctionDbHelper().update((IModel) this.eldMalfunction);
        EventBus.getDefault().post(new com.solnonia.vtlib.events.MalfunctionEvent(getEventType()));
        getIntegrationPointsPublisher().sendEldMalfunctionUpdate(this.eldMalfunction);
        return super.buildDriverHistory();
    }

    private final EldMalfunction.Builder buildEldMalfunction() {
        // The copy keeps every field of the original and sets the end to now. It is also marked
        // DIRTY, the same state given to new malfunctions.
        EldMalfunction.Builder builder = new EldMalfunction.Builder(this.eldMalfunction).withEndTimestamp(DateTime.now()).withRestState(RestState.DIRTY);
        return builder;
    }

    @Override
    protected void applyComplianceFlags(IDriverHistory history) {
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // It never returns normally. The RuntimeException return type only lets callers write
        // throw sneakyThrow(...), so the compiler sees that branch end.
        throw (T) thrown;
    }

    /**
     * Starts as the malfunction being cleared. buildDriverHistory replaces it with the ended copy
     * that later steps publish.
     */
    private EldMalfunction eldMalfunction;
}
