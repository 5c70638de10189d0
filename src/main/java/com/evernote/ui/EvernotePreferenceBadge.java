/*
 * Describes a small marker shown next to a settings row: subclasses supply the layout to inflate,
 * the id of its text view, the text, and optionally a click handler, and EvernotePreference calls
 * them in that order while it builds the row. UpsellBadge is a ready-made badge that shows an
 * upgrade label and, when clicked, starts the upgrade flow through the owning activity.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evernote.edam.type.ServiceLevel;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;

/**
 * Defines an abstract badge (little marker next to settings items)
 * for use in EvernotePreference
 */
public abstract class EvernotePreferenceBadge {

    // implement these three methods:
    public abstract EvernotePreferenceActivity getActivity();
    public abstract int getBadgeResId();
    public abstract int getBadgeTextViewId();

    // This method should populate the text in the badge
    public abstract void populateBadgeText(TextView textView);

    /**
     * Returning null means the row adds no click handler to the badge.
     */
    public View.OnClickListener getOnClickListener() {
        return null;
    }

    // This method is called when the badge view is created
    public void onBadgeCreated(View view) { }

    public static abstract class UpsellBadge extends EvernotePreferenceBadge {

        public ServiceLevel mTargetServiceLevel;
        public String mOfferCode;
        public String mFeature;

        public UpsellBadge(ServiceLevel targetServiceLevel,
                           String offerCode,
                           String feature) {
            mTargetServiceLevel = targetServiceLevel;
            mOfferCode = offerCode;
            mFeature = feature;
        }

        @Override
        public int getBadgeResId() {
            return R.layout.preference_upgrade_badge;
        }

        @Override
        public int getBadgeTextViewId() {
            return R.id.pref_badge_textview;
        }

        @Override
        public void populateBadgeText(TextView textView) {
            if (textView != null) {
                // Defaults to the plain upgrade string, and only the OFFLINE feature can replace
                // it with a discount text, when the discount manager returns a non-empty one.
                String badgeText = getActivity().getString(R.string.upgrade);

                if ("OFFLINE".equals(mFeature)) {
                    String newText = PayWallDiscountManager.INSTANCE.getDiscountText(
                            "paywall_discount_offline_notebook");
                    if (!TextUtils.isEmpty(newText)) {
                        badgeText = newText;
                    }
                }
                textView.setText(badgeText);
            }
        }

        @Override
        public View.OnClickListener getOnClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EvernotePreferenceActivity callingActivity =
                            UpsellBadge.this.getActivity();
                    // A null activity means the click is ignored.
                    if (callingActivity != null) {
                        if ("OFFLINE".equals(mFeature)) {
                            String newPromoCode = PayWallDiscountManager.INSTANCE.getPromoCode(
                                    "paywall_discount_offline_notebook");
                            // A non-empty promo code overwrites the target level with PREMIUM and
                            // the offer code with the promo code. These fields stay changed, so
                            // later clicks use the new values even if the promo code is gone by
                            // then.
                            if (!TextUtils.isEmpty(newPromoCode)) {
                                mTargetServiceLevel = ServiceLevel.PREMIUM;
                                mOfferCode = newPromoCode;
                            }
                        }

                        callingActivity.startUpgradeActivity(
                                mTargetServiceLevel,
                                mOfferCode,
                                mFeature);
                    }
                }
            };
        }

    }
}
