/*
 * Shows the current user's recorded request data metrics within an editable start and end
 * date-time range, and offers an export of that same range. The range comes from the arguments,
 * and newInstance fills them with today from 00:00:00.000 to 23:59:59.999. The range appears in
 * four text views and is changed through date and time picker dialogs whose results arrive in
 * onDateSet and onTimeSet. Each change restarts the cursor loader, whose query is built from the
 * current bounds, and the loaded cursor is handed to DataUsageCursorAdapter, which turns each row
 * into a metric through the injected mapper. onPause writes the bounds back into the arguments, so
 * a recreated view resumes the same range.
 */
package com.solnonia.vtlib.preferences

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.solnonia.drivertraq.dialogs.TimePickerDialogFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.DatePickerFragment
import com.solnonia.vtlib.provider.ProviderContract.RequestDataMetricContract
import com.solnonia.vtlib.provider.dao.RequestDataMetricMapper
import com.solnonia.vtlib.util.BaseFragment
import org.joda.time.DateTime

class DataUsageReviewFragment : BaseFragment(),
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set by the date text view that was tapped, just before its picker is shown; onDateSet reads
     * it to decide whether the start or the end bound receives the picked date.
     */
    private var isStartDateEdit: Boolean = false
    private lateinit var startDate: DateTime
    private lateinit var endDate: DateTime
    /**
     * Same role as isStartDateEdit, but for the time pickers and onTimeSet.
     */
    private var isStartTimeEdit: Boolean = false
    private lateinit var tvStartDate: TextView
    private lateinit var tvEndDate: TextView
    private lateinit var tvStartTime: TextView
    private lateinit var tvEndTime: TextView
    private lateinit var adapter: CursorAdapter
    private lateinit var requestDataMetricDbHelper: RequestDataMetricMapper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched in onCreate so the mapper exists before onCreateView builds the adapter that
        // needs it.
        requestDataMetricDbHelper = appComponent.requestDataMetricMapper
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val now = DateTime.now()
        // The fallback values on the next two lines apply only when a key is absent from the
        // arguments, not when the arguments are missing.
        val args = arguments ?: throw IllegalArgumentException("Arguments are required.")
        startDate = DateTime(args.getLong(ARG_START_TIME, now.withTime(0, 0, 0, 0).millis))
        endDate = DateTime(args.getLong(ARG_END_TIME, now.withTime(23, 59, 59, 999).millis))

        val res = inflater.inflate(
            R.layout.fragment_data_usage_review,
            container,
            false
        )
        res.requireViewById<Button>(R.id.bt_export).setOnClickListener {
            // The export dialog receives the bounds as they stand at the moment of the tap, so
            // later edits do not change an export already opened.
            val f = ExportDataUsageFragment.newInstance(this@DataUsageReviewFragment.startDate, this@DataUsageReviewFragment.endDate)
            f.show(requireFragmentManager(), null)
        }
        tvStartDate = res.requireViewById(R.id.tv_start_date)
        tvStartDate.text = startDate.toString("EEE, MMM dd, yyyy")
        tvStartDate.setOnClickListener {
            isStartDateEdit = true
            val f = DatePickerFragment.newInstance(startDate.millis)
            // This fragment is registered as the target so the picker can deliver its result to
            // it; the fragment implements both picker listener interfaces for that purpose.
            f.setTargetFragment(this@DataUsageReviewFragment, -1)
            f.show(requireFragmentManager(), null)
        }

        tvEndDate = res.requireViewById(R.id.tv_end_date)
        tvEndDate.text = endDate.toString("EEE, MMM dd, yyyy")
        tvEndDate.setOnClickListener {
            isStartDateEdit = false
            val f = DatePickerFragment.newInstance(endDate.millis)
            f.setTargetFragment(this@DataUsageReviewFragment, -1)
            f.show(requireFragmentManager(), null)
        }

        tvStartTime = res.requireViewById(R.id.tv_start_time)
        tvStartTime.text = startDate.toString("h:mm a")
        tvStartTime.setOnClickListener {
            isStartTimeEdit = true
            val f = TimePickerDialogFragment.newInstance(null, startDate.hourOfDay, startDate.minuteOfHour)
            f.setTargetFragment(this@DataUsageReviewFragment, -1)
            f.show(requireFragmentManager(), null)
        }

        tvEndTime = res.requireViewById(R.id.tv_end_time)
        tvEndTime.text = endDate.toString("h:mm a")
        tvEndTime.setOnClickListener {
            isStartTimeEdit = false
            val f = TimePickerDialogFragment.newInstance(null, endDate.hourOfDay, endDate.minuteOfHour)
            f.setTargetFragment(this@DataUsageReviewFragment, -1)
            f.show(requireFragmentManager(), null)
        }

        val lv = res.requireViewById<ListView>(R.id.lv_data_usage)
        adapter = DataUsageCursorAdapter(requireContext(), null, requestDataMetricDbHelper)
        lv.adapter = adapter

        // initLoader reuses an existing loader with this id, such as one kept across view
        // recreation, instead of querying again.
        loaderManager.initLoader(LOADER_ID_DATA_USAGE, null, this)

        return res
    }

    override fun onPause() {
        super.onPause()
        // Storing the current bounds in the arguments lets the next onCreateView restore an edited
        // range rather than the defaults.
        val args = arguments ?: return
        args.putLong(ARG_START_TIME, startDate.millis)
        args.putLong(ARG_END_TIME, endDate.millis)
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        if (isStartDateEdit) {
            // DatePicker reports zero-based months while Joda expects one-based months, so a
            // picked January arrives as 0 and is stored as month 1. withDate keeps the existing
            // time of day.
            startDate = startDate.withDate(year, month + 1, dayOfMonth)
            tvStartDate.text = startDate.toString("EEE, MMM dd, yyyy")
        } else {
            endDate = endDate.withDate(year, month + 1, dayOfMonth)
            tvEndDate.text = endDate.toString("EEE, MMM dd, yyyy")
        }
        // Restarting, rather than initializing, discards the old query so the new bounds take
        // effect.
        loaderManager.restartLoader(LOADER_ID_DATA_USAGE, null, this)
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        if (isStartTimeEdit) {
            // Seconds and milliseconds are zeroed, so editing the default end time of 23:59:59.999
            // to 23:59 gives 23:59:00.000 and excludes requests ending in that last minute.
            startDate = startDate.withTime(hourOfDay, minute, 0, 0)
            tvStartTime.text = startDate.toString("h:mm a")
        } else {
            endDate = endDate.withTime(hourOfDay, minute, 0, 0)
            tvEndTime.text = endDate.toString("h:mm a")
        }
        loaderManager.restartLoader(LOADER_ID_DATA_USAGE, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        when (id) {
            LOADER_ID_DATA_USAGE -> {
                val startDateSel = startDate.millis.toString()
                val endDateSel = endDate.millis.toString()
                val userSel = username
                // A row matches only if the whole request lies inside the range: it started at or
                // after the start bound and ended at or before the end bound. Both bounds are
                // passed as epoch-millisecond strings.
                val selection = String.format("%s >= ? AND %s <= ? AND %s = ?",
                        "start_timestamp",
                        "end_timestamp",
                        "user"
                )

                val selectionArgs = arrayOf(startDateSel, endDateSel, userSel)

                return CursorLoader(
                        requireContext(),
                        RequestDataMetricContract.getUri(),
                        null,
                        selection,
                        selectionArgs,
                        null
                )
            }

            else -> throw IllegalArgumentException("No loader found for Id: $id")
        }
    }

    /**
     * changeCursor closes the previously shown cursor and displays the new one.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        adapter.changeCursor(cursor)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Dropping the cursor here means the adapter no longer holds one that the loader is about
        // to close.
        adapter.changeCursor(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /*
     * Static helpers
     */
    companion object {

        private const val LOADER_ID_DATA_USAGE = 0
        private const val ARG_START_TIME = "startTime"
        private const val ARG_END_TIME = "endTime"

        /**
         * The default range covers the current day in the device's time zone, from 00:00:00.000 to
         * 23:59:59.999.
         */
        fun newInstance(): DataUsageReviewFragment {
            val now = DateTime.now()
            val args = Bundle()
            args.putLong(ARG_START_TIME, now.withTime(0, 0, 0, 0).millis)
            args.putLong(ARG_END_TIME, now.withTime(23, 59, 59, 999).millis)
            val f = DataUsageReviewFragment()
            f.arguments = args
            return f
        }
    }

    /*
     * Inner classes
     */

    class DataUsageCursorAdapter(
            context: Context,
            c: Cursor?,
            private val dbHelper: RequestDataMetricMapper
    ) : CursorAdapter(context, c, false) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
                inflater.inflate(R.layout.list_row_data_usage, parent, false)

        /**
         * Each row is converted into a metric object through the mapper, and its start time, end
         * time, request length, response lengths and URL fill the row's views.
         */
        override fun bindView(row: View, context: Context, cursor: Cursor) {

            // A Holder is taken from the row tag when one is present; otherwise the views are
            // looked up fresh from the row.
            val h = if (row.tag == null) Holder(row) else row.tag as Holder
            val metric = dbHelper.cursorToRequestDataMetric(cursor)
            h.tvStartTime.text = metric.startTime.toString("MM-dd-yyyy hh:mm:ss a")
            h.tvEndTime.text = metric.endTime.toString("MM-dd-yyyy hh:mm:ss a")
            h.tvRequestLength.text = metric.requestLength.toString()

            // The response column shows the compressed and the uncompressed response length,
            // separated by a slash.
            val responseValue = String.format("%s / %s", metric.compressedResponseLength, metric.responseLength)
            h.tvResponseLength.text = responseValue

            h.tvUrl.text = metric.url
        }

        /**
         * Looks up the five text views of one list row once, so bindView can fill them without
         * searching the row again.
         */
        private class Holder(row: View) {
            internal val tvStartTime: TextView = row.requireViewById(R.id.tv_start_time)
            internal val tvEndTime: TextView = row.requireViewById(R.id.tv_end_time)
            internal val tvRequestLength: TextView = row.requireViewById(R.id.tv_request_length)
            internal val tvResponseLength: TextView = row.requireViewById(R.id.tv_response_length)
            internal val tvUrl: TextView = row.requireViewById(R.id.tv_url)
        }
    }
}
