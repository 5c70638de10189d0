/*
 * Dagger factory that supplies the CryptoObjectFactory for the platform BiometricPrompt API from
 * the static DeviceBiometricsModule.providesCryptoFactoryObject method. It needs no dependencies
 * or state, so one shared INSTANCE serves every caller and create returns it.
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
public final class DeviceBiometricsModule_ProvidesCryptoFactoryObjectFactory implements Factory<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> {
  public static final DeviceBiometricsModule_ProvidesCryptoFactoryObjectFactory INSTANCE = new DeviceBiometricsModule_ProvidesCryptoFactoryObjectFactory();

  @Override
  public BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> get() {
    return provideInstance();
  }

  public static DeviceBiometricsModule_ProvidesCryptoFactoryObjectFactory create() {
    return INSTANCE;
  }

  public static BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> provideInstance(
      ) {
    return proxyProvidesCryptoFactoryObject();
  }

  public static BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> proxyProvidesCryptoFactoryObject(
      ) {
    // The factory object is shared, but each get calls the module method again. A null result
    // throws a NullPointerException with this message.
    return Preconditions.checkNotNull(DeviceBiometricsModule.providesCryptoFactoryObject(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
