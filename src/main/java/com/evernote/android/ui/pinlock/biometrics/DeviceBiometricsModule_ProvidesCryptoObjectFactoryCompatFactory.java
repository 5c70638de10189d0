/*
 * Supplies the crypto-object factory used for fingerprint authentication through one shared,
 * stateless factory object. Both create() and the public INSTANCE hand out that object, get() goes
 * through provideInstance() to the proxy, and the proxy calls the module's static provider method.
 * A null result from that method ends in a NullPointerException carrying the given message.
 */
package com.evernote.android.ui.pinlock.biometrics;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceBiometricsModule_ProvidesCryptoObjectFactoryCompatFactory implements Factory<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>> {
    /**
     * Holds no state, so one object serves every caller and create() never allocates.
     */
    public static final DeviceBiometricsModule_ProvidesCryptoObjectFactoryCompatFactory INSTANCE = new DeviceBiometricsModule_ProvidesCryptoObjectFactoryCompatFactory();

    public static DeviceBiometricsModule_ProvidesCryptoObjectFactoryCompatFactory create() {
        return INSTANCE;
    }

    public static BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> proxyProvidesCryptoObjectFactoryCompat() {
        return Preconditions.checkNotNull(DeviceBiometricsModule.providesCryptoObjectFactoryCompat(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> get() {
        return provideInstance();
    }

    public static BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> provideInstance() {
        return proxyProvidesCryptoObjectFactoryCompat();
    }
}
