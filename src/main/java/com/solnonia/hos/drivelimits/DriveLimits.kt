/*
 * Holds one set of hours-of-service durations, built through the nested Builder, and answers
 * per-day limit queries by checking exemptions for a given daily record. Each query method builds
 * a HosExemptions from the daily and this object's cycle country, tests exemption flags in a fixed
 * order and returns a configured duration, that duration shifted by two hours, or a fixed hour
 * count. Builder setters take whole hours, and build() copies every value into the immutable
 * instance, with defaults for cargo, cycle and the nullable Canadian values. The companion keeps a
 * map of prebuilt rule sets from UsRules and CanadaRules, hands them out through create, and
 * findCycle matches a state and day count to a state cycle.
 */
package com.solnonia.hos.drivelimits

import com.solnonia.hos.exemptions.HosExemptions
import com.solnonia.hos.model.IDriveLimits
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Cargo
import com.solnonia.hos.model.impl.Cycle
import com.solnonia.hos.model.impl.State
import org.joda.time.Days
import org.joda.time.Duration
import java.util.Locale

/**
 * Hours-of-service limits for one cycle and cargo type.
 */
@SuppressWarnings("TooManyFunctions")
class DriveLimits private constructor(builder: Builder) : IDriveLimits {

    /**
     * When setCargo was never called the builder returns null and property cargo is used.
     */
    private val cargo: Cargo = builder.getCargo() ?: Cargo.PROPERTY
    /**
     * This cycle's country, not the daily record's, is what every query passes to HosExemptions.
     */
    private val cycle: Cycle = builder.getCycle() ?: Cycle.US70hr8days

    private val breakLimit: Duration = builder.getBreakLimit()
    /**
     * Reading an unset lateinit builder value throws UninitializedPropertyAccessException, so
     * setCycleDays, setCycleDutyLimit, setCycleResetLimit, setShiftDriveLimit,
     * setShiftElapsedLimit and setShiftResetLimit must all be called before build().
     */
    private val cycleDays: Days = builder.getCycleDays()
    private val cycleDutyLimit: Duration = builder.getCycleDutyLimit()
    private val cycleResetLimit: Duration = builder.getCycleResetLimit()
    private val shiftDriveLimit: Duration = builder.getShiftDriveLimit()
    private val shiftElapsedLimit: Duration = builder.getShiftElapsedLimit()
    private val shiftResetLimit: Duration = builder.getShiftResetLimit()
    private val shiftDutyLimit: Duration = builder.getShiftDutyLimit()
    private val shortBreakLimit: Duration = builder.getShortBreakLimit()
    private val gainTimeLimit: Duration = builder.getGainTimeLimit()
    /**
     * These values are optional and unset ones become zero, so a query on them returns 0 h, or 2 h
     * where an exemption adds two hours.
     */
    private val cycleGainTime: Duration = builder.getCycleGainTime() ?: Duration.ZERO
    private val canDailyDriveLimit: Duration = builder.getCanDailyDriveLimit() ?: Duration.ZERO
    private val canDailyOffDutyLimit: Duration = builder.getCanDailyOffDutyLimit() ?: Duration.ZERO
    private val canDailyDutyLimit: Duration = builder.getCanDailyDutyLimit() ?: Duration.ZERO
    private val canShiftDutyLimit: Duration = builder.getCanShiftDutyLimit() ?: Duration.ZERO

    fun getCycle() = cycle
    fun getCargo() = cargo
    override fun getWeeklyLimit() = breakLimit
    override fun getCycleDays() = cycleDays
    override fun getBreakLimit() = cycleDutyLimit
    override fun getCycleLimit() = shiftResetLimit
    override fun getReserveLimit() = shiftDutyLimit
    override fun getMaxLimit() = shortBreakLimit
    override fun getResetLimit() = gainTimeLimit
    override fun getMinRestLimit() = cycleGainTime

