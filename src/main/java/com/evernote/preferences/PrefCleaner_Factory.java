/*
 * Dagger factory that builds a PrefCleaner from a Context and an AccountManager. get() resolves
 * both providers again on every call and returns a new PrefCleaner each time, so any sharing of
 * instances comes from the component's scoping, not from here. create wraps the providers for the
 * component, while newPrefCleaner takes dependencies that are already resolved.
 */
package com.evernote.preferences;

import android.content.Context;

import com.evernote.android.account.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrefCleaner_Factory implements Factory<PrefCleaner> {
  public final Provider<Context> contextProvider;

  public final Provider<AccountManager> accountManagerProvider;

  public PrefCleaner_Factory(Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.contextProvider = contextProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public PrefCleaner get() {
    return provideInstance(contextProvider, accountManagerProvider);
  }

  public static PrefCleaner_Factory create(Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new PrefCleaner_Factory(contextProvider, accountManagerProvider);
  }

  public static PrefCleaner newPrefCleaner(Context context, AccountManager accountManager) {
    return new PrefCleaner(context, accountManager);
  }

  public static PrefCleaner provideInstance(Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new PrefCleaner(contextProvider.get(), accountManagerProvider.get());
  }
}
