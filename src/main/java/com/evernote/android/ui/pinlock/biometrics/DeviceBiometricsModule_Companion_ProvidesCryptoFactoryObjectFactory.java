/*
 * Dagger factory that supplies the CryptoObjectFactory for the platform BiometricPrompt API by
 * calling providesCryptoFactoryObject on a stored DeviceBiometricsModule.Companion. It takes no
 * providers, so get simply chains through provideInstance to the proxy. The proxy calls the module
 * and turns a null result into a NullPointerException.
 */
package com.evernote.android.ui.pinlock.biometrics;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceBiometricsModule_Companion_ProvidesCryptoFactoryObjectFactory implements Factory<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> {
  // Must not be null, since the proxy dereferences it on every get.
  public final DeviceBiometricsModule.Companion module;

  public DeviceBiometricsModule_Companion_ProvidesCryptoFactoryObjectFactory(
      DeviceBiometricsModule.Companion module) {
    this.module = module;
  }

  @Override
  public BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> get() {
    return provideInstance(module);
  }

  public static DeviceBiometricsModule_Companion_ProvidesCryptoFactoryObjectFactory create(
      DeviceBiometricsModule.Companion module) {
    return new DeviceBiometricsModule_Companion_ProvidesCryptoFactoryObjectFactory(module);
  }

  public static BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> provideInstance(
      DeviceBiometricsModule.Companion module) {
    return proxyProvidesCryptoFactoryObject(module);
  }

  public static BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> proxyProvidesCryptoFactoryObject(
      DeviceBiometricsModule.Companion instance) {
    // Whether each get returns a new or a shared factory depends on the module method; nothing is
    // cached here.
    return Preconditions.checkNotNull(instance.providesCryptoFactoryObject(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
