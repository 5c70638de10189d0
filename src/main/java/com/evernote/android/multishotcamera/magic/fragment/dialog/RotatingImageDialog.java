/*
 * A blocking progress dialog whose only data is an int context mode stored in its arguments, so it
 * survives recreation. Callers read it back through getContextMode to decide the next step.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Waits, not cancelable, until running image rotations are written. The context mode tells the gallery what to do
 * afterwards (1: exit, 2: open the full screen gallery).
 */
public class RotatingImageDialog extends DialogFragment {

    private static final String EXTRA_CONTEXT_MODE = "EXTRA_CONTEXT_MODE";

    public static RotatingImageDialog create(int contextMode) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CONTEXT_MODE, contextMode);
        RotatingImageDialog dialog = new RotatingImageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public int getContextMode() {
        // Without arguments, or without the key, the result is 0, which matches neither mode named
        // above.
        return getArguments() == null ? 0 : getArguments().getInt(EXTRA_CONTEXT_MODE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on the fragment, so neither the back key nor a tap outside dismisses the dialog; the
        // code that created it has to dismiss it.
        setCancelable(false);
        // An indeterminate progress bar is the dialog's only content; there are no title or
        // buttons.
        return new AlertDialog.Builder(requireContext())
                .setView(new ProgressBar(requireContext()))
                .create();
    }
}
