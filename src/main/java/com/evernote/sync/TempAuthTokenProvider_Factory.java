/*
 * Builds TempAuthTokenProvider instances for Dagger from three Provider fields, which hold a
 * UserStore client, an AppAccount and an I/O Scheduler. get resolves all three providers on every
 * call, so each call yields a new TempAuthTokenProvider. create wraps the providers into a
 * factory, while newTempAuthTokenProvider builds an instance directly from values that are already
 * resolved.
 */
package com.evernote.sync;

import com.evernote.client.AppAccount;
import com.evernote.edam.userstore.UserStore;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class TempAuthTokenProvider_Factory implements Factory<TempAuthTokenProvider> {
  public final Provider<UserStore.Client> userStoreClientProvider;

  public final Provider<AppAccount> accountProvider;

  public final Provider<Scheduler> ioSchedulerProvider;

  public TempAuthTokenProvider_Factory(Provider<UserStore.Client> userStoreClientProvider,
      Provider<AppAccount> accountProvider, Provider<Scheduler> ioSchedulerProvider) {
    this.userStoreClientProvider = userStoreClientProvider;
    this.accountProvider = accountProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public TempAuthTokenProvider get() {
    return provideInstance(userStoreClientProvider, accountProvider, ioSchedulerProvider);
  }

  public static TempAuthTokenProvider provideInstance(Provider<UserStore.Client> userStoreClientProvider,
      Provider<AppAccount> accountProvider, Provider<Scheduler> ioSchedulerProvider) {
    // Each provider's get runs here, in argument order, when an instance is built rather than when
    // the factory is created.
    return new TempAuthTokenProvider(userStoreClientProvider.get(), accountProvider.get(), ioSchedulerProvider.get());
  }

  public static TempAuthTokenProvider_Factory create(Provider<UserStore.Client> userStoreClientProvider,
      Provider<AppAccount> accountProvider, Provider<Scheduler> ioSchedulerProvider) {
    return new TempAuthTokenProvider_Factory(userStoreClientProvider, accountProvider, ioSchedulerProvider);
  }

  public static TempAuthTokenProvider newTempAuthTokenProvider(UserStore.Client userStoreClient,
      AppAccount account, Scheduler ioScheduler) {
    return new TempAuthTokenProvider(userStoreClient, account, ioScheduler);
  }
}
