/*
 * Shows a dialog listing pending driver-history change requests and, when an asset is selected,
 * that asset's events from the start of the current cycle window, so the driver can view, accept
 * or reject each one. reloadSuggestions fills the adapter from DriverHistoryProvider, and a
 * ContentObserver registered between onResume and onPause reloads it whenever the driver-history
 * URI changes. An empty list dismisses the dialog. Row buttons store the tapped position in the
 * adapter, apply the primary-driver check, then open HistoryChangeDialogFragment keyed by the
 * history id. Accepting an event older than the window shows UncertifyLogDialog first, and inject
 * later continues the accept from the stored position.
 */
package com.solnonia.drivertraq.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.hvat.adapter.ArrayAdapterBase
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.DriverDailyManager
import org.joda.time.DateTime

class HistorySuggestionsDialog : BaseDialogFragment(), MessageDialog.MessageDialogListener {
    private lateinit var driverHistoryDbHelper : DriverHistoryProvider
    private lateinit var resolver : ContentResolver
    private lateinit var devicePrefs: VtDevicePreferences
    /**
     * Receives the dialog and true when the adapter still held rows at dismissal; null means
     * nobody is told.
     */
    private var dismissCallback: ((DialogInterface?, Boolean) -> Unit)? = null
    private lateinit var historySuggestionsCursorAdapter: HistorySuggestionsAdapter
    /**
     * Bundle key for the adapter's selectedPosition; a missing entry reads back as -1, meaning no
     * row was tapped.
     */
    private val selectedPositionKey = "ARG_LAST_SELECTED_POSITION"

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so onChange runs on
     * that thread.
     */
    private val contentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            // The old single-argument callback passes a null uri, which never equals the contract
            // URI, so it never triggers a reload.
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (uri == ProviderContract.DriverHistoryContract.getUri()) {
                reloadSuggestions()
            }
        }
    }

    companion object Factory {
        fun newInstance(): HistorySuggestionsDialog {
            return HistorySuggestionsDialog()
        }
    }

    /**
     * Returns false and shows an error when this session is not primary and the suggestion is a
     * Driving event later than the algorithm's first record. For example, with the first record at
     * 08:00, a Driving suggestion at 09:30 is blocked and one at 07:00 passes. Callers only
     * continue when this returns true.
     */
    private fun checkPrimaryDriver(history: IDriverHistory): Boolean {
        val currentDriver = algUpdateManager.hosAlgorithm.firstRecord

        // check time to see if we were driving or not at the time
        if (!userSession.isPrimary
                && history.eventType === EventType.Driving
                && history.eventTime.compareTo(currentDriver.eventTime) > 0) {
            val errorMsg = getString(R.string.es_error_not_primary_driver)
            ErrorDialogFragment.newInstance(errorMsg).show(
                    requireFragmentManager(), "ErrorNotPrimary")
            return false
        }
        return true
    }

    fun setDismissCallback(callback: ((DialogInterface?, Boolean) -> Unit)?) {
        dismissCallback = callback
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These lateinit fields must be set here, because onCreateDialog and reloadSuggestions
        // read them.
        resolver = appContext.contentResolver
        devicePrefs = appComponent.devicePreferences
        driverHistoryDbHelper = appComponent.driverHistoryProvider
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val theme = devicePrefs.themeResId
        val li = LayoutInflater.from(ContextThemeWrapper(activity, theme))
        val view = li.inflate(R.layout.dialog_view_history_suggestions, null)
        // -1 means no row has been selected yet; a saved state can replace it.
        var position = -1

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(selectedPositionKey, -1)
        }
        // The adapter starts empty and reloadSuggestions fills it.
        historySuggestionsCursorAdapter = HistorySuggestionsAdapter(requireContext(), 0, ArrayList(), position, li)
        val listView = view.findViewById<View>(android.R.id.list) as ListView
        listView.adapter = historySuggestionsCursorAdapter
        listView.emptyView = view.findViewById(android.R.id.empty)

        // This position is the tapped row and shadows the restored one. Viewing does not change
        // selectedPosition.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val suggestion = historySuggestionsCursorAdapter.getItem(position)
            HistoryChangeDialogFragment.newInstance(
                    suggestion.id, HistoryChangeDialogFragment.ChangeType.VIEW)
                    .show(requireFragmentManager(), "EditSuggestionView")
        }

        // If nothing is pending, reloadSuggestions calls dismiss before the dialog is even
        // returned.
        reloadSuggestions()

        // The only dialog button is cancel; accepting and rejecting happen through each row's
        // buttons.
        return AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Large)
                .setView(view)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed. A change made while paused is not picked up until a later
        // notification arrives.
        resolver.registerContentObserver(ProviderContract.DriverHistoryContract.getUri(), false, this.contentObserver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keeps the tapped row across recreation so inject can still find the suggestion after the
        // uncertify step.
        outState.putInt(selectedPositionKey, historySuggestionsCursorAdapter.selectedPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        resolver.unregisterContentObserver(contentObserver)
    }

    // Called once the old log has been uncertified; go on with accepting the selected suggestion
    override fun inject(fragment: DialogFragment) {
        // This is the row recorded by the last accept click. getItemId turns it into the
        // suggestion's id, the key HistoryChangeDialogFragment expects.
        val position = historySuggestionsCursorAdapter.selectedPosition
        HistoryChangeDialogFragment.newInstance(
                historySuggestionsCursorAdapter.getItemId(position), HistoryChangeDialogFragment.ChangeType.ACCEPT)
                .show(requireFragmentManager(), "EditSuggestionAccept")
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        // The flag is true when rows remained, meaning suggestions are still unresolved.
        dismissCallback?.invoke(di, !historySuggestionsCursorAdapter.isEmpty)
    }

    /**
     * The window start goes back offset-1 days from the start of today's daily. For example, if
     * getNumberOfDays gives 8 and today's daily starts at midnight on day D, start is midnight on
     * D-7, covering 8 days including today.
     */
    private fun reloadSuggestions() {
        val now = DateTime.now()
        val daily = algorithm.getDailyAt(now)
        val offset = DriverDailyManager.getNumberOfDays(daily, userPreferenceUtil.country)
        val start = daily.startTime.minusDays(offset - 1)

        // The list is rebuilt each time: pending change requests first, then the selected asset's
        // events. The two results are joined with no check for duplicates.
        historySuggestionsCursorAdapter.clear()
        historySuggestionsCursorAdapter.addAll(driverHistoryDbHelper.getPendingChangeRequests(userServerId))
        appState.selectedAssetId?.let { assetId ->
                val userTimeOffset = appState.getAccountSession()?.userPreferences?.userServerId ?: -1L
                historySuggestionsCursorAdapter.addAll(driverHistoryDbHelper.getEventsForAsset(assetId, userTimeOffset,
                        userPreferenceUtil.userServerId, start, null))
        }

        // An empty result closes the dialog. Otherwise the ListView is told to redraw from the new
        // contents.
        if (historySuggestionsCursorAdapter.isEmpty) {
            dismiss()
        } else {
            historySuggestionsCursorAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class HistorySuggestionsAdapter(
            context: Context,
            resource: Int,
            historySuggestions: List<IDriverHistory>,
            initialPosition: Int,
            private val inflater: LayoutInflater
    ) : ArrayAdapterBase<IDriverHistory>(context, resource, historySuggestions) {

        /**
         * Only the row accept and reject buttons change this. It holds the adapter position, not
         * the suggestion id.
         */
        var selectedPosition: Int = initialPosition
            private set

        /**
         * The item id is the suggestion's id, not its position. Every
         * HistoryChangeDialogFragment started from this dialog is keyed by this value.
         */
        override fun getItemId(position: Int): Long {
            return getItem(position).id
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View = convertView ?: inflater.inflate(
                    R.layout.dialog_view_history_suggestions_list_row, parent, false)

            // A recycled row carries its holder in its tag, so the findViewById lookups run once
            // per inflated row.
            val holder = view.tag as RowViewHolder? ?: RowViewHolder(view)
            view.tag = holder

            val history = getItem(position)
            val use24HourFormat = DateFormat.is24HourFormat(appContext)
            val localizedEventLabel = AppUtils.getStringByName(
                    appContext, history.eventType.labelResourceName, history.eventType
                    .label)

            holder.dateView.text = history.eventTime.toString("MMM dd, yyyy")
            holder.eventTypeView.text = localizedEventLabel
            holder.startTimeView.text = DateFormatter.formatTime(history.eventTime, use24HourFormat)
            // Row numbers are shown from 1.
            holder.rowNumView.text = (position + 1).toString()
            // A row whose userServerId matches the session's takes the first label. Otherwise the
            // label is picked from the record origin, falling back to the origin's own label.
            val fromText =  if (appState.getAccountSession()?.userPreferences?.userServerId == history.userServerId)
                "Unidentified"
            else if(history.recordOrigin == RecordOrigin.EditRequest)
                "Personnel"
            else if(history.recordOrigin == RecordOrigin.Driver)
                "Co-Driver"
            else
                history.recordOrigin.label
            holder.fromView.text = fromText

            // Listeners are set again on each bind, so a recycled row acts on its current position
            // and history, not on the ones from its earlier use.
            holder.acceptButton.setOnClickListener {
                selectedPosition = position

                if (checkPrimaryDriver(history)) {
                    val now = DateTime.now()
                    val daily = algorithm.getDailyAt(now)
                    val offset = DriverDailyManager.getNumberOfDays(
                            daily, userSession.userPreferences.country)
                    val start = daily.startTime.minusDays(offset - 1)

                    // For example, with the window starting at midnight on D-7, an event on D-9
                    // comes before start. That old day is uncertified first, and inject then
                    // finishes the accept. An event on D-3 goes straight to the accept dialog.
                    if (history.eventTime.compareTo(start) < 0) {
                        val args = Bundle().apply {
                            putString("message_success", getString(R.string.uncertify_old_log_success_message))
                        }
                        val day = history.eventTime.toLocalDate()
                        // It is shown on childFragmentManager, so it belongs to this dialog rather
                        // than to the activity.
                        UncertifyLogDialog.newInstance(day, args)
                                .show(childFragmentManager, "ConfirmUncertifyDialog")
                    } else {
                        HistoryChangeDialogFragment.newInstance(
                                history.id, HistoryChangeDialogFragment.ChangeType.ACCEPT)
                                .show(requireFragmentManager(), "EditSuggestionAccept")
                    }
                }
            }

            holder.rejectButton.setOnClickListener {
                selectedPosition = position

                // Rejecting uses the same primary-driver check but skips the window check, so old
                // events can be rejected without any uncertify step.
                if (checkPrimaryDriver(history)) {
                    HistoryChangeDialogFragment.newInstance(
                            history.id, HistoryChangeDialogFragment.ChangeType.REJECT)
                            .show(requireFragmentManager(), "EditSuggestionReject")
                }
            }

            // Rows alternate backgrounds by position: even positions use the even drawable and odd
            // positions the odd one.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.list_view_even_row)
            } else {
                view.setBackgroundResource(R.drawable.list_view_odd_row)
            }

            return view
        }

        /**
         * Holds the row's views so that getView does not search for them again when a row is
         * reused.
         */
        private inner class RowViewHolder(row: View) {
            val dateView: TextView = row.findViewById(R.id.listViewDateTV)
            val eventTypeView: TextView = row.findViewById(R.id.listViewEventTypeTV)
            val fromView: TextView = row.findViewById(R.id.listViewFromTV)
            val rowNumView: TextView = row.findViewById(R.id.listViewRowNumTV)
            val startTimeView: TextView = row.findViewById(R.id.listViewStartTimeTV)
            val acceptButton: Button = row.findViewById(R.id.listViewAcceptBtn)
            val rejectButton: Button = row.findViewById(R.id.listViewRejectBtn)
        }
    }


}
