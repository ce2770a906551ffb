/*
 * Provides static setters that each write one dependency straight into a field of a
 * LoginTaskActivityDialog. The setters are independent, so no call order is required. A field
 * whose setter is never called keeps whatever value it already had. Because the fields are
 * assigned directly from this class, they cannot be private.
 */
package com.solnonia.hos_integration.dialogs;

import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.NetworkStatusChecker;
import com.solnonia.vtlib.util.UserUtils;
import com.solnonia.vtlib.viewmodel.ReceiverFactory;

import javax.inject.Provider;

public final class LoginTaskActivityDialog_MembersInjector {
	/**
	 * Each Provider field is typed to one dependency and named after the dialog field of the same
	 * type, for example accountCreatorProvider for accountCreator.
	 */
	private Provider<AccountCreator> accountCreatorProvider;

	private Provider<AccountHelper> accountGeneralProvider;

	private Provider<AccountPropertyReader> acctPropUtilsProvider;

	private Provider<AppUtils> appUtilsProvider;

	private Provider<ReceiverFactory> broadcastHandlerFactoryProvider;

	private Provider<VtDevicePreferences> devicePrefsProvider;

	private Provider<VtAccountMapper> loggedInUserDbHelperProvider;

	private Provider<NetworkStatusChecker> networkUtilsProvider;

	private Provider<UserPreferenceProvider> userPrefsDbHelperProvider;

	private Provider<UserUtils> userUtilsProvider;

	/**
	 * Overwrites the field with the given value without any check, so passing null clears it.
	 */
	public static void injectAccountCreator(LoginTaskActivityDialog instance, AccountCreator accountCreator) {
		instance.accountCreator = accountCreator;
	}

	/**
	 * The AccountHelper goes into the field named accountGeneral, which follows the parameter name
	 * rather than the type name.
	 */
	public static void injectAccountGeneral(LoginTaskActivityDialog instance, AccountHelper accountGeneral) {
		instance.accountGeneral = accountGeneral;
	}

	public static void injectAcctPropUtils(LoginTaskActivityDialog instance, AccountPropertyReader acctPropUtils) {
		instance.acctPropUtils = acctPropUtils;
	}

	public static void injectAppUtils(LoginTaskActivityDialog instance, AppUtils appUtils) {
		instance.appUtils = appUtils;
	}

	public static void injectDevicePrefs(LoginTaskActivityDialog instance, VtDevicePreferences devicePrefs) {
		instance.devicePrefs = devicePrefs;
	}

	public static void injectNetworkUtils(LoginTaskActivityDialog instance, NetworkStatusChecker networkUtils) {
		instance.networkUtils = networkUtils;
	}

	public static void injectUserPrefsDbHelper(LoginTaskActivityDialog instance, UserPreferenceProvider userPrefsDbHelper) {
		instance.userPrefsDbHelper = userPrefsDbHelper;
	}

	public static void injectUserUtils(LoginTaskActivityDialog instance, UserUtils userUtils) {
		instance.userUtils = userUtils;
	}

	/**
	 * The VtAccountMapper goes into loggedInUserDbHelper, again named after the field rather than
	 * the type.
	 */
	public static void injectLoggedInUserDbHelper(LoginTaskActivityDialog instance, VtAccountMapper loggedInUserDbHelper) {
		instance.loggedInUserDbHelper = loggedInUserDbHelper;
	}

	public static void injectBroadcastHandlerFactory(LoginTaskActivityDialog instance, ReceiverFactory broadcastHandlerFactory) {
		instance.broadcastHandlerFactory = broadcastHandlerFactory;
	}
}
