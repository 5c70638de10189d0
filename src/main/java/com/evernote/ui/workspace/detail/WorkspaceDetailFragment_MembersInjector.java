/*
 * Fills the factory field of a WorkspaceDetailFragment. injectMembers fetches one
 * ViewModelProvider.Factory from the stored provider and passes it to injectFactory, which writes
 * the field directly.
 */
package com.evernote.ui.workspace.detail;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WorkspaceDetailFragment_MembersInjector implements MembersInjector<WorkspaceDetailFragment> {
  public final Provider<ViewModelProvider.Factory> factoryProvider;

  public WorkspaceDetailFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public void injectMembers(WorkspaceDetailFragment instance) {
    // Fetches a value from the provider on each injection, so injecting the same fragment twice
    // can leave a different factory in the field.
    injectFactory(instance, factoryProvider.get());
  }

  public static MembersInjector<WorkspaceDetailFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new WorkspaceDetailFragment_MembersInjector(factoryProvider);
  }

  /**
   * Injects the given instance into the {@link WorkspaceDetailFragment#factory} field.
   */
  public static void injectFactory(WorkspaceDetailFragment instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
