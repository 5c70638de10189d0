/*
 * Builds an EditorManager for Dagger from four dependencies: a Context, a WebViewVersionResolver,
 * a ReleaseType and a DynamicEditorConfiguration. The instance method get() hands its stored
 * providers to the static provideInstance, which resolves each one and passes the values to the
 * EditorManager constructor. newEditorManager does the same construction for a caller that already
 * holds the values. Nothing here caches a result, so each get() asks all four providers again and
 * returns a new EditorManager.
 */
package com.evernote.android.ce;

import android.content.Context;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.ce.dynamicEditor.DynamicEditorConfiguration;
import com.evernote.android.ce.webview.WebViewVersionResolver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditorManager_Factory implements Factory<EditorManager> {
  /**
   * Providers are stored rather than their values, so no dependency is resolved until get() runs.
   */
  public final Provider<Context> contextProvider;

  public final Provider<WebViewVersionResolver> webViewVersionResolverProvider;

  public final Provider<ReleaseType> releaseTypeProvider;

  public final Provider<DynamicEditorConfiguration> dynamicEditorDataProvider;

  public EditorManager_Factory(
      Provider<Context> contextProvider,
      Provider<WebViewVersionResolver> webViewVersionResolverProvider,
      Provider<ReleaseType> releaseTypeProvider,
      Provider<DynamicEditorConfiguration> dynamicEditorDataProvider) {
    this.contextProvider = contextProvider;
    this.webViewVersionResolverProvider = webViewVersionResolverProvider;
    this.releaseTypeProvider = releaseTypeProvider;
    this.dynamicEditorDataProvider = dynamicEditorDataProvider;
  }

  @Override
  public EditorManager get() {
    // Delegates to the static path so that get() and direct static callers build the instance the
    // same way.
    return provideInstance(contextProvider, webViewVersionResolverProvider, releaseTypeProvider, dynamicEditorDataProvider);
  }

  /**
   * Static alternative to the constructor, taking the same four providers in the same order.
   */
  public static EditorManager_Factory create(
      Provider<Context> contextProvider,
      Provider<WebViewVersionResolver> webViewVersionResolverProvider,
      Provider<ReleaseType> releaseTypeProvider,
      Provider<DynamicEditorConfiguration> dynamicEditorDataProvider) {
    return new EditorManager_Factory(contextProvider, webViewVersionResolverProvider, releaseTypeProvider, dynamicEditorDataProvider);
  }

  public static EditorManager provideInstance(
      Provider<Context> contextProvider, Provider<WebViewVersionResolver> webViewVersionResolverProvider, Provider<ReleaseType> releaseTypeProvider, Provider<DynamicEditorConfiguration> dynamicEditorDataProvider) {
    // Providers are read left to right, so contextProvider is resolved first; the argument order
    // must match EditorManager's constructor parameters.
    return new EditorManager(contextProvider.get(), webViewVersionResolverProvider.get(), releaseTypeProvider.get(), dynamicEditorDataProvider.get());
  }

  /**
   * Constructs directly from ready values and bypasses every provider, so nothing is looked up
   * here.
   */
  public static EditorManager newEditorManager(Context context,
      WebViewVersionResolver webViewVersionResolver, ReleaseType releaseType, DynamicEditorConfiguration dynamicEditorData) {
    return new EditorManager(context, webViewVersionResolver, releaseType, dynamicEditorData);
  }
}
