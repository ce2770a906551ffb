/*
 * Shows a non-cancelable progress dialog while one sync is started per account, then reports how
 * the run ended to a target fragment or to the hosting activity. Each sync request id is mapped to
 * its account in syncTracker, and the SyncListener callbacks remove entries as syncs end, so the
 * dialog knows when every account is done. Failed accounts are collected for a retry, and the
 * retry runs only those accounts again. Network failures go to a NoNetworkDialog and other
 * failures go to a confirmation dialog. Both dialogs call back into this fragment. The fragment is
 * retained, so its state outlives configuration changes while the views are rebuilt from the
 * stored progress values.
 */
package com.solnonia.vtlib.sync

import android.accounts.Account
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SyncResult
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.LongSparseArray
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.NoNetworkDialog
import com.solnonia.vtlib.exceptions.ErrorCode
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.sync.syncadapter.SyncListener
import com.solnonia.vtlib.sync.syncadapter.SyncRequest
import com.solnonia.vtlib.util.NetworkStatusChecker

class SyncDialog : DialogFragment(), NoNetworkDialog.NoNetworkDialogListener, SyncListener {
    companion object {

        private const val ARG_ACCOUNTS = "accounts"
        private const val ARG_SYNC_TYPE = "syncRequestType"
        private const val ARG_DISMISS_SYNC_TYPE = "dismissDialogSyncRequestType"
        private const val ARG_CANCEL_ON_ERROR = "cancelOnError"
        private const val ARG_ALLOW_SKIP = "allowSkipOnNetworkError"
        private const val ARG_DISMISSIBLE = "isDismissible"

        val dialogClassName = SyncDialog::class.java.name
        val logoutTag = "syncDialogLogout"
        val syncTag = "syncDialog"

        /**
         * Wraps the single account in a one-element list and delegates, so both factories produce
         * the same arguments.
         */
        fun newInstance(
            account: Account,
            syncRequestType: RequestType,
            dismissType: SyncObjectType?,
            isDismissible: Boolean,
            cancelOnError: Boolean,
            allowSkipOnNetwork: Boolean
        ): SyncDialog = newInstance(
            arrayListOf(account),
            syncRequestType,
            dismissType,
            isDismissible,
            cancelOnError,
            allowSkipOnNetwork
        )

        fun newInstance(
            accounts: ArrayList<Account>,
            syncRequestType: RequestType,
            dismissType: SyncObjectType?,
            isDismissible: Boolean,
            cancelOnError: Boolean,
            allowSkipOnNetwork: Boolean
        ): SyncDialog {
            val bundle = Bundle()
            // These literal keys are the same strings as the ARG_ constants that onCreate and the
            // other methods use to read the arguments back.
            bundle.putSerializable("syncRequestType", syncRequestType)
            bundle.putSerializable("dismissDialogSyncRequestType", dismissType)
            bundle.putBoolean("allowSkipOnNetworkError", allowSkipOnNetwork)
            bundle.putBoolean("isDismissible", isDismissible)
            bundle.putBoolean("cancelOnError", cancelOnError)
            bundle.putParcelableArrayList("accounts", accounts)

            val dialog = SyncDialog()
            dialog.arguments = bundle
            // The back button cannot cancel the dialog. It ends only through
            // notifyListenerAndDismiss.
            dialog.isCancelable = false

            return dialog
        }

    }

    /**
     * Only the hosting activity is checked for this interface, and only when no target fragment is
     * set. Each callback receives the full account list from the arguments, not the list narrowed
     * by a retry.
     */
    interface SyncDialogListener {

        fun onSyncComplete(accounts: ArrayList<Account>)

        fun onSyncCancelled(accounts: ArrayList<Account>)

        fun onSyncDismissed(accounts: ArrayList<Account>)

    }

