/*
 * Shows a dialog that lets the user pick a monthly or an annual billing cycle for a service level,
 * styled with that tier's colors. Each constructor runs init, which checks its inputs, inflates
 * the layout, binds the views into two PriceViewHolder rows, fills them through
 * configureForPriceData and configureFreeTrialText, and wires the buttons. When Next is tapped,
 * the checked radio button and mFirstOptionIsAnnual together decide which Price and monthly flag
 * reach the listener. Callers should check successfullyInitializedDialog before showing it, since
 * a failed init leaves views unbound; show(Activity) narrows the dialog on small displays first.
 */
package com.evernote.ui.tiers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.prices.Price;
import com.evernote.client.gtm.tests.TierFreeTrialExperiment;
import com.evernote.client.gtm.tests.TierPickerSavingsTextColorExperiment;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

public class SubscriptionPickerDialog extends Dialog {

    /**
     * Set true only as the last step of init; each early return for a null argument leaves it
     * false, and then no views are bound and no click listeners exist.
     */
    public boolean mInitializationSuccessful;

    public static final Logger LOGGER = Logger.getLogger(SubscriptionPickerDialog.class.getSimpleName());

    public SubscriptionPickerListener mSubscriptionPickerListener;

    public View mDialogRootView;
    public View mSubscriptionTitleView;
    public TextView mChooseBillingCycleTextView;
    /**
     * With mFirstOptionIsAnnual false this row holds the monthly price, and it is the only row
     * whose free-trial text view is bound.
     */
    public PriceViewHolder mFirstPriceViewHolder;
    public PriceViewHolder mSecondPriceViewHolder;
    public TextView mCancelButtonTextView;
    public TextView mNextButtonTextView;
    public View mBottomView;

    /**
     * Tells the Next handler which price each row stands for; configureForPriceData sets it false,
     * so the first row means monthly.
     */
    public boolean mFirstOptionIsAnnual;

    /**
     * Groups the views of one price row so configureForMonthly and configureForAnnual can fill
     * either row; startFreeTrialTextView stays null in the second row.
     */
    public class PriceViewHolder {
        public RadioButton radioButton;
        public TextView pricePerPeriodTextView;
        public TextView billedPeriodTextView;
        public TextView billedWhenPeriodTextView;
        public TextView startFreeTrialTextView;

        public PriceViewHolder() {
        }
    }

    /**
     * Receives the user's choice once registered through setSubscriptionPickerListener; with no
     * listener set, both buttons only log a warning.
     */
    public interface SubscriptionPickerListener {
        void cancelSelected();
        /**
         * isMonthlySubscription is true exactly when selectedPrice is the monthly price.
         */
        void nextSelected(Price selectedPrice, boolean isMonthlySubscription);
    }

    public SubscriptionPickerDialog(Context context, ServiceLevel feature, Price monthlyPrice, Price yearlyPrice) {
        super(context);
        // With null experiments the dialog shows the plain Premium title, the save-money text, no
        // free-trial label and savings text in the tier color.
        init(context, feature, monthlyPrice, yearlyPrice, null, null); // No experiments
    }

    public SubscriptionPickerDialog(Context context, ServiceLevel serviceLevel, Price monthlyPrice, Price yearlyPrice,
                              TierFreeTrialExperiment tierFreeTrialExperiment, TierPickerSavingsTextColorExperiment tierPickerSavingsTextColorExperiment) {
        super(context);
        init(context, serviceLevel, monthlyPrice, yearlyPrice, tierFreeTrialExperiment, tierPickerSavingsTextColorExperiment);
    }

