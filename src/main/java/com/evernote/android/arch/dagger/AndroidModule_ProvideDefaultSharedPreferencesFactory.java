/*
 * Supplies the default SharedPreferences through AndroidModule's static
 * provideDefaultSharedPreferences, holding only a Context provider and no module instance. get
 * resolves a fresh Context through provideInstance and passes it to
 * proxyProvideDefaultSharedPreferences, which rejects a null result. Every get call reaches the
 * module method.
 */
package com.evernote.android.arch.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidModule_ProvideDefaultSharedPreferencesFactory implements Factory<SharedPreferences> {
  public final Provider<Context> contextProvider;

  public AndroidModule_ProvideDefaultSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(contextProvider);
  }

  public static SharedPreferences provideInstance(Provider<Context> contextProvider) {
    return proxyProvideDefaultSharedPreferences(contextProvider.get());
  }

  /**
   * Returns a new factory per call; two calls never share a factory.
   */
  public static AndroidModule_ProvideDefaultSharedPreferencesFactory create(
      Provider<Context> contextProvider) {
    return new AndroidModule_ProvideDefaultSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences proxyProvideDefaultSharedPreferences(Context context) {
    // A null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        AndroidModule.provideDefaultSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
