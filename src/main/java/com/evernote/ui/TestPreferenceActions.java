package com.evernote.ui;

/**
 * The test preference screen's actions that run off the main thread (DecryptTestTask,
 * SizeDumpThread) reach the screen through this owner.
 */
public class TestPreferenceActions {
    public final TestPreferenceActivity activity;

    public TestPreferenceActions(TestPreferenceActivity activity) {
        this.activity = activity;
    }
}
