/*
 * Upsell banner factory for the over-quota case that supplies only an offer code. Its build()
 * creates no banner.
 */
package com.evernote.ui.widget;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;

public class QuotaReachedBannerFactory<T extends BetterFragmentActivity>
    extends UpsellBannerFactory<T> {

    public String mOfferCode;

    public final Plurr mPlurr;

    public QuotaReachedBannerFactory(T activity,
        EvernoteFragment fragment,
        ViewGroup parentView,
        boolean isUserHighestLevel,
        EvernoteBanner.OnDismissListener dismissListener,
        String offerCode
    ) {

        super(activity, fragment, parentView, isUserHighestLevel, dismissListener);
        // The offer code may be null; getOfferCode substitutes a fixed code in that case.
        mOfferCode = offerCode;
        // Looks up the Plurr component registered for this activity and keeps its Plurr instance.
        PlurrComponent cpnt = Components.INSTANCE.find(activity, PlurrComponent.class);
        mPlurr = cpnt.plurr();
    }

    @Override
    public String getOfferCode() {
        // Only null falls back to the fixed code; an empty offer code passes through as is. A
        // non-empty promo code then overrides either.
        String ret = mOfferCode == null ? "ctxt_overquota_banner_exceeded" : mOfferCode;
        String promoCode = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_quota");
        return TextUtils.isEmpty(promoCode) ? ret : promoCode;
    }

    @Nullable
    @Override
    public EvernoteBanner build() {
        // Always returns null.
        return null;
    }
}
