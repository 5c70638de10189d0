/*
 * Sets the ViewModelProvider.Factory and the main-thread RxJava Scheduler fields of a
 * SharedWithMeFragment. injectMembers reads each provider once per call and assigns the factory
 * before the scheduler. The static inject methods let either field be set directly from a ready
 * value.
 */
package com.evernote.messaging.notesoverview;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SharedWithMeFragment_MembersInjector implements MembersInjector<SharedWithMeFragment> {
  public final Provider<ViewModelProvider.Factory> factoryProvider;

  public final Provider<Scheduler> mainThreadSchedulerProvider;

  public SharedWithMeFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<Scheduler> mainThreadSchedulerProvider) {
    this.factoryProvider = factoryProvider;
    this.mainThreadSchedulerProvider = mainThreadSchedulerProvider;
  }

  public static MembersInjector<SharedWithMeFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<Scheduler> mainThreadSchedulerProvider) {
    return new SharedWithMeFragment_MembersInjector(factoryProvider, mainThreadSchedulerProvider);
  }

  @Override
  public void injectMembers(SharedWithMeFragment instance) {
    injectFactory(instance, factoryProvider.get());
    injectMainThreadScheduler(instance, mainThreadSchedulerProvider.get());
  }

  /**
   * Writes the field directly, so the fragment's factory field must stay visible within this
   * package.
   */
  public static void injectFactory(SharedWithMeFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }

  public static void injectMainThreadScheduler(SharedWithMeFragment instance,
      Scheduler mainThreadScheduler) {
    instance.mainThreadScheduler = mainThreadScheduler;
  }
}
