/*
 * Supplies a RemoteCeUrlHandler to Dagger from the module instance stored at construction. Both
 * get and provideInstance end in proxyProvideCeTestUrlHandler, which calls the module's provider
 * again on every request, so nothing is cached here.
 */
package com.evernote;

import com.evernote.android.ce.downloader.RemoteCeUrlHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrefModule_Companion_ProvideCeTestUrlHandlerFactory implements Factory<RemoteCeUrlHandler> {
  public final PrefModule.Companion module;

  public PrefModule_Companion_ProvideCeTestUrlHandlerFactory(PrefModule.Companion module) {
    this.module = module;
  }

  @Override
  public RemoteCeUrlHandler get() {
    return provideInstance(module);
  }

  public static PrefModule_Companion_ProvideCeTestUrlHandlerFactory create(PrefModule.Companion module) {
    return new PrefModule_Companion_ProvideCeTestUrlHandlerFactory(module);
  }

  public static RemoteCeUrlHandler provideInstance(PrefModule.Companion module) {
    return proxyProvideCeTestUrlHandler(module);
  }

  public static RemoteCeUrlHandler proxyProvideCeTestUrlHandler(PrefModule.Companion instance) {
    // checkNotNull throws a NullPointerException with this message if the provider returns null,
    // so callers never receive null.
    return Preconditions.checkNotNull(instance.provideCeTestUrlHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
