package com.solnonia.hos.gaintime

import android.content.Context
import android.content.res.Configuration
import com.solnonia.vtlib.R
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.util.extensions.maxDateTime
import com.solnonia.vtlib.util.extensions.minDuration
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.Locale

/**
 * Stateless. Each call reads only the algorithm passed in, so results follow that algorithm's
 * state at the given instant.
 */
object GainTimeCalculator {

    /**
     * Computes the value of the gain time card if it were taken while on-duty at the given instant.
     */
    fun calculate(hosAlg: IHosAlgorithm, instant: DateTime): GainTimeResult {
        val currentDaily = hosAlg.getDailyAt(instant)
        // The span's left part is the time still to run, so this is the instant at which the
        // weekly span runs out. For example, 3h left from 10:00 gives 13:00.
        val instantAtWeeklyReset = instant + hosAlg.getWeeklySpan(instant).left
        // Same as the weekly instant, but from the cycle span. When nothing is left, this equals
        // instant itself.
        val instantAtCycleReset = instant + hosAlg.getCycleSpan(instant).left

        // The shift-reset instant is taken from the weekly span, so later checks against instant
        // compare the weekly span's end.
        val instantAtDailyReset = instantAtWeeklyReset

        // The daily is fixed at the one current at instant, so limits at the future reset are
        // computed with today's exemptions.
        val driveLimitAtDailyReset = hosAlg.getDrivingSpan(instantAtDailyReset, currentDaily).left
        val onDutyLimitAtDailyReset = hosAlg.getOnDutySpan(instantAtDailyReset, currentDaily).limit
        // Usable drive time is capped by the on-duty limit. With 11h drive left and a 14h limit,
        // this gives 11h.
        val driveLimit = minDuration(driveLimitAtDailyReset, onDutyLimitAtDailyReset)

        val nextDaily = hosAlg.getDailyAt(instantAtDailyReset)
        // The next daily's end can already be past. Taking the later of the two keeps the lookup
        // from going earlier than instant.
        val nextDay = maxDateTime(nextDaily.endTime, instant)

        val driveGainTimeNextDay = hosAlg
            .getDrivingSpan(nextDay, currentDaily).left
        // Drive time for the following day, capped by the same on-duty limit used for the shift
        // reset.
        val driveLimitGainTimeNextDay = minDuration(driveGainTimeNextDay, onDutyLimitAtDailyReset)

        val resetType: ResetType
        val howMuch: Duration
        val nextResetTime: DateTime

        // Order matters. A pending shift reset wins over a pending cycle reset, and only when
        // neither lies after instant is the reset complete.
        when {
            instantAtDailyReset > instant -> {
                resetType = ResetType.SHIFT_RESET
                nextResetTime = instantAtDailyReset
                howMuch = driveLimit
            }
            // Reached only when the shift reset is not after instant.
            instantAtCycleReset > instant -> {
                resetType = ResetType.CYCLE_RESET
                nextResetTime = instantAtCycleReset
                howMuch = onDutyLimitAtDailyReset
            }
            else -> {
                resetType = ResetType.RESET_COMPLETE
                // Epoch 0 stands for no pending reset. Callers should branch on which rather than
                // compare this time.
                nextResetTime = DateTime(0L)
                howMuch = Duration.ZERO
            }
        }

        return GainTimeResult(
            `when` = nextResetTime,
            which = resetType,
            howMuch = howMuch,
            whenWillShiftResetOccur = instantAtDailyReset,
            shiftResetAvailableDriveHours = driveLimit,
            gainTimeHowMuchNextDay = driveLimitGainTimeNextDay,
            whenWillCycleResetOccur = instantAtCycleReset,
            cycleResetAvailableDriveHours = onDutyLimitAtDailyReset
        )
    }

    /**
     * The class holding the gain time calculation results
     */
    data class GainTimeResult(
        val `when`: DateTime, // When you can drive, when either gain time will complete, or when cycle gain time begins
        val which: ResetType, // Either complete, shift reset, or cycle reset
        val howMuch: Duration,  // depending on the type, from when through when you can drive

        // All the gain-time data
        val whenWillShiftResetOccur: DateTime, // When the shift reset (gain time) will occur/has occurred
        val shiftResetAvailableDriveHours: Duration, // How much drive time is available if you wait until the shift reset to drive
        val gainTimeHowMuchNextDay: Duration, // How much drive time is available the following day if you take a reset now

        val whenWillCycleResetOccur: DateTime, // When the cycle reset (gain time) will occur/has occurred
        val cycleResetAvailableDriveHours: Duration // How much drive time is available if you wait until a cycle reset to drive
    )

    /**
     * Gain time reset types
     */
    enum class ResetType(private val labelResId: Int) {
        RESET_COMPLETE(R.string.gain_time_reset_complete),    // Gain time requirements not requiring anymore time off
        SHIFT_RESET(R.string.gain_time_shift_reset),        // Gain time using the shift reset plan (take X hours off to begin driving again)
        CYCLE_RESET(R.string.gain_time_cycle_reset);        // Gain time using the cycle reset plan (take X hours off to have the same amount of drive hours to start again)

        /**
         * Retrieves the label associated with the reset type using the provided context.
         *
         * This function allows specifying a locale, defaulting to the system's current locale if none is provided.
         *
         * @param context The context used to retrieve the localized string resource.
         * @param locale The locale to be used for formatting the label. Defaults to [Locale.getDefault].
         *
         * @return The localized string label for the reset type.
         */
        fun getLabel(context: Context, locale: Locale = Locale.getDefault()): String {
            // Delegate to the existing method with the specified or default locale
            return getLabelWithLocale(context, locale)
        }

        /**
         * This function creates an updated configuration with the provided locale and retrieves
         * the localized string label using createConfigurationContext.
         *
         * @param context The context used to fetch the localized string resource.
         * @param locale The locale for which the label should be retrieved.
         * @return The localized string label for the reset type.
         */
        private fun getLabelWithLocale(context: Context, locale: Locale): String {
            val resources = context.resources
            val configuration = resources.configuration
            // The Configuration is copied so the context's shared configuration is not changed by
            // setLocale.
            val updatedConfiguration = Configuration(configuration).apply {
                setLocale(locale) // Update the locale
            }
            // A configuration context resolves the string in the requested locale without touching
            // the app's global locale.
            return context.createConfigurationContext(updatedConfiguration)
                .getText(labelResId).toString()
        }
    }
}
