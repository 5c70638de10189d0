/*
 * Builds an upsell banner exactly as UpsellBannerFactory does, but reports its own offer code for
 * the case of exceeded material.
 */
package com.evernote.ui.widget;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;

public class MaterialLimitBannerFactory<T extends BetterFragmentActivity> extends UpsellBannerFactory<T> {

    public MaterialLimitBannerFactory(T activity, EvernoteFragment fragment, ViewGroup container, boolean containerOwnBanner) {
        super(activity, fragment, container, containerOwnBanner);
    }

    @Nullable
    @Override
    public EvernoteBanner build() {
        // Delegates unchanged; this class differs from its parent only in getOfferCode.
        return super.build();
    }

    @Override
    public String getOfferCode() {
        return "ctxt_material_banner_exceeded";
    }
}
