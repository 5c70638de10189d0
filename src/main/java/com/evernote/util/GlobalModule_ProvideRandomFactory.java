/*
 * Stateless factory for Random: create() returns the shared INSTANCE. Each get() calls the static
 * GlobalModule.provideRandom() and rejects a null result.
 */
package com.evernote.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Random;

public final class GlobalModule_ProvideRandomFactory implements Factory<Random> {
  public static final GlobalModule_ProvideRandomFactory INSTANCE = new GlobalModule_ProvideRandomFactory();

  @Override
  public Random get() {
    return provideInstance();
  }

  public static GlobalModule_ProvideRandomFactory create() {
    return INSTANCE;
  }

  public static Random provideInstance() {
    return proxyProvideRandom();
  }

  public static Random proxyProvideRandom() {
    return Preconditions.checkNotNull(GlobalModule.provideRandom(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
