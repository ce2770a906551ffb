/*
 * Shows a dialog listing the still-open malfunction or data-diagnostic events from the asset
 * history provider, and lets the user clear one event or all of them. `newInstance` stores the
 * asset id and mode, `onCreate` reads them back, and `onCreateDialog` chooses the loader whose
 * query result `onLoadFinished` hands to the inner `MfAdapter`. Clearing always goes through a
 * `ConfirmationDialog` that targets this fragment; its result returns in `onActivityResult`, which
 * builds clear events on an io thread and requests an incremental sync. The `clearPending` flag
 * and `progressDialog` are shared by the clear-all work and the resume/pause callbacks. Dismissing
 * the dialog finishes the host activity.
 */
package com.solnonia.vtlib.compliance_tests

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CursorAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.drivertraq.widget.DebouncedClickListener
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.malfunction.MalfunctionClearEvent
import com.solnonia.vtlib.model.impl.EldMalfunction
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.DateFormatter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class MalfunctionListDialog : BaseDialogFragment(), LoaderManager.LoaderCallbacks<Cursor> {

    private lateinit var adapter: CursorAdapter

    private lateinit var malfunctionDbHelper: EldMalfunctionDao

    /**
     * Used only as a filter in the diagnostics query; the malfunctions query does not restrict by
     * asset.
     */
    private var assetId = 0L

    private lateinit var emptyView: TextView

    /**
     * Selects between the two modes: it decides the loader id, the title, the clear-all button,
     * the notification cancelled and the confirmation title.
     */
    private var isMalfunction = false

    /**
     * The same key puts the row's malfunction into the confirmation args and reads it back from
     * the result Intent in `onActivityResult`.
     */
    private val malfunctionExtraKey = "malfunction_to_clear"

    /**
     * `onCreateLoader` matches on these ids and throws for any other id.
     */
    private val malfunctionsLoaderId = 1
    private val diagnosticsLoaderId = 2

    /**
     * Passed to `setTargetFragment` so `onActivityResult` can tell a single clear from a
     * clear-all.
     */
    private val requestClearMalfunction = 1
    private val requestClearAll = 2

    private var progressDialog: ProgressDialogFragment? = null

    /**
     * True while clear-all work is running; `onResume` uses it to show the progress dialog again
     * after a pause.
     */
    private var clearPending = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        malfunctionDbHelper = appComponent.eldMalfunctionDao
        // Keeps this instance, along with `clearPending` and `progressDialog`, across activity
        // recreation.
        retainInstance = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reuses a progress dialog already attached under this tag after recreation, and otherwise
        // builds a new one.
        progressDialog = requireFragmentManager().findFragmentByTag("ProgressDialog") as ProgressDialogFragment?
        if (progressDialog == null) progressDialog = ProgressDialogFragment.newInstance("", "Clearing all diagnostics")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments come from `newInstance`; without them the fragment cannot choose its query.
        val args = arguments ?: throw IllegalArgumentException("Arguments are required.")
        assetId = args.getLong("asset_id")
        isMalfunction = args.getBoolean("is_malfunction")

        // Opening the diagnostics list turns off the unread alert, while malfunction mode leaves
        // it untouched.
        if (!isMalfunction) {
            MalfunctionNotifier().setUnreadAlert(userSession, false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        val v = layoutInflater.inflate(R.layout.dialog_malfunction_clear_list, null)

        val loaderId = if (isMalfunction) malfunctionsLoaderId else diagnosticsLoaderId
        adapter = MfAdapter(requireContext(), null)

        emptyView = v.findViewById(android.R.id.empty)

        val malfunctionsList = v.findViewById<ListView>(R.id.list)
        malfunctionsList.adapter = adapter
        // `initLoader` reuses an existing loader with this id if there is one, and its results
        // arrive in `onLoadFinished`.
        loaderManager.initLoader(loaderId, null, this)

        val title = if (isMalfunction) R.string.malfunctions else R.string.data_diagnostics

        val builder = AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Large)
            .setTitle(getString(title))
            .setView(v)
            .setNegativeButton(android.R.string.cancel, null)

        // The listener is left null here and attached in `onStart`, because a builder listener
        // would dismiss the dialog on click.
        if (!isMalfunction) builder.setNeutralButton(R.string.clear_all, null)

        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        // Listener is set here so the dialog stays open until the user confirms clearing
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            val title = getString(R.string.clear_all)
            // The confirmation returns its result to `onActivityResult` under `requestClearAll`.
            val dialog = ConfirmationDialog.newInstance(title, getString(R.string.clear_all_confirmation_message))
            dialog.setTargetFragment(this@MalfunctionListDialog, requestClearAll)
            dialog.show(requireFragmentManager(), null)
        }
    }

    override fun onResume() {
        super.onResume()

        // Shows the progress dialog again if clear-all work is still running, since `onPause`
        // always hides it.
        if (clearPending) {
            progressDialog?.show(requireFragmentManager())
        }
    }

    override fun onPause() {
        super.onPause()
        progressDialog?.dismissDialog()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return if (id == malfunctionsLoaderId) {
            // Matches the seven malfunction event types that are not being deleted and have no end
            // timestamp, meaning they are still active.
            val selections = arrayOf(
                "event_type in ('" + EventType.MalPower + "','" + EventType.MalSync + "','" + EventType.MalTime + "','" + EventType.MalPos + "','" + EventType.MalRecord + "','" + EventType.MalTransfer + "','" + EventType.MalOther + "')",
                "rest_state!=?",
                "end_timestamp IS NULL"
            )
            // Binds the single `?` placeholder in the `rest_state` clause.
            val selectionArgs = arrayOf(RestState.DELETING.name)

            CursorLoader(
                appContext,
                ProviderContract.AssetHistoryUris.getUri(),
                null,
                TextUtils.join(" and ", selections),
                selectionArgs,
                "begin_timestamp DESC"
            )
        } else if (id == diagnosticsLoaderId) {
            // Matches diagnostics that belong to the current user or are unidentified-driver
            // events, on this asset, not being deleted and still open.
            val selections = arrayOf(
                "event_type in ('" + EventType.DiagPower + "','" + EventType.DiagSync + "','" + EventType.DiagMissing + "','" + EventType.DiagTransfer + "','" + EventType.DiagUnidentified + "','" + EventType.DiagOther + "')",
                "(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')",
                "asset_id==?",
                "rest_state!=?",
                "end_timestamp IS NULL"
            )
            // The argument order matches the placeholders: user id, then asset id, then rest
            // state.
            val selectionArgs = arrayOf(userServerId.toString(), assetId.toString(), RestState.DELETING.name)
            CursorLoader(
                appContext,
                ProviderContract.AssetHistoryUris.getUri(),
                null,
                TextUtils.join(" and ", selections),
                selectionArgs,
                "begin_timestamp DESC"
            )
        } else {
            throw IllegalArgumentException("No loader found for Id: $id")
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        // `changeCursor` closes the previous cursor, if there was one.
        adapter.changeCursor(cursor)
        emptyView.visibility = if (adapter.count > 0) View.GONE else View.VISIBLE
        // An empty result, such as after the last event is cleared, cancels the alert and closes
        // the dialog, which in turn finishes the activity through `onDismiss`.
        if (adapter.isEmpty) {
            cancelNotification()
            dialog?.dismiss()
        }
    }

    /**
     * Drops the adapter's reference to the loader's cursor before the loader releases it.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) = adapter.changeCursor(null)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestClearMalfunction) {
            if (resultCode == Activity.RESULT_OK) {
                // Runs the clear off the main thread; both consumers are empty, so an exception
                // inside the callable is discarded without any message to the user.
                Single.fromCallable {
                    val malfunction: EldMalfunction = data?.getSerializableExtra(malfunctionExtraKey) as EldMalfunction
                    // Uses the most recent sticky vehicle-bus event as the vehicle data for the
                    // clear record.
                    val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
                    MalfunctionClearEvent(userSession, vbusData, malfunction, DateTime.now()).buildDriverHistory()
                    appComponent.syncHelper.requestSync(RequestType.INCREMENTAL_SYNC, userSession)
                    true
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Boolean> { }, Consumer<Throwable> { })
            }
        } else if (requestCode == requestClearAll && resultCode == Activity.RESULT_OK) {
            clearAllMalfunctions()
        }
    }

    @SuppressLint("CheckResult")
    private fun clearAllMalfunctions() {
        // Set before the work starts so onResume re-shows the progress dialog if the fragment was
        // paused mid-clear; it is reset when the work finishes or fails.
        clearPending = true
        progressDialog?.show(requireFragmentManager())
        // Reads every row into a list on the main thread before the io work starts; for example,
        // three rows give three `EldMalfunction` objects, then three clear events and one sync
        // request.
        val malfunctions = (0 until adapter.count).map { malfunctionDbHelper.cursorToMalfunction(adapter.getItem(it) as Cursor) }
        Single.fromCallable {
            val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

            for (malfunction in malfunctions) {
                MalfunctionClearEvent(userSession, vbusData, malfunction, DateTime.now()).buildDriverHistory()
            }

            // A single sync request covers all the events built above.
            appComponent.syncHelper.requestSync(RequestType.INCREMENTAL_SYNC, userSession)
            true
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BiConsumer { _, _ ->
                clearPending = false
                progressDialog?.dismissDialog()
            })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The dialog is the whole screen, so closing it ends the host activity.
        activity?.finish()
    }

    override fun onDestroyView() {
        // With a retained instance, clearing the dismiss message stops recreation from sending a
        // dismiss that would reach `onDismiss` and finish the activity.
        if (dialog != null && retainInstance) dialog!!.setDismissMessage(null)
        super.onDestroyView()
    }

    private inner class MfAdapter(
        context: Context,
        cursor: Cursor?
    ) : CursorAdapter(context, cursor, 0) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Alternating row backgrounds, indexed by cursor position parity.
         */
        private val rowColors = intArrayOf(
            R.drawable.list_view_even_row,
            R.drawable.list_view_odd_row
        )

        override fun newView(
            context: Context,
            cursor: Cursor,
            parent: ViewGroup
        ): View {
            return inflater.inflate(R.layout.list_row_malfunction_clear_list, parent, false)
        }

        override fun bindView(
            v: View,
            context: Context,
            cursor: Cursor
        ) {
            val holder = (if (v.tag == null) Holder(v) else v.tag) as Holder

            // Even positions use the first drawable and odd positions the second; for example,
            // position 3 gives index 1, the odd-row drawable.
            val color = rowColors[cursor.position % 2]
            v.setBackgroundResource(color)

            val malfunction = malfunctionDbHelper.cursorToMalfunction(cursor)
            holder.codeView.text = malfunction.eventType.malDiagCode.toString()

            val formattedDate = DateFormatter.formatDayOfWeekDateYear(malfunction.beginTimestamp.toLocalDate())
            holder.dateView.text = formattedDate
            holder.timeView.text =
                DateFormatter.formatTimeWithSeconds(malfunction.beginTimestamp, DateFormat.is24HourFormat(appContext))

            var eventDesc = AppUtils.getLocalizedDescription(
                appContext,
                malfunction.eventType.descriptionResourceName,
                malfunction.eventType.description
            )

            val historyUuid = malfunction.driverHistoryUUID
            // For missing-data and sync diagnostics that link to a driver history, the label of
            // the first matching history record replaces the generic description.
            if ((malfunction.eventType === EventType.DiagMissing || malfunction.eventType === EventType.DiagSync) && historyUuid != null) {
                val histories = algorithm.findDriverHistories(historyUuid)
                if (histories.isNotEmpty()) eventDesc = histories[0].recordLabel
            }

            holder.descriptionView.text = eventDesc

            // Each bind installs a new debounced listener, so the click uses the malfunction of
            // the row now shown and repeated taps are ignored.
            holder.actionButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    val args = Bundle()
                    // The confirmation carries the malfunction in its args under the key that
                    // `onActivityResult` reads.
                    args.putSerializable(malfunctionExtraKey, malfunction)

                    val title =
                        getString(if (isMalfunction) R.string.clear_malfunction else R.string.clear_data_diagnostic)

                    val eventDesc = AppUtils.getLocalizedDescription(
                        appContext,
                        malfunction.eventType.descriptionResourceName,
                        malfunction.eventType.description
                    )

                    val messageFormat =
                        getString(R.string.clear_malfunction_confirmation_message_format)
                    // The format receives the description first and the numeric code second.
                    val message = String.format(messageFormat, eventDesc, malfunction.eventType.malDiagCode)

                    val dialog = ConfirmationDialog.newInstance(
                        title,
                        message,
                        resources.getString(R.string.yes),
                        resources.getString(R.string.no),
                        args
                    )
                    dialog.setTargetFragment(this@MalfunctionListDialog, requestClearMalfunction)
                    dialog.show(requireFragmentManager(), null)
                }
            })
        }

        private inner class Holder(v: View) {
            val codeView: TextView = v.findViewById(R.id.mf_code)
            val dateView: TextView = v.findViewById(R.id.mf_date)
            val timeView: TextView = v.findViewById(R.id.mf_time)
            val descriptionView: TextView = v.findViewById(R.id.mf_description)
            val actionButton: Button = v.findViewById(R.id.mf_action)
        }
    }

    private fun cancelNotification() {
        val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification ids of the malfunction and the data diagnostic alerts
        nm.cancel(if (isMalfunction) 13387 else 13381)
    }

    companion object {

        /**
         * The only path shown that supplies the arguments `onCreate` requires.
         */
        fun newInstance(assetId: Long, isMalfunction: Boolean): MalfunctionListDialog {
            val dialog = MalfunctionListDialog()
            val args = Bundle()
            args.putLong("asset_id", assetId)
            args.putBoolean("is_malfunction", isMalfunction)
            dialog.arguments = args

            return dialog
        }
    }
}
