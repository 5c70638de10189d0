/*
 * Supplies a Uri for Dagger through the static DownloadRemoteCeModule.provideUriForRemoteDownload,
 * which derives it from a RemoteCeUrlHandler. No module instance is held. get() resolves the
 * handler each time through provideInstance, proxyProvideUriForRemoteDownload takes one directly,
 * and a null Uri fails with a NullPointerException from Preconditions.checkNotNull.
 */
package com.evernote.android.ce.downloader;

import android.net.Uri;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DownloadRemoteCeModule_ProvideUriForRemoteDownloadFactory implements Factory<Uri> {
  /**
   * Handler provider, resolved once per requested Uri.
   */
  public final Provider<RemoteCeUrlHandler> testUrlHandlerProvider;

  public DownloadRemoteCeModule_ProvideUriForRemoteDownloadFactory(
      Provider<RemoteCeUrlHandler> testUrlHandlerProvider) {
    this.testUrlHandlerProvider = testUrlHandlerProvider;
  }

  @Override
  public Uri get() {
    return provideInstance(testUrlHandlerProvider);
  }

  public static DownloadRemoteCeModule_ProvideUriForRemoteDownloadFactory create(
      Provider<RemoteCeUrlHandler> testUrlHandlerProvider) {
    return new DownloadRemoteCeModule_ProvideUriForRemoteDownloadFactory(testUrlHandlerProvider);
  }

  public static Uri provideInstance(Provider<RemoteCeUrlHandler> testUrlHandlerProvider) {
    // The handler is obtained first, and the Uri is then computed from it on every call.
    return Preconditions.checkNotNull(DownloadRemoteCeModule.provideUriForRemoteDownload(testUrlHandlerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Uri proxyProvideUriForRemoteDownload(RemoteCeUrlHandler testUrlHandler) {
    return Preconditions.checkNotNull(DownloadRemoteCeModule.provideUriForRemoteDownload(testUrlHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
