/*
 * Supplies a Pref.TimePref to Dagger from the module instance passed to create or the constructor.
 * Every get call goes through provideInstance and the proxy to the module's provider, so a fresh
 * call is made each time with no caching.
 */
package com.evernote;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrefModule_Companion_ProvideReintroduceCardsPrefFactory implements Factory<Pref.TimePref> {
  public final PrefModule.Companion module;

  public PrefModule_Companion_ProvideReintroduceCardsPrefFactory(PrefModule.Companion module) {
    this.module = module;
  }

  @Override
  public Pref.TimePref get() {
    return provideInstance(module);
  }

  public static PrefModule_Companion_ProvideReintroduceCardsPrefFactory create(
      PrefModule.Companion module) {
    return new PrefModule_Companion_ProvideReintroduceCardsPrefFactory(module);
  }

  public static Pref.TimePref provideInstance(PrefModule.Companion module) {
    return proxyProvideReintroduceCardsPref(module);
  }

  public static Pref.TimePref proxyProvideReintroduceCardsPref(PrefModule.Companion instance) {
    // A null result from the provider throws here with this message instead of reaching the
    // caller.
    return Preconditions.checkNotNull(instance.provideReintroduceCardsPref(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
