/*
 * Dagger members injector for AccountAppStartedReceiver: injectMembers asks the provider for an
 * AccountInterceptor and writes it into the receiver's accountInterceptor field through the static
 * helper, which can also be called with an interceptor already in hand.
 */
package com.evernote.android.account;

import com.evernote.android.account.dagger.AccountInterceptor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountAppStartedReceiver_MembersInjector implements MembersInjector<AccountAppStartedReceiver> {
  public final Provider<AccountInterceptor> accountInterceptorProvider;

  public AccountAppStartedReceiver_MembersInjector(
      Provider<AccountInterceptor> accountInterceptorProvider) {
    this.accountInterceptorProvider = accountInterceptorProvider;
  }

  public static MembersInjector<AccountAppStartedReceiver> create(
      Provider<AccountInterceptor> accountInterceptorProvider) {
    return new AccountAppStartedReceiver_MembersInjector(accountInterceptorProvider);
  }

  @Override
  public void injectMembers(AccountAppStartedReceiver instance) {
    // The provider is queried again on each injection; whether it returns a shared instance is up
    // to the provider.
    injectAccountInterceptor(instance, accountInterceptorProvider.get());
  }

  public static void injectAccountInterceptor(AccountAppStartedReceiver instance,
      AccountInterceptor accountInterceptor) {
    instance.accountInterceptor = accountInterceptor;
  }
}
