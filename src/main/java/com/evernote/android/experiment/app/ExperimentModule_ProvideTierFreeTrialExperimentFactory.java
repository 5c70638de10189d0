/*
 * Supplies a TierFreeTrialExperiment to Dagger, typed as Experiment<? extends ExperimentGroup>.
 * The stored provider yields the experiment, which is then passed to
 * ExperimentModule.provideTierFreeTrialExperiment. get() calls provideInstance, and
 * provideInstance calls the proxy that null-checks the module's result.
 */
package com.evernote.android.experiment.app;

import com.evernote.android.experiment.Experiment;
import com.evernote.android.experiment.ExperimentGroup;
import com.evernote.client.gtm.tests.TierFreeTrialExperiment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExperimentModule_ProvideTierFreeTrialExperimentFactory implements Factory<Experiment<? extends ExperimentGroup>> {
    /**
     * Read on every get() call; this factory keeps no cached experiment.
     */
    public final Provider<TierFreeTrialExperiment> experimentProvider;

    public ExperimentModule_ProvideTierFreeTrialExperimentFactory(Provider<TierFreeTrialExperiment> experimentProvider) {
        this.experimentProvider = experimentProvider;
    }

    @Override
    public Experiment<? extends ExperimentGroup> get() {
        return provideInstance(this.experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> provideInstance(Provider<TierFreeTrialExperiment> experimentProvider) {
        // Resolved before the module method runs, so the module gets a concrete experiment rather
        // than a provider.
        return proxyProvideTierFreeTrialExperiment(experimentProvider.get());
    }

    public static ExperimentModule_ProvideTierFreeTrialExperimentFactory create(Provider<TierFreeTrialExperiment> experimentProvider) {
        return new ExperimentModule_ProvideTierFreeTrialExperimentFactory(experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> proxyProvideTierFreeTrialExperiment(TierFreeTrialExperiment experiment) {
        // checkNotNull throws a NullPointerException with this message if the module returns null,
        // and otherwise returns the experiment unchanged.
        return Preconditions.checkNotNull(ExperimentModule.provideTierFreeTrialExperiment(experiment), "Cannot return null from a non-@Nullable @Provides method");
    }
}
