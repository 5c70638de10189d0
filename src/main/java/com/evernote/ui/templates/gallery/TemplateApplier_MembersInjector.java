/*
 * Sets the spaceApplier field on a TemplateApplier that already exists. injectMembers fetches a
 * value from the held provider on every call, while the static injectSpaceApplier assigns a given
 * value directly; TemplateApplier_Factory uses the static form right after construction.
 */
package com.evernote.ui.templates.gallery;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class TemplateApplier_MembersInjector implements MembersInjector<TemplateApplier> {
  public final Provider<TemplateSpaceApplier> spaceApplierProvider;

  public TemplateApplier_MembersInjector(
      Provider<TemplateSpaceApplier> spaceApplierProvider) {
    this.spaceApplierProvider = spaceApplierProvider;
  }

  public static MembersInjector<TemplateApplier> create(
      Provider<TemplateSpaceApplier> spaceApplierProvider) {
    return new TemplateApplier_MembersInjector(spaceApplierProvider);
  }

  @Override
  public void injectMembers(TemplateApplier instance) {
    injectSpaceApplier(instance, spaceApplierProvider.get());
  }

  public static void injectSpaceApplier(TemplateApplier instance,
      TemplateSpaceApplier spaceApplier) {
    // The field is assigned directly, so it must be visible within this package, and a null
    // argument is stored as is.
    instance.spaceApplier = spaceApplier;
  }
}
