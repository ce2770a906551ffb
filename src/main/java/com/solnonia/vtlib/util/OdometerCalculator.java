/*
 * Derives per-day odometer ranges, distances and engine-hour periods from history records.
 * buildVehicleOdometers walks the records once to cut the day into VehicleOdometer segments per
 * vehicle, which totalDistance sums and formatRanges renders through OdometerRangeFormatter;
 * dailyDistance and historyDistance instead measure each driving record, falling back to the next
 * usable reading found by distanceFromIndex. Readings are kept in kilometres and converted and
 * rounded to the caller's unit only when reported. The record's getHeading value is the reading
 * used throughout, and a reading of 0 is treated as absent.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.ReadableInstant;

public final class OdometerCalculator {

    public static final OdometerCalculator INSTANCE = new OdometerCalculator();

    private OdometerCalculator() {
    }

    /**
     * One continuous stretch of a single vehicle within a day, in kilometres, with an optional
     * second start/end pair filled once slip seating begins; buildVehicleOdometers mutates it
     * through the setters while building.
     */
    public static final class VehicleOdometer {
        private long vehicleAssetId;
        private double startOdometerKm;
        private double endOdometerKm;
        private boolean isSlipSeating;
        private double slipSeatingStartOdometerKm;
        private double slipSeatingEndOdometerKm;

        public final void setVehicleAssetId(long vehicleAssetId) {
            this.vehicleAssetId = vehicleAssetId;
        }

        public final long getVehicleAssetId() {
            return this.vehicleAssetId;
        }

        public final void setStartOdometerKm(double startOdometerKm) {
            this.startOdometerKm = startOdometerKm;
        }

        public final double getStartOdometerKm() {
            return this.startOdometerKm;
        }

        public final void setEndOdometerKm(double endOdometerKm) {
            this.endOdometerKm = endOdometerKm;
        }

        public final double getEndOdometerKm() {
            return this.endOdometerKm;
        }

        public final void setSlipSeating(boolean isSlipSeating) {
            this.isSlipSeating = isSlipSeating;
        }

        public final boolean isSlipSeating() {
            return this.isSlipSeating;
        }

        public final void setSlipSeatingStartOdometerKm(double slipSeatingStartOdometerKm) {
            this.slipSeatingStartOdometerKm = slipSeatingStartOdometerKm;
        }

        public final double getSlipSeatingStartOdometerKm() {
            return this.slipSeatingStartOdometerKm;
        }

        public final void setSlipSeatingEndOdometerKm(double slipSeatingEndOdometerKm) {
            this.slipSeatingEndOdometerKm = slipSeatingEndOdometerKm;
        }

        public final double getSlipSeatingEndOdometerKm() {
            return this.slipSeatingEndOdometerKm;
        }

        public VehicleOdometer(long vehicleAssetId, double startOdometerKm, double endOdometerKm, boolean isSlipSeating, double slipSeatingStartOdometerKm, double slipSeatingEndOdometerKm) {
            this.vehicleAssetId = vehicleAssetId;
            this.startOdometerKm = startOdometerKm;
            this.endOdometerKm = endOdometerKm;
            this.isSlipSeating = isSlipSeating;
            this.slipSeatingStartOdometerKm = slipSeatingStartOdometerKm;
            this.slipSeatingEndOdometerKm = slipSeatingEndOdometerKm;
        }


        public VehicleOdometer() {
            this(0, 0, 0, false, 0, 0);
        }

        @Override
        public boolean equals(Object obj) {
            // Compares all six fields; Double.compare makes NaN equal to NaN and tells 0.0 from
            // -0.0, matching the bit-based hashCode.
            return this != obj ? ((obj instanceof VehicleOdometer) && this.vehicleAssetId == ((VehicleOdometer) obj).vehicleAssetId && Double.compare(this.startOdometerKm, ((VehicleOdometer) obj).startOdometerKm) == 0 && Double.compare(this.endOdometerKm, ((VehicleOdometer) obj).endOdometerKm) == 0 && this.isSlipSeating == ((VehicleOdometer) obj).isSlipSeating && Double.compare(this.slipSeatingStartOdometerKm, ((VehicleOdometer) obj).slipSeatingStartOdometerKm) == 0 && Double.compare(this.slipSeatingEndOdometerKm, ((VehicleOdometer) obj).slipSeatingEndOdometerKm) == 0) : true;
        }

        @Override
        public int hashCode() {
            long assetId = this.vehicleAssetId;
            long doubleToLongBits = Double.doubleToLongBits(this.startOdometerKm);
            long doubleToLongBits2 = Double.doubleToLongBits(this.endOdometerKm);
            // Standard 31-multiplier combination of the same six fields equals compares, folding
            // each long's and double's bits into an int.
            int hash = ((((((((int) (assetId ^ (assetId >>> 32))) * 31) + ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32)))) * 31) + ((int) (doubleToLongBits2 ^ (doubleToLongBits2 >>> 32)))) * 31) + (this.isSlipSeating ? 1 : 0)) * 31;
            long doubleToLongBits3 = Double.doubleToLongBits(this.slipSeatingStartOdometerKm);
            int hash2 = (hash + ((int) (doubleToLongBits3 ^ (doubleToLongBits3 >>> 32)))) * 31;
            long doubleToLongBits4 = Double.doubleToLongBits(this.slipSeatingEndOdometerKm);
            return hash2 + ((int) (doubleToLongBits4 ^ (doubleToLongBits4 >>> 32)));
        }

        @Override
        public String toString() {
            return "VehicleWithStartEndOdometer(vehicleAssetId=" + this.vehicleAssetId + ", startOdometerKm=" + this.startOdometerKm + ", endOdometerKm=" + this.endOdometerKm + ", isSlipSeating=" + this.isSlipSeating + ", slipSeatingStartOdometerKm=" + this.slipSeatingStartOdometerKm + ", slipSeatingEndOdometerKm=" + this.slipSeatingEndOdometerKm + ")";
        }
    }

    /**
     * Scans historyList once in list order, ignoring inactive records, and stops at the first
     * record past the day's end plus one hour or at a closing reading within that hour. Example:
     * readings A 100, A 150, a switch remark to B, B 500, B 540, then a next-day start-of-day
     * remark at 545 give [A 100–150, B 500–545].
     */
    public static List<VehicleOdometer> buildVehicleOdometers(IDriverDaily daily, List<? extends IDriverHistory> historyList, RegulationMode regulationMode) {
        ArrayList result = new ArrayList();
        DateTime startTime = daily.getStartTime();
        DateTime endTime = daily.getEndTime();
        Interval dayInterval = new Interval(startTime, endTime);
        // The hour after the day is searched for the reading that closes the day's last segment.
        Interval nextHourInterval = new Interval(endTime, endTime.plusHours(1));
        IDriverHistory previousHistory = null;
        // The segment being filled; it is added to result only on a vehicle switch or, after the
        // loop, if its start is nonzero.
        VehicleOdometer vehicleOdometer = new VehicleOdometer(0, 0.0d, 0.0d, false, 0.0d, 0.0d);
        // Set by a switch remark for a new vehicle; the next reading closes the current segment
        // and opens a new one.
        boolean vehicleSwitched = false;
        // Set after a reading whose span has ended inside the day, so the next reading opens the
        // slip-seating range.
        boolean slipSeatingPending = false;
        for (IDriverHistory history : historyList) {
            if (history.getRecordStatus() != RecordStatus.Active) {
                continue;
            } else if (((ReadableInstant) history.getWindowStart()).compareTo(nextHourInterval.getEnd()) > 0 || (nextHourInterval.contains((ReadableInstant) history.getWindowStart()) && (hasStartOfDayOdometer(history) || (regulationMode == RegulationMode.ELD && history.getEventType() == EventType.Inter)))) {
                // First record after the day: its odometer closes the day, then stop
                if (history.getHeading() != 0.0d && (hasStartOfDayOdometer(history) || (history.getEventType() == EventType.Inter && regulationMode == RegulationMode.ELD))) {
                    // Only a nonzero start-of-day or ELD intermediate reading updates the end; any
                    // other record past the hour ends the scan without changing it, and the
                    // reading goes to whichever range is currently open.
                    if (vehicleOdometer.isSlipSeating()) {
                        vehicleOdometer.setSlipSeatingEndOdometerKm(history.getHeading());
                    } else {
                        vehicleOdometer.setEndOdometerKm(history.getHeading());
                    }
                }
                break;
            } else if (isOdometerRecord(history, regulationMode) && dayInterval.contains(history.getWindowStart())) {
                if (isSwitchedVehicle(history)) {
                    // A switch remark for the vehicle already being tracked falls through and is
                    // treated as an ordinary reading; otherwise it only flags the switch and
                    // leaves previousHistory unchanged.
                    if (previousHistory == null || previousHistory.getVehicleId() != history.getVehicleId()) {
                        vehicleSwitched = true;
                        continue;
                    }
                }
                if (vehicleSwitched) {
                    // With no earlier reading the current segment is still empty, so nothing is
                    // added and it is reused.
                    if (previousHistory != null) {
                        result.add(vehicleOdometer);
                        vehicleOdometer = new VehicleOdometer(0, 0.0d, 0.0d, false, 0.0d, 0.0d);
                    }
                    vehicleSwitched = false;
                }
                // A genuine reading of 0 cannot become a start, since 0 marks an empty segment.
                if (vehicleOdometer.getStartOdometerKm() == 0.0d) {
                    vehicleOdometer.setVehicleAssetId(history.getVehicleId());
                    vehicleOdometer.setStartOdometerKm(history.getHeading());
                }
                // Each time the flag is set, the slip start is reset to this reading; the end
                // fields then track every later reading.
                if (slipSeatingPending) {
                    vehicleOdometer.setSlipSeating(true);
                    vehicleOdometer.setSlipSeatingStartOdometerKm(history.getHeading());
                    slipSeatingPending = false;
                }
                if (vehicleOdometer.isSlipSeating()) {
                    vehicleOdometer.setSlipSeatingEndOdometerKm(history.getHeading());
                } else {
                    vehicleOdometer.setEndOdometerKm(history.getHeading());
                }
                // A span end inside the day arms slip seating for the next reading, not this one.
                if (history.getSpan().getEnd() != null && dayInterval.contains(history.getEventTime())) {
                    slipSeatingPending = true;
                }
                previousHistory = history;
            }
        }
        // A segment with no nonzero start is dropped, so empty input returns an empty list.
        if (vehicleOdometer.getStartOdometerKm() != 0.0d) {
            result.add(vehicleOdometer);
        }
        return result;
    }

    /**
     * Per segment, rounds each reading to the target unit before subtracting and adds the
     * slip-seating range when set; e.g. 100.4 to 150.6 km in kilometres gives 151 - 100 = 51, not
     * 50.
     */
    public static long totalDistance(List<VehicleOdometer> vehicleOdometers, OdometerUnits odometerUnit) {
        long total = 0;
        for (VehicleOdometer vehicleOdometer : vehicleOdometers) {
            long startOdometer = MathKt.roundToLong(AppUtils.Companion.convertOdometer(vehicleOdometer.getStartOdometerKm(), OdometerUnits.KILOMETERS, odometerUnit));
            long distance = MathKt.roundToLong(AppUtils.Companion.convertOdometer(vehicleOdometer.getEndOdometerKm(), OdometerUnits.KILOMETERS, odometerUnit)) - startOdometer;
            if (vehicleOdometer.isSlipSeating()) {
                long slipSeatingStartOdometer = MathKt.roundToLong(AppUtils.Companion.convertOdometer(vehicleOdometer.getSlipSeatingStartOdometerKm(), OdometerUnits.KILOMETERS, odometerUnit));
                distance += MathKt.roundToLong(AppUtils.Companion.convertOdometer(vehicleOdometer.getSlipSeatingEndOdometerKm(), OdometerUnits.KILOMETERS, odometerUnit)) - slipSeatingStartOdometer;
            }
            total += distance;
        }
        return total;
    }

    /**
     * Measures the day's driving records and active ELD intermediate records one by one with
     * historyDistance, passing the unfiltered historyList for lookups of following readings.
     */
    public static long dailyDistance(IDriverDaily daily, List<? extends IDriverHistory> historyList, OdometerUnits odometerUnit) {
        Iterable<IDriverHistory> filteredHistory = HosHistoryUtils.Companion.getFilteredHistory$default(HosHistoryUtils.Companion, historyList, daily.getStartTime(), daily.getEndTime(), false, false, false, 56, null);
        Collection drivingHistory = new ArrayList();
        for (Object next : filteredHistory) {
            IDriverHistory history = (IDriverHistory) next;
            if ((history.getRegulationMode() == RegulationMode.ELD && history.getEventType() == EventType.Inter && history.getRecordStatus() == RecordStatus.Active) || history.getEventType() == EventType.Driving) {
                drivingHistory.add(next);
            }
        }
        long total = 0;
        for (IDriverHistory history : (List<IDriverHistory>) drivingHistory) {
            total += INSTANCE.historyDistance(history, daily, historyList, odometerUnit);
        }
        return total;
    }

    /**
     * A record starting before the day takes its start from the next usable reading after it, and
     * an intermediate record or one ending at or after the day's end takes its end from that
     * reading; otherwise its own heading and getOdometer are used. Either side being 0 yields 0.
     * Example: start 23:00 the previous day, end reading 250 km, next usable reading 210 km gives
     * 40.
     */
    public static long historyDistance(IDriverHistory history, IDriverDaily daily, List<? extends IDriverHistory> historyList, OdometerUnits odometerUnit) {
        DateTime startTime = daily.getStartTime();
        DateTime endTime = daily.getEndTime();
        // indexOf uses equals and finds the first match; a record absent from historyList gives
        // -1, so the search starts at index 0.
        long startOdometer = history.getWindowStart().isBefore(startTime) ? distanceFromIndex(historyList.indexOf(history) + 1, historyList, odometerUnit) : MathKt.roundToLong(AppUtils.Companion.convertOdometer(history.getHeading(), OdometerUnits.KILOMETERS, odometerUnit));
        long endOdometer = history.getEventType() == EventType.Inter || history.getEventTime().compareTo(endTime) >= 0 ? distanceFromIndex(historyList.indexOf(history) + 1, historyList, odometerUnit) : MathKt.roundToLong(AppUtils.Companion.convertOdometer(history.getOdometer(), OdometerUnits.KILOMETERS, odometerUnit));
        return (startOdometer == 0 || endOdometer == 0) ? 0 : endOdometer - startOdometer;
    }

    /**
     * Returns the first reading from index onward that is nonzero and processed or a start-of-day
     * remark; an active ELD intermediate record is taken even with a zero heading. Returns 0 when
     * nothing qualifies or index is past the end.
     */
    private static long distanceFromIndex(int index, List<? extends IDriverHistory> historyList, OdometerUnits odometerUnit) {
        int size = historyList.size();
        while (index < size) {
            IDriverHistory history = historyList.get(index);
            boolean isActiveEldIntermediate = history.getRegulationMode() == RegulationMode.ELD && history.getEventType() == EventType.Inter && history.getRecordStatus() == RecordStatus.Active;
            if ((history.getHeading() == 0.0d || (!history.isProcessed() && !hasStartOfDayOdometer(history))) && !isActiveEldIntermediate) {
                index++;
            } else {
                return MathKt.roundToLong(AppUtils.Companion.convertOdometer(history.getHeading(), OdometerUnits.KILOMETERS, odometerUnit));
            }
        }
        return 0;
    }

    public static String formatRanges(List<VehicleOdometer> vehicleOdometers, OdometerUnits odometerUnit) {
        // Reverses the list so the last segment prints first and joins with newline-star and no
        // prefix or suffix; limit -1 means no truncation, so the "..." text never appears. Two
        // segments A, B give B's range, newline-star, then A's range.
        return CollectionsKt.joinToString((Iterable) kotlin.collections.CollectionsKt.reversed((Iterable) vehicleOdometers), "\n*", "", "", -1, "...", new OdometerRangeFormatter(odometerUnit, "\n*"));
    }

    /**
     * Active switch remarks always qualify, even with a zero heading; other records need a nonzero
     * heading and must be processed, a start-of-day remark, of event type code 3, or an
     * intermediate record in ELD mode.
     */
    private static boolean isOdometerRecord(IDriverHistory history, RegulationMode regulationMode) {
        boolean result;
        if (history.getRecordStatus() != RecordStatus.Active) {
            return false;
        }
        if (isSwitchedVehicle(history)) {
            return true;
        }
        if (history.getHeading() == 0.0d || (!history.isProcessed() && !hasStartOfDayOdometer(history) && history.getEventType().getType() != 3 && (regulationMode != RegulationMode.ELD || history.getEventType() != EventType.Inter))) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private static boolean hasStartOfDayOdometer(IDriverHistory history) {
        // Remarks are recognised by a case-sensitive prefix of their label, so a label with
        // different wording or case is not detected.
        return history.getEventType() == EventType.Remark && StringsKt.startsWith(history.getRecordLabel(), "Start of day odometer:", false);
    }

    private static boolean isSwitchedVehicle(IDriverHistory history) {
        // Same prefix rule as hasStartOfDayOdometer, applied to vehicle-switch remarks.
        return history.getEventType() == EventType.Remark && StringsKt.startsWith(history.getRecordLabel(), "Switched vehicle ", false);
    }

    /**
     * Walks histories by index from getWeekIndex(startTime) through getDayCount(endTime)
     * inclusive, using processed or intermediate records that start at or after the day start.
     * Each vehicle run becomes a [first, last] pair of total durations; e.g. A 1000 h, A 1008 h, B
     * 500 h, B 503 h give [[1000, 1008], [500, 503]].
     */
    public static List<Duration[]> engineHourPeriods(IUserSession userSession, IDriverDaily daily) {
        ArrayList periods = new ArrayList();
        DateTime startTime = daily.getStartTime();
        DateTime endTime = daily.getEndTime();
        IHosAlgorithm hosAlgorithm = userSession.getHosAlgorithm();
        List histories = hosAlgorithm.getHistories();
        long currentVehicleId = -1;
        int weekIndex = hosAlgorithm.getWeekIndex(startTime);
        int dayCount = hosAlgorithm.getDayCount(endTime);
        Duration beginEngineHours = Duration.ZERO;
        Duration endEngineHours = Duration.ZERO;
        // When the start index exceeds the end index nothing is read, but one [ZERO, ZERO] pair is
        // still added below.
        if (weekIndex <= dayCount) {
            while (true) {
                IDriverHistory history = (IDriverHistory) histories.get(weekIndex);
                if ((history.isProcessed() || history.getEventType() == EventType.Inter) && history.getWindowStart().compareTo(startTime) >= 0) {
                    if (currentVehicleId == -1) {
                        currentVehicleId = history.getVehicleId();
                    } else if (currentVehicleId != history.getVehicleId()) {
                        Duration[] period = {beginEngineHours, endEngineHours};
                        periods.add(period);
                        beginEngineHours = Duration.ZERO;
                        currentVehicleId = history.getVehicleId();
                    }
                    // ZERO marks an unset start, so a record whose total duration is zero leaves
                    // it open for the next record.
                    if (Duration.ZERO.equals(beginEngineHours)) {
                        beginEngineHours = history.getTotalDuration();
                    }
                    endEngineHours = history.getTotalDuration();
                }
                if (weekIndex == dayCount) {
                    break;
                }
                weekIndex++;
            }
        }
        // The last run is always added, even when no record was used.
        Duration[] lastPeriod = {beginEngineHours, endEngineHours};
        periods.add(lastPeriod);
        return periods;
    }

    /**
     * 0 stays 0 as no reading; otherwise adds the asset's kilometre offset, or nothing for a null
     * asset, e.g. 1000 + 12.5 = 1012.5.
     */
    public static double withAssetOffset(double odometer, IAsset asset) {
        double result = 0.0d;
        if (odometer != 0.0d) {
            if (asset != null) {
                result = asset.getOdometerOffsetKm();
            }
            result += odometer;
        }
        return result;
    }

    /**
     * Inverse of withAssetOffset after converting to kilometres: a nonzero result is reduced by
     * the asset offset, e.g. 1000 km with offset 12.5 gives 987.5; a reading that converts to 0
     * returns 0.
     */
    public static double convertedOdometer(double odometer, OdometerUnits currentOdometerUnit, IAsset asset) {
        double convertOdometer = AppUtils.Companion.convertToKilometers(odometer, currentOdometerUnit);
        double result = 0.0d;
        if (convertOdometer != 0.0d) {
            if (asset != null) {
                result = asset.getOdometerOffsetKm();
            }
            result = convertOdometer - result;
        }
        return result;
    }

    // The names other screens use for the offset and conversion above.
    public static double applyOffset(double odometer, IAsset asset) {
        return withAssetOffset(odometer, asset);
    }

    public static double convert(double odometer, OdometerUnits currentOdometerUnit, IAsset asset) {
        return convertedOdometer(odometer, currentOdometerUnit, asset);
    }

    /**
     * Besides unit conversion this also subtracts the asset offset, exactly as convert and
     * toOdometerKm do.
     */
    public static double toKilometers(double odometer, OdometerUnits currentOdometerUnit, IAsset asset) {
        return convertedOdometer(odometer, currentOdometerUnit, asset);
    }

    /**
     * Same result as historyDistance and getEventDistance.
     */
    public static long distanceDriven(IDriverHistory history, IDriverDaily daily, List<? extends IDriverHistory> historyList, OdometerUnits odometerUnit) {
        return historyDistance(history, daily, historyList, odometerUnit);
    }

    public static long getEventDistance(IDriverHistory history, IDriverDaily daily, List<? extends IDriverHistory> historyList, OdometerUnits odometerUnit) {
        return historyDistance(history, daily, historyList, odometerUnit);
    }

    public static List<Duration[]> getEngineHoursPeriods(IUserSession userSession, IDriverDaily daily) {
        return engineHourPeriods(userSession, daily);
    }

    /**
     * Adds the asset offset as withAssetOffset does, with no unit conversion.
     */
    public static double toDisplayOdometer(double odometer, IAsset asset) {
        return withAssetOffset(odometer, asset);
    }

    public static double toOdometerKm(double odometer, OdometerUnits currentOdometerUnit, IAsset asset) {
        return convertedOdometer(odometer, currentOdometerUnit, asset);
    }
}
