/*
 * Runs a headless login flow for an external caller that passes user ID, domain, password and
 * options as intent extras, and reports the outcome back as a broadcast and an activity result. On
 * creation it checks storage and location permissions, then possibly shows the EULA, checks the
 * network, and either logs in directly with a background task or opens the authenticator screen. A
 * successful login leads to an incremental user-preference sync, then account setup on a worker
 * thread, then a success result carrying the driver's remaining shift and drive time. Every path
 * ends in handleLoginResult, which either finishes with a result or shows LoginFailedDialog, whose
 * dismissal closes the activity. The isAuthenticating flag, saved across recreation, keeps the
 * flow from starting twice, while AsyncTaskManager re-links a running LoginTask to the current
 * activity instance.
 */
package com.solnonia.hos_integration.dialogs

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import com.solnonia.hos_integration.main.HosEulaActivity
import com.solnonia.hos_integration.util.AsyncTaskManager
import com.solnonia.hos_integration.util.VtAsyncTask
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.AuthenticatorActivity
import com.solnonia.vtlib.authentication.account.AccountCreator
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.viewmodel.ReceiverFactory
import com.solnonia.vtlib.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.dialogs.vbus.VbusConnectionDialogChain
import com.solnonia.vtlib.exceptions.AccountCreationException
import com.solnonia.vtlib.exceptions.VtAuthenticationException
import com.solnonia.vtlib.exceptions.VtTimeoutException
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import com.solnonia.vtlib.model.impl.VtLanguage
import com.solnonia.vtlib.permission.Permission
import com.solnonia.vtlib.permission.PermissionRequester
import com.solnonia.vtlib.permission.PermissionResultListener
import com.solnonia.vtlib.preferences.UserPreferenceDataStore
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider
import com.solnonia.vtlib.provider.dao.VtAccountMapper
import com.solnonia.vtlib.sync.SyncDialog
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.NetworkStatusChecker
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.extensions.minDuration
import org.joda.time.DateTime
import java.io.Serializable
import javax.inject.Inject

/**
 * Each numeric LoginResult code is both the activity result code and the RESULT_CODE extra of the
 * broadcast; 11 is the code the cancel paths produce.
 */
class LoginTaskActivityDialog : AppCompatActivity(), SyncDialog.SyncDialogListener {
    /**
     * Becomes true once startLoginFlow has dispatched a login, and is restored from saved state,
     * so a recreated activity only re-attaches tasks instead of starting a second login.
     */
    private var isAuthenticating: Boolean = false

    private lateinit var accountManager: AccountManager
    /**
     * Shared by LoginTask, which shows it before the background work and dismisses it afterwards,
     * and by setUpAccounts, which replaces it with a new instance.
     */
    private var progressDialog: ProgressDialogFragment? = null

    @Inject
    lateinit var accountGeneral: AccountHelper

    @Inject
    lateinit var accountCreator: AccountCreator

    @Inject
    lateinit var loggedInUserDbHelper: VtAccountMapper

    @Inject
    lateinit var broadcastHandlerFactory: ReceiverFactory

    @Inject
    lateinit var appUtils: AppUtils

    @Inject
    lateinit var userPrefsDbHelper: UserPreferenceProvider

    @Inject
    lateinit var acctPropUtils: AccountPropertyReader

    @Inject
    lateinit var userUtils: UserUtils

    @Inject
    lateinit var networkUtils: NetworkStatusChecker

    @Inject
    lateinit var devicePrefs: VtDevicePreferences

    private lateinit var permissionHelper: PermissionRequester

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locking the current orientation keeps rotation from recreating the activity while a
        // login or sync is running.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        VtApplication.instance.appComponent.activityComponentBuilder().build().inject(this)
        accountManager = AccountManager.get(this)
        permissionHelper = PermissionRequester(this)
        // After recreation, a progress fragment left under this tag is reused; otherwise a new
        // non-cancelable one is made.
        progressDialog = supportFragmentManager.findFragmentByTag("ProgressDialog")
                as? ProgressDialogFragment

        if (progressDialog == null)
            progressDialog = ProgressDialogFragment.companion.newInstance(
                null, getString(R.string.login_authenticate_message),
                false
            )

        // A null bundle on a first launch yields false, so the flow starts fresh.
        isAuthenticating = savedInstanceState?.getBoolean(ARGUMENT_KEY_IS_AUTHENTICATING, false) ?: false

