/*
 * Supplies a CeCrypto for Dagger through the static CeCryptoModule.providesCeCrypto, so unlike the
 * companion-based factory it holds no module instance, only a Moshi provider and a
 * DefaultEncryption provider. get() resolves both providers through provideInstance, and
 * proxyProvidesCeCrypto takes ready values. Either path turns a null result into a
 * NullPointerException through Preconditions.checkNotNull.
 */
package com.evernote.android.ce.crypto;

import com.evernote.android.lib.encryption.DefaultEncryption;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CeCryptoModule_ProvidesCeCryptoFactory implements Factory<CeCrypto> {
  public final Provider<Moshi> moshiProvider;

  public final Provider<DefaultEncryption> encryptionProvider;

  public CeCryptoModule_ProvidesCeCryptoFactory(Provider<Moshi> moshiProvider,
      Provider<DefaultEncryption> encryptionProvider) {
    this.moshiProvider = moshiProvider;
    this.encryptionProvider = encryptionProvider;
  }

  @Override
  public CeCrypto get() {
    return provideInstance(moshiProvider, encryptionProvider);
  }

  public static CeCryptoModule_ProvidesCeCryptoFactory create(Provider<Moshi> moshiProvider,
      Provider<DefaultEncryption> encryptionProvider) {
    return new CeCryptoModule_ProvidesCeCryptoFactory(moshiProvider, encryptionProvider);
  }

  public static CeCrypto provideInstance(Provider<Moshi> moshiProvider,
      Provider<DefaultEncryption> encryptionProvider) {
    // Both providers are read on each call, Moshi first, and the module method is invoked anew
    // every time.
    return Preconditions.checkNotNull(CeCryptoModule.providesCeCrypto(moshiProvider.get(), encryptionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CeCrypto proxyProvidesCeCrypto(Moshi moshi, DefaultEncryption encryption) {
    // Same null guard as provideInstance, applied to values the caller resolved itself.
    return Preconditions.checkNotNull(CeCryptoModule.providesCeCrypto(moshi, encryption), "Cannot return null from a non-@Nullable @Provides method");
  }
}
