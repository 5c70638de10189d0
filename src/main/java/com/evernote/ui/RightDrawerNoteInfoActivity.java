/*
 * Shows the note-info fragment inside the right-drawer popup. A child result of 7 is handed back
 * to the caller and closes this screen, and every result is still passed on to the main fragment.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.messages.DialogProducer;
import com.obnevio.everconnection.R;

public class RightDrawerNoteInfoActivity extends RightDrawerPopupActivity {

    
    @Override
    public int getLayoutId() {
        return R.layout.right_drawer_note_info;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new NoteInfoFragment();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 7) {
            // pass result code 7 on to the caller and close
            setResult(7);
            finish();
        }

        // This runs even after finish() on code 7, so the fragment still sees every result.
        EvernoteFragment frag = getMainFragment();
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, so it is already in place while the base class builds
        // the activity.
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.IN_NOTE;
        super.onCreate(savedInstanceState);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the drawer leads to the base class's drawer-closed handling, which
                // finishes the activity.
                mDrawerLayout.closeDrawers();
            }
        });
    }

    @Override
    public String getGAName() {
        return "RightDrawerNoteInfoActivity";
    }
}
