/*
 * Writes driver duty-status records (IDriverHistory) to the content provider and keeps the
 * session's HOS algorithm and server sync in step with each write. Most mutating methods follow
 * one pattern. They set fields and RestState.DIRTY on a record and persist it, either as a single
 * update or insert or as a two-operation batch that supersedes an old row and inserts its
 * replacement. When the write took effect, they pass a ModelChanges set to this session's
 * IHosAlgUpdateManager and request an incremental sync, and several also hand the same set to the
 * foreground session's manager. New records get a sequence identifier from device preferences
 * under a lock, and a checksum tied to the latest earlier power-on event. Requested records from
 * other drivers are activated, taken over or rejected through processRequestedHistory and
 * approveOrRejectHistory.
 */
package com.solnonia.vtlib.driverhistory;

import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnonia.fmcsa.eldfile.EventChecksum;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.driverevent.ClearPersonalUseEvent;
import com.solnonia.vtlib.driverevent.ClearYardMovesEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.HistoryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.ReadableInstant;

public final class DriverHistoryManager implements DriverHistoryListener {

    /**
     * The session this manager acts for: its preferences, HOS update manager and algorithm are
     * read through it, and most sync requests name it.
     */
    private final IUserSession userSession;
    private final String tag;
    /**
     * Per-instance monitor for assignSequenceId; it serializes the read, increment and write of
     * the stored sequence counter among callers of this manager.
     */
    private final Object lock;
    private final VtApplication app;
    private final AppComponent appComponent;
    private final VtDevicePreferences devicePreferences;
    /**
     * Provider DAO for driver history rows: used for single updates and inserts, and for queuing
     * update and insert operations into a batch list.
     */
    private final DriverHistoryProvider modelRepository;
    /**
     * Used here only to save a daily after it has been uncertified.
     */
    private final DriverDailyManager dailySyncHelper;
    private final UserSessionManager sessionHolder;
    /**
     * SyncHelper through which every incremental sync request below is made.
     */
    private final SyncHelper driverDailyStore;

    /**
     * Collaborators are resolved once from the application's AppComponent and cached; the Kotlin
     * null check throws at once if userSession is null.
     */
    public DriverHistoryManager(IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        tag = DriverHistoryManager.class.getSimpleName();
        lock = new Object();
        this.userSession = userSession;
        this.app = VtApplication.Companion.getInstance();
        this.appComponent = this.app.getAppComponent();
        this.devicePreferences = this.appComponent.getDevicePreferences();
        this.modelRepository = this.appComponent.getDriverHistoryProvider();
        this.dailySyncHelper = this.appComponent.getDriverDailyManager();
        this.sessionHolder = this.appComponent.getUserSessionManager();
        this.driverDailyStore = this.appComponent.getSyncHelper();
    }

    public final IUserPreferenceUtil getUserPreferenceUtil() {
        return this.userSession.getUserPreferenceUtil();
    }

    public final IHosAlgUpdateManager getHosAlgUpdateManager() {
        return this.userSession.getHosAlgUpdateManager();
    }

    @Override
    public IDriverHistory updateDriverHistory(IDriverHistory history) {
        Intrinsics.checkParameterIsNotNull(history, "history");

        // Looks for the power-on record at or before this event's time. The result may be null,
        // and it is passed to the checksum as it is.
        IDriverHistory origHistory = this.findLastPowerOnHistory(history.getEventTime());
        // The sequence id is set before the checksum is computed, so the checksum is taken over
        // the record that already carries its sequence id.
        this.assignSequenceId(history);
        String cs =
                new EventChecksum().eventChecksum(history, origHistory, this.getUserPreferenceUtil().isPersonalUseActive());
        history.setEventChecksum(cs);
        history.setRestState(RestState.DIRTY);
        Uri random = this.modelRepository.insert((IModel) history);

        // The provider returns the new row's URI, whose last path segment is the row id. Only a
        // positive id leads to the algorithm update and the sync request.
        String lastPathSegment = random != null ? random.getLastPathSegment() : null;
        long rowId = Long.parseLong(lastPathSegment);
        if (rowId > 0L) {
            ModelChanges.Builder builder = new ModelChanges.Builder();
            builder.addCreate((IModel) history);
            ModelChanges changes = builder.build();
            this.getHosAlgUpdateManager().applyHistoryChanges(changes);
            this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);
            UserSessionManager builder1 = this.sessionHolder;
            // When a foreground session exists, its manager receives the same change set, so its
            // algorithm also sees the new record.
            IUserSession session = builder1.findForegroundSession();
            if (session != null) {
                IHosAlgUpdateManager user = session.getHosAlgUpdateManager();
                if (user != null) {
                    user.applyHistoryChanges(changes);
                }
            }
        }

