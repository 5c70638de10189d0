/*
 * Hosts the note search fragment for a task and builds the intent that launches it, carrying the
 * guids of notes already on the task. A picked note's guid and title come back under the two
 * result keys.
 */
package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.fragment.TaskNoteSearchFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

import java.util.ArrayList;

public class TaskNoteSearchActivity extends EvernoteFragmentActivity {

    public static final String EXTRA_RESULT_NOTE_GUID = "extra_result_note_guid";
    public static final String EXTRA_RESULT_NOTE_TITLE = "extra_result_note_title";
    public static final String EXTRA_ORIGIN_TASK_NOTE_GUID = "extra_origin_task_note_guid";


    @Override
    public EvernoteFragment createFragment() {
        return new TaskNoteSearchFragment();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    public static Intent getIntent(Context context) {
        // Stores a null list under the origin key.
        return getIntent(context, null);
    }

    public static Intent getIntent(Context context, ArrayList<String> currentTaskNotes) {
        Intent intent = new Intent(context, TaskNoteSearchActivity.class);
        // The list is stored as an extra even when null; the search fragment reads this same key
        // from its arguments.
        intent.putStringArrayListExtra(EXTRA_ORIGIN_TASK_NOTE_GUID, currentTaskNotes);
        return intent;
    }

}
