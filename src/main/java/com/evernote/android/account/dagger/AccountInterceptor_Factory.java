/*
 * Builds AccountInterceptor instances for Dagger from an AccountManager obtained through an
 * injected Provider. get() and provideInstance() read the provider on every call, so each call
 * yields a new interceptor; newAccountInterceptor skips the provider when the caller already holds
 * an AccountManager.
 */
package com.evernote.android.account.dagger;

import com.evernote.android.account.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountInterceptor_Factory implements Factory<AccountInterceptor> {
  public final Provider<AccountManager> accountManagerProvider;

  public AccountInterceptor_Factory(Provider<AccountManager> accountManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public AccountInterceptor get() {
    return provideInstance(accountManagerProvider);
  }

  public static AccountInterceptor provideInstance(
      Provider<AccountManager> accountManagerProvider) {
    // The provider is read here, when the interceptor is built, not when the factory is created,
    // so an AccountManager is only obtained on demand.
    return new AccountInterceptor(accountManagerProvider.get());
  }

  public static AccountInterceptor_Factory create(
      Provider<AccountManager> accountManagerProvider) {
    return new AccountInterceptor_Factory(accountManagerProvider);
  }

  public static AccountInterceptor newAccountInterceptor(AccountManager accountManager) {
    return new AccountInterceptor(accountManager);
  }
}
