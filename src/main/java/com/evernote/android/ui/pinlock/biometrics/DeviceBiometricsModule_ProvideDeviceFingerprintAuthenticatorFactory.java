/*
 * Dagger factory that obtains a BiometricsAuthenticator from the static
 * DeviceBiometricsModule.provideDeviceFingerprintAuthenticator method, so unlike the
 * Companion-based factory it holds no module instance. It keeps four providers: a Context, crypto
 * object factories for the platform BiometricPrompt API and for the androidx
 * FingerprintManagerCompat API, and a preference interface. get passes them to provideInstance,
 * which resolves each one and calls the proxy. The proxy invokes the module method and rejects a
 * null result.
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
public final class DeviceBiometricsModule_ProvideDeviceFingerprintAuthenticatorFactory implements Factory<BiometricsAuthenticator> {
  public final Provider<Context> contextProvider;

  public final Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider;

  // Paired with androidx.core.os.CancellationSignal, while cryptoObjectFactoryProvider uses
  // android.os.CancellationSignal. The two are different types and cannot be swapped.
  public final Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> cryptoObjectFactoryCompatProvider;

  public final Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider;

  public DeviceBiometricsModule_ProvideDeviceFingerprintAuthenticatorFactory(
      Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> cryptoObjectFactoryCompatProvider,
      Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
    this.contextProvider = contextProvider;
    this.cryptoObjectFactoryProvider = cryptoObjectFactoryProvider;
    this.cryptoObjectFactoryCompatProvider = cryptoObjectFactoryCompatProvider;
    this.biometricsPreferenceInterfaceProvider = biometricsPreferenceInterfaceProvider;
  }

  @Override
  public BiometricsAuthenticator get() {
    return provideInstance(contextProvider, cryptoObjectFactoryProvider, cryptoObjectFactoryCompatProvider, biometricsPreferenceInterfaceProvider);
  }

  // Equivalent to the constructor; no provider is resolved until get is called.
  public static DeviceBiometricsModule_ProvideDeviceFingerprintAuthenticatorFactory create(
      Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> cryptoObjectFactoryCompatProvider,
      Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
    return new DeviceBiometricsModule_ProvideDeviceFingerprintAuthenticatorFactory(contextProvider, cryptoObjectFactoryProvider, cryptoObjectFactoryCompatProvider, biometricsPreferenceInterfaceProvider);
  }

  public static BiometricsAuthenticator provideInstance(Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> cryptoObjectFactoryCompatProvider,
      Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
    // Each call resolves all four providers, left to right, before the module runs. A provider
    // that throws stops the call, and later providers are not asked.
    return proxyProvideDeviceFingerprintAuthenticator(contextProvider.get(), cryptoObjectFactoryProvider.get(), cryptoObjectFactoryCompatProvider.get(), biometricsPreferenceInterfaceProvider.get());
  }

  // Callers already holding the four values can use this to skip the providers and go straight to
  // the module method.
  public static BiometricsAuthenticator proxyProvideDeviceFingerprintAuthenticator(Context context,
      BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> cryptoObjectFactory,
      BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal> cryptoObjectFactoryCompat,
      BiometricsPreferenceInterface biometricsPreferenceInterface) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null. Otherwise the result is returned as is, with no caching, so each get calls the
    // module again.
    return Preconditions.checkNotNull(DeviceBiometricsModule.provideDeviceFingerprintAuthenticator(context, cryptoObjectFactory, cryptoObjectFactoryCompat, biometricsPreferenceInterface), "Cannot return null from a non-@Nullable @Provides method");
  }
}
