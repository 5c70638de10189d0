/*
 * Makes a SparseBooleanArray parcelable by writing its entry count followed by each key and value,
 * then rebuilding it entry by entry through CREATOR.
 */
package com.commonsware;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * A SparseBooleanArray that is Parcelable
 */
public class ParcelableSparseBooleanArray extends SparseBooleanArray
        implements Parcelable {

    public static final Creator<ParcelableSparseBooleanArray> CREATOR =
            new Creator<ParcelableSparseBooleanArray>() {
                public ParcelableSparseBooleanArray createFromParcel(Parcel in) {
                    return(new ParcelableSparseBooleanArray(in));
                }

                public ParcelableSparseBooleanArray[] newArray(int size) {
                    return(new ParcelableSparseBooleanArray[size]);
                }
            };

    public ParcelableSparseBooleanArray() {
        super();
    }

    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Layout is the count, then key and value pairs in index order, and the Parcel constructor
     * reads them back in that same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(size());

        for (int i = 0; i < size(); i++) {
            out.writeInt(keyAt(i));
            // writeValue boxes the boolean into a Boolean written with a type tag, which is why
            // the reader casts the result back to Boolean.
            out.writeValue(valueAt(i));
        }
    }

    public ParcelableSparseBooleanArray(Parcel in) {
        super();

        int count = in.readInt();

        for (int i = 0; i < count; i++) {
            // The cast Boolean is unboxed by put; for example, a parcel holding count 2 yields two
            // put calls.
            put(in.readInt(), (Boolean) in.readValue(null));
        }
    }
}
