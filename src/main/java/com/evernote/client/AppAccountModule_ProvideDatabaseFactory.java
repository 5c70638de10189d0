/*
 * Supplies the account's SQLiteDatabase for injection by passing the account from its provider to
 * the static AppAccountModule.provideDatabase. Each get() takes the account again and calls the
 * module again, with no caching in this class.
 */
package com.evernote.client;

import android.database.sqlite.SQLiteDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_ProvideDatabaseFactory implements Factory<SQLiteDatabase> {
  public final Provider<AppAccount> accountProvider;

  public AppAccountModule_ProvideDatabaseFactory(Provider<AppAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public SQLiteDatabase get() {
    return provideInstance(accountProvider);
  }

  public static AppAccountModule_ProvideDatabaseFactory create(
      Provider<AppAccount> accountProvider) {
    return new AppAccountModule_ProvideDatabaseFactory(accountProvider);
  }

  public static SQLiteDatabase provideInstance(Provider<AppAccount> accountProvider) {
    return proxyProvideDatabase(accountProvider.get());
  }

  public static SQLiteDatabase proxyProvideDatabase(AppAccount account) {
    // The module method is static, so no module instance is held; a null database throws
    // NullPointerException here.
    return Preconditions.checkNotNull(AppAccountModule.provideDatabase(account), "Cannot return null from a non-@Nullable @Provides method");
  }
}
