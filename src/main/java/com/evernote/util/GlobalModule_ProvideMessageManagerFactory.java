/*
 * Stateless factory for MessageManager: create() returns the shared INSTANCE. Each get() calls the
 * static GlobalModule.provideMessageManager() and rejects a null result.
 */
package com.evernote.util;

import com.evernote.messages.MessageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GlobalModule_ProvideMessageManagerFactory implements Factory<MessageManager> {
  /**
   * The factory has no fields, so one shared instance can serve every caller.
   */
  public static final GlobalModule_ProvideMessageManagerFactory INSTANCE = new GlobalModule_ProvideMessageManagerFactory();

  @Override
  public MessageManager get() {
    return provideInstance();
  }

  public static GlobalModule_ProvideMessageManagerFactory create() {
    return INSTANCE;
  }

  public static MessageManager provideInstance() {
    return proxyProvideMessageManager();
  }

  public static MessageManager proxyProvideMessageManager() {
    return Preconditions.checkNotNull(GlobalModule.provideMessageManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
