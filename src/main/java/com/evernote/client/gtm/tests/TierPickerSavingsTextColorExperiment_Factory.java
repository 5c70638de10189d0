/*
 * Dagger factory that builds a TierPickerSavingsTextColorExperiment from a single
 * FirebaseExperimentCoordinator provider. get resolves the provider through provideInstance on
 * each call and constructs a new experiment. create wraps a provider in a new factory, and
 * newTierPickerSavingsTextColorExperiment constructs directly from a coordinator that is already
 * resolved.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TierPickerSavingsTextColorExperiment_Factory implements Factory<TierPickerSavingsTextColorExperiment> {
  public final Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider;

  public TierPickerSavingsTextColorExperiment_Factory(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider) {
    this.firebaseExperimentCoordinatorProvider = firebaseExperimentCoordinatorProvider;
  }

  @Override
  public TierPickerSavingsTextColorExperiment get() {
    return provideInstance(firebaseExperimentCoordinatorProvider);
  }

  public static TierPickerSavingsTextColorExperiment_Factory create(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider) {
    return new TierPickerSavingsTextColorExperiment_Factory(firebaseExperimentCoordinatorProvider);
  }

  public static TierPickerSavingsTextColorExperiment provideInstance(
      Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider) {
    // The provider is resolved here, each time an experiment is built, not when the factory itself
    // is created.
    return new TierPickerSavingsTextColorExperiment(firebaseExperimentCoordinatorProvider.get());
  }

  public static TierPickerSavingsTextColorExperiment newTierPickerSavingsTextColorExperiment(
      FirebaseExperimentCoordinator firebaseExperimentCoordinator) {
    return new TierPickerSavingsTextColorExperiment(firebaseExperimentCoordinator);
  }
}
