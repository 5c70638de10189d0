package com.evernote.ui;

import com.evernote.client.SyncService;
import com.evernote.database.dao.CreateWorkspaceResult;
import com.evernote.edam.space.WorkspaceType;
import com.evernote.util.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * Toasts the values passed in at construction rather than any read from createWorkspaceResult,
 * then starts a manual sync.
 */
public class TestPreferenceActivity$13$5
        implements Consumer<CreateWorkspaceResult> {
    public final TestPreferenceActivity$13 this$1;
    public final String val$randomName;
    public final String val$randomDesc;
    public final WorkspaceType val$randomWSType;

    public TestPreferenceActivity$13$5(TestPreferenceActivity$13 outer, String randomName, String randomDesc, WorkspaceType randomWSType) {
        this$1 = outer;
        val$randomName = randomName;
        val$randomDesc = randomDesc;
        val$randomWSType = randomWSType;
    }

    @Override
    public void accept(CreateWorkspaceResult createWorkspaceResult)
            throws Exception {
        // val$randomWSType must be non-null here, or name() throws.
        ToastUtils.showToast("created space: " + val$randomName + " desc: " + val$randomDesc + " type = " + val$randomWSType.name());
        SyncService.startSync(new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "sync after test call");
    }
}
