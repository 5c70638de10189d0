/*
 * Builds KochavaTrackerFlag instances from a provider of an RxJava Scheduler.
 */
package com.evernote.client.tracker;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class KochavaTrackerFlag_Factory implements Factory<KochavaTrackerFlag> {
  public final Provider<Scheduler> ioSchedulerProvider;

  public KochavaTrackerFlag_Factory(Provider<Scheduler> ioSchedulerProvider) {
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public KochavaTrackerFlag get() {
    // Each call reads the provider again and returns a new instance, with nothing cached.
    return provideInstance(ioSchedulerProvider);
  }

  public static KochavaTrackerFlag provideInstance(Provider<Scheduler> ioSchedulerProvider) {
    return new KochavaTrackerFlag(ioSchedulerProvider.get());
  }

  /**
   * Only stores the provider; the scheduler is first resolved on get().
   */
  public static KochavaTrackerFlag_Factory create(Provider<Scheduler> ioSchedulerProvider) {
    return new KochavaTrackerFlag_Factory(ioSchedulerProvider);
  }

  /**
   * Builds an instance straight from a scheduler that is already at hand.
   */
  public static KochavaTrackerFlag newKochavaTrackerFlag(Scheduler scheduler) {
    return new KochavaTrackerFlag(scheduler);
  }
}
