/*
 * Dagger factory that builds a BiometricsSubjectHolder by constructor injection from a
 * BiometricsAuthenticator provider. Both get and provideInstance create a new holder on every
 * call, asking the provider each time. create only wraps the provider, and
 * newBiometricsSubjectHolder skips providers for callers that already hold an authenticator.
 */
package com.evernote.android.ui.pinlock;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BiometricsSubjectHolder_Factory implements Factory<BiometricsSubjectHolder> {
  public final Provider<BiometricsAuthenticator> deviceAuthenticatorProvider;

  public BiometricsSubjectHolder_Factory(
      Provider<BiometricsAuthenticator> deviceAuthenticatorProvider) {
    this.deviceAuthenticatorProvider = deviceAuthenticatorProvider;
  }

  @Override
  public BiometricsSubjectHolder get() {
    return provideInstance(deviceAuthenticatorProvider);
  }

  public static BiometricsSubjectHolder_Factory create(
      Provider<BiometricsAuthenticator> deviceAuthenticatorProvider) {
    return new BiometricsSubjectHolder_Factory(deviceAuthenticatorProvider);
  }

  public static BiometricsSubjectHolder newBiometricsSubjectHolder(
      BiometricsAuthenticator deviceAuthenticator) {
    return new BiometricsSubjectHolder(deviceAuthenticator);
  }

  public static BiometricsSubjectHolder provideInstance(
      Provider<BiometricsAuthenticator> deviceAuthenticatorProvider) {
    return new BiometricsSubjectHolder(deviceAuthenticatorProvider.get());
  }
}
