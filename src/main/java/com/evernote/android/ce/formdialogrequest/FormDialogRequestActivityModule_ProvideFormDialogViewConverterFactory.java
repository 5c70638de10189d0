/*
 * Stateless Dagger factory that returns the FormDialogViewConverter produced by the static
 * FormDialogRequestActivityModule.provideFormDialogViewConverter, and throws a
 * NullPointerException if that method returns null.
 */
package com.evernote.android.ce.formdialogrequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FormDialogRequestActivityModule_ProvideFormDialogViewConverterFactory implements Factory<FormDialogViewConverter> {
  /**
   * The factory has no fields, so one shared instance is enough, and create always returns it
   * instead of allocating a new factory.
   */
  public static final FormDialogRequestActivityModule_ProvideFormDialogViewConverterFactory INSTANCE = new FormDialogRequestActivityModule_ProvideFormDialogViewConverterFactory();

  @Override
  public FormDialogViewConverter get() {
    return provideInstance();
  }

  public static FormDialogRequestActivityModule_ProvideFormDialogViewConverterFactory create(
      ) {
    return INSTANCE;
  }

  public static FormDialogViewConverter provideInstance() {
    return proxyProvideFormDialogViewConverter();
  }

  public static FormDialogViewConverter proxyProvideFormDialogViewConverter() {
    return Preconditions.checkNotNull(FormDialogRequestActivityModule.provideFormDialogViewConverter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
