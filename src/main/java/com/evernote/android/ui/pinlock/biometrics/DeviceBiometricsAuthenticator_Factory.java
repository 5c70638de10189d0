/*
 * Dagger factory that builds a DeviceBiometricsAuthenticator from a Context, a crypto object
 * factory for the platform BiometricPrompt API and a biometrics preference interface. The three
 * providers are stored once at construction. Each get call passes them to provideInstance, which
 * asks every provider for a value and calls the constructor, so each call yields a new
 * authenticator. newDeviceBiometricsAuthenticator does the same construction for callers that
 * already hold the three values.
 */
package com.evernote.android.ui.pinlock.biometrics;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceBiometricsAuthenticator_Factory implements Factory<DeviceBiometricsAuthenticator> {
  public final Provider<Context> contextProvider;

  // Typed to the framework android.hardware.biometrics and android.os classes, not the androidx
  // compat ones.
  public final Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider;

  public final Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider;

  public DeviceBiometricsAuthenticator_Factory(Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider,
      Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
    this.contextProvider = contextProvider;
    this.cryptoObjectFactoryProvider = cryptoObjectFactoryProvider;
    this.biometricsPreferenceInterfaceProvider = biometricsPreferenceInterfaceProvider;
  }

  @Override
  public DeviceBiometricsAuthenticator get() {
    return provideInstance(contextProvider, cryptoObjectFactoryProvider, biometricsPreferenceInterfaceProvider);
  }

  public static DeviceBiometricsAuthenticator_Factory create(Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider,
      Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
    return new DeviceBiometricsAuthenticator_Factory(contextProvider, cryptoObjectFactoryProvider, biometricsPreferenceInterfaceProvider);
  }

  public static DeviceBiometricsAuthenticator newDeviceBiometricsAuthenticator(Context context,
      BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> cryptoObjectFactory,
      BiometricsPreferenceInterface biometricsPreferenceInterface) {
    return new DeviceBiometricsAuthenticator(context, cryptoObjectFactory, biometricsPreferenceInterface);
  }

  public static DeviceBiometricsAuthenticator provideInstance(Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider,
      Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
    // Arguments are evaluated left to right, so the Context provider is queried first. A provider
    // that throws stops construction before later providers are asked.
    return new DeviceBiometricsAuthenticator(contextProvider.get(), cryptoObjectFactoryProvider.get(), biometricsPreferenceInterfaceProvider.get());
  }
}
