/*
 * Activity that shows only an alert with a thank-you message and an OK button. The dismiss
 * listener finishes the activity, so closing the alert in any way also closes the screen.
 */
package com.evernote.messages;

import android.content.DialogInterface;
import android.os.Bundle;

import com.evernote.ui.BetterActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.everconnection.R;

/**
 * Thank-you note shown after the ratings screen is submitted. Closing it closes the screen.
 */
public class RatingThanksDialog extends BetterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ENAlertDialogBuilder(this)
                .setMessage(R.string.got_it_thanks)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
