/*
 * Dagger factory that supplies a FormDialogViewConverter by calling provideFormDialogViewConverter
 * on a stored Companion instance, with no other inputs. get passes through provideInstance to
 * proxyProvideFormDialogViewConverter, which guards against null. Each get calls the module method
 * again, so whether callers share one converter depends on that method.
 */
package com.evernote.android.ce.formdialogrequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FormDialogRequestActivityModule_Companion_ProvideFormDialogViewConverterFactory implements Factory<FormDialogViewConverter> {
  public final FormDialogRequestActivityModule.Companion module;

  public FormDialogRequestActivityModule_Companion_ProvideFormDialogViewConverterFactory(
      FormDialogRequestActivityModule.Companion module) {
    this.module = module;
  }

  @Override
  public FormDialogViewConverter get() {
    return provideInstance(module);
  }

  public static FormDialogRequestActivityModule_Companion_ProvideFormDialogViewConverterFactory create(
      FormDialogRequestActivityModule.Companion module) {
    return new FormDialogRequestActivityModule_Companion_ProvideFormDialogViewConverterFactory(module);
  }

  public static FormDialogViewConverter provideInstance(
      FormDialogRequestActivityModule.Companion module) {
    return proxyProvideFormDialogViewConverter(module);
  }

  public static FormDialogViewConverter proxyProvideFormDialogViewConverter(
      FormDialogRequestActivityModule.Companion instance) {
    // A null from the module method becomes a NullPointerException here instead of a null binding.
    return Preconditions.checkNotNull(instance.provideFormDialogViewConverter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
