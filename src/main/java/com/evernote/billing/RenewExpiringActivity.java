/*
 * Shows a full-screen prompt asking a Plus, Premium or Pro subscriber whose subscription is about
 * to lapse to renew. onCreate picks the colors, title and button text from the service level extra
 * and the days left. It then gets a billing fragment for the tier's offer code and finishes at
 * once if there is none. Outside China profiles, the renew button waits for the fragment's first
 * price event before starting PaymentActivity, whose oldPayment path calls purchaseItem with
 * mCurrentSku. One Disposable field holds the live price subscription, and disposeDisposable,
 * onStop and the click handler all clear it.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.market.featurette.Featurette;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messages.promo.ChurnReductionProducer;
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
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Map;

public class RenewExpiringActivity extends BetterFragmentActivity {

    /**
     * Carries the ServiceLevel int value from getLaunchIntent to onCreate, where a missing extra
     * falls back to PREMIUM.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";

    /**
     * setupLayoutBasedOnScreenSize collapses the hero image frame when the available height is at
     * or below this many dp.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;

    public static final Logger LOGGER = Logger.getLogger(RenewExpiredActivity.class);

    /**
     * Assigned in onCreate; it stays null only when onCreate finished early, which is why
     * onActivityResult and the renew click check it.
     */
    public BillingFragmentInterface mBillingFragment;

    /**
     * Makes renew taps no-ops while an earlier tap still waits for a price event; the subscription
     * clears it when it emits or is disposed.
     */
    public boolean mAlreadyClicked;

    public View mRoot;

    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed to purchaseItem and matched in trackRenew; it holds the account's current internal
     * SKU, or a yearly SKU for the tier when that one is null or not paid.
     */
    public String mCurrentSku;

    /**
     * Drives every tier choice here: colors, strings, offer code, GA category, message card and
     * page path; any value other than PLUS or PREMIUM takes the Pro branch.
     */
    public ServiceLevel mServiceLevel;

    @Override
    public boolean isPinLockable() {
        return true;
    }

    private View mHeroImageFrame;

    private TextView mTitle;

    private TextView mContent;

    private TextView mExplore;

    private TextView mRenewButton;

    private TextView mNotNowButton;

    /**
     * Holds the single live price-event subscription, first from onCreate and then replaced by
     * each handled renew tap.
     */
    private Disposable mDisposable;

    /**
     * Nulling the field after dispose lets this run more than once, as it does from a consumer and
     * again from onStop, without disposing twice.
     */
    @MainThread
    private void disposeDisposable() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    private Plurr mPlurr;

    /**
     * Category for trackEvent; any level other than PLUS or PREMIUM, null included, yields
     * "upgrade_pro".
     */
    private String getGACategory() {
        if (mServiceLevel == ServiceLevel.PLUS) {
            return "upgrade_plus";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            return "upgrade_premium";
        } else {
            return "upgrade_pro";
        }
    }

    /**
     * Returns null for a null or BASIC level, so callers must check before starting it; the
     * account is stored in the intent so getAccount() can resolve it in the activity.
     */
    public static Intent getLaunchIntent(ServiceLevel serviceLevel, AppAccount account) {
        if (serviceLevel == null || serviceLevel == ServiceLevel.BASIC) {
            return null;
        }

        Intent intent = new Intent(Evernote.getEvernoteApplicationContext(), RenewExpiringActivity.class)
                .putExtra(RenewExpiringActivity.EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
        Global.accountManager().putAccount(intent, account);
        return intent;
    }

    /**
     * Offer code shared by billing, payment, tier screens and tracking, with the same Pro fallback
     * as getGACategory.
     */
    public static String getOfferCode(ServiceLevel serviceLevel) {
        if (serviceLevel == ServiceLevel.PLUS) {
            return "ctxt_plusChurn_modal_expiring";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return "ctxt_premiumChurn_modal_expiring";
        } else {
            return "ctxt_proChurn_modal_expiring";
        }
    }

    private static final String PREFERENCE_KEY_RENEW_EXPIRING_ACTIVITY_SHOWN = "RENEW_EXPIRING_ACTIVITY_SHOWN";

    /**
     * With the ALWAYS_SHOW_CHURN_REDUCTION test preference on, this reports false whatever was
     * stored, so the prompt can appear again; otherwise the stored flag is read, defaulting to
     * false.
     */
    public static boolean alreadyShown() {
        if (!Pref.Test.ALWAYS_SHOW_CHURN_REDUCTION.getValue()) {
            return Preferences.getBooleanValue(PREFERENCE_KEY_RENEW_EXPIRING_ACTIVITY_SHOWN, false);
        }
        return false;
    }

    /**
     * Writes through apply(), so the value is saved in the background rather than before this
     * returns.
     */
    public static void setAlreadyShownFlag(boolean alreadyShown) {
        Preferences.getPreferences(Evernote.getEvernoteApplicationContext())
                .edit()
                .putBoolean(PREFERENCE_KEY_RENEW_EXPIRING_ACTIVITY_SHOWN, alreadyShown)
                .apply();
    }

    @Override
    public Dialog buildDialog(int ix) {
        // Delegates with no null check, so it relies on onCreate having found a billing fragment.
        return mBillingFragment.buildDialog(ix);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBillingFragment != null) {
            // Every result goes to the billing fragment, which purchaseItem is given this activity
            // for; the null check covers an onCreate that finished early.
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Waits for the next layout pass so mRoot reports its new height; the listener removes
        // itself and so runs once per configuration change.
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
        // Plurr is fetched before super.onCreate and formats the plural titles below.
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renew_expiring);
        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mExplore = (TextView) findViewById(R.id.explore);
        mRenewButton = (TextView) findViewById(R.id.renew);
        mNotNowButton = (TextView) findViewById(R.id.not_now);

        Intent intent = getIntent();
        mServiceLevel = ServiceLevel.findByValue(
                intent.getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));

        // Picks the title: a positive count fills N in the plural string, so 3 days formats with N
        // = "3"; 0 shows the expires-today text; a negative count shows the expired text and logs
        // a warning.
        int daysLeftOfSubscription = ChurnReductionProducer.daysLeftOfSubscription(getAccount());

        // Only Plus changes the root and hero backgrounds and the button colors; Premium and Pro
        // keep the layout's defaults.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);

            if (daysLeftOfSubscription > 0) {
                mTitle.setText(mPlurr.format(R.string.plural_plus_expire_in_n_days_title,
                        "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                mTitle.setText(R.string.plus_expires_today);
            } else {
                mTitle.setText(R.string.your_plus_subscription_has_expired);
                LOGGER.warn("Expiring days value for plus subscription is negative. Show fallback");
            }
            mContent.setText(R.string.plus_expire_in_7_days_content);

            mRenewButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mRenewButton.setText(R.string.renew_expiring_renew_plus);
            mNotNowButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            if (daysLeftOfSubscription > 0) {
                mTitle.setText(mPlurr.format(R.string.plural_premium_expire_in_n_days_title,
                        "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                mTitle.setText(R.string.premium_expires_today);
            } else {
                mTitle.setText(R.string.your_premium_subscription_has_expired);
                LOGGER.warn("Expiring days value for premium subscription is negative. Show fallback");
            }
            mContent.setText(R.string.premium_expire_in_7_days_content);
            mRenewButton.setText(R.string.renew_expiring_renew_premium);
        } else {
            if (daysLeftOfSubscription > 0) {
                mTitle.setText(mPlurr.format(R.string.plural_pro_expire_in_n_days_title,
                        "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                mTitle.setText(R.string.pro_expires_today);
            } else {
                mTitle.setText(R.string.your_pro_subscription_has_expired);
                LOGGER.warn("Expiring days value for professional subscription is negative. Show fallback");
            }

            mContent.setText(R.string.pro_expire_in_7_days_content);
            mRenewButton.setText(R.string.renew_expiring_renew_pro);
        }

        // savedInstanceState is passed along so the billing fragment can be restored after
        // recreation.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(),
                getOfferCode(mServiceLevel));

        // Returning here skips the click listeners, the shown flag and the page view, since
        // nothing can be bought without a provider.
        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity");
            return;
        }

        // The consumer ignores the price map and only disposes this subscription on its first
        // emission; before that, a renew tap or onStop disposes it.
        mDisposable = mBillingFragment.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> stringPriceMap) throws Exception {
                        disposeDisposable();
                    }
                });

        mCurrentSku = getAccount().info().getCurrentInternalSku();
        // When the account has no paid SKU, the tier's yearly SKU is used, e.g. Premium becomes
        // "premium_1year", and an error is logged.
        if (mCurrentSku == null || !Featurette.isPaidSku(mCurrentSku)) {
            if (mServiceLevel == ServiceLevel.PLUS) {
                mCurrentSku = "plus_1year";
            } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                mCurrentSku = "premium_1year";
            } else {
                mCurrentSku = "pro_one_1year";
            }
            LOGGER.error("Current sku is null! This shouldn't happen.");
        }

        mRenewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // China profiles skip the billing fragment and open the region's tier screen;
                // mAlreadyClicked is not set, so each tap starts it again.
                if (getAccount().info().isChinaProfile()) {
                    startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(getAccount(), RenewExpiringActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                } else if (mBillingFragment == null || mAlreadyClicked) {
                    // no-op
                } else {
                    // Set before subscribing so further taps are ignored while the price event is
                    // pending.
                    mAlreadyClicked = true;
                    ActionTracker.setCommerceOfferCode(getOfferCode(mServiceLevel));
                    // Drops the previous subscription, including the one from onCreate, so only
                    // this one stays live.
                    disposeDisposable();
                    mDisposable = mBillingFragment.observePriceEvents()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnDispose(new Action() {
                                @Override
                                public void run() throws Exception {
                                    mAlreadyClicked = false;
                                }
                            })
                            .subscribe(new Consumer<Map<String, Price>>() {
                                @Override
                                public void accept(Map<String, Price> stringPriceMap) throws Exception {
                                    // A weak reference lets PaymentActivity.start receive the
                                    // activity without holding it strongly.
                                    WeakReference activityWeakReference = new WeakReference<>(RenewExpiringActivity.this);
                                    PaymentActivity.start(activityWeakReference, mServiceLevel, getOfferCode(mServiceLevel), getAccount().info(), new PaymentIsNewPaymentEnabledCallback() {
                                        @Override
                                        public void oldPayment() {
                                            // On the oldPayment path the purchase goes through the
                                            // billing fragment with mCurrentSku and this activity.
                                            mBillingFragment.purchaseItem(mCurrentSku, RenewExpiringActivity.this);
                                        }

                                        @Override
                                        public void newPayment() {
                                        }

                                    });

                                    // Acting on the first price map only: the flag is reset and
                                    // the subscription disposed, so later price events cannot
                                    // start a second payment.
                                    mAlreadyClicked = false;
                                    disposeDisposable();
                                }
                            });
                    // Tracking happens at tap time, before any price event or payment starts.
                    trackRenew();
                }
            }
        });

        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackFullFeatureSetLink();
                startActivity(TierCarouselActivity.generateIntent(getAccount(),
                        RenewExpiringActivity.this,
                        true,
                        mServiceLevel,
                        getOfferCode(mServiceLevel)));
            }
        });

        // On first creation mRoot has not been measured, so this usually falls back to the display
        // height.
        setupLayoutBasedOnScreenSize();

        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not now queues the tier's about-to-expire card for the account, then closes the
                // prompt and tracks the dismissal.
                MessageManager.getInstance().showCard(
                        mServiceLevel == ServiceLevel.PLUS
                                ? Messages.Card.PLUS_ABOUT_TO_EXPIRE
                                : mServiceLevel == ServiceLevel.PREMIUM
                                ? Messages.Card.PREMIUM_ABOUT_TO_EXPIRE
                                : Messages.Card.PRO_ABOUT_TO_EXPIRE,
                        getAccount());
                finish();
                trackNotNow();
            }
        });

        // Set on every creation that got past the billing check, recreation included.
        setAlreadyShownFlag(true);

        // The page view is tracked only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            GATracker.trackPageView(
                    mServiceLevel == ServiceLevel.PLUS
                            ? "/churn/plus/expiring"
                            : mServiceLevel == ServiceLevel.PREMIUM ? "/churn/premium/expiring" : "/churn/pro/expiring");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a finishing activity reports the churn dialog as dismissed with state NOT_SHOWN;
        // disposal below happens on every stop and also clears mAlreadyClicked through
        // doOnDispose.
        if (this.isFinishing()) {
            MessageManager.getInstance().dialogDismissed(Messages.Dialog.CHURN_REDUCTION, Messages.State.NOT_SHOWN);
        }
        disposeDisposable();
    }

    public void setupLayoutBasedOnScreenSize() {
        int boundsHeightInDp;
        // Uses the measured root height when there is one; before the first layout it is 0, so the
        // display height is used instead. For example, 400dp is at or below 440 and collapses the
        // image.
        if (mRoot != null && mRoot.getHeight() > 0) {
            boundsHeightInDp = Utils.convertToDp(mRoot.getHeight());
        } else {
            boundsHeightInDp = Utils.convertToDp(Utils.getDisplayMetrics().heightPixels);
        }

        LinearLayout.LayoutParams mediaLayoutParams = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();
        if (boundsHeightInDp <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            // Zero height hides the frame, and its top margin is dropped as well; the left, right
            // and bottom margins are kept.
            mediaLayoutParams.height = 0;
            mediaLayoutParams.setMargins(mediaLayoutParams.leftMargin,
                    0, // no top margin since there's no image displayed here
                    mediaLayoutParams.rightMargin,
                    mediaLayoutParams.bottomMargin);
        } else {
            mediaLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            mediaLayoutParams.setMargins(mediaLayoutParams.leftMargin,
                    getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top),
                    mediaLayoutParams.rightMargin,
                    mediaLayoutParams.bottomMargin);
        }
        // The layout params were changed in place, so a new layout is requested to apply them.
        mHeroImageFrame.requestLayout();
    }


    public void trackFullFeatureSetLink() {
        trackEvent(mServiceLevel == ServiceLevel.PLUS ?
                "clicked_plus" : mServiceLevel == ServiceLevel.PREMIUM ?
                "clicked_premium" : "clicked_pro", false);
    }

    public void trackNotNow() {
        trackEvent("dismissed_upsell", false);
    }

    /**
     * Only these six SKUs produce an event; any other current SKU is tracked as nothing.
     */
    public void trackRenew() {
        if ("plus_1year".equals(mCurrentSku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(mCurrentSku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(mCurrentSku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(mCurrentSku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(mCurrentSku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(mCurrentSku)) {
            trackEvent("selected_pro_mo", true);
        }
    }

    /**
     * withTransaction selects a data warehouse event instead of a plain GA event; both carry the
     * tier's category and offer code.
     */
    private void trackEvent(String action, boolean withTransaction) {
        if (withTransaction) {
            GATracker.trackDataWarehouseEvent(getGACategory(), action, getOfferCode(mServiceLevel));
        } else {
            GATracker.trackEvent(getGACategory(), action, getOfferCode(mServiceLevel));
        }
    }

    @Override
    public String getGAName() {
        return "RenewExpiringActivity";
    }
}
