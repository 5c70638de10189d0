/*
 * Wraps a NoteViewFragment in a drawer activity. Before base setup it marks dialogs as originating
 * inside a note and turns off the drawer indicator. It finishes any action mode when the drawer
 * starts to open.
 */
package com.evernote.ui.phone;

import android.os.Bundle;
import android.view.ActionMode;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.messages.DialogProducer;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteViewFragment;

/**
 * Wrapper activity for the NoteViewFragment
 */
public class DrawerNoteViewActivity extends DrawerAbstractActivity {

    public static final Logger LOGGER = Logger.getLogger("DrawerNoteViewActivity");

    @Override
    public EvernoteFragment createFragment() {
        return new NoteViewFragment();
    }

    @Override
    public String getGAName() {
        return "DrawerNoteViewActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dialogs shown from here originate inside a note
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.IN_NOTE;

        /* no drawer indicator */
        setDrawerIndicatorEnabled(false);

        // Both settings above are made before super.onCreate, so the base class's setup already
        // sees the in-note dialog origin and the disabled indicator.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDrawerOpenStart() {
        // Ends the action mode before the drawer opening begins; when mMode is null nothing is
        // finished.
        if (mMode != null) mMode.finish();
        super.onDrawerOpenStart();
    }
}
