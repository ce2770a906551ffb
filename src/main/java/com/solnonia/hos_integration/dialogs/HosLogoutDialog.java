/*
 * Shows the inherited logout dialog for a given account. On dismissal it decides whether to start
 * a stored launch intent, leave the activity open, or finish the hosting activity.
 */
package com.solnonia.hos_integration.dialogs;

import android.accounts.Account;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solnonia.vtlib.app.LaunchState;
import com.solnonia.vtlib.dialogs.LogoutDialog;

public class HosLogoutDialog extends LogoutDialog {

    private static final String ARG_IS_HIDDEN = "isHidden";
    private static final String ARG_ACCOUNT = "account";

    public static final String HOS_LOGOUT_DIALOG_TAG = "LogoutDialog";

    public static HosLogoutDialog createForAccount(Account account) {
        Bundle args = new Bundle();
        // Dialogs built by this factory have the hidden flag set to false.
        args.putBoolean(ARG_IS_HIDDEN, false);
        args.putParcelable(ARG_ACCOUNT, account);
        HosLogoutDialog logoutDialog = new HosLogoutDialog();
        logoutDialog.setArguments(args);
        return logoutDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // When a launch intent is stored, it is started from the app context and the activity is
        // still finished below. When only the launch flag is set, the method returns early and the
        // activity stays open. Otherwise the activity is finished.
        if (LaunchState.getLaunchIntent() != null) {
            getAppContext().startActivity(LaunchState.getLaunchIntent());
        } else if (LaunchState.isLaunchFlagSet()) {
            return;
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
