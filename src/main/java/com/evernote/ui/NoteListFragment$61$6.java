/*
 * Handles the tap on the add-to-home-screen entry of the multi-select menu. It logs the action,
 * then either warns about an empty selection or creates Android launcher shortcuts for the
 * selected notes and dismisses the menu.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.home.view.HomeNoteListSelectMenuView;

public class NoteListFragment$61$6 implements View.OnClickListener {

    public final NoteListFragment$61 outer;
    public final HomeNoteListSelectMenuView menuView;

    public NoteListFragment$61$6(NoteListFragment$61 outer, HomeNoteListSelectMenuView menuView) {
        this.outer = outer;
        this.menuView = menuView;
    }

    @Override
    public void onClick(View v) {
        outer.this$0.trackMultiSelectAction("add_android_homescreen");

        // A null map skips the warning and runs shortcut creation; only a present but empty map
        // shows the toast.
        if(outer.this$0.mNoteMultiSelectMap != null && outer.this$0.mNoteMultiSelectMap.size() == 0){
            ToastUtils.cancelAllToasts();
            ToastUtils.showToast(R.string.select_at_least_one_note);
        }else {
            outer.this$0.createAndroidShortcutsToNotes();
            menuView.dismissMenuDialog();
        }
    }
}
