/*
 * Shows a dialog for one driving history record where the user can edit its note or hand the
 * driving period to one of the record's linked co-drivers. onCreateDialog loads the record by the
 * id in the arguments, fills a spinner with a "no driver" entry followed by the record's tags, and
 * prefills the note with the record label. onStart installs the positive button handler; picking a
 * co-driver opens a confirmation dialog whose result comes back through onActivityResult to
 * reassignCoDriver, while picking no driver calls saveNote. Both paths save through
 * DriverHistoryManager and then dismiss.
 */
package com.solnonia.drivertraq.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.driverhistory.DriverHistoryManager

/**
 * Allows HOS user to reassign a driving time period to one of his/her co-driver(s)
 * Presents edit text for attaching a note to accompany the reassignment.
 */
class ReassignDrivingTimeDialog : BaseDialogFragment() {

    private lateinit var coDriversSpinner: Spinner
    private lateinit var noteET: EditText
    private lateinit var history: IDriverHistory
    /**
     * Read together with coDriverNames as parallel lists: reassignCoDriver uses the same index
     * into both.
     */
    private lateinit var coDriverIds: List<Long>
    private lateinit var coDriverNames: List<String>

    /**
     * The same key writes the chosen index into the confirmation extras and reads it back from the
     * result intent.
     */
    private val selectedCoDriverIndexKey = "selectedCoDriverIndex"
    private val requestCode = 1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = requireActivity().layoutInflater
        @SuppressLint("InflateParams") val form = inflater.inflate(R.layout.dialog_reassign_driving_time, null)
        val args = requireNotNull(arguments) { "historyId argument required" }
        val historyId = args.getLong("historyId")
        // Throws if no history exists for the id, so the dialog cannot be built without a valid
        // record.
        history = algorithm.getHistoryById(historyId)!!
        coDriverIds = history.getLinkedIds()
        coDriverNames = history.getTags()

        coDriversSpinner = form.findViewById(R.id.co_drivers) as Spinner
        // Stays disabled when there are no linked ids, leaving only the "no driver" entry
        // selectable.
        coDriversSpinner.isEnabled = false

        val coDrivers = ArrayList<String>()
        // Position 0 is the no-driver entry, so spinner position p maps to co-driver index p - 1.
        coDrivers.add(0, getString(R.string.scd_no_driver))
        val adapter = ArrayAdapter<String>(requireContext(), R.layout.lesspadding_spinner_item, coDrivers)
        coDriversSpinner.adapter = adapter

        noteET = form.findViewById(R.id.noteET) as EditText
        noteET.setText(history.getRecordLabel())

        val builder = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.rdt_dialog_title))
                .setView(form)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)

        if (coDriverIds.isNotEmpty()) {
            coDrivers.addAll(coDriverNames)
            adapter.notifyDataSetChanged()
            coDriversSpinner.isEnabled = true
        }

        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // Buttons only exist once the dialog is shown, which is why they are wired here rather
        // than in onCreateDialog.
        val d = dialog as AlertDialog?
        if (d != null) {
            val positive = d.getButton(AlertDialog.BUTTON_POSITIVE)
            val negative = d.getButton(AlertDialog.BUTTON_NEGATIVE)
            positive.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Ignore rapid repeated taps.
                    if (DebounceGuard.isRapidRepeat()) return
                    val note = noteET.text.toString().trim()
                    // After trimming, a note of 1 to 3 characters is rejected, while an empty note
                    // or one of 4 or more passes; "ok " trims to length 2 and shows the error.
                    if (1 <= note.length && 3 >= note.length) {
                        noteET.error = getString(R.string.scd_note_char_limit_error)
                    } else {
                        // reassign: ask for confirmation
                        val selectedCoDriverIndex = coDriversSpinner.selectedItemPosition - 1
                        if (selectedCoDriverIndex != -1) {
                            val extraData = Bundle()
                            extraData.putInt(selectedCoDriverIndexKey, selectedCoDriverIndex)
                            val f = ConfirmationDialog.newInstance(getString(R.string.rdt_dialog_title), getString(R.string.rdt_confirmation_message), extraData)
                            // The request code lets onActivityResult tell the confirmation result
                            // apart from others passed to super.
                            f.setTargetFragment(this@ReassignDrivingTimeDialog, requestCode)
                            f.show(requireFragmentManager(), null)
                        } else {
                            saveNote()
                        }
                    }
                }
            })
            negative.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        if (reqCode == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                reassignCoDriver(data!!.getIntExtra(selectedCoDriverIndexKey, -1))
            }
        } else super.onActivityResult(reqCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun saveNote() {
        val uncheckedNote = noteET.text.toString()
        // Strips every character at or below a space from both ends.
        val note = uncheckedNote.trim { it <= ' ' }

        // When the note equals the existing label nothing is written and the dialog just closes.
        if (note != history.getRecordLabel()) {
            history.setComment(note)

            val manager = DriverHistoryManager(userSession)
            manager.markAutomaticHistory(history)

            Toast.makeText(activity, getString(R.string.alert_modified_exiting_event), Toast.LENGTH_SHORT).show()
        }

        dismiss()
    }

    private fun reassignCoDriver(selectedCoDriverIndex: Int) {

        val uncheckedNote = noteET.text.toString()
        val note = uncheckedNote.trim { it <= ' ' }

        val coDriverId = coDriverIds[selectedCoDriverIndex]
        val coDriverName = coDriverNames[selectedCoDriverIndex]

        //fill co-driver list with existing co-drivers of current history + primary driver (who will become the co-driver = tag)
        val newHistoryCoDriverIds = history.getLinkedIds().toMutableList()
        val newHistoryCoDriverNames = history.getTags().toMutableList()

        // With linked ids [A, B], primary P and B chosen, the list becomes [P, A], so the former
        // primary turns into a co-driver; remove drops only the first match.
        newHistoryCoDriverIds.remove(coDriverId)
        newHistoryCoDriverNames.remove(coDriverName)
        newHistoryCoDriverIds.add(0, history.getPrimaryDriverId())
        newHistoryCoDriverNames.add(0, history.getPrimaryDriverName())
        history.setLinkedIds(newHistoryCoDriverIds)
        history.setTags(newHistoryCoDriverNames)

        // The chosen co-driver's id and name go into the record, which is then flagged as a driver
        // change request pending.
        history.setEventId(coDriverId)
        history.setOrigin(coDriverName)
        history.setRecordOrigin(RecordOrigin.Driver)
        history.setRecordStatus(RecordStatus.InactiveChangeRequested)
        history.setComment(note)

        val manager = DriverHistoryManager(userSession)
        // Saves the whole modified record, including the rebuilt linked ids and tags.
        manager.replaceHistory(history)

        val toastMsg = String.format(getString(R.string.alert_driving_time_reassigned_format), coDriverName)
        Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show()

        dismiss()
    }

    companion object {
        /**
         * Stores the id in the fragment arguments, which onCreateDialog requires and which survive
         * fragment recreation.
         */
        fun newInstance(historyId: Long): ReassignDrivingTimeDialog {
            val args = Bundle()
            args.putLong("historyId", historyId)

            val f = ReassignDrivingTimeDialog()
            f.arguments = args
            return f
        }
    }
}
