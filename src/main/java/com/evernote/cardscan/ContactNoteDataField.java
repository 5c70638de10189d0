/*
 * Holds one editable contact entry (its kind, where it came from, a display label, the text value
 * and whether the user changed it) and makes it Parcelable so it can pass between Android
 * components. The two nested enums parcel themselves as their ordinal. writeToParcel writes a
 * presence byte before each nullable member, so the Parcel constructor, reading in the same order,
 * restores nulls. Equality and hashing use type, source, label and value; the user-modified flag
 * is parcelled but never compared.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ContactNoteDataField implements Parcelable {
    /**
     * Parcelled by ordinal, so reordering, inserting or removing constants changes what an already
     * written parcel decodes to.
     */
    public enum ContactNoteDataFieldType implements Parcelable {
        NAME,
        EMAIL,
        PHONE,
        FAX,
        MOBILE,
        TITLE,
        COMPANY,
        URL,
        WEB,
        ADDRESS,
        TWITTER,
        PICTURE_URL,
        WEIBO,
        LINKEDIN,
        FACEBOOK,
        NOTE;

        public static final Creator<ContactNoteDataFieldType> CREATOR
                = new Creator<ContactNoteDataFieldType>() {
            @Override
            public ContactNoteDataFieldType createFromParcel(Parcel in) {
                // Reads back the ordinal written by writeToParcel. A number outside 0 to 15 throws
                // ArrayIndexOutOfBoundsException.
                return ContactNoteDataFieldType.values()[in.readInt()];
            }

            @Override
            public ContactNoteDataFieldType[] newArray(int size) {
                return new ContactNoteDataFieldType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    /**
     * Uses the same ordinal encoding as the field type, so constant order is part of the parcel
     * format.
     */
    public enum ContactNoteDataFieldSourceType implements Parcelable {
        UNKNOWN_SOURCE,
        BUSINESS_CARD,
        ADDRESS_BOOK,
        SNS_LINKEDIN,
        SNS_FACEBOOK;

        ContactNoteDataFieldSourceType() {

        }

        public static final Creator<ContactNoteDataFieldSourceType> CREATOR
                = new Creator<ContactNoteDataFieldSourceType>() {
            @Override
            public ContactNoteDataFieldSourceType createFromParcel(Parcel in) {
                // Valid ordinals are 0 to 4; any other value throws
                // ArrayIndexOutOfBoundsException.
                return ContactNoteDataFieldSourceType.values()[in.readInt()];
            }

            @Override
            public ContactNoteDataFieldSourceType[] newArray(int size) {
                return new ContactNoteDataFieldSourceType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    public String mLabel;
    public String mValue;
    public ContactNoteDataFieldType mType;
    public ContactNoteDataFieldSourceType mSource;
    /**
     * Defaults to false. It is not a constructor argument and is excluded from equals and
     * hashCode, but it is parcelled.
     */
    public boolean mUserModified;



    public ContactNoteDataField(@NonNull final ContactNoteDataFieldType type, final ContactNoteDataFieldSourceType source, final String label, final String value) {
        mType = type;
        mSource = source;
        mLabel = label;
        mValue = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ContactNoteDataField))
            return false;

        ContactNoteDataField that = (ContactNoteDataField) o;

        if (mType != that.mType)
            return false;
        if (mSource != that.mSource)
            return false;
        // Null-safe comparison: two null labels count as equal, but null and non-null do not.
        if (mLabel != null ? !mLabel.equals(that.mLabel) : that.mLabel != null)
            return false;
        return mValue != null ? mValue.equals(that.mValue) : that.mValue == null;
    }



    public String getLabel() {
        return mLabel;
    }

    public ContactNoteDataFieldSourceType getSource() {
        return mSource;
    }

    public ContactNoteDataFieldType getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public int hashCode() {
        // Null members contribute 0 and each step multiplies by 31 before adding. For example,
        // with source, label and value all null the result is the type's hash times 31 cubed.
        int result = mType != null ? mType.hashCode() : 0;
        result = 31 * result + (mSource != null ? mSource.hashCode() : 0);
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    public boolean isUserModified() {
        return mUserModified;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setUserModified(boolean userModified) {
        mUserModified = userModified;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        // The type is printed by name. A null label prints as bare null, while a null value prints
        // quoted as "null".
        return "ContactNoteDataField{" +
                               " type:" + (mType != null ? mType.name() : null) +
                               ", label:" + (mLabel != null ? "\"" + mLabel + "\"" : "null") +
                               ", value:\"" + mValue + "\"" +
                               ", source:\"" + mSource + "\"" +
                               ", userModified:\"" + mUserModified + "\"" +
                               " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable member is preceded by a byte, 0 for null and 1 for present, so the reader
        // knows whether a payload follows.
        if (mType == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            // writeParcelable records the class name before the enum's own ordinal, which is why
            // the reader must pass a class loader.
            dest.writeParcelable(mType, flags);
        }

        if (mSource == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeParcelable(mSource, flags);
        }

        if (mLabel == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeString(mLabel);
        }

        if (mValue == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeString(mValue);
        }

        // The flag needs no presence byte because a boolean cannot be null. It is the last byte
        // and must stay last to match the reader.
        dest.writeByte((byte)(mUserModified ? 1 : 0));
    }

    public static final Creator<ContactNoteDataField> CREATOR
            = new Creator<ContactNoteDataField>() {
        @Override
        public ContactNoteDataField createFromParcel(Parcel in) {
            return new ContactNoteDataField(in);
        }

        @Override
        public ContactNoteDataField[] newArray(int size) {
            return new ContactNoteDataField[size];
        }
    };

    /**
     * Reads the members in exactly writeToParcel's order; a member whose presence byte is 0 keeps
     * its default null. Subclasses call this first and then read their own data, so changing this
     * layout shifts theirs.
     */
    public ContactNoteDataField(Parcel in) {

        if (in.readByte() == (byte) 1) {
            mType = in.readParcelable(ContactNoteDataFieldType.class.getClassLoader());
        }

        if (in.readByte() == (byte) 1) {
            mSource = in.readParcelable(ContactNoteDataFieldSourceType.class.getClassLoader());
        }

        if (in.readByte() == (byte) 1) {
            mLabel = in.readString();
        }

        if (in.readByte() == (byte) 1) {
            mValue = in.readString();
        }

        // Any byte other than 1 reads as false.
        mUserModified = in.readByte() == 1;
    }
}
