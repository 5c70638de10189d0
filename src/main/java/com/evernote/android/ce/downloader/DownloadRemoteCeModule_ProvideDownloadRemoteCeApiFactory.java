/*
 * Supplies a DownloadRemoteCeApi for Dagger through the static
 * DownloadRemoteCeModule.provideDownloadRemoteCeApi, so it needs only a Retrofit provider and no
 * module instance. get() and provideInstance resolve the Retrofit on each call, and
 * proxyProvideDownloadRemoteCeApi accepts one directly. A null API from the module becomes a
 * NullPointerException through Preconditions.checkNotNull.
 */
package com.evernote.android.ce.downloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DownloadRemoteCeModule_ProvideDownloadRemoteCeApiFactory implements Factory<DownloadRemoteCeApi> {
  /**
   * Stored as a provider so the Retrofit is looked up when an API object is requested, not when
   * the factory is built.
   */
  public final Provider<Retrofit> retrofitProvider;

  public DownloadRemoteCeModule_ProvideDownloadRemoteCeApiFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DownloadRemoteCeApi get() {
    return provideInstance(retrofitProvider);
  }

  public static DownloadRemoteCeModule_ProvideDownloadRemoteCeApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new DownloadRemoteCeModule_ProvideDownloadRemoteCeApiFactory(retrofitProvider);
  }

  public static DownloadRemoteCeApi provideInstance(Provider<Retrofit> retrofitProvider) {
    // Each call resolves the Retrofit again and asks the module for a fresh API object.
    return Preconditions.checkNotNull(DownloadRemoteCeModule.provideDownloadRemoteCeApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DownloadRemoteCeApi proxyProvideDownloadRemoteCeApi(Retrofit retrofit) {
    return Preconditions.checkNotNull(DownloadRemoteCeModule.provideDownloadRemoteCeApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
