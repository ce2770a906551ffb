/*
 * Gathers app-wide helpers around one application context: device identity and resource flags,
 * starting and stopping the vehicle bus service, signature images as files or Base64,
 * content-provider batches, wake locks, receivers, notification channels, string lookups by
 * resource name and odometer unit conversions. The vehicle bus methods share one stored flag,
 * devicePrefs.isVbusPreviouslyStarted. startVbus sets it, stopVbusService clears it only when told
 * to forget the previous start, and resumeVbus reads it to restart the bus on the selected
 * vehicle. Stopping with the start forgotten also saves a personal use event for the session and
 * for each linked session. The companion holds helpers that work only on their arguments.
 */
package com.solnonia.vtlib.util

import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.OperationApplicationException
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.os.RemoteException
import android.provider.Settings
import android.text.Spanned
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hvat.workorder.WorkOrderCheckInManager
import com.solnonia.hos.exemptions.UnitConstants
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.driverhistory.EventFactory
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.exceptions.BatchApplicationException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.VtService
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.services.service_vbus.VbusService
import com.solnonia.vtlib.util.extensions.toSpanned
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.util.Random
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat
import androidx.core.content.ContextCompat
import com.crashlytics.android.Crashlytics

/**
 * Holds the work order check-in manager, device preferences, asset lookup, event bus and event
 * factory that the vehicle bus methods combine; only the application context is kept from the
 * given context.
 */
