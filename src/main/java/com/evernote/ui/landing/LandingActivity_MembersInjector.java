/*
 * Fills three fields of a LandingActivity from javax.inject Providers, following Dagger's
 * MembersInjector contract. create() or the constructor keeps the providers. injectMembers() asks
 * each provider for a value and writes it into the instance. The static inject methods each set
 * one field, so the instance fields must not be private.
 */
package com.evernote.ui.landing;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.android.plurals.Plurr;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LandingActivity_MembersInjector implements MembersInjector<LandingActivity> {
  public final Provider<Plurr> mPlurrProvider;

  public final Provider<ReleaseType> mReleaseTypeProvider;

  public final Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider;

  public LandingActivity_MembersInjector(
      Provider<Plurr> mPlurrProvider,
      Provider<ReleaseType> mReleaseTypeProvider,
      Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider) {
    this.mPlurrProvider = mPlurrProvider;
    this.mReleaseTypeProvider = mReleaseTypeProvider;
    this.mPlayServicesResolverProvider = mPlayServicesResolverProvider;
  }

  public static MembersInjector<LandingActivity> create(
      Provider<Plurr> mPlurrProvider,
      Provider<ReleaseType> mReleaseTypeProvider,
      Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider) {
    return new LandingActivity_MembersInjector(
        mPlurrProvider, mReleaseTypeProvider, mPlayServicesResolverProvider);
  }

  @Override
  public void injectMembers(LandingActivity instance) {
    // get() is called on every injectMembers call, so whether instances are shared depends on each
    // provider's scope.
    injectMPlurr(instance, mPlurrProvider.get());
    injectMReleaseType(instance, mReleaseTypeProvider.get());
    injectMPlayServicesResolver(instance, mPlayServicesResolverProvider.get());
  }

  public static void injectMPlurr(LandingActivity instance, Plurr mPlurr) {
    instance.mPlurr = mPlurr;
  }

  public static void injectMReleaseType(LandingActivity instance,
      ReleaseType mReleaseType) {
    instance.mReleaseType = mReleaseType;
  }

  public static void injectMPlayServicesResolver(LandingActivity instance,
      GooglePlayServicesResolver mPlayServicesResolver) {
    instance.mPlayServicesResolver = mPlayServicesResolver;
  }
}
