/*
 * Fills the two resolver fields of CeWebView from providers that are fixed at construction,
 * normally through create. injectMembers asks each provider for one value per call and passes it
 * to the matching static setter, which writes the field directly. The static setters can also be
 * called on their own to set a single field.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.android.ce.input.keyboard.ImeKeyboardResolver;
import com.evernote.android.ce.webview.WebViewVersionResolver;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CeWebView_MembersInjector implements MembersInjector<CeWebView> {
  public final Provider<ImeKeyboardResolver> mImeKeyboardResolverProvider;

  public final Provider<WebViewVersionResolver> mWebViewVersionResolverProvider;

  public CeWebView_MembersInjector(Provider<ImeKeyboardResolver> mImeKeyboardResolverProvider,
      Provider<WebViewVersionResolver> mWebViewVersionResolverProvider) {
    this.mImeKeyboardResolverProvider = mImeKeyboardResolverProvider;
    this.mWebViewVersionResolverProvider = mWebViewVersionResolverProvider;
  }

  public static MembersInjector<CeWebView> create(
      Provider<ImeKeyboardResolver> mImeKeyboardResolverProvider,
      Provider<WebViewVersionResolver> mWebViewVersionResolverProvider) {
    return new CeWebView_MembersInjector(mImeKeyboardResolverProvider, mWebViewVersionResolverProvider);
  }

  // Fields are written on an instance that has already been constructed, so code in the CeWebView
  // constructor cannot see them. The keyboard resolver is set before the version resolver.
  @Override
  public void injectMembers(CeWebView instance) {
    injectMImeKeyboardResolver(instance, mImeKeyboardResolverProvider.get());
    injectMWebViewVersionResolver(instance, mWebViewVersionResolverProvider.get());
  }

  public static void injectMImeKeyboardResolver(CeWebView instance,
      ImeKeyboardResolver mImeKeyboardResolver) {
    instance.mImeKeyboardResolver = mImeKeyboardResolver;
  }

  public static void injectMWebViewVersionResolver(CeWebView instance,
      WebViewVersionResolver mWebViewVersionResolver) {
    instance.mWebViewVersionResolver = mWebViewVersionResolver;
  }
}
