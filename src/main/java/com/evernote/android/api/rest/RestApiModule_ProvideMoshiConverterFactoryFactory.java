/*
 * Supplies Retrofit's MoshiConverterFactory to Dagger by passing a Moshi taken from an injected
 * Provider into RestApiModule.provideMoshiConverterFactory. Every path, whether get(),
 * provideInstance() or the proxy method, ends in that module method. Its result is checked against
 * null, so a null return throws at once instead of reaching Retrofit.
 */
package com.evernote.android.api.rest;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.converter.moshi.MoshiConverterFactory;

public final class RestApiModule_ProvideMoshiConverterFactoryFactory implements Factory<MoshiConverterFactory> {
  public final Provider<Moshi> moshiProvider;

  public RestApiModule_ProvideMoshiConverterFactoryFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public MoshiConverterFactory get() {
    return provideInstance(moshiProvider);
  }

  public static MoshiConverterFactory provideInstance(Provider<Moshi> moshiProvider) {
    // The Moshi instance is fetched on each call, and whether it is shared depends on how the
    // supplied provider is scoped.
    return proxyProvideMoshiConverterFactory(moshiProvider.get());
  }

  public static RestApiModule_ProvideMoshiConverterFactoryFactory create(
      Provider<Moshi> moshiProvider) {
    return new RestApiModule_ProvideMoshiConverterFactoryFactory(moshiProvider);
  }

  public static MoshiConverterFactory proxyProvideMoshiConverterFactory(Moshi moshi) {
    return Preconditions.checkNotNull(RestApiModule.provideMoshiConverterFactory(moshi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
