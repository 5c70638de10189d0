/*
 * Fills one row of a feature list. prepareToShowFeature first calls bindViews to look up the child
 * TextViews. It then writes the description, the optional icon glyph, the optional verbose
 * description and the optional new badge, and finally tints the text by service level through
 * setColorOnTextViews. Only the description view is used without a null check, so layouts may
 * leave out the icon, verbose and new views. For the QUOTA_LEVEL class, the cached account limits
 * for the given level are formatted into the description and verbose strings.
 */
package com.evernote.ui.tiers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Preferences;
import com.evernote.android.font.EvernoteFont;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.tiers.Feature;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

public class BaseFeatureListItem extends LinearLayout {

    public TextView mFeatureDescriptionTextView;
    public TextView mFeatureIconPuckTextView;
    public TextView mFeatureVerboseDescriptionTextView;
    public TextView mIsNew;

    /**
     * Converted to pixels once, when the class loads, and used as both the left and right padding
     * of every row this class prepares.
     */
    public static final int LEFT_RIGHT_PADDING_EXPANDED_MODE = Utils.convertToPx(26.0F);

    public BaseFeatureListItem(Context context) {
        super(context);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseFeatureListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The fields stay null until this runs. Any id not found in the current children also leaves
     * its field null, which the later null checks tolerate for every view but the description.
     */
    public final void bindViews() {
        mFeatureDescriptionTextView = findViewById(R.id.feature_description_text_view);
        mFeatureIconPuckTextView = findViewById(R.id.feature_icon_text_view);
        mFeatureVerboseDescriptionTextView = findViewById(R.id.feature_verbose_description_text_view);
        mIsNew = findViewById(R.id.feature_description_new);
    }

    public void prepareToShowFeature(ServiceLevel serviceLevel, final Feature feature, final String currentFeatureClass) {
        // Binding here means callers need not call bindViews themselves before showing a feature.
        bindViews();
        final Context context = getContext();

        // featureClass must be non-null or equals throws. QUOTA_LEVEL descriptions are format
        // strings that take the upload limit for the passed level.
        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            final String uploadLimitString =
                    Preferences.CachedPreference.getAccountUploadLimitAsString(serviceLevel);
            mFeatureDescriptionTextView.setText(context.getString(feature.featureDescriptionId, uploadLimitString));
        } else {
            mFeatureDescriptionTextView.setText(context.getString(feature.featureDescriptionId));
        }
        if (mFeatureIconPuckTextView != null) {
            mFeatureIconPuckTextView.setText(context.getString(feature.featureIconId));
        }
        // Background and padding are reset on each call, and the top and bottom padding are always
        // forced to zero.
        setBackgroundColor(context.getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
        setPadding(LEFT_RIGHT_PADDING_EXPANDED_MODE, 0, LEFT_RIGHT_PADDING_EXPANDED_MODE, 0);
        if (mFeatureVerboseDescriptionTextView != null) {
            // A verbose id of zero or less means there is no verbose text, so the view is set GONE
            // and takes no space.
            if (feature.verboseDescriptionId > 0) {
                if (feature.featureClass.equals("QUOTA_LEVEL")) {
                    final String accountNoteMaxSizeString =
                            Preferences.CachedPreference.getAccountNoteMaxSizeAsString(serviceLevel);
                    mFeatureVerboseDescriptionTextView.setText(context.getString(feature.verboseDescriptionId,
                            accountNoteMaxSizeString));
                } else {
                    mFeatureVerboseDescriptionTextView.setText(context.getString(feature.verboseDescriptionId));
                }
                // This color is fixed and is not changed later by setColorOnTextViews, so the
                // verbose text looks the same on every tier.
                mFeatureVerboseDescriptionTextView.setTextColor(
                        context.getResources().getColor(R.color.black_54_alpha));
                mFeatureVerboseDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mFeatureVerboseDescriptionTextView.setVisibility(View.GONE);
            }
        }

        if (mIsNew != null) {
            if (feature.mIsNew) {
                mIsNew.setVisibility(VISIBLE);
            } else {
                mIsNew.setVisibility(GONE);
            }
        }
        // Only these four levels recolor the text, and each one pairs the same off color with its
        // own on color. Any other level leaves the text colors as they were before this call.
        switch (serviceLevel) {
            case BASIC:
                setColorOnTextViews(context, feature, currentFeatureClass, R.color.black_87_alpha, R.color.basic_tier_black);
                break;
            case PLUS:
                setColorOnTextViews(context, feature, currentFeatureClass, R.color.black_87_alpha, R.color.plus_tier_blue);
                break;
            case PREMIUM:
                setColorOnTextViews(context, feature, currentFeatureClass, R.color.black_87_alpha, R.color.premium_tier_green);
                break;
            case PRO:
                setColorOnTextViews(context, feature, currentFeatureClass, R.color.black_87_alpha, R.color.pro_tier_ship_gray);
                break;
            default:
                break;
        }
    }

    /**
     * The description takes colorIdOn only when the feature's class matches currentFeatureClass,
     * and colorIdOff otherwise. The icon glyph always takes colorIdOn and the PUCK typeface, so it
     * shows the tier color whether or not the row is the current one.
     */
    public final void setColorOnTextViews(Context context, Feature feature, String currentFeatureClass, int colorIdOff, int colorIdOn) {
        if (Feature.featureClassesAreEqual(feature, currentFeatureClass)) {
            mFeatureDescriptionTextView.setTextColor(context.getResources().getColor(colorIdOn));
        } else {
            mFeatureDescriptionTextView.setTextColor(context.getResources().getColor(colorIdOff));
        }
        if (mFeatureIconPuckTextView != null) {
            mFeatureIconPuckTextView.setTextColor(context.getResources().getColor(colorIdOn));
            mFeatureIconPuckTextView.setTypeface(EvernoteFont.PUCK.getTypeface(context));
        }
    }
}
