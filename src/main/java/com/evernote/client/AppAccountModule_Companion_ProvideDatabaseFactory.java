/*
 * Dagger factory that supplies an SQLiteDatabase. It resolves the AppAccount from its provider on
 * every get() and passes it to the module's provideDatabase. A null result from the module fails
 * immediately instead of being injected.
 */
package com.evernote.client;

import android.database.sqlite.SQLiteDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_Companion_ProvideDatabaseFactory implements Factory<SQLiteDatabase> {
  public final AppAccountModule.Companion module;

  public final Provider<AppAccount> accountProvider;

  public AppAccountModule_Companion_ProvideDatabaseFactory(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    this.module = module;
    this.accountProvider = accountProvider;
  }

  @Override
  public SQLiteDatabase get() {
    return provideInstance(module, accountProvider);
  }

  public static SQLiteDatabase provideInstance(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    return proxyProvideDatabase(module, accountProvider.get());
  }

  public static SQLiteDatabase proxyProvideDatabase(AppAccountModule.Companion module,
      AppAccount account) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null.
    return Preconditions.checkNotNull(
        module.provideDatabase(account),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppAccountModule_Companion_ProvideDatabaseFactory create(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    // Only stores the module and provider; nothing is resolved until get().
    return new AppAccountModule_Companion_ProvideDatabaseFactory(module, accountProvider);
  }
}
