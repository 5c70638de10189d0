/*
 * Click listener for the join-notebook error dialog; a click dismisses the task's mErrorDialog,
 * read only at click time, so that field must already be set.
 */
package com.evernote.asynctask;

import android.content.DialogInterface;

/**
 * Dismisses the error dialog of a join notebook task
 */
public class JoinNotebookErrorDismissListener implements DialogInterface.OnClickListener {

    private final JoinNotebookAsyncTask task;

    public JoinNotebookErrorDismissListener(JoinNotebookAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.mErrorDialog.dismiss();
    }
}
