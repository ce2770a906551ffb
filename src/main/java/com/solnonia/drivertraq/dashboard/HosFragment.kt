/*
 * Drives the main HOS dashboard tile. It inflates the tile layout and keeps the driver, vehicle,
 * trailer, flag and duty-status labels current. It shows the tightest remaining-time clock in a
 * red, amber or green band, and runs break and off-duty count-up displays. Three repeating Handler
 * ticks keep the screen live: a full refresh every 60 s, the clock every second and a break check
 * every second, plus an optional one-second Rx count-up. All of these start in onResume and stop
 * in onPause, together with an algorithm listener and a content observer that re-reads ELD,
 * session and button settings. Clicks resolve first through account-configured tag buttons, then
 * through fixed view ids. Most actions open dialogs whose results return through onActivityResult,
 * keyed by the companion's request codes.
 */
package com.solnonia.drivertraq.dashboard

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.PorterDuff
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solnonia.drivertraq.dialogs.AddExceptionDialog
import com.solnonia.drivertraq.dialogs.DriverOptionRemarkDialog
import com.solnonia.drivertraq.dialogs.DriverSwitchDialogFragment
import com.solnonia.drivertraq.dialogs.GainTimeDialog
import com.solnonia.drivertraq.dialogs.RecapDialog
import com.solnonia.drivertraq.dialogs.ShippingDocsDialogFragment
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.dialogs.TimeRemainingClocksDialog
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog
import com.solnonia.drivertraq.dialogs.countrycycle.CountryCycleSelectorDialog
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog
import com.solnonia.drivertraq.dialogs.startbreak.StartBreakDialog
import com.solnonia.drivertraq.driver_documents.DriverDocumentListActivity
import com.solnonia.drivertraq.driver_options.DriverOptionActivity
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity
import com.solnonia.drivertraq.equipment.manage.EquipmentActivity
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.fmcsa.transfer.SelectVehicleToTransferFragment
import com.solnonia.hos.exemptions.HosExemptions
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.event.AsphaltBreakEndEvent
import com.solnonia.vtlib.event.HazMatBreakEndEvent
import com.solnonia.vtlib.R
import com.solnonia.vtlib.activities.ShortHaulViolationActivityDialog
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.driverhistory.EventFactory
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.form.dailylog.PdfGenerateFragment
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.OnHosAlgChangeListener
import com.solnonia.vtlib.model.impl.TriSpan
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AppSettings
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.ButtonConfig
import com.solnonia.vtlib.util.ButtonConfig.ButtonType
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.extensions.isDvirEnabled
import com.solnonia.vtlib.util.extensions.minDurationOf
import com.solnonia.vtlib.util.extensions.roundDownToSecond
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import io.reactivex.functions.Consumer

/**
 * Open base for dashboard tiles. Subclasses such as DashboardFragment reuse its layout, timers and
 * dialogs and override updateViews. It acts as its own click listener, PDF result listener and HOS
 * algorithm listener.
 */
open class HosFragment : BaseFragment(), Handler.Callback, View.OnClickListener, PdfGenerateFragment.ResultListener, OnHosAlgChangeListener {

    /**
     * Set in onCreate from appComponent. onCreateView and the observer rely on it, which the
     * fragment lifecycle order of onCreate before onCreateView satisfies.
     */
    protected lateinit var userUtils: UserUtils

    /**
     * Protected so subclasses can write these labels from their own updateViews; assigned in
     * onCreateView.
     */
    protected lateinit var countryFlagIV: ImageView
    protected lateinit var driverNameTV: TextView
    protected lateinit var trailerIdTV: TextView
    protected lateinit var vehicleIdTV: TextView
    protected lateinit var dutyStatusTv: TextView
    private lateinit var syncHelper: SyncHelper
    private lateinit var equipmentUtil: AssetManager
    /**
     * Nullable because the inflated layout may lack them. Every use goes through ?., so a missing
     * view is skipped rather than touched.
     */
    private var timeRemainingLL: LinearLayout? = null
    private var timeRemainingTV: TextView? = null
    private var timeRemainingTitle: TextView? = null
    private var timeConstraintTV: TextView? = null
    private var dutyHistoryLL: LinearLayout? = null
    private var dutyStatusIconIV: ImageView? = null
    private var startBreakBtn: Button? = null
    private var endBreakBtn: Button? = null
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var driverDailyUtil: DriverDailyManager
    private lateinit var resolver: ContentResolver
    /**
     * Pending auto-cancel of the break notification. It is disposed before each new alert, so only
     * the latest alert schedules a cancel.
     */
    private var breakAlertTimeoutSubscription: Disposable? = null
    /**
     * Non-null while the one-second count-up display runs. startCountUpTimer disposes any previous
     * one first.
     */
    private var countUpTimerSubscription: Disposable? = null

    /**
     * Tick periods: the break check and the time-remaining clock run every second, the full view
     * refresh every minute.
     */
    private val breakRefreshInterval = Duration.standardSeconds(1)
    private val uiRefreshInterval = Duration.standardSeconds(60)
    private val timeRemainingRefreshInterval = Duration.standardSeconds(1)

    /**
     * Built from the runtime class, so in a subclass it holds that subclass's simple name. It also
     * serves as the end-break confirmation dialog tag.
     */
    private val TAG: String = this.javaClass.simpleName
    /**
     * Filled in onCreate in the order OffDuty, Sleeper, Driving (primary session only), OnDuty.
     */
    private val eventTypeValues = ArrayList<EventType>()
    /**
     * Headless fragment that generates PDFs for dailies lacking them before logs are emailed. It
     * is looked up or added in onAttach.
     */
    private var pdfFragment: PdfGenerateFragment? = null
    private lateinit var eventFactory: EventFactory
    /**
     * Messages go to TimerCallback, which holds the fragment only weakly, so queued messages do
     * not keep the fragment strongly reachable. The Handler binds to the looper of the thread that
     * constructs this object.
     */
    private val timerHandler = Handler(TimerCallback(this))
    /**
     * Refreshed in onCreateView and whenever user preferences change. When false, the vehicle and
     * trailer labels show N/A, configured buttons are disabled and equipment dialogs are not
     * offered.
     */
    protected var enableEldFeatures = false
    /**
     * Account-configured dashboard buttons for the current orientation, keyed by view tag.
     * Reloaded when account properties change.
     */
    private lateinit var hosConfiguredButtons: ButtonConfig
    private lateinit var devicePrefs: VtDevicePreferences

    /**
     * Snapshot copy of the logged-in sessions; showSwitchDriverDialog needs more than one entry.
     */
    private var userSessions: List<IUserSession> = ArrayList()

