/*
 * Builds MainThreadExecutor objects through their constructor, taking the MainThreadFinder from an
 * injected Provider on each get. As a result, every get returns a new executor.
 * newMainThreadExecutor does the same for a finder the caller already has.
 */
package com.evernote.android.arch.common;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainThreadExecutor_Factory implements Factory<MainThreadExecutor> {
  public final Provider<MainThreadFinder> mainThreadFinderProvider;

  public MainThreadExecutor_Factory(Provider<MainThreadFinder> mainThreadFinderProvider) {
    this.mainThreadFinderProvider = mainThreadFinderProvider;
  }

  public static MainThreadExecutor_Factory create(Provider<MainThreadFinder> mainThreadFinder) {
    return new MainThreadExecutor_Factory(mainThreadFinder);
  }

  public static MainThreadExecutor newMainThreadExecutor(MainThreadFinder mainThreadFinder) {
    return new MainThreadExecutor(mainThreadFinder);
  }

  public static MainThreadExecutor provideInstance(
      Provider<MainThreadFinder> mainThreadFinderProvider) {
    // The finder is resolved at call time, not when the factory is created, and is passed on
    // unchecked.
    return new MainThreadExecutor(mainThreadFinderProvider.get());
  }

  @Override
  public MainThreadExecutor get() {
    return provideInstance(mainThreadFinderProvider);
  }
}
