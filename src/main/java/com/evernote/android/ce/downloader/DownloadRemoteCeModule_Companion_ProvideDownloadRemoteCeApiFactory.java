/*
 * Supplies a DownloadRemoteCeApi for Dagger by handing a Retrofit from its provider to
 * provideDownloadRemoteCeApi on a held DownloadRemoteCeModule.Companion. get() and the static
 * provideInstance follow that path, and proxyProvideDownloadRemoteCeApi accepts an already
 * resolved Retrofit. Both check the result with Preconditions.checkNotNull, so a null API object
 * fails right away with a NullPointerException.
 */
package com.evernote.android.ce.downloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DownloadRemoteCeModule_Companion_ProvideDownloadRemoteCeApiFactory implements Factory<DownloadRemoteCeApi> {
  /**
   * The companion instance on which provideDownloadRemoteCeApi is called for each request.
   */
  public final DownloadRemoteCeModule.Companion module;

  public final Provider<Retrofit> retrofitProvider;

  public DownloadRemoteCeModule_Companion_ProvideDownloadRemoteCeApiFactory(
      DownloadRemoteCeModule.Companion module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DownloadRemoteCeApi get() {
    return provideInstance(module, retrofitProvider);
  }

  public static DownloadRemoteCeModule_Companion_ProvideDownloadRemoteCeApiFactory create(
      DownloadRemoteCeModule.Companion module, Provider<Retrofit> retrofitProvider) {
    return new DownloadRemoteCeModule_Companion_ProvideDownloadRemoteCeApiFactory(module, retrofitProvider);
  }

  public static DownloadRemoteCeApi provideInstance(DownloadRemoteCeModule.Companion module,
      Provider<Retrofit> retrofitProvider) {
    // The Retrofit provider is resolved on every call, so any reuse of the Retrofit depends on
    // that provider's own binding.
    return Preconditions.checkNotNull(module.provideDownloadRemoteCeApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DownloadRemoteCeApi proxyProvideDownloadRemoteCeApi(
      DownloadRemoteCeModule.Companion instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideDownloadRemoteCeApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
