/*
 * Builds GooglePlayServicesResolver objects from a Context provider and a GoogleApiAvailability
 * provider. get() goes through provideInstance, which asks both providers for values and
 * constructs a new resolver on each call; create wraps providers into a factory, and
 * newGooglePlayServicesResolver builds one directly from resolved values.
 */
package com.evernote.android.firebase;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GooglePlayServicesResolver_Factory implements Factory<GooglePlayServicesResolver> {
  public final Provider<Context> contextProvider;

  public final Provider<GoogleApiAvailability> googleApiAvailabilityProvider;

  public GooglePlayServicesResolver_Factory(Provider<Context> contextProvider,
      Provider<GoogleApiAvailability> googleApiAvailabilityProvider) {
    this.contextProvider = contextProvider;
    this.googleApiAvailabilityProvider = googleApiAvailabilityProvider;
  }

  @Override
  public GooglePlayServicesResolver get() {
    return provideInstance(contextProvider, googleApiAvailabilityProvider);
  }

  public static GooglePlayServicesResolver provideInstance(
      Provider<Context> contextProvider,
      Provider<GoogleApiAvailability> googleApiAvailabilityProvider) {
    // Context goes first and GoogleApiAvailability second, matching the constructor's parameter
    // order; swapping the two providers would not compile, since their types differ.
    return new GooglePlayServicesResolver(contextProvider.get(), googleApiAvailabilityProvider.get());
  }

  public static GooglePlayServicesResolver_Factory create(
      Provider<Context> contextProvider,
      Provider<GoogleApiAvailability> googleApiAvailabilityProvider) {
    return new GooglePlayServicesResolver_Factory(contextProvider, googleApiAvailabilityProvider);
  }

  /**
   * Takes resolved values, so no provider is consulted and nothing is deferred.
   */
  public static GooglePlayServicesResolver newGooglePlayServicesResolver(Context context,
      GoogleApiAvailability googleApiAvailability) {
    return new GooglePlayServicesResolver(context, googleApiAvailability);
  }
}
