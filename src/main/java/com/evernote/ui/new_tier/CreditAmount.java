/*
 * Holds one string per payment channel, wxpay and alipay, and moves them through a Parcel; callers
 * pass isWxPay to choose which of the two getCreadit returns and isCredited tests.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class CreditAmount implements Parcelable {

    public String wxpay;
    public String alipay;

    /**
     * Reads in the same order writeToParcel writes, wxpay then alipay; changing the order on one
     * side alone swaps the two values.
     */
    public CreditAmount(Parcel in) {
        wxpay  = in.readString();
        alipay = in.readString();
    }

    public static final Creator<CreditAmount> CREATOR = new Creator<CreditAmount>() {
        @Override
        public CreditAmount createFromParcel(Parcel in) {
            return new CreditAmount(in);
        }

        @Override
        public CreditAmount[] newArray(int size) {
            return new CreditAmount[size];
        }
    };

    public String getCreadit(final boolean isWxPay) {
        return isWxPay ? this.wxpay : this.alipay;
    }

    public boolean isCredited(final boolean isWxPay) {
        // Null and empty both count as not credited.
        return !TextUtils.isEmpty(isWxPay ? this.wxpay : this.alipay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wxpay);
        dest.writeString(this.alipay);
    }
}
