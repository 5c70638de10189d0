/*
 * Carries one list of note search results plus a flag saying whether it holds recently used notes;
 * the static factory sets both public fields on a new instance and keeps the given list reference
 * itself.
 */
package com.evernote.task.model;

import java.util.List;

/**
 * One result of the task note search: the notes to list and whether they are the recently used
 * notes (empty search) or the notes matching a keyword.
 */
public class TaskNoteSearchWrapper {

    public boolean isRecentlyUsedNotes;

    public List<TaskNoteSearchInfo> taskNoteSearchInfos;

    public static TaskNoteSearchWrapper getTaskNoteSearchWrapper(boolean isRecentlyUsedNotes,
                                                                 List<TaskNoteSearchInfo> taskNoteSearchInfos) {
        TaskNoteSearchWrapper wrapper = new TaskNoteSearchWrapper();
        wrapper.isRecentlyUsedNotes = isRecentlyUsedNotes;
        wrapper.taskNoteSearchInfos = taskNoteSearchInfos;
        return wrapper;
    }
}
