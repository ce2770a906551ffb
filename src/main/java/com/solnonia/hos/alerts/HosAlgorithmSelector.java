/*
 * Builds the HOS calculator for a country from a driver's history after preparing that history.
 * createAlgorithm filters the list, then HistoryProcessor.calculateHistory changes each record in
 * place: PU/YM flags, crossing time, power-on deltas, values taken from later records and
 * overlapping spans. The same list then goes to DriverCalcSync.attachCalcs and last to the
 * country's calculator. calculateHistory builds three span lists over the whole list first, then
 * walks the records in order carrying running state, so it relies on the sorted list that
 * filterHistory produces.
 */
package com.solnonia.hos.alerts;

import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import com.solnonia.hos.algorithm.CanadaHosCalculator;
import com.solnonia.hos.algorithm.UsaHosCalculator;
import com.solnonia.hos.exemptions.RemarkIntervalCalculator;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * Chooses the HOS regulation algorithm for the driver's country and prepares the history it works on.
 */
public final class HosAlgorithmSelector {

    /**
     * Stateless helper reachable without an instance; filterHistory calls calculateHistory through
     * it.
     */
    public static final HistoryProcessor Companion = new HistoryProcessor(null);

    /**
     * Collaborators are set once in the constructor and never reassigned.
     */
    private final IDriverDailyCache dailyCache;
    private final DriverCalcDbHelper driverCalcDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final DriverDailyManager dailyUtil;
    private final IUserSession userSession;

    public HosAlgorithmSelector(DriverCalcDbHelper driverCalcDbHelper, IDriverDailyCache driverDailyCache, DriverDailyManager driverDailyUtil, IUserSession userSession, VtDevicePreferences vtDevicePrefs) {
        Intrinsics.checkParameterIsNotNull(driverCalcDbHelper, "driverCalcDbHelper");
        Intrinsics.checkParameterIsNotNull(driverDailyCache, "driverDailyCache");
        Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(vtDevicePrefs, "vtDevicePrefs");
        this.driverCalcDbHelper = driverCalcDbHelper;
        this.dailyCache = driverDailyCache;
        this.dailyUtil = driverDailyUtil;
        this.userSession = userSession;
        this.devicePrefs = vtDevicePrefs;
    }

    /**
     * Returns a new list, never the caller's own, but the records in it are the caller's objects
     * and are changed by calculateHistory. For an unidentified driver only records whose vehicle
     * asset id equals the selected vehicle's are kept; with no selected vehicle (null id) just the
     * synthetic off-duty record remains.
     */
    private final List<IDriverHistory> filterHistory(List<? extends IDriverHistory> list) {
        List _hosList = new ArrayList(list);
        if (this.userSession.isUnidentifiedDriver()) {
            Long selectedVehicleAssetId = this.devicePrefs.getAssetIdFromSelectedVehicle();
            Iterable<IDriverHistory> iterable = _hosList;
            Collection arrayList = new ArrayList();
            for (IDriverHistory element : iterable) {
                if (selectedVehicleAssetId != null && element.getVehicleAssetId() == selectedVehicleAssetId.longValue()) {
                    arrayList.add(element);
                }
            }
            _hosList = (List) arrayList;
        }
        // Prepends an off-duty record at the epoch to the history
        List augmentedHosList = SequencesKt.toList(SequencesKt.sorted(SequencesKt.plus(CollectionsKt.asSequence(CollectionsKt.listOf(createOffDutyRecord())), _hosList)));
        List hosList = augmentedHosList;
        // Called for its side effects; the list returned is the one just processed.
        Companion.calculateHistory(hosList);
        return augmentedHosList;
    }

    /**
     * Holds no fields, so all state lives in calculateHistory's locals and in the records
     * themselves.
     */
    public static final class HistoryProcessor {
        private HistoryProcessor() {
        }

        /**
         * Public route to the private constructor; the argument is ignored.
         */
        public HistoryProcessor(Object marker) {
            this();
        }

