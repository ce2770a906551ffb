/*
 * Wraps AccountManager for accounts of the app's own account type. It reads back the user-data
 * keys that AccountCreator writes, such as ACCOUNT_ID, USER_ID, KEY_USER_PERMISSIONS and
 * VISIBILITY_SET_IDS, and parses them into numbers, sets and arrays. The account list is queried
 * afresh on every access, so lookups see the current AccountManager state. Removal cancels an
 * account's syncs before deleting it.
 */
package com.solnonia.vtlib.authentication.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.R
import com.solnonia.vtlib.provider.ProviderContract
import java.util.EnumSet

class AccountHelper(context: Context, val accountManager: AccountManager) {

    private val context = context.applicationContext

    /**
     * Returns the first account whose IS_UNIDENTIFIED_DRIVER value is "true", or null when there
     * is none.
     */
    val unidentifiedDriverAccount: Account?
        get() = accounts.firstOrNull { isUnidentifiedDriver(it) }

    val accounts: Array<Account>
        get() = accountManager.getAccountsByType(context.getString(R.string.account_type))

    /**
     * Names match ignoring case, so "ABC" finds an account named "abc". A null or empty name
     * returns null without querying.
     */
    fun getAccountByName(accountName: String?): Account? {
        if (TextUtils.isEmpty(accountName)) return null

        for (account in accounts) {
            if (account.name.equals(accountName, ignoreCase = true)) {
                return account
            }
        }

        return null
    }

    fun getAccountByUserId(userId: Long): Account? {
        for (account in accounts) {
            // An account whose USER_ID is not a number is logged and then compared as -1.
            var accountUserId: Long = -1

            try {
                accountUserId = getUserId(account)
            } catch (e: NumberFormatException) {
                Log.e(TAG, "Invalid user id in account", e)
            }

            if (accountUserId == userId) {
                return account
            }
        }

        return null
    }

    fun getAccountPassword(account: Account?): String? {
        if (account == null) return null

        return accountManager.getPassword(account)
    }

    fun isUnidentifiedDriver(account: Account): Boolean {
        return "true" == accountManager.getUserData(account, "IS_UNIDENTIFIED_DRIVER")
    }

    /**
     * Throws NumberFormatException when the stored value is not a number.
     */
    fun getUserId(account: Account): Long {
        return accountManager.getUserData(account, "USER_ID").toLong()
    }

    fun getAccountId(account: Account): Long {
        return accountManager.getUserData(account, "ACCOUNT_ID").toLong()
    }

    fun getUserPermissions(account: Account): EnumSet<UserPermission> {
        val userPermissionsStr = accountManager.getUserData(account, "KEY_USER_PERMISSIONS")

        val userPermissionEnumSet = EnumSet.noneOf(UserPermission::class.java)

        if (!TextUtils.isEmpty(userPermissionsStr)) {
            // Names that match no UserPermission are logged and left out, so a partly unknown list
            // still yields the known permissions.
            for (item in TextUtils.split(userPermissionsStr, ",")) {
                try {
                    userPermissionEnumSet.add(UserPermission.valueOf(item))
                } catch (e: IllegalArgumentException) {
                    Log.e(TAG, "Invalid UserPermission : $item", e)
                }
            }
        }

        return userPermissionEnumSet
    }

    /**
     * Splits the comma list written at login. A trailing comma leaves an empty last piece, which
     * dropLastWhile removes, so "3,7," gives [3, 7]. A non-numeric piece throws
     * NumberFormatException.
     */
    fun getVisibilitySetIds(account: Account): LongArray {
        val visibilitySetIdsStr = accountManager.getUserData(account, "VISIBILITY_SET_IDS")

        if (TextUtils.isEmpty(visibilitySetIdsStr)) return longArrayOf()

        return visibilitySetIdsStr.split(",".toRegex())
            .dropLastWhile { it.isEmpty() }
            .map { it.toLong() }
            .toLongArray()
    }

    /**
     * Every account carrying this ACCOUNT_ID is removed, with its syncs under the provider
     * authority cancelled first.
     */
    fun removeAccountsByAccountId(accountId: Long) {
        val accountsToRemove = accounts.filter { getAccountId(it) == accountId }

        for (account in accountsToRemove) {
            // Cancel any registered syncs
            ContentResolver.cancelSync(account, ProviderContract.authority)

            // Remove the account
            removeAccount(account)
        }
    }

    fun removeAccount(account: Account) {
        // ALLOW_DELETION_OVERRIDE is set on the account before it is removed.
        @Suppress("ObsoleteSdkInt", "DEPRECATION")
        accountManager.setUserData(account, "ALLOW_DELETION_OVERRIDE", "true")

        // On API 22 and above use AccountManager.removeAccountExplicitly() as AccountManager.removeAccount() has
        // been deprecated
        @Suppress("ObsoleteSdkInt", "DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccountExplicitly(account)
        } else {
            accountManager.removeAccount(account, null, null)
        }
    }

    fun setAccountPassword(account: Account, newPassword: String) {
        accountManager.setPassword(account, newPassword)
    }

    fun getAccountToken(account: Account): String {
        return accountManager.getUserData(account, "ACCOUNT_TOKEN")
    }

    /**
     * Compares against the password AccountManager holds for the named account. Returns false when
     * no account has that name.
     */
    fun checkPassword(accountName: String, password: String): Boolean {
        val account = getAccountByName(accountName)
        return account != null && password == accountManager.getPassword(account)
    }

    companion object {
        private val TAG = AccountHelper::class.java.simpleName
    }
}
