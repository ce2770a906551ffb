/*
 * Produces MediaDownloader objects for injection: get resolves a Context and a VtHttpClient and
 * passes them, in that order, to AppModule.provideMediaDownloader, whose result is null-checked.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.network.VtHttpClient;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for MediaDownloader, needing a Context and a VtHttpClient.
 */
public final class MediaDownloaderFactory implements Factory<MediaDownloader> {
  private final Provider<Context> contextProvider;

  /**
   * Despite its name, this supplies the VtHttpClient, the second module argument.
   */
  private final Provider<VtHttpClient> busProvider;

  /**
   * Only stores the two providers; neither is called until get().
   */
  public MediaDownloaderFactory(Provider<Context> contextProvider,
      Provider<VtHttpClient> busProvider) {
    this.contextProvider = contextProvider;
    this.busProvider = busProvider;
  }

  @Override
  public MediaDownloader get() {
    // Both providers are resolved on every get(), so each call builds a new downloader.
    return provideMediaDownloader(contextProvider.get(), busProvider.get());
  }

  /**
   * Returns a new factory per call over the same two providers.
   */
  public static MediaDownloaderFactory create(Provider<Context> contextProvider,
      Provider<VtHttpClient> busProvider) {
    return new MediaDownloaderFactory(contextProvider, busProvider);
  }

  /**
   * The parameter named bus is the VtHttpClient; it is passed to AppModule.provideMediaDownloader in
   * second position.
   */
  public static MediaDownloader provideMediaDownloader(Context context, VtHttpClient bus) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(AppModule.provideMediaDownloader(context, bus), "Cannot return null from a non-@Nullable @Provides method");
  }
}
