/*
 * A full-screen welcome is shown once a tier purchase succeeds, built from the purchased service
 * level, the internal SKU and the offer code that the static intent factory packs as extras.
 * onCreate reads these from the saved state when there is one and from the intent otherwise, so
 * onSaveInstanceState writes the same keys. refresh draws the tier text, colours and
 * orientation-specific image, and then checks whether the account already reports the purchased
 * level. When it does not, a background thread forces a refresh of user and premium info before
 * the analytics event is sent. Leaving by back or by the get-started button finishes the activity
 * with a distinct result code.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.permission.PermissionManager;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.BitmapUtil;
import com.evernote.util.Global;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

/**
 * This activity shows a welcome screen for the service level of a successful tier purchase.
 */
public class TierSuccessConfirmationActivity extends FragmentActivity {

    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";
    public static final String EXTRA_INTERNAL_SKU = "EXTRA_INTERNAL_SKU";
    public static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";

    /**
     * The request code identifies this screen to a caller; the two result codes tell the caller
     * whether the user left with back or with get started.
     */
    public static final int TIER_SUCCESS_CONFIRMATION_REQUEST_CODE = 34215;
    public static final int TIER_SUCCESS_CONFIRMATION_RESULT_BACK_PRESSED = 34216;
    public static final int TIER_SUCCESS_CONFIRMATION_RESULT_GET_STARTED_PRESSED = 34217;

    /**
     * True on non-public builds; it only gates the extra mismatch log in refreshSubscriptionInfo.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();
    public static final Logger LOGGER = Logger.getLogger("TierSuccessConfirmationActivity");

    /**
     * Image sizes are converted to pixels once, when the class loads: 220 by 220 in portrait and
     * 350 by 130 in landscape.
     */
    public static final int SVG_WIDTH = Utils.convertToPx(220.0F);
    public static final int SVG_HEIGHT = Utils.convertToPx(220.0F);

    public static final int HORIZONTAL_SVG_WIDTH = Utils.convertToPx(350.0F);
    public static final int HORIZONTAL_SVG_HEIGHT = Utils.convertToPx(130.0F);

    public View mRootView;

    public TextView mWelcomeToTierTextView;
    public TextView mTierDescriptionTextView;
    public ImageView mTierImageView;

    public AppAccount mAccount;

    public ServiceLevel mServiceLevel;
    public String mInternalSku;
    public String mOfferCode;

    public Button mGetStartedButton;

