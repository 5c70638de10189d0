package com.evernote.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class TestPreferenceActivity$13$15$2 implements Runnable {
    public final TestPreferenceActivity$13$15 this$2;

    public TestPreferenceActivity$13$15$2(TestPreferenceActivity$13$15 outer) {
        this$2 = outer;
    }

    @Override
    public void run() {
        // Same guard as the success toast: no failure toast once the activity is destroyed.
        if (!this$2.this$1.this$0.mDestroyed) {
            ToastUtils.showToast(R.string.operation_failed, 0);
        }
    }
}
