/*
 * Wires biometric authentication into Dagger. It picks an authenticator by the running SDK level
 * and supplies singleton crypto-object factories for both the BiometricPrompt path and the
 * fingerprint-compat path. It also wraps the chosen authenticator in a singleton
 * BiometricsSubjectHolder. Dagger builds both factories, passes them to the authenticator
 * provider, and hands that result to the holder provider.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.annotation.TargetApi
import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.hardware.biometrics.BiometricPrompt.CryptoObject
import android.os.Build
import android.os.CancellationSignal
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.evernote.android.ui.pinlock.BiometricsSubjectHolder
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Module for [BiometricsAuthenticator] and CryptoObject creation. To use it, the module needs to be added
 * to the application component.
 *
 * Provides a [BiometricsAuthenticator] matching the devices sdk. For sdk >= 28
 * the [DeviceBiometricsAuthenticator] is created, otherwise the [DeviceFingerprintAuthenticator]
 * using the [BiometricPrompt]-less fingerprint API is used.
 */
@Module
@TargetApi(Build.VERSION_CODES.P)
abstract class DeviceBiometricsModule {
    /**
     * Declaring the providers in an annotated companion with JvmStatic lets Dagger call them
     * statically, so the abstract module is never instantiated.
     */
    @Module
    companion object {
        @Provides
        @JvmStatic
        @TargetApi(Build.VERSION_CODES.P)
        fun provideDeviceFingerprintAuthenticator(
            context: Context,
            cryptoObjectFactory: BaseBiometricsAuthenticator.CryptoObjectFactory<CryptoObject, CancellationSignal>,
            cryptoObjectFactoryCompat: BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>,
            biometricsPreferenceInterface: BiometricsPreferenceInterface
        ): BiometricsAuthenticator {
            // Both factories are injected whatever the branch, so each is created even though only
            // one is used. TargetApi only silences lint; this runtime check keeps the API 28 class
            // from being built on older devices.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DeviceBiometricsAuthenticator(context, cryptoObjectFactory, biometricsPreferenceInterface)
            } else {
                // On SDK 27 or lower, authentication runs through the compat fingerprint API and
                // its own factory.
                DeviceFingerprintAuthenticator(context, cryptoObjectFactoryCompat, biometricsPreferenceInterface)
            }
        }

        /**
         * Singleton scope means every injection point shares one factory instance.
         */
        @Provides
        @JvmStatic
        @Singleton
        fun providesCryptoFactoryObject(): BaseBiometricsAuthenticator.CryptoObjectFactory<CryptoObject, CancellationSignal> =
            DeviceBiometricsAuthenticator.DefaultCryptoObjectFactory()

        @Provides
        @JvmStatic
        @Singleton
        fun providesCryptoObjectFactoryCompat(): BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject,
                androidx.core.os.CancellationSignal> = DeviceFingerprintAuthenticator.DefaultCryptoObjectFactory()

        /**
         * The authenticator provider is unscoped, so this singleton holder keeps the one
         * authenticator it was given for the component's lifetime.
         */
        @Provides
        @Singleton
        @JvmStatic
        @JvmName("providesFingerprintHolder\$library_release")
        internal fun providesFingerprintHolder(
            biometricsAuthenticator: BiometricsAuthenticator
        ): BiometricsSubjectHolder = BiometricsSubjectHolder(biometricsAuthenticator)
    }
}
