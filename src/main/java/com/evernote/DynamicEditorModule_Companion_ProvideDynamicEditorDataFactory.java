/*
 * Dagger factory that gets a DynamicEditorConfiguration from a given module companion instance.
 * get, provideInstance and proxyProvideDynamicEditorData all lead to the companion's
 * provideDynamicEditorData. A null result throws through Preconditions.checkNotNull, because the
 * provider is not marked nullable.
 */
package com.evernote;

import com.evernote.android.ce.dynamicEditor.DynamicEditorConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DynamicEditorModule_Companion_ProvideDynamicEditorDataFactory implements Factory<DynamicEditorConfiguration> {
  public final DynamicEditorModule.Companion module;

  public DynamicEditorModule_Companion_ProvideDynamicEditorDataFactory(DynamicEditorModule.Companion module) {
    this.module = module;
  }

  @Override
  public DynamicEditorConfiguration get() {
    return provideInstance(module);
  }

  public static DynamicEditorConfiguration provideInstance(DynamicEditorModule.Companion module) {
    return proxyProvideDynamicEditorData(module);
  }

  public static DynamicEditorModule_Companion_ProvideDynamicEditorDataFactory create(DynamicEditorModule.Companion module) {
    return new DynamicEditorModule_Companion_ProvideDynamicEditorDataFactory(module);
  }

  public static DynamicEditorConfiguration proxyProvideDynamicEditorData(DynamicEditorModule.Companion instance) {
    return Preconditions.checkNotNull(instance.provideDynamicEditorData(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
