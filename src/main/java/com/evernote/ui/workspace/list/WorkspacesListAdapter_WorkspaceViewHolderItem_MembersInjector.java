/*
 * Sets the plurr field of a WorkspacesListAdapter.WorkspaceViewHolderItem. injectMembers takes one
 * Plurr from the stored provider and injectPlurr assigns it; create wraps a provider in a new
 * injector.
 */
package com.evernote.ui.workspace.list;

import com.evernote.android.plurals.Plurr;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WorkspacesListAdapter_WorkspaceViewHolderItem_MembersInjector implements MembersInjector<WorkspacesListAdapter.WorkspaceViewHolderItem> {
  public final Provider<Plurr> plurrProvider;

  public WorkspacesListAdapter_WorkspaceViewHolderItem_MembersInjector(
      Provider<Plurr> plurrProvider) {
    this.plurrProvider = plurrProvider;
  }

  @Override
  public void injectMembers(WorkspacesListAdapter.WorkspaceViewHolderItem instance) {
    // A Plurr is fetched for each item injected, so whether items share one instance depends on
    // the provider.
    injectPlurr(instance, plurrProvider.get());
  }

  public static MembersInjector<WorkspacesListAdapter.WorkspaceViewHolderItem> create(
      Provider<Plurr> plurrProvider) {
    return new WorkspacesListAdapter_WorkspaceViewHolderItem_MembersInjector(plurrProvider);
  }

  /**
   * Injects the given instance into the {@link WorkspacesListAdapter.WorkspaceViewHolderItem#plurr}
   * field.
   */
  public static void injectPlurr(WorkspacesListAdapter.WorkspaceViewHolderItem instance, Plurr plurr) {
    instance.plurr = plurr;
  }
}