        // The history is returned with its checksum, sequence id and dirty state set, whether or
        // not the insert produced a positive row id.
        return history;
    }

    /**
     * Supersedes a stored record with an edited version. The row whose id the given record carries
     * is marked InactiveChanged and ended at now, and the given object becomes a new row inserted
     * in the same batch. Throws ObjectNotFoundException, unchecked, when no row has that id.
     */
    public void replaceHistory(IDriverHistory history) {
        Intrinsics.checkParameterIsNotNull(history, "history");
        ArrayList contentProviderOperationsList = new ArrayList();
        DateTime now = DateTime.now();

        IDriverHistory origHistory = (IDriverHistory) this.modelRepository.findById(Long.valueOf(history.getId()));
        if (origHistory != null) {
            origHistory.setValidEndTime(now);
            origHistory.setRecordStatus(RecordStatus.InactiveChanged);
            origHistory.setRestState(RestState.DIRTY);
            origHistory.setEdited(true);
            DriverHistoryProvider origHistoryCalc = this.modelRepository;
            List origHistoryFromDatabase = contentProviderOperationsList;
            origHistoryCalc.addUpdateOperation((List) origHistoryFromDatabase, (IModel) origHistory);

            if (origHistory != null) {
                // The given object is reset to an unsaved state, with id and server id 0 and
                // last-changed at the epoch. Its validity begins at the same instant that ends the
                // original, so the two versions meet without a gap.
                history.setId(0L);
                history.setLastChangedDate(new DateTime(0L));
                history.setRestState(RestState.DIRTY);
                history.setServerId(0L);
                Intrinsics.checkExpressionValueIsNotNull(now, "now");
                history.setValidBeginTime(now);
                history.setValidEndTime((DateTime) null);
                history.setEdited(true);
                IDriverHistory powerOnHistory = this.findLastPowerOnHistory(history.getEventTime());

                this.assignSequenceId(history);
                String eldFile = (new EventChecksum()).eventChecksum(history, powerOnHistory,
                        this.getUserPreferenceUtil().isPersonalUseActive());
                history.setEventChecksum(eldFile);
                this.modelRepository.addInsertOperation((List) origHistoryFromDatabase, (IModel) history);

                // Results follow the order in which operations were queued. Index 0 is the
                // original's update, and index 1 is the new row's insert, whose URI supplies the
                // new id.
                try {
                    ContentProviderResult[] results = this.app.getContentResolver()
                            .applyBatch(ProviderContract.instance.getAuthority(), contentProviderOperationsList);
                    history.setId(Long.parseLong(results[1].uri.getLastPathSegment()));
                    ModelChanges.Builder clearcopy = new ModelChanges.Builder();
                    // A positive count from the update adds the new record as a create, and a
                    // non-null insert URI adds the original as an update.
                    if (Intrinsics.compare(results[0].count.intValue(), 0) > 0) {
                        clearcopy.addCreate((IModel) history);
                    }

                    if (results[1].uri != null) {
                        clearcopy.addUpdate((IModel) origHistory);
                    }

                    ModelChanges changes = clearcopy.build();
                    this.getHosAlgUpdateManager().applyHistoryChanges(changes);
                    this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);
                    // The asset history rows are deleted with the superseded original's id, which
                    // is the id they reference.
                    this.deleteHistoryRows(origHistory.getId(), Long.valueOf(history.getAssetId()));
                    UserSessionManager sessionManager = this.sessionHolder;
                    IUserSession session = sessionManager.findForegroundSession();
                    if (session != null) {
                        IHosAlgUpdateManager manager = session.getHosAlgUpdateManager();
                        if (manager != null) {
                            manager.applyHistoryChanges(changes);
                        }
                    }
                } catch (RemoteException e) {
                    Log.e(this.tag, "DriverHistoryUpdate failed", (Throwable) e);
                    Crashlytics.logException((Throwable) (new VtReportErrorException(
                            this.tag + ":  DriverHistoryUpdate failed", (Throwable) e)));
                } catch (OperationApplicationException e) {
                    Log.e(this.tag, "DriverHistoryUpdate failed", (Throwable) e);
                    Crashlytics.logException((Throwable) (new VtReportErrorException(
                            this.tag + ":  DriverHistoryUpdate failed", (Throwable) e)));
                }

                return;
            }
        }

        throw sneakyThrow(new ObjectNotFoundException(this.tag + " origHistory"));
    }

    /**
     * For auto-origin Driving or OnDuty records, the note is trimmed with retainPrefix against
     * "Automatic Transition". The record is then saved and a sync requested in every case; the
     * update count isn't checked, and no change set goes to the algorithm.
     */
    public void markAutomaticHistory(IDriverHistory history) {
        Intrinsics.checkParameterIsNotNull(history, "history");
        if (history.getRecordOrigin() == RecordOrigin.Auto && SetsKt.hashSetOf(new com.solnonia.hos.model.impl.EventType[]{com.solnonia.hos.model.impl.EventType.Driving, com.solnonia.hos.model.impl.EventType.OnDuty}).contains(history.getEventType())) {
            history.setNote(com.solnonia.vtlib.util.extensions.StringExtensionsKt.retainPrefix(history.getNote(), (CharSequence) "Automatic Transition"));
        }

        history.setRestState(RestState.DIRTY);
        this.modelRepository.update((IModel) history);
        this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);
    }

    @Override
    public void setEventTime(DateTime autoDrivingEndTimestamp) {
        Intrinsics.checkParameterIsNotNull(autoDrivingEndTimestamp, "autoDrivingEndTimestamp");
        IDriverHistory history = this.getHosAlgUpdateManager().getHosAlgorithm().getFirstActiveRecord();
        if (history.getEventType() == EventType.Driving && history.getRecordOrigin() == RecordOrigin.Auto && history.getEventTime().compareTo((ReadableInstant) autoDrivingEndTimestamp) < 0 && history.getEndTimestamp() == null) {
            history.setEndTimestamp(autoDrivingEndTimestamp);
            history.setRestState(RestState.DIRTY);
            // The algorithm update and the sync happen only when the provider reports a changed
            // row.
            if (this.modelRepository.update((IModel) history) > 0) {
                ModelChanges.Builder builder = new ModelChanges.Builder();
                builder.addUpdate((IModel) history);
                this.getHosAlgUpdateManager().applyHistoryChanges(builder.build());
                this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);
            }
        }
    }

    /**
     * Ends the record's validity now with status InactiveChanged. A zero-row update stops here.
     * Otherwise a sync is requested, the algorithm is updated, and a certified daily containing
     * the event time is uncertified and saved, so it must be certified again.
     */
    public void deactivateHistory(IDriverHistory history) {
        Intrinsics.checkParameterIsNotNull(history, "history");
        history.setEdited(true);
        history.setValidEndTime(DateTime.now());
        history.setRecordStatus(RecordStatus.InactiveChanged);
        history.setRestState(RestState.DIRTY);

        if (this.modelRepository.update((IModel) history) == 0) {
            return;
        }

        this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);

        ModelChanges.Builder clone = new ModelChanges.Builder();
        clone.addUpdate((IModel) history);
        ModelChanges changes = clone.build();
        this.getHosAlgUpdateManager().applyHistoryChanges(changes);

        IDriverDaily daily = this.getHosAlgUpdateManager().getHosAlgorithm().getDailyAt(history.getEventTime());
        if (daily.isCertified()) {
            daily.setCertified(false);
            this.dailySyncHelper.updateDaily(this.userSession, daily, true);
        }
    }

    /**
     * Mirror of deactivateHistory: it clears the valid end time and sets status Active, with the
     * same stop on a zero-row update and the same uncertifying of the daily.
     */
    public void activateHistory(IDriverHistory history) {
        Intrinsics.checkParameterIsNotNull(history, "history");
        history.setEdited(true);
        history.setValidEndTime((DateTime) null);
        history.setRecordStatus(RecordStatus.Active);
        history.setRestState(RestState.DIRTY);

        if (this.modelRepository.update((IModel) history) == 0) {
            return;
        }

        this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);

        ModelChanges.Builder clone = new ModelChanges.Builder();
        clone.addUpdate((IModel) history);
        ModelChanges changes = clone.build();
        this.getHosAlgUpdateManager().applyHistoryChanges(changes);

        IDriverDaily temp = this.getHosAlgUpdateManager().getHosAlgorithm().getDailyAt(history.getEventTime());
        if (temp.isCertified()) {
            temp.setCertified(false);
            this.dailySyncHelper.updateDaily(this.userSession, temp, true);
        }
    }

    /**
     * The id is looked up in the algorithm's in-memory histories, not in the provider, and an
     * unknown id is ignored. Deleted-at and valid-end share one instant. After a successful
     * update, the malfunction rows linked to this record and its asset are deleted.
     */
    public void closeHistoryById(long id) {
        IDriverHistory history = this.getHosAlgUpdateManager().getHosAlgorithm().getHistoryById(id);
        if (history != null) {
            DateTime now = DateTime.now();
            history.setDeletedAt(now);
            history.setEdited(true);
            history.setValidEndTime(now);
            history.setRestState(RestState.DIRTY);
            if (this.modelRepository.update((IModel) history) > 0) {
                this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);
                ModelChanges.Builder builder = new ModelChanges.Builder();
                builder.addUpdate((IModel) history);
                this.getHosAlgUpdateManager().applyHistoryChanges(builder.build());
                this.deleteHistoryRows(history.getId(), Long.valueOf(history.getAssetId()));
            }
        }
    }

    public void deleteHistoriesInDay(IDriverDaily daily) {
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        DateTime start = daily.getStartTime();
        DateTime end = daily.getEndTime();
        // A Joda Interval is half-open: an event exactly at the daily's start is included, and one
        // exactly at its end is not. The constructor throws if end is before start.
        Interval interval = new Interval((ReadableInstant) start, (ReadableInstant) end);
        List list = this.getHosAlgUpdateManager().getHosAlgorithm().getHistories();
        Collection destination = (Collection) (new ArrayList());

        for (Object element : list) {
            if (interval.contains((ReadableInstant) ((IDriverHistory) element).getEventTime())) {
                destination.add(element);
            }
        }

        // Matches were copied into a separate list first. The loop therefore walks the copy, not
        // the algorithm's list, while each close applies changes to the algorithm.
        Iterator iterator = ((List) destination).iterator();

        while (iterator.hasNext()) {
            IDriverHistory history = (IDriverHistory) iterator.next();
            this.closeHistoryById(history.getId());
        }

    }

    /**
     * Conflict clearing is gated on isPersonalUseActive for personal use and isYardMovesActive
     * for yard moves. When the requested event belongs to the active session's user, it is taken
     * over as a record from an unidentified driver. Otherwise it is activated in place. With no
     * active session it always takes the activation path.
     */
    public void processRequestedHistory(IDriverHistory requestedHistory) {
        Intrinsics.checkParameterIsNotNull(requestedHistory, "requestedHistory");
        if (this.getUserPreferenceUtil().isPersonalUseActive()) {
            this.clearConflictingEvent(requestedHistory, com.solnonia.hos.model.impl.EventType.PersonalUse);
        }

        if (this.getUserPreferenceUtil().isYardMovesActive()) {
            this.clearConflictingEvent(requestedHistory, com.solnonia.hos.model.impl.EventType.YardMoves);
        }

        // A foreground session whose user server id equals the request's takes the activation
        // path. No foreground session, no preferences, or a different id all lead to
        // markFromUnidentifiedDriver, which reassigns the record to this manager's user.
        UserSessionManager sessionManager = this.sessionHolder;
        IUserSession session = sessionManager.findForegroundSession();
        Long userServerId;
        if (session != null) {
            IUserPreferenceUtil preferenceUtil = session.getUserPreferenceUtil();
            if (preferenceUtil != null) {
                userServerId = Long.valueOf(preferenceUtil.getUserServerId());
            } else {
                userServerId = null;
            }
        } else {
            userServerId = null;
        }

        long requestedUserServerId = requestedHistory.getUserServerId();
        if (userServerId == null || userServerId.longValue() != requestedUserServerId) {
            this.markFromUnidentifiedDriver(requestedHistory);
        } else {
            this.activateNewHistory(requestedHistory);
        }
    }

    /**
     * Acts only when a record of the given type exists, the requested record is of another type,
     * and it starts strictly after that record. The clear event is stamped one millisecond
     * earlier, so a request at 10:00:00.000 gives a clear at 09:59:59.999.
     */
    private final void clearConflictingEvent(IDriverHistory history, com.solnonia.hos.model.impl.EventType eventType) {
        com.solnonia.hos.model.impl.EventType existingEventType = history.getEventType();
        IDriverHistory yardMovesHistory = HistoryUtils.INSTANCE.getLastHistoryOfType(this.userSession.getHosAlgorithm(), eventType);
        if (yardMovesHistory != null && existingEventType != eventType && history.getEventTime().compareTo((ReadableInstant) yardMovesHistory.getEventTime()) > 0) {
            DateTime clearEventTimestamp = history.getEventTime().minus(1L);
            // Vehicle bus data comes from the last sticky VbusDataEvent posted on the default
            // EventBus.
            VbusData data = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
            if (eventType == com.solnonia.hos.model.impl.EventType.PersonalUse) {
                IUserSession session = this.userSession;
                Intrinsics.checkExpressionValueIsNotNull(clearEventTimestamp, "clearEventTimestamp");
                String note = history.getNote();
                (new ClearPersonalUseEvent(session, data, clearEventTimestamp, note)).execute();
            } else {
                IUserSession session = this.userSession;
                Intrinsics.checkExpressionValueIsNotNull(clearEventTimestamp, "clearEventTimestamp");
                String note = history.getNote();
                (new ClearYardMovesEvent(session, data, clearEventTimestamp, note)).execute();
            }

        }
    }

    /**
     * When the unidentified driver's account session's algorithm holds events with the same request
     * key, the request is rejected through the unidentified-driver path. Otherwise only its status
     * is set to rejected.
     */
    public void approveOrRejectHistory(IDriverHistory requestedHistory) {
        // With no account session, the algorithm and the history list stay null, so the plain
        // rejectHistory path is taken.
        Intrinsics.checkParameterIsNotNull(requestedHistory, "requestedHistory");
        UserSessionManager sessionManager = this.sessionHolder;
        IUserSession userSession = sessionManager.getAccountSession();
        Object algorithm;
        if (userSession != null) {
            algorithm = userSession.getHosAlgorithm();
        } else {
            algorithm = null;
        }

        List histories = algorithm != null ? ((IHosAlgorithm) algorithm).getHistoriesByRequestKey(requestedHistory.getRequestKey()) : null;
        if (histories != null && !histories.isEmpty()) {
            this.rejectHistoryFromUnidentified(userSession, requestedHistory);
        } else {
            this.rejectHistory(requestedHistory);
        }
    }

    /**
     * Marks the record InactiveChangeRejected and ended now. Only a successful update leads to the
     * sync and to the change set for this session and the foreground session.
     */
    private final void rejectHistory(IDriverHistory history) {
        history.setRecordStatus(RecordStatus.InactiveChangeRejected);
        history.setValidEndTime(DateTime.now());
        history.setRestState(RestState.DIRTY);
        if (this.modelRepository.update((IModel) history) > 0) {
            this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);
            ModelChanges.Builder builder = new ModelChanges.Builder();
            builder.addUpdate((IModel) history);
            ModelChanges changes = builder.build();
            this.getHosAlgUpdateManager().applyHistoryChanges(changes);
            UserSessionManager builder1 = this.sessionHolder;
            IUserSession session = builder1.findForegroundSession();
            if (session != null) {
                IHosAlgUpdateManager user = session.getHosAlgUpdateManager();
                if (user != null) {
                    user.applyHistoryChanges(changes);
                }
            }
        }

    }

    /**
     * Two cases. A record in InactiveChangeRequested status supersedes its stored row and is
     * reinserted as an active auto record owned by the given session's user. Any other record only
     * gains this user's server id in its rejected-by list.
     */
    private final void rejectHistoryFromUnidentified(IUserSession session, IDriverHistory history) {
        ArrayList contentProviderOperationsList = new ArrayList();
        DateTime now = DateTime.now();
        if (history.getRecordStatus() == RecordStatus.InactiveChangeRequested) {
            // The original is loaded by the requested record's own id, so the stored row and the
            // object being reinserted describe the same record.
            IDriverHistory origHistory = (IDriverHistory) this.modelRepository.findById(Long.valueOf(history.getId()));
            if (origHistory != null) {
                // The rejection note is kept on the superseded row, while the reinserted copy gets
                // an empty note.
                origHistory.setNote(history.getNote());
                origHistory.setRecordStatus(RecordStatus.InactiveChangeRejected);
                origHistory.setRestState(RestState.DIRTY);
                origHistory.setValidEndTime(now);
                DriverHistoryProvider origHistoryCalc = this.modelRepository;
                List origHistoryFromDatabase = contentProviderOperationsList;
                origHistoryCalc.addUpdateOperation((List) origHistoryFromDatabase, (IModel) origHistory);
                if (origHistory != null) {
                    history.setId(0L);
                    history.setLastChangedDate(new DateTime(0L));
                    history.setNote("");
                    history.setRecordOrigin(RecordOrigin.Auto);
                    history.setRecordStatus(RecordStatus.Active);
                    history.setRestState(RestState.DIRTY);
                    history.setServerId(0L);
                    // Ownership moves to the given session's user, taken from that session's
                    // preferences and user name.
                    history.setUserServerId(session.getUserPreferenceUtil().getUserServerId());
                    history.setUsername(session.getUserName());
                    Intrinsics.checkExpressionValueIsNotNull(now, "now");
                    history.setValidBeginTime(now);
                    history.setValidEndTime((DateTime) null);
                    this.modelRepository.addInsertOperation((List) origHistoryFromDatabase, (IModel) history);
                    try {
                        ContentProviderResult[] results = this.app.getContentResolver()
                                .applyBatch(ProviderContract.instance.getAuthority(), contentProviderOperationsList);
                        history.setId(Long.parseLong(results[1].uri.getLastPathSegment()));
                        ModelChanges.Builder builder = new ModelChanges.Builder();
                        // Here the original is sent to the algorithms as a delete rather than an
                        // update, so it is removed from their view.
                        if (results[1].uri != null) {
                            builder.addDelete((IModel) origHistory);
                        }

                        ModelChanges changes = builder.build();
                        this.getHosAlgUpdateManager().applyHistoryChanges(changes);
                        this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);
                        // Both this manager's session and the given session get the change set and
                        // their own sync request.
                        session.getHosAlgUpdateManager().applyHistoryChanges(changes);
                        this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, session);
                    }

                    catch (RemoteException e) {
                        Log.e(this.tag, "rejectHistoryFromUnidentified failed", (Throwable) e);
                        Crashlytics.logException((Throwable) (new VtReportErrorException(
                                this.tag + ":  rejectHistoryFromUnidentified failed", (Throwable) e)));

                    } catch (android.content.OperationApplicationException e) {
                        Log.e(this.tag, "rejectHistoryFromUnidentified failed", (Throwable) e);
                        Crashlytics.logException((Throwable) (new VtReportErrorException(
                                this.tag + ":  rejectHistoryFromUnidentified failed", (Throwable) e)));
                    }

                    return;
                }
            }

            // Reached only when no stored row matches the requested id; the checked exception
            // propagates unchecked.
            throw sneakyThrow(new ObjectNotFoundException("EldEventActions"));
        } else {
            // Records this session's user as having rejected the request, then marks it dirty for
            // sync.
            history.getRejectedByUserServerIds().add(this.getUserPreferenceUtil().getUserServerId());
            history.setRestState(RestState.DIRTY);
            if (this.modelRepository.update((IModel) history) <= 0) {
                return;
            }

            ModelChanges.Builder builder = new ModelChanges.Builder();
            builder.addUpdate((IModel) history);
            ModelChanges changes = builder.build();
            this.getHosAlgUpdateManager().applyHistoryChanges(changes);
            // After a successful update, both algorithms receive the change, but only the given
            // session is synced.
            session.getHosAlgUpdateManager().applyHistoryChanges(changes);
            this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, session);
        }
    }

    /**
     * A null asset id makes this a no-op. Otherwise it deletes malfunction rows matching both ids
     * with the selection "driver_history_uuid==? and asset_id==?". Example: history 57 and asset
     * 12 give the args {"57", "12"}.
     */
    private final void deleteHistoryRows(long driverHistId, Long assetId) {
        if (assetId == null) {
            return;
        }

        String[] conditions = new String[]{"driver_history_uuid==?", "asset_id==?"};
        String[] selectionArgs = new String[]{String.valueOf(driverHistId), String.valueOf(assetId.longValue())};
        this.app.getContentResolver().delete(ProviderContract.EldMalfunctionTable.getUri(), TextUtils.join((CharSequence) " and ", conditions), selectionArgs);
    }

    private final void activateNewHistory(IDriverHistory history) {
        ModelChanges.Builder builder = new ModelChanges.Builder();
        // An active record matching the requested one, as found by HistoryUtils, is superseded
        // with InactiveChanged and ended now. It joins the change set only if its update touched a
        // row.
        IDriverHistory activeHistoryCalc = HistoryUtils.INSTANCE.findActiveHistory(this.getHosAlgUpdateManager().getHosAlgorithm(), history);
        if (activeHistoryCalc != null) {
            activeHistoryCalc.setRecordStatus(RecordStatus.InactiveChanged);
            activeHistoryCalc.setValidEndTime(DateTime.now());
            activeHistoryCalc.setRestState(RestState.DIRTY);
            if (this.modelRepository.update((IModel) activeHistoryCalc) > 0) {
                builder.addUpdate((IModel) activeHistoryCalc);
            }
        }

        history.setRecordStatus(RecordStatus.Active);
        DateTime that = DateTime.now();
        Intrinsics.checkExpressionValueIsNotNull(that, "DateTime.now()");
        history.setValidBeginTime(that);
        history.setRestState(RestState.DIRTY);
        // A fresh sequence id is assigned, because the record becomes an active event of this
        // device's log.
        this.assignSequenceId(history);
        if (this.modelRepository.update((IModel) history) > 0) {
            builder.addUpdate((IModel) history);
        }

        // The change set is applied and a sync is requested even if neither update touched a row
        // and the set is empty.
        ModelChanges changes = builder.build();
        this.getHosAlgUpdateManager().applyHistoryChanges(changes);
        this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, this.userSession);
        UserSessionManager sessionManager = this.sessionHolder;
        IUserSession session = sessionManager.findForegroundSession();
        if (session != null) {
            IHosAlgUpdateManager manager = session.getHosAlgUpdateManager();
            if (manager != null) {
                manager.applyHistoryChanges(changes);
            }
        }
    }

    /**
     * Takes over another driver's record for this session's user: the origin, user server id and
     * user name are set before replaceHistory supersedes the stored row.
     */
    private final void markFromUnidentifiedDriver(IDriverHistory history) {
        history.setRecordOrigin(RecordOrigin.FromUnidentifiedDriver);
        history.setUserServerId(this.getUserPreferenceUtil().getUserServerId());
        history.setUsername(this.userSession.getUserName());
        // If replaceHistory throws because the row is missing, the foreground sync below is
        // skipped.
        this.replaceHistory(history);
        UserSessionManager sessionManager = this.sessionHolder;
        IUserSession session = sessionManager.findForegroundSession();
        if (session != null) {
            this.driverDailyStore.requestSync(RequestType.INCREMENTAL_SYNC, (IUserSession) session);
        }
    }

    // Latest active power-on event at or before the given time, or null.
    private final IDriverHistory findLastPowerOnHistory(DateTime time) {
        // Scanning from the last index returns the highest-index match. Example: for a list of
        // power-ons at 06:00 and 14:00 and a time of 12:00, the 14:00 entry fails the time test
        // and the 06:00 entry is returned. An empty list returns null.
        List histories = this.getHosAlgUpdateManager().getHosAlgorithm().getHistories();
        int index = histories.size();

        while (true) {
            --index;
            if (index < 0) {
                return null;
            }

            IDriverHistory history = (IDriverHistory) histories.get(index);
            if (history.getRecordStatus() == RecordStatus.Active && history.getEventTime().compareTo((ReadableInstant) time) <= 0) {
                EventType eventType = history.getEventType();
                if (eventType == EventType.PowerOn || eventType == EventType.PowerOnRP) {
                    return history;
                }
            }
        }
    }

    private final void assignSequenceId(IDriverHistory history) {

            synchronized (lock) {
                // Read, assign and increment happen under one lock, so two records never get the
                // same value through this manager. Example: a stored 41 gives the record 41 and
                // leaves 42.
                long seqId = this.devicePreferences.getEventSequenceIdentifier();
                history.setEventSequenceIdentifier(Long.valueOf(seqId));
                this.devicePreferences.setEventSequenceIdentifier(seqId + 1L);

            }

    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the method end there.
        throw (T) thrown;
    }
}
