/*
 * Supplies VisibilityTracker for dependency injection from the held GlobalModule.Companion and an
 * Application provider. get() fetches the Application and passes it to provideVisibilityTracker().
 * Nothing is cached, so each call asks the module again.
 */
package com.evernote.util;

import android.app.Application;

import com.evernote.android.arch.common.globals.VisibilityTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GlobalModule_Companion_ProvideVisibilityTrackerFactory implements Factory<VisibilityTracker> {
  public final GlobalModule.Companion module;

  public final Provider<Application> applicationProvider;

  public GlobalModule_Companion_ProvideVisibilityTrackerFactory(GlobalModule.Companion module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public VisibilityTracker get() {
    return provideInstance(module, applicationProvider);
  }

  public static GlobalModule_Companion_ProvideVisibilityTrackerFactory create(
      GlobalModule.Companion module, Provider<Application> applicationProvider) {
    return new GlobalModule_Companion_ProvideVisibilityTrackerFactory(module, applicationProvider);
  }

  public static VisibilityTracker provideInstance(GlobalModule.Companion module,
      Provider<Application> applicationProvider) {
    // The Application is taken from its provider on every call, just before the module method
    // runs, so this factory keeps no Application of its own.
    return proxyProvideVisibilityTracker(module, applicationProvider.get());
  }

  public static VisibilityTracker proxyProvideVisibilityTracker(GlobalModule.Companion instance,
      Application application) {
    // A null from the module fails at once with the given message instead of being injected.
    return Preconditions.checkNotNull(instance.provideVisibilityTracker(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
