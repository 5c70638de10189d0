/*
 * Supplies SharedPreferences through the static AndroidCommonModule.providesSharedPreferences,
 * taking the Context from an injected Provider. Because it holds that provider, create builds a
 * new factory each time instead of sharing one. Each get resolves the context and calls the module
 * method afresh, and a null result becomes a NullPointerException.
 */
package com.evernote.android.arch.common;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidCommonModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final Provider<Context> contextProvider;

  public AndroidCommonModule_ProvidesSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(contextProvider);
  }

  public static AndroidCommonModule_ProvidesSharedPreferencesFactory create(
      Provider<Context> contextProvider) {
    return new AndroidCommonModule_ProvidesSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideInstance(Provider<Context> contextProvider) {
    return proxyProvidesSharedPreferences(contextProvider.get());
  }

  /**
   * Callable directly with a ready Context, skipping the Provider.
   */
  public static SharedPreferences proxyProvidesSharedPreferences(Context context) {
    return Preconditions.checkNotNull(
        AndroidCommonModule.providesSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
