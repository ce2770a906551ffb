/*
 * Shows the inherited uncertified-logs dialog, keeps the fragment instance across configuration
 * changes, and finishes the hosting activity on dismissal. findViewCached stores view lookups by
 * id in a map that onDestroyView empties. This matters because a retained fragment outlives its
 * views and would otherwise return views from a destroyed layout.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.solnonia.drivertraq.dialogs.UncertifiedLogsDialogFragment;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HosUncertifiedLogsDialog extends UncertifiedLogsDialogFragment {

    /**
     * Maps view ids to the views found for them. The map is created lazily on the first lookup.
     */
    private HashMap viewCache;
    public static final Companion Companion = new Companion(null);

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public static HosUncertifiedLogsDialog newInstance() {
        return Companion.newInstance();
    }

    public static final class Companion {
        private Companion() {}

        public final HosUncertifiedLogsDialog newInstance() {
            // Mask 3 keeps the default values of both optional arguments.
            Bundle args = UncertifiedLogsDialogFragment.Companion.newInstance(false, null).getArguments();
            HosUncertifiedLogsDialog dialog = new HosUncertifiedLogsDialog();
            dialog.setArguments(args);
            // Retaining the instance keeps this fragment object, and its view cache, alive across
            // activity recreation while its views are rebuilt.
            dialog.setRetainInstance(true);
            return dialog;
        }

        /**
         * The marker is ignored; this constructor only lets the static Companion field be created
         * with a null argument.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View rootView = (View) viewCache.get(id);
        if (rootView == null) {
            View view = getView();
            // Before the view exists or after it is destroyed there is nothing to search, so null
            // is returned and nothing is cached.
            if (view == null) {
                return null;
            }
            rootView = view.findViewById(id);
            viewCache.put(id, rootView);
        }
        return rootView;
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
        clearViewCache();
    }

}
