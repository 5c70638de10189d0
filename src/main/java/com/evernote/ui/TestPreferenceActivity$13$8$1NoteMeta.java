/*
 * Holds one note's metadata row; the converter sets its public fields directly after construction.
 */
package com.evernote.ui;

public class TestPreferenceActivity$13$8$1NoteMeta {

    public long delta;

    public boolean dirty;

    public String guid;

    public long size;

    public String title;

    public final TestPreferenceActivity$13$8 this$2;

    public TestPreferenceActivity$13$8$1NoteMeta(TestPreferenceActivity$13$8 outer) {
        this$2 = outer;
    }
}
