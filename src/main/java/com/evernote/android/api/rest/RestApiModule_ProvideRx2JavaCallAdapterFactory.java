/*
 * Exposes RestApiModule.provideRx2JavaCallAdapter as a dependency-free Dagger Factory for
 * Retrofit's RxJava2CallAdapterFactory. create() hands back the one static INSTANCE rather than a
 * new factory. Each get() calls the module method again and rejects a null result with an
 * exception.
 */
package com.evernote.android.api.rest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class RestApiModule_ProvideRx2JavaCallAdapterFactory implements Factory<RxJava2CallAdapterFactory> {
  public static final RestApiModule_ProvideRx2JavaCallAdapterFactory INSTANCE = new RestApiModule_ProvideRx2JavaCallAdapterFactory();

  @Override
  public RxJava2CallAdapterFactory get() {
    return provideInstance();
  }

  public static RxJava2CallAdapterFactory provideInstance() {
    return proxyProvideRx2JavaCallAdapter();
  }

  public static RestApiModule_ProvideRx2JavaCallAdapterFactory create() {
    return INSTANCE;
  }

  public static RxJava2CallAdapterFactory proxyProvideRx2JavaCallAdapter() {
    return Preconditions.checkNotNull(RestApiModule.provideRx2JavaCallAdapter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
