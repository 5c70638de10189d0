package com.evernote.ui;

import java.util.ArrayList;

/**
 * List created already holding the single entry "Test Tag".
 */
public class TestPreferenceActivity$13$16 extends ArrayList<String> {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$16(TestPreferenceActivity$13 outer) {
        this$1 = outer;
        add("Test Tag");
    }
}
