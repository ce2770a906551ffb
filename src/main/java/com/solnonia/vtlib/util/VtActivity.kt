/*
 * Base activity for the driver-facing screens of a vehicle logging app: it wraps each subclass
 * layout with a toolbar and notification bars, keeps the action bar indicators current, and runs
 * the lock screen, logout, theme and language flows. Data arrives from three sources: EventBus
 * events for vehicle bus connection, speed, malfunctions, duty events and vehicle changes; a
 * ContentObserver on the user table; and listeners on the HOS algorithm container and on user
 * preferences. The lifecycle methods register and release these sources in pairs: EventBus in
 * onCreate/onDestroy, and the observer and listeners in onResume/onPause. Shared flags such as
 * isActivityResumed, showPendingEldDialogs and isLockScreenDisplayed decide whether work happens
 * now or is deferred until the next resume. Dialogs are found again by fragment tag, which
 * prevents duplicates and links the logout, sync and DVIR prompts together.
 */
package com.solnonia.vtlib.util

import android.accounts.Account
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solnonia.drivertraq.dialogs.ConnectedVbusDeviceInfoDialog
import com.solnonia.drivertraq.dialogs.EdConfirmationDialogFragment
import com.solnonia.drivertraq.dialogs.HistorySuggestionsDialog
import com.solnonia.drivertraq.dialogs.PersonalUseWarningActivityDialog
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.dialogs.TimeRemainingClocksDialog
import com.solnonia.drivertraq.dialogs.UncertifiedLogsDialogFragment
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity
import com.solnonia.drivertraq.lock_screen.LockScreenWarningActivity
import com.solnonia.hos.exemptions.UnitConstants
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hvat.commandalkon.prefs.CommandalkonPrefs
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.compliance_tests.MalfunctionListActivity
import com.solnonia.vtlib.compliance_tests.MalfunctionNotifier
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.dialogs.LogoutDialog
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.dialogs.vbus.VbusConnectionDialogChain
import com.solnonia.vtlib.events.ConnectionStatusEvent
import com.solnonia.vtlib.events.EventTypeEvent
import com.solnonia.vtlib.events.MalfunctionEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.events.VehicleUpdatedEvent
import com.solnonia.vtlib.form.model.InspectionType
import com.solnonia.vtlib.log.DebugMode
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.OnHosAlgChangeListener
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener
import com.solnonia.vtlib.model.impl.LockScreenStyle
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.model.impl.VtFeature
import com.solnonia.vtlib.permission.PermissionRequester
import com.solnonia.vtlib.preferences.AppPreferencesActivity
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.sync.SyncDialog
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.util.extensions.isDvirEnabled
import com.solnonia.vtlib.util.extensions.isEldEnabled
import com.solnonia.vtlib.vbus.utils.NotificationBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * Subclasses supply the content view; this class adds the shared header in onStart. It implements
 * the logout and sync dialog callbacks to drive logout, and the notification bar callbacks for its
 * connect and disable buttons.
 */