        // The flow starts only once both permission groups are held; a denial ends the activity
        // through handleLoginResult with code 16.
        if (PermissionRequester.hasPermission(this, Permission.Storage)
            && PermissionRequester.hasPermission(this, Permission.Location)
        ) {
            startLoginFlow()
        } else {
            permissionHelper.requestPermissions(
                arrayOf(Permission.Storage, Permission.Location),
                REQUEST_CODE_REQUIRED_PERMISSIONS,
                object : PermissionResultListener {
                    override fun onPermissionsGranted(requestCode: Int, vtPermissions: List<Permission>) {
                        startLoginFlow()
                    }

                    override fun onPermissionsDenied(requestCode: Int, vtPermissions: List<Permission>) {
                        handleLoginResult(
                            this@LoginTaskActivityDialog,
                            LoginResult(16, "Important permissions was denied", null)
                        )
                    }
                }
            )
        }
    }

    /**
     * Runs the pre-login checks in order: EULA, then network, then co-driver mode, then the
     * supplied credentials. The EULA and network exits return before isAuthenticating is set, so
     * both can be retried later: the EULA path after its result comes back, the network path on a
     * new launch.
     */
    private fun startLoginFlow() {
        if (!isAuthenticating) {
            // This is null when the intent has no extras, and a null value never equals false in
            // the next check.
            val eulaDataPassed = intent.extras?.getBoolean("HOS_SHOW_EULA", false)
            // The EULA counts as accepted when the app reports it has not been shown, or when the
            // caller explicitly passes HOS_SHOW_EULA=false.
            if (!appUtils.isEulaShown || eulaDataPassed == false) {
                devicePrefs.eulaAccepted = true
            }

            if (!devicePrefs.eulaAccepted) {
                val eulaIntent = Intent(this, HosEulaActivity::class.java)
                startActivityForResult(eulaIntent, REQUEST_CODE_ACCEPT_EULA)
                return
            }

            // Without a network connection the flow stops with code 13, before any credentials are
            // read.
            if (!networkUtils.isNetworkConnected) {
                handleLoginResult(
                    this,
                    LoginResult(
                        13,
                        getString(R.string.error_authentication),
                        null
                    )
                )
                return
            }

            // When adding a co-driver, the authenticator screen opens with no prefilled user, and
            // any credential extras are ignored.
            if (intent.extras?.getBoolean("is_add_codriver", false) == true) {
                startAuthenticator(null, null)
                return
            }

            // Missing extras become empty strings, and surrounding spaces are trimmed before the
            // emptiness checks below.
            val userId = (intent.extras?.getString("HOS_USER_ID", "") ?: "").trim()
            val domain = (intent.extras?.getString("HOS_DOMAIN", "") ?: "").trim()

            // The account name is built as userId@domain; for example, "driver7" and "depot" give
            // "driver7@depot".
            val userName = "$userId@$domain"
            val password = (intent.extras?.getString("HOS_PASSWORD", "") ?: "").trim()

            // An absent HOS_LANGUAGE gives "", which valueOf rejects. The IllegalArgumentException
            // is only logged, and the stored language is left unchanged.
            intent.extras?.getString("HOS_LANGUAGE", "")?.let {
                try {
                    val vtLanguage = VtLanguage.valueOf(it)
                    devicePrefs.appVtLanguage = vtLanguage
                } catch (exception: IllegalArgumentException) {
                    Log.e("LoginTaskActivityDialog", "Unable to parse VtLanguage from string $it")
                }
            }

            // Both the ID and the domain must be non-empty; otherwise the result is code 18. An
            // account that already exists under the built name gives code 17.
            if (userId.isNotEmpty() && domain.isNotEmpty()) {
                if (isUserLoggedIn(userName)) {
                    val alreadyLoggedIn = resources.getString(R.string.login_already_logged_in)
                    handleLoginResult(
                        this,
                        LoginResult(17, alreadyLoggedIn, null)
                    )
                } else {
                    // With no password, the authenticator screen opens prefilled with the user and
                    // domain. With a password, the account is created directly in LoginTask.
                    if (password.isEmpty()) {
                        startAuthenticator(userId, domain)
                    } else {
                        startLoginTask(userName, password)
                    }
                }
            } else {
                val msg = resources.getString(R.string.login_user_id_required)
                handleLoginResult(this, LoginResult(18, msg, null))
            }

            // This is set even when the branch above already reported a failure.
            isAuthenticating = true
        }
        // Runs on every call, including after recreation, so a LoginTask still in flight reports
        // to this instance.
        AsyncTaskManager.getInstance().attach(this)
    }

    /**
     * The EULA result restarts the flow, which skips the EULA now that it is marked accepted. The
     * authenticator result leads to the sync dialog. Declining either one reports code 11.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_ACCEPT_EULA -> {
                if (resultCode == Activity.RESULT_OK) {
                    devicePrefs.eulaAccepted = true
                    startLoginFlow()
                } else {
                    handleLoginResult(
                        this,
                        LoginResult(
                            11,
                            getString(R.string.login_canceled),
                            null
                        )
                    )
                }
            }
            REQUEST_CODE_LOGIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The authenticator returns the created account's name. If no account matches
                    // it, nothing further happens.
                    val accountName = data?.extras?.getString(AccountManager.KEY_ACCOUNT_NAME, "")
                    val account = accountGeneral.getAccountByName(accountName)
                    if (account != null) {
                        // RESULT_OK is set early, before the sync, and the final result set by
                        // handleLoginResult replaces it.
                        setResult(Activity.RESULT_OK)
                        showAccountSync(account)
                    }
                } else {
                    handleLoginResult(
                        this,
                        LoginResult(
                            11,
                            getString(R.string.login_canceled),
                            null
                        )
                    )
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Detaching here makes a running LoginTask drop its activity reference until startLoginFlow
     * attaches again.
     */
    override fun onPause() {
        super.onPause()
        AsyncTaskManager.getInstance().detach()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Persists the guard flag so onCreate can restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(ARGUMENT_KEY_IS_AUTHENTICATING, isAuthenticating)
        super.onSaveInstanceState(outState)
    }

    /**
     * Both completion and dismissal of the sync continue into account setup with the synced
     * accounts.
     */
    override fun onSyncComplete(accounts: ArrayList<Account>) {
        setUpAccounts(accounts)
    }

    override fun onSyncDismissed(accounts: ArrayList<Account>) {
        setUpAccounts(accounts)
    }

    /**
     * A cancelled sync sends the user back to a blank authenticator screen, whose result returns
     * through REQUEST_CODE_LOGIN.
     */
    override fun onSyncCancelled(accounts: ArrayList<Account>) {
        startAuthenticator(null, null)
    }

    /**
     * Null userId and domain are stored as null extras, which leaves the authenticator fields
     * unfilled.
     */
    private fun startAuthenticator(userId: String?, domain: String?) {
        val options = Bundle()
        options.putString("HOS_USER_ID", userId)
        options.putString("HOS_DOMAIN", domain)
        options.putString("ACCOUNT_TYPE", resources.getString(R.string.account_type))
        val intent = Intent(this, AuthenticatorActivity::class.java)
        intent.putExtras(options)
        startActivityForResult(intent, REQUEST_CODE_LOGIN)
    }

    /**
     * The selection work reads and writes stores and accounts, so it runs on an AsyncTask executor
     * thread. The progress dialog is dismissed back on the UI thread once the work returns.
     */
    private fun setUpAccounts(accountList: ArrayList<Account>) {
        progressDialog = ProgressDialogFragment.companion.newInstance(null, getString(R.string.setting_up_accounts), false)
        progressDialog?.show(supportFragmentManager)

        AsyncTask.execute {
            selectAccountAndFinish(accountList)
            runOnUiThread { progressDialog?.dismissDialog() }
        }
    }

    /**
     * Runs off the main thread. The failure paths reach handleLoginResult, which moves dialog work
     * onto the UI thread.
     */
    private fun selectAccountAndFinish(accounts: ArrayList<Account>) {
        // A non-empty list is expected, and only its first account is used.
        val solnoniaAccount = accounts[0]

        val userId = accountGeneral.getUserId(solnoniaAccount)
        val userPrefDataStore = UserPreferenceDataStore(
            userId,
            userPrefsDbHelper
        )

        val userPresUtil = UserPreferenceUtil(
            resources,
            acctPropUtils,
            userPrefDataStore
        )

        // The co-driver permission is checked only when the intent explicitly has
        // is_add_codriver=false. With no extras, the comparison is null == false, which is false,
        // so the check is skipped.
        if (intent.extras?.getBoolean("is_add_codriver", false) == false
            && !userUtils.isCoDriverAllowed(userPresUtil)
        ) {
            handleLoginResult(
                this,
                LoginResult(
                    14,
                    getString(R.string.error_co_driver_login_message),
                    null
                )
            )
            return
        }

        // An AccountCreationException from the unidentified-driver account ends the flow with code
        // 14 and the exception message, before any session is added.
        try {
            createAccountIfNeeded(solnoniaAccount, userPresUtil)
        } catch (creationException: AccountCreationException) {
            handleLoginResult(
                this,
                LoginResult(
                    14,
                    creationException.message,
                    null
                )
            )
            return
        }

        // The account becomes a session in the app state. The success path in handleLoginResult
        // reads the foreground session from this same state.
        val userSessionMgr = VtApplication.appState(this)
        userSessionMgr.addSession(solnoniaAccount.name)

        // The vehicle switch happens only if either vehicle extra is present. A missing ID is
        // forwarded as -1.
        if (intent.hasExtra("HOS_SV_VEHICLE_NAME")
            || intent.hasExtra("HOS_SV_VEHICLE_ID")
        ) {
            val switchVehicleIntent = Intent("com.solnonia.intent.action.HOS_SWITCH_VEHICLE")
                .putExtra("HOS_SV_VEHICLE_NAME", intent.getStringExtra("HOS_SV_VEHICLE_NAME"))
                .putExtra("HOS_SV_VEHICLE_ID", intent.getLongExtra("HOS_SV_VEHICLE_ID", -1))
            // The chain receives this activity's fragment manager before the receiver built from
            // the switch intent executes.
            VbusConnectionDialogChain.getInstanceLazy().setFragmentManager(supportFragmentManager)

            broadcastHandlerFactory.createReceiver(switchVehicleIntent)?.execute()
        }

        handleLoginResult(
            this,
            LoginResult(
                Activity.RESULT_OK,
                getString(R.string.login_successfully),
                null
            )
        )
    }

    /**
     * An unidentified-driver account is added only when the user's preferences require trailer
     * inspection and no such account exists yet. Repeated logins therefore do not add duplicates.
     */
    private fun createAccountIfNeeded(
        account: Account,
        userPrefUtil: IUserPreferenceUtil
    ) {
        if (userPrefUtil.isRequireTrailerInspection &&
            accountGeneral.unidentifiedDriverAccount == null
        ) {

            val authTokenType = resources.getString(R.string.account_type)
            val fullAccessTokenType = "Full access"
            accountCreator.addUnidentifiedDriverAccount(
                account,
                authTokenType,
                fullAccessTokenType
            )
        }
    }

    /**
     * Turns a LoginResult into the end of the flow. Success and cancel always broadcast, set the
     * result and finish. Other codes show LoginFailedDialog when there is an activity and
     * HOS_SHOW_LOGIN_FAILED_DIALOG is not false; otherwise they finish the same way.
     */
    private fun handleLoginResult(srcActivity: AppCompatActivity?, loginResult: LoginResult) {
        val resultCode = loginResult.resultCode
        val resultMsg = loginResult.resultDesc
        val resultIntent = loginResult.resultIntent

        when (resultCode) {
            Activity.RESULT_OK -> {
                val algorithm = VtApplication.appState(this).getForegroundSession().getHosAlgorithm()
                val now = DateTime.now()
                val currentDaily = algorithm.getDailyAt(now)
                // The available shift time is the smaller of the driving-span and off-duty-span
                // time left. For example, 5h and 3h left give 3h.
                val shiftAvailable = minDuration(
                    algorithm.getDrivingSpan(now, currentDaily).left,
                    algorithm.getOffDutySpan(now, currentDaily).left
                )
                // The available drive time is further capped by the on-duty span. Continuing the
                // example, 2h of on-duty time left gives a drive time of 2h.
                val driveAvailable = minDuration(
                    shiftAvailable,
                    algorithm.getOnDutySpan(now, currentDaily).left
                )

                resultIntent.putExtra("HOS_EXTRA_AVAILABLE_SHIFT", shiftAvailable.toString())
                resultIntent.putExtra("HOS_EXTRA_AVAILABLE_DRIVE", driveAvailable.toString())

                // The result intent is both broadcast to listeners and returned as the activity
                // result, so callers using either route get the same extras.
                sendBroadcast(resultIntent)
                setResult(resultCode, resultIntent)
                finish()
            }
            // A cancellation never shows the failure dialog.
            11 -> {
                sendBroadcast(resultIntent)
                setResult(resultCode, resultIntent)
                finish()
            }

            else -> {
                // The flag defaults to true, so the dialog is shown unless the caller opts out.
                val showLoginFailedDialog = intent.extras?.getBoolean("HOS_SHOW_LOGIN_FAILED_DIALOG", true) == true

                // On this branch the activity is not finished directly. LoginFailedDialog calls
                // onBackPressed when it is dismissed, which closes the activity. srcActivity is
                // null when LoginTask finishes while detached.
                if (srcActivity != null && showLoginFailedDialog) {
                    srcActivity.runOnUiThread {
                        val dialog = LoginFailedDialog.newInstance(resultMsg)
                        srcActivity.supportFragmentManager.beginTransaction().add(dialog, LoginFailedDialog.LOGIN_FAILED_DIALOG_TAG).commit()
                        srcActivity.supportFragmentManager.executePendingTransactions()
                    }
                } else {
                    sendBroadcast(resultIntent)
                    setResult(resultCode, resultIntent)
                    finish()
                }
            }
        }
    }

    /**
     * The first-login marker is cleared before a sync of user preferences only is shown. Its
     * callbacks return to onSyncComplete, onSyncDismissed or onSyncCancelled.
     */
    private fun showAccountSync(account: Account) {
        if (isFirstLogin(account)) {
            accountManager.setUserData(account, "SOLNONIA_FIRST_LOGIN", "false")
        }
        val syncDialog = SyncDialog.newInstance(
            account,
            RequestType.INCREMENTAL_SYNC,
            SyncObjectType.USER_PREFERENCE,
            false,
            true,
            true
        )

        supportFragmentManager.beginTransaction()
            .add(syncDialog, SyncDialog.logoutTag)
            .commit()
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * A missing user-data entry counts as "false", so only an explicit "true" makes this a first
     * login.
     */
    private fun isFirstLogin(account: Account): Boolean {
        return (accountManager.getUserData(account, "SOLNONIA_FIRST_LOGIN") ?: "false") == "true"
    }

    /**
     * Checks whether an account with the built userId@domain name is already stored.
     */
    private fun isUserLoggedIn(userName: String): Boolean {
        return loggedInUserDbHelper.hasAccount(userName)
    }

    /**
     * Bundles everything createAccount needs, so LoginTask captures it once at construction.
     */
    private data class LoginTaskArgs(
        val username: String,
        val password: String,
        val accountType: String,
        val authTokenType: String
    )

    /**
     * The token type is fixed to "Full access", which is the same string createAccountIfNeeded
     * uses.
     */
    @Suppress("SameParameterValue")
    private fun startLoginTask(userId: String, password: String) {
        val accountType = resources.getString(R.string.account_type)
        val authTokenType = "Full access"

        val loginTaskArgs = LoginTaskArgs(userId, password, accountType, authTokenType)
        val loginTask = LoginTask(loginTaskArgs, this)

        AsyncTaskManager.getInstance().addTask(this, loginTask)
        loginTask.execute()
    }

    /**
     * The task is registered with AsyncTaskManager before it runs. Through attachActivity and
     * detachActivity, the manager swaps the activity reference across pauses and recreation.
     */
    private inner class LoginTask(private val loginTaskArgs: LoginTaskArgs, private var activity: AppCompatActivity?) : VtAsyncTask<Void, Void, Intent>() {

        override fun onPreExecute() {
            progressDialog?.show(supportFragmentManager)
        }

        /**
         * Always returns an Intent: on success it carries the account name and type, and on
         * failure a serialized LoginResult under KEY_LOGIN_RESULT.
         */
        override fun doInBackground(vararg params: Void): Intent {
            return createAccountInBackground(*params)
        }

        override fun onPostExecute(authResult: Intent) {
            handleLoginResultIntent(authResult)
        }

        /**
         * Runs on the worker thread. The network login and account creation happen inside
         * createAccount.
         */
        protected fun createAccountInBackground(vararg params: Void): Intent {
            return try {
                val account = accountCreator.createAccount(
                    loginTaskArgs.username,
                    loginTaskArgs.password,
                    loginTaskArgs.accountType,
                    loginTaskArgs.authTokenType
                )

                Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
            } catch (creationException: AccountCreationException) {
                // The exception's cause is checked before its message text, so a timeout gives 15
                // even if the message also mentions an unknown error. An unmatched failure gives
                // 10.
                val resultCode = when {
                    creationException.cause is VtAuthenticationException -> {
                        12
                    }
                    creationException.cause is VtTimeoutException -> {
                        15
                    }
                    creationException.localizedMessage.contains("Contact your service provider") -> {
                        14
                    }
                    creationException.localizedMessage.contains("unknown error") -> {
                        16
                    }
                    else -> {
                        10
                    }
                }
                // Pass the failure back so it is handled on the UI thread.
                val exResult =
                    LoginResult(resultCode, creationException.message, null)
                // Logs with the stack trace, while the caller receives only the exception message.
                Log.e(DEBUG_TAG, "Error creating account.", creationException)
                Intent().putExtra(KEY_LOGIN_RESULT, exResult)
            }
        }

        /**
         * Runs on the UI thread after the work. The progress dialog is dismissed first, then a
         * failure is routed to handleLoginResult, or a success continues to the sync dialog.
         */
        @Suppress("DEPRECATION")
        protected fun handleLoginResultIntent(resultIntent: Intent) {
            progressDialog?.dismissDialog()
            if (resultIntent.hasExtra(KEY_LOGIN_RESULT)) {
                val solnoniaResultCode = resultIntent.getSerializableExtra(KEY_LOGIN_RESULT) as LoginResult
                handleLoginResult(activity, solnoniaResultCode)
            } else {
                val accountName = resultIntent.extras?.getString(AccountManager.KEY_ACCOUNT_NAME)
                val account = accountGeneral.getAccountByName(accountName)
                if (account != null) {
                    setResult(Activity.RESULT_OK)
                    showAccountSync(account)
                }
            }
            // The task unregisters itself last, so the manager no longer re-attaches it to later
            // activity instances.
            AsyncTaskManager.getInstance().removeTask(this)
        }

        /**
         * Called by AsyncTaskManager, with the current instance on attach and to clear the
         * reference on pause.
         */
        override fun attachActivity(activity: Activity) {
            this.activity = activity as AppCompatActivity
        }

        override fun detachActivity() {
            this.activity = null
        }
    }

    /**
     * Carries a code and description and builds the broadcast intent from them right away. Every
     * call shown here passes a null bundle.
     */
    private inner class LoginResult(
        val resultCode: Int,
        val resultDesc: String?,
        bundle: Bundle?
    ) : Serializable {
        /**
         * Listeners read the outcome from the RESULT_CODE and RESULT_DESC extras under the
         * HOS_LOGIN_RESULT action.
         */
        val resultIntent: Intent = Intent("com.solnonia.intent.action.HOS_LOGIN_RESULT")
            .putExtra("RESULT_CODE", resultCode)
            .putExtra("RESULT_DESC", resultDesc)
            .apply {
                if (bundle != null) {
                    putExtras(bundle)
                }
            }
    }

    /**
     * The three request codes must stay distinct, because onActivityResult and the permission
     * callback route results by them.
     */
    companion object {
        private val DEBUG_TAG: String = LoginTaskActivityDialog::class.java.name
        private const val KEY_LOGIN_RESULT = "KEY_LOGIN_RESULT"
        private const val ARGUMENT_KEY_IS_AUTHENTICATING = "isAuthenticating"
        private const val REQUEST_CODE_REQUIRED_PERMISSIONS = 1
        private const val REQUEST_CODE_ACCEPT_EULA = 2
        private const val REQUEST_CODE_LOGIN = 3
    }

    /**
     * Shows the failure message with an OK button. Any dismissal closes the hosting activity.
     */
    class LoginFailedDialog : AppCompatDialogFragment() {

        companion object {

            private const val ARG_ERROR_MESSAGE = "errorMessage"

            const val LOGIN_FAILED_DIALOG_TAG = "LoginFailedDialog"

            /**
             * The message travels in the arguments bundle, so it survives the fragment being
             * recreated.
             */
            fun newInstance(errorMessage: String?): LoginFailedDialog {
                val bundle = Bundle()
                bundle.putString(ARG_ERROR_MESSAGE, errorMessage)
                val dialog = LoginFailedDialog()
                dialog.arguments = bundle
                return dialog
            }
        }

        /**
         * A null or missing message falls back to the generic error_occurred string, because
         * Bundle.getString returns the default for a null value too.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val alertDialog = AlertDialog.Builder(activity)
                .setTitle(getString(R.string.error_login_failed))
                .setMessage(arguments?.getString(ARG_ERROR_MESSAGE, getString(R.string.error_occurred)))
                .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.cancel()
                }
                .create()
            return alertDialog
        }

        /**
         * Pressing back on the host activity ends the login flow once the user has seen the error.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            activity?.onBackPressed()
        }
    }
}
