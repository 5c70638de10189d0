/*
 * Builds PersonalTemplateApplier objects for the dependency graph: get() delegates to
 * provideInstance, which reads one AppAccount from the held provider and passes it to the
 * constructor, so each get() call returns a new applier. newPersonalTemplateApplier does the same
 * construction for a caller that already holds the account.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.client.AppAccount;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PersonalTemplateApplier_Factory implements Factory<PersonalTemplateApplier> {
  public final Provider<AppAccount> accountProvider;

  public PersonalTemplateApplier_Factory(Provider<AppAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public PersonalTemplateApplier get() {
    return provideInstance(accountProvider);
  }

  public static PersonalTemplateApplier_Factory create(Provider<AppAccount> accountProvider) {
    return new PersonalTemplateApplier_Factory(accountProvider);
  }

  public static PersonalTemplateApplier newPersonalTemplateApplier(AppAccount account) {
    return new PersonalTemplateApplier(account);
  }

  public static PersonalTemplateApplier provideInstance(Provider<AppAccount> accountProvider) {
    return new PersonalTemplateApplier(accountProvider.get());
  }
}
