/*
 * Holds a progress report: a progress value, a display text, the notebook it concerns and a sync
 * task code. The second constructor copies each field from another instance, so later changes to
 * the copy's fields leave the source alone.
 */
package com.evernote.ui;

public class ProgressObject {
    /**
     * Both sentinel values are negative, so either one stored in progress is told apart from any
     * progress of zero or more.
     */
    public static final int PROGRESS_NONE = -1;
    public static final int PROGRESS_UNKNOWN = -2;
    public String notebookGuid;
    public String notebookName;
    public int progress = 0;
    public String text = null;
    public boolean linkedNotebook;
    public int syncTask;
    public ProgressObject(int progress, String text, String notebookGuid, String notebookName, boolean linkedNotebook, int syncTask) {
        this.progress = progress;
        this.text = text;
        this.notebookGuid = notebookGuid;
        this.notebookName = notebookName;
        this.linkedNotebook = linkedNotebook;
        this.syncTask = syncTask;
    }

    @Override
    public String toString() {
        return "ProgressObject={ progress=" + this.progress + " text=" + this.text + " notebookGuid=" + this.notebookGuid + " notebookName=" + this.notebookName + " linkedNotebook=" + this.linkedNotebook + " syncTask=" + this.syncTask;
    }

    /**
     * Field-by-field copy; the strings are shared by reference, which is harmless because Java
     * strings are immutable.
     */
    public ProgressObject(ProgressObject progressObject) {
        this.progress = progressObject.progress;
        this.text = progressObject.text;
        this.notebookGuid = progressObject.notebookGuid;
        this.notebookName = progressObject.notebookName;
        this.linkedNotebook = progressObject.linkedNotebook;
        this.syncTask = progressObject.syncTask;
    }
}
