/*
 * Shows a large dialog asking existing users to update the app and records an analytics event when
 * it appears and when either button is pressed. "Update now" hands the current app to the market
 * helper and then dismisses; "later" only dismisses. getDialog ties the activity to the app-update
 * entry of Messages.Dialog.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.client.tracker.GATracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.obnevio.everconnection.R;

public class AppUpdateDialogActivity extends MaterialLargeDialogActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogCoverColor(getResources().getColor(R.color.app_update_bg));
        setDialogCoverImage(R.raw.new_update_illo);

        setTitleText(R.string.card_update_title);
        setMessageText(R.string.app_update_message);

        // The "shown" event is sent from onCreate, so it fires again each time Android recreates
        // the activity, for example on rotation.
        GATracker.trackEvent("app_update", "existing_users_update_dialog", "shown");

        setNegativeButton(R.string.update_later, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("app_update", "existing_users_update_dialog", "dismiss");
                dismiss();
            }
        });
        setPositiveButton(R.string.update_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("app_update", "existing_users_update_dialog", "update");
                // The market hand-off starts before dismiss, so the dialog closes only after the
                // update request is made.
                MarketUtils.updateCurrentApp(AppUpdateDialogActivity.this);
                dismiss();
            }
        });
    }

    @Override
    public Messages.Dialog getDialog() {
        return Messages.Dialog.APP_UPDATE_DIALOG;
    }
}
