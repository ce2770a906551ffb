/*
 * Logs a user in by authenticating against the server, finding or adding the matching Android
 * account, and filling it with session tokens, account details, user data and permissions fetched
 * from the server. createAccount runs the steps in a fixed order: authenticate,
 * getOrCreateAccount, storeAccountCredentials, work scheduling, then a device-level account-switch
 * check that may wipe local data. The SOLNONIA_FIRST_LOGIN user-data flag is set to "true" only
 * when an account is newly added. It decides whether first-login work is scheduled and whether
 * removeFailedAccount may delete the account after a failed request. addUnidentifiedDriverAccount
 * reuses these steps for an account whose credentials are derived from an existing account's data.
 */
package com.solnonia.vtlib.authentication.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.text.TextUtils
import com.solnonia.hos.model.IUser
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.R
import com.solnonia.vtlib.api.AccountDetailsRequest
import com.solnonia.vtlib.api.AccountPropertyRequest
import com.solnonia.vtlib.api.MyUserApi
import com.solnonia.vtlib.api.UserApi
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.authentication.authenticator.ServerAuthenticator
import com.solnonia.vtlib.authentication.authenticator.SessionTokens
import com.solnonia.vtlib.exceptions.AccountCreationException
import com.solnonia.vtlib.exceptions.VtAuthenticationException
import com.solnonia.vtlib.exceptions.VtIoException
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.impl.AccountDetails
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.provider.VtProvider
import com.solnonia.vtlib.provider.dao.UserDbHelper
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.model.SyncObjectType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AccountCrypto
import com.solnonia.vtlib.util.KeyStoreManager
import com.solnonia.vtlib.work.SyncWorkScheduler
import java.io.IOException
import java.util.EnumSet

/**
 * Keeps only its collaborators as fields. Each login's values travel through SessionCredentials,
 * not through shared fields.
 */
