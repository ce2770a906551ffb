/*
 * Builds event objects for driver history and automatic transitions from a user session,
 * vehicle-bus data and, in most cases, an event time. Null reference arguments are rejected
 * through Kotlin's Intrinsics checks before any event is built. The class holds no fields, so
 * calls share no state and can come in any order. Every method returns one new event object unless
 * a check throws. Some methods are aliases that forward to another instance method under a second
 * name. Static bridges fill empty-string defaults chosen by a bit mask, then call the matching
 * instance method. The type each method builds is given by its return type, whatever the method is
 * called.
 */
package com.solnonia.vtlib.driverhistory;

import com.solnonia.geospatial.BoundaryState;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.vtlib.automatictransition.DrivingTransition;
import com.solnonia.vtlib.automatictransition.InterTransition;
import com.solnonia.vtlib.automatictransition.OnDutyTransition;
import com.solnonia.vtlib.automatictransition.PowerOffTransition;
import com.solnonia.vtlib.automatictransition.PowerOnTransition;
import com.solnonia.vtlib.driverevent.ClearPersonalUseEvent;
import com.solnonia.vtlib.driverevent.ClearYardMovesEvent;
import com.solnonia.vtlib.driverevent.EditEvent;
import com.solnonia.vtlib.driverevent.LoginEvent;
import com.solnonia.vtlib.driverevent.LogoutEvent;
import com.solnonia.vtlib.driverevent.OffDutyEvent;
import com.solnonia.vtlib.driverevent.OnDutyEvent;
import com.solnonia.vtlib.driverevent.PersonalUseEvent;
import com.solnonia.vtlib.driverevent.SleeperEvent;
import com.solnonia.vtlib.driverevent.YardMovesEvent;
import com.solnonia.vtlib.event.AddedExceptionsEvent;
import com.solnonia.vtlib.event.AsphaltBreakBeginEvent;
import com.solnonia.vtlib.event.AsphaltBreakEndEvent;
import com.solnonia.vtlib.event.CargoInspectedEvent;
import com.solnonia.vtlib.event.DriverLoginEvent;
import com.solnonia.vtlib.event.HazMatBreakBeginEvent;
import com.solnonia.vtlib.event.HazMatBreakEndEvent;
import com.solnonia.vtlib.event.LocatedNoteEvent;
import com.solnonia.vtlib.event.OdometerStartEvent;
import com.solnonia.vtlib.event.RemovedExceptionsEvent;
import com.solnonia.vtlib.event.RulesetChangeEvent;
import com.solnonia.vtlib.event.StateCrossingEvent;
import com.solnonia.vtlib.event.VbusConnectedEvent;
import com.solnonia.vtlib.event.VbusDisconnectedEvent;
import com.solnonia.vtlib.malfunction.MalfunctionClearEvent;
import com.solnonia.vtlib.malfunction.MalfunctionEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.DriverDailyManager;

import java.util.EnumSet;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

/**
 * Stateless, so a single instance can serve every caller; the static bridges take it as their
 * receiver.
 */
public class EventFactory {

