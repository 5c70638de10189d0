/*
 * Supplies a ConnectivityChecker by resolving a Context from contextProvider and handing it to the
 * Companion module instance's provideConnectivityChecker. Control runs get, then provideInstance,
 * then proxyProvideConnectivityChecker. The static methods let callers work without a factory
 * object or with a Context they already hold. Nothing is stored between calls, so each get
 * resolves the Context and calls the module again.
 */
package com.evernote.android.arch.rx.binding;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityCheckerModule_Companion_ProvideConnectivityCheckerFactory implements Factory<ConnectivityChecker> {
  public final ConnectivityCheckerModule.Companion module;
  public final Provider<Context> contextProvider;

  public ConnectivityCheckerModule_Companion_ProvideConnectivityCheckerFactory(
      ConnectivityCheckerModule.Companion module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityChecker get() {
    return provideInstance(module, contextProvider);
  }

  public static ConnectivityChecker provideInstance(ConnectivityCheckerModule.Companion module,
      Provider<Context> contextProvider) {
    // The Context is fetched from its provider at this point, once for each call, just before the
    // module method needs it.
    return proxyProvideConnectivityChecker(module, contextProvider.get());
  }

  public static ConnectivityChecker proxyProvideConnectivityChecker(
      ConnectivityCheckerModule.Companion instance, Context context) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message, so a null never reaches the code that asked for the checker.
    return Preconditions.checkNotNull(instance.provideConnectivityChecker(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Callers build the factory through this method instead of the constructor, passing the module
   * and the Context provider that get will use later.
   */
  public static ConnectivityCheckerModule_Companion_ProvideConnectivityCheckerFactory create(
      ConnectivityCheckerModule.Companion module, Provider<Context> contextProvider) {
    return new ConnectivityCheckerModule_Companion_ProvideConnectivityCheckerFactory(module, contextProvider);
  }
}
