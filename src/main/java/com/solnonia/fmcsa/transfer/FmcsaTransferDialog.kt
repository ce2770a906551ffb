/*
 * Lets the user send an ELD output file for the chosen vehicles over Bluetooth, USB, email or a
 * web service, and reports how the transfer ended. A tap on a channel row opens
 * CommentOutputFileDialog with that channel's request code as its target. Its result comes back
 * through onActivityResult, which passes the typed comment to the matching transferVia method.
 * Every channel builds the same FmcsaRecord in buildFmcsaData, which reads the time window and
 * daily fixed in onCreate, so onCreate must run before any transfer. Outcomes go to the optional
 * listener and out as local broadcasts; the Bluetooth channel ends in the web-service upload.
 */
package com.solnonia.fmcsa.transfer

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.fmcsa.eldfile.EldFileWriter
import com.solnonia.fmcsa.eldfile.FmcsaRecord
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IUser
import com.solnonia.hos.model.impl.FmcsaResponseModel
import com.solnonia.hos.model.impl.FmcsaSubmitModel
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.vtlib.R
import com.solnonia.vtlib.api.FmcsaClient
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.impl.DriverHistory
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider
import com.solnonia.vtlib.provider.dao.UserDbHelper
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.KeyStoreManager
import com.solnonia.vtlib.util.NetworkStatusChecker
import com.solnonia.vtlib.util.UserUtils

import dagger.android.support.AndroidSupportInjection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.util.Locale
import java.util.concurrent.Callable

import javax.inject.Inject

import org.joda.time.DateTime
import org.joda.time.Days

/**
 * Acts as its own click listener for every row of the layout; newInstance marks it retained, so
 * its fields survive configuration changes.
 */
class FmcsaTransferDialog : BaseDialogFragment(), View.OnClickListener {

    private val tag = FmcsaTransferDialog::class.java.simpleName
    private val commentDialogTag = "COMMENT_DIALOG_TAG"

    /**
     * Filled by AndroidSupportInjection.inject in onCreate; reading any of these before onCreate
     * throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var networkUtils: NetworkStatusChecker
    @Inject lateinit var fmcsaApiRequest: FmcsaClient
    @Inject lateinit var accountGeneral: AccountHelper
    @Inject lateinit var userUtils: UserUtils
    @Inject lateinit var driverHistoryDbHelper: DriverHistoryProvider
    @Inject lateinit var userDbHelper: UserDbHelper
    @Inject lateinit var devicePrefs: VtDevicePreferences

    /**
     * onActivityResult switches on these codes, so they must stay distinct. Codes 0, 1, 2 and 4
     * come back from the comment dialog; 3 comes back from UsbDataTransferActivity.
     */
    private val bluetoothRequestCode = 0
    private val emailRequestCode = 1
    private val usbRequestCode = 2
    private val usbTransferRequestCode = 3
    private val webServiceRequestCode = 4

    /**
     * Set once in onCreate and read by every transfer, so the report window is fixed when the
     * dialog opens. If the dialog opens at 10:00 and the upload runs at 10:05, events after 10:00
     * are left out.
     */
    private lateinit var instant: DateTime
    private lateinit var beginTime: DateTime
    private lateinit var eldIdentifier: String
    private lateinit var eldRegistrationId: String
    private lateinit var cycleDays: Days
    private lateinit var daily: IDriverDaily

    /**
     * Assigned in each doOnSubscribe and dismissed in the matching doFinally; as a lateinit it
     * must be assigned before doFinally reads it.
     */
    private lateinit var progressDialog: ProgressDialogFragment

    /**
     * Set by the caller before the dialog is shown and not stored in arguments. An empty set turns
     * off the vehicle filter in getDriverHistories and gives a vehicle id of -1 in buildFmcsaData.
     */
    var selectedVehicles: Set<IAsset> = emptySet()
    /**
     * Optional receiver of the success or failure message; when it is null, only the broadcasts
     * report the outcome.
     */
    var transferResultListener: SelectVehicleToTransferFragment.Listener? = null

