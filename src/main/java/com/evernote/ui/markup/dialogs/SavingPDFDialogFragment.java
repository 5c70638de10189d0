/*
 * Dialog fragment shown while a PDF is saved, whose OK button dismisses it. Outside touches are
 * turned off, so a stray tap cannot close it.
 */
package com.evernote.ui.markup.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.everconnection.R;

/**
 * Dialog shown while a PDF is being saved.
 */
public class SavingPDFDialogFragment extends ListenerDialogFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dialog_pdf_saving, container, false);

        // Get buttons and attach listeners
        View discardButton = view.findViewById(R.id.ok);

        // Handle discard clicks
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Only dismisses; the inherited listener is not notified of the click.
                dismiss();
            }
        });

        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);

        return view;
    }
}