    /**
     * Maps the request id returned by startSync to its account. Entries leave on finish, error or
     * cancel, and an empty tracker means no sync is pending. LongSparseArray keeps its keys
     * sorted, so valueAt(0) is the pending request with the lowest id.
     */
    private val syncTracker = LongSparseArray<Account>()
    /**
     * Starts empty so onCreate can tell a first creation from a retained instance that already
     * holds its accounts.
     */
    private var accounts: MutableList<Account> = ArrayList()
    private val failedAccounts = ArrayList<Account>()
    private var hasIoError = false
    /**
     * -1 means no code has been recorded yet. Only the first non-null code from onSyncFinished
     * replaces it.
     */
    private var errorCode = -1

    /**
     * Kept on the fragment so that rebuilt views can restore the object progress bar.
     */
    private var objectProgress = 0
    private var objectMax = 0

    private var cancelOnError = false
    private var allowSkip = false
    private var dismissSyncType: SyncObjectType? = null

    private lateinit var tvObject: TextView
    private lateinit var tvObjectProgress: TextView
    private lateinit var progressBarObject: ProgressBar

    private lateinit var tvAccount: TextView
    private lateinit var tvAccountProgress: TextView
    private lateinit var progressBarAccount: ProgressBar

    private lateinit var appContext: Context
    private lateinit var networkUtils: NetworkStatusChecker
    private lateinit var syncHelper: SyncHelper
    private lateinit var accountGeneral: AccountHelper

    override fun onSyncStarted(requestId: Long, syncObjectType: SyncObjectType, objectMax: Int) {
        this.objectMax = objectMax
        updateObjectProgress(resources.getString(R.string.starting))
    }

    /**
     * Example with three tracked accounts: when the first finishes, the tracker drops to two and
     * the view shows "1 / 3". The listener or retry decision happens only when the last one
     * finishes.
     */
    override fun onSyncFinished(requestId: Long, syncObjectType: SyncObjectType, syncResult: SyncResult, code: Int?) {
        val account = syncTracker.get(requestId)
        syncTracker.remove(requestId)

        updateAccountProgress()

        if (syncResult.hasError()) {
            // The IO flag is sticky across accounts. One IO failure routes the retry to the
            // no-network dialog.
            hasIoError = hasIoError || syncResult.stats.numIoExceptions > 0
            account?.let { failedAccounts.add(it) }
        }

        if (errorCode == -1 && code != null) errorCode = code

        if (syncTracker.size() == 0) {
            if (failedAccounts.size > 0) showRetryDialog() else notifyListenerAndDismiss(SyncDialog.Result.RESULT_DONE)
        }
    }

    /**
     * Only the progress values are stored on every call. The title changes only on the STARTING
     * type.
     */
    override fun onSyncProgress(
        requestId: Long,
        currentSyncObject: SyncObjectType,
        objectMax: Int,
        objectProgress: Int,
        syncResult: SyncResult,
        progressType: String
    ) {
        this.objectProgress = objectProgress
        this.objectMax = objectMax

        val title = "Syncing " + currentSyncObject.servName + "..."

        if (progressType === "STARTING") updateObjectProgress(title)

        // Reaching FINISHING for the object type given as dismissType ends the dialog as done,
        // even if other accounts are still in the tracker.
        if ("FINISHING" == progressType && currentSyncObject === dismissSyncType) {
            notifyListenerAndDismiss(SyncDialog.Result.RESULT_DONE)
        }
    }

    /**
     * Unlike onSyncFinished, this does not wait for other pending accounts. Callbacks for request
     * ids not in the tracker are ignored.
     */
    override fun onSyncError(requestId: Long, syncObjectType: SyncObjectType) {
        val account = syncTracker.get(requestId)
        syncTracker.remove(requestId)

        // Sync failed likely due lost network connection.
        if (!networkUtils.isNetworkConnected && account != null) {
            failedAccounts.add(account)
            hasIoError = true
            errorCode = ErrorCode.IoError.value
            showRetryDialog()
        } else if (account != null) {
            notifyListenerAndDismiss(Result.RESULT_FAILED)
        }
    }

