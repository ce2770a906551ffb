/*
 * Shows a single-choice list of the usernames of all logged-in sessions and lets the driver switch
 * to another one. onCreateDialog copies and sorts the sessions, then fills the adapter in that
 * same order and checks the active one, so list rows and session indices match. Tapping a
 * different name keeps the active row checked and opens an authentication dialog for that name,
 * with this fragment as its listener. Only a successful authentication switches the app session;
 * an unknown account closes this dialog.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.model.IUserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DriverSwitchDialogFragment extends BaseDialogFragment
        implements DriverAuthenticationDialog.OnAuthenticateListener, DriverAuthenticationDialog.OnAccountNotFoundListener {

    /**
     * Returns the position of the first session flagged active in the sorted copy, or -1 when none
     * is. Because the adapter was filled in the same order, this is also the row to check. Throws
     * if called before onCreateDialog has set the session list.
     */
    private final int findActiveSessionIndex() {
        List<IUserSession> sessions = this.loggedInSessions;
        if (sessions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loggedInSessions");
        }
        int index = 0;
        for (Iterator<IUserSession> iterator = sessions.iterator(); iterator.hasNext(); index++) {
            if (iterator.next().isActiveSession()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Closes the dialog only when the event comes from the negative (cancel) button.
     */
    private final Function2<DialogInterface, Integer, Unit> cancelClickHandler;
    private ArrayAdapter<String> adapter;
    /**
     * Sorted snapshot of the logged-in sessions taken in onCreateDialog; adapter row i shows the
     * username of element i.
     */
    private List<IUserSession> loggedInSessions;
    /**
     * Handles row taps by opening authentication for the tapped driver, unless that row is already
     * the active session.
     */
    private final Function2<DialogInterface, Integer, Unit> selectDriverClickHandler;

    public static final Companion companion = new Companion(null);

    public static DriverSwitchDialogFragment newInstance() {
        return companion.newInstance();
    }

    public DriverSwitchDialogFragment() {

        final class CancelClickLambda extends Lambda implements Function2 {
            CancelClickLambda() {
                super(2);
            }

            @Override
            public Object invoke(Object dialog, Object which) {
                this.invoke((DialogInterface) dialog, ((Number) which).intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(DialogInterface dialog, int id) {
                Intrinsics.checkParameterIsNotNull(dialog, "<anonymous parameter 0>");
                // Any button other than the negative one leaves the dialog open.
                if (id == DialogInterface.BUTTON_NEGATIVE) {
                    DriverSwitchDialogFragment.this.dismiss();
                }
            }
        }
        this.cancelClickHandler = (Function2) new CancelClickLambda();

        final class SelectDriverClickLambda extends Lambda implements Function2 {
            SelectDriverClickLambda() {
                super(2);
            }

            @Override
            public Object invoke(Object dialog, Object which) {
                this.invoke((DialogInterface) dialog, ((Number) which).intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(DialogInterface dialog, final int which) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");

                // Keep the active driver checked until the selected driver has authenticated
                if (which != findActiveSessionIndex()) {
                    ((AlertDialog) dialog).getListView().setItemChecked(findActiveSessionIndex(), true);
                    // The tapped row's username goes to the authentication dialog factory. For
                    // example, with sorted rows [a, b, c] and b active, tapping row 2 re-checks
                    // row 1 and opens authentication for c.
                    DriverAuthenticationDialog.Factory authDialogFactory = DriverAuthenticationDialog.Factory;
                    String item = adapter.getItem(which);
                    if (item == null) {
                        Intrinsics.throwNpe();
                    }

                    DriverAuthenticationDialog authDialog = authDialogFactory.newInstance(item)
                            .setOnAuthenticateListener((DriverAuthenticationDialog.OnAuthenticateListener) DriverSwitchDialogFragment.this);
                    // Also registers this fragment as the authentication dialog's target fragment,
                    // with request code 0.
                    authDialog.setTargetFragment((Fragment) DriverSwitchDialogFragment.this, 0);
                    authDialog.show(DriverSwitchDialogFragment.this.requireFragmentManager(), "SwitchDriverAuthenticationDialog");
                }

            }
        }
        this.selectDriverClickHandler = (Function2) new SelectDriverClickLambda();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Copies the app state's sessions into a new list, so the sort below does not reorder the
        // app state's own collection.
        this.loggedInSessions = (List) (new ArrayList((Collection) this.getAppState().getLoggedInSessions()));
        List<IUserSession> sessions = this.loggedInSessions;
        if (sessions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loggedInSessions");
        }

        // Sorts by the sessions' natural ordering; both the row order and findActiveSessionIndex
        // depend on this order.
        CollectionsKt.sort(sessions);
        // Uses the platform single-choice row layout, so each username row carries a check mark.
        this.adapter = new ArrayAdapter(this.requireContext(), android.R.layout.select_dialog_singlechoice);
        sessions = this.loggedInSessions;
        if (sessions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loggedInSessions");
        }

        Iterator<IUserSession> iterator = sessions.iterator();

        while (iterator.hasNext()) {
            IUserSession s = iterator.next();
            ArrayAdapter<String> itemAdapter = this.adapter;
            if (itemAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("arrayAdapter");
            }

            // One row per session, holding its username.
            String[] names = new String[]{s.getUsername()};
            itemAdapter.addAll(names);
        }

        // Is -1 when no session is active; the list then starts with no row checked.
        int checkedItem = this.findActiveSessionIndex();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext())
                .setTitle((CharSequence) this.getString(R.string.choose_driver));
        ArrayAdapter<String> listAdapter = this.adapter;
        if (listAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("arrayAdapter");
        }

        Function2<DialogInterface, Integer, Unit> selectHandler = this.selectDriverClickHandler;
        DialogInterface.OnClickListener selectListener;
        if (selectHandler == null) {
            selectListener = null;
        } else {
            selectListener = new DialogClickListener(selectHandler);
        }

        Function2<DialogInterface, Integer, Unit> cancelHandler = this.cancelClickHandler;
        AlertDialog alertDialog = builder.setSingleChoiceItems((ListAdapter) listAdapter, checkedItem, selectListener)

                .setNegativeButton(android.R.string.cancel, cancelHandler == null ? (DialogInterface.OnClickListener) null : new DialogClickListener(cancelHandler)).create();
        Intrinsics.checkExpressionValueIsNotNull(alertDialog, "AlertDialog.Builder(requ\u2026                .create()");

        return (Dialog) alertDialog;
    }

    @Override
    public void onAccountNotFound(String accountName) {
        Intrinsics.checkParameterIsNotNull(accountName, "accountName");
        this.dismiss();
    }

    @Override
    public void onAuthenticated(String accountName, DriverAuthenticationDialog dialog, boolean fromWebLogin) {
        Intrinsics.checkParameterIsNotNull(accountName, "accountName");
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        this.getAppState().switchSession(accountName, fromWebLogin);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(Object defaultConstructorMarker) {
            this();
        }

        /**
         * Creates the fragment with no arguments; all list data is read from the app state when
         * the dialog is built.
         */
        public final DriverSwitchDialogFragment newInstance() {
            return new DriverSwitchDialogFragment();
        }
    }
}
