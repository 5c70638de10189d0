/*
 * Handles the tap on the duplicate entry of the multi-select menu by logging it and, when notes
 * are selected, opening a notebook picker to receive the duplicates.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * This handler holds no menu view, so unlike the other menu handlers it dismisses nothing itself.
 */
public class NoteListFragment$61$7 implements View.OnClickListener {
    public final NoteListFragment$61 outer;

    public NoteListFragment$61$7(NoteListFragment$61 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.this$0.trackMultiSelectAction("duplicate_notes");

        if(outer.this$0.mNoteMultiSelectMap != null && outer.this$0.mNoteMultiSelectMap.size() == 0){
            ToastUtils.cancelAllToasts();
            ToastUtils.showToast(R.string.select_at_least_one_note);
        }else {
            outer.this$0.startNotebookPickerActivityToDuplicateNotes();
        }
    }
}
