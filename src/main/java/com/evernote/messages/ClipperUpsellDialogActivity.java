/*
 * Shows a large dialog offering the web clipper. "Learn how" opens the clipper web page for the
 * current account, and "no thanks" closes without further action; both buttons finish the
 * activity.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.obnevio.everconnection.R;

public class ClipperUpsellDialogActivity extends MaterialLargeDialogActivity {
    public static final Logger LOGGER = Logger.getLogger(ClipperUpsellDialogActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogCoverColor(getResources().getColor(R.color.clipper_upsell_dialog));
        setDialogCoverImage(R.raw.web_clipper_illo);
        setDialogCoverImageWidth(getResources().getDimensionPixelOffset(R.dimen.clipper_upsell_image_width));

        setTitleText(R.string.clipper_upsell_dialog_title);
        setMessageText(R.string.clipper_upsell_dialog_body);

        setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setPositiveButton(R.string.learn_how, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipperEducationDialogActivity.openClipperWebPage(ClipperUpsellDialogActivity.this, getAccount());
                finish();
            }
        });

        // The flag is written during onCreate, so it is set as soon as the dialog is built,
        // whichever button the user presses or even if none is pressed.
        Preferences.writeBoolean("CLIPPER_UPSELL_SHOWN", true);
    }

    @Override
    public Messages.Dialog getDialog() {
        // Returns null, so this activity is tied to no Messages.Dialog value.
        return null;
    }
}
