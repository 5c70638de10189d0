package com.evernote.client.tracker;

import com.evernote.android.arch.common.util.Clock;

import dagger.internal.Factory;

import java.util.Random;

import javax.inject.Provider;

/**
 * Builds AppEventTracker instances from a Random provider and a Clock provider.
 */
public final class AppEventTracker_Factory implements Factory<AppEventTracker> {
  public final Provider<Random> randomProvider;

  public final Provider<Clock> clockProvider;

  public AppEventTracker_Factory(
      Provider<Random> randomProvider,
      Provider<Clock> clockProvider) {
    this.randomProvider = randomProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public AppEventTracker get() {
    // Each call reads both providers again and constructs a new tracker; this factory keeps no
    // instance.
    return provideInstance(randomProvider, clockProvider);
  }

  public static AppEventTracker provideInstance(
      Provider<Random> randomProvider,
      Provider<Clock> clockProvider) {
    return new AppEventTracker(randomProvider.get(), clockProvider.get());
  }

  /**
   * Wraps the providers without reading them, so nothing is resolved until get() is called.
   */
  public static AppEventTracker_Factory create(
      Provider<Random> randomProvider,
      Provider<Clock> clockProvider) {
    return new AppEventTracker_Factory(randomProvider, clockProvider);
  }

  /**
   * Builds a tracker straight from ready values, with no providers involved.
   */
  public static AppEventTracker newAppEventTracker(Random random, Clock clock) {
    return new AppEventTracker(random, clock);
  }
}
