/*
 * Supplies a Retrofit for Dagger by calling provideUrlResolverRetrofit on a held
 * DownloadRemoteCeModule.Companion. It passes four dependencies taken from providers: the full
 * Uri, an RxJava2CallAdapterFactory, a SimpleStringBodyResponseConverter and a
 * ForceCacheOkHttpFactory. get() routes through the static provideInstance, which resolves all
 * four providers in parameter order on every call and then rejects a null Retrofit with
 * Preconditions.checkNotNull. proxyProvideUrlResolverRetrofit accepts the four values already
 * resolved and applies the same null guard.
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

public final class DownloadRemoteCeModule_Companion_ProvideUrlResolverRetrofitFactory implements Factory<Retrofit> {
  public final DownloadRemoteCeModule.Companion module;

  /**
   * Provider of the Uri handed to the module together with the Retrofit components.
   */
  public final Provider<Uri> fullUriProvider;

  /**
   * Provider of the RxJava2 call adapter factory, which lets the built Retrofit return RxJava 2
   * types from service calls.
   */
  public final Provider<RxJava2CallAdapterFactory> rxJava2CallAdapterFactoryProvider;

  /**
   * Provider of the response converter passed to the module alongside the call adapter.
   */
  public final Provider<SimpleStringBodyResponseConverter> converterFactoryProvider;

  /**
   * Provider of the factory used to create the HTTP client passed to the module.
   */
  public final Provider<ForceCacheOkHttpFactory> okHttpCreatorProvider;

  public DownloadRemoteCeModule_Companion_ProvideUrlResolverRetrofitFactory(
      DownloadRemoteCeModule.Companion module, Provider<Uri> fullUriProvider,
      Provider<RxJava2CallAdapterFactory> rxJava2CallAdapterFactoryProvider,
      Provider<SimpleStringBodyResponseConverter> converterFactoryProvider,
      Provider<ForceCacheOkHttpFactory> okHttpCreatorProvider) {
    this.module = module;
    this.fullUriProvider = fullUriProvider;
    this.rxJava2CallAdapterFactoryProvider = rxJava2CallAdapterFactoryProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.okHttpCreatorProvider = okHttpCreatorProvider;
  }

  @Override
  public Retrofit get() {
    // Passes the stored module and all four providers unchanged, so get() and static callers
    // resolve dependencies identically.
    return provideInstance(module, fullUriProvider, rxJava2CallAdapterFactoryProvider, converterFactoryProvider, okHttpCreatorProvider);
  }

  public static DownloadRemoteCeModule_Companion_ProvideUrlResolverRetrofitFactory create(
      DownloadRemoteCeModule.Companion module, Provider<Uri> fullUriProvider,
      Provider<RxJava2CallAdapterFactory> rxJava2CallAdapterFactoryProvider,
      Provider<SimpleStringBodyResponseConverter> converterFactoryProvider,
      Provider<ForceCacheOkHttpFactory> okHttpCreatorProvider) {
    return new DownloadRemoteCeModule_Companion_ProvideUrlResolverRetrofitFactory(module, fullUriProvider, rxJava2CallAdapterFactoryProvider, converterFactoryProvider, okHttpCreatorProvider);
  }

  public static Retrofit provideInstance(DownloadRemoteCeModule.Companion module,
      Provider<Uri> fullUriProvider,
      Provider<RxJava2CallAdapterFactory> rxJava2CallAdapterFactoryProvider,
      Provider<SimpleStringBodyResponseConverter> converterFactoryProvider,
      Provider<ForceCacheOkHttpFactory> okHttpCreatorProvider) {
    // Resolution order follows the argument list: Uri, call adapter, converter and then HTTP
    // client factory. A failure in any provider stops the build before the module is called.
    return Preconditions.checkNotNull(module.provideUrlResolverRetrofit(fullUriProvider.get(), rxJava2CallAdapterFactoryProvider.get(), converterFactoryProvider.get(), okHttpCreatorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Retrofit proxyProvideUrlResolverRetrofit(DownloadRemoteCeModule.Companion instance,
      Uri fullUri, RxJava2CallAdapterFactory rxJava2CallAdapterFactory,
      SimpleStringBodyResponseConverter converterFactory,
      ForceCacheOkHttpFactory okHttpCreator) {
    // The caller resolved the four values, so only the module call and the null guard run here.
    return Preconditions.checkNotNull(instance.provideUrlResolverRetrofit(fullUri, rxJava2CallAdapterFactory, converterFactory, okHttpCreator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
