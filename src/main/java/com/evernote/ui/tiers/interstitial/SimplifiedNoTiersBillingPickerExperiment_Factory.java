/*
 * Gives dagger SimplifiedNoTiersBillingPickerExperiment objects, each wrapping an experiment
 * coordinator taken from a provider. get() goes through provideInstance, which calls the provider
 * and constructs a new experiment every time. create wraps a provider in a factory, and
 * newSimplifiedNoTiersBillingPickerExperiment builds an experiment straight from a coordinator.
 */
package com.evernote.ui.tiers.interstitial;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SimplifiedNoTiersBillingPickerExperiment_Factory implements Factory<SimplifiedNoTiersBillingPickerExperiment> {
    /**
     * The coordinator is kept behind a provider, so it is fetched only when an experiment is
     * actually requested.
     */
    public final Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider;

    public SimplifiedNoTiersBillingPickerExperiment_Factory(Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider) {
        this.firebaseExperimentCoordinatorProvider = firebaseExperimentCoordinatorProvider;
    }

    public static SimplifiedNoTiersBillingPickerExperiment_Factory create(Provider<FirebaseExperimentCoordinator>
                                                                                  firebaseExperimentCoordinatorProvider) {
        return new SimplifiedNoTiersBillingPickerExperiment_Factory(firebaseExperimentCoordinatorProvider);
    }

    public static SimplifiedNoTiersBillingPickerExperiment newSimplifiedNoTiersBillingPickerExperiment(
            FirebaseExperimentCoordinator firebaseExperimentCoordinator) {
        return new SimplifiedNoTiersBillingPickerExperiment(firebaseExperimentCoordinator);
    }

    public static SimplifiedNoTiersBillingPickerExperiment provideInstance(Provider<FirebaseExperimentCoordinator>
                                                                                   firebaseExperimentCoordinatorProvider) {
        // The coordinator is fetched again on each call, so two get() calls never share an
        // experiment instance built here.
        return new SimplifiedNoTiersBillingPickerExperiment(firebaseExperimentCoordinatorProvider.get());
    }

    @Override
    public SimplifiedNoTiersBillingPickerExperiment get() {
        return provideInstance(firebaseExperimentCoordinatorProvider);
    }
}
