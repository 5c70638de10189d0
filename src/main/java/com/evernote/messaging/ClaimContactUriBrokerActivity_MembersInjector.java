/*
 * Fills the ClaimContactUtil dependency of a ClaimContactUriBrokerActivity. The constructor keeps
 * a Provider, and each injectMembers call asks it for an instance and writes it straight into the
 * activity's public field through the static helper. Callers can also use that helper with an
 * instance they already hold.
 */
package com.evernote.messaging;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ClaimContactUriBrokerActivity_MembersInjector implements MembersInjector<ClaimContactUriBrokerActivity> {
  public final Provider<ClaimContactUtil> mClaimContactUtilProvider;

  public ClaimContactUriBrokerActivity_MembersInjector(Provider<ClaimContactUtil> mClaimContactUtilProvider) {
    this.mClaimContactUtilProvider = mClaimContactUtilProvider;
  }

  public static MembersInjector<ClaimContactUriBrokerActivity> create(Provider<ClaimContactUtil> mClaimContactUtilProvider) {
      return new ClaimContactUriBrokerActivity_MembersInjector(mClaimContactUtilProvider);
  }

  @Override
  public void injectMembers(ClaimContactUriBrokerActivity instance) {
    injectMClaimContactUtil(instance, mClaimContactUtilProvider.get());
  }

  public static void injectMClaimContactUtil(ClaimContactUriBrokerActivity instance, ClaimContactUtil mClaimContactUtil) {
    instance.mClaimContactUtil = mClaimContactUtil;
  }
}
