/*
 * Dagger factory that obtains a BiometricsAuthenticator by calling
 * provideDeviceFingerprintAuthenticator on a DeviceBiometricsModule.Companion instance. It holds
 * that instance plus four providers: a Context, crypto object factories for both the platform
 * BiometricPrompt API and the androidx FingerprintManagerCompat API, and a preference interface.
 * get goes through provideInstance, which resolves every provider and hands the values to the
 * proxy method. The proxy calls the module and rejects a null result. Which authenticator comes
 * back is decided inside the module method.
 */
package com.evernote.android.ui.pinlock.biometrics;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceBiometricsModule_Companion_ProvideDeviceFingerprintAuthenticatorFactory implements Factory<BiometricsAuthenticator> {
  // DeviceBiometricsModule_ProvideDeviceFingerprintAuthenticatorFactory calls a static method
  // instead. This factory needs the Companion object to make the call, and dereferences it on
  // every get.
  public final DeviceBiometricsModule.Companion module;

  public final Provider<Context> contextProvider;

  public final Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider;

  // Note the two CancellationSignal types: this one is androidx.core.os, while
  // cryptoObjectFactoryProvider uses android.os, so the two providers cannot be swapped.
  public final Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> cryptoObjectFactoryCompatProvider;

  public final Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider;

  public DeviceBiometricsModule_Companion_ProvideDeviceFingerprintAuthenticatorFactory(
      DeviceBiometricsModule.Companion module, Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> cryptoObjectFactoryCompatProvider,
      Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cryptoObjectFactoryProvider = cryptoObjectFactoryProvider;
    this.cryptoObjectFactoryCompatProvider = cryptoObjectFactoryCompatProvider;
    this.biometricsPreferenceInterfaceProvider = biometricsPreferenceInterfaceProvider;
  }

  @Override
  public BiometricsAuthenticator get() {
    return provideInstance(module, contextProvider, cryptoObjectFactoryProvider, cryptoObjectFactoryCompatProvider, biometricsPreferenceInterfaceProvider);
  }

  // create is equivalent to the constructor. It only stores references and resolves nothing until
  // get is called.
  public static DeviceBiometricsModule_Companion_ProvideDeviceFingerprintAuthenticatorFactory create(
      DeviceBiometricsModule.Companion module, Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> cryptoObjectFactoryCompatProvider,
      Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
    return new DeviceBiometricsModule_Companion_ProvideDeviceFingerprintAuthenticatorFactory(module, contextProvider, cryptoObjectFactoryProvider, cryptoObjectFactoryCompatProvider, biometricsPreferenceInterfaceProvider);
  }

  public static BiometricsAuthenticator provideInstance(DeviceBiometricsModule.Companion module,
      Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> cryptoObjectFactoryCompatProvider,
      Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
    // All four providers are queried on every call, left to right, even if the module ends up
    // using only some of the values.
    return proxyProvideDeviceFingerprintAuthenticator(module, contextProvider.get(), cryptoObjectFactoryProvider.get(), cryptoObjectFactoryCompatProvider.get(), biometricsPreferenceInterfaceProvider.get());
  }

  public static BiometricsAuthenticator proxyProvideDeviceFingerprintAuthenticator(
      DeviceBiometricsModule.Companion instance, Context context,
      BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> cryptoObjectFactory,
      BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal> cryptoObjectFactoryCompat,
      BiometricsPreferenceInterface biometricsPreferenceInterface) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null, because the binding is not marked nullable. A non-null result is passed
    // through unchanged.
    return Preconditions.checkNotNull(instance.provideDeviceFingerprintAuthenticator(context, cryptoObjectFactory, cryptoObjectFactoryCompat, biometricsPreferenceInterface), "Cannot return null from a non-@Nullable @Provides method");
  }
}
