/*
 * Supplies a ComplianceMonitor by reading a session, a Handler, the malfunction DAO and device
 * preferences from their providers and passing them to
 * ServiceModule.provideStorageMalfunctionTest, so the monitor it returns is a
 * StorageMalfunctionTest. Nothing is cached: every get() resolves all four providers and builds a
 * new test through the module.
 */
package com.solnonia.vtlib.di.providers;

import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ComplianceTestFactory implements Factory<ComplianceMonitor> {
  private final Provider<IUserSession> sessionProvider;

  private final Provider<Handler> handlerProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<VtDevicePreferences> devicePreferencesProvider;

  public ComplianceTestFactory(Provider<IUserSession> sessionProvider, Provider<Handler> handlerProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider, Provider<VtDevicePreferences> devicePreferencesProvider) {
    this.sessionProvider = sessionProvider;
    this.handlerProvider = handlerProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
  }

  @Override
  public ComplianceMonitor get() {
    // The four values are read in the order the static method takes them, which is also
    // ServiceModule's parameter order, so no reordering happens on the way through.
    return provideComplianceTest(sessionProvider.get(), handlerProvider.get(), eldMalfunctionDaoProvider.get(), devicePreferencesProvider.get());
  }

  public static ComplianceTestFactory create(Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider) {
    return new ComplianceTestFactory(sessionProvider, handlerProvider, eldMalfunctionDaoProvider, devicePreferencesProvider);
  }

  public static ComplianceMonitor provideComplianceTest(IUserSession userSession, Handler handler,
      EldMalfunctionDao eldMalfunctionDao, VtDevicePreferences preferences) {
    // The only module method reached here is provideStorageMalfunctionTest; a null result raises a
    // NullPointerException with the given message instead of being returned.
    return Preconditions.checkNotNull(
        ServiceModule.provideStorageMalfunctionTest(userSession, handler, eldMalfunctionDao, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
