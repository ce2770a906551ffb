/*
 * Shows a day-by-day hours-of-service recap in a dialog. When the view is created, the class
 * caches the current daily and an HosExemptions built from it. generateRecap then builds one
 * RecapDay per calendar day on a computation thread, covering three times the cycle length minus
 * two days around the current daily's start. The list is delivered on the main thread to
 * populateRecapRows. That method inflates a row per day, shows only rows past the first daysBack,
 * and keeps a rolling hours total in a field that updateLastDaysHours trims to the cycle window.
 */
package com.solnonia.drivertraq.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.solnonia.hos.exemptions.HosExemptions
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.HosTimeCalculator
import com.solnonia.vtlib.util.extensions.maxDuration
import com.solnonia.vtlib.util.extensions.minDateTime

import io.reactivex.Observable

import java.util.ArrayList
import java.util.concurrent.Callable

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Duration
import org.joda.time.LocalDate

open class RecapDialog : BaseDialogFragment() {

    /**
     * Saved in onCreateView so populateRecapRows can inflate every row with it.
     */
    private lateinit var inflater: LayoutInflater
    /**
     * A field rather than a local, so it keeps its value across rows while populateRecapRows
     * loops; it is reset at the start of each call.
     */
    private var hoursWorkedLastCycleDaysOrReset = Duration.ZERO
    private var generateRecapSubscription: io.reactivex.disposables.Disposable? = null

    /**
     * One calendar day of the recap. hoursWorkedPrevDays is the running total of the recap window
     * as of this day, and daysBack holds the same value, cycle days minus one, in every row.
     */
    private inner class RecapDay(
        val date: LocalDate,
        val totalHoursAvailableTomorrow: Duration,
        val totalHoursWorked: Duration,
        val hoursWorkedPrevDays: Duration,
        val cycleReset: Boolean,
        val daysBack: Int
    ) {
        /**
         * Set whenever HosTimeCalculator found a time in this day's range, even when that time was
         * not taken as a reset. A non-null value makes the row show the reset banner and clears
         * the rolling totals.
         */
        var resetTime = null as DateTime?
    }

    private lateinit var daily: IDriverDaily
    private lateinit var drivingRuleUtil: HosExemptions
    private lateinit var previousDaysRecapContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        return inflater.inflate(R.layout.dialog_hos_recap, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cache main subsystems
        val algorithm = algorithm
        // The daily and the HosExemptions are taken once, when the view is created, and are not
        // refreshed while the dialog stays open.
        daily = algorithm.getDailyAt(DateTime.now())
        drivingRuleUtil = HosExemptions(daily, algorithm.country)

        // Find views
        previousDaysRecapContainer = requireView().findViewById<LinearLayout>(R.id.previousDaysRecapContainerLL)

        // Set up last days column title
        val lastDaysCount = daily.getDriveLimits(userPreferenceUtil.country).cycleDays.days
        // The column title is this format string filled with the cycle length in days, for example
        // 7.
        val lastDaysTitleFmt = appContext.getString(R.string.hos_recap_previous_total_hours_column)
        val lastDaysTitle = String.format(lastDaysTitleFmt, lastDaysCount)
        requireView().findViewById<TextView>(R.id.lastDaysColumn).text = String.format(lastDaysTitle, lastDaysCount)

        // Set up button
        requireView().findViewById<MaterialButton>(R.id.recapCycleOkBtn).setOnClickListener { dismiss() }

        // Generate the recap
        generateRecap()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing keeps a result that arrives after destruction from reaching populateRecapRows
        // and touching views that are gone.
        generateRecapSubscription?.dispose()
    }

