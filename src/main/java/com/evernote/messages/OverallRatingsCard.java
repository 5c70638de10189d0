/*
 * Supplies an app-rating card whose visibility is decided in updateStatus and whose content is a
 * custom star-rating view. wantToShow always returns true, so the enabled state set in
 * updateStatus is the real gate. The card has no standard actions, title, body or icon.
 * CustomCardUI inflates the layout and reacts to a rating by opening one of two dialog activities
 * and then dismissing the card.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.TestId;
import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.widget.EvernoteRatingWidget;
import com.evernote.util.Global;
import com.evernote.util.SystemService;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class OverallRatingsCard implements CardProducer {

    public static final Logger LOGGER = Logger.getLogger(OverallRatingsCard.class);
    private static boolean DEBUG = !Evernote.isPublicBuild();

    @Override
    public CardUI getCustomCard(Activity activity, AppAccount account, Messages.Card card) throws Exception {
        return new CustomCardUI(activity, card);
    }

    @Override
    public boolean wantToShow(Context context, AppAccount account, Messages.Card card) {
        // Always true; filtering happens through the message state set in updateStatus.
        return true;
    }

    @Override
    public void shown(Context context, AppAccount account, Messages.Card card) {
        GATracker.trackEvent("app_rater", "saw_app_rater", "");
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
        boolean enabled = false;
        try {
            // True when a store rate intent can be built for the app.
            boolean inMarket = MarketUtils.getRateAppIntent(context, MarketUtils.App.EVERNOTE) != null;
            // In a dev build, an overridden test group lets the check run even without a store.
            if (inMarket || (Global.features().isDevBuild()
                    && TestId.APP_RATER_TEST.getBaseTest().isGroupOverridden())) {
                enabled = AppRaterTest.shouldEnableAppRaterMessage(context, account, message);
            } else {
                LOGGER.debug("AppRaterTest.shouldEnableAppRaterMessage was not called because MarketUtils.getRateAppIntent for EN returned null");
            }
            // Runs after either branch. With no store and no override, enabled stays false and the
            // message is disabled. If an exception is thrown earlier, the state is left unchanged.
            MessageManager.setMessageStateEnabled(message, enabled);
        } catch (Exception e) {
            LOGGER.error("wantToShow(): error:", e);
        }
    }

    @Override
    public CardUI.CardActions getCardActions(Activity activity, AppAccount account, Messages.Card card) {
        // Reports zero actions, so the card shows no standard action buttons.
        return new CardUI.CardActions() {

            @Override
            public String getText(int index) {
                return Integer.toString(index);
            }

            @Override
            public boolean actionTaken(int index) {
                return false;
            }

            @Override
            public int size() {
                return 0;
            }
        };
    }

    @Override
    public void dismissed(Context context, AppAccount account, Messages.Card card, boolean byUser) {

    }

    /**
     * The null and 0 values returned here and below leave all visible content to the custom view.
     */
    @Override
    public String getHighlightableBodyText(Context context, AppAccount account, Messages.Card card) {
        return null;
    }

    @Override
    public String getTitle(Context context, AppAccount account, Messages.Card card) {
        return null;
    }

    @Override
    public int getIcon(Context context, AppAccount account, Messages.Card card) {
        return 0;
    }

    @Override
    public String getBody(Context context, AppAccount account, Messages.Card card) {
        return null;
    }


    /**
     * Keeps the view it last inflated, so getView can tell whether a passed-in view is its own.
     */
    public class CustomCardUI implements CardUI, EvernoteRatingWidget.RatingChangeListener{

        public View mCardView;
        public Context mContext;
        public Messages.Card mCard;

        public CustomCardUI(Context context, Messages.Card card) {
            mContext = context;
            mCard = card;
        }

        @Override
        public Messages.Card getCard() {
            return mCard;
        }

        @Override
        public View getView(Context context, AppAccountInfo accountInfo, ViewGroup parent) {
            return getView(context, accountInfo, null, parent);
        }

        @Override
        public View getView(Context context, final AppAccountInfo accountInfo, View view, ViewGroup parent) {

            // Inflates anew when no view is passed or the passed view is not the one this card
            // built. Otherwise the passed view already has its listeners and is returned as is.
            if (view == null || mCardView != view) {
                mContext = context;
                LayoutInflater inflater = SystemService.layoutInflater(context);
                final View rootView = inflater.inflate(R.layout.ratings_overall_dialog_layout, null, false);
                view = rootView;
                mCardView = rootView;
                final EvernoteRatingWidget rate = (EvernoteRatingWidget) rootView.findViewById(R.id.overall_rating);


                View dismissButton = rootView.findViewById(R.id.close_button);
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses for the account captured from accountInfo when the view was
                        // built.
                        MessageManager.getInstance().dismissCard(accountInfo.getAccount(), mCard);
                        GATracker.trackEvent("app_rater", "dismissed_app_rater", "");
                    }
                });

                // This object receives the rating and drives the follow-up dialogs.
                rate.setRatingChangeListener(this);
                ViewUtil.setBackgroundWithRoundedCorners4DP(mCardView, Color.WHITE);
            }
            
            return view;
        }

        @Override
        public void setDismissVisibility(boolean visible) {

        }

        @Override
        public void setIsExploreEvernote(boolean isExploreEvernote) {

        }

        @Override
        public void onRatingChanged(EvernoteRatingWidget widget, int referenceId, final int rating) {
            GATracker.trackEvent("app_rater", "rated_app", Integer.toString(rating));
            // After 500 ms, a rating of 5 opens RatingAskStoreDialog and any other value opens
            // RatingsFullscreenDialogActivity with the rating as an extra. For example, a rating
            // of 3 opens the fullscreen dialog with extra 3.
            mCardView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rating != 5) {
                        Intent intent = new Intent(mContext, RatingsFullscreenDialogActivity.class);
                        intent.putExtra("OVERAL_RATING_EXTRA", rating);
                        // NEW_TASK is set because mContext need not be an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, RatingAskStoreDialog.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                    // Dismisses the card 600 ms after the dialog starts, about 1100 ms after the
                    // rating.
                    mCardView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MessageManager.getInstance().dismissCard(null, mCard);
                        }
                    }, 600);
                }
            }, 500);

        }
    }

}
