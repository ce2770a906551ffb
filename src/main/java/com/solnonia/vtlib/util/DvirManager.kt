/*
 * Builds, stores, syncs and e-mails Dvir inspection records and their forms. DvirManager reads the
 * foreground session, the device account id, sticky vehicle-bus data and GPS state to assemble a
 * new Dvir, and merges the latest server form into the local store along the way. Saves and
 * deletions go through the db helpers with a RestState, and uncertifying or deleting then starts
 * an incremental sync. Report files on disk, one per Dvir and language, feed the e-mail path and
 * are removed by deleteDvirFiles. Form copies turn a template into fresh areas and points that all
 * carry one timestamp.
 */
package com.solnonia.vtlib.util

import android.accounts.Account
import android.content.ContentProviderOperation
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IUser
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.R
import com.solnonia.vtlib.activities.SendEmailActivityDialog
import com.solnonia.vtlib.api.DvirFormApi
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.model.InspectionType
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirArea
import com.solnonia.vtlib.model.impl.DvirForm
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.model.impl.EmailServiceProvider
import com.solnonia.vtlib.model.impl.VtLanguage
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dvir.DvirAreaDbHelper
import com.solnonia.vtlib.provider.dvir.DvirDbHelper
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper
import com.solnonia.vtlib.provider.dvir.DvirPointProvider
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.Callable
import javax.inject.Provider
import org.joda.time.DateTime

/**
 * The session manager and account-property reader arrive through Providers and are fetched again
 * on each use, so each call sees the current foreground session and settings.
 */
