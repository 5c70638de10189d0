/*
 * Supplies the workspace GUID string for Dagger by calling provideWorkspaceGuid on a
 * WorkspaceDetailModule.Companion instance with a WorkspaceDetailFragment. get passes the stored
 * module and fragment provider to provideInstance, which resolves the fragment and hands both to
 * proxyProvideWorkspaceGuid, where the result is checked for null.
 */
package com.evernote.ui.workspace.detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WorkspaceDetailModule_Companion_ProvideWorkspaceGuidFactory implements Factory<String> {
  public final WorkspaceDetailModule.Companion module;

  public final Provider<WorkspaceDetailFragment> workspaceDetailFragmentProvider;

  public WorkspaceDetailModule_Companion_ProvideWorkspaceGuidFactory(
      WorkspaceDetailModule.Companion module,
      Provider<WorkspaceDetailFragment> workspaceDetailFragmentProvider) {
    this.module = module;
    this.workspaceDetailFragmentProvider = workspaceDetailFragmentProvider;
  }

  @Override
  public String get() {
    return provideInstance(module, workspaceDetailFragmentProvider);
  }

  public static WorkspaceDetailModule_Companion_ProvideWorkspaceGuidFactory create(
      WorkspaceDetailModule.Companion module,
      Provider<WorkspaceDetailFragment> workspaceDetailFragmentProvider) {
    return new WorkspaceDetailModule_Companion_ProvideWorkspaceGuidFactory(module, workspaceDetailFragmentProvider);
  }

  public static String provideInstance(WorkspaceDetailModule.Companion module,
      Provider<WorkspaceDetailFragment> workspaceDetailFragmentProvider) {
    // The fragment is fetched on each call, so the GUID comes from whichever fragment the provider
    // returns at that moment.
    return proxyProvideWorkspaceGuid(module, workspaceDetailFragmentProvider.get());
  }

  public static String proxyProvideWorkspaceGuid(WorkspaceDetailModule.Companion instance,
      WorkspaceDetailFragment workspaceDetailFragment) {
    // A null GUID from the module throws NullPointerException with this message here, so get never
    // returns null to the code that uses the string.
    return Preconditions.checkNotNull(instance.provideWorkspaceGuid(workspaceDetailFragment), "Cannot return null from a non-@Nullable @Provides method");
  }
}
