/*
 * Dialog fragment offering save and discard that relays each button click to a
 * SaveDiscardListener. The clicks do not dismiss the dialog themselves, so closing it is up to the
 * listener, and an outside touch cancels it.
 */
package com.evernote.ui.markup.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.everconnection.R;

public class SaveDiscardDialog extends ListenerDialogFragment<SaveDiscardDialog.SaveDiscardListener> implements View.OnClickListener
{

    public View mSaveButton;
    public View mDiscardButton;
    public View mCancelButton;

    public interface SaveDiscardListener
    {
        void onSaveWasClicked();

        void onDiscardWasClicked();
    }

    @Override
    public void onClick(View view)
    {
        // With no listener set, both buttons do nothing.
        if (mListener != null) {
            // Views are matched by identity against the fields stored in onCreateView.
            if (view == mSaveButton) {
                mListener.onSaveWasClicked();
            } else if (view == mDiscardButton) {
                mListener.onDiscardWasClicked();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.save_discard_dialog_fragment, container, false);

        // getDialog() is only non-null when the fragment is shown as a dialog, which this line
        // relies on.
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);

        mSaveButton = view.findViewById(R.id.save);
        mDiscardButton = view.findViewById(R.id.discard);

        mSaveButton.setOnClickListener(this);
        mDiscardButton.setOnClickListener(this);

        return view;
    }
}
