package com.evernote.messages;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.client.AppAccount;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.gtm.TestId;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;

/**
 * Shows the app update dialog. Each condition in wantToShow must hold, and the producer then
 * resets the matching update card.
 */
public class AppUpdateDialogProducer implements DialogProducer {
    @Override
    public boolean wantToShow(final Context context, AppAccount account, ShowDialogCallOrigin callOrigin) {
        // The && chain short-circuits, so later checks run only if the call origin is a regular
        // one.
        return REGULAR_CALL_ORIGINS.contains(callOrigin)
                // Don't display on builds used for automated testing.
                && !Global.features().isAutomationBuild()
                // Don't show app update dialog to new users
                && !Evernote.isNewUser()
                // Only display once the version threshold has changed
                && Utils.hasVersionThresholdChanged()
                // Don't display if user already on newest app version
                && Utils.appUpdateNeeded(context);
    }

    @Override
    public boolean showDialog(Context context, AppAccount account, final Messages.Dialog.DialogStateListener stateListener) {
        // The threshold value current at show time is stored before the activity starts. It is
        // recorded even if the user never presses a button.
        Preferences.writeString("APP_VERSION_THRESHOLD", SplitTesting.getInstance().getValue(TestId.APP_VERSION_THRESHOLD, true, false));

        final MessageManager mgr = MessageManager.getInstance();
        // Resets the UPDATE_TO_LATEST card to not shown with a count of 0, so the card's tracking
        // starts over after the dialog.
        mgr.setMessageState(Messages.Card.UPDATE_TO_LATEST, Messages.State.NOT_SHOWN);
        mgr.setCount(Messages.Card.UPDATE_TO_LATEST, 0);

        context.startActivity(new Intent(context, AppUpdateDialogActivity.class));
        // Always reports the dialog as shown, because nothing here can report otherwise.
        return true;
    }

    @Override
    public void updateStatus(MessageManager mgr, AppAccount account, Messages.Message message, Context origContext) {
    }
}
