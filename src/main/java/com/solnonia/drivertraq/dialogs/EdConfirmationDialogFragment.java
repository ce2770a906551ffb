/*
 * Asks a yes/no question and records the answer as the ShortHaulNoLog exception, both on the
 * current daily and in the user's preference set of exceptions. onCreate takes the daily manager
 * and sync helper from the app component, and onCreateDialog builds the dialog with this fragment
 * as the listener for both buttons. onClick applies the answer, saves the daily, writes the
 * preference set back, requests an incremental sync and dismisses the dialog.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.DriverDailyManager;

import java.util.EnumSet;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class EdConfirmationDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {
    private HashMap viewCache;

    /**
     * Both fields are assigned in onCreate; onClick throws if it runs before that.
     */
    private DriverDailyManager driverDailyUtil;
    private SyncHelper syncHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DriverDailyManager driverDailyManager = getAppComponent().getDriverDailyManager();
        Intrinsics.checkExpressionValueIsNotNull(driverDailyManager, "appComponent.driverDailyUtil");
        driverDailyUtil = driverDailyManager;
        SyncHelper oldHelper = getAppComponent().getSyncHelper();
        Intrinsics.checkExpressionValueIsNotNull(oldHelper, "appComponent.syncHelper");
        syncHelper = oldHelper;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle((CharSequence) getString(R.string.ed_confirmation_dialog_title))
                .setMessage((CharSequence) getString(R.string.ed_confirmation_dialog_message))
                .setPositiveButton((CharSequence) getResources().getString(R.string.yes), (DialogInterface.OnClickListener) this)
                .setNegativeButton((CharSequence) getResources().getString(R.string.no), (DialogInterface.OnClickListener) this)
                .create();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog.Builder(requ\u2026                .create()");
        return dialog;
    }

    public void onClick(DialogInterface dialog, int answer) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        // Looked up when a button is pressed, using DateTime.now(), so it reflects the time of the
        // answer rather than of the dialog's creation.
        IDriverDaily daily = this.getAlgorithm().getDailyAt(DateTime.now());
        EnumSet exceptions = getUserPreferenceUtil().getHosExceptions();
        switch (answer) {
            case DialogInterface.BUTTON_POSITIVE:
                // Yes adds the exception only when the preference country is USA; for other
                // countries nothing changes, yet the daily is still saved and a sync requested
                // below.
                if (getUserPreferenceUtil().getCountry() == Country.USA) {
                    daily.getExceptions().add(HosException.ShortHaulNoLog);
                    exceptions.add(HosException.ShortHaulNoLog);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // No removes the exception regardless of country; removing an absent value leaves
                // the preference set unchanged.
                daily.getExceptions().remove(HosException.ShortHaulNoLog);
                exceptions.remove(HosException.ShortHaulNoLog);
                break;
        }

        DriverDailyManager driverDailyManager = driverDailyUtil;
        if (driverDailyManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverDailyUtil");
        }
        // The daily is saved before the preference set is written back and the sync requested, on
        // every button press, including ones that changed nothing.
        driverDailyManager.updateDaily(getUserSession(), daily, true);
        getUserPreferenceUtil().setHosExceptions(exceptions);
        SyncHelper syncHelper = this.syncHelper;
        if (syncHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncHelper");
        }
        syncHelper.requestSync(RequestType.INCREMENTAL_SYNC, this.getUserSession());
        dialog.dismiss();
    }

    public static final EdConfirmationDialogFragment.Companion Companion = new EdConfirmationDialogFragment.Companion(null);

    public static final class Companion {
        /**
         * Takes no arguments; all state comes from the app component and the current time.
         */
        public final EdConfirmationDialogFragment createInstance() {
            return new EdConfirmationDialogFragment();
        }

        private Companion() {
        }

        public Companion(Object marker) {
            this();
        }
    }

    @Override
    public View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
