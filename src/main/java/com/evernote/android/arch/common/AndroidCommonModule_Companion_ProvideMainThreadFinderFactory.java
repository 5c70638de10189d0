/*
 * Supplies a MainThreadFinder to Dagger by calling provideMainThreadFinder on a held
 * AndroidCommonModule.Companion instance. get, provideInstance and proxyProvideMainThreadFinder
 * form a chain of calls that ends in that module method. A null result is rejected with a
 * NullPointerException carrying the message shown.
 */
package com.evernote.android.arch.common;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidCommonModule_Companion_ProvideMainThreadFinderFactory implements Factory<MainThreadFinder> {
  /**
   * The Companion instance whose provideMainThreadFinder runs on every get; this factory caches no
   * result.
   */
  public final AndroidCommonModule.Companion module;

  public AndroidCommonModule_Companion_ProvideMainThreadFinderFactory(
      AndroidCommonModule.Companion module) {
    this.module = module;
  }

  @Override
  public MainThreadFinder get() {
    return provideInstance(module);
  }

  public static AndroidCommonModule_Companion_ProvideMainThreadFinderFactory create(
      AndroidCommonModule.Companion module) {
    return new AndroidCommonModule_Companion_ProvideMainThreadFinderFactory(module);
  }

  public static MainThreadFinder provideInstance(AndroidCommonModule.Companion module) {
    return proxyProvideMainThreadFinder(module);
  }

  public static MainThreadFinder proxyProvideMainThreadFinder(
      AndroidCommonModule.Companion instance) {
    return Preconditions.checkNotNull(
        instance.provideMainThreadFinder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
