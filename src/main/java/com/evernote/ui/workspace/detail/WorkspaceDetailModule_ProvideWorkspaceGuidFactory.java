/*
 * Supplies the workspace GUID for Dagger from a WorkspaceDetailFragment through the static
 * WorkspaceDetailModule.provideWorkspaceGuid, so no module instance is stored, unlike the
 * Companion-based factory. get resolves the fragment provider, and the proxy method calls the
 * module and rejects a null result.
 */
package com.evernote.ui.workspace.detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WorkspaceDetailModule_ProvideWorkspaceGuidFactory implements Factory<String> {
  public final Provider<WorkspaceDetailFragment> workspaceDetailFragmentProvider;

  public WorkspaceDetailModule_ProvideWorkspaceGuidFactory(
      Provider<WorkspaceDetailFragment> workspaceDetailFragmentProvider) {
    this.workspaceDetailFragmentProvider = workspaceDetailFragmentProvider;
  }

  @Override
  public String get() {
    return provideInstance(workspaceDetailFragmentProvider);
  }

  public static WorkspaceDetailModule_ProvideWorkspaceGuidFactory create(
      Provider<WorkspaceDetailFragment> workspaceDetailFragmentProvider) {
    return new WorkspaceDetailModule_ProvideWorkspaceGuidFactory(workspaceDetailFragmentProvider);
  }

  public static String provideInstance(
      Provider<WorkspaceDetailFragment> workspaceDetailFragmentProvider) {
    return proxyProvideWorkspaceGuid(workspaceDetailFragmentProvider.get());
  }

  public static String proxyProvideWorkspaceGuid(
      WorkspaceDetailFragment workspaceDetailFragment) {
    // Throws NullPointerException with the given message when the module returns null, so callers
    // of get never receive null.
    return Preconditions.checkNotNull(WorkspaceDetailModule.provideWorkspaceGuid(workspaceDetailFragment), "Cannot return null from a non-@Nullable @Provides method");
  }
}
