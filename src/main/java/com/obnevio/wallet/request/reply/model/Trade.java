/*
 * Parcelable record of one trade with its conversion status and times. The Parcel constructor
 * reads the seven fields in the order writeToParcel writes them, and CREATOR rebuilds instances on
 * the receiving side.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Trade implements Parcelable{

    public String tradeNumber;
    public int convertStatus;
    public String convertStatusTitle;
    public long createTime;
    public long convertTime;
    public String title;
    public String noteGuid;

    /**
     * Strings and longs are interleaved, so each read must use the same type as its matching write
     * or the remaining fields shift.
     */
    public Trade(Parcel in) {
        tradeNumber = in.readString();
        convertStatus = in.readInt();
        convertStatusTitle = in.readString();
        createTime = in.readLong();
        convertTime = in.readLong();
        title = in.readString();
        noteGuid = in.readString();
    }

    public static final Creator<Trade> CREATOR = new Creator<Trade>() {
        @Override
        public Trade createFromParcel(Parcel in) {
            return new Trade(in);
        }

        @Override
        public Trade[] newArray(int size) {
            return new Trade[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeNumber);
        dest.writeInt(convertStatus);
        dest.writeString(convertStatusTitle);
        dest.writeLong(createTime);
        dest.writeLong(convertTime);
        dest.writeString(title);
        dest.writeString(noteGuid);
    }
}
