/*
 * Lists the periods when the device connection status was DISCONNECTED during one driver day and
 * shows their total. The arrow buttons move editDate a day at a time, and updateUI restarts the
 * loader so onCreateLoader builds a query for that day. onLoadFinished then sums each row's time
 * clipped to the day, prints the total and hands the cursor to the inner adapter, which clips and
 * formats each row the same way. editDate is saved in the instance state as a string and restored
 * when the view is created.
 */
package com.solnonia.vtlib.preferences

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
import com.solnonia.vtlib.R
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.extensions.minDateTime
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.format.PeriodFormatterBuilder

class VbusConnectivityReviewFragment : BaseFragment(), LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Bundle key under which editDate is saved as the ISO string from LocalDate.toString.
   */
  private val DATE = "DATE"

  private lateinit var adapter: DeviceManagerConnectionStatusCursorAdapter
  private lateinit var editLogDateTV: TextView
  /**
   * The driver day being shown; the arrows never move it past today, but it has no lower bound.
   */
  private var editDate: LocalDate = LocalDate.now()
  private lateinit var rightArrowIB: ImageButton
  private lateinit var durationTV: TextView

  private val LOADER_ID = 1

  /**
   * Column positions within PROJECTION, so they must change with its order: 2 is begin_timestamp
   * and 3 is end_timestamp.
   */
  private val BEGIN_TIMESTAMP_IDX = 2
  private val END_TIMESTAMP_IDX = 3

  private val PROJECTION = arrayOf(
    "_id",
    "connection_status",
    "begin_timestamp",
    "end_timestamp"
  )

  /**
   * Handles both arrow buttons; the right arrow is clamped so a step from today stays on today,
   * then updateUI reloads for the new date.
   */
  private val singleClickListener = object : DebouncedClickListener() {
    override fun onSingleClick(view: View) {
      when {
        view.id == R.id.viewLogLeftArrowIB -> editDate = editDate.minusDays(1)
        view.id == R.id.viewLogRightArrowIB -> {
          editDate = editDate.plusDays(1)
          if (editDate > LocalDate.now()) editDate = LocalDate.now()
        }
      }
      updateUI()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString(DATE, editDate.toString())
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // With no saved state the string is null, and Joda's LocalDate constructor takes a null object
    // as the current date, so a fresh view opens on today.
    editDate = LocalDate(savedInstanceState?.getString(DATE))

    val rootView = inflater.inflate(R.layout.fragment_vbus_connectivity_review, container, false)
    durationTV = rootView.requireViewById(R.id.viewLogDurationTv)

    adapter = DeviceManagerConnectionStatusCursorAdapter(requireContext(), null)
    val listView = rootView.requireViewById<ListView>(R.id.list)
    listView.adapter = adapter

    editLogDateTV = rootView.requireViewById(R.id.viewLogDateTV)
    rootView.requireViewById<View>(R.id.viewLogLeftArrowIB).setOnClickListener(singleClickListener)
    rightArrowIB = rootView.requireViewById(R.id.viewLogRightArrowIB)
    rightArrowIB.setOnClickListener(singleClickListener)

    loaderManager.initLoader(LOADER_ID, Bundle(), this)

    updateUI()

    return rootView
  }

  private fun updateUI() {
    // A restart is needed on every date change because onCreateLoader reads editDate only when it
    // builds the query; reusing the loader would keep the old day's rows.
    loaderManager.restartLoader(LOADER_ID, Bundle(), this)

    editLogDateTV.text = DateFormatter.formatDayOfWeekDateYear(editDate)
    // Disables the right arrow on today, matching the clamp in the click listener.
    rightArrowIB.isEnabled = !editDate.isEqual(LocalDate.now())
  }

  override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
    // LOADER_ID is the only id this fragment registers, so any other id is rejected.
    if (i != LOADER_ID) throw IllegalArgumentException("No loader found for Id: $i")

    var query = "connection_status = ?"
    val queries = arrayOf(
      query,
      "begin_timestamp < ?",
      "(end_timestamp >= ? OR end_timestamp IS NULL)",
      "user_id = ?"
    )

    // Joined into one overlap test: a disconnect is selected if it began before the driver day end
    // and ended at or after the day start, or has not ended yet, for this user. The four args
    // below must stay in the same order as these placeholders.
    query = TextUtils.join(" and ", queries)

    val daily = hosAlg.getDriverDaily(editDate)
    val driverDayStartTime = daily.startTime
    val driverDayEndTime = daily.endTime
    val args = arrayOf(
      ConnectionStatus.DISCONNECTED.name,
      driverDayEndTime.millis.toString(),
      driverDayStartTime.millis.toString(),
      userServerId.toString()
    )

    // Rows come oldest first, which also sets the list order and its alternating backgrounds.
    val sort = "begin_timestamp"

    return CursorLoader(requireContext(), ProviderContract.DeviceManagerConnectionStatusContract.CONTENT_URI, PROJECTION, query, args, sort)
  }

  override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
    // Sum the time disconnected during the selected day.
    var durationWithoutCommunicationSum = Duration.millis(0)
    // The summary clips to the same driver day from hosAlg as the query and each row, so the
    // total matches the sum of row durations.
    val timeAvailDayStartTime = hosAlg.getDriverDaily(editDate).startTime
    // The last millisecond of the driver day: one day after the start, less 1 ms.
    val timeAvailDayEndTime = timeAvailDayStartTime.plusDays(1).minus(1)

    // Worked case: a row that began two hours before the day start and ended three hours after it
    // is clipped to begin at the day start and adds three hours.
    while (cursor.moveToNext()) {
      var beginDateTime = DateTime(cursor.getLong(BEGIN_TIMESTAMP_IDX))
      if (beginDateTime < timeAvailDayStartTime) beginDateTime = timeAvailDayStartTime

      var endDateTime: DateTime? = if (cursor.isNull(END_TIMESTAMP_IDX)) null else DateTime(cursor.getLong(END_TIMESTAMP_IDX))
      if (endDateTime != null && endDateTime > timeAvailDayEndTime) endDateTime = timeAvailDayEndTime

      // A null end time is counted up to the current time, or to the day end if that comes first.
      durationWithoutCommunicationSum = durationWithoutCommunicationSum.plus(Duration(beginDateTime, (endDateTime ?: minDateTime(DateTime.now(), timeAvailDayEndTime))))
    }

    // Hours are left out when zero, and minutes print as zero only if nothing else did, so 90
    // minutes reads "1 hour and 30 minutes", 60 minutes reads "1 hour" and an empty day reads "0
    // minutes"; seconds are dropped.
    val formatter = PeriodFormatterBuilder()
      .printZeroNever()
      .appendHours()
      .appendSuffix(" hour", " hours")
      .appendSeparator(" and ")
      .printZeroRarelyLast()
      .appendMinutes()
      .appendSuffix(" minute", " minutes")
      .toFormatter()

    durationTV.text = "Total Time Disconnected: ${formatter.print(durationWithoutCommunicationSum.toPeriod())}"

    // The summing loop left the cursor after its last row; this moves it back to the first row
    // before the adapter takes it.
    cursor.moveToFirst()
    adapter.swapCursor(cursor)
  }

  /**
   * As an inner class it reads the fragment's editDate and hosAlg, so each row is clipped to the
   * day currently selected.
   */
  private inner class DeviceManagerConnectionStatusCursorAdapter(context: Context, cursor: Cursor?) : CursorAdapter(context, cursor, 0) {
    private val rowBackgrounds = intArrayOf(R.drawable.list_view_even_row, R.drawable.list_view_odd_row)

    /**
     * Holds a row's three text views; bindView reuses one only if the view's tag already holds it.
     */
    private inner class Holder internal constructor(v: View) {
      internal var beginDate: TextView = v.requireViewById(R.id.tv_begin_date)
      internal var endDate: TextView = v.requireViewById(R.id.tv_end_date)
      internal var duration: TextView = v.requireViewById(R.id.viewLogDurationTv)
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
      return LayoutInflater.from(context).inflate(R.layout.list_row_vbus_connection_status, parent, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
      val vh: Holder
      if (view.tag == null) {
        vh = Holder(view)
      } else {
        vh = view.tag as Holder
      }

      val is24 = DateFormat.is24HourFormat(context)
      // Alternates the two drawables by cursor position: even positions get the first, odd
      // positions the second.
      view.setBackgroundResource(rowBackgrounds[cursor.position % rowBackgrounds.size])

      var beginDateTime = DateTime(cursor.getLong(BEGIN_TIMESTAMP_IDX))
      val timeAvailDayStartTime = hosAlg.getDriverDaily(editDate).startTime
      if (beginDateTime < timeAvailDayStartTime) beginDateTime = timeAvailDayStartTime

      var endDateTime: DateTime? = if (cursor.isNull(END_TIMESTAMP_IDX)) {
        null
      } else {
        DateTime(cursor.getLong(END_TIMESTAMP_IDX))
      }

      val timeAvailDayEndTime = timeAvailDayStartTime.plusDays(1).minus(1)
      if (endDateTime != null && endDateTime > timeAvailDayEndTime) endDateTime = timeAvailDayEndTime

      // An open disconnect runs up to now or the driver day end, whichever is earlier, but its end
      // column is left blank.
      val endDateTime1 = endDateTime ?: minDateTime(DateTime.now(), timeAvailDayEndTime)
      // Clipped the same way as the sum in onLoadFinished, so the row durations add up to the
      // total shown.
      val duration = Duration(beginDateTime, endDateTime1)

      // Set the time strings.
      vh.beginDate.text = DateFormatter.formatTimeWithSeconds(beginDateTime, is24)
      vh.endDate.text = if (endDateTime == null) "" else DateFormatter.formatTimeWithSeconds(endDateTime, is24)
      vh.duration.text = DateFormatter.formatDuration(duration, true)
    }
  }

  override fun onLoaderReset(loader: Loader<Cursor>) {
    // Drops the adapter's reference to the loader's cursor once the loader is reset.
    adapter.changeCursor(null)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    /**
     * Creates the fragment with an empty arguments bundle.
     */
    fun newInstance(): VbusConnectivityReviewFragment {
      return VbusConnectivityReviewFragment().apply {
        arguments = Bundle()
      }
    }
  }
}
