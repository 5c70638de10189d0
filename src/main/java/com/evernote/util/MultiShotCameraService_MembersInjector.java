/*
 * Fills MultiShotCameraService's businessCardChoiceScreenExperiment field from a Provider.
 * injectMembers asks the provider for a value on each call and passes it to the static inject
 * method, which assigns the public field directly.
 */
package com.evernote.util;

import com.evernote.client.gtm.tests.BusinessCardWithFreeTrialExperiment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MultiShotCameraService_MembersInjector implements MembersInjector<MultiShotCameraService> {
  public final Provider<BusinessCardWithFreeTrialExperiment>
      businessCardChoiceScreenExperimentProvider;

  public MultiShotCameraService_MembersInjector(
      Provider<BusinessCardWithFreeTrialExperiment> businessCardChoiceScreenExperimentProvider) {
    this.businessCardChoiceScreenExperimentProvider = businessCardChoiceScreenExperimentProvider;
  }

  public static MembersInjector<MultiShotCameraService> create(
      Provider<BusinessCardWithFreeTrialExperiment> businessCardChoiceScreenExperimentProvider) {
    return new MultiShotCameraService_MembersInjector(businessCardChoiceScreenExperimentProvider);
  }

  @Override
  public void injectMembers(MultiShotCameraService instance) {
    // get() is called once per injection, so whether instances share one experiment object depends
    // on the provider.
    injectBusinessCardChoiceScreenExperiment(instance, businessCardChoiceScreenExperimentProvider.get());
  }

  public static void injectBusinessCardChoiceScreenExperiment(MultiShotCameraService instance,
      BusinessCardWithFreeTrialExperiment businessCardChoiceScreenExperiment) {
    instance.businessCardChoiceScreenExperiment = businessCardChoiceScreenExperiment;
  }
}