    /**
     * Builds a DrivingTransition from the session, bus data and time. Checks run in parameter
     * order, so when several arguments are null the error names the earliest one, and the
     * constructor never runs.
     */
    public final DrivingTransition createDriveEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new DrivingTransition(userSession, vbusData, eventTime);
    }

    /**
     * Builds an InterTransition with the same three inputs and checks as createDriveEvent; only
     * the constructed type differs.
     */
    public final InterTransition createDriveStopEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new InterTransition(userSession, vbusData, eventTime);
    }

    /**
     * Builds an OnDutyTransition from session, bus data and time.
     */
    public final OnDutyTransition createDriveResumeEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new OnDutyTransition(userSession, vbusData, eventTime);
    }

    /**
     * Builds a PowerOffTransition and hands the AssetProvider on to its constructor;
     * createPowerOffEvent forwards here.
     */
    public final PowerOffTransition createAssetEvent(
        IUserSession userSession,
        VbusData vbusData,
        AssetProvider assetDbHelper,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new PowerOffTransition(userSession, vbusData, assetDbHelper, eventTime);
    }

    /**
     * Builds a PowerOnTransition with the AssetProvider; createPowerOnEvent forwards here.
     */
    public final PowerOnTransition createAssetStopEvent(
        IUserSession userSession,
        VbusData vbusData,
        AssetProvider assetDbHelper,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new PowerOnTransition(userSession, vbusData, assetDbHelper, eventTime);
    }

    /**
     * Builds a ClearPersonalUseEvent carrying a note; the note must be non-null, so a caller
     * without one has to pass an empty string.
     */
    public final ClearPersonalUseEvent createNoteEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime,
        String note) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(note, "note");
        return new ClearPersonalUseEvent(userSession, vbusData, eventTime, note);
    }

    // Kotlin default-argument bridge: bit 8 of defaultsMask means the note defaults to "".
    public static ClearYardMovesEvent createDriverClearYardMovesEventWithDefaults(
            EventFactory factory,
            IUserSession userSession,
            VbusData vbusData,
            DateTime eventTime,
            String note,
            int defaultsMask,
            Object marker) {
        // A non-null marker is refused with UnsupportedOperationException before anything is
        // built; only direct calls with a null marker are supported.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createDriverClearYardMovesEvent");
        }
        // Example: mask 8 passes "" as the note even when note is null; mask 0 passes note as
        // given, so a null note then fails the check in createDriverClearYardMovesEvent. Other
        // mask bits are ignored.
        return factory.createDriverClearYardMovesEvent(userSession, vbusData, eventTime, (defaultsMask & 8) != 0 ? "" : note);
    }

    /**
     * Builds a ClearYardMovesEvent; the static bridge above calls this with the note already
     * resolved.
     */
    public final ClearYardMovesEvent createDriverClearYardMovesEvent(
            IUserSession userSession,
            VbusData vbusData,
            DateTime eventTime,
            String note) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(note, "note");
        return new ClearYardMovesEvent(userSession, vbusData, eventTime, note);
    }

    /**
     * Builds a LoginEvent from session, bus data and time, with no note.
     */
    public final LoginEvent createYardMoveEvent(
            IUserSession userSession,
            VbusData vbusData,
            DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new LoginEvent(userSession, vbusData, eventTime);
    }

    /**
     * Builds a LogoutEvent from session, bus data and time.
     */
    public final LogoutEvent createPersonalUseEvent(
            IUserSession userSession,
            VbusData vbusData,
            DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new LogoutEvent(userSession, vbusData, eventTime);
    }

    /**
     * Builds an EditEvent from explicit coordinates, odometer reading and event type, passed
     * alongside vbusData. The boolean and doubles are primitives and need no check, and a null
     * odometerSource is not rejected here, so it reaches EditEvent as given.
     */
    public final EditEvent createDriveSegmentEvent(
        IUserSession userSession,
        VbusData vbusData,
        boolean generatedFromDataSource,
        EventType eventType,
        double vbusDataLatitude,
        double vbusDataLongitude,
        String location,
        String note,
        double vbusDataVbusOdometer,
        OdometerSource odometerSource,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(location, "location");
        Intrinsics.checkParameterIsNotNull(note, "note");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        // The fifth constructor argument is always the empty string; callers of this method cannot
        // set it.
        return new EditEvent(userSession, vbusData, generatedFromDataSource, eventType, "", vbusDataLatitude, vbusDataLongitude,
             location, note, vbusDataVbusOdometer, odometerSource, eventTime);
    }

    // Kotlin default-argument bridge: bit 4 of defaultsMask means the note defaults to "".
    public static OffDutyEvent createDriverOffDutyEventWithDefaults(
            EventFactory factory,
            IUserSession userSession,
            VbusData vbusData,
            String note,
            DateTime eventTime,
            int defaultsMask,
            Object marker) {
        // Same marker rule as the other bridges.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createDriverOffDutyEvent");
        }
        // The bit follows the note's position among the parameters. It is third here, so bit 4,
        // and fourth in the yard-moves bridge, so bit 8. For example, mask 4 gives "", while mask
        // 8 leaves note unchanged.
        return factory.createDriverOffDutyEvent(userSession, vbusData, (defaultsMask & 4) != 0 ? "" : note, eventTime);
    }

    /**
     * Builds an OffDutyEvent; note comes before eventTime in this signature, the reverse of
     * createNoteEvent.
     */
    public final OffDutyEvent createDriverOffDutyEvent(
            IUserSession userSession,
            VbusData vbusData,
            String note,
            DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(note, "note");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new OffDutyEvent(userSession, vbusData, note, eventTime);
    }

    /**
     * Builds an OnDutyEvent with a required note; this class has no default bridge for it, so
     * callers always supply a non-null note.
     */
    public final OnDutyEvent createOnDutyEvent(
            IUserSession userSession,
            VbusData vbusData,
            String note,
            DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(note, "note");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new OnDutyEvent(userSession, vbusData, note, eventTime);
    }

    /**
     * Builds a PersonalUseEvent from time, location and note; both strings must be non-null,
     * though empty strings pass.
     */
    public final PersonalUseEvent createLocationEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime,
        String location,
        String note) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(location, "location");
        Intrinsics.checkParameterIsNotNull(note, "note");
        return new PersonalUseEvent(userSession, vbusData, eventTime, location, note);
    }


    /**
     * Builds a SleeperEvent with a note placed before the time.
     */
    public final SleeperEvent createStatusEvent(
            IUserSession userSession,
            VbusData vbusData,
            String note,
            DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(note, "note");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new SleeperEvent(userSession, vbusData, note, eventTime);
    }

    /**
     * Builds a YardMovesEvent; same argument order and checks as createLocationEvent, only the
     * constructed type differs.
     */
    public final YardMovesEvent createLocationNoteEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime,
        String location,
        String note) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(location, "location");
        Intrinsics.checkParameterIsNotNull(note, "note");
        return new YardMovesEvent(userSession, vbusData, eventTime, location, note);
    }

    // Kotlin default-argument bridge: bit 8 of defaultsMask means the note defaults to "".
    public static MalfunctionEvent createAddMalfunctionEventWithDefaults(
        EventFactory factory,
        IUserSession userSession,
        VbusData vbusData,
        EventType eventType,
        String note,
        DateTime eventTime,
        int defaultsMask,
        Object marker
    ) {
        // Same marker rule as the other bridges.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createAddMalfunctionEvent");
        }
        // The note is the fourth parameter of createAddMalfunctionEvent, so bit 8 selects its
        // default. eventType and eventTime have no default and pass straight through to the null
        // checks.
        return factory.createAddMalfunctionEvent(userSession, vbusData, eventType, (defaultsMask & 8) != 0 ? "" : note, eventTime);
    }

    /** The same bridge under the name the compliance tests call. */
    public static MalfunctionEvent createAddMalfunctionEvent$default(EventFactory factory, IUserSession userSession, VbusData vbusData,
        EventType eventType, String note, DateTime eventTime, int defaultsMask, Object marker) {
        // Forwards every argument unchanged, so its mask and marker rules are those of
        // createAddMalfunctionEventWithDefaults.
        return createAddMalfunctionEventWithDefaults(factory, userSession, vbusData, eventType, note, eventTime, defaultsMask, marker);
    }

    /**
     * Builds a MalfunctionEvent from an event type and a note.
     */
    public final MalfunctionEvent createAddMalfunctionEvent(
        IUserSession userSession,
        VbusData vbusData,
        EventType eventType,
        String note,
        DateTime eventTime
    ) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(note, "note");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new MalfunctionEvent(userSession, vbusData, eventType, note, eventTime);
    }

    /**
     * Builds a MalfunctionClearEvent from an EldMalfunction rather than an event type, and takes
     * no note.
     */
    public final MalfunctionClearEvent createMalfunctionEvent(
        IUserSession userSession,
        VbusData vbusData,
        EldMalfunction eldMalfunction,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eldMalfunction, "eldMalfunction");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new MalfunctionClearEvent(userSession, vbusData, eldMalfunction, eventTime);
    }

    /**
     * Builds an AsphaltBreakBeginEvent from session, bus data and time.
     */
    public final AsphaltBreakBeginEvent createCertifyLogEvent(IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new AsphaltBreakBeginEvent(userSession, vbusData, eventTime);
    }

    /**
     * Builds an AsphaltBreakEndEvent; createAsphaltBreakEndEvent forwards here, so a change here
     * affects both names.
     */
    public final AsphaltBreakEndEvent createLogEditEvent(IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new AsphaltBreakEndEvent(userSession, vbusData, eventTime);
    }

    /**
     * Builds an AddedExceptionsEvent from the set of exceptions. The set is handed on as received,
     * and an empty EnumSet passes the null check.
     */
    public final AddedExceptionsEvent createExceptionAddEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime,
        EnumSet<HosException> addedExceptions
    ) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(addedExceptions, "addedExceptions");
        return new AddedExceptionsEvent(userSession, vbusData, eventTime, addedExceptions);
    }

    /**
     * Builds a CargoInspectedEvent from a location and an odometer reading in km. Unlike
     * createDriveSegmentEvent, it rejects a null odometerSource.
     */
    public final CargoInspectedEvent createOdometerEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime,
        String location,
        double odometerInKm,
        OdometerSource odometerSource) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(location, "location");
        Intrinsics.checkParameterIsNotNull(odometerSource, "odometerSource");
        return new CargoInspectedEvent(userSession, vbusData, eventTime, location, odometerInKm, odometerSource);
    }

    /**
     * Builds a RemovedExceptionsEvent; createExceptionChangeEvent forwards here.
     */
    public final RemovedExceptionsEvent createExceptionRemoveEvent(
            IUserSession userSession,
            VbusData vbusData,
            DateTime eventTime,
            EnumSet<HosException> removedExceptions) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(removedExceptions, "removedExceptions");
        return new RemovedExceptionsEvent(userSession, vbusData, eventTime, removedExceptions);
    }

    /** Exceptions turned off on a daily are recorded as removed; same as createExceptionRemoveEvent. */
    public final RemovedExceptionsEvent createExceptionChangeEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime,
            EnumSet<HosException> disabledExceptions) {
        // Has no checks of its own. A null set fails inside createExceptionRemoveEvent, whose
        // message names removedExceptions rather than disabledExceptions.
        return createExceptionRemoveEvent(userSession, vbusData, eventTime, disabledExceptions);
    }

    /**
     * Builds a StateCrossingEvent from the new and previous BoundaryState. Both must be non-null,
     * so a crossing without a previous state cannot be built through this method.
     */
    public final StateCrossingEvent createStateCountyChangeEvent(
            IUserSession userSession,
            VbusData vbusData,
            DateTime eventTime,
            BoundaryState newStateCounty,
            BoundaryState previousStateCountry) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(newStateCounty, "newStateCounty");
        Intrinsics.checkParameterIsNotNull(previousStateCountry, "previousStateCountry");
        return new StateCrossingEvent(userSession, vbusData, eventTime, newStateCounty, previousStateCountry);
    }

    /**
     * Builds a RulesetChangeEvent from the Country.
     */
    public final RulesetChangeEvent createCountryChangeEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime,
        Country country) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        Intrinsics.checkParameterIsNotNull(country, "country");
        return new RulesetChangeEvent(userSession, vbusData, eventTime, country);
    }

    /**
     * Builds a DriverLoginEvent and takes no event time. It hands the action, the logout flag and
     * both helpers to the constructor; switchOffOnLogout is a primitive and is not checked.
     */
    public final DriverLoginEvent createDailyLogEvent(
        IUserSession userSession,
        VbusData vbusData,
        DriverLoginEvent.DriverAction action,
        boolean switchOffOnLogout,
        DriverDailyManager driverDailyUtil,
        DriverHistoryProvider driverHistoryDbHelper) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
        Intrinsics.checkParameterIsNotNull(driverHistoryDbHelper, "driverHistoryDbHelper");
        return new DriverLoginEvent(userSession, vbusData, action, switchOffOnLogout, driverDailyUtil, driverHistoryDbHelper);
    }

    /**
     * Builds a HazMatBreakBeginEvent from session, bus data and time.
     */
    public final HazMatBreakBeginEvent createLogDayEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new HazMatBreakBeginEvent(userSession, vbusData, eventTime);
    }

    /**
     * Builds a HazMatBreakEndEvent; createHazMatBreakEndEvent forwards here.
     */
    public final HazMatBreakEndEvent createRecapEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new HazMatBreakEndEvent(userSession, vbusData, eventTime);
    }

    /** The HazMat break end under the name HosFragment calls; same as createRecapEvent. */
    public final HazMatBreakEndEvent createHazMatBreakEndEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        // Delegating keeps both names building the same type with the same null checks, which run
        // in createRecapEvent.
        return createRecapEvent(userSession, vbusData, eventTime);
    }

    /** The asphalt break end under the name HosFragment calls; same as createLogEditEvent. */
    public final AsphaltBreakEndEvent createAsphaltBreakEndEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        // Null checks run in createLogEditEvent, so a null argument is reported from there.
        return createLogEditEvent(userSession, vbusData, eventTime);
    }

    /** Engine power on, as the vehicle-bus cache names it; same as createAssetStopEvent. */
    public final PowerOnTransition createPowerOnEvent(IUserSession userSession, VbusData vbusData, AssetProvider assetDbHelper, DateTime eventTime) {
        // Forwards the arguments in the same order; the null checks run in createAssetStopEvent.
        return createAssetStopEvent(userSession, vbusData, assetDbHelper, eventTime);
    }

    /** Engine power off, as the vehicle-bus cache names it; same as createAssetEvent. */
    public final PowerOffTransition createPowerOffEvent(IUserSession userSession, VbusData vbusData, AssetProvider assetDbHelper, DateTime eventTime) {
        // Forwards unchanged; the checks and the constructed type come from createAssetEvent.
        return createAssetEvent(userSession, vbusData, assetDbHelper, eventTime);
    }

    /** Automatic Driving, as the vehicle-bus cache names it; same as createDriveEvent. */
    public final DrivingTransition createDrivingEvent(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        // Forwards unchanged; the checks and the constructed type come from createDriveEvent.
        return createDriveEvent(userSession, vbusData, eventTime);
    }

    // Kotlin default-argument bridge: bit 4 defaults the note and bit 8 the location to "".
    public static LocatedNoteEvent createRemarkEventWithDefaults(
            EventFactory factory,
            IUserSession userSession,
            VbusData vbusData,
            String note,
            String location,
            DateTime eventTime,
            int defaultsMask,
            Object marker
    ) {
        // Same marker rule as the other bridges.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createRemarkEvent");
        }
        // Each string default has its own bit. Mask 12 passes "" for both strings, mask 4 only for
        // note, mask 8 only for location, and mask 0 for neither.
        return factory.createRemarkEvent(userSession, vbusData, (defaultsMask & 4) != 0 ? "" : note, (defaultsMask & 8) != 0 ? "" : location, eventTime);
    }

    /**
     * Builds a LocatedNoteEvent; note comes before location here, the reverse of
     * createLocationEvent.
     */
    public final LocatedNoteEvent createRemarkEvent(
            IUserSession userSession,
            VbusData vbusData,
            String note,
            String location,
            DateTime eventTime
    ) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(note, "note");
        Intrinsics.checkParameterIsNotNull(location, "location");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new LocatedNoteEvent(userSession, vbusData, note, location, eventTime);
    }

    /**
     * Builds an OdometerStartEvent from session, bus data and time.
     */
    public final OdometerStartEvent createHoursResetEvent(IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new OdometerStartEvent(userSession, vbusData, eventTime);
    }

    /**
     * Builds a VbusConnectedEvent from session, bus data and time.
     */
    public final VbusConnectedEvent createSleeperBerthEvent(IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new VbusConnectedEvent(userSession, vbusData, eventTime);
    }

    /**
     * Builds a VbusDisconnectedEvent from session, bus data and time.
     */
    public final VbusDisconnectedEvent createPersonalConveyanceEvent(
        IUserSession userSession,
        VbusData vbusData,
        DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        return new VbusDisconnectedEvent(userSession, vbusData, eventTime);
    }

}