    @SuppressWarnings("ComplexMethod", "ReturnCount")
    override fun getDailyDriveLimit(daily: IDriverDaily): Duration {
        // A new exemption checker is built on every call, so results follow the daily record
        // passed in and nothing is kept between queries.
        val exemptions = HosExemptions(daily, cycle.country)

        return when {
            // Either exemption replaces the configured value with a flat 24 h; otherwise, with
            // setCycleResetLimit(34), the result is 34 h.
            exemptions.isOilFieldOperations() || exemptions.hasTwentyFourHourRestart() -> {
                Duration.standardHours(24)
            }
            else -> cycleResetLimit
        }
    }

    @SuppressWarnings("ReturnCount")
    override fun getDailyOnDutyLimit(daily: IDriverDaily): Duration {
        val exemptions = HosExemptions(daily, cycle.country)

        // Checks run in order and the first match wins, so adverse conditions take precedence over
        // the Michigan and California cases even when those also apply; a shiftDriveLimit of 11 h
        // becomes 13 h.
        if (exemptions.isAdverseDrivingConditions()) {
            return shiftDriveLimit + Duration.standardHours(2)
        }
        if (exemptions.isMichiganSeasonalConstruction()) {
            return Duration.standardHours(12)
        }
        if (exemptions.isCaliforniaTankDriver()) {
            return Duration.standardHours(10)
        }
        return shiftDriveLimit
    }

    @SuppressWarnings("ReturnCount", "ComplexCondition")
    override fun getRestLimit(daily: IDriverDaily): Duration {
        val exemptions = HosExemptions(daily, cycle.country)

        // The 16 h group is tested before the 12 h short-haul group, so a daily matching both gets
        // 16 h.
        if (
            exemptions.isPropertyDrivingWindow16Hour() ||
            exemptions.isMichiganSeasonalConstruction() ||
            exemptions.isHiRail()
        ) {
            return Duration.standardHours(16)
        }
        if (
            exemptions.isShortHaulNoLogOnly() || exemptions.isShortHaul12HourNoBreak()
        ) {
            return Duration.standardHours(12)
        }
        // This extension depends on the daily record's own cycle being Alberta, not on the cycle
        // this object was built with; a shiftElapsedLimit of 13 h yields 15 h.
        if (
            exemptions.hasCanAdverseDrivingConditions() &&
            daily.cycle == Cycle.Alberta
        ) {
            return shiftElapsedLimit + Duration.standardHours(2)
        }

        return shiftElapsedLimit
    }

    // CAN
    override fun getShiftLimit(daily: IDriverDaily): Duration {
        val exemptions = HosExemptions(daily, cycle.country)

        // Any one of the three Canadian conditions adds two hours to canDailyDriveLimit; with
        // setCanDailyDriveLimit(13) the result is 15 h.
        if (
            exemptions.hasCanadaDailyRecord() ||
            exemptions.hasCanSpecialPermit() ||
            exemptions.hasCanAdverseDrivingConditions()
        ) {
            return canDailyDriveLimit + Duration.standardHours(2)
        }
        return canDailyDriveLimit
    }

    // CAN
    override fun getOffDutyLimit(daily: IDriverDaily): Duration {
        val exemptions = HosExemptions(daily, cycle.country)

        // Same three conditions as getShiftLimit, applied to canDailyDutyLimit; 14 h configured
        // gives 16 h.
        if (
            exemptions.hasCanadaDailyRecord() ||
            exemptions.hasCanSpecialPermit() ||
            exemptions.hasCanAdverseDrivingConditions()
        ) {
            return canDailyDutyLimit + Duration.standardHours(2)
        }
        return canDailyDutyLimit
    }

