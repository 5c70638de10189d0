/*
 * Provides a BiometricsPreferenceInterface for the dependency graph: get, create, provideInstance
 * and the proxy all lead either to the shared INSTANCE or to
 * BiometricsPreferenceModule.providePinLockFingerprintEnabledValue. No value is cached, so every
 * get() asks the module again. If the module returns null, Preconditions.checkNotNull throws a
 * NullPointerException carrying the given message instead of passing the null on.
 */
package com.evernote.ui.pinlock.biometrics;

import com.evernote.android.ui.pinlock.biometrics.BiometricsPreferenceInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory implements Factory<BiometricsPreferenceInterface> {
  // The factory holds no state, so this single instance serves every caller.
  public static final BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory INSTANCE = new BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory();

  @Override
  public BiometricsPreferenceInterface get() {
    return provideInstance();
  }

  public static BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory create() {
    return INSTANCE;
  }

  public static BiometricsPreferenceInterface provideInstance() {
    return proxyProvidePinLockFingerprintEnabledValue();
  }

  public static BiometricsPreferenceInterface proxyProvidePinLockFingerprintEnabledValue() {
    // The @JvmStatic companion method is a static method of the module class.
    return Preconditions.checkNotNull(BiometricsPreferenceModule.providePinLockFingerprintEnabledValue(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
