/*
 * Hands a SimplifiedNoTiersBillingPickerExperiment to Dagger as a general Experiment<? extends
 * ExperimentGroup>. This is the only factory here whose experiment comes from the tiers
 * interstitial package rather than the gtm tests package. The resolved object goes through
 * ExperimentModule.provideSimplifiedNoTiersBillingPickerExperiment. get() reaches the module
 * method only via provideInstance and the null-checking proxy.
 */
package com.evernote.android.experiment.app;

import com.evernote.android.experiment.Experiment;
import com.evernote.android.experiment.ExperimentGroup;
import com.evernote.ui.tiers.interstitial.SimplifiedNoTiersBillingPickerExperiment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExperimentModule_ProvideSimplifiedNoTiersBillingPickerExperimentFactory implements Factory<Experiment<? extends ExperimentGroup>> {
    /**
     * Queried anew on each get(), since the factory holds no experiment reference of its own.
     */
    public final Provider<SimplifiedNoTiersBillingPickerExperiment> experimentProvider;

    public ExperimentModule_ProvideSimplifiedNoTiersBillingPickerExperimentFactory(Provider<SimplifiedNoTiersBillingPickerExperiment> experimentProvider) {
        this.experimentProvider = experimentProvider;
    }

    @Override
    public Experiment<? extends ExperimentGroup> get() {
        return provideInstance(this.experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> provideInstance(Provider<SimplifiedNoTiersBillingPickerExperiment> experimentProvider) {
        // The concrete experiment is resolved before the module call, so the proxy and module
        // never touch the provider.
        return proxyProvideSimplifiedNoTiersBillingPickerExperiment(experimentProvider.get());
    }

    public static ExperimentModule_ProvideSimplifiedNoTiersBillingPickerExperimentFactory create(Provider<SimplifiedNoTiersBillingPickerExperiment> experimentProvider) {
        return new ExperimentModule_ProvideSimplifiedNoTiersBillingPickerExperimentFactory(experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> proxyProvideSimplifiedNoTiersBillingPickerExperiment(SimplifiedNoTiersBillingPickerExperiment experiment) {
        // A null from the module method triggers a NullPointerException with this message from
        // checkNotNull, so get() returns only non-null values.
        return Preconditions.checkNotNull(ExperimentModule.provideSimplifiedNoTiersBillingPickerExperiment(experiment), "Cannot return null from a non-@Nullable @Provides method");
    }
}
