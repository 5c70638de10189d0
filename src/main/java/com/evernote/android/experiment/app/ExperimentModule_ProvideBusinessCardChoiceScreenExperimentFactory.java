/*
 * Exposes a BusinessCardWithFreeTrialExperiment to Dagger under the wider type Experiment<?
 * extends ExperimentGroup>. The resolved experiment is passed through
 * ExperimentModule.provideBusinessCardChoiceScreenExperiment. get() and provideInstance both end
 * in the proxy method, which applies the null check. Injection sites therefore see only the
 * Experiment interface and never the concrete class.
 */
package com.evernote.android.experiment.app;

import com.evernote.android.experiment.Experiment;
import com.evernote.android.experiment.ExperimentGroup;
import com.evernote.client.gtm.tests.BusinessCardWithFreeTrialExperiment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExperimentModule_ProvideBusinessCardChoiceScreenExperimentFactory implements Factory<Experiment<? extends ExperimentGroup>> {
    /**
     * Resolved on every get(); whether the same experiment object comes back each time depends on
     * this provider, not on this factory.
     */
    public final Provider<BusinessCardWithFreeTrialExperiment> experimentProvider;

    public ExperimentModule_ProvideBusinessCardChoiceScreenExperimentFactory(Provider<BusinessCardWithFreeTrialExperiment> experimentProvider) {
        this.experimentProvider = experimentProvider;
    }

    @Override
    public Experiment<? extends ExperimentGroup> get() {
        return provideInstance(this.experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> provideInstance(Provider<BusinessCardWithFreeTrialExperiment> experimentProvider) {
        // The concrete experiment is fetched before the module method runs, so the module receives
        // an instance rather than a provider.
        return proxyProvideBusinessCardChoiceScreenExperiment(experimentProvider.get());
    }

    public static ExperimentModule_ProvideBusinessCardChoiceScreenExperimentFactory create(Provider<BusinessCardWithFreeTrialExperiment> experimentProvider) {
        return new ExperimentModule_ProvideBusinessCardChoiceScreenExperimentFactory(experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> proxyProvideBusinessCardChoiceScreenExperiment(BusinessCardWithFreeTrialExperiment experiment) {
        // A null result from the module method makes checkNotNull throw a NullPointerException
        // carrying this message instead of returning null.
        return Preconditions.checkNotNull(ExperimentModule.provideBusinessCardChoiceScreenExperiment(experiment), "Cannot return null from a non-@Nullable @Provides method");
    }
}
