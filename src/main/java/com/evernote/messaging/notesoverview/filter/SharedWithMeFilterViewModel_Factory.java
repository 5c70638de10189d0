/*
 * Builds SharedWithMeFilterViewModel instances around a MessageUtil. get asks the stored provider
 * for a MessageUtil on each call and constructs a new view model, so each call returns a distinct
 * instance. newSharedWithMeFilterViewModel does the same with a MessageUtil already at hand, and
 * create wraps a provider without querying it.
 */
package com.evernote.messaging.notesoverview.filter;

import com.evernote.messaging.MessageUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedWithMeFilterViewModel_Factory implements Factory<SharedWithMeFilterViewModel> {
  public final Provider<MessageUtil> messageUtilProvider;

  public SharedWithMeFilterViewModel_Factory(Provider<MessageUtil> messageUtilProvider) {
    this.messageUtilProvider = messageUtilProvider;
  }

  @Override
  public SharedWithMeFilterViewModel get() {
    return provideInstance(messageUtilProvider);
  }

  public static SharedWithMeFilterViewModel provideInstance(
      Provider<MessageUtil> messageUtilProvider) {
    return new SharedWithMeFilterViewModel(messageUtilProvider.get());
  }

  public static SharedWithMeFilterViewModel_Factory create(
      Provider<MessageUtil> messageUtilProvider) {
    return new SharedWithMeFilterViewModel_Factory(messageUtilProvider);
  }

  public static SharedWithMeFilterViewModel newSharedWithMeFilterViewModel(
      MessageUtil messageUtil) {
    return new SharedWithMeFilterViewModel(messageUtil);
  }
}
