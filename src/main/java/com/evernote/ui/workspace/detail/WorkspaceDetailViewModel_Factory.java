/*
 * Builds WorkspaceDetailViewModel objects for Dagger from providers of a WorkspaceDao, an
 * AppAccount, a SyncEventSender, the workspace GUID string and a CreateNotebookAction. get hands
 * the five stored providers to provideInstance, which reads each one and calls the view model
 * constructor, giving a new view model per call. create builds the factory from providers, and
 * newWorkspaceDetailViewModel builds a view model from ready values.
 */
package com.evernote.ui.workspace.detail;

import com.evernote.client.AppAccount;
import com.evernote.client.SyncEventSender;
import com.evernote.database.dao.WorkspaceDao;
import com.evernote.notebook.CreateNotebookAction;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WorkspaceDetailViewModel_Factory implements Factory<WorkspaceDetailViewModel> {
  public final Provider<WorkspaceDao> workspacesDaoProvider;

  public final Provider<AppAccount> accountProvider;

  public final Provider<SyncEventSender> syncEventSenderProvider;

  /**
   * Typed only as Provider<String>, so which string arrives here is decided by the binding, not by
   * this class; the two GUID factories in this package are providers of this type.
   */
  public final Provider<String> workspaceGuidProvider;

  public final Provider<CreateNotebookAction> createNotebookActionProvider;

  public WorkspaceDetailViewModel_Factory(Provider<WorkspaceDao> workspacesDaoProvider,
      Provider<AppAccount> accountProvider, Provider<SyncEventSender> syncEventSenderProvider,
      Provider<String> workspaceGuidProvider,
      Provider<CreateNotebookAction> createNotebookActionProvider) {
    this.workspacesDaoProvider = workspacesDaoProvider;
    this.accountProvider = accountProvider;
    this.syncEventSenderProvider = syncEventSenderProvider;
    this.workspaceGuidProvider = workspaceGuidProvider;
    this.createNotebookActionProvider = createNotebookActionProvider;
  }

  @Override
  public WorkspaceDetailViewModel get() {
    return provideInstance(workspacesDaoProvider, accountProvider, syncEventSenderProvider, workspaceGuidProvider, createNotebookActionProvider);
  }

  public static WorkspaceDetailViewModel_Factory create(
      Provider<WorkspaceDao> workspacesDaoProvider, Provider<AppAccount> accountProvider,
      Provider<SyncEventSender> syncEventSenderProvider, Provider<String> workspaceGuidProvider,
      Provider<CreateNotebookAction> createNotebookActionProvider) {
    return new WorkspaceDetailViewModel_Factory(workspacesDaoProvider, accountProvider, syncEventSenderProvider, workspaceGuidProvider, createNotebookActionProvider);
  }

  public static WorkspaceDetailViewModel newWorkspaceDetailViewModel(WorkspaceDao workspacesDao,
      AppAccount account, SyncEventSender syncEventSender, String workspaceGuid,
      CreateNotebookAction createNotebookAction) {
    // Passes the values to the constructor as given, in the same order provideInstance uses.
    return new WorkspaceDetailViewModel(workspacesDao, account, syncEventSender, workspaceGuid, createNotebookAction);
  }

  public static WorkspaceDetailViewModel provideInstance(
      Provider<WorkspaceDao> workspacesDaoProvider, Provider<AppAccount> accountProvider,
      Provider<SyncEventSender> syncEventSenderProvider, Provider<String> workspaceGuidProvider,
      Provider<CreateNotebookAction> createNotebookActionProvider) {
    // Providers are read in constructor parameter order, and the GUID is read at build time, so
    // each view model receives the value the provider gives when that view model is made.
    return new WorkspaceDetailViewModel(workspacesDaoProvider.get(), accountProvider.get(), syncEventSenderProvider.get(), workspaceGuidProvider.get(), createNotebookActionProvider.get());
  }
}