    fun setSelectedVehicleList(selectedVehicleList: Set<IAsset>) {
        selectedVehicles = selectedVehicleList
    }

    fun setDataTransferResultListener(dataTransferResultListener: SelectVehicleToTransferFragment.Listener) {
        transferResultListener = dataTransferResultListener
    }

    /**
     * Injection runs first, so the injected fields are ready for the rest of this method and for
     * every later callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)

        // Initialize current time
        instant = DateTime.now()

        // Initialize daily
        daily = algorithm.getDailyAt(instant)
        cycleDays = daily.getDriveLimits(algorithm.country).cycleDays
        // The window starts at midnight cycleDays before today. With cycleDays of 8 and instant at
        // 14:30, beginTime is midnight eight days earlier, and getDriverHistories then walks 8
        // dailies.
        beginTime = instant.withTimeAtStartOfDay().minusDays(cycleDays.days)

        //Initialize ELD info
        val deviceName = appState.selectedAsset
        // The registration id depends on the vbus device of the selected asset, while the
        // identifier does not.
        val vbusDevice = VbusDeviceType.findByNameOrLabel(deviceName?.vbusDeviceName).vbusDevice
        eldIdentifier = acctPropUtils.eldIdentifier
        eldRegistrationId = acctPropUtils.getEldRegistrationId(vbusDevice)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val layout = activity.layoutInflater.inflate(R.layout.dialog_transfer_data, null)
        // Asset names are joined with ", "; assets named T1 and T2 put "T1, T2" into the format
        // string.
        layout.findViewById<TextView>(R.id.selectedVehiclesTv).text = String.format(
            Locale.getDefault(),
            appContext.getString(R.string.transfer_eld_output_file_selected_vehicle),
            selectedVehicles.joinToString(", ") { asset -> asset.name }
        )

        // The four channel rows and the cancel button all go through onClick.
        layout.apply {
            findViewById<View>(R.id.bluetoothLL).setOnClickListener(this@FmcsaTransferDialog)
            findViewById<View>(R.id.usbLL).setOnClickListener(this@FmcsaTransferDialog)
            findViewById<View>(R.id.emailLL).setOnClickListener(this@FmcsaTransferDialog)
            findViewById<View>(R.id.webServiceLL).setOnClickListener(this@FmcsaTransferDialog)

            findViewById<Button>(R.id.transferDataCancelBtn).setOnClickListener(this@FmcsaTransferDialog)
        }

        val builder = androidx.appcompat.app.AlertDialog.Builder(
            requireContext(),
            R.style.AppBaseTheme_Dialog_HosRecap
        )
        return builder.setView(layout).create()
    }

    override fun onClick(v: View) {
        // Taps that DebounceGuard reports as rapid repeats are dropped, so a double tap does not
        // open two comment dialogs.
        if (DebounceGuard.isRapidRepeat()) return

        when (v.id) {
            R.id.bluetoothLL -> showTransferTypeDialog(bluetoothRequestCode)
            R.id.emailLL -> showTransferTypeDialog(emailRequestCode)
            R.id.usbLL -> {
                // USB is offered only on devices with the USB host feature; otherwise a toast is
                // shown and the dialog stays open.
                if (appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
                    showTransferTypeDialog(usbRequestCode)
                } else {
                    Toast.makeText(
                        appContext,
                        getString(R.string.error_usb_not_supported),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            R.id.webServiceLL -> showTransferTypeDialog(webServiceRequestCode)
            R.id.transferDataCancelBtn -> requireDialog().dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A missing intent or a missing comment extra both become an empty comment.
        val transferType = data?.getStringExtra("EXTRA_OUTPUT_FILE_COMMENT") ?: ""
        // For the comment-dialog codes, only RESULT_OK starts a transfer; any other result leaves
        // this dialog open and does nothing.
        when (requestCode) {
            bluetoothRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    transferViaBluetooth(transferType)
                }
            }
            emailRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    transferViaEmail(transferType)
                }
            }
            usbRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    transferViaUsb(transferType)
                }
            }
            // RESULT_OK from the USB activity reports success and closes this dialog. Result 10
            // shows the invalid-verification-file toast and then reports failure, result 11
            // reports failure, and any other code is ignored.
            usbTransferRequestCode -> {
                // Result codes set by UsbDataTransferActivity
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        notifyTransferSuccess()
                        dismiss()
                    }
                    10 -> {
                        Toast.makeText(
                            appContext,
                            R.string.data_transfer_invalid_verification_file,
                            Toast.LENGTH_LONG
                        ).show()
                        notifyTransferFailure(null)
                    }
                    11 -> notifyTransferFailure(null)
                }
            }
            webServiceRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    transferViaWebService(transferType)
                }
            }
            else -> {
                // Codes this class did not issue are passed on to super, and the dialog is then
                // closed.
                super.onActivityResult(requestCode, resultCode, data)
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The comment dialog is found by the tag that showTransferTypeDialog used. It is dismissed
        // only while the activity is present and not finishing, and state loss is allowed because
        // this runs after state may already be saved.
        val dialog = requireFragmentManager().findFragmentByTag(commentDialogTag) as CommentOutputFileDialog?
        if (dialog != null && activity != null && !requireActivity().isFinishing) {
            dialog.dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the old Dialog from sending
        // a dismiss when its view is torn down on a configuration change.
        if (retainInstance && dialog != null) {
            requireDialog().setDismissMessage(null)
        }
        super.onDestroyView()
    }

    /**
     * Throws RuntimeException when the current driver cannot be found or signing fails. The USB
     * path catches this directly; the email and web paths turn it into a failed result through
     * onErrorReturn.
     */
    private fun buildFmcsaData(remarks: String): FmcsaRecord {
        val currentDriver = userUtils.getUserByServerId(userServerId)
            ?: throw RuntimeException("$tag buildFmcsaData")
        val driverHistory = getDriverHistories()
        // Only the first selected vehicle feeds the single-vehicle fields; the whole set still
        // goes to setAssets and loadDriverHistories.
        val selectedVehicle = selectedVehicles.firstOrNull()
        // With no vehicle, the id is -1 and the name and VIN are empty. collectUsers then matches
        // only histories whose assetId is -1.
        val vehicleId = selectedVehicle?.id ?: -1L
        val vehicleDotId = selectedVehicle?.name ?: ""
        val vehicleNumber = selectedVehicle?.vin ?: ""

        // Each signing exception is logged and leaves the value null, which the check below turns
        // into one RuntimeException.
        var signedAuthenticationValue: String? = null
        try {
            signedAuthenticationValue =
                signAuthenticationValue(
                    eldRegistrationId,
                    eldIdentifier,
                    vehicleNumber,
                    userPreferenceUtil.driverLicenseNumber
                )
        } catch (e: NoSuchAlgorithmException) {
            Crashlytics.logException(e)
            Log.e(tag, "Error generating authentication value", e)
        } catch (e: IOException) {
            Crashlytics.logException(e)
            Log.e(tag, "Error generating authentication value", e)
        } catch (e: InvalidKeySpecException) {
            Crashlytics.logException(e)
            Log.e(tag, "Error generating authentication value", e)
        } catch (e: InvalidKeyException) {
            Crashlytics.logException(e)
            Log.e(tag, "Error generating authentication value", e)
        } catch (e: SignatureException) {
            Crashlytics.logException(e)
            Log.e(tag, "Error generating authentication value", e)
        }

        if (signedAuthenticationValue == null) {
            throw RuntimeException("Cannot build FMCSA Data Model")
        }

        // Several setters take values whose names differ from the setter, such as company name
        // from carrier and vehicle id from the session token. The mapping must be kept exactly
        // as it is, because the file layout depends on each position.
        return FmcsaRecord.Builder()
            .setCompanyName(daily.carrier)
            .setCompanyAddress(daily.carrierDotNumber)
            .setDotNumber(vehicleDotId)
            .setPhoneNumber(vehicleNumber)
            .setReportDate(instant)
            .setDriverName(currentDriver.firstName)
            .setEventList(driverHistory)
            .setDriverId(currentDriver.lastName)
            .setEldSerial(currentDriver.suffix)
            .setDriverLicenseNumber(userPreferenceUtil.driverLicenseState.stateCode)
            .setDriverLicenseState(userPreferenceUtil.driverLicenseNumber)
            .setVehicleId(userSession.sessionToken)
            .setEldVendor(signedAuthenticationValue)
            .setEldModel(eldIdentifier)
            .setEldVersion(eldRegistrationId)
            .setAssets(selectedVehicles)
            .setCertified(userPreferenceUtil.isCertified)
            .setRemarks(remarks)
            .setShippingId(cycleDays.days.toString())
            .setOdometer(daily.shippingDocsManifest)
            .setDayStartTime(userPreferenceUtil.dayStartTime)
            .setTimeZone(userPreferenceUtil.timeZone)
            .setMessages(daily.trailersAttached.map { asset ->
                asset.name
            })
            .setPreviousEvents(loadDriverHistories(selectedVehicles))
            .setUsers(collectUsers(driverHistory, currentDriver, vehicleId))
            .build()
    }

