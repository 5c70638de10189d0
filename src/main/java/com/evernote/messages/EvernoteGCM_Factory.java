/*
 * Dagger factory that builds EvernoteGCM, taking a GooglePlayServicesResolver from its provider on
 * each get(); the static helpers create the factory or build an instance from a resolver directly.
 */
package com.evernote.messages;

import com.evernote.android.firebase.GooglePlayServicesResolver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EvernoteGCM_Factory implements Factory<EvernoteGCM> {
  public final Provider<GooglePlayServicesResolver> resolverProvider;

  public EvernoteGCM_Factory(Provider<GooglePlayServicesResolver> resolverProvider) {
    this.resolverProvider = resolverProvider;
  }

  @Override
  public EvernoteGCM get() {
    // Each call builds a new instance; this factory keeps no cache of its own.
    return provideInstance(resolverProvider);
  }

  public static EvernoteGCM provideInstance(Provider<GooglePlayServicesResolver> resolverProvider) {
    return new EvernoteGCM(resolverProvider.get());
  }

  public static EvernoteGCM_Factory create(Provider<GooglePlayServicesResolver> resolverProvider) {
    return new EvernoteGCM_Factory(resolverProvider);
  }

  public static EvernoteGCM newEvernoteGCM(GooglePlayServicesResolver resolver) {
    return new EvernoteGCM(resolver);
  }
}
