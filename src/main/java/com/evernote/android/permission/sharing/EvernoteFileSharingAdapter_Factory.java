/*
 * Builds EvernoteFileSharingAdapter instances for Dagger from an AppAccountManager provider. The
 * factory stores the provider, and on each get it resolves the provider through provideInstance
 * and passes the resulting manager to the adapter constructor. newEvernoteFileSharingAdapter takes
 * an already resolved manager instead.
 */
package com.evernote.android.permission.sharing;

import com.evernote.client.AppAccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EvernoteFileSharingAdapter_Factory implements Factory<EvernoteFileSharingAdapter> {
  public final Provider<AppAccountManager> appAccountManagerProvider;

  public EvernoteFileSharingAdapter_Factory(
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  @Override
  public EvernoteFileSharingAdapter get() {
    return provideInstance(appAccountManagerProvider);
  }

  public static EvernoteFileSharingAdapter_Factory create(
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new EvernoteFileSharingAdapter_Factory(appAccountManagerProvider);
  }

  public static EvernoteFileSharingAdapter newEvernoteFileSharingAdapter(
      AppAccountManager appAccountManager) {
    return new EvernoteFileSharingAdapter(appAccountManager);
  }

  public static EvernoteFileSharingAdapter provideInstance(
      Provider<AppAccountManager> appAccountManagerProvider) {
    // The provider is queried on every call, so whether adapters share one AppAccountManager
    // depends on the provider passed to create.
    return new EvernoteFileSharingAdapter(appAccountManagerProvider.get());
  }
}
