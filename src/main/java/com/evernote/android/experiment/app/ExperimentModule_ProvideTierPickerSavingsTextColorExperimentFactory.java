/*
 * Exposes a TierPickerSavingsTextColorExperiment to Dagger as an Experiment<? extends
 * ExperimentGroup>. It resolves the concrete experiment from the provider and passes it to
 * ExperimentModule.provideTierPickerSavingsTextColorExperiment. get() and provideInstance both end
 * in the proxy method, which rejects null. Consumers of this binding see only the general
 * Experiment interface.
 */
package com.evernote.android.experiment.app;

import com.evernote.android.experiment.Experiment;
import com.evernote.android.experiment.ExperimentGroup;
import com.evernote.client.gtm.tests.TierPickerSavingsTextColorExperiment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExperimentModule_ProvideTierPickerSavingsTextColorExperimentFactory implements Factory<Experiment<? extends ExperimentGroup>> {
    /**
     * Resolved each time get() runs; whether the same object is reused depends on this provider,
     * not on the factory.
     */
    public final Provider<TierPickerSavingsTextColorExperiment> experimentProvider;

    public ExperimentModule_ProvideTierPickerSavingsTextColorExperimentFactory(Provider<TierPickerSavingsTextColorExperiment> experimentProvider) {
        this.experimentProvider = experimentProvider;
    }

    @Override
    public Experiment<? extends ExperimentGroup> get() {
        return provideInstance(this.experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> provideInstance(Provider<TierPickerSavingsTextColorExperiment> experimentProvider) {
        // Fetching the experiment first lets the module method receive a concrete instance.
        return proxyProvideTierPickerSavingsTextColorExperiment(experimentProvider.get());
    }

    public static ExperimentModule_ProvideTierPickerSavingsTextColorExperimentFactory create(Provider<TierPickerSavingsTextColorExperiment> experimentProvider) {
        return new ExperimentModule_ProvideTierPickerSavingsTextColorExperimentFactory(experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> proxyProvideTierPickerSavingsTextColorExperiment(TierPickerSavingsTextColorExperiment experiment) {
        // A null module result makes checkNotNull throw a NullPointerException carrying this
        // message instead of returning null.
        return Preconditions.checkNotNull(ExperimentModule.provideTierPickerSavingsTextColorExperiment(experiment), "Cannot return null from a non-@Nullable @Provides method");
    }
}
