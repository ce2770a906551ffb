/*
 * Creates driver history records for hours-of-service events, with subclasses supplying the event
 * type and optionally overriding the side steps. The constructor takes its collaborators from the
 * application component and fixes the regulation mode and odometer source from the asset selected
 * at that moment. buildDriverHistory fills a DriverHistory.Builder from vehicle bus data, GPS and
 * the selected asset, hands the result to a per-creator DriverHistoryManager, and flags missing
 * data. It then may start a background pre-trip DVIR check, publish the record to integration
 * points and refresh the cached asset status. execute, save and post all lead to
 * buildDriverHistory.
 */
package com.solnonia.vtlib.driverhistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.solnonia.geospatial.BoundaryState;
import com.solnonia.geospatial.EquipmentEvent;
import com.solnonia.geospatial.StateBoundariesUtil;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.compliance_tests.MissingDataTest;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.event.NoteEvent;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.gps.GpsLocationResolver;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.HosHistoryUtils;
import com.solnonia.vtlib.util.StringUtils;
import com.solnonia.vtlib.util.UserUtils;
import com.solnonia.vtlib.util.extensions.FeatureExtensionsKt;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableInstant;

public abstract class AbstractDriverHistoryCreator {

    /**
     * Result holder passed from the background check to the main-thread consumer in
     * checkPreTripDvir. Being a HashSet, it drops duplicates by IAsset equals and hashCode.
     */
    private static final class MissingAssets {
        private final HashSet<IAsset> assets;

        public MissingAssets() {
            this(new HashSet<>());
        }

        public MissingAssets(HashSet<IAsset> hashSet) {
            Intrinsics.checkParameterIsNotNull(hashSet, "equipmentList");
            this.assets = hashSet;
        }

        public final HashSet<IAsset> getAssets() {
            return this.assets;
        }

        public final void addAsset(IAsset iAsset) {
            Intrinsics.checkParameterIsNotNull(iAsset, "equipment");
            this.assets.add(iAsset);
        }
    }

    /**
     * Used for the account flags that turn on AOBRD reverse geocoding and the pre-trip DVIR
     * remark.
     */
    private final AccountPropertyReader accountPropertyUtil;
    private final Context appContext;
    private final UserSessionManager appState;
    private final AssetStatusDbHelper assetStatusDbHelper;
    /**
     * The moment stamped on the record; it is supplied by the caller and not read from the clock.
     */
    private final DateTime eventTime;
    /**
     * A new DriverHistoryManager is made for each creator, so any state it keeps belongs to this
     * instance.
     */
    private final DriverHistoryListener eldEventActions;
    private final EldMalfunctionDao eldMalfunctionDbHelper;
    private final AssetManager equipmentUtil;
    private final IntegrationPointsPublisher integrationPointsPublisher;

    /**
     * Read once from the selected asset in the constructor; it decides whether buildDriverHistory
     * records anything at all.
     */
    private final RegulationMode regulationMode;
    private final VtDevicePreferences devicePrefs;
    private final DvirManager dvirUtil;
    private final boolean useGpsOdometer;
    /**
     * Marker written as the VIN when neither the bus data nor the asset has one.
     */
    private final String UNKNOWN_VIN;
    private final IUserSession userSession;
    private final VbusData vbusData;
    private final SyncHelper syncHelper;
    private final UserUtils userUtils;
    private final StateBoundariesUtil stateBoundariesUtil;