    /**
     * Reacts to the three provider URIs registered in onResume. Preference changes refresh the ELD
     * flag and the views. Login-table changes refresh the session snapshot. Account-property
     * changes reload the buttons and views.
     */
    private val observer = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            when (uri) {
                ProviderContract.UserPreferenceContract.getUri() -> {
                    enableEldFeatures = userUtils.isEldEnabled(userPrefs)
                    updateViews()
                }
                ProviderContract.LoggedInUserTable.getUri() -> {
                    userSessions = ArrayList(appState.getLoggedInSessions())
                }
                ProviderContract.AccountPropertyContract.getUri() -> {
                    hosConfiguredButtons = acctPropUtils.getConfiguredButtons(appContext.resources.configuration.orientation)
                    updateViews()
                }
            }
        }

        // Callbacks that carry no URI are forwarded with null.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }
    }

    /**
     * Runs before onCreate, so only appContext-based state is prepared here; appComponent
     * dependencies are fetched later in onCreate.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // The retained instance keeps this object, its fields and subscriptions across
        // configuration changes instead of creating a new one.
        retainInstance = true
        AppSettings.configureStrictMode()

        resolver = appContext.contentResolver

        // The PDF fragment is found by tag, so only one is added per fragment manager. An existing
        // one is reused without setResultListener being called again.
        val tagPdfFragment = "pdfDriverTraqFragment"
        pdfFragment = requireFragmentManager().findFragmentByTag(tagPdfFragment) as PdfGenerateFragment?
        if (pdfFragment == null) {
            val newPdfFragment = PdfGenerateFragment.newInstance(PdfGenerateFragment.GenerationType.MISSING_PDF)
            newPdfFragment.setResultListener(this)
            requireFragmentManager().beginTransaction().add(newPdfFragment, tagPdfFragment).commit()
            pdfFragment = newPdfFragment
        }
    }

    /**
     * Inflates the shared tile layout. The ELD flag, configured buttons and session snapshot are
     * read before any view is touched, so the first updateViews in onResume already sees them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_drivertraq_main_hos_tile, container, false)
        enableEldFeatures = userUtils.isEldEnabled(userPrefs)
        hosConfiguredButtons = acctPropUtils.getConfiguredButtons(appContext.resources.configuration.orientation)
        userSessions = ArrayList(appState.getLoggedInSessions())

        coordinatorLayout = v.findViewById(R.id.snackbarPosition)
        countryFlagIV = v.findViewById(R.id.countryFlagIV)
        driverNameTV = v.findViewById(R.id.driverNameTV)

        timeRemainingLL = v.findViewById(R.id.timeRemainingELL)

        trailerIdTV = v.findViewById(R.id.trailerIdTV)
        timeRemainingTV = v.findViewById(R.id.timeRemainingTV)
        timeRemainingTitle = v.findViewById(R.id.timeRemainingTitle)
        timeConstraintTV = v.findViewById(R.id.timeConstraintTV)
        vehicleIdTV = v.findViewById(R.id.truckIdTV)

        val driverImage2: ImageView? = v.findViewById(R.id.driverImageIV2)
        val driverImage3: ImageView? = v.findViewById(R.id.driverImageIV3)

        dutyHistoryLL = v.findViewById(R.id.dutyStatusLL)
        dutyStatusIconIV = v.findViewById(R.id.dutyStatusIconIV)
        dutyStatusTv = v.findViewById(R.id.dutyStatusTV)

        endBreakBtn = v.findViewById(R.id.endBreakBtn)
        startBreakBtn = v.findViewById(R.id.startBreakBtn)

        // Every tile view, optional ones included, sends clicks to onClick, which dispatches by
        // view id when no configured tag matches.
        countryFlagIV.setOnClickListener(this)
        dutyHistoryLL?.setOnClickListener(this)
        timeRemainingLL?.setOnClickListener(this)
        endBreakBtn?.setOnClickListener(this)
        startBreakBtn?.setOnClickListener(this)
        vehicleIdTV.setOnClickListener(this)
        trailerIdTV.setOnClickListener(this)
        driverImage2?.setOnClickListener(this)
        driverImage3?.setOnClickListener(this)
        return v
    }

    /**
     * Runs after onAttach. The dependencies below must exist before onCreateView and onResume,
     * which use userUtils, driverDailyUtil, syncHelper and devicePrefs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        eventTypeValues.add(EventType.OffDuty)
        eventTypeValues.add(EventType.Sleeper)
        // Driving is offered only to the primary session.
        if (userSession.isPrimary) {
            eventTypeValues.add(EventType.Driving)
        }
        eventTypeValues.add(EventType.OnDuty)

        devicePrefs = appComponent.devicePreferences
        driverDailyUtil = appComponent.driverDailyManager
        equipmentUtil = appComponent.assetManager
        eventFactory = appComponent.eventFactory
        userUtils = appComponent.userUtils
        syncHelper = appComponent.syncHelper
    }

    /**
     * Timers start before the listener and observers are registered. A full refresh then runs at
     * once because the first UI tick is posted only 60 seconds later.
     */
    override fun onResume() {
        super.onResume()
        startTimers()
        hosAlgUpdateManager.addListener(this)
        resolver.registerContentObserver(ProviderContract.UserPreferenceContract.getUri(), false, observer)
        resolver.registerContentObserver(ProviderContract.LoggedInUserTable.getUri(), false, observer)
        resolver.registerContentObserver(ProviderContract.AccountPropertyContract.getUri(), false, observer)
        updateViews()
        // Runs after updateViews, so enableEldFeatures is current when deciding whether to force a
        // vehicle choice.
        showVehicleSelectorIfNeeded()
    }

    /**
     * Mirrors onResume: all handler messages and the count-up are cleared, and one unregister call
     * removes the observer from all three URIs.
     */
    override fun onPause() {
        super.onPause()
        stopTimers()
        hosAlgUpdateManager.removeListener(this)
        resolver.unregisterContentObserver(observer)
    }

    /**
     * Applies label, listener, enabled state and visibility to each configured button found by tag
     * anywhere in the activity's content view, not only in this fragment's view.
     */
    private fun updateHosButtons() {
        val rootView = requireActivity().findViewById<View>(android.R.id.content)
        // With the axis dashboard flag set, the method returns before touching configured buttons,
        // break buttons or the tile's enabled state.
        if (resources.getBoolean(R.bool.use_axis_dashboard)) return
        for ((tag, spec) in hosConfiguredButtons.mainDashboardButtons.allButtons) {
            val button = rootView.findViewWithTag<Button>(tag)
            if (button != null) {
                val btnType = spec.type
                button.text = spec.getLabel(appContext)
                button.setOnClickListener(this)
                // A button is enabled only if its type allows it and ELD features are on. For
                // example, SWITCH_CODRIVER with co-drivers disabled stays off even with ELD on.
                button.isEnabled = isButtonEnabled(btnType) && enableEldFeatures
                setButtonVisibility(btnType, button)
            }
        }

        dutyHistoryLL?.isEnabled = enableEldFeatures
        timeRemainingLL?.isEnabled = enableEldFeatures
        endBreakBtn?.isEnabled = enableEldFeatures

        // With ELD on, updateTimerButtons decides the start-break state; with ELD off it is always
        // disabled.
        if (enableEldFeatures) {
            updateTimerButtons(DateTime.now())
        } else {
            startBreakBtn?.isEnabled = false
        }
    }

    /**
     * Only DVIR and DOCUMENT change visibility. DATA_TRANSFER keeps its visibility, but for AOBRD
     * assets the caller's label is overwritten with the email-logs text. Other types are left
     * alone.
     */
    private fun setButtonVisibility(type: ButtonType?, button: Button) {
        when (type) {
            ButtonType.DVIR -> button.visibility =
                    if (userUtils.getFeatures(userServerId).isDvirEnabled(devicePrefs)) View.VISIBLE else View.GONE
            ButtonType.DATA_TRANSFER -> {
                if (RegulationMode.AOBRD == appState.selectedAsset?.regulationMode) {
                    button.setText(R.string.ri_email_logs_btn)
                }
            }
            ButtonType.DOCUMENT -> button.visibility = if (acctPropUtils.isDocumentsEnabled()) View.VISIBLE else View.GONE
            else -> {
            }
        }
    }

    /**
     * A button without a type is disabled. Co-driver buttons depend on account properties, and
     * LOGON_CODRIVER also on the hide_codriver_login resource. All other types are enabled.
     */
    private fun isButtonEnabled(type: ButtonType?): Boolean {
        return when (type) {
            null -> false
            ButtonType.SWITCH_CODRIVER -> acctPropUtils.isCoDriverEnabled()
            ButtonType.LOGON_CODRIVER -> acctPropUtils.isCoDriverEnabled() && !resources.getBoolean(R.bool.hide_codriver_login)
            else -> true
        }
    }

    /**
     * Each message is removed before it is posted, so repeated onResume calls do not queue
     * duplicate ticks of the same id.
     */
    private fun startTimers() {
        timerHandler.removeMessages(UI_TIMER_UPDATE_MESSAGE_ID)
        timerHandler.sendEmptyMessageDelayed(UI_TIMER_UPDATE_MESSAGE_ID, uiRefreshInterval.millis)

        timerHandler.removeMessages(TIME_REMAINING_UPDATE_MESSAGE_ID)
        timerHandler.sendEmptyMessageDelayed(TIME_REMAINING_UPDATE_MESSAGE_ID, timeRemainingRefreshInterval.millis)

        // A running break gets the break timer or the count-up. Otherwise, off-duty and sleeper
        // statuses get the count-up when the account enables it. Any other status keeps only the
        // two base ticks.
        val eventType = hosAlg.lastDutyRecord.eventType
        if (HosHistoryUtils.isOnBreak(hosAlg)) {
            startBreakTimer()
        } else if (acctPropUtils.isCountUpTimerEnabled() && (eventType == EventType.OffDuty || eventType == EventType.Sleeper)) {
            startCountUpTimer()
        }
    }

    private fun stopTimers() {
        // A null token removes every pending message and callback of this handler.
        timerHandler.removeCallbacksAndMessages(null)
        stopCountUpTimer()
    }

    /**
     * Switches to break mode: time-remaining ticks stop, and either the count-up runs or
     * one-second break checks start.
     */
    private fun startBreakTimer() {
        timerHandler.removeMessages(TIME_REMAINING_UPDATE_MESSAGE_ID)
        if (acctPropUtils.isCountUpTimerEnabled()) {
            startCountUpTimer()
        } else {
            timerHandler.removeMessages(BREAK_TIMER_UPDATE_MESSAGE_ID)
            timerHandler.sendEmptyMessageDelayed(BREAK_TIMER_UPDATE_MESSAGE_ID, breakRefreshInterval.millis)
        }
    }

    /**
     * Reverses startBreakTimer: break ticks stop, time-remaining ticks resume after one second,
     * and any count-up is disposed.
     */
    private fun startTimeRemainingTimer() {
        timerHandler.removeMessages(BREAK_TIMER_UPDATE_MESSAGE_ID)
        timerHandler.sendEmptyMessageDelayed(TIME_REMAINING_UPDATE_MESSAGE_ID, timeRemainingRefreshInterval.millis)
        stopCountUpTimer()
    }

    /**
     * Handles the three tick ids as TimerCallback does, re-posting each before doing its work,
     * then returns false.
     */
    override fun handleMessage(arg0: Message): Boolean {
        when (arg0.what) {
            BREAK_TIMER_UPDATE_MESSAGE_ID -> {
                timerHandler.sendEmptyMessageDelayed(BREAK_TIMER_UPDATE_MESSAGE_ID, breakRefreshInterval.millis)
                checkBreakAlert()
            }
            UI_TIMER_UPDATE_MESSAGE_ID -> {
                timerHandler.sendEmptyMessageDelayed(UI_TIMER_UPDATE_MESSAGE_ID, uiRefreshInterval.millis)
                updateViews()
            }
            TIME_REMAINING_UPDATE_MESSAGE_ID -> {
                timerHandler.sendEmptyMessageDelayed(TIME_REMAINING_UPDATE_MESSAGE_ID, timeRemainingRefreshInterval.millis)
                val now = DateTime.now()
                val daily = hosAlg.getDailyAt(now)
                val eventType = hosAlg.lastDutyRecord.eventType
                updateTimeRemaining(now, daily, resolveEventType(eventType))
            }
        }
        return false
    }

    /**
     * Exemptions and today's daily are computed up front because the end-break and shipping-docs
     * branches use them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val now = DateTime.now()
        val daily = hosAlg.getDailyAt(now)
        val exemptions = HosExemptions(daily, hosAlg.country)

        when (requestCode) {
            REQUEST_CODE_ADD_EXCEPTION -> {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(activity, getString(R.string.alert_exception_saved), Toast.LENGTH_LONG).show()
                }
            }
            REQUEST_CODE_ADD_REMARKS -> {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(activity, getString(R.string.alert_remark_added), Toast.LENGTH_LONG).show()
                }
            }
            REQUEST_CODE_END_BREAK -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Ending an asphalt or HazMat attendance break saves a dedicated end event
                    // with the last sticky vehicle-bus data. Any other break ends by opening the
                    // duty-status dialog with no status highlighted.
                    if (exemptions.isAsphaltThirtyMinBreak()) {
                        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
                        AsphaltBreakEndEvent(userSession, vbusData, DateTime.now()).save()
                    } else if (exemptions.isHazMatAttendanceBreak()) {
                        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
                        HazMatBreakEndEvent(userSession, vbusData, DateTime.now()).save()
                    } else {
                        changeDutyStatus(null)
                    }
                }
            }
            REQUEST_CODE_MANAGE_TRUCK -> {
                // A result code of -3 opens the equipment management screen; any other result does
                // nothing.
                if (resultCode == -3) {
                    val intent = Intent(activity, EquipmentActivity::class.java)
                    startActivity(intent)
                }
            }
            REQUEST_CODE_CONFIRM_SEND_LOGS -> {
                if (resultCode == Activity.RESULT_OK) {
                    // dailyHistory is recomputed here, so the list sent reflects certification at
                    // confirmation time rather than when the dialog opened.
                    processDailies(dailyHistory)
                }
            }
            REQUEST_CODE_SHIPPING_DOCS -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Missing extras are stored as empty strings, both in preferences and on
                    // today's daily.
                    val manifestNo = data?.getStringExtra("manifestNumber")
                    val shipperCommodity = data?.getStringExtra("shipperCommodity")
                    userPrefs.manifestNumber = manifestNo ?: ""
                    userPrefs.shipperCommodity = shipperCommodity ?: ""
                    daily.shippingDocsManifest = manifestNo ?: ""
                    daily.shippingDocsShipperCommodity = shipperCommodity ?: ""
                    // The steps run in order: save the daily, sync preferences, then copy the
                    // daily to each linked co-driver session.
                    driverDailyUtil.updateDaily(userSession, daily)
                    syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, userSession)
                    for (linkedUserSession in userSession.linkedSessions) {
                        driverDailyUtil.updateCoDriverDaily(linkedUserSession, daily)
                    }
                    Toast.makeText(activity, getString(R.string.alert_shipping_docs_saved), Toast.LENGTH_LONG).show()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Full refresh of labels, clock and buttons. Subclasses override it, and the UI tick, the
     * content observer and algorithm changes all call the override.
     */
    protected open fun updateViews() {
        val now = DateTime.now()
        val driverDaily = hosAlg.getDailyAt(now)

        driverNameTV.text = userUtils.getFullName(userPrefs.userServerId)
        val primaryAsset = driverDaily.primaryAsset
        val vehicleNote = primaryAsset?.name
                ?: appContext.resources.getString(R.string.none)
        vehicleIdTV.text = if (enableEldFeatures) vehicleNote else "N/A"

        // The trailer text is N/A with ELD off and the localized none with no trailers. Otherwise
        // it is the names joined by comma and space, so trailers T1 and T2 give "T1, T2".
        val trailerIds: String = if (!enableEldFeatures) {
            "N/A"
        } else if (driverDaily.trailersAttached.isEmpty()) {
            appContext.resources.getString(R.string.none)
        } else {
            driverDaily.trailersAttached.joinToString(transform = { it.name })
        }

        trailerIdTV.text = trailerIds

        // Only USA and Canada set a flag; any other country keeps the current image.
        when (userPrefs.country) {
            Country.USA -> countryFlagIV.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_us_flag, null))
            Country.Canada -> countryFlagIV.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_ca_flag, null))
            else -> {
            }
        }

        val eventType = hosAlg.lastDutyRecord.eventType
        val et = resolveEventType(eventType)
        dutyStatusTv.text = AppUtils.getStringResource(appContext, et.labelResourceName, "")

        // updateHosButtons also calls updateTimerButtons when ELD is on and the axis flag is off,
        // so the break buttons are refreshed twice in that case.
        updateTimeRemaining(now, driverDaily, et)
        updateTimerButtons(now)
        updateHosButtons()
    }

    // Maps the current duty status to the status shown on the dashboard.
    protected fun resolveEventType(eventType: EventType): EventType {
        // Both checks read the first active record. Treated-as-off-duty is checked first, so a
        // record that is both treated as off duty and first resolves to OffDuty.
        val isSwitchingWithoutBreak = hosAlg.firstActiveRecord.isTreatedAsOffDuty()
        val isCurrentHistoryFirst = hosAlg.firstActiveRecord.isFirst()

        if (isSwitchingWithoutBreak) return EventType.OffDuty
        return if (isCurrentHistoryFirst) EventType.OnDuty else eventType
    }

    /**
     * Shows the tightest HOS clock with its label and a coloured band. While a break runs, the
     * break or count-up display takes over instead.
     */
    private fun updateTimeRemaining(now: DateTime, daily: IDriverDaily, et: EventType) {

        // Parallel arrays: the first breakpoint the remaining time does not exceed picks both
        // colours. For example, 0 or less is red, 2h30 is amber and 5h is green.
        val breakpoints = arrayOf(Duration.ZERO, Duration.standardHours(3), DateFormatter.maxDuration)
        val textColorBreakpoints = intArrayOf(R.color.time_remaining_material_red, R.color.time_remaining_material_amber, R.color.time_remaining_material_green)
        val bgColorBreakpoints = intArrayOf(R.drawable.stateful_time_remaining_red, R.drawable.stateful_time_remaining_amber, R.drawable.stateful_time_remaining_green)

        val hosExemptions = HosExemptions(daily, hosAlg.country)

        // Without a break exemption the break clock is the maximum duration, so it can never be
        // the minimum below.
        val exemptAvail = if (hosExemptions.isExemptFromBreakRequirement()) {
            hosAlg.getPersonalUseSpan(now, daily).left
        } else {
            DateFormatter.maxDuration
        }

        val onAvail = hosAlg.getOnDutySpan(now, daily).left

        val off = hosAlg.getOffDutySpan(now, daily)
        val offAvail = off.left

        val sleeperAvail = hosAlg.getSleeperSpan(now, daily).left

        val driveAvail = hosAlg.getDrivingSpan(now, daily).left

        // For Canada the sleeper span is an extra candidate.
        var remaining = if (hosAlg.country == Country.Canada) {
            minDurationOf(exemptAvail, onAvail, sleeperAvail, offAvail, driveAvail)
        } else {
            minDurationOf(exemptAvail, onAvail, offAvail, driveAvail)
        }

        // The label follows which candidate equals the minimum, checked in branch order, so ties
        // go to the earlier branch. If the break and on-duty clocks are both 2h, the break label
        // wins. When only driveAvail is lowest, the else branch applies.
        var label = if (hosAlg.country == Country.Canada) {
            when (remaining) {
                exemptAvail -> getString(R.string.on_duty_time_till_break)
                onAvail -> getString(R.string.drive_time_in_shift)
                sleeperAvail, offAvail -> {
                    getString(R.string.duty_time_in_shift)
                }
                else -> getString(R.string.duty_time_in_cycle)
            }
        } else {
            when (remaining) {
                exemptAvail -> getString(R.string.on_duty_time_till_break)
                onAvail -> getString(R.string.drive_time_in_shift)
                offAvail -> getString(R.string.duty_time_in_shift)
                else -> getString(R.string.duty_time_in_cycle)
            }
        }

        var resultColor = R.color.time_remaining_material_green
        var bgColor = R.drawable.stateful_time_remaining_green
        val isEmergencyExempt = hosExemptions.isEmergencyExempt()
        val isShortHaulExempt = hosExemptions.isShortHaulExempt()
        val history = hosAlg.firstActiveRecord
        val visibility: Int

        // Emergency exemption without short haul shows a zero clock in the default green. Every
        // other case goes through the status checks below.
        if (!isEmergencyExempt || isShortHaulExempt) {
            // Resting statuses, stopped clocks and breaks show a grey zero clock and hide the
            // label.
            if (et.isOffDutyType || et == EventType.Sleeper || et == EventType.WaitingAtSite
                    || HosHistoryUtils.isClockStopped(history) || HosHistoryUtils.isBreak(history)) {
                resultColor = R.color.time_remaining_material_stopped
                bgColor = R.drawable.stateful_time_remaining_gray
                remaining = Duration.ZERO
                visibility = View.INVISIBLE
            } else {
                if (isShortHaulExempt) {
                    // Short haul driver, modify remaining and label
                    label = getString(R.string.duty_time_in_shift)
                    // The warning fires while the off-duty clock is negative and the session is
                    // not yet marked as having broken the requirement. showShortHaulWarning itself
                    // also requires the fragment to be resumed.
                    if (offAvail < Duration.ZERO && !userSession.isHasBrokenShortHaulRequirement) {
                        showShortHaulWarning(off)
                    }
                    // Short haul replaces the chosen minimum with the off-duty clock before
                    // colouring, so an off-duty clock of -10 min turns the tile red.
                    remaining = offAvail
                }

                for (i in breakpoints.indices) {
                    if (remaining <= breakpoints[i]) {
                        bgColor = bgColorBreakpoints[i]
                        resultColor = textColorBreakpoints[i]
                        break
                    }
                }
                visibility = View.VISIBLE
            }
        } else {
            remaining = Duration.ZERO
            visibility = View.VISIBLE
        }

        // During a break the clock computed above is not written; the count-up display or the
        // break countdown fills the tile instead. With no count-up and a break span left of
        // exactly zero, the tile is left unchanged.
        if (HosHistoryUtils.isOnBreak(hosAlg)) {
            if (acctPropUtils.isCountUpTimerEnabled()) {
                timeConstraintTV?.visibility = View.INVISIBLE
                updateStatusDisplay(et, now)
            } else if (hosAlg.getSpanAt(now).left != Duration.ZERO) {
                updateBreakRemaining(et, now)
            }
        } else {
            timeRemainingTitle?.setText(R.string.main_hos_time_remaining)
            timeRemainingTV?.text = DateFormatter.formatDuration(remaining)
            timeConstraintTV?.text = label
            timeConstraintTV?.visibility = visibility
            timeConstraintTV?.clearAnimation()

            timeRemainingLL?.setBackgroundResource(bgColor)

            val color = ContextCompat.getColor(appContext, resultColor)
            // The stopped state tints the duty icon with its own colour; otherwise the icon takes
            // the clock's text colour.
            if (resultColor == R.color.time_remaining_material_stopped) {
                val dColor = ContextCompat.getColor(appContext, R.color.duty_status_stopped)
                dutyStatusIconIV?.setColorFilter(dColor, PorterDuff.Mode.MULTIPLY)
            } else {
                dutyStatusIconIV?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            }
        }
    }

    /**
     * Leaves break mode once the break span is used up or the driver is no longer on break:
     * time-remaining ticks resume and the alert is posted. TimerCallback re-posts the break tick
     * before calling here, so startTimeRemainingTimer removing that message is what ends the
     * one-second loop.
     */
    private fun checkBreakAlert() {
        var now = DateTime.now()
        now = now.roundDownToSecond()

        updateTimerButtons(now)
        if (hosAlg.getSpanAt(now).left <= Duration.ZERO || !HosHistoryUtils.isOnBreak(hosAlg)) {
            startTimeRemainingTimer()
            showBreakAlert(now)
        }
    }

    /**
     * Posts the break-over notification, with the alarm sound only when alert sounds are enabled,
     * and cancels it 60 seconds later.
     */
    private fun showBreakAlert(dt: DateTime) {
        val notificationSound: Uri? = if (!userPrefs.isAlertSoundEnabled) {
            null
        } else {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        }

        val breakLimit = hosAlg.getSpanAt(dt).limit

        // A 30-minute break limit uses the fixed message. Any other limit, such as 10h, is
        // formatted into the hours-and-minutes message.
        val message = if (breakLimit == Duration.standardMinutes(30)) {
            getString(R.string.alert_break_over_message)
        } else {
            String.format(appContext.getString(R.string.alert_break_over_message_hour), DateFormatter.formatHoursMinutes(breakLimit))
        }

        AppUtils.acquireWakeLock(appContext, tag = "VtApp: BreakAlert")

        val notificationBuilder = NotificationCompat.Builder(requireContext(), "vt_alert_channel")
                .setSmallIcon(R.drawable.vt_alert)
                .setContentTitle(getString(R.string.alert_break_over_title))
                .setContentText(message)
                .setSound(notificationSound)

        val notificationManager = NotificationManagerCompat.from(requireContext())
        // Notification id 0 is reused, so a new alert replaces one still showing.
        notificationManager.notify(0, notificationBuilder.build())

        val autoCancel = Duration.standardSeconds(60)

        // Disposing the previous timer first keeps a single pending cancel, aimed at the same id
        // 0.
        breakAlertTimeoutSubscription?.dispose()
        breakAlertTimeoutSubscription = Observable.timer(autoCancel.millis, TimeUnit.MILLISECONDS)
                .subscribe { notificationManager.cancel(0) }
    }

    /**
     * Picks between the start and end break buttons. During a break it also writes the break time
     * into the clock: time used with the count-up enabled, time left otherwise.
     */
    private fun updateTimerButtons(now: DateTime) {
        val breakDuration = if (acctPropUtils.isCountUpTimerEnabled()) {
            hosAlg.getSpanAt(now).used
        } else {
            hosAlg.getSpanAt(now).left
        }
        val type = hosAlg.lastDutyRecord.eventType

        // Defaults are set first, so each call starts from start-visible and end-hidden.
        startBreakBtn?.visibility = View.VISIBLE
        endBreakBtn?.visibility = View.GONE

        if (HosHistoryUtils.isOnBreak(hosAlg)) {
            timeRemainingTV?.text = DateFormatter.formatElapsed(breakDuration)
            endBreakBtn?.visibility = View.VISIBLE
            startBreakBtn?.visibility = View.GONE
        } else {
            @Suppress("RedundantIf", "LiftReturnOrAssignment")
            if (type == EventType.OffDuty ||
                    type == EventType.Sleeper || type == EventType.WaitingAtSite) {
                // Starting a break is disabled while the status is already off duty, sleeper or
                // waiting at site.
                startBreakBtn?.isEnabled = false
            } else {
                startBreakBtn?.isEnabled = true
            }
        }
    }

    /**
     * Configured tag buttons are handled first. Views without a tag, or whose tag has no
     * configured spec, fall back to matching their view id.
     */
    override fun onClick(view: View) {
        // Rapid repeated clicks are dropped only while the fragment is resumed.
        if (DebounceGuard.isRapidRepeat() && isResumed) return

        val buttonSpec = if (view.tag != null) {
            val configuredDashboardButtons = hosConfiguredButtons.mainDashboardButtons
            // A tagged view must carry a String tag; the cast fails for any other type.
            configuredDashboardButtons.getButton(view.tag as String)
        } else {
            null
        }

        if (buttonSpec != null && buttonSpec.type != null) {
            // Local date used by the editability checks of the exception, remark and shipping-docs
            // buttons.
            val date = hosAlg.toLocalDate2(DateTime.now())

            when (buttonSpec.type) {
                ButtonType.DATA_TRANSFER -> {
                    // AOBRD assets email certified logs instead of opening the vehicle-transfer
                    // picker.
                    if (RegulationMode.AOBRD == appState.selectedAsset?.regulationMode) {
                        showEmailLogsDialog()
                    } else {
                        SelectVehicleToTransferFragment.newInstance().show(requireFragmentManager(), "SelectVehicleToTransferDialog")
                    }
                }
                ButtonType.DOCUMENT -> {
                    val documentListIntent = Intent(activity, DriverDocumentListActivity::class.java)
                    startActivity(documentListIntent)
                }
                ButtonType.DVIR -> showDvirForm()
                ButtonType.EXCEPTION -> {
                    // isDateEditable shows the uncertify dialog itself for a certified day, so
                    // this branch simply stops then.
                    if (isDateEditable(date)) {
                        val dialog = AddExceptionDialog.newInstance(getString(R.string.add_exception), date)
                        dialog.setTargetFragment(this, REQUEST_CODE_ADD_EXCEPTION)
                        dialog.show(requireFragmentManager(), "AddException")
                    }
                }
                ButtonType.GAIN_TIME -> GainTimeDialog.newInstance().show(requireFragmentManager(), "GainTimeAt")
                ButtonType.LOGS -> {
                    val activity = activity
                    if (activity is MainActivityDrawer) {
                        activity.toggleLogsDrawer()
                    }
                }
                ButtonType.LOGON_CODRIVER -> {
                    val startMainIntent = Intent(activity, StartMainActivity::class.java)
                    val extras = Bundle()
                    // This extra tells StartMainActivity that a co-driver is being added.
                    extras.putBoolean("is_add_codriver", true)
                    startMainIntent.putExtras(extras)
                    startActivity(startMainIntent)
                }
                ButtonType.OPTIONS -> {
                    val optionsIntent = Intent(activity, DriverOptionActivity::class.java)
                    startActivity(optionsIntent)
                }
                ButtonType.RECAP -> RecapDialog.newInstance().show(requireFragmentManager(), "HosRecapDialog")
                ButtonType.REMARK -> if (isDateEditable(date)) {
                    val remarksDialog = DriverOptionRemarkDialog.newInstance()
                    remarksDialog.setTargetFragment(this, REQUEST_CODE_ADD_REMARKS)
                    remarksDialog.show(requireFragmentManager(), "AddRemarks")
                }
                ButtonType.RETURN_TO_HOS -> {
                    // Finishes the hosting activity.
                    activity?.finish()
                }
                ButtonType.ROADSIDE_INSPECTION -> {
                    startActivity(Intent(requireContext(), RoadsideInspectionStartActivity::class.java))
                }
                ButtonType.SHIFT_CYCLE -> showTimeRemainingClocks()
                ButtonType.SHIPPING_DOCS -> if (isDateEditable(date)) {
                    val newInstance = ShippingDocsDialogFragment.newInstance(getString(R.string.enter_shipping_docs))
                    newInstance.setTargetFragment(this, REQUEST_CODE_SHIPPING_DOCS)
                    newInstance.show(requireFragmentManager(), "EnterShipmentID")
                }
                ButtonType.SWITCH_CODRIVER -> showSwitchDriverDialog()
                ButtonType.EQUIPMENT -> {
                    // This dialog gets no date, while the truck, trailer and driver-image views
                    // below pass the local date of today's daily.
                    val switchEquipmentDialog = SwitchEquipmentDialog.newInstance(true, null, true,
                            SwitchEquipmentDialog.DialogMode.SWITCH)
                    switchEquipmentDialog.setTargetFragment(this, REQUEST_CODE_MANAGE_TRUCK)
                    switchEquipmentDialog.show(requireFragmentManager(), "switchTruckDialogFragment")
                }
                else -> {
                }
            }
        } else {

            when (view.id) {
                R.id.countryFlagIV -> {
                    showCountryCycleSelector()
                }
                // If the activity shows an open malfunction, the duty status dialog is not
                // opened.
                R.id.dutyStatusLL -> {
                    // Outside MainActivityDrawer no malfunction is checked and the dialog opens
                    // directly.
                    var isMalfunction = false
                    val activity = activity
                    if (activity is MainActivityDrawer) {
                        isMalfunction = activity.showOpenMalfunctions()
                    }

                    if (!isMalfunction) {
                        val eventType = hosAlg.lastDutyRecord.eventType
                        changeDutyStatus(eventType)
                    }
                }
                R.id.endBreakBtn -> {
                    val now = DateTime.now()
                    var confirmMsg = getString(R.string.confirm_end_break_message)

                    // A break with time still left gets an extra warning line before the
                    // confirmation text. The dialog targets REQUEST_CODE_END_BREAK.
                    if (hosAlg.getSpanAt(now).left > Duration.ZERO) {
                        confirmMsg = getString(R.string.break_not_complete) + "\n" + confirmMsg
                    }
                    val confirmationDialog = ConfirmationDialog.newInstance(
                            getString(R.string.end_break), confirmMsg)

                    confirmationDialog.setTargetFragment(this, REQUEST_CODE_END_BREAK)
                    confirmationDialog.show(requireFragmentManager(), TAG)
                }
                R.id.startBreakBtn -> showStartBreakDialog()
                R.id.timeRemainingELL -> showTimeRemainingClocks()
                // The truck, trailer and both driver-image views open the same switch dialog, and
                // only with ELD features on.
                R.id.trailerIdTV, R.id.truckIdTV,
                R.id.driverImageIV2, R.id.driverImageIV3 -> {
                    if (enableEldFeatures) {
                        val dailyLog = hosAlg.getDailyAt(DateTime.now())
                        val switchEquipmentDialog = SwitchEquipmentDialog.newInstance(true, dailyLog.localDate, true,
                                SwitchEquipmentDialog.DialogMode.SWITCH)
                        switchEquipmentDialog.setTargetFragment(this, REQUEST_CODE_MANAGE_TRUCK)
                        switchEquipmentDialog.show(requireFragmentManager(), "switchTruckDialogFragment")
                    }
                }
            }
        }
    }

    /**
     * Asks to email the certified logs when any exist; otherwise explains that none are certified.
     */
    private fun showEmailLogsDialog() {

        // dailyHistory is rebuilt on each access, so the emptiness check and the count below each
        // query the algorithm again.
        if (dailyHistory.isNotEmpty()) {
            val message = getString(R.string.warning_email_driver_logs_message)
            val logsToSendCount = dailyHistory.size
            // The localized message takes the number of certified dailies as its format argument.
            val dialogMessage = String.format(message, logsToSendCount)
            val dialogTitle = getString(R.string.warning_email_driver_logs_title)
            val confirmationDialog = ConfirmationDialog.newInstance(dialogTitle, dialogMessage,
                    getString(R.string.proceed), getString(R.string.cancel))
            confirmationDialog.setTargetFragment(this, REQUEST_CODE_CONFIRM_SEND_LOGS)
            confirmationDialog.show(requireFragmentManager(), "ConfirmationDialog")
        } else {
            val messageTitle = getString(R.string.error_no_certified_logs_title)
            val message = getString(R.string.error_no_certified_logs_message)
            val messageDialog = MessageDialog.newInstance(messageTitle, message, null, null)

            // The message dialog is shown under this fragment's own tag.
            messageDialog.show(fragmentManager!!, tag)
        }
    }

    private fun showSwitchDriverDialog() {
        // Switching needs more than one logged-in session; otherwise an error message is shown.
        if (userSessions.size > 1) {
            val dialogFragment = DriverSwitchDialogFragment.newInstance()
            dialogFragment.show(requireFragmentManager(), "SwitchDriver")
        } else {
            val messageDialog = MessageDialog.newInstance(getString(R.string.error_single_driver_cant_switch), null, null, null)
            messageDialog.show(requireFragmentManager(), null)
        }
    }

    /**
     * Returns whether the day can be edited. For a certified day it also shows the uncertify
     * dialog for that date and returns false.
     */
    private fun isDateEditable(date: LocalDate): Boolean {
        val driverDaily = hosAlg.getDriverDaily(date)
        if (driverDaily.isCertified) {
            val newInstance = UncertifyLogDialog.newInstance(date)
            newInstance.show(requireFragmentManager(), CONFIRM_UNCERTIFY_DIALOG_TAG)
            return false
        }
        return true
    }

    /**
     * A certified day asks to uncertify instead of opening the DVIR form selection.
     */
    protected fun showDvirForm() {
        val driverDaily = hosAlg.getDailyAt(DateTime.now())
        if (driverDaily.isCertified) {
            showConfirmUncertify()
        } else {
            val dvirActivityIntent = Intent(activity, SelectDvirFormActivity::class.java)
            startActivity(dvirActivityIntent)
        }
    }

    private fun showTimeRemainingClocks() {
        val newInstance = TimeRemainingClocksDialog.newInstance(false)
        newInstance.show(requireFragmentManager(), "TimeRemainingClocks")
    }

    /**
     * Only while resumed. The message embeds the off-duty span's limit as hours and minutes.
     * Starting from the application context requires FLAG_ACTIVITY_NEW_TASK.
     */
    private fun showShortHaulWarning(remaining: TriSpan) {

        if (!isResumed) return

        val message = Locale.getDefault().let {
            val string = appContext.getString(R.string.short_haul_warning)
            String.format(it, string, DateFormatter.formatHoursMinutes(remaining.limit))
        }
        val warningIntent = Intent(appContext, ShortHaulViolationActivityDialog::class.java)
        warningIntent.putExtra("MESSAGE", message)
        warningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        appContext.startActivity(warningIntent)
    }

    /**
     * Opens the duty-status dialog with the given status highlighted, or the uncertify prompt when
     * today's log is certified.
     */
    protected fun changeDutyStatus(eventTypeToHighlight: EventType?) {

        if (activity == null || !isResumed) return
        // The start-break dialog uses the duty-status tag, so an open start-break dialog also
        // blocks this.
        if (requireFragmentManager().findFragmentByTag(DUTY_STATUS_CHANGE_DIALOG) != null ||
                requireFragmentManager().findFragmentByTag(CONFIRM_UNCERTIFY_DIALOG_TAG) != null) {
            return
        }

        val date = hosAlg.toLocalDate2(DateTime.now())
        val driverDaily = hosAlg.getDriverDaily(date)
        if (driverDaily.isCertified) {
            showConfirmUncertify()
        } else {
            showDutyStatusDialog(eventTypeToHighlight)
        }
    }

    private fun showCountryCycleSelector() {

        val dialogFragment = CountryCycleSelectorDialog()
        // REQUREST_CODE_CHANGE_CYCLE_COUNTRY has no branch in onActivityResult and is passed to
        // the superclass there.
        dialogFragment.setTargetFragment(this, REQUREST_CODE_CHANGE_CYCLE_COUNTRY)
        dialogFragment.show(requireFragmentManager(), COUNTRY_CYCLE_SELECTOR_DIALOG)
    }

    private fun showDutyStatusDialog(eventTypeToHighlight: EventType?) {
        val dutyStatusChangeDialog = DutyStatusChangeDialog.newInstance(eventTypeToHighlight)
        // REQUEST_CODE_CREATE_HISTORY likewise has no branch in onActivityResult and goes to the
        // superclass.
        dutyStatusChangeDialog.setTargetFragment(this, REQUEST_CODE_CREATE_HISTORY)
        dutyStatusChangeDialog.show(requireFragmentManager(), DUTY_STATUS_CHANGE_DIALOG)
    }

    private fun showConfirmUncertify() {
        // Shares its tag with isDateEditable's dialog, so changeDutyStatus detects either one.
        val dialog = UncertifyLogDialog.newInstance(hosAlg.toLocalDate2(DateTime.now()))
        dialog.show(requireFragmentManager(), CONFIRM_UNCERTIFY_DIALOG_TAG)
    }

    /**
     * Forces a vehicle choice when ELD is on and the preference requires it. It skips this when a
     * selector is already shown, the driver is driving, or no asset exists and the driver chose no
     * vehicle.
     */
    protected open fun showVehicleSelectorIfNeeded() {
        if (enableEldFeatures && userPrefs.isVehicleSelectionRequired) {
            val existing = requireFragmentManager().findFragmentByTag(SELECT_VEHICLE_TAG)
            if (existing != null) {
                return
            }

            if (isDriving()) {
                return
            }

            // The app's selected asset wins; otherwise the primary asset of today's daily is used.
            var asset: IAsset? = appState.selectedAsset
            if (asset == null) {
                val date = LocalDate.now()
                asset = hosAlg.getDriverDaily(date).primaryAsset
            }

            if (asset == null && devicePrefs.isVehicleNoneSelected(userServerId)) {
                return
            }

            // && binds tighter than ||, so the dialog opens when no asset was found at all, or
            // when vehicles are required and the app has none selected. For example, a daily asset
            // with no app-selected asset still prompts when vehicles are required.
            if (asset == null || acctPropUtils.isVehicleRequired() && appState.selectedAsset == null) {

                val switchEquipmentDialog = SwitchEquipmentDialog.newInstance(true, null,
                        true, SwitchEquipmentDialog.DialogMode.SELECT, null)

                switchEquipmentDialog.setTargetFragment(this, REQUEST_CODE_MANAGE_TRUCK)
                // Not cancelable, so the driver has to pick in the dialog.
                switchEquipmentDialog.isCancelable = false
                switchEquipmentDialog.show(requireFragmentManager(), SELECT_VEHICLE_TAG)
            }
        }
    }

    /**
     * Registered under the duty-status tag, so changeDutyStatus stays blocked while it is open.
     * REQUEST_CODE_START_BREAK has no branch in onActivityResult.
     */
    private fun showStartBreakDialog() {
        val startBreakDialog = StartBreakDialog.newInstance()
        startBreakDialog.setTargetFragment(this, REQUEST_CODE_START_BREAK)
        startBreakDialog.show(requireFragmentManager(), DUTY_STATUS_CHANGE_DIALOG)
    }

    override fun onError(errorMessage: String) {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Emails once the PDF fragment's isAllDone is true; earlier results do nothing. The list is
     * rebuilt from dailyHistory at that moment.
     */
    override fun onResult(requestCode: Int, pdfToken: String, editDate: LocalDate) {
        if (pdfFragment?.isAllDone == true) {
            driverDailyUtil.emailDailyLogs(userSession, dailyHistory)
        }
    }

    /**
     * The parameter shadows the hosAlg property, so the status and break checks below read the
     * algorithm passed in.
     */
    override fun onHosAlgChanged(hosAlg: IHosAlgorithm) {
        updateViews()

        val eventType = hosAlg.lastDutyRecord.eventType
        val isOnBreak = HosHistoryUtils.isOnBreak(hosAlg)
        // Leaving a break switches back to time-remaining ticks. Entering one starts break mode if
        // break ticks are not already queued.
        if (timerHandler.hasMessages(BREAK_TIMER_UPDATE_MESSAGE_ID) && !isOnBreak) {
            startTimeRemainingTimer()
            updateTimerButtons(DateTime.now())
        }
        if (isOnBreak && !timerHandler.hasMessages(BREAK_TIMER_UPDATE_MESSAGE_ID)) {
            startBreakTimer()
        }
        // The count-up runs only while off duty or in the sleeper with the account setting on, and
        // is stopped otherwise.
        if (acctPropUtils.isCountUpTimerEnabled() && (eventType == EventType.OffDuty || eventType == EventType.Sleeper)) {
            startCountUpTimer()
        } else {
            stopCountUpTimer()
        }

        // A primary session that is not driving sends this local broadcast to in-app receivers.
        if (userSession.isPrimary && eventType != EventType.Driving) {
            val broadcast = Intent("STOP_ON_DUTY_CHAIN_AND_INTER_SUBSCRIPTION")
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcast)
        }
    }

    /**
     * Emails at once when every daily has a PDF token. Otherwise only the dates whose token is
     * null or empty are generated, and onResult emails afterwards.
     */
    private fun processDailies(dailyList: List<IDriverDaily>) {
        val dailiesWithNonePdf = dailyList.asSequence()
                .filter { it.pdfToken.isNullOrEmpty() }
                .map { it.localDate }
                .toList()

        if (dailiesWithNonePdf.isEmpty()) {
            driverDailyUtil.emailDailyLogs(userSession, dailyList)
        } else {
            pdfFragment?.generateLogs(dailiesWithNonePdf)
        }
    }

    /**
     * Shows the break clock and a milestone message for off-duty or sleeper breaks. The tile is
     * amber while time is left, then red with a blinking message once the time is used.
     */
    private fun updateBreakRemaining(et: EventType, now: DateTime) {
        val blinkAnimation: Animation = AnimationUtils.loadAnimation(appContext, R.anim.blink_text)

        val breakUsed = hosAlg.getSpanAt(now).used
        val message: String

        timeRemainingTitle?.setText(R.string.break_time_title)

        val breakElapsed = hosAlg.getSpanAt(now).used
        val breakLeft = hosAlg.getSpanAt(now).left

        // Elapsed time shows while break time is left; once it runs out the clock shows zero.
        timeRemainingTV?.text = if (breakLeft > Duration.ZERO) DateFormatter.formatElapsed(breakElapsed) else DateFormatter.formatElapsed(Duration.ZERO)

        endBreakBtn?.visibility = View.VISIBLE
        startBreakBtn?.visibility = View.GONE

        if (et === EventType.OffDuty && HosHistoryUtils.isOnBreak(hosAlg)) {
            // The when has no else, so it covers every Country value. Thresholds are tested from
            // largest down: 12h used in the USA gives the 10h message, 30h in Canada the 24h
            // message, and 20 min the plain on-break text.
            message = when (userPrefs.country) {
                Country.USA, Country.Mexico -> {
                    when {
                        breakUsed >= Duration.standardHours(34) -> getString(R.string.break_34h_complete)
                        breakUsed >= Duration.standardHours(10) -> getString(R.string.break_10h_complete)
                        breakUsed >= Duration.standardHours(2) -> getString(R.string.break_2h_complete)
                        breakUsed >= Duration.standardMinutes(30) -> getString(R.string.break_halfhour_complete)
                        else -> getString(R.string.on_break)
                    }
                }
                Country.Canada -> {
                    when {
                        breakUsed >= Duration.standardHours(72) -> getString(R.string.break_72h_complete)
                        breakUsed >= Duration.standardHours(36) -> getString(R.string.break_36h_complete)
                        breakUsed >= Duration.standardHours(24) -> getString(R.string.break_24h_complete)
                        breakUsed >= Duration.standardHours(8) -> getString(R.string.break_8h_complete)
                        breakUsed >= Duration.standardHours(2) -> getString(R.string.break_2h_complete)
                        breakUsed >= Duration.standardMinutes(30) -> getString(R.string.break_halfhour_complete)
                        else -> getString(R.string.on_break)
                    }
                }
            }

            timeConstraintTV?.text = message
            timeConstraintTV?.visibility = View.VISIBLE
            // The blink starts once. Later ticks see the running animation and skip both the red
            // background and the break check here.
            if (timeConstraintTV?.animation == null && breakLeft <= Duration.ZERO) {
                timeConstraintTV?.startAnimation(blinkAnimation)
                timeRemainingLL?.setBackgroundResource(R.drawable.stateful_time_remaining_red)
                checkBreakAlert()
            } else if (breakLeft > Duration.ZERO) {
                timeRemainingLL?.setBackgroundResource(R.drawable.stateful_time_remaining_amber)
            }
        } else if (et == EventType.Sleeper && HosHistoryUtils.isOnBreak(hosAlg)) {
            // Sleeper milestones are the same for every country: 10h, 8h and 2h. For example, 9h
            // used gives the 8h message.
            message = when (userPrefs.country) {
                Country.USA, Country.Mexico -> {
                    when {
                        breakUsed >= Duration.standardHours(10) -> getString(R.string.break_10h_complete)
                        breakUsed >= Duration.standardHours(8) -> getString(R.string.break_8h_complete)
                        breakUsed >= Duration.standardHours(2) -> getString(R.string.break_2h_complete)
                        else -> getString(R.string.on_break)
                    }
                }
                Country.Canada -> {
                    when {
                        breakUsed >= Duration.standardHours(10) -> getString(R.string.break_10h_complete)
                        breakUsed >= Duration.standardHours(8) -> getString(R.string.break_8h_complete)
                        breakUsed >= Duration.standardHours(2) -> getString(R.string.break_2h_complete)
                        else -> getString(R.string.on_break)
                    }
                }
            }

            timeConstraintTV?.text = message
            timeConstraintTV?.visibility = View.VISIBLE
            if (timeConstraintTV?.animation == null && breakLeft <= Duration.ZERO) {
                timeConstraintTV?.startAnimation(blinkAnimation)
                timeRemainingLL?.setBackgroundResource(R.drawable.stateful_time_remaining_red)
                checkBreakAlert()
            } else if (breakLeft > Duration.ZERO) {
                timeRemainingLL?.setBackgroundResource(R.drawable.stateful_time_remaining_amber)
            }
        }
    }

    /**
     * Count-up display. On a break it shows time used, off duty the weekly span's use, and in the
     * sleeper the length of the current record. Past the relevant threshold the tile turns green
     * with a blinking message; otherwise it stays grey. Other statuses leave the tile unchanged.
     */
    private fun updateStatusDisplay(eventType: EventType, now: DateTime) {
        var bg = R.drawable.stateful_time_remaining_gray
        val animation = AnimationUtils.loadAnimation(appContext, R.anim.blink_text)

        if (HosHistoryUtils.isOnBreak(hosAlg)) {
            timeRemainingTitle?.setText(R.string.break_time_title)
            val span = hosAlg.getSpanAt(now)
            val breakUsed = span.used
            timeRemainingTV?.text = DateFormatter.formatElapsed(breakUsed)
            endBreakBtn?.visibility = View.VISIBLE
            startBreakBtn?.visibility = View.GONE
            // Only a negative time left counts as complete; exactly zero still shows grey.
            if (span.left.millis < 0) {
                timeConstraintTV?.setText(R.string.break_completed)
                timeConstraintTV?.visibility = View.VISIBLE
                if (timeConstraintTV?.animation == null) {
                    timeConstraintTV?.startAnimation(animation)
                }
                bg = R.drawable.stateful_time_remaining_green
            }
            timeRemainingLL?.setBackgroundResource(bg)
        } else if (eventType === EventType.OffDuty) {
            timeRemainingTitle?.setText(R.string.off_duty_time_title)
            val span = hosAlg.getWeeklySpan(now)
            timeRemainingTV?.text = DateFormatter.formatElapsed(span.used)
            if (span.left.millis < 0) {
                timeConstraintTV?.setText(R.string.off_duty_completed)
                timeConstraintTV?.visibility = View.VISIBLE
                if (timeConstraintTV?.animation == null) {
                    timeConstraintTV?.startAnimation(animation)
                }
                bg = R.drawable.stateful_time_remaining_green
            }
            timeRemainingLL?.setBackgroundResource(bg)
        } else if (eventType === EventType.Sleeper) {
            timeRemainingTitle?.setText(R.string.sleeper_time_title)
            val sleeperDuration = hosAlg.lastDutyRecord.calcDuration(now)
            timeRemainingTV?.text = DateFormatter.formatElapsed(sleeperDuration)
            // For example, 3h in the sleeper gives the message with "2 hrs", and 9h the one with
            // "8 hrs".
            if (sleeperDuration >= Duration.standardHours(2)) {
                val message: String
                message = if (sleeperDuration >= Duration.standardHours(8)) {
                    Locale.getDefault().let {
                        val string = appContext.getString(R.string.sleeper_completed)
                        String.format(it, string, "8 hrs")
                    }
                } else {
                    Locale.getDefault().let {
                        val string = appContext.getString(R.string.sleeper_completed)
                        String.format(it, string, "2 hrs")
                    }
                }
                timeConstraintTV?.text = message
                timeConstraintTV?.visibility = View.VISIBLE
                if (timeConstraintTV?.animation == null) {
                    timeConstraintTV?.startAnimation(animation)
                }
                bg = R.drawable.stateful_time_remaining_green
            }
            timeRemainingLL?.setBackgroundResource(bg)
        }
    }

    /**
     * Replaces any running count-up with a one-second interval on the main thread that redraws the
     * status display; the first redraw comes after one second.
     */
    private fun startCountUpTimer() {
        stopCountUpTimer()
        countUpTimerSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { timerHandler.removeMessages(TIME_REMAINING_UPDATE_MESSAGE_ID) }
                .doOnDispose {
                    // Subscribing removes pending time-remaining ticks, and disposing hands the
                    // tile back to them after one second.
                    timerHandler.sendEmptyMessageDelayed(TIME_REMAINING_UPDATE_MESSAGE_ID, timeRemainingRefreshInterval.millis)
                }
                .subscribe {
                    val eventType = hosAlg.lastDutyRecord.eventType
                    val eventTypeEx = resolveEventType(eventType)
                    updateStatusDisplay(eventTypeEx, DateTime.now())
                }
    }

    private fun stopCountUpTimer() {
        countUpTimerSubscription?.dispose()
        countUpTimerSubscription = null
    }

    /**
     * Certified dailies from today backwards, newest first, rebuilt on every access. The count is
     * the larger of the cycle days and the account minimum, and the loop is inclusive: 7 checks
     * today plus 7 earlier days, 8 in all. A negative count yields an empty list.
     */
    private val dailyHistory: List<IDriverDaily>
        get() {
            val dailiesArray = ArrayList<IDriverDaily>()
            val today = hosAlg.toLocalDate2(DateTime.now())
            val todayDaily = hosAlg.getDriverDaily(today)

            val numDailyLogsToSend = max(DriverDailyManager.getCycleDays(todayDaily, userPrefs.country), acctPropUtils.minDaysOfLogsToSend())

            if (numDailyLogsToSend < 0)
                return dailiesArray

            for (i in 0..numDailyLogsToSend) {
                val daily = hosAlg.getDriverDaily(today.minusDays(i))
                if (daily.isCertified) {
                    dailiesArray.add(daily)
                }
            }
            return dailiesArray
        }

    /**
     * True only when the last duty record is Driving.
     */
    private fun isDriving(): Boolean {
        val eventType = hosAlg.lastDutyRecord.eventType
        return eventType == EventType.Driving
    }

    /**
     * Consumer that cancels notification id 0, the id showBreakAlert posts under.
     */
    class ResetConsumer<T>(private val target: NotificationManagerCompat) : Consumer<Long?> {
        override fun accept(l: Long?) {
            target.cancel(0)
        }
    }

    /**
     * Predicate that keeps dailies DriverDailyManager does not exclude.
     */
    object IncludedDailyFilter : (IDriverDaily) -> Boolean {
        override fun invoke(daily: IDriverDaily): Boolean = !DriverDailyManager.isExcluded(daily)
    }

    /**
     * Maps a daily to its local date; AssetNotesSelector below maps an asset to its name.
     */
    object DailyDateSelector : (IDriverDaily) -> LocalDate? {
        override fun invoke(daily: IDriverDaily): LocalDate? = daily.getLocalDate()
    }

    object AssetNotesSelector : (IAsset) -> String? {
        override fun invoke(asset: IAsset): String? = asset.getName()
    }

    /**
     * Handler message ids and request codes share small values but are kept apart: ids go only to
     * timerHandler, request codes only to setTargetFragment and onActivityResult.
     */
    companion object {
        private const val BREAK_TIMER_UPDATE_MESSAGE_ID = 0
        private const val UI_TIMER_UPDATE_MESSAGE_ID = 1
        private const val TIME_REMAINING_UPDATE_MESSAGE_ID = 2
        private const val REQUEST_CODE_ADD_EXCEPTION = 0
        private const val REQUEST_CODE_ADD_REMARKS = 1
        private const val REQUEST_CODE_CONFIRM_SEND_LOGS = 2
        private const val REQUREST_CODE_CHANGE_CYCLE_COUNTRY = 3
        private const val REQUEST_CODE_CREATE_HISTORY = 4
        private const val REQUEST_CODE_END_BREAK = 5
        /**
         * Public, and equal to the literal 6 that DashboardFragment passes for its
         * switch-equipment dialog.
         */
        const val REQUEST_CODE_MANAGE_TRUCK = 6
        private const val REQUEST_CODE_SHIPPING_DOCS = 7
        private const val REQUEST_CODE_START_BREAK = 8
        private const val DUTY_STATUS_CHANGE_DIALOG = "DutyStatusChangeDialog"
        private const val CONFIRM_UNCERTIFY_DIALOG_TAG = "ConfirmUncertifyDialog"
        private const val COUNTRY_CYCLE_SELECTOR_DIALOG = "CountryCycleSelectorDialog"
        private const val SELECT_VEHICLE_TAG = "selectVehicleTag"
    }

    /**
     * Tick handler that holds the fragment weakly. Each tick re-posts itself before its work, so
     * the loop continues until its messages are removed or the fragment is gone.
     */
    private class TimerCallback internal constructor(hosFragment: HosFragment) : Handler.Callback {

        private val fragmentRef = WeakReference(hosFragment)

        override fun handleMessage(message: Message): Boolean {

            // A fragment that is no longer added consumes the tick without re-posting, which ends
            // that loop. A collected fragment falls through to return false.
            fragmentRef.get()?.let { fragment ->
                if (!fragment.isAdded) return true

                when (message?.what) {
                    TIME_REMAINING_UPDATE_MESSAGE_ID -> {
                        fragment.timerHandler.sendEmptyMessageDelayed(TIME_REMAINING_UPDATE_MESSAGE_ID, fragment.timeRemainingRefreshInterval.millis)
                        val now = DateTime.now()

                        val daily = fragment.hosAlg.getDailyAt(now)
                        val eventType = fragment.hosAlg.lastDutyRecord.eventType
                        val et = fragment.resolveEventType(eventType)
                        fragment.updateTimeRemaining(now, daily, et)
                    }
                    UI_TIMER_UPDATE_MESSAGE_ID -> {
                        fragment.timerHandler.sendEmptyMessageDelayed(UI_TIMER_UPDATE_MESSAGE_ID, fragment.uiRefreshInterval.millis)
                        fragment.updateViews()
                    }
                    BREAK_TIMER_UPDATE_MESSAGE_ID -> {
                        fragment.timerHandler.sendEmptyMessageDelayed(BREAK_TIMER_UPDATE_MESSAGE_ID, fragment.breakRefreshInterval.millis)
                        fragment.checkBreakAlert()
                    }
                    else -> return false
                }
                return true
            }
            return false
        }
    }
}
