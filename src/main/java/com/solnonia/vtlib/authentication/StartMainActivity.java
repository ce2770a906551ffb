/*
 * Entry screen that chooses between resuming logged-in sessions and adding an account, then hands
 * off to SplashActivity. onCreate loads dependencies, exits the process when the shared-device
 * check fails and opens the EULA screen if it is still unaccepted. onResume either opens the
 * splash with launch type 3 or calls addNewAccount. The AccountManager callback opens the splash
 * directly for accounts flagged LOGIN_WITHOUT_SYNC, or shows a SyncDialog; its listener callbacks
 * either open the splash with an account name or restart addNewAccount. The dialog's fragment tag
 * doubles as a guard against starting a second add.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.EulaActivity;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.dialogs.NoNetworkDialog;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.sync.SyncDialog;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AppSettings;
import com.solnonia.vtlib.util.AppUtils;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class StartMainActivity extends AppCompatActivity implements
        NoNetworkDialog.NoNetworkDialogListener,
        SyncDialog.SyncDialogListener {

    public static final Companion companion = new Companion();
    private final String tag = getClass().getSimpleName();
    private AccountHelper accountGeneral;
    private AccountManager accountManager;
    private UserSessionManager appState;
    private AppUtils appUtils;
    private VtDevicePreferences devicePrefs;
    private boolean isAddingCodriver;

    /**
     * Static bridges that let the anonymous AccountManager callback in addNewAccount reach private
     * members of this activity.
     */
    public static final String getTag(final StartMainActivity activity) {
        return activity.tag;
    }

    public static final void loginAccount(final StartMainActivity activity, final Account account) {
        activity.finishAccountSetup(account);
    }

    public static final void launchWithAccountName(final StartMainActivity activity,
                                                   final String accountName) {
        activity.launchWithAccountName(accountName);
    }

    public static final AccountHelper getAccountGeneral(final StartMainActivity activity) {
        return activity.accountGeneral;
    }

    public static final void showToast(final StartMainActivity activity, final String msg) {
        activity.showToast(msg);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        AppComponent appComp = VtApplication.Companion.getInstance().getAppComponent();
        this.appUtils = appComp.getAppUtils();
        this.accountGeneral = appComp.getAccountHelper();
        this.accountManager = appComp.getAccountManager();
        this.devicePrefs = appComp.getDevicePreferences();
        // When the shared-device check fails, the activity finishes and the whole app process is
        // killed.
        if (!this.isSharedDevice()) {
            this.finish();
            Process.killProcess(Process.myPid());
        }

        Context context = (Context) this;
        this.appState = VtApplication.Companion.appState(context);
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.isAddingCodriver = extras.getBoolean("is_add_codriver", false);
        }

        Activity activity = (Activity) this;
        AppSettings.INSTANCE.applyActivitySettings(activity, this.appState.findForegroundSession());

        this.setTheme(this.devicePrefs.getThemeResId());
        Resources.Theme theme = this.getTheme();
        theme.applyStyle(this.devicePrefs.getFontStyleResId(), true);

        // When isEulaShown is false, acceptance is stored as true. The check below then sends the
        // user to EulaActivity only when the EULA is shown and was never accepted.
        if (!this.appUtils.isEulaShown()) {
            this.devicePrefs.setEulaAccepted(true);
        }

        if (!this.devicePrefs.getEulaAccepted()) {
            Intent eulaIntent = new Intent(context, EulaActivity.class);
            this.startActivity(eulaIntent);
            this.finish();
        }

    }

    /**
     * Returns true when the appUtils enable check is false, or when none of the three properties
     * has a non-blank value. Properties are read in order, and a later one only when the earlier
     * one is null or blank. Once one is found, the result depends on the UID prefix. Example:
     * first property blank, second non-blank, so the third is not read; a blank prefix then gives
     * false.
     */
    private final boolean isSharedDevice() {
        if (!this.appUtils.isKnoxEnabled()) {
            return true;
        } else {
            String property = this.appUtils.getSystemProperty("net.knox.shareddevice.version");
            boolean isMissing = false;
            CharSequence value = (CharSequence) property;
            if (value == null || StringsKt.isBlank(value)) {
                isMissing = true;
            }

            if (isMissing) {
                property = this.appUtils.getSystemProperty("net.knoxsso.version");
            }

            value = (CharSequence) property;
            isMissing = false;
            if (value == null || StringsKt.isBlank(value)) {
                isMissing = true;
            }

            if (isMissing) {
                property = this.appUtils.getSystemProperty("sys.knox.bbcid");
            }

            value = (CharSequence) property;
            isMissing = false;
            if (value == null || StringsKt.isBlank(value)) {
                isMissing = true;
            }

            // A Knox property was found: a UID prefix is also required
            if (!isMissing) {
                return !StringsKt.isBlank((CharSequence) this.appUtils.getUidPrefix());
            } else {
                return true;
            }
        }
    }

    /**
     * withAccount true sends launch type 0 with the account name and co-driver flag; false sends
     * launch type 3 only and ignores accountName. This activity always finishes afterwards.
     */
    private final void launchSplash(boolean withAccount, String accountName) {
        Intent intent = new Intent((Context) this, SplashActivity.class);
        if (withAccount) {
            intent.putExtra("launch_type", 0);
            intent.putExtra("account_name", accountName);
            intent.putExtra("is_add_codriver", this.isAddingCodriver);
        } else {
            intent.putExtra("launch_type", 3);
        }

        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IUserSession defaultSession = this.appState.findForegroundSession();
        // Nothing starts while the SyncDialog is attached, so coming back to this screen during a
        // sync does not begin a second account flow.
        if (!this.isDialogShowing()) {
            // A foreground session, no co-driver being added and at least one logged-in session
            // open the splash without an account. The session token is passed but unused because
            // withAccount is false. Every other case adds a new account.
            if (defaultSession != null && !this.isAddingCodriver) {
                if (!this.appState.getLoggedInSessions().isEmpty()) {
                    this.launchSplash(false, defaultSession.getSessionToken());
                    return;
                }
            }

            this.addNewAccount();
        }
    }

    private final boolean isDialogShowing() {
        return this.getSupportFragmentManager()
                .findFragmentByTag(SyncDialog.Companion.getLogoutTag()) != null;
    }

    /**
     * Requests the "Full access" token type. Passing this activity lets AccountManager start the
     * login screen itself, and the null handler runs the callback on the main thread.
     * "IS_ADDING_CODRIVER" is the same key AuthenticatorActivity reads from its intent.
     */
    private final void addNewAccount() {
        String accountType = this.getResources().getString(R.string.account_type);
        Bundle opts = new Bundle();
        opts.putBoolean("IS_ADDING_CODRIVER", this.isAddingCodriver);

        this.accountManager
                .addAccount(

                        accountType,

                        "Full access",

                        null,

                        opts,

                        (Activity) this,

                        new AccountManagerCallback<Bundle>() {
                            @Override
                            public final void run(AccountManagerFuture<Bundle> it) {
                                try {
                                    Bundle bundle = it.getResult();
                                    Log.d(StartMainActivity.getTag(StartMainActivity.this), "AddNewAccount Bundle is " + bundle);
                                    // "authAccount" is the value of
                                    // AccountManager.KEY_ACCOUNT_NAME.
                                    String accountName = bundle.getString("authAccount");
                                    boolean freeOrLimitedAccount = bundle
                                            .getBoolean("LOGIN_WITHOUT_SYNC", false);
                                    Account account = StartMainActivity.getAccountGeneral(StartMainActivity.this).getAccountByName(accountName);
                                    // If no account matches the returned name, neither branch runs
                                    // and no screen is opened.
                                    if (account != null) {
                                        if (freeOrLimitedAccount) {
                                            StartMainActivity.launchWithAccountName(StartMainActivity.this, account.name);
                                        } else {
                                            StartMainActivity.loginAccount(StartMainActivity.this, account);
                                        }

                                    }
                                } catch (OperationCanceledException canceled) {
                                    // A cancelled add closes this screen rather than retrying.
                                    StartMainActivity.this.finish();
                                } catch (Exception error) {
                                    Log.e(StartMainActivity.getTag(StartMainActivity.this), "authenticateOrAddNewAccount: ", (Throwable) error);
                                    StartMainActivity activity = StartMainActivity.this;
                                    String message = error.getMessage();
                                    // A null message becomes empty, and showToast drops blank
                                    // text, so such errors appear only in the log.
                                    if (message == null) {
                                        message = "";
                                    }

                                    StartMainActivity.showToast(activity, message);
                                }

                            }
                        }

                        , null);
    }

    /**
     * Clears the first-login marker, then shows an incremental user-preference SyncDialog.
     * commitAllowingStateLoss lets the add go through even if the callback arrives after state was
     * saved. executePendingTransactions attaches the dialog at once, so isDialogShowing finds its
     * tag on the next onResume.
     */
    private final void finishAccountSetup(Account account) {
        if (this.isFirstLogin(account)) {
            this.accountManager.setUserData(account, "SOLNONIA_FIRST_LOGIN", "false");
        }

        DialogFragment syncDialog = (DialogFragment) SyncDialog.Companion
                .newInstance(account, RequestType.INCREMENTAL_SYNC, SyncObjectType.USER_PREFERENCE, false, true, true);
        this.getSupportFragmentManager().beginTransaction().add(syncDialog, SyncDialog.Companion.getLogoutTag()).commitAllowingStateLoss();
        this.getSupportFragmentManager().executePendingTransactions();
    }

    private final boolean isFirstLogin(Account account) {
        // Only the exact string "true" counts; missing user data gives false.
        return "true".equals(this.accountManager.getUserData(account, "SOLNONIA_FIRST_LOGIN"));
    }

    private final void showToast(final String msg) {
        // Blank messages are dropped; others are posted to the UI thread because the caller may
        // not be on it.
        if (!StringsKt.isBlank((CharSequence) msg)) {
            this.runOnUiThread((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(StartMainActivity.this.getBaseContext(), (CharSequence) msg, Toast.LENGTH_SHORT).show();
                }
            }));
        }

    }

    /**
     * Sync completion and dismissal both continue to the splash with the first account in the
     * list.
     */
    @Override
    public void onSyncComplete(final ArrayList<Account> accounts) {
        this.launchWithAccountName(accounts.get(0).name);
    }

    @Override
    public void onSyncDismissed(final ArrayList<Account> accounts) {
        this.launchWithAccountName(accounts.get(0).name);
    }

    /**
     * Cancelling the sync goes back to adding an account.
     */
    @Override
    public void onSyncCancelled(final ArrayList<Account> accounts) {
        this.addNewAccount();
    }

    private final void launchWithAccountName(String accountName) {
        this.launchSplash(true, accountName);
    }

    /**
     * Retry, OK and exit from the no-network dialog all restart addNewAccount; only continuing
     * without sync opens the splash for the named account.
     */
    @Override
    public void onRetry(final DialogFragment dialog) {
        this.addNewAccount();
    }

    @Override
    public void onOk(final DialogFragment dialog) {
        this.addNewAccount();
    }

    @Override
    public void onContinueWithoutSyncing(final DialogFragment dialog, final String accountName) {
        this.launchWithAccountName(accountName);
    }

    @Override
    public void onExit(final DialogFragment dialog) {
        this.addNewAccount();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
