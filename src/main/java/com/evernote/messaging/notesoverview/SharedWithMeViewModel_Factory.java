/*
 * Dagger factory for SharedWithMeViewModel, which needs an AttachmentGroupFactory, an
 * EventTracker, SharedWithMePrefs and an RxJava Scheduler used for IO. get reads all four
 * providers on each call and builds a new view model from them. The static methods offer the same
 * construction from providers or from values already in hand.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.client.tracker.EventTracker;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SharedWithMeViewModel_Factory implements Factory<SharedWithMeViewModel> {
  public final Provider<AttachmentGroupFactory> attachmentGroupFactoryProvider;

  public final Provider<EventTracker> trackerProvider;

  public final Provider<SharedWithMePrefs> prefsProvider;

  public final Provider<Scheduler> ioSchedulerProvider;

  public SharedWithMeViewModel_Factory(
      Provider<AttachmentGroupFactory> attachmentGroupFactoryProvider,
      Provider<EventTracker> trackerProvider, Provider<SharedWithMePrefs> prefsProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    this.attachmentGroupFactoryProvider = attachmentGroupFactoryProvider;
    this.trackerProvider = trackerProvider;
    this.prefsProvider = prefsProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public SharedWithMeViewModel get() {
    return provideInstance(attachmentGroupFactoryProvider, trackerProvider, prefsProvider,
        ioSchedulerProvider);
  }

  public static SharedWithMeViewModel_Factory create(
      Provider<AttachmentGroupFactory> attachmentGroupFactoryProvider,
      Provider<EventTracker> trackerProvider, Provider<SharedWithMePrefs> prefsProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    return new SharedWithMeViewModel_Factory(attachmentGroupFactoryProvider, trackerProvider, prefsProvider, ioSchedulerProvider);
  }

  /**
   * Providers are read in constructor order: attachment group factory, tracker, prefs, then the IO
   * scheduler. A provider that fails stops construction before the view model exists.
   */
  public static SharedWithMeViewModel provideInstance(
      Provider<AttachmentGroupFactory> attachmentGroupFactoryProvider,
      Provider<EventTracker> trackerProvider, Provider<SharedWithMePrefs> prefsProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    return new SharedWithMeViewModel(attachmentGroupFactoryProvider.get(), trackerProvider.get(), prefsProvider.get(), ioSchedulerProvider.get());
  }

  /**
   * Builds directly from ready values with no provider lookups, in the same argument order as
   * provideInstance.
   */
  public static SharedWithMeViewModel newSharedWithMeViewModel(
      AttachmentGroupFactory attachmentGroupFactory, EventTracker tracker, SharedWithMePrefs prefs,
      Scheduler ioScheduler) {
    return new SharedWithMeViewModel(attachmentGroupFactory, tracker, prefs, ioScheduler);
  }
}
