/*
 * Provides the Intent of the activity that hosts an AuthenticatorFragment by delegating to
 * AuthenticationModule.provideLoginIntent and rejecting a null result.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Intent;

import com.solnonia.vtlib.authentication.AuthenticatorFragment;

public final class LoginIntentFactory implements dagger.internal.Factory {
   private final javax.inject.Provider<AuthenticatorFragment> authActivityProvider;
   @Override
   public Object get() {
      return this.provideLoginIntent();
   }
   public LoginIntentFactory(javax.inject.Provider<AuthenticatorFragment> authActivityProvider) {
      this.authActivityProvider = authActivityProvider;
   }
   /**
    * Asks for the fragment on every call, so the intent comes from whatever activity the fragment
    * is attached to at that moment. A null from getIntent ends in NullPointerException here.
    */
   public Intent provideLoginIntent() {
      return provideLoginIntent(this.authActivityProvider.get());
   }
   public static LoginIntentFactory create(javax.inject.Provider<AuthenticatorFragment> authActivityProvider) {
      return new LoginIntentFactory(authActivityProvider);
   }
   public static Intent provideLoginIntent(AuthenticatorFragment fragment) {
      return dagger.internal.Preconditions.checkNotNull(AuthenticationModule.provideLoginIntent(fragment), "Cannot return null from a non-@Nullable @Provides method");
   }
}
