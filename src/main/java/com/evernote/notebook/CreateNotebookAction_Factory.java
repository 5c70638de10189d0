/*
 * Supplies CreateNotebookAction instances to Dagger by pulling an AppAccount from the held
 * provider on each get() call and building a new action, so no instance is cached. The static
 * helpers build an action either from a provider or directly from an account.
 */
package com.evernote.notebook;

import com.evernote.client.AppAccount;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateNotebookAction_Factory implements Factory<CreateNotebookAction> {
  public final Provider<AppAccount> accountProvider;

  public CreateNotebookAction_Factory(Provider<AppAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public CreateNotebookAction get() {
    return provideInstance(accountProvider);
  }

  public static CreateNotebookAction_Factory create(Provider<AppAccount> accountProvider) {
    return new CreateNotebookAction_Factory(accountProvider);
  }

  public static CreateNotebookAction newCreateNotebookAction(AppAccount account) {
    return new CreateNotebookAction(account);
  }

  public static CreateNotebookAction provideInstance(Provider<AppAccount> accountProvider) {
    // The provider is queried on every call, so each action receives whatever account the provider
    // returns at that moment.
    return new CreateNotebookAction(accountProvider.get());
  }
}
