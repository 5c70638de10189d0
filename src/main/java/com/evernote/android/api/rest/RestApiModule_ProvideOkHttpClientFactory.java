/*
 * Exposes RestApiModule.provideOkHttpClient as a Dagger Factory with no dependencies, so one
 * static INSTANCE serves all callers of create(). Each get() still calls the module method again,
 * and a null result throws through Preconditions.checkNotNull.
 */
package com.evernote.android.api.rest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class RestApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  public static final RestApiModule_ProvideOkHttpClientFactory INSTANCE = new RestApiModule_ProvideOkHttpClientFactory();

  @Override
  public OkHttpClient get() {
    return provideInstance();
  }

  public static OkHttpClient provideInstance() {
    return proxyProvideOkHttpClient();
  }

  public static RestApiModule_ProvideOkHttpClientFactory create() {
    return INSTANCE;
  }

  public static OkHttpClient proxyProvideOkHttpClient() {
    return Preconditions.checkNotNull(RestApiModule.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
