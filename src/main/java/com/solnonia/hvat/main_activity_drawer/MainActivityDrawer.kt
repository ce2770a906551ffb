/*
 * Runs the main screen of the driver app as a DrawerLayout with two drawers. The settings drawer
 * can show either the navigation items or the logged-in driver sessions. The logs drawer holds a
 * DriverLogsFragment. setupNavigationDrawer builds every possible NavDrawerItem once, and
 * updateDrawerSelection filters them by availability into the adapter, then picks one. Choosing an
 * item goes through selectDrawerItem, which either swaps the fragment in frame_container or starts
 * an activity or dialog. selectedItemPosition holds the chosen item's id across that path, across
 * state saves and across back presses. Content observers and a preference listener, registered in
 * onResume and removed in onPause, re-run that selection when sessions, users, account properties
 * or drawer preferences change.
 */
package com.solnonia.hvat.main_activity_drawer

import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import com.solnonia.drivertraq.cyclemap.DriverLogsFragment
import com.solnonia.drivertraq.dashboard.DashboardFragment
import com.solnonia.drivertraq.dashboard.HosFragment
import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog
import com.solnonia.drivertraq.driver_documents.DriverDocumentFragment
import com.solnonia.drivertraq.dvir.SelectDvirFormFragment
import com.solnonia.drivertraq.equipment.manage.EquipmentActivity
import com.solnonia.drivertraq.equipment.manage.EquipmentFragment
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity
import com.solnonia.drivertraq.user_help.UserHelpActivity
import com.solnonia.drivertraq.user_help.UserHelpFragment
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hvat.jobsite.JobSiteListFragment
import com.solnonia.hvat.workorder.WorkOrderListFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.compliance_tests.MalfunctionListActivity
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.events.FlagEvent
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener
import com.solnonia.vtlib.model.impl.VtFeature
import com.solnonia.vtlib.preferences.AppPreferencesActivity
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.services.service_violation.DriverViolationActivityDialog
import com.solnonia.vtlib.util.NetworkStatusChecker
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.VtActivity
import com.solnonia.vtlib.util.extensions.isEldEnabled
import java.util.ArrayList
import java.util.EnumSet
import java.util.HashSet
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Besides the activity itself, the class is the listener for the equipment, authentication,
 * account-list and confirmation dialogs it opens. Their callbacks switch or refresh the active
 * session.
 */
class MainActivityDrawer : VtActivity(), SwitchEquipmentDialog.ManageClickListener, DriverAuthenticationDialog.OnAuthenticateListener, DriverAuthenticationDialog.OnAccountNotFoundListener, AccountListAdapter.AccountListAdapterListener, ConfirmationDialog.ConfirmationDialogListener {

    /**
     * Bundle key under which onSaveInstanceState stores the selected drawer item id and onCreate
     * reads it back.
     */
    private val drawerPositionKey = "key_default_drawer_item_position"

    /**
     * All lateinit fields have to be assigned before use. The injected ones are set in
     * injectComponent, the views in setupAccountList and setupNavigationDrawer, and
     * defaultDrawerItem only in the navigation branch of updateDrawerSelection.
     */
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var accountAdapter: AccountListAdapter
    private lateinit var addCoDriverFooter: View
    private lateinit var makePrimaryDriverFooter: View
    private lateinit var fragmentsAdapter: NavDrawerAdapter
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var settingsDrawer: View
    private lateinit var logsDrawer: View
    /**
     * The same list instance is handed to AccountListAdapter, so refreshUserSessions refills it in
     * place instead of replacing it.
     */
    private lateinit var userSessions: MutableList<IUserSession>
    private lateinit var backgroundSession: IUserSession
    private lateinit var listViewAccounts: ListView