        /**
         * Fills in the derived state of each record: PU/YM flags, border crossing time, engine deltas
         * since power on, odometer and the intervals overlapping the record.
         */
        public final void calculateHistory(List<? extends IDriverHistory> hosList) {
            Intrinsics.checkParameterIsNotNull(hosList, "hosList");
            IDriverHistory powerOnEvent = null;
            // Records before any crossing remark get the epoch as their crossing time.
            DateTime lastCrossBorderTime = new DateTime(0);

            // Spans are computed once over the whole list before the walk, so each record's window
            // is matched against spans opened or closed by any record, earlier or later.
            List<Interval> drivingSpans = RemarkIntervalCalculator.INSTANCE.findRemarkIntervals(hosList);
            SpanIntervals offDutyOrPendingSpans = buildSpanIntervals(hosList);
            List<Interval> dutySpans = buildVbusIntervals(hosList);

            // Running flags, set by PersonalUse and YardMoves and cleared by ClearPU and ClearYM
            // among active records only, then copied onto every active record.
            boolean pendingStatus = false;
            boolean offDutyStatus = false;

            int N = hosList.size();

            for (int i = 0; i < N; ++i) {
                IDriverHistory history = hosList.get(i);

                // Records that are not Active only get created time and longitude from their own
                // fields; they change neither the running flags nor the power-on reference.
                if (history.getRecordStatus() != RecordStatus.Active) {
                    history.setCreatedTime(history.getWindowStart());
                    history.setLongitude(history.getHeading());
                } else {
                    switch (history.getEventType()) {
                        case PersonalUse:
                            offDutyStatus = true;
                            break;
                        case YardMoves:
                            pendingStatus = true;
                            break;
                        case ClearPU:
                            offDutyStatus = false;
                            break;
                        case ClearYM:
                            pendingStatus = false;
                            break;
                    }

                    history.setFirst(offDutyStatus);
                    history.setReviewed(pendingStatus);

                    // Prefix match is case-sensitive; the crossing remark itself receives its own
                    // window start as crossing time.
                    if (history.getEventType() == EventType.Remark && StringsKt.startsWith(history.getRecordLabel(), "Crossed into ", false)) {
                        lastCrossBorderTime = history.getWindowStart();
                    }

                    history.setLastStateBorderCrossedTimestamp(lastCrossBorderTime);

                    // The latest active PowerOn or PowerOnRP becomes the reference; later records
                    // get heading and engine-hour differences from it, e.g. heading 1200 after a
                    // power-on at 1150 gives 50. Power-on records and records before the first one
                    // keep whatever those fields held.
                    if (history.getEventType() == EventType.PowerOn || history.getEventType() == EventType.PowerOnRP) {
                        powerOnEvent = history;
                    } else if (powerOnEvent != null) {

                        double elapseDistance = history.getHeading() - powerOnEvent.getHeading();
                        Duration elapseEngineHours = history.getEngineHours().minus(powerOnEvent.getEngineHours());

                        history.setLatitude(elapseDistance);
                        history.setDrivingTime(elapseEngineHours);
                    }

                    // Processed records, Inter records and start-of-day odometer remarks take a
                    // later record's heading through nextOdometer; other active records use their
                    // own.
                    if (history.isProcessed() || history.getEventType() == EventType.Inter || (history.getEventType() == EventType.Remark && StringsKt.startsWith(history.getRecordLabel(), "Start of day odometer:", false))) {
                        history.setLongitude(nextOdometer(i, hosList));
                    } else {
                        history.setLongitude(history.getHeading());
                    }

                    // Only processed records get an end at the next processed record and the span
                    // lists; Joda's Interval throws if the end timestamp is before the window
                    // start.
                    if (history.isProcessed()) {
                        history.setCreatedTime(nextRecordTime(i, hosList));

                        Interval window = new Interval(history.getWindowStart(), history.getEndTimestamp());

                        // Each span list is filtered before clipping because overlap returns null
                        // for spans that miss the window; when a source list is empty its setter
                        // is skipped and the record keeps its previous list.
                        if (!drivingSpans.isEmpty()) {
                            history.setDrivingIntervals(SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(drivingSpans), new IntervalOverlapFilter(window)), new IntervalOverlapClipper(window))));
                            history.setProcessed(!history.getIntervals().isEmpty());
                        }

                        if (!offDutyOrPendingSpans.getPuSpans().isEmpty()) {
                            history.setOffDutyIntervals(SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(offDutyOrPendingSpans.getPuSpans()), new PuIntervalFilter(window)), new PuIntervalClipper(window))));
                        }

                        if (!offDutyOrPendingSpans.getYmSpans().isEmpty()) {
                            history.setPendingIntervals(SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(offDutyOrPendingSpans.getYmSpans()), new YmIntervalFilter(window)), new YmIntervalClipper(window))));
                        }

                        if (!dutySpans.isEmpty()) {
                            history.setIntervals(SequencesKt.toList(SequencesKt.map(SequencesKt.filter(CollectionsKt.asSequence(dutySpans), new BusIntervalFilter(window)), new BusIntervalClipper(window))));
                        }

                    } else {
                        history.setCreatedTime(history.getWindowStart());
                    }
                }
            }
        }

        /**
         * Returns the window start of the first processed record after index, or DateFormatter's
         * far-future time when none exists or its start is null. With processed records at 2 and 5
         * and index 2, unprocessed records 3 and 4 are skipped and record 5's start is returned;
         * for the last index the slice is empty.
         */
        private final DateTime nextRecordTime(int index, List<? extends IDriverHistory> list) {
            IDriverHistory nextRecord = null;
            Iterator it = CollectionsKt.slice(list, RangesKt.until(index + 1, list.size())).iterator();
            while (it.hasNext()) {
                IDriverHistory candidate = (IDriverHistory) it.next();
                if (candidate.isProcessed()) {
                    nextRecord = candidate;
                    break;
                }
            }

            if (nextRecord != null) {
                DateTime windowStart = nextRecord.getWindowStart();
                if (windowStart != null) {
                    return windowStart;
                }
            }

            return DateFormatter.INSTANCE.getFarFuture();
        }

        // Odometer of the next matching record on the same vehicle, else the record's own
        private final double nextOdometer(int index, List<? extends IDriverHistory> list) {
            IDriverHistory target = list.get(index);
            RegulationMode regulationMode = target.getRegulationMode();

            // A zero heading returns zero at once, without searching.
            if (target.getHeading() == 0.0d) {
                return target.getHeading();
            }

            IDriverHistory nextEvent = null;
            Iterator it = CollectionsKt.slice(list, RangesKt.until(index + 1, list.size())).iterator();
            while (it.hasNext()) {
                IDriverHistory candidate = (IDriverHistory) it.next();
                // A candidate needs a nonzero heading and must be processed or, only when the
                // target's mode is ELD, be an active Inter record; the search stops at the first
                // match.
                boolean activeEldIntermediate = regulationMode == RegulationMode.ELD && candidate.getEventType() == EventType.Inter
                        && candidate.getRecordStatus() == RecordStatus.Active;
                if (candidate.getHeading() != 0.0d && (candidate.isProcessed() || activeEldIntermediate)) {
                    nextEvent = candidate;
                    break;
                }
            }

            if (nextEvent != null) {
                // Differing asset ids reject the candidate only when both are nonzero, so 0 on
                // either side matches any vehicle: target asset 7 at 1000 with next asset 9 at
                // 1050 yields 1000, while next asset 0 yields 1050.
                if (target.getVehicleAssetId() != nextEvent.getVehicleAssetId() && target.getVehicleAssetId() != 0 && nextEvent.getVehicleAssetId() != 0) {
                    nextEvent = null;
                }

                if (nextEvent != null) {
                    return nextEvent.getHeading();
                }
            }

            return target.getHeading();
        }

        /**
         * Pairs each active "VBUS Connected" remark with the next active "VBUS Disconnected"
         * remark in list order. Further Connected remarks while a span is open are ignored,
         * keeping the earliest start; a Disconnected with nothing open is ignored; a span still
         * open at the end runs to far-future time. A Disconnected earlier than the open start
         * would make Joda's Interval throw, so the list must be in time order.
         */
        private final List<Interval> buildVbusIntervals(List<? extends IDriverHistory> list) {
            DateTime startTimeToMatch = null;
            ArrayList results = new ArrayList();

            Iterator it = list.iterator();
            while (it.hasNext()) {

                IDriverHistory item = (IDriverHistory) it.next();
                if (item.getRecordStatus() == RecordStatus.Active && item.getEventType() == EventType.Remark) {
                    if (StringsKt.startsWith(item.getRecordLabel(), "VBUS Connected", false) && startTimeToMatch == null) {
                        startTimeToMatch = item.getWindowStart();
                    }
                    if (startTimeToMatch != null && StringsKt.startsWith(item.getRecordLabel(), "VBUS Disconnected", false)) {
                        results.add(new Interval(startTimeToMatch, item.getWindowStart()));
                        startTimeToMatch = null;
                    }
                }
            }
            if (startTimeToMatch != null) {
                results.add(new Interval(startTimeToMatch, DateFormatter.INSTANCE.getFarFuture()));
            }
            return results;
        }

        /**
         * Builds personal use and yard move spans from active records in list order. A repeated
         * start before its clear replaces the earlier one, so PU at 10:00, PU at 10:30 and ClearPU
         * at 11:00 give one span from 10:30 to 11:00. Starts still open at the end run to
         * far-future time.
         */
        private final SpanIntervals buildSpanIntervals(List<? extends IDriverHistory> list) {
            DateTime lastYmLabeledTime = null;
            DateTime lastPuClearTime = null;
            DateTime lastYmClearTime = null;
            DateTime lastPuLabeledTime = null;
            List results = new ArrayList();
            ArrayList results2 = new ArrayList();

            int N = list.size();

            for (int i = 0; i < N; i++) {
                IDriverHistory item = list.get(i);
                if (item.getRecordStatus() == RecordStatus.Active) {
                    switch (item.getEventType()) {
                        case PersonalUse:
                            lastPuLabeledTime = item.getWindowStart();
                            break;
                        case YardMoves:
                            lastYmLabeledTime = item.getWindowStart();
                            break;
                        case ClearPU:
                            if (lastPuLabeledTime != null) {
                                lastPuClearTime = item.getWindowStart();
                            }
                            break;
                        case ClearYM:
                            lastYmClearTime = item.getWindowStart();
                            break;
                    }

                    // A personal use clear with no open start is ignored; a yard move clear that
                    // comes before any start is remembered and closes the next start
                    // immediately. maxDateTime keeps the end from falling before the start, which
                    // would make the interval invalid, so such a pair yields an empty span.
                    if (lastPuLabeledTime != null && lastPuClearTime != null) {
                        results.add(new Interval(lastPuLabeledTime, DateTimeExtensionsKt.maxDateTime(lastPuLabeledTime, lastPuClearTime)));
                        lastPuLabeledTime = null;
                        lastPuClearTime = null;
                    }

                    if (lastYmLabeledTime != null && lastYmClearTime != null) {
                        results2.add(new Interval(lastYmLabeledTime, DateTimeExtensionsKt.maxDateTime(lastYmLabeledTime, lastYmClearTime)));
                        lastYmLabeledTime = null;
                        lastYmClearTime = null;
                    }
                }
            }
            if (lastPuLabeledTime != null) {
                results.add(new Interval(lastPuLabeledTime, DateFormatter.INSTANCE.getFarFuture()));
            }
            if (lastYmLabeledTime != null) {
                results2.add(new Interval(lastYmLabeledTime, DateFormatter.INSTANCE.getFarFuture()));
            }
            return new SpanIntervals(results, results2);
        }

        /**
         * Pair of the two span lists, stored as the references passed in.
         */
        public static final class SpanIntervals {
            private final List<Interval> puSpans;
            private final List<Interval> ymSpans;

            public SpanIntervals(List<Interval> puSpanIntervals, List<Interval> ymSpanIntervals) {
                Intrinsics.checkParameterIsNotNull(puSpanIntervals, "puSpanIntervals");
                Intrinsics.checkParameterIsNotNull(ymSpanIntervals, "ymSpanIntervals");
                this.puSpans = puSpanIntervals;
                this.ymSpans = ymSpanIntervals;
            }

            public final List<Interval> getPuSpans() {
                return this.puSpans;
            }

            public final List<Interval> getYmSpans() {
                return this.ymSpans;
            }
        }
    }

    /**
     * The history is filtered and processed before attachCalcs sees it, and that same list goes to
     * the calculator. Mexico uses the USA calculator; any other Country value throws
     * NoWhenBranchMatchedException, after the history has already been processed and attached.
     */
    public final IHosAlgorithm createAlgorithm(Country country, List<? extends IDriverHistory> historyList) {
        Intrinsics.checkParameterIsNotNull(country, "country");
        Intrinsics.checkParameterIsNotNull(historyList, "historyList");
        DriverCalcSync driverCalcSync = new DriverCalcSync(this.driverCalcDbHelper, this.userSession);
        List history = filterHistory(historyList);
        driverCalcSync.attachCalcs(history);

        switch (country) {
            case USA:
                return new UsaHosCalculator(this.userSession.getUserPreferences(), this.dailyCache, history);
            case Canada:
                return new CanadaHosCalculator(this.userSession.getUserPreferences(), this.dailyCache, history);
            case Mexico:
                return new UsaHosCalculator(this.userSession.getUserPreferences(), this.dailyCache, history);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Synthetic active, auto-origin off-duty record at epoch millisecond 0 in the default time
     * zone, so the history always holds at least this one record.
     */
    private final IDriverHistory createOffDutyRecord() {
        DriverHistory.Builder builder = new DriverHistory.Builder();
        builder.setEventType(EventType.OffDuty);
        builder.setEventTime(new DateTime(0L));
        builder.setRecordStatus(RecordStatus.Active);
        builder.setRecordOrigin(RecordOrigin.Auto);
        return builder.build();
    }
}
