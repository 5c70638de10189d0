package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class WidgetNeedToLoginDialogActivity extends MaterialLargeDialogActivity {

    public static final Logger LOGGER = Logger.getLogger(WidgetNeedToLoginDialogActivity.class);

    /**
     * False lets this dialog open without a signed-in account, the situation its message
     * describes.
     */
    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.evernote_widget_must_be_signed_in_title);
        setMessageText(R.string.evernote_widget_must_be_signed_in_body);
        setPadding(12);

        ViewUtil.setBackgroundWithRoundedCorners4DP(mDialog, getResources().getColor(com.obnevio.album.R.color.white));

        // The button only closes the activity; nothing is saved or returned.
        setPositiveButton(R.string.got_it, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });
    }

    @Override
    public Messages.Dialog getDialog() {
        return null;
    }

}
