/*
 * Shows a read-only recap of hours-of-service totals for one day, which newInstance passes in as a
 * LocalDate and the dialog reads back when it is built. onCreateDialog looks up that day's log
 * through the inherited algorithm and picks a reference instant. It then fills three fields from
 * HosTimeCalculator: drive time and on-duty time at that instant, and total time from the log's
 * start up to it. The header labels are formatted from the country's cycle length and break limit.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.HosTimeCalculator
import org.joda.time.DateTime
import org.joda.time.LocalDate

class DailyRecapDialog : BaseDialogFragment(), DialogInterface.OnClickListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_drivertraq_recap, null)

        // Fails with "Arguments required" unless the bundle set in newInstance is present.
        val args = requireNotNull(arguments) { "Arguments required" }
        val lblHeader = resources.getString(R.string.recapHeader)
        val lblHoursWithin = resources.getString(R.string.recapTotalHoursWithin)
        val recapDay = args.getSerializable("ARG_RECAP_DAY") as LocalDate
        val recapDailyLog = algorithm.getDriverDaily(recapDay)
        val countryLimits = recapDailyLog.getDriveLimits(algorithm.country)
        val cycleDays = countryLimits.cycleDays.days
        val breakLimit = countryLimits.breakLimit.standardHours
        // A certified or unlocked log is measured at its end time less one millisecond, so every
        // total stays inside that day; a locked, uncertified log is measured at the current moment
        // instead.
        val atInstant = if (recapDailyLog.isCertified || !recapDailyLog.isLocked) recapDailyLog.endTime.minus(1) else DateTime.now()

        val etTomorrow = dialogView.findViewById<EditText>(R.id.etHoursAvailableTomorrow)
        val etWithinHours = dialogView.findViewById<EditText>(R.id.etTotalHoursWithin)
        val etToday = dialogView.findViewById<EditText>(R.id.etOnDutyHoursToday)
        val lblRecapHeader = dialogView.findViewById<TextView>(R.id.tvRecapHeader)
        val lblTotalHoursWithin = dialogView.findViewById<TextView>(R.id.tvTotalHoursWithin)

        val driveHours = HosTimeCalculator.driveTimeAt(algorithm, atInstant)
        etTomorrow.setText(DateFormatter.formatTime(driveHours))

        val onDutyRemaining = HosTimeCalculator.onDutyTimeAt(algorithm, atInstant)
        etWithinHours.setText(DateFormatter.formatTime(onDutyRemaining))

        val hosTime = HosTimeCalculator.totalHosTime(algorithm, recapDailyLog.startTime, atInstant)
        etToday.setText(DateFormatter.formatTime(hosTime))

        lblRecapHeader.text = String.format(lblHeader, breakLimit, cycleDays)

        // The label takes one day less than the cycle, so an 8-day cycle prints 7.
        lblTotalHoursWithin.text = String.format(lblHoursWithin, cycleDays - 1)

        val builder = AlertDialog.Builder(requireContext()).apply {
            setTitle(getString(R.string.daily_recap_title))
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
        }

        return builder.create()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Passes the clicked button id to the target fragment as the result code, with the target
        // request code and no data; nothing happens when no target is set.
        val target = targetFragment
        target?.onActivityResult(targetRequestCode, which, null)
    }

    companion object {

        fun newInstance(recapDay: LocalDate): DailyRecapDialog {
            val dialog = DailyRecapDialog()

            val bundle = Bundle().apply {
                putSerializable("ARG_RECAP_DAY", recapDay)
            }

            dialog.arguments = bundle
            return dialog
        }
    }
}
