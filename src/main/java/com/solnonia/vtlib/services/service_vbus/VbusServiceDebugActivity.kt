/*
 * Shows vehicle bus readings in two lists of labelled rows that use the same keys. The first list
 * updates on every VbusDataFlaggedEvent; the second updates only when the event's flag is set.
 * onCreate inflates the themed layout and calls buildFieldRows once per container to fill a row
 * map keyed by VbusData constants. onEvent runs on the main thread, formats values in updateFields
 * and writes them through setFieldValue, with the GPS rows read from appState.gpsStatus instead of
 * the event. Only the every-event list colours its rows: red for a missing value, green otherwise.
 */
package com.solnonia.vtlib.services.service_vbus

import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solnonia.hos.exemptions.UnitConstants
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.R
import com.solnonia.vtlib.events.VbusDataFlaggedEvent
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.VtActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import java.util.Locale

class VbusServiceDebugActivity : VtActivity() {
    private lateinit var completeFieldContainer: ViewGroup
    private lateinit var fieldsContainer: ViewGroup
    private lateinit var lastCompleteDataReceived: TextView
    private lateinit var lastDataReceived: TextView
    /**
     * Maps each VbusData key, plus the literal "GPS_SOURCE", to its inflated row. buildFieldRows
     * assigns it, and updateFields reads it.
     */
    private lateinit var completeDataRows: HashMap<String, View>
    private lateinit var lastDataRows: HashMap<String, View>

    private lateinit var devicePrefs: VtDevicePreferences

    /**
     * A Joda pattern on a 24-hour clock, so five past two in the afternoon prints as 14:05:00.
     */
    private val timeFormat = "HH:mm:ss"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // requestWindowFeature must come before any content is set, so it runs ahead of both
        // super.onCreate and setContentView.
        super.onCreate(savedInstanceState)

        // no touch outside exit
        setFinishOnTouchOutside(false)

        // apply font style and theme from the device preferences
        devicePrefs = appComponent.devicePreferences
        // With force set to true, the font style overrides the current theme's attributes. Rows
        // that addField inflates later use the activity context, so they get this style but not
        // the themeResId wrapper made on the next line.
        theme.applyStyle(devicePrefs.fontStyleResId, true)
        val themedContext = ContextThemeWrapper(this, devicePrefs.themeResId)
        val layout = LayoutInflater.from(themedContext)
                .inflate(R.layout.activity_vbus_service_debug, null)

        setContentView(layout)

        // The !! operator throws at once if the layout lacks any of these ids.
        val okBtn = layout.findViewById<Button>(R.id.standardPositiveBtn)!!
        lastDataReceived = layout.findViewById(R.id.lastDataReceived)!!
        lastCompleteDataReceived = layout.findViewById(R.id.lastCompleteDataReceived)!!
        fieldsContainer = layout.findViewById(R.id.fieldContainer)!!
        completeFieldContainer = layout.findViewById(R.id.completeFieldContainer)!!

        okBtn.setOnClickListener {
            finish()
        }

