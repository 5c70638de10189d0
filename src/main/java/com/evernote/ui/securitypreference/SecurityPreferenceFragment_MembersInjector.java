/*
 * Sets a SecurityPreferenceFragment's biometrics authenticator from a provider held since
 * construction, calling get once per injectMembers call; create is an equivalent factory, and the
 * static setter can assign the field on its own.
 */
package com.evernote.ui.securitypreference;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SecurityPreferenceFragment_MembersInjector
    implements MembersInjector<SecurityPreferenceFragment> {
  public final Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider;

  public SecurityPreferenceFragment_MembersInjector(
      Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    this.mBiometricsAuthenticatorProvider = mBiometricsAuthenticatorProvider;
  }

  public static MembersInjector<SecurityPreferenceFragment> create(
      Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    return new SecurityPreferenceFragment_MembersInjector(mBiometricsAuthenticatorProvider);
  }

  @Override
  public void injectMembers(SecurityPreferenceFragment instance) {
    injectMBiometricsAuthenticator(instance, mBiometricsAuthenticatorProvider.get());
  }

  /**
   * Assigns the field directly; this must happen before the fragment's listeners or onResume use
   * the authenticator.
   */
  public static void injectMBiometricsAuthenticator(
      SecurityPreferenceFragment instance, BiometricsAuthenticator mBiometricsAuthenticator) {
    instance.mBiometricsAuthenticator = mBiometricsAuthenticator;
  }
}
