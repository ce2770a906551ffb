/*
 * Lists, one day at a time, the ELD malfunction and diagnostic records of the selected asset. The
 * shown day is editDate. The arrow buttons move it and then call refreshUi, which restarts the
 * cursor loader and updates the date label and the right arrow. onCreateLoader queries the records
 * between the driver-daily bounds of that date, and the loader callbacks hand the cursor to the
 * inner adapter, which binds one row per record. The date is kept across recreation through the
 * saved instance state, and the DAOs set in onAttach must exist before any row binds.
 */
package com.solnonia.vtlib.services.service_malfunction

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.solnonia.drivertraq.widget.DebouncedClickListener
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.R
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.provider.dao.AssetProvider
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.DateFormatter
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate

class MalfunctionReviewFragment : BaseFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    private lateinit var eldMalfunctionDbHelper: EldMalfunctionDao
    private lateinit var assetDbHelper: AssetProvider
    private lateinit var devicePreferences: VtDevicePreferences

    private lateinit var adapter: MonitorReviewCursorAdapter

    private lateinit var editLogDateTV: TextView
    private lateinit var rightArrowIB: ImageButton

    private val className = MalfunctionReviewFragment::class.java.simpleName

    /**
     * Starts at today and is the only date that drives both the query and the row formatting.
     */
    private var editDate = LocalDate.now()
    private val dateKey = "DATE"

    private val loaderId = 1

    /**
     * Left subtracts a day with no lower bound. Right adds a day and clamps to today, so a click
     * that would reach tomorrow leaves the date on today.
     */
    private val onClickListener: DebouncedClickListener = object : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            if (v.id == R.id.viewLogLeftArrowIB) {
                editDate = editDate.minusDays(1)

            } else if (v.id == R.id.viewLogRightArrowIB) {
                editDate = editDate.plusDays(1)
                if (editDate.compareTo(LocalDate.now()) > 0) editDate = LocalDate.now()
            }

            refreshUi()
        }
    }

    companion object {
        fun newInstance(): MalfunctionReviewFragment {
            return MalfunctionReviewFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // bindView reads both of these helpers for every row, so they are assigned here, before
        // the view or adapter exists.
        eldMalfunctionDbHelper = appComponent.eldMalfunctionDao
        assetDbHelper = appComponent.assetProvider
        devicePreferences = appComponent.devicePreferences
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written with LocalDate.toString and read back through the LocalDate(String) constructor
        // in onCreateView.
        outState.putString(dateKey, editDate.toString())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // On first creation there is no saved state, so editDate keeps its initial value of today.
        val dateString = savedInstanceState?.getString(dateKey)
        if (dateString != null) {
            editDate = LocalDate(dateString)
        }

        val v = inflater.inflate(R.layout.fragment_malfunction_review, container, false)
        requireContext().apply {
            // The adapter starts without a cursor, and rows appear only once onLoadFinished
            // supplies one.
            adapter = MonitorReviewCursorAdapter(this, null)
            v.findViewById<ListView>(R.id.list)!!.adapter = adapter
        }

        editLogDateTV = v.findViewById(R.id.viewLogDateTV)!!
        v.findViewById<View>(R.id.viewLogLeftArrowIB)!!.setOnClickListener(onClickListener)

        rightArrowIB = v.findViewById(R.id.viewLogRightArrowIB)!!
        rightArrowIB.setOnClickListener(onClickListener)

        loaderManager.initLoader(loaderId, null, this)
        refreshUi()

        return v
    }

    private fun refreshUi() {
        // Restarting discards the previous loader, so onCreateLoader runs again with the current
        // editDate. initLoader alone would keep returning the old day's cursor.
        loaderManager.restartLoader(loaderId, null, this)
        editLogDateTV.text = DateFormatter.formatDayOfWeekDateYear(editDate)
        // Today is the latest reachable day, so forward navigation is disabled only there.
        rightArrowIB.isEnabled = !editDate.isEqual(LocalDate.now())
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        if (id == loaderId) {
            val assetId = appState.selectedAssetId

            val hosAlg = hosAlg

            // Unidentified-driver diagnostics are listed regardless of the user
            val whereStatements = arrayOf(
                "(user_id==? OR event_type=='${EventType.DiagUnidentified}')",
                    "asset_id==?",
                    "begin_timestamp>=?",
                    "begin_timestamp<=?"
            )

            // The day's bounds come from the HOS driver daily, not from calendar midnight.
            val driverDaily = hosAlg.getDriverDaily(editDate)

            val startOfDay = driverDaily.startTime
            val endOfDay = driverDaily.endTime

            // The order must match the four placeholders: user, asset, start, end. Both bounds are
            // inclusive, and the sort column orders results by begin time, ascending.
            val whereArgs = arrayOf(userServerId.toString(),
                    assetId.toString(),
                    startOfDay.millis.toString(),
                    endOfDay.millis.toString())

            return CursorLoader(requireContext(),
                    ProviderContract.EldMalfunctionTable.getUri(),
                    null,
                    TextUtils.join(" and ", whereStatements),
                    whereArgs, "begin_timestamp")
        } else {
            // Only the single loaderId is supported.
            throw IllegalArgumentException("No loader found for Id: $id")
        }
    }

    fun setCursor(loader: Loader<Cursor>, data: Cursor) {
        // CursorAdapter.changeCursor also closes the cursor it replaces.
        adapter.changeCursor(data)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        setCursor(loader, data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the cursor so the list no longer reads from data the loader is releasing.
        adapter.changeCursor(null)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    private inner class MonitorReviewCursorAdapter(context: Context, c: Cursor?) : CursorAdapter(context, c, 0) {

        /**
         * Indexed by cursor position modulo 2, so position 0 takes the even drawable and position
         * 3 takes the odd one.
         */
        private val rowBackgrounds = intArrayOf(R.drawable.list_view_even_row,
                R.drawable.list_view_odd_row)

        private inner class Holder constructor(v: View) {

            val eventTypeView: TextView = v.findViewById(R.id.tv_event_type)!!
            val assetIdView: TextView = v.findViewById(R.id.tv_asset_id)!!
            val userIdView: TextView = v.findViewById(R.id.tv_user_id)!!
            val startTimeView: TextView = v.findViewById(R.id.tv_start_time)!!
            val endTimeView: TextView = v.findViewById(R.id.tv_end_time)!!
            val durationView: TextView = v.findViewById(R.id.viewLogDurationTv)!!

        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            return LayoutInflater.from(context).inflate(R.layout.list_row_malfunciton_review, parent, false)
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val is24HourFormat = DateFormat.is24HourFormat(context)
            val h: Holder = if (view.tag == null) Holder(view) else view.tag as Holder
            view.setBackgroundResource(rowBackgrounds[cursor.position % 2])

            val malfunction = eldMalfunctionDbHelper.cursorToMalfunction(cursor)

            val hosAlg = hosAlg

            val driverDaily = hosAlg.getDriverDaily(editDate)

            val startOfDay = driverDaily.startTime
            val endTs = malfunction.endTimestamp

            // One millisecond before the next day's start, for example 23:59:59.999 when the day
            // starts at midnight. It is derived from startOfDay rather than from
            // driverDaily.endTime.
            val endOfDay = startOfDay.plusDays(1).minus(1)

            // A malfunction that is still open lasts until now
            val eventEndTime = endTs ?: DateTime.now()
            // A record that began at 10:00, viewed while still open at 10:45, shows a duration of
            // 45 minutes.
            val duration = Duration(malfunction.beginTimestamp, eventEndTime)

            // The label is looked up by resource name so it can be translated, and the type's own
            // label is passed as the fallback.
            val translatedEventTypeLabel = AppUtils.getStringByResourceName(context, malfunction.eventType.labelResourceName, malfunction.eventType.label)

            h.eventTypeView.text = translatedEventTypeLabel

            // A record whose vehicle asset cannot be found throws here, which stops the row from
            // binding.
            val asset = assetDbHelper
                    .findById(malfunction.vehicleAssetId) ?: throw ObjectNotFoundException("$className asset")
            h.assetIdView.text = asset.serverId.toString()
            h.userIdView.text = malfunction.userServerId.toString()

            h.startTimeView.text = DateFormatter.formatTimeWithSeconds(malfunction.beginTimestamp, is24HourFormat)
            // End times past the viewed day also show their date
            h.endTimeView.text = malfunction.endTimestamp?.let {
                // The pattern pair is chosen by is24HourFormat. Open records have no end timestamp
                // and show an empty end time.
                if (it.compareTo(endOfDay) > 0) DateFormatter.formatDateTime("MM/dd/yy hh:mm:ss a", "MM/dd/yy HH:mm:ss", it, is24HourFormat) else DateFormatter.formatTimeWithSeconds(it, is24HourFormat)
            } ?: ""

            val hours = DateFormatter.formatDuration(duration)
            h.durationView.text = hours

        }
    }
}
