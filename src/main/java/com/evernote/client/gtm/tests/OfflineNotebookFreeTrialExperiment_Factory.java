/*
 * Builds OfflineNotebookFreeTrialExperiment instances for dependency injection from two providers,
 * a Firebase experiment coordinator and an account manager. get delegates to provideInstance,
 * which asks each provider for a value on every call and passes both to the constructor, so each
 * call produces a new experiment. create wraps a pair of providers in a factory, while
 * newOfflineNotebookFreeTrialExperiment builds one from values already in hand.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.client.AppAccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineNotebookFreeTrialExperiment_Factory
    implements Factory<OfflineNotebookFreeTrialExperiment> {
  public final Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider;

  public final Provider<AppAccountManager> appAccountManagerProvider;

  public OfflineNotebookFreeTrialExperiment_Factory(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.firebaseExperimentCoordinatorProvider = firebaseExperimentCoordinatorProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  @Override
  public OfflineNotebookFreeTrialExperiment get() {
    return provideInstance(
        firebaseExperimentCoordinatorProvider, appAccountManagerProvider);
  }

  public static OfflineNotebookFreeTrialExperiment_Factory create(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new OfflineNotebookFreeTrialExperiment_Factory(
        firebaseExperimentCoordinatorProvider, appAccountManagerProvider);
  }

  public static OfflineNotebookFreeTrialExperiment provideInstance(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    // The coordinator provider is asked first, then the account manager provider, matching the
    // constructor's argument order.
    return new OfflineNotebookFreeTrialExperiment(
        firebaseExperimentCoordinatorProvider.get(), appAccountManagerProvider.get());
  }

  public static OfflineNotebookFreeTrialExperiment newOfflineNotebookFreeTrialExperiment(
      FirebaseExperimentCoordinator firebaseExperimentCoordinator,
      AppAccountManager appAccountManager) {
    // Skips providers, for callers that already hold both dependencies.
    return new OfflineNotebookFreeTrialExperiment(
        firebaseExperimentCoordinator, appAccountManager);
  }
}