    /**
     * Recomputed on every refresh, so a rotation picks the matching image and size.
     */
    public boolean mIsHorizontal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tier_success_confirmation_activity);

        bindViews();
        mAccount = Global.accountManager().getAccount(getIntent());

        // After a recreation the saved state takes priority, and the intent extras are not read
        // again.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        mOfferCode = bundle.getString(EXTRA_OFFER_CODE);
        mInternalSku = bundle.getString(EXTRA_INTERNAL_SKU);

        final int serviceLevelAsInt = bundle.getInt(EXTRA_SERVICE_LEVEL, -1);
        // The value -1 marks a missing level; findByValue is only called for a value that was
        // actually stored.
        if (serviceLevelAsInt != -1) {
            mServiceLevel = ServiceLevel.findByValue(serviceLevelAsInt);
        } else {
            // No service level was passed; log an error and default to Premium
            LOGGER.error("onCreate - service level is not defined; defaulting to Premium");
            mServiceLevel = ServiceLevel.PREMIUM;
        }

        // Passing true only on a fresh start keeps recreations, such as a rotation, from sending
        // the confirmation event a second time.
        refresh(savedInstanceState == null);  // track only if saved instance state is null

        ViewUtil.setBackgroundWithRoundedCorners4DP(mGetStartedButton,
                getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));

        // The screen view is logged only on a fresh start and only for BASIC, PLUS or PREMIUM;
        // other levels log nothing.
        if (savedInstanceState == null) {
            switch (mServiceLevel) {
                case BASIC:
                    GATracker.trackDataWarehouseScreenView("/confirmation/basic");
                    break;
                case PLUS:
                    GATracker.trackDataWarehouseScreenView("/confirmation/plus");
                    break;
                case PREMIUM:
                    GATracker.trackDataWarehouseScreenView("/confirmation/premium");
                    break;
                default:
                    break;
            }
        }

        mGetStartedButton.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(this));

        // Runs on every onCreate, recreations included, and sets the upgrade flag on the shared
        // engine instance.
        GnomeEngine.getInstance().setDidUpgrade(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOGGER.debug("onConfigurationChanged - called");

        // Re-renders for the new orientation without tracking; a level mismatch can still start
        // another background refresh.
        refresh(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null level is simply left out, and onCreate then falls back to PREMIUM.
        if (mServiceLevel != null) {
            outState.putInt(EXTRA_SERVICE_LEVEL, mServiceLevel.getValue());
        }
        outState.putString(EXTRA_OFFER_CODE, mOfferCode);
        outState.putString(EXTRA_INTERNAL_SKU, mInternalSku);
    }

    @Override
    public void onBackPressed() {
        // Back reports its own result code instead of the default cancelled result.
        setResult(TIER_SUCCESS_CONFIRMATION_RESULT_BACK_PRESSED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission manager sees the result before the framework's own handling.
        PermissionManager.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The level is stored as its int value, which onCreate turns back with findByValue; the
     * account is attached so getAccount can find it again from the intent.
     */
    public static Intent generateIntentForServiceLevelUpgrade(Context context, AppAccount account, ServiceLevel serviceLevel, @Nullable String internalSku, String offerCode) {
        Intent intent = new Intent(context, TierSuccessConfirmationActivity.class);
        intent.putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());

        intent.putExtra(EXTRA_INTERNAL_SKU, internalSku);
        intent.putExtra(EXTRA_OFFER_CODE, offerCode);

        Global.accountManager().putAccount(intent, account);

        return intent;
    }

    public final void bindViews() {
        mRootView = findViewById(R.id.tier_success_confirmation_root_view);
        mTierImageView = findViewById(R.id.tier_image_view);
        mWelcomeToTierTextView = findViewById(R.id.welcome_to_tier_text_view);
        mTierDescriptionTextView = findViewById(R.id.tier_explanation_text_view);
        mGetStartedButton = findViewById(R.id.get_started_button);
    }

    public final void refresh(boolean trackEvent) {
        // Landscape selects the horizontal images and the wider, shorter size; portrait and other
        // orientations use the square size.
        mIsHorizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LOGGER.debug("refresh - mIsHorizontal = " + mIsHorizontal);

        refreshForServiceLevel();
        refreshSubscriptionInfo(trackEvent);
    }

    public final void refreshForServiceLevel() {
        // The status bar colour comes from the account's current service level, which may differ
        // from the purchased level shown below.
        ActionBarUtil.setStatusBarColor(this, getResources().getColor(mAccount.info().getServiceLevelColorResId()));

        int svgIconResource;

        switch (mServiceLevel) {

            case BASIC:

                mRootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_basic));

                mWelcomeToTierTextView.setText(getResources().getString(R.string.welcome_to_basic));
                mTierDescriptionTextView.setText(getResources().getString(R.string.welcome_to_basic_desc));
                svgIconResource = mIsHorizontal ? R.raw.tiers_basic_horizontal : R.raw.tiers_basic;
                break;

            case PLUS:

                mRootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_plus));

                mWelcomeToTierTextView.setText(getResources().getString(R.string.welcome_to_plus));
                mTierDescriptionTextView.setText(
                        getResources().getString(R.string.welcome_to_plus_desc,
                                Preferences.CachedPreference.getAccountUploadLimitAsString(ServiceLevel.PLUS))
                );
                svgIconResource = mIsHorizontal ? R.raw.tiers_plus_horizontal : R.raw.tiers_plus;
                break;

            case PREMIUM:

                mRootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_premium));

                mWelcomeToTierTextView.setText(getResources().getString(R.string.welcome_to_premium));
                mTierDescriptionTextView.setText(getResources().getString(R.string.welcome_to_premium_desc));
                svgIconResource = mIsHorizontal ? R.raw.tiers_premium_horizontal : R.raw.tiers_premium;
                break;

            default:
                // For other levels nothing is set on the root or text views, and -1 is passed on
                // to the image helper as the resource.
                svgIconResource = -1;
                break;
        }

        final int height = mIsHorizontal ? HORIZONTAL_SVG_HEIGHT : SVG_HEIGHT;
        final int width = mIsHorizontal ? HORIZONTAL_SVG_WIDTH : SVG_WIDTH;

        BitmapUtil.setSvgImage(mTierImageView, svgIconResource, width, height, this);

        // A new listener replaces the old one on each refresh; the click finishes with the
        // get-started result.
        mGetStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOGGER.debug("refreshForServiceLevel - mGetStartedTextView clicked for level = "
                        + mServiceLevel.name());

                setResult(TIER_SUCCESS_CONFIRMATION_RESULT_GET_STARTED_PRESSED);
                finish();
            }
        });
    }

    public final void refreshSubscriptionInfo(final boolean trackEvent) {

        final ServiceLevel serviceLevelOfConfirmation = mServiceLevel;
        // If the account already reports the purchased level, no sync is needed and tracking
        // happens right away on the calling thread.
        final ServiceLevel userCurrentLevel = mAccount.info().getServiceLevel();

        if (!userCurrentLevel.equals(serviceLevelOfConfirmation)) {

            if (DEBUG) {
                LOGGER.debug("refreshSubscriptionInfo - " +
                        "mistach -> serviceLevelOfConfirmation = " + serviceLevelOfConfirmation + " != userCurrentLevel = " + userCurrentLevel);
            }

            // fire and forget
            (new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        AppAccount account = mAccount;
                        // The forced refresh blocks, which is why it runs off the main thread;
                        // afterwards the purchased level is compared with the account's next
                        // service level, not its current one.
                        SyncService.forceRefreshUserAndPremiumInfo(account);

                        if (!serviceLevelOfConfirmation.equals(account.info().getNextServiceLevel())) {
                            LOGGER.warn("refreshSubscriptionInfo - " +
                                    "after force refresh; user level is still mistaching -> serviceLevelOfConfirmation = " + serviceLevelOfConfirmation + " != userCurrentLevel = " + userCurrentLevel);
                        } else {
                            LOGGER.debug("refreshSubscriptionInfo - subscription info successfully updated");
                        }

                        // In the mismatch case the event is sent from this background thread,
                        // after the refresh, so it reflects the refreshed account info.
                        if (trackEvent) {
                            trackConfirmationScreenEvent();
                        }

                    } catch (Exception e) {
                        LOGGER.error("refreshSubscriptionInfo - exception thrown: ", e);
                    }
                }
            })).start();

        } else {

            LOGGER.debug("refreshSubscriptionInfo - everything looks good with service levels!");

            if (trackEvent) {
                trackConfirmationScreenEvent();
            }
        }
    }

    public void trackConfirmationScreenEvent() {
        // The event category is the account's analytics level, the action comes from the internal
        // SKU and the label is the offer code.
        final String serviceLevel = mAccount.info().getServiceLevelForAnalytics();

        GATracker.trackEvent(serviceLevel,
                BillingUtil.getAnalyticsEventForInternalSku(mInternalSku), mOfferCode);
    }
}
