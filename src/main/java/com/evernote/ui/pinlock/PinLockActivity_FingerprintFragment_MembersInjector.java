/*
 * Dagger members injector for the fingerprint fragment. It keeps a provider of the biometrics
 * subject holder, and on injectMembers it pulls one instance and writes it into the fragment's
 * mFingerprintSubjectHolder through the static helper, which can also be called directly. create
 * only wraps the constructor.
 */
package com.evernote.ui.pinlock;

import com.evernote.android.ui.pinlock.BiometricsSubjectHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PinLockActivity_FingerprintFragment_MembersInjector implements MembersInjector<PinLockActivity.FingerprintFragment> {
    private final Provider<BiometricsSubjectHolder> mFingerprintSubjectHolderProvider;

    public PinLockActivity_FingerprintFragment_MembersInjector(Provider<BiometricsSubjectHolder> provider) {
        this.mFingerprintSubjectHolderProvider = provider;
    }

    public static MembersInjector<PinLockActivity.FingerprintFragment> create(Provider<BiometricsSubjectHolder> subjectHolderProvider) {
        return new PinLockActivity_FingerprintFragment_MembersInjector(subjectHolderProvider);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(PinLockActivity.FingerprintFragment instance) {
        // Provider.get runs on every injection, so whether fragments share one holder depends on
        // how the provider is bound.
        injectMFingerprintSubjectHolder(instance, this.mFingerprintSubjectHolderProvider.get());
    }

    public static void injectMFingerprintSubjectHolder(PinLockActivity.FingerprintFragment instance, BiometricsSubjectHolder subjectHolder) {
        instance.mFingerprintSubjectHolder = subjectHolder;
    }
}
