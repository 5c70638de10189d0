/*
 * Dialog that asks a premium user who has used at least half of their quota to take a usage
 * survey. SpeedBumpDialogProducer decides whether to show it, resets its message state and starts
 * this activity. onCreate fills in the title with the premium upload limit and the body text, then
 * wires two buttons. The creation and both buttons each log an analytics event with the same
 * context label. The positive button opens the survey URL in a WebActivity.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

public class SpeedBumpDialogActivity extends MaterialDialogActivity {

    public static final Logger LOGGER = Logger.getLogger(SpeedBumpDialogActivity.class);

    /**
     * Compared with >= against the quota's full percentage, so 50 qualifies and 49 does not.
     */
    public static final int SPEED_BUMP_PERCENT_THRESHOLD = 50;

    @Override
    public Messages.Dialog getDialog() {
        return Messages.Dialog.SPEEDBUMP_PREMIUM;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is formatted with the premium service level's upload limit as a string.
        setTitleText(getString(R.string.speedbump_message_title,
                Preferences.CachedPreference.getAccountUploadLimitAsString(ServiceLevel.PREMIUM)));
        setMessageText(R.string.speedbump_message_body);

        // Logged in onCreate, so it is recorded each time the activity is created.
        GATracker.trackEvent(GATracker.getUpgradeCategory(null), "saw_dialog", "ctxt_nearquota_dialog_50speedbump");

        setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GATracker.trackEvent(GATracker.getUpgradeCategory(null), "dismissed_dialog", "ctxt_nearquota_dialog_50speedbump");
                dismiss();
            }
        });

        setPositiveButton(R.string.take_survey, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GATracker.trackEvent(GATracker.getUpgradeCategory(null), "accepted_survey", "ctxt_nearquota_dialog_50speedbump");
                AppAccount account = getAccount();
                // Without account info no survey URL can be built, so the click does nothing
                // further and the dialog stays open; the accepted_survey event has already been
                // logged.
                if (account.info() == null) {
                    return;
                }

                // The survey address is derived from the service URL of the account's info.
                final Uri uri = Uri.parse(ServiceURLs.getUsageSurveyUrl(getAccount().info().getServiceUrl()));
                final Intent startWebintent = WebActivity.createWebActivityIntent(SpeedBumpDialogActivity.this, uri);
                // Sets the web screen's title to the same text as the button.
                startWebintent.putExtra("EXTRA_TITLE", SpeedBumpDialogActivity.this.getResources().getString(R.string.take_survey));
                startActivity(startWebintent);
                dismiss();
            }
        });

    }

    /**
     * Method to check the status of the SpeedBump message for user, and if it should be shown.
     */
    public static class SpeedBumpDialogProducer implements DialogProducer {

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin callOrigin) {
            // Only premium accounts qualify; a null account returns false.
            if (account != null && account.info().isUserPremium()) {
                final Utils.QuotaInfo quotaInfo = Utils.getQuotaInfo(account.info());
                // Returns false when no quota info is available.
                return quotaInfo != null && quotaInfo.getFullPercentage() >= SPEED_BUMP_PERCENT_THRESHOLD;
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
            // Resets the message to NOT_SHOWN with a count of 0, whatever its earlier state.
            messageManager.setMessageState(message, Messages.State.NOT_SHOWN);
            messageManager.setCount(message, 0);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean showDialog(final Context context, final AppAccount account, final Messages.Dialog.DialogStateListener dialogStateListener) {
            final Intent intent = new Intent(context, SpeedBumpDialogActivity.class);
            // Starts the activity with the given context and always reports true.
            context.startActivity(intent);
            return true;
        }

    }

}
