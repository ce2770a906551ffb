/*
 * Creates user sessions for Android accounts, starting from either an app-level account record or
 * a platform Account. Both public paths meet in one private method. It reads the
 * unidentified-driver flag and the user id from the account helper, builds a preference store and
 * preference utility keyed by that id, and constructs the UserSession with the shared HOS
 * algorithm manager factory.
 */
package com.solnonia.vtlib.viewmodel;

import android.accounts.Account;
import android.content.res.Resources;

import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.UserPreferenceUtil;
import com.solnonia.vtlib.model.impl.UserSession;
import com.solnonia.vtlib.model.impl.VtAccount;
import com.solnonia.vtlib.preferences.UserPreferenceDataStore;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.AccountPropertyReader;

public final class UserSessionFactory {

    private final AccountHelper accountGeneral;
    private final UserPreferenceProvider userPrefsDbHelper;
    private final AccountPropertyReader acctPropUtil;
    private final Resources res;
    private final HosAlgorithmManagerFactory hosAlgUpdateManagerFactory;

    /**
     * Holds the class's simple name, which prefixes the not-found message.
     */
    private final String tag;

    public UserSessionFactory(AccountHelper accountGeneral, UserPreferenceProvider userPrefsDbHelper, AccountPropertyReader acctPropUtil, Resources res, HosAlgorithmManagerFactory hosAlgUpdateManagerFactory) {
        this.accountGeneral = accountGeneral;
        this.userPrefsDbHelper = userPrefsDbHelper;
        this.acctPropUtil = acctPropUtil;
        this.res = res;
        this.hosAlgUpdateManagerFactory = hosAlgUpdateManagerFactory;

        tag = UserSessionFactory.class.getSimpleName();
    }

    /**
     * Looks up the platform account whose name equals the record's account id and fails instead of
     * returning null when none exists.
     */
    public final IUserSession createUserSession(IVtAccount vtAccount) {
        Account account = accountGeneral.getAccountByName(vtAccount.getAccountId());
        
        if (account == null) {
            throw new ObjectNotFoundException(tag + " androidAccount)");
        } else {
            return this.createUserSessionForAccount(vtAccount, account);
        }
    }

    public final IUserSession createUserSession(Account account) {
        String name = account.name;
        // On this path the record is built from the account name alone, with false as its second
        // argument, so no lookup by id is needed.
        IVtAccount vtAccount = (IVtAccount) (new VtAccount(name, false));
        return this.createUserSessionForAccount(vtAccount, account);
    }

    private IUserSession createUserSessionForAccount(IVtAccount vtAccount, Account account) {
        boolean unidentifiedDriver = accountGeneral.isUnidentifiedDriver(account);
        long userId = accountGeneral.getUserId(account);
        // Preferences are keyed by the numeric user id from the account helper, so two accounts
        // with the same id would share one store.
        UserPreferenceDataStore dataStore = new UserPreferenceDataStore(userId, userPrefsDbHelper);
        IUserPreferenceUtil userPreferenceUtil = new UserPreferenceUtil(res, acctPropUtil, dataStore);
        try {
            return new UserSession(accountGeneral, account, hosAlgUpdateManagerFactory, unidentifiedDriver,
                    userPreferenceUtil, vtAccount);
        } catch (Exception ex) {
        	// Records the user id under create_user_session in Crashlytics, then rethrows the same
        	// exception object so callers see its original type and stack trace.
        	com.crashlytics.android.Crashlytics.setLong("create_user_session", userId);
            throw ex;
        }

    }
}
