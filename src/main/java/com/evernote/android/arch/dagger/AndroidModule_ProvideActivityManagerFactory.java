/*
 * Supplies an ActivityManager through AndroidModule's static provideActivityManager, so no module
 * instance is held, only a Context provider. get passes the provider to provideInstance, which
 * resolves a Context and hands it to proxyProvideActivityManager for the null-checked call. Each
 * get repeats the whole chain.
 */
package com.evernote.android.arch.dagger;

import android.app.ActivityManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidModule_ProvideActivityManagerFactory implements Factory<ActivityManager> {
  public final Provider<Context> contextProvider;

  public AndroidModule_ProvideActivityManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ActivityManager get() {
    return provideInstance(contextProvider);
  }

  /**
   * The provider is queried anew on each call, so a changed Context binding is picked up.
   */
  public static ActivityManager provideInstance(Provider<Context> contextProvider) {
    return proxyProvideActivityManager(contextProvider.get());
  }

  public static AndroidModule_ProvideActivityManagerFactory create(Provider<Context> contextProvider) {
    return new AndroidModule_ProvideActivityManagerFactory(contextProvider);
  }

  public static ActivityManager proxyProvideActivityManager(Context context) {
    // Throws NullPointerException with this message if the static module method returns null.
    return Preconditions.checkNotNull(
        AndroidModule.provideActivityManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
