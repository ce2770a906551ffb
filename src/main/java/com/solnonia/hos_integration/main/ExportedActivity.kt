/*
 * Receives action intents from other apps and turns each into one HOS screen, dialog or result,
 * answering with a result intent named after the incoming action that carries RESULT_CODE and
 * RESULT_DESC extras. onCreate takes its services from the application's AppComponent and stops
 * with code 1 when nobody is logged in. Otherwise it dispatches the action once through
 * processReceivedIntent, and a saved-state flag stops it from dispatching again after recreation.
 * DVIR actions pass through handleDvirResult and openDvirForm, and their outcome arrives in
 * onActivityResult. Logout goes through dialog and sync callbacks that all end in finishLogout,
 * which reads the stored off-duty flag.
 */
package com.solnonia.hos_integration.main

import android.accounts.Account
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.solnonia.drivertraq.dialogs.HistorySuggestionsDialog
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity
import com.solnonia.hos.model.impl.RestState
import com.solnonia.hos_integration.dashboard.HosDashboardIntegrationActivity
import com.solnonia.hos_integration.dialogs.HosAddExceptionDialog
import com.solnonia.hos_integration.dialogs.HosCycleRecapDialog
import com.solnonia.hos_integration.dialogs.HosGainTimeAtDialog
import com.solnonia.hos_integration.dialogs.HosHistoryChangeDialog
import com.solnonia.hos_integration.dialogs.HosLogoutDialog
import com.solnonia.hos_integration.dialogs.HosTimeRemainingClocksDialog
import com.solnonia.hos_integration.dialogs.HosUncertifiedLogsDialog
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity
import com.solnonia.hos_integration.receivers.AbstractReceiver
import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.LaunchState
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.compliance_tests.MalfunctionListActivity
import com.solnonia.vtlib.compliance_tests.MalfunctionListDialog
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.dialogs.LogoutDialog
import com.solnonia.vtlib.dialogs.vbus.VbusConnectionDialogChain
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.perform.PerformDvirActivity
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.provider.dvir.DvirDbHelper
import com.solnonia.vtlib.sync.SyncDialog
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.NetworkStatusChecker
import org.joda.time.DateTime

/**
 * This activity serves as entry point for the HOS integration actions
 */
class ExportedActivity : AppCompatActivity(), LogoutDialog.LogoutDialogListener, SyncDialog.SyncDialogListener {

    /**
     * Assigned in onCreate only after the logged-in check passes, so on the no-session path these
     * stay unset and must not be read.
     */
    private lateinit var userSession: IUserSession
    private lateinit var networkUtils: NetworkStatusChecker
    private lateinit var equipmentUtil: AssetManager
    private lateinit var dvirDbHelper: DvirDbHelper
    private lateinit var appComponent: AppComponent
    private lateinit var integrationPointsDvirHelper: IntegrationPointsDvirHelper
    private lateinit var appState: UserSessionManager
    /**
     * Set by onLogoutConfirm, kept across recreation by onSaveInstanceState and onCreate, and
     * handed to appState.logout in finishLogout.
     */
    private var shouldCreateOffDutyOnLogout = false

    /**
     * Rebuilt on every read as one Account per logged-in session, in the order getLoggedInSessions
     * returns them; the list is empty when no session exists.
     */
    private val sessionAccounts: ArrayList<Account>
        get() {
            val sessionAccount = ArrayList<Account>()
            for (session: IUserSession in appState.getLoggedInSessions()) {
                sessionAccount.add(session.account)
            }
            return sessionAccount
        }

    /**
     * Reads through userSession, so it is usable only after onCreate has assigned that field.
     */
    private val hosAlgorithm: IHosAlgorithm
        get() = userSession.hosAlgorithm

    private val userPreferenceUtil: IUserPreferenceUtil
        get() = userSession.userPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appComponent = (application as VtApplication).appComponent
        appState = appComponent.userSessionManager
        // Returns before the remaining fields are assigned, reporting result code 1 to the caller.
        if (appState.getLoggedInSessions().isEmpty()) {
            setResult(
                1,
                createResultIntent(1, "No authenticated user")
            )
            finish()
            return
        }

        dvirDbHelper = appComponent.dvirDbHelper
        equipmentUtil = appComponent.assetManager
        integrationPointsDvirHelper = appComponent.integrationPointsDvirHelper
        networkUtils = appComponent.networkStatusChecker
        userSession = appState.getForegroundSession()

        // False on first launch because the bundle is null, and true after onSaveInstanceState. A
        // recreated activity, for example after rotation, therefore does not show a dialog or
        // start a screen a second time; dialogs that were already shown are restored by the
        // fragment manager.
        val isIntentProcessed = savedInstanceState != null &&
                savedInstanceState.getBoolean(ARG_IS_INTENT_PROCESSED, false)

