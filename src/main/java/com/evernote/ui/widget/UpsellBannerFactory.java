/*
 * Builds an upsell banner whose action depends on whether the account already counts as the
 * highest level. The constructor computes that flag once. build then creates and styles the
 * banner, and an inner ControlGroup sets its action text and a shared click handler. Dismiss
 * buttons clear the host container and notify the dismiss listener. The positive button opens
 * either user guidelines or the tier upgrade screen with the subclass's offer code. The concrete
 * subclass type selects the discount text and the extra paywall tracking event.
 */
package com.evernote.ui.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.util.ActionTracker;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;

public abstract class UpsellBannerFactory<T extends BetterFragmentActivity> {

    public static final Logger LOGGER = Logger.getLogger(UpsellBannerFactory.class);
    public AppAccountInfo mAccountInfo;
    /**
     * Assigned in build, and read by ControlGroup and the click handler, so neither can be used
     * before build has run.
     */
    public EvernoteBanner mBanner;
    public ViewGroup mBannerContainer;
    public T mActivity;
    public EvernoteFragment mFragment;
    public boolean mIsUserHighestLevel;


    /**
     * Stays null when the four-argument constructor is used; build hands it to the banner either
     * way.
     */
    public EvernoteBanner.OnDismissListener mOnDismissListener;

    public UpsellBannerFactory (T mActivity, EvernoteFragment mFragment, ViewGroup bannerContainer, boolean mIsUserHighestLevel, EvernoteBanner.OnDismissListener onBannerDismissListener) {
        this(mActivity, mFragment, bannerContainer, mIsUserHighestLevel);
        this.mOnDismissListener = onBannerDismissListener;
    }

    public UpsellBannerFactory (T activity, EvernoteFragment fragment, ViewGroup bannerContainer, boolean isHighestLevel) {
        mActivity = activity;
        mFragment = fragment;
        mBannerContainer = bannerContainer;
        // The fragment and its account must be available at construction, since they are read
        // right away.
        mAccountInfo = mFragment.getAccount().info();
        // For China profiles only business or better counts and isHighestLevel is ignored.
        // Otherwise premium or better, or a caller-supplied true, is enough; for example, a basic
        // non-China user with isHighestLevel true counts as highest.
        mIsUserHighestLevel =  mAccountInfo.isChinaProfile()? mAccountInfo.isUserBusinessOrBetter() : (mAccountInfo.isUserPremiumOrBetter() || isHighestLevel);
    }


    public abstract String getOfferCode ();

    public class ControlGroup {

        /**
         * A single listener handles every banner button, telling them apart by view id; ids not
         * listed are ignored.
         */
        public EvernoteBanner.BannerClickListener mBannerClickListener = new EvernoteBanner.BannerClickListener() {
            @Override
            public void onButtonClicked(View v) {
                ServiceLevel userServiceLevel = mAccountInfo.getServiceLevel();
                ServiceLevel highestServiceLevel = HighestServiceLevelProxy.getHighestServiceLevelByUserRegion();
                String upgradeCategory = GATracker.getUpgradeCategory(mAccountInfo);
                switch (v.getId()) {
                    case R.id.large_secondary_text_button:
                    case R.id.lower_secondary_text_button:
                        // Dismissal hides and empties the host container before notifying the
                        // listener and logging the dismissed_upsell event.
                        mBannerContainer.setVisibility(View.GONE);
                        mBannerContainer.removeAllViews();
                        mBanner.callOnDismissListener();
                        GATracker.trackDataWarehouseEvent(upgradeCategory, "dismissed_upsell", getOfferCode());
                        break;
                    case R.id.lower_positive_text_button:

                        // Accounts already at the highest level only see the guidelines page and
                        // log no upgrade events.
                        if (mIsUserHighestLevel) {
                            Utils.launchUserGuidelinesWebActivity(mActivity);
                        } else {
                            ActionTracker.logEntryPoint(
                                    Evernote.getEvernoteApplicationContext(),
                                    "viewQuotaReached",
                                    "action.tracker.upgrade_to_premium");
                            GATracker.trackEvent("pro_dialog", "dialog_quota_reached", "go_pro", 0L);

                            // Without a highest service level no screen opens, and only an error
                            // with the user's current level is logged.
                            if (highestServiceLevel != null) {
                                Intent upgradeIntent = HighestServiceLevelProxy.getTierActivityIntentByUserRegion(
                                        mAccountInfo.getAccount(), mActivity, highestServiceLevel, getOfferCode());
                                TierCarouselActivity.addHighlightedFeatureToIntent(upgradeIntent, "QUOTA_LEVEL");
                                mActivity.startActivity(upgradeIntent);
                                GATracker.trackDataWarehouseEvent(upgradeCategory, "accepted_upsell", getOfferCode());
                                // Only these two subclasses log an extra paywall event; any other
                                // subclass logs none.
                                if (UpsellBannerFactory.this instanceof NoteSizeBannerFactory) {
                                    GATracker.trackEvent("paywall", "notesize", "upgrade");
                                } else if (UpsellBannerFactory.this instanceof QuotaReachedBannerFactory) {
                                    GATracker.trackEvent("paywall", "quota", "quota_upgrade");
                                }
                            } else {
                                LOGGER.error("Invalid Service Level: " + userServiceLevel);
                            }
                        }
                        break;
                }
            }
        };

        /**
         * Private, so only the enclosing factory creates a ControlGroup, after mBanner exists.
         */
        private ControlGroup() {
        }

        public void build () {
            String upsellText;
            if (mIsUserHighestLevel) {
                upsellText = mActivity.getString(R.string.learn_more);
                mBanner.setLowerBannerAction(upsellText, mBannerClickListener);
                mBanner.setBannerClickListener(mBannerClickListener);
            } else {
                upsellText = null;
                if (UpsellBannerFactory.this instanceof NoteSizeBannerFactory) {
                    upsellText = PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_note_size");
                } else if (UpsellBannerFactory.this instanceof QuotaReachedBannerFactory) {
                    upsellText = PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_quota");
                }

                // A null or empty discount text falls back to the plain upgrade string; for
                // example, a quota factory with no active discount shows "upgrade".
                upsellText = TextUtils.isEmpty(upsellText) ? mActivity.getString(R.string.upgrade) : upsellText;

                mBanner.setLowerBannerAction(upsellText, mBannerClickListener);
                mBanner.setBannerClickListener(mBannerClickListener);
            }
            // The dismiss button hidden in the outer build is shown again once the actions are
            // set.
            mBanner.showDismissButton();
        }
    }

    @Nullable
    public EvernoteBanner build () {
        // Returns null rather than a banner when the fragment is detached or any required field is
        // missing, so callers must check the result.
        if (mActivity == null || mAccountInfo == null || mFragment == null || !mFragment.isAttachedToActivity()) {
            return null;
        }

        mBanner = new EvernoteBanner(mBannerContainer.getContext());
        mBanner.makeTitleAppear();

        mBanner.updateStyles(0, R.drawable.ic_banner_close);
        mBanner.hideDismissButton();
        mBanner.setOnDismissListener(mOnDismissListener);
       // Must follow the creation of mBanner, because ControlGroup configures that instance.
       new ControlGroup().build();
        return mBanner;
    }
}
