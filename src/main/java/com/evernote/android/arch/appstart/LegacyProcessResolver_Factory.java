/*
 * Dagger Factory that builds LegacyProcessResolver from an ActivityManager obtained through an
 * injected Provider. The provider is read at every get(), and each call produces a new resolver.
 * newLegacyProcessResolver builds one directly from an ActivityManager already in hand, bypassing
 * the provider.
 */
package com.evernote.android.arch.appstart;

import android.app.ActivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LegacyProcessResolver_Factory implements Factory<LegacyProcessResolver> {
  public final Provider<ActivityManager> activityManagerProvider;

  public LegacyProcessResolver_Factory(Provider<ActivityManager> activityManagerProvider) {
    this.activityManagerProvider = activityManagerProvider;
  }

  @Override
  public LegacyProcessResolver get() {
    return provideInstance(activityManagerProvider);
  }

  public static LegacyProcessResolver provideInstance(
      Provider<ActivityManager> activityManagerProvider) {
    // The ActivityManager is resolved only here, at construction time, so creating the factory
    // does not touch it.
    return new LegacyProcessResolver(activityManagerProvider.get());
  }

  public static LegacyProcessResolver_Factory create(
      Provider<ActivityManager> activityManagerProvider) {
    return new LegacyProcessResolver_Factory(activityManagerProvider);
  }

  public static LegacyProcessResolver newLegacyProcessResolver(
      ActivityManager activityManager) {
    return new LegacyProcessResolver(activityManager);
  }
}
