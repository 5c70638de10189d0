/*
 * Supplies a CeOpenLinkParser through the static TemplateGalleryModule.provideCeOpenLinkParser,
 * passing a Moshi taken from the provider; unlike the companion variant, it holds no module
 * instance. A null from the module method is turned into an exception by
 * Preconditions.checkNotNull with the shown message, so callers of get() never receive null.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.android.ce.event.CeOpenLinkParser;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class TemplateGalleryModule_ProvideCeOpenLinkParserFactory implements Factory<CeOpenLinkParser> {
  public final Provider<Moshi> moshiProvider;

  public TemplateGalleryModule_ProvideCeOpenLinkParserFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public CeOpenLinkParser get() {
    return provideInstance(moshiProvider);
  }

  public static TemplateGalleryModule_ProvideCeOpenLinkParserFactory create(
      Provider<Moshi> moshiProvider) {
    return new TemplateGalleryModule_ProvideCeOpenLinkParserFactory(moshiProvider);
  }

  public static CeOpenLinkParser provideInstance(Provider<Moshi> moshiProvider) {
    return proxyProvideCeOpenLinkParser(moshiProvider.get());
  }

  /**
   * Can be called directly with a Moshi when no provider is at hand, and applies the same null
   * check.
   */
  public static CeOpenLinkParser proxyProvideCeOpenLinkParser(Moshi moshi) {
    return Preconditions.checkNotNull(TemplateGalleryModule.provideCeOpenLinkParser(moshi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
