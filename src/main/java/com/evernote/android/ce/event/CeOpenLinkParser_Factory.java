/*
 * Dagger factory for CeOpenLinkParser, built the same way. create wraps a Moshi provider, and get
 * calls provideInstance, which asks the provider for a Moshi and constructs a new parser each
 * time.
 */
package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CeOpenLinkParser_Factory implements Factory<CeOpenLinkParser> {
  public final Provider<Moshi> moshiProvider;

  public CeOpenLinkParser_Factory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public CeOpenLinkParser get() {
    return provideInstance(moshiProvider);
  }

  public static CeOpenLinkParser_Factory create(Provider<Moshi> moshiProvider) {
    return new CeOpenLinkParser_Factory(moshiProvider);
  }

  /**
   * Takes a Moshi that is already resolved, for callers that do not go through the provider.
   */
  public static CeOpenLinkParser newCeOpenLinkParser(Moshi moshi) {
    return new CeOpenLinkParser(moshi);
  }

  public static CeOpenLinkParser provideInstance(Provider<Moshi> moshiProvider) {
    return new CeOpenLinkParser(moshiProvider.get());
  }
}
