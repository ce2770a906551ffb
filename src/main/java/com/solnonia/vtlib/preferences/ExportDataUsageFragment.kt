/*
 * Works as a two-step dialog. newInstance stores the range as epoch milliseconds in the arguments,
 * onCreateDialog rebuilds both times to show them, and only the positive button calls export.
 * export queries the metrics provider, writes the cursor to a file in the app's files directory,
 * and passes that file's URI to EmailUtil with only a subject set.
 */
package com.solnonia.vtlib.preferences

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.provider.ProviderContract.RequestDataMetricContract
import com.solnonia.vtlib.util.EmailUtil
import com.solnonia.vtlib.util.FileStorageUtils
import org.joda.time.DateTime
import java.io.File

/**
 * Asks to export the request data metrics of the reviewed range, then writes them as a CSV file
 * (every column of the metrics table) and hands the file to a mail app.
 */
class ExportDataUsageFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Building a DateTime from millis uses the default time zone, so the times shown follow
        // the device's zone.
        val start = DateTime(requireArguments().getLong(ARG_START_TIME))
        val end = DateTime(requireArguments().getLong(ARG_END_TIME))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.export_data_usage_title)
            .setMessage(getString(R.string.export_data_usage_message, start.toString("MM-dd-yyyy hh:mm a"), end.toString("MM-dd-yyyy hh:mm a")))
            .setPositiveButton(R.string.ok) { _, _ -> export(start, end) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    private fun export(start: DateTime, end: DateTime) {
        val context = requireContext().applicationContext
        // The name carries only the start's date and minute; a 14:05 start ends in _1405.csv. Two
        // exports with the same start write to the same path, and printWriter overwrites the file.
        val file = File(context.filesDir, "data_usage_${start.toString("yyyyMMdd_HHmm")}.csv")
        // The selection keeps only rows whose start and end both fall inside the range, so a row
        // that overlaps either edge is left out. If the query returns null, nothing is written,
        // yet the mail step below still runs.
        context.contentResolver.query(
            RequestDataMetricContract.getUri(), null, "start_timestamp >= ? AND end_timestamp <= ?",
            arrayOf(start.millis.toString(), end.millis.toString()), null
        )?.use { cursor ->
            file.printWriter().use { out ->
                out.println(cursor.columnNames.joinToString(","))
                while (cursor.moveToNext()) {
                    // Writes each row's cells in column order, matching the header line, with null
                    // cells as empty text.
                    out.println((0 until cursor.columnCount).joinToString(",") { cursor.getString(it) ?: "" })
                }
            }
        }
        EmailUtil(context).sendEmail(null, null, getString(R.string.export_data_usage_title), null,
            EmailUtil.defaultEmailType(), arrayListOf(FileStorageUtils.getFileUri(context, file)))
    }

    companion object {
        private const val ARG_START_TIME = "startTime"
        private const val ARG_END_TIME = "endTime"

        fun newInstance(start: DateTime, end: DateTime): ExportDataUsageFragment {
            val f = ExportDataUsageFragment()
            f.arguments = Bundle().apply {
                putLong(ARG_START_TIME, start.millis)
                putLong(ARG_END_TIME, end.millis)
            }
            return f
        }
    }
}
