/*
 * Supplies an ActivityManager to the dependency graph by taking a Context from the injected
 * provider and passing it to the companion module's provideActivityManager. get hands both fields
 * to the static provideInstance, which resolves the Context and calls proxyProvideActivityManager,
 * where a null result is rejected. Nothing is cached, so every get call runs the module method
 * again.
 */
package com.evernote.android.arch.dagger;

import android.app.ActivityManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AndroidModule_Companion_ProvideActivityManagerFactory implements Factory<ActivityManager> {
  public final AndroidModule.Companion module;

  public final Provider<Context> contextProvider;

  public AndroidModule_Companion_ProvideActivityManagerFactory(AndroidModule.Companion module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ActivityManager get() {
    return provideInstance(module, contextProvider);
  }

  public static ActivityManager provideInstance(AndroidModule.Companion module,
      Provider<Context> contextProvider) {
    // The Context is fetched from the provider on each call rather than stored, so the provider's
    // own scoping decides which Context reaches the module.
    return proxyProvideActivityManager(module, contextProvider.get());
  }

  public static AndroidModule_Companion_ProvideActivityManagerFactory create(
      AndroidModule.Companion module, Provider<Context> contextProvider) {
    return new AndroidModule_Companion_ProvideActivityManagerFactory(module, contextProvider);
  }

  public static ActivityManager proxyProvideActivityManager(AndroidModule.Companion instance,
      Context context) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // get never yields a null ActivityManager.
    return Preconditions.checkNotNull(
        instance.provideActivityManager(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
