/*
 * Builds the biometrics subject holder from an authenticator. Each get() pulls an authenticator
 * from the stored provider and passes it to the module's static provider method. A null result
 * from that method throws a NullPointerException. Nothing is cached here, so every get() asks the
 * provider again and calls the module again.
 */
package com.evernote.android.ui.pinlock.biometrics;

import com.evernote.android.ui.pinlock.BiometricsSubjectHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceBiometricsModule_ProvidesFingerprintHolder$library_releaseFactory implements Factory<BiometricsSubjectHolder> {
    public final Provider<BiometricsAuthenticator> biometricsAuthenticatorProvider;

    public DeviceBiometricsModule_ProvidesFingerprintHolder$library_releaseFactory(Provider<BiometricsAuthenticator> biometricsAuthenticatorProvider) {
        this.biometricsAuthenticatorProvider = biometricsAuthenticatorProvider;
    }

    public static DeviceBiometricsModule_ProvidesFingerprintHolder$library_releaseFactory create(Provider<BiometricsAuthenticator> biometricsAuthenticatorProvider) {
        return new DeviceBiometricsModule_ProvidesFingerprintHolder$library_releaseFactory(biometricsAuthenticatorProvider);
    }

    public static BiometricsSubjectHolder proxyProvidesFingerprintHolder$library_release(BiometricsAuthenticator biometricsAuthenticator) {
        return Preconditions.checkNotNull(DeviceBiometricsModule.providesFingerprintHolder$library_release(biometricsAuthenticator), "Cannot return null from a non-@Nullable @Provides method");
    }

    public BiometricsSubjectHolder get() {
        return provideInstance(this.biometricsAuthenticatorProvider);
    }

    public static BiometricsSubjectHolder provideInstance(Provider<BiometricsAuthenticator> provider) {
        // The provider is read first, so any failure in producing the authenticator surfaces
        // before the module method runs.
        return proxyProvidesFingerprintHolder$library_release(provider.get());
    }
}
