/*
 * Builds HvaCarouselPresenter instances from four providers: the account, the message manager, the
 * reintroduce-cards time preference and the event tracker. create stores the providers, get
 * resolves each one and passes the results to the presenter constructor, and
 * newHvaCarouselPresenter serves callers that already hold the four values.
 */
package com.evernote.messages.card;

import com.evernote.Pref;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.EventTracker;
import com.evernote.messages.MessageManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HvaCarouselPresenter_Factory implements Factory<HvaCarouselPresenter> {
  public final Provider<AppAccount> accountProvider;

  public final Provider<MessageManager> messageManagerProvider;

  public final Provider<Pref.TimePref> reintroduceCardsPrefProvider;

  public final Provider<EventTracker> trackerProvider;

  public HvaCarouselPresenter_Factory(Provider<AppAccount> accountProvider,
      Provider<MessageManager> messageManagerProvider,
      Provider<Pref.TimePref> reintroduceCardsPrefProvider, Provider<EventTracker> trackerProvider) {
    this.accountProvider = accountProvider;
    this.messageManagerProvider = messageManagerProvider;
    this.reintroduceCardsPrefProvider = reintroduceCardsPrefProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public HvaCarouselPresenter get() {
    // Each call builds a new presenter; whether its dependencies are shared between calls depends
    // only on what the providers return.
    return provideInstance(accountProvider, messageManagerProvider, reintroduceCardsPrefProvider, 
        trackerProvider);
  }

  public static HvaCarouselPresenter provideInstance(Provider<AppAccount> accountProvider,
      Provider<MessageManager> messageManagerProvider,
      Provider<Pref.TimePref> reintroduceCardsPrefProvider, Provider<EventTracker> trackerProvider) {
    // Providers are resolved in constructor argument order, one get per provider, so a provider
    // that creates instances yields a new one for every presenter.
    return new HvaCarouselPresenter(accountProvider.get(), messageManagerProvider.get(), reintroduceCardsPrefProvider.get(), trackerProvider.get());
  }

  public static HvaCarouselPresenter_Factory create(Provider<AppAccount> accountProvider,
      Provider<MessageManager> messageManagerProvider,
      Provider<Pref.TimePref> reintroduceCardsPrefProvider, Provider<EventTracker> trackerProvider) {
    return new HvaCarouselPresenter_Factory(accountProvider, messageManagerProvider, reintroduceCardsPrefProvider, trackerProvider);
  }

  /**
   * Bypasses the providers entirely, so nothing is resolved or cached here.
   */
  public static HvaCarouselPresenter newHvaCarouselPresenter(AppAccount account,
      MessageManager messageManager, Pref.TimePref reintroduceCardsPref, EventTracker tracker) {
    return new HvaCarouselPresenter(account, messageManager, reintroduceCardsPref, tracker);
  }
}
