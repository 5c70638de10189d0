/*
 * Supplies a message card that asks the user to connect a Google Drive account and moves its state
 * through MessageManager. updateStatus blocks the card while the RICH_LINKS feature is
 * unavailable, completes it once a Drive account name is stored, and unblocks it otherwise. The
 * card's single action shows a progress dialog, obtains a Drive auth token (a simulated success
 * after a delay on dev builds) and passes the result to handleGoogleDriveResult. On the main
 * thread, that method dismisses the dialog and, given a token, completes the card and opens a new
 * note. Title, body, highlight text, icon and custom card all return null or 0 here.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ThreadUtil;
import com.obnevio.everconnection.R;

public class RichLinkMessages implements CardProducer {

    public final static Logger LOGGER = Logger.getLogger(RichLinkMessages.class);

    /**
     * Created by actionTaken, then dismissed and cleared by handleGoogleDriveResult; it is one
     * field per producer, so it refers only to the most recently shown dialog.
     */
    public ProgressDialog mProgressDialog;

    @Override
    public boolean wantToShow(Context context, AppAccount mAccount, Messages.Card lifetime) {
        // Only network reachability is checked here; feature and Drive-link conditions are handled
        // in updateStatus.
        if (Utils.isNetworkUnreachable(context)) {
            LOGGER.debug("wantToShow - network unreachabled for card id = " + lifetime.getId());
            return false;
        }
        return true;
    }

    @Override
    public void dismissed(Context context, AppAccount mAccount, Messages.Card lifetime, boolean finished) {
        LOGGER.debug("dismissed - called for card = " + lifetime.getId());
    }

    @Override
    public String getTitle(Context context, AppAccount mAccount, Messages.Card lifetime) {
        return null;
    }

    @Override
    public String getBody(Context context, AppAccount mAccount, Messages.Card lifetime) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, AppAccount mAccount, Messages.Card card) {
        return null;
    }

    @Override
    public int getIcon(Context context, AppAccount mAccount, Messages.Card card) {
        return 0;
    }

    @Override
    public void updateStatus(MessageManager manager, AppAccount account, Messages.Message card, Context context) {
        // The checks run in order, so an unavailable feature blocks the card even when Drive is
        // already linked; if no branch matches, the current state is kept.
        if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.RICH_LINKS, account)) {
            //block the card while the feature is not available for this account.
            LOGGER.debug("updateStatus - RICH_LINKS feature is not enabled; setting card status to BLOCKED");
            manager.setMessageState(card, Messages.State.BLOCKED);
        } else if (!TextUtils.isEmpty(GoogleDrive.getGoogleDriveAccountName(account))) {
            //set status to complete if they have linked google drive acct
            LOGGER.debug("updateStatus - for RICH_LINKS card Google Drive account name is not empty; setting card state to COMPLETE");
            manager.setMessageState(card, Messages.State.COMPLETE);
        } else if (manager.getState(card) == Messages.State.BLOCKED) {
            //unblock the card once the feature is available again.
            LOGGER.debug("updateStatus - for RICH_LINKS card setting state to NOT_SHOWN");
            manager.setMessageState(card, Messages.State.NOT_SHOWN);
        }
    }

    @Override
    public CardUI.CardActions getCardActions(final Activity activity, final AppAccount account, final Messages.Card card) {
        return new CardUI.CardActions() {

            // The index is ignored because size() declares a single action.
            @Override
            public boolean actionTaken(int index) {

                // Shown before the asynchronous token request and dismissed when the result is
                // handled.
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setMessage(activity.getResources().getString(R.string.loading));
                mProgressDialog.show();

                LOGGER.debug("getCardActions/actionTaken - called");
                // Dev builds skip the real sign-in and simulate success after 1500 ms with a
                // non-empty token, which takes the COMPLETE path in handleGoogleDriveResult.
                if (Global.features().isDevBuild()) {
                    ThreadUtil.runAfterDelay(1500, false, new Runnable() {
                        @Override
                        public void run() {
                            GoogleDrive.DriveResult result = new GoogleDrive.DriveResult(GoogleDrive.DriveResult.StatusCode.SUCCESS);
                            result.authToken = "non_empty_success_token";
                            handleGoogleDriveResult(result, activity, card);
                        }
                    });
                } else {
                    LOGGER.debug("getCardActions/actionTaken - calling getAuthToken");
                    // super.onResult is called first so that the base callback's handling runs
                    // before this card's.
                    GoogleDrive.getAuthToken(activity, account, true, true, new GoogleDrive.BaseDriveResultCallback() {
                        @Override
                        public void onResult(GoogleDrive.DriveResult result) {
                            super.onResult(result);
                            handleGoogleDriveResult(result, activity, card);
                        }

                        @Override
                        public String getAuthLabel() {
                            return "rich_links_drive_card";
                        }
                    });

                }
                return true;
            }

            @Override
            public int size() {
                return 1;
            }

            @Override
            public String getText(int index) {
                // Only index 0 has a label; any other index returns null.
                if (index != 0) {
                    return null;
                }
                return activity.getString(R.string.connect);
            }
        };
    }

    public void handleGoogleDriveResult(final GoogleDrive.DriveResult result, final Activity activity, final Messages.Card card) {
        LOGGER.debug("handleGoogleDriveResult - called");

        // Dialog and activity work is posted to the main thread, whatever thread the result
        // arrives on.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                //first dismiss the progress dialog.
                try {
                    // Failures here, such as a null dialog, are caught so that the result is still
                    // handled below.
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } catch(Exception e) {
                    LOGGER.error("handleGoogleDriveResult - error dismissing progress dialog: ", e);
                }

                //then handle Google GRANT|DENY
                try {

                    LOGGER.debug("handleGoogleDriveResult - auth token is empty = " + TextUtils.isEmpty(result.authToken));
                    // A non-empty token counts as granted: the card is marked COMPLETE and a new
                    // note opens with the attachment highlight extra. An empty token shows the
                    // connection error toast instead.
                    if (!TextUtils.isEmpty(result.authToken)) {
                        MessageManager.getInstance().setMessageState(card, Messages.State.COMPLETE);
                        Intent intent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                        intent.putExtra("extra_highlight_attachment", true);
                        activity.startActivity(intent);
                    } else {
                        GoogleDrive.showConnectionErrorToast(result);
                    }
                } catch (Exception e2) {
                    LOGGER.error("handleGoogleDriveResult - error handling response: ", e2);
                }
            }
        });
    }

    @Override
    public void shown(Context context, AppAccount mAccount, Messages.Card card) {
        LOGGER.debug("shown - called for card = " + card.getId());
    }

    @Override
    public CardUI getCustomCard(Activity activity, AppAccount mAccount, Messages.Card card) throws Exception {
        return null;
    }

}