    @Suppress("PrivatePropertyName")
    private val accountObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean, uri: Uri) {

            // A change to the logged-in user table first reloads the session list, so the checks
            // below see the new sessions.
            if (ProviderContract.LoggedInUserTable.getUri() == uri) {
                refreshUserSessions()
            }

            if (ProviderContract.LoggedInUserTable.getUri() == uri || ProviderContract.UserTable.getUri() == uri) {
                // With no sessions left there is no current user whose features could be read, so
                // the drawer is not rebuilt.
                if (userSessions.size > 0) {
                    enabledVtFeatures = userUtils.getEnabledVtFeatures(userServerId)
                    updateDrawerSelection()
                }
            }

            // Team-driving and ELD checks in setupAccountContainer depend on account properties,
            // so the container listener and description are rebuilt before the drawer list.
            if (ProviderContract.AccountPropertyContract.getUri() == uri) {
                setupAccountContainer()
                updateAddCoDriverVisibility()
                updateDrawerSelection()
            }
        }

        // A notification without a URI is treated as a logged-in user change, which reloads
        // sessions and the drawer.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, ProviderContract.LoggedInUserTable.getUri())
        }
    }

    private val preferenceListener = object : OnUserPreferenceChangeListener {
        override fun onUserPreferenceReinitialized() {}

        override fun onUserPreferenceChanged(key: String) {
            // Only the four show-item preferences gathered in onCreate affect which items are
            // available, so any other key is ignored.
            if (drawerPrefNames.contains(key)) {
                updateDrawerSelection()
            }
        }
    }

    /**
     * Keys of the preferences that show or hide drawer items; filled in onCreate from string
     * resources.
     */
    private lateinit var drawerPrefNames: MutableSet<String>

    /**
     * Starts empty and is replaced with the current user's features in onCreate and whenever users
     * change; NavDrawerItem.isAvailable reads it.
     */
    private var enabledVtFeatures = EnumSet.noneOf(VtFeature::class.java)
    private lateinit var userUtils : UserUtils

    /**
     * Kept so the toggle built in onStart stays referenced after it is added to the DrawerLayout.
     */
    private lateinit var drawerToggle: DrawerLayout.DrawerListener
    /**
     * Despite the name this holds the id of the selected item, not its adapter row; -1 means
     * nothing is selected yet. Example: after choosing job sites it is 3, whatever row job sites
     * occupies.
     */
    private var selectedItemPosition = -1
    private lateinit var networkUtils: NetworkStatusChecker

    private lateinit var listViewDescription: TextView
    private lateinit var navDrawerItems: MutableList<NavDrawerItem>
    private lateinit var defaultDrawerItem: NavDrawerItem
    private lateinit var tileSkinDrawerItem: NavDrawerItem
    private lateinit var listViewDrawerItems: ListView

    override fun injectComponent(applicationComponent: AppComponent) {
        // The background session feeds updateMakePrimaryDriverFooter, which reads its last duty
        // record.
        backgroundSession = appState.getBackgroundSession()
        devicePrefs = appComponent.devicePreferences
        networkUtils = appComponent.networkStatusChecker
        userUtils = appComponent.userUtils
    }

    override fun onManageRequested(dialog: DialogFragment) {
        startActivity(Intent(this, EquipmentActivity::class.java))
    }

    override fun onAuthenticated(accountName: String, dialog: DriverAuthenticationDialog, isTeamDriving: Boolean) {
        appState.switchActiveAccount(accountName, isTeamDriving)
    }

    /**
     * The tapped account no longer exists, so the session list and drawer are reloaded to drop it.
     */
    override fun onAccountNotFound(accountName: String) {
        refreshUserSessions()
        updateDrawerSelection()
    }

    override fun onLogoutRequested(userSession: IUserSession) {
        validateLogout(userSession.account)
    }

    override fun onNegativeClicked(dialog: DialogFragment) {
        super.onNegativeClicked(dialog)
    }

    override fun onPositiveClicked(dialog: DialogFragment) {
        // Confirming the make-driver dialog switches the active account to the current session's
        // token with team driving set to true.
        appState.switchActiveAccount(userSession.sessionToken, true)
    }

    override fun onNeutralClicked(dialog: DialogFragment) {
        super.onNeutralClicked(dialog)
    }

    /**
     * True while the settings drawer shows driver sessions instead of navigation items.
     */
    private val isAccountListVisible : Boolean
        get() = listViewAccounts.visibility == View.VISIBLE

    fun isSettingsDrawerOpen(): Boolean {
        return drawerLayout.isDrawerOpen(settingsDrawer)
    }

    // ------------------------------------------------------------------------
    // -- NavDrawerActivity
    // ------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {

        // Use the bundle passed in the intent as the saved state when there is none
        var savedInstanceState = savedInstanceState
        // An intent carrying a "bundle" extra restores from it, but only on a fresh start; real
        // saved state wins.
        if (intent.hasExtra("bundle") && savedInstanceState == null) {
            savedInstanceState = intent.getBundleExtra("bundle")
        }

        super.onCreate(savedInstanceState)

        // Relies on injectComponent having assigned userUtils during super.onCreate, since
        // userUtils is lateinit.
        enabledVtFeatures = userUtils.getEnabledVtFeatures(userServerId)

        drawerPrefNames = HashSet()
        drawerPrefNames.add(getString(R.string.preference_show_driverlogs_key))
        drawerPrefNames.add(getString(R.string.preference_show_jobsite_key))
        drawerPrefNames.add(getString(R.string.preference_show_insp_key))
        drawerPrefNames.add(getString(R.string.preference_show_workorder_key))

        // Each setup step below looks up views, so the layout has to be set first.
        setContentView(R.layout.drawer_nav_activity)

        // set up the settingsDrawer's list view with items and click listener
        setupAccountList()
        // Runs after setupAccountList because it also needs the account list view for
        // isAccountListVisible in its click listener.
        setupAccountContainer()

        // Bring up the violation as soon as possible
        handleAlertIntent()
        // Leaves the navigation adapter empty; onResume's updateDrawerSelection fills it, and by
        // then the restored id below is in place to be reselected.
        setupNavigationDrawer()

        if (savedInstanceState != null) {
            // Restore the drawer selection
            selectedItemPosition = savedInstanceState.getInt(drawerPositionKey, DRAWER_ITEM_HOURS_OF_SERVICE_TILE)
        }
    }

    /**
     * drawerLayout and settingsDrawer are assigned in setupNavigationDrawer during onCreate, which
     * this toggle needs.
     */
    override fun onStart() {
        super.onStart()
        val toggle = object : ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            override fun onDrawerClosed(view: View) {

                // Closing the settings drawer while sessions are showing flips it back to
                // navigation items, so it reopens on the menu.
                if (view === settingsDrawer && isAccountListVisible) {
                    showDriverList()
                }
            }

            // Only the settings drawer drives the toggle icon, and sliding it shuts the logs
            // drawer so just one drawer is open.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                if (drawerView === settingsDrawer) {
                    super.onDrawerSlide(drawerView, slideOffset)
                    drawerLayout.closeDrawer(logsDrawer)
                }
            }

            override fun onDrawerOpened(drawerView: View) {
            }
        }
        toggle.syncState()
        drawerToggle = toggle
        drawerLayout.addDrawerListener(drawerToggle)
    }

    private fun setupAccountList() {

        // Both footers are added before the adapter is set, an order ListView required before
        // Android 4.4.
        listViewAccounts = findViewById(R.id.account_items)

        addCoDriverFooter = addFooterItem(R.string.add_driver, R.drawable.ic_plus_grey600_24dp,
                View.OnClickListener {
                    // Opens the sign-in flow with is_add_codriver set, so a second driver can log
                    // in beside the current one.
                    val intent = Intent(this@MainActivityDrawer, StartMainActivity::class.java)

                    val b = Bundle()
                    b.putBoolean("is_add_codriver", true)
                    intent.putExtras(b)

                    startActivity(intent)
                })

        updateAddCoDriverVisibility()

        makePrimaryDriverFooter = addFooterItem(R.string.make_driver, R.drawable.ic_plus_grey600_24dp,
                View.OnClickListener {
                    // The message names the current session's user and is formatted into the
                    // make_driver_confirm_message template. A positive answer reaches
                    // onPositiveClicked.
                    val driverIdStr = userUtils.getUserName(userSession.userPreferences.userServerId)
                    val message = String.format(getString(R.string.make_driver_confirm_message), driverIdStr)
                    val title = getString(R.string.make_driver)
                    val dialog = ConfirmationDialog.newInstance(title, message)
                    dialog.show(supportFragmentManager, null)
                })

        makePrimaryDriverFooter.setPadding(0, 10, 0, 0)
        // The initial state is not forced, so the footer is disabled only when the background
        // session is currently driving.
        updateMakePrimaryDriverFooter(false)

        userSessions = ArrayList()
        accountAdapter = AccountListAdapter(this@MainActivityDrawer, userSessions)
        listViewAccounts.adapter = accountAdapter
        listViewAccounts.onItemClickListener = AccountItemClickListener()

        // Loads the sessions now so the list has rows before onResume refreshes them again.
        refreshUserSessions()
    }

    private inner class AccountItemClickListener : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

            // The result is -1 when the active session is not in the list.
            val currentSessionIndex = findCurrentSessionIndex()

            // Tapping the active session does nothing.
            if (position != currentSessionIndex) {
                val inList = accountAdapter.getItem(position)

                (parent as ListView).setItemChecked(currentSessionIndex, true)

                DriverAuthenticationDialog
                        .Factory
                        .newInstance(inList.sessionToken)
                        .show(supportFragmentManager, "SwitchDriverAuthenticationDialog")
            }
        }
    }

    private fun addFooterItem(titleResId: Int, iconResId: Int, listener: View.OnClickListener): View {
        // Inflated without a parent because ListView lays out footer views itself.
        val footerView = layoutInflater.inflate(R.layout.drawer_list_item, null)
        val icon = footerView.findViewById<View>(R.id.drawer_icon) as ImageView
        icon.setImageResource(iconResId)

        val title = footerView.findViewById<View>(R.id.drawer_title) as TextView
        title.setText(titleResId)

        footerView.setOnClickListener(listener)

        listViewAccounts.addFooterView(footerView)
        return footerView
    }

    private fun updateAddCoDriverVisibility() {
        // Controlled only by a resource flag, so builds can hide co-driver login.
        addCoDriverFooter.visibility = if (resources.getBoolean(R.bool.hide_codriver_login)) View.GONE else View.VISIBLE
    }

    private fun updateMakePrimaryDriverFooter(forceUpdate: Boolean) {

        // The background session's last duty record decides whether the footer is usable.
        val hosAlgorithm = backgroundSession.hosAlgorithm
        val firstStatus = hosAlgorithm.lastDutyRecord
        val eventType = firstStatus.eventType
        var enabled = true

        // Example: with forceUpdate false and a last event of Driving, the title is replaced and
        // enabled becomes false. With forceUpdate true the footer is disabled whatever the event.
        if (forceUpdate || eventType == EventType.Driving) {
            val makeDriverTitle = makePrimaryDriverFooter.findViewById<View>(R.id.drawer_title) as TextView
            makeDriverTitle.setText(R.string.updated_string_id)
            enabled = false
        }

        // The primary driver cannot make themself primary, so the footer is hidden for the primary
        // session.
        makePrimaryDriverFooter.visibility = if (userSession.isPrimary) View.GONE else View.VISIBLE
        makePrimaryDriverFooter.isEnabled = enabled
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(flagEvent: FlagEvent) {
        updateMakePrimaryDriverFooter(flagEvent.flag)
    }

    private fun refreshUserSessions() {
        userSessions.clear()
        userSessions.addAll(appState.getLoggedInSessions())
        // Sorted by the sessions' natural ordering, so the rows keep a stable order between
        // refreshes.
        userSessions.sort()
        accountAdapter.notifyDataSetChanged()
    }

    /**
     * Returned indexes are valid account list rows because the adapter wraps userSessions
     * directly.
     */
    private fun findCurrentSessionIndex(): Int {
        for ((currentSessionIndex, s) in userSessions.withIndex()) {
            // The session whose sessionToken matches the active session counts as the current one.
            // The result is -1 when no session matches.
            if (s.sessionToken == userSession.sessionToken) return currentSessionIndex
        }
        return -1
    }

    private fun setupAccountContainer() {

        showPrimaryAccountName()

        listViewDescription = findViewById(R.id.list_view_description)

        // The account container toggles between the session list and the navigation items only
        // when ELD and team driving are both enabled. Otherwise its click listener is cleared and
        // the description hidden.
        if (isEldEnabled(enabledVtFeatures, devicePrefs) && acctPropUtils.isTeamDrivingEnabled) {

            findViewById<View>(R.id.account_container).setOnClickListener {
                if (isAccountListVisible) {
                    showDriverList()
                } else {
                    showAccountList()
                }
            }

            listViewDescription.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.account_container).setOnClickListener(null)
            listViewDescription.visibility = View.GONE
        }
    }

    private fun showPrimaryAccountName() {
        val primaryAccountName = findViewById<TextView>(R.id.primary_account_name)
        // The header shows the active session's token as the account name.
        primaryAccountName.text = userSession.sessionToken
    }

    // This handles display of the VIOLATION DIALOG
    private fun handleAlertIntent() {

        val intent = intent
        val bundle = intent.extras

        if (bundle != null) {
            // Missing keys read as false, null or 0, so the dialog opens only for intents whose
            // ALERT_NOTIFICATION_CLICKED is true.
            val violationNotificationClicked = bundle.getBoolean("ALERT_NOTIFICATION_CLICKED")
            val violationTitle = bundle.getString("VIOLATION_RULE_TITLE")
            val violationMessage = bundle.getString("VIOLATION_MESSAGE")
            val violationImageResourceId = bundle.getInt("VIOLATION_RULE_IMAGE")

            if (violationNotificationClicked) {
                showViolationDialog(violationTitle, violationMessage, violationImageResourceId)
            }
        }
    }

    /**
     * Sets up navigation drawer with list items
     */
    private fun setupNavigationDrawer() {

        val navMenuTitles = resources.getStringArray(R.array.nav_drawer_items)
        // This TypedArray is recycled at the end of the method once all icon ids are read.
        val drawerItemIcons = resources.obtainTypedArray(R.array.nav_drawer_icons_grey)

        drawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_start, GravityCompat.START)
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_end, GravityCompat.END)

        settingsDrawer = findViewById(R.id.slider_menu_settings)
        logsDrawer = findViewById(R.id.slider_menu_logs)

        // When ELD is disabled the END drawer is locked closed, so it cannot be swiped open.
        if (!isEldEnabled(enabledVtFeatures, devicePrefs)) {
            // disable drawer swipe when in basic UI
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        }

        // The lookup by tag stops a second DriverLogsFragment being added when the fragment
        // manager has already restored one after recreation.
        if (supportFragmentManager.findFragmentByTag(DriverLogsFragment::class.java.simpleName) == null) {
            val f = DriverLogsFragment()
            supportFragmentManager.beginTransaction().add(R.id.slider_menu_logs, f, DriverLogsFragment::class.java.simpleName).commit()
        }

        navDrawerItems = ArrayList()

        // The resource flag chooses which fragment class backs the hours-of-service tile. That
        // item also serves as the default selection.
        val skinClass = if (resources.getBoolean(R.bool.use_axis_dashboard)) DashboardFragment::class.java else HosFragment::class.java
        // Each item's id doubles as the index into the title and icon arrays, so those arrays must
        // follow the companion's id order. A missing icon gives -1.
        tileSkinDrawerItem = NavDrawerItem(DRAWER_ITEM_HOURS_OF_SERVICE_TILE, navMenuTitles[DRAWER_ITEM_HOURS_OF_SERVICE_TILE],
                drawerItemIcons.getResourceId(DRAWER_ITEM_HOURS_OF_SERVICE_TILE, -1), skinClass)
        navDrawerItems.add(tileSkinDrawerItem)

        navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_JOBSITE, navMenuTitles[DRAWER_ITEM_JOBSITE],
                drawerItemIcons.getResourceId(DRAWER_ITEM_JOBSITE, -1), JobSiteListFragment::class.java))

        navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_DVIR, navMenuTitles[DRAWER_ITEM_DVIR],
                drawerItemIcons.getResourceId(DRAWER_ITEM_DVIR, -1), SelectDvirFormFragment::class.java))

        navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_WORKORDER, navMenuTitles[DRAWER_ITEM_WORKORDER],
                drawerItemIcons.getResourceId(DRAWER_ITEM_WORKORDER, -1), WorkOrderListFragment::class.java))

        // The primary check is made once here, so the list keeps this choice for the activity's
        // life.
        if (userSession.isPrimary) {
            navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_SWITCH_TRUCK, navMenuTitles[DRAWER_ITEM_SWITCH_TRUCK],
                    drawerItemIcons.getResourceId(DRAWER_ITEM_SWITCH_TRUCK, -1), EquipmentFragment::class.java))
        }

        // Items built with a null fragment class are handled in selectDrawerItem by starting an
        // activity or dialog.
        navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_LOG_REVIEW_MODE, navMenuTitles[DRAWER_ITEM_LOG_REVIEW_MODE],
                drawerItemIcons.getResourceId(DRAWER_ITEM_LOG_REVIEW_MODE, -1), null))

        if (!resources.getBoolean(R.bool.hide_documents_and_fuel_receipts)) {
            navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_DOCUMENTS, navMenuTitles[DRAWER_ITEM_DOCUMENTS],
                    drawerItemIcons.getResourceId(DRAWER_ITEM_DOCUMENTS, -1), DriverDocumentFragment::class.java))
        }

        // Fuel receipts reuse DriverDocumentFragment. selectDrawerItem tells them apart with the
        // ARG_IS_FUEL_RECEIPT argument.
        if (devicePrefs.iftaEnabled && !resources.getBoolean(R.bool.hide_documents_and_fuel_receipts)) {
            navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_FUEL_RECEIPTS, navMenuTitles[DRAWER_ITEM_FUEL_RECEIPTS],
                    drawerItemIcons.getResourceId(DRAWER_ITEM_FUEL_RECEIPTS, -1), DriverDocumentFragment::class.java))
        }

        navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_SETTINGS, navMenuTitles[DRAWER_ITEM_SETTINGS],
                drawerItemIcons.getResourceId(DRAWER_ITEM_SETTINGS, -1), null))

        navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_USER_HELP, navMenuTitles[DRAWER_ITEM_USER_HELP],
                drawerItemIcons.getResourceId(DRAWER_ITEM_USER_HELP, -1), null))

        navDrawerItems.add(NavDrawerItem(DRAWER_ITEM_LOGOUT, navMenuTitles[DRAWER_ITEM_LOGOUT],
                drawerItemIcons.getResourceId(DRAWER_ITEM_LOGOUT, -1), null))

        drawerItemIcons.recycle()

        // The adapter starts empty; updateDrawerSelection copies in just the items that are
        // available.
        fragmentsAdapter = NavDrawerAdapter(this, ArrayList())
        listViewDrawerItems = findViewById(R.id.navigation_items)
        listViewDrawerItems.onItemClickListener = DrawerItemClickListener()
        listViewDrawerItems.adapter = fragmentsAdapter
    }

    // The click listener for ListView in the navigation settingsDrawer
    private inner class DrawerItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // The non-null assertion relies on every row being a NavDrawerItem put there by
            // updateDrawerSelection.
            val drawerItem = fragmentsAdapter.getItem(position)!!
            val drawerItemId = drawerItem.id

            selectDrawerItem(drawerItemId, position)

            // Only the settings drawer is closed, since that is where this list lives.
            drawerLayout.closeDrawer(settingsDrawer)
        }
    }

    private fun showAccountList() {
        listViewDescription.text = getString(R.string.show_view_list)
        listViewAccounts.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the shared space laid out while the other list is
        // shown.
        listViewDrawerItems.visibility = View.INVISIBLE
        updateDrawerSelection()
    }

    private fun showDriverList() {
        listViewDescription.text = getString(R.string.add_change_account)
        listViewAccounts.visibility = View.INVISIBLE
        listViewDrawerItems.visibility = View.VISIBLE
        // Reselects so the navigation list is rebuilt and highlighted when it becomes visible
        // again.
        updateDrawerSelection()
    }

    private fun showViolationDialog(violationTitle: String?, violationMessage: String?, violationImageResourceId: Int) {
        val violationIntent = Intent(this@MainActivityDrawer, DriverViolationActivityDialog::class.java)
        violationIntent.putExtra("VIOLATION_RULE_TITLE", violationTitle)
        violationIntent.putExtra("VIOLATION_MESSAGE", violationMessage)
        violationIntent.putExtra("VIOLATION_RULE_IMAGE", violationImageResourceId)
        // CLEAR_TOP with NEW_TASK reuses an existing violation dialog activity instead of stacking
        // another.
        violationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(violationIntent)
    }

    override fun onSaveInstanceState(savedState: Bundle) {
        // The item id is stored, so onCreate can reselect the same item even if the set of visible
        // items changes.
        savedState.putInt(drawerPositionKey, selectedItemPosition)
        super.onSaveInstanceState(savedState)
    }

    override fun onResume() {
        super.onResume()

        refreshUserSessions()

        // The three URIs share one observer, so the single unregister in onPause removes all of
        // them.
        contentResolver.registerContentObserver(ProviderContract.LoggedInUserTable.getUri(), false, accountObserver)
        contentResolver.registerContentObserver(ProviderContract.UserTable.getUri(), false, accountObserver)
        contentResolver.registerContentObserver(ProviderContract.AccountPropertyContract.getUri(), false, accountObserver)

        userPrefs.addListener(preferenceListener)

        // Rebuilding here picks up changes made while paused, such as preferences, features or a
        // restored selection.
        updateDrawerSelection()
    }

    override fun onPause() {
        super.onPause()
        contentResolver.unregisterContentObserver(accountObserver)
        userPrefs.removeListener(preferenceListener)
    }

    /**
     * Keeps the visible list in step with current state and is called after almost every change.
     */
    private fun updateDrawerSelection() {
        if (isAccountListVisible) {
            // A -1 from findCurrentSessionIndex leaves no row checked.
            val secondaryIndex = findCurrentSessionIndex()
            listViewAccounts.setSelection(secondaryIndex)
            listViewAccounts.setItemChecked(secondaryIndex, true)
        } else {
            // The tile item is the default again on each pass, so a fallback chosen earlier is not
            // kept.
            defaultDrawerItem = tileSkinDrawerItem

            var selectedItem = defaultDrawerItem
            fragmentsAdapter.clear()

            val localNavDrawerItems = ArrayList<NavDrawerItem>()
            for (item in navDrawerItems) {
                if (item.isAvailable(acctPropUtils, devicePrefs, enabledVtFeatures)) {
                    localNavDrawerItems.add(item)

                    // The item matching the stored id is kept only if it passed the availability
                    // check.
                    if (item.id == selectedItemPosition) {
                        selectedItem = item
                    }
                }
            }

            fragmentsAdapter.addAll(localNavDrawerItems)

            // Example: if the tile is hidden and the adapter holds job sites then logout, job
            // sites becomes the default.
            if (!defaultDrawerItem.isAvailable(acctPropUtils, devicePrefs, enabledVtFeatures)) {
                defaultDrawerItem = fragmentsAdapter.getItem(0) as NavDrawerItem
            }

            if (!selectedItem.isAvailable(acctPropUtils, devicePrefs, enabledVtFeatures)) {
                selectedItem = defaultDrawerItem
            }

            // The only case skipped is a lone logout item: count 1 with logout selected. Selecting
            // it would run the logout check on every refresh.
            if (fragmentsAdapter.count > 1 || selectedItem.id != DRAWER_ITEM_LOGOUT) {
                //don't restart the fragment if the only possible DrawerItem logout is selected
                val selectedItemId = selectedItem.id
                val position = fragmentsAdapter.getPosition(selectedItem)

                selectDrawerItem(selectedItemId, position)
            }

            title = selectedItem.title

            // While roadside inspection mode is on, each navigation refresh starts the inspection
            // activity.
            if (devicePrefs.isRoadsideInspectionMode) {
                startActivity(Intent(this@MainActivityDrawer, RoadsideInspectionStartActivity::class.java))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        return true
    }

    /**
     * Called only when the DVIR item is picked while today's daily log is certified.
     */
    private fun showUncertifyDialog(date: LocalDate) {
        UncertifyLogDialog.newInstance(date).show(supportFragmentManager, "ConfirmUncertifyDialog")
    }

    fun toggleLogsDrawer() {
        if (drawerLayout.isDrawerOpen(logsDrawer)) {
            drawerLayout.closeDrawer(logsDrawer)
        } else {
            drawerLayout.openDrawer(logsDrawer)
        }

        // only open one drawer <-if H.O.S. drawer is open, close it before opening Logs
        drawerLayout.closeDrawer(settingsDrawer)
    }

    /**
     * Checks the selected vehicle for an open malfunction before a manual duty status change; when
     * there is one, its malfunction list is shown and true is returned so the caller does not open
     * the duty status dialog.
     */
    fun showOpenMalfunctions(): Boolean {
        // Without a selected asset there is nothing to check, so the caller goes on.
        val assetId = appState.selectedAssetId ?: return false
        if (!appComponent.eldMalfunctionDao.hasOpenMalfunction(assetId)) return false

        val listIntent = Intent(this, MalfunctionListActivity::class.java)
        listIntent.putExtra(MalfunctionListActivity.getVehicleAssetIdExtra(), assetId)
        listIntent.putExtra(MalfunctionListActivity.getMalfunctionExtra(), true)
        startActivity(listIntent)
        return true
    }

    /**
     * Takes the item id and its adapter row. Branches that only open a dialog or activity leave
     * selectedItemPosition alone.
     */
    private fun selectDrawerItem(drawerItemId: Int, position: Int) {
        var position = position

        // Choosing the item already selected only re-highlights its row, so its fragment is not
        // replaced.
        if (selectedItemPosition != drawerItemId) {
            if (drawerItemId == DRAWER_ITEM_DVIR) {
                // A certified daily log must be uncertified before a DVIR can be opened. In that
                // case the dialog is shown and the highlight goes back to the current item's row.
                val daily = hosAlg.getDailyAt(DateTime.now())
                if (daily.isCertified) {
                    showUncertifyDialog(daily.localDate)
                    // go back to the position of the currently selected item
                    position = findItemPosition(selectedItemPosition)
                } else {
                    val drawerItem = fragmentsAdapter.getItem(position)

                    val drawerFragment = drawerItem?.createFragment()
                    if (drawerFragment != null) {
                        val isFuelReceipt = Bundle()
                        isFuelReceipt.putBoolean("ARG_IS_FUEL_RECEIPT", true)
                        drawerFragment.arguments = isFuelReceipt
                        supportFragmentManager.beginTransaction().replace(R.id.frame_container, drawerFragment).commit()
                    }

                    // Update the title
                    if (drawerItem != null) {
                        title = drawerItem.title
                    }

                    selectedItemPosition = drawerItemId
                }

            } else if (drawerItemId == DRAWER_ITEM_FUEL_RECEIPTS) {

                val drawerItem = fragmentsAdapter.getItem(position)

                val drawerFragment = drawerItem?.createFragment()
                if (drawerFragment != null) {
                    val isFuelReceipt = Bundle()
                    isFuelReceipt.putBoolean("ARG_IS_FUEL_RECEIPT", true)
                    drawerFragment.arguments = isFuelReceipt
                    supportFragmentManager.beginTransaction().replace(R.id.frame_container, drawerFragment).commit()
                }

                // Update the title
                if (drawerItem != null) {
                    title = drawerItem.title
                }

                selectedItemPosition = drawerItemId

            } else if (drawerItemId == DRAWER_ITEM_LOGOUT) {

                // Logout only starts validation. The selected id is unchanged and the highlight
                // returns to the current item's row.
                validateLogout(userSession.account)
                // go back to the position of the currently selected item
                position = findItemPosition(selectedItemPosition)

            } else if (drawerItemId == DRAWER_ITEM_LOG_REVIEW_MODE) {
                // Launch Activity here
                val intent = Intent(applicationContext, RoadsideInspectionStartActivity::class.java)
                // This starts from the application context rather than the activity, which Android
                // allows only with FLAG_ACTIVITY_NEW_TASK. Settings and help below do the same.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)

            } else if (drawerItemId == DRAWER_ITEM_SETTINGS) {
                // Launch Activity here
                val settings = Intent(applicationContext, AppPreferencesActivity::class.java)
                settings.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(settings)

            } else if (drawerItemId == DRAWER_ITEM_SWITCH_TRUCK) {

                // The switch-truck dialog does not change the selected id, and its row is never
                // left highlighted.
                SwitchEquipmentDialog.newInstance(true, null, true, SwitchEquipmentDialog.DialogMode.SWITCH).show(supportFragmentManager, "switchTruckDialogFragment")
                // now unhighlight the switch truck (that we've requested to "launch")
                // "switch truck" needs to always stay unhighlighted, even though it has launched the "switch truck" dialog fragment
                position = findItemPosition(selectedItemPosition)
            } else if (drawerItemId == DRAWER_ITEM_USER_HELP) {
                // Launch Activity here
                val help = Intent(applicationContext, UserHelpActivity::class.java)
                help.putExtra(UserHelpFragment.getPageUrlArgKey(), getString(R.string.uh_url))
                help.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(help)

            } else {
                // Every other item swaps its fragment into frame_container and becomes the stored
                // selection.
                val drawerItem = fragmentsAdapter.getItem(position)

                val drawerFragment = drawerItem?.createFragment()
                if (drawerFragment != null) {
                    supportFragmentManager.beginTransaction().replace(R.id.frame_container, drawerFragment).commit()
                }

                // Update the title
                if (drawerItem != null) {
                    title = drawerItem.title
                }

                selectedItemPosition = drawerItemId
            }
        }

        // The position may be -1 when findItemPosition found no row for the stored id.
        listViewDrawerItems.setItemChecked(position, true)
        listViewDrawerItems.setSelection(position)
    }

    /**
     * Maps an item id back to its current adapter row, or -1 when that item is not listed.
     * Example: with rows HOS(2), job sites(3), DVIR(6), id 6 gives row 2.
     */
    private fun findItemPosition(selectedItemPosition: Int): Int {
        val adapterSize = fragmentsAdapter.count
        return (0 until adapterSize).firstOrNull {
            val drawerItem = fragmentsAdapter.getItem(it)
            drawerItem != null && selectedItemPosition == drawerItem.id
        } ?: -1

    }

    /**
     * Back closes any open drawer first, then returns to the default item, and only after that
     * sends the task to the background.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(settingsDrawer) || drawerLayout.isDrawerOpen(logsDrawer)) {
            drawerLayout.closeDrawer(logsDrawer)
            drawerLayout.closeDrawer(settingsDrawer)
        } else if (selectedItemPosition != defaultDrawerItem.id) {
            // defaultDrawerItem is assigned in updateDrawerSelection's navigation branch, which
            // onResume runs before any back press. Example: selected job sites (3) with HOS
            // default (2) selects HOS.
            selectDrawerItem(defaultDrawerItem.id, fragmentsAdapter.getPosition(defaultDrawerItem))
        } else {
            moveTaskToBack(true)
        }
    }

    companion object {
        private val DRAWER_ITEM_DOCUMENTS = 0 // Do not change this order
        /**
         * These are vars starting at 0 because the init block below fills them in as a chain from
         * the documents id.
         */
        private var DRAWER_ITEM_FUEL_RECEIPTS = 0
        private var DRAWER_ITEM_HOURS_OF_SERVICE_TILE = 0
        private var DRAWER_ITEM_JOBSITE = 0
        private var DRAWER_ITEM_LOGOUT = 0
        private var DRAWER_ITEM_SETTINGS = 0
        private var DRAWER_ITEM_DVIR = 0
        private var DRAWER_ITEM_WORKORDER = 0
        private var DRAWER_ITEM_SWITCH_TRUCK = 0
        private var DRAWER_ITEM_LOG_REVIEW_MODE = 0
        private var DRAWER_ITEM_USER_HELP = 0

        // The ids NavDrawerItem.isAvailable checks; -1 for kinds of item this drawer does not list.
        val documentsItemId: Int get() = DRAWER_ITEM_DOCUMENTS
        val hosItemId: Int get() = DRAWER_ITEM_HOURS_OF_SERVICE_TILE
        val jobSitesItemId: Int get() = DRAWER_ITEM_JOBSITE
        val dvirItemId: Int get() = DRAWER_ITEM_DVIR
        val workOrdersItemId: Int get() = DRAWER_ITEM_WORKORDER
        val vehiclesItemId: Int get() = DRAWER_ITEM_SWITCH_TRUCK
        val roadsideInspectionItemId: Int get() = DRAWER_ITEM_LOG_REVIEW_MODE
        val logsItemId: Int get() = -1
        val recapItemId: Int get() = -1
        val unassignedDrivingItemId: Int get() = -1

        /**
         * These getters expose the same ids as the accessors above under index names.
         */
        @Suppress("unused")
        val documentsItemIndex: Int
            get() = DRAWER_ITEM_DOCUMENTS

        @Suppress("unused")
        val fuelReceiptsItemIndex: Int
            get() = DRAWER_ITEM_FUEL_RECEIPTS

        @Suppress("unused")
        val hoursOfServiceItemIndex: Int
            get() = DRAWER_ITEM_HOURS_OF_SERVICE_TILE

        @Suppress("unused")
        val jobsiteItemIndex: Int
            get() = DRAWER_ITEM_JOBSITE

        @Suppress("unused")
        val settingsItemIndex: Int
            get() = DRAWER_ITEM_SETTINGS

        @Suppress("unused")
        val dvirItemIndex: Int
            get() = DRAWER_ITEM_DVIR

        @Suppress("unused", "MemberVisibilityCanBePrivate")
        val workOrderItemIndex: Int
            get() = DRAWER_ITEM_WORKORDER

        @Suppress("unused")
        val switchTruckItemIndex: Int
            get() = DRAWER_ITEM_SWITCH_TRUCK

        @Suppress("unused")
        val logReviewItemIndex: Int
            get() = DRAWER_ITEM_LOG_REVIEW_MODE

        @Suppress("unused")
        val userHelpItemIndex: Int
            get() = DRAWER_ITEM_USER_HELP

        // Indexes into the nav drawer title and icon arrays
        init {
            // Each id is one more than the previous: documents 0, fuel receipts 1, hours of
            // service 2, job sites 3, logout 4, settings 5, DVIR 6, work orders 7, switch truck 8,
            // log review 9, user help 10.
            DRAWER_ITEM_FUEL_RECEIPTS = DRAWER_ITEM_DOCUMENTS + 1
            DRAWER_ITEM_HOURS_OF_SERVICE_TILE = DRAWER_ITEM_FUEL_RECEIPTS + 1
            DRAWER_ITEM_JOBSITE = DRAWER_ITEM_HOURS_OF_SERVICE_TILE + 1
            DRAWER_ITEM_LOGOUT = DRAWER_ITEM_JOBSITE + 1
            DRAWER_ITEM_SETTINGS = DRAWER_ITEM_LOGOUT + 1
            DRAWER_ITEM_DVIR = DRAWER_ITEM_SETTINGS + 1
            DRAWER_ITEM_WORKORDER = DRAWER_ITEM_DVIR + 1
            DRAWER_ITEM_SWITCH_TRUCK = DRAWER_ITEM_WORKORDER + 1
            DRAWER_ITEM_LOG_REVIEW_MODE = DRAWER_ITEM_SWITCH_TRUCK + 1
            DRAWER_ITEM_USER_HELP = DRAWER_ITEM_LOG_REVIEW_MODE + 1
        }
    }
}
