/*
 * Dagger members injector for the pin lock activity. It fills four fields from providers, one
 * value per provider per call. The Plurr, release type and Play Services resolver fields are
 * written through the landing activity injector's static helpers. The biometrics authenticator is
 * written through this class's own static helper.
 */
package com.evernote.ui.pinlock;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.ui.landing.LandingActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PinLockActivity_MembersInjector implements MembersInjector<PinLockActivity> {
    private final Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider;
    private final Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider;
    private final Provider<Plurr> mPlurrProvider;
    private final Provider<ReleaseType> mReleaseTypeProvider;

    /**
     * The parameter order here is plurr, release type, resolver, authenticator, which is not the
     * field declaration order; create takes the same order, so callers must pass the providers
     * positionally in that sequence.
     */
    public PinLockActivity_MembersInjector(Provider<Plurr> plurr, Provider<ReleaseType> releaseType, Provider<GooglePlayServicesResolver> playServicesResolver, Provider<BiometricsAuthenticator> biometricsAuthenticator) {
        this.mPlurrProvider = plurr;
        this.mReleaseTypeProvider = releaseType;
        this.mPlayServicesResolverProvider = playServicesResolver;
        this.mBiometricsAuthenticatorProvider = biometricsAuthenticator;
    }

    public static MembersInjector<PinLockActivity> create(Provider<Plurr> plurr, Provider<ReleaseType> releaseType, Provider<GooglePlayServicesResolver> playServicesResolver, Provider<BiometricsAuthenticator> biometricsAuthenticator) {
        return new PinLockActivity_MembersInjector(plurr, releaseType, playServicesResolver, biometricsAuthenticator);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(PinLockActivity instance) {
        // The three fields shared with the landing activity injector are set before the
        // pin-lock-specific authenticator.
        LandingActivity_MembersInjector.injectMPlurr(instance, this.mPlurrProvider.get());
        LandingActivity_MembersInjector.injectMReleaseType(instance, this.mReleaseTypeProvider.get());
        LandingActivity_MembersInjector.injectMPlayServicesResolver(instance, this.mPlayServicesResolverProvider.get());
        injectMBiometricsAuthenticator(instance, this.mBiometricsAuthenticatorProvider.get());
    }

    /**
     * This is static so other injectors or tests can set the authenticator without a provider.
     */
    public static void injectMBiometricsAuthenticator(PinLockActivity instance, BiometricsAuthenticator biometricsAuthenticator) {
        instance.mBiometricsAuthenticator = biometricsAuthenticator;
    }
}
