package com.evernote.ui;

import java.util.ArrayList;

/**
 * Third copy of the one-entry "Test Tag" list.
 */
public class TestPreferenceActivity$13$18 extends ArrayList<String> {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$18(TestPreferenceActivity$13 outer) {
        this$1 = outer;
        add("Test Tag");
    }
}
