/*
 * Supplies the default SharedPreferences by taking a Context from the injected provider and
 * calling the companion module's provideDefaultSharedPreferences with it. get delegates to the
 * static provideInstance, which resolves the Context and hands it to
 * proxyProvideDefaultSharedPreferences, where a null result is rejected. No result is held here,
 * so each get call asks the module again.
 */
package com.evernote.android.arch.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidModule_Companion_ProvideDefaultSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final AndroidModule.Companion module;

  public final Provider<Context> contextProvider;

  /**
   * Both references are stored as given with no null check, so a null module or provider only
   * fails once get is called.
   */
  public AndroidModule_Companion_ProvideDefaultSharedPreferencesFactory(
      AndroidModule.Companion module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(module, contextProvider);
  }

  public static SharedPreferences provideInstance(AndroidModule.Companion module,
      Provider<Context> contextProvider) {
    return proxyProvideDefaultSharedPreferences(module, contextProvider.get());
  }

  /**
   * Static route to the constructor that returns a new, separate factory on every call.
   */
  public static AndroidModule_Companion_ProvideDefaultSharedPreferencesFactory create(
      AndroidModule.Companion module, Provider<Context> contextProvider) {
    return new AndroidModule_Companion_ProvideDefaultSharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences proxyProvideDefaultSharedPreferences(
      AndroidModule.Companion instance, Context context) {
    // A null from the module becomes a NullPointerException carrying this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(
        instance.provideDefaultSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
