/*
 * Extends a contact field with the position, size, weight and orientation that card scanning
 * reported for its text, all copied from a CardscanResultItem when the object is built. The six
 * extra values are final and take part in equals and hashCode alongside the base fields. They
 * travel through a Parcel after the base-class data, so writeToParcel and the Parcel constructor
 * must keep the same order.
 */
package com.evernote.cardscan;

import android.os.Parcel;

import androidx.annotation.NonNull;

public class ContactNoteDataCardScanField extends ContactNoteDataField {

    // OCR specific item  values
    public final int mPosX;
    public final int mPosY;
    public final int mWidth;
    public final int mHeight;
    public final int mWeight;
    public final int mOrientation;

    /**
     * Gives unparcelling its own CREATOR so it rebuilds this subtype with its geometry. Otherwise
     * lookup would reach the base class's CREATOR, which builds a plain ContactNoteDataField and
     * leaves the six ints unread.
     */
    public static final Creator<ContactNoteDataCardScanField> CREATOR
             = new Creator<ContactNoteDataCardScanField>() {
        @Override
        public ContactNoteDataCardScanField createFromParcel(Parcel in) {
            return new ContactNoteDataCardScanField(in);
        }

        @Override
        public ContactNoteDataCardScanField[] newArray(int size) {
            return new ContactNoteDataCardScanField[size];
        }
    };
    /**
     * The text value comes from resultItem.value and the geometry from its other fields.
     * resultItem must be non-null, since it is dereferenced at once.
     */
    public ContactNoteDataCardScanField(@NonNull final ContactNoteDataFieldType type, final ContactNoteDataFieldSourceType source, final String label, final CardscanResultItem resultItem) {
        super(type, source, label, resultItem.value);
        mPosX = resultItem.xPos;
        mPosY = resultItem.yPos;
        mWidth = resultItem.width;
        mHeight = resultItem.height;
        mWeight = resultItem.weight;
        mOrientation = resultItem.orient;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactNoteDataCardScanField)) return false;
        // The base check compares type, source, label and value. The user-modified flag plays no
        // part in either class's equality.
        if (!super.equals(o)) return false;

        ContactNoteDataCardScanField that = (ContactNoteDataCardScanField) o;

        if (mPosX != that.mPosX) return false;
        if (mPosY != that.mPosY) return false;
        if (mWidth != that.mWidth) return false;
        if (mHeight != that.mHeight) return false;
        if (mOrientation != that.mOrientation) return false;
        return mWeight == that.mWeight;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getPosX() {
        return mPosX;
    }

    public int getPosY() {
        return mPosY;
    }

    public int getWeight() {
        return mWeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public int hashCode() {
        // Folds each extra int into the base hash with multiplier 31. It uses exactly the fields
        // equals compares, so equal objects hash alike.
        int result = super.hashCode();
        result = 31 * result + mPosX;
        result = 31 * result + mPosY;
        result = 31 * result + mWidth;
        result = 31 * result + mHeight;
        result = 31 * result + mOrientation;
        result = 31 * result + mWeight;
        return result;
    }

    @Override
    public String toString() {
        return "ContactNoteDataCardScanField[" +
                           "type: " + (getType() != null ? getType().name() : null) +
                           "; value: " + getValue() +
                           "; xPos: " + mPosX +
                           "; yPos: " + mPosY +
                           "; width: " + mWidth +
                           "; height: " + mHeight +
                           "; orient: " + mOrientation +
                           "; weight: " + mWeight +
                           "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, which is why the Parcel constructor calls super(in) before reading
        // its ints.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mPosX);
        dest.writeInt(this.mPosY);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        // Orientation is written before weight, the reverse of their declaration order. The reads
        // in the Parcel constructor follow this same sequence.
        dest.writeInt(this.mOrientation);
        dest.writeInt(this.mWeight);
    }

    /**
     * Must read in writeToParcel's order: the base data via super(in), then x, y, width, height,
     * orientation, weight. Any mismatch shifts every later value.
     */
    public ContactNoteDataCardScanField(Parcel in) {
        super(in);
        this.mPosX = in.readInt();
        this.mPosY = in.readInt();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mOrientation = in.readInt();
        this.mWeight = in.readInt();
    }
}
