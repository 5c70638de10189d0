/*
 * Dagger factory that assembles a CeJsBridgeAdapter from seven dependencies: the CeJsBridge, an
 * io.reactivex Scheduler for JavaScript work, a DownloadRemoteCeResolver, the EditorManager, a
 * TemplateJsInfoProvider, the ReleaseType and the CeWebView. create and the constructor only store
 * providers, and nothing is resolved until get passes them to provideInstance. provideInstance
 * calls get on all seven providers in constructor-argument order and builds a new adapter each
 * time, so a failing provider stops construction before any adapter exists. newCeJsBridgeAdapter
 * does the same with values the caller already holds.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.ce.EditorManager;
import com.evernote.android.ce.downloader.DownloadRemoteCeResolver;
import com.evernote.note.composer.richtext.ce.CeWebView;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CeJsBridgeAdapter_Factory implements Factory<CeJsBridgeAdapter> {
  public final Provider<CeJsBridge> ceJsBridgeProvider;

  /**
   * Supplies the Scheduler that the adapter receives as its javascriptScheduler argument.
   */
  public final Provider<Scheduler> javascriptSchedulerProvider;

  public final Provider<DownloadRemoteCeResolver> downloadLatestCeResolverProvider;

  public final Provider<EditorManager> editorManagerProvider;

  /**
   * Wraps a TemplateJsInfoProvider, so get yields that object, which the adapter receives as its
   * info argument.
   */
  public final Provider<TemplateJsInfoProvider> infoProvider;

  public final Provider<ReleaseType> releaseTypeProvider;

  public final Provider<CeWebView> webViewProvider;

  public CeJsBridgeAdapter_Factory(Provider<CeJsBridge> ceJsBridgeProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<DownloadRemoteCeResolver> downloadLatestCeResolverProvider,
      Provider<EditorManager> editorManagerProvider,
      Provider<TemplateJsInfoProvider> infoProvider, Provider<ReleaseType> releaseTypeProvider,
      Provider<CeWebView> webViewProvider) {
    this.ceJsBridgeProvider = ceJsBridgeProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
    this.downloadLatestCeResolverProvider = downloadLatestCeResolverProvider;
    this.editorManagerProvider = editorManagerProvider;
    this.infoProvider = infoProvider;
    this.releaseTypeProvider = releaseTypeProvider;
    this.webViewProvider = webViewProvider;
  }

  @Override
  public CeJsBridgeAdapter get() {
    // Hands over the stored providers unresolved; they are resolved inside provideInstance.
    return provideInstance(ceJsBridgeProvider, javascriptSchedulerProvider, downloadLatestCeResolverProvider, editorManagerProvider, infoProvider, releaseTypeProvider, webViewProvider);
  }

  public static CeJsBridgeAdapter_Factory create(Provider<CeJsBridge> ceJsBridgeProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<DownloadRemoteCeResolver> downloadLatestCeResolverProvider,
      Provider<EditorManager> editorManagerProvider,
      Provider<TemplateJsInfoProvider> infoProvider, Provider<ReleaseType> releaseTypeProvider,
      Provider<CeWebView> webViewProvider) {
    return new CeJsBridgeAdapter_Factory(ceJsBridgeProvider, javascriptSchedulerProvider, downloadLatestCeResolverProvider, editorManagerProvider, infoProvider, releaseTypeProvider, webViewProvider);
  }

  public static CeJsBridgeAdapter newCeJsBridgeAdapter(CeJsBridge ceJsBridge,
      Scheduler javascriptScheduler, DownloadRemoteCeResolver downloadLatestCeResolver,
      EditorManager editorManager, TemplateJsInfoProvider info, ReleaseType releaseType,
      CeWebView webView) {
    return new CeJsBridgeAdapter(ceJsBridge, javascriptScheduler, downloadLatestCeResolver, editorManager, info, releaseType, webView);
  }

  public static CeJsBridgeAdapter provideInstance(Provider<CeJsBridge> ceJsBridgeProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<DownloadRemoteCeResolver> downloadLatestCeResolverProvider,
      Provider<EditorManager> editorManagerProvider,
      Provider<TemplateJsInfoProvider> infoProvider, Provider<ReleaseType> releaseTypeProvider,
      Provider<CeWebView> webViewProvider) {
    // Java evaluates these arguments left to right, so ceJsBridgeProvider is queried first and
    // webViewProvider last. An exception from any provider stops the remaining lookups.
    return new CeJsBridgeAdapter(ceJsBridgeProvider.get(), javascriptSchedulerProvider.get(), downloadLatestCeResolverProvider.get(), editorManagerProvider.get(), infoProvider.get(), releaseTypeProvider.get(), webViewProvider.get());
  }
}
