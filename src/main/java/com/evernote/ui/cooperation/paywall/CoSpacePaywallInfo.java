/*
 * Serializable description of one paywall screen: icon, title, subtitle and button-text resource
 * ids plus an offer code. Instances come only through the nested builder, because the constructor
 * is private. getCoSpacePaywallInfoByType uses that builder to assemble the fixed preset for each
 * CoSpacePaywallType. Being Serializable lets the object travel as an Intent extra to the paywall
 * activity.
 */
package com.evernote.ui.cooperation.paywall;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.everconnection.R;

import java.io.Serializable;

public class CoSpacePaywallInfo implements Serializable {

    @DrawableRes
    public int mPayWallIconRes;

    @StringRes
    public int mTitle;

    @StringRes
    public int mSubTitle;

    @StringRes
    public int mUpgradeBtnTxt;

    public String mOfferCode;

    private CoSpacePaywallInfo() {

    }

    /**
     * Each setter writes straight into one instance created in the constructor and returns the
     * builder for chaining. build returns that same instance rather than a copy, so setter calls
     * made after build still change the returned object.
     */
    public static class CoSpacePaywallInfoBuilder {

        public CoSpacePaywallInfo coSpacePaywallInfo;

        public CoSpacePaywallInfoBuilder() {
            coSpacePaywallInfo = new CoSpacePaywallInfo();
        }

        public CoSpacePaywallInfoBuilder setPayWallIconRes(@DrawableRes int iconRes) {
            coSpacePaywallInfo.mPayWallIconRes = iconRes;
            return this;
        }

        public CoSpacePaywallInfoBuilder setTitle(@StringRes int titleStringId) {
            coSpacePaywallInfo.mTitle = titleStringId;
            return this;
        }

        public CoSpacePaywallInfoBuilder setSubTitle(@StringRes int subTitleStringId) {
            coSpacePaywallInfo.mSubTitle = subTitleStringId;
            return this;
        }

        public CoSpacePaywallInfoBuilder setUpgradeBtnTxt(@StringRes int upgradeBtnTxtStringId) {
            coSpacePaywallInfo.mUpgradeBtnTxt = upgradeBtnTxtStringId;
            return this;
        }

        public CoSpacePaywallInfoBuilder setOfferCode(String offerCode) {
            coSpacePaywallInfo.mOfferCode = offerCode;
            return this;
        }

        public CoSpacePaywallInfo build() {
            return coSpacePaywallInfo;
        }
    }

    /**
     * Returns null for any type without a case, and callers must check; the paywall activity
     * finishes when it gets null. Both current enum values have presets. A null type throws
     * NullPointerException at the switch, since switching on a null enum does so.
     */
    public static CoSpacePaywallInfo getCoSpacePaywallInfoByType(CoSpacePaywallType type) {
        CoSpacePaywallInfo coSpacePaywallInfo = null;
        switch (type) {
            case PAY_WALL_TYPE_SPACE_COUNT:
                // The offer code set here is later handed to the upgrade screen when the user taps
                // the upgrade button.
                coSpacePaywallInfo = new CoSpacePaywallInfoBuilder()
                        .setPayWallIconRes(R.drawable.co_space_paywall_of_space_count)
                        .setTitle(R.string.co_space_pay_wall_space_count_title)
                        .setSubTitle(R.string.co_space_pay_wall_space_count_subtitle)
                        .setUpgradeBtnTxt(R.string.co_space_pay_wall_space_count_upgrade_txt)
                        .setOfferCode("cooperation_number_structures_limit")
                        .build();
                break;

            case PAY_WALL_TYPE_SHARED_SPACE_COUNT:
                coSpacePaywallInfo = new CoSpacePaywallInfoBuilder()
                        .setPayWallIconRes(R.drawable.co_space_paywall_of_space_shared_count)
                        .setTitle(R.string.co_space_pay_wall_space_shared_count_title)
                        .setSubTitle(R.string.co_space_pay_wall_space_shared_count_subtitle)
                        .setUpgradeBtnTxt(R.string.co_space_pay_wall_space_shared_count_upgrade_txt)
                        .setOfferCode("cooperation_number_share_limit")
                        .build();
                break;

            default:
                break;
        }

        return coSpacePaywallInfo;
    }
}
