/*
 * Dagger factory for CeJsBridge, which it builds from a JsInitializer, the CeWebView, template
 * info, a source of JsCommandExecutor, an io.reactivex Scheduler and a CeJavascriptEventParser.
 * Providers are stored at creation and resolved only in provideInstance, which get calls to build
 * a new bridge each time. Five of the six dependencies reach the bridge as resolved objects. The
 * command executor is passed as its Provider, so the bridge decides when, and how often, an
 * executor is obtained.
 */
package com.evernote.android.ce.javascript.bridge;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.javascript.JsInitializer;
import com.evernote.note.composer.richtext.ce.CeWebView;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CeJsBridge_Factory implements Factory<CeJsBridge> {
  public final Provider<JsInitializer> ceJsInitializerProvider;

  public final Provider<CeWebView> webViewProvider;

  public final Provider<TemplateJsInfoProvider> infoProvider;

  /**
   * Unlike the other fields, this one is passed into CeJsBridge as a Provider instead of being
   * unwrapped before construction.
   */
  public final Provider<JsCommandExecutor> jsExecutorProvider;

  public final Provider<Scheduler> javascriptSchedulerProvider;

  public final Provider<CeJavascriptEventParser> ceEventParserProvider;

  public CeJsBridge_Factory(Provider<JsInitializer> ceJsInitializerProvider,
      Provider<CeWebView> webViewProvider, Provider<TemplateJsInfoProvider> infoProvider,
      Provider<JsCommandExecutor> jsExecutorProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<CeJavascriptEventParser> ceEventParserProvider) {
    this.ceJsInitializerProvider = ceJsInitializerProvider;
    this.webViewProvider = webViewProvider;
    this.infoProvider = infoProvider;
    this.jsExecutorProvider = jsExecutorProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
    this.ceEventParserProvider = ceEventParserProvider;
  }

  @Override
  public CeJsBridge get() {
    return provideInstance(ceJsInitializerProvider, webViewProvider, infoProvider, jsExecutorProvider, javascriptSchedulerProvider, ceEventParserProvider);
  }

  public static CeJsBridge_Factory create(Provider<JsInitializer> ceJsInitializerProvider,
      Provider<CeWebView> webViewProvider, Provider<TemplateJsInfoProvider> infoProvider,
      Provider<JsCommandExecutor> jsExecutorProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<CeJavascriptEventParser> ceEventParserProvider) {
    return new CeJsBridge_Factory(ceJsInitializerProvider, webViewProvider, infoProvider, jsExecutorProvider, javascriptSchedulerProvider, ceEventParserProvider);
  }

  /**
   * Matches the constructor signature: jsExecutor stays a Provider<JsCommandExecutor> even on this
   * direct-construction path, while the other arguments are plain values.
   */
  public static CeJsBridge newCeJsBridge(JsInitializer ceJsInitializer, CeWebView webView,
      TemplateJsInfoProvider info, Provider<JsCommandExecutor> jsExecutor,
      Scheduler javascriptScheduler, CeJavascriptEventParser ceEventParser) {
    return new CeJsBridge(ceJsInitializer, webView, info, jsExecutor, javascriptScheduler, ceEventParser);
  }

  public static CeJsBridge provideInstance(Provider<JsInitializer> ceJsInitializerProvider,
      Provider<CeWebView> webViewProvider, Provider<TemplateJsInfoProvider> infoProvider,
      Provider<JsCommandExecutor> jsExecutorProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<CeJavascriptEventParser> ceEventParserProvider) {
    // jsExecutorProvider is passed in without calling get, so building the bridge does not itself
    // create a JsCommandExecutor.
    return new CeJsBridge(ceJsInitializerProvider.get(), webViewProvider.get(), infoProvider.get(), jsExecutorProvider, javascriptSchedulerProvider.get(), ceEventParserProvider.get());
  }
}
