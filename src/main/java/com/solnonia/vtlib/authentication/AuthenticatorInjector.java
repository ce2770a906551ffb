/*
 * Static setters that place an auth request handler, device preferences, a network-status checker
 * and an HTTP client into fields of an AuthenticatorFragment, for injection code to call.
 */
package com.solnonia.vtlib.authentication;

import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.NetworkStatusChecker;

public final class AuthenticatorInjector {

  public static void setRequestHandler(final AuthenticatorFragment instance,
      final  AuthListeners.AuthRequestHandler requestHandler) {
    instance.authenticatorPresenter = requestHandler;
  }

  public static void setDevicePrefs(final AuthenticatorFragment instance,
      final  VtDevicePreferences devicePrefs) {
    instance.devicePrefs = devicePrefs;
  }

  /**
   * Stores the NetworkStatusChecker argument in the fragment's networkUtils field.
   */
  public static void setAccountGeneral(final AuthenticatorFragment instance,
      final   NetworkStatusChecker networkUtils) {
    instance.networkUtils = networkUtils;
  }

  public static void setApiClient(final AuthenticatorFragment instance,
      final   VtHttpClient okHttpHelper) {
    instance.okHttpHelper = okHttpHelper;
  }
}
