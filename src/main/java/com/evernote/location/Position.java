/*
 * Immutable geographic point, built from an Android Location, from EDAM note attributes or from a
 * Parcel, and written to ContentValues or a Parcel. An explicit set flag separates the unset EMPTY
 * from a real point at 0,0. Altitude is a nullable Double, so a missing altitude differs from
 * zero. Equality covers the flag, both coordinates and the altitude.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.edam.type.NoteAttributes;
import com.evernote.util.Objects;

/**
 * A point on the earth: latitude and longitude, with an optional altitude. EMPTY stands for no
 * position; callers never hold null.
 */
public class Position implements Parcelable {

    public static final Position EMPTY = new Position();

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        public Position createFromParcel(Parcel source) {
            // The leading int is the set flag from writeToParcel; 0 means nothing else follows.
            if (source.readInt() == 0) {
                return EMPTY;
            }
            double latitude = source.readDouble();
            double longitude = source.readDouble();
            // A second flag tells whether an altitude double follows; the reads run in the order
            // writeToParcel wrote them.
            Double altitude = source.readInt() == 0 ? null : source.readDouble();
            return new Position(latitude, longitude, altitude);
        }

        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    /**
     * A null location gives EMPTY; the altitude is kept only when the location has one.
     */
    @NonNull
    public static Position fromLocation(@Nullable Location location) {
        if (location == null) {
            return EMPTY;
        }
        // hasAltitude false gives a null altitude rather than 0.
        return new Position(location.getLatitude(), location.getLongitude(),
                location.hasAltitude() ? location.getAltitude() : null);
    }

    /**
     * Needs both latitude and longitude; a point of exactly 0,0 counts as unset, as in the sync
     * code.
     */
    @NonNull
    public static Position fromEdam(@Nullable NoteAttributes attributes) {
        if (attributes == null || !attributes.isSetLatitude() || !attributes.isSetLongitude()) {
            return EMPTY;
        }
        // Only the exact pair counts as unset; a point on one axis, such as 0,10, is kept.
        if (attributes.getLatitude() == 0.0 && attributes.getLongitude() == 0.0) {
            return EMPTY;
        }
        return new Position(attributes.getLatitude(), attributes.getLongitude(),
                attributes.isSetAltitude() ? attributes.getAltitude() : null);
    }

    /**
     * False only for EMPTY, since both public constructors set it true.
     */
    private final boolean mSet;
    private final double mLatitude;
    private final double mLongitude;
    private final Double mAltitude;

    /**
     * Private, so in this class only EMPTY is unset, and the parcel creator returns that same
     * instance.
     */
    private Position() {
        mSet = false;
        mLatitude = 0.0;
        mLongitude = 0.0;
        mAltitude = null;
    }

    public Position(double latitude, double longitude) {
        this(latitude, longitude, null);
    }

    /**
     * Values are taken as given with no range check, so 0,0 built here is set, unlike in fromEdam.
     */
    public Position(double latitude, double longitude, @Nullable Double altitude) {
        mSet = true;
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
    }

    public boolean isSet() {
        return mSet;
    }

    public double latitude() {
        return mLatitude;
    }

    public double longitude() {
        return mLongitude;
    }

    @Nullable
    public Double altitude() {
        return mAltitude;
    }

    /**
     * Puts latitude, longitude and altitude into the note row. With putNulls, columns that this
     * position has no value for are written as null (EMPTY clears all three); without it they are
     * left out.
     */
    public void fillIn(@NonNull ContentValues values, boolean putNulls) {
        // Latitude and longitude are written or cleared together, so this never fills one without
        // the other.
        if (mSet) {
            values.put("latitude", mLatitude);
            values.put("longitude", mLongitude);
        } else if (putNulls) {
            values.putNull("latitude");
            values.putNull("longitude");
        }
        // Altitude is handled on its own: a set position without altitude clears that column when
        // putNulls is true.
        if (mAltitude != null) {
            values.put("altitude", mAltitude);
        } else if (putNulls) {
            values.putNull("altitude");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Position)) {
            return false;
        }
        Position other = (Position) o;
        // Double.compare counts NaN equal to NaN and tells 0.0 from -0.0.
        return mSet == other.mSet
                && Double.compare(mLatitude, other.mLatitude) == 0
                && Double.compare(mLongitude, other.mLongitude) == 0
                && Objects.equals(mAltitude, other.mAltitude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSet, mLatitude, mLongitude, mAltitude);
    }

    @Override
    public String toString() {
        return mSet ? "Position{" + mLatitude + ", " + mLongitude + ", " + mAltitude + "}" : "Position{EMPTY}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: set flag, then latitude, longitude, an altitude flag, and the altitude only when
        // present; CREATOR reads in the same order.
        dest.writeInt(mSet ? 1 : 0);
        if (mSet) {
            dest.writeDouble(mLatitude);
            dest.writeDouble(mLongitude);
            dest.writeInt(mAltitude == null ? 0 : 1);
            if (mAltitude != null) {
                dest.writeDouble(mAltitude);
            }
        }
    }
}
