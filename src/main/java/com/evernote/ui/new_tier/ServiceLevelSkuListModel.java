/*
 * Groups the sku data of the three paid levels and sends it through a Parcel as three nested
 * parcelables in a fixed order. getServiceLevelSkuData maps a ServiceLevel to the matching field.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.evernote.edam.type.ServiceLevel;

/**
 * Sku information per purchasable service level (plus, premium, pro).
 */
@Keep
public class ServiceLevelSkuListModel implements Parcelable {

    /**
     * Any of the three may be null. writeParcelable records a null, and readParcelable returns it
     * as null.
     */
    public ServiceLevelSkuData plus;
    public ServiceLevelSkuData premium;
    public ServiceLevelSkuData pro;

    /**
     * Reads plus, premium then pro, the same order writeToParcel writes them.
     */
    public ServiceLevelSkuListModel(Parcel in) {
        // The class loader of ServiceLevelSkuData is passed so that the nested CREATOR can be
        // found.
        this.plus = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
        this.premium = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
        this.pro = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
    }

    public static final Creator<ServiceLevelSkuListModel> CREATOR = new Creator<ServiceLevelSkuListModel>() {
        @Override
        public ServiceLevelSkuListModel createFromParcel(Parcel in) {
            return new ServiceLevelSkuListModel(in);
        }

        @Override
        public ServiceLevelSkuListModel[] newArray(int size) {
            return new ServiceLevelSkuListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the constructor would read plus's data into
        // premium, and so on down the list.
        dest.writeParcelable(this.plus, flags);
        dest.writeParcelable(this.premium, flags);
        dest.writeParcelable(this.pro, flags);
    }

    /**
     * The entry of the given level; null for a null level and for levels without skus.
     */
    public ServiceLevelSkuData getServiceLevelSkuData(final ServiceLevel level) {
        if (level == null) {
            return null;
        }
        // For example, PREMIUM returns premium. Any level outside these three reaches default and
        // gets null, just like an entry that was never set.
        switch (level) {
            case PLUS:
                return this.plus;
            case PREMIUM:
                return this.premium;
            case PRO:
                return this.pro;
            default:
                return null;
        }
    }
}
