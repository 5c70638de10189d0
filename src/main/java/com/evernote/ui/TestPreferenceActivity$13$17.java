package com.evernote.ui;

import java.util.ArrayList;

/**
 * Same as the other tag list: starts with one "Test Tag" entry.
 */
public class TestPreferenceActivity$13$17 extends ArrayList<String> {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$17(TestPreferenceActivity$13 outer) {
        this$1 = outer;
        add("Test Tag");
    }
}
