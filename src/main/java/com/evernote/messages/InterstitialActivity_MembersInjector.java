/*
 * Fills InterstitialActivity's factory and offerCode fields from two providers. The static inject
 * methods let a caller set either field directly without going through the providers.
 */
package com.evernote.messages;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InterstitialActivity_MembersInjector implements MembersInjector<InterstitialActivity> {
    public final Provider<ViewModelProvider.Factory> factoryProvider;

    public final Provider<String> offerCodeProvider;

    public InterstitialActivity_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider,
            Provider<String> offerCodeProvider) {
        this.factoryProvider = factoryProvider;
        this.offerCodeProvider = offerCodeProvider;
    }

    public static MembersInjector<InterstitialActivity> create(Provider<ViewModelProvider.Factory> factoryProvider,
            Provider<String> offerCodeProvider) {
        return new InterstitialActivity_MembersInjector(factoryProvider, offerCodeProvider);
    }

    public static void injectFactory(InterstitialActivity instance, ViewModelProvider.Factory factory) {
        instance.factory = factory;
    }

    public static void injectOfferCode(InterstitialActivity instance, String offerCode) {
        instance.offerCode = offerCode;
    }

    @Override
    public void injectMembers(InterstitialActivity instance) {
        // The factory is set before the offer code. Each provider's get() is called once per
        // injectMembers call.
        injectFactory(instance, factoryProvider.get());
        injectOfferCode(instance, offerCodeProvider.get());
    }
}
