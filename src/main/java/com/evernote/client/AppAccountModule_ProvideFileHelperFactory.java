/*
 * Supplies a FileHelper for injection. get() takes the account from its provider and passes it to
 * the static AppAccountModule.provideFileHelper, repeating both steps on every call.
 */
package com.evernote.client;

import com.evernote.provider.FileHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_ProvideFileHelperFactory implements Factory<FileHelper> {
  public final Provider<AppAccount> accountProvider;

  public AppAccountModule_ProvideFileHelperFactory(Provider<AppAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public FileHelper get() {
    return provideInstance(accountProvider);
  }

  public static AppAccountModule_ProvideFileHelperFactory create(
      Provider<AppAccount> accountProvider) {
    return new AppAccountModule_ProvideFileHelperFactory(accountProvider);
  }

  public static FileHelper provideInstance(Provider<AppAccount> accountProvider) {
    return proxyProvideFileHelper(accountProvider.get());
  }

  /**
   * This is public and static, so code that already holds an account can reach the module method
   * without a provider; a null result still throws NullPointerException.
   */
  public static FileHelper proxyProvideFileHelper(AppAccount account) {
    return Preconditions.checkNotNull(AppAccountModule.provideFileHelper(account), "Cannot return null from a non-@Nullable @Provides method");
  }
}
