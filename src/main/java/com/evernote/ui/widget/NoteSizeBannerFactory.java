/*
 * Customises the upsell banner for a note over its size limit by supplying its offer code, title,
 * description and image on top of the banner UpsellBannerFactory builds.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;

public class NoteSizeBannerFactory<T extends BetterFragmentActivity>
    extends UpsellBannerFactory<T> {

    public NoteSizeBannerFactory(T activity,
        EvernoteFragment fragment,
        ViewGroup parentView,
        boolean isUserHighestLevel
    ) {

        super(activity, fragment, parentView, isUserHighestLevel);
    }

    @Override
    public String getOfferCode() {
        String promoCode = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_note_size");
        // A non-empty promo code from the discount manager takes precedence over this banner's
        // fixed offer code.
        return TextUtils.isEmpty(promoCode) ? "ctxt_notesize_banner_exceeded" : promoCode;
    }

    @Nullable
    @Override
    public EvernoteBanner build() {
        // The banner from super.build() is used directly, so it must be non-null at this point.
        EvernoteBanner banner = super.build();
        Resources res = mActivity.getResources();
        banner.setTitle(res.getString(R.string.note_size_reached_title_upsell));
        // Highest-level users get the already-premium text and keep the default button gravity.
        // All other users get the detailed text with centred lower buttons.
        if (mIsUserHighestLevel) {
            banner.setDescription(res.getString(R.string.note_size_reached_body_already_premium));
        } else {
            banner.setDescription(res.getString(R.string.note_size_exceeded_detailed));
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }
        banner.setImage(R.drawable.vd_note_over_limit);

        return banner;
    }
}
