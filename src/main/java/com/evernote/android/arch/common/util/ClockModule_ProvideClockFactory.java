/*
 * Stateless Clock factory for the static ClockModule.provideClock. create always returns the
 * shared INSTANCE. Each get calls that static method anew, rejecting a null result with a
 * NullPointerException.
 */
package com.evernote.android.arch.common.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClockModule_ProvideClockFactory implements Factory<Clock> {
  public static final ClockModule_ProvideClockFactory INSTANCE = new ClockModule_ProvideClockFactory();

  @Override
  public Clock get() {
    return provideInstance();
  }

  public static ClockModule_ProvideClockFactory create() {
    return INSTANCE;
  }

  public static Clock provideInstance() {
    return proxyProvideClock();
  }

  public static Clock proxyProvideClock() {
    return Preconditions.checkNotNull(
        ClockModule.provideClock(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
