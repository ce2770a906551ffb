/*
 * Generates daily log PDFs in the background while a progress dialog stays up, starting one
 * AsyncTask per date passed to generateLogs. Each task loads that day's driver daily, filters the
 * stored history to its time window, adds a certification record for locked ELD days, and writes
 * the form through writePdf. Results come back on the main thread in onPostExecute. There
 * pendingCount is counted down, the dialog is closed and the batch cancelled at zero, and then
 * success or failure goes to the ResultListener. onAttach must run before generateLogs, because
 * the tasks use the helpers it fills in.
 */
package com.solnonia.vtlib.form.dailylog

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.driverevent.CertifyEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.exceptions.SolnoNiaException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.HosHistoryUtils
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Retained fragment that creates one background PDF task per requested date and reports each
 * result to the listener, keeping its tasks and progress dialog across configuration changes.
 */
class PdfGenerateFragment : BaseFragment() {

    /**
     * These are filled in onAttach from appComponent. Because they are lateinit, reading any of
     * them earlier throws.
     */
    private lateinit var accountGeneral: AccountHelper
    private lateinit var pdfUtil: PdfUtil
    private lateinit var driverDailyUtil: DriverDailyManager
    private lateinit var equipmentUtil: AssetManager

    /**
     * Returns true once all results have been received.
     */
    var isAllDone = false
        private set

    /**
     * Every task started by generateLogs, kept so that dismissAndCancel can reach it.
     */
    private val tasks = ArrayList<AsyncTask<*, *, *>>()

    /**
     * Counts tasks that have not yet reached onPostExecute; once it falls to zero the batch is
     * done.
     */
    private var pendingCount = 0

    /**
     * Null until onActivityCreated runs, so a generateLogs call made before then shows no dialog.
     */
    private var progressDialog: ProgressDialogFragment? = null

    /**
     * Optional. Without it, failures still show a dialog or toast, but no caller hears about
     * results or errors.
     */
    private var resultListener: ResultListener? = null

    private val logTag = PdfGenerateFragment::class.java.simpleName

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var message = getString(R.string.generating_certified_log_pdf)

        // Instances must come from newInstance, which always sets the generation type.
        val args = arguments ?: throw IllegalArgumentException("Arguments are required.")
        // A missing value casts null to a non-null type and throws. Only MISSING_PDF changes the
        // message; the other type keeps the certifying text.
        val genType = args.getSerializable(ARG_GEN_TYPE) as GenerationType
        if (genType == GenerationType.MISSING_PDF) message = getString(R.string.generating_missing_pdf)

