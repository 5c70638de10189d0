/*
 * Constructs DeviceFingerprintAuthenticator objects from three dependencies: a context, a
 * crypto-object factory and a biometrics preference object. The instance form keeps one provider
 * for each dependency. On every get() it resolves them in the order context, crypto factory,
 * preferences and passes the results to the constructor, so each call returns a new authenticator.
 * The static provideInstance() does the same for providers passed in directly, and
 * newDeviceFingerprintAuthenticator skips providers entirely when the caller already holds all
 * three values.
 */
package com.evernote.android.ui.pinlock.biometrics;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceFingerprintAuthenticator_Factory implements Factory<DeviceFingerprintAuthenticator> {
    public final Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider;
    public final Provider<Context> contextProvider;
    public final Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider;

    /**
     * Parameters run context, crypto factory, preferences, unlike the field declaration order;
     * create() and provideInstance() follow this parameter order.
     */
    public DeviceFingerprintAuthenticator_Factory(Provider<Context> contextProvider, Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider, Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
        this.contextProvider = contextProvider;
        this.cryptoObjectFactoryProvider = cryptoObjectFactoryProvider;
        this.biometricsPreferenceInterfaceProvider = biometricsPreferenceInterfaceProvider;
    }

    public static DeviceFingerprintAuthenticator_Factory create(Provider<Context> contextProvider, Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider, Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
        return new DeviceFingerprintAuthenticator_Factory(contextProvider, cryptoObjectFactoryProvider, biometricsPreferenceInterfaceProvider);
    }

    public static DeviceFingerprintAuthenticator provideInstance(Provider<Context> contextProvider, Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>> cryptoObjectFactoryProvider, Provider<BiometricsPreferenceInterface> biometricsPreferenceInterfaceProvider) {
        // Each provider's get() runs here, left to right. Nothing is kept between calls, so a
        // second call resolves all three again.
        return new DeviceFingerprintAuthenticator(contextProvider.get(), cryptoObjectFactoryProvider.get(), biometricsPreferenceInterfaceProvider.get());
    }

    public DeviceFingerprintAuthenticator get() {
        return provideInstance(this.contextProvider, this.cryptoObjectFactoryProvider, this.biometricsPreferenceInterfaceProvider);
    }

    /**
     * Same construction without providers, for callers that already hold the three dependencies.
     */
    public static DeviceFingerprintAuthenticator newDeviceFingerprintAuthenticator(Context context, BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> cryptoObjectFactory, BiometricsPreferenceInterface biometricsPreferenceInterface) {
        return new DeviceFingerprintAuthenticator(context, cryptoObjectFactory, biometricsPreferenceInterface);
    }
}
