/*
 * Supplies two values for the login flow: the intent of the activity hosting the authenticator
 * fragment, and an AuthenticatorImpl built from that intent plus nine other collaborators.
 * provideAuthenticator reads the intent for a single boolean flag and passes only that flag on, so
 * the handler itself never receives the intent.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.api.AccountPropertyRequest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.AuthListeners;
import com.solnonia.vtlib.authentication.AuthenticatorFragment;
import com.solnonia.vtlib.authentication.AuthenticatorImpl;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.solnonia.vtlib.util.AccountPropertyReader;

public abstract class AuthenticationModule {
   static AuthListeners.AuthRequestHandler provideAuthenticator(Context context, AccountCreator accountCreator, AccountHelper accountHelper, AccountPropertyRequest accountPropertyRequest, AccountPropertyReader accountPropertyReader, UserSessionManager userSessionManager, AuthListeners.AuthFlowListener authFlowListener, VtDevicePreferences devicePreferences, Intent intent, SchedulerProvider schedulerProvider) {
      // The flag comes from the "IS_ADDING_ACCOUNT" boolean extra. A null intent and a missing
      // extra both give false, so a caller without a hosting intent still gets a handler in its
      // default mode.
      boolean isAddingAccount;
      if (intent != null) {
         isAddingAccount = intent.getBooleanExtra("IS_ADDING_ACCOUNT", false);
      } else {
         isAddingAccount = false;
      }

      return new AuthenticatorImpl(context, accountCreator, accountHelper, accountPropertyRequest, accountPropertyReader, isAddingAccount, userSessionManager, authFlowListener, devicePreferences, schedulerProvider);
   }

   /**
    * Reads the intent through the fragment's activity, so this must run while the fragment is
    * attached. A detached fragment returns a null activity, and the call then throws
    * NullPointerException.
    */
   static Intent provideLoginIntent(AuthenticatorFragment fragment) {
      return fragment.getActivity().getIntent();
   }
}
