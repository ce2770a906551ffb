/*
 * Supplies an Android ContentResolver through Dagger's Factory interface. get() pulls a Context
 * from the injected provider and hands it to ProvidersModule, which returns that context's own
 * resolver, so no new object is built here.
 */
package com.solnonia.vtlib.di.providers;

import android.content.ContentResolver;
import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentResolverFactory implements Factory<ContentResolver> {
  private final Provider<Context> contextProvider;

  public ContentResolverFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(contextProvider.get());
  }

  public static ContentResolverFactory create(Provider<Context> contextProvider) {
    return new ContentResolverFactory(contextProvider);
  }

  public static ContentResolver provideContentResolver(Context context) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message if the module
    // ever yields null, so a null resolver is never injected.
    return Preconditions.checkNotNull(ProvidersModule.provideContentResolver(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
