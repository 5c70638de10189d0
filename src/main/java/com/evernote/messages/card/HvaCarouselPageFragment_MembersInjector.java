/*
 * Gives an HvaCarouselPageFragment its presenter as a Lazy wrapper, so the fragment decides when
 * the presenter is first built; injectMembers wraps the provider and writes the result into the
 * fragment's lazyPresenter field.
 */
package com.evernote.messages.card;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class HvaCarouselPageFragment_MembersInjector implements MembersInjector<HvaCarouselPageFragment> {
  public final Provider<HvaCarouselPresenter> presenterProvider;

  public HvaCarouselPageFragment_MembersInjector(Provider<HvaCarouselPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<HvaCarouselPageFragment> create(
      Provider<HvaCarouselPresenter> presenterProvider) {
    return new HvaCarouselPageFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(HvaCarouselPageFragment instance) {
    // DoubleCheck.lazy makes a fresh Lazy for each injected fragment that calls the provider on
    // its first get and returns that same presenter afterwards.
    injectLazyPresenter(instance, DoubleCheck.lazy(presenterProvider));
  }

  public static void injectLazyPresenter(HvaCarouselPageFragment instance,
      Lazy<HvaCarouselPresenter> lazyPresenter) {
    instance.lazyPresenter = lazyPresenter;
  }
}
