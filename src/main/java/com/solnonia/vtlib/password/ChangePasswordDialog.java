/*
 * A retained dialog fragment that lets the signed-in user change their account password. onAttach
 * takes the account helper and HTTP client from the app component, and onCreateDialog inflates the
 * three password fields. onStart wires the OK button so the dialog stays open while input is
 * checked. Valid input shows a non-cancellable progress dialog and runs ChangePasswordTask. The
 * task calls onPasswordChanged, which removes the progress dialog and, on success, stores the new
 * password locally and closes the dialog.
 */
package com.solnonia.vtlib.password;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.network.VtHttpClient;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChangePasswordDialog extends BaseDialogFragment implements ChangePasswordTask.PasswordChangeListener {
    private EditText currentPasswordET;
    private EditText newPasswordET;
    private EditText confirmPasswordET;
    private AccountHelper accountGeneral;
    private VtHttpClient okHttpHelper;
    /**
     * Lazily created map from view id to view, filled by _$_findCachedViewById and emptied in
     * onDestroyView.
     */
    private HashMap viewCache;
    private final String progressDialogTag = "progress_dialog";

    public static final ChangePasswordDialog.Factory Factory = new ChangePasswordDialog.Factory((DefaultConstructorMarker) null);

    /**
     * Returns null while the fragment has no view. Otherwise it searches the root view for the id
     * once and caches the result, so later calls skip the search.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    // Accessors used by the positive button listener.
    public static final EditText access$getCurrentPasswordET$p(ChangePasswordDialog $this) {
        return $this.currentPasswordET;
    }

    public static final EditText access$getNewPasswordET$p(ChangePasswordDialog $this) {
        return $this.newPasswordET;
    }

    public static final EditText access$getConfirmPasswordET$p(ChangePasswordDialog $this) {
        return $this.confirmPasswordET;
    }

    public static final AccountHelper access$getAccountGeneral$p(ChangePasswordDialog $this) {
        return $this.accountGeneral;
    }

    public static final void access$showSavingProgress(ChangePasswordDialog $this) {
        $this.showProgressDialog();
    }

    public static final VtHttpClient access$getOkHttpHelper$p(ChangePasswordDialog $this) {
        return $this.okHttpHelper;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The task keeps this fragment as its listener, so retaining the instance across
        // configuration changes keeps the callback aimed at the same object.
        this.setRetainInstance(true);
        AccountHelper accountHelper = this.getAppComponent().getAccountHelper();
        this.accountGeneral = accountHelper;
        VtHttpClient httpClient = this.getAppComponent().getVtHttpClient();
        this.okHttpHelper = httpClient;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.getActivity());
        // Both buttons get null listeners here and the real ones are attached in onStart.
        // Replacing a button's click listener there removes AlertDialog's built-in
        // dismiss-on-click, so OK can reject bad input without closing the dialog.
        AlertDialog.Builder configuredBuilder = builder.setTitle(R.string.change_password).setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) null);
        FragmentActivity activity = this.requireActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies its own container through
        // setView.
        View view = inflater.inflate(R.layout.change_password_dialog, (ViewGroup) null);
        View field = view.findViewById(R.id.currentPasswordET);
        this.currentPasswordET = (EditText) field;
        field = view.findViewById(R.id.newPasswordET);
        this.newPasswordET = (EditText) field;
        field = view.findViewById(R.id.confirmPasswordET);
        this.confirmPasswordET = (EditText) field;
        configuredBuilder.setView(view);
        // configuredBuilder is the same builder object, because the builder's setters return it,
        // so create() includes the title, buttons and view.
        AlertDialog dialog = builder.create();
        return (Dialog) dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only after the dialog is shown, which DialogFragment does in
        // super.onStart, so they are looked up after that call.
        AlertDialog dialog = (AlertDialog) this.getDialog();
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    String currentPassword = ChangePasswordDialog.access$getCurrentPasswordET$p(ChangePasswordDialog.this).getText().toString();
                    String newPassword = ChangePasswordDialog.access$getNewPasswordET$p(ChangePasswordDialog.this).getText().toString();
                    String confirmPassword = ChangePasswordDialog.access$getConfirmPasswordET$p(ChangePasswordDialog.this).getText().toString();
                    // Checks run in order. First, the current password must equal the one stored
                    // for the session's account. Then the new and confirm fields must both be
                    // non-empty and equal. For example, new "abc" with confirm "abd" shows the
                    // mismatch message and sends nothing.
                    if (!Intrinsics.areEqual(currentPassword, ChangePasswordDialog.access$getAccountGeneral$p(ChangePasswordDialog.this).getAccountPassword(ChangePasswordDialog.this.getUserSession().getAccount()))) {
                        Toast.makeText(ChangePasswordDialog.this.getAppContext(), ChangePasswordDialog.this.getString(R.string.error_invalid_current_password), Toast.LENGTH_LONG).show();
                    } else if (Intrinsics.areEqual(newPassword, "") || Intrinsics.areEqual(confirmPassword, "") || Intrinsics.areEqual(newPassword, confirmPassword) ^ true) {
                        Toast.makeText(ChangePasswordDialog.this.getAppContext(), ChangePasswordDialog.this.getString(R.string.error_new_password_mismatch), Toast.LENGTH_LONG).show();
                    } else {
                        // The progress dialog is shown before the task starts. The arguments are
                        // passed new first, then current, which is the order
                        // ChangePasswordTask.changePassword reads them, and the API path comes
                        // from a string resource.
                        ChangePasswordDialog.access$showSavingProgress(ChangePasswordDialog.this);
                        (new ChangePasswordTask(ChangePasswordDialog.access$getOkHttpHelper$p(ChangePasswordDialog.this), ChangePasswordDialog.this.getAppContext().getString(R.string.api_change_password), ChangePasswordDialog.this.getUserSession().getAccount())).setListener((ChangePasswordTask.PasswordChangeListener) ChangePasswordDialog.this).execute(new String[]{newPassword, currentPassword});
                    }

                }
            }));
            // Because the default dismiss was replaced, Cancel closes the dialog itself through
            // DismissOnClickListener.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener((View.OnClickListener) (new DismissOnClickListener(dialog)));
        }

    }

    @Override
    public void onPasswordChanged(String newPassword) {
        this.dismissProgressDialog();
        if (newPassword != null) {
            this.accountGeneral.setAccountPassword(this.getUserSession().getAccount(), newPassword);

            this.getUserPreferenceUtil().setPasswordChanged(true);
            Toast.makeText(this.getAppContext(), this.getString(R.string.change_password_success_message), Toast.LENGTH_LONG).show();
            this.dismiss();
        } else {
            Toast.makeText(this.getAppContext(), this.getString(R.string.change_password_failed_message), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onDestroyView() {
        // For a retained dialog, clearing the dismiss message stops the dialog from being
        // dismissed when its view is destroyed during a configuration change.
        if (this.getDialog() != null && this.getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Shows the progress dialog with no title under progressDialogTag, which is how
     * dismissProgressDialog finds it again.
     */
    private final void showProgressDialog() {
        ProgressDialogFragment.Companion factory = ProgressDialogFragment.companion;
        String message = this.getString(R.string.saving_new_password_ellipsis);
        // No cancel button.
        ProgressDialogFragment progressDialog = factory.newInstance((String) null, message, false);
        progressDialog.show(this.requireFragmentManager(), this.progressDialogTag);
    }

    /**
     * Does nothing if no fragment carries the tag, so calling it when no progress dialog is
     * showing is harmless.
     */
    private final void dismissProgressDialog() {
        Fragment progressDialog = this.requireFragmentManager().findFragmentByTag(this.progressDialogTag);
        if (progressDialog != null) {
            this.requireFragmentManager().beginTransaction().remove(progressDialog).commit();
        }

    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Takes no arguments, because the dialog reads its account, session and helpers from the
         * app component and its base class when it runs.
         */
        public static ChangePasswordDialog newInstance() {
            return new ChangePasswordDialog();
        }

        public Factory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
