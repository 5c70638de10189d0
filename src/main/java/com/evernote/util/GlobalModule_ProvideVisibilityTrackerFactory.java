/*
 * Supplies VisibilityTracker for dependency injection by fetching the Application from its
 * provider on each get() call. It passes that Application to the static
 * GlobalModule.provideVisibilityTracker(). Unlike the companion variant it needs no module
 * instance, only the Application provider.
 */
package com.evernote.util;

import android.app.Application;

import com.evernote.android.arch.common.globals.VisibilityTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GlobalModule_ProvideVisibilityTrackerFactory implements Factory<VisibilityTracker> {
  public final Provider<Application> applicationProvider;

  public GlobalModule_ProvideVisibilityTrackerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public VisibilityTracker get() {
    return provideInstance(applicationProvider);
  }

  public static GlobalModule_ProvideVisibilityTrackerFactory create(
      Provider<Application> applicationProvider) {
    return new GlobalModule_ProvideVisibilityTrackerFactory(applicationProvider);
  }

  public static VisibilityTracker provideInstance(Provider<Application> applicationProvider) {
    return proxyProvideVisibilityTracker(applicationProvider.get());
  }

  public static VisibilityTracker proxyProvideVisibilityTracker(Application application) {
    // A null from the module fails at once with the given message instead of being injected.
    return Preconditions.checkNotNull(GlobalModule.provideVisibilityTracker(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
