/*
 * Creates CeCrypto by passing a Moshi and an Encryption straight to its constructor, so no null
 * check is needed. This factory depends on the Encryption type, while the module-based factories
 * depend on DefaultEncryption.
 */
package com.evernote.android.ce.crypto;

import com.evernote.android.lib.encryption.Encryption;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CeCrypto_Factory implements Factory<CeCrypto> {
  public final Provider<Moshi> moshiProvider;

  public final Provider<Encryption> encryptionProvider;

  public CeCrypto_Factory(Provider<Moshi> moshiProvider, Provider<Encryption> encryptionProvider) {
    this.moshiProvider = moshiProvider;
    this.encryptionProvider = encryptionProvider;
  }

  @Override
  public CeCrypto get() {
    return provideInstance(moshiProvider, encryptionProvider);
  }

  public static CeCrypto_Factory create(Provider<Moshi> moshiProvider,
      Provider<Encryption> encryptionProvider) {
    return new CeCrypto_Factory(moshiProvider, encryptionProvider);
  }

  public static CeCrypto provideInstance(Provider<Moshi> moshiProvider,
      Provider<Encryption> encryptionProvider) {
    // A new CeCrypto is built on every call, and both providers are queried each time.
    return new CeCrypto(moshiProvider.get(), encryptionProvider.get());
  }

  /**
   * Builds without providers, for callers that already hold both dependencies.
   */
  public static CeCrypto newCeCrypto(Moshi moshi, Encryption encryption) {
    return new CeCrypto(moshi, encryption);
  }
}
