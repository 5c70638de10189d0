/*
 * Supplies Random for dependency injection by calling provideRandom() on the held
 * GlobalModule.Companion each time get() runs, with no caching here.
 */
package com.evernote.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Random;

public final class GlobalModule_Companion_ProvideRandomFactory implements Factory<Random> {
  public final GlobalModule.Companion module;

  public GlobalModule_Companion_ProvideRandomFactory(GlobalModule.Companion module) {
    this.module = module;
  }

  @Override
  public Random get() {
    return provideInstance(module);
  }

  public static GlobalModule_Companion_ProvideRandomFactory create(GlobalModule.Companion module) {
    return new GlobalModule_Companion_ProvideRandomFactory(module);
  }

  public static Random provideInstance(GlobalModule.Companion module) {
    return proxyProvideRandom(module);
  }

  public static Random proxyProvideRandom(GlobalModule.Companion instance) {
    // A null from the module fails at once instead of reaching the injection site.
    return Preconditions.checkNotNull(instance.provideRandom(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
