/*
 * Shows a full-screen offer to renew an expired PLUS, PREMIUM or PRO subscription, with the tier
 * taken from an int intent extra. onCreate sets texts, colors and monthly/yearly SKUs for that
 * tier, gets a billing fragment and wires the buy, explore and close buttons. It finishes early
 * when the tier is not one of those three or no billing fragment is returned. Prices arrive
 * through an Rx stream that is subscribed in onStart and disposed in onStop, and they fill the
 * button labels and the savings line. A preference flag records that the screen was shown, and
 * alreadyShown reads it. The hero image collapses on short screens, and this is checked again
 * after configuration changes.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.payment.PaymentActivity;
import com.evernote.payment.callback.PaymentIsNewPaymentEnabledCallback;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.util.ActionTracker;
import com.evernote.util.Global;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Map;

public class RenewExpiredActivity extends BetterFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger(RenewExpiredActivity.class);

    /**
     * Heights at or below this many dp collapse the hero image frame; setupLayoutBasedOnScreenSize
     * compares it against the measured root height or, before layout, the display height.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;

    /**
     * Intent extra key holding ServiceLevel.getValue(); getLaunchIntent writes it and onCreate
     * reads it, defaulting to PREMIUM when absent.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";

    public View mRoot;
    private View mHeroImageFrame;
    private TextView mTitle;
    private TextView mContent;
    public TextView mYearlyBuyButton;
    public TextView mMonthlyBuyButton;
    private View mXButton;
    private TextView mExplore;
    public TextView mSaveThisMuch;
    /**
     * Expired tier that drives the texts, SKUs, offer code, analytics category, explore target and
     * the card shown on dismissal.
     */
    public ServiceLevel mServiceLevel;
    /**
     * Billing provider from BillingUtil; when it is null in onCreate the activity finishes before
     * any click listener, price subscription or shown flag is set up.
     */
    public BillingFragmentInterface mBillingFragment;
    /**
     * Set per tier in onCreate; these keys look up prices in the map and are passed to
     * purchaseItem and trackPurchase.
     */
    public String mMonthlySku;
    public String mYearlySku;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Price subscription, created in startObservingPrice and disposed and cleared in onStop, so a
     * repeated onStart without onStop does not subscribe twice.
     */
    public Disposable mDisposable;

    /**
     * Any tier other than PRO or PREMIUM, including BASIC or null, falls through to the plus offer
     * code.
     */
    public static String getOfferCode(ServiceLevel serviceLevel) {
        if (serviceLevel == ServiceLevel.PRO) {
            return "ctxt_proChurn_modal_expired";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return "ctxt_premiumChurn_modal_expired";
        } else {
            return "ctxt_plusChurn_modal_expired";
        }
    }

    /**
     * The test preference makes this report false, so the screen can be shown repeatedly;
     * otherwise it returns the flag written by setShownFlag, defaulting to false.
     */
    public static boolean alreadyShown() {
        if (Pref.Test.ALWAYS_SHOW_CHURN_REDUCTION.getValue()) {
            return false;
        }

        return Preferences.getBooleanValue("RENEW_EXPIRED_ACTIVITY_SHOWN", false);
    }

    /**
     * Analytics category for trackEvent, using the same PRO / PREMIUM / otherwise split as
     * getOfferCode.
     */
    private String getGACategory() {
        if (mServiceLevel == ServiceLevel.PRO) {
            return "upgrade_pro";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            return "upgrade_premium";
        } else {
            return "upgrade_plus";
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "RenewExpiredActivity";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The root's new size is only known after the next layout pass, so the height check runs
        // in a one-shot global layout listener that removes itself before acting, keeping it from
        // running again on later layouts.
        ViewUtil.addOnGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtil.removeOnGlobalLayoutListener(mRoot);
                setupLayoutBasedOnScreenSize();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.renew_expired);

        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = findViewById(com.radaee.R.id.title);
        mContent = findViewById(com.radaee.R.id.content);
        mYearlyBuyButton = findViewById(R.id.yearly_buy_button);
        mMonthlyBuyButton = findViewById(R.id.monthly_buy_button);
        mXButton = findViewById(R.id.x_button);
        mSaveThisMuch = findViewById(R.id.save_this_much);
        mExplore = findViewById(R.id.explore);

        Intent intent = getIntent();
        // A value that is not PLUS, PREMIUM or PRO reaches the finish branch further down, after
        // the texts are set.
        mServiceLevel = ServiceLevel.findByValue(intent.getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));

        // Only PLUS gets its own blue background, hero drawable and button text color; the other
        // tiers keep the layout's defaults and swap only their texts.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);
            mTitle.setText(R.string.your_plus_subscription_has_expired);
            mContent.setText(R.string.plus_expired_renew_content);
            mExplore.setText(R.string.plus_expired_renew_explore);
            mMonthlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mYearlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));

        } else {
            if (mServiceLevel == ServiceLevel.PREMIUM) {
                mTitle.setText(R.string.your_incentive_premium_subscription_has_expired);
                mContent.setText(R.string.incentive_premium_expired_renew_content);
                mExplore.setText(R.string.pro_expired_renew_explore);

            } else {
                mTitle.setText(R.string.your_incentive_pro_subscription_has_expired);
                mContent.setText(R.string.incentive_pro_expired_renew_content);
                mExplore.setVisibility(View.GONE);
            }

            mExplore.setVisibility(View.INVISIBLE);

            // Campaign events for non-PLUS tiers are labelled with the account's incentive name.
            GATracker.trackEvent("campaign","show_upsell", getAccount().info().getIncentiveName(), 1L);
        }

        // Any other tier logs an error and returns before billing setup, so neither the click
        // listeners nor the shown flag are set.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mYearlySku = "plus_1year";
            mMonthlySku = "plus_1mon";

        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            mYearlySku = "premium_1year";
            mMonthlySku = "premium_1mon";

        } else if (mServiceLevel == ServiceLevel.PRO) {
            mYearlySku = "pro_one_1year";
            mMonthlySku = "pro_one_1mon";
        } else {
            LOGGER.error("invalid service level");
            finish();
            return;
        }

        // The fragment receives the saved state and the tier's offer code; a null result means no
        // billing provider is available.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), getOfferCode(mServiceLevel));
        if (null == mBillingFragment) {
            // we will not display this activity if no provider available
            finish();
            LOGGER.warn("No billing provider found! Finishing activity");
            return;
        }

        // China-profile accounts are sent to the region-specific tier screen instead. Otherwise
        // PaymentActivity chooses the payment flow, and only its oldPayment callback buys the
        // monthly SKU through the billing fragment and records the selection.
        mMonthlyBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAccount().info().isChinaProfile()) {
                    startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(getAccount(), RenewExpiredActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                    return;
                }
                if (null != mBillingFragment) {
                    PaymentActivity.start(new WeakReference<>(RenewExpiredActivity.this),
                            mServiceLevel, getOfferCode(mServiceLevel), "paymentIntentExtraMontyly", getAccount().info(), new PaymentIsNewPaymentEnabledCallback() {
                                @Override
                                public void oldPayment() {
                                    mBillingFragment.purchaseItem(mMonthlySku, RenewExpiredActivity.this);
                                    trackPurchase(mMonthlySku);
                                }

                                @Override
                                public void newPayment() {
                                }
                            });

                    // The incentive name defaults to empty if reading it throws
                    // ClassCastException, so the click event is still sent.
                    String incentiveName = "";
                    try {
                        incentiveName = getAccount().info().getIncentiveName();
                    } catch (ClassCastException e) {
                        LOGGER.error(e);
                    }

                    GATracker.trackEvent("campaign","click_btn_upsell", incentiveName, 1L);

                }
            }
        });

        // Same flow as the monthly button but with the yearly SKU, using the start overload
        // without the extra string argument.
        mYearlyBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAccount().info().isChinaProfile()) {
                    startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(getAccount(), RenewExpiredActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                    return;
                }
                if (null != mBillingFragment) {
                    PaymentActivity.start(new WeakReference<>(RenewExpiredActivity.this), mServiceLevel, getOfferCode(mServiceLevel), getAccount().info(), new PaymentIsNewPaymentEnabledCallback() {
                        @Override
                        public void oldPayment() {
                            mBillingFragment.purchaseItem(mYearlySku, RenewExpiredActivity.this);
                            trackPurchase(mYearlySku);
                        }

                        @Override
                        public void newPayment() {
                        }
                    });

                    String incentiveName = "";
                    try {
                        incentiveName = getAccount().info().getIncentiveName();
                    } catch (ClassCastException e) {
                        LOGGER.error(e);
                    }

                    GATracker.trackEvent("campaign","click_btn_upsell", incentiveName, 1L);

                }
            }
        });

        // Explore opens the tier carousel one tier up: PLUS goes to PREMIUM, PREMIUM goes to PRO,
        // and anything else goes to PLUS. The offer code stays that of the expired tier.
        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLevel serviceLevel = ServiceLevel.PLUS;
                if (mServiceLevel == ServiceLevel.PREMIUM) {
                    serviceLevel = ServiceLevel.PRO;
                } else if (mServiceLevel == ServiceLevel.PLUS) {
                    serviceLevel = ServiceLevel.PREMIUM;
                }
                startActivity(TierCarouselActivity.generateIntent(
                        getAccount(),
                        RenewExpiredActivity.this,
                        true,
                        serviceLevel,
                        getOfferCode(mServiceLevel)));
                trackExplore();
            }
        });

        // At this point the root is not measured yet (height 0), so this first pass falls back to
        // the display height.
        setupLayoutBasedOnScreenSize();

        mXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PRO and PLUS map to their own expired cards; every other tier gets the premium
                // card, which is queued before the activity finishes.
                MessageManager.getInstance().showCard(
                        mServiceLevel == ServiceLevel.PRO ? Messages.Card.PRO_EXPIRED :
                                mServiceLevel == ServiceLevel.PLUS ? Messages.Card.PLUS_EXPIRED :
                                        Messages.Card.PREMIUM_EXPIRED,
                        getAccount());

                trackDismiss();
                GATracker.trackEvent("campaign","close_upsell", getAccount().info().getIncentiveName(), 1L);
                finish();
            }
        });

        // Set on every creation that gets this far, including recreation after a configuration
        // change.
        setShownFlag(true);

        // The page view is sent only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {

            //detailed G.A. tracking of this activity start
            String pageName;
            if (mServiceLevel == ServiceLevel.PLUS) {
                pageName = "/churn/plus/expired";
            } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                pageName = "/churn/premium/expired";
            } else {
                pageName = "/churn/pro/expired";
            }
            GATracker.trackPageView(pageName);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Prices are observed only while the activity is started; onStop disposes the
        // subscription.
        startObservingPrice();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = null;
        // Only a stop caused by finishing reports the churn dialog to MessageManager, with state
        // NOT_SHOWN; a stop for backgrounding does not.
        if (isFinishing()) {
            MessageManager.getInstance().dialogDismissed(Messages.Dialog.CHURN_REDUCTION, Messages.State.NOT_SHOWN);
        }
    }

    private void startObservingPrice() {
        if (mDisposable == null || mDisposable.isDisposed()) {
            // The price stream is subscribed on the io scheduler and delivered on the main thread,
            // so the views can be updated directly; the mbIsExited checks leave the views
            // untouched once the activity has exited.
            mDisposable = mBillingFragment.observePriceEvents()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<String, Price>>() {
                        @Override
                        public void accept(Map<String, Price> skuPriceMap) throws Exception {
                            // When the map is rejected, the labels and the savings line stay as
                            // they were. The one exception is an empty map from Amazon, which sets
                            // the plain monthly and yearly labels.
                            if (!Price.isValidMap(skuPriceMap, mMonthlySku, mYearlySku)) {
                                if (BillingUtil.isAmazon() && skuPriceMap != null && skuPriceMap.isEmpty()) {
                                    // Amazon delivered no prices: fall back to plain button labels
                                    LOGGER.debug("configurePrices - skuPriceMap is empty and provider is Amazon; using hard-coded strings");
                                    if (!mbIsExited) {
                                        mMonthlyBuyButton.setText(getResources().getString(R.string.monthly));
                                        mYearlyBuyButton.setText(getResources().getString(R.string.yearly));
                                    } else {
                                        LOGGER.debug("configurePrices - mbIsExited is true; skipping Amazon hard-coded strings setup");
                                    }
                                }
                                LOGGER.warn("configurePrices - isValidMap returned false; aborting");
                                return;
                            }

                            if (!mbIsExited) {
                                // Both lookups are used without null checks, so this path relies
                                // on isValidMap having accepted the map for both SKUs.
                                Price monthlyPrice = skuPriceMap.get(mMonthlySku);
                                Price yearlyPrice = skuPriceMap.get(mYearlySku);
                                mMonthlyBuyButton.setText(monthlyPrice.getPriceString() + getResources().getString(R.string.suffix_per_month));
                                mYearlyBuyButton.setText(yearlyPrice.getPriceString() + getResources().getString(R.string.suffix_per_year));
                                String yearlySavings = Price.getYearlySavings(monthlyPrice, yearlyPrice);
                                String text;
                                // When there is no savings string, the line shows the generic
                                // best-value text instead of an amount.
                                if (TextUtils.isEmpty(yearlySavings)) {
                                    text = getResources().getString(R.string.best_value);
                                } else {
                                    text = getResources().getString(R.string.save_money, yearlySavings);
                                }
                                mSaveThisMuch.setText(text);
                            }
                        }
                    });
        }
    }

    /**
     * Called once from onCreate and again after each configuration change, once layout has
     * finished.
     */
    public void setupLayoutBasedOnScreenSize() {
        // Shows or hides the hero image frame on the top based on the available height.
        int heightInDp;
        // The measured root height is preferred; a height of 0 means layout has not run yet, so
        // the display height is used instead.
        if ((mRoot != null) && (mRoot.getHeight() > 0)) {
            heightInDp = Utils.convertToDp(mRoot.getHeight());
        } else {
            heightInDp = Utils.convertToDp(Utils.getDisplayMetrics().heightPixels);
        }
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();
        // For example, 400dp collapses the frame to height 0 with no top margin, while 600dp
        // restores the dimen height and top margin. This undoes an earlier collapse when the
        // screen grows again.
        if (heightInDp <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            layoutParams.height = 0;
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
        } else {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            layoutParams.setMargins(layoutParams.leftMargin,
                    getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top),
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
        }
        // The existing params object is changed in place rather than set again, so a layout pass
        // has to be requested explicitly.
        mHeroImageFrame.requestLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the billing fragment can finish purchase flows it started from
        // purchaseItem.
        if (null != mBillingFragment) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Dialog building is delegated entirely to the billing fragment.
        return mBillingFragment.buildDialog(id);
    }

    public static Intent getLaunchIntent(ServiceLevel serviceLevel, AppAccount account) {
        // Returns null for a null or BASIC tier. Any other tier gets an intent carrying the tier
        // value and the account.
        if ((serviceLevel == null) || (serviceLevel == ServiceLevel.BASIC)) {
            return null;
        } else {
            Intent intent = new Intent(Evernote.getEvernoteApplicationContext(), RenewExpiredActivity.class)
                    .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());

            Global.accountManager().putAccount(intent, account);
            return intent;
        }
    }

    /**
     * Writes the flag that alreadyShown reads; apply() stores it asynchronously.
     */
    public static void setShownFlag(boolean shown) {
        Preferences.getPreferences(Evernote.getEvernoteApplicationContext())
                .edit().putBoolean("RENEW_EXPIRED_ACTIVITY_SHOWN", shown).apply();
    }


    /**
     * The hit names the expired tier, not the tier the carousel opens.
     */
    public void trackExplore() {
        String hit = mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" :
                (mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium" : "clicked_pro");
        trackEvent(hit, false);
    }

    public void trackDismiss() {
        String hit = "dismissed_upsell";
        trackEvent(hit, false);
    }

    /**
     * Each of the six SKUs maps to its own selection hit sent to the data warehouse. An
     * unrecognized SKU sends nothing but still sets the commerce offer code.
     */
    public void trackPurchase(String sku) {
        if ("plus_1year".equals(sku)) {
            String hit = "selected_plus_yr";
            trackEvent(hit, true);
        } else if ("premium_1year".equals(sku)) {
            String hit = "selected_premium_yr";
            trackEvent(hit, true);
        } else if ("pro_one_1year".equals(sku)) {
            String hit = "selected_pro_yr";
            trackEvent(hit, true);
        } else if ("plus_1mon".equals(sku)) {
            String hit = "selected_plus_mo";
            trackEvent(hit, true);
        } else if ("premium_1mon".equals(sku)) {
            String hit = "selected_premium_mo";
            trackEvent(hit, true);
        } else if ("pro_one_1mon".equals(sku)) {
            String hit = "selected_pro_mo";
            trackEvent(hit, true);
        }
        ActionTracker.setCommerceOfferCode(getOfferCode(mServiceLevel));
    }

    /**
     * The flag chooses a data-warehouse event over a plain GA event; both use the tier category
     * and the offer code as label.
     */
    private void trackEvent(String hit, boolean trackDataWarehouse) {
        if (trackDataWarehouse){
            GATracker.trackDataWarehouseEvent(getGACategory(), hit, getOfferCode(mServiceLevel));
        } else {
            GATracker.trackEvent(getGACategory(), hit, getOfferCode(mServiceLevel));
        }
    }

}