    // CAN
    override fun getExtendedLimit(daily: IDriverDaily): Duration {
        val exemptions = HosExemptions(daily, cycle.country)

        // A daily record alone does not qualify here, and the two qualifying conditions lower
        // canDailyOffDutyLimit by two hours: 10 h configured gives 8 h.
        if (
            exemptions.hasCanSpecialPermit() ||
            exemptions.hasCanAdverseDrivingConditions()
        ) {
            return canDailyOffDutyLimit - Duration.standardHours(2)
        }
        return canDailyOffDutyLimit
    }

    // CAN
    override fun getRemainingLimit(daily: IDriverDaily): Duration {
        val exemptions = HosExemptions(daily, cycle.country)

        // Only a special permit or adverse conditions count; a daily record alone leaves
        // shiftDriveLimit unchanged.
        if (
            exemptions.hasCanSpecialPermit() ||
            exemptions.hasCanAdverseDrivingConditions()
        ) {
            return shiftDriveLimit + Duration.standardHours(2)
        }
        return shiftDriveLimit
    }

    // CAN
    override fun getAvailableLimit(daily: IDriverDaily): Duration {
        val exemptions = HosExemptions(daily, cycle.country)

        // Same two conditions as getRemainingLimit, applied to canShiftDutyLimit.
        if (
            exemptions.hasCanSpecialPermit() ||
            exemptions.hasCanAdverseDrivingConditions()
        ) {
            return canShiftDutyLimit + Duration.standardHours(2)
        }
        return canShiftDutyLimit
    }

    /**
     * Collects durations as whole hours through chained setters that each return this; the private
     * DriveLimits constructor reads them back through the accessors below.
     */
    class Builder {
        private var cargo: Cargo? = null
        private var cycle: Cycle? = null

        fun setCycle(cycle: Cycle): Builder {
            this.cycle = cycle
            return this
        }

        fun setCargo(cargo: Cargo): Builder {
            this.cargo = cargo
            return this
        }

        /**
         * Fixed at 30 minutes with no setter, so every built instance carries the same value.
         */
        private val breakLimit: Duration = Duration.standardMinutes(30)
        private lateinit var cycleDays: Days
        private lateinit var cycleDutyLimit: Duration
        private lateinit var cycleResetLimit: Duration
        private lateinit var shiftDriveLimit: Duration
        private lateinit var shiftElapsedLimit: Duration
        private lateinit var shiftResetLimit: Duration
        /**
         * These three have defaults of 8 h, 2 h and zero and may be left unset; the nullable ones
         * after them are read with zero fallbacks by DriveLimits.
         */
        private var shiftDutyLimit: Duration = Duration.standardHours(8)
        private var shortBreakLimit = Duration.standardHours(2)
        private var gainTimeLimit: Duration = Duration.ZERO
        private var cycleGainTime: Duration? = null
        private var canDailyDriveLimit: Duration? = null
        private var canDailyOffDutyLimit: Duration? = null
        private var canDailyDutyLimit: Duration? = null
        private var canShiftDutyLimit: Duration? = null

