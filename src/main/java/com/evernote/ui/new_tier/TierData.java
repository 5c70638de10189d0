/*
 * Holds the payment type of the account's current subscription and passes it through a Parcel as
 * one string.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Tier information of the account's current subscription; currentPaymentType names the store the
 * current subscription was bought through, e.g. "ITUNES_IOS" or "ITUNES_MAC".
 */
@Keep
public class TierData implements Parcelable {

    public String currentPaymentType;

    public TierData(Parcel in) {
        // readString gives null when a null was written, so an unset payment type survives the
        // round trip.
        this.currentPaymentType = in.readString();
    }

    public static final Creator<TierData> CREATOR = new Creator<TierData>() {
        @Override
        public TierData createFromParcel(Parcel in) {
            return new TierData(in);
        }

        @Override
        public TierData[] newArray(int size) {
            return new TierData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written, so the constructor must read exactly one string to
        // match.
        dest.writeString(this.currentPaymentType);
    }
}
