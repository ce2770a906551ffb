/*
 * Supplies Dagger with AccountDetailsRequest objects. get() pulls a Context, VtHttpClient and Gson
 * from the three held providers and passes them through the static provideApiAccountDetails to
 * ApiModule.apiAccountDetails, which fails fast on a null result; create builds the factory from
 * the same three providers.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.vtlib.api.AccountDetailsRequest;
import com.solnonia.vtlib.network.VtHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiAccountDetailsFactory implements Factory<AccountDetailsRequest> {
  private final Provider<Context> context;

  private final Provider<VtHttpClient> apiClient;

  private final Provider<Gson> gson;

  public ApiAccountDetailsFactory(
      Provider<Context> context, 
      Provider<VtHttpClient> apiClient, 
      Provider<Gson> gson) {
    this.context = context;
    this.apiClient = apiClient;
    this.gson = gson;
  }

  @Override
  public AccountDetailsRequest get() {
    // All three providers are asked again on every call, and the module constructs a new request
    // each time.
    return provideApiAccountDetails(context.get(), apiClient.get(), gson.get());
  }

  public static ApiAccountDetailsFactory create(
      Provider<Context> context, 
      Provider<VtHttpClient> apiClient, 
      Provider<Gson> gson) {
    return new ApiAccountDetailsFactory(context, apiClient, gson);
  }

  public static AccountDetailsRequest provideApiAccountDetails(
      Context context, VtHttpClient apiClient, Gson gson) {
    return Preconditions.checkNotNull(
        ApiModule.apiAccountDetails(context, apiClient, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
