/*
 * Records a cargo inspection as a saved odometer event, with the location and odometer fields
 * prefilled. onCreateDialog inflates the layout, fills the location field and then the odometer
 * field, and wires the buttons. In some modes the location arrives later from a reverse-geocode
 * subscription, which is kept in disposable and disposed when the user edits the location or the
 * fragment detaches. OK saves the event from the latest sticky vbus data, the current time, the
 * trimmed location, odometer and odometerSource, then reports RESULT_OK to the target fragment
 * before dismissing.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.OdometerSource
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.getAssetStatus
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.TextChangeListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class CargoInspectedDialog : BaseDialogFragment() {

    private lateinit var cancelButton: MaterialButton
    private lateinit var okButton: MaterialButton
    private lateinit var locationEdit: EditText
    private lateinit var odometerEdit: EditText
    private lateinit var odometerUnitView: TextView
    /**
     * Holds the prefilled or geocoded location text, which the location listener compares against
     * to tell a fill from a user edit.
     */
    private lateinit var location: String
    /**
     * Holds the raw reading from vbus or asset status, before the asset offset and unit
     * conversion, until the user types a value. After that it holds the converted typed value, and
     * OK saves whichever is current.
     */
    private var odometer = 0.0

    /**
     * Starts false and is set true by the first location text change of any kind. After that every
     * change disposes the pending lookup.
     */
    private var ignoreChanges = false
    private var odometerSource = OdometerSource.Manual

    private var disposable: Disposable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val view =
            activity.layoutInflater.inflate(R.layout.dialog_driver_option_add_cargo_inspected, null)

        cancelButton = view.findViewById(R.id.cancelBtn)
        okButton = view.findViewById(R.id.okBtn)
        // The background drawable is mutated before tinting, so the colour filter applies only to
        // this button's drawable.
        okButton.background.mutate()
            .setColorFilter(AppUtils.resolveThemeAttribute(activity, R.attr.colorPrimary), PorterDuff.Mode.SRC)

        locationEdit = view.findViewById(R.id.locationEt)
        odometerEdit = view.findViewById(R.id.odometerEt)
        odometerUnitView = view.findViewById(R.id.odometerUnitTv)

        setupLocationField()
        setupOdometerField()

        okButton.setOnClickListener {
            val loc = locationEdit.text.toString().trim()
            val latestVbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java)
            appComponent.eventFactory.createOdometerEvent(
                userSession,
                latestVbusData.vbusData,
                DateTime.now(),
                loc,
                odometer,
                odometerSource
            ).save()

            // The target is told of the new event before the dialog is dismissed.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            dismiss()
        }

        cancelButton.setOnClickListener {
            dismiss()
        }

        return AlertDialog.Builder(requireContext()).setView(view).create()
    }

    private fun setupLocationField() {
        val gpsStatus = appState.gpsStatus
        // In Kotlin && binds tighter than ||, so this reads as Canada, or AOBRD mode when AOBRD is
        // allowed.
        if (userPreferenceUtil.country == Country.Canada || appState.selectedAsset!!.regulationMode == RegulationMode.AOBRD && acctPropUtils.isAobrdAllowed) {
            // The field stays empty until the geocode result arrives on the main thread.
            location = ""
            disposable = gpsStatus.reverseGeocode(userPreferenceUtil.odometerUnits)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    location = result.location
                    locationEdit.setText(location)
                }
        } else {
            location = gpsStatus.formatLocation(
                userPreferenceUtil.preciseLocation,
                userPreferenceUtil.odometerUnits
            )
        }

        // The text is set before the listener is attached, so this first fill never reaches it.
        locationEdit.setText(location)
        locationEdit.addTextChangedListener(object : TextChangeListener {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {

                // A change whose trimmed text equals location, such as the geocode callback's
                // setText, only sets the flag and leaves the subscription running.
                if (!ignoreChanges && location == text.toString().trim()) {
                    ignoreChanges = true
                    return
                }
                // The user edited the location, so the pending lookup is no longer wanted
                ignoreChanges = true
                disposable?.dispose()
            }
        })
    }

    private fun setupOdometerField() {
        odometer =
            if (appComponent.devicePreferences.isVbusPreviouslyStarted()) {
                val vbusDataEvent = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java)
                val asset = appState.selectedAsset
                // With vbus started, the source is GPS when the selected asset uses the GPS
                // odometer, and ECU otherwise, including when no asset is selected.
                odometerSource = if (asset != null && asset.useGpsOdometer)
                    OdometerSource.GPS
                else
                    OdometerSource.ECU
                vbusDataEvent.vbusData.odometer ?: 0.0
            } else {
                odometerSource = OdometerSource.Manual
                val assetStatus = getAssetStatus(appState)
                assetStatus?.totalOdometerKm ?: 0.0
            }


        val km =
            OdometerCalculator.withAssetOffset(odometer, appState.selectedAsset)
        val formatted = AppUtils.convertOdometer(
            km,
            OdometerUnits.KILOMETERS,
            userPreferenceUtil.odometerUnits
        )

        odometerEdit.setText(Math.round(formatted).toString())

        odometerEdit.addTextChangedListener(object : TextChangeListener {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // The check is against the unrounded value, so any edit that does not parse to
                // exactly that number switches the source to Manual. The rounded prefill can
                // itself differ from it, as 12346 does from 12345.6.
                if (formatted != text.toString().toDoubleOrNull()) {
                    val controlValue = odometerEdit.text.toString().toDoubleOrNull()
                    odometerSource = OdometerSource.Manual
                    // Empty or non-numeric text stores 0.0.
                    odometer = if (controlValue == null)
                        0.0
                    else
                        OdometerCalculator.convertedOdometer(
                            controlValue,
                            userPreferenceUtil.odometerUnits,
                            appState.selectedAsset
                        )
                }
            }
        })

        val label = userPreferenceUtil.odometerUnits.label
        odometerUnitView.text = label
    }

    override fun onDetach() {
        super.onDetach()
        // Disposing here stops a late geocode result from writing to the field after the fragment
        // detaches.
        disposable?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): CargoInspectedDialog = CargoInspectedDialog()
    }
}
