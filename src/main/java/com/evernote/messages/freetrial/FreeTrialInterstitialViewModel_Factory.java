/*
 * Creates FreeTrialInterstitialViewModel objects from a single EventTracker provider: create keeps
 * the provider, get resolves it through provideInstance, and newFreeTrialInterstitialViewModel
 * builds one from a tracker already in hand.
 */
package com.evernote.messages.freetrial;

import com.evernote.client.tracker.EventTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreeTrialInterstitialViewModel_Factory implements Factory<FreeTrialInterstitialViewModel> {
  public final Provider<EventTracker> eventTrackerProvider;

  public FreeTrialInterstitialViewModel_Factory(Provider<EventTracker> eventTrackerProvider) {
    this.eventTrackerProvider = eventTrackerProvider;
  }

  @Override
  public FreeTrialInterstitialViewModel get() {
    return provideInstance(eventTrackerProvider);
  }

  public static FreeTrialInterstitialViewModel provideInstance(
      Provider<EventTracker> eventTrackerProvider) {
    // The tracker is fetched again on every call and each call returns a new view model, so this
    // factory caches no view model.
    return new FreeTrialInterstitialViewModel(eventTrackerProvider.get());
  }

  public static FreeTrialInterstitialViewModel_Factory create(
      Provider<EventTracker> eventTrackerProvider) {
    return new FreeTrialInterstitialViewModel_Factory(eventTrackerProvider);
  }

  public static FreeTrialInterstitialViewModel newFreeTrialInterstitialViewModel(
      EventTracker eventTracker) {
    return new FreeTrialInterstitialViewModel(eventTracker);
  }
}
