/*
 * Shows one paid service tier as a row with an image, a name, a description, a price and a select
 * button. prepareForServiceLevel binds the child views, fills in the tier's texts, image and
 * colours, and hides the price and the button. After that, either setPriceText (called directly or
 * through addMonthlyPrice) shows the price and the button, or refreshForOfflineMode shows the
 * button relabelled "learn more" with no price. The view fields stay null until bindViews runs, so
 * prepareForServiceLevel must come before the other methods.
 */
package com.evernote.ui.tiers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.prices.Price;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class TierSummaryListItem extends LinearLayout {
    public static final Logger LOGGER = Logger.getLogger("TierSummaryListItem");
    public SvgImageView mTierImageView;
    public TextView mTierNameTextView;
    public TextView mTierDescriptionTextView;
    public TextView mPriceTextView;
    public View mSelectTierView;
    public TextView mSelectTierTextView;

    public TierSummaryListItem(Context context) {
        super(context);
    }

    public TierSummaryListItem(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
    }

    public TierSummaryListItem(Context context,
                               AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TierSummaryListItem(Context context,
                               AttributeSet attrs,
                               int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Formats the price with the per-month string resource and shows it through setPriceText. A
     * null context or null price only logs a warning, so the price and the button keep their
     * current visibility, which is hidden right after prepareForServiceLevel.
     */
    public void addMonthlyPrice(Context context,
                                Price monthlyPlusPrice) {
        if (context == null || monthlyPlusPrice == null) {
            LOGGER.warn("addMonthlyPrice - context and/or monthlyPlusPrice is null; aborting!");
            return;
        }

        String pricePerMonth = context.getString(R.string.per_month, monthlyPlusPrice.getPriceString());
        setPriceText(context, pricePerMonth);
    }

    /**
     * Looks up the six children by id inside this layout; any id missing from the inflated layout
     * leaves its field null. The method is final, so subclasses cannot change which views get
     * bound.
     */
    public final void bindViews() {
        mTierImageView = findViewById(R.id.tier_image_view);
        mTierNameTextView = findViewById(R.id.tier_name_text_view);
        mTierDescriptionTextView = findViewById(R.id.tier_description_text_view);
        mPriceTextView = findViewById(R.id.tier_price_text_view);
        mSelectTierView = findViewById(R.id.select_tier_view);
        mSelectTierTextView = findViewById(R.id.select_tier_text_view);
    }

    /**
     * BASIC is rejected with a RuntimeException before any view is touched. A null serviceLevel
     * passes that check and then throws NullPointerException at the switch. Views are bound here,
     * so this call must come before setPriceText, refreshForOfflineMode or
     * setOnPurchaseClickListener.
     */
    public void prepareForServiceLevel(Context context,
                                       ServiceLevel serviceLevel) throws Exception {
        if (ServiceLevel.BASIC.equals(serviceLevel)) {
            throw new RuntimeException("prepareForServiceLevel does not support ServiceLevel.BASIC");
        }

        bindViews();

        Resources resources = context.getResources();
        int color;

        switch (serviceLevel) {
            case PLUS:
                mTierNameTextView.setText(context.getString(R.string.plus));
                mTierDescriptionTextView.setText(resources.getString(R.string.plus_description_gnome));
                mSelectTierTextView.setText(context.getString(R.string.get_plus));
                mTierImageView.setRawResourceId(R.raw.il_tier_plus);
                color = R.color.plus_purchase_button_yearly;
                break;
            case PREMIUM:
            // Default shares the PREMIUM branch, so any level other than PLUS and BASIC is shown
            // as premium.
            default:
                mTierNameTextView.setText(context.getString(R.string.premium));
                mTierDescriptionTextView.setText(resources.getString(R.string.premium_description_gnome));
                mSelectTierTextView.setText(context.getString(R.string.go_premium));
                mTierImageView.setRawResourceId(R.raw.il_tier_premium);
                color = R.color.premium_purchase_button_yearly;
                break;
        }

        // The single colour resource chosen above tints the name, the button background, the price
        // text and the image background, so each part of the row matches the tier.
        mTierNameTextView.setTextColor(resources.getColor(color));
        // set background that has color + rounded rects
        ViewUtil.setBackgroundWithRoundedCorners4DP(mSelectTierView, resources.getColor(color));
        mPriceTextView.setTextColor(resources.getColor(color));
        // set background that has color + top left and bottom left rounded rects
        ViewUtil.setBackgroundWithSomeRoundedCorners(
                mTierImageView,
                resources.getColor(color),
                Utils.convertToPx(3f),
                true,
                false,
                false,
                true);
        // The row gets rounded corners with the same 3-unit radius used for the image's rounded
        // corners, so the two edges line up.
        ViewUtil.setBackgroundWithRoundedCorners(this, resources.getColor(com.obnevio.album.R.color.yxcommon_day_ffffff), Utils.convertToPx(3f));

        // hidden until a price is known
        mPriceTextView.setVisibility(View.GONE);
        // The button and its label are hidden as well, so the row offers no action until
        // setPriceText or refreshForOfflineMode runs.
        mSelectTierView.setVisibility(View.GONE);
        mSelectTierTextView.setVisibility(View.GONE);
    }

    /**
     * Account for the user having no connection.
     */
    public void refreshForOfflineMode(Context context) {
        // The price stays hidden and only the button text changes. The click listener is left as
        // it is, so the listener set through setOnPurchaseClickListener still fires.
        mPriceTextView.setVisibility(View.GONE);
        mSelectTierTextView.setText(context.getString(R.string.learn_more));
        mSelectTierView.setVisibility(View.VISIBLE);
        mSelectTierTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is attached to the whole button container rather than its text view, so a tap
     * anywhere on the button triggers it. Views must already be bound, or the call throws
     * NullPointerException.
     */
    public void setOnPurchaseClickListener(OnClickListener listener) {
        mSelectTierView.setOnClickListener(listener);
    }

    /**
     * context is unused here. The text is shown exactly as given, even if it is empty, and the
     * price and button become visible either way.
     */
    public final void setPriceText(Context context, String pricePerPeriodString) {
        mPriceTextView.setText(pricePerPeriodString);

        // show price and purchase button
        mPriceTextView.setVisibility(View.VISIBLE);
        mSelectTierView.setVisibility(View.VISIBLE);
        mSelectTierTextView.setVisibility(View.VISIBLE);
    }
}
