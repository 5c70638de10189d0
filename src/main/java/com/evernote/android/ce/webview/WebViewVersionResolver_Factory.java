/*
 * Creates WebViewVersionResolver objects from a Context, a WebViewCreator and a main-thread
 * Scheduler. The three providers stay unresolved until get forwards them to provideInstance. Each
 * request therefore yields a new resolver built from the providers' current values.
 * newWebViewVersionResolver accepts the values directly instead of through providers.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class WebViewVersionResolver_Factory implements Factory<WebViewVersionResolver> {
    public final Provider<Context> contextProvider;

    /**
     * The resolver receives whatever object the provider supplies for the WebViewCreator type;
     * this factory builds no creator of its own.
     */
    public final Provider<WebViewCreator> webViewCreatorProvider;

    public final Provider<Scheduler> mainThreadSchedulerProvider;

    public WebViewVersionResolver_Factory(Provider<Context> contextProvider,
            Provider<WebViewCreator> webViewCreatorProvider,
            Provider<Scheduler> mainThreadSchedulerProvider) {
        this.contextProvider = contextProvider;
        this.webViewCreatorProvider = webViewCreatorProvider;
        this.mainThreadSchedulerProvider = mainThreadSchedulerProvider;
    }

    /**
     * Each call resolves all three providers again, and the factory keeps no resolver.
     */
    @Override
    public WebViewVersionResolver get() {
        return provideInstance(contextProvider, webViewCreatorProvider, mainThreadSchedulerProvider);
    }

    public static WebViewVersionResolver_Factory create(Provider<Context> contextProvider,
            Provider<WebViewCreator> webViewCreatorProvider,
            Provider<Scheduler> mainThreadSchedulerProvider) {
        return new WebViewVersionResolver_Factory(contextProvider, webViewCreatorProvider, mainThreadSchedulerProvider);
    }

    public static WebViewVersionResolver newWebViewVersionResolver(Context context,
            WebViewCreator webViewCreator, Scheduler mainThreadScheduler) {
        return new WebViewVersionResolver(context, webViewCreator, mainThreadScheduler);
    }

    public static WebViewVersionResolver provideInstance(Provider<Context> contextProvider,
            Provider<WebViewCreator> webViewCreatorProvider,
            Provider<Scheduler> mainThreadSchedulerProvider) {
        // Providers are queried in argument order: context, then creator, then scheduler.
        return new WebViewVersionResolver(contextProvider.get(), webViewCreatorProvider.get(), mainThreadSchedulerProvider.get());
    }
}
