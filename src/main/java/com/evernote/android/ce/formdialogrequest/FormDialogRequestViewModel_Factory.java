/*
 * Dagger factory that constructs a FormDialogRequestViewModel around a FormDialogRequest. get goes
 * through provideInstance, which resolves the request from its provider and calls the constructor,
 * so each get creates a separate view model.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FormDialogRequestViewModel_Factory implements Factory<FormDialogRequestViewModel> {
  public final Provider<FormDialogRequest> requestProvider;

  public FormDialogRequestViewModel_Factory(Provider<FormDialogRequest> requestProvider) {
    this.requestProvider = requestProvider;
  }

  @Override
  public FormDialogRequestViewModel get() {
    return provideInstance(requestProvider);
  }

  public static FormDialogRequestViewModel_Factory create(
      Provider<FormDialogRequest> requestProvider) {
    return new FormDialogRequestViewModel_Factory(requestProvider);
  }

  /**
   * Does the same construction as provideInstance, but with a request the caller has already
   * resolved.
   */
  public static FormDialogRequestViewModel newFormDialogRequestViewModel(
      FormDialogRequest request) {
    return new FormDialogRequestViewModel(request);
  }

  public static FormDialogRequestViewModel provideInstance(
      Provider<FormDialogRequest> requestProvider) {
    return new FormDialogRequestViewModel(requestProvider.get());
  }
}
