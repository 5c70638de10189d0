package com.evernote.asynctask;

import android.app.Dialog;

/**
 * Joining a shared notebook: keeps the error dialog that JoinNotebookErrorDismissListener
 * dismisses.
 */
public class JoinNotebookAsyncTask {

    public Dialog mErrorDialog;
}
