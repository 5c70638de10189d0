/*
 * Provides the app's Process value to Dagger by delegating to
 * AppStartModule.provideProcess$app_start_release. The LegacyProcessResolver is not resolved up
 * front. Its Provider is wrapped in DoubleCheck.lazy, so the module method receives a Lazy that
 * creates the resolver only on its first get() and returns that same instance afterwards. A null
 * result from the module method throws.
 */
package com.evernote.android.arch.appstart;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppStartModule_ProvideProcess$app_start_releaseFactory implements Factory<Process> {
  public final Provider<LegacyProcessResolver> legacyProcessResolverProvider;

  public AppStartModule_ProvideProcess$app_start_releaseFactory(
      Provider<LegacyProcessResolver> legacyProcessResolverProvider) {
    this.legacyProcessResolverProvider = legacyProcessResolverProvider;
  }

  @Override
  public Process get() {
    return provideInstance(legacyProcessResolverProvider);
  }

  public static Process provideInstance(
      Provider<LegacyProcessResolver> legacyProcessResolverProvider) {
    // Each provideInstance call makes its own Lazy wrapper, so the resolver is cached within one
    // call's Lazy, not across separate calls.
    return proxyProvideProcess$app_start_release(DoubleCheck.lazy(legacyProcessResolverProvider));
  }

  public static AppStartModule_ProvideProcess$app_start_releaseFactory create(
      Provider<LegacyProcessResolver> legacyProcessResolverProvider) {
    return new AppStartModule_ProvideProcess$app_start_releaseFactory(legacyProcessResolverProvider);
  }

  public static Process proxyProvideProcess$app_start_release(
      Lazy<LegacyProcessResolver> legacyProcessResolverLazy) {
    return Preconditions.checkNotNull(AppStartModule.provideProcess$app_start_release(legacyProcessResolverLazy), "Cannot return null from a non-@Nullable @Provides method");
  }
}
