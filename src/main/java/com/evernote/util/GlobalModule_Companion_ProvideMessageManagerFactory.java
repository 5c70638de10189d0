/*
 * Supplies MessageManager for dependency injection by calling provideMessageManager() on the held
 * GlobalModule.Companion. Each get() call makes a new call, and nothing is cached here.
 */
package com.evernote.util;

import com.evernote.messages.MessageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GlobalModule_Companion_ProvideMessageManagerFactory implements Factory<MessageManager> {
  public final GlobalModule.Companion module;

  public GlobalModule_Companion_ProvideMessageManagerFactory(GlobalModule.Companion module) {
    this.module = module;
  }

  @Override
  public MessageManager get() {
    return provideInstance(module);
  }

  public static GlobalModule_Companion_ProvideMessageManagerFactory create(
      GlobalModule.Companion module) {
    return new GlobalModule_Companion_ProvideMessageManagerFactory(module);
  }

  public static MessageManager provideInstance(GlobalModule.Companion module) {
    return proxyProvideMessageManager(module);
  }

  public static MessageManager proxyProvideMessageManager(GlobalModule.Companion instance) {
    // A null from the module fails at once with the given message instead of being injected.
    return Preconditions.checkNotNull(instance.provideMessageManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
