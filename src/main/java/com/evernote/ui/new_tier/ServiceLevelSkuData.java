/*
 * Carries one flag, selectable, through a Parcel as a single byte, for example nested inside
 * ServiceLevelSkuListModel.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Sku information of one service level; selectable tells whether that level can be bought.
 */
@Keep
public class ServiceLevelSkuData implements Parcelable {

    public boolean selectable;

    public ServiceLevelSkuData(Parcel in) {
        // Any nonzero byte reads as true. writeToParcel only ever writes 1 for true or 0 for
        // false.
        this.selectable = in.readByte() != 0;
    }

    /**
     * Parcelable needs this so that readParcelable can rebuild the object.
     */
    public static final Creator<ServiceLevelSkuData> CREATOR = new Creator<ServiceLevelSkuData>() {
        @Override
        public ServiceLevelSkuData createFromParcel(Parcel in) {
            return new ServiceLevelSkuData(in);
        }

        @Override
        public ServiceLevelSkuData[] newArray(int size) {
            return new ServiceLevelSkuData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.selectable ? (byte) 1 : (byte) 0);
    }
}
