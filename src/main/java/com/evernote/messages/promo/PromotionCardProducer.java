/*
 * Builds a custom promotion card for the message feed from the MarketingPromotionCard singleton,
 * which supplies the url, pid, banner urls and event label. wantToShow only asks whether a url
 * exists. getCustomCard builds a PromotionCard, and the card inflates its own layout, loads a
 * banner and wires the close and image-click handlers. The static shouldShown flag is shared by
 * the producer and every card: it is set when a card is built and cleared when the data is missing
 * or the card is dismissed. Most CardProducer text, icon and action methods return empty values
 * because the card draws its own view.
 */
package com.evernote.messages.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.MarketingPromotionCard;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CardUI;
import com.evernote.messages.CardUI.CardActions;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messages.Messages.Card;
import com.evernote.messages.Messages.Message;
import com.evernote.ui.WebActivity;
import com.evernote.util.DpUtil;
import com.obnevio.everconnection.R;
import com.obnevio.utils.DarkModeUtils;

public class PromotionCardProducer implements CardProducer
{
    public static final Logger LOGGER = Logger.getLogger(PromotionCardProducer.class);
    /**
     * Process-wide visibility flag. getCustomCard and the PromotionCard constructor write it, and
     * dismissPromotionCard clears it; no instance has its own copy.
     */
    public static boolean shouldShown = false;
    public static final String PROMOTION_CARD_CN = "promotion_card_cn";

    /**
     * Both the close button and the image click call this. It removes the card, marks its message
     * BLOCKED so MessageManager does not offer it again, and records the current pid in
     * PROMO_CLICKED_IDS so this specific promotion is remembered as handled.
     */
    public void dismissPromotionCard(AppAccount account)
    {
        MessageManager.getInstance().dismissCard(account, Card.PROMOTION_CARD);
        MessageManager.getInstance().setMessageState(Card.PROMOTION_CARD, Messages.State.BLOCKED);
        Pref.PROMO_CLICKED_IDS.add(MarketingPromotionCard.getInstance().getPid());
        shouldShown = false;
    }

    @Override
    public void shown(Context context, AppAccount account, Card card)
    {

    }

    @Override
    public void dismissed(Context context, AppAccount account, Card card, boolean permanently)
    {

    }

    /**
     * Icon 0 and null title, body, highlight text and actions are returned because the visible
     * content comes entirely from getCustomCard.
     */
    @Override
    public int getIcon(Context context, AppAccount account, Card card)
    {
        return 0;
    }

    @Override
    public String getTitle(Context context, AppAccount account, Card card)
    {
        return null;
    }

    @Override
    public String getBody(Context context, AppAccount account, Card card)
    {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, AppAccount account, Card card)
    {
        return null;
    }

    @Override
    public CardActions getCardActions(Activity activity, AppAccount account, Card card)
    {
        return null;
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Message message, Context context)
    {

    }

    @Override
    public boolean wantToShow(Context context, AppAccount account, Card card)
    {
        // A null account or a null url means no card. An empty url still passes here, but
        // getCustomCard rejects it with TextUtils.isEmpty, so both checks together decide whether
        // anything is drawn.
        LOGGER.error("PROMOTION wantToShow");
        if (account == null) {
            return false;
        }
        return (MarketingPromotionCard.getInstance().getUrl() != null);
    }

    @Override
    public CardUI getCustomCard(Activity activity, AppAccount account, Card card)
            throws Exception
    {
        // The account is dereferenced immediately, so callers must pass a non-null one. Non-China
        // profiles, other card types and a null or empty url all return null; only the url case
        // also resets shouldShown.
        if (!account.info().isChinaProfile()) {
            return null;
        }
        if (card == Card.PROMOTION_CARD) {
            if (TextUtils.isEmpty(MarketingPromotionCard.getInstance().getUrl())) {
                shouldShown = false;
                return null;
            }
            shouldShown = true;
            return new PromotionCard(activity, account, card);
        }
        return null;
    }

    /**
     * the message card that is generated for the message
     *
     */
    public class PromotionCard extends MessageCard
    {
        public String url;
        public String dueDate;

        public int pid;

        public String pageBannerUrl;
        public String pageBannerX2Url;
        public String backGroundColor;

