/*
 * Carries one channel's incentive offer as plain fields, mostly strings, and moves them through a
 * Parcel. The constructor and writeToParcel must handle the fields in the same order, and
 * getBonusPeriodAmount joins periodAmount and periodUnit into a short display string.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.util.LocaleUtil;

@Keep
public class IncentiveModel implements Parcelable {

    public String incentiveType;         //当前优惠的类型: SAVINGS, TRIAL 和 BONUS
    public String renewalDate;
    public String discountedValue;       //折扣比例 例如8.8折 discountedValue = 8.8
    public String percentSaved;          //优惠的金额比例 例如 40%
    public String amountSaved;           //优惠的金额
    public String discountedPrice;        //优惠的价格 费用
    public String discountedPriceAsMonthly; //优惠价格按照月均费用
    public String totalPrice;          //服务器返回的总量, 货币
    public String promotionName;       //优惠活动的描述

    /**
     * Zero, the int default, means no period, and getBonusPeriodAmount then returns an empty
     * string.
     */
    public int    periodAmount;
    public String periodUnit;
    public String bonus;
    public String bonusOriginalPrice;

    /**
     * Reads thirteen values in exactly the order writeToParcel writes them, with periodAmount as
     * the one int among the strings; moving or adding a field on one side only shifts every later
     * value.
     */
    public IncentiveModel(Parcel in) {
        this.incentiveType = in.readString();
        this.renewalDate = in.readString();
        this.discountedValue = in.readString();
        this.percentSaved = in.readString();
        this.amountSaved = in.readString();
        this.discountedPrice = in.readString();
        this.discountedPriceAsMonthly = in.readString();
        this.totalPrice = in.readString();
        this.promotionName = in.readString();
        this.periodAmount = in.readInt();
        this.periodUnit = in.readString();
        this.bonus = in.readString();
        this.bonusOriginalPrice = in.readString();
    }

    public static final Creator<IncentiveModel> CREATOR = new Creator<IncentiveModel>() {
        @Override
        public IncentiveModel createFromParcel(Parcel in) {
            return new IncentiveModel(in);
        }

        @Override
        public IncentiveModel[] newArray(int size) {
            return new IncentiveModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.incentiveType);
        dest.writeString(this.renewalDate);
        dest.writeString(this.discountedValue);
        dest.writeString(this.percentSaved);
        dest.writeString(this.amountSaved);
        dest.writeString(this.discountedPrice);
        dest.writeString(this.discountedPriceAsMonthly);
        dest.writeString(this.totalPrice);
        dest.writeString(this.promotionName);
        dest.writeInt(this.periodAmount);
        dest.writeString(this.periodUnit);
        dest.writeString(this.bonus);
        dest.writeString(this.bonusOriginalPrice);

    }

    public String getBonusPeriodAmount() {
        // A zero amount or a missing unit gives an empty string, which
        // IncentiveListModel.getBonusPeriodDesc treats as no text.
        if (this.periodAmount == 0 || TextUtils.isEmpty(this.periodUnit)) {
            return "";
        } else {
            // No space is inserted when LocaleUtil reports a simplified Chinese locale, so 3 and
            // "个月" give "3个月", while elsewhere 3 and "months" give "3 months".
            return this.periodAmount + (LocaleUtil.isLocaleSimplifiedChinese() ? "" : " ") + this.periodUnit;
        }
    }
}
