/*
 * Holds no fields, so create hands back the single INSTANCE rather than a new object. Each get
 * reaches the static IdGeneratorModule.provideIdGenerator through provideInstance and
 * proxyProvideIdGenerator. A null from that method throws a NullPointerException carrying the
 * message shown.
 */
package com.evernote.android.arch.common.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IdGeneratorModule_ProvideIdGeneratorFactory implements Factory<IdGenerator> {
  public static final IdGeneratorModule_ProvideIdGeneratorFactory INSTANCE = new IdGeneratorModule_ProvideIdGeneratorFactory();

  @Override
  public IdGenerator get() {
    return provideInstance();
  }

  public static IdGeneratorModule_ProvideIdGeneratorFactory create() {
    return INSTANCE;
  }

  public static IdGenerator provideInstance() {
    return proxyProvideIdGenerator();
  }

  public static IdGenerator proxyProvideIdGenerator() {
    return Preconditions.checkNotNull(
        IdGeneratorModule.provideIdGenerator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
