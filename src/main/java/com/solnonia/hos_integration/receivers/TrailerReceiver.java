/*
 * Handles a request to hook or drop a trailer: it reads the action and trailer name from the
 * incoming intent, looks the trailer up among the trailer assets, and then edits the list of
 * selected trailer ids kept in the user preferences. After a change it starts an incremental
 * preference sync, refreshes the driver daily record from those preferences, and posts a located
 * note that names the trailers before and after. Failures are reported through sendResult with a
 * message; a finished request calls sendSuccess. Hooking may also create a new trailer asset and
 * start an asset sync when no trailer has the given name.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.event.LocatedNoteEvent;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.SequencesKt;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class TrailerReceiver extends AbstractReceiver {
    private final DriverDailyManager driverDailyUtil;
    private final AssetManager equipmentUtil;
    private final UserUtils userUtils;
    private final SyncHelper syncHelper;

    /**
     * The two actions that the HOS_ACTION_TYPE extra can name.
     */
    enum TrailerActionType {HOOK, DROP}

    /**
     * Ends with a space so the joined trailer names follow it directly; both the hook note and the
     * drop note begin with this text.
     */
    public static final String SWITCHED_TRAILER = "Switched trailer ";
    public static final String ATTACHED_TRAILER = "Attached Trailer(s)";
    public static final String DETACHED_TRAILER = "Detached Trailer(s)";

    public TrailerReceiver(
            Context context,
            Intent intent,
            IUserSession userSession,
            DriverDailyManager driverDailyUtil,
            AssetManager equipmentUtil,
            UserUtils userUtils,
            SyncHelper syncHelper) {
        super(context, intent, userSession);
        this.driverDailyUtil = driverDailyUtil;
        this.equipmentUtil = equipmentUtil;
        this.userUtils = userUtils;
        this.syncHelper = syncHelper;
    }

    @Override
    public void execute() {
        // HOOK is passed as the fallback value, so a hook is the action used when no usable action
        // type is resolved.
        Enum action = EnumParser.valueOfOrDefault(
                TrailerActionType.class, getIntent().getStringExtra("HOS_ACTION_TYPE"), TrailerActionType.HOOK);

        String trailerNameFromExtra = getIntent().getStringExtra("HOS_TRAILER_NAME");
        IAsset trailerToHook = null;

        // The name lookup runs only when the extra is present; otherwise the trailer stays null,
        // which a drop reports as a failure and a hook treats as not found.
        if (trailerNameFromExtra != null) {
            trailerToHook = equipmentUtil.findAssetByNameAndType(trailerNameFromExtra, AssetType.Trailer);
        }

        // The cast holds because the parser was given TrailerActionType.class and a
        // TrailerActionType default.
        switch ((TrailerActionType) action) {
            case HOOK:
                hookTrailer(trailerToHook, trailerNameFromExtra);
                break;
            case DROP:
                dropTrailer(trailerToHook);
                break;
        }
    }

    /**
     * Removes one trailer from the selected trailer ids, but only if that trailer is currently
     * among them. It fails with a message when the trailer is null or not attached.
     */
    private void dropTrailer(final IAsset trailerToDrop) {
        if (trailerToDrop == null) {
            sendResult(31, "Trailer drop failed! No trailer to dropped.");
            return;
        }

        // The preference ids are the record of what is attached; the assets are loaded from those
        // ids only so their names can go into the note.
        List<Long> currentTrailerIds = getUserSession().getUserPreferences().getSelectedTrailerIds();
        List<IAsset> currentTrailers = equipmentUtil.findAssetsByIds(currentTrailerIds);

        if (currentTrailerIds.contains(trailerToDrop.getId())) {
            // Keeps every current trailer whose id differs from the dropped one. For example,
            // dropping B from [A, B] leaves [A].
            List<IAsset> draggedTrailers =
                    CollectionsKt.filterTo(currentTrailers,
                            new ArrayList<IAsset>(),
                            new Function1<IAsset, Boolean>() {
                                @Override
                                public Boolean invoke(IAsset trailer) {
                                    return trailer.getId() != trailerToDrop.getId();
                                }
                            });

            IUserPreferenceUtil preferenceUtil = getUserPreferenceUtil();
            List<Long> draggedTrailerIds = new ArrayList<>(draggedTrailers.size());

            for (IAsset trailer : draggedTrailers) {
                draggedTrailerIds.add(trailer.getId());
            }

            // The new ids are stored before the sync starts and before the driver daily is
            // refreshed from the preferences, so both of those steps run on the updated list.
            preferenceUtil.setSelectedTrailerIds(draggedTrailerIds);
            syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, getUserSession());
            driverDailyUtil.updateDriverDailyVehiclesFromPref(getUserSession(), DateTime.now());

            // Builds the note from the old and new lists; a limit of -1 joins every name with no
            // truncation. Dropping B from [A, B] gives "Switched trailer A, B to trailer A".
            String strAppend = new StringBuilder()
                    .append(SWITCHED_TRAILER)
                    .append(CollectionsKt.joinToString(currentTrailers,
                            ", ", "", "", -1, "...",
                            new Function1<IAsset, String>() {
                                @Override
                                public String invoke(IAsset it) {
                                    return it.getName();
                                }
                            }))
                    .append(" to trailer ")
                    .append(CollectionsKt.joinToString(draggedTrailers, ", ", "", "", -1,
                            "...", new Function1<IAsset, String>() {
                                @Override
                                public String invoke(IAsset it) {
                                    return it.getName();
                                }
                            })).toString();

            // The note is stamped with the vbus data held in the sticky VbusDataEvent, which is
            // the last such event posted on the default bus.
            new LocatedNoteEvent(
                    getUserSession(),
                    EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData(),
                    strAppend,
                    DateTime.now()).post();

            sendSuccess();
        } else {
            sendResult(31, "Trailer drop failed! Trailer was not hooked.");
        }
    }

    /**
     * Attaches a trailer, creating it first when no asset has that name and the user is allowed to
     * add assets. It succeeds without changing anything when the trailer is already attached.
     */
    private void hookTrailer(IAsset trailerToHook, String trailerNameFromExtra) {
        // Held in a reference so the filter below can read the trailer created here
        final Ref.ObjectRef<IAsset> selectedTrailer = new Ref.ObjectRef<>();
        selectedTrailer.element = trailerToHook;

        // A new trailer is made only when the lookup found nothing and canAddAssets allows it for
        // the current user's server id; otherwise a null trailer falls through to the not-found
        // failure below.
        if (selectedTrailer.element == null && userUtils.canAddAssets(getUserPreferenceUtil().getUserServerId())) {
            User owner = userUtils.getUser(getUserPreferenceUtil().getUserServerId());
            // When no user record is found, the home terminal id is 0.
            long homeTerminalId = owner != null ? owner.getHomeTerminalId() : 0L;

            equipmentUtil.addAsset(
                    AssetType.Trailer,
                    trailerNameFromExtra,
                    new HashMap(),
                    "",
                    new ArrayList(),
                    GpsSource.EITHER_DEVICE,
                    homeTerminalId,
                    "",
                    null,
                    RegulationMode.ELD, true, 0.0D, false, false, "",
                    getUserSession().getDeviceIds());

            // The trailer is fetched again by name, because the rest of the method needs the
            // stored asset and its id. If that lookup still finds nothing, the hook fails with the
            // not-found message.
            selectedTrailer.element = equipmentUtil.findAssetByNameAndType(trailerNameFromExtra, AssetType.Trailer);
            syncHelper.startAssetSync(RequestType.INCREMENTAL_SYNC, getUserSession());
        }

        List<Long> currentTrailerIds = getUserSession().getUserPreferences().getSelectedTrailerIds();
        List<IAsset> currentTrailers = equipmentUtil.findAssetsByIds(currentTrailerIds);
        String switchedTo;

        if (selectedTrailer.element == null) {
            sendResult(30, "Trailer hook failed! Trailer not found.");
            return;
        } else {
            // Only change the attached trailers when the trailer is not attached yet
            boolean shouldAddTrailer = true;

            // The loop compares ids, so the trailer counts as attached even when it is a different
            // object with the same id.
            for (IAsset trailer : currentTrailers) {
                if (trailer.getId() == selectedTrailer.element.getId())
                    shouldAddTrailer = false;
            }

            if (shouldAddTrailer) {
                // Removes any entry with the selected id, then appends the selected trailer, so it
                // appears exactly once and last. For example, hooking C onto [A, B] gives [A, B,
                // C].
                List<IAsset> draggedTrailers = SequencesKt.toList(SequencesKt.plus(SequencesKt.filter(
                        CollectionsKt.asSequence(currentTrailers),
                        new Function1<IAsset, Boolean>() {
                            @Override
                            public Boolean invoke(IAsset it) {
                                return it.getId() != selectedTrailer.element.getId();
                            }
                        }), selectedTrailer.element));

                IUserPreferenceUtil preferenceUtil = getUserPreferenceUtil();
                List<Long> draggedTrailerIds = new ArrayList<>(draggedTrailers.size());

                for (IAsset trailer : draggedTrailers) {
                    draggedTrailerIds.add(trailer.getId());
                }

                // The same order as a drop applies here: store the ids, start the preference sync,
                // then refresh the driver daily.
                preferenceUtil.setSelectedTrailerIds(draggedTrailerIds);
                syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, getUserSession());
                driverDailyUtil.updateDriverDailyVehiclesFromPref(getUserSession(), DateTime.now());

                // For the example above the note reads "Switched trailer A, B to trailer A, B, C".
                switchedTo = new StringBuilder()
                        .append(SWITCHED_TRAILER)
                        .append(CollectionsKt.joinToString(currentTrailers,
                                ", ",
                                "", "", -1, "...", new Function1<IAsset, String>() {
                                    @Override
                                    public String invoke(IAsset it) {
                                        return it.getName();
                                    }
                                }))
                        .append(" to trailer ")
                        .append(CollectionsKt.joinToString(draggedTrailers, ", ", "", "", -1, "...", new Function1<IAsset, String>() {
                            @Override
                            public String invoke(IAsset it) {
                                return it.getName();
                            }
                        })).toString();

                new LocatedNoteEvent(getUserSession(), EventBus.getDefault()
                        .getStickyEvent(VbusDataEvent.class).getVbusData(), switchedTo,
                        DateTime.now()).post();
            }

            // This is reached both after a new attach and when the trailer was already attached;
            // in the second case no note or sync is produced.
            sendSuccess();
        }
    }
}
