/*
 * Dagger factory for AccountManager with no dependencies: create returns the one shared factory,
 * while get and both static builders construct a new AccountManager on every call.
 */
package com.evernote.android.account;

import dagger.internal.Factory;

public final class AccountManager_Factory implements Factory<AccountManager> {
  public static final AccountManager_Factory INSTANCE = new AccountManager_Factory();

  public static AccountManager_Factory create() {
    return INSTANCE;
  }

  public static AccountManager newAccountManager() {
    return new AccountManager();
  }

  @Override
  public AccountManager get() {
    return provideInstance();
  }

  public static AccountManager provideInstance() {
    return new AccountManager();
  }
}
