/*
 * Dagger factory that creates a JsCommandExecutor bound to a CeWebView. get runs provideInstance,
 * which resolves the web view from its provider and returns a new executor on every call.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.note.composer.richtext.ce.CeWebView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JsCommandExecutor_Factory implements Factory<JsCommandExecutor> {
  public final Provider<CeWebView> webViewProvider;

  public JsCommandExecutor_Factory(Provider<CeWebView> webViewProvider) {
    this.webViewProvider = webViewProvider;
  }

  @Override
  public JsCommandExecutor get() {
    return provideInstance(webViewProvider);
  }

  public static JsCommandExecutor_Factory create(Provider<CeWebView> webViewProvider) {
    return new JsCommandExecutor_Factory(webViewProvider);
  }

  /**
   * Direct construction for a caller that already holds the CeWebView.
   */
  public static JsCommandExecutor newJsCommandExecutor(CeWebView webView) {
    return new JsCommandExecutor(webView);
  }

  public static JsCommandExecutor provideInstance(Provider<CeWebView> webViewProvider) {
    return new JsCommandExecutor(webViewProvider.get());
  }
}
