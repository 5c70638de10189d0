/*
 * Dagger members injector that fills the experiments field of SplitTestPreferenceActivity. create
 * wraps a provider of the experiment set. injectMembers fetches the set from that provider on each
 * call and hands it to the static injectExperiments, which can also be called directly with a
 * ready-made set.
 */
package com.evernote.ui;

import com.evernote.android.experiment.Experiment;
import com.evernote.android.experiment.ExperimentGroup;

import dagger.MembersInjector;

import java.util.Set;

import javax.inject.Provider;

public final class SplitTestPreferenceActivity_MembersInjector implements MembersInjector<SplitTestPreferenceActivity> {
  public final Provider<Set<Experiment<? extends ExperimentGroup>>> experimentsProvider;

  public SplitTestPreferenceActivity_MembersInjector(
      Provider<Set<Experiment<? extends ExperimentGroup>>> experimentsProvider) {
    this.experimentsProvider = experimentsProvider;
  }

  public static MembersInjector<SplitTestPreferenceActivity> create(
      Provider<Set<Experiment<? extends ExperimentGroup>>> experimentsProvider) {
    return new SplitTestPreferenceActivity_MembersInjector(experimentsProvider);
  }

  @Override
  public void injectMembers(SplitTestPreferenceActivity instance) {
    injectExperiments(instance, experimentsProvider.get());
  }

  public static void injectExperiments(SplitTestPreferenceActivity instance,
      Set<Experiment<? extends ExperimentGroup>> experiments) {
    // The raw Set cast drops the wildcard generic type so that the assignment compiles against the
    // field's declared type.
    instance.experiments = (Set) experiments;
  }
}
