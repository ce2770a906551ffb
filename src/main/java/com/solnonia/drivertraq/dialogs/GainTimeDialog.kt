/*
 * Builds a dialog that reports the next gain of time, computed once by GainTimeCalculator from the
 * inherited algorithm and the current moment. The layout holds two alternative regions. One is a
 * message, shown when the last duty record is OnDuty or Driving or when the result is
 * RESET_COMPLETE. The other is a details block giving which reset applies, when, and how much. The
 * OK button is looked up in onCreateDialog but wired in onStart, which runs later, so the lateinit
 * field is already set by then.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solnonia.hos.gaintime.GainTimeCalculator
import com.solnonia.hos.gaintime.GainTimeCalculator.ResetType
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.DateFormatter
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

open class GainTimeDialog : BaseDialogFragment() {

    private lateinit var okBtn: Button

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val inflater = activity.layoutInflater

        val dialogView = inflater.inflate(R.layout.dialog_gain_time_at, null)

        // One timestamp feeds both the calculation and the day comparisons below, so they cannot
        // disagree about the current day.
        val time = DateTime.now()
        val gta = GainTimeCalculator.calculate(algorithm, time)
        val lastEvent = algorithm.lastDutyRecord.eventType

        val gainTimeDetailsLL = dialogView.findViewById<LinearLayout>(R.id.gainTimeDetailsLL)
        val gainTimeNaMessageTv = dialogView.findViewById<TextView>(R.id.gainTimeNaMessage)
        okBtn = dialogView.findViewById(R.id.gainOkBtn)

        // This is checked before the reset type, so an on-duty or driving record shows its message
        // even when the result is RESET_COMPLETE. The calculation above runs in every case.
        if (lastEvent == EventType.OnDuty || lastEvent == EventType.Driving) {
            gainTimeDetailsLL.visibility = View.GONE
            gainTimeNaMessageTv.text =  resources.getText(R.string.gain_time_message_on_duty_or_driving)
            gainTimeNaMessageTv.visibility = View.VISIBLE
        } else if (gta.which == ResetType.RESET_COMPLETE) {
            gainTimeDetailsLL.visibility = View.GONE
            gainTimeNaMessageTv.text =  resources.getText(R.string.gain_time_message_na)
            gainTimeNaMessageTv.visibility = View.VISIBLE
        } else {
            val gainTimeWhichTv = dialogView.findViewById<TextView>(R.id.gainTimeWhichTv)
            val gainTimeWhenTv = dialogView.findViewById<TextView>(R.id.gainTimeWhenTv)
            val gainTimeHowMuchTv = dialogView.findViewById<TextView>(R.id.gainTimeHowMuchTv)

            gainTimeWhichTv.text = gta.which.getLabel(appContext)

            val is24HourFormat = DateFormat.is24HourFormat(appContext)
            val currentDay = time.toLocalDate()

            val whenStr: String
            // Labels follow calendar days, not elapsed hours. With now in the evening, a when of
            // 03:30 the next morning matches currentDay plus one and reads as tomorrow at the
            // formatted time.
            if (gta.`when`.toLocalDate().isEqual(currentDay)) {
                val formattedTime = DateFormatter.formatTime(gta.`when`, is24HourFormat)
                whenStr = String.format(getString(R.string.gain_time_today_at_format), formattedTime)
            } else if (gta.`when`.toLocalDate().isEqual(currentDay.minusDays(1))) {
                val formattedTime = DateFormatter.formatTime(gta.`when`, is24HourFormat)
                whenStr = String.format(
                    getString(R.string.gain_time_yesterday_at_format),
                    formattedTime
                )
            } else if (gta.`when`.toLocalDate().isEqual(currentDay.plusDays(1))) {
                val formattedTime = DateFormatter.formatTime(gta.`when`, is24HourFormat)
                whenStr = String.format(
                    getString(R.string.gain_time_tomorrow_at_format),
                    formattedTime
                )
            } else {
                // Any other day, such as two days ahead, uses this fixed pattern: day, abbreviated
                // month, two-digit year and a 12-hour clock. It ignores is24HourFormat.
                val format = DateTimeFormat.forPattern("dd-MMM-yy hh:mm a")
                whenStr = format.print(gta.`when`)
            }
            gainTimeWhenTv.text = whenStr

            gainTimeHowMuchTv.text = DateFormatter.formatDuration(gta.howMuch)
        }

        return AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()
    }


    override fun onStart() {
        super.onStart()

        // The cast holds because onCreateDialog always returns an AlertDialog.
        val alertDialog = dialog as AlertDialog

        okBtn.setOnClickListener(DismissOnClickListener(alertDialog))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the dialog itself, so a click just closes it with no result or callback.
     */
    private class DismissOnClickListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    companion object {
        fun newInstance(): GainTimeDialog {
            val args = Bundle()

            val fragment = GainTimeDialog()
            // The bundle stays empty. All shown data comes from the inherited algorithm at the
            // moment the dialog is created.
            fragment.arguments = args

            return fragment
        }
    }
}
