/*
 * Builds DefaultWebViewCreator objects from a Context and a Scheduler for Dagger's Factory
 * interface. create and the constructor store the two providers, get resolves them through
 * provideInstance, and newDefaultWebViewCreator covers callers that already hold the values. Every
 * path constructs a new creator.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class DefaultWebViewCreator_Factory implements Factory<DefaultWebViewCreator> {
    public final Provider<Context> contextProvider;

    /**
     * The code here does not choose a thread for this scheduler; that depends on whatever supplies
     * the provider.
     */
    public final Provider<Scheduler> schedulerProvider;

    public DefaultWebViewCreator_Factory(Provider<Context> contextProvider,
            Provider<Scheduler> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public DefaultWebViewCreator get() {
        return provideInstance(contextProvider, schedulerProvider);
    }

    public static DefaultWebViewCreator_Factory create(Provider<Context> contextProvider,
            Provider<Scheduler> schedulerProvider) {
        return new DefaultWebViewCreator_Factory(contextProvider, schedulerProvider);
    }

    public static DefaultWebViewCreator newDefaultWebViewCreator(Context context,
            Scheduler scheduler) {
        return new DefaultWebViewCreator(context, scheduler);
    }

    public static DefaultWebViewCreator provideInstance(Provider<Context> contextProvider,
            Provider<Scheduler> schedulerProvider) {
        // The context is requested before the scheduler because arguments are evaluated left to
        // right.
        return new DefaultWebViewCreator(contextProvider.get(), schedulerProvider.get());
    }
}
