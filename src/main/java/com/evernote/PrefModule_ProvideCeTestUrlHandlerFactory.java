/*
 * Supplies a RemoteCeUrlHandler from the static PrefModule provider. It needs no module instance,
 * so create always returns the single shared INSTANCE. Each get still calls the provider anew.
 */
package com.evernote;

import com.evernote.android.ce.downloader.RemoteCeUrlHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrefModule_ProvideCeTestUrlHandlerFactory implements Factory<RemoteCeUrlHandler> {
  public static final PrefModule_ProvideCeTestUrlHandlerFactory INSTANCE = new PrefModule_ProvideCeTestUrlHandlerFactory();

  @Override
  public RemoteCeUrlHandler get() {
    return provideInstance();
  }

  public static PrefModule_ProvideCeTestUrlHandlerFactory create() {
    return INSTANCE;
  }

  public static RemoteCeUrlHandler provideInstance() {
    return proxyProvideCeTestUrlHandler();
  }

  public static RemoteCeUrlHandler proxyProvideCeTestUrlHandler() {
    // A null result throws a NullPointerException with this message.
    return Preconditions.checkNotNull(PrefModule.provideCeTestUrlHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
