/*
 * Stateless Dagger factory: create() always hands back the shared INSTANCE, and each get() calls
 * the static PrefsModule.providePrefs, with a null result rejected by checkNotNull.
 */
package com.evernote.preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrefsModule_ProvidePrefsFactory implements Factory<PrefKt> {
  public static final PrefsModule_ProvidePrefsFactory INSTANCE = new PrefsModule_ProvidePrefsFactory();

  @Override
  public PrefKt get() {
    return provideInstance();
  }

  public static PrefsModule_ProvidePrefsFactory create() {
    return INSTANCE;
  }

  public static PrefKt provideInstance() {
    return proxyProvidePrefs();
  }

  public static PrefKt proxyProvidePrefs() {
    return Preconditions.checkNotNull(PrefsModule.providePrefs(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
