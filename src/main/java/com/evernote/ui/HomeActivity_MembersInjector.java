/*
 * Sets HomeActivity's mResolver field from a provider. injectMembers fetches a resolver with get()
 * on each call, while the static injectMResolver assigns an instance it is given.
 */
package com.evernote.ui;

import com.evernote.android.firebase.GooglePlayServicesResolver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  public final Provider<GooglePlayServicesResolver> mResolverProvider;

  public HomeActivity_MembersInjector(Provider<GooglePlayServicesResolver> mResolverProvider) {
    this.mResolverProvider = mResolverProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<GooglePlayServicesResolver> mResolverProvider) {
    return new HomeActivity_MembersInjector(mResolverProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    injectMResolver(instance, mResolverProvider.get());
  }

  public static void injectMResolver(HomeActivity instance,
      GooglePlayServicesResolver mResolver) {
    // The assignment writes the field directly, so mResolver has to stay reachable from this
    // package.
    instance.mResolver = mResolver;
  }
}
