/*
 * Supplies account-related message cards to the card system as a CardProducer: quota warnings,
 * plan expiry, bundle promos, PIN lock, password setup, app update and the quick-note notification
 * card. wantToShow decides from account info, quota figures and promo state whether a card is
 * eligible. updateStatus enables or disables each card's stored state in the MessageManager.
 * getTitle, getBody, getIcon and getCardActions build what the user sees and the buttons. Button
 * handlers launch activities and write card states back through the MessageManager singleton, and
 * those states are what updateStatus reads on its next pass. shown and dismissed send analytics
 * events for the upsell cards.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.util.ActionTracker;
import com.evernote.util.BillingCycleEndHelper;
import com.evernote.util.NotificationUtil;
import com.evernote.util.PCodeManager;
import com.evernote.util.PromoUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;

import java.util.List;

public class AccountMessages implements CardProducer {

    /**
     * Shared logger, used here only by the bundle-deal paths of updateStatus and wantToShow for
     * debug tracing of why the card was or was not enabled.
     */
    public static final Logger LOGGER = Logger.getLogger(AccountMessages.class);

    /**
     * True when the card should not be re-enabled: it is COMPLETE, or it was dismissed by the
     * system or the user and its stored count equals the card's max count. Example: USER_DISMISSED
     * with count 3 and max count 3 gives true, while the same state with count 2 gives false and
     * the card may come back.
     */
    private static boolean isCompletedOrMaxCountReached(MessageManager messages, Messages.Card card)
    {
        Messages.State state = messages.getState(card);
        if(state == Messages.State.COMPLETE) {
            return true;
        } else if (state == Messages.State.DISMISSED
                || state == Messages.State.USER_DISMISSED) {
            if(messages.getCount(card) == card.getMaxCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overload that passes nulls so that refreshPinLockCard falls back to the MessageManager
     * singleton and the TUTORIAL_PIN_LOCK card.
     */
    public static void refreshPinLockCard(Context context){
        refreshPinLockCard(null,null,context);
    }


    /**
     * Updates the PIN lock card state, falling back to the default manager and card when they are null.
     * @param manager instance of {@link MessageManager}
     * @param card card relating to this message
     * @param context context
     */
    public static void refreshPinLockCard(MessageManager manager, Messages.Card card,Context context){

        // Null arguments come from the one-argument overload; updateStatus passes its own manager
        // and card, so both paths share the same logic.
        if(manager == null) manager = MessageManager.getInstance();
        if(card == null) card = Messages.Card.TUTORIAL_PIN_LOCK;

        // The PIN state is read on every call, so the card follows a PIN that was set or cleared
        // elsewhere since the last refresh.
        boolean isSet = PinLockHelper.isPinSet(context);

        // A set PIN marks the tutorial COMPLETE. Clearing the PIN later does not re-enable the
        // card, because the else branch skips cards that isCompletedOrMaxCountReached reports as
        // done.
        if (isSet) {
            manager.setMessageState(card, Messages.State.COMPLETE);
        } else if(!isCompletedOrMaxCountReached(manager, card)) {
            // Reached only when no PIN is set, so !isSet is true here and the card is enabled,
            // unless it is already complete or was dismissed up to its max count.
            MessageManager.setMessageStateEnabled(card, !isSet);
        }


    }

    @Override
    public void dismissed(Context context, AppAccount account, Messages.Card card, boolean isCheckBoxChecked) {
        // When the dismissal's checkbox is checked, the method returns before any analytics event
        // is sent, including the quick-note one.
        if (isCheckBoxChecked) return;

        // event stays null for cards without an upsell event name, and in that case nothing is
        // sent to the upgrade category at the end.
        String event = null;
        switch (card) {
            case NEAR_QUOTA_PREMIUM:
                event = "ctxt_nearquota_card_premium";
                break;
            case NEAR_QUOTA_BASIC:
            case NEAR_QUOTA_PLUS:
                // A non-empty paywall discount promo code for quota replaces the fixed event name,
                // so the dismissal is reported under the discount code. A null or empty code falls
                // back to the exceeded name.
                event = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_quota");
                if(TextUtils.isEmpty(event))
                    event = "ctxt_overquota_card_exceeded";
                break;
            case QUOTA_REACHED_BASIC:
            case QUOTA_REACHED_PLUS:
                // Same fallback as the near-quota cases above, so both families of quota cards
                // report under the same names.
                event = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_quota");
                if(TextUtils.isEmpty(event))
                    event = "ctxt_overquota_card_exceeded";
                break;
            case PREMIUM_ABOUT_TO_EXPIRE:
                event = "ctxt_premiumChurn_card_expiring";
                break;
            case PREMIUM_EXPIRED:
                event = "ctxt_premiumChurn_card_expired";
                break;
            case PLUS_ABOUT_TO_EXPIRE:
                event = "ctxt_plusChurn_card_expiring";
                break;
            case PLUS_EXPIRED:
                event = "ctxt_plusChurn_card_expired";
                break;
            case PRO_ABOUT_TO_EXPIRE:
                event = "ctxt_proChurn_card_expiring";
                break;
            case PRO_EXPIRED:
                event = "ctxt_proChurn_card_expired";
                break;
            case QUICK_NOTE_NOTIFICATION_CARD:
                // The quick-note card reports its own card_intro event with value 0 and leaves
                // event null, so no upsell event follows for it.
                GATracker.trackEvent("card_intro", "notification_quick_note_widget", "dismissed", 0L);
                break;
            default:
                break;
        }

        if (event != null) {

            // The category comes from the account info. Dismissals go through trackEvent, while
            // the matching events in shown go through trackDataWarehouseEvent.
            String category = GATracker.getUpgradeCategory(account.info());
            GATracker.trackEvent(category, "dismissed_upsell", event);

        }
    }

    @Override
    public String getBody(Context context, AppAccount account, Messages.Card card) {
        // Without an account there is no quota or promo data to format, so no body is produced.
        if (account == null) {
            return null;
        }
        // Quota info and the Plurr formatter are built before the switch for every card, including
        // cards that fall through to null.
        Utils.QuotaInfo quotaInfo = Utils.getQuotaInfo(account.info());
        Plurr plurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();
        switch (card) {
            case NEAR_QUOTA_BASIC:
            case NEAR_QUOTA_PLUS:
                // The body shows the percentage of the quota in use. For example, 80 is put into
                // the format string when the account is 80 percent full.
                int quotaFullPercentage = quotaInfo.getFullPercentage();
                return String.format(context.getString(R.string.card_near_quota_body), Integer.valueOf(quotaFullPercentage));
            case NEAR_QUOTA_PREMIUM:
                // The days left in the billing cycle pick the message. At 0 the message names the
                // cycle end date. Otherwise a plural template gets the count, such as "3" for N.
                int daysLeftInCycle = BillingCycleEndHelper.getDaysLeftInCycle(account);

                if (daysLeftInCycle == 0) {
                    return String.format(context.getResources().getString(R.string.premium_near_quota_alert_with_reset_time),
                            BillingCycleEndHelper.getCycleEndDateString(context, account.info()));
                } else {
                    return plurr.format(R.string.plural_premium_near_quota_alert_msg,"N",Integer.toString(daysLeftInCycle));
                }
            case ACTIVATE_BUNDLE_DEAL:
                Resources res = context.getResources();
                // Title, body and button label each re-query the unused verified promos and use
                // the first entry. All three describe the same promo only while that query returns
                // the same first element.
                List<PCodeManager.Promo> unusedVerifiedPromos = PCodeManager.getInstance(context).getUnusedVerifiedApplicablePromos(account);

                // An empty or null promo list gives the generic unknown string rather than null.
                if (unusedVerifiedPromos == null || unusedVerifiedPromos.size() == 0) {
                    return res.getString(R.string.unknown);
                }
                PCodeManager.Promo promo = unusedVerifiedPromos.get(0);
                int promoMonths = promo.getMonths();

                String offerProviderName;
                try {
                    // The promo token becomes a string resource name by lowercasing it and
                    // replacing spaces with underscores. For example, a token "Some Partner" looks
                    // up the resource some_partner.
                    String providerId = promo.token.toLowerCase().replace(" ", "_");
                    int providerRes = res.getIdentifier(providerId, "string", context.getPackageName());
                    // When no such resource exists, getIdentifier returns 0 and getString throws,
                    // so the catch falls back to the raw token as the provider name.
                    offerProviderName = res.getString(providerRes);
                } catch (Exception e) {
                    offerProviderName = promo.token;
                }
                // Points promos fill N with the points count and monthly promos fill it with the
                // month count. Both fill PARTNER with the provider name resolved above.
                if (promo.hasPoints()) {
                    return plurr.format(R.string.plural_card_activate_deal_body_points,"N",Integer.toString(promo.getPoints()),"PARTNER",offerProviderName);
                }else{
                    return  plurr.format(R.string.plural_card_activate_deal_body_months,"N",Integer.toString(promoMonths),"PARTNER",offerProviderName);
                }
            default:
                break;
        }

        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, AppAccount account, Messages.Card card) {
        // No card from this producer has highlightable body text.
        return null;
    }

    @Override
    public CardUI.CardActions getCardActions(final Activity activity, final AppAccount account, final Messages.Card card) {
        switch (card) {
            case NEAR_QUOTA_PREMIUM:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        // Index 0 is the OK button and marks the card USER_DISMISSED. Index 1 is
                        // Learn more: it logs acceptance and opens the guidelines page but leaves
                        // the card state unchanged and returns false.
                        if (index == 0) {
                            MessageManager.getInstance().setMessageState(card, Messages.State.USER_DISMISSED);
                            return true;
                        } else if (index == 1) {
                            GATracker.trackDataWarehouseEvent("upgrade_premium", "accepted_upsell", "ctxt_nearquota_card_premium");
                            Utils.launchUserGuidelinesWebActivity(activity);
                        }

                        return false;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getText(int index) {
                        // Every index other than 0 gets the Learn more label, matching the two
                        // buttons reported by size.
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.ok);
                            default:
                                return activity.getString(R.string.learn_more);
                        }

                    }
                };
            case SHARE_NOTEBOOK_INVITE:
            case SHARE_BUSINESS_NOTEBOOK:
            case SHARE_NOTEBOOK:
            case PUBLISH_BUSINESS_NOTEBOOK:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        // The single Got it button dismisses the card as the user, whatever index
                        // is passed.
                        MessageManager.getInstance().setMessageState(card, Messages.State.USER_DISMISSED);
                        return true;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int index) {
                        return activity.getString(R.string.got_it);
                    }
                };
            case PLUS_ABOUT_TO_EXPIRE:
            case PLUS_EXPIRED:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        // The event name tells the expiring card from the expired one, and the
                        // same name is passed to the tier screen and to the tracker.
                        String event= "ctxt_plusChurn_card_expired";
                        if(card== Messages.Card.PLUS_ABOUT_TO_EXPIRE){
                            event = "ctxt_plusChurn_card_expiring";
                        }
                        // Index 0 (Renew Plus) highlights PLUS on the tier screen. Any other
                        // index, which is the Premium button, highlights PREMIUM.
                        ServiceLevel highlightLevel = ServiceLevel.PLUS;
                        if (index != 0) {
                            highlightLevel = ServiceLevel.PREMIUM;
                        }
                        Intent tierActivityIntent = HighestServiceLevelProxy.getTierActivityIntentByUserRegion(account, activity, highlightLevel, event);
                        activity.startActivity(tierActivityIntent);

                        // Either button marks the card COMPLETE after the tier screen is started,
                        // so the card is not re-enabled through isCompletedOrMaxCountReached-style
                        // checks.
                        MessageManager.getInstance().setMessageState(card, Messages.State.COMPLETE);
                        GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_upsell", event);
                        return true;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getText(int index) {
                        String text = null;
                        switch (index) {
                            case 0:
                                text = activity.getString(R.string.renew_plus);
                                break;
                            case 1:
                                // The second label offers to explore Premium once Plus has
                                // expired, and to upgrade to Premium while Plus is still about to
                                // expire.
                                int stringRes = card == Messages.Card.PLUS_EXPIRED ? R.string.explore_premium : R.string.upgrade_to_premium;
                                text = activity.getString(stringRes);
                                break;
                        }

                        return text;
                    }
                };
            case PREMIUM_ABOUT_TO_EXPIRE:
            case PREMIUM_EXPIRED:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        String event= "ctxt_premiumChurn_card_expired";
                        if(card== Messages.Card.PREMIUM_ABOUT_TO_EXPIRE){
                            event = "ctxt_premiumChurn_card_expiring";
                        }
                        // Only index 0, the single Renew Premium button, starts the tier screen
                        // and logs acceptance. Any index still marks the card COMPLETE.
                        if (index == 0) {
                            Intent tierActivityIntent = HighestServiceLevelProxy.getTierActivityIntentByUserRegion(account, activity, ServiceLevel.PREMIUM, event);
                            activity.startActivity(tierActivityIntent);
                            GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_upsell", event);
                        }

                        MessageManager.getInstance().setMessageState(card, Messages.State.COMPLETE);
                        return true;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.renew_premium);
                        }

                        return null;
                    }
                };

            case PRO_ABOUT_TO_EXPIRE:
            case PRO_EXPIRED:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        String event= "ctxt_proChurn_card_expired";
                        if(card== Messages.Card.PRO_ABOUT_TO_EXPIRE){
                            event = "ctxt_proChurn_card_expiring";
                        }
                        if (index == 0) {
                            // Unlike the Plus and Premium cards, no service level is passed here
                            // (null) when building the tier screen intent.
                            Intent tierActivityIntent = HighestServiceLevelProxy.getTierActivityIntentByUserRegion(account, activity, null, event);
                            activity.startActivity(tierActivityIntent);
                            GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_upsell", event);
                        }

                        MessageManager.getInstance().setMessageState(card, Messages.State.COMPLETE);
                        return true;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.renew_pro);
                        }

                        return null;
                    }
                };
            case QUOTA_REACHED_BASIC:
            case QUOTA_REACHED_PLUS:
            case NEAR_QUOTA_BASIC:
            case NEAR_QUOTA_PLUS:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        // Only button 0 acts: it logs acceptance, records the entry point and
                        // opens the tier screen. The card state is left unchanged and false is
                        // returned for every index.
                        if (index == 0) {
                            String event = "ctxt_overquota_card_exceeded";
                            // Near-quota cards report as over75 events, in line with the 75
                            // percent threshold in updateStatus. Reached-quota cards report as
                            // exceeded.
                            if (card == Messages.Card.NEAR_QUOTA_BASIC || card == Messages.Card.NEAR_QUOTA_PLUS) {
                                event = "ctxt_nearquota_card_over75";
                            }

                            GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(account.info()),
                                    "accepted_upsell", event);
                            // The entry point is logged under acctInfoMainPanelQuota with the same
                            // event name as the tracker call above.
                            ActionTracker.logEntryPoint(activity, "acctInfoMainPanelQuota", event);

                            Intent tierActivityIntent
                                    = HighestServiceLevelProxy.getTierActivityIntentByUserRegion(account, activity, ServiceLevel.PREMIUM, event);
                            // The quota feature is marked as highlighted on the tier carousel
                            // intent before the intent is started.
                            TierCarouselActivity.addHighlightedFeatureToIntent(tierActivityIntent, "QUOTA_LEVEL");
                            activity.startActivity(tierActivityIntent);
                        }
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int index) {
                        if (index != 0) {
                            return null;
                        }
                        // Only QUOTA_REACHED_PLUS can show paywall discount text as its label. The
                        // other three quota cards, and QUOTA_REACHED_PLUS without discount text,
                        // use the upgrade_account label.
                        if (card == Messages.Card.QUOTA_REACHED_PLUS || card == Messages.Card.QUOTA_REACHED_PLUS) {
                            String discountText = PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_quota");
                            if (!TextUtils.isEmpty(discountText)) {
                                return discountText;
                            }
                        }
                        return activity.getString(R.string.upgrade_account);
                    }
                };
            case SET_PASSWORD:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        // Button 0 opens UserSetupActivity. The card state is not changed here;
                        // updateStatus handles the SET_PASSWORD state.
                        if (index == 0) {
                            Intent it = new Intent(activity, UserSetupActivity.class);
                            activity.startActivity(it);
                        }
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.set_password);
                        }

                        return null;
                    }
                };
            case ACTIVATE_BUNDLE_DEAL:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        // Promos are re-queried when the button is tapped rather than captured
                        // when the card was built. An empty or null list returns true without
                        // launching anything.
                        List<PCodeManager.Promo> unusedVerifiedPromos = PCodeManager.getInstance(activity).getUnusedVerifiedApplicablePromos(account);
                        if (unusedVerifiedPromos == null || unusedVerifiedPromos.size() == 0) {
                            return true;
                        }

                        //with more than one verified promo, the card stays shown after activation
                        boolean autoDismiss = (unusedVerifiedPromos.size() == 1);

                        // The first promo is launched. With several promos the state is reset to
                        // SHOWN after the launch; with exactly one it is left as it is.
                        PCodeManager.Promo promo = unusedVerifiedPromos.get(0);
                        PromoUtil.launchPromoIntent(activity, promo);
                        if (!autoDismiss) {
                            MessageManager.getInstance().setMessageState(Messages.Card.ACTIVATE_BUNDLE_DEAL, Messages.State.SHOWN);
                        }
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                Resources res = activity.getResources();
                                List<PCodeManager.Promo> unusedVerifiedPromos = PCodeManager.getInstance(activity).getUnusedVerifiedApplicablePromos(account);
                                if (unusedVerifiedPromos == null || unusedVerifiedPromos.size() == 0) {
                                    return res.getString(R.string.unknown);
                                }

                                PCodeManager.Promo promo = unusedVerifiedPromos.get(0);
                                // The label follows the same split as the body: points promos ask
                                // the user to get points, the others to activate.
                                return (promo.hasPoints() ? activity.getString(R.string.get_points) : activity.getString(R.string.activate));
                        }

                        return null;
                    }
                };
            case TUTORIAL_PIN_LOCK:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {

                        // The PIN is checked again at tap time. If one is already set, a toast
                        // says so instead of starting PinLockActivity with its MODE extra. Both
                        // paths return true.
                        if (PinLockHelper.isPinSet(activity)) {
                            ToastUtils.showToast(R.string.pin_lock_already_set);
                        } else {
                            IntentHelper.forActivity(PinLockActivity.class)
                                    .withExtra("MODE", Integer.valueOf(2))
                                    .start(activity);
                        }

                        return true;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.card_pinlock_paying_user_action);
                        }

                        return null;
                    }
                };
            case UPDATE_TO_LATEST:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        // Index 0 (Update later) marks the card USER_DISMISSED and returns true.
                        // Index 1 (Update now) logs an event keyed by the card id, calls
                        // MarketUtils.updateCurrentApp and returns false. Any other index returns
                        // true with no effect.
                        switch (index) {
                            case 0:
                                MessageManager.getInstance().setMessageState(card, Messages.State.USER_DISMISSED);
                                return true;
                            case 1:
                                GATracker.trackEvent("app_communication", card.getId(), "update", 0L);
                                MarketUtils.updateCurrentApp(activity);
                                return false;
                        }

                        return true;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.update_later);
                            case 1:
                                return activity.getString(R.string.update_now);
                        }

                        return null;
                    }
                };
            case QUICK_NOTE_NOTIFICATION_CARD:
                return new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int index) {
                        if (index == 0) {
                            GATracker.trackEvent("card_intro", "notification_quick_note_widget", "turned_on", 0L);
                            // Turning the widget on enables the new-note notification and logs a
                            // turned_on event. Every index returns true.
                            NotificationUtil.enableNewNoteNotification(activity, true);
                        }
                        return true;
                    }

                    @Override
                    public int size() {
                        // The card has no buttons once the notification widget is already enabled.
                        // Otherwise it has the single Turn on button.
                        return NotificationUtil.isNotificationWidgetEnabled() ? 0 : 1;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.notifications_widget_card_turn_on);
                        }

                        return null;
                    }
                };

            default:
                return null;
        }
    }

    @Override
    public int getIcon(Context context, AppAccount account, Messages.Card card) {
        // The icon comes straight from the card enum, whatever the account or context.
        return card.getIcon();
    }

    @Override
    public CardUI getCustomCard(Activity activity, AppAccount account, Messages.Card card) throws Exception {
        // Returns null for every card, so no card from this producer supplies a custom CardUI.
        return null;
    }

    @Override
    public String getTitle(Context context, AppAccount account, Messages.Card card) {
        switch (card) {
            // Only the bundle-deal card has a title here. Points promos get the points title, Plus
            // promos the Plus title, and every other promo the Premium title. An empty promo list
            // gives the unknown string.
            case ACTIVATE_BUNDLE_DEAL:
                Resources res = context.getResources();
                List<PCodeManager.Promo> unusedVerifiedPromos = PCodeManager.getInstance(context).getUnusedVerifiedApplicablePromos(account);

                if (unusedVerifiedPromos == null || unusedVerifiedPromos.size() == 0) {
                    return res.getString(R.string.unknown);
                }
                PCodeManager.Promo promo = unusedVerifiedPromos.get(0);

                if (promo.hasPoints()) {
                    return context.getString(R.string.offer_education_title_points);
                } else {
                    int id = R.string.card_activate_deal_title_premium;
                    if (promo.isPlus()) {
                        id = R.string.card_activate_deal_title_plus;
                    }
                    return context.getString(id);
                }
            default:
                break;
        }

        return null;
    }

    @Override
    public void shown(Context context, AppAccount account, Messages.Card card) {
        // Uses the same event names as dismissed, but logs saw_upsell through
        // trackDataWarehouseEvent and has no checkbox early return.
        String event = null;
        switch (card) {
            case NEAR_QUOTA_PREMIUM:
                event = "ctxt_nearquota_card_premium";
                break;
            case NEAR_QUOTA_BASIC:
            case NEAR_QUOTA_PLUS:
                event = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_quota");
                if(TextUtils.isEmpty(event))
                    event = "ctxt_overquota_card_exceeded";
                break;
            case QUOTA_REACHED_BASIC:
            case QUOTA_REACHED_PLUS:
                event = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_quota");
                if(TextUtils.isEmpty(event))
                    event = "ctxt_overquota_card_exceeded";
                break;
            case PREMIUM_ABOUT_TO_EXPIRE:
                event = "ctxt_premiumChurn_card_expiring";
                break;
            case PREMIUM_EXPIRED:
                event = "ctxt_premiumChurn_card_expired";
                break;
            case PLUS_ABOUT_TO_EXPIRE:
                event = "ctxt_plusChurn_card_expiring";
                break;
            case PLUS_EXPIRED:
                event = "ctxt_plusChurn_card_expired";
                break;
            case PRO_ABOUT_TO_EXPIRE:
                event = "ctxt_proChurn_card_expiring";
                break;
            case PRO_EXPIRED:
                event = "ctxt_proChurn_card_expired";
                break;
            case QUICK_NOTE_NOTIFICATION_CARD:
                // The quick-note card logs its own shown event and leaves event null.
                GATracker.trackEvent("card_intro", "notification_quick_note_widget", "shown", 0L);
                break;
            default:
                break;
        }

        if (event != null) {
            String category = GATracker.getUpgradeCategory(account.info());
            GATracker.trackDataWarehouseEvent(category, "saw_upsell", event);
        }
    }

    @Override
    public void updateStatus(final MessageManager messages, final AppAccount account, Messages.Message message, final Context context) {
        // Without an account, no card state is touched and stored states keep their previous
        // values.
        if (account == null) {
            return;
        }

        Utils.QuotaInfo quotaInfo = Utils.getQuotaInfo(account.info());
        long now = System.currentTimeMillis();

        // Whole days until the quota cycle ends, truncated toward zero; a cycleEndTime of 0 or
        // less counts as 0 days. Example: an end 36 hours ahead gives 1. An end passed less than a
        // day ago gives 0. An end more than a day in the past gives a negative value, which fails
        // the 0 to 31 range below.
        int cycleDaysLeft = quotaInfo.cycleEndTime > 0 ? (int) ((quotaInfo.cycleEndTime - now) / TimeUtils.daysToMillis(1)) : 0;

        // Only Card messages are handled; other Message types pass through unchanged.
        if (message instanceof Messages.Card) {
            final Messages.Card card = (Messages.Card) message;
            Messages.State state = messages.getState(message);
            switch (card) {
                // Each quota case first disables the card for the wrong kind of account and
                // returns. Otherwise it enables the card only when the cycle has 0 to 31 days left
                // and usage meets that card's threshold: 75 percent for near quota, 99 percent for
                // Plus reached, 97 percent for basic reached.
                case NEAR_QUOTA_BASIC:
                    // Don't show over 75% card if the user is paying.
                    if (account.info().isUserPlusOrBetter()) {
                        MessageManager.setMessageStateEnabled(message, false);
                        return;
                    }

                    // Example: 80 percent full with 10 days left enables the card. 70 percent
                    // full, or 40 days left, disables it.
                    MessageManager.setMessageStateEnabled(message,
                            (cycleDaysLeft >= 0 && cycleDaysLeft <= 31) &&
                                    quotaInfo.getFullPercentage() >= 75);
                    break;
                case NEAR_QUOTA_PLUS:
                    //don't show near quota card if the user is not a plus user.
                    if (!account.info().isUserPlus()) {
                        MessageManager.setMessageStateEnabled(message, false);
                        return;
                    }

                    MessageManager.setMessageStateEnabled(message,
                            (cycleDaysLeft >= 0 && cycleDaysLeft <= 31) &&
                                    quotaInfo.getFullPercentage() >= 75);
                    break;
                case QUOTA_REACHED_PLUS:
                    //don't show quota reached card to business users.
                    if (account.info().isUserBusiness()) {
                        MessageManager.setMessageStateEnabled(message, false);
                        return;
                    }

                    MessageManager.setMessageStateEnabled(message,
                            (cycleDaysLeft >= 0 && cycleDaysLeft <= 31) &&
                                    quotaInfo.getFullPercentage() >= 99);
                    break;
                case QUOTA_REACHED_BASIC:
                    //don't show quota reached card if the user is not a basic user.
                    if (account.info().isUserPlusOrBetter()) {
                        MessageManager.setMessageStateEnabled(message, false);
                        return;
                    }

                    MessageManager.setMessageStateEnabled(message,
                            (cycleDaysLeft >= 0 && cycleDaysLeft <= 31) &&
                                    quotaInfo.getFullPercentage() >= 97);
                    break;
                case SET_PASSWORD:
                    // A completed password card is reset to NOT_SHOWN while the account still has
                    // a one-click password URL, so the card can be offered again.
                    if (state == Messages.State.COMPLETE && account.info().getOneClickPasswordUrl() != null) {
                        messages.setMessageState(message, Messages.State.NOT_SHOWN);
                    }
                    break;
                case TUTORIAL_PIN_LOCK:
                    // Uses the shared PIN refresh with this manager and card instead of its
                    // defaults.
                    refreshPinLockCard(messages,card,context);
                    break;
                case ACTIVATE_BUNDLE_DEAL:
                    //If the state is completed or maxcount reached.
                    if (state == Messages.State.COMPLETE) {
                        LOGGER.debug("updateStatus/ABD - state is COMPLETE; aborting");
                        return;
                    }
                    // Same test as isCompletedOrMaxCountReached, written out so that each early
                    // exit logs its own reason.
                    if (state == Messages.State.DISMISSED
                            || state == Messages.State.USER_DISMISSED) {
                        if (messages.getCount(card) == card.getMaxCount()) {
                            LOGGER.debug("updateStatus/ABD - other conditions not met; aborting");
                            return;
                        }
                    }
                    if (account.info().isUserBusiness()) {
                        LOGGER.debug("updateStatus/ABD - business user; aborting");
                        return;
                    }

                    PCodeManager pCodeManager = PCodeManager.getInstance(context);
                    // This case only ever enables the card. Without an unused verified promo, or
                    // when the OEM engine blocks it, the stored state is left as it was.
                    boolean unused = pCodeManager.hasUnusedVerifiedApplicablePromo(account);
                    if (unused) {
                        //The OEM engine may block the native promo card
                        boolean blockCard = OEMEngine.getInstance().blockNativePromoActivation();
                        if (blockCard) {
                            LOGGER.debug("updateStatus/ABD - block card returned true");
                        } else {
                            LOGGER.debug("updateStatus/ABD - setting message to enabled");
                            // unused is always true on this branch, so the card is enabled.
                            MessageManager.setMessageStateEnabled(message, unused);
                        }
                    } else {
                        LOGGER.debug("updateStatus/ABD - boolean is false so no work to do");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean wantToShow(Context context, AppAccount account, Messages.Card card) {
        // No account means no card from this producer is shown.
        if (account == null) {
            return false;
        }

        Utils.QuotaInfo quotaInfo = Utils.getQuotaInfo(account.info());

        switch (card) {
            // Reached-quota cards need the right account type (non-paying for basic, Plus for
            // Plus) and isQuotaReached. The near-quota cases need isNearQuota and exclude a
            // reached quota, so near and reached never both pass for the same tier.
            case QUOTA_REACHED_BASIC:
                boolean showReachedBasic =
                        !account.info().isPayingUser() &&
                                quotaInfo.isQuotaReached(account.info());
                return showReachedBasic;
            case QUOTA_REACHED_PLUS:
                boolean showReachedPlus =
                        account.info().isUserPlus() &&
                                quotaInfo.isQuotaReached(account.info());
                return showReachedPlus;
            case QUICK_NOTE_NOTIFICATION_CARD:
                return NotificationUtil.isNotificationWidgetSupported();
            case SET_PASSWORD:
                return account.info().getOneClickPasswordUrl() != null;
            case TUTORIAL_PIN_LOCK:
                return !PinLockHelper.isPinSet(context);
            case NEAR_QUOTA_BASIC:
                boolean showNearBasic =
                        !account.info().isPayingUser() &&
                                quotaInfo.isNearQuota(account.info()) &&
                                !quotaInfo.isQuotaReached(account.info());
                return showNearBasic;
            case NEAR_QUOTA_PLUS:
                boolean showNearPlus =
                        account.info().isUserPlus() &&
                                quotaInfo.isNearQuota(account.info()) &&
                                !quotaInfo.isQuotaReached(account.info());
                return showNearPlus;
            case NEAR_QUOTA_PREMIUM:
                // Premium near quota uses the remaining upload allowance, uploadLimit minus
                // currentUpload, rather than a percentage. The card is wanted when that remainder
                // is below NEAR_QUOTA_PREMIUM_THRESHOLD.
                return account.info().isUserPremium() &&
                        (quotaInfo.uploadLimit - quotaInfo.currentUpload < Utils.QuotaInfo.NEAR_QUOTA_PREMIUM_THRESHOLD);
            case ACTIVATE_BUNDLE_DEAL: {
                PCodeManager pCodeManager = PCodeManager.getInstance(context);
                boolean hasUnusedApplicableVerifiedPromo = pCodeManager.hasUnusedVerifiedApplicablePromo(account);
                // Both values are logged. The card is wanted only with an unused verified promo
                // and no OEM block, the same conditions updateStatus needs before it enables the
                // card.
                boolean blockCard = OEMEngine.getInstance().blockNativePromoActivation();
                LOGGER.debug(
                        "updateStatus/ABD - unused = " + hasUnusedApplicableVerifiedPromo
                                + "; blockCard = " + blockCard
                );
                return hasUnusedApplicableVerifiedPromo && !blockCard;
            }
            case UPDATE_TO_LATEST:
                // The update card needs an app update to be available and more than 14 days since
                // the time stored for the app-update dialog. Example: a dialog time 15 days ago
                // shows the card; 10 days ago does not.
                Messages.Dialog appUpgradeDialog = Messages.Dialog.APP_UPDATE_DIALOG;
                return Utils.appUpdateNeeded(context) &&
                        System.currentTimeMillis() - MessageManager.getInstance().getTime(appUpgradeDialog)
                                > TimeUtils.daysToMillis(14);
            default:
                return false;
        }
    }
}
