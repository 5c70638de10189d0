/*
 * Builds EditorJsInitializer objects for Dagger's Factory interface from a Context, a
 * CommonEditorSetup and a Scheduler held in three providers. The constructor and create only store
 * the providers. Nothing is resolved until get, which hands off to provideInstance, so each get
 * call constructs a fresh initializer.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class EditorJsInitializer_Factory implements Factory<EditorJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<CommonEditorSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  public EditorJsInitializer_Factory(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
  }

  /**
   * Providers are resolved here at call time, not when the factory is built.
   */
  @Override
  public EditorJsInitializer get() {
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  public static EditorJsInitializer_Factory create(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    return new EditorJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  /**
   * Bypasses the providers for callers that already hold all three values.
   */
  public static EditorJsInitializer newEditorJsInitializer(Context context,
      CommonEditorSetup setupData, Scheduler javascriptScheduler) {
    return new EditorJsInitializer(context, setupData, javascriptScheduler);
  }

  public static EditorJsInitializer provideInstance(Provider<Context> contextProvider,
      Provider<CommonEditorSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    // Java evaluates arguments left to right, so the context provider is queried first, then setup
    // data, then the scheduler.
    return new EditorJsInitializer(contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get());
  }
}
