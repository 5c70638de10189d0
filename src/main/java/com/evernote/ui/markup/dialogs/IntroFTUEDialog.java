/*
 * Builds a centered, cancelable spotlight dialog that highlights the view with id enter_edit_mode
 * and explains it with a title, a message and an inflated bottom layout. Its single action button
 * dismisses the dialog, while an outside touch or the back key ends it through cancel.
 */
package com.evernote.ui.markup.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.obnevio.everconnection.R;

public class IntroFTUEDialog extends SpotlightDialog
{
    public IntroFTUEDialog(Activity activity)
    {
        super(activity);
        LayoutPrefs layoutPrefs = LayoutPrefs.generateDialogCenterCenterPrefs();
        setLayoutPrefs(layoutPrefs);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        RectSpotlightView.RectSpotlight editButtonSpotlight = new RectSpotlightView.RectSpotlight(activity, R.id.enter_edit_mode);
        addSpotlight(editButtonSpotlight);

        setActionBtnLabel(R.string.markup_got_it);
        setButtonBarVisibility(View.VISIBLE);
        // The handler ignores the which argument, so any button click dismisses the dialog.
        setButtonClickHandler(new DialogClickHandler() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dismiss();
            }
        });

        setTitle(R.string.markup_pdf_title_into);
        setMessage(R.string.markup_pdf_description_intro);
        LayoutInflater inflater = getLayoutInflater();
        View bottomLayout = inflater.inflate(R.layout.document_plus_arrow, null);
        setBottomLayout(bottomLayout);
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through cancel() rather than dismiss(), so any registered cancel listener runs
        // before the dialog closes.
        cancel();
    }
}
