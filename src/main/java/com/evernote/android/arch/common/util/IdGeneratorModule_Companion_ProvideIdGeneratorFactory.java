/*
 * Supplies an IdGenerator by delegating to provideIdGenerator on a held
 * IdGeneratorModule.Companion. Each get runs the whole chain from get to provideInstance to
 * proxyProvideIdGenerator and calls the module method once. Whether the generator is shared
 * depends on that method, since nothing is stored here. Null results throw a NullPointerException.
 */
package com.evernote.android.arch.common.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IdGeneratorModule_Companion_ProvideIdGeneratorFactory implements Factory<IdGenerator> {
  public final IdGeneratorModule.Companion module;

  public IdGeneratorModule_Companion_ProvideIdGeneratorFactory(IdGeneratorModule.Companion module) {
    this.module = module;
  }

  @Override
  public IdGenerator get() {
    return provideInstance(module);
  }

  public static IdGeneratorModule_Companion_ProvideIdGeneratorFactory create(
      IdGeneratorModule.Companion module) {
    return new IdGeneratorModule_Companion_ProvideIdGeneratorFactory(module);
  }

  public static IdGenerator provideInstance(IdGeneratorModule.Companion module) {
    return proxyProvideIdGenerator(module);
  }

  public static IdGenerator proxyProvideIdGenerator(IdGeneratorModule.Companion instance) {
    return Preconditions.checkNotNull(
        instance.provideIdGenerator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
