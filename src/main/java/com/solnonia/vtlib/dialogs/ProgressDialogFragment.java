/*
 * Shows a progress dialog that cannot be cancelled by back press or outside touch, built from a
 * title, message and cancel-button flag kept in the fragment arguments. Companion.newInstance
 * packs these into a Bundle, and onCreateDialog reads them back to build a ProgressDialog. show
 * adds the fragment through a transaction and sets showPending, so repeat calls before the
 * transaction runs add nothing; dismissDialog removes the fragment and clears the flag. The
 * optional negative button closes the dialog and passes the click to the listener when one is set.
 */
package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solnonia.vtlib.R;

import java.util.HashMap;

public final class ProgressDialogFragment extends AppCompatDialogFragment {

    /**
     * Single shared factory instance; the private Companion constructor makes this the only way to
     * reach its newInstance methods.
     */
    public static final Companion companion = new Companion();
    private HashMap viewCache;
    private DialogCallback listener;
    /**
     * Covers the gap between committing the add transaction and isAdded turning true, which would
     * otherwise let a second show call add the fragment twice.
     */
    private boolean showPending;

    public interface DialogCallback {
        void onButtonClicked(DialogFragment dialog, int which);
    }

    public static final class Companion {
        private Companion() {
        }

        // Falls back to no cancel button when bit 4 of the mask is set
        public static ProgressDialogFragment newInstance(Companion companion, String title, String str, boolean hasCancelButton, int i, Object obj) {
            // With i = 6, 6 & 4 is 4, so the flag becomes false whatever was passed; with i = 2
            // the given hasCancelButton is kept. obj is never read.
            return companion.newInstance(title, str, (i & 4) != 0 ? false : hasCancelButton);
        }

        public final ProgressDialogFragment newInstance(String title, String message, boolean hasCancelButton) {
            Bundle bundle = new Bundle();
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            // Applied to the fragment so DialogFragment also marks its dialog non-cancelable;
            // onCreateDialog sets the same on the dialog directly.
            progressDialogFragment.setCancelable(false);
            bundle.putBoolean("ARG_HAS_CANCEL_BUTTON", hasCancelButton);
            bundle.putString("ARG_MESSAGE", message);
            bundle.putString("ARG_TITLE", title);
            progressDialogFragment.setArguments(bundle);
            return progressDialogFragment;
        }
    }

    /** A progress dialog without a cancel button. */
    public static ProgressDialogFragment newInstance(String title, String message) {
        return companion.newInstance(title, message, false);
    }

    /**
     * getDialog is null before onCreateDialog has run, and null counts as not showing.
     */
    private final boolean isDialogShowing() {
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // With no arguments bundle the dialog gets no cancel button, and the title and message
        // below become empty strings instead of null.
        boolean hasCancelButton = arguments != null ? arguments.getBoolean("ARG_HAS_CANCEL_BUTTON") : false;
        ProgressDialog progressDialog = new ProgressDialog((Context) getActivity());
        Bundle arguments2 = getArguments();
        String str = null;
        String title = arguments2 != null ? arguments2.getString("ARG_TITLE") : null;
        progressDialog.setTitle((CharSequence) (title == null ? "" : title));
        Bundle arguments3 = getArguments();
        if (arguments3 != null) {
            str = arguments3.getString("ARG_MESSAGE");
        }
        progressDialog.setMessage((CharSequence) (str == null ? "" : str));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (hasCancelButton) {
            // -2 is DialogInterface.BUTTON_NEGATIVE, so this is the value the callback receives as
            // which.
            progressDialog.setButton(-2, (CharSequence) getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // The dialog is dismissed before the listener runs; with no listener the click
                    // only closes it.
                    dialogInterface.dismiss();
                    DialogCallback callback = listener;
                    if (callback != null) {
                        callback.onButtonClicked(ProgressDialogFragment.this, which);
                    }
                }
            });
        }
        return progressDialog;
    }

    // Uses the default tag "ProgressDialog" when bit 2 of the mask is set
    public static void show$default(ProgressDialogFragment fragment, FragmentManager fragmentManager, String dialogTag, int mask, Object unused) {
        fragment.show(fragmentManager, (mask & 2) != 0 ? "ProgressDialog" : dialogTag);
    }

    public final void show(FragmentManager hVar) {
        // The null tag is replaced because mask 2 makes show$default use "ProgressDialog".
        show$default(this, hVar, null, 2, null);
    }

    public final void show(FragmentManager fragmentManager, String dialogTag) {
        if (isAdded()) {
            return;
        }
        // A fragment already under this tag, a visible dialog or an add still pending all stop a
        // duplicate; the isAdded check above covers the case after commit.
        if (fragmentManager.findFragmentByTag(dialogTag) != null || isDialogShowing() || this.showPending) {
            return;
        }
        // commitAllowingStateLoss lets this run even after the host has saved its state, and it
        // queues the add instead of running it now, which is why showPending is set.
        fragmentManager.beginTransaction().add((Fragment) this, dialogTag).commitAllowingStateLoss();
        this.showPending = true;
    }

    public final void dismissDialog() {
        // Dismissing also covers a show whose add transaction has not committed yet, so the
        // removal is queued behind it; showPending is cleared so later show calls work again.
        if (getFragmentManager() != null && (isAdded() || this.showPending)) {
            dismissAllowingStateLoss();
            this.showPending = false;
        }
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
