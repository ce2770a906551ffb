/*
 * Hosts the account login screen started for AccountManager and reports the outcome through the
 * AccountAuthenticatorResponse from its intent. onCreate adds an AuthenticatorFragment, reads the
 * adding flags and requests location and storage permissions. onAuthResult with RESULT_OK stores
 * the result extras. finish turns those extras into onResult, or into onError with a cancel code
 * when none were stored. onResume can close the screen early when sessions are already logged in,
 * which reaches AccountManager as a cancel.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.permission.Permission;
import com.solnonia.vtlib.permission.PermissionRequester;
import com.solnonia.vtlib.permission.PermissionResultListener;

import java.util.List;

public final class AuthenticatorActivity extends AppCompatActivity implements
    AuthenticatorImpl.OnAuthResultListener {

  public static final Companion companion = new Companion();

  private final int permissionRequestCode = 1;

  /**
   * Null when the screen was not started through AccountManager; cleared in finish so a result is
   * reported at most once.
   */
  private AccountAuthenticatorResponse accountResponse;

  private UserSessionManager appState;
  private boolean isAddingAccount;
  private boolean isAddingCodriver;

  private PermissionRequester permissionHelper;
  private Bundle resultBundle;

  private final String tag = AuthenticatorActivity.class.getSimpleName();

  public final void setResultBundle(Bundle result) {
    resultBundle = result;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    appState = VtApplication.Companion.getInstance().getAppComponent()
        .getUserSessionManager();
    accountResponse = getIntent()
        .getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

    // Tells AccountManager the request is still being handled while the user fills in the form.
    if (accountResponse != null) accountResponse.onRequestContinued();

    isAddingCodriver = getIntent().getBooleanExtra("IS_ADDING_CODRIVER", false);
    isAddingAccount = getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

    String authType = getIntent().getStringExtra("AUTH_TYPE");
    // With no requested type, the fragment is created for "Full access", the same type
    // StartMainActivity asks for.
    if (authType == null) authType = "Full access";

    // Adds the fragment only when the content container is empty, so a recreated activity keeps
    // its restored fragment instead of gaining a second one.
    if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
      AuthenticatorFragment authFragment = AuthenticatorFragment.Factory
          .newInstance(authType, isAddingCodriver);
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, authFragment).commit();
    }

    permissionHelper = new PermissionRequester(this);
    permissionHelper
        .requestPermissions(new Permission[] { Permission.Location, Permission.Storage },
            permissionRequestCode, new PermissionResultListener() {
              @Override public void onPermissionsDenied(final int requestCode,
                  final List<? extends Permission> vtPermissions) {
                // Denial closes the screen; since no result bundle was stored, finish reports a
                // cancel to AccountManager.
                finish();
              }

              @Override public void onPermissionsGranted(final int requestCode,
                  final List<? extends Permission> vtPermissions) {
              }
            });
  }

  @Override protected void onResume() {
    super.onResume();

    IUserSession defaultSession = appState.findForegroundSession();
    // When adding an account while sessions are already logged in, login is skipped and the splash
    // starts instead; this activity then closes.
    if (defaultSession != null && isAddingAccount && !isAddingCodriver && !appState
        .getLoggedInSessions()
        .isEmpty()) {
      Intent startNoLoginFlowIntent = new Intent(AuthenticatorActivity.this, SplashActivity.class);
      startNoLoginFlowIntent.putExtra("launch_type", 3);
      startActivity(startNoLoginFlowIntent);
      finish();
    }
  }

  /**
   * Only RESULT_OK is acted on; any other code leaves the screen open and reports nothing.
   */
  @Override public void onAuthResult(final int resultCode, final Intent intent) {
    if (resultCode == RESULT_OK) {
      finishLogin(intent);
    }
  }

  /**
   * The extras become the AccountManager result through finish, while setResult also returns them
   * to a caller that started this activity for a result.
   */
  private void finishLogin(Intent intent) {
    Log.d(tag, "> finishLogin");
    Bundle extras = intent.getExtras();
    setResultBundle(extras);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  /**
   * Every exit path goes through here, so AccountManager always gets either the stored bundle or a
   * cancel before the activity closes.
   */
  @Override public void finish() {
    if (accountResponse != null) {
      if (resultBundle != null) {
        accountResponse.onResult(resultBundle);
      } else {
        accountResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
      }
    }

    accountResponse = null;
    super.finish();
  }

  @Override public void onRequestPermissionsResult(final int requestCode,
      final String[] permissions,
      final int[] grantResults) {
    // Forwarding lets PermissionRequester match request code 1 and fire the listener set up in
    // onCreate.
    permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
