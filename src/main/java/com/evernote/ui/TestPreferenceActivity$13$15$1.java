package com.evernote.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class TestPreferenceActivity$13$15$1 implements Runnable {
    public final TestPreferenceActivity$13$15 this$2;

    public TestPreferenceActivity$13$15$1(TestPreferenceActivity$13$15 outer) {
        this$2 = outer;
    }

    @Override
    public void run() {
        // Skips the toast if the activity was destroyed before the background work finished.
        if (!this$2.this$1.this$0.mDestroyed) {
            ToastUtils.showToast(R.string.done, 0);
        }
    }
}
