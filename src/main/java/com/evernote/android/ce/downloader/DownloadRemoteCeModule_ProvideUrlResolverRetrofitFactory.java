/*
 * Supplies a Retrofit for Dagger through the static
 * DownloadRemoteCeModule.provideUrlResolverRetrofit, holding providers for a Uri, an
 * RxJava2CallAdapterFactory, a SimpleStringBodyResponseConverter and a ForceCacheOkHttpFactory but
 * no module instance. get() passes the providers to provideInstance, which resolves them in
 * parameter order and hands the values to the module. proxyProvideUrlResolverRetrofit does the
 * same for values the caller has already resolved. A null Retrofit from the module is rejected
 * with a NullPointerException by Preconditions.checkNotNull.
 */
package com.evernote.android.ce.downloader;

import android.net.Uri;

import com.evernote.android.api.rest.converters.SimpleStringBodyResponseConverter;
import com.evernote.android.api.rest.customclient.ForceCacheOkHttpFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class DownloadRemoteCeModule_ProvideUrlResolverRetrofitFactory implements Factory<Retrofit> {
  /**
   * Provider of the Uri passed to the module as the first argument.
   */
  public final Provider<Uri> fullUriProvider;

  /**
   * Provider of the call adapter factory that lets the built Retrofit expose RxJava 2 types.
   */
  public final Provider<RxJava2CallAdapterFactory> rxJava2CallAdapterFactoryProvider;

  /**
   * Provider of the converter passed to the module as the third argument.
   */
  public final Provider<SimpleStringBodyResponseConverter> converterFactoryProvider;

  /**
   * Provider of the HTTP client factory passed to the module as the last argument.
   */
  public final Provider<ForceCacheOkHttpFactory> okHttpCreatorProvider;

  public DownloadRemoteCeModule_ProvideUrlResolverRetrofitFactory(
      Provider<Uri> fullUriProvider,
      Provider<RxJava2CallAdapterFactory> rxJava2CallAdapterFactoryProvider,
      Provider<SimpleStringBodyResponseConverter> converterFactoryProvider,
      Provider<ForceCacheOkHttpFactory> okHttpCreatorProvider) {
    this.fullUriProvider = fullUriProvider;
    this.rxJava2CallAdapterFactoryProvider = rxJava2CallAdapterFactoryProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.okHttpCreatorProvider = okHttpCreatorProvider;
  }

  @Override
  public Retrofit get() {
    // The instance path reuses the static one, so the resolution order and null check stay the
    // same for both.
    return provideInstance(fullUriProvider, rxJava2CallAdapterFactoryProvider, converterFactoryProvider, okHttpCreatorProvider);
  }

  public static DownloadRemoteCeModule_ProvideUrlResolverRetrofitFactory create(
      Provider<Uri> fullUriProvider,
      Provider<RxJava2CallAdapterFactory> rxJava2CallAdapterFactoryProvider,
      Provider<SimpleStringBodyResponseConverter> converterFactoryProvider,
      Provider<ForceCacheOkHttpFactory> okHttpCreatorProvider) {
    return new DownloadRemoteCeModule_ProvideUrlResolverRetrofitFactory(fullUriProvider, rxJava2CallAdapterFactoryProvider, converterFactoryProvider, okHttpCreatorProvider);
  }

  public static Retrofit provideInstance(Provider<Uri> fullUriProvider,
      Provider<RxJava2CallAdapterFactory> rxJava2CallAdapterFactoryProvider,
      Provider<SimpleStringBodyResponseConverter> converterFactoryProvider,
      Provider<ForceCacheOkHttpFactory> okHttpCreatorProvider) {
    // Uri, call adapter, converter and client factory are resolved in that order on every call. An
    // exception from any provider prevents the module from being called.
    return Preconditions.checkNotNull(DownloadRemoteCeModule.provideUrlResolverRetrofit(fullUriProvider.get(), rxJava2CallAdapterFactoryProvider.get(), converterFactoryProvider.get(), okHttpCreatorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Retrofit proxyProvideUrlResolverRetrofit(Uri fullUri,
      RxJava2CallAdapterFactory rxJava2CallAdapterFactory,
      SimpleStringBodyResponseConverter converterFactory,
      ForceCacheOkHttpFactory okHttpCreator) {
    // Only the module call and the null guard run here, since the caller supplies the resolved
    // values.
    return Preconditions.checkNotNull(DownloadRemoteCeModule.provideUrlResolverRetrofit(fullUri, rxJava2CallAdapterFactory, converterFactory, okHttpCreator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
