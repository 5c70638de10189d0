/*
 * Dagger factory that obtains the BiometricsSubjectHolder from DeviceBiometricsModule.Companion's
 * providesFingerprintHolder$library_release method rather than by calling the holder's
 * constructor. It keeps the Companion instance and a BiometricsAuthenticator provider. get goes
 * through provideInstance, which asks the provider for an authenticator and passes it to the
 * proxy. The proxy makes the module call and rejects a null result.
 */
package com.evernote.android.ui.pinlock.biometrics;

import com.evernote.android.ui.pinlock.BiometricsSubjectHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceBiometricsModule_Companion_ProvidesFingerprintHolder$library_releaseFactory implements Factory<BiometricsSubjectHolder> {
  public final DeviceBiometricsModule.Companion module;

  // Queried once per get call, and the authenticator is resolved before the module method runs.
  public final Provider<BiometricsAuthenticator> biometricsAuthenticatorProvider;

  public DeviceBiometricsModule_Companion_ProvidesFingerprintHolder$library_releaseFactory(
      DeviceBiometricsModule.Companion module,
      Provider<BiometricsAuthenticator> biometricsAuthenticatorProvider) {
    this.module = module;
    this.biometricsAuthenticatorProvider = biometricsAuthenticatorProvider;
  }

  @Override
  public BiometricsSubjectHolder get() {
    return provideInstance(module, biometricsAuthenticatorProvider);
  }

  public static DeviceBiometricsModule_Companion_ProvidesFingerprintHolder$library_releaseFactory create(
      DeviceBiometricsModule.Companion module,
      Provider<BiometricsAuthenticator> biometricsAuthenticatorProvider) {
    return new DeviceBiometricsModule_Companion_ProvidesFingerprintHolder$library_releaseFactory(module, biometricsAuthenticatorProvider);
  }

  public static BiometricsSubjectHolder provideInstance(DeviceBiometricsModule.Companion module,
      Provider<BiometricsAuthenticator> biometricsAuthenticatorProvider) {
    return proxyProvidesFingerprintHolder$library_release(module, biometricsAuthenticatorProvider.get());
  }

  public static BiometricsSubjectHolder proxyProvidesFingerprintHolder$library_release(
      DeviceBiometricsModule.Companion instance,
      BiometricsAuthenticator biometricsAuthenticator) {
    // A null return from the module throws a NullPointerException with this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(instance.providesFingerprintHolder$library_release(biometricsAuthenticator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
