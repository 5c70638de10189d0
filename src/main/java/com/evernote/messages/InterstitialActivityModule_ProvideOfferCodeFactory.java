/*
 * Supplies the offer code String for injection by calling the static
 * InterstitialActivityModule.provideOfferCode, so no module instance is needed. Each get() fetches
 * a fresh activity from the provider. A null result throws NullPointerException instead of being
 * injected.
 */
package com.evernote.messages;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InterstitialActivityModule_ProvideOfferCodeFactory implements Factory<String> {
    public final Provider<InterstitialActivity> activityProvider;

    public InterstitialActivityModule_ProvideOfferCodeFactory(Provider<InterstitialActivity> activityProvider) {
        this.activityProvider = activityProvider;
    }

    public static InterstitialActivityModule_ProvideOfferCodeFactory create(
            Provider<InterstitialActivity> activityProvider) {
        return new InterstitialActivityModule_ProvideOfferCodeFactory(activityProvider);
    }

    public static String provideInstance(Provider<InterstitialActivity> activityProvider) {
        return proxyProvideOfferCode(activityProvider.get());
    }

    public static String proxyProvideOfferCode(InterstitialActivity activity) {
        return Preconditions.checkNotNull(InterstitialActivityModule.provideOfferCode(activity), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return provideInstance(activityProvider);
    }
}
