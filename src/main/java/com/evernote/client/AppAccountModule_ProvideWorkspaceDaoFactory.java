/*
 * Supplies a WorkspaceDao for injection from the static AppAccountModule.provideWorkspaceDao,
 * unlike the companion factory of the same type, which calls through a module instance. get()
 * takes the account on each call and the proxy turns a null DAO into a NullPointerException.
 */
package com.evernote.client;

import com.evernote.database.dao.WorkspaceDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_ProvideWorkspaceDaoFactory implements Factory<WorkspaceDao> {
  public final Provider<AppAccount> accountProvider;

  public AppAccountModule_ProvideWorkspaceDaoFactory(Provider<AppAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public WorkspaceDao get() {
    return provideInstance(accountProvider);
  }

  public static AppAccountModule_ProvideWorkspaceDaoFactory create(
      Provider<AppAccount> accountProvider) {
    return new AppAccountModule_ProvideWorkspaceDaoFactory(accountProvider);
  }

  public static WorkspaceDao provideInstance(Provider<AppAccount> accountProvider) {
    // No caching: two get() calls make two module calls.
    return proxyProvideWorkspaceDao(accountProvider.get());
  }

  public static WorkspaceDao proxyProvideWorkspaceDao(AppAccount account) {
    return Preconditions.checkNotNull(AppAccountModule.provideWorkspaceDao(account), "Cannot return null from a non-@Nullable @Provides method");
  }
}