    /**
     * Any tracked cancellation is treated as an IO failure, so the user sees the no-network retry
     * dialog.
     */
    override fun onSyncCancelled(requestId: Long, syncObjectType: SyncObjectType) {
        val account = syncTracker.get(requestId)
        syncTracker.remove(requestId)

        if (account != null) {
            failedAccounts.add(account)
            hasIoError = true
            errorCode = -2
            showRetryDialog()
        }
    }

    /**
     * The dialog cannot show a child dialog unless it is resumed, so outside that state the run
     * fails at once. An IO error leads to the no-network dialog. Any other error leads to a
     * confirmation whose positive button retries and whose negative button fails.
     */
    private fun showRetryDialog() {
        if (isResumed) {
            if (hasIoError) showSyncDialog(false) else {
                val title = resources.getString(R.string.error_syncing_failed_title)
                val dialog = ConfirmationDialog.newInstance(
                    title,
                    resources.getString(R.string.error_syncing_failed_message)
                )
                    .apply { isCancelable = false }
                    .apply {
                        setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                            override fun onPositiveClicked(dialog: DialogFragment) {
                                restartSync()
                            }

                            override fun onNegativeClicked(dialog: DialogFragment) {
                                notifyListenerAndDismiss(Result.RESULT_FAILED)
                            }
                        })
                    }

                dialog.show(requireFragmentManager(), "TAG_SYNC_RETRY_DIALOG")
            }
        } else {
            notifyListenerAndDismiss(Result.RESULT_FAILED)
        }
    }

    /**
     * Narrows the accounts to those that failed. For example, [A, B, C] with failed [B] becomes
     * [B]. Syncs must start before the progress update so the tracker is full and the view reads
     * "0 / 1".
     */
    private fun restartSync() {
        accounts.retainAll(failedAccounts)
        failedAccounts.clear()
        hasIoError = false
        errorCode = -1

        startSyncs()

        progressBarAccount.progress = 0
        progressBarAccount.max = accounts.size
        updateAccountProgress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retaining the instance keeps the accounts, the tracker and the flags across
        // configuration changes. That is why the arguments are read only while accounts is empty.
        retainInstance = true

        val args = arguments ?: throw IllegalArgumentException("Arguments are required.")

        if (accounts.isEmpty()) {
            accounts = ArrayList(args.getParcelableArrayList<Account>(ARG_ACCOUNTS)!!)
            dismissSyncType = args.getSerializable(ARG_DISMISS_SYNC_TYPE) as SyncObjectType?
            cancelOnError = args.getBoolean(ARG_CANCEL_ON_ERROR, false)
            // Skipping is allowed only when the argument asks for it and the account helper's
            // unidentifiedDriverAccount is non-null.
            allowSkip = args.getBoolean(ARG_ALLOW_SKIP, false) && accountGeneral.unidentifiedDriverAccount != null

            // With no network, no sync is started. Every account is marked failed and the IO flag
            // is set, so onStart opens the no-network dialog.
            if (networkUtils.isNetworkConnected) {
                startSyncs()
            } else {
                hasIoError = true
                errorCode = ErrorCode.IoError.value
                failedAccounts.addAll(accounts)
            }
        }

        // Receive sync progress callbacks
        syncHelper.addListener(this)
    }

    /**
     * Runs before onCreate in the fragment lifecycle, so the dependencies taken here are ready
     * when onCreate checks the network and starts syncs.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        appContext = context.applicationContext

        val appComp = VtApplication.instance.appComponent
        networkUtils = appComp.networkStatusChecker
        syncHelper = appComp.syncHelper
        accountGeneral = appComp.accountHelper
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_sync, null).apply {
            bindAccountViews(this)
            bindObjectViews(this)
        }

        val builder = AlertDialog.Builder(requireContext())
            .setView(view)
            .setCancelable(false)

        // The Dismiss button exists only when isDismissible was set. It is the only way for the
        // user to leave while syncs run.
        if (arguments?.getBoolean(ARG_DISMISSIBLE) == true) {
            builder.setNegativeButton(appContext.resources.getString(R.string.dismiss)) { _, _ ->
                notifyListenerAndDismiss(
                    Result.RESULT_DISMISSED
                )
            }
        }

        return builder.create().also {
            it.setCanceledOnTouchOutside(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // Shows the no-network dialog again after the fragment becomes visible whenever an IO
        // failure is pending, including the offline case from onCreate. Without force, an already
        // shown instance is not duplicated.
        if (hasIoError) showSyncDialog(false)
    }

    /**
     * Closes a pending retry confirmation, unless the activity is finishing, and stops sync
     * callbacks to this destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        val fm = requireFragmentManager()
        val dialog = fm.findFragmentByTag("TAG_SYNC_RETRY_DIALOG") as ConfirmationDialog?
        val activity = activity

        if (dialog != null && activity != null && !activity.isFinishing) {
            dialog.dismissAllowingStateLoss()
        }

        syncHelper.removeListener(this)
    }

    private fun startSyncs() {
        // Clearing first means results of earlier requests no longer map to an account, so their
        // callbacks are ignored.
        syncTracker.clear()

        accounts.forEach {
            // Falls back to an incremental sync when the arguments hold no request type.
            val syncRequestType = arguments?.getSerializable(ARG_SYNC_TYPE) as RequestType? ?: RequestType.INCREMENTAL_SYNC
            val syncRequest = SyncRequest.Builder()
                .setRequestType(syncRequestType)
                .setPriority(SyncHelper.SyncMode.SYNC_EXPEDITED)
                .setServerObjectType(dismissSyncType)
                .setAccount(it)
                .setExpedited(cancelOnError)
                .build()

            val startSyncResult = syncHelper.startSync(syncRequest)

            // The returned request id is the key that every later SyncListener callback is matched
            // against.
            syncTracker.put(startSyncResult.requestId, it)
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // OBJECT SYNC PROGRESS
    /////////////////////////////////////////////////////////////////////////////

    private fun bindObjectViews(view: View) {
        progressBarObject = view.findViewById<ProgressBar>(R.id.progress_object)!!
        tvObject = view.findViewById<TextView>(R.id.tv_object)!!
        tvObjectProgress = view.findViewById<TextView>(R.id.tv_object_progress)!!

        tvObject.text = appContext.resources.getString(R.string.initializing)

        // A positive objectMax means progress arrived before these views existed, for example
        // after the view was rebuilt, so the bar is restored from the stored values.
        if (objectMax > 0) {
            progressBarObject.max = objectMax
            progressBarObject.progress = objectProgress
        }
    }

    private fun updateObjectProgress(title: String) {
        progressBarObject.progress = objectProgress
        progressBarObject.max = objectMax
        tvObjectProgress.text = "$objectProgress / $objectMax"
        tvObject.text = title
    }

    /////////////////////////////////////////////////////////////////////////////
    // ACCOUNT SYNC PROGRESS
    /////////////////////////////////////////////////////////////////////////////

    private fun bindAccountViews(view: View) {
        progressBarAccount = view.findViewById<ProgressBar>(R.id.progress_account)!!
        tvAccount = view.findViewById<TextView>(R.id.tv_account)!!
        tvAccountProgress = view.findViewById<TextView>(R.id.tv_account_progress)!!

        // The account row is shown only for more than one account. With a single account the
        // per-object progress is enough.
        if (accounts.size > 1) {
            view.findViewById<View>(R.id.container_account_progress)!!.visibility = View.VISIBLE
            progressBarAccount.max = accounts.size
            updateAccountProgress()
        }
    }

    private fun updateAccountProgress() {
        // Pending requests are subtracted from the total. With 4 accounts and 1 still tracked,
        // this gives 3.
        val numberFinished = accounts.size - syncTracker.size()

        // Names the account of the lowest pending request id. When nothing is pending, the last
        // name stays.
        if (syncTracker.size() > 0) {
            val format = appContext.resources.getString(R.string.syncing_account)
            tvAccount.text = String.format(format, syncTracker.valueAt(0).name)
        }

        tvAccountProgress.text = "$numberFinished / ${accounts.size}"

        progressBarAccount.progress = numberFinished
    }

    /////////////////////////////////////////////////////////////////////////////
    // UI
    /////////////////////////////////////////////////////////////////////////////

    private fun notifyListenerAndDismiss(result: Int) {
        // Unregistering first stops further callbacks from reaching this fragment while it is
        // being dismissed.
        syncHelper.removeListener(this)

        val tFragment = targetFragment

        if (tFragment != null) {
            // A target fragment receives the Result code as the result code of onActivityResult,
            // with an empty Intent.
            tFragment.onActivityResult(targetRequestCode, result, Intent())
        } else if (activity is SyncDialog.SyncDialogListener) {
            val listener = activity as SyncDialog.SyncDialogListener
            val accounts: ArrayList<Account> = arguments?.getParcelableArrayList(ARG_ACCOUNTS) ?: ArrayList()

            // Only the three Result codes are mapped. Any other value notifies no one, but the
            // dialog is still dismissed.
            when (result) {
                SyncDialog.Result.RESULT_DONE -> listener.onSyncComplete(accounts)
                SyncDialog.Result.RESULT_DISMISSED -> listener.onSyncDismissed(accounts)
                SyncDialog.Result.RESULT_FAILED -> listener.onSyncCancelled(accounts)
            }
        }

        // Allows state loss because this can run from sync callbacks after the activity has saved
        // its state.
        dismissAllowingStateLoss()
    }

    private fun showSyncDialog(force: Boolean) {
        val fragmentManager = requireFragmentManager()

        // Without force, a no-network dialog already shown under its tag is left alone. onRetry
        // forces a new one so the user sees the current network state again.
        if (fragmentManager.findFragmentByTag(NoNetworkDialog.getDialogTag()) == null || force) {
            val dialog = NoNetworkDialog.newInstance(resources, "", errorCode, allowSkip, networkUtils.isNetworkConnected, true)
            // Targeting this fragment routes the retry, skip, ok and exit callbacks below back
            // here.
            dialog.setTargetFragment(this, -1)
            dialog.show(fragmentManager, NoNetworkDialog.getDialogTag())
        }
    }

    override fun onDestroyView() {
        // For a retained fragment, clearing the dismiss message keeps the teardown of the dialog's
        // view from dismissing the fragment itself.
        if (dialog != null && retainInstance) dialog?.setDismissMessage(null)
        super.onDestroyView()
    }

    override fun onContinueWithoutSyncing(dialog: DialogFragment, message: String?) {
        notifyListenerAndDismiss(SyncDialog.Result.RESULT_DONE)
    }

    /**
     * Restarts only the failed accounts when the network is back. Otherwise it shows the
     * no-network dialog again.
     */
    override fun onRetry(dialog: DialogFragment) {
        if (networkUtils.isNetworkConnected)
            restartSync()
        else
            showSyncDialog(true)
    }

    override fun onOk(dialog: DialogFragment) {
        notifyListenerAndDismiss(SyncDialog.Result.RESULT_FAILED)
    }

    override fun onExit(dialog: DialogFragment) {
        notifyListenerAndDismiss(SyncDialog.Result.RESULT_FAILED)
    }

    /**
     * Result codes shared by the target-fragment path and the activity listener mapping in
     * notifyListenerAndDismiss.
     */
    object Result {
        const val RESULT_DONE = 0
        const val RESULT_DISMISSED = 1
        const val RESULT_FAILED = 2
    }

}
