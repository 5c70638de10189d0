/*
 * Item-click callback for the notebook picker list: a click runs the outer fragment's removeNote
 * to submit the current selection, then hides the fragment's action button.
 */
package com.evernote.ui;

import android.view.View;

import androidx.annotation.Nullable;

public class NotebookPickerFragment$5$1 implements NotebookPickerOnClickListener {
    public final NotebookPickerFragment$5 this$1;

    public NotebookPickerFragment$5$1(NotebookPickerFragment$5 parent) {
        this.this$1 = parent;
    }

    @Override
    public void onClick(@Nullable String guid) {
        this.this$1.this$0.removeNote();
        this.this$1.this$0.mActionButton.setVisibility(View.GONE);
    }
}
