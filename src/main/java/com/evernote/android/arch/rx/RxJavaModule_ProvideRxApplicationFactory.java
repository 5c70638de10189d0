/*
 * Supplies an RxApplication from RxJavaModule's static provideRxApplication through one stateless
 * INSTANCE shared by all callers.
 */
package com.evernote.android.arch.rx;

import com.evernote.android.arch.rx.binding.RxApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxJavaModule_ProvideRxApplicationFactory implements Factory<RxApplication> {
  public static final RxJavaModule_ProvideRxApplicationFactory INSTANCE = new RxJavaModule_ProvideRxApplicationFactory();

  @Override
  public RxApplication get() {
    return provideInstance();
  }

  public static RxApplication provideInstance() {
    return proxyProvideRxApplication();
  }

  /**
   * Always returns the same INSTANCE instead of allocating a factory.
   */
  public static RxJavaModule_ProvideRxApplicationFactory create() {
    return INSTANCE;
  }

  public static RxApplication proxyProvideRxApplication() {
    // A null from provideRxApplication is turned into a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(
        RxJavaModule.provideRxApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
