/*
 * Builds ForceCacheOkHttpFactory objects for Dagger from an Android Context supplied through an
 * injected Provider. get() reads the provider each time and constructs a new instance;
 * newForceCacheOkHttpFactory takes a Context directly for callers that already have one.
 */
package com.evernote.android.api.rest.customclient;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForceCacheOkHttpFactory_Factory implements Factory<ForceCacheOkHttpFactory> {
  public final Provider<Context> contextProvider;

  public ForceCacheOkHttpFactory_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ForceCacheOkHttpFactory get() {
    return provideInstance(contextProvider);
  }

  public static ForceCacheOkHttpFactory provideInstance(Provider<Context> contextProvider) {
    // The Context is fetched per call, so the provider's own scoping decides whether every
    // instance receives the same Context.
    return new ForceCacheOkHttpFactory(contextProvider.get());
  }

  public static ForceCacheOkHttpFactory_Factory create(Provider<Context> contextProvider) {
    return new ForceCacheOkHttpFactory_Factory(contextProvider);
  }

  public static ForceCacheOkHttpFactory newForceCacheOkHttpFactory(Context context) {
    return new ForceCacheOkHttpFactory(context);
  }
}
