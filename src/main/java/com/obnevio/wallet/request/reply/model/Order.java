/*
 * Order record that crosses Android component boundaries as a Parcelable. The Parcel constructor
 * and writeToParcel form one wire format: both walk the same fields in the same order and store
 * enums as ints. CREATOR lets list readers such as ListOrdersReply rebuild each element.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevio.wallet.PayType;

import java.util.List;

public class Order implements Parcelable{
    public int orderId;
    public int userId;
    public int quantity;
    public String currency;                 //订单币种
    public int totalPrice;                  //订单总价
    public int chargedPrice;
    public long createdTime;
    public long modifiedTime;
    public OrderStatus status;
    public String orderNumber;
    public String externalOrderNumber;     //外部编号
    public int discountValue;               //折扣值
    public int discountSourceId;
    public int balanceChange;
    public int displayChange;
    public String displayCurrency;
    public PayType payType;
    public String title;
    public List<OrderDetail> orderDetails;

    public DiscountSource discountSource;  //订单的优惠类型
    public OrderType orderType;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read.
     */
    public Order(Parcel in) {
        orderId = in.readInt();
        userId = in.readInt();
        quantity = in.readInt();
        // The parcel order differs from the declaration order: both prices come before currency.
        totalPrice = in.readInt();
        chargedPrice = in.readInt();
        currency = in.readString();
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        // Each enum int is used as an index into values() by declaration order, so a number
        // outside that range throws ArrayIndexOutOfBoundsException.
        status = OrderStatus.values()[in.readInt()];
        orderNumber = in.readString();
        payType = PayType.values()[in.readInt()];
        externalOrderNumber = in.readString();
        discountValue = in.readInt();
        discountSource = DiscountSource.values()[in.readInt()];
        discountSourceId = in.readInt();
        title = in.readString();
        balanceChange = in.readInt();
        displayChange = in.readInt();
        displayCurrency = in.readString();
        orderType = OrderType.values()[in.readInt()];
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeInt(userId);
        dest.writeInt(quantity);
        dest.writeInt(totalPrice);
        dest.writeInt(chargedPrice);
        dest.writeString(currency);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeInt(status.status());
        dest.writeString(orderNumber);
        dest.writeInt(payType.payType());
        dest.writeString(externalOrderNumber);
        dest.writeInt(discountValue);
        dest.writeInt(discountSource.source());
        dest.writeInt(discountSourceId);
        dest.writeString(title);
        dest.writeInt(balanceChange);
        dest.writeInt(displayChange);
        dest.writeString(displayCurrency);
        dest.writeInt(orderType.type());
    }
}
