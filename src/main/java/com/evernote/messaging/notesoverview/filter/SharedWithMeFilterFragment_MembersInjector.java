/*
 * Fills two fields of a SharedWithMeFilterFragment from providers. injectMembers asks each stored
 * provider for a value and assigns it through the static setters, the factory first and then
 * mainScheduler. The static setters can also be called directly with values already at hand.
 * create only wraps the constructor, and the providers are not queried until injection.
 */
package com.evernote.messaging.notesoverview.filter;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SharedWithMeFilterFragment_MembersInjector implements MembersInjector<SharedWithMeFilterFragment> {
  public final Provider<ViewModelProvider.Factory> factoryProvider;

  public final Provider<Scheduler> mainSchedulerProvider;

  public SharedWithMeFilterFragment_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<Scheduler> mainSchedulerProvider) {
    this.factoryProvider = factoryProvider;
    this.mainSchedulerProvider = mainSchedulerProvider;
  }

  public static MembersInjector<SharedWithMeFilterFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider, Provider<Scheduler> mainSchedulerProvider) {
    return new SharedWithMeFilterFragment_MembersInjector(factoryProvider, mainSchedulerProvider);
  }

  @Override
  public void injectMembers(SharedWithMeFilterFragment instance) {
    injectFactory(instance, factoryProvider.get());
    injectMainScheduler(instance, mainSchedulerProvider.get());
  }

  /**
   * Assigns the field directly from another class, so the fragment's field cannot be private.
   */
  public static void injectFactory(SharedWithMeFilterFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }

  public static void injectMainScheduler(SharedWithMeFilterFragment instance,
      Scheduler mainScheduler) {
    instance.mainScheduler = mainScheduler;
  }
}