class DvirManager(
    private val context: Context,
    private val emailUtil: EmailUtil,
    private val userUtils: UserUtils,
    private val syncHelper: SyncHelper,
    private val areaDbHelper: DvirAreaDbHelper,
    private val dvirDbHelper: DvirDbHelper,
    private val formDbHelper: DvirFormDbHelper,
    private val pointDbHelper: DvirPointProvider,
    private val devicePrefs: VtDevicePreferences,
    private val acctPropUtilProvider: Provider<AccountPropertyReader>,
    private val appStateProvider: Provider<UserSessionManager>,
    private val appUtils: AppUtils) {

    private val logTag = DvirManager::class.java.simpleName
    /**
     * Read again from formDbHelper on every access; nothing is cached here.
     */
    private val forms: List<DvirForm> get() = formDbHelper.activeForms
    /**
     * Holds the one pending asynchronous createDvir build; the next call disposes it, so only the
     * latest callback can fire.
     */
    private var disposable: Disposable? = null

    /**
     * With a callback, returns null at once and delivers the Dvir on the main thread; without one,
     * blocks the caller until the io work finishes and returns the Dvir. Session, account id and
     * vehicle-bus data are read on the calling thread before the build starts.
     */
    fun createDvir(
        userSession: IUserSession,
        equipment: IAsset,
        dvirForms: List<DvirForm>,
        inspectionType: InspectionType,
        inspectorType: InspectorType,
        dvirFormApiRequest: DvirFormApi,
        callback: ((Dvir) -> Unit)? = null
    ): Dvir? {

        // Disposing means an earlier build's callback is never delivered, even if its work has
        // already begun.
        disposable?.dispose()

        val sessionMgr = appStateProvider.get()
        val session = sessionMgr.getForegroundSession()
        val accountId = devicePrefs.solnoniaAccountId
        // Requires a VbusDataEvent already posted as sticky on the default EventBus.
        val vbusData = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

        // The whole build runs lazily on the io scheduler, so the network fetch and geocode stay off
        // the UI thread; only the callback path hands its result to the Android main thread.
        val dvirSource = Observable.fromCallable(Callable<Dvir> {
            // Canadian users, and AOBRD assets when street addresses are displayed, get the reverse geocoded location
            val location = if (session.userPreferences.country != Country.Canada && (sessionMgr.selectedAsset?.regulationMode != RegulationMode.AOBRD || !acctPropUtilProvider.get().isStreetAddressDisplayed)) {
                sessionMgr.gpsStatus.formatLocation(session.userPreferences.isPersonalUseActive, session.userPreferences.odometerUnits)
            } else {
                // blockingFirst holds the io thread until the first geocode result arrives.
                sessionMgr.gpsStatus.reverseGeocode(session.userPreferences.odometerUnits).blockingFirst().address
            }

            // Asks for this equipment's single non-template form, sorted so the most recent change
            // comes first and limited to that one.
            val queryParams: HashMap<String, String> = hashMapOf(
                "equipment-id" to equipment.serverId.toString(),
                "is-template" to "false",
                "sort" to "-last-changed-date",
                "limit" to "1")

            // A failed fetch is only logged. The Dvir is still built from the dvirForms argument,
            // which the fetched forms never replace.
            try {
                val result = dvirFormApiRequest.fetchAll(userSession.account, queryParams)
                updateForms(result.body ?: emptyList())

            } catch (e: Exception) {
                Log.e(logTag, "Error Retrieving Recent DVIR form Record", e)
                ErrorLogger.logMessage(logTag, "Error Retrieving Recent DVIR form Record", e)
            }

            Dvir().apply {
                certifyMessage = buildCertifyMessage(session.userPreferences, inspectorType)
                status = DvirStatus.NOT_STARTED
                accountServerId = accountId
                userServerId = session.userPreferences.userServerId
                // The odometer falls back from the vehicle bus to the asset status and then to
                // 0.0; for example, with no bus reading and an asset total of 1520.4, the Dvir
                // gets 1520.4.
                odometerKm = vbusData.odometerKm ?: sessionMgr.getAssetStatus()?.totalOdometerKm ?: 0.0
                this.inspectionType = inspectionType
                this.dvirForms = dvirForms
                this.inspectorType = inspectorType
                this.location = location
            }
        })
            .subscribeOn(Schedulers.io())

        if (callback == null) {
            // Runs the callable on io and waits for it; an exception thrown while building, such
            // as one from reverse geocoding, reaches the caller here.
            return dvirSource.blockingFirst()
        } else {
            disposable = dvirSource.observeOn(AndroidSchedulers.mainThread()).subscribe { callback(it) }
        }
        return null
    }

    /**
     * Merges server forms into the local store as one batch: unknown forms are inserted, known
     * ones are replaced only when the server copy has a strictly newer lastChangedDate. An empty list
     * applies an empty batch.
     */
    private fun updateForms(forms: List<DvirForm>) {
        val ops = ArrayList<ContentProviderOperation>(forms.size)

        for (form in forms) {
            // Matched by serverId; each lookup runs before any operation is applied.
            val localForm = formDbHelper.findByServerId(form.serverId)
            if (localForm == null) {
                formDbHelper.addFormOperations(ops, form)
          } else if (form.lastChangedDate > localForm.lastChangedDate) {
                // The local id and versionNum are carried onto the server copy so the update
                // targets the existing row and keeps its deletion state.
                form.id = localForm.id
                form.versionNum = localForm.versionNum
                val isDetached = localForm.isSameAs(form)
                formDbHelper.addFormOperationsWithSync(ops, form, false, isDetached)
            }
        }

        // All inserts and updates land in one batch after the loop, so every lookup above sees
        // only the pre-merge rows; a form listed twice is compared twice against the same old row.
        AppUtils.applyBatchOperations(context.contentResolver, ops)
    }

    /**
     * Produces an unsaved form for the given equipment, owned by the foreground user and the
     * device account. No id or serverId is set here, and areas are copied only when the source is
     * a template.
     */
    fun copyForm(dvirForm: DvirForm, equipmentId: Long, timestamp: DateTime): DvirForm {
        val session: IUserSession = appStateProvider.get().getForegroundSession()
        val accountId: Long = devicePrefs.solnoniaAccountId

        return DvirForm().apply {
            accountServerId = accountId
            userServerId = session.userPreferences.userServerId
            areas = copyAreas(dvirForm, timestamp).toMutableList()
            this.equipmentId = equipmentId
            name = dvirForm.name
            isTemplate = false
        }
    }

    private fun copyAreas(form: DvirForm, time: DateTime): List<DvirArea> {
        val newAreas : ArrayList<DvirArea> = arrayListOf()
        // A non-template source yields no areas, so copying a form already filled for equipment
        // gives a form without areas.
        if (!form.isTemplate) return newAreas

        for (currentArea in form.areas) {
            val dvirArea = DvirArea()
            dvirArea.index = currentArea.index
            dvirArea.name = currentArea.name
            // Only index, name and points are set on the new area.
            dvirArea.dvirPoints = copyPoints(currentArea, time).toMutableList()
            newAreas.add(dvirArea)
        }
        return newAreas
    }

    private fun copyPoints(area: DvirArea, time: DateTime): List<DvirPoint> {
        val newPoints: ArrayList<DvirPoint> = arrayListOf()
        for (currentPoint in area.dvirPoints) {
            val point = DvirPoint()
            point.index = currentPoint.index
            point.name = currentPoint.name
            point.type = currentPoint.type
            // Every copied point gets the timestamp passed to copyForm instead of the source
            // point's; the source point's other fields are not set.
            point.timestamp = time
            newPoints.add(point)
        }
        return newPoints
    }

    /**
     * Driver and OTHER inspectors are named by the display name looked up from the user's server
     * id, and every other type gets the fixed word Mechanic. The name fills the certify_message
     * string resource, formatted in the default locale.
     */
    private fun buildCertifyMessage(util: IUserPreferenceUtil, it: InspectorType): String {
        val name = when (it) {
            InspectorType.DRIVER, InspectorType.OTHER -> userUtils.getDisplayName(util.userServerId)
            else -> "Mechanic"
        }

        // This local value shadows the injected context, so the resource is read from the
        // application instance.
        val context = VtApplication.instance
        return String.format(
            Locale.getDefault(),
            context.getString(R.string.certify_message),
            name)
    }

    fun getDvirAreaDbHelper(): DvirAreaDbHelper {
        return areaDbHelper
    }

    fun getDvirFormDbHelper(): DvirFormDbHelper {
        return formDbHelper
    }

    fun getDvirPointDbHelper(): DvirPointProvider {
        return pointDbHelper
    }

    /**
     * Returns the same object as getDvirPointDbHelper.
     */
    fun getPointMapper(): DvirPointProvider = pointDbHelper

    val dvirForms: List<DvirForm>
        get() = forms

    /**
     * Writes through DvirDbHelper.save rather than update, and returns save's result unchanged.
     */
    fun isStored(dvir: Dvir): Boolean {
        return dvirDbHelper.save(dvir)
    }

    fun saveDvir(dvir: Dvir): Int {
        // Marking the Dvir DIRTY before the update flags it for the next sync upload; its forms
        // too, so their points go with it.
        dvir.restState = RestState.DIRTY
        formDbHelper.updateRestStateByDvir(dvir.id, RestState.DIRTY)
        return dvirDbHelper.update(dvir)
    }

    /**
     * Reopens a certified Dvir for the given user: the signature and certify message are dropped,
     * the Dvir is saved DIRTY and an incremental sync pushes the change.
     */
    fun uncertifyDvir(user: IUser?, dvir: Dvir) {
        dvir.signature = null
        dvir.certifyMessage = ""
        saveDvir(dvir)
        syncHelper.startDvirSync(RequestType.INCREMENTAL_SYNC, appStateProvider.get().getForegroundSession())
    }

    fun savePoint(dvirPoint: DvirPoint): Int {
        return pointDbHelper.update(dvirPoint)
    }

    /**
     * The Dvir's forms are marked DELETING before the Dvir itself, then an incremental sync is
     * started to push the deletion.
     */
    fun deleteDvir(dvir: Dvir, userSession: IUserSession) {
        formDbHelper.updateRestStateByDvir(dvir.id, RestState.DELETING)
        dvir.restState = RestState.DELETING
        dvirDbHelper.updateRestState(dvir)
        syncHelper.startDvirSync(RequestType.INCREMENTAL_SYNC, userSession)
    }

    fun getDvir(dvirId: Long): Dvir? {
        // The cast is to a nullable Dvir, so an unknown id gives null.
        return dvirDbHelper.findById(dvirId) as Dvir?
    }

    fun getDvirs(assetIds: List<Long>, accountId: Long, start: DateTime, end: DateTime): List<Dvir> {
        return dvirDbHelper.findByAssetsInRange(assetIds, accountId, start, end)
    }

    fun buildMedia(userPref: IUserPreferenceUtil, dvir: Dvir): Media? {
        // The media is stored under buildDvirKey, so the same user and start time always map to
        // the same key.
        val key = buildDvirKey(dvir)
        // driverSignaturePath is used only for driver inspections; mechanics use mechanicSignaturePath, and other
        // inspector types decode an empty string.
        val carrierName = if (dvir.inspectorType == InspectorType.DRIVER) userPref.driverSignaturePath else ""
        val base64Signature =
            if (dvir.inspectorType == InspectorType.MECHANIC) userPref.mechanicSignaturePath else carrierName

        val bmSign = AppUtils.decodeBase64ToBitmap(base64Signature)

        return appUtils.saveBitmapAsMedia(bmSign, key)   // none before the driver first signs
    }

    fun buildFileName(dvir: Dvir, driverFirstName: String): String {
        // Spaces become hyphens and the name is upper-cased before the start time is appended; for
        // example, "first name" gives "FIRST-NAME-" followed by the time in YYYYMMdd-HHmmss form.
        return driverFirstName
            .replace(" ", "-").toUpperCase() + "-" + "${dvir.startTime.toString("YYYYMMdd-HHmmss")}"
    }

    fun buildDvirKey(dvir: Dvir): String {
        // The key is userServerId, a hyphen, then the start time to the millisecond; for example,
        // user 42 gives "42-" followed by the time in yyyy-MM-dd-HH.mm.ss.SSS form. Two Dvirs by
        // one user starting in the same millisecond share a key.
        val dateFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss.SSS")
        return "${dvir.userServerId}-${dateFormat.print(dvir.startTime)}"
    }

    fun hasInspection(
        assetId: Long,
        accountId: Long,
        daily: IDriverDaily,
        inspectionType: InspectionType
    ): Boolean {
        val dailyDvirs = getDailyDvirs(assetId, accountId, daily)
        // Uses reference equality on inspectionType, so the Dvir must hold the same instance as
        // the argument. Uncertified Dvirs never count.
        return dailyDvirs.any { it.inspectionType === inspectionType && it.isCertified}
    }

    private fun getDailyDvirs(assetId: Long, accountId: Long, daily: IDriverDaily): List<Dvir> {
        // The daily's start and end bound the search, limited to this one asset and account.
        return getDvirs(listOf(assetId), accountId, daily.startTime, daily.endTime)
    }

    fun getDvirsForDaily(userPrefs: IUserPreferenceUtil, daily: IDriverDaily): List<Dvir> {
        // Filters by the user's server id over the daily's window, instead of by asset and account
        // as getDailyDvirs does.
        return dvirDbHelper.findCertifiedInRange(userPrefs.userServerId, daily.startTime, daily.endTime)
    }

    /**
     * The French report is added before the English one when present, and missing files are
     * skipped, so the list holds zero, one or two URIs. The session token is passed where
     * deleteDvirFiles passes account.name.
     */
    private fun buildAttachments(dvir: Dvir, userSession: IUserSession): ArrayList<Uri> {
        val attachmentUris = arrayListOf<Uri>()
        val englishAttachment = FileStorageUtils.getDvirReportFile(context, dvir, userSession.sessionToken)
        val frenchAttachment = FileStorageUtils.getDvirReportFile(context, dvir, userSession.sessionToken, VtLanguage.CANADA_FRENCH)

        if (frenchAttachment.exists()) {
            attachmentUris.add(FileStorageUtils.getFileUri(context, frenchAttachment))
        }

        if (englishAttachment.exists()) {
            attachmentUris.add(FileStorageUtils.getFileUri(context, englishAttachment))
        }
        return attachmentUris
    }

    fun hasAttachments(dvir: Dvir, userSession: IUserSession): Boolean {
        return buildAttachments(dvir, userSession).size > 0
    }

    /** A Dvir can be e-mailed as it is once its report files exist. */
    fun canEmail(dvir: Dvir, userSession: IUserSession): Boolean = hasAttachments(dvir, userSession)

    fun emailDvir(dvir: Dvir, userSession: IUserSession) {
        // The SERVER provider hands sending to SendEmailActivityDialog with only the address and
        // Dvir id, so no attachments are built on that path. NEW_TASK is needed because starting
        // an activity from a non-activity context requires it.
        if (acctPropUtilProvider.get().emailServiceProvider == EmailServiceProvider.SERVER) {
            val emailIntent = Intent(context, SendEmailActivityDialog::class.java)
            emailIntent.putExtra("EXTRA_EMAIL_SEND_TO", userSession.userPreferences.emailAddress)
            emailIntent.putExtra("EXTRA_DVIR_ID", dvir.id)
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(emailIntent)
        } else {
            // Splits the comma-separated address list and drops trailing empty entries; for
            // example, "a,b," gives a and b, and an empty string gives an empty array.
            val emailAddresses = userSession.userPreferences.emailAddress.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            this.emailUtil.sendEmail(
                emailAddresses,
                arrayOf(userSession.sessionToken),
                context.resources.getString(R.string.dvir_email_subject),
                null,
                EmailUtil.defaultEmailType(),
                buildAttachments(dvir, userSession))
        }
    }

    /**
     * Finds both language files with the same lookup as buildAttachments, keyed by the account
     * name, and deletes whichever exist.
     */
    fun deleteDvirFiles(account: Account, dvir: Dvir) {
        val englishAttachment = FileStorageUtils.getDvirReportFile(context, dvir, account.name)
        val frenchAttachment = FileStorageUtils.getDvirReportFile(context, dvir, account.name, VtLanguage.CANADA_FRENCH)

        if (frenchAttachment.exists()) {
            frenchAttachment.delete()
        }

        if (englishAttachment.exists()) {
            englishAttachment.delete()
        }
    }
}
