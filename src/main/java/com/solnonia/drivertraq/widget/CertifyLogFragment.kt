/*
 * Runs the driver's certification of one day's log, from eligibility checks through signature and
 * PDF generation to saving the certified daily. certifyLog first blocks certification while
 * dailies are missing, then may route through a history-suggestions dialog and a go-off-duty
 * prompt before the certify confirmation dialog. Confirming either starts SignatureActivity or
 * goes straight to PDF generation. A retained PdfGenerateFragment reports back through onResult,
 * which fills in the daily's duty totals, saves it and optionally emails it. editDate is shared by
 * every step and must be set before certifyLog runs.
 */
package com.solnonia.drivertraq.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.solnonia.drivertraq.dialogs.GoOffDutyDialogFragment
import com.solnonia.drivertraq.dialogs.HistorySuggestionsDialog
import com.solnonia.hos.gaintime.DutyTimeSummary
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialogWithCheckbox
import com.solnonia.vtlib.dialogs.ConfirmationDialogWithCheckbox.ConfirmationDialogWithCheckboxListener
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.driverevent.OffDutyEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.form.dailylog.PdfGenerateFragment
import com.solnonia.vtlib.signature.SignatureActivity
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.NetworkStatusChecker
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate

class CertifyLogFragment : BaseFragment(),
    ConfirmationDialogWithCheckboxListener, PdfGenerateFragment.ResultListener {

    /**
     * Passed to the certify dialog as its result code and matched against the cookie in onConfirm;
     * the two request codes below tell results apart in onActivityResult.
     */
    private val certifyDialogId = 1
    private val offDutyRequestCode = 2
    private val signatureRequestCode = 3
    private var pdfFragment: PdfGenerateFragment? = null

    /**
     * Set from saved state in onCreate, from arguments in onActivityCreated, or through
     * setEditDate; reading it before any of these throws UninitializedPropertyAccessException.
     */
    private lateinit var editDate: LocalDate
    private lateinit var driverDailyUtil: DriverDailyManager
    private lateinit var networkUtils: NetworkStatusChecker

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Keeps this instance across configuration changes, so pdfFragment and the listener
        // registered on it stay with the same object.
        retainInstance = true
        val fragmentManager = requireFragmentManager()

        // Reuse the retained PDF fragment unless it has lost its target
        var pdfDriverTraqFragment = fragmentManager.findFragmentByTag("pdfDriverTraqFragment") as? PdfGenerateFragment
        if (pdfDriverTraqFragment == null || pdfDriverTraqFragment.targetFragment == null) {
            pdfDriverTraqFragment = PdfGenerateFragment.newInstance(PdfGenerateFragment.GenerationType.CERTIFYING_LOG)
            pdfDriverTraqFragment.setResultListener(this)
            fragmentManager.beginTransaction().add(pdfDriverTraqFragment, "pdfDriverTraqFragment").commit()
        }

        // A reused fragment is not given a new listener here; only a newly created one has
        // setResultListener called on it.
        pdfFragment = pdfDriverTraqFragment
        driverDailyUtil = appComponent.driverDailyManager
        networkUtils = appComponent.networkStatusChecker
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_EDIT_DATE))
            editDate = savedInstanceState.getSerializable(ARG_EDIT_DATE) as LocalDate
    }

    fun setEditDate(editDate: LocalDate) {
        this.editDate = editDate
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreate, so a date from the arguments replaces one restored from saved
        // state.
        editDate = arguments?.getSerializable(ARG_EDIT_DATE) as LocalDate
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(ARG_EDIT_DATE, editDate)
    }

    fun certifyLog() {
        val driverDaily = hosAlg.getDriverDaily(editDate)
        // Certification stops here with an error dialog whenever the session still has missing
        // dailies for this date.
        if (!DriverDailyManager.DriverDailyHelpers.hasNoMissingDailies(userSession, editDate)) {
            MessageDialog.newInstance(
                getString(R.string.error_cannot_certify_log_title),
                getString(R.string.error_cannot_certify_log_message),
                getString(R.string.ok),
                null
            ).show(requireFragmentManager(), null)
            return
        }

        val historicalActivity =
            HosHistoryUtils.hasInactiveChangeRequested(userSession.hosAlgorithm, DateTime.now(), driverDaily)
        // With pending inactive change requests, the flow continues only if the suggestions dialog
        // closes without being dismissed by the user; a user dismissal ends it.
        if (historicalActivity) {
            val dialog = HistorySuggestionsDialog.newInstance()
            dialog.setDismissCallback { _, dismissedByUser ->
                if (!dismissedByUser) {
                    checkOffDuty(driverDaily)
                }
            }
            dialog.show(requireFragmentManager(), HistorySuggestionsDialog::class.java.simpleName)
            Toast.makeText(activity, R.string.dl_accept_edits, Toast.LENGTH_LONG).show()
        } else {
            checkOffDuty(driverDaily)
        }
    }

    private fun checkOffDuty(driverDaily: IDriverDaily) {
        val firstHistory = hosAlg.firstRecord
        // True only when the daily is locked and the first record is either not a generic off-duty
        // type or is a break off-duty. Example: locked daily, first record generic off-duty and
        // not a break, gives false and goes straight to the certify dialog.
        val isStillOnDuty = !(!driverDaily.isLocked ||
                (firstHistory.eventType.isGenericOffDutyType && !HosHistoryUtils.isBreakOffDuty(hosAlg)))
        if (isStillOnDuty) {
            val offDutyDialog = GoOffDutyDialogFragment.newInstance()
            // The target fragment and offDutyRequestCode route the dialog's answer to
            // onActivityResult below.
            offDutyDialog.setTargetFragment(this@CertifyLogFragment, offDutyRequestCode)
            offDutyDialog.show(requireFragmentManager(), "ConfirmOffDuty")
        } else {
            showCertifyDialog()
        }
    }

    private fun showCertifyDialog() {
        val title = getString(R.string.certify_log)
        val message = getString(R.string.certification_message)
        val positiveButtonText = getString(R.string.email_log)
        // The stored email-on-certify preference is passed in the checkbox argument position.
        // onConfirm writes the checkbox state back to the same preference.
        val checkboxText = userPrefs.isEmailLogOnCertify
        val negativeButtonText = getString(R.string.agree)
        val neutralButtonText = getString(R.string.not_ready)

        val dialog =
            ConfirmationDialogWithCheckbox.newInstance(
                title, message, positiveButtonText,
                checkboxText, negativeButtonText,
                neutralButtonText = neutralButtonText, resultCode = certifyDialogId
            )
        dialog.show(childFragmentManager, "CertifyLogDialog")
    }

    private fun sendPdfToFragment() {
        // Only the single edit date is generated; the result comes back through onResult or
        // onError.
        val logDates = listOf(editDate)
        pdfFragment?.generateLogs(logDates)
    }

    private fun notifyDriverDailySuccess() {

        Toast.makeText(appContext,
                appContext.getString(R.string.certify_log_success_message),
                Toast.LENGTH_LONG)
            .show()

        // Reads the preference saved from the checkbox in onConfirm, and reloads the daily for
        // editDate so the email uses the certified object.
        if (userPrefs.isEmailLogOnCertify) {
            val dailyLogsToEmail = ArrayList<IDriverDaily>()
            val driverDaily = hosAlg.getDriverDaily(editDate)
            dailyLogsToEmail.add(driverDaily)
            driverDailyUtil.emailDailyLogs(userSession, dailyLogsToEmail)
        }

    }

    override fun onConfirm(dialog: ConfirmationDialogWithCheckbox, isChecked: Boolean, cookie: Int?) {
        // Confirmations from any dialog without this result code are ignored.
        if (cookie != null && cookie == certifyDialogId) {
            userPrefs.isEmailLogOnCertify = isChecked
            // The signature screen is skipped when the driver's signature (driverSignaturePath) is already
            // stored. In that case the PDF is generated directly.
            val isEditingOnSelf = AppUtils.getSystemProperty(userPrefs.driverSignaturePath) != null
            if (!isEditingOnSelf) {
                startActivityForResult(
                    Intent(activity, SignatureActivity::class.java),
                    signatureRequestCode
                )
            } else {
                sendPdfToFragment()
            }
        }
    }

    /** "Not ready" leaves the log uncertified. */
    override fun onNeutral(fragment: ConfirmationDialogWithCheckbox, isChecked: Boolean, resultCode: Int?) {}

    /**
     * A PDF generation failure shows nothing and leaves the daily uncertified.
     */
    override fun onError(errorMessage: String) {}

    override fun onResult(resultCode: Int, pdfToken: String, editDate: LocalDate) {
        // Any other result code leaves the daily unchanged.
        if (resultCode == Activity.RESULT_OK) {
            val dailyLog = hosAlg.getDriverDaily(editDate)
            val startTime = dailyLog.startTime
            // The summary window ends one step before endTime, so the totals below cover the span
            // from startTime up to just before the daily's end.
            val endTime = dailyLog.endTime.minus(1)
            val util = DutyTimeSummary(hosAlg.histories, startTime, endTime, false)
            val now = DateTime.now()

            dailyLog.isCertified = true
            dailyLog.setPdfToken(pdfToken)
            dailyLog.setCertifyTimestamp(now)
            dailyLog.drivingTime = util.driveTime
            dailyLog.onDutyTime = util.onDutyTime
            dailyLog.offDutyTime = util.offDutyTime
            dailyLog.sleeperTime = util.sleepTime
            // Stores waitingAtWellSiteTime in totalWaitingAtWellSiteHours.
            dailyLog.totalWaitingAtWellSiteHours = util.waitingAtWellSiteTime

            // The updated daily goes through the manager first and is then saved through the
            // provider; notifyDriverDailySuccess runs only after both calls.
            driverDailyUtil.updateDaily(userSession, dailyLog)
            appComponent.driverDailyProvider.save(dailyLog)

            notifyDriverDailySuccess()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == offDutyRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The off-duty record takes its vbus data from the latest sticky VbusDataEvent and
                // its time from now.
                val event = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java)
                val offDutyEvent = OffDutyEvent(
                    userSession, event.vbusData, DateTime.now())
                offDutyEvent.buildDriverHistory()
                // After the driver goes off duty, the flow resumes at the certify dialog without
                // repeating the earlier checks.
                showCertifyDialog()
                Toast.makeText(activity,
                    getString(R.string.status_changed_to_off_duty), Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == signatureRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The signature arrives as a string extra. It is stored as driverSignaturePath
                // before the PDF is requested.
                val extras = data!!.extras
                val signatureBase64 = extras!!.getString("EXTRA_SIGNATURE_RESULT_KEY")
                userPrefs.setDriverSignaturePath(signatureBase64)
                sendPdfToFragment()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(activity, getString(R.string.no_signature_found),
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {

        private val ARG_EDIT_DATE = "editDate"

        /**
         * Stores the date in the arguments bundle under ARG_EDIT_DATE, which onActivityCreated
         * later reads back into editDate.
         */
        fun newInstance(editDate: LocalDate): CertifyLogFragment {
            val fragment = CertifyLogFragment()
            val args = Bundle()
            args.putSerializable(ARG_EDIT_DATE, editDate)
            fragment.arguments = args
            return fragment
        }
    }

}
