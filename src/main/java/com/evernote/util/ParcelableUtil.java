package com.evernote.util;

import android.os.Parcel;

import java.util.Date;

/**
 * Helps reading and writing parcel objects
 *
 */
public final class ParcelableUtil {

    /**
     * Reads a boolean
     *
     * @param source the source to read from, not {@code null}
     * @return {@code true} when true, elsewhere {@code false}
     */
    public static boolean readBoolean(Parcel source) {
        // Only byte 1 reads as true; any other value reads as false.
        return 1 == source.readByte();
    }

    /**
     * Writes a boolean
     *
     * @param dest the destination, not {@code null}
     * @param value the value to write
     */
    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeByte((byte) (value ? 1 : 0));
    }

    /**
     * Reads a nullable {@link Date}
     *
     * @param source the source to read from, not {@code null}
     * @return the date if present, elsewhere {@code null}
     */
    public static Date readDate(Parcel source) {
        // Layout is a presence byte, then the millisecond long only when the byte is 1. It must
        // match writeDate field for field.
        Date date = null;
        if (readBoolean(source)) {
            date = new Date(source.readLong());
        }
        return date;
    }

    /**
     *
     * @param dest the destination, not {@code null}
     * @param date the date for writing, the null value is possible
     */
    public static void writeDate(Parcel dest, Date date) {
        // A null date writes only the 0 byte and no long.
        writeBoolean(dest, date != null);
        if (date != null) {
            dest.writeLong(date.getTime());
        }
    }

    /**
     * @param dest the destination, not {@code null}
     * @param value the string for writing, the null value is possible
     */
    public static void writeString(Parcel dest, String value) {
        // Marker 0 means null, and marker 1 is followed by the string. readString expects the same
        // order.
        if (value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(value);
        }
    }

    /**
     * @param source the source to read from, not {@code null}
     * @return {@code null} if string wasn't present, elsewhere the string
     */
    public static String readString(Parcel source) {
      return readString(source, null);
    }

    /**
     * @param source       the source to read from, not {@code null}
     * @param defaultValue the default value in case the string wasn't present
     * @return the default value if string wasn't present, elsewhere the string
     */
    public static String readString(Parcel source, String defaultValue) {
        // When the marker is not 1, nothing more is read from the parcel, so the next field starts
        // right after the marker.
        if (1 == source.readByte()) {
            return source.readString();
        }
        return defaultValue;
    }
}
