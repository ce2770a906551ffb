/*
 * Shows the current user's settings screen: it inflates the layout, fills the email field from the
 * application state's foreground session, and wires a button that opens the change-password
 * dialog. The application context is captured in onAttach and reused in onDestroy to hand this
 * fragment to the watcher returned by refWatcherFor, so onAttach must have run before onDestroy.
 * The change-password button is hidden whenever LaunchState reports its launch flag set.
 */
package com.solnonia.vtlib.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.LaunchState;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.password.ChangePasswordDialog;

import kotlin.jvm.internal.Intrinsics;

public final class UserPreferenceFragment extends Fragment {

    /**
     * Shared factory; newInstance passes no arguments, so the fragment carries no bundle state.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final UserPreferenceFragment newInstance() {
            return new UserPreferenceFragment();
        }

        private Companion() {
        }
    }

    private Context appContext;

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // Keeps the application context rather than the context passed in, so the field holds no
        // reference to the attaching context itself.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context it = appContext;
        // Throws if onAttach never stored a context, instead of passing null on to refWatcherFor.
        if (it == null) Intrinsics.throwUninitializedPropertyAccessException("appContext");
        VtApplication.Companion.refWatcherFor(it).watch(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_user_settings_preference, container, false);
        TextView emailET = (TextView) view.findViewById(R.id.user_email);
        Button changePasswordBtn = (Button) view.findViewById(R.id.changePasswordBtn);
        Intrinsics.checkExpressionValueIsNotNull(emailET, "emailET");
        Context requireContext = requireContext();
        Intrinsics.checkExpressionValueIsNotNull(requireContext, "requireContext()");
        // The email is read from the foreground session once, at inflation time, and is not
        // refreshed if the session changes while the view exists.
        emailET.setText(VtApplication.Companion.appState(requireContext).getForegroundSession().getEmail());
        Intrinsics.checkExpressionValueIsNotNull(changePasswordBtn, "changePasswordBtn");
        // GONE rather than INVISIBLE, so the hidden button also takes no layout space.
        int visibility = LaunchState.isLaunchFlagSet() ? View.GONE : View.VISIBLE;
        changePasswordBtn.setVisibility(visibility);
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                launchChangePasswordDialog();
            }
        });
        return view;
    }


    /**
     * Displays the change password dialogue for the current user
     */
    public final void launchChangePasswordDialog() {
        ChangePasswordDialog dialog = ChangePasswordDialog.Factory.newInstance();
        // requireFragmentManager throws if the fragment has no manager, so this must only be
        // called while attached; the tag lets the dialog be looked up by that name later.
        FragmentManager manager = requireFragmentManager();
        dialog.show(manager, "ChangePasswordDialog");
    }
}
