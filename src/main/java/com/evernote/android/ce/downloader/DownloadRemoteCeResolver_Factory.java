/*
 * Builds a DownloadRemoteCeResolver from a DownloadRemoteCeApi and a Uri, each taken from its own
 * provider and passed to the resolver's constructor. get() goes through the static provideInstance
 * and creates a new resolver every time. newDownloadRemoteCeResolver builds one from values the
 * caller already holds.
 */
package com.evernote.android.ce.downloader;

import android.net.Uri;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadRemoteCeResolver_Factory implements Factory<DownloadRemoteCeResolver> {
  /**
   * Provider of the API object handed to the resolver as its first constructor argument.
   */
  public final Provider<DownloadRemoteCeApi> ceUrlResolverServiceProvider;

  /**
   * Provider of the Uri handed to the resolver as its second constructor argument.
   */
  public final Provider<Uri> latestUriProvider;

  public DownloadRemoteCeResolver_Factory(
      Provider<DownloadRemoteCeApi> ceUrlResolverServiceProvider,
      Provider<Uri> latestUriProvider) {
    this.ceUrlResolverServiceProvider = ceUrlResolverServiceProvider;
    this.latestUriProvider = latestUriProvider;
  }

  @Override
  public DownloadRemoteCeResolver get() {
    return provideInstance(ceUrlResolverServiceProvider, latestUriProvider);
  }

  public static DownloadRemoteCeResolver_Factory create(
      Provider<DownloadRemoteCeApi> ceUrlResolverServiceProvider,
      Provider<Uri> latestUriProvider) {
    return new DownloadRemoteCeResolver_Factory(ceUrlResolverServiceProvider, latestUriProvider);
  }

  public static DownloadRemoteCeResolver provideInstance(
      Provider<DownloadRemoteCeApi> ceUrlResolverServiceProvider,
      Provider<Uri> latestUriProvider) {
    // The API is resolved before the Uri, and the two are passed in the constructor's parameter
    // order.
    return new DownloadRemoteCeResolver(ceUrlResolverServiceProvider.get(), latestUriProvider.get());
  }

  /**
   * Bypasses both providers for callers that already have the API object and the Uri.
   */
  public static DownloadRemoteCeResolver newDownloadRemoteCeResolver(
      DownloadRemoteCeApi ceUrlResolverService, Uri latestUri) {
    return new DownloadRemoteCeResolver(ceUrlResolverService, latestUri);
  }
}