        fun setCanDailyDriveLimit(hours: Int): Builder {
            // Hours are converted with standardHours, so 13 becomes a 13-hour Duration.
            canDailyDriveLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShiftDutyLimit(hours: Int): Builder {
            shiftDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setCanDailyDutyLimit(hours: Int): Builder {
            canDailyDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        // CAN
        fun setCanDailyOffDutyLimit(hours: Int): Builder {
            canDailyOffDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setCycleGainTime(hours: Int): Builder {
            cycleGainTime = Duration.standardHours(hours.toLong())
            return this
        }

        fun setCanShiftDutyLimit(hours: Int): Builder {
            canShiftDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShortBreakLimit(hours: Int): Builder {
            shortBreakLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setCycleResetLimit(hours: Int): Builder {
            cycleResetLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShiftDriveLimit(hours: Int): Builder {
            shiftDriveLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setCycleDutyLimit(hours: Int): Builder {
            cycleDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShiftElapsedLimit(hours: Int): Builder {
            shiftElapsedLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShiftResetLimit(hours: Int): Builder {
            shiftResetLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setGainTimeLimit(gainTimeLimit: Int): Builder {
            this.gainTimeLimit = Duration.standardHours(gainTimeLimit.toLong())
            return this
        }

        fun setCycleDays(numCycleDays: Int): Builder {
            // Stored as a Joda Days period rather than a Duration.
            this.cycleDays = Days.days(numCycleDays)
            return this
        }

        // Builder accessors
        fun getCycle() = cycle
        fun getCargo() = cargo
        fun getBreakLimit() = breakLimit
        fun getCycleDays() = cycleDays
        fun getCycleDutyLimit() = cycleDutyLimit
        fun getCycleResetLimit() = cycleResetLimit
        fun getShiftDriveLimit() = shiftDriveLimit
        fun getShiftElapsedLimit() = shiftElapsedLimit
        fun getShiftResetLimit() = shiftResetLimit
        fun getShiftDutyLimit() = shiftDutyLimit
        fun getShortBreakLimit() = shortBreakLimit
        fun getGainTimeLimit() = gainTimeLimit
        fun getCycleGainTime() = cycleGainTime
        fun getCanDailyDriveLimit() = canDailyDriveLimit
        fun getCanDailyOffDutyLimit() = canDailyOffDutyLimit
        fun getCanDailyDutyLimit() = canDailyDutyLimit
        fun getCanShiftDutyLimit() = canShiftDutyLimit

        /**
         * Each call makes a new DriveLimits from the builder's current values; Joda durations are
         * immutable, so later setter calls do not affect instances already built.
         */
        fun build() = DriveLimits(this)
    }

    companion object factory {
        // State and Canadian rules are keyed by cycle name, federal rules by cycle and cargo name
        private val cache = HashMap<String, IDriveLimits>().apply {
            // Entries are added in this order and HashMap.put replaces an existing key, so if two
            // lists produce the same key the later list's rule set is kept; keys join names
            // without a separator.
            UsRules.INSTANCE.federalRules.forEach { put(it.cycle.name + it.cargo.name, it) }
            UsRules.INSTANCE.stateRules.forEach { put(it.cycle.name, it) }
            CanadaRules.INSTANCE.standardRules.forEach { put(it.cycle.name, it) }
            CanadaRules.INSTANCE.albertaRules.forEach { put(it.cycle.name, it) }
        }

        /**
         * Returns a shared prebuilt instance, so callers asking with the same key get the same
         * object.
         */
        fun create(cycle: Cycle, cargo: Cargo): IDriveLimits {
            return when {
                // The cycle name alone is tried first, so for state and Canadian cycles the cargo
                // argument is ignored; only when that misses is the cycle-plus-cargo key tried,
                // and if neither exists a RuntimeException is thrown.
                cache.containsKey(cycle.name) -> cache[cycle.name]!!
                cache.containsKey(cycle.name + cargo.name) -> cache[cycle.name + cargo.name]!!

                else -> throw RuntimeException("Illegal value")
            }
        }

        fun findCycle(state: State, days: Int): Cycle? {
            // Scans state rule sets in list order and returns the cycle of the first match, or
            // null when none match.
            return UsRules.INSTANCE.stateRules.firstNotNullOfOrNull {
                val cycle = it.cycle

                val stateName = cycle.name.lowercase(Locale.getDefault())
                val regex = Regex("\\s+")
                // Whitespace is stripped and both sides lowercased, so a state name "New Mexico"
                // with days 7 matches only a cycle whose lowercased name contains "newmexico" and
                // ends with "7days"; an empty or all-whitespace state name reduces to an empty
                // string, which every name contains, leaving only the suffix test.
                val tmp = regex.replace(state.stateName, "").lowercase(Locale.getDefault())
                if (stateName.contains(tmp) && stateName.endsWith("${days}days")) {
                    cycle
                } else null
            }
        }
    }
}
