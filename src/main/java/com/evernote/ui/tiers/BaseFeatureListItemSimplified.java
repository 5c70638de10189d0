/*
 * Fills a simplified feature row made of a description and a check mark view. The check mark's
 * visibility or text shows whether a service level includes the feature. Child views are bound in
 * onFinishInflate, so prepareToShowFeature only works after inflation. Rows below the feature's
 * minimum level are dimmed, device-count and quota rows show text in place of the mark, and a
 * highlighted feature is recolored with a tier color. The row's tag is set to the feature's
 * minimum service level.
 */
package com.evernote.ui.tiers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evernote.Preferences;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.tiers.Feature;
import com.evernote.tiers.ServiceLevelFeatureHelper;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

/**
 * Base view for a feature item in a list of features.
 * <p>
 * It has two parts:<br>
 * <ul>
 * <li> 1. Feature's description (that's a required information)</li>
 * <li> 2. Check mark and an additional text to inform that the feature is supported or not.</li>
 * </ul>
 */

public class BaseFeatureListItemSimplified extends LinearLayout {

    public TextView mDescription;
    public TextView mCheckMark;

    public BaseFeatureListItemSimplified(Context context) {
        super(context);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mDescription = findViewById(R.id.feature_description_text_view);
        mCheckMark = findViewById(R.id.feature_check_mark);
    }

    /**
     * Turns the check mark into a text label: it becomes visible, uses Roboto Medium, is sized in
     * pixels to match the description, and has its right and end margins cleared. setMarginEnd is
     * only called on the newer API levels that provide it.
     */
    public final void prepareCheckMarkAsText() {
        mCheckMark.setVisibility(View.VISIBLE);
        mCheckMark.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(getContext()));
        mCheckMark.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescription.getTextSize());
        MarginLayoutParams layoutParams = (MarginLayoutParams) mCheckMark.getLayoutParams();
        layoutParams.rightMargin = 0;
        if (SystemUtils.isJellyBeanMR1OrGreater()) {
            layoutParams.setMarginEnd(0);
        }
    }

    public void prepareToShowFeature(ServiceLevel serviceLevel, final Feature feature) {
        // Passes null for the highlighted feature and false for executedAlways.
        prepareToShowFeature(serviceLevel, feature, null, false);
    }

    public void prepareToShowFeature(@NonNull ServiceLevel serviceLevel, @NonNull final Feature feature, @Nullable final String highlightedFeature, boolean executedAlways) {
        Context context = getContext();

        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            final String uploadLimitString =
                    Preferences.CachedPreference.getAccountUploadLimitAsString(serviceLevel);
            mDescription.setText(context.getString(feature.featureDescriptionId, uploadLimitString));
        } else {
            mDescription.setText(context.getString(feature.featureDescriptionId));
        }

        // Levels are compared by their numeric values. For example, a level with value 3 against a
        // minimum of 2 is included, while 1 against 2 is not.
        boolean ascending = serviceLevel.getValue() >= feature.minServiceLevel.getValue();

        if (ascending) {
            mCheckMark.setVisibility(VISIBLE);
            mDescription.setTextColor(Color.BLACK);
        } else {
            // INVISIBLE, unlike GONE, keeps the check mark's space, so the description does not
            // shift between included and excluded rows.
            mCheckMark.setVisibility(INVISIBLE);
            mDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_b8));
        }

        // prepareCheckMarkAsText makes the view VISIBLE again, so these rows show their text even
        // when the level is below the minimum. BASIC gets the up-to-2 string and every other level
        // gets the unlimited string.
        if (Feature.featureClassesAreEqual(feature, "DEVICE_COUNT")) {
            prepareCheckMarkAsText();
            mCheckMark.setText(serviceLevel == ServiceLevel.BASIC ? R.string.up_to_2 : R.string.unlimited);

        } else if (Feature.featureClassesAreEqual(feature, "QUOTA_LEVEL")) {
            prepareCheckMarkAsText();
            mCheckMark.setText(Preferences.CachedPreference.getAccountUploadLimitAsString(serviceLevel));
        }

        // The highlight applies only when this is the highlighted feature and the level contains
        // it. Its color then overrides both text colors set above.
        if (Feature.featureClassesAreEqual(feature, highlightedFeature) && ServiceLevelFeatureHelper.serviceLevelContainsFeature(serviceLevel, feature.featureClass)) {
            @ColorInt
            int backgroundColor;

            // Upsells without tracks use the premium color unless executedAlways is set
            if (executedAlways || !TiersVisualChangesTest.showUpsellsNoTracks()) {
                backgroundColor = ServiceLevelFeatureHelper.getTierColor(serviceLevel);
            } else {
                backgroundColor = ServiceLevelFeatureHelper.getTierColor(ServiceLevel.PREMIUM);
            }
            mCheckMark.setTextColor(backgroundColor);
            mDescription.setTextColor(backgroundColor);
        }

        // getTag on this row then returns a ServiceLevel, the minimum level that the feature
        // requires.
        setTag(feature.minServiceLevel);

    }
}
