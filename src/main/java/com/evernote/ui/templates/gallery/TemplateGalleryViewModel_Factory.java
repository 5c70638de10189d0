/*
 * Builds TemplateGalleryViewModel objects from eight dependencies, including the open-link parser,
 * the gallery prefs, the editor manager, the account and the note data. The factory stores one
 * provider per dependency. get() hands them to provideInstance, which calls each provider once and
 * passes the results to the view model constructor in a fixed argument order.
 * newTemplateGalleryViewModel does the same construction from values a caller already holds.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.ce.EditorManager;
import com.evernote.android.ce.downloader.DownloadRemoteCeResolver;
import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.android.ce.template.TemplateFeature;
import com.evernote.client.AppAccount;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class TemplateGalleryViewModel_Factory implements Factory<TemplateGalleryViewModel> {
  /**
   * There is one provider per constructor argument, and none is called until a view model is
   * requested, so building the factory creates no dependency.
   */
  public final Provider<CeOpenLinkParser> openLinkParserProvider;

  public final Provider<ReleaseType> releaseTypeProvider;

  public final Provider<DownloadRemoteCeResolver> downloadLatestCeResolverProvider;

  public final Provider<TemplateGalleryPrefsProvider> templateGalleryPrefProvider;

  public final Provider<EditorManager> editorManagerProvider;

  public final Provider<TemplateFeature> templateFeatureProvider;

  public final Provider<AppAccount> accountProvider;

  public final Provider<NoteData> noteDataProvider;

  /**
   * This parameter order matches create and the view model constructor; because all eight
   * parameter types differ, passing them in the wrong order fails to compile.
   */
  public TemplateGalleryViewModel_Factory(Provider<CeOpenLinkParser> openLinkParserProvider,
      Provider<ReleaseType> releaseTypeProvider,
      Provider<DownloadRemoteCeResolver> downloadLatestCeResolverProvider,
      Provider<TemplateGalleryPrefsProvider> templateGalleryPrefProvider,
      Provider<EditorManager> editorManagerProvider,
      Provider<TemplateFeature> templateFeatureProvider, Provider<AppAccount> accountProvider,
      Provider<NoteData> noteDataProvider) {
    this.openLinkParserProvider = openLinkParserProvider;
    this.releaseTypeProvider = releaseTypeProvider;
    this.downloadLatestCeResolverProvider = downloadLatestCeResolverProvider;
    this.templateGalleryPrefProvider = templateGalleryPrefProvider;
    this.editorManagerProvider = editorManagerProvider;
    this.templateFeatureProvider = templateFeatureProvider;
    this.accountProvider = accountProvider;
    this.noteDataProvider = noteDataProvider;
  }

  /**
   * Returns a new view model on each call, since provideInstance always invokes the constructor,
   * and each of the eight providers is asked once per call.
   */
  @Override
  public TemplateGalleryViewModel get() {
    return provideInstance(openLinkParserProvider, releaseTypeProvider, downloadLatestCeResolverProvider, templateGalleryPrefProvider, editorManagerProvider, templateFeatureProvider, accountProvider, noteDataProvider);
  }

  public static TemplateGalleryViewModel_Factory create(
      Provider<CeOpenLinkParser> openLinkParserProvider,
      Provider<ReleaseType> releaseTypeProvider,
      Provider<DownloadRemoteCeResolver> downloadLatestCeResolverProvider,
      Provider<TemplateGalleryPrefsProvider> templateGalleryPrefProvider,
      Provider<EditorManager> editorManagerProvider,
      Provider<TemplateFeature> templateFeatureProvider, Provider<AppAccount> accountProvider,
      Provider<NoteData> noteDataProvider) {
    return new TemplateGalleryViewModel_Factory(openLinkParserProvider, releaseTypeProvider, downloadLatestCeResolverProvider, templateGalleryPrefProvider, editorManagerProvider, templateFeatureProvider, accountProvider, noteDataProvider);
  }

  /**
   * Takes values that are already resolved, for callers that do not go through providers; the
   * arguments pass straight to the constructor in the same order.
   */
  public static TemplateGalleryViewModel newTemplateGalleryViewModel(
      CeOpenLinkParser openLinkParser, ReleaseType releaseType,
      DownloadRemoteCeResolver downloadLatestCeResolver,
      TemplateGalleryPrefsProvider templateGalleryPref, EditorManager editorManager,
      TemplateFeature templateFeature, AppAccount account, NoteData noteData) {
    return new TemplateGalleryViewModel(openLinkParser, releaseType, downloadLatestCeResolver, templateGalleryPref, editorManager, templateFeature, account, noteData);
  }

  public static TemplateGalleryViewModel provideInstance(
      Provider<CeOpenLinkParser> openLinkParserProvider,
      Provider<ReleaseType> releaseTypeProvider,
      Provider<DownloadRemoteCeResolver> downloadLatestCeResolverProvider,
      Provider<TemplateGalleryPrefsProvider> templateGalleryPrefProvider,
      Provider<EditorManager> editorManagerProvider,
      Provider<TemplateFeature> templateFeatureProvider, Provider<AppAccount> accountProvider,
      Provider<NoteData> noteDataProvider) {
    // Java evaluates the provider calls left to right in argument order, so if one throws, the
    // providers after it are not asked and no view model is built.
    return new TemplateGalleryViewModel(openLinkParserProvider.get(), releaseTypeProvider.get(), downloadLatestCeResolverProvider.get(), templateGalleryPrefProvider.get(), editorManagerProvider.get(), templateFeatureProvider.get(), accountProvider.get(), noteDataProvider.get());
  }
}
