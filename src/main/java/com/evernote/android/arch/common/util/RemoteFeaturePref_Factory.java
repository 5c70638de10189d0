/*
 * Builds RemoteFeaturePref objects from SharedPreferences and a Clock, both pulled from injected
 * Providers. get resolves both providers at call time and passes them to the RemoteFeaturePref
 * constructor, so each call yields a new object. newRemoteFeaturePref takes ready values instead.
 * Nothing is cached, and the resolved values are not null-checked here.
 */
package com.evernote.android.arch.common.util;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteFeaturePref_Factory implements Factory<RemoteFeaturePref> {
  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public final Provider<Clock> deviceClockProvider;

  public RemoteFeaturePref_Factory(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Clock> deviceClockProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.deviceClockProvider = deviceClockProvider;
  }

  @Override
  public RemoteFeaturePref get() {
    return provideInstance(sharedPreferencesProvider, deviceClockProvider);
  }

  public static RemoteFeaturePref_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Clock> deviceClockProvider) {
    return new RemoteFeaturePref_Factory(sharedPreferencesProvider, deviceClockProvider);
  }

  public static RemoteFeaturePref newRemoteFeaturePref(SharedPreferences sharedPreferences,
      Clock deviceClock) {
    return new RemoteFeaturePref(sharedPreferences, deviceClock);
  }

  public static RemoteFeaturePref provideInstance(
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Clock> deviceClockProvider) {
    // The providers are queried left to right, preferences before clock, matching the
    // constructor's parameter order.
    return new RemoteFeaturePref(sharedPreferencesProvider.get(), deviceClockProvider.get());
  }
}
