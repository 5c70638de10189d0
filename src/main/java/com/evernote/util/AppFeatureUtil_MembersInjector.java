/*
 * Member injector for AppFeatureUtil's single field-injected dependency, the biometrics
 * authenticator. injectMembers pulls a value from its provider, and the static setter is also
 * called directly by AppFeatureUtil_Factory.
 */
package com.evernote.util;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppFeatureUtil_MembersInjector implements MembersInjector<AppFeatureUtil> {
  public final Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider;

  public AppFeatureUtil_MembersInjector(
      Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    this.mBiometricsAuthenticatorProvider = mBiometricsAuthenticatorProvider;
  }

  @Override
  public void injectMembers(AppFeatureUtil instance) {
    injectMBiometricsAuthenticator(instance, mBiometricsAuthenticatorProvider.get());
  }

  public static MembersInjector<AppFeatureUtil> create(
      Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    return new AppFeatureUtil_MembersInjector(mBiometricsAuthenticatorProvider);
  }

  /**
   * Writes the field directly, replacing any earlier value.
   */
  public static void injectMBiometricsAuthenticator(AppFeatureUtil instance,
      BiometricsAuthenticator mBiometricsAuthenticator) {
    instance.mBiometricsAuthenticator = mBiometricsAuthenticator;
  }
}
