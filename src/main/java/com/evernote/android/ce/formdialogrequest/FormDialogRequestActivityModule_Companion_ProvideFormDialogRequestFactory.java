/*
 * Dagger factory that obtains a FormDialogRequest by calling provideFormDialogRequest on a stored
 * FormDialogRequestActivityModule.Companion instance, passing the activity resolved from its
 * provider. Control runs from get to provideInstance to proxyProvideFormDialogRequest, which
 * rejects a null result. The module instance is held for the factory's lifetime, while the
 * activity is fetched again on each get.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FormDialogRequestActivityModule_Companion_ProvideFormDialogRequestFactory implements Factory<FormDialogRequest> {
  public final FormDialogRequestActivityModule.Companion module;

  public final Provider<FormDialogRequestActivity> activityProvider;

  public FormDialogRequestActivityModule_Companion_ProvideFormDialogRequestFactory(
      FormDialogRequestActivityModule.Companion module,
      Provider<FormDialogRequestActivity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public FormDialogRequest get() {
    return provideInstance(module, activityProvider);
  }

  public static FormDialogRequestActivityModule_Companion_ProvideFormDialogRequestFactory create(
      FormDialogRequestActivityModule.Companion module,
      Provider<FormDialogRequestActivity> activityProvider) {
    return new FormDialogRequestActivityModule_Companion_ProvideFormDialogRequestFactory(module, activityProvider);
  }

  public static FormDialogRequest provideInstance(FormDialogRequestActivityModule.Companion module,
      Provider<FormDialogRequestActivity> activityProvider) {
    return proxyProvideFormDialogRequest(module, activityProvider.get());
  }

  public static FormDialogRequest proxyProvideFormDialogRequest(
      FormDialogRequestActivityModule.Companion instance, FormDialogRequestActivity activity) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // consumers of this binding never receive a null request.
    return Preconditions.checkNotNull(instance.provideFormDialogRequest(activity), "Cannot return null from a non-@Nullable @Provides method");
  }
}
