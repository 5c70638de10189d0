/*
 * Decides whether a quota or search upsell may be shown, launches it through MessageManager, and
 * renders it as a dialog activity. The static show…Dialog methods run their checks in order
 * (account present, no upsell in flight, session count or global cooldown, dismissed state,
 * account tier), set sIsShowingDialog, and ask MessageManager to show the dialog. The nested
 * DialogProducer classes start this activity with EXTRA_DIALOG naming the dialog. onCreate
 * re-checks eligibility for that dialog, picks PLUS or PREMIUM as the target, and fills the cover,
 * text and buttons. Both buttons end in postDismiss, which clears the shared flag.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteTextAppearanceSpan;
import com.evernote.util.Global;
import com.evernote.util.UpsellUtil;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;

/**
 * Dialog for upselling to user.
 *
 */

public class UpsellDialogActivity extends MaterialLargeDialogActivity {
    public static final Logger LOGGER = Logger.getLogger(UpsellDialogActivity.class);
    /**
     * True outside public builds; gates most of the debug logging in this class.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * Preference key holding the global session count recorded when the quota upsell was last
     * attempted; showQuotaUpsellDialog writes it and okayToShowQuotaUpsell passes the key to
     * UpsellUtil.showUpsellForCurrentSession.
     */
    public static final String SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL = "SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL";

    /**
     * Intent extra holding a Messages.Dialog name; the producers below set it, and onCreate
     * accepts only SEARCH_UPSELL or QUOTA_UPSELL.
     */
    public static final String EXTRA_DIALOG = "EXTRA_DIALOG";

    /**
     * Shared across instances so only one upsell is in flight: set true just before
     * MessageManager.showDialog, and cleared by postDismiss or when the dialog count did not
     * change. The static methods here access it directly as well as through the synchronized
     * accessors.
     */
    public static boolean sIsShowingDialog = false;

    /**
     * Chosen in onCreate from EXTRA_DIALOG after the eligibility re-check; stays null if the
     * activity finishes there.
     */
    public Messages.Dialog mDialog;

    /**
     * Analytics offer code; onCreate sets a default per dialog and target level, then replaces it
     * with the paywall promo code when that is non-empty.
     */
    public String mOfferCode;
    /**
     * Service level string used as the category of every data warehouse event this dialog sends.
     */
    public String mCategory;

