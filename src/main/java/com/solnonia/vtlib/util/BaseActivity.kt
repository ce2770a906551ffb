/*
 * Gives activities shared access to the app component, the session manager, the app utilities and
 * the user session that is in the foreground at creation. onCreate fills these before calling
 * injectComponent, a hook subclasses can override. The derived properties read the session on each
 * access, so they work only after onCreate.
 */
package com.solnonia.vtlib.util

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.model.IHosAlgUpdateManager
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession

/**
 * Derived properties throw before onCreate, because userSession is lateinit.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var appComponent: AppComponent
        private set

    lateinit var appState: UserSessionManager
    lateinit var appContext: Context
    lateinit var appUtils: AppUtils

    /**
     * Get the server Id of the current user
     */
    val userServerId: Long
        get() = userPrefs.userServerId

    val hosContainer: IHosAlgUpdateManager
        get() = userSession.hosAlgUpdateManager

    val hosAlg: IHosAlgorithm
        get() = userSession.hosAlgorithm

    /**
     * Get the username of the current user
     */
    val username: String
        get() = userSession.sessionToken

    /**
     * Get the user preferences of the current user
     */
    val userPrefs: IUserPreferenceUtil
        get() = userSession.userPreferences

    /**
     * Captured once in onCreate, so a later change of foreground session is not seen by this
     * activity.
     */
    lateinit var userSession: IUserSession
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appComponent = (application as VtApplication).appComponent
        appState = appComponent.userSessionManager
        appContext = applicationContext
        userSession = appState.getForegroundSession()

        // Called last, so an override already sees appComponent, appState, appContext and
        // userSession set.
        injectComponent(appComponent)
    }

    /**
     * Does nothing by default.
     */
    protected open fun injectComponent(applicationComponent: AppComponent) { }
}
