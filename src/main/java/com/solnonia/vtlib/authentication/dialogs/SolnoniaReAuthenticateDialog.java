/*
 * Screen shown when the user must sign in again, with a single button. The button removes each
 * account whose name matches the current session, clears the server-password-changed preference
 * for this user's server, and restarts the app at StartMainActivity. Touches outside and the back
 * button are ignored, so the button is the only way out.
 */
package com.solnonia.vtlib.authentication.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.VtActivity;

public class SolnoniaReAuthenticateDialog extends VtActivity implements View.OnClickListener {
    private AccountManager accountManager;
    private AccountHelper accountGeneral;
    private UserPreferenceProvider preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reauthenticate);
        setFinishOnTouchOutside(false);

        this.preferences = this.getAppComponent().getUserPreferenceProvider();
        this.accountGeneral = this.getAppComponent().getAccountHelper();
        this.accountManager = this.accountGeneral.getAccountManager();
        ((Button)findViewById(R.id.reauthenticate_btn)).setOnClickListener((View.OnClickListener)this);
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView.getId() == R.id.reauthenticate_btn) {
            String activeUsername = this.getUserSession().getAccountName();

            for (Account account : accountGeneral.getAccounts()) {
                if (activeUsername.equals(account.name)) {
                    // No callback is passed, so the restart below does not wait for the removal to
                    // finish.
                    accountManager.removeAccount(account, null, null);
                }
            }

            this.preferences.setBoolPreference(this.getUserServerId(), this.getString(R.string.preference_server_password_changed_key), false);
            Intent restartApp = new Intent(this.getBaseContext(), StartMainActivity.class);
            // NEW_TASK lets the base context start the activity, and CLEAR_TOP removes any
            // activities above StartMainActivity if it is already in the stack.
            restartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(restartApp);
            finish();
        }
    }

    /**
     * Left empty so the back button does nothing.
     */
    @Override
    public void onBackPressed() {
    }
}
