/*
 * A large dialog that promotes the first-launch tutorial, together with a producer that decides
 * when to show it. The producer accepts only regular call origins, and only when the tutorial
 * exists and is incomplete, the user registered through messaging and is not in a message thread.
 * showDialog launches this activity. Both buttons end in dismiss, which marks FLE_PROMOTION as
 * COMPLETE. "Take tour" also opens the main activity at fragment 2100 and starts the tutorial.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.phone.NavigationManager;
import com.obnevio.everconnection.R;

public class FLEPromotionDialogActivity extends MaterialLargeDialogActivity {

    public static final Logger LOGGER = Logger.getLogger(FLEPromotionDialogActivity.class);
    public static final boolean DEBUG = !Evernote.isPublicBuild();
    /**
     * A caller sets this extra to true to get the wording used after a work chat reply; onCreate
     * reads it with false as the default.
     */
    public static String EXTRA_POST_WORK_CHAT_REPLY = "EXTRA_POST_WORK_CHAT_REPLY";

    @Override
    public void dismiss() {
        super.dismiss();
        // The state is recorded inside dismiss itself, so every way of closing the dialog marks it
        // complete.
        MessageManager.getInstance().setMessageState(getDialog(), Messages.State.COMPLETE);
    }

    @Override
    public Messages.Dialog getDialog() {
        return Messages.Dialog.FLE_PROMOTION;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogCoverColor(getResources().getColor(R.color.en_enabled_green));
        setDialogCoverImage(R.raw.power_of_evernote_illo);
        setDialogCoverImageWidth(getResources().getDimensionPixelOffset(R.dimen.fle_promotion_image_width));

        setTitleText(R.string.fle_promotion_title);
        if (getIntent().getBooleanExtra(EXTRA_POST_WORK_CHAT_REPLY, false)) {
            setMessageText(R.string.fle_promotion_description_post_chat_reply);
        } else {
            setMessageText(R.string.fle_promotion_description);
        }

        setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setPositiveButton(R.string.take_tour, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClass(FLEPromotionDialogActivity.this, NavigationManager.Main.getActivityClass());
                // CLEAR_TOP: if the main activity is already in the task, the activities above it
                // are finished and it receives this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FRAGMENT_ID", 2100);
                startActivity(intent);

                // The tutorial is started after the main activity is launched, and dismiss follows
                // so the promotion is marked complete.
                SkittleFleHelper.startFirstLaunchTutorial(getAccount(), null);

                dismiss();
            }
        });
    }

    public static class FLEPromotionDialogProducer implements DialogProducer {

        @Override
        public boolean wantToShow(Context context, final AppAccount account, DialogProducer.ShowDialogCallOrigin origin) {
            // Any origin outside the regular set gets no promotion.
            if (!DialogProducer.REGULAR_CALL_ORIGINS.contains(origin)) {
                return false;
            }

            Tutorial fle = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE);
            // A missing tutorial counts the same as a finished one: there is nothing to promote.
            if (fle == null || fle.isComplete()) {
                return false;
            }
            // only show to users registered through messaging
            return account.pref().USER_REGISTERED_THROUGH_MESSAGING.getValue()
                    // only show the promotion dialog if the user is not in a message thread
                    && !account.pref().IN_MESSAGE_THREAD.getValue();
        }

        @Override
        public boolean showDialog(Context context, AppAccount account, Messages.Dialog.DialogStateListener listener) {
            // Reports success as soon as the activity is launched; the listener is not used.
            context.startActivity(new Intent(context, FLEPromotionDialogActivity.class));
            return true;
        }

        /**
         * Left empty, so the message state does not change here.
         */
        @Override
        public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {

        }
    }
}
