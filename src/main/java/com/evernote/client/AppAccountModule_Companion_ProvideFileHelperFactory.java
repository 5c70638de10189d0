/*
 * Dagger factory that supplies a FileHelper. It resolves the AppAccount from its provider on every
 * get() and passes it to the module's provideFileHelper. A null result from the module fails
 * immediately instead of being injected.
 */
package com.evernote.client;

import com.evernote.provider.FileHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_Companion_ProvideFileHelperFactory implements Factory<FileHelper> {
  public final AppAccountModule.Companion module;

  public final Provider<AppAccount> accountProvider;

  public AppAccountModule_Companion_ProvideFileHelperFactory(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    this.module = module;
    this.accountProvider = accountProvider;
  }

  @Override
  public FileHelper get() {
    return provideInstance(module, accountProvider);
  }

  public static FileHelper provideInstance(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    return proxyProvideFileHelper(module, accountProvider.get());
  }

  public static FileHelper proxyProvideFileHelper(AppAccountModule.Companion module,
      AppAccount account) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null.
    return Preconditions.checkNotNull(
        module.provideFileHelper(account),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppAccountModule_Companion_ProvideFileHelperFactory create(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    // Only stores the module and provider; nothing is resolved until get().
    return new AppAccountModule_Companion_ProvideFileHelperFactory(module, accountProvider);
  }
}
