/*
 * Dagger factory that builds a TierFreeTrialExperiment from a FirebaseExperimentCoordinator and an
 * AppAccountManager. get and the static provideInstance resolve both providers at call time and
 * pass the results to the constructor. newTierFreeTrialExperiment takes values that are already
 * resolved, and create wraps the providers in a new factory. The factory keeps no instance, so
 * each get call constructs a new experiment.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.client.AppAccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TierFreeTrialExperiment_Factory implements Factory<TierFreeTrialExperiment> {
  public final Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider;

  public final Provider<AppAccountManager> accountManagerProvider;

  public TierFreeTrialExperiment_Factory(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> accountManagerProvider) {
    this.firebaseExperimentCoordinatorProvider = firebaseExperimentCoordinatorProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public TierFreeTrialExperiment get() {
    // Delegates to provideInstance so the instance path and the static path build the object the
    // same way.
    return provideInstance(firebaseExperimentCoordinatorProvider, accountManagerProvider);
  }

  public static TierFreeTrialExperiment_Factory create(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> accountManagerProvider) {
    return new TierFreeTrialExperiment_Factory(
        firebaseExperimentCoordinatorProvider, accountManagerProvider);
  }

  public static TierFreeTrialExperiment provideInstance(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> accountManagerProvider) {
    // The arguments must follow the constructor's order, coordinator first and account manager
    // second. Both providers are queried again on every call.
    return new TierFreeTrialExperiment(
        firebaseExperimentCoordinatorProvider.get(), accountManagerProvider.get());
  }

  public static TierFreeTrialExperiment newTierFreeTrialExperiment(
      FirebaseExperimentCoordinator firebaseExperimentCoordinator,
      AppAccountManager accountManager) {
    return new TierFreeTrialExperiment(firebaseExperimentCoordinator, accountManager);
  }
}
