/*
 * Dagger members injector that fills four fields of a NoteListFragment from providers kept since
 * construction. injectMembers() calls each provider's get() on every injection, in a fixed order,
 * and passes the value to a static per-field setter. Those setters can also be called on their own
 * to set a single field. create() only wraps the constructor.
 */
package com.evernote.ui;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.android.plurals.Plurr;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NoteListFragment_MembersInjector implements MembersInjector<NoteListFragment> {
  // Providers are stored rather than resolved, so every injection asks them again. Whether get()
  // returns a shared or a fresh instance depends on the provider's binding.
  public final Provider<Plurr> mPlurrProvider;

  public final Provider<OfflineNotebookFreeTrialExperiment> offlineNotebookFreeTrialExperimentProvider;

  public final Provider<OfflineNotebookHeadlineExperiment> offlineNotebookHeadlineExperimentProvider;

  public final Provider<FirebaseExperimentCoordinator> mFirebaseExperimentCoordinatorProvider;

  public NoteListFragment_MembersInjector(Provider<Plurr> mPlurrProvider,
      Provider<OfflineNotebookFreeTrialExperiment> offlineNotebookFreeTrialExperimentProvider,
      Provider<OfflineNotebookHeadlineExperiment> offlineNotebookHeadlineExperimentProvider,
      Provider<FirebaseExperimentCoordinator> mFirebaseExperimentCoordinatorProvider) {
    this.mPlurrProvider = mPlurrProvider;
    this.offlineNotebookFreeTrialExperimentProvider = offlineNotebookFreeTrialExperimentProvider;
    this.offlineNotebookHeadlineExperimentProvider = offlineNotebookHeadlineExperimentProvider;
    this.mFirebaseExperimentCoordinatorProvider = mFirebaseExperimentCoordinatorProvider;
  }

  // Takes the providers in the same order as the constructor. Swapping two arguments of the same
  // type here would go unnoticed by the compiler only if their types matched, which none of the
  // four do.
  public static MembersInjector<NoteListFragment> create(
      Provider<Plurr> mPlurrProvider,
      Provider<OfflineNotebookFreeTrialExperiment> offlineNotebookFreeTrialExperimentProvider,
      Provider<OfflineNotebookHeadlineExperiment> offlineNotebookHeadlineExperimentProvider,
      Provider<FirebaseExperimentCoordinator> mFirebaseExperimentCoordinatorProvider) {
    return new NoteListFragment_MembersInjector(mPlurrProvider, offlineNotebookFreeTrialExperimentProvider, offlineNotebookHeadlineExperimentProvider, mFirebaseExperimentCoordinatorProvider);
  }

  @Override
  public void injectMembers(NoteListFragment instance) {
    // The order is fixed: Plurr, the free-trial experiment, the headline experiment, then the
    // coordinator. If a get() throws, the fields after it stay unassigned.
    injectMPlurr(instance, mPlurrProvider.get());
    injectOfflineNotebookFreeTrialExperiment(instance, offlineNotebookFreeTrialExperimentProvider.get());
    injectOfflineNotebookHeadlineExperiment(instance, offlineNotebookHeadlineExperimentProvider.get());
    injectMFirebaseExperimentCoordinator(instance, mFirebaseExperimentCoordinatorProvider.get());
  }

  // Assigns the field directly, so the fragment's fields must be visible within this package,
  // which rules out private access.
  public static void injectMPlurr(NoteListFragment instance, Plurr mPlurr) {
    instance.mPlurr = mPlurr;
  }

  public static void injectOfflineNotebookFreeTrialExperiment(NoteListFragment instance,
      OfflineNotebookFreeTrialExperiment offlineNotebookFreeTrialExperiment) {
    instance.offlineNotebookFreeTrialExperiment = offlineNotebookFreeTrialExperiment;
  }

  public static void injectOfflineNotebookHeadlineExperiment(NoteListFragment instance,
      OfflineNotebookHeadlineExperiment offlineNotebookHeadlineExperiment) {
    instance.offlineNotebookHeadlineExperiment = offlineNotebookHeadlineExperiment;
  }

  // Like the other setters, it stores whatever it is given, including null, with no check.
  public static void injectMFirebaseExperimentCoordinator(NoteListFragment instance,
      FirebaseExperimentCoordinator mFirebaseExperimentCoordinator) {
    instance.mFirebaseExperimentCoordinator = mFirebaseExperimentCoordinator;
  }
}
