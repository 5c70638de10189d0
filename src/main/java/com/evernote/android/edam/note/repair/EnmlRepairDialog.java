/*
 * A dialog that cannot be cancelled and whose buttons are added only in onCreate.
 * hideLastVersionOption must therefore be called before the dialog is first shown, while the
 * callback is read at click time and may be set at any point before a click. All buttons share one
 * listener, which maps the neutral, positive and negative buttons to the callback's three methods.
 */
package com.evernote.android.edam.note.repair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evernote.android.edam.R;

/**
 * Offers the ways out of a note whose ENML could not be repaired: revert the note to plain text, revert
 * it to the last saved version (unless hidden), or leave it for later. The chosen way is reported to the
 * {@link RepairCallback}.
 */
public class EnmlRepairDialog extends AlertDialog {

    /** Receives the choice made in the dialog. */
    public abstract static class RepairCallback {

        public abstract void revertToPlainText();

        public abstract void revertToLastVersion();

        public abstract void later();
    }

    private RepairCallback mCallback;
    private boolean mShowLastVersionOption = true;

    public EnmlRepairDialog(Context context) {
        super(context);
        // Back presses and outside touches cannot dismiss it, so one of the buttons must be
        // pressed.
        setCancelable(false);
    }

    public void setErrorMessage(CharSequence message) {
        setMessage(message);
    }

    public void hideLastVersionOption() {
        mShowLastVersionOption = false;
    }

    public void setCallback(RepairCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buttons must exist before the dialog builds its content in super.onCreate.
        setButton(BUTTON_NEUTRAL, getContext().getString(R.string.enml_repair_revert_to_plain_text), mListener);
        if (mShowLastVersionOption) {
            // Without this button the positive slot stays empty and only two choices appear.
            setButton(BUTTON_POSITIVE, getContext().getString(R.string.enml_repair_revert_to_last_version), mListener);
        }
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.later), mListener);
        super.onCreate(savedInstanceState);
    }

    private final DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no callback set, the click still closes the dialog but nothing is reported.
            if (mCallback == null) {
                return;
            }
            if (which == BUTTON_NEUTRAL) {
                mCallback.revertToPlainText();
            } else if (which == BUTTON_POSITIVE) {
                mCallback.revertToLastVersion();
            } else {
                mCallback.later();
            }
        }
    };
}
