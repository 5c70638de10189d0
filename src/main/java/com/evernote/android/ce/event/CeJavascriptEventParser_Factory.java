/*
 * Dagger factory that builds a CeJavascriptEventParser from a Moshi instance. get delegates to
 * provideInstance, which takes a Moshi from the provider on each call, so every get returns a new
 * parser.
 */
package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CeJavascriptEventParser_Factory implements Factory<CeJavascriptEventParser> {
  public final Provider<Moshi> moshiProvider;

  public CeJavascriptEventParser_Factory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public CeJavascriptEventParser get() {
    return provideInstance(moshiProvider);
  }

  public static CeJavascriptEventParser_Factory create(Provider<Moshi> moshiProvider) {
    return new CeJavascriptEventParser_Factory(moshiProvider);
  }

  public static CeJavascriptEventParser newCeJavascriptEventParser(Moshi moshi) {
    return new CeJavascriptEventParser(moshi);
  }

  /**
   * The Moshi provider is resolved only here, when a parser is built, not when the factory is
   * created.
   */
  public static CeJavascriptEventParser provideInstance(Provider<Moshi> moshiProvider) {
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
