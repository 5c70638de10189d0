/*
 * Supplies the offer code String for injection. It passes the activity taken from the provider to
 * the Companion module instance's provideOfferCode. Each get() fetches the activity again. A null
 * result throws NullPointerException with the given message instead of being injected.
 */
package com.evernote.messages;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InterstitialActivityModule_Companion_ProvideOfferCodeFactory implements Factory<String> {
    public final InterstitialActivityModule.Companion module;

    public final Provider<InterstitialActivity> activityProvider;

    public InterstitialActivityModule_Companion_ProvideOfferCodeFactory(
            InterstitialActivityModule.Companion module, Provider<InterstitialActivity> activityProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
    }

    public static InterstitialActivityModule_Companion_ProvideOfferCodeFactory create(
            InterstitialActivityModule.Companion module, Provider<InterstitialActivity> activityProvider) {
        return new InterstitialActivityModule_Companion_ProvideOfferCodeFactory(module, activityProvider);
    }

    public static String provideInstance(
            InterstitialActivityModule.Companion module, Provider<InterstitialActivity> activityProvider) {
        // The activity is fetched from its provider here, on every call, rather than when the
        // factory is built.
        return proxyProvideOfferCode(module, activityProvider.get());
    }

    public static String proxyProvideOfferCode(InterstitialActivityModule.Companion instance,
            InterstitialActivity activity) {
        return Preconditions.checkNotNull(instance.provideOfferCode(activity), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return provideInstance(module, activityProvider);
    }
}
