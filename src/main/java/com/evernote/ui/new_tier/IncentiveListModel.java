/*
 * Keeps one IncentiveModel per payment channel, alipay and wxpay, and turns them into display
 * strings. Most getters take or imply a channel, check that its model exists and the wanted field
 * is non-empty, and otherwise return an empty string, so callers never get null text.
 * getBestDiscountPair parses each channel's discountedValue through parseFloatWrapper and picks
 * the channel with the smaller number. The object is rebuilt from a Parcel by reading the two
 * models in the order writeToParcel writes them.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;

import com.evernote.android.arch.log.compat.Logger;

@Keep
public class IncentiveListModel implements Parcelable {

    private static final Logger LOGGER = Logger.getLogger(IncentiveListModel.class);

    /**
     * Matched against IncentiveModel.incentiveType with TextUtils.equals, so the match is exact
     * and case-sensitive.
     */
    private static final String INCENTIVE_TYPE_SAVINGS = "SAVINGS";
    private static final String INCENTIVE_TYPE_TRIAL   = "TRIAL";
    private static final String INCENTIVE_TYPE_BONUS   = "BONUS";

    public IncentiveModel alipay;
    public IncentiveModel wxpay;

    /**
     * Order must mirror writeToParcel: alipay first, then wxpay; either can come back null if it
     * was null when written.
     */
    public IncentiveListModel(Parcel in) {
        this.alipay = in.readParcelable(IncentiveModel.class.getClassLoader());
        this.wxpay = in.readParcelable(IncentiveModel.class.getClassLoader());
    }

    public static final Creator<IncentiveListModel> CREATOR = new Creator<IncentiveListModel>() {
        @Override
        public IncentiveListModel createFromParcel(Parcel in) {
            return new IncentiveListModel(in);
        }

        @Override
        public IncentiveListModel[] newArray(int size) {
            return new IncentiveListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.alipay, flags);
        dest.writeParcelable(this.wxpay, flags);
    }

    public String getDiscountedValue(final boolean isWxPay) {
        return isWxPay ? getWxPayDiscountedValue() : getAliPayDiscountedValue();
    }

    public String getWxPayDiscountedValue() {
        if (this.wxpay != null && !TextUtils.isEmpty(this.wxpay.discountedValue)) {
            return this.wxpay.discountedValue;
        }

        return "";
    }

    public String getAliPayDiscountedValue() {
        if (this.alipay != null && !TextUtils.isEmpty(this.alipay.discountedValue)) {
            return this.alipay.discountedValue;
        }

        return "";
    }

    public String getWxPayPromotionName() {
        if (this.wxpay != null && !TextUtils.isEmpty(this.wxpay.promotionName)) {
            return this.wxpay.promotionName;
        }

        return "";
    }

    public String getWxPayDiscountedPriceAsMonthly() {
        if (this.wxpay != null && !TextUtils.isEmpty(this.wxpay.discountedPriceAsMonthly)) {
            return this.wxpay.discountedPriceAsMonthly;
        }

        return "";
    }

    //get bonus data
    public String getBonus(final boolean isWxPay) {
        // Returns the channel's bonus whatever its incentiveType is; getBonusPeriodDesc is the
        // method that checks for the BONUS type.
        if (isWxPay) {
            if (this.wxpay != null && !TextUtils.isEmpty(this.wxpay.bonus)) {
                return this.wxpay.bonus;
            }
        } else {
            if (this.alipay != null && !TextUtils.isEmpty(this.alipay.bonus)) {
                return this.alipay.bonus;
            }
        }

        return "";
    }

    /**
     * data must be non-null because its field is read directly; a null incentiveType gives false.
     */
    public boolean isIncentiveTypeSavings(final IncentiveModel data) {
        return TextUtils.equals(data.incentiveType, INCENTIVE_TYPE_SAVINGS);
    }

    public boolean isIncentiveTypeTrial(final IncentiveModel data) {
        return TextUtils.equals(data.incentiveType, INCENTIVE_TYPE_TRIAL);
    }

    public boolean isIncentiveTypeBonus(final IncentiveModel data) {
        return TextUtils.equals(data.incentiveType, INCENTIVE_TYPE_BONUS);
    }

    public String getAliPayDiscountedPriceAsMonthly() {
        if (this.alipay != null && !TextUtils.isEmpty(this.alipay.discountedPriceAsMonthly)) {
            return this.alipay.discountedPriceAsMonthly;
        }

        return "";
    }

    //获取优惠活动名称
    public String getAliPayPromotionName() {
        if (this.alipay != null && !TextUtils.isEmpty(this.alipay.promotionName)) {
            return this.alipay.promotionName;
        }

        return "";
    }

    //从中找出折扣比例大的 (discountedValue 较小的)
    public Pair<Float, String> getBestDiscountPair() {
        // A channel takes part only when both discountedValue and promotionName are non-empty, and
        // with no such channel the result is null. When both take part the smaller number wins:
        // alipay 8.8 and wxpay 9.5 give alipay's pair (8.8, its promotionName), and a tie also
        // goes to alipay because Float.compare must be greater than zero to pick wxpay.
        Pair<Float, String> aliPayPair = null;
        Pair<Float, String> wxPayPair = null;
        if (this.alipay != null && !TextUtils.isEmpty(this.alipay.discountedValue) &&
                !TextUtils.isEmpty(this.alipay.promotionName)) {
            aliPayPair = new Pair<>(parseFloatWrapper(this.alipay.discountedValue),
                    this.alipay.promotionName);
        }

        if (this.wxpay != null && !TextUtils.isEmpty(this.wxpay.discountedValue) &&
                !TextUtils.isEmpty(this.wxpay.promotionName)) {
            wxPayPair = new Pair<>(parseFloatWrapper(this.wxpay.discountedValue),
                    this.wxpay.promotionName);
        }

        if (aliPayPair != null && wxPayPair != null) {
            return Float.compare(aliPayPair.first, wxPayPair.first) > 0 ? wxPayPair : aliPayPair;
        } else {
            return aliPayPair != null ? aliPayPair : wxPayPair;
        }

    }

    //解析失败时返回10
    private Float parseFloatWrapper(final String data) {
        // An unparsable value such as "abc" becomes 10.0 and so, in getBestDiscountPair, loses to
        // any parsed value below 10.
        float ret = 10.000f;

        try {
            ret = Float.parseFloat(data);
        } catch (Exception e) {
            // The failure is logged and swallowed, so the caller still receives a usable number.
            LOGGER.error("::parseFloatWrapper got an exception when parse " + data);
        }

        return ret;
    }

    public String getBonusPeriodDesc(final boolean isWxPay) {
        // Only a channel whose incentiveType is BONUS yields text; any other type, or a missing
        // model, returns an empty string before the period is built.
        boolean state = isWxPay ? (this.wxpay != null && isIncentiveTypeBonus(this.wxpay))
                : (this.alipay != null && isIncentiveTypeBonus(this.alipay));
        if (!state) {
            return "";
        }

        if (isWxPay) {
            if (this.wxpay != null) {
                // Period text comes from IncentiveModel.getBonusPeriodAmount, e.g. periodAmount 3
                // and periodUnit "months" give "3 months"; an empty result falls through to the
                // empty string.
                final String bonusDesc = this.wxpay.getBonusPeriodAmount();
                if (!TextUtils.isEmpty(bonusDesc)) {
                    return bonusDesc;
                }
            }
        } else {
            if (this.alipay != null) {
                final String bonusDesc = this.alipay.getBonusPeriodAmount();
                if (!TextUtils.isEmpty(bonusDesc)) {
                    return bonusDesc;
                }
            }
        }

        return "";
    }
}
