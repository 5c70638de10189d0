/*
 * Gives the dagger framework NoTierInterstitialViewModel instances built from three providers: an
 * event tracker, an offer code string and the simplified no-tiers billing picker experiment. get()
 * delegates to provideInstance, which asks every provider for a value on each call, so each get()
 * constructs a new view model. The static create wraps the providers in a factory, and
 * newNoTierInterstitialViewModel builds a model from values already in hand.
 */
package com.evernote.ui.tiers.interstitial;

import com.evernote.client.tracker.EventTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NoTierInterstitialViewModel_Factory implements Factory<NoTierInterstitialViewModel> {

    /**
     * Providers are stored instead of their values, so the dependencies are resolved only when
     * get() runs.
     */
    public final Provider<EventTracker> eventTrackerProvider;

    public final Provider<String> offerCodeProvider;

    public final Provider<SimplifiedNoTiersBillingPickerExperiment> experimentProvider;

    public NoTierInterstitialViewModel_Factory(
            Provider<EventTracker> eventTrackerProvider,
            Provider<String> offerCodeProvider,
            Provider<SimplifiedNoTiersBillingPickerExperiment> experimentProvider
    ) {
        this.eventTrackerProvider = eventTrackerProvider;
        this.offerCodeProvider = offerCodeProvider;
        this.experimentProvider = experimentProvider;
    }

    public static NoTierInterstitialViewModel_Factory create(
            Provider<EventTracker> eventTrackerProvider,
            Provider<String> offerCodeProvider,
            Provider<SimplifiedNoTiersBillingPickerExperiment> experimentProvider
    ) {
        return new NoTierInterstitialViewModel_Factory(eventTrackerProvider, offerCodeProvider, experimentProvider);
    }

    public static NoTierInterstitialViewModel newNoTierInterstitialViewModel(
            EventTracker eventTracker,
            String offerCode,
            SimplifiedNoTiersBillingPickerExperiment experiment
    ) {
        return new NoTierInterstitialViewModel(eventTracker, offerCode, experiment);
    }

    public static NoTierInterstitialViewModel provideInstance(
            Provider<EventTracker> eventTrackerProvider,
            Provider<String> offerCodeProvider,
            Provider<SimplifiedNoTiersBillingPickerExperiment> experimentProvider) {
        // Arguments follow the view model constructor's order: tracker, offer code, experiment.
        // The order matters because that order is the only thing that places each value in the
        // right parameter.
        return new NoTierInterstitialViewModel(eventTrackerProvider.get(), offerCodeProvider.get(), experimentProvider.get());
    }

    @Override
    public NoTierInterstitialViewModel get() {
        return provideInstance(eventTrackerProvider, offerCodeProvider, experimentProvider);
    }
}
