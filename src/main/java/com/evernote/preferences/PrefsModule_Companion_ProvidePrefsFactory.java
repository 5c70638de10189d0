/*
 * Dagger factory that obtains PrefKt by calling providePrefs on the held PrefsModule.Companion
 * instance each time get() runs. Preconditions.checkNotNull throws a NullPointerException with the
 * given message if that method returns null.
 */
package com.evernote.preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrefsModule_Companion_ProvidePrefsFactory implements Factory<PrefKt> {
  public final PrefsModule.Companion module;

  public PrefsModule_Companion_ProvidePrefsFactory(PrefsModule.Companion module) {
    this.module = module;
  }

  @Override
  public PrefKt get() {
    return provideInstance(module);
  }

  public static PrefsModule_Companion_ProvidePrefsFactory create(PrefsModule.Companion module) {
    return new PrefsModule_Companion_ProvidePrefsFactory(module);
  }

  public static PrefKt provideInstance(PrefsModule.Companion module) {
    return proxyProvidePrefs(module);
  }

  public static PrefKt proxyProvidePrefs(PrefsModule.Companion instance) {
    return Preconditions.checkNotNull(instance.providePrefs(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
