/*
 * Supplies Channels to Dagger through the static ChannelModule.provideChannel method. The factory
 * holds no state, so create() always returns the one shared INSTANCE.
 */
package com.evernote.notifications;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChannelModule_ProvideChannelFactory implements Factory<Channels> {
  public static final ChannelModule_ProvideChannelFactory INSTANCE = new ChannelModule_ProvideChannelFactory();

  @Override
  public Channels get() {
    return provideInstance();
  }

  public static ChannelModule_ProvideChannelFactory create() {
    return INSTANCE;
  }

  public static Channels provideInstance() {
    return proxyProvideChannel();
  }

  public static Channels proxyProvideChannel() {
    // A null result throws here instead of being injected.
    return Preconditions.checkNotNull(ChannelModule.provideChannel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
