/*
 * Builds a plain alert with a title, a message and a single OK button that only dismisses it.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.android.multishotcamera.R;

/**
 * Tells the user that no more images fit into the note, so capturing is stopped.
 */
public class NoteSizeReachedDialog extends PreviewHiddenDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button means a tap just dismisses the dialog.
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.note_size_exceeded_title)
                .setMessage(R.string.note_size_exceeded)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
