/*
 * Supplies an RxApplication by calling provideRxApplication on the stored companion module. get
 * goes through provideInstance to proxyProvideRxApplication, which rejects a null result, and the
 * module runs again on every get since nothing is cached.
 */
package com.evernote.android.arch.rx;

import com.evernote.android.arch.rx.binding.RxApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxJavaModule_Companion_ProvideRxApplicationFactory implements Factory<RxApplication> {
  public final RxJavaModule.Companion module;

  /**
   * The module is stored unchecked; a null one only fails when get is called.
   */
  public RxJavaModule_Companion_ProvideRxApplicationFactory(RxJavaModule.Companion module) {
    this.module = module;
  }

  @Override
  public RxApplication get() {
    return provideInstance(module);
  }

  public static RxApplication provideInstance(RxJavaModule.Companion module) {
    return proxyProvideRxApplication(module);
  }

  /**
   * Builds a new factory on each call; instances are not shared.
   */
  public static RxJavaModule_Companion_ProvideRxApplicationFactory create(
      RxJavaModule.Companion module) {
    return new RxJavaModule_Companion_ProvideRxApplicationFactory(module);
  }

  public static RxApplication proxyProvideRxApplication(RxJavaModule.Companion instance) {
    // Throws NullPointerException with this message if provideRxApplication returns null.
    return Preconditions.checkNotNull(
        instance.provideRxApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