@Suppress("TooManyFunctions", "LargeClass")
abstract class VtActivity : BaseActivity(),
                        LogoutDialog.LogoutDialogListener,
                        SyncDialog.SyncDialogListener,
                        NotificationBar.Listener {
    private val TAG = VtActivity::class.java.simpleName

    /**
     * Bundle keys for the two flags that must survive recreation, written in onSaveInstanceState
     * and read back in onCreate.
     */
    private val ARG_SHOW_PENDING_ELD_DIALOGS = "ARG_SHOW_PENDING_ELD_DIALOGS"
    private val ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT = "ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT"
    /**
     * Tag used to find the logout dialog again, so the post-trip DVIR prompt can dismiss it before
     * opening the inspection form.
     */
    private val LOGOUT_DIALOG_TAG = "LOGOUT_DIALOG_TAG"
    /**
     * Period of the automatic day/night check, passed to Observable.interval as 300000
     * milliseconds.
     */
    private val FIVE_MINUTES = Duration.standardMinutes(5)

    private lateinit var equipmentUtil: AssetManager
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var eldMalfunctionDbHelper: EldMalfunctionDao
    private lateinit var permissionHelper: PermissionRequester
    private lateinit var driverHistoryDbHelper: DriverHistoryProvider
    /**
     * Notification bar view created in onCreate and placed under the toolbar by
     * addHeaderContentToLayout; its parent being set is how that method knows the header is
     * already attached.
     */
    private lateinit var generalHOSNotificationBars: NotificationBar

    /**
     * Set only once the header is built in onStart; null before then or when the inflated header
     * has no toolbar view.
     */
    protected var toolbar: Toolbar? = null

    /**
     * Disposed and replaced on each start so that only one timer of each kind runs at a time.
     */
    private var dayNightThemeCheckSubscription: Disposable? = null
    private var lockScreenRemovalSubscription: Disposable? = null
    private var lockScreenTimeoutSubscription: Disposable? = null

    /**
     * These stay null until onPrepareOptionsMenu finds them, and the four indicator items are only
     * looked up while ELD is enabled, so every toggle method has to tolerate null.
     */
    private var menuVbusConnectionIndicator: MenuItem? = null
    private var menuEditSuggestionsIndicator: MenuItem? = null
    private var menuMalfunctionIndicator: MenuItem? = null
    private var menuDiagnosticIndicator: MenuItem? = null

    lateinit var acctPropUtils: AccountPropertyReader
    private var selectedVehicle: IAsset? = null
    /**
     * Choice from the logout dialog, kept in saved state so it is still available when the sync
     * finishes and finishLogout restarts the app.
     */
    private var shouldCreateOffDutyOnLogout = false
    /**
     * Set when a duty event arrives or restored from state; cleared only by showEldDialogs after
     * it really shows the ELD dialogs.
     */
    private var showPendingEldDialogs = false
    /**
     * Night bits of the last applied uiMode, compared by checkAndUpdateDayNightTheme to decide
     * whether to recreate.
     */
    private var lastResMode: Int = 0
    /**
     * True between onResume and onPause; dialogs and the lock screen are only shown while it is
     * set.
     */
    private var isActivityResumed: Boolean = false
    /**
     * Refreshed in onCreate and whenever the user table changes; every ELD and DVIR check reads
     * this set.
     */
    private var enabledVtFeatures: EnumSet<VtFeature> = EnumSet.noneOf(VtFeature::class.java)
    /**
     * Cached result of hasPendingRequests(), which queries the database; the menu and dialog
     * toggles read this copy.
     */
    private var hasPendingRequests: Boolean = false
    private var showDriverLogs: Boolean = false
    private val malUtil = MalfunctionNotifier()

    private val eldSpeedThresholdMPH = 5.0
    /**
     * Starts at the fixed ELD threshold of 5 mph converted to kph; updateLockScreenSpeedThreshold
     * replaces it with the AOBRD limit when the selected vehicle is in that mode.
     */
    private var lockScreenSpeedThresholdKph = eldSpeedThresholdMPH * UnitConstants.milesToKm
    private var isDayNightModeAutoEnabled = false
    /**
     * Theme, font style and auto day/night flag in use when the activity was created; onRestart
     * compares them with the stored preferences to detect a change.
     */
    private var currentTheme: Int = 0
    private var currentFontStyle: Int = 0
    /**
     * Tracks whether this activity believes a lock screen is up; it changes the speed rule in the
     * VbusDataEvent handler and is reset by dismissLockScreen.
     */
    private var isLockScreenDisplayed: Boolean = false

    /**
     * Registered only between onResume and onPause, so user table changes made while the activity
     * is paused are picked up by the checks in onResume.
     */
    private val observer = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Only the exact user table URI triggers a refresh; the one-argument overload passes
            // null, which never matches, so a change without a URI is ignored.
            if (ProviderContract.UserTable.CONTENT_URI == uri) {
                enabledVtFeatures = appComponent.userUtils.getEnabledFeatures(userServerId)
                checkUserIsActive()
                checkUserEnabledFeature()

                // When ELD is no longer enabled for the user, the ELD-only bars are hidden right
                // away instead of waiting for the next event.
                if (!enabledVtFeatures.isEldEnabled(devicePrefs)) {
                    generalHOSNotificationBars.hideVbusDisconnected()
                    generalHOSNotificationBars.hidePersonalConveyance()
                }
            }
        }

        // Forwards to the URI overload with a null URI.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }
    }

    /**
     * Runs whenever the HOS algorithm changes while it is registered, which is from onResume to
     * onPause and only when driver logs are shown.
     */
    private val hosContainerChangeListener = object : OnHosAlgChangeListener {
        @SuppressLint("CheckResult")
        override fun onHosAlgChanged(hosAlg: IHosAlgorithm) {
            // The database and preference work runs on the io scheduler, and only the UI updates
            // are moved back to the main thread; the callable's Boolean result becomes the new
            // hasPendingRequests value.
            Observable.fromCallable(Callable<Boolean> {
                val current = hosAlg.firstActiveRecord

                var isValuChanged = false

                // Each preference is written only when it differs from the flag on the first
                // active record, and any write marks the state as changed.
                val shouldClearPersonalUseButtonSetting = current.isFirst
                if (userPrefs.isYardMovesActive != shouldClearPersonalUseButtonSetting) {
                    userPrefs.isYardMovesActive = shouldClearPersonalUseButtonSetting
                    isValuChanged = true
                }
                val shouldClearYardMovesButtonSetting = current.isPersonalUse

                if (userPrefs.isPersonalUseActive != shouldClearYardMovesButtonSetting) {
                    userPrefs.isPersonalUseActive = shouldClearYardMovesButtonSetting
                    isValuChanged = true
                }

                // One incremental sync is requested only when at least one preference was actually
                // rewritten, so repeated algorithm changes with the same flags cause no sync.
                if (isValuChanged) {
                    appComponent.syncHelper.requestSync(RequestType.INCREMENTAL_SYNC, userSession)
                }

                // Only the primary session sends this local broadcast, and only when the last duty
                // record is anything other than Driving.
                if (userSession.isPrimary
                    && hosAlg.lastDutyRecord.eventType != EventType.Driving
                ) {
                    // stop the on-duty chain when the current event is not driving
                    val intent = Intent("STOP_ON_DUTY_CHAIN_AND_INTER_SUBSCRIPTION")
                    LocalBroadcastManager.getInstance(this@VtActivity).sendBroadcast(intent)
                }

                // make sure we get the pending requests value at the end
                // so we can trigger the toggle of buttons
                hasPendingRequests()
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { aBoolean ->
                    this@VtActivity.hasPendingRequests = aBoolean
                    // refresh the "edit suggestions" menu indicator
                    toggleEditSuggestionsMenuIndicator()

                    // The bar is refreshed after the preferences above may have changed, so it
                    // reflects the new flags.
                    togglePersonalUseYardMovesBar()
                })
        }
    }

    /**
     * Registered only while resumed; a change to the distance unit or to the AOBRD speed limit
     * recomputes the lock screen threshold in kph.
     */
    private val userPrefChangeListener = object : OnUserPreferenceChangeListener {
        override fun onUserPreferenceReinitialized() =
            OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this)

        // The key is compared with the resource strings on each call, so the match follows
        // whatever key names the resources define.
        override fun onUserPreferenceChanged(key: String) {
            val achievedUsingDistKey = key == getString(R.string.preference_unit_of_distance_key)
            val aobrdSpeedLimitKey =
                key == getString(R.string.preference_vbus_speed_threshold_aobrd_key)

            if (achievedUsingDistKey || aobrdSpeedLimitKey) {
                updateLockScreenSpeedThreshold()
            }
        }
    }

    /**
     * Callback from the disconnected notification bar; runs the same checks as tapping the menu
     * indicator while disconnected.
     */
    override fun onConnectVbusBtn() {
        connectToVbusDevice()
    }

    /**
     * Opens the duty status change dialog for the event type of the most recent duty record.
     */
    override fun onDisableBtn() {
        val dutyStatusChangeDialog = DutyStatusChangeDialog.newInstance(hosAlg.lastDutyRecord.eventType)
        dutyStatusChangeDialog.show(supportFragmentManager, null)
    }

    /**
     * Reads the most recent sticky ConnectionStatusEvent from EventBus, so the answer reflects the
     * last status posted, not a live query of the device.
     */
    private val isVbusConnected: Boolean
        get() {
            val event: ConnectionStatusEvent =
                EventBus.getDefault().getStickyEvent(ConnectionStatusEvent::class.java)
            return event.connectionStatus.isConnected
        }

    /**
     * Same sticky event as isVbusConnected, reading the connecting flag;
     * toggleVbusConnectionMenuIndicator only checks it once connected has been ruled out.
     */
    private val isVbusConnecting: Boolean
        get() {
            val event: ConnectionStatusEvent =
                EventBus.getDefault().getStickyEvent(ConnectionStatusEvent::class.java)
            return event.connectionStatus.isConnecting
        }

    /**
     * Order matters: the window feature has to be requested before super.onCreate, and the app
     * component fields must be set before the theme and the checks below read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // A bundle passed in the intent (see onRestart) replaces a missing saved state.
        var savedInstanceState = savedInstanceState
        if (intent.hasExtra(INTENT_ARGS_BUNDLE) && savedInstanceState == null) {
            savedInstanceState = intent.getBundleExtra(INTENT_ARGS_BUNDLE)
        }

        // Window features can only be requested before any content is added, so this comes before
        // super.onCreate and before any subclass sets a layout.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)

        super.onCreate(savedInstanceState)

        acctPropUtils = appComponent.accountPropertyReader
        devicePrefs = appComponent.devicePreferences
        driverHistoryDbHelper = appComponent.driverHistoryProvider
        eldMalfunctionDbHelper = appComponent.eldMalfunctionDao
        equipmentUtil = appComponent.assetManager

        // The feature set has to be loaded before the flag restoration below and before any ELD
        // check, since nearly every later method reads it.
        enabledVtFeatures = appComponent.userUtils.getEnabledFeatures(userServerId)

        // A null bundle means a fresh start with no carried state, and both flags then keep their
        // default of false.
        if (savedInstanceState != null) {
            showPendingEldDialogs = savedInstanceState.getBoolean(ARG_SHOW_PENDING_ELD_DIALOGS, false)
            shouldCreateOffDutyOnLogout = savedInstanceState.getBoolean(ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT, false)
        }
        
        // setTheme only affects views inflated afterwards; it also records the values that
        // onRestart compares.
        applyTheme()
        DebugMode.initialize(applicationContext)
        AppSettings.applyKeepScreenOn(this, userPrefs)

        // The first value is computed synchronously here; later it is updated by the HOS listener
        // on a background thread.
        hasPendingRequests = hasPendingRequests()
        // Keeps only the night bits of uiMode, for example UI_MODE_NIGHT_NO, so that later checks
        // compare light against dark and ignore other uiMode bits.
        lastResMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        permissionHelper = PermissionRequester(this)
        showDriverLogs = userPrefs.showDriverLogs

        // Created here but attached to the window only in onStart, so it can already be shown or
        // hidden before it is visible.
        generalHOSNotificationBars = NotificationBar(this, null)
        generalHOSNotificationBars.bindListener(this)
        togglePersonalUseYardMovesBar()

        // A launch_type extra of 0 marks an app launch; only then are the personal use warning
        // re-armed and the start-up dialogs, trailer reminder and PC/YM notice shown.
        if (intent.getIntExtra("launch_type", -1) == 0) {
            if (userPrefs.isPersonalUseActive) {
                // Always show at app start
                devicePrefs.setShowPersonalUseWarningDialog(userSession, true)                    
            }
            showEldDialogs()
            showTrailerReminder()
            showAuthorizedPmYmNotification()
        }
        // Malfunction and diagnostic notifications appear once, when arriving from the splash
        // screen.
        if (intent.getBooleanExtra("from_splash_screen", false)) {
            showMalfsOrDiagsIndicator()
        }

        // clean up the launch extras if the UI gets recreated for any reason
        intent.removeExtra("launch_type")
        intent.removeExtra("from_splash_screen")

        // The disconnected bar appears only when driver logs are shown, the vehicle bus has not
        // been started before and no connection is reported; showVbusConnectionBar adds the
        // primary and ELD checks.
        if (showDriverLogs
            && !devicePrefs.isVbusPreviouslyStarted
            && !isVbusConnected
        ) {
            showVbusConnectionBar()
        }

        // Only shows the notice when location is off; nothing is shown or cleared when it is on.
        val locationChecker = VtApplication.instance.appComponent.locationSettingsChecker
        if (!locationChecker.isLocationEnabled()) {
            showLocationNotification()
        }

        // Registered for the whole life of the activity and released in onDestroy, so the onEvent
        // handlers also run while the activity is paused.
        EventBus.getDefault().register(this)

        // Applied last so that the saved language overrides whatever the configuration held
        // before.
        applyLanguage()

    }

    /**
     * The header is built on every start, but addHeaderContentToLayout returns early once the bars
     * are attached, so the layout is wrapped only once.
     */
    override fun onStart() {
        super.onStart()
        addHeaderContentToLayout()
        configureActionBar()
    }

    /**
     * Wrap the layout of the Activity in a linear layout, with the
     * toolbar and the notification bars on top of the Activity layout.
     */
    private fun addHeaderContentToLayout() {
        // android.R.id.content is the frame that holds the subclass layout.
        val activityLayout = findViewById<ViewGroup>(android.R.id.content)!!

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        val headerLayout = LinearLayout(activityLayout.context).apply {
            orientation = LinearLayout.VERTICAL
            setLayoutParams(layoutParams)
        }

        // The layout params and header above are built before this guard and simply dropped when
        // it returns: nothing is wrapped when there is no content yet or when the notification bar
        // already has a parent from an earlier start.
        if (activityLayout.childCount <= 0 || generalHOSNotificationBars.parent != null) {
            return
        }
        // Only the first child is moved; the cast assumes the subclass root is a ViewGroup.
        val mainContentView = activityLayout.getChildAt(0) as ViewGroup
        activityLayout.removeViewAt(0)

        val vto = LayoutInflater
            .from(activityLayout.context)
            .inflate(R.layout.settings_toolbar, activityLayout, false)

        // Child order sets vertical order: toolbar, then notification bars, then the original
        // content filling the rest.
        headerLayout.addView(vto)
        headerLayout.addView(generalHOSNotificationBars)
        headerLayout.addView(mainContentView)
        activityLayout.addView(headerLayout, 0)
        // The toolbar becomes the support action bar only when the header actually contains one,
        // which configureActionBar relies on.
        toolbar = vto.findViewById(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }
    }

    /**
     * Runs after the header has set the support action bar; if there is none, only the logo and
     * partner steps can still apply.
     */
    private fun configureActionBar() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayUseLogoEnabled(true)
        }

        // With the resource flag set, the title is hidden; otherwise the logo image in the toolbar
        // is removed.
        if (resources.getBoolean(R.bool.use_axis_toolbar)) {
            val sdkActionBar = supportActionBar
            if (sdkActionBar != null) {
                sdkActionBar.setDisplayShowTitleEnabled(false)
            }
        } else {
            toolbar?.findViewById<ImageView>(R.id.logo)?.apply {
                visibility = View.GONE
            }
        }

        // The partner navigation button is added only when this resource flag is true.
        if (resources.getBoolean(R.bool.support_partner_app_navigation)) {
            addPartnerAppNavigation()
        }
    }

    /**
     * The locale is applied again after any configuration change, since the system configuration
     * may have replaced it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLanguage()
    }

    /**
     * Each registration here has a matching release in onPause.
     */
    override fun onResume() {
        super.onResume()

        // The second argument false limits notifications to this exact URI, not its descendants.
        contentResolver.registerContentObserver(
            ProviderContract.UserTable.CONTENT_URI,
            false, observer
        )

        // The shared dialog chain is given this activity's fragment manager on every resume so its
        // dialogs attach to the activity in the foreground.
        val chain = VbusConnectionDialogChain
            .getInstanceLazy()
            .setFragmentManager(supportFragmentManager)

        // Refreshes the cached vehicle from app state; a null vehicle leaves the chain's previous
        // vehicle in place.
        selectedVehicle = appState.selectedAsset
        if (selectedVehicle != null) {
            chain.setSelectedVehicle(selectedVehicle!!)
        }

        // The HOS listener is attached only when driver logs are shown.
        if (showDriverLogs) {
            hosContainer.addListener(hosContainerChangeListener)
        }

        // Recomputed before any speed events are handled, because the vehicle or its regulation
        // mode may have changed while paused.
        updateLockScreenSpeedThreshold()
        userPrefs.addListener(userPrefChangeListener)

        // Set before the checks below, since checkUserIsActive and checkUserEnabledFeature only
        // show their dialogs while this flag is true.
        isActivityResumed = true

        // Restarts the five minute day/night timer; the first tick comes one period after resume.
        startDayNightThemeCheckSubscription()

        // Shows ELD dialogs that were deferred because a duty event arrived while the activity was
        // not resumed.
        if (showPendingEldDialogs) {
            showEldDialogs()
        }

        // These checks also run here because the content observer was not registered while paused.
        checkUserIsActive()
        checkUserEnabledFeature()
        checkDeactivatedDeletedEquipment()
    }

    /**
     * Releases everything onResume registered and clears isActivityResumed, so later events defer
     * their dialogs.
     */
    override fun onPause() {
        super.onPause()
        contentResolver.unregisterContentObserver(observer)
        stopDayNightThemeCheckSubscription()
        hosContainer.removeListener(hosContainerChangeListener)
        userPrefs.removeListener(userPrefChangeListener)
        isActivityResumed = false
    }

    /**
     * Unregisters from EventBus after super.onDestroy and removes any animated diagnostic action
     * view.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        stopAnimatedUnreadDiagMenuItem()
    }

    /**
     * To apply a changed theme, the current state is saved into a bundle that travels in the
     * intent; onCreate reads it as the saved state because the new instance has none.
     */
    override fun onRestart() {
        // If either themes or font style was changed, restart activity to apply style
        if ((currentTheme != devicePrefs.getThemeResId())
            || (currentFontStyle != devicePrefs.getFontStyleResId())
            || (isDayNightModeAutoEnabled != devicePrefs.isDayNightModeAutoEnabled())
        ) {

            // onSaveInstanceState is called directly so the ELD and logout flags are stored the
            // same way as during a normal save.
            val data = Bundle()
            onSaveInstanceState(data)
            val restartIntent = intent
            restartIntent.putExtra(INTENT_ARGS_BUNDLE, data)
            // The activity is finished first and then the same intent is started again; the code
            // that follows still runs on this finishing instance.
            finish()
            startActivity(restartIntent)
        }

        // Applied again on every restart because the keep-screen-on preference may have changed
        // while stopped.
        AppSettings.applyKeepScreenOn(this, userPrefs)
        super.onRestart()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.actionbar_menu, menu)
        return true
    }

    /**
     * Runs each time the menu is shown or invalidated; when driver logs are not shown, all items
     * keep their inflated defaults.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (showDriverLogs) {
            val mnuSettings = menu.findItem(R.id.menu_settings)
            mnuSettings.isVisible = false

            // Only with ELD enabled are the indicator fields assigned; the bus connection item is
            // also made visible here.
            if (enabledVtFeatures.isEldEnabled(devicePrefs)) {
                menuVbusConnectionIndicator = menu.findItem(R.id.vbus_connection_indicator)
                menuVbusConnectionIndicator?.isVisible = true

                menuEditSuggestionsIndicator = menu.findItem(R.id.menu_edit_suggestions)
                menuMalfunctionIndicator = menu.findItem(R.id.menu_malfunction_indicator)
                menuDiagnosticIndicator = menu.findItem(R.id.menu_diagnostic_indicator)
            }

            // Each toggle returns early or does nothing when its menu field is still null, so
            // calling all three is safe whether or not ELD is enabled.
            toggleEditSuggestionsMenuIndicator()
            toggleMalfunctionDiagnosticMenuIndicator()
            toggleVbusConnectionMenuIndicator()
        }

        return true
    }

    /**
     * Home, edit suggestions, logout, refresh and settings return true; the malfunction,
     * diagnostic and bus indicator branches fall through to the superclass call at the end.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                val homeIntent = NavUtils.getParentActivityIntent(this)
                if (homeIntent != null) {
                    NavUtils.navigateUpTo(this, homeIntent)
                }
                return true
            }
            // With no selected vehicle, a switch dialog tagged switchTruckDialogFragment opens
            // instead; showDeactivatedDeletedEquipmentAlert checks that tag to avoid stacking
            // dialogs.
            R.id.menu_edit_suggestions -> {
                if (appState.selectedAsset == null) {
                    // needs an active vehicle to show edit suggestions
                    val dialog = SwitchEquipmentDialog.newInstance(
                        true,
                        null,
                        true,
                        SwitchEquipmentDialog.DialogMode.SWITCH
                    )
                    dialog.show(supportFragmentManager, "switchTruckDialogFragment")
                } else {
                    showEditSuggestionsDialog()
                }
                return true
            }
            R.id.menu_logout -> {
                validateLogout(userSession.account)
                return true
            }
            // Both indicators open the same list; the flag tells it whether to show malfunctions
            // (true) or diagnostics (false).
            R.id.menu_malfunction_indicator, R.id.menu_diagnostic_indicator -> {
                showMalfsOrDiagsDialog(item.itemId == R.id.menu_malfunction_indicator)
            }
            // A manual refresh shows a sync dialog for the current account with an incremental
            // request.
            R.id.menu_refresh -> {
                val requestType = RequestType.INCREMENTAL_SYNC
                val syncDialog = SyncDialog.newInstance(
                    userSession.account,
                    requestType,
                    null, true, false, false
                )
                syncDialog.show(supportFragmentManager, SyncDialog.syncTag)
                return true
            }
            R.id.menu_settings -> {
                val settingsIntent = Intent(this, AppPreferencesActivity::class.java)
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(settingsIntent)
                return true
            }
            // The tap either opens the connected device info dialog or starts the connect flow;
            // the icon changes later, when a ConnectionStatusEvent arrives.
            R.id.vbus_connection_indicator -> {
                if (isVbusConnected) {
                    disconnectFromVbusDevice()
                } else {
                    connectToVbusDevice()
                }
                // Don't need to update icon here - that's done in EventBus onEvent below
            }
        }

        // Items not returning early above, as well as unknown items, are passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Delivered on the main thread; the menu is only touched while the activity is not finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MalfunctionEvent) {
        // Skip the update while the activity is finishing
        if (!isFinishing) {
            toggleMalfunctionDiagnosticMenuIndicator()
        }
    }

    /**
     * Called for each speed sample on the main thread; speeds are in kph and a null speed is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VbusDataEvent) {
        val vbus = event.vbusData
        val speedKph = vbus.speed

        // Nothing happens unless the sticky status says connected, so samples received while
        // disconnected never lock or unlock.
        if (isVbusConnected && speedKph != null) {
            // Hysteresis: locking needs the threshold, but once the lock is up any positive speed
            // keeps it. With about 8 kph as the threshold, 3 kph does not lock a free screen but
            // does keep an existing lock.
            if (speedKph >= lockScreenSpeedThresholdKph
                || (isLockScreenDisplayed && speedKph > 0)
            ) {
                // Cancel planned lockScreenRemovalSubscription if any
                lockScreenRemovalSubscription?.dispose()

                // Vehicle started or still in motion. Activate lock screen unless disabled.
                toggleLockScreen(true)

                // Rearm the lock screen timeout if necessary
                startLockScreenTimeoutSubscription()

                // Hide personal use warning when vehicle in motion
                dismissPersonalUseWarningDialog()
            } else {
                // A removal timer is started only if none is pending, so a run of stationary
                // samples does not keep pushing removal back; a moving sample disposes it.
                if (lockScreenRemovalSubscription == null
                    || lockScreenRemovalSubscription!!.isDisposed()
                ) {
                    // Stationary for a while. Remove lock screen after a short delay.
                    lockScreenRemovalSubscription = Observable.timer(3L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Long> {
                            Log.i(TAG, "threeSecondStationaryTimer " + DateTime.now().toString("hh:mm:ss"))
                            toggleLockScreen(false)
                        })
                }
            }
        }
    }

    /**
     * The disconnected bar and the menu icon follow each connection status change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConnectionStatusEvent) {
        if (event.connectionStatus.isConnected) {
            generalHOSNotificationBars.hideVbusDisconnected()
        } else {
            showVbusConnectionBar()
        }

        toggleVbusConnectionMenuIndicator()
    }

    /**
     * Duty events either show the ELD dialogs now or leave the pending flag for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventTypeEvent) {
        // Set before the check so that, if the activity is paused, onResume still knows dialogs
        // are due.
        showPendingEldDialogs = true
        if (isActivityResumed) {
            showEldDialogs()
        }

        showAuthorizedPmYmNotification()
    }

    /**
     * A vehicle change updates the cached vehicle, the dialog chain and the speed threshold; a
     * null vehicle updates only the cache and the bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VehicleUpdatedEvent) {
        selectedVehicle = event.vehicle

        // A bar is shown again for the new vehicle while disconnected; showVbusConnectionBar still
        // requires primary session and ELD.
        if (showDriverLogs && !isVbusConnected) {
            showVbusConnectionBar()
        }

        if (selectedVehicle != null) {
            // Recheck whether the updated vehicle has been deactivated or deleted.
            checkDeactivatedDeletedEquipment()

            // Make sure we have latest threshold speed
            updateLockScreenSpeedThreshold()

            VbusConnectionDialogChain.getInstanceLazy().setSelectedVehicle(selectedVehicle!!)

            showMalfsOrDiagsIndicator()
        }
    }

    /**
     * The run block writes both flags into the same bundle and then passes it on, so subclasses
     * and the framework save into the bundle that already holds them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(run {
            outState.putBoolean(ARG_SHOW_PENDING_ELD_DIALOGS, showPendingEldDialogs)
            outState.putBoolean(ARG_SHOULD_CREATE_OFF_DUTY_ON_LOGOUT, shouldCreateOffDutyOnLogout)
            outState
        })
    }

    /**
     * Prompts for a post-trip inspection at logout time when today's pre-trip inspection for the
     * day's primary asset exists and no post-trip does.
     */
    private fun checkPostTripDvir() {
        val algorithm = hosAlg
        val currentTime = DateTime.now()
        val dailyContainer = algorithm.getDailyAt(currentTime)
        val dvirManager = appComponent.dvirManager

        val dailyPrimaryAsset = dailyContainer.primaryAsset

        // With no primary asset this defaults to true, and the pre-trip check below defaults to
        // false, so a day without an asset never prompts.
        val hasPostTripDvir = dailyPrimaryAsset?.let {
            dvirManager.hasInspection(
                it.id,
                userPrefs.userServerId,
                dailyContainer,
                InspectionType.POST_TRIP
            )
        } ?: true

        val hasPreTripDvir = dailyPrimaryAsset?.let {
            dvirManager.hasInspection(
                it.id,
                userPrefs.userServerId,
                dailyContainer,
                InspectionType.PRE_TRIP
            )
        } ?: false

        // Example: pre-trip done and post-trip missing gives true and !false, so the prompt
        // appears; both done, or neither, shows nothing.
        if (hasPreTripDvir && !hasPostTripDvir) {
            // if the pre-trip dvir was performed and post-trip has not yet been performed for the day
            // then prompt user to fill one out
            val title = getString(R.string.post_trip)
            val message = getString(R.string.warning_perform_post_trip_dvir)

            val confirmation = ConfirmationDialog.newInstance(
                title, message
            ).apply {
                setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                    override fun onPositiveClicked(dialog: DialogFragment) {

                        // The logout dialog is found by its tag and closed before the DVIR form
                        // opens, so the driver performs the inspection instead of logging out.
                        val manager = dialog.fragmentManager
                        val fragment = manager?.findFragmentByTag(LOGOUT_DIALOG_TAG) as LogoutDialog?
                        fragment?.dismiss()

                        val dvirIntent = Intent(this@VtActivity, SelectDvirFormActivity::class.java)

                        dvirIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                        this@VtActivity.startActivity(dvirIntent)

                    }
                })
            }

            confirmation.show(supportFragmentManager, "PerfPostTripDvir")
        }
    }

    /**
     * Shows the ELD related dialogs when the ELD feature is enabled.
     */
    private fun showEldDialogs() {
        // Returns without touching the pending flag when state is already saved, because showing
        // fragments then is not allowed; the next onResume retries.
        if (supportFragmentManager.isStateSaved) return

        // The flag is cleared only in this branch, so with ELD disabled it stays set and nothing
        // is shown.
        if (enabledVtFeatures.isEldEnabled(devicePrefs)) {
            showPersonalConveyanceWarningDialog()
            showExemptDriverConfirmationDialog()
            showEditSuggestionsDialog()
            showUncertifiedLogsDialog()
            showPendingEldDialogs = false
        }
    }

    /**
     * Sync finishing and sync being dismissed both continue the logout; finishLogout decides
     * whether a logout sync was in progress.
     */
    override fun onSyncComplete(accounts: ArrayList<Account>) {
        finishLogout(accounts)
    }

    /**
     * A cancelled sync leaves the activity as it was, with no logout.
     */
    override fun onSyncCancelled(accounts: ArrayList<Account>) {}

    override fun onSyncDismissed(accounts: ArrayList<Account>) {
        finishLogout(accounts)
    }

    /**
     * Stores the off-duty choice before app state runs the logout sync, which later calls back
     * onSyncComplete or onSyncDismissed.
     */
    override fun onLogoutConfirm(
        dialog: DialogFragment,
        accountToLogout: ArrayList<Account>,
        shouldCreateOffDutyOnLogout: Boolean
    ) {
        this.shouldCreateOffDutyOnLogout = shouldCreateOffDutyOnLogout
        appState.showLogoutDialog(accountToLogout, this)
    }

    /**
     * Shows the disconnected bar only for the primary session with ELD enabled; otherwise the call
     * does nothing. Subclasses can override it.
     */
    protected open fun showVbusConnectionBar() {
        if (userSession.isPrimary && enabledVtFeatures.isEldEnabled(devicePrefs)) {
            generalHOSNotificationBars.showVbusDisconnected()
        }
    }

    /**
     * Entry point of the logout flow: when CommandAlkon integration is on and its current state
     * forbids logout, only an explanatory message is shown.
     */
    protected fun validateLogout(account: Account) {
        val commandalkonPrefs = CommandalkonPrefs.getInstance(this)
        val commandalkonState = commandalkonPrefs.currentState

        val logoutEnabled = commandalkonState.isLogoutEnabled
        if (userPrefs.isCommandAlkonEnabled && !logoutEnabled) {
            val title = getString(R.string.logout_not_allowed)
            val msg = getString(R.string.you_cannot_logout_while_assigned_work_order)
            val neutralBtnTxt = getString(R.string.ok)

            val dialog = MessageDialog.newInstance(title, msg, neutralBtnTxt, null)
            dialog.show(supportFragmentManager, null)
        } else {
            launchLogoutDialog(account)
        }
    }

    /**
     * Adds a right-aligned custom view to the action bar whose button starts the activity named by
     * a string resource.
     */
    private fun addPartnerAppNavigation() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            val customNav: View = LayoutInflater
                .from(this)
                .inflate(R.layout.partner_app_nav_custom_view, null)

            // A missing target activity raises ActivityNotFoundException, which is caught and
            // shown as an error dialog instead of crashing.
            customNav.findViewById<View>(R.id.partnerAppNavigationBtn)!!.setOnClickListener {
                val navigationIntent: Intent
                try {
                    navigationIntent = Intent(getString(R.string.partner_app_navigation_launch_activity))
                    navigationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(navigationIntent)
                } catch (e: ActivityNotFoundException) {
                    val errorMessage = getString(R.string.partner_app_navigation_error_message)
                    val errorDialog = ErrorDialogFragment.newInstance(errorMessage)
                    errorDialog.show(supportFragmentManager, "ActivityNotFoundError")
                    Log.e(TAG, e.localizedMessage)
                }
            }

            // END gravity with vertical centring places the button at the trailing edge of the
            // action bar.
            actionBar.setCustomView(
                customNav,
                ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL or Gravity.END
                )
            )
            actionBar.setDisplayShowCustomEnabled(true)
        }
    }

    /**
     * Writes the chosen locale into the application context's resources, so strings loaded
     * afterwards through those resources use it.
     */
    protected fun applyLanguage() {
        val res = appContext.resources
        val configuration = res.configuration

        // Roadside inspection mode has its own language setting, separate from the normal app
        // language.
        val language = if (devicePrefs.isRoadsideInspectionMode()) {
            devicePrefs.getRoadsideScreenVtLanguage()
        } else {
            devicePrefs.getAppVtLanguage()
        }

        // The JVM default locale is also changed, which affects locale-dependent formatting
        // throughout the process.
        configuration.locale = language.locale
        Locale.setDefault(configuration.locale)

        res.updateConfiguration(configuration, res.displayMetrics)
    }

    /**
     * Sets the global night mode, then the theme and font overlay; the three values read here are
     * the ones onRestart compares later.
     */
    private fun applyTheme() {
        isDayNightModeAutoEnabled = devicePrefs.isDayNightModeAutoEnabled()
        if (isDayNightModeAutoEnabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        // The font style is applied over the theme with force true, so its attributes replace
        // those the theme defines.
        currentTheme = devicePrefs.getThemeResId()
        currentFontStyle = devicePrefs.getFontStyleResId()
        setTheme(currentTheme)
        theme.applyStyle(currentFontStyle, true)
    }

    /**
     * Runs from the five minute timer; applyDayNight may switch the night configuration, and the
     * activity is recreated only when the night bits really differ.
     */
    private fun checkAndUpdateDayNightTheme() {
        delegate.applyDayNight() //apply the day night theme if needed

        //if the ui mode between dark/light changes, recreate the activity
        val dayNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Example: last value UI_MODE_NIGHT_NO, now UI_MODE_NIGHT_YES, so the value is stored and
        // the activity recreated; equal values do nothing.
        if (lastResMode != dayNightMode) {
            lastResMode = dayNightMode
            recreate()
        }

    }

    /**
     * Alerts when a read-only, identified session needs a vehicle and the selected one reports
     * isPowered as false.
     */
    private fun checkDeactivatedDeletedEquipment() {
        val userUtils = appComponent.userUtils

        // The comparison with false excludes both a null vehicle and an unknown isPowered value.
        if (userSession.isReadOnly
            && userUtils.isVehicleRequired(userPrefs)
            && !userSession.isUnidentifiedDriver
            && selectedVehicle?.isPowered == false
        ) {
            // Skipped once state is saved, because the alert is a fragment transaction.
            if (supportFragmentManager.isStateSaved) {
                return
            }
            showDeactivatedDeletedEquipmentAlert()
        }
    }

    /**
     * Logs out the sessions whose users have been deactivated.
     */
    private fun checkUserIsActive() {
        val userDbHelper = appComponent.userDbHelper
        val userSessions = appState.getLoggedInSessions()

        val accountsDeactivated = ArrayList<Account>()

        // A user missing from the database is not counted; only records marked deleted cause a
        // logout.
        userSessions.forEach { session ->
            val user = userDbHelper.findByServerId(session.userId) as User?
            if (user?.isDeleted == true) {
                accountsDeactivated.add(session.account)
            }
        }

        // Nothing is shown while paused; onResume runs this check again.
        if (accountsDeactivated.isNotEmpty() && isActivityResumed) {
            val title = getString(R.string.driver_account_deactivated)
            val message = getString(R.string.driver_account_deactivated_msg)
            displayDriverWarningAndLogoutDriver(accountsDeactivated, title, message)
        }
    }

    /**
     * Logs out the sessions whose users no longer have any enabled feature.
     */
    private fun checkUserEnabledFeature() {
        val userSessions: Set<IUserSession> = appState.getLoggedInSessions()
        val accountsUserFeatureChange: ArrayList<Account> = ArrayList<Account>()
        val userUtils = appComponent.userUtils

        // A session whose user has an empty enabled feature set is collected for logout.
        for (session in userSessions) {
            if (userUtils.getEnabledFeatures(session.userId).isEmpty()) {
                accountsUserFeatureChange.add(session.account)
            }
        }

        // Like the deactivation check, the dialog waits until the activity is resumed.
        if (accountsUserFeatureChange.isNotEmpty() && isActivityResumed) {
            val title = getString(R.string.error)
            val message = getString(R.string.error_login_failed_no_enabled_feature)
            displayDriverWarningAndLogoutDriver(accountsUserFeatureChange, title, message)
        }
    }

    /**
     * Shows a message that cannot be cancelled; its listener's inject callback logs out every
     * listed account.
     */
    private fun displayDriverWarningAndLogoutDriver(
        accountsDeactivated: ArrayList<Account>,
        title: String,
        message: String
    ) {
        val args = Bundle()
        // This extra is read by MessageDialog to make the dialog non-cancelable, so it cannot be
        // dismissed by back press or outside touch.
        args.putBoolean("EXTRA_IS_CANCELABLE", false)
        val dialog = MessageDialog.newInstance(title, message, extras = args)
        dialog.apply {
            setRetainInstance(false)
            // The false argument to logout is passed through to app state unchanged.
            setListener(object : MessageDialog.MessageDialogListener {
                override fun inject(dialog: DialogFragment) {
                    appState.logout(accountsDeactivated, false)
                }
            })
        }
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Tells the user that only the primary driver can perform this vbus action.
     */
    private fun displayVbusRestrictionErrorDialog() {
        val msg = getString(R.string.this_action_can_be_done_by_primary_driver)
        val dialog = ErrorDialogFragment.newInstance(msg)
        dialog.show(supportFragmentManager, "VbusRestrictionErrorDialog")
    }

    /**
     * Returns early when either the message or the switch dialog is already showing, which stops
     * repeated checks from stacking alerts.
     */
    private fun showDeactivatedDeletedEquipmentAlert() {
        val errDialog = supportFragmentManager.findFragmentByTag("messageDialogFragment")
        val truckDialog = supportFragmentManager.findFragmentByTag("switchTruckDialogFragment")

        // Both tags are used as guards: the message dialog is shown with the first, and the switch
        // dialog it opens uses the second.
        if (errDialog != null || truckDialog != null) {
            return
        }

        val args = Bundle()
        args.putBoolean("EXTRA_IS_CANCELABLE", false)
        val messageDialog = MessageDialog.newInstance(
            getString(R.string.invalid_vehicle),
            getString(R.string.deactivate_vehicle_msg),
            extras = args
        )

        messageDialog.apply {
            setRetainInstance(false)
            setListener(object : MessageDialog.MessageDialogListener {
                override fun inject(dialog: DialogFragment) {
                    // After acknowledgement the driver must select a vehicle; SELECT mode and
                    // setCancelable(false) leave no way to skip it.
                    val switchDialog = SwitchEquipmentDialog.newInstance(
                        true,
                        null,
                        true,
                        SwitchEquipmentDialog.DialogMode.SELECT
                    )
                    switchDialog.setCancelable(false)
                    switchDialog.show(this@VtActivity.supportFragmentManager, "switchTruckDialogFragment")
                }
            })
        }
        messageDialog.show(supportFragmentManager, "messageDialogFragment")
    }

    /**
     * Order of checks: primary session, then a selected vehicle, then an active vehicle; only then
     * is any connect attempt in progress stopped and the confirm dialog shown.
     */
    private fun connectToVbusDevice() {
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        if (devicePrefs.isDebugMode()) {
            btAdapter?.also { adapter ->
                ErrorLogger.logMessage(TAG, "VtActivity.connectToVbusDevice starting btAdapter.getState()=${adapter.state}")
            }
        }

        // Only the primary driver may connect; others see an error and nothing else happens.
        if (!userSession.isPrimary) {
            displayVbusRestrictionErrorDialog()
            return
        }

        // Without a vehicle, the switch dialog is opened and connecting does not continue.
        if (selectedVehicle == null) {
            val dialog = SwitchEquipmentDialog.newInstance(
                true,
                null,
                true,
                SwitchEquipmentDialog.DialogMode.SWITCH,
                null
            )
            dialog.show(supportFragmentManager, "switchTruckDialogFragment")
            return
        }

        // Don't connect to a deactivated vehicle.
        if (selectedVehicle?.isPowered == false) {
            // A vehicle whose isPowered is false triggers the same alert as the resume check and
            // aborts the connect.
            showDeactivatedDeletedEquipmentAlert()
            return
        }

        // If a connection is still being set up, the bus service is stopped first so the new
        // confirmation starts from a fresh state.
        if (isVbusConnecting) {
            if (devicePrefs.isDebugMode()) {
                ErrorLogger.logMessage(TAG, "VtActivity.connectToVbusDevice finishing isVbusConnecting()==true")
            }
            appComponent.appUtils.stopVbusService(false, userSession)
        }

        // The chain is given the current vehicle before its confirm dialog appears.
        VbusConnectionDialogChain.getInstanceLazy()
            .setSelectedVehicle(selectedVehicle!!)
            .showConfirmConnectDialog(appContext)

        if (devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage(TAG, "VtActivity.connectToVbusDevice finishing")
        }
    }

    /**
     * For the primary driver this shows details of the connected device; it does not disconnect
     * directly.
     */
    private fun disconnectFromVbusDevice() {
        if (devicePrefs.isDebugMode()) {
            ErrorLogger.logMessage(TAG, "VtActivity.disconnectFromVbusDevice isVbusConnected()=$isVbusConnected")
        }

        if (!userSession.isPrimary) {
            displayVbusRestrictionErrorDialog()
            return
        }

        // Throws a RuntimeException when no asset is selected in app state.
        val asset = appState.selectedAsset ?: throw RuntimeException(TAG + " bad asset")
        val dialog = ConnectedVbusDeviceInfoDialog.newInstance(asset)
        dialog.show(supportFragmentManager, "ConnectedVbusDeviceInfoDialog")
    }

    /**
     * Chooses between the clocks dialog and the warning activity based on the user's lock screen
     * style; it does nothing while paused.
     */
    private fun launchLockScreen() {
        val glassEvent = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java)
        val glass = glassEvent.vbusData
        // Launch proceeds when no lock is recorded, or when the sticky bus data comes from a
        // device whose label is not the simulator's.
        val shouldShowLock = !isLockScreenDisplayed
                || glass.deviceLabel != VbusDeviceType.Simulator.label
        // The warning activity path sets isLockScreenDisplayed itself; the clocks path sets it
        // inside launchClocksLockScreen.
        if (isActivityResumed && shouldShowLock) {
            if (userPrefs.lockScreenStyle == LockScreenStyle.CLOCKS) {
                launchClocksLockScreen()
            } else {
                val intent = Intent(appContext, LockScreenWarningActivity::class.java)
                startActivity(intent)
                isLockScreenDisplayed = true
            }
        }
    }

    /**
     * Shows the clocks dialog as a lock screen unless one with the same tag is already present.
     */
    private fun launchClocksLockScreen() {
        val fragmentTag = "LockedTimeRemainingClocks"
        val dialog = supportFragmentManager.findFragmentByTag(fragmentTag) as TimeRemainingClocksDialog?
        if (dialog == null) {
            TimeRemainingClocksDialog.newInstance(true).apply {
                show(supportFragmentManager, fragmentTag)
                // Running pending transactions at once adds the fragment now, so a second call
                // straight after finds it by tag and does not show another.
                supportFragmentManager.executePendingTransactions()
                isLockScreenDisplayed = true
            }
        }
    }

    /**
     * Sends a local broadcast named finish_lock_screen and clears the displayed flag, whether or
     * not a lock screen was showing.
     */
    private fun dismissLockScreen() {
        val intent = Intent("finish_lock_screen")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        isLockScreenDisplayed = false
    }

    /**
     * Sends a local broadcast that the personal use warning listens for, so the warning closes
     * while the vehicle moves.
     */
    private fun dismissPersonalUseWarningDialog() {
        val intent = Intent("ACTION_FINISH_PERSONAL_USE_WARNING_DIALOG")
        LocalBroadcastManager
            .getInstance(appContext)
            .sendBroadcast(intent)
    }

    /**
     * Proceeds only when a logout-tagged sync dialog exists, which tells a logout sync apart from
     * an ordinary refresh reaching the same callbacks.
     */
    private fun finishLogout(accountToLogout: ArrayList<Account>) {
        val dialog = supportFragmentManager.findFragmentByTag(SyncDialog.logoutTag)
        // Finishes this activity before asking app state to restart, passing along the stored
        // off-duty choice.
        if (dialog != null) {
            finish()
            appState.restartAfterLogout(accountToLogout, shouldCreateOffDutyOnLogout)
        }
    }

    /**
     * Returns true when driver logs are shown, ELD is enabled and there is either an inactive
     * change on the HOS algorithm or at least one counted event in the recap window.
     */
    private fun hasPendingRequests(): Boolean {
        var hasRequests = false

        // Both conditions must hold, otherwise the result is false without any database query.
        if (userPrefs.showDriverLogs
            && enabledVtFeatures.isEldEnabled(devicePrefs)
        ) {
            val currentUserSessionId: Long
            var countEvents = 0

            // With no selected asset the count stays 0, so only the inactive change flag can make
            // the result true.
            val userSessionId = appState.selectedAssetId

            if (userSessionId != null) {
                val algorithm = hosAlg
                val currentTime = DateTime.now()
                val driverDailyContainer = algorithm.getDailyAt(currentTime)

                val reportRecapDays = DriverDailyManager.getReportRecapDays(
                    driverDailyContainer,
                    userPrefs.country
                )

                // Covers the recap days including today: with 8 recap days the window starts 7
                // days before today's daily start time.
                val calculationStartTime = driverDailyContainer.startTime.minusDays(reportRecapDays - 1)

                // The unidentified driver's events on the vehicle (-1, none, without its account session).
                currentUserSessionId = appState.getAccountSession()?.userPreferences?.userServerId ?: -1L
                // The count covers events from the window start onward for the selected asset, the
                // account session's user (or -1) and this user's server id.
                countEvents = driverHistoryDbHelper.countEvents(
                    userSessionId,
                    currentUserSessionId,
                    userServerId,
                    calculationStartTime
                )
            }

            // An inactive change request alone is enough to count as having pending requests, even
            // with zero counted events.
            if (hosAlg.hasInactiveChange || countEvents > 0) {
                hasRequests = true
            }
        }

        return hasRequests
    }

    /**
     * Shows the logout dialog first; the DVIR prompt and ELD dialogs then open on top of it.
     */
    private fun launchLogoutDialog(account: Account) {
        LogoutDialog.newInstance(account).show(supportFragmentManager, LOGOUT_DIALOG_TAG)

        // The post-trip prompt is only considered when DVIR is enabled.
        if (enabledVtFeatures.isDvirEnabled(devicePrefs)) {
            checkPostTripDvir()
        }

        // When personal use is active, the warning is re-armed so the driver sees it again before
        // logging out.
        if (enabledVtFeatures.isEldEnabled(devicePrefs)) {
            if (userPrefs.isPersonalUseActive) {
                devicePrefs.setShowPersonalUseWarningDialog(userSession, true)
            }
            showEldDialogs()
        }
    }

    /**
     * Open for subclasses. Called with true from moving speed samples and with false from the
     * stationary and timeout timers.
     */
    protected open fun toggleLockScreen(shouldLock: Boolean) {

        // When locking, any violation on the last duty record is reported through the violation
        // utility before the lock decision.
        if (shouldLock) {
            val h = hosAlg
            val history = h.lastDutyRecord
            val violation = history.violation
            if (violation != null) {
                appComponent.violationUtil.notifyViolation(history.windowStart, violation.timestamp)
            }
        }

        // Any of: an unlock request, a non-primary session, or a lock screen disabled in user
        // preferences leads to dismissal; only a primary session with locking allowed launches.
        if ((!shouldLock || !userSession.isPrimary)
            || userPrefs.isLockScreenDisabled
            // user might have disabled the lock screen
        ) {
            dismissLockScreen()
        } else {
            launchLockScreen()
        }
    }

    /**
     * Shows the pending edit suggestions to the driver.
     */
    private fun showEditSuggestionsDialog() {
        // All four conditions must hold; hasPendingRequests is the cached field, so a stale value
        // can hide or show the dialog until it is refreshed.
        if (enabledVtFeatures.isEldEnabled(devicePrefs)
            && hasPendingRequests
            && showDriverLogs
            && !userSession.isUnidentifiedDriver
        ) {
            val fragmentManager = supportFragmentManager
            val historySuggestionsDialog = HistorySuggestionsDialog.newInstance()
            historySuggestionsDialog.show(fragmentManager, HistorySuggestionsDialog::class.java.simpleName)
        }
    }

    /**
     * Shows a timed notice of whether personal conveyance and yard moves are authorized, each
     * needing both the account property and the user permission.
     */
    private fun showAuthorizedPmYmNotification() {
        val isPersonalConveyance = acctPropUtils.isPersonalConveyanceShown() && userPrefs.isPersonalConveyanceAllowed
        val isYardMoves = acctPropUtils.isYardMovesShown() && userPrefs.isYardMoveAllowed

        // Nothing is shown when neither is authorized.
        if (!isPersonalConveyance && !isYardMoves) {
            return
        }

        val contentView = findViewById<View>(android.R.id.content)!!
        val contentTemplate = getString(R.string.pcym_authorize_use_notification_content)

        // Two values, in template order: personal conveyance, then yard moves. Example: PC
        // authorized and YM not gives the authorized string, then the not-authorized string.
        val pcym = arrayOf(
            getString(if (isPersonalConveyance) R.string.authorized else R.string.not_authorized),
            getString(if (isYardMoves) R.string.authorized else R.string.not_authorized)
        )

        // The template is expected to take two string arguments; a different count would break the
        // formatting.
        val content = String.format(contentTemplate, *pcym)
        val sender = EmailLogsSender(this, contentView, content)
        sender.setDuration(5000).show()
    }

    /**
     * The exemption confirmation is shown only to ELD-exempt drivers outside Canada while driver
     * logs are shown.
     */
    private fun showExemptDriverConfirmationDialog() {
        if (userPrefs.isEldExempt
            && showDriverLogs
            && (userPrefs.country != Country.Canada)
        ) {
            val dialogFragment = EdConfirmationDialogFragment()
            dialogFragment.show(supportFragmentManager, "ExemptDriverPrompt")
        }
    }

    /**
     * Warns that location is off, using the duration value 15000 passed to setDuration.
     */
    private fun showLocationNotification() {
        val contentView = findViewById<View>(android.R.id.content)!!
        val content = getString(R.string.warning_location_is_disabled)
        val sender = EmailLogsSender(this, contentView, content)
        sender.setDuration(15000).show()
    }

    /**
     * When the account enables it, lists the user's selected trailers; an empty trailer list shows
     * nothing.
     */
    private fun showTrailerReminder() {
        if (acctPropUtils.isTrailerReminderEnabled) {

            val assetIds = userPrefs.selectedTrailerIds
            val trailerAssets = equipmentUtil.findAssetsByIds(assetIds)

            if (trailerAssets.isNotEmpty()) {
                var msg = getString(R.string.trailer_reminder_message_prefix)
                // Names are joined with a comma and space after the prefix, for example a prefix
                // followed by T1, T2.
                msg += trailerAssets.joinToString(separator = ", ") { it.name }

                val dialog = MessageDialog.newInstance(
                    getString(R.string.trailer_reminder_title), msg, null, null
                )

                dialog.show(supportFragmentManager, null)
            }
        }
    }

    /**
     * Opens the warning as its own activity only when personal use is active and the per-session
     * show flag is set for it.
     */
    private fun showPersonalConveyanceWarningDialog() {
        if (userPrefs.isPersonalUseActive && devicePrefs.showPersonalUseWarningDialog(userSession)) {
            val dialogIntent = Intent(this, PersonalUseWarningActivityDialog::class.java)
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(dialogIntent)
        }
    }

    /**
     * The foreground session is checked here, but the certification check below uses userSession.
     */
    private fun showUncertifiedLogsDialog() {
        if (appState.getForegroundSession().isUnidentifiedDriver) return

        val algorithm = hosAlg
        val currentTime = DateTime.now()
        // Converts now to the HOS algorithm's local date, which bounds the certification check.
        val currentDate = algorithm.toLocalDate2(currentTime)

        // Show the dialog when the logs up to today are not all certified.
        if (!DriverDailyManager.areLogsCertified(userSession, currentDate, false)) {
            val uncertifiedLogsDialogFragment = UncertifiedLogsDialogFragment.Companion.newInstance(false, null)
            uncertifiedLogsDialogFragment.show(supportFragmentManager, "UncertifiedLogsDialog")
        }
    }

    /**
     * Notifies about uncleared malfunctions and diagnostics of the selected vehicle.
     */
    @SuppressLint("CheckResult")
    private fun showMalfsOrDiagsIndicator() {
        // Each query notifies independently, so a vehicle with both open malfunctions and open
        // diagnostics gets two notifications; no selected asset means no queries.
        val assetId = appState.selectedAssetId

        if (assetId != null) {
            eldMalfunctionDbHelper
                .hasOpenMalfunctionAsync(assetId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { aBoolean ->
                    if (aBoolean) {
                        val message = getString(R.string.uncleared_malfunctions)
                        malUtil.showNotification(assetId, message, true)
                    }
                })

            eldMalfunctionDbHelper
                .hasOpenDiagnosticAsync(userServerId, assetId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { aBoolean ->
                    if (aBoolean) {
                        val message = getString(R.string.uncleared_diagnostics)
                        malUtil.showNotification(assetId, message, false)
                    }
                })
        }
    }

    private fun showMalfsOrDiagsDialog(isMalfunction: Boolean) {
        val assetId = appState.selectedAssetId
        val listIntent = Intent(appContext, MalfunctionListActivity::class.java)
        listIntent.putExtra(MalfunctionListActivity.getVehicleAssetIdExtra(), assetId as Serializable?)
        listIntent.putExtra(MalfunctionListActivity.getMalfunctionExtra(), isMalfunction)

        if (!isMalfunction) {
            stopAnimatedUnreadDiagMenuItem()
        }
        startActivity(listIntent)
    }

    private fun toggleEditSuggestionsMenuIndicator() {
        menuEditSuggestionsIndicator?.isVisible = enabledVtFeatures.isEldEnabled(devicePrefs)
                && hasPendingRequests
                && !userSession.isUnidentifiedDriver
    }

    /**
     * Updates both indicators from the database and decides whether the diagnostic item shows the
     * animated unread view.
     */
    @SuppressLint("CheckResult")
    private fun toggleMalfunctionDiagnosticMenuIndicator() {
        // Requires both items, so it does nothing before onPrepareOptionsMenu has found them with
        // ELD enabled.
        if (menuMalfunctionIndicator == null || menuDiagnosticIndicator == null) return

        val assetId = appState.selectedAssetId

        if (assetId != null) {
            eldMalfunctionDbHelper.hasOpenMalfunctionAsync(assetId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { aBoolean ->
                    menuMalfunctionIndicator?.isVisible = aBoolean
                })

            // The static icon is restored before the async result arrives, so the item never keeps
            // an old animated state.
            menuDiagnosticIndicator?.setIcon(R.drawable.ic_action_d)
            eldMalfunctionDbHelper.hasOpenDiagnosticAsync(userServerId, assetId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { aBoolean ->
                    menuDiagnosticIndicator?.isVisible = aBoolean
                    // With no open diagnostics, the unread alert is cleared and the animation
                    // removed, even if the synchronous check below already attached it.
                    if (!aBoolean) {
                        malUtil.setUnreadAlert(userSession, false)
                        stopAnimatedUnreadDiagMenuItem()
                    }
                })

            val session = userSession
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

            // This check runs synchronously, before either async query answers; when an unread
            // alert exists, an animated view that opens the diagnostic list replaces the icon.
            if (malUtil.hasUnreadAlert(session, sharedPreferences)) {
                stopAnimatedUnreadDiagMenuItem()
                val item = menuDiagnosticIndicator
                if (item != null) {
                    val view = layoutInflater.inflate(R.layout.eld_diagnostic_action_animated, null)
                    view.setOnClickListener { showMalfsOrDiagsDialog(false) }
                    item.actionView = view
                }
            } else {
                stopAnimatedUnreadDiagMenuItem()
            }
        }
    }

    /**
     * The bar is shown when either mode is active; the argument tells it whether personal use is
     * on (true) or only yard moves (false).
     */
    private fun togglePersonalUseYardMovesBar() {

        val personalUseStatus = userPrefs.isPersonalUseActive
        val yardMoveStatus = userPrefs.isYardMovesActive

        if (personalUseStatus || yardMoveStatus) {
            generalHOSNotificationBars.showPersonalConveyance(personalUseStatus)
        } else {
            generalHOSNotificationBars.hidePersonalConveyance()
        }
    }

    /**
     * Three states: connected shows the connected icon, connecting shows a progress view, and
     * anything else shows the disconnected icon.
     */
    private fun toggleVbusConnectionMenuIndicator() {
        if (menuVbusConnectionIndicator == null) return

        if (isVbusConnected) {
            stopConnectingProgress()
            menuVbusConnectionIndicator?.setIcon(R.drawable.ic_vbus_connected_white_36dp)
        } else if (isVbusConnecting) {
            startConnectingProgress()
        } else {
            stopConnectingProgress()
            menuVbusConnectionIndicator?.setIcon(R.drawable.ic_vbus_disconnected_white_36dp)
        }
    }

    /**
     * Clearing the action view brings back the plain menu icon, which is reset to the diagnostic
     * drawable.
     */
    private fun stopAnimatedUnreadDiagMenuItem() {
        menuDiagnosticIndicator?.actionView = null
        menuDiagnosticIndicator?.setIcon(R.drawable.ic_action_d)
    }

    private fun stopConnectingProgress() {
        menuVbusConnectionIndicator?.actionView = null
    }

    /**
     * Replaces the bus item with a progress view; tapping it opens the progress activity in a new
     * task, reusing any existing instance through CLEAR_TOP.
     */
    private fun startConnectingProgress() {

        val item = menuVbusConnectionIndicator
        if (item != null) {
            val view = layoutInflater.inflate(R.layout.vbus_indeterminate_progress_action, null)
            view.setOnClickListener {
                val intent = Intent(this@VtActivity, VbusProgressDialogActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                startActivity(intent)
            }

            item.actionView = view
        }
    }

    /**
     * Any previous timer is disposed first, so repeated resumes never leave two checks running.
     */
    private fun startDayNightThemeCheckSubscription() {
        stopDayNightThemeCheckSubscription()

        // Ticks every five minutes, but the filter lets a tick through only while automatic
        // day/night mode is still enabled in the preferences.
        dayNightThemeCheckSubscription = Observable.interval(FIVE_MINUTES.millis, TimeUnit.MILLISECONDS)
            .filter(Predicate<Long> { devicePrefs.isDayNightModeAutoEnabled() })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> { checkAndUpdateDayNightTheme() })
    }

    private fun stopDayNightThemeCheckSubscription() {
        dayNightThemeCheckSubscription?.dispose()
        dayNightThemeCheckSubscription = null
    }

    /**
     * Called on every moving sample, so the timeout counts from the last time the vehicle was seen
     * moving, not from when the lock first appeared.
     */
    private fun startLockScreenTimeoutSubscription() {
        lockScreenTimeoutSubscription?.dispose()

        // When the account's lock screen duration passes without another moving sample, the lock
        // is released.
        lockScreenTimeoutSubscription = Observable
            .timer(acctPropUtils.lockscreenDuration.millis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> { toggleLockScreen(false) })
    }

    /**
     * AOBRD vehicles use the user's threshold when one is set, otherwise the account's; every
     * other vehicle, including none, uses 5 mph in kph.
     */
    private fun updateLockScreenSpeedThreshold() {
        if (selectedVehicle?.regulationMode == RegulationMode.AOBRD) {

            val speedLimit = if (userPrefs.hasVbusSpeedThresholdAobrd) {
                userPrefs.vbusSpeedThresholdAobrd
            } else {
                acctPropUtils.speedThresholdAobrd
            }
            // The limit is multiplied by the conversion factor for the user's odometer unit, so
            // the stored threshold is always in kph for comparison with bus speeds.
            lockScreenSpeedThresholdKph = speedLimit.toDouble() * AppSettings.getOdometerConversionFactor(userPrefs.odometerUnits)
        } else {
            lockScreenSpeedThresholdKph = eldSpeedThresholdMPH * UnitConstants.milesToKm
        }
    }

    /**
     * INTENT_ARGS_BUNDLE is the extra under which onRestart passes saved state to the restarted
     * activity and onCreate reads it back.
     */
    companion object {
        const val INTENT_ARGS_BUNDLE = "bundle"
    }
}
