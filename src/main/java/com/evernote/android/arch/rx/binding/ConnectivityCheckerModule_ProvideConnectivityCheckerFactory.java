/*
 * Supplies a ConnectivityChecker from the static
 * ConnectivityCheckerModule.provideConnectivityChecker, fed with a Context taken from the held
 * provider. Control runs get, then provideInstance, then proxyProvideConnectivityChecker. No
 * module instance is kept, and no result is cached.
 */
package com.evernote.android.arch.rx.binding;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityCheckerModule_ProvideConnectivityCheckerFactory implements Factory<ConnectivityChecker> {
  public final Provider<Context> contextProvider;

  public ConnectivityCheckerModule_ProvideConnectivityCheckerFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityChecker get() {
    return provideInstance(contextProvider);
  }

  public static ConnectivityChecker provideInstance(Provider<Context> contextProvider) {
    // The Context is resolved here for each call, so every get reads the provider again.
    return proxyProvideConnectivityChecker(contextProvider.get());
  }

  public static ConnectivityChecker proxyProvideConnectivityChecker(Context context) {
    // A null result makes checkNotNull throw a NullPointerException with this message rather than
    // return null.
    return Preconditions.checkNotNull(ConnectivityCheckerModule.provideConnectivityChecker(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConnectivityCheckerModule_ProvideConnectivityCheckerFactory create(
      Provider<Context> contextProvider) {
    // Creates a new factory each time it is called, wrapping the given Context provider.
    return new ConnectivityCheckerModule_ProvideConnectivityCheckerFactory(contextProvider);
  }
}
