/*
 * Handles the login screen's requests and reports outcomes through AuthFlowListener callbacks.
 * Submitted details are refused when that account already has a session and rejectIfLoggedIn is
 * set. Otherwise account creation starts on the io scheduler, optionally followed by a version
 * check against account properties. The outcome comes back on the main thread as a success intent
 * or one of several error callbacks. Password checks and cancel run synchronously, and cancel
 * restores the stored language.
 */
package com.solnonia.vtlib.authentication

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.common.base.Optional
import com.solnonia.vtlib.R
import com.solnonia.vtlib.api.AccountPropertyRequest
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.AuthListeners.AuthFlowListener
import com.solnonia.vtlib.authentication.AuthListeners.AuthRequestHandler
import com.solnonia.vtlib.authentication.account.AccountCreator
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.exceptions.AccountCreationException
import com.solnonia.vtlib.exceptions.OutdatedAppException
import com.solnonia.vtlib.exceptions.TransactionTimeoutException
import com.solnonia.vtlib.exceptions.SolnoNiaException
import com.solnonia.vtlib.exceptions.VtIoException
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.scheduler.SchedulerProvider
import com.solnonia.vtlib.util.AccountPropertyReader
import com.solnonia.vtlib.util.AppSettings
import io.reactivex.Observable
import java.util.Locale
import java.util.concurrent.Callable

