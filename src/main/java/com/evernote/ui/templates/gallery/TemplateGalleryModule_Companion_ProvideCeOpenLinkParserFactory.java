/*
 * Supplies a CeOpenLinkParser by calling provideCeOpenLinkParser on a
 * TemplateGalleryModule.Companion instance, passing a Moshi taken from the provider. get() runs
 * through provideInstance to proxyProvideCeOpenLinkParser, which rejects a null result with
 * Preconditions.checkNotNull. A companion method that returns null therefore fails at the point of
 * request instead of later in the caller.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.android.ce.event.CeOpenLinkParser;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class TemplateGalleryModule_Companion_ProvideCeOpenLinkParserFactory implements Factory<CeOpenLinkParser> {
  /**
   * The companion object itself is held, not a provider of it, because its method is called on
   * this same instance on every get().
   */
  public final TemplateGalleryModule.Companion module;

  public final Provider<Moshi> moshiProvider;

  public TemplateGalleryModule_Companion_ProvideCeOpenLinkParserFactory(TemplateGalleryModule.Companion module,
      Provider<Moshi> moshiProvider) {
    this.module = module;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public CeOpenLinkParser get() {
    return provideInstance(module, moshiProvider);
  }

  public static TemplateGalleryModule_Companion_ProvideCeOpenLinkParserFactory create(
      TemplateGalleryModule.Companion module, Provider<Moshi> moshiProvider) {
    return new TemplateGalleryModule_Companion_ProvideCeOpenLinkParserFactory(module, moshiProvider);
  }

  public static CeOpenLinkParser provideInstance(TemplateGalleryModule.Companion module,
      Provider<Moshi> moshiProvider) {
    return proxyProvideCeOpenLinkParser(module, moshiProvider.get());
  }

  public static CeOpenLinkParser proxyProvideCeOpenLinkParser(TemplateGalleryModule.Companion instance,
      Moshi moshi) {
    return Preconditions.checkNotNull(instance.provideCeOpenLinkParser(moshi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
