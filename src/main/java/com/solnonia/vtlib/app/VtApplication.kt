/*
 * Starts up the process. The constructor records the static instance and seeds sticky default
 * events. onCreate then builds the Dagger component, injects this object, starts WorkManager with
 * the injected worker factory and opens the database once. It also removes leftover accounts when
 * no user has logged in, then initializes the session manager. The companion's lookups reach the
 * session manager through the component, so they only work after onCreate has built it.
 */
package com.solnonia.vtlib.app

import android.annotation.TargetApi
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.solnonia.geospatial.GeoLocationsUtil
import com.solnonia.hos.model.impl.ModelChanges
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.di.component.AppComponentImpl
import com.solnonia.vtlib.events.ConnectionStatusEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.model.IUserPreference
import com.solnonia.vtlib.model.impl.ConnectionStatus
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.provider.VtLibDatabaseHelper
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

open class VtApplication : Application(), HasAndroidInjector {
    @Inject
    lateinit var injector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var workerFactory: WorkerFactory

    /**
     * Set only in onCreate, and only outside the LeakCanary analyzer process; refWatcherFor reads
     * it and throws UninitializedPropertyAccessException if it was never set.
     */
    private lateinit var refWatcher: RefWatcher

    lateinit var appComponent: AppComponent
        private set

    init {
        // Set during construction, so instance exists before onCreate runs, although appComponent
        // is not available until onCreate builds it.
        instance = this

        // Init bus with dummy vals
        EventBus.getDefault().postSticky(VbusDataEvent(VbusData()))
        // EventBus keeps sticky posts and delivers them to each subscriber as it registers.
        // Screens therefore see a disconnected status and empty vehicle data before real values
        // are posted.
        EventBus.getDefault().postSticky(ConnectionStatusEvent(ConnectionStatus.DISCONNECTED))
    }

    override fun androidInjector(): AndroidInjector<Any> = injector

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannels
            val mgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            with(NotificationChannel("vt_service_channel", "Services", NotificationManager.IMPORTANCE_HIGH)) {
                description = "Notifications for running services."
                mgr.createNotificationChannel(this)
            }

            with(NotificationChannel("vt_alert_channel", "Alerts", NotificationManager.IMPORTANCE_DEFAULT)) {
                description = "Notifications for driving alerts."
                setShowBadge(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                mgr.createNotificationChannel(this)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        createNotificationChannels()

        // LeakCanary runs its heap analysis in a separate process of this app; returning here
        // skips all setup there, leaving appComponent and refWatcher unset.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        refWatcher = LeakCanary.install(this)

        appComponent = AppComponentImpl.builder()
            .application(this)
            .build()

        // Injection must come before the WorkManager config below, which reads the injected
        // workerFactory.
        appComponent.inject(this)

        val config = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

        WorkManager.initialize(this, config)

        // Create and cycle the db helper in this thread
        VtLibDatabaseHelper(this).readableDatabase.close()

        val accounts = appComponent.accountHelper.accounts
        val hasUserLoggedIn = appComponent.devicePreferences.getHasUserLoggedIn()
        // When the device flag says no user has logged in, every stored account is removed before
        // the session manager initializes, so it starts without them.
        if (!hasUserLoggedIn) {
            if (accounts.isNotEmpty()) {
                for (account in accounts) {
                    appComponent.accountHelper.removeAccount(account)
                }
            }
        }

        appComponent.userSessionManager.initialize()

        setupGeoLocations()
    }

    /**
     * Hands synced preference changes to the session manager, which reloads the affected session.
     */
    fun onUserPreferencesChanged(changes: ModelChanges<IUserPreference>) {
        appComponent.userSessionManager.onUserPreferencesChanged(changes)
    }

    private fun setupGeoLocations() {
        GeoLocationsUtil.setup(resources)
    }

    companion object {
        init {
            AppCompatDelegate.setDefaultNightMode(0)
        }

        lateinit var instance: VtApplication
            private set

        fun appState(context: Context): UserSessionManager {
            // Casts the application context, so any Context of this app works; it throws if the
            // application class is not VtApplication. getSession and getInstance return this same
            // manager.
            val app: VtApplication = context.applicationContext as VtApplication
            return app.appComponent.userSessionManager
        }

        fun getSession(context: Context): UserSessionManager = appState(context)

        /** The session manager of the given context's application, as appState. */
        fun getInstance(context: Context): UserSessionManager = appState(context)

        /**
         * Unlike appState, this casts the argument itself, so it must be the application object
         * rather than an activity or another context.
         */
        fun refWatcherFor(appContext: Context): RefWatcher = (appContext as VtApplication).refWatcher
    }
}
