/*
 * Bundles a TierData and a ServiceLevelSkuListModel, moved together through a Parcel, and answers
 * questions about them. Checks on the current payment type read tierData, while purchasability and
 * per-level SKU lookups read skuData. Each check returns false or null instead of failing when its
 * source is null.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.edam.type.ServiceLevel;

/*
  实体类:
  1.tierData: 各层级相关的价格信息
  2.skuData: selectable 字段标记是否支持购买该层级的服务
 */
@Keep
public class PaymentInfoModel implements Parcelable {

    public TierData                   tierData;
    public ServiceLevelSkuListModel skuData;

    /**
     * tierData is read before skuData to mirror writeToParcel.
     */
    public PaymentInfoModel(Parcel in) {
        this.tierData = in.readParcelable(TierData.class.getClassLoader());
        this.skuData = in.readParcelable(ServiceLevelSkuListModel.class.getClassLoader());
    }

    public static final Creator<PaymentInfoModel> CREATOR = new Creator<PaymentInfoModel>() {
        @Override
        public PaymentInfoModel createFromParcel(Parcel in) {
            return new PaymentInfoModel(in);
        }

        @Override
        public PaymentInfoModel[] newArray(int size) {
            return new PaymentInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.tierData, flags);
        dest.writeParcelable(this.skuData, flags);
    }

    public boolean isFromITunesIOS() {
        if (this.tierData == null) {
            return false;
        }

        // Exact, case-sensitive match of currentPaymentType against a fixed type string; a null
        // payment type gives false.
        return TextUtils.equals(this.tierData.currentPaymentType, "ITUNES_IOS");
    }

    public boolean isFromITunesMAC() {
        if (this.tierData == null) {
            return false;
        }

        return TextUtils.equals(this.tierData.currentPaymentType, "ITUNES_MAC");
    }

    /**
     * serviceLevel must be non-null, since switching on a null enum throws NullPointerException.
     * Only PLUS, PREMIUM and PRO are looked up; any other level, or a missing entry for the level,
     * returns false.
     */
    public boolean isSelectableAccordingToLevel(final ServiceLevel serviceLevel) {
        if (this.skuData == null) {
            return false;
        }

        boolean ret = false;
        switch (serviceLevel) {
            case PLUS:
                if (this.skuData.plus != null) {
                    ret = this.skuData.plus.selectable;
                }
                break;
            case PREMIUM:
                if (this.skuData.premium != null) {
                    ret = this.skuData.premium.selectable;
                }
                break;
            case PRO:
                if (this.skuData.pro != null) {
                    ret = this.skuData.pro.selectable;
                }
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Delegates to skuData's own lookup and returns null when skuData is absent, so callers must
     * null-check the result.
     */
    public ServiceLevelSkuData getServiceLevelSkuData(final ServiceLevel level) {
        if (this.skuData != null) {
            return this.skuData.getServiceLevelSkuData(level);
        }

        return null;
    }

    public TierData getTierData() {
        return this.tierData;
    }
}
