/*
 * Dagger factory that builds BusinessCardWithFreeTrialExperiment from a Firebase experiment
 * coordinator and an account manager. get() resolves both providers and constructs a fresh
 * instance on every call, so this factory does no caching. The static create method wraps the
 * providers, and newBusinessCardWithFreeTrialExperiment accepts dependencies that are already
 * resolved.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.client.AppAccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BusinessCardWithFreeTrialExperiment_Factory implements Factory<BusinessCardWithFreeTrialExperiment> {
  public final Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider;

  public final Provider<AppAccountManager> appAccountManagerProvider;

  public BusinessCardWithFreeTrialExperiment_Factory(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.firebaseExperimentCoordinatorProvider = firebaseExperimentCoordinatorProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  public static BusinessCardWithFreeTrialExperiment_Factory create(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new BusinessCardWithFreeTrialExperiment_Factory(firebaseExperimentCoordinatorProvider, appAccountManagerProvider);
  }

  public static BusinessCardWithFreeTrialExperiment newBusinessCardWithFreeTrialExperiment(
      FirebaseExperimentCoordinator experimentCoordinator, AppAccountManager appAccountManager) {
    return new BusinessCardWithFreeTrialExperiment(experimentCoordinator, appAccountManager);
  }

  public static BusinessCardWithFreeTrialExperiment provideInstance(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    // Each provider's get() is called here, once per instance built, so any scoping comes from the
    // providers rather than from this factory.
    return new BusinessCardWithFreeTrialExperiment(firebaseExperimentCoordinatorProvider.get(), appAccountManagerProvider.get());
  }

  @Override
  public BusinessCardWithFreeTrialExperiment get() {
    // Delegates to provideInstance, which constructs a new experiment on each call to get().
    return provideInstance(firebaseExperimentCoordinatorProvider, appAccountManagerProvider);
  }
}
