/*
 * Shows a themed dialog asking for one or more comma-separated recipient addresses, then uploads
 * either certified daily log PDFs or one DVIR report PDF to a server endpoint along with form
 * fields. onCreate takes its dependencies from the application component and reads the record ids
 * and prefilled recipients from the intent or saved state. onStart builds the dialog and validates
 * the input when OK is pressed. The send methods look up records and files and run the HTTP post
 * on an IO thread, then show the outcome in a toast on the main thread. The address field is read
 * both during validation and again inside the background callables.
 */
package com.solnonia.vtlib.activities

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.google.common.base.Optional
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.network.VtHttpClient
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.provider.dvir.DvirDbHelper
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.vtlib.util.DateParser
import com.solnonia.vtlib.util.EmailUtil
import com.solnonia.vtlib.util.FileStorageUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SendEmailActivityDialog : AppCompatActivity() {

    private val TAG = SendEmailActivityDialog::class.java.simpleName

    private lateinit var appState: UserSessionManager
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var driverDailyDbHelper: DriverDailyProvider
    private lateinit var dvirDbHelper: DvirDbHelper
    private lateinit var emailUtil: EmailUtil
    private lateinit var okHttpHelper: VtHttpClient
    private lateinit var userPrefs: IUserPreferenceUtil
    private lateinit var emailSendTo: String
    private lateinit var driverDailyIds: LongArray
    /**
     * -1 means no DVIR was passed; sendDvir runs whenever driverDailyIds is empty, whatever this
     * value is.
     */
    private var dvirId = -1L
    private lateinit var dialog: AlertDialog

    private lateinit var emailAddressET: TextView

    private lateinit var dialogActivityLayoutInflater: LayoutInflater

    /**
     * Keys for the saved-instance bundle only, unlike the form field names below, which are sent
     * with the upload.
     */
    private val keyOldConfigOrientation = "KEY_OLD_CONFIG_ORIENTATION"
    private val keyPreviousEmailAddresses = "KEY_PREVIOUS_EMAIL_ADDRESSES"

    private val keyEmailAddress = "email-address"
    private val keyUserId = "user-id"
    private val keyAppName = "app-name"
    private val keyLogDate = "log-date"
    private val keyDvirTimestamp = "dvir-timestamp"
    private val keyDvirType = "dvir-type"


    data class ErrorMessageModel(val errorMessage: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * Requested before super.onCreate, since window features must be set before the window
         * content is created.
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        val appComponent = VtApplication.instance.appComponent
        appState = appComponent.userSessionManager
        devicePrefs = appComponent.devicePreferences
        driverDailyDbHelper = appComponent.driverDailyProvider
        dvirDbHelper = appComponent.dvirDbHelper
        emailUtil = appComponent.emailUtil
        okHttpHelper = appComponent.vtHttpClient
        userPrefs = appState.getForegroundSession().userPreferences

        if (savedInstanceState != null) {
            // Restores what the user had typed, which may differ from the original intent extra.
            emailSendTo = savedInstanceState.getString(keyPreviousEmailAddresses, "")

            // changingConfigurations is saved as a bitmask, so only the orientation bit is tested;
            // a saved value of CONFIG_ORIENTATION|CONFIG_SCREEN_SIZE matches and recreates the
            // activity.
            if ((savedInstanceState.getInt(keyOldConfigOrientation) and ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) {
                recreate()
            }
        } else {
            emailSendTo = intent?.getStringExtra("EXTRA_EMAIL_SEND_TO") ?: ""
        }

        /**
         * These are read from the intent even on restore, so a missing extra yields an empty array
         * or -1 rather than a crash.
         */
        driverDailyIds = intent?.getLongArrayExtra("EXTRA_DRIVER_DAILY_IDS") ?: LongArray(0)
        dvirId = intent?.getLongExtra("EXTRA_DVIR_ID", -1) ?: -1
        setupLayoutInflater()

    }

    @SuppressLint("InflateParams")
    override fun onStart() {
        super.onStart()
        // Inflated with the themed inflater from setupLayoutInflater and no parent, which is why
        // the InflateParams lint warning is suppressed.
        val rootView = dialogActivityLayoutInflater.inflate(R.layout.dialog_send_email, null)

        emailAddressET = rootView.findViewById(R.id.emailAddressET)
        emailAddressET.text = emailSendTo

        dialog = AlertDialog.Builder(this)
                .setTitle(R.string.send_email_title)
                .setView(rootView)
                .create()

        // Only the two buttons close the flow; a tap outside leaves the dialog up.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        rootView.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            finish()
        }

        rootView.findViewById<Button>(R.id.okBtn).setOnClickListener {
            val emails = emailAddressET.text.toString().split(",")
                    .filter { !it.isBlank() }

            if (emails.isEmpty()) {
                emailAddressET.error = getString(R.string.error_empty_recipient)
                emailAddressET.requestFocus()
                return@setOnClickListener
            }

            val invalidEmail = emails.firstOrNull { !emailUtil.isValidEmail(it) }
            if (invalidEmail != null) {
                emailAddressET.error = getString(R.string.error_invalid_recipient)
                emailAddressET.requestFocus()
                return@setOnClickListener
            }

            when {
                // A non-empty daily id list takes priority; otherwise the DVIR path is used.
                driverDailyIds.isNotEmpty() -> sendDriverDailies()
                else -> sendDvir()
            }

            // The send only subscribes, so this toast appears at once and the activity finishes
            // while the upload may still be running; the result toast comes later from
            // doOnSuccess.
            Toast.makeText(this@SendEmailActivityDialog, getString(R.string.send_email_message), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.putString(keyPreviousEmailAddresses, emailAddressET.text.toString())
        // The typed text and the config-change mask saved here are read back by onCreate.
        outState?.putInt(keyOldConfigOrientation, changingConfigurations)
    }

    override fun onStop() {
        super.onStop()
        // onStart creates a new dialog each time, so the current one is dismissed here so it is
        // not left showing.
        dialog.dismiss()
    }

    private fun setupLayoutInflater() {
        val currentTheme = devicePrefs.themeResId
        val currentFontStyle = devicePrefs.fontStyleResId

        // The theme resource applies only to the inflater's wrapper, while the font style is
        // forced onto the activity's own theme.
        val tempWrapper = ContextThemeWrapper(this, currentTheme)
        theme.applyStyle(currentFontStyle, true)
        dialogActivityLayoutInflater = LayoutInflater.from(tempWrapper)
    }

    private fun sendDriverDailies() {
        Single.fromCallable(Callable {
            // An absent Optional means success; a present one carries the message to show the
            // user.
            val defaultRetVal = Optional.absent<ErrorMessageModel>()
            val liveJsonPost = hashMapOf(
                    Pair(keyUserId, userPrefs.userServerId.toString()),
                    Pair(keyEmailAddress, emailAddressET.text.toString()),
                    Pair(keyAppName, getString(R.string.app_name))
            )

            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            val dateStrings = ArrayList<String>(driverDailyIds.size)

            driverDailyIds.forEach { dailyId ->
                val driverDaily = driverDailyDbHelper.findById(dailyId) as IDriverDaily? ?: throw RuntimeException("$TAG daily")
                val file = FileStorageUtils.getDailyLogFile(this, driverDaily)

                // The date is recorded before the file check, but a missing PDF returns early, so
                // nothing is uploaded for any id in that case.
                dateStrings.add(driverDaily.localDate.toString())

                if (!file.exists()) {
                    val errorMsg = String.format(getString(R.string.error_no_pdf_found_for_certified_log), driverDaily.localDate)
                    return@Callable Optional.of(ErrorMessageModel(errorMsg))
                }

                // Each part is named after its file. For example, two ids whose files both exist
                // give two parts and a log-date field holding both local dates joined by a comma.
                builder.addFormDataPart(file.name, file.name, RequestBody.create(VtHttpClient.pdfMediaType, file))
            }

            liveJsonPost[keyLogDate] = dateStrings.joinToString(",")
            val call = okHttpHelper.newPdfPostCall(
                    appState.getForegroundSession().account, getString(R.string.api_certified_log_send_email), builder.build(), liveJsonPost)

            // The response body is closed without being read. Exceptions thrown by executeCall
            // reach onErrorReturn.
            okHttpHelper.executeCall(call).body()?.close()

            return@Callable defaultRetVal

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    Log.e(TAG, "Unknown error has occurred sending email", it)

                    Crashlytics.logException(VtReportErrorException("$TAG:  Unknown error has occurred sending email", it))
                    Optional.of(ErrorMessageModel("Unknown error has occurred sending email"))
                }
                .doOnSuccess {
                    // A present value holds either a missing-file message or the generic error.
                    val message = if (it.isPresent) {
                        it.get().errorMessage
                    } else {
                        getString(R.string.email_successfully_sent)
                    }

                    // Runs on the main thread because of observeOn above.
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                }
                .subscribe()


    }

    private fun sendDvir() {
        Single.fromCallable(Callable {
            // A missing DVIR throws ObjectNotFoundException, which ends in the generic error
            // toast.
            val dvir = dvirDbHelper.findById(dvirId) as Dvir? ?: throw ObjectNotFoundException("$TAG DVIR")

            val liveJsonPost = hashMapOf(
                    Pair(keyUserId, userPrefs.userServerId.toString()),
                    Pair(keyEmailAddress, emailAddressET.text.toString()),
                    Pair(keyDvirTimestamp, DateParser.iso8601F.print(dvir.startTime)),
                    Pair(keyDvirType, dvir.inspectionType.getLabel(this).toLowerCase())
            )

            // The report path depends on the foreground session's account name as well as the
            // DVIR.
            val pdfFile = FileStorageUtils.getDvirReportFile(this, dvir, appState.getForegroundSession().accountName)

            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            if (pdfFile.exists()) {
                // Unlike the daily path, the single part is always named "file".
                builder.addFormDataPart("file", pdfFile.name, RequestBody.create(VtHttpClient.pdfMediaType, pdfFile))
                val call = okHttpHelper.newPdfPostCall(appState.getForegroundSession().account,
                        getString(R.string.api_dvir_report_send_email), builder.build(), liveJsonPost)

                okHttpHelper.executeCall(call).body()?.close()
                return@Callable Optional.absent<ErrorMessageModel>()
            } else {
                // The message is formatted with the lowercased inspection label taken from
                // liveJsonPost.
                return@Callable Optional.of(ErrorMessageModel(String.format(getString(R.string.error_no_pdf_found_for_certified_dvir), liveJsonPost[keyDvirType])))
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    // This error handling matches sendDriverDailies, so both paths show the same
                    // fallback message.
                    Log.e(TAG, "Unknown error has occurred sending email", it)

                    Crashlytics.logException(VtReportErrorException("$TAG: Unknown error has occurred sending email", it))
                    Optional.of(ErrorMessageModel("Unknown error has occurred sending email"))
                }
                .doOnSuccess {
                    val message = if (it.isPresent) {
                        it.get().errorMessage
                    } else {
                        getString(R.string.email_successfully_sent)
                    }

                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                }
                .subscribe()
    }

    companion object


}
