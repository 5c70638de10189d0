/*
 * Supplies a Uri for Dagger by passing a RemoteCeUrlHandler to provideUriForRemoteDownload on a
 * held DownloadRemoteCeModule.Companion. The Uri is computed again on each get(), and a null
 * result is turned into a NullPointerException by Preconditions.checkNotNull.
 * proxyProvideUriForRemoteDownload offers the same computation for a handler the caller already
 * has.
 */
package com.evernote.android.ce.downloader;

import android.net.Uri;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DownloadRemoteCeModule_Companion_ProvideUriForRemoteDownloadFactory implements Factory<Uri> {
  public final DownloadRemoteCeModule.Companion module;

  /**
   * Source of the RemoteCeUrlHandler that the module turns into the download Uri; it is resolved
   * once per get().
   */
  public final Provider<RemoteCeUrlHandler> testUrlHandlerProvider;

  public DownloadRemoteCeModule_Companion_ProvideUriForRemoteDownloadFactory(
      DownloadRemoteCeModule.Companion module,
      Provider<RemoteCeUrlHandler> testUrlHandlerProvider) {
    this.module = module;
    this.testUrlHandlerProvider = testUrlHandlerProvider;
  }

  @Override
  public Uri get() {
    return provideInstance(module, testUrlHandlerProvider);
  }

  public static DownloadRemoteCeModule_Companion_ProvideUriForRemoteDownloadFactory create(
      DownloadRemoteCeModule.Companion module,
      Provider<RemoteCeUrlHandler> testUrlHandlerProvider) {
    return new DownloadRemoteCeModule_Companion_ProvideUriForRemoteDownloadFactory(module, testUrlHandlerProvider);
  }

  public static Uri provideInstance(DownloadRemoteCeModule.Companion module,
      Provider<RemoteCeUrlHandler> testUrlHandlerProvider) {
    // The handler is fetched first, and the module then derives the Uri from it.
    return Preconditions.checkNotNull(module.provideUriForRemoteDownload(testUrlHandlerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Uri proxyProvideUriForRemoteDownload(DownloadRemoteCeModule.Companion instance,
      RemoteCeUrlHandler testUrlHandler) {
    return Preconditions.checkNotNull(instance.provideUriForRemoteDownload(testUrlHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
