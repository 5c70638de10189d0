/*
 * Dagger factory for DynamicEditorConfiguration that calls the static
 * DynamicEditorModule.provideDynamicEditorData. It keeps no state, so create returns one shared
 * INSTANCE. A null result from the module throws.
 */
package com.evernote;

import com.evernote.android.ce.dynamicEditor.DynamicEditorConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DynamicEditorModule_ProvideDynamicEditorDataFactory implements Factory<DynamicEditorConfiguration> {
  public static final DynamicEditorModule_ProvideDynamicEditorDataFactory INSTANCE = new DynamicEditorModule_ProvideDynamicEditorDataFactory();

  @Override
  public DynamicEditorConfiguration get() {
    return provideInstance();
  }

  public static DynamicEditorConfiguration provideInstance() {
    return proxyProvideDynamicEditorData();
  }

  public static DynamicEditorModule_ProvideDynamicEditorDataFactory create() {
    return INSTANCE;
  }

  public static DynamicEditorConfiguration proxyProvideDynamicEditorData() {
    return Preconditions.checkNotNull(DynamicEditorModule.provideDynamicEditorData(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
