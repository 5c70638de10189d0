/*
 * Supplies OfflineNotebookHeadlineExperiment objects to dependency injection, built from a
 * Firebase experiment coordinator provider and an account manager provider held in fields. get
 * hands both providers to provideInstance, which pulls one value from each and calls the
 * constructor, so every get returns a freshly built experiment. create packages two providers into
 * a new factory, and newOfflineNotebookHeadlineExperiment constructs an experiment directly from
 * existing dependencies.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.client.AppAccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineNotebookHeadlineExperiment_Factory
    implements Factory<OfflineNotebookHeadlineExperiment> {
  public final Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider;

  public final Provider<AppAccountManager> appAccountManagerProvider;

  public OfflineNotebookHeadlineExperiment_Factory(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.firebaseExperimentCoordinatorProvider = firebaseExperimentCoordinatorProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  @Override
  public OfflineNotebookHeadlineExperiment get() {
    return provideInstance(
        firebaseExperimentCoordinatorProvider, appAccountManagerProvider);
  }

  public static OfflineNotebookHeadlineExperiment_Factory create(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new OfflineNotebookHeadlineExperiment_Factory(
        firebaseExperimentCoordinatorProvider, appAccountManagerProvider);
  }

  public static OfflineNotebookHeadlineExperiment provideInstance(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    // Values are taken from the providers in constructor order, coordinator first and account
    // manager second.
    return new OfflineNotebookHeadlineExperiment(
        firebaseExperimentCoordinatorProvider.get(), appAccountManagerProvider.get());
  }

  public static OfflineNotebookHeadlineExperiment newOfflineNotebookHeadlineExperiment(
      FirebaseExperimentCoordinator firebaseExperimentCoordinator,
      AppAccountManager appAccountManager) {
    // No providers are involved here; both arguments go straight to the constructor.
    return new OfflineNotebookHeadlineExperiment(
        firebaseExperimentCoordinator, appAccountManager);
  }
}
