/*
 * Dagger factory for DefaultEncryption, which needs no dependencies: create always hands back the
 * shared INSTANCE, yet each get call builds a new DefaultEncryption.
 */
package com.evernote.android.lib.encryption;

import dagger.internal.Factory;

public final class DefaultEncryption_Factory implements Factory<DefaultEncryption> {
  public static final DefaultEncryption_Factory INSTANCE = new DefaultEncryption_Factory();

  @Override
  public DefaultEncryption get() {
    return provideInstance();
  }

  public static DefaultEncryption_Factory create() {
    return INSTANCE;
  }

  public static DefaultEncryption provideInstance() {
    return new DefaultEncryption();
  }

  /**
   * Does the same as provideInstance.
   */
  public static DefaultEncryption newDefaultEncryption() {
    return new DefaultEncryption();
  }
}
