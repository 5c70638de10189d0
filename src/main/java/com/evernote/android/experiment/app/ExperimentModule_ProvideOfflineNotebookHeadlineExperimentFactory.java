/*
 * Provides an OfflineNotebookHeadlineExperiment to Dagger under the type Experiment<? extends
 * ExperimentGroup>. The experiment is resolved from the stored provider and passed to
 * ExperimentModule.provideOfflineNotebookHeadlineExperiment. Both get() and provideInstance lead
 * into the proxy method, which rejects a null result. The concrete experiment type is hidden from
 * anything that injects this binding.
 */
package com.evernote.android.experiment.app;

import com.evernote.android.experiment.Experiment;
import com.evernote.android.experiment.ExperimentGroup;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ExperimentModule_ProvideOfflineNotebookHeadlineExperimentFactory implements Factory<Experiment<? extends ExperimentGroup>> {
    /**
     * Consulted on each get(); this class adds no caching, so instance reuse is decided by the
     * provider.
     */
    public final Provider<OfflineNotebookHeadlineExperiment> experimentProvider;

    public ExperimentModule_ProvideOfflineNotebookHeadlineExperimentFactory(Provider<OfflineNotebookHeadlineExperiment> experimentProvider) {
        this.experimentProvider = experimentProvider;
    }

    @Override
    public Experiment<? extends ExperimentGroup> get() {
        return provideInstance(this.experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> provideInstance(Provider<OfflineNotebookHeadlineExperiment> experimentProvider) {
        // Resolving first means the module method works on the experiment object itself, not on a
        // provider.
        return proxyProvideOfflineNotebookHeadlineExperiment(experimentProvider.get());
    }

    public static ExperimentModule_ProvideOfflineNotebookHeadlineExperimentFactory create(Provider<OfflineNotebookHeadlineExperiment> experimentProvider) {
        return new ExperimentModule_ProvideOfflineNotebookHeadlineExperimentFactory(experimentProvider);
    }

    public static Experiment<? extends ExperimentGroup> proxyProvideOfflineNotebookHeadlineExperiment(OfflineNotebookHeadlineExperiment experiment) {
        // When the module returns null, checkNotNull raises a NullPointerException carrying this
        // message rather than passing null on.
        return Preconditions.checkNotNull(ExperimentModule.provideOfflineNotebookHeadlineExperiment(experiment), "Cannot return null from a non-@Nullable @Provides method");
    }
}
