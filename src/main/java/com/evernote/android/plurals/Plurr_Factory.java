/*
 * Supplies Plurr instances for dependency injection from a Context provider. get asks the provider
 * for a Context and builds a new Plurr on every call, so no instance is shared between calls.
 */
package com.evernote.android.plurals;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Plurr_Factory implements Factory<Plurr> {
  private final Provider<Context> contextProvider;

  public Plurr_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Plurr get() {
    return provideInstance(contextProvider);
  }

  public static Plurr provideInstance(Provider<Context> contextProvider) {
    return new Plurr(contextProvider.get());
  }

  public static Plurr_Factory create(Provider<Context> contextProvider) {
    return new Plurr_Factory(contextProvider);
  }

  /** Proxies {@link Plurr#Plurr(Context)}. */
  public static Plurr newPlurr(Context context) {
    return new Plurr(context);
  }
}