        /**
         * Set to the hosting activity in getView; the click handlers use it for Glide and
         * startActivity, so it is only valid after getView has run.
         */
        public Context mContext;

        public PromotionCard(Activity activity, AppAccount account, Card card)
                throws Exception
        {
            super(activity, account, card);
            LOGGER.error("PROMOTION produce");
            // Getting past these checks requires all three: a non-null account, an active session
            // and a non-zero pid. Otherwise the card object still exists but shouldShown drops
            // back to false and no show event is tracked, even though getCustomCard set the flag
            // just before.
            if (account == null) {
                shouldShown = false;
                return;
            }
            if (account.session() == null) {
                shouldShown = false;
                return;
            }
            if(MarketingPromotionCard.getInstance().getPid() == 0) {
                shouldShown = false;
                return;
            }
            shouldShown = true;
            LOGGER.error("PromotionCard produce successfully");
            LOGGER.error("Promotion pid is " + MarketingPromotionCard.getInstance().getPid());
            GATracker.trackEvent("perk_card", "show_perk_card", MarketingPromotionCard.getInstance().getEventLabel());
        }

        @Override
        public View getView(Context context, final AppAccountInfo accountInfo, ViewGroup root)
        {
            // The activity, not the passed context, drives Glide and the launched intents, so
            // image loads are bound to the activity lifecycle.
            mContext = mActivity;

            View view = View.inflate(context, R.layout.promotion_card_layout, null);

            try {
                // Both Glide requests target the same ImageView, so the later banner request
                // replaces this bundled raw image on that view.
                Glide.with(mContext).asDrawable().load(R.raw.promotion_main_image).into((ImageView) view.findViewById(R.id.promotion_main_image));
                // Corner radius is 10dp converted through DpUtil.dip2px for the given context.
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DpUtil.dip2px(context, 10.0F)));
                String pageBannerUrl = MarketingPromotionCard.getInstance().getPageBannerX2Url();
                String darkModePageBannerUrl = MarketingPromotionCard.getInstance().getDarkModePageBannerX2Url();
                // The dark banner wins only when dark mode is on and a dark url is actually
                // present. Otherwise the default x2 banner url is kept.
                if (DarkModeUtils.INSTANCE.isDarkMode() && !TextUtils.isEmpty(darkModePageBannerUrl)){
                    pageBannerUrl = darkModePageBannerUrl;
                }
                Glide.with(mContext).asDrawable().load(Uri.parse(pageBannerUrl)).apply(requestOptions).into((ImageView) view.findViewById(R.id.promotion_main_image));
            } catch (Exception e) {
                e.printStackTrace();
            }

            view.findViewById(R.id.promotion_card_close).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dismissPromotionCard(accountInfo.getAccount());
                    GATracker.trackEvent("perk_card", "close_perk_card",
                            MarketingPromotionCard.getInstance().getEventLabel());
                }
            });

            view.findViewById(R.id.promotion_main_image).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    LOGGER.error("PROMOTION CARD is clicked and url is " + MarketingPromotionCard.getInstance().getUrl());
                    GATracker.trackEvent("perk_card", "click_btn_perk_card",  MarketingPromotionCard.getInstance().getEventLabel());
                    // Urls the app recognises as deep links become an in-app intent; any other url
                    // opens in WebActivity, tagged with the event label.
                    if (MarketingPromotionCard.getInstance().getUrl() != null) {
                        String intentHandlerUrl = MarketingPromotionCard.getInstance().getUrl();
                        Intent intent;
                        if (EngineUrlHelper.isSupportedDeepLink(intentHandlerUrl)) {
                            intent = EngineUrlHelper.getIntentForDeepLink(accountInfo.getAccount(), mContext, intentHandlerUrl);
                        } else {
                            intent = WebActivity.createWebMarketActivityIntent(mContext, Uri.parse(MarketingPromotionCard.getInstance().getUrl()), MarketingPromotionCard.getInstance().getEventLabel());
                        }
                        // The card is dismissed before launching, so it disappears even when the
                        // deep-link lookup yields a null intent and nothing is started.
                        dismissPromotionCard(accountInfo.getAccount());
                        if(intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            LOGGER.error("PromotionMainImageClick - deep link branch returned a null intent");
                        }

                    }
                }
            });

            return view;
        }

    }

}
