/*
 * A purchase-screen button is configured for one tier at a time, showing either a per-month or
 * per-year price or an action label, with a background chosen by tier and billing period. Every
 * prepare method first calls bindViews, which looks up the two text views, resets the price text
 * size and makes both views visible again, so the previous state never carries over into the next
 * configuration. The priced variants share doPlusAndPremiumSharedSetup, which formats and styles
 * the price; the rest set plain strings. Each path finishes by applying a background: either a
 * rounded colour through setBackgroundColor or a border drawable.
 */
package com.evernote.ui.tiers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteTextAppearanceSpan;
import com.evernote.util.TextUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

/**
 * A button showing a tier's price or the action for a tier.
 */
public class TierSelectionButtonView extends LinearLayout {

    /**
     * Horizontal padding in raw pixels, because setPadding takes pixels; the vertical padding is
     * always zero.
     */
    public static final int LEFT_RIGHT_PADDING = 4;

    /**
     * Both text views are null until bindViews runs; setTextColor and setFromItunesTips use them
     * without binding first, so a prepare method must already have been called.
     */
    public TextView mPriceTextView;
    public TextView mSubTextView;

    public static final Logger LOGGER = Logger.getLogger("TierSelectionButtonView");

    public TierSelectionButtonView(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TierSelectionButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TierSelectionButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TierSelectionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs at the start of every prepare method and undoes what an earlier one changed: the price
     * size goes back to 20 sp and a hidden sub text becomes visible again.
     */
    public final void bindViews() {
        mPriceTextView = findViewById(R.id.price_text_view);
        mSubTextView = findViewById(R.id.sub_text_view);

        resetStyleOnPriceTextView();

        mPriceTextView.setVisibility(View.VISIBLE);
        mSubTextView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceAsColor")
    public void prepareForContinuingWithTier(Context context, ServiceLevel serviceLevel) {
        bindViews();

        final Resources res = context.getResources();

        switch (serviceLevel) {

            case BASIC:
                mPriceTextView.setText(res.getString(R.string.continue_with_basic));
                setBackgroundColor(context, R.color.basic_purchase_button);
                break;
            case PLUS:
                mPriceTextView.setText(res.getString(R.string.continue_with_plus));
                setBackgroundColor(context, R.color.plus_purchase_button_yearly);
                break;
            case PREMIUM:
                mPriceTextView.setText(res.getString(R.string.continue_with_premium));
                setBackgroundColor(context, R.color.premium_purchase_button_yearly);
                break;
            default:
                break;
        }

        mSubTextView.setVisibility(View.GONE);
    }

    @SuppressLint("ResourceAsColor")
    public void prepareForSelectingBasic(Context context) {
        bindViews();

        final Resources res = context.getResources();
        mPriceTextView.setText(res.getString(R.string.continue_with_basic));
        mSubTextView.setText(res.getString(R.string.free).toUpperCase()); // alllowed to use toUpperCase() in english speaking countries?
        setBackgroundColor(context, R.color.basic_purchase_button);
    }

    /**
     * The button reads "extend" when the user is already Plus or Premium; from any other level,
     * such as BASIC, it reads "get plus".
     */
    public void prepareForSinglePurchasePlus(Context context, ServiceLevel userCurrentLevel) {
        bindViews();

        boolean shouldShowExtendInsteadOfUpgrade = userCurrentLevel == ServiceLevel.PLUS || userCurrentLevel == ServiceLevel.PREMIUM;

        String buttonText = shouldShowExtendInsteadOfUpgrade
                ? context.getResources().getString(R.string.extend)
                : context.getResources().getString(R.string.get_plus);

        mPriceTextView.setText(buttonText);
        mSubTextView.setVisibility(View.GONE);
        setBackgroundColor(context, R.color.plus_purchase_button_yearly);
    }

    /**
     * Only a user already at PRO sees "extend"; every other level sees the go-pro text.
     */
    public void prepareForSinglePurchasePro(Context context, ServiceLevel userCurrentLevel) {
        bindViews();

        boolean shouldShowExtendInsteadOfUpgrade = userCurrentLevel == ServiceLevel.PRO;

        String buttonText = shouldShowExtendInsteadOfUpgrade
                ? context.getResources().getString(R.string.extend)
                : context.getResources().getString(R.string.go_pro);

        mPriceTextView.setText(buttonText);
        mSubTextView.setVisibility(View.GONE);
        setBackgroundColor(context, R.color.pro_purchase_button_yearly);
    }

    /**
     * Only a user already at PREMIUM sees "extend"; Plus users get the go-premium text.
     */
    public void prepareForSinglePurchasePremium(Context context, ServiceLevel userCurrentLevel) {
        bindViews();

        boolean shouldShowExtendInsteadOfUpgrade = userCurrentLevel == ServiceLevel.PREMIUM;
        String buttonText = shouldShowExtendInsteadOfUpgrade
                ? context.getResources().getString(R.string.extend)
                : context.getResources().getString(R.string.go_premium);

        mPriceTextView.setText(buttonText);
        mSubTextView.setVisibility(View.GONE);
        setBackgroundColor(context, R.color.premium_purchase_button_yearly);
    }

    /**
     * Shorthand with no sub text, so the shared setup hides the sub text view.
     */
    public void prepareForPlus(Context context, String priceText, int months) {
        prepareForPlus(context, priceText, months, null);
    }

    @SuppressLint("ResourceAsColor")
    public void prepareForPlus(Context context, String priceText, int months, String subText) {
        doPlusAndPremiumSharedSetup(context, priceText, months, subText);
        if (months == 0) {
            setBackgroundColor(context, R.color.plus_purchase_button_monthly);
        } else {
            setBackgroundColor(context, R.color.plus_purchase_button_yearly);
        }
    }

    public void prepareForPro(Context context, String priceText, int months) {
        prepareForPro(context, priceText, months, null);
    }

    @SuppressLint("ResourceAsColor")
    public void prepareForPro(Context context, String priceText, int months, String subText) {
        doPlusAndPremiumSharedSetup(context, priceText, months, subText);
        if (months == 0) {
            setBackgroundColor(context, R.color.pro_purchase_button_monthly);
        } else {
            setBackgroundColor(context, R.color.pro_purchase_button_yearly);
        }
    }

    public void prepareForPremium(Context context, String priceText, int months) {
        prepareForPremium(context, priceText, months, null);
    }

    @SuppressLint("ResourceAsColor")
    public void prepareForPremium(Context context, String priceText, int months, String subText) {
        doPlusAndPremiumSharedSetup(context, priceText, months, subText);
        if (months == 0) {
            setBackgroundColor(context, R.color.premium_purchase_button_monthly);
        } else {
            setBackgroundColor(context, R.color.premium_purchase_button_yearly);
        }
    }

    public void prepareForPlusMonthlyBilledAnnually(Context context,
                                                    @NonNull String priceText,
                                                    @Nullable String subText) {
        // Passing 0 makes the text read "per month" even though the background uses the yearly
        // colour, so the price is shown as a monthly amount of an annual plan.
        doPlusAndPremiumSharedSetup(context, priceText, 0, subText);
        setBackgroundColor(context, R.color.plus_purchase_button_yearly);

        // The sub text colour depends on the experiment flag: the premium green when it is on,
        // otherwise the white common colour.
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            mSubTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
        } else {
            mSubTextView.setTextColor(getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
        }
    }

    public void prepareForPremiumMonthlyBilledAnnually(Context context,
                                                    @NonNull String priceText,
                                                    @Nullable String subText) {
        doPlusAndPremiumSharedSetup(context, priceText, 0, subText);
        setBackgroundColor(context, R.color.premium_purchase_button_yearly);
        mSubTextView.setTextColor(getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
    }

    /** Plus tier button with a border, using the "no tracks" styles */
    public void prepareForPlusWithBorder(Context context, String priceText, int months) {
        // The two no-tracks styles replace the default price and period text appearances; no sub
        // text is passed, so the sub view ends up hidden.
        doPlusAndPremiumSharedSetup(context,
                priceText,
                months,
                null,
                R.style.plus_tier_selection_button_price_no_tracks_style,
                R.style.plus_tier_selection_button_price_period_no_tracks_style
                );

        // The border drawable replaces the whole background, including the rounded fill a previous
        // setBackgroundColor call applied; the padding set by that call is left as it was.
        setBackground(getResources().getDrawable(R.drawable.blue_border_background));
        if (mSubTextView != null) {
            mSubTextView.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        }
    }

    /**
     * Colours both text views with one resource; it does not bind views itself.
     */
    public void setTextColor(@ColorRes int colorResId) {
        mPriceTextView.setTextColor(getResources().getColor(colorResId));
        mSubTextView.setTextColor(getResources().getColor(colorResId));
    }

    /** Premium tier button with a border, using the "no tracks" styles */
    public void prepareForPremiumWithBorder(Context context,
                                            String priceText,
                                            int months,
                                            String subText) {
        doPlusAndPremiumSharedSetup(context,
                priceText,
                months,
                subText,
                R.style.premium_tier_selection_button_price_no_tracks_style,
                R.style.premium_tier_selection_button_price_period_no_tracks_style);

        // Unlike the Plus border variant, this one takes a sub text, which is shown in the premium
        // green when it is non-null.
        setBackground(getResources().getDrawable(R.drawable.green_border_background));

        if (mSubTextView != null) {
            mSubTextView.setTextColor(getResources().getColor(R.color.premium_tier_green));
        }
    }

    /** Pro tier button with a border, using the premium "no tracks" styles */
    public void prepareForProWithBorder(Context context, String priceText, int months, String subText) {
        // Pro reuses the Premium no-tracks text styles and differs only in its grey border and sub
        // text colour.
        doPlusAndPremiumSharedSetup(context,
                priceText,
                months,
                subText,
                R.style.premium_tier_selection_button_price_no_tracks_style,
                R.style.premium_tier_selection_button_price_period_no_tracks_style);

        setBackground(getResources().getDrawable(R.drawable.ship_grey_border_background));

        if (mSubTextView != null) {
            mSubTextView.setTextColor(getResources().getColor(R.color.pro_tier_ship_gray));
        }
    }

    /**
     * The flag only picks the label: "continue with basic" when true, "your current plan" when
     * false; the sub text is hidden in both cases.
     */
    public void prepareForBasicMonthlyBilledAnnually(Context context, boolean showContinueWithBasic) {
        bindViews();
        final Resources resources = context.getResources();

        if (showContinueWithBasic) {
            mPriceTextView.setText(resources.getString(R.string.continue_with_basic));
        } else {
            mPriceTextView.setText(resources.getString(R.string.your_current_plan));
        }

        mSubTextView.setVisibility(View.GONE);
        setBackgroundColor(context, R.color.basic_purchase_button);
    }

    /**
     * @param isIos Is the user using iOS? If true, use the iOS instructions. If false, use Mac instructions
     */
    public void setFromItunesTips(boolean isIos) {
        // The view shows only the sub text, formatted from the tip string with one of two
        // instruction strings that isIos chooses; the price view is hidden.
        setBackgroundColor(getContext(), R.color.black_54_alpha);

        mPriceTextView.setVisibility(View.GONE);
        mSubTextView.setVisibility(View.VISIBLE);
        mSubTextView.setText(getResources().getString(R.string.itunes_tip,
                getResources().getString(isIos ? R.string.itunes_ios : R.string.itunes_mac)));
    }

    /**
     * Binding first also resets the size and visibility of both views, so this replaces any
     * earlier price styling with plain text at 20 sp.
     */
    public void setPriceText(String priceWithDollarSign) {
        bindViews();
        mPriceTextView.setText(priceWithDollarSign);
    }

    public void prepareForGotItMode(Context context) {
        bindViews();
        final Resources res = context.getResources();
        // The label is upper-cased in the default locale, and the background reuses the premium
        // yearly colour.
        mPriceTextView.setText(res.getString(R.string.got_it).toUpperCase());
        mSubTextView.setVisibility(View.GONE);
        setBackgroundColor(context, R.color.premium_purchase_button_yearly);
    }

    /**
     * Common setup code for Plus and Premium
     * @param context Context used for getting the string resources
     * @param priceText String for the price text
     * @param months - 0 for monthly; any other value for yearly
     * @param subText String to display in the subtitle (optional)
     */
    public final void doPlusAndPremiumSharedSetup(
            Context context,
            @Nullable String priceText,
            int months,
            @Nullable String subText,
            @Nullable Integer priceStyle,
            @Nullable Integer periodStyle
    ) {
        // Because bindViews makes the sub text visible, a non-null subText only needs its text
        // set, while a null one has to be hidden explicitly.
        bindViews();

        if (priceText == null) {
            LOGGER.warn("doPlusAndPremiumSharedSetup - price is null; setting it to empty string");
            // A null price becomes an empty string, so the format strings below still receive an
            // argument and the span call gets a non-null price.
            priceText = "";
        }

        if (subText == null) {
            mSubTextView.setVisibility(View.GONE);
        } else {
            mSubTextView.setText(subText);
        }

        // Both views get fresh LinearLayout params that fill the width and wrap the height,
        // replacing any params from the layout file.
        mPriceTextView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mSubTextView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final Resources res = context.getResources();
        // For example, months 0 with a price of "$7.99" formats the per_month string with "$7.99";
        // months 12 formats per_year with the same price.
        final String priceMessage = months == 0 ?
                res.getString(R.string.per_month, priceText) :
                res.getString(R.string.per_year, priceText);

        // Null means use the default style; the border variants pass their no-tracks styles here
        // instead.
        if (priceStyle == null) {
            priceStyle = R.style.tier_selection_button_price_style;
        }
        if (periodStyle == null) {
            periodStyle = R.style.tier_selection_button_price_period_style;
        }

        EvernoteTextAppearanceSpan priceStyleSpan = new EvernoteTextAppearanceSpan(getContext(), priceStyle);
        EvernoteTextAppearanceSpan periodStyleSpan = new EvernoteTextAppearanceSpan(getContext(), periodStyle);

        // Hands over the full formatted message, the bare price text and both spans, with the
        // period span before the price span, so the helper can style the message and fit it on one
        // line.
        TextUtil.setTextAndScaleToSingleLine(mPriceTextView, priceMessage, priceText, periodStyleSpan, priceStyleSpan);
    }

    /**
     * Default-style form used by the plain monthly/yearly and billed-annually methods.
     */
    public final void doPlusAndPremiumSharedSetup(Context context, String priceText, int months, String subText) {
        doPlusAndPremiumSharedSetup(context, priceText, months, subText, null, null);
    }

    public final void resetStyleOnPriceTextView() {
        // The size is converted from 20 sp to pixels and set in pixel units, so it follows the
        // user's font scale.
        mPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.convertSpToPx(20));
    }

    /**
     * An overload taking a colour resource, not an ARGB value: it resolves the colour, applies it
     * as a background with 4 dp rounded corners and then resets the horizontal padding.
     */
    public final void setBackgroundColor(Context context, @ColorRes int colorId) {
        final int color = context.getResources().getColor(colorId);
        ViewUtil.setBackgroundWithRoundedCorners4DP(this, color);
        setPadding(LEFT_RIGHT_PADDING, 0, LEFT_RIGHT_PADDING, 0);
    }
}
