/*
 * A Dagger MembersInjector that fills three fields of NotebookFragment. It holds one Provider per
 * field. injectMembers asks each provider for a value and assigns it through the matching static
 * inject method, in a fixed order: Plurr first, then the free-trial experiment, then the headline
 * experiment. The static methods can also set a single field on their own.
 */
package com.evernote.ui.notebook;

import com.evernote.android.plurals.Plurr;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotebookFragment_MembersInjector implements MembersInjector<NotebookFragment> {
  public final Provider<Plurr> mPlurrProvider;

  public final Provider<OfflineNotebookFreeTrialExperiment> offlineNotebookFreeTrialExperimentProvider;

  public final Provider<OfflineNotebookHeadlineExperiment> offlineNotebookHeadlineExperimentProvider;

  public NotebookFragment_MembersInjector(Provider<Plurr> mPlurrProvider,
      Provider<OfflineNotebookFreeTrialExperiment> offlineNotebookFreeTrialExperimentProvider,
      Provider<OfflineNotebookHeadlineExperiment> offlineNotebookHeadlineExperimentProvider) {
    this.mPlurrProvider = mPlurrProvider;
    this.offlineNotebookFreeTrialExperimentProvider =
        offlineNotebookFreeTrialExperimentProvider;
    this.offlineNotebookHeadlineExperimentProvider = offlineNotebookHeadlineExperimentProvider;
  }

  /**
   * Static factory that does the same as calling the constructor directly.
   */
  public static MembersInjector<NotebookFragment> create(Provider<Plurr> mPlurrProvider,
      Provider<OfflineNotebookFreeTrialExperiment> offlineNotebookFreeTrialExperimentProvider,
      Provider<OfflineNotebookHeadlineExperiment> offlineNotebookHeadlineExperimentProvider) {
    return new NotebookFragment_MembersInjector(mPlurrProvider, offlineNotebookFreeTrialExperimentProvider, offlineNotebookHeadlineExperimentProvider);
  }

  @Override
  public void injectMembers(NotebookFragment instance) {
    // get() is called on every injection. Whether that returns a new object or a shared one
    // depends on the provider.
    injectMPlurr(instance, mPlurrProvider.get());
    injectOfflineNotebookFreeTrialExperiment(instance, offlineNotebookFreeTrialExperimentProvider.get());
    injectOfflineNotebookHeadlineExperiment(instance, offlineNotebookHeadlineExperimentProvider.get());
  }

  /**
   * Assigns the field directly, so these fields must stay accessible from this package for the
   * assignment to compile.
   */
  public static void injectMPlurr(NotebookFragment instance, Plurr mPlurr) {
    instance.mPlurr = mPlurr;
  }

  public static void injectOfflineNotebookFreeTrialExperiment(NotebookFragment instance,
      OfflineNotebookFreeTrialExperiment offlineNotebookFreeTrialExperiment) {
    instance.offlineNotebookFreeTrialExperiment = offlineNotebookFreeTrialExperiment;
  }

  public static void injectOfflineNotebookHeadlineExperiment(NotebookFragment instance,
      OfflineNotebookHeadlineExperiment offlineNotebookHeadlineExperiment) {
    instance.offlineNotebookHeadlineExperiment = offlineNotebookHeadlineExperiment;
  }
}
