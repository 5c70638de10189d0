/*
 * Produces TemplateGalleryJsInitializer objects through Dagger's Factory interface from the same
 * three inputs as the editor initializer plus a TemplateJsInfoProvider. The constructor or create
 * stores the providers, and they are only resolved in get. get delegates to provideInstance and
 * returns a new initializer on each call. newTemplateGalleryJsInitializer serves callers that
 * already have concrete values.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import com.evernote.android.ce.javascript.bridge.TemplateJsInfoProvider;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class TemplateGalleryJsInitializer_Factory implements Factory<TemplateGalleryJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<CommonEditorSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  /**
   * The fourth dependency, passed last to the constructor; it is the only input the editor factory
   * in this package lacks.
   */
  private final Provider<TemplateJsInfoProvider> infoProvider;

  public TemplateGalleryJsInitializer_Factory(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<TemplateJsInfoProvider> infoProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
    this.infoProvider = infoProvider;
  }

  /**
   * Each call queries all four providers again, so this factory caches no initializer.
   */
  @Override
  public TemplateGalleryJsInitializer get() {
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  public static TemplateGalleryJsInitializer_Factory create(
      Provider<Context> contextProvider, Provider<CommonEditorSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<TemplateJsInfoProvider> infoProvider) {
    return new TemplateGalleryJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  public static TemplateGalleryJsInitializer newTemplateGalleryJsInitializer(Context context,
      CommonEditorSetup setupData, Scheduler javascriptScheduler,
      TemplateJsInfoProvider infoProvider) {
    return new TemplateGalleryJsInitializer(context, setupData, javascriptScheduler, infoProvider);
  }

  public static TemplateGalleryJsInitializer provideInstance(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<TemplateJsInfoProvider> infoProvider) {
    // Providers are asked in argument order: context, setup data, scheduler, then info provider. A
    // provider that throws stops construction before the later ones are queried.
    return new TemplateGalleryJsInitializer(contextProvider.get(), setupDataProvider.get(),
        javascriptSchedulerProvider.get(), infoProvider.get());
  }
}