class AuthenticatorImpl(
    private val appContext: Context,
    private val accountCreator: AccountCreator,
    private val accountHelper: AccountHelper,
    private val accountPropertyApiRequest: AccountPropertyRequest,
    private val accountPropertyUtil: AccountPropertyReader,
    private val rejectIfLoggedIn: Boolean,
    private val appState: UserSessionManager,
    private val authenticatorView: AuthFlowListener,
    private val devicePrefs: VtDevicePreferences,
    private val schedulerProvider: SchedulerProvider
) : AuthRequestHandler {

    private val logTag = javaClass.simpleName

    /**
     * Placeholders in the account-property upgrade message; checkAppVersion replaces each of them.
     */
    private val appNameTemplate = "<eld_app_name>"
    private val currentVersionTemplate = "<app_version_android_current>"
    private val recommendedVersionTemplate = "<app_version_android_recommended>"

    /** Creates the account and, unless [skipStore] is set, checks the app version. */
    override fun onAccountDetails(
            accountName: String,
            password: String,
            accountType: String,
            authTokenType: String,
            skipStore: Boolean
    ) {
        // These lookups run on the caller's thread before creation, so the error path later sees
        // which accounts existed beforehand.
        val existingAccount = accountHelper.getAccountByName(accountName)
        val existingUnidentifiedAcct = accountHelper.unidentifiedDriverAccount
        val existingSession = appState.getSessionByAccountName(accountName)

        // An existing session only blocks login when rejectIfLoggedIn is set; otherwise
        // createAccount still runs for that name.
        when {
            existingSession != null
                    && rejectIfLoggedIn -> {
                // Check if session is already logged in
                val msgTemplate = appContext.getString(R.string.error_account_already_logged_in)
                val msg = String.format(msgTemplate, accountName)
                authenticatorView.onAccountSelected(msg)
            }

            else -> {
                // Create account
                authenticatorView.onSyncToggled(true)
                // The callable runs on the io scheduler and may throw from either createAccount or
                // checkAppVersion. Results are wrapped in Optional because RxJava 2 streams cannot
                // carry null, and absent marks a failure that has already been handled.
                Observable.fromCallable(Callable {
                    val account = accountCreator.createAccount(accountName, password, accountType, authTokenType)
                    if (!skipStore) {
                        checkAppVersion(account)
                    }
                    Optional.of(
                        Intent()
                            .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                            .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                    )
                })
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.mainThread())
                    .onErrorReturn { t: Throwable ->
                        authenticatorView.onSyncToggled(false)
                        // Because observeOn comes first, this error handler runs on the main
                        // thread, so it may call the view. It hides progress, logs, routes the
                        // error and then returns absent, so the stream completes normally.
                        Log.e(logTag, t.message, t)
                        ErrorLogger.logMessage(logTag, "Error authenticating account.", t)
                        // Creation failing with an I/O or timeout cause is still reported as
                        // added, and any other creation failure shows its message. An
                        // OutdatedAppException calls onLoginResult with forceUpdate negated: a
                        // below-minimum version passes false and a below-recommended one passes
                        // true.
                        when (t) {
                            is AccountCreationException -> {
                                if (t.cause is VtIoException || t.cause is TransactionTimeoutException) {
                                    // Error, but of a type that were ok connecting an existing account anyways - fall through.
                                    val showReportFeedback = (t.cause as SolnoNiaException).code.value
                                    // True only when both an account with this name and an
                                    // unidentified driver account existed before creation started.
                                    val includeUnidentifiedDriver = existingAccount != null && existingUnidentifiedAcct != null
                                    authenticatorView.onAccountAdded(includeUnidentifiedDriver, accountName, showReportFeedback)
                                } else {
                                    // Some other kind of account creation error
                                    authenticatorView.onAccountSelected(t.message ?: "")
                                }
                            }
                            is OutdatedAppException -> authenticatorView.onLoginResult(t.message ?: "", !t.forceUpdate)
                            else ->
                                // Another kind of error altogether
                                authenticatorView.onAccountSelected(appContext.getString(R.string.account_creator_error_unknown))
                        }
                        // Returning absent makes the doOnNext below skip, and since errors never
                        // reach subscribe() it needs no error consumer.
                        Optional.absent<Intent>()
                    }.doOnNext { accountCreatedIntent: Optional<Intent> ->
                        // Account created successfully, let's add it.
                        if (accountCreatedIntent.isPresent) {
                            // Reached only when creation and, unless skipStore is set, the version
                            // check both succeeded.
                            authenticatorView.onSyncToggled(false)
                            authenticatorView.onAuthResult(Activity.RESULT_OK, accountCreatedIntent.get())
                        }
                    }.subscribe()
            }
        }
    }

    /** Verifies the password of an existing account. */
    override fun onCredentials(acctName: String, password: String) {
        // A matching password reports the name through onAccountRemoved and stops there; any
        // mismatch shows the auth failure string.
        if (accountHelper.checkPassword(acctName, password)) {
            authenticatorView.onAccountRemoved(acctName)
            return
        }

        authenticatorView.onAccountSelected(appContext.getString(R.string.login_auth_failure))
    }

    /** Applies the app language stored in the device preferences. */
    override fun onCancel() {
        // Revert to the stored locale, in case it was changed.
        val previousLanguage = devicePrefs.getAppVtLanguage()
        // Resets both the default locale and the resources configuration, so later formatting and
        // string lookups through appContext use the stored language.
        Locale.setDefault(previousLanguage.locale)
        val config = appContext.resources.configuration
        config.locale = previousLanguage.locale
        appContext.resources.updateConfiguration(config, appContext.resources.displayMetrics)
    }

    /**
     * After a successful account creation, we need to verify that the app is at
     * the correct version, as set in the account properties.
     *
     * @throws AccountCreationException if any required account properties can't be
     * fetched
     * @throws OutdatedAppException if the installed version is below the minimum or
     * recommended version
     */
    private fun checkAppVersion(account: Account) {

        // Get min required version
        var minimumRequiredVersion = try {
            val params = mapOf("name" to appContext.getString(R.string.account_prop_app_version_android_minimum))
            // Takes the first entry's value for the named property. A null body or an empty list
            // throws here and is wrapped too; that cause is neither I/O nor timeout, so the login
            // screen shows the message instead of adding the account.
            accountPropertyApiRequest.fetchAll(account, params).body!![0].value
        } catch (e: Exception) {
            throw AccountCreationException("Unable to retrieve minimum app version.", e)
        }
        // A missing value becomes the empty string, which compareVersions reads as 0, so it never
        // blocks: "" against "3.1" compares 0 with 3 and gives a negative result.
        minimumRequiredVersion = minimumRequiredVersion ?: ""

        // Get recommended version
        var recommendedVersion = try {
            val params = mapOf("name" to appContext.getString(R.string.account_prop_app_version_android_recommended))
            accountPropertyApiRequest.fetchAll(account, params).body!![0].value
        } catch (e: Exception) {
            throw AccountCreationException("Unable to retrieve minimum app version.", e)
        }
        recommendedVersion = recommendedVersion ?: ""

        val versionName = AppSettings.getAppVersionName(appContext)

        // Is the installed version greater or equal to that expected in the account property?
        if (compareVersions(minimumRequiredVersion, versionName) > 0) {
            // Versions compare numerically: minimum "2.10" against installed "2.9" compares 10
            // with 9 and throws, although as text "2.9" sorts higher. The message takes the
            // installed version first, then the minimum.
            val installedVersion = appContext.getString(R.string.error_version_unsupported).format(versionName, minimumRequiredVersion)
            throw OutdatedAppException(installedVersion, true)
        }

        if (compareVersions(recommendedVersion, versionName) > 0) {
            // The text comes from the account-property reader, with every occurrence of each
            // placeholder replaced.
            val message = accountPropertyUtil.appVersionAndroidMessage
                .replace(appNameTemplate, appContext.getString(R.string.app_name))
                .replace(currentVersionTemplate, versionName)
                .replace(recommendedVersionTemplate, recommendedVersion ?: "")
            throw OutdatedAppException(message, false)
        }
    }

    /** Compares dotted version strings part by part as numbers; missing parts count as zero. */
    private fun compareVersions(a: String, b: String): Int {
        // The result is positive when a is newer than b. Each part is trimmed and cut at its first
        // non-digit, so "3-beta" counts as 3, while "beta" or a missing part counts as 0; thus
        // "1.2" equals "1.2.0".
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            val y = pb.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    interface ResultHandler {
        fun onResult(resultCode: Int, data: Intent)
    }

    /** Receives the login's final result: RESULT_OK with the account name and type as extras. */
    interface OnAuthResultListener {
        fun onAuthResult(resultCode: Int, intent: Intent)
    }
}