class AccountCreator(
        context: Context,
        private val accountHelper: AccountHelper,
        private val appState: UserSessionManager,
        private val devicePrefs: VtDevicePreferences,
        private val accountDetailsApiRequest: AccountDetailsRequest,
        private val accountPropertyApiRequest: AccountPropertyRequest,
        private val myUserApiRequest: MyUserApi,
        private val userApiRequest: UserApi,
        private val userDbHelper: UserDbHelper,
        private val serverAuthenticator: ServerAuthenticator,
        private val syncHelper: SyncHelper) {

    /**
     * Used for error strings, the keystore and the content resolver.
     */
    private val appContext = context.applicationContext
    private val accountManager: AccountManager = accountHelper.accountManager

    @Suppress("ThrowableNotThrown")
    @Throws(AccountCreationException::class)
    fun createAccount(accountName: String, password: String, accountType: String, authTokenType: String): Account {
        // Any authentication failure stops the login here, before any account is looked up or
        // added.
        val sessionCredentials = authenticate(accountName, password, accountType, authTokenType)
        val account = getOrCreateAccount(sessionCredentials)
        storeAccountCredentials(account, sessionCredentials)
        initWorkForFirstLogin(account)
        // This is read before checkAccountSwitch overwrites the preference, so the test below can
        // spot a switch. With a stored id of 5 and a new ACCOUNT_ID of 9, the check wipes data and
        // records 9, and 5 != -1 && 5 != 9 triggers the second store. With -1 nothing is wiped and
        // only 9 is recorded.
        val previousAccountId = devicePrefs.solnoniaAccountId
        // This must come after storeAccountCredentials, because it reads the ACCOUNT_ID that step
        // writes to the account.
        checkAccountSwitch(account)
        if (previousAccountId != -1L && previousAccountId != devicePrefs.solnoniaAccountId) {
            // The account switch cleared the stored keys and user data, so store them again
            storeAccountCredentials(account, sessionCredentials)
        }
        return account
    }

    /**
     * Turns every failure of serverAuthenticator.authenticate into AccountCreationException with a
     * user-facing message. The VtAuthenticationException branch keeps the server's message (empty
     * when null) and the original exception as cause. addUnidentifiedDriverAccount checks that
     * cause to decide whether to retry with another password. The final Exception branch only
     * takes what the branches above it did not catch.
     */
    @Throws(AccountCreationException::class)
    private fun authenticate(
        accountName: String,
        password: String,
        accountType: String,
        authTokenType: String
    ): SessionCredentials {

        try {
            val sessionToken = serverAuthenticator.authenticate(accountName, password, true)

            return SessionCredentials(accountName, password, sessionToken, authTokenType, accountType)
        } catch (e: VtIoException) {
            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_authentication
                ), e
            )
        } catch (e: IOException) {
            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_authentication
                ), e
            )
        } catch (e: VtAuthenticationException) {
            throw AccountCreationException(e.message ?: "", e)
        } catch (e: Exception) {
            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_unknown
                ), e
            )
        }
    }

    /**
     * Looks the account up by name, ignoring case (via AccountHelper), and adds a new one with the
     * password only when none exists. Only the newly added path sets hasUserLoggedIn and the
     * SOLNONIA_FIRST_LOGIN flag, so a returning user's account keeps whatever flag it already has.
     * When addAccountExplicitly returns false, the thrown exception carries no cause.
     */
    private fun getOrCreateAccount(sessionCredentials: SessionCredentials): Account {
        var account = accountHelper.getAccountByName(sessionCredentials.accountName)

        if (account == null) {
            account = Account(sessionCredentials.accountName, sessionCredentials.accountType)

            val accountCreated = accountManager.addAccountExplicitly(account, sessionCredentials.password, null)

            if (!accountCreated) {
                throw AccountCreationException(
                    appContext.getString(
                        R.string.account_creator_error_creating_account
                    ), null
                )
            }

            devicePrefs.hasUserLoggedIn = true
            accountManager.setUserData(account, "SOLNONIA_FIRST_LOGIN", "true")
        }

        return account
    }

    /**
     * Writes the tokens, password and auth token to the account first, then makes the
     * account-details, user and permission requests with that account. On failure, each request
     * helper removes a flagged account and throws. saveUser, the feature preferences and the
     * remaining user data are written only after all requests succeed, so a failed request leaves
     * them untouched.
     */
    @Suppress("ThrowableNotThrown")
    @Throws(AccountCreationException::class)
    private fun storeAccountCredentials(account: Account, sessionCredentials: SessionCredentials) {
        accountManager.setUserData(
            account, "LOAD_BALANCER_SESSION_TOKEN",
            sessionCredentials.sessionTokens.loadBalancerSessionToken
        )

        accountManager.setUserData(
            account, "GENERIC_COOKIES_TOKEN",
            sessionCredentials.sessionTokens.genericCookiesToken
        )

        accountManager.setPassword(account, sessionCredentials.password)
        accountManager.setAuthToken(account, sessionCredentials.authTokenType, sessionCredentials.sessionTokens.sessionToken)

        val accountDetails = requestAccountDetails(account)
        // The user is fetched before the permissions because the permission request needs
        // user.serverId.
        val user = requestUser(account)
        val userPermissions = requestUserPermissions(account, user)

        // ELD accounts need their private key and certificate stored on the device
        if (accountDetails.isEldEnabled) {
            val certificate = requestCertificate(account)

            storePrivateKey(account, accountDetails, requestPrivateKey(account), certificate)
        }

        saveUser(user)

        devicePrefs.dvirEnabled = accountDetails.isDvirEnabled
        devicePrefs.eldEnabled = accountDetails.isEldEnabled
        devicePrefs.iftaEnabled = accountDetails.isIftaEnabled
        devicePrefs.workOrderEnabled = accountDetails.isWorkOrderEnabled

        accountManager.setUserData(account, "ACCOUNT_ID", accountDetails.serverId.toString())
        accountManager.setUserData(account, "ACCOUNT_NAME", accountDetails.name)
        accountManager.setUserData(account, "ACCOUNT_TOKEN", accountDetails.accountToken)
        // Setting this to null clears any logout time left from an earlier session of the same
        // account.
        accountManager.setUserData(account, "LAST_LOGOUT_TIME", null)
        accountManager.setUserData(account, "USER_ID", user.serverId.toString())
        accountManager.setUserData(account, "UUID", accountDetails.uuid)
        accountManager.setUserData(account, "VISIBILITY_SET_IDS", user.visibilitySetIdString)
        // Stored as a comma-joined list, which AccountHelper.getUserPermissions splits and maps
        // back with UserPermission.valueOf.
        accountManager.setUserData(
            account, "KEY_USER_PERMISSIONS",
            TextUtils.join(",", userPermissions)
        )
    }

    // Insert the user, or update the stored copy when the server copy is newer
    private fun saveUser(user: User) {
        val existingUser = userDbHelper.findByServerId(user.serverId)

        if (existingUser == null) {
            userDbHelper.insert2(user)
        } else if (user.lastChangedDate > existingUser.lastChangedDate) {
            // Copying the local id and versionNum makes update2 target the existing row rather
            // than a new one.
            user.id = existingUser.id
            user.versionNum = existingUser.versionNum

            userDbHelper.update2(user)
        }
    }

    /**
     * startAccountWork runs on every login. The initial sync, periodic sync and cleanup are
     * scheduled only when the account carries SOLNONIA_FIRST_LOGIN "true".
     */
    private fun initWorkForFirstLogin(account: Account) {
        val isFirstLogin = accountManager.getUserData(account, "SOLNONIA_FIRST_LOGIN") == "true"

        SyncWorkScheduler.startAccountWork(account.name)

        if (isFirstLogin) {
            SyncWorkScheduler.scheduleInitialSync()
            SyncWorkScheduler.schedulePeriodicSync()
            SyncWorkScheduler.scheduleCleanup()
        }
    }

    // If the user switches accounts on the same device, clear all the session and account data
    private fun checkAccountSwitch(account: Account) {
        val newAccountId = accountHelper.getAccountId(account)
        val oldAccountId = devicePrefs.solnoniaAccountId

        // A stored value of -1 means no account id has been recorded on the device yet. In that
        // case nothing is wiped and only the new id is stored.
        if (oldAccountId != newAccountId) {
            if (oldAccountId != -1L) {
                ErrorLogger.logMessage(
                    "AccountCreator",
                    "User logged in under different account. Removing all accounts. Old: $oldAccountId, New: $newAccountId"
                )
                // Clear session data
                appState.clearSessions()
                KeyStoreManager.clearKeyStore(appContext)

                // Remove the accounts of the previous account id
                accountHelper.removeAccountsByAccountId(oldAccountId)

                // Delete all data from the provider
                val c = appContext.contentResolver.acquireContentProviderClient(ProviderContract.authority)

                // When no provider client is obtained, the data deletion is skipped, but the new
                // id is still recorded below.
                if (c != null) {
                    val localProvider = c.localContentProvider as VtProvider
                    localProvider.deleteAllData()
                    c.release()
                }
            }

            // Recorded whether or not a wipe happened, so the next login compares against this id.
            devicePrefs.solnoniaAccountId = newAccountId
        }
    }

    /**
     * Uses only the first element of the returned list. A null or empty body counts as a failure
     * just like a thrown error, and both remove a flagged account before throwing.
     */
    @Throws(AccountCreationException::class)
    private fun requestAccountDetails(account: Account): AccountDetails {
        val accountDetails: List<AccountDetails>?

        try {
            accountDetails = accountDetailsApiRequest.fetchAll(account, null).body
        } catch (e: Exception) {
            removeFailedAccount(account)

            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_requesting_account_details
                ), e
            )
        }

        if (accountDetails == null || accountDetails.isEmpty()) {
            removeFailedAccount(account)

            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_no_data_from_server
                ), null
            )
        }

        return accountDetails[0]
    }

    /**
     * Called only for accounts whose details have isEldEnabled. A failure removes a flagged
     * account and reports the account-details error message.
     */
    @Throws(AccountCreationException::class)
    private fun requestCertificate(account: Account): String {
        try {
            return accountPropertyApiRequest.getCertificate(account)
        } catch (e: Exception) {
            removeFailedAccount(account)

            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_requesting_account_details
                ), e
            )
        }
    }

    /**
     * Same failure handling as requestCertificate, with the same error message.
     */
    @Throws(AccountCreationException::class)
    private fun requestPrivateKey(account: Account): String {
        try {
            return accountPropertyApiRequest.getPrivateKey(account)
        } catch (e: Exception) {
            removeFailedAccount(account)

            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_requesting_account_details
                ), e
            )
        }
    }

    /**
     * The keys are stored under the account's serverId and accountToken. Any keystore failure
     * removes a flagged account.
     */
    @Throws(AccountCreationException::class)
    private fun storePrivateKey(account: Account, details: AccountDetails, privateKey: String, certificate: String) {
        try {
            KeyStoreManager.storeKeys(appContext, details.serverId, details.accountToken, privateKey, certificate)
        } catch (e: Exception) {
            removeFailedAccount(account)

            throw AccountCreationException("An error occurred while storing private key.", e)
        }

    }

    /**
     * Same rule as requestAccountDetails: the first user in the list is returned, and a null or
     * empty list fails.
     */
    @Throws(AccountCreationException::class)
    private fun requestUser(account: Account): User {
        val user: List<User>?

        try {
            user = myUserApiRequest.fetchAll(account, null).body
        } catch (e: Exception) {
            removeFailedAccount(account)

            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_retrieving_user_details
                ), e
            )
        }

        if (user == null || user.isEmpty()) {
            removeFailedAccount(account)

            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_no_data_from_server
                ), null
            )
        }

        return user[0]
    }

    /**
     * Permissions are requested by the serverId of the user that requestUser returned.
     */
    @Throws(AccountCreationException::class)
    private fun requestUserPermissions(account: Account, user: IUser): EnumSet<UserPermission> {
        try {
            return userApiRequest.fetchPermissions(user.serverId, account)
        } catch (e: Exception) {
            removeFailedAccount(account)

            throw AccountCreationException("An error occurred while requesting your permissions.", e)
        }
    }

    /**
     * Every request helper calls this before throwing. A failure partway through
     * storeAccountCredentials therefore deletes the account whenever its flag is "true".
     */
    private fun removeFailedAccount(account: Account) {
        val isFirstLogin = "true" == accountManager.getUserData(
            account,
            "SOLNONIA_FIRST_LOGIN"
        )

        // We only want to remove newly created accounts. Make sure that the account we are about to remove is a newly
        // created account and not a pre-existing one.
        if (isFirstLogin) {
            accountHelper.removeAccount(account)
        }
    }

    /**
     * Sets up a second account for unidentified driving from the ACCOUNT_NAME, UUID and ACCOUNT_ID
     * that storeAccountCredentials wrote on an existing account. If any of the three is missing,
     * it throws before contacting the server.
     */
    @Throws(AccountCreationException::class)
    fun addUnidentifiedDriverAccount(account: Account, accountType: String, authTokenType: String) {
        val accountName = accountManager.getUserData(account, "ACCOUNT_NAME")
        val uuid = accountManager.getUserData(account, "UUID")
        val accountId = accountManager.getUserData(account, "ACCOUNT_ID")

        // If we do not have any of these values we cannot log in as an unidentified driver.
        if (accountName == null || uuid == null || accountId == null) {
            throw AccountCreationException(
                appContext.getString(
                    R.string.account_creator_error_setting_up_account
                ), null
            )
        }

        // The email joins the account id with AccountCrypto's domain; id 42 gives "42@" followed
        // by that domain.
        val email = accountId + "@" + AccountCrypto.emailDomain()
        var password = AccountCrypto.derivePassword(email, uuid)

        var sessionCredentials = try {
            authenticate(email, password, accountType, authTokenType)
        } catch (e: AccountCreationException) {
            // Only a rejected login (cause VtAuthenticationException, as set by authenticate)
            // leads to the retry. Network and other errors are rethrown unchanged, and if the
            // retry also fails, its exception propagates.
            if (e.cause !is VtAuthenticationException) {
                throw e
            }

            // If the default password is rejected, try the older password scheme
            val oldPass = accountName + AccountCrypto.legacyPasswordSuffix()
            password = AccountCrypto.derivePassword(oldPass, uuid)

            authenticate(email, password, accountType, authTokenType)
        }

        // This goes through the same steps as a normal login, so a failed request here removes the
        // unidentified account if it was just added.
        val unidentifiedAccount = getOrCreateAccount(sessionCredentials)

        storeAccountCredentials(unidentifiedAccount, sessionCredentials)

        // After the flag is set to "false", removeFailedAccount will not delete this account. The
        // IS_UNIDENTIFIED_DRIVER mark is what AccountHelper.unidentifiedDriverAccount looks for.
        accountManager.setUserData(unidentifiedAccount, "SOLNONIA_FIRST_LOGIN", "false")
        accountManager.setUserData(unidentifiedAccount, "IS_UNIDENTIFIED_DRIVER", "true")

        // Unlike createAccount, no initial or periodic sync is scheduled here. An incremental sync
        // of all object types is started directly, and then the session is loaded.
        SyncWorkScheduler.startAccountWork(unidentifiedAccount.name)

        syncHelper.startAccountSync(unidentifiedAccount, SyncObjectType.ALL, RequestType.INCREMENTAL_SYNC)

        appState.loadAccountSession()
    }

    /**
     * Carries one login's values from authenticate into getOrCreateAccount and
     * storeAccountCredentials. The password is held as given, for addAccountExplicitly and
     * setPassword.
     */
    private class SessionCredentials internal constructor(
        val accountName: String,
        val password: String,
        val sessionTokens: SessionTokens,
        val authTokenType: String,
        val accountType: String
    )
}
