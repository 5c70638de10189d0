/*
 * Supplies a MessageUtil for injection by handing the current account to the static
 * AppAccountModule.provideMessageUtil. get() takes the account from its provider on each call and
 * keeps no instance between calls.
 */
package com.evernote.client;

import com.evernote.messaging.MessageUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_ProvideMessageUtilFactory implements Factory<MessageUtil> {
  public final Provider<AppAccount> accountProvider;

  public AppAccountModule_ProvideMessageUtilFactory(Provider<AppAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public MessageUtil get() {
    return provideInstance(accountProvider);
  }

  public static AppAccountModule_ProvideMessageUtilFactory create(
      Provider<AppAccount> accountProvider) {
    return new AppAccountModule_ProvideMessageUtilFactory(accountProvider);
  }

  public static MessageUtil provideInstance(Provider<AppAccount> accountProvider) {
    return proxyProvideMessageUtil(accountProvider.get());
  }

  public static MessageUtil proxyProvideMessageUtil(AppAccount account) {
    // A null from provideMessageUtil throws NullPointerException with this message instead of
    // being injected.
    return Preconditions.checkNotNull(AppAccountModule.provideMessageUtil(account), "Cannot return null from a non-@Nullable @Provides method");
  }
}
