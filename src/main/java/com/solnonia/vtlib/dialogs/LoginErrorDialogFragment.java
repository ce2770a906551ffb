/*
 * Shows a login failure dialog with two buttons: Retry only closes it, and Exit also finishes the
 * hosting activity. The message comes from the fragment arguments.
 */
package com.solnonia.vtlib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.solnonia.vtlib.R;

public class LoginErrorDialogFragment extends AppCompatDialogFragment {

    private static String errorMessageKey = "errorMessage";

    public LoginErrorDialogFragment() {}

    public static LoginErrorDialogFragment newInstance(String errorMessage) {
        Bundle args = new Bundle();
        args.putString(errorMessageKey, errorMessage);

        LoginErrorDialogFragment dialog = new LoginErrorDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A missing message falls back to the error_occurred string. The arguments Bundle itself
        // must be present, as newInstance sets it.
        return builder
                .setTitle(R.string.error_login_failed)
                .setMessage(getArguments().getString(errorMessageKey, getString(R.string.error_occurred)))
                .setPositiveButton(R.string.retry, LoginErrorDialogFragment::onRetryClick)
                .setNegativeButton(R.string.exit, this::onExitClick)
                .create();
    }

    private static void onRetryClick(DialogInterface di, int i) {
        di.cancel();
    }

    /**
     * Cancels first, then finishes the activity. This needs the fragment to still be attached,
     * since getActivity() is null otherwise.
     */
    private void onExitClick(DialogInterface di, int i) {
        di.cancel();
        getActivity().finish();
    }
}
