/*
 * Dagger factory that supplies the CryptoObjectFactory for the androidx FingerprintManagerCompat
 * API, paired with androidx.core.os.CancellationSignal. It gets the factory by calling
 * providesCryptoObjectFactoryCompat on a stored DeviceBiometricsModule.Companion. With no
 * dependencies, get forwards through provideInstance to the proxy, which calls the module and
 * rejects null.
 */
package com.evernote.android.ui.pinlock.biometrics;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceBiometricsModule_Companion_ProvidesCryptoObjectFactoryCompatFactory implements Factory<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>> {
  // Dereferenced on every get, so it must not be null.
  public final DeviceBiometricsModule.Companion module;

  public DeviceBiometricsModule_Companion_ProvidesCryptoObjectFactoryCompatFactory(
      DeviceBiometricsModule.Companion module) {
    this.module = module;
  }

  @Override
  public BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> get() {
    return provideInstance(module);
  }

  public static DeviceBiometricsModule_Companion_ProvidesCryptoObjectFactoryCompatFactory create(
      DeviceBiometricsModule.Companion module) {
    return new DeviceBiometricsModule_Companion_ProvidesCryptoObjectFactoryCompatFactory(module);
  }

  public static BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> provideInstance(
      DeviceBiometricsModule.Companion module) {
    return proxyProvidesCryptoObjectFactoryCompat(module);
  }

  public static BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> proxyProvidesCryptoObjectFactoryCompat(
      DeviceBiometricsModule.Companion instance) {
    // A null from the module becomes a NullPointerException carrying this message. Nothing is
    // cached, so each get calls the module again.
    return Preconditions.checkNotNull(instance.providesCryptoObjectFactoryCompat(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
