/*
 * Dagger factory for FormDialogRequest that calls the static
 * FormDialogRequestActivityModule.provideFormDialogRequest, unlike the companion variant, which
 * needs a module instance. Each get resolves the activity from its provider and passes it through
 * provideInstance to proxyProvideFormDialogRequest, which refuses a null result.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FormDialogRequestActivityModule_ProvideFormDialogRequestFactory implements Factory<FormDialogRequest> {
  public final Provider<FormDialogRequestActivity> activityProvider;

  public FormDialogRequestActivityModule_ProvideFormDialogRequestFactory(
      Provider<FormDialogRequestActivity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public FormDialogRequest get() {
    return provideInstance(activityProvider);
  }

  public static FormDialogRequestActivityModule_ProvideFormDialogRequestFactory create(
      Provider<FormDialogRequestActivity> activityProvider) {
    return new FormDialogRequestActivityModule_ProvideFormDialogRequestFactory(activityProvider);
  }

  public static FormDialogRequest provideInstance(
      Provider<FormDialogRequestActivity> activityProvider) {
    // The activity is looked up on every call, so each request comes from whichever activity the
    // provider yields at that moment.
    return proxyProvideFormDialogRequest(activityProvider.get());
  }

  public static FormDialogRequest proxyProvideFormDialogRequest(FormDialogRequestActivity activity) {
    return Preconditions.checkNotNull(FormDialogRequestActivityModule.provideFormDialogRequest(activity), "Cannot return null from a non-@Nullable @Provides method");
  }
}
