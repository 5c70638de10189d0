/*
 * Dependency-injection factory for SearchLogSender. It holds providers for the account and the
 * preferences. Each get call asks both providers for a value and constructs a new sender, so no
 * instance is cached here. create wraps a pair of providers, while newSearchLogSender builds a
 * sender directly from values already in hand.
 */
package com.evernote.util;

import com.evernote.client.AppAccount;
import com.evernote.preferences.PrefKt;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchLogSender_Factory implements Factory<SearchLogSender> {
  public final Provider<AppAccount> accountProvider;

  public final Provider<PrefKt> prefsProvider;

  public SearchLogSender_Factory(Provider<AppAccount> accountProvider,
      Provider<PrefKt> prefsProvider) {
    this.accountProvider = accountProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SearchLogSender get() {
    return provideInstance(accountProvider, prefsProvider);
  }

  public static SearchLogSender_Factory create(Provider<AppAccount> accountProvider,
      Provider<PrefKt> prefsProvider) {
    return new SearchLogSender_Factory(accountProvider, prefsProvider);
  }

  public static SearchLogSender newSearchLogSender(AppAccount account, PrefKt prefs) {
    return new SearchLogSender(account, prefs);
  }

  public static SearchLogSender provideInstance(Provider<AppAccount> accountProvider,
      Provider<PrefKt> prefsProvider) {
    return new SearchLogSender(accountProvider.get(), prefsProvider.get());
  }
}
