/*
 * Carries out the launch intent's account work for the splash screen and reduces it to one
 * LaunchAction or an error for the fragment to observe. loginUser launches a coroutine on the main
 * dispatcher that calls handleLaunchType. That function moves to the IO dispatcher and, depending
 * on the launch_type extra, logs an account in, switches the foreground session or logs accounts
 * out. Back on main, the outcome and the session manager's logged-in list decide the value set on
 * result. The scope is cancelled in onCleared, which drops any work still running.
 */
package com.solnonia.hvat.main_activity

import android.accounts.Account
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solnonia.vtlib.R.string as StringRes
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.account.AccountCreator
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.exceptions.AccountCreationException
import com.solnonia.vtlib.exceptions.VtAuthenticationException
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.impl.UserPreferenceUtil
import com.solnonia.vtlib.preferences.UserPreferenceDataStore
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.UserUtils
import com.solnonia.vtlib.util.extensions.isEldEnabled
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashFragmentViewModel @Inject constructor(
        private val appState: UserSessionManager,
        private val accountGeneral: AccountHelper,
        private val userUtils: UserUtils,
        private val accountCreator: AccountCreator,
        private val appContext: Context,
        private val accountPropertyUtil: AccountPropertyReader,
        private val userPrefsDbHelper: UserPreferenceProvider,
        private val devicePrefs: VtDevicePreferences
) : ViewModel() {

    /**
     * This scope is not viewModelScope and is cancelled only in onCleared.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val _result = MutableLiveData<Resource<LaunchAction>>()
    val result: LiveData<Resource<LaunchAction>> = _result

    override fun onCleared() {
        super.onCleared()
        scope.coroutineContext.cancel()
    }

    /**
     * Each call launches a new coroutine and sets result once, so two calls set it twice.
     */
    fun loginUser(intent: Intent) {
        scope.launch {
            val errorModel = handleLaunchType(intent)
            // setValue is allowed here because the scope runs on Dispatchers.Main. For example,
            // with no error and no logged-in sessions, a device whose isVbusPreviouslyStarted is
            // false gets CLOSE_APP and otherwise SHOW_LOGIN_SCREEN; if any session is logged in,
            // the result is START_HOS_APP.
            _result.setValue(
                    when {
                        errorModel != null -> Resource.error(errorModel)
                        appState.getLoggedInSessions().isEmpty() -> {
                            if (!devicePrefs.isVbusPreviouslyStarted()) Resource.success(LaunchAction.CLOSE_APP)
                            else Resource.success(LaunchAction.SHOW_LOGIN_SCREEN)
                        }
                        else -> Resource.success(LaunchAction.START_HOS_APP)
                    })
        }
    }

    /**
     * Returns null on success and for any launch type other than 0, 1 or 2, including a missing
     * extra, which reads as -1.
     */
    internal suspend fun handleLaunchType(intent: Intent): ErrorMessageModel? {
        val launchType = intent.getIntExtra("launch_type", -1)
        return withContext(Dispatchers.IO) {
            when (launchType) {
                // Login
                0 -> performLogin(intent)
                // Switch account
                1 -> {
                    val switchAccountName = intent.getStringExtra("account_name")
                    // The account_name extra must name an existing session, as the !! asserts.
                    val newSession = appState.getSessionByAccountName(switchAccountName)!!
                    appState.setForegroundSession(newSession)

                    // The new session also becomes the background session only when
                    // restart_services is true.
                    if (intent.getBooleanExtra("restart_services", false)) {
                        appState.setBackgroundSession(newSession)
                    }

                    null
                }
                // Accounts logged out
                2 -> {
                    // getParcelableArrayListExtra returns null when the extra is absent, and the
                    // list is passed to logout as read.
                    val accounts = intent.getParcelableArrayListExtra<Account>("accounts_logged_out")
                    val createOffDutyEvent = intent.getBooleanExtra("create_off_duty_on_logout", false)

                    appState.logout(accounts, createOffDutyEvent)

                    null
                }
                else -> null
            }
        }
    }

    /**
     * The features check, the co-driver check and account creation all come before addSession, so
     * any error return leaves no session added by this method.
     */
    private fun performLogin(intent: Intent): ErrorMessageModel? {
        val loginAccountName = intent.getStringExtra("account_name")
        // The account named by account_name must exist; its user ID keys both the preference store
        // and the feature lookup.
        val newAccount = accountGeneral.getAccountByName(loginAccountName)!!
        val newUserId = accountGeneral.getUserId(newAccount)
        val prefs = UserPreferenceDataStore(newUserId, userPrefsDbHelper)
        val util = UserPreferenceUtil(appContext.resources, accountPropertyUtil, prefs)
        val features = userUtils.getFeatures(newUserId)

        if (features.isEmpty()) return ErrorMessageModel(
                appContext.getString(StringRes.error_login_failed),
                appContext.getString(StringRes.error_login_failed_no_enabled_feature))

        // A co-driver login is refused when the preferences say the user is not a driver and ELD
        // is enabled for these features on this device.
        if (intent.getBooleanExtra("is_add_codriver", false)) {
            if (!userUtils.isDriver(util) && (features.isEldEnabled(devicePrefs))) {
                return ErrorMessageModel(
                        appContext.getString(StringRes.error_co_driver_login_title),
                        appContext.getString(StringRes.error_co_driver_login_message))
            }
        }

        if (features.isEldEnabled(devicePrefs)) {
            try {
                createAccountIfNeeded(newAccount, util)
            } catch (e: AccountCreationException) {
                // The exception's own message is used unless the cause is a
                // VtAuthenticationException, which gets a fixed string instead; the message may be
                // null.
                var errorMessage = e.message
                if (e.cause is VtAuthenticationException) {
                    errorMessage = appContext.getString(StringRes.error_account_creation_message)
                }

                return ErrorMessageModel(
                        appContext.getString(StringRes.error_account_creation_title), errorMessage)
            }
        }

        appState.addSession(loginAccountName)

        return null
    }

    private fun createAccountIfNeeded(account: Account, util: IUserPreferenceUtil) {
        // The unidentified-driver account is added only when trailer inspection is required and no
        // account session exists yet, so a later login with one present adds nothing.
        if (util.isRequireTrailerInspection() && appState.getAccountSession() == null) {
            val accountType = appContext.getString(StringRes.account_type)
            accountCreator.addUnidentifiedDriverAccount(account, accountType, "Full access")
        }
    }

    data class ErrorMessageModel(val title: String, val message: String?)

    /**
     * When built through success or error, exactly one of data and error is set.
     */
    data class Resource<out T>(val data: T?, val error: ErrorMessageModel?) {
        companion object {
            fun <T> success(data: T): Resource<T> = Resource(data, null)

            fun <T> error(error: ErrorMessageModel): Resource<T> = Resource(null, error)
        }
    }

    enum class LaunchAction {
        CLOSE_APP,
        SHOW_LOGIN_SCREEN,
        START_HOS_APP
    }
}
