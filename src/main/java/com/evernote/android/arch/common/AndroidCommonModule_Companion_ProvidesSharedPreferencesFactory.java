/*
 * Supplies SharedPreferences to Dagger by passing a Context from an injected Provider into
 * providesSharedPreferences on a held AndroidCommonModule.Companion. Nothing is cached: every get
 * asks the context provider again and calls the module method again. A null result throws a
 * NullPointerException with the message shown.
 */
package com.evernote.android.arch.common;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidCommonModule_Companion_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final AndroidCommonModule.Companion module;

  /**
   * Queried on each get call rather than at construction, so the Context is resolved only when
   * preferences are requested.
   */
  public final Provider<Context> contextProvider;

  public AndroidCommonModule_Companion_ProvidesSharedPreferencesFactory(
      AndroidCommonModule.Companion module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(module, contextProvider);
  }

  public static AndroidCommonModule_Companion_ProvidesSharedPreferencesFactory create(
      AndroidCommonModule.Companion module, Provider<Context> contextProvider) {
    return new AndroidCommonModule_Companion_ProvidesSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideInstance(AndroidCommonModule.Companion module,
      Provider<Context> contextProvider) {
    // The Context is fetched before the module method runs, so any failure in the context provider
    // surfaces here first.
    return proxyProvidesSharedPreferences(module, contextProvider.get());
  }

  public static SharedPreferences proxyProvidesSharedPreferences(
      AndroidCommonModule.Companion instance, Context context) {
    return Preconditions.checkNotNull(
        instance.providesSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
