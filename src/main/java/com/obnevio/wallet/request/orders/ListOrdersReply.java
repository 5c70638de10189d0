/*
 * Carries a list of orders between Android components as a Parcelable. writeToParcel flattens the
 * list with each Order's own writer, and the Parcel constructor rebuilds it through Order.CREATOR.
 */
package com.obnevio.wallet.request.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Reply;

import java.util.List;

public class ListOrdersReply extends Reply implements Parcelable{

    public List<Order> orders;

    public ListOrdersReply(Parcel in) {
        // Reads the count and elements that writeTypedList wrote in writeToParcel, so a null list
        // comes back as null.
        orders = in.createTypedArrayList(Order.CREATOR);
    }

    public static final Creator<ListOrdersReply> CREATOR = new Creator<ListOrdersReply>() {
        @Override
        public ListOrdersReply createFromParcel(Parcel in) {
            return new ListOrdersReply(in);
        }

        @Override
        public ListOrdersReply[] newArray(int size) {
            return new ListOrdersReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(orders);
    }
}
