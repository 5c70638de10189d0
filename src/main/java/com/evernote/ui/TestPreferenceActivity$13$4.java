package com.evernote.ui;

import com.evernote.database.dao.WorkspaceDataObject;

import java.util.Comparator;

// Orders workspaces randomly
public class TestPreferenceActivity$13$4
        implements Comparator<WorkspaceDataObject> {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$4(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    @Override
    public int compare(WorkspaceDataObject first, WorkspaceDataObject second) {
        // Ignores both arguments and returns a value from -5 to 4, e.g. random 0.93 gives 4 and
        // 0.45 gives 0.
        return (int) (10.0D * (Math.random() - 0.5D));
    }
}
