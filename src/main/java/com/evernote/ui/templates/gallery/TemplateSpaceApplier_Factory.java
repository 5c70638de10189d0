/*
 * Builds TemplateSpaceApplier objects from one AppAccount: get() delegates to provideInstance,
 * which reads the account provider and calls the constructor, so each request returns a new
 * applier. This is the type that TemplateApplier_Factory injects into TemplateApplier's
 * spaceApplier field.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.client.AppAccount;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class TemplateSpaceApplier_Factory implements Factory<TemplateSpaceApplier> {
  public final Provider<AppAccount> accountProvider;

  public TemplateSpaceApplier_Factory(Provider<AppAccount> accountProvider) {
    this.accountProvider = accountProvider;
  }

  @Override
  public TemplateSpaceApplier get() {
    return provideInstance(accountProvider);
  }

  public static TemplateSpaceApplier_Factory create(Provider<AppAccount> accountProvider) {
    return new TemplateSpaceApplier_Factory(accountProvider);
  }

  public static TemplateSpaceApplier newTemplateSpaceApplier(AppAccount account) {
    return new TemplateSpaceApplier(account);
  }

  public static TemplateSpaceApplier provideInstance(Provider<AppAccount> accountProvider) {
    return new TemplateSpaceApplier(accountProvider.get());
  }
}
