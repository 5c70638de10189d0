/*
 * Makes an OfflineNotebookFreeTrialExperiment available to Dagger as an Experiment<? extends
 * ExperimentGroup>. It resolves the concrete experiment and routes it through
 * ExperimentModule.provideOfflineNotebookFreeTrialExperiment. get() calls provideInstance, which
 * calls the proxy, so the module method always runs behind a non-null check. Callers of get()
 * receive only the general Experiment type.
 */
package com.evernote.android.experiment.app;

import com.evernote.android.experiment.Experiment;
import com.evernote.android.experiment.ExperimentGroup;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExperimentModule_ProvideOfflineNotebookFreeTrialExperimentFactory implements Factory<Experiment<? extends ExperimentGroup>> {
    /**
     * Asked for a fresh value each time get() runs, because the factory stores no experiment of
     * its own.
     */
    public final Provider<OfflineNotebookFreeTrialExperiment> experimentProvider;

    public ExperimentModule_ProvideOfflineNotebookFreeTrialExperimentFactory(Provider<OfflineNotebookFreeTrialExperiment> experimentProvider) {
        this.experimentProvider = experimentProvider;
    }

    @Override
    public Experiment<? extends ExperimentGroup> get() {
        return provideInstance(this.experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> provideInstance(Provider<OfflineNotebookFreeTrialExperiment> experimentProvider) {
        // The provider is resolved here, before the module method, so the module sees a concrete
        // experiment.
        return proxyProvideOfflineNotebookFreeTrialExperiment(experimentProvider.get());
    }

    public static ExperimentModule_ProvideOfflineNotebookFreeTrialExperimentFactory create(Provider<OfflineNotebookFreeTrialExperiment> experimentProvider) {
        return new ExperimentModule_ProvideOfflineNotebookFreeTrialExperimentFactory(experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> proxyProvideOfflineNotebookFreeTrialExperiment(OfflineNotebookFreeTrialExperiment experiment) {
        // checkNotNull throws a NullPointerException with the given message when the module
        // returns null; otherwise it returns the value unchanged.
        return Preconditions.checkNotNull(ExperimentModule.provideOfflineNotebookFreeTrialExperiment(experiment), "Cannot return null from a non-@Nullable @Provides method");
    }
}
