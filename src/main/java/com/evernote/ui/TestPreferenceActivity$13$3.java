package com.evernote.ui;

import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.space.WorkspaceType;
import com.evernote.model.WorkspaceModel;
import com.evernote.model.WorkspaceModelFactory;

import io.reactivex.functions.Function;

public class TestPreferenceActivity$13$3
        implements Function<WorkspaceDataObject, WorkspaceDataObject> {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$3(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public WorkspaceDataObject apply(WorkspaceDataObject workspaceDataObject)
            throws Exception {
        WorkspaceModel workspaceModel = WorkspaceModelFactory.INSTANCE.toModel(workspaceDataObject.getWorkspace());
        // Appends one random digit from 0 to 9, e.g. "Team" becomes "Team7". The description then
        // uses the new name plus another digit, e.g. "Team73".
        workspaceModel.setName(workspaceModel.getName() + (int) (10.0D * Math.random()));
        workspaceModel.setDescriptionText(workspaceModel.getName() + (int) (10.0D * Math.random()));
        workspaceModel.getWorkspaceType();
        WorkspaceType type = WorkspaceType.DISCOVERABLE;
        workspaceModel.setWorkspaceType(WorkspaceType.INVITE_ONLY);
        // Blocks until the local write finishes, then re-reads by guid so the returned object
        // reflects the stored row.
        this$1.this$0.getAccount().workspaceDao().putLocal(workspaceModel).blockingAwait();
        return (WorkspaceDataObject) this$1.this$0.getAccount().workspaceDao().getWorkspace(workspaceDataObject.getWorkspace().getGuid()).blockingGet();
    }
}
