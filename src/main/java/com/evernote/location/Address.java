/*
 * Immutable value holding a note's city, state and country. It can be built from a database
 * cursor, from a Parcel, or by reverse geocoding through the platform Geocoder. It is written out
 * to a note row's ContentValues or to a Parcel. Equality and hashing cover all three strings, and
 * any of them may be null. isSet and autoTitleString treat an empty string like null, but fillIn
 * only skips null, so an empty string is written as it is.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;
import com.evernote.util.Objects;
import com.evernote.util.ParcelableUtil;

import java.io.IOException;
import java.util.List;

/**
 * The resolved place of a note: city, state and country, as stored in the note row. EMPTY stands
 * for no address; callers never hold null.
 */
public class Address implements Parcelable {

    /**
     * All-null instance; test with isSet rather than by identity, since a parcel or cursor with
     * null parts builds a new, equal object.
     */
    public static final Address EMPTY = new Address(null, null, null);

    /**
     * Reads a row whose columns 0, 1 and 2 are city, state and country.
     */
    public static final Converter<Address> CONVERTER = new Converter<Address>() {
        @Nullable
        @Override
        public Address convert(@NonNull Cursor cursor) {
            // The query must select the columns in exactly this order.
            return new Address(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        }
    };

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        public Address createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so the three reads match the city, state,
            // country order of writeToParcel.
            return new Address(ParcelableUtil.readString(source), ParcelableUtil.readString(source),
                    ParcelableUtil.readString(source));
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Reverse geocodes the point. No result gives EMPTY; a failing geocoder throws.
     */
    @NonNull
    public static Address fromLocation(@NonNull Context context, double latitude, double longitude) throws IOException {
        // Asks for at most one result; the platform geocoder may block on network access, so this
        // belongs off the main thread.
        List<android.location.Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
        if (addresses == null || addresses.isEmpty()) {
            return EMPTY;
        }
        android.location.Address address = addresses.get(0);
        // Any of the three parts may be null when the geocoder does not know it.
        return new Address(address.getLocality(), address.getAdminArea(), address.getCountryName());
    }

    @NonNull
    public static Address fromPosition(@NonNull Context context, @NonNull Position position) throws IOException {
        // An unset position returns EMPTY without calling the geocoder.
        if (!position.isSet()) {
            return EMPTY;
        }
        return fromLocation(context, position.latitude(), position.longitude());
    }

    public final String mCity;
    public final String mState;
    public final String mCountry;

    public Address(@Nullable String city, @Nullable String state, @Nullable String country) {
        mCity = city;
        mState = state;
        mCountry = country;
    }

    /**
     * Set when at least one of city, state or country is not empty.
     */
    public boolean isSet() {
        // E.g. ("", null, "FR") is set, while ("", null, null) is not.
        return !TextUtils.isEmpty(mCity) || !TextUtils.isEmpty(mState) || !TextUtils.isEmpty(mCountry);
    }

    /**
     * The non-empty parts, most precise first, joined with ", " (e.g. "Paris, France"); empty
     * when nothing is set.
     */
    @NonNull
    public String autoTitleString() {
        // E.g. (null, "", "France") gives "France", and ("Paris", null, "France") gives "Paris,
        // France".
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{mCity, mState, mCountry}) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * Puts city, state and country into the note row. With putNulls, parts that are not set are
     * written as null; without it they are left out.
     */
    public void fillIn(@NonNull ContentValues values, boolean putNulls) {
        put(values, "city", mCity, putNulls);
        put(values, "state", mState, putNulls);
        put(values, "country", mCountry, putNulls);
    }

    private static void put(ContentValues values, String column, String value, boolean putNulls) {
        // An empty string is not null, so it is written as "" even when putNulls is false.
        if (value != null) {
            values.put(column, value);
        } else if (putNulls) {
            values.putNull(column);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        return Objects.equals(mCity, other.mCity)
                && Objects.equals(mState, other.mState)
                && Objects.equals(mCountry, other.mCountry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCity, mState, mCountry);
    }

    @Override
    public String toString() {
        return "Address{" + mCity + ", " + mState + ", " + mCountry + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match CREATOR: city, state, country.
        ParcelableUtil.writeString(dest, mCity);
        ParcelableUtil.writeString(dest, mState);
        ParcelableUtil.writeString(dest, mCountry);
    }
}
