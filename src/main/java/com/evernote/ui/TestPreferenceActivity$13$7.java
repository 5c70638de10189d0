package com.evernote.ui;

import android.content.ContentValues;

import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;

public class TestPreferenceActivity$13$7 extends Thread {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$7(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public void run() {
        try {
            // Clears content only for active notes with dirty=0, so rows marked dirty keep theirs.
            // Any Throwable is only logged, with no toast.
            ProviderUtils.clearCachedNotes(EvernoteContract.Notes.CONTENT_URI_ACTIVE, "dirty=0", false, ProviderUtils.ClearType.CLEAR_TYPE_CONTENT, new ContentValues(), Global.accountManager().getAccount(), null, "testpref");
            ToastUtils.showToast("Done!");
        } catch (Throwable e) {
            TestPreferenceActivity.LOGGER.error("error", e);
        }
    }

}