    /**
     * Order matters: setContentView must come before bindViews, or findViewById finds nothing, and
     * bindViews must come before any view is configured. Null input returns early instead of
     * throwing.
     */
    public void init(Context context, ServiceLevel feature, Price monthlyPrice, Price yearlyPrice, TierFreeTrialExperiment tierFreeTrialExperiment, TierPickerSavingsTextColorExperiment tierPickerSavingsTextColorExperiment) {
        if (context == null) {
            LOGGER.error("init - context is null; aborting and setting mInitializationSuccessful to false");
            mInitializationSuccessful = false;
            return;
        }

        if (feature == null) {
            LOGGER.error("init - feature is null; aborting and setting mInitializationSuccessful to false");
            mInitializationSuccessful = false;
            return;
        }

        if (monthlyPrice == null || yearlyPrice == null) {
            LOGGER.error("init - monthlyPrice and/or yearlyPrice is null; aborting and setting mInitializationSuccessful to false");
            mInitializationSuccessful = false;
            return;
        }

        // Android requires requestWindowFeature to be called before setContentView; calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.subscription_picker_dialog);

        bindViews();

        Resources resources = context.getResources();
        // Any ServiceLevel other than PLUS or PREMIUM keeps the layout's default title text and
        // background.
        switch(feature) {
            case PLUS:
                mChooseBillingCycleTextView.setText(resources.getString(R.string.choose_plus_billing_cycle));
                int tierPlusBlue = resources.getColor(R.color.plus_tier_blue);
                // The 4 is converted to pixels for the corner radius, matching the bottom view's
                // radius so the top and bottom corners line up.
                ViewUtil.setBackgroundWithTopRoundedCorners(mSubscriptionTitleView, tierPlusBlue, Utils.convertToPx(4));
                break;
            case PREMIUM:
                // The after-trial title is used when either the yearly or the monthly offer is
                // active.
                if (tierFreeTrialExperiment != null && (tierFreeTrialExperiment.showYearlyOffer() || tierFreeTrialExperiment.showMonthlyOffer())) {
                    mChooseBillingCycleTextView.setText(resources.getString(R.string.select_billing_after_trial));
                } else {
                    mChooseBillingCycleTextView.setText(resources.getString(R.string.choose_premium_billing_cycle));
                }

                int tierPremiumGreen = resources.getColor(R.color.premium_tier_green);
                ViewUtil.setBackgroundWithTopRoundedCorners(mSubscriptionTitleView, tierPremiumGreen, Utils.convertToPx(4));
                break;
        }

        configureForPriceData(context, monthlyPrice, yearlyPrice, feature, tierFreeTrialExperiment, tierPickerSavingsTextColorExperiment);

        ViewUtil.setBackgroundWithBottomRoundedCorners(mBottomView, resources.getColor(com.obnevio.album.R.color.white), Utils.convertToPx(4));

        // A transparent window background lets the rounded corners drawn on the title and bottom
        // views show instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);

        // The handler only notifies the listener; it does not dismiss the dialog itself.
        mCancelButtonTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mSubscriptionPickerListener == null) {
                    LOGGER.warn("init/mCancelButtonTextView - mSubscriptionPickerListener is null; aborting!");
                    return;
                }

