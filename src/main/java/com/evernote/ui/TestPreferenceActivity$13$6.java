package com.evernote.ui;

import io.reactivex.functions.Consumer;

public class TestPreferenceActivity$13$6
        implements Consumer<Throwable> {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$6(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public void accept(Throwable throwable)
            throws Exception {
        // Only logs; nothing is shown to the user and nothing is retried.
        TestPreferenceActivity.LOGGER.error("ERROROROROROR", throwable);
    }
}
