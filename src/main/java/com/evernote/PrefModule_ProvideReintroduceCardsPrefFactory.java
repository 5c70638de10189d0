/*
 * Supplies a Pref.TimePref from the static PrefModule provider through the one shared INSTANCE.
 * Each get calls the provider again rather than caching.
 */
package com.evernote;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrefModule_ProvideReintroduceCardsPrefFactory implements Factory<Pref.TimePref> {
  public static final PrefModule_ProvideReintroduceCardsPrefFactory INSTANCE = new PrefModule_ProvideReintroduceCardsPrefFactory();

  @Override
  public Pref.TimePref get() {
    return provideInstance();
  }

  public static PrefModule_ProvideReintroduceCardsPrefFactory create() {
    return INSTANCE;
  }

  public static Pref.TimePref provideInstance() {
    return proxyProvideReintroduceCardsPref();
  }

  public static Pref.TimePref proxyProvideReintroduceCardsPref() {
    // Rejects a null result by throwing with this message.
    return Preconditions.checkNotNull(PrefModule.provideReintroduceCardsPref(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
