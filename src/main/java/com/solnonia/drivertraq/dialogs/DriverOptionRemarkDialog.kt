/*
 * Shows a dialog where the driver writes a remark with a location and optional off-road or
 * toll-road flags, then records it as a located note event on the chosen log day. onCreateDialog
 * inflates the layout and loads the saved flags into the checkboxes, whose listeners prefill the
 * remark. It fills the location either from an asynchronous reverse-geocode lookup or from a
 * formatted stored position. A text listener on the location field treats later changes as user
 * edits and disposes a pending lookup so it cannot overwrite them. On OK the flags are saved back,
 * the note is sent, the target fragment gets RESULT_OK and the dialog closes.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.solnonia.geospatial.EquipmentEvent
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.event.LocatedNoteEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.extensions.TextChangeListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate

class DriverOptionRemarkDialog : BaseDialogFragment() {

    private lateinit var remarkEditText: EditText
    private lateinit var locationEditText: EditText
    private var locationSubscription: Disposable? = null
    private lateinit var offRoadCheckBox: CheckBox
    /**
     * Holds the off-road flag as saved when the dialog opened; the checkbox listener compares
     * against it to choose between a start remark, an end remark or no prefill.
     */
    private var offRoad = false
    private lateinit var tollRoadCheckBox: CheckBox
    private var tollRoad = false
    /**
     * The location text most recently set by code, either the stored position or a geocoded
     * address; the text listener compares against it to tell a code fill from a user edit.
     */
    private lateinit var location: String
    /**
     * Becomes true after the first text change, so every later change, even one equal to location,
     * counts as a user edit.
     */
    private var locationTextUpdating = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(
            R.layout.dialog_driver_option_add_remark,
            null
        )
        view.findViewById<View>(R.id.addRemarkCancelBtn).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.addRemarkOkBtn).setOnClickListener {
            val location = locationEditText.text.toString().trim()
            val remark = remarkEditText.text.toString().trim()

            // ELD mode requires a location of at least 5 characters
            val asset = appState.selectedAsset
            // For example, in ELD mode a trimmed location of four characters is rejected and the
            // dialog stays open.
            if (asset?.regulationMode == RegulationMode.ELD && location.length < 5) {
                locationEditText.error = getString(R.string.es_error_message_location_too_short)
                locationEditText.requestFocus()
                return@setOnClickListener
            }

            // An empty remark makes OK do nothing, and no error is shown.
            if (!TextUtils.isEmpty(remark)) {
                userPreferenceUtil.isOffRoad = offRoadCheckBox.isChecked
                userPreferenceUtil.isTollRoad = tollRoadCheckBox.isChecked

                // Reads the most recent sticky VbusDataEvent posted on the default bus.
                val vbusData = EventBus.getDefault()
                    .getStickyEvent(VbusDataEvent::class.java).vbusData

                val dateArgument: String? = arguments?.getString("ARG_EDIT_DATE")
                // newInstance stores "" when no date is given, which means today in the
                // algorithm's local date; otherwise it is the yyyy-MM-dd text from
                // LocalDate.toString.
                val dateToModify = if (dateArgument.isNullOrBlank()) {
                    val dateTime = DateTime.now()
                    algorithm.toLocalDate(dateTime)
                } else {
                    LocalDate.parse(dateArgument)
                }

                val driverDaily = algorithm.getDriverDaily(dateToModify)
                // The chosen day at the current time of day is adjusted against that day's driver
                // daily by nextDayIfBefore.
                val timestamp = DriverDailyManager.DriverDailyHelpers.nextDayIfBefore(
                    driverDaily,
                    dateToModify.toDateTimeAtCurrentTime()
                )

                LocatedNoteEvent(userSession, vbusData, remark, location, timestamp).execute()

                // Reports success to the fragment set as target, with an empty Intent.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
                dismiss()
            }
        }

        offRoad = userPreferenceUtil.isOffRoad
        tollRoad = userPreferenceUtil.isTollRoad
        locationEditText = view.findViewById(R.id.driverOptionRemarkLocationEt)
        remarkEditText = view.findViewById(R.id.driverOptionRemarkTextEt)
        offRoadCheckBox = view.findViewById(R.id.cbOffRoad)
        tollRoadCheckBox = view.findViewById(R.id.cbTollRoad)
        offRoadCheckBox.visibility = if (acctPropUtils.isOffRoadOptionEnabled) View.VISIBLE else View.GONE
        tollRoadCheckBox.visibility = if (acctPropUtils.isTollRoadOptionEnabled) View.VISIBLE else View.GONE

        // With toll road saved as off, checking prefills the start note, locks the remark and
        // disables off-road. With it saved as on, unchecking prefills the end note. The remark
        // stays editable only while the box matches the saved flag.
        tollRoadCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            offRoadCheckBox.isEnabled = !tollRoad && !isChecked
            remarkEditText.isEnabled = tollRoad == isChecked
            if (!tollRoad && isChecked) {
                remarkEditText.setText(getString(R.string.start_toll_road_remark_note))
            } else if (tollRoad && !isChecked) {
                remarkEditText.setText(getString(R.string.end_toll_road_remark_note))
            } else {
                remarkEditText.setText("")
            }
        }

        // Mirrors the toll-road listener using the off-road flag and remark texts.
        offRoadCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            tollRoadCheckBox.isEnabled = !offRoad && !isChecked
            remarkEditText.isEnabled = offRoad == isChecked
            if (!offRoad && isChecked) {
                remarkEditText.setText(getString(R.string.scd_off_road))
            } else if (offRoad && !isChecked) {
                remarkEditText.setText(getString(R.string.on_road))
            } else {
                remarkEditText.setText("")
            }
        }

        // The listeners are already attached, so a saved flag of true fires one here. Because it
        // equals the saved value, it takes the empty-remark branch and leaves the remark editable.
        offRoadCheckBox.isChecked = offRoad
        // An active saved condition blocks starting the other one.
        offRoadCheckBox.isEnabled = !tollRoad
        tollRoadCheckBox.isChecked = tollRoad
        tollRoadCheckBox.isEnabled = !offRoad

        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .create()

        val gpsResolver = appState.gpsStatus
        val asset = appState.selectedAsset

        // For AOBRD with reverse geocoding, the field starts blank and the address arrives later
        // on the main thread; otherwise the stored precise location is formatted at once.
        if (asset?.regulationMode == RegulationMode.AOBRD && acctPropUtils.isReverseGeocodeEnabled) {
            this.location = ""
            locationSubscription = gpsResolver.reverseGeocode(userPreferenceUtil.odometerUnits)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<EquipmentEvent> {
                    override fun accept(location: EquipmentEvent) {
                        this@DriverOptionRemarkDialog.location = location.address
                        locationEditText.setText(this@DriverOptionRemarkDialog.location)
                    }
                })
        } else {
            this.location = gpsResolver.formatLocation(userPreferenceUtil.preciseLocation, userPreferenceUtil.odometerUnits)
        }
        // This runs before the text listener is attached, so it is never counted as an edit.
        locationEditText.setText(this.location)

        locationEditText.addTextChangedListener(object : TextChangeListener {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The first change that only sets the known location is not a user edit
                if (!locationTextUpdating && this@DriverOptionRemarkDialog.location == s.toString()
                        .trim { it <= ' ' }
                ) {
                    locationTextUpdating = true
                    return
                }

                // The user edited the location: stop a pending lookup from overwriting it
                locationTextUpdating = true
                locationSubscription?.dispose()
            }
        })

        return dialog
    }

    override fun onDetach() {
        super.onDetach()
        // Disposes the lookup so its callback cannot write to the views after the fragment is
        // detached.
        locationSubscription?.dispose()
    }

    companion object Factory {
        fun newInstance(date: LocalDate? = null): DriverOptionRemarkDialog {
            val args = Bundle()
            // A null date is stored as "", which onCreateDialog reads as today.
            args.putString("ARG_EDIT_DATE", date?.toString() ?: "")
            val f = DriverOptionRemarkDialog()
            f.arguments = args
            return f
        }
    }
}
