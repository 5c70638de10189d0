/*
 * Builds a WorkspaceDao for dependency injection by calling the module companion's
 * provideWorkspaceDao with the current account. get() goes through provideInstance, which takes
 * the account from its provider on every call and hands it to proxyProvideWorkspaceDao. Nothing is
 * cached here, so each get() runs the module method again.
 */
package com.evernote.client;

import com.evernote.database.dao.WorkspaceDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppAccountModule_Companion_ProvideWorkspaceDaoFactory implements Factory<WorkspaceDao> {
  public final AppAccountModule.Companion module;

  public final Provider<AppAccount> accountProvider;

  public AppAccountModule_Companion_ProvideWorkspaceDaoFactory(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    this.module = module;
    this.accountProvider = accountProvider;
  }

  @Override
  public WorkspaceDao get() {
    return provideInstance(module, accountProvider);
  }

  public static AppAccountModule_Companion_ProvideWorkspaceDaoFactory create(
      AppAccountModule.Companion module, Provider<AppAccount> accountProvider) {
    return new AppAccountModule_Companion_ProvideWorkspaceDaoFactory(module, accountProvider);
  }

  public static WorkspaceDao provideInstance(AppAccountModule.Companion module,
      Provider<AppAccount> accountProvider) {
    return proxyProvideWorkspaceDao(module, accountProvider.get());
  }

  public static WorkspaceDao proxyProvideWorkspaceDao(AppAccountModule.Companion instance,
      AppAccount account) {
    // A null from the module method becomes a NullPointerException with this message, so injection
    // sites never receive null.
    return Preconditions.checkNotNull(instance.provideWorkspaceDao(account), "Cannot return null from a non-@Nullable @Provides method");
  }
}
