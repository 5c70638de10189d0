/*
 * Supplies a Moshi instance from MoshiModule's static provideMoshi; with no state, one shared
 * INSTANCE serves every caller.
 */
package com.evernote.android.arch.moshi;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MoshiModule_ProvideMoshiFactory implements Factory<Moshi> {
  public static final MoshiModule_ProvideMoshiFactory INSTANCE = new MoshiModule_ProvideMoshiFactory();

  @Override
  public Moshi get() {
    return provideInstance();
  }

  public static Moshi provideInstance() {
    return proxyProvideMoshi();
  }

  /**
   * Always returns the same INSTANCE rather than a new factory.
   */
  public static MoshiModule_ProvideMoshiFactory create() {
    return INSTANCE;
  }

  public static Moshi proxyProvideMoshi() {
    // A null from provideMoshi becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        MoshiModule.provideMoshi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
