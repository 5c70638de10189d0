/*
 * Builds TemplateApplier objects in two steps: provideInstance constructs the applier from one
 * AppAccount, then sets its spaceApplier field through TemplateApplier_MembersInjector, using a
 * TemplateSpaceApplier taken from the second provider. get() goes through that path, so each call
 * returns a new applier with both dependencies set, and each provider is asked exactly once per
 * call.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.client.AppAccount;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class TemplateApplier_Factory implements Factory<TemplateApplier> {
  public final Provider<AppAccount> accountProvider;

  public final Provider<TemplateSpaceApplier> spaceApplierProvider;

  public TemplateApplier_Factory(Provider<AppAccount> accountProvider,
      Provider<TemplateSpaceApplier> spaceApplierProvider) {
    this.accountProvider = accountProvider;
    this.spaceApplierProvider = spaceApplierProvider;
  }

  @Override
  public TemplateApplier get() {
    return provideInstance(accountProvider, spaceApplierProvider);
  }

  public static TemplateApplier_Factory create(Provider<AppAccount> accountProvider,
      Provider<TemplateSpaceApplier> spaceApplierProvider) {
    return new TemplateApplier_Factory(accountProvider, spaceApplierProvider);
  }

  /**
   * Runs only the constructor step and never touches spaceApplier, so a caller using this method
   * must inject that field afterwards, for example with
   * TemplateApplier_MembersInjector.injectSpaceApplier.
   */
  public static TemplateApplier newTemplateApplier(AppAccount account) {
    return new TemplateApplier(account);
  }

  public static TemplateApplier provideInstance(Provider<AppAccount> accountProvider,
      Provider<TemplateSpaceApplier> spaceApplierProvider) {
    TemplateApplier instance = new TemplateApplier(accountProvider.get());
    TemplateApplier_MembersInjector.injectSpaceApplier(instance, spaceApplierProvider.get());
    return instance;
  }
}
