/*
 * Supplies Channels to Dagger by calling provideChannel on a held ChannelModule.Companion instance
 * each time get() is called. No result is cached, so every request asks the companion again.
 */
package com.evernote.notifications;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChannelModule_Companion_ProvideChannelFactory implements Factory<Channels> {
  public final ChannelModule.Companion module;

  public ChannelModule_Companion_ProvideChannelFactory(ChannelModule.Companion module) {
    this.module = module;
  }

  @Override
  public Channels get() {
    return provideInstance(module);
  }

  public static ChannelModule_Companion_ProvideChannelFactory create(
      ChannelModule.Companion module) {
    return new ChannelModule_Companion_ProvideChannelFactory(module);
  }

  public static Channels provideInstance(ChannelModule.Companion module) {
    return proxyProvideChannel(module);
  }

  public static Channels proxyProvideChannel(ChannelModule.Companion instance) {
    // A null from provideChannel becomes an immediate NullPointerException with this message, so a
    // missing Channels value fails at injection time instead of later at first use.
    return Preconditions.checkNotNull(instance.provideChannel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
