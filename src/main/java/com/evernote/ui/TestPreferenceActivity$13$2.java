package com.evernote.ui;

import com.evernote.client.SyncService;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.util.ToastUtils;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;

/**
 * On success it toasts the workspace name and starts a manual sync.
 */
public class TestPreferenceActivity$13$2
        implements MaybeObserver<WorkspaceDataObject> {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$2(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public void onComplete() {
    }


    @Override
    public void onError(Throwable throwable) {
        TestPreferenceActivity.LOGGER.error("error!!!", throwable);
        ToastUtils.showToast("ERROROROROR!!");
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onSuccess(WorkspaceDataObject workspaceDataObject) {
        ToastUtils.showToast("updated workspace " + workspaceDataObject.getWorkspace().getName());
        SyncService.startSync(new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "sync after test call");
    }

}