        shouldCreateOffDutyOnLogout = savedInstanceState != null &&
                savedInstanceState.getBoolean(ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT, false)

        if (!isIntentProcessed) processReceivedIntent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_INSPECT) {
            if (resultCode == RESULT_OK) {
                // A missing data intent or a missing extra both give -1. When no DVIR is found for
                // the id, the result description is left empty.
                val dvirId: Long = data?.getLongExtra("EXTRA_DVIR_FINISH_ID", -1) ?: -1
                val dvir = dvirDbHelper.findById(dvirId) as Dvir?
                val status = if (dvir != null) dvir.condition!!.label else ""
                setResult(RESULT_OK, createResultIntent(RESULT_OK, status))
            } else {
                // Any non-OK result from the inspection screen, including the user backing out, is
                // reported as RESULT_CANCELED.
                setResult(RESULT_CANCELED, createResultIntent(RESULT_CANCELED, "DVIR Canceled"))
            }
            // Only the inspection request finishes here; results for other request codes leave the
            // activity open.
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Always true once state is saved, so the next onCreate skips processReceivedIntent.
        outState.putBoolean(ARG_IS_INTENT_PROCESSED, true)
        outState.putBoolean(ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT, shouldCreateOffDutyOnLogout)
        super.onSaveInstanceState(outState)
    }

    private fun createResultIntent(resultCode: Int, resultDesc: String): Intent {
        // For example, the action com.solnonia.intent.action.HOS_LOGOUT produces
        // com.solnonia.intent.action.HOS_LOGOUT_RESULT. A null action becomes the text null_RESULT
        // through the string template.
        val action = getIntent().action
        val resultIntent = Intent("${action}_RESULT")
        resultIntent.putExtra("RESULT_CODE", resultCode)
        resultIntent.putExtra("RESULT_DESC", resultDesc)
        return resultIntent
    }

    private fun processReceivedIntent() {
        val action = getIntent().action
        // Each branch either forwards and finishes at once, or keeps this activity alive behind a
        // dialog. Unknown or null actions finish without setting a result, so the caller receives
        // the default RESULT_CANCELED.
        when (action) {
            "com.solnonia.intent.action.HOS_DVIR" -> {
                // The helper decides from the incoming intent whether a DVIR is opened or an error
                // code and description are returned.
                val dvirResult = integrationPointsDvirHelper.getDvirResult(
                    userSession,
                    getIntent(),
                    appComponent.dvirFormApi
                )
                handleDvirResult(dvirResult)
            }

            "com.solnonia.intent.action.HOS_DASHBOARD" -> {
                val dashIntent = Intent(this, HosDashboardIntegrationActivity::class.java)
                // Copies every extra of the incoming intent to the dashboard.
                dashIntent.putExtras(getIntent())
                startActivity(dashIntent)
                finish()
            }

            "com.solnonia.intent.action.HOS_EXCEPTION" -> {
                // The date is taken in the HOS algorithm's local time, not the device's calendar
                // date.
                val today = hosAlgorithm.toLocalDate(DateTime.now())
                HosAddExceptionDialog.createWithTitleAndDate(getString(R.string.add_exception), today)
                    .show(supportFragmentManager, "HosExceptionDialog")
            }

            "com.solnonia.intent.action.HOS_RECAP" -> {
                HosCycleRecapDialog.newInstance().show(supportFragmentManager, "HOS_CYCLE_RECAP_DIALOG_TAG")
            }

            "com.solnonia.intent.action.HOS_TIME_REMAINING" -> {
                HosTimeRemainingClocksDialog.newInstance().show(supportFragmentManager, "TimeRemainingDialog")
            }

            "com.solnonia.intent.action.HOS_UNCERTIFIED_LOGS_DIALOG" -> {
                val today = hosAlgorithm.toLocalDate(DateTime.now())
                // When nothing is missing, code 110 is both broadcast through AbstractReceiver and
                // set as the activity result, so a caller listening either way is answered.
                if (DriverDailyManager.hasNoMissingDailies(userSession, today)) {
                    AbstractReceiver.broadcastResult(
                        this,
                        -1,
                        action,
                        110,
                        "No logs needs to be certified"
                    )

                    setResult(
                        110, createResultIntent(
                            110, "No logs needs to be certified"
                        )
                    )

                    finish()
                } else {
                    HosUncertifiedLogsDialog.newInstance().show(supportFragmentManager, "HosUncertifiedLogsDialog")
                }
            }

            "com.solnonia.intent.action.HOS_PENDING_HISTORY_CHANGES_DIALOG" -> {
                var noPendingActions = true

                // The flag turns false only when an inactive change request exists for the current
                // daily record.
                val daily = hosAlgorithm.getDailyAt(DateTime.now())
                if (HosHistoryUtils.hasInactiveChangeRequested(hosAlgorithm, DateTime.now(), daily)) {
                    noPendingActions = false
                }

                if (noPendingActions) {
                    AbstractReceiver.broadcastResult(
                        this,
                        -1,
                        action,
                        111,
                        "There are no pending edit requests"
                    )

                    setResult(
                        111, createResultIntent(
                            111, "There are no pending edit requests"
                        )
                    )
                    finish()
                } else {
                    HistorySuggestionsDialog.newInstance()
                        .apply {
                            // Dismissing the suggestions dialog finishes this activity; the other
                            // dialog branches register no such callback here.
                            setDismissCallback { _, _ -> finish() }
                            show(
                                this@ExportedActivity.supportFragmentManager,
                                HistorySuggestionsDialog::class.java.simpleName
                            )
                        }
                }
            }

            "com.solnonia.intent.action.HOS_LOG_REVIEW" -> {
                startActivity(Intent(this, RoadsideInspectionStartActivity::class.java))
                finish()
            }

            "com.solnonia.intent.action.HOS_GAIN_TIME" -> {
                HosGainTimeAtDialog.newGainTimeAtDialog().show(supportFragmentManager, "GainTimeAtDialog")
            }

            "com.solnonia.intent.action.HOS_HISTORY_CHANGE_DIALOG" -> {
                // Reads the foreground session again instead of the cached userSession, and uses
                // the event type of the last duty record.
                val eventType = appState.getForegroundSession().hosAlgorithm.lastDutyRecord.eventType
                HosHistoryChangeDialog.createForEventType(eventType).show(
                    supportFragmentManager,
                    "HosHistoryChangeDialog"
                )
            }

            "com.solnonia.intent.action.HOS_MALFUNCTION_EVENTS_DIALOG" -> {
                val malfunctionDialog = MalfunctionListDialog.newInstance(userPreferenceUtil.vehicleAssetId, true)
                malfunctionDialog.show(supportFragmentManager, MalfunctionListDialog::class.java.simpleName)
            }

            "com.solnonia.intent.action.HOS_LOGOUT" -> {
                // The extra defaults to true, so a caller that omits it gets the confirmation
                // dialog.
                val shouldShowLogoutDialog = intent.getBooleanExtra("HOS_SHOW_LOGOUT_DIALOG", true)

                if (shouldShowLogoutDialog) {
                    HosLogoutDialog.createForAccount(userSession.account).show(supportFragmentManager, "LogoutDialog")
                } else {
                    val accounts = sessionAccounts

                    // Without a network the logout is not attempted; the caller gets code 13.
                    if (!networkUtils.isNetworkConnected()) {
                        setResult(
                            13,
                            createResultIntent(13, "Logout failed. No network connection.")
                        )
                        finish()
                    } else {
                        // Shown under SyncDialog.logoutTag; finishLogout later checks for that tag
                        // to decide whether to really log out. Every sync outcome arrives through
                        // the SyncDialogListener callbacks below.
                        SyncDialog.newInstance(accounts, RequestType.INCREMENTAL_SYNC, null, true, false, true)
                            .show(
                                supportFragmentManager,
                                SyncDialog.logoutTag
                            )
                    }
                }
            }

            "com.solnonia.intent.action.HOS_MANUAL_VBUS_CONNECTION_DIALOG" -> {
                val vehicle = equipmentUtil.findAssetForSession(userSession)
                // With no asset found for the session, code 115 is returned and no connection is
                // attempted.
                if (vehicle == null) {
                    setResult(
                        115,
                        createResultIntent(115, "The driver is not connected to a vehicle")
                    )
                    finish()
                } else {
                    VbusConnectionDialogChain
                        .getInstanceLazy()
                        .setFragmentManager(supportFragmentManager)
                        .selectDeviceAndConnect(this, vehicle)
                }
            }

            "com.solnonia.intent.action.HOS_MALFUNCTIONS_LIST_DIALOG" -> {
                val malfunctionIntent = Intent(this, MalfunctionListActivity::class.java)
                // True selects the malfunction list. This branch leaves the activity running after
                // starting the list, unlike the diagnostic branch below.
                malfunctionIntent.putExtra(MalfunctionListActivity.getMalfunctionExtra(), true)
                malfunctionIntent.putExtra(MalfunctionListActivity.getVehicleAssetIdExtra(), userPreferenceUtil.vehicleAssetId)
                startActivity(malfunctionIntent)
            }

            "com.solnonia.intent.action.HOS_DIAGNOSTIC_LIST_DIALOG" -> {
                val malfunctionIntent = Intent(this, MalfunctionListActivity::class.java)
                // False selects diagnostics for the same vehicle asset id.
                malfunctionIntent.putExtra(MalfunctionListActivity.getMalfunctionExtra(), false)
                malfunctionIntent.putExtra(MalfunctionListActivity.getVehicleAssetIdExtra(), userPreferenceUtil.vehicleAssetId)
                startActivity(malfunctionIntent)
                finish()
            }

            "com.solnonia.intent.action.HOS_VIEW_LOGS_DIALOG" -> {
                startActivity(Intent(this, DriverLogsCardActivity::class.java))
                finish()
            }

            else -> finish()
        }
    }

    /**
     * A DVIR from the helper opens the form; otherwise the helper's own code and description are
     * returned unchanged.
     */
    private fun handleDvirResult(dvirResult: IntegrationPointsDvirHelper.IntegrationPointsDvir) {
        val dvir = dvirResult.dvir
        if (dvir != null) {
            openDvirForm(dvir)
        } else {
            setResult(dvirResult.resultCode, createResultIntent(dvirResult.resultCode, dvirResult.resultDesc))
            finish()
        }
    }

    /**
     * A null DVIR ends with code 51; a DVIR ends in PerformDvirActivity with its result routed
     * back to onActivityResult.
     */
    private fun openDvirForm(dvir: Dvir?) {
        if (dvir == null) {
            setResult(51, createResultIntent(51, "DVIR not found"))
            finish()
            return
        }

        // Only a NOT_STARTED DVIR gets a start time, moves to IN_PROGRESS and is marked DIRTY
        // before saving. Reopening one that is already in progress keeps its original start time.
        if (dvir.status == DvirStatus.NOT_STARTED) {
            dvir.startTime = DateTime.now()
            dvir.status = DvirStatus.IN_PROGRESS
            dvir.restState = RestState.DIRTY
            dvirDbHelper.save(dvir)
        }

        val dvirIntent = Intent(this, PerformDvirActivity::class.java)
        dvirIntent.putExtra("dvirId", dvir.id)
        startActivityForResult(dvirIntent, REQUEST_CODE_INSPECT)
    }

    override fun onLogoutConfirm(
        dialog: DialogFragment,
        accountToLogout: ArrayList<Account>,
        shouldCreateOffDutyOnLogout: Boolean
    ) {
        // Stored before the logout flow starts so finishLogout can use it later, even after
        // recreation.
        this.shouldCreateOffDutyOnLogout = shouldCreateOffDutyOnLogout
        appState.showLogoutDialog(accountToLogout, this)
    }

    /**
     * Completion, dismissal and cancellation of the sync all end the logout the same way.
     */
    override fun onSyncComplete(accounts: ArrayList<Account>) {
        finishLogout(accounts)
    }

    override fun onSyncDismissed(accounts: ArrayList<Account>) {
        finishLogout(accounts)
    }

    override fun onSyncCancelled(accounts: ArrayList<Account>) {
        finishLogout(accounts)
    }

    private fun finishLogout(accountToLogout: ArrayList<Account>) {
        // The logout and the clearing of every notification happen only while the sync dialog with
        // the logout tag is still attached. Without it, the entry screen is restarted and success
        // is reported anyway.
        val syncFragmentIsDeployed = supportFragmentManager.findFragmentByTag(SyncDialog.logoutTag) != null

        if (syncFragmentIsDeployed) {
            appState.logout(accountToLogout, shouldCreateOffDutyOnLogout)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }

        val intent = Intent(this, EntryActivity::class.java)
        intent.putExtra("is_logout_app", true)

        // When the launch flag is unset, the entry screen starts in a fresh task that clears the
        // current one, without animation and without a recents entry.
        if (!LaunchState.isLaunchFlagSet()) {
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            )
        }

        startActivity(intent)

        // RESULT_OK is reported whether or not appState.logout ran above.
        setResult(RESULT_OK, createResultIntent(RESULT_OK, "Logout Successful"))
        finish()
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the return from PerformDvirActivity.
         */
        private const val REQUEST_CODE_INSPECT = 0
        /**
         * Bundle keys written in onSaveInstanceState and read back in onCreate.
         */
        private const val ARG_IS_INTENT_PROCESSED = "ARG_IS_INTENT_PROCESSED"
        private const val ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT = "ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT"
    }
}