        lastDataRows = HashMap()
        // buildFieldRows compares container ids against completeFieldContainer, so both container
        // fields must be set first. The second call is what initialises completeDataRows.
        buildFieldRows(fieldsContainer)
        buildFieldRows(completeFieldContainer)
    }

    override fun onStart() {
        super.onStart()

        /**
         * Launch the MainActivity if VBUS has not been started before and there are user sessions.
         */
        if (!devicePrefs.isVbusPreviouslyStarted && appState.getLoggedInSessions().isNotEmpty()) {
            launchMainActivity()
        }
    }

    /**
     * Launches the MainActivity and finishes this one.
     */
    private fun launchMainActivity() {
        val launchIntent = Intent(this, MainActivityDrawer::class.java)
        // finish() removes this screen, so the user cannot come back to it with the back button.
        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(launchIntent)
        finish()
    }

    /**
     * Clears the container, then inflates the fifteen rows. hashMapOf evaluates its pairs left to
     * right, so the rows appear in the listed order even though the map itself has no order. If
     * the container's id matches completeFieldContainer, the map goes to completeDataRows; any
     * other container goes to lastDataRows.
     */
    private fun buildFieldRows(fieldContainer: ViewGroup) {
        fieldContainer.removeAllViews()

        val rows = hashMapOf(
                VbusData.MANAGER to addField(fieldContainer, "Manager"),
                VbusData.FIRMWARE_VERSION to addField(fieldContainer, "Firmware Version"),
                VbusData.VIN to addField(fieldContainer, "VIN"),
                VbusData.ODOMETER to addField(fieldContainer, "Odometer (km)"),
                VbusData.ODOMETER_TIMESTAMP to addField(fieldContainer, "Odometer Timestamp"),
                VbusData.ENGINE_HOURS to addField(fieldContainer, "Engine Hours"),
                VbusData.ENGINE_HOURS_TIMESTAMP to addField(fieldContainer, "Engine Hours Timestamp"),
                VbusData.SPEED to addField(fieldContainer, "Speed (km)"),
                VbusData.SPEED_TIMESTAMP to addField(fieldContainer, "Speed Timestamp"),
                VbusData.RPM to addField(fieldContainer, "RPM"),
                VbusData.RPM_TIMESTAMP to addField(fieldContainer, "RPM Timestamp"),
                VbusData.LATITUDE to addField(fieldContainer, "Latitude"),
                VbusData.LONGITUDE to addField(fieldContainer, "Longitude"),
                VbusData.GPS_TIMESTAMP to addField(fieldContainer, "Gps Timestamp"),
                "GPS_SOURCE" to addField(fieldContainer, "Gps Source")
        )

        when (fieldContainer.id) {
            completeFieldContainer.id -> completeDataRows = rows
            else -> lastDataRows = rows
        }
    }

    /**
     * The row is inflated with attachToRoot false and then added explicitly, so the caller still
     * gets the row view back to put in its map. The label gains a colon, so "VIN" shows as "VIN:".
     */
    private fun addField(container: ViewGroup, name: String): View {
        val inflater = LayoutInflater.from(this)

        val row = inflater.inflate(R.layout.workorder_field_template, container, false)
                as LinearLayout

        val fieldName = row.findViewById<TextView>(R.id.fieldName)!!
        fieldName.text = "$name:"

        container.addView(row)

        return row
    }

    private fun updateFields(fieldContainer: ViewGroup, vbusData: VbusData) {
        val locationData = appState.gpsStatus
        val gpsSource = locationData.gpsSource
        // A coordinate whose magnitude is above 180 becomes null, which leaves the row empty and
        // red in the live list. A value of 45.678 prints as "45.68".
        val gpsLatitude = if (Math.abs(locationData.latitude) <= 180) String.format(Locale.US, "%.2f", locationData.latitude) else null
        val gpsLongitude = if (Math.abs(locationData.longitude) <= 180) String.format(Locale.US, "%.2f", locationData.longitude) else null
        // A fix time of zero epoch millis counts as no fix, and the timestamp shows as null.
        val gpsTimestamp = if (locationData.fixTimestamp.millis != 0L) locationData.fixTimestamp.toString(timeFormat) else null

        val rows = when (fieldContainer.id) {
            completeFieldContainer.id -> completeDataRows
            else -> lastDataRows
        }

        // The raw odometer is adjusted by the selected asset's offset before formatting. The
        // result shows km to one decimal, followed by the miles value converted with
        // UnitConstants.kmToMiles.
        val odometerKm = vbusData.odometer?.let { OdometerCalculator.withAssetOffset(it, appState.selectedAsset) }
        val odometer = odometerKm?.run { String.format(Locale.US, "%.1f", this) + String.format(Locale.US, " (%.1f mi)", this * UnitConstants.kmToMiles) }
        // Each timestamp shows only when its reading exists. A timestamp that comes without an
        // odometer, speed, engine-hours or rpm value stays null.
        val odoTimestamp = odometerKm?.let { vbusData.odometerTimestamp?.toString(timeFormat) }

        val speedKm = vbusData.speed?.run { String.format(Locale.US, "%.1f", this) + String.format(Locale.US, " (%.1f mph)", this * UnitConstants.kmToMiles) }
        val speedTimestamp = vbusData.speed?.let { vbusData.speedTimestamp?.toString(timeFormat) }

        val engineHours = vbusData.engineHours?.run { String.format(Locale.US, "%.1f", this) }
        val engineHoursTimestamp = vbusData.engineHours?.let { vbusData.engineHoursTimestamp?.toString(timeFormat) }

        // RPM is rounded to a whole number, so 1499.6 displays as "1500".
        val rpm = vbusData.rpm?.run { String.format(Locale.US, "%.0f", this) }
        val rpmTimestamp = vbusData.rpm?.let { vbusData.rpmTimestamp?.toString(timeFormat) }

        setFieldValue(fieldContainer, rows[VbusData.MANAGER], vbusData.manager)
        setFieldValue(fieldContainer, rows[VbusData.FIRMWARE_VERSION], vbusData.firmwareVersion)
        setFieldValue(fieldContainer, rows[VbusData.VIN], vbusData.vin)
        setFieldValue(fieldContainer, rows[VbusData.ODOMETER], odometer)
        setFieldValue(fieldContainer, rows[VbusData.ODOMETER_TIMESTAMP], odoTimestamp)
        setFieldValue(fieldContainer, rows[VbusData.ENGINE_HOURS], engineHours)
        setFieldValue(fieldContainer, rows[VbusData.ENGINE_HOURS_TIMESTAMP], engineHoursTimestamp)
        setFieldValue(fieldContainer, rows[VbusData.SPEED], speedKm)
        setFieldValue(fieldContainer, rows[VbusData.SPEED_TIMESTAMP], speedTimestamp)
        setFieldValue(fieldContainer, rows[VbusData.RPM], rpm)
        setFieldValue(fieldContainer, rows[VbusData.RPM_TIMESTAMP], rpmTimestamp)
        setFieldValue(fieldContainer, rows[VbusData.LATITUDE], gpsLatitude)
        setFieldValue(fieldContainer, rows[VbusData.LONGITUDE], gpsLongitude)
        setFieldValue(fieldContainer, rows[VbusData.GPS_TIMESTAMP], gpsTimestamp)
        setFieldValue(fieldContainer, rows["GPS_SOURCE"], gpsSource.name)
    }

    /**
     * If a key has no row, both safe calls do nothing. A null value clears the row's text.
     */
    private fun setFieldValue(fieldContainer: ViewGroup, row: View?, value: String?) {
        val ctx = this
        val colorRed = ContextCompat.getColor(ctx, R.color.red300)
        val colorGreen = ContextCompat.getColor(ctx, R.color.green300)
        val vbusField = row?.findViewById<TextView>(R.id.fieldValue)

        vbusField?.text = value

        // Rows in the flagged list keep their background. Only the every-event list shows red or
        // green presence.
        if (fieldContainer.id != completeFieldContainer.id) {
            row?.setBackgroundColor(if (value == null) colorRed else colorGreen)
        }
    }

    override fun toggleLockScreen(forceLocked: Boolean) {
        // Intentionally does nothing
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VbusDataFlaggedEvent) {
        val vbusData = event.vbusData

        lastDataReceived.text = DateTime.now().toString(timeFormat)
        updateFields(fieldsContainer, vbusData)

        // Each list stamps its own DateTime.now() time. When the flag is set, the second stamp is
        // taken a moment after the first.
        if (event.flag) {
            lastCompleteDataReceived.text = DateTime.now().toString(timeFormat)
            updateFields(completeFieldContainer, vbusData)
        }
    }
}