    // Adds a remark when the driver starts driving without a pre-trip DVIR for the assets of the day
    @SuppressLint("CheckResult")
    private final void checkPreTripDvir(final IDriverHistory iDriverHistory) {
        // The HOS lookups and DVIR queries run on the io scheduler, and the result is handled on
        // the main thread because it shows a Toast. The subscription is never kept, so the check
        // cannot be cancelled once started.
        Observable.fromCallable(new Callable<MissingAssets>() {
            @Override
            public MissingAssets call() {
                MissingAssets missingAssets = new MissingAssets();
                // The daily that contains the event's window start gives both the search range
                // (day start up to window start) and the trailers attached that day.
                IDriverDaily dailyAt = getHosAlgorithm().getDailyAt(iDriverHistory.getWindowStart());
                DateTime startTime = dailyAt.getStartTime();
                DateTime windowStart = iDriverHistory.getWindowStart();
                // Attached trailers plus the current vehicle, with duplicates removed; the
                // selected asset may be null, which the loop below skips.
                Iterable assets = (Iterable) kotlin.collections.CollectionsKt.distinct((Iterable) kotlin.collections.CollectionsKt.plus((Collection) dailyAt.getTrailersAttached(),
                        getAppState().getSelectedAsset()));
                Collection<IAsset> missing = new ArrayList<>();
                for (Object next : assets) {
                    if (next == null) {
                        continue;
                    }
                    IAsset iAsset = (IAsset) next;
                    // An asset counts as missing only if all three evidence checks fail: no
                    // completion note in history, no earlier "not performed" remark for it, and no
                    // stored pre-trip inspection for this user, asset and daily.
                    if (!hasDvirCompletionNote(startTime, windowStart, iAsset.getName())
                            && !hasPreTripRemarkForAsset(startTime, windowStart, iAsset)
                            && !dvirUtil.hasInspection(iAsset.getId(), getUserPreferenceUtil().getUserServerId(),
                                    dailyAt, InspectionType.PRE_TRIP)) {
                        missing.add(iAsset);
                    }
                }
                for (IAsset iAsset : missing) {
                    missingAssets.addAsset(iAsset);
                }
                return missingAssets;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<MissingAssets>() {
            @Override
            public void accept(MissingAssets missingAssets) {
                // The warning is skipped when nothing is missing or when another event has become
                // the latest history while the check ran, so a stale Driving event does not
                // produce a remark.
                if (!missingAssets.getAssets().isEmpty()
                        && HosHistoryUtils.Companion.isLatestEvent(getHosAlgorithm().getHistories(), iDriverHistory)) {
                    Toast.makeText(getAppContext(), R.string.warning_perform_pre_trip_dvir, Toast.LENGTH_LONG).show();
                    // Joins the assets as "TYPE NAME" with commas after the fixed prefix; a limit
                    // of -1 means no truncation, so the "..." marker is never used. With one
                    // tractor named 12 the remark reads "Pre-trip DVIR not performed for TRACTOR
                    // 12".
                    String remark = kotlin.collections.CollectionsKt.joinToString(missingAssets.getAssets(), ",", "Pre-trip DVIR not performed for ",
                            "", -1, "...",
                            (kotlin.jvm.functions.Function1<IAsset, String>) equipment -> equipment.getAssetType().name() + " "
                                    + equipment.getName());
                    // The remark is recorded as a separate note event at the driving event's
                    // window start, through its own creator.
                    new NoteEvent(getUserSession(), getVbusData(), remark, iDriverHistory.getWindowStart())
                            .buildDriverHistory();
                }
            }
        });
    }

    /**
     * Builds the expected completion text by filling the localized dvir_completion_note format
     * with the pre-trip label and the asset name. It then looks for any active Remark in the
     * filtered range whose label contains that text, compared case-sensitively.
     */
    private final boolean hasDvirCompletionNote(DateTime start, DateTime end, String notes) {
        String string = this.appContext.getString(R.string.dvir_completion_note);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "appContext.getString(R.s…ing.dvir_completion_note)");
        String noteFormat = string;
        Object[] objArr = {InspectionType.PRE_TRIP.getLabel(this.appContext), notes};
        String format = String.format(noteFormat, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
        // The filter call passes start and end and leaves the remaining options at the defaults
        // chosen by the mask argument.
        Iterable<IDriverHistory> histories = HosHistoryUtils.Companion.getFilteredHistory$default(HosHistoryUtils.Companion, getHosAlgorithm().getHistories(), start, end, false, false, false, 56, null);
        if (!((histories instanceof Collection) && ((Collection) histories).isEmpty())) {
            for (IDriverHistory iDriverHistory : histories) {
                if (iDriverHistory.getEventType() == EventType.Remark && iDriverHistory.getRecordStatus() == RecordStatus.Active && StringsKt.contains(iDriverHistory.getRecordLabel(), format, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the same "Pre-trip DVIR not performed for TYPE NAME" text used by checkPreTripDvir
     * and requires an active Remark whose label equals it exactly. It therefore recognizes a
     * remark that named this asset alone, which keeps a second Driving event from repeating the
     * same warning.
     */
    private final boolean hasPreTripRemarkForAsset(DateTime start, DateTime end, IAsset iAsset) {
        StringBuilder builder = new StringBuilder();
        builder.append("Pre-trip DVIR not performed for ");
        builder.append(iAsset.getAssetType().name());
        builder.append(" ");
        builder.append(iAsset.getName());
        String remark = builder.toString();
        Iterable<IDriverHistory> histories = HosHistoryUtils.Companion.getFilteredHistory$default(HosHistoryUtils.Companion, getHosAlgorithm().getHistories(), start, end, false, false, false, 56, null);
        if (!(histories instanceof Collection) || !((Collection) histories).isEmpty()) {
            for (IDriverHistory iDriverHistory : histories) {
                if (iDriverHistory.getEventType() == EventType.Remark && iDriverHistory.getRecordStatus() == RecordStatus.Active && Intrinsics.areEqual((Object) iDriverHistory.getRecordLabel(), (Object) remark)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected final UserSessionManager getAppState() {
        return this.appState;
    }

    protected final Context getAppContext() {
        return this.appContext;
    }

    protected final IUserSession getUserSession() {
        return this.userSession;
    }

    protected final VbusData getVbusData() {
        return this.vbusData;
    }

    /**
     * One server id per linked session, in the order getLinkedSessions returns them; getUserNames
     * walks the same sessions, so the two lists line up index by index.
     */
    private final List<Long> getDriverIds() {
        Iterable<IUserSession> linkedSessions = this.userSession.getLinkedSessions();
        // collectionSizeOrDefault presizes the list from the iterable's size, or to 10 when it is
        // not a Collection.
        Collection arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(linkedSessions, 10));
        for (IUserSession iUserSession : linkedSessions) {
            arrayList.add(Long.valueOf(iUserSession.getUserPreferences().getUserServerId()));
        }
        return (List) arrayList;
    }

    private final List<String> getUserNames() {
        Iterable<IUserSession> linkedSessions = this.userSession.getLinkedSessions();
        Collection arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(linkedSessions, 10));
        for (IUserSession iUserSession : linkedSessions) {
            // The session token is what is stored as the co-driver username.
            arrayList.add(iUserSession.getSessionToken());
        }
        return (List) arrayList;
    }

    /**
     * Each argument is checked for null, and the other collaborators come from the application
     * singleton's component, so VtApplication must be initialized before any creator is made.
     */
    public AbstractDriverHistoryCreator(IUserSession userSession, VbusData vbusData, DateTime eventTime) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vbusData, "vbusData");
        Intrinsics.checkParameterIsNotNull(eventTime, "eventTime");
        this.userSession = userSession;
        this.vbusData = vbusData;
        this.eventTime = eventTime;
        this.UNKNOWN_VIN = "unknown_vin";
        VtApplication.Companion companion = VtApplication.Companion;
        AppComponent appComp = companion.getInstance().getAppComponent();
        AccountPropertyReader dateUtil = appComp.getAccountPropertyReader();
        Intrinsics.checkExpressionValueIsNotNull((Object) dateUtil, "appComp.accountPropertyUtil");
        this.accountPropertyUtil = dateUtil;
        Context applicationContext = appComp.getContext();
        Intrinsics.checkExpressionValueIsNotNull((Object) applicationContext, "appComp.applicationContext");
        this.appContext = applicationContext;
        UserSessionManager appSettings = appComp.getUserSessionManager();
        Intrinsics.checkExpressionValueIsNotNull((Object) appSettings, "appComp.applicationState");
        this.appState = appSettings;
        AssetStatusDbHelper routeDao = appComp.getAssetStatusDbHelper();
        Intrinsics.checkExpressionValueIsNotNull((Object) routeDao, "appComp.assetStatusDbHelper");
        this.assetStatusDbHelper = routeDao;
        VtDevicePreferences devicePrefs2 = appComp.getDevicePreferences();
        Intrinsics.checkExpressionValueIsNotNull((Object) devicePrefs2, "appComp.devicePrefs");
        this.devicePrefs = devicePrefs2;
        DvirManager sessionManager = appComp.getDvirManager();
        Intrinsics.checkExpressionValueIsNotNull((Object) sessionManager, "appComp.dvirUtil");
        this.dvirUtil = sessionManager;
        this.eldEventActions = (DriverHistoryListener) new DriverHistoryManager(this.userSession);
        EldMalfunctionDao eldMalfunctionDbHelper2 = appComp.getEldMalfunctionDao();
        Intrinsics.checkExpressionValueIsNotNull((Object) eldMalfunctionDbHelper2, "appComp.eldMalfunctionDbHelper");
        this.eldMalfunctionDbHelper = eldMalfunctionDbHelper2;
        AssetManager networkMonitor = appComp.getAssetManager();
        Intrinsics.checkExpressionValueIsNotNull((Object) networkMonitor, "appComp.equipmentUtil");
        this.equipmentUtil = networkMonitor;
        IntegrationPointsPublisher integrationPublisher = appComp.getIntegrationPointsPublisher();
        Intrinsics.checkExpressionValueIsNotNull((Object) integrationPublisher, "appComp.integrationPointsPublisher");
        this.integrationPointsPublisher = integrationPublisher;
        StateBoundariesUtil boundariesUtil = appComp.getStateBoundariesUtil();
        Intrinsics.checkExpressionValueIsNotNull((Object) boundariesUtil, "appComp.stateBoundariesUtil");
        this.stateBoundariesUtil = boundariesUtil;
        SyncHelper syncHelper2 = appComp.getSyncHelper();
        Intrinsics.checkExpressionValueIsNotNull((Object) syncHelper2, "appComp.syncHelper");
        this.syncHelper = syncHelper2;
        // The selected asset is read once here; switching vehicles later does not change this
        // creator's regulation mode or odometer source.
        IAsset selectedAsset = appComp.getUserSessionManager().getSelectedAsset();
        RegulationMode selectedMode;
        // No selected asset, or one without a regulation mode, falls back to ELD.
        if (selectedAsset == null || (selectedMode = selectedAsset.getRegulationMode()) == null) {
            selectedMode = RegulationMode.ELD;
        }
        this.regulationMode = selectedMode;
        this.useGpsOdometer = selectedAsset != null ? selectedAsset.getUseGpsOdometer() : false;
        UserUtils userUtils2 = appComp.getUserUtils();
        Intrinsics.checkExpressionValueIsNotNull((Object) userUtils2, "appComp.userUtils");
        this.userUtils = userUtils2;
    }

    /**
     * Looked up through the update manager on every call, so callers always see the algorithm
     * currently installed for the session.
     */
    protected final IHosAlgorithm getHosAlgorithm() {
        return this.userSession.getHosAlgUpdateManager().getHosAlgorithm();
    }

    protected final IHosAlgUpdateManager getHosAlgUpdateManager() {
        return this.userSession.getHosAlgUpdateManager();
    }

    protected final RegulationMode getRegulationMode() {
        return this.regulationMode;
    }

    protected final IUserPreferenceUtil getUserPreferenceUtil() {
        return this.userSession.getUserPreferences();
    }

    protected final VtDevicePreferences getDevicePrefs() {
        return this.devicePrefs;
    }

    protected final DriverHistoryListener getEldEventActions() {
        return this.eldEventActions;
    }

    protected final EldMalfunctionDao getEldMalfunctionDbHelper() {
        return this.eldMalfunctionDbHelper;
    }

    protected final AssetManager getEquipmentUtil() {
        return this.equipmentUtil;
    }

    protected final DateTime getEventTime() {
        return this.eventTime;
    }

    protected final IntegrationPointsPublisher getIntegrationPointsPublisher() {
        return this.integrationPointsPublisher;
    }

    protected final StateBoundariesUtil getStateBoundariesUtil() {
        return this.stateBoundariesUtil;
    }

    protected final SyncHelper getSyncHelper() {
        return this.syncHelper;
    }

    protected final UserUtils getUserUtils() {
        return this.userUtils;
    }

    /**
     * The VIN comes from vehicle bus data first, then from the asset's VIN, and otherwise
     * from the "unknown_vin" marker; blank strings count as absent at each step.
     */
    private final String getVin(IAsset iAsset) {
        if (StringUtils.INSTANCE.isNotNullOrBlank(this.vbusData.getVin())) {
            String vin = this.vbusData.getVin();
            if (vin != null) {
                return vin;
            }
            Intrinsics.throwNpe();
            throw null;
        } else if (StringUtils.INSTANCE.isNotNullOrBlank(iAsset != null ? iAsset.getVin() : null)) {
            if (iAsset != null) {
                return iAsset.getVin();
            }
            Intrinsics.throwNpe();
            throw null;
        } else {
            return this.UNKNOWN_VIN;
        }
    }

    /**
     * Assembles every field of the record except those that subclasses add after calling this
     * method. Missing engine hours, odometer or speed become 0, and a missing vehicle becomes
     * asset id 0 with both indicators false. Each call gets a fresh random UUID.
     */
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Double engineHours = this.vbusData.getEngineHours();
        double speedKph = 0.0d;
        double engineHoursValue = engineHours != null ? engineHours.doubleValue() : 0.0d;
        Double odometer = this.vbusData.getOdometerKm();
        double odometerKm = odometer != null ? odometer.doubleValue() : 0.0d;
        // The odometer source is fixed when the creator is constructed, from the selected asset's
        // useGpsOdometer flag; a later change of asset does not affect this instance.
        OdometerSource odometerSource = this.useGpsOdometer ? OdometerSource.GPS : OdometerSource.ECU;
        // Speed is taken from the bus only while the sticky connection status reports a
        // connection; otherwise the record carries 0 kph.
        if (org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected()) {
            Double speed = this.vbusData.getSpeedKph();
            if (speed != null) {
                speedKph = speed.doubleValue();
            }
        }
        GpsLocationResolver locationResolver = this.appState.getGpsStatus();
        String location;
        // Reverse geocoding is used for AOBRD accounts that enable it, and for Canadian users on
        // any event that affects duty status; every other case uses the resolver's formatted
        // coordinates, which also take the personal-use flag into account.
        if ((this.regulationMode == RegulationMode.AOBRD && this.accountPropertyUtil.isAobrdReverseGeocodeEnabled()) || (getUserPreferenceUtil().getCountry() == Country.Canada && eventType.getAffectsDutyStatus())) {
            // blockingFirst waits on the calling thread until the geocoder emits its first result.
            location = ((EquipmentEvent) locationResolver.reverseGeocode(getUserPreferenceUtil().getOdometerUnits()).blockingFirst()).getLocation();
        } else {
            location = locationResolver.formatLocation(getUserPreferenceUtil().isPersonalUseActive(),
                    getUserPreferenceUtil().getOdometerUnits());
        }
        // findState looks up the region containing the coordinates; when none is found the state
        // field is left null.
        BoundaryState boundaryState = this.stateBoundariesUtil.findState(locationResolver.getLatitude(), locationResolver.getLongitude());
        Long vehicleAssetId = this.appState.getSelectedAssetId();
        IAsset vehicleAsset = vehicleAssetId != null ? this.equipmentUtil.findAssetById(vehicleAssetId) : null;
        String vin = getVin(vehicleAsset);
        // The malfunction check is per vehicle, while the diagnostic check below is per user and
        // vehicle.
        boolean hasMalfunction = vehicleAssetId != null && this.eldMalfunctionDbHelper.hasOpenMalfunction(vehicleAssetId.longValue());
        boolean hasDiagnostic = vehicleAssetId != null && this.eldMalfunctionDbHelper
                .hasOpenDiagnostic(getUserPreferenceUtil().getUserServerId(), vehicleAssetId.longValue());
        DriverHistory.Builder gpsSource = new DriverHistory.Builder()
                .setVehicleAssetId(vehicleAssetId != null ? vehicleAssetId.longValue() : 0L).setCoDriverUserIds(getDriverIds())
                .setCoDriverUsernames(getUserNames()).setDiagnosticIndicator(hasDiagnostic)
                .setDistanceLastGpsKm(locationResolver.getDistance())
                .setEngineHours(Duration.standardSeconds((long) (engineHoursValue * 3600.0d))).setEventTypeBuilder(eventType)
                .setEventTimeBuilder(this.eventTime).setState(boundaryState != null ? boundaryState.getState() : null)
                .setGpsSource(locationResolver.getGpsSource()).setLatitude(locationResolver.getLatitude()).setLongitude(locationResolver.getLongitude())
                .setLocation(location).setMalfunctionIndicator(hasMalfunction).setOdometerKmBuilder(odometerKm)
                .setOdometerSourceBuilder(odometerSource).setRecordStatusBuilder(RecordStatus.Active);
        RegulationMode assetRegulationMode;
        // A missing asset or an asset without a regulation mode is recorded as ELD, the same
        // fallback the constructor uses for the filter in buildDriverHistory.
        if (vehicleAsset == null || (assetRegulationMode = vehicleAsset.getRegulationMode()) == null) {
            assetRegulationMode = RegulationMode.ELD;
        }
        return gpsSource.setRegulationModeBuilder(assetRegulationMode).setSpeedKph(speedKph).setUserServerId(getUserPreferenceUtil().getUserServerId())
                .setUsername(this.userSession.getSessionToken()).setUuid(UUID.randomUUID()).setVin(vin);
    }

    protected abstract EventType getEventType();

    /**
     * A record that the MissingDataTest reports as missing required data is marked manual;
     * subclasses may override this to apply other flags.
     */
    protected void applyComplianceFlags(IDriverHistory iDriverHistory) {
        Intrinsics.checkParameterIsNotNull(iDriverHistory, "h");
        if (new MissingDataTest(iDriverHistory, this.userSession, this.eldMalfunctionDbHelper, this.devicePrefs)
                .checkAndRecord()) {
            iDriverHistory.setManual(true);
        }
    }

    /**
     * Builds and records the history. Events that write side records override this and call
     * super.execute(); save() is the name most callers use for the same step.
     */
    public IDriverHistory execute() {
        return buildDriverHistory();
    }

    /**
     * Final, so it always goes through execute and any subclass override of it.
     */
    public final IDriverHistory save() {
        return execute();
    }

    /** The same step under the name the screens and receivers use when they post an event. */
    public final IDriverHistory post() {
        return execute();
    }

    /**
     * Returns null when the event type is filtered out, so callers must handle a null result. The
     * listener receives the record before the compliance flags are applied, and those flags change
     * the same object it already holds.
     */
    public IDriverHistory buildDriverHistory() {
        // In AOBRD mode only event types 1, 2 and 3 are recorded
        HashSet<Integer> aobrdEventTypes = SetsKt.hashSetOf(new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)});
        if (this.regulationMode != RegulationMode.AOBRD || aobrdEventTypes.contains(getEventType().getType())) {
            IDriverHistory driverHistory = createDriverHistoryBuilder(getEventType()).build();
            this.eldEventActions.updateDriverHistory(driverHistory);
            applyComplianceFlags(driverHistory);
            // Looks up the current user's enabled features together with the device preferences to
            // decide whether DVIR is enabled at all.
            boolean isDvirEnabled = FeatureExtensionsKt
                    .isDvirEnabled(this.userUtils.getUser(this.userSession.getUserId()).getEnabledFeatures(), this.devicePrefs);
            // The pre-trip check only starts for an identified driver on a Driving event when both
            // the DVIR feature and the account's remark setting are on. It runs asynchronously, so
            // this method returns before any remark is written.
            if (!this.userSession.isUnidentifiedDriver() && isDvirEnabled && getEventType() == EventType.Driving
                    && this.accountPropertyUtil.isDvirPreTripNotPerformedRemarkEnabled()) {
                checkPreTripDvir(driverHistory);
            }
            // Only records whose event type number is 1 are sent to the integration points
            // publisher.
            if (driverHistory.getEventType().getType() == 1) {
                this.integrationPointsPublisher.sendDriverHistoryUpdate(driverHistory);
            }
            updateAssetStatus(driverHistory);
            // The listener's event time is moved to the record's window start only once the record
            // reports it has been processed.
            if (driverHistory.isProcessed()) {
                this.eldEventActions.setEventTime(driverHistory.getWindowStart());
            }
            return driverHistory;
        }
        return null;
    }

    /**
     * Refreshes the cached status of the record's vehicle with its time, engine hours, position
     * and odometer, writing first to the database and then to the in-memory session state. A null
     * record, or a vehicle with no status entry, is ignored.
     */
    protected void updateAssetStatus(IDriverHistory iDriverHistory) {
        if (iDriverHistory != null) {
            AssetStatus assetStatus = this.appState
                    .getAssetStatus(Long.valueOf(iDriverHistory.getVehicleAssetId()));
            // A status that is newer than the record is left alone, while an equal time still
            // updates. With a status at 10:00, a record at 10:05 updates it and one at 09:55 does
            // not.
            if (assetStatus != null && assetStatus.getEventTime().compareTo((ReadableInstant) iDriverHistory.getWindowStart()) <= 0) {
                assetStatus.setEventTime(iDriverHistory.getWindowStart());
                assetStatus.setTotalEngineHours(iDriverHistory.getEngineHours());
                assetStatus.setLongitude(iDriverHistory.getLongitude());
                assetStatus.setLatitude(iDriverHistory.getLatitude());
                assetStatus.setTotalOdometerKm(iDriverHistory.getOdometerKm());
                this.assetStatusDbHelper.update(assetStatus);
                this.appState.updateAssetStatus(assetStatus);
            }
        }
    }
}
