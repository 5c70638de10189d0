package com.evernote.ui;

import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

import io.reactivex.observers.DisposableSingleObserver;

import java.net.UnknownServiceException;

/**
 * Reports the plain-HTTP probe. On N and later, an error is the expected outcome and a success
 * means cleartext got through.
 */
public class TestPreferenceActivity$13$12
        extends DisposableSingleObserver<Integer> {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$12(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public void onError(Throwable throwable) {
        // Only an UnknownServiceException whose message starts with "CLEARTEXT" counts as blocked.
        // A null message goes to the unexpected branch.
        if ((throwable instanceof UnknownServiceException) && (throwable.getMessage() != null) && (throwable.getMessage().startsWith("CLEARTEXT"))) {
            ToastUtils.showToast("Cleartext is successfully blocked");
        } else {
            ToastUtils.showToast("Something unexpected happen, take a look at the log");
            TestPreferenceActivity.LOGGER.error("Unexpected exception while testing insecure HTTP traffic", throwable);
        }
    }

    @Override
    public void onSuccess(Integer code) {
        if (SystemUtils.isNougatOrGreater()) {
            ToastUtils.showToast("ATTENTION: cleartext traffic is not blocked");
            return;
        }
        ToastUtils.showToast("Cleartext can't be blocked pre N");
    }
}