class AppUtils(
    context: Context,
    private val checkUtil: WorkOrderCheckInManager,
    private val devicePrefs: VtDevicePreferences,
    private val equipmentUtil: AssetManager,
    private val eventBus: EventBus,
    private val eventFactory: EventFactory
) {

    /**
     * Set from context.applicationContext in init, so this long-lived object keeps the application
     * context and not the caller's Activity.
     */
    private val appContext: Context

    /**
     * Falls back to the device preferences' alternative identifier when the secure setting returns
     * null.
     */
    @get:SuppressLint("HardwareIds")
    val androidId: String
        get() = Settings.Secure.getString(appContext.contentResolver,
                Settings.Secure.ANDROID_ID) ?: devicePrefs.getAppAlternativeIdentifier()

    val isKnoxEnabled: Boolean
        get() = appContext.resources.getBoolean(R.bool.is_knox_enabled_app)

    /**
     * Returns the first three digits of the process uid when the uid has eight digits, otherwise
     * the empty string
     */
    val uidPrefix: String
        get() {
            // Example: uid 10012345 has eight digits, so the prefix is "100"; a five-digit uid
            // such as 10057 gives the empty string.
            val userId = Process.myUid().toString()
            val uidPrefix: String

            if (userId.length == 8) {
                uidPrefix = userId.substring(0, 3)
            } else {
                uidPrefix = ""
            }

            return uidPrefix
        }

    init {
        appContext = context.applicationContext
    }

    /**
     * Get a system property.
     */
    fun getSystemProperty(key: String): String? {
        // Stays null unless the reflective call succeeds, because every failure below is swallowed
        // and the method returns null.
        var property: String? = null
        try {
            val c = appContext.classLoader
                    .loadClass("android.os.SystemProperties")
            // The Class object is passed as the receiver, which is ignored because the looked-up
            // get(String) is static.
            property = c.getMethod("get", String::class.java).invoke(c, key) as String
        } catch (e1: ClassNotFoundException) {
        } catch (e1: NoSuchMethodException) {
        } catch (e1: InvocationTargetException) {
        } catch (e1: IllegalAccessException) {
        }

        return property
    }

    /**
     * Resume vbus operations in the event of a stop
     *
     * @param userSession user session
     */
    fun resumeVbus(userSession: IUserSession) {
        // Read first, because the restart below happens only when the last start was not forgotten
        // by stopVbusService(true, ...).
        val previouslyOn = devicePrefs.isVbusPreviouslyStarted

        if (previouslyOn) {
            val selectedVehicle = equipmentUtil.findAssetById(devicePrefs.assetIdFromSelectedVehicle)
            // The restart is skipped only for an unidentified driver on a vehicle in AOBRD mode. A
            // missing vehicle still passes this test, and startVbus then logs the null asset and
            // returns.
            if (!userSession.isUnidentifiedDriver || selectedVehicle?.regulationMode != RegulationMode.AOBRD) {
                startVbus(selectedVehicle, false, true)
            }
        }

        val requiresInspection = userSession.userPreferences.isRequireTrailerInspection

        // VtService is started when trailer inspection is required and either the bus was running
        // before or the driver is identified.
        if ((previouslyOn || !userSession.isUnidentifiedDriver) && requiresInspection) {
            val inspectIntent = Intent(appContext, VtService::class.java)
            ContextCompat.startForegroundService(appContext, inspectIntent)
        }
    }

    /** Starts the vehicle bus on the session's selected vehicle, or stops it (the started flag is the caller's). */
    fun toggleVbus(on: Boolean, userSession: IUserSession) {
        if (on) {
            startVbus(equipmentUtil.findAssetForSession(userSession), true, true)
        } else {
            // Passing false keeps the previously started flag, so a later resumeVbus starts the
            // bus again and no personal use event is saved.
            stopVbusService(false, userSession)
        }
    }

    /** Stops the vehicle bus for the session; the flag says whether the previous start is forgotten. */
    fun disconnectVbus(ignorePrevious: Boolean, userSession: IUserSession) = stopVbusService(ignorePrevious, userSession)

    /** The auth token this device holds for the foreground account, or "" when it holds none. */
    fun currentAuthToken(): String {
        val account = VtApplication.instance.appComponent.userSessionManager.getForegroundSession().account
        // peekAuthToken only reads the token AccountManager already holds and makes no request, so
        // this returns "" rather than waiting.
        return AccountManager.get(appContext).peekAuthToken(account, "Full access") ?: ""
    }

    /**
     * Stop VtService and the VbusService
     */
    fun shutdownVbus(userSession: IUserSession) {
        // The current work order is checked out first, then both services are stopped; the
        // previously started flag is kept.
        checkUtil.checkOutCurrent()
        appContext.stopService(Intent(appContext, VtService::class.java))
        stopVbusService(false, userSession)
    }

    /**
     * Generate the display for the current draw notes
     */
    fun getDrawHistoryNote(drawHistoryList: List<IDriverHistory>): Spanned? {
        val pmNote = appContext.getString(R.string.dl_pm_note)
        val ymNote = appContext.getString(R.string.dl_ym_note)
        var isPMNote = false
        var isYMNote = false

        // Only Active records count, and the loop stops early once both notes are needed.
        for (dh in drawHistoryList) {
            if (dh.recordStatus == RecordStatus.Active) {
                isPMNote = isPMNote || dh.isPersonalUse
                isYMNote = isYMNote || dh.isFirst
            }
            if (isPMNote && isYMNote) {
                break
            }
        }

        var draw = ""

        // Both notes: pmNote, the separator entity, then ymNote. Only YM: ymNote alone. Neither:
        // null is returned.
        if (isPMNote) {
            draw = pmNote + "&#8195;"
        }

        if (isYMNote) {
            draw += ymNote
        }

        val spannedDraw = draw.toSpanned()
        return if (isPMNote || isYMNote) spannedDraw else null
    }

    /**
     * True if notification sounds should be disabled, false otherwise.
     */
    fun isNotificationSoundDisabled(session: IUserSession?): Boolean {
        val disabled = devicePrefs.isDisableNotificationSound

        // Without a session only the device preference counts.
        if (session == null) {
            return disabled
        }

        val driverStatus = session.hosAlgorithm.lastDutyRecord.eventType
        // With a session, sound is also off while the last duty record is Sleeper, even when the
        // preference is off.
        return disabled || driverStatus == EventType.Sleeper
    }

    /**
     * Start VbusService
     */
    fun startVbus(asset: IAsset?, driverStarted: Boolean, showProgressDialog: Boolean) {
        if (asset == null) {
            // A missing asset is reported to Crashlytics as a non-fatal error, and the previously
            // started flag is left unchanged.
            val err = VtReportErrorException("Tried to start VbusService without an asset.", null)
            Crashlytics.logException(err)
            return
        }

        // We don't need to start the vbusService if this device has no hardware.
        val type = AssetManager.getVbusDeviceType(asset)
        if (type == VbusDeviceType.NONE) {
            // Cleared so that resumeVbus does not try again for a vehicle with no bus hardware.
            devicePrefs.isVbusPreviouslyStarted = false
            return
        }

        // The asset must be Serializable to go into the intent extra; the cast throws otherwise.
        val vbusServiceIntent = Intent(appContext, VbusService::class.java)
                .putExtra("EXTRA_DRIVER_STARTS_VBUS_SERVICE", driverStarted)
                .putExtra("EXTRA_SELECTED_VEHICLE", asset as Serializable)
                .putExtra("EXTRA_SHOW_VBUS_PROGRESS_DIALOG", showProgressDialog)

        // Set before the service starts, so resumeVbus restarts the bus after a later stop unless
        // that stop forgets the start.
        devicePrefs.isVbusPreviouslyStarted = true
        ContextCompat.startForegroundService(appContext, vbusServiceIntent)
    }

    /**
     * Stop VbusService
     */
    fun stopVbusService(ignorePrevious: Boolean, userSession: IUserSession) {
        if (ignorePrevious) {
            devicePrefs.isVbusPreviouslyStarted = false
        }

        // The service is stopped in both cases; only the flag and the events depend on
        // ignorePrevious.
        appContext.stopService(Intent(appContext, VbusService::class.java))

        if (ignorePrevious) {
            // The bus data for the personal use events comes from the latest sticky VbusDataEvent
            // on the event bus.
            val vbusEvent = eventBus.getStickyEvent(VbusDataEvent::class.java)
            val data = vbusEvent.getVbusData()
            val eventGps = DateTime.now()
            val event = eventFactory.createPersonalUseEvent(userSession, data, eventGps)
            event.save()

            // Create a personal use event for every linked account
            for (linkedSession in userSession.linkedSessions) {
                // Each linked session gets its own timestamp, taken when its event is created.
                val linkedEventGps = DateTime.now()
                val linkedEvent = eventFactory.createPersonalUseEvent(linkedSession, data, linkedEventGps)
                linkedEvent.save()
            }
        }
    }

    /**
     * Save a signature as a media object
     */
    fun saveBitmapAsMedia(signature: Bitmap?, filename: String): Media? {
        // Stays null when the signature is null or the file cannot be opened.
        var media: Media? = null

        if (signature != null) {

            val sigDir = FileStorageUtils.getDvirSignatureDir()

            val name = if (TextUtils.isEmpty(filename)) {
                // An empty filename is replaced by the current time, down to milliseconds, in the
                // pattern below.
                val fileDateFormat = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss.SSS")
                fileDateFormat.print(DateTime.now())
            } else {
                filename
            }

            val sigFile = sigDir.toString() + File.separator + name + ".png"

            var fout: FileOutputStream? = null

            try {
                fout = FileOutputStream(sigFile)
                // PNG is lossless, so the quality value 100 has no effect.
                signature.compress(Bitmap.CompressFormat.PNG, 100, fout)

                val sigLoc = Uri.fromFile(File(sigFile))
                media = com.solnonia.vtlib.media.Media(sigLoc)

            } catch (e: FileNotFoundException) {
                // On this failure no Media is built and null is returned; the stream is still
                // closed in finally.
                Log.e(AppUtils::class.java.simpleName, "Error writing inspection signature", e)
            } finally {
                FileStorageUtils.closeQuietly(fout)
            }

        }

        return media
    }

    val isPrivacyShown: Boolean
        get() = appContext.resources.getBoolean(R.bool.show_privacy)

    val isEulaShown: Boolean
        get() = appContext.resources.getBoolean(R.bool.show_eula)

    companion object {

        // Log tag used by lookupStringResource.
        private val TAG = AppUtils::class.java.simpleName

        fun encodeBitmapToBase64(`in`: Bitmap): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // The bitmap is stored as lossless PNG and then encoded with Base64.DEFAULT, which
            // decodeBase64ToBitmap reads back.
            `in`.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            return Base64.encodeToString(byteArray, Base64.DEFAULT)
        }

        fun applyBatchOperations(contentResolver: ContentResolver, operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> {
            try {
                // Runs all operations against the app's provider authority as one batch.
                return contentResolver.applyBatch(ProviderContract.CONTENT_AUTHORITY, operations)
            } catch (e: RemoteException) {
                // Both checked failures are wrapped in BatchApplicationException with the cause
                // attached, so callers catch one type.
                throw BatchApplicationException("Error applying batch.", e)
            } catch (e: OperationApplicationException) {
                throw BatchApplicationException("Error applying batch.", e)
            }

        }

        @SuppressLint("WakelockTimeout")
        fun acquireWakeLock(context: Context, timeout: Duration = Duration.standardMinutes(1), tag: String = "VtApp: WakeScreen") {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

            // isInteractive exists from API 20; older devices use isScreenOn.
            val isInteractive = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                powerManager.isInteractive
            } else {
                @Suppress("DEPRECATION")
                powerManager.isScreenOn
            }

            // The lock is taken only while the screen is off; ACQUIRE_CAUSES_WAKEUP turns the
            // screen on.
            if (!isInteractive) {
                @Suppress("DEPRECATION")
                val wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, tag)

                // The lock is not returned to the caller, so it ends only when the timeout runs
                // out, one minute by default.
                wl.acquire(timeout.millis)
            }
        }

        /** Registers a receiver of another app's broadcasts; from Android 13 it says so (exported), which Android 14 requires. */
        fun registerExportedReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
            // Android 13 is the first level with the RECEIVER_EXPORTED flag, so older devices use
            // the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }

        /** Makes sure the notification channel exists (Android O and later) before a notification is posted to it. */
        fun createNotificationChannels(context: Context, channelId: String = "vt_alert_channel", channelName: String = "Alerts") {
            // Before Android O there are no channels, so nothing is done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Creating a channel whose id already exists does not add a second channel, so
                // repeated calls are harmless.
                mgr.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT))
            }
        }

        fun generateRandomString(length: Int): String {
            // 36 characters: digits and uppercase letters.
            val acceptableChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
            val sb = StringBuilder()

            val rand = Random()

            // A length of zero or less gives an empty range and so an empty string.
            for (x in 0..length - 1) {
                sb.append(acceptableChars[rand.nextInt(acceptableChars.size)])
            }

            return sb.toString()
        }

        fun getStringResource(context: Context, resourceName: String, def: String): String {
            // Looks the name up in the calling context's own package.
            return lookupStringResource(context.resources, context.packageName, resourceName, def)
        }

        // The names other callers use for the string lookup by resource name, the bitmap decoding,
        // the API-level choice, the batch and the distance conversions above.
        fun getStringByName(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun getStringByResourceName(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun getLocalizedString(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun getLocalizedDescription(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun getLabelText(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun getResourceLabel(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun getResourceString(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun resolveString(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun eventTypeLabel(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun buildMessage(context: Context, resourceName: String, def: String) = getStringResource(context, resourceName, def)
        fun decodeSignature(base64: String) = decodeBase64ToBitmap(base64)
        fun decodeBitmap(base64: String) = decodeBase64ToBitmap(base64)
        // Same as selectByApiLevel: the newer value from Lollipop on.
        fun chooseIcon(olderValue: Int, newerValue: Int) = selectByApiLevel(olderValue, newerValue)
        fun drawableForDeviceVersion(olderValue: Int, newerValue: Int) = selectByApiLevel(olderValue, newerValue)
        fun randomString(length: Int) = generateRandomString(length)
        fun applyBatch(contentResolver: ContentResolver, operations: ArrayList<ContentProviderOperation>) = applyBatchOperations(contentResolver, operations)
        fun convertDistance(distance: Double, currentUnit: OdometerUnits, newUnit: OdometerUnits) = convertOdometer(distance, currentUnit, newUnit)
        fun toKilometers(distance: Double, currentUnit: OdometerUnits) = convertToKilometers(distance, currentUnit)

        /** The driver's stored Base64 signature as a bitmap, or null when none is stored. */
        fun getSystemProperty(key: String): Bitmap? = if (key.isEmpty()) null else decodeBase64ToBitmap(key)

        // Returns the raw data field after following references, so for a colour attribute the
        // result is the colour itself. It stays 0 when the theme lacks the attribute.
        fun resolveThemeAttribute(context: Context, attributeResId: Int): Int {
            val typedValue = TypedValue()
            val theme = context.theme
            theme.resolveAttribute(attributeResId, typedValue, true)
            return typedValue.data
        }

        fun lookupStringResource(res: Resources, packageName: String, resourceName: String, def: String): String {
            // getIdentifier returns 0 when no string of that name exists, so any positive id is a
            // real resource.
            val resourceId = res.getIdentifier(resourceName, "string", packageName)

            if (resourceId > 0) {
                return res.getString(resourceId)
            } else {
                Log.e(TAG, "Cannot find string resource with name \"$resourceName\". " +
                        "Returns default value instead.")

                return def
            }
        }

        fun decodeBase64ToBitmap(`in`: String): Bitmap? {
            // Base64.decode throws IllegalArgumentException on input that is not Base64.
            val byteArray = Base64.decode(`in`, Base64.DEFAULT)

            // decodeByteArray returns null when the bytes are not an image, and the null is passed
            // on.
            var bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

            if (bitmap != null) {
                // Only a decoded bitmap goes through MediaUtils.scaleBitmap with 500.
                bitmap = MediaUtils.scaleBitmap(bitmap, 500)
            }

            return bitmap
        }

        fun selectByApiLevel(olderValue: Int, newerValue: Int): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) newerValue else olderValue
        }

        // Uppercase digits, indexed by a four-bit value.
        private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

        /**
         * Convert a raw byte array to a string of hex digits representing those bytes.
         * @param bytes raw byte array
         * @return a String of hex digits representing the input bytes
         */
        fun bytesToHex(bytes: ByteArray): String {
            val hexDigits = CharArray(bytes.size * 2)

            for (i in bytes.indices) {
                // Masking removes the sign, for example byte -1 becomes 255 and so writes "FF";
                // byte 10 writes "0A".
                val unsignedByte = bytes[i].toInt() and 0xFF
                hexDigits[i * 2] = HEX_DIGITS[unsignedByte ushr 4]
                hexDigits[i * 2 + 1] = HEX_DIGITS[unsignedByte and 0xF]
            }

            return String(hexDigits)
        }

        /**
         * Convert a distance in the given unit to kilometers.
         *
         * @param   distance
         * The distance to be converted.
         *
         * @param   currentUnit
         * The unit from which you are converting.
         *
         * @return  The same distance, represented as kilometers.
         */
        fun convertToKilometers(distance: Double, currentUnit: OdometerUnits): Double {
            // Any unit other than KILOMETERS is treated as miles and multiplied by
            // UnitConstants.milesToKm.
            return if (currentUnit !== OdometerUnits.KILOMETERS) distance * UnitConstants.milesToKm else distance
        }

        /**
         * Converts a distance/odometer reading from one unit to another.
         *
         * @param   distance
         * The distance to be converted.
         *
         * @param   currentUnit
         * The current unit of the distance.
         *
         * @param   newUnit
         * The target unit.
         *
         * @return  Returns the given distance in its converted
         * form.
         */
        fun convertOdometer(distance: Double, currentUnit: OdometerUnits, newUnit: OdometerUnits): Double {
            // Equal units return the distance unchanged.
            if (currentUnit === newUnit) {
                return distance
            }
            // When the target is not kilometers, the units differ, so the source is taken to be
            // kilometers and multiplied by UnitConstants.kmToMiles.
            return if (newUnit === OdometerUnits.KILOMETERS) {
                convertToKilometers(distance, currentUnit)
            } else {
                distance * UnitConstants.kmToMiles
            }

        }
    }
}
