/*
 * Line item of an order, passed between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel read and write the same thirteen fields in the same sequence. CREATOR builds
 * instances from a Parcel and sized arrays for them.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevio.wallet.PayType;

public class OrderDetail implements Parcelable{

    public int orderDetailsId;
    public int orderId;
    public int productId;
    public String productName;              //商品名字
    public String productCode;              //商品code
    public int unitPrice;                   //商品单价
    public int quantity;
    public int totalPrice;                  //总价
    public int chargedPrice;
    public int userId;
    public long createdTime;
    public long modifiedTime;
    public OrderStatus status;
    public String orderNumber;
    public PayType payType;

    /**
     * Field order must stay identical to writeToParcel. The parcel holds no field names, so a
     * mismatch makes every later read pick up another field's bytes.
     */
    public OrderDetail(Parcel in) {
        orderDetailsId = in.readInt();
        orderId = in.readInt();
        productId = in.readInt();
        productName = in.readString();
        productCode = in.readString();
        unitPrice = in.readInt();
        quantity = in.readInt();
        totalPrice = in.readInt();
        chargedPrice = in.readInt();
        userId = in.readInt();
        // The timestamps are the only long values here, and reading one as an int would misalign
        // the rest.
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        orderNumber = in.readString();
    }

    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderDetailsId);
        dest.writeInt(orderId);
        dest.writeInt(productId);
        dest.writeString(productName);
        dest.writeString(productCode);
        dest.writeInt(unitPrice);
        dest.writeInt(quantity);
        dest.writeInt(totalPrice);
        dest.writeInt(chargedPrice);
        dest.writeInt(userId);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeString(orderNumber);
    }
}
