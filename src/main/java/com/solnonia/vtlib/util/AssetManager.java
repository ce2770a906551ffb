/*
 * Manages vehicle and trailer assets. It creates, updates and looks them up through the asset
 * provider, finds a DVIR form linked to a vehicle, and copies the foreground driver's vehicle and
 * trailer choice onto co-driver sessions. Lookups and writes go straight to AssetProvider.
 * switchSessionAssets also uses DriverDailyManager, SyncHelper, EventBus and EventFactory to
 * update the co-driver's daily, sync preferences and log a remark. Two shared static placeholder
 * assets stand for no vehicle and no trailer. Each new instance renames the trailer placeholder
 * from string resources, so VtApplication must be set up before construction.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Resources;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class AssetManager {

    /**
     * Application context taken from the VtApplication singleton; here it is read only to fetch
     * the localized none string.
     */
    @NotNull
    private final Context appContext;
    @NotNull
    private final AssetProvider assetDbHelper;
    @NotNull
    private final EventFactory eventFactory;
    @NotNull
    private final SyncHelper syncHelper;
    @NotNull
    private final DvirFormDbHelper dvirFormDbHelper;
    /**
     * Resolved through Provider.get() at each use rather than held directly; get() is called only
     * inside switchSessionAssets.
     */
    @NotNull
    private final Provider<DriverDailyManager> driverDailyUtil;
    /**
     * Placeholder that switchSessionAssets uses when the foreground session's vehicle id matches
     * no stored asset; one instance is shared by every AssetManager.
     */
    @NotNull
    public static final Asset noneVehicle;
    /**
     * Shared placeholder for no trailer; its name and vin are overwritten with the localized none
     * string each time an AssetManager is constructed.
     */
    @NotNull
    public static final Asset noneTrailer;
    public static final AssetManager.Companion Companion = new AssetManager.Companion();

    /**
     * Writes the localized none string into both the name and the vin of the shared trailer
     * placeholder, while the vehicle placeholder keeps the literal "None" from the static
     * initializer.
     */
    private final void setNoneTrailerName() {
        Resources resources = this.appContext.getResources();
        Asset trailer = noneTrailer;
        String none = resources.getString(R.string.none);
        Intrinsics.checkExpressionValueIsNotNull(none, "resources.getString(R.string.none)");
        trailer.setName(none);
        none = resources.getString(R.string.none);
        Intrinsics.checkExpressionValueIsNotNull(none, "resources.getString(R.string.none)");
        trailer.setVin(none);
    }

    /**
     * Builds a new Asset from the arguments and inserts it. It reports success by whether the
     * insert left a positive id on the same object, so false means the provider assigned no id.
     */
    public final boolean addAsset(
            @NotNull AssetType assetType,
            @NotNull String equipmentName,
            @NotNull Map<String, String> eldFields,
            @Nullable String codriverAssetId,
            @NotNull List<Long> formIds,
            @NotNull GpsSource gpsSource,
            long homeTerminalId,
            @NotNull String licensePlate,
            @Nullable State state,
            @NotNull RegulationMode regulationMode,
            boolean active,
            double mileage,
            boolean isSynced,
            boolean isDeleted,
            @NotNull String vin,
            @NotNull long[] visibilitySets) {

        Intrinsics.checkParameterIsNotNull(assetType, "assetType");
        Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
        Intrinsics.checkParameterIsNotNull(eldFields, "eldFields");
        Intrinsics.checkParameterIsNotNull(formIds, "formIds");
        Intrinsics.checkParameterIsNotNull(gpsSource, "gpsSource");
        Intrinsics.checkParameterIsNotNull(licensePlate, "licensePlate");
        Intrinsics.checkParameterIsNotNull(regulationMode, "regulationMode");
        Intrinsics.checkParameterIsNotNull(vin, "vin");
        Intrinsics.checkParameterIsNotNull(visibilitySets, "visibilitySets");
        Asset asset = new Asset();
        asset.setAssetType(assetType);
        asset.setName(equipmentName);
        asset.setFirmwareVersion(codriverAssetId);
        // Clearing first makes the stored list hold exactly formIds, in their order, whatever a
        // new Asset starts with.
        asset.getFormIds().clear();
        asset.getFormIds().addAll((Collection<Long>)formIds);
        asset.setGpsSource(gpsSource);
        asset.setHomeTerminalId(homeTerminalId);
        asset.setLicensePlate(licensePlate);
        asset.setLicensePlateState(state);
        asset.setOdometerOffsetKm(mileage);
        asset.applyFields(eldFields);
        asset.setRegulationMode(regulationMode);
        asset.setVbusConnectionRequired(active);
        asset.setUseGpsOdometer(isSynced);
        asset.setUseManualEngineHours(isDeleted);
        // The vin is stored in the asset's vin field.
        asset.setVin(vin);
        asset.setVisibilitySetIds(visibilitySets);
        // Set before the insert so the row is stored in the DIRTY rest state from the start.
        asset.setRestState(RestState.DIRTY);
        this.assetDbHelper.insert((IModel)asset);
        return asset.getId() > 0L;
    }

    /**
     * Unlike saveAsset, this stamps deletedAt with the current time before marking the asset DIRTY
     * and writing it back.
     */
    public final void updateAsset(@NotNull IAsset equipment) {
        Intrinsics.checkParameterIsNotNull(equipment, "equipment");
        equipment.setDeletedAt(DateTime.now());
        equipment.setRestState(RestState.DIRTY);
        this.assetDbHelper.update((IModel)equipment);
    }

    /**
     * Marks the asset DIRTY, writes it and returns the provider's update result unchanged.
     */
    public final int saveAsset(@NotNull IAsset equipment) {
        Intrinsics.checkParameterIsNotNull(equipment, "equipment");
        equipment.setRestState(RestState.DIRTY);
        return this.assetDbHelper.update((IModel)equipment);
    }

    /**
     * Passes the visibility window and set ids straight to the provider, which builds the display
     * wrappers.
     */
    @NotNull
    public final List<AssetDisplayWrapper> findAssetDisplays(int currentVisibilitySetIdx, int maxVisibilitySetIdx, long[] visibilitySetIds) {
        Intrinsics.checkParameterIsNotNull(visibilitySetIds, "visibilitySetIds");
        return this.assetDbHelper.getVisibleAssetSummaries(currentVisibilitySetIdx, maxVisibilitySetIdx, visibilitySetIds);
    }

    @NotNull
    public final List<IAsset> findAssetsByIds(@NotNull List<Long> assetIds) {
        Intrinsics.checkParameterIsNotNull(assetIds, "assetIds");
        return this.assetDbHelper.getAssetsByIds(assetIds);
    }

    @NotNull
    public final List<IAsset> findAssetsByVisibilitySets(@NotNull long[] visibilitySetIds) {
        Intrinsics.checkParameterIsNotNull(visibilitySetIds, "visibilitySetIds");
        return this.assetDbHelper.getAssetsByVisibilitySets(visibilitySetIds);
    }

    public final int countAssetsByVisibilitySets(@NotNull long[] visibilitySetIds) {
        Intrinsics.checkParameterIsNotNull(visibilitySetIds, "visibilitySetIds");
        return this.assetDbHelper.countAssetsByVisibilitySets(visibilitySetIds);
    }

    @Nullable
    public final IAsset findAssetById(@Nullable Long assetId) {
        return (IAsset)this.assetDbHelper.findById(assetId);
    }

    @Nullable
    public final IAsset getAsset(@Nullable Long assetId) {
        return findAssetById(assetId);
    }

    /**
     * Goes through the provider's server-id lookup, not the findById lookup that findAssetById
     * uses.
     */
    @Nullable
    public final IAsset findAssetByRowId(long assetRowId) {
        return (IAsset)this.assetDbHelper.findByServerId(Long.valueOf(assetRowId));
    }

    /**
     * Returns the asset found by name only when its type equals equipmentType, otherwise null; for
     * example, a name stored as a Vehicle but asked for as a Trailer gives null. Only the single
     * asset that findAssetByName returns is checked.
     */
    @Nullable
    public final IAsset findAssetByNameAndType(@NotNull String equipmentName, @NotNull AssetType equipmentType) {
        IAsset result;
        Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
        Intrinsics.checkParameterIsNotNull(equipmentType, "equipmentType");
        result = this.findAssetByName(equipmentName);
        if (result != null) {
            if (result.getAssetType() != equipmentType) {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    @Nullable
    public final IAsset findAssetByName(@NotNull String equipmentName) {
        Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
        return this.assetDbHelper.findByName(equipmentName);
    }

    public final boolean hasAssetNamed(@NotNull String equipmentName) {
        Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
        return this.findAssetByName(equipmentName) != null;
    }

    /**
     * Runs switchSessionAssets once for each co-driver session, so every co-driver ends with the
     * foreground vehicle and trailer selection; with no co-drivers nothing happens.
     */
    public final void switchAllCoDriverSessions(@NotNull IUserSession foregroundSession) {
        Intrinsics.checkParameterIsNotNull(foregroundSession, "foregroundSession");
        for (IUserSession coDriverSession : foregroundSession.getCoDriverSessions()) {
            this.switchSessionAssets(foregroundSession, coDriverSession);
        }

    }

    /**
     * Makes the co-driver's daily for the current day use the foreground vehicle and trailers,
     * with the day taken from the co-driver's own HOS algorithm. It then copies the selection into
     * the co-driver's preferences, syncs them, refreshes that co-driver's dailies and saves a
     * remark when anything changed.
     */
    public final void switchSessionAssets(@NotNull IUserSession foregroundSession, @NotNull IUserSession coDriverSession) {
        Intrinsics.checkParameterIsNotNull(foregroundSession, "foregroundSession");
        Intrinsics.checkParameterIsNotNull(coDriverSession, "coDriverSession");
        DateTime thisInstant = DateTime.now();
        IHosAlgorithm coAlgorithm = coDriverSession.getHosAlgorithm();
        Intrinsics.checkExpressionValueIsNotNull(thisInstant, "instant");
        LocalDate coCurrentDay = coAlgorithm.toLocalDate(thisInstant);
        IDriverDaily coCurrentDaily = coAlgorithm.getDriverDaily(coCurrentDay);


        IAsset coDailyVehicle = coCurrentDaily.getPrimaryAsset();

        List coDailyTrailers = coCurrentDaily.getTrailersAttached();

        // Falls back to the noneVehicle placeholder when the stored id finds nothing, so the
        // vehicle branch always has a non-null asset with a name.
        IAsset foregroundVehicle = (IAsset)this.assetDbHelper.findById(Long.valueOf(foregroundSession.getUserPreferences().getVehicleAssetId()));
        if (foregroundVehicle == null) {
            foregroundVehicle = (IAsset) noneVehicle;
        }

        List<IAsset> foregroundTrailers = this.assetDbHelper.getAssetsByIds(foregroundSession.getUserPreferences().getSelectedTrailerIds());
        StringBuilder remarkNote = new StringBuilder("Switched ");
        String remarkString = "vehicle";
        String remarkSep = "";
        boolean vehicleChanged;
        // The vehicle counts as unchanged only when the daily already has a vehicle with the same
        // id; a daily without a vehicle always counts as changed.
        if (coDailyVehicle != null && foregroundVehicle.getId() == coDailyVehicle.getId()) {
            vehicleChanged = false;
        } else {


            this.driverDailyUtil.get().assignAssetToDaily(foregroundVehicle, coCurrentDaily);
            String coDailyVehicleNotes;
            if (coDailyVehicle != null) {
                coDailyVehicleNotes = coDailyVehicle.getName();
            } else {
                coDailyVehicleNotes = null;
            }

            // Example: old T12 and new T7 give "vehicle T12 to vehicle T7"; with no old vehicle
            // the old name is empty, giving "vehicle  to vehicle T7".
            String remarkStringBuilder = remarkString + " " + (coDailyVehicleNotes == null ? "" : coDailyVehicleNotes) + " to vehicle " + foregroundVehicle.getName();
            remarkNote.append(remarkStringBuilder);
            vehicleChanged = true;
        }

        boolean trailerChanged;
        // List equality needs the same trailers in the same order, so an identical but reordered
        // selection counts as changed and is reassigned.
        if (Intrinsics.areEqual(foregroundTrailers, coDailyTrailers) && coDailyTrailers.containsAll((Collection)foregroundTrailers)) {
            trailerChanged = false;
        } else {
            // Only the foreground trailers get an assign call here; no call is made for trailers
            // the daily already had.
            for (IAsset foregroundTrailer : foregroundTrailers) {
                this.driverDailyUtil.get().assignAssetToDaily(foregroundTrailer, coCurrentDaily);
            }

            remarkString = "trailer";
            // The separator appears only after a vehicle part, giving "Switched vehicle T12 to
            // vehicle T7, trailer A to trailer B", or "Switched trailer A to trailer B" when only
            // trailers changed.
            remarkSep = vehicleChanged ? ", " : "";
            remarkNote.append(remarkSep);
            // A limit of -1 joins every name, so the "..." truncation text never appears; an empty
            // list yields an empty name list.
            String trailerRemark = remarkString + " " + CollectionsKt.joinToString(coDailyTrailers, ", ", "", "", -1, "...", PreviousTrailerName.INSTANCE) + " to trailer " + CollectionsKt.joinToString(foregroundTrailers, ", ", "", "", -1, "...", NewTrailerName.INSTANCE);
            remarkNote.append(trailerRemark);
            trailerChanged = true;
        }

        // Preferences are copied even when nothing changed, so the sync and daily refresh below
        // run on every call.
        coDriverSession.getUserPreferences().setVehicleAssetId(foregroundSession.getUserPreferences().getVehicleAssetId());
        coDriverSession.getUserPreferences().setSelectedTrailerIds(foregroundSession.getUserPreferences().getSelectedTrailerIds());
        this.syncHelper.startAccountSync(coDriverSession.getAccount(), SyncObjectType.USER_PREFERENCE, RequestType.INCREMENTAL_SYNC);
        this.driverDailyUtil.get().updateDailiesForSessions(java.util.Collections.singleton(coDriverSession));
        if (vehicleChanged || trailerChanged) {
            // The sticky VbusDataEvent is dereferenced directly, so one must already be posted as
            // sticky whenever a remark is written.
            VbusData data = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
            String remark = remarkNote.toString();
            Intrinsics.checkExpressionValueIsNotNull(remark, "remarkNote.toString()");
            DateTime now = DateTime.now();
            Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
            // The remark event is built for the co-driver, stamped with the current time and saved
            // at once.
            EventFactory.createRemarkEventWithDefaults(this.eventFactory, coDriverSession, data, remark, null, now, 8, null).save();
        }

    }

    /**
     * Maps linked form ids to forms lazily and returns the first mapped value. Because the
     * sequence stops there, only the first id is looked up, and a missing form for it gives null
     * even when later ids have forms. A null vehicle or an empty id list also gives null.
     */
    @Nullable
    public final DvirForm findDvirForms(@Nullable IAsset vehicle) {
        if (vehicle != null) {
            List<Long> linkedIds = vehicle.getFormIds();
            if (linkedIds != null) {
                Sequence linkedIdSequence = CollectionsKt.asSequence(linkedIds);
                if (linkedIdSequence != null) {
                    // Local Function1 that resolves one form id through dvirFormDbHelper; the
                    // Number cast lets it take the boxed Long elements of the sequence.
                    final class DvirFormLookup extends Lambda implements Function1 {
                        @Override
                        public Object invoke(Object p1) {
                            return this.findFormById(((Number) p1).longValue());
                        }

                        public final DvirForm findFormById(long formId) {
                            return (DvirForm)AssetManager.this.dvirFormDbHelper.findById(Long.valueOf(formId));
                        }

                        DvirFormLookup() {
                            super(1);
                        }
                    }
                    Sequence forms = SequencesKt.map(linkedIdSequence, new DvirFormLookup());
                    if (forms != null) {
                        return (DvirForm)SequencesKt.firstOrNull(forms);
                    }
                }
            }
        }

        return null;
    }

    /** The vehicle the foreground session has selected. */
    @Nullable
    public final IAsset getActiveAsset() {
        // Fetches the foreground session from the application singleton on each call.
        return findAssetForSession(VtApplication.Companion.getInstance().getAppComponent().getUserSessionManager().getForegroundSession());
    }

    /**
     * Unlike switchSessionAssets, this returns null rather than noneVehicle when the stored
     * vehicle id finds no asset.
     */
    @Nullable
    public final IAsset findAssetForSession(@NotNull IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        IAsset assetS = (IAsset) assetDbHelper.findById(
            Long.valueOf(
                userSession.getUserPreferences().getVehicleAssetId()
            )
        );

        return assetS;
    }


    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final Asset getNoneVehicle() {
            return AssetManager.noneVehicle;
        }

        @NotNull
        public final Asset getNoneTrailer() {
            return AssetManager.noneTrailer;
        }

        /**
         * Resolves the type from the vehicle's vbus device through VbusDeviceType.fromDevice and
         * passes its nullable result on unchanged.
         */
        @Nullable
        public final VbusDeviceType getVbusService(@NotNull IAsset selectedVehicle) {
            Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
            return VbusDeviceType.Companion.fromDevice(selectedVehicle.getVbusDevice());
        }

        @Nullable
        public final VbusDeviceType getVbusDeviceType(@NotNull IAsset selectedVehicle) {
            return getVbusService(selectedVehicle);
        }
    }

    // Static forms of the companion members, as the Kotlin callers call them.
    @NotNull
    public static Asset getNoneVehicle() {
        return noneVehicle;
    }

    @NotNull
    public static Asset getNoneTrailer() {
        return noneTrailer;
    }

    @Nullable
    public static VbusDeviceType getVbusService(@NotNull IAsset selectedVehicle) {
        return Companion.getVbusService(selectedVehicle);
    }

    @Nullable
    public static VbusDeviceType getVbusDeviceType(@NotNull IAsset selectedVehicle) {
        return Companion.getVbusService(selectedVehicle);
    }

    /**
     * Stores the dependencies, then takes the application context from the VtApplication
     * singleton. setNoneTrailerName has to run after appContext is assigned because it reads
     * resources through it.
     */
    public AssetManager(
            @NotNull AssetProvider assetDbHelper,
            @NotNull DvirFormDbHelper dvirFormDbHelper,
            @NotNull EventFactory eventFactory,
            @NotNull SyncHelper syncHelper,
            @NotNull Provider<DriverDailyManager> driverDailyUtil
    ) {
        Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirFormDbHelper, "dvirFormDbHelper");
        Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
        Intrinsics.checkParameterIsNotNull(syncHelper, "syncHelper");
        Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
        this.assetDbHelper = assetDbHelper;
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.eventFactory = eventFactory;
        this.syncHelper = syncHelper;
        this.driverDailyUtil = driverDailyUtil;
        Context applicationContext = VtApplication.Companion.getInstance().getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "VtApplication.instance.applicationContext");
        this.appContext = applicationContext;
        this.setNoneTrailerName();
    }

    static {
        // Both placeholders start out named "None"; only the trailer's name is later replaced by
        // the localized string.
        Asset vehicle = new Asset();
        vehicle.setName("None");
        vehicle.setAssetType(AssetType.Vehicle);
        noneVehicle = vehicle;

        Asset trailer = new Asset();
        trailer.setName("None");
        trailer.setAssetType(AssetType.Trailer);
        noneTrailer = trailer;
    }

    /**
     * Immutable name, id and type triple produced for findAssetDisplays; equality and hashing
     * cover all three fields.
     */
    public static final class AssetDisplayWrapper {
        @NotNull
        private final String name;
        private final long id;
        @NotNull
        private final AssetType assetType;

        @NotNull
        public final String getName() {
            return this.name;
        }

        public final long getId() {
            return this.id;
        }

        @NotNull
        public final AssetType getAssetType() {
            return this.assetType;
        }

        public AssetDisplayWrapper(@NotNull String name, long id, @NotNull AssetType assetType) {
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(assetType, "assetType");
            this.name = name;
            this.id = id;
            this.assetType = assetType;
        }

        @NotNull
        @Override
        public String toString() {
            return "AssetDisplayWrapper(name=" + this.name + ", id=" + this.id + ", assetType=" + this.assetType + ")";
        }

        @Override
        public int hashCode() {
            String name = this.name;
            // The result is (nameHash * 31 + idHash) * 31 + typeHash. The null branches never run,
            // because the constructor rejects a null name or type and both fields are final.
            int result = (name != null ? name.hashCode() : 0) * 31;
            long id = this.id;
            // Folds the 64-bit id into an int by XORing its high and low halves; for example, id
            // 4294967297 folds to 0, the same as id 0.
            int idHash = (int)(id ^ id >>> 32);
            AssetType assetType = this.assetType;
            return (result + idHash) * 31 + (assetType != null ? assetType.hashCode() : 0);
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (o != this) {
                if (o instanceof AssetDisplayWrapper) {
                    AssetDisplayWrapper other = (AssetDisplayWrapper)o;
                    // Name and type are compared with equals and the id by value, matching the
                    // fields that hashCode combines.
                    if (Intrinsics.areEqual(this.name, other.name) && this.id == other.id && Intrinsics.areEqual(this.assetType, other.assetType)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }
}