    /**
     * Returns false only once the dialog has been dismissed.
     */
    public static boolean ensureDialogState(Messages.Dialog mDialog) {
        MessageManager manager = MessageManager.getInstance();
        // Any state other than DISMISSED, including null, counts as okay.
        Messages.State state = manager.getState(mDialog);
        if (state == Messages.State.DISMISSED) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Returns true only when usage is strictly above percent: with percent 25, usage 25 gives
     * false and 26 gives true. Missing quota info gives false.
     */
    public static boolean isQuotaUsageOverPercent(@NonNull AppAccountInfo accountInfo, int percent) {
        boolean result = false;
        Utils.QuotaInfo quotaInfo = Utils.getQuotaInfo(accountInfo);
        if (quotaInfo != null) {
            int quotaUsage = quotaInfo.getFullPercentage();
            result = quotaUsage > percent;
        }

        return result;
    }

    public static synchronized boolean isShowingDialog() {
        return sIsShowingDialog;
    }

    /**
     * Quota-specific gate that runs before the eligibility check: an upsell already in flight
     * blocks it; otherwise the session rule in UpsellUtil decides, using the stored session count.
     */
    public static boolean okayToShowQuotaUpsell(AppAccount paramAppAccount) {
        if (sIsShowingDialog) {
            if (DEBUG) {
                LOGGER.debug("okayToShowUpsell - sIsShowingDialog is true; returning false");
            }
            return false;
        }
        return UpsellUtil.showUpsellForCurrentSession(paramAppAccount, UpsellDialogActivity.SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL);
    }

    public static synchronized void setShowingDialog(boolean showingDialog) {
        sIsShowingDialog = showingDialog;
    }

    /**
     * Wanna show the quota upsell message?
     * @param accountInfo <code>AppAccountInfo</code> instance
     * @return true if the quota upsell should be shown
     */
    public static boolean showQuotaUpsell(@NonNull AppAccountInfo accountInfo) {
        boolean showQuotaUpsell = false;
        boolean dialogStateOkay = ensureDialogState(Messages.Dialog.QUOTA_UPSELL);
        // Any non-paying account is eligible.
        boolean isUserEligibleForPromotion = !accountInfo.isPayingUser();
        // Passes with 10 or more notes, so an account with exactly 10 qualifies.
        boolean hasOver10Notes = accountInfo.getNumberOfNotes() >= 10;

        if (dialogStateOkay && isUserEligibleForPromotion && hasOver10Notes) {
            showQuotaUpsell = true;
        }
        if (DEBUG) {
            LOGGER.debug("showQuotaUpsell - "
                    + "dialogStateOkay = " + dialogStateOkay + "; "
                    + "isUserEligibleForPromotion = " + isUserEligibleForPromotion + "; "
                    + "hasOver10Notes = " + hasOver10Notes);
        }
        return showQuotaUpsell;
    }

    /**
     * Returns false at the first failed check (account present, okayToShowQuotaUpsell,
     * showQuotaUpsell); otherwise it returns the result of MessageManager.showDialog.
     */
    public static boolean showQuotaUpsellDialog(Context context, AppAccount account, DialogProducer.ShowDialogCallOrigin origin) {
        if (account == null) {
            if (Global.features().isInternalBuild()) {
                LOGGER.debug("showQuotaUpsellDialog - account info is null");
            }
            return false;
        }
        if (!UpsellDialogActivity.okayToShowQuotaUpsell(account)) {
            if (Global.features().isInternalBuild()) {
                LOGGER.debug("showQuotaUpsellDialog - okayToShowQuotaUpsell returned false; aborting");
            }
            return false;
        }
        MessageManager manager = MessageManager.getInstance();
        if (UpsellDialogActivity.showQuotaUpsell(account.info())) {
            // The session count is stored before showing, so the session rule measures from this
            // attempt even if the launch does not happen.
            Preferences.writeLong(UpsellDialogActivity.SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL,
                    account.sessionTracker().getNumberOfGlobalSessions());
            // This is cleared by postDismiss once the activity is dismissed, or right away if
            // the dialog was not launched. showDialog returns false either way; a launch adds one
            // to the dialog's count.
            sIsShowingDialog = true;
            if (DEBUG) {
                LOGGER.debug("showQuotaUpsellDialog - showing QUOTA_UPSELL dialog");
            }
            // Comparing the count before and after showDialog tells whether the dialog was
            // actually launched.
            int count = manager.getCount(Messages.Dialog.QUOTA_UPSELL);
            boolean result = manager.showDialog(context, account, Messages.Dialog.QUOTA_UPSELL, origin);
            if (manager.getCount(Messages.Dialog.QUOTA_UPSELL) == count) {
                sIsShowingDialog = false;
            }
            return result;
        }
        if (DEBUG) {
            LOGGER.debug("showQuotaUpsellDialog - showQuotaUpsell() returned false; not showing upsell");
        }
        return false;
    }

    /**
     * Wanna show the search upsell message?
     * @param appAccountInfo AppAccountInfo instance
     * @return true if the search upsell should be shown
     */
    public static boolean showSearchUpsell(@NonNull AppAccountInfo appAccountInfo) {
        boolean showSearchUpsell = false;
        boolean dialogStateOkay = ensureDialogState(Messages.Dialog.SEARCH_UPSELL);
        // Eligible unless the account is premium or better.
        boolean isUserEligibleForPromotion = !appAccountInfo.isUserPremiumOrBetter();

        if (dialogStateOkay && isUserEligibleForPromotion) {
            showSearchUpsell = true;
        }
        if (DEBUG) {
            LOGGER.debug("showSearchUpsell - "
                    + "dialogStateOkay = " + dialogStateOkay + "; "
                    + "isUserEligibleForPromotion = " + isUserEligibleForPromotion);
        }
        return showSearchUpsell;
    }

    /**
     * Follows the quota flow but is gated by the SEARCH_UPSELL_DIALOG_ENABLED pref and a global
     * cooldown instead of the session count; nothing is written before showing.
     */
    public static boolean showSearchUpsellDialog(Context context, AppAccount account, DialogProducer.ShowDialogCallOrigin origin) {
        if (account == null) {
            if (Global.features().isInternalBuild()) {
                LOGGER.debug("showSearchUpsellDialog - account info is null");
            }
            return false;
        }
        // A disabled pref stops the search upsell before any other check, without logging.
        if (!Pref.SEARCH_UPSELL_DIALOG_ENABLED.getValue()){
            return false;
        }
        if (sIsShowingDialog) {
            if (DEBUG) {
                LOGGER.debug("showSearchUpsellDialog - sIsShowingDialog is true; returning false");
            }
            return false;
        }
        // The global cooldown is checked here. It is restamped only once the dialog was
        // launched, which adds one to its count.
        if (!UpsellUtil.hasSearchUpsellElapsedGlobalCooldown()) {
            if (DEBUG) {
                LOGGER.debug("showSearchUpsellDialog - hasn't elapsed global cool down yet, return false" );
            }
            return false;
        }
        if (UpsellDialogActivity.showSearchUpsell(account.info())) {
            sIsShowingDialog = true;
            if (DEBUG) {
                LOGGER.debug("showSearchUpsellDialog - showing SEARCH_UPSELL dialog");
            }
            MessageManager manager = MessageManager.getInstance();
            int count = manager.getCount(Messages.Dialog.SEARCH_UPSELL);
            boolean result = manager.showDialog(context, account, Messages.Dialog.SEARCH_UPSELL, origin);
            // A real launch keeps the flag set until postDismiss; with no launch the flag is
            // released so later upsells are not blocked.
            if (manager.getCount(Messages.Dialog.SEARCH_UPSELL) != count) {
                UpsellUtil.setSearchUpellGlobalCooldownToNow();
            } else {
                sIsShowingDialog = false;
            }
            return result;
        }
        if (DEBUG) {
            LOGGER.debug("showSearchUpsellDialog - showSearchUpsell() returned false; not showing upsell");
        }
        return false;
    }

    @Override
    public void dismiss() {
        // Closes the dialog, then reports the exit as user-initiated so dismissed_upsell is
        // tracked.
        super.dismiss();

        postDismiss(true);
    }

    @Override
    public Messages.Dialog getDialog() {
        return mDialog;
    }

    @NonNull
    public final ServiceLevel getTargetServiceLevel(@NonNull AppAccountInfo appAccountInfo, boolean isSearchUpsell) {
        // will go to Plus tier if the user upgrades from quota
        // will go to Premium tier if the upsell is search
        // will go to Premium tier if the user upgrades from quota and the usage over 25%
        return (
                isSearchUpsell
                || appAccountInfo.getServiceLevel() == ServiceLevel.PLUS
                || isQuotaUsageOverPercent(appAccountInfo,25)) ? ServiceLevel.PREMIUM : ServiceLevel.PLUS;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null without an intent or extra, which leads to the finish() branch.
        String extraDialog = null;
        if (this.getIntent() != null) {
            extraDialog = this.getIntent().getStringExtra(EXTRA_DIALOG);
            LOGGER.debug("onCreate with intent EXTRA_DIALOG: " + extraDialog);
        }

        // if the dialog changed, we might not be eligible to show it
        if (
                Messages.Dialog.SEARCH_UPSELL.name().equals(extraDialog)
                        && showSearchUpsell(getAccount().info())) {
            mDialog = Messages.Dialog.SEARCH_UPSELL;
        } else if (Messages.Dialog.QUOTA_UPSELL.name().equals(extraDialog)
                && showQuotaUpsell(getAccount().info())) {
            mDialog = Messages.Dialog.QUOTA_UPSELL;
        } else {
            LOGGER.info("Not eligible for upsell, should not show dialog, finish activity.");
            finish();
            return;
        }


        // Drives every later branch: cover, text, offer code, discount key and the feature
        // highlighted in the carousel.
        final boolean isSearchUpsell = mDialog == Messages.Dialog.SEARCH_UPSELL;
        final ServiceLevel targetServiceLevel = getTargetServiceLevel(getAccount().info(), isSearchUpsell);

        final Resources res = getResources();
        // PREMIUM gets the green cover; PLUS gets its own background color.
        final int dialogBgColor = targetServiceLevel == ServiceLevel.PREMIUM ? R.color.v6_green : R.color.upsell_plus_dialog_bg;

        mCategory = getAccount().info().getServiceLevelForAnalytics();

        int coverResId;
        // Defaults to the premium highlight; only the quota upsell that targets PLUS switches it.
        int highlitedStringResId = R.string.upsell_dialog_message_hightlight_premium;
        int titleResId;
        int msgResId;
        String buttonText;
        String promoCode;
        if (isSearchUpsell) {
            coverResId = R.raw.search_docs;
            titleResId = R.string.search_upsell_dialog_title;
            msgResId = R.string.search_upsell_dialog_text;
            mOfferCode = "ctxt_docsearch_dialog_attach";
            final String key = "paywall_discount_doc_search";
            // Discount text and promo code come from the paywall discount manager under a
            // per-upsell key; either may be empty, which is handled after the branch.
            buttonText = PayWallDiscountManager.INSTANCE.getDiscountText(key);
            promoCode = PayWallDiscountManager.INSTANCE.getPromoCode(key);

        } else {
            titleResId = R.string.quota_upsell_dialog_title;
            if (targetServiceLevel == ServiceLevel.PREMIUM) {
                coverResId = R.raw.upsell_quota_premium;
                msgResId = R.string.quota_upsell_premium_dialog_text;
                mOfferCode = "ctxt_nearquota_dialog_attach_premium";
            } else {
                coverResId = R.raw.upsell_quota_plus;
                mOfferCode = "ctxt_nearquota_dialog_attach_plus";
                highlitedStringResId = R.string.upsell_dialog_message_hightlight_plus;
                msgResId = R.string.quota_upsell_plus_dialog_text;
            }
            final String key = "paywall_discount_quota";
            buttonText = PayWallDiscountManager.INSTANCE.getDiscountText(key);
            promoCode = PayWallDiscountManager.INSTANCE.getPromoCode(key);
        }

        // Empty discount text falls back to the plain upgrade label. A non-empty promo code
        // replaces the default offer code for all later analytics and for the carousel intent.
        buttonText = TextUtils.isEmpty(buttonText) ? getString(R.string.upgrade) : buttonText;
        mOfferCode = TextUtils.isEmpty(promoCode) ? mOfferCode : promoCode;

        setDialogCoverColor(res.getColor(dialogBgColor));
        setDialogCoverImage(coverResId);
        // Resizes the cover image to the upsell icon dimensions and removes its vertical margins;
        // the cast requires the view to carry margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mDialogCoverIv.getLayoutParams();
        lp.width = (int) getResources().getDimension(R.dimen.upsell_icon_width);
        lp.height = (int) getResources().getDimension(R.dimen.upsell_icon_height);
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        mDialogCoverIv.setLayoutParams(lp);

        final TextView titleTv = setTitleText(titleResId);
        titleTv.setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(this));
        titleTv.setTextAppearance(this, R.style.upsell_dialog_title);
        // The message is formatted with the upload limit of the target level, so the quota text
        // names the limit of the plan offered; the highlight string and both spans go to
        // setMessageText.
        final TextView messageTv = setMessageText(this.getString(msgResId, Preferences.CachedPreference.getAccountUploadLimitAsString(targetServiceLevel)),
                highlitedStringResId,
                new EvernoteTextAppearanceSpan(this, R.style.upsell_dialog_message),
                new EvernoteTextAppearanceSpan(this, R.style.upsell_dialog_message_bold)
        );
        messageTv.setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(this));

