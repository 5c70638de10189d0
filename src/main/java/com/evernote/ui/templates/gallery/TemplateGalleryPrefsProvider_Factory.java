/*
 * Hands out TemplateGalleryPrefsProvider objects built with a no-argument constructor. The factory
 * keeps no state, so create() returns the one shared INSTANCE, while get(), provideInstance and
 * newTemplateGalleryPrefsProvider each build a new prefs provider on every call.
 */
package com.evernote.ui.templates.gallery;

import dagger.internal.Factory;

@SuppressWarnings("unchecked")
public final class TemplateGalleryPrefsProvider_Factory implements Factory<TemplateGalleryPrefsProvider> {
  public static final TemplateGalleryPrefsProvider_Factory INSTANCE = new TemplateGalleryPrefsProvider_Factory();

  @Override
  public TemplateGalleryPrefsProvider get() {
    return provideInstance();
  }

  public static TemplateGalleryPrefsProvider_Factory create() {
    return INSTANCE;
  }

  public static TemplateGalleryPrefsProvider newTemplateGalleryPrefsProvider() {
    return new TemplateGalleryPrefsProvider();
  }

  public static TemplateGalleryPrefsProvider provideInstance() {
    return new TemplateGalleryPrefsProvider();
  }
}