    private fun generateRecap() {
        val generateRecap = Callable<ArrayList<RecapDay>>{
            val instant = DateTime.now()
            val previousDaysRecap = ArrayList<RecapDay>()
            // With a 7-day cycle daysBack is 6, so recapStart is six days before the daily's start
            // and recapEnd is that start.
            val daysBack = daily.getDriveLimits(userPreferenceUtil.country).cycleDays.days - 1
            val recapStart = daily.startTime.minusDays(daysBack)
            val recapEnd = daily.startTime
            var hoursWorkedPrevDays = Duration.ZERO
            // The scan runs from 2*daysBack days before the daily to daysBack+1 days after it, so
            // it covers 3*daysBack+1 days. For a 7-day cycle that is start-12 to start+7, which is
            // 19 days.
            val start = daily.startTime.minusDays(2 * daysBack)
            val end = daily.startTime.plusDays(1 + daysBack)
            val countBackDays = Days.daysBetween(start, end).days
            // Once set, this stays true for every later day, so all rows after a reset get the
            // since-reset label.
            var cycleReset = false

            for (i in 0 until countBackDays) {
                val beginTime = start.plusDays(i)
                val endTime = beginTime.plusDays(1)
                val algorithm = algorithm
                val resetTime = HosTimeCalculator.firstEventTimeInRange(algorithm, beginTime, endTime)
                // A past cycle reset inside the recap window restarts the day at the reset and clears the running total
                val dayStartOrResetTime = if (resetTime != null && resetTime >= recapStart &&
                    resetTime.toLocalDate() < LocalDate.now()) {
                    cycleReset = true
                    hoursWorkedPrevDays = Duration.ZERO
                    resetTime
                } else {
                    beginTime
                }

                val availableTomorrow = HosTimeCalculator.driveTimeAt(algorithm, dayStartOrResetTime)
                // Both ends are clamped to now, so today counts only up to the present. A day
                // wholly in the future gets a range that starts and ends at now.
                val hoursWorked = HosTimeCalculator.totalHosTime(algorithm, minDateTime(dayStartOrResetTime, instant), minDateTime(endTime, instant))
                // Only days starting in [recapStart, recapEnd) add to the running total. For a
                // 7-day cycle these are the six days before the daily, so today's row and later
                // rows only carry the total forward.
                if (!dayStartOrResetTime.isBefore(recapStart) && dayStartOrResetTime.isBefore(recapEnd)) {
                    hoursWorkedPrevDays += hoursWorked
                }

                val recapDay = RecapDay(
                    dayStartOrResetTime.toLocalDate(),
                    availableTomorrow,
                    hoursWorked,
                    hoursWorkedPrevDays,
                    cycleReset,
                    daysBack)
                resetTime?.let { recapDay.resetTime = it }

                // The list holds exactly i items at this point, so this appends and keeps index i
                // equal to the day's offset from start.
                previousDaysRecap.add(i, recapDay)
            }

            previousDaysRecap
        }

        // The callable runs on a computation thread and the rows are built on the main thread. Any
        // thrown error goes to RecapErrorLogger, and then no rows are drawn.
        generateRecapSubscription = Observable.fromCallable(generateRecap)
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ populateRecapRows(previousDaysRecapContainer, it) }, RecapErrorLogger)
    }

    /**
     * Uses the USA drive limits when the user's country is USA and Canada's for any other country.
     * It returns the standard hours of that daily's limit for the reset message.
     */
    private fun getCycleResetHours(daily: IDriverDaily): Long {
        return if (userPreferenceUtil.country == Country.USA) {
            daily.getDriveLimits(Country.USA).getDailyLimit(daily).standardHours
        } else {
            daily.getDriveLimits(Country.Canada).getDailyLimit(daily).standardHours
        }
    }

    private fun populateRecapRows(layout: LinearLayout, recapDays: List<RecapDay>) {
        // Clearing the views and the rolling total first makes a repeated call start over instead
        // of adding to the earlier rows.
        layout.removeAllViews()
        hoursWorkedLastCycleDaysOrReset = Duration.ZERO
        recapDays.forEachIndexed { i, recapDay ->
            val rowView = inflater.inflate(R.layout.hos_recap_row_item, layout, false) as RelativeLayout
            // The first daysBack rows are built only as history for the rolling window and are
            // never added. With 19 rows and daysBack 6, rows 6 to 18 are shown.
            if (i >= recapDays[i].daysBack) {
                layout.addView(rowView)
            }

            // Set background
            if (i % 2 == 1) {
                // Odd-indexed rows get the light theme colour, plus black text when the day is
                // today or earlier.
                rowView.setBackgroundColor(AppUtils.resolveThemeAttribute(requireActivity(), R.attr.colorLight))

                if (recapDay.date <= LocalDate.now()) {
                    val textColor = ContextCompat.getColor(appContext, R.color.Black)
                    rowView.findViewById<TextView>(R.id.tvRecapDay).setTextColor(textColor)
                    rowView.findViewById<TextView>(R.id.tvRecapLastDays).setTextColor(textColor)
                    rowView.findViewById<TextView>(R.id.tvRecapHoursWorked).setTextColor(textColor)
                    rowView.findViewById<TextView>(R.id.tvRecapAvailableTime).setTextColor(textColor)
                    rowView.findViewById<TextView>(R.id.tvRecapGainTime).setTextColor(textColor)
                }
            }

            if (recapDay.date.isEqual(LocalDate.now())) {
                highlightCurrentDay(rowView, recapDay)
            }

            // A reset day clears the rolling total before its own hours are added, so the total
            // restarts at this row.
            if (recapDay.resetTime != null) {
                showCycleReset(rowView, recapDay)
                hoursWorkedLastCycleDaysOrReset = Duration.ZERO
            }

            val availableTomorrow = recapDay.totalHoursAvailableTomorrow
            val hoursWorked = recapDay.totalHoursWorked
            // This must come after the reset check and before updateLastDaysHours, which trims the
            // total in place.
            hoursWorkedLastCycleDaysOrReset += hoursWorked

            rowView.findViewById<TextView>(R.id.tvRecapDay).text = recapDay.date.toString("EE dd")

            rowView.findViewById<TextView>(R.id.tvRecapHoursWorked).text =
                DateFormatter.formatDuration(hoursWorked)

            updateLastDaysHours(rowView, i, recapDays)

            // Tomorrow's available time is shown only when isNotSubjectToCycleLimit is true;
            // otherwise the row shows the not-available string.
            rowView.findViewById<TextView>(R.id.tvRecapAvailableTime).text =
                if (drivingRuleUtil.isNotSubjectToCycleLimit) {
                    DateFormatter.formatDuration(availableTomorrow)
                } else {
                    getString(R.string.information_not_available)
                }

            updateGainTime(rowView, i, recapDays)

            if (i < recapDay.daysBack) {
                rowView.findViewById<TextView>(R.id.tvRecapGainTime).visibility = View.INVISIBLE
                rowView.findViewById<TextView>(R.id.tvRecapAvailableTime).visibility = View.INVISIBLE
                rowView.findViewById<TextView>(R.id.tvRecapLastDays).visibility = View.INVISIBLE
            }

            // Future days get a grey background, set last so it replaces the alternating colour.
            if (recapDay.date > LocalDate.now()) {
                rowView.setBackgroundResource(R.color.grey400)
            }
        }
    }

    /**
     * Marks today's row and shows the running total stored in its RecapDay. The label reads either
     * as since the cycle reset or with the number of previous days.
     */
    private fun highlightCurrentDay(view: View, recapDay: RecapDay) {
        view.findViewById<View>(R.id.currentDayBarView).visibility = View.VISIBLE

        val tvTotalHoursWorkedPreviousDays = view.findViewById<FlexboxLayout>(R.id.llTotalHoursWorkPreviousDays)
        tvTotalHoursWorkedPreviousDays.visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvTotalHoursWorkPreviousDays).text = DateFormatter.formatDuration(recapDay.hoursWorkedPrevDays)

        if (recapDay.cycleReset) {
            view.findViewById<TextView>(R.id.tvTotalHoursWorkPreviousDaysLabel).text = getString(R.string.hos_recap_total_hours_since_cycle_reset_label)
        } else {
            val previousDaysLabel = resources.getString(R.string.hos_recap_previous_total_hours_label)
            view.findViewById<TextView>(R.id.tvTotalHoursWorkPreviousDaysLabel).text = String.format(previousDaysLabel, recapDay.daysBack)
        }
    }

    /**
     * The banner text fills the reset format with the standard hours that getCycleResetHours gives
     * for that day's daily. That text and the full weekday name then fill the reset-on format.
     */
    private fun showCycleReset(view: View, recapDay: RecapDay) {
        view.findViewById<LinearLayout>(R.id.llRecapCycleReset).visibility =
            if (drivingRuleUtil.isNotSubjectToCycleLimit) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

        view.findViewById<LinearLayout>(R.id.llRecapCycleReset).setBackgroundColor(
            AppUtils.resolveThemeAttribute(requireActivity(), R.attr.colorPrimaryDark))

        val resetDate = recapDay.date.toString("EEEE")
        val cycleResetString = String.format(
            appContext.getString(R.string.hos_recap_cycle_reset),
            getCycleResetHours(algorithm.getDriverDaily(recapDay.date))
        )

        view.findViewById<TextView>(R.id.tvRecapCycleReset).text =
            String.format(appContext.getString(R.string.hos_recap_cycle_reset_on), cycleResetString, resetDate)
    }

    /**
     * Shows the hours of the oldest day in the window from i-daysBack to i, which are the hours
     * that leave the window on the next row. With daysBack 6 and i 10 that is row 4. A reset
     * anywhere in the window makes the value zero, and rows before daysBack are skipped.
     */
    private fun updateGainTime(view: View, indexRecapDay: Int, previousDaysRecap: List<RecapDay>) {
        if (indexRecapDay < previousDaysRecap[indexRecapDay].daysBack) return

        val startIndex = indexRecapDay - previousDaysRecap[indexRecapDay].daysBack
        var isCycleResetIncluded = false
        for (i in startIndex..indexRecapDay) {
            isCycleResetIncluded = isCycleResetIncluded || (previousDaysRecap[i].resetTime != null)
        }

        val hoursGained = if (isCycleResetIncluded) {
            Duration.ZERO
        } else {
            previousDaysRecap[startIndex].totalHoursWorked
        }

        if (drivingRuleUtil.isNotSubjectToCycleLimit) {
            view.findViewById<TextView>(R.id.tvRecapGainTime).text = DateFormatter.formatDuration(hoursGained)
        } else {
            view.findViewById<TextView>(R.id.tvRecapGainTime).text = getString(R.string.information_not_available)
        }
    }

    /**
     * Turns the rolling total into a sliding sum over rows i-daysBack to i by subtracting the row
     * just before the window, such as row 3 when i is 10 and daysBack is 6. When i equals daysBack
     * there is no such row, so nothing is subtracted. If a reset lies in the window, the total
     * already started there and nothing is removed. The result is floored at zero and written back
     * to the field.
     */
    private fun updateLastDaysHours(view: View, indexRecapDay: Int, previousDaysRecap: List<RecapDay>) {
        if (indexRecapDay < previousDaysRecap[indexRecapDay].daysBack) return

        val startIndex = indexRecapDay - previousDaysRecap[indexRecapDay].daysBack

        var isCycleResetIncluded = false
        for (i in startIndex..indexRecapDay) {
            isCycleResetIncluded = isCycleResetIncluded || (previousDaysRecap[i].resetTime != null)
        }

        val excludedHours = if (isCycleResetIncluded) {
            Duration.ZERO
        } else {
            previousDaysRecap.getOrNull(startIndex - 1)?.totalHoursWorked ?: Duration.ZERO
        }

        hoursWorkedLastCycleDaysOrReset = maxDuration(hoursWorkedLastCycleDaysOrReset - excludedHours, Duration.ZERO)

        view.findViewById<TextView>(R.id.tvRecapLastDays).text = DateFormatter.formatDuration(hoursWorkedLastCycleDaysOrReset)
    }

    companion object {
        fun create(): RecapDialog {
            return RecapDialog()
        }

        fun newInstance(): RecapDialog = create()
    }
}