        // saw dialog
        GATracker.trackDataWarehouseEvent(mCategory, "saw_upsell", mOfferCode);
        GATracker.trackEvent("paywall", "quota", "quota_show");

        //set not now button
        setNegativeButton(R.string.card_not_now, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Goes through the overridden dismiss, so this exit is tracked as
                // dismissed_upsell.
                dismiss();
            }
        });

        //set action button
        setPositiveButton(buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("paywall", "quota", "quota_upgrade");
                GATracker.trackDataWarehouseEvent(mCategory, "accepted_upsell", mOfferCode);

                final String highlightedFeatureString =
                        isSearchUpsell
                            ? "SEARCH"
                            : "QUOTA_LEVEL";

                final Intent intent = TierCarouselActivity.generateIntent(getAccount(),
                        UpsellDialogActivity.this,
                        true,
                        targetServiceLevel,
                        mOfferCode);
                TierCarouselActivity.addHighlightedFeatureToIntent(intent, highlightedFeatureString);
                startActivity(intent);

                // Calls the superclass dismiss directly to bypass this class's override, so an
                // accepted upsell is not also tracked as dismissed; postDismiss(false) still
                // clears the flag.
                UpsellDialogActivity.super.dismiss();

                postDismiss(false);
            }
        });
    }

    /**
     * Final step for both buttons: releases the shared showing flag and, when codeFromUser is
     * true, tracks dismissed_upsell with the current category and offer code.
     */
    public void postDismiss(boolean codeFromUser) {
        sIsShowingDialog = false;

        if (codeFromUser) {
            GATracker.trackDataWarehouseEvent(mCategory, "dismissed_upsell", mOfferCode);
        }
    }

    /**
     * Producer for the search upsell: wantToShow reuses showSearchUpsell, and showDialog starts
     * this activity with the SEARCH_UPSELL extra and reports true before onCreate's re-check has
     * run. updateStatus does nothing.
     */
    public static class SearchUpsellDialogProducer implements DialogProducer {

        @Override
        public void updateStatus(MessageManager manager, AppAccount account, Messages.Message message, Context context) {

        }

        @Override
        public boolean showDialog(Context context, @NonNull AppAccount account, Messages.Dialog.DialogStateListener stateListener) {
            IntentHelper.forActivity(UpsellDialogActivity.class).withExtra(UpsellDialogActivity.EXTRA_DIALOG, Messages.Dialog.SEARCH_UPSELL.name()).start(context);
            return true;
        }

        @Override
        public boolean wantToShow(Context context, @NonNull AppAccount account, ShowDialogCallOrigin origin) {
            return showSearchUpsell(account.info());
        }
    }

    /**
     * Quota counterpart of SearchUpsellDialogProducer, using showQuotaUpsell and the QUOTA_UPSELL
     * extra; the origin and the state listener are not used.
     */
    public static class QuotaUpsellDialogProducer implements DialogProducer {

        @Override
        public void updateStatus(MessageManager manager, AppAccount account, Messages.Message message, Context context) {

        }

        @Override
        public boolean showDialog(Context context, @NonNull AppAccount account, Messages.Dialog.DialogStateListener stateListener) {
            IntentHelper.forActivity(UpsellDialogActivity.class).withExtra(UpsellDialogActivity.EXTRA_DIALOG, Messages.Dialog.QUOTA_UPSELL.name()).start(context);
            return true;
        }

        @Override
        public boolean wantToShow(Context context, @NonNull AppAccount account, ShowDialogCallOrigin origin) {
            return showQuotaUpsell(account.info());
        }
    }


}