                mSubscriptionPickerListener.cancelSelected();
            }
        });

        mNextButtonTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            if (mSubscriptionPickerListener == null) {
                LOGGER.warn("init/mNextButtonTextView - mSubscriptionPickerListener is null; aborting!");
                return;
            }

            Price selectedPrice;
            boolean isMonthlySubscription;
            // Example: with mFirstOptionIsAnnual false and the first row checked, selectedPrice is
            // monthlyPrice and isMonthlySubscription is true; otherwise, including when neither
            // button is checked, the result is yearlyPrice and false.
            if (mFirstPriceViewHolder.radioButton.isChecked()) {
                selectedPrice = mFirstOptionIsAnnual ? yearlyPrice : monthlyPrice;
                isMonthlySubscription = !mFirstOptionIsAnnual;
            } else {
                selectedPrice = mFirstOptionIsAnnual ? monthlyPrice : yearlyPrice;
                isMonthlySubscription = mFirstOptionIsAnnual;
            }
            LOGGER.debug("init/mNextButtonTextView - selectedPrice = " + selectedPrice + "; isMonthlySubscription = " + isMonthlySubscription);

            mSubscriptionPickerListener.nextSelected(selectedPrice, isMonthlySubscription);
            }
        });

        // Every level except PLUS, including levels the switch above skips, gets the Premium
        // button colors.
        if (feature.equals(ServiceLevel.PLUS)) {
            mCancelButtonTextView.setTextColor(context.getResources().getColor(R.color.plus_purchase_button_yearly));
            mNextButtonTextView.setTextColor(context.getResources().getColor(R.color.plus_purchase_button_yearly));
        } else {
            mCancelButtonTextView.setTextColor(context.getResources().getColor(R.color.premium_purchase_button_yearly));
            mNextButtonTextView.setTextColor(context.getResources().getColor(R.color.premium_purchase_button_yearly));
        }

        // Must run after bindViews because it touches the first row's free-trial text view.
        configureFreeTrialText(tierFreeTrialExperiment, tierPickerSavingsTextColorExperiment);

        // Initialization successful
        mInitializationSuccessful = true;
    }

    /**
     * Any id missing from the inflated layout leaves its field null, and later setup would then
     * throw.
     */
    public final void bindViews() {
        // assumes that setContentView() has been called
        mDialogRootView = findViewById(R.id.subscription_picker_root_view);
        mSubscriptionTitleView = findViewById(R.id.subscription_picker_title_view);
        mChooseBillingCycleTextView = findViewById(R.id.choose_billing_cycle_text_view);

        mBottomView = findViewById(R.id.subscription_picker_bottom_view);

        mFirstPriceViewHolder = new PriceViewHolder();
        mFirstPriceViewHolder.radioButton = findViewById(R.id.first_radio_button);
        mFirstPriceViewHolder.pricePerPeriodTextView = findViewById(R.id.first_price_per_period_text_view);
        mFirstPriceViewHolder.billedPeriodTextView = findViewById(R.id.first_billed_period_text_view);
        mFirstPriceViewHolder.billedWhenPeriodTextView = findViewById(R.id.first_billed_when_text_view);
        // Only the first row gets a free-trial label, matching its role as the monthly row.
        mFirstPriceViewHolder.startFreeTrialTextView = findViewById(R.id.start_free_trial_monthly);

        mSecondPriceViewHolder = new PriceViewHolder();
        mSecondPriceViewHolder.radioButton = findViewById(R.id.second_radio_button);
        mSecondPriceViewHolder.pricePerPeriodTextView = findViewById(R.id.second_price_per_period_text_view);
        mSecondPriceViewHolder.billedPeriodTextView = findViewById(R.id.second_billed_period_text_view);
        mSecondPriceViewHolder.billedWhenPeriodTextView = findViewById(R.id.second_billed_when_text_view);

        mCancelButtonTextView = findViewById(R.id.cancel_button_text_view);
        mNextButtonTextView = findViewById(R.id.next_button_text_view);
    }

    /**
     * Checking this row makes annual the default choice. The per-month figure comes from
     * Price.getPerMonthPriceOfYearlyPrice, and the Price.getYearlySavings value fills either the
     * yearly trial text or the save-money text.
     */
    public final void configureForAnnual(Context context, Price monthlyPrice, Price yearlyPrice, PriceViewHolder priceViewHolder, ServiceLevel feature, TierFreeTrialExperiment tierFreeTrialExperiment, TierPickerSavingsTextColorExperiment tierPickerSavingsTextColorExperiment) {
        priceViewHolder.radioButton.setChecked(true);
        priceViewHolder.pricePerPeriodTextView.setText(context.getString(R.string.per_month_longer, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)));

        String billedPeriodText = context.getString(tierFreeTrialExperiment != null && tierFreeTrialExperiment.showYearlyOffer() ? R.string.seven_day_free_trial_yearly : R.string.save_money, Price.getYearlySavings(monthlyPrice, yearlyPrice));
        priceViewHolder.billedPeriodTextView.setText(billedPeriodText);
        // Under the blue-text experiment the color comes from the theme attribute msgDefault;
        // otherwise the tier's yearly button color is used.
        if (tierPickerSavingsTextColorExperiment != null && tierPickerSavingsTextColorExperiment.showBlueText()) {
            priceViewHolder.billedPeriodTextView.setTextColor(getContext().getColor(ContextExtensionsKt.resolveResourceId(getContext(), com.obnevio.album.R.attr.msgDefault)));
        } else {
            if (feature.equals(ServiceLevel.PLUS)) {
                priceViewHolder.billedPeriodTextView.setTextColor(context.getResources().getColor(R.color.plus_purchase_button_yearly));
            } else {
                priceViewHolder.billedPeriodTextView.setTextColor(context.getResources().getColor(R.color.premium_purchase_button_yearly));
            }
        }

        priceViewHolder.billedWhenPeriodTextView.setText(R.string.billed_annually);
        priceViewHolder.billedPeriodTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Unchecks this row and hides the savings line, so the price text is centered vertically in
     * the space that line leaves.
     */
    public final void configureForMonthly(Context context, Price monthlyPrice, PriceViewHolder priceViewHolder) {
        priceViewHolder.radioButton.setChecked(false);

        priceViewHolder.pricePerPeriodTextView.setText(context.getString(R.string.per_month_longer, monthlyPrice.getPriceString()));

        // The cast assumes the price view sits in a RelativeLayout; any other parent throws
        // ClassCastException. Setting the changed params back triggers a new layout pass.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)priceViewHolder.pricePerPeriodTextView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        priceViewHolder.pricePerPeriodTextView.setLayoutParams(layoutParams);

        priceViewHolder.billedWhenPeriodTextView.setText(R.string.billed_monthly);
        priceViewHolder.billedPeriodTextView.setVisibility(View.GONE);
    }

    public final void configureForPriceData(final Context context, Price monthlyPrice, Price yearlyPrice, ServiceLevel feature, TierFreeTrialExperiment tierFreeTrialExperiment, TierPickerSavingsTextColorExperiment tierPickerSavingsTextColorExperiment) {
        // Monthly is configured first so that configureForAnnual's check on the second row is the
        // one left standing.
        configureForMonthly(context, monthlyPrice, mFirstPriceViewHolder);
        configureForAnnual(context, monthlyPrice, yearlyPrice, mSecondPriceViewHolder, feature, tierFreeTrialExperiment, tierPickerSavingsTextColorExperiment);

        mFirstOptionIsAnnual = false;

        mFirstPriceViewHolder.billedWhenPeriodTextView.setVisibility(View.VISIBLE);
        mSecondPriceViewHolder.billedWhenPeriodTextView.setVisibility(View.VISIBLE);

        // One shared listener checks the tapped button and unchecks the other, so exactly one row
        // stays selected.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                mFirstPriceViewHolder.radioButton.setChecked(view == mFirstPriceViewHolder.radioButton);
                mSecondPriceViewHolder.radioButton.setChecked(view == mSecondPriceViewHolder.radioButton);
            }
        };

        mFirstPriceViewHolder.radioButton.setOnClickListener(onClickListener);
        mSecondPriceViewHolder.radioButton.setOnClickListener(onClickListener);
    }

    /**
     * The free-trial label appears only for the monthly offer; its color changes only under the
     * blue-text experiment and otherwise keeps the layout's color.
     */
    public final void configureFreeTrialText(TierFreeTrialExperiment tierFreeTrialExperiment, TierPickerSavingsTextColorExperiment tierPickerSavingsTextColorExperiment) {
        if (tierFreeTrialExperiment != null && tierFreeTrialExperiment.showMonthlyOffer()) {
            if (tierPickerSavingsTextColorExperiment != null && tierPickerSavingsTextColorExperiment.showBlueText()) {
                mFirstPriceViewHolder.startFreeTrialTextView.setTextColor(getContext().getColor(ContextExtensionsKt.resolveResourceId(getContext(), com.obnevio.album.R.attr.msgDefault)));
            }
            mFirstPriceViewHolder.startFreeTrialTextView.setVisibility(View.VISIBLE);
        } else {
            mFirstPriceViewHolder.startFreeTrialTextView.setVisibility(View.GONE);
        }
    }

    public void setSubscriptionPickerListener(SubscriptionPickerListener subscriptionPickerListener) {
        mSubscriptionPickerListener = subscriptionPickerListener;
    }

    /**
     * Both views receive the same new LinearLayout params, with the given width and wrap-content
     * height, which assumes their parent is a LinearLayout.
     */
    public void readjustWidth(int newContentWidth) {
        if (mSubscriptionTitleView == null || mBottomView == null) {
            LOGGER.warn("readjustWidth - mSubscriptionTitleView and/or mBottomView is null; aborting!");
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newContentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSubscriptionTitleView.setLayoutParams(layoutParams);
        mBottomView.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing if init returned before the views were bound.
     */
    public void setBillingCycleText(@StringRes int resource) {
        if (mChooseBillingCycleTextView != null) {
            mChooseBillingCycleTextView.setText(resource);
        }
    }

    public void setBillingCycleText(String resourceText) {
        if (mChooseBillingCycleTextView != null) {
            mChooseBillingCycleTextView.setText(resourceText);
        }
    }

    // Shrinks the dialog to fit narrow displays before showing it
    public void show(Activity context) {
        // Example: a 400 px display and a 450 px dialog dimension give a width of (int)(400 *
        // 0.96) = 384 px; a display wider than the dimension leaves the width unchanged.
        int displayWidth = Utils.getDisplayWidth();
        float dialogWidthInPx = context.getResources().getDimension(R.dimen.subscription_picker_dialog_width);
        if (displayWidth <= dialogWidthInPx) {
            readjustWidth((int)(displayWidth * 0.96));
        }

        show();
    }

    /**
     * False whenever init aborted on a null argument.
     */
    public boolean successfullyInitializedDialog() {
        return mInitializationSuccessful;
    }
}
