/*
 * Dagger factory that supplies a UserStore.Client built by the module from the current AppAccount
 * and a FileSupport. Both providers are resolved on every get(), the account first, and a null
 * client from the module fails immediately instead of being injected.
 */
package com.evernote.client;

import com.evernote.edam.userstore.UserStore;
import com.evernote.util.FileSupport;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_Companion_ProvideUserStoreClientFactory implements Factory<UserStore.Client> {
  public final AppAccountModule.Companion module;

  public final Provider<AppAccount> accountProvider;

  /**
   * Second dependency handed to the module next to the account when the client is built.
   */
  public final Provider<FileSupport> fileSupportProvider;

  public AppAccountModule_Companion_ProvideUserStoreClientFactory(
      AppAccountModule.Companion module, Provider<AppAccount> accountProvider,
      Provider<FileSupport> fileSupportProvider) {
    this.module = module;
    this.accountProvider = accountProvider;
    this.fileSupportProvider = fileSupportProvider;
  }

  @Override
  public UserStore.Client get() {
    return provideInstance(module, accountProvider, fileSupportProvider);
  }

  public static UserStore.Client provideInstance(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider, Provider<FileSupport> fileSupportProvider) {
    // Resolves the account before the FileSupport, matching the parameter order of
    // provideUserStoreClient.
    return proxyProvideUserStoreClient(module, accountProvider.get(), fileSupportProvider.get());
  }

  public static UserStore.Client proxyProvideUserStoreClient(AppAccountModule.Companion module,
      AppAccount account, FileSupport fileSupport) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null.
    return Preconditions.checkNotNull(
        module.provideUserStoreClient(account, fileSupport),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppAccountModule_Companion_ProvideUserStoreClientFactory create(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider, Provider<FileSupport> fileSupportProvider) {
    // Only stores the module and both providers; nothing is resolved until get().
    return new AppAccountModule_Companion_ProvideUserStoreClientFactory(module, accountProvider, fileSupportProvider);
  }
}