        val fm = requireFragmentManager()
        // Reuses a progress dialog still present under this tag, so a recreated fragment does not
        // open a second one.
        progressDialog = fm.findFragmentByTag("ProgressDialog") as ProgressDialogFragment?
        if (progressDialog == null) {
            // The dialog is only built here, not shown. generateLogs shows it.
            progressDialog = ProgressDialogFragment.newInstance(
                "", message
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeping the instance lets running tasks still reach this fragment's fields after the
        // activity is recreated.
        retainInstance = true
        // Reassigned on every attach, including when the retained fragment is attached to a new
        // activity.
        accountGeneral = appComponent.accountHelper
        driverDailyUtil = appComponent.driverDailyManager
        equipmentUtil = appComponent.assetManager
        pdfUtil = appComponent.pdfUtil
    }

    fun setResultListener(listener: ResultListener) {
        resultListener = listener
    }

    fun generateLogs(datetime: List<LocalDate>) {
        // Calling this with an empty list launches no task, so nothing ever sets isAllDone or
        // dismisses the dialog.
        pendingCount = datetime.size
        // For example, three dates set the count to 3, so the batch finishes on the third
        // onPostExecute.
        isAllDone = false
        progressDialog?.show(requireFragmentManager())

        // execute() uses AsyncTask's default serial executor, so the tasks run one after another
        // on a background thread, in list order.
        for (i in 0 until pendingCount) {
            val task = PdfGenerateTask()
            task.execute(datetime[i])
            tasks.add(task)
        }
    }

    override fun onResume() {
        super.onResume()

        // A dismissal that came while paused may not have happened, so it is repeated here once
        // every result has arrived.
        if (isAllDone) progressDialog?.dismissDialog()
    }

    private fun dismissAndCancel() {
        progressDialog?.dismissDialog()
        // Cancels every task ever added, including ones from earlier batches, since the list is
        // never cleared.
        for (task in tasks) task.cancel(true)
    }

    /**
     * From this class, onResult always receives Activity.RESULT_OK as requestCode, and onError
     * receives the localized failure text.
     */
    interface ResultListener {
        fun onResult(requestCode: Int, outFile: String, forDate: LocalDate)

        fun onError(errorMsg: String)
    }

    /**
     * Only chooses the progress message in onActivityCreated. Generation itself does not depend on
     * it.
     */
    enum class GenerationType {
        CERTIFYING_LOG,
        MISSING_PDF
    }

    /**
     * As an inner class, it reads the fragment's hosAlg, appState, userPrefs and appComponent
     * directly and updates pendingCount and isAllDone.
     */
    private inner class PdfGenerateTask : AsyncTask<LocalDate, Void, String?>() {
        /**
         * Placeholder until doInBackground records the date actually processed, which
         * onPostExecute reports back.
         */
        private var lastDate: LocalDate = hosAlg.toLocalDate(DateTime.now())

        override fun doInBackground(vararg params: LocalDate): String? {
            // Only the first date is used, and generateLogs passes exactly one date per task.
            lastDate = params[0]
            val daily = hosAlg.getDriverDaily(params[0])
            // These bounds form the window handed to getFilteredHistory together with the full
            // history list.
            val startTime = daily.startTime
            val endTime = daily.endTime
            val asset = appState.selectedAsset
            // With no selected asset the day is treated as AOBRD, which skips adding the
            // certification record.
            val mode = asset?.regulationMode ?: RegulationMode.AOBRD
            var history = HosHistoryUtils.getFilteredHistory(
                hosAlg.histories,
                startTime,
                endTime,
                true
            )

            // Assumes a sticky VbusDataEvent was already posted; without one the property access
            // throws.
            val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

            if (RegulationMode.ELD == mode) {
                val certificationEvent = CertifyEvent(
                    userSession,
                    vbusData,
                    params[0],
                    DateTime.now()
                )
                val certifyHistory = certificationEvent.buildDriverHistory()

                // The certification record is only added for a locked day. Its created time is
                // moved to the window start so it sorts inside that day.
                if (daily.isLocked && certifyHistory != null) {
                    certifyHistory.createdTime = certifyHistory.windowStart
                    // The list plus operator builds a new list and leaves the filtered one
                    // unchanged.
                    history = history + certifyHistory
                }
            }

            // The DVIR lookup runs outside the try, so an exception thrown here is not caught by
            // the handlers below.
            val dvirs = appComponent.dvirManager.getDvirsForDaily(userPrefs, daily)

            // Only SolnoNiaException and IOException are caught. Each is logged three ways and
            // then falls through to return null.
            try {
                return writePdf(daily, dvirs, history)
            } catch (e: SolnoNiaException) {
                Log.e(logTag, "PDF Generation Failed", e)
                Crashlytics.logException(VtReportErrorException(logTag + ": PDF Generation Failed", e))
                ErrorLogger.logException(e)
            } catch (e: IOException) {
                Log.e(logTag, "PDF Generation Failed", e)
                Crashlytics.logException(VtReportErrorException(logTag + ": PDF Generation Failed", e))
                ErrorLogger.logException(e)
            }

            // Null means generation failed; onPostExecute turns it into the error path.
            return null
        }

        /**
         * A cancelled task gets onCancelled instead of this method and never decrements the count.
         * Example with three tasks: the count goes 2, 1, 0, and cancelling at zero only touches
         * finished tasks, whose cancel() returns false.
         */
        override fun onPostExecute(outFile: String?) {
            // Runs on the main thread, so this count needs no locking. All tasks are cancelled
            // once the last one finishes.
            pendingCount--

            if (pendingCount <= 0) {
                isAllDone = true
                dismissAndCancel()
            }

            // The result is still delivered after the dismissal above, so the last date is
            // reported with the dialog already gone.
            if (outFile == null) {
                showError()
            } else {
                resultListener?.onResult(
                    Activity.RESULT_OK,
                    outFile,
                    lastDate
                )
            }
        }

        /**
         * Runs on the main thread from onPostExecute. Each failed date produces its own dialog or
         * toast and its own onError call.
         */
        private fun showError() {
            val errorMessage = appContext.getString(R.string.error_pdf_generation_failed)
            // A dialog transaction needs a resumed host, so a toast is shown otherwise.
            if (isResumed) {
                ErrorDialogFragment.newInstance(errorMessage)
                    .show(requireFragmentManager(), "PdfErrorDialog")
            } else {
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show()
            }

            resultListener?.onError(errorMessage)
        }

        /**
         * The label mode picks one of two form classes. Both are built with the same daily, DVIRs
         * and history and then given applyLocale().
         */
        @Throws(IOException::class)
        private fun writePdf(
            daily: IDriverDaily, dvirs: List<Dvir>, history: List<IDriverHistory>
        ): String {

            if (userPrefs.pdfLabelMode == PdfFormGenerator.PdfLabelMode.OPTIMIZED) {
                DailyLogForm(appContext, daily, dvirs, history).applyLocale()
            } else {
                DailyLogPdfForm(appContext, daily, dvirs, history).applyLocale()
            }

            // Always returns an empty string, which onPostExecute still treats as success.
            return ""
        }

    }

    companion object {
        private const val ARG_GEN_TYPE = "generationType"

        /**
         * Stores the generation type that onActivityCreated requires. A fragment built any other
         * way fails there.
         */
        fun newInstance(genType: GenerationType): PdfGenerateFragment {
            val f = PdfGenerateFragment()
            val args = Bundle()
            args.putSerializable(ARG_GEN_TYPE, genType)
            f.arguments = args
            return f
        }
    }
}
