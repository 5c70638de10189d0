/*
 * Gives Dagger a MainThreadFinder from the static AndroidCommonModule.provideMainThreadFinder. The
 * factory holds no state, so every create call returns the one shared INSTANCE. Each get calls the
 * static method anew and throws a NullPointerException if it returns null.
 */
package com.evernote.android.arch.common;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidCommonModule_ProvideMainThreadFinderFactory implements Factory<MainThreadFinder> {
  /**
   * Returned by create, so callers never build a new factory.
   */
  public static final AndroidCommonModule_ProvideMainThreadFinderFactory INSTANCE = new AndroidCommonModule_ProvideMainThreadFinderFactory();

  @Override
  public MainThreadFinder get() {
    return provideInstance();
  }

  public static AndroidCommonModule_ProvideMainThreadFinderFactory create() {
    return INSTANCE;
  }

  public static MainThreadFinder provideInstance() {
    return proxyProvideMainThreadFinder();
  }

  public static MainThreadFinder proxyProvideMainThreadFinder() {
    return Preconditions.checkNotNull(
        AndroidCommonModule.provideMainThreadFinder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
