/*
 * Supplies a Clock by calling provideClock on a held ClockModule.Companion instance; get,
 * provideInstance and proxyProvideClock only pass the call down. A null from the module method
 * throws a NullPointerException, so a Clock from this factory is never null.
 */
package com.evernote.android.arch.common.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClockModule_Companion_ProvideClockFactory implements Factory<Clock> {
  /**
   * Used on every get; no Clock is stored here.
   */
  public final ClockModule.Companion module;

  public ClockModule_Companion_ProvideClockFactory(ClockModule.Companion module) {
    this.module = module;
  }

  @Override
  public Clock get() {
    return provideInstance(module);
  }

  public static ClockModule_Companion_ProvideClockFactory create(ClockModule.Companion module) {
    return new ClockModule_Companion_ProvideClockFactory(module);
  }

  public static Clock provideInstance(ClockModule.Companion module) {
    return proxyProvideClock(module);
  }

  public static Clock proxyProvideClock(ClockModule.Companion instance) {
    return Preconditions.checkNotNull(
        instance.provideClock(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