    /**
     * When a network is already up, Bluetooth tethering is skipped and the upload runs at once
     * through transferViaWebService.
     */
    private fun transferViaBluetooth(transferType: String) {
        if (networkUtils.isNetworkConnected) {
            transferViaWebService(transferType)
            return
        }

        val dialog = BluetoothTetheringScanDialog.newInstance().apply {
            setConnectionListener(object : BluetoothTetheringScanDialog.ConnectionListener {
                override fun onDeviceConnected(selectedBtDevice: BluetoothDevice, proxy: BluetoothProfile) {
                    Toast.makeText(this@FmcsaTransferDialog.appContext, "Bluetooth Connected", Toast.LENGTH_LONG).show()

                    // transferViaWebService shows dialogs through requireFragmentManager, so it
                    // runs only while this fragment is attached and resumed; otherwise the user
                    // sees a retry toast.
                    if (this@FmcsaTransferDialog.fragmentManager != null && this@FmcsaTransferDialog.isResumed) {
                        transferViaWebService(transferType)
                    } else {
                        Toast.makeText(
                            this@FmcsaTransferDialog.appContext,
                            "Unable to transfer data to FMCSA web service. Try again",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onConnectionFailed() {
                    val message = this@FmcsaTransferDialog.appContext
                        .getString(R.string.bluetooth_connection_failed_message)
                    // A message dialog needs a live fragment manager; when there is none, the same
                    // text is shown as a toast.
                    if (this@FmcsaTransferDialog.fragmentManager != null && this@FmcsaTransferDialog.isResumed) {
                        val title =
                            this@FmcsaTransferDialog.appContext.getString(R.string.bluetooth_connection_failed_title)
                        MessageDialog.newInstance(
                            title,
                            message,
                            null,
                            null
                        ).show(this@FmcsaTransferDialog.requireFragmentManager(), null)
                    } else {
                        Toast.makeText(this@FmcsaTransferDialog.appContext, message, Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
        // The scan dialog drives the rest of this path through the listener callbacks above.
        dialog.show(requireFragmentManager(), "BluetoothTetheringScanDialog")
    }

    @Throws(
        FileNotFoundException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class
    )
    /**
     * buildFmcsaData passes the registration id, the ELD identifier, the VIN and the licence
     * number into these four parameters, in that order.
     */
    private fun signAuthenticationValue(
        vbusDeviceId: String,
        serialNumber: String,
        phoneNumber: String?,
        driverLicense: String?
    ): String {
        // The parts are joined with no separator and a null becomes empty, so "R1", "E1", null and
        // "L1" give "R1E1L1".
        val valueToSign = vbusDeviceId +
                serialNumber +
                (phoneNumber ?: "") +
                (driverLicense ?: "")
        val accountId = accountGeneral.getAccountId(userSession.account)
        val keystoreValue = accountGeneral.getAccountToken(userSession.account)
        // The private key is looked up by the account id and unlocked with the account token. Any
        // failure here reaches buildFmcsaData as one of its caught exceptions.
        val privateKey = KeyStoreManager.getPrivateKey(appContext, accountId, keystoreValue)
        // An RSA signature is as long as the key's modulus, so a 2048-bit key gives 256 bytes
        // before hex encoding.
        val sig = Signature.getInstance("SHA512withRSA")
        sig.initSign(privateKey)
        sig.update(
            valueToSign.toByteArray(
                Charset.forName("UTF-8")
            )
        )

        val bytes = sig.sign()

        return AppUtils.bytesToHex(bytes)
    }

    /**
     * Collects the events in the window one daily at a time, moving each event that began before
     * its daily's start to that start.
     */
    private fun getDriverHistories(): List<IDriverHistory> {
        val driverHistories = ArrayList<IDriverHistory>()
        // Histories are first narrowed to the whole window [beginTime, instant], and each daily
        // then narrows them further.
        val currentDriverHistories =
            HosHistoryUtils.getFilteredHistory(algorithm.histories, beginTime, instant)
        var driverDaily: IDriverDaily
        var dailyHistories: List<IDriverHistory>
        var beginDate: DateTime
        var endDate: DateTime
        // Walks back one day at a time from instant. With beginTime eight days and 14.5 hours
        // back, daysBetween is 8, so i runs from 0 to 7.
        for (i in 0 until Days.daysBetween(beginTime, instant).days) {
            driverDaily = algorithm.getDailyAt(instant.minusDays(i))
            beginDate = driverDaily.startTime
            // A locked daily is read up to the report instant instead of up to its own end time.
            endDate = if (driverDaily.isLocked) instant else driverDaily.endTime
            dailyHistories = HosHistoryUtils.getFilteredHistory(currentDriverHistories, beginDate, endDate).map {
                // An event whose window opened before this daily is copied with its event time
                // moved to the daily's start. Its createdTime is copied over because the rebuilt
                // event would otherwise carry its own.
                if (it.windowStart < beginDate) {
                    DriverHistory.Builder(it).withEventTime(beginDate)
                        .build().apply { createdTime = it.createdTime }
                } else {
                    it
                }
            }
            driverHistories.addAll(
                dailyHistories
            )
        }

        // Filter based on the selectedVehicles
        return if (selectedVehicles.isNotEmpty()) {
            // An event is kept when it belongs to a selected asset or has assetId 0, since events
            // with no asset are kept for any selection.
            driverHistories.filter { history ->
                selectedVehicles.any { asset ->
                    asset.id == history.assetId || history.assetId == 0L
                }
            }
        } else {
            driverHistories
        }
    }

    private fun loadDriverHistories(assets: Set<IAsset>): List<IDriverHistory> {
        // Without a foreground session this returns an empty list and never queries the provider.
        return appState.findForegroundSession()?.let { session ->
            driverHistoryDbHelper.getEventsForAssets(
                assets.map { asset -> asset.id },
                session.userPreferences.userServerId,
                beginTime,
                instant,
                userServerId
            )
        } ?: emptyList()
    }

    /**
     * Builds a user from a full name, splitting it at the first space into first and last name.
     */
    private fun parseUserFromName(name: String?): IUser? {
        if (name == null) {
            return null
        }

        val user = User()

        // Trimming first means leading and trailing spaces never produce an empty first or last
        // name.
        val formatName = name.trim()

        // Creating first name and last name from full name
        val wordArr = formatName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The name is split only at the first space: "Ann Marie Lee" gives first name "Ann" and
        // last name "Marie Lee". A single word becomes the first name alone, and a blank name
        // gives an empty first name instead of null.
        if (wordArr.size > 1) {
            user.setLastName(formatName.substring(formatName.indexOf(" ") + 1))
            user.setFirstName(formatName.substring(0, formatName.indexOf(" ")))
        } else {
            user.setFirstName(formatName)
        }

        return user
    }

    /**
     * Every linked id must resolve to a stored User, because the cast throws on a null or any
     * other type. The LinkedHashSet keeps lookup order and drops entries equal to earlier ones.
     */
    private fun getUsersForHistory(history: IDriverHistory): Set<IUser> {
        val users = history.linkedIds
            .map { linkedId ->
                userDbHelper.findByServerId(linkedId)
            }
            .map { user ->
                user as User
            }
        return LinkedHashSet(users)
    }

    /**
     * For every linkedId, a corresponding user needs to be collected to provide to FMCSA.
     */
    private fun collectUsersByAsset(
        adoptedHistories: List<IDriverHistory>,
        assetId: Long?
    ): Set<IUser> {
        // The loop runs from the last history to the first, so the users of later histories enter
        // the ordered set first.
        val users = linkedSetOf<IUser>()
        var index = adoptedHistories.size
        while (--index >= 0) {
            val history = adoptedHistories[index]
            // A null assetId matches no history, so only events recorded on the given asset add
            // users.
            if (assetId == history.assetId) {
                users.addAll(getUsersForHistory(history))

                // Special handling for edit requests
                if (history.recordOrigin == RecordOrigin.EditRequest) {
                    // For an edit request, the requester is known only by name, so a user is built
                    // from that name and added next to the linked users.
                    val user = parseUserFromName(history.changeRequestedByName)
                    if (user != null) {
                        users.add(user)
                    }
                }
            }
        }
        return users
    }

    /**
     * For every linkedId, a corresponding user needs to be collected to provide to FMCSA.
     */
    private fun collectUsers(
        adoptedHistories: List<IDriverHistory>,
        currentDriver: IUser?,
        assetId: Long?
    ): Set<IUser> {
        // mutableSetOf keeps insertion order: the current driver first, then users from the
        // histories, and then the foreground session's user.
        val users = mutableSetOf<IUser>().apply {
            // Add the current user
            currentDriver?.let { add(it) }

            // Add the users from the adopted driver history
            addAll(collectUsersByAsset(adoptedHistories, assetId))
        }

        // Add the logged in user to the users list
        appState.findForegroundSession()?.let { session ->
            userDbHelper.findByServerId(
                session.userPreferences.userServerId
            ) as User?
        }?.let { users.add(it) }

        // Set the user permissions
        for (user in users) {
            // Permissions are replaced only for users that have an account; users built from names
            // or without an account keep what they already hold.
            accountGeneral.getAccountByUserId(user.serverId)?.let { account ->
                user.permissions.clear()
                user.permissions = accountGeneral.getUserPermissions(account)
            }
        }
        return users
    }

    /**
     * The target fragment and request code make the comment dialog's result come back to
     * onActivityResult. The tag lets onDestroy find this dialog again.
     */
    private fun showTransferTypeDialog(requestCode: Int) {
        val dialog = CommentOutputFileDialog.newInstance().apply {
            setTargetFragment(this@FmcsaTransferDialog, requestCode)
        }
        dialog.show(requireFragmentManager(), commentDialogTag)
    }

    private fun transferViaEmail(transferType: String) {
        // With no network, a connectivity message is shown and nothing is built or broadcast.
        if (!networkUtils.isNetworkConnected) {
            MessageDialog.newInstance(
                appContext.getString(R.string.error_connectivity_title),
                appContext.getString(R.string.error_connectivity),
                null,
                null
            ).show(requireFragmentManager(), null)
            return
        }
        // The callable runs on the io scheduler: it broadcasts, builds and signs the record,
        // writes the CSV to the cache dir under the header name, emails it and then deletes it.
        Observable.fromCallable(Callable<Boolean> {
            sendMonitoringBroadcast()
            var success = false
            val eldFileWriter = EldFileWriter(buildFmcsaData(transferType))
            val csvFile = File(
                appContext.cacheDir,
                eldFileWriter.buildHeader() + ".csv"
            )

            eldFileWriter.writeTo(FileOutputStream(csvFile))

            // Success depends only on the file existing after the write; the return of sendEmail
            // is not examined.
            if (csvFile.exists()) {
                fmcsaApiRequest.sendEmail(
                    userSession.account,
                    csvFile,
                    eldIdentifier,
                    eldRegistrationId,
                    transferType
                )
                csvFile.delete()
                success = true
            }
            success
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                Consumer<Any> {
                    progressDialog = ProgressDialogFragment.newInstance(
                        null,
                        appContext.getString(R.string.data_transfer_progress_message)
                    )
                    progressDialog.show(requireFragmentManager())
                }
            )
            .onErrorReturn(Function<Throwable, Boolean> { throwable ->
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logException(throwable)
                }
                Log.e(tag, "Unknown Error Occurred", throwable)
                false
            })
            .doOnNext(Consumer<Boolean> { transferSuccess ->
                if (transferSuccess) {
                    notifyTransferSuccess()
                    dismiss()
                } else {
                    notifyTransferFailure(null)
                }
            })
            .doFinally(
                Action {
                    progressDialog.dismissAllowingStateLoss()
                }
            )
            .subscribe()
    }

    /**
     * Builds the same record as the file channels but sends its header and content in the request
     * body instead of writing a file.
     */
    private fun transferViaWebService(transferType: String) {
        if (!networkUtils.isNetworkConnected) {
            MessageDialog.newInstance(
                appContext.getString(R.string.error_connectivity_title),
                appContext.getString(R.string.error_connectivity),
                null,
                null
            ).show(requireFragmentManager(), null)
            return
        }

        Observable.fromCallable(Callable {
            sendMonitoringBroadcast()
            // Build File data
            val eldFileWriter = EldFileWriter(buildFmcsaData(transferType))
            val request = FmcsaSubmitModel.Builder()
                .setComment(transferType)
                .setEldIdentifier(eldIdentifier)
                .setEldFilename(eldFileWriter.buildHeader())
                .setEldFileContent(eldFileWriter.buildFile())
                .setEldRegistrationId(eldRegistrationId)
                .build()
            val response = fmcsaApiRequest.submitLog(userSession.account, request)
            // RxJava 2 does not allow a null emission, so a null response is wrapped as absent
            // instead of failing the stream.
            com.google.common.base.Optional.fromNullable(
                response
            )
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(
                Consumer<Any> {
                    progressDialog = ProgressDialogFragment.newInstance(
                        null,
                        appContext.getString(R.string.data_transfer_progress_message)
                    )
                    progressDialog.show(requireFragmentManager())
                }
            )
            .onErrorReturn(Function<Throwable, com.google.common.base.Optional<FmcsaResponseModel>> { throwable ->
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logException(throwable)
                }
                Log.e(tag, "Unknown Error Occurred", throwable)
                com.google.common.base.Optional.absent()
            })
            .doOnNext(Consumer<com.google.common.base.Optional<FmcsaResponseModel>> { fmcsaResponseModelOptional ->
                if (fmcsaResponseModelOptional.isPresent()) {
                    val responseModel = fmcsaResponseModelOptional.get()

                    // Only an Error status with at least one listed error counts as a rejection.
                    // An Error status with an empty list falls through to success.
                    if (responseModel.status == FmcsaResponseModel.FmcsaValidationStatus.Error &&
                        responseModel.errors.isNotEmpty()
                    ) {
                        val activity = requireActivity()
                        val layout = activity.layoutInflater
                            .inflate(R.layout.fmcsa_data_transfer_error_layout, null)
                        val expandableErrorView =
                            layout.findViewById<ExpandableListView>(R.id.expandableErrorLv)
                        val adapter = ErrorListAdapter(
                            requireContext(),
                            R.layout.fmcsa_data_transfer_error_list_row,
                            responseModel.errors
                        )
                        expandableErrorView.setAdapter(adapter)

                        val builder = androidx.appcompat.app.AlertDialog.Builder(requireContext())
                        builder.setTitle("Data Transfer Error")
                            .setView(layout)
                            .setNegativeButton(R.string.cancel, null)
                            .show()
                        // The broadcast carries the message of the first error whose own type is
                        // Error, or an empty string when no error has that type.
                        val errorMessage = responseModel.errors.filter { error ->
                            error.errorType == FmcsaResponseModel.FmcsaValidationStatus.Error
                        }
                            .map { error ->
                                error.message
                            }
                            .firstOrNull()
                        notifyTransferFailure(errorMessage ?: "")
                    } else {
                        notifyTransferSuccess()
                        dismiss()
                    }
                } else {
                    // Absent means either a null response or an exception caught by onErrorReturn;
                    // both report failure with no message.
                    notifyTransferFailure(null)
                }
            })
            .doFinally(
                Action {
                    progressDialog.dismissAllowingStateLoss()
                }
            )
            .subscribe()
    }

    /**
     * This runs on the calling thread. Building and signing the file happen here before the USB
     * activity starts. Failures in building the record or writing the file are reported as a
     * failed transfer.
     */
    private fun transferViaUsb(transferType: String) {
        sendMonitoringBroadcast()
        try {
            val eldFileWriter = EldFileWriter(buildFmcsaData(transferType))
            val csvFile = File(
                appContext.cacheDir,
                eldFileWriter.buildHeader() + ".csv"
            )
            eldFileWriter.writeTo(FileOutputStream(csvFile))

            // The File goes to UsbDataTransferActivity as a Serializable extra, and its result
            // returns under usbTransferRequestCode.
            val intent = Intent(activity, UsbDataTransferActivity::class.java).apply {
                putExtra("GENERATED_FILE", csvFile)
            }
            startActivityForResult(intent, usbTransferRequestCode)
        } catch (e: FileNotFoundException) {
            if (devicePrefs.isDebugMode) {
                ErrorLogger.logException(e)
            }
            Log.e(tag, "CSV File not found", e)
            notifyTransferFailure(null)
        } catch (e: IOException) {
            if (devicePrefs.isDebugMode) {
                ErrorLogger.logException(e)
            }
            Log.e(tag, "There was a problem writing to csv file", e)
            notifyTransferFailure(null)
        } catch (e: RuntimeException) {
            if (devicePrefs.isDebugMode) {
                ErrorLogger.logException(e)
            }
            Log.e(tag, "Error building FMCSA data", e)
            notifyTransferFailure(null)
        }
    }

    /**
     * The intent stays in this process, and each channel sends it before building the record.
     */
    private fun sendMonitoringBroadcast() {
        val intent = Intent("com.solnonia.vtlib.DATA_TRANSFER_MONITORING_ACTION")
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    /**
     * The listener always gets the generic failure string through onConfirm, while the broadcast
     * carries the specific message, which may be null.
     */
    private fun notifyTransferFailure(failureMessage: String?) {
        // Notify the listener that the transfer has failed
        transferResultListener?.let { listener ->
            val msg = appContext.getString(R.string.data_transfer_failure_message)
            listener.onConfirm(msg, requireDialog())
        }
        val intent = Intent("com.solnonia.vtlib.DATA_TRANSFER_FAILURE_ACTION").apply {
            putExtra("com.solnonia.vtlib.EXTRA_FAILURE_MESSAGE", failureMessage)
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    /**
     * The listener gets the success string through onCancel, along with this fragment's dialog.
     */
    private fun notifyTransferSuccess() {
        // Notify the listener that the transfer was successful
        transferResultListener?.let { listener ->
            val msg = appContext.getString(R.string.data_transfer_success_message)
            listener.onCancel(msg, requireDialog())
        }
        val intent = Intent("com.solnonia.vtlib.DATA_TRANSFER_SUCCESS_ACTION")
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    /**
     * Setting retainInstance keeps selectedVehicles and the listener across configuration changes,
     * since neither is saved in the arguments.
     */
    companion object FmcsaTransferDialogFactory {
        fun newInstance(): FmcsaTransferDialog {
            return FmcsaTransferDialog().apply {
                retainInstance = true
            }
        }
    }
}
