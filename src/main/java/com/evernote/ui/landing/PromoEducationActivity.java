/*
 * Shows one promotion offer and drives its activation. init picks the promo: first by the intent's
 * prefix, then a test promo in non-public builds, then the first unused verified applicable promo.
 * It fills the texts and a feature list tinted for Plus or Premium, and wires the two buttons.
 * Activation takes one of three paths: a delayed local completion for test promos,
 * PromoWebActivity for promos with a URL, or PromoUtil.activatePromo directly. activationDone
 * records the promo, refreshes account data and switches the screen to its done state, and the
 * activity hands itself over on configuration changes so a new instance reuses the same PromoUtil.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.help.PromoWebActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.tiers.Feature;
import com.evernote.tiers.ServiceLevelFeatureHelper;
import com.evernote.ui.BetterActivity;
import com.evernote.ui.tiers.BaseFeatureListItem;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.PCodeManager;
import com.evernote.util.PromoUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.List;
import java.util.Timer;

public class PromoEducationActivity extends BetterActivity
{

    public static final Logger LOGGER = Logger.getLogger("PromoEducationActivity");

    /**
     * Saved-state key for mActivated; a restored true makes init redraw the done state instead of
     * the offer.
     */
    public static final String PROMO_ACTIVATED = "promo_activated";

    public PCodeManager.Promo mPromo = null;
    public PCodeManager mPCodeManager = null;

    public boolean mActivated = false;
    public boolean mActivationInProgress = false;
    public boolean mIsPlus;

    public Timer mProgressTimer;

    public PromoUtil mPromoUtil;

    public Plurr mPlurr;

    public View mBaseLayoutView;

    public TextView mOfferTitleTv;

    public TextView mOfferDescTv;

    public TextView mActivateOfferBtn;

    public LinearLayout mBenefitsLinearLayout;

    public TextView mRemindLaterBtn;

    public View mFeatureListActionViewSeparator;

    public View mHeaderFeatureListSeparator;

    public View mAllSetView;

    /**
     * Intent extra holding a ServiceLevel value, read only when no promo matches the prefix and
     * the build is not public, with PLUS as the default.
     */
    public static final String TEST_SERVICE_LEVEL_EXTRA = "TEST_SERVICE_LEVEL_EXTRA";

    /**
     * One title with an optional description; the int constructors resolve string resources
     * through the application context, and the one-argument form leaves mFeatureDesc null.
     */
    public static class BenefitItem
    {
        public String mFeatureTitle;

        public String mFeatureDesc = null;

        public BenefitItem(String title, String desc)
        {
            mFeatureTitle = title;
            mFeatureDesc = desc;
        }

        public BenefitItem(int titleResId)
        {
            mFeatureTitle = Evernote.getEvernoteApplicationContext().getString(titleResId);
        }

        public BenefitItem(int titleResId, int descResId)
        {
            mFeatureTitle = Evernote.getEvernoteApplicationContext().getString(titleResId);
            mFeatureDesc = Evernote.getEvernoteApplicationContext().getString(descResId);
        }

    }

    /**
     * Looks up every view field, so it must run after setContentView and before setOfferText or
     * any other use of these fields.
     */
    public final void bindViews()
    {
        mOfferTitleTv = (TextView) findViewById(R.id.offer_title);
        mOfferDescTv = (TextView) findViewById(R.id.offer_desc);
        mActivateOfferBtn = (TextView) findViewById(R.id.activate_button);
        mRemindLaterBtn = (TextView) findViewById(R.id.remind_later_button);
        mBaseLayoutView = findViewById(R.id.base_layout);
        mFeatureListActionViewSeparator = findViewById(R.id.feature_list_action_view_separator);
        mHeaderFeatureListSeparator = findViewById(R.id.header_feature_list_separator);
        mAllSetView = findViewById(R.id.all_set);
        mBenefitsLinearLayout = (LinearLayout) findViewById(R.id.list_of_benefits_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_education_layout);
        // Any exception from init, including the one thrown for a missing promo, is logged, shown
        // as a generic error toast and ends the activity.
        try {
            init(savedInstanceState);
        } catch (Exception e) {
            LOGGER.error("onCreate - exception thrown in init: ", e);
            ToastUtils.showToast(R.string.error, Toast.LENGTH_SHORT);
            finish();
        }
    }

    public final void init(Bundle savedInstanceState) throws Exception
    {
        // Non-null only after a configuration change, when it is the previous instance itself;
        // only its PromoUtil and in-progress flag are carried over, and PromoUtil is pointed at
        // this new instance.
        PromoEducationActivity lastInstance = (PromoEducationActivity) getLastCustomNonConfigurationInstance();

        if (lastInstance != null) {
            // restored from state
            mPromoUtil = lastInstance.mPromoUtil;
            mActivationInProgress = lastInstance.mActivationInProgress;
            if (mPromoUtil != null) {
                mPromoUtil.updatePromoActivity(this);
            }
        } else {
            mPromoUtil = new PromoUtil();
        }

        mPCodeManager = PCodeManager.getInstance(getApplicationContext());

        String prefix = getIntent().getStringExtra("promo_prefix");

        mPromo = mPCodeManager.getPromoByPrefix(prefix);
        if (mPromo == null && getIntent().hasExtra(TEST_SERVICE_LEVEL_EXTRA) && !Evernote.isPublicBuild()) {
            mPromo = PCodeManager.getInstance(this).generateTestPromotion(
                    ServiceLevel.findByValue(getIntent().getIntExtra(TEST_SERVICE_LEVEL_EXTRA, ServiceLevel.PLUS.getValue())));
        } else if (mPromo == null) {
            // get(0) throws on an empty list, and onCreate catches that just like the null case
            // below.
            mPromo = (PCodeManager.Promo) PCodeManager.getInstance(this).getUnusedVerifiedApplicablePromos(getAccount()).get(0);
        }

        if (mPromo == null) {
            LOGGER.error("init - mPromo is null; finishing activity");
            throw new Exception("mPromo is null");
        }

        // Plus or Premium decides the colours, the feature list, the status bar colour and the
        // SUBSCRIPTION argument in setOfferText.
        mIsPlus = mPromo.isPlus();

        bindViews();

        setOfferText();

        // Email promos cannot be postponed, so only the activate button remains.
        if (mPromo.isEmail()) {
            mRemindLaterBtn.setVisibility(View.GONE);
        }

        mRemindLaterBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Not now hides the promo, logs the dismissal and closes the screen; finish also
                // reports the page as dismissed.
                mPromo.hide();

                GATracker.trackEvent("promotion",
                        "partnership_offer",
                        "not_now",
                        0);

                PromoUtil.trackPromoAction(mPromo, "dismissed_promotion", false);

                finish();
            }
        });

        mActivateOfferBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GATracker.trackEvent("promotion",
                        "partnership_offer",
                        "activate",
                        0);

                PromoUtil.trackPromoAction(mPromo, "accepted_promotion", false);

                handleActivation();
            }
        });

        mActivityDestroyed = false;

        // mActivated survives full recreation through the saved bundle, while the in-progress flag
        // above only survives configuration changes.
        if (savedInstanceState != null) {
            mActivated = savedInstanceState.getBoolean(PROMO_ACTIVATED, false);
        }

        int mainColorId, darkColorId;
        if (mIsPlus) {
            mainColorId = R.color.plus_tier_blue;
            darkColorId = R.color.plus_tier_blue_darker;
        } else {
            mainColorId = R.color.premium_tier_green;
            darkColorId = R.color.premium_tier_green_darker;
        }

        mBaseLayoutView.setBackgroundResource(mainColorId);
        mFeatureListActionViewSeparator.setBackgroundResource(mainColorId);
        mHeaderFeatureListSeparator.setBackgroundResource(darkColorId);
        mAllSetView.setBackgroundResource(mainColorId);

        mActivateOfferBtn.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(this));
        mActivateOfferBtn.setTextColor(getResources().getColor(mainColorId));
        mRemindLaterBtn.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(this));
        mRemindLaterBtn.setTextColor(getResources().getColor(mainColorId));

        // List the features the promo grants, depending on whether it is a Plus or Premium promo
        final LayoutInflater layoutinflater = SystemService.layoutInflater(this);
        List<Feature> featureList = mIsPlus ?
                ServiceLevelFeatureHelper.getAllPlusFeaturesList() :
                ServiceLevelFeatureHelper.getAllPremiumFeaturesList();

        // Each item is inflated against the benefits layout without attaching, so it gets that
        // layout's params, and is then added explicitly in list order.
        for (Feature feature : featureList) {
            final BaseFeatureListItem featureListItem = (BaseFeatureListItem) layoutinflater.inflate(R.layout.tier_feature_new_list_item, mBenefitsLinearLayout, false);
            featureListItem.prepareToShowFeature(mIsPlus ? ServiceLevel.PLUS : ServiceLevel.PREMIUM, feature, null);
            mBenefitsLinearLayout.addView(featureListItem);
        }

        // An already activated promo goes straight to the done state and is not tracked as seen
        // again.
        if (mActivated) {
            activationDone(getAccount().info());
        } else {
            PromoUtil.trackPromoAction(mPromo, "saw_promotion", true);
        }
    }

    public final void setOfferText()
    {
        // Points promos fill N with the point count and PARTNER with the token; the title and the
        // get-points label are plain strings.
        if (mPromo.hasPoints()) {
            mOfferTitleTv.setText(getString(R.string.offer_education_title_points));
            mOfferDescTv.setText(mPlurr.format(
                    R.string.plural_offer_education_desc_points,
                    "N",
                    Integer.toString(mPromo.getPoints()),
                    "PARTNER",
                    String.valueOf(mPromo.token)
            ));

            mActivateOfferBtn.setText(getString(R.string.get_points));
        } else {
            // Month promos fill N with the months and SUBSCRIPTION with 0 for Plus or 1 for
            // Premium, so a 12-month Premium promo passes N=12 and SUBSCRIPTION=1; email promos
            // use their own description and a got-it button.
            boolean isPlus = mPromo.isPlus();
            int resId = isPlus ? R.string.offer_education_title_plus : R.string.offer_education_title_premium;
            mOfferTitleTv.setText(resId);
            mOfferDescTv.setText(
                    mPlurr.format(
                            getString((mPromo.isEmail()) ? R.string.plural_offer_education_desc_email : R.string.plural_offer_education_desc_premium),
                            "N",
                            Integer.toString(mPromo.getMonths()),
                            "SUBSCRIPTION",
                            (isPlus ? "0" : "1"),
                            "PARTNER",
                            String.valueOf(mPromo.token)
                    ));
            mActivateOfferBtn.setText(getString((mPromo.isEmail()) ? R.string.got_it : R.string.activate));
        }
    }

    /**
     * Set in onDestroy; the retry button and onActivityResult check it so that no activation
     * starts on a destroyed instance.
     */
    public boolean mActivityDestroyed;

    @Override
    public void onDestroy()
    {
        mActivityDestroyed = true;
        try {
            // Cancelling the timer is guarded, so a failure there is only logged and
            // super.onDestroy still runs.
            if (mProgressTimer != null) {
                mProgressTimer.cancel();
                mProgressTimer = null;
            }
        } catch (Throwable th) {
            LOGGER.error("", th);
        }
        super.onDestroy();
    }

    public boolean isPromoActivityDestroyed()
    {
        return mActivityDestroyed;
    }

    public void handleActivation()
    {
        // Ignores taps while a real activation is running; activationDone clears the flag.
        if (mActivationInProgress) {
            return;
        }

        if (mPromo.isTestPromo) {
            // Test promos skip the server and complete after 1000 ms on the parent handler,
            // without setting the in-progress flag.
            mParentHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    activationDone(getAccount().info());
                }
            }, 1000);
        } else {
            mActivationInProgress = true;
            // A promo with a URL is activated through PromoWebActivity under request code 1;
            // without one, activatePromo runs directly with no web response.
            if (!TextUtils.isEmpty(mPromo.url)) {
                Intent intent = new Intent(this, PromoWebActivity.class);
                intent.putExtra("URL", mPromo.url);
                startActivityForResult(intent, 1);
            } else {
                mPromoUtil.activatePromo(this, mPromo, null);
            }
        }
    }

    public void activationDone(@NonNull final AppAccountInfo accountInfo)
    {
        if (PromoUtil.DEBUG_CONFIDENTIAL) {
            LOGGER.debug("activationDone - called");
        }

        // Remember that we activated this promo so we don't give the user the option to activate again
        PromoUtil.promoActivated(mPromo);

        // Refresh user/premium info to make sure we pick up what the server may have done for us
        // with the promo.
        ThreadUtil.runOnBackgroundThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Failures are swallowed and logged only when the debug flag is set, so the done
                // state below never waits for or depends on this refresh.
                try {
                    SyncService.refreshUserAndPremiumInfo(PromoEducationActivity.this, accountInfo.getAccount());
                } catch (Exception e) {
                    if (PromoUtil.DEBUG_CONFIDENTIAL) {
                        LOGGER.error("activationDone - exception thrown calling refreshUserAndPremiumInfo: ", e);
                    }
                }
            }
        });

        MessageManager.getInstance().refreshCards();

        // Both flags change together; mActivated is saved in onSaveInstanceState and makes onStop
        // finish the activity.
        mActivated = true;
        mActivationInProgress = false;

        mRemindLaterBtn.setVisibility(View.GONE);

        mActivateOfferBtn.setText(R.string.done);

        // The activate button becomes a fixed-width, full-height Done button whose only action is
        // to finish.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.promo_done_button_width), LinearLayout.LayoutParams.MATCH_PARENT);
        btnParams.width = (int) getResources().getDimension(R.dimen.promo_done_button_width);
        mActivateOfferBtn.setLayoutParams(btnParams);
        mActivateOfferBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mAllSetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish()
    {
        // Every exit path, including an error in onCreate, reports the promo page to
        // MessageManager as dismissed and complete.
        MessageManager.getInstance().dialogDismissed(Messages.Dialog.PROMO_PAGE, Messages.State.COMPLETE);
        super.finish();
    }

    @Override
    public Dialog onCreateDialog(int id)
    {
        // Dialog id 828 is a blocking indeterminate progress dialog; 827 shows PromoUtil's current
        // title and message.
        switch (id) {
            // progress dialog
            case 828: {
                ProgressDialog ret = new ProgressDialog(this);
                ret.setMessage(getString(R.string.processing));
                ret.setIndeterminate(true);
                ret.setCanceledOnTouchOutside(false);
                ret.setCancelable(false);
                return ret;
            }
            // promo message dialog
            case 827: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(mPromoUtil.mPromoTitle)
                        .setMessage(mPromoUtil.mPromoMsg);

                int cancelResId = R.string.ok;
                // Only the network-unreachable message gets a Retry button, which clears the
                // message and reruns handleActivation while this instance is alive; the other
                // button then reads Cancel instead of OK.
                if (getString(R.string.network_is_unreachable).equals(mPromoUtil.mPromoMsg)) {
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            mPromoUtil.mPromoMsg = null;
                            if (!isFinishing() && !mActivityDestroyed) {
                                handleActivation();
                            }
                        }
                    });
                    cancelResId = R.string.cancel;
                }

                // Cancelling clears the message, removes dialog 827 so its next showing is rebuilt
                // with fresh text, and finishes; errors here are ignored.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        mPromoUtil.mPromoMsg = null;
                        try {
                            removeDialog(827);
                            finish();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                });
                builder.setNegativeButton(cancelResId, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // cancel() triggers the cancel listener above, so both OK and Cancel end
                        // the activity.
                        dialog.cancel();
                        mPromoUtil.mPromoMsg = null;
                    }
                });

                return builder.create();
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    /*
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(PROMO_ACTIVATED, mActivated);
        super.onSaveInstanceState(outState);
    }

    /**
     * True between onResume and onPause.
     */
    public boolean mRunning = false;

    @Override
    public void onPause()
    {
        mRunning = false;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        mRunning = true;
        super.onResume();
        // The status bar takes the darker shade of the tier colour used in init.
        if (mIsPlus) {
            ActionBarUtil.setStatusBarColor(this, getResources().getColor(R.color.plus_tier_blue_darker));
        } else {
            ActionBarUtil.setStatusBarColor(this, getResources().getColor(R.color.premium_tier_green_darker));
        }

        // A promo already recorded as activated is not shown again; a toast explains why and the
        // activity finishes.
        if (mPromo != null && PromoUtil.hasPromoBeenActivated(mPromo)) {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.warn("onResume - user hit sanity check with already activated promo; finishing activity");
            }
            ToastUtils.showToast(R.string.promotion_already_activated);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Activation only continues for a successful result with request code 1 on a live
        // instance.
        if ((RESULT_OK == resultCode) && (requestCode == 1) && !isFinishing() && !mActivityDestroyed) {
            if (data.hasExtra("URL_RESPONSE")) {
                // URL_RESPONSE carries an ActivateResponse ordinal, so the Retry ordinal maps back
                // to Retry; it must be in range or the array lookup throws.
                PCodeManager.ActivateResponse result = PCodeManager.ActivateResponse.values()[data.getIntExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Retry.ordinal())];
                mPromoUtil.activatePromo(this, mPromo, result);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Returns the whole instance, which init reads back through
        // getLastCustomNonConfigurationInstance.
        return this;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Logged on every start, so returning from PromoWebActivity counts as another page view.
        GATracker.trackPageView("/partnership");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (mActivated) {
            // Once a promo is activated, we don't want the user to be able to view the promo again later
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.debug("onStop - mActivated is true so finishing activity");
            }
            finish();
        }
    }
}
