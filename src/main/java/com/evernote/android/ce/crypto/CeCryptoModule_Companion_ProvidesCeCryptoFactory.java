/*
 * Supplies a CeCrypto for Dagger by calling providesCeCrypto on a held CeCryptoModule.Companion
 * instance, with a Moshi and a DefaultEncryption taken from providers. get() delegates to the
 * static provideInstance, while proxyProvidesCeCrypto accepts values that are already resolved.
 * Both paths pass the module's result through Preconditions.checkNotNull, so a null from
 * providesCeCrypto surfaces as a NullPointerException carrying the shown message instead of
 * becoming a null binding.
 */
package com.evernote.android.ce.crypto;

import com.evernote.android.lib.encryption.DefaultEncryption;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CeCryptoModule_Companion_ProvidesCeCryptoFactory implements Factory<CeCrypto> {
  /**
   * This companion instance receives every providesCeCrypto call, and the factory keeps no copy of
   * the result.
   */
  public final CeCryptoModule.Companion module;

  public final Provider<Moshi> moshiProvider;

  public final Provider<DefaultEncryption> encryptionProvider;

  public CeCryptoModule_Companion_ProvidesCeCryptoFactory(CeCryptoModule.Companion module,
      Provider<Moshi> moshiProvider, Provider<DefaultEncryption> encryptionProvider) {
    this.module = module;
    this.moshiProvider = moshiProvider;
    this.encryptionProvider = encryptionProvider;
  }

  @Override
  public CeCrypto get() {
    return provideInstance(module, moshiProvider, encryptionProvider);
  }

  public static CeCryptoModule_Companion_ProvidesCeCryptoFactory create(
      CeCryptoModule.Companion module, Provider<Moshi> moshiProvider,
      Provider<DefaultEncryption> encryptionProvider) {
    return new CeCryptoModule_Companion_ProvidesCeCryptoFactory(module, moshiProvider, encryptionProvider);
  }

  public static CeCrypto provideInstance(CeCryptoModule.Companion module,
      Provider<Moshi> moshiProvider, Provider<DefaultEncryption> encryptionProvider) {
    // moshiProvider is resolved before encryptionProvider, and both are resolved again on every
    // call.
    return Preconditions.checkNotNull(module.providesCeCrypto(moshiProvider.get(), encryptionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CeCrypto proxyProvidesCeCrypto(CeCryptoModule.Companion instance, Moshi moshi,
      DefaultEncryption encryption) {
    return Preconditions.checkNotNull(instance.providesCeCrypto(moshi, encryption), "Cannot return null from a non-@Nullable @Provides method");
  }
}
