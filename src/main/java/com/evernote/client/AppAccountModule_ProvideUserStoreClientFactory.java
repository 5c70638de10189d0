/*
 * Supplies a UserStore.Client for injection, built by AppAccountModule.provideUserStoreClient from
 * the current account and a FileSupport. provideInstance takes a value from the account provider
 * first and from the FileSupport provider second, then passes both to the proxy, which rejects a
 * null client. Each get() repeats this with no caching.
 */
package com.evernote.client;

import com.evernote.edam.userstore.UserStore;
import com.evernote.util.FileSupport;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_ProvideUserStoreClientFactory implements Factory<UserStore.Client> {
  public final Provider<AppAccount> accountProvider;

  /**
   * Resolved on every get(), after the account, and passed unchanged to the module method.
   */
  public final Provider<FileSupport> fileSupportProvider;

  public AppAccountModule_ProvideUserStoreClientFactory(Provider<AppAccount> accountProvider,
      Provider<FileSupport> fileSupportProvider) {
    this.accountProvider = accountProvider;
    this.fileSupportProvider = fileSupportProvider;
  }

  @Override
  public UserStore.Client get() {
    return provideInstance(accountProvider, fileSupportProvider);
  }

  public static AppAccountModule_ProvideUserStoreClientFactory create(
      Provider<AppAccount> accountProvider, Provider<FileSupport> fileSupportProvider) {
    return new AppAccountModule_ProvideUserStoreClientFactory(accountProvider, fileSupportProvider);
  }

  public static UserStore.Client provideInstance(Provider<AppAccount> accountProvider,
      Provider<FileSupport> fileSupportProvider) {
    // Java evaluates arguments left to right, so the account provider is called before the
    // FileSupport provider.
    return proxyProvideUserStoreClient(accountProvider.get(), fileSupportProvider.get());
  }

  public static UserStore.Client proxyProvideUserStoreClient(AppAccount account,
      FileSupport fileSupport) {
    return Preconditions.checkNotNull(AppAccountModule.provideUserStoreClient(account, fileSupport), "Cannot return null from a non-@Nullable @Provides method");
  }
}
