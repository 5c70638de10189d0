/*
 * Dagger factory that supplies a MessageUtil. It resolves the AppAccount from its provider on
 * every get() and passes it to the module's provideMessageUtil. A null result from the module
 * fails immediately instead of being injected.
 */
package com.evernote.client;

import com.evernote.messaging.MessageUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_Companion_ProvideMessageUtilFactory implements Factory<MessageUtil> {
  public final AppAccountModule.Companion module;

  public final Provider<AppAccount> accountProvider;

  public AppAccountModule_Companion_ProvideMessageUtilFactory(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    this.module = module;
    this.accountProvider = accountProvider;
  }

  @Override
  public MessageUtil get() {
    return provideInstance(module, accountProvider);
  }

  public static MessageUtil provideInstance(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    return proxyProvideMessageUtil(module, accountProvider.get());
  }

  public static MessageUtil proxyProvideMessageUtil(AppAccountModule.Companion module,
      AppAccount account) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null.
    return Preconditions.checkNotNull(
        module.provideMessageUtil(account),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppAccountModule_Companion_ProvideMessageUtilFactory create(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    // Only stores the module and provider; nothing is resolved until get().
    return new AppAccountModule_Companion_ProvideMessageUtilFactory(module, accountProvider);
  }
}
