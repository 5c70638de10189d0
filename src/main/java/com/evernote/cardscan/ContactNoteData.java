/*
 * Holds one business card's contact data: a field list, the hashes of its card images, a single
 * profile image hash and profile image URLs. Constructors and the replace methods copy incoming
 * collections into new lists and turn null into an empty list. Getters return unmodifiable views,
 * while the add and remove methods change the lists in place. Parceling writes the fields, each
 * with a presence byte, then the card hashes, an optional profile hash and the URLs, and the
 * Parcel constructor reads them back in that same order.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Contact data of a business card: its fields, the hashes of its card images, the hash of its profile image
 * and its profile image urls.
 */
public class ContactNoteData implements Parcelable {

    /**
     * The list may contain null entries, since the Parcel constructor restores absent fields as
     * null.
     */
    public ArrayList<ContactNoteDataField> mFields;

    public String mProfileImageResourceHash;

    public ArrayList<String> mCardImageResourceHashes;

    public ArrayList<String> mProfileImageUrls;

    public ContactNoteData(Collection<ContactNoteDataField> fields) {
        // Leaves both hash and URL lists empty and the profile hash null.
        this(fields, null, null, null);
    }

    public ContactNoteData(Collection<ContactNoteDataField> fields, Collection<String> cardImageResourceHashes,
                    String profileImageResourceHash, List<String> profileImageUrls) {
        if (fields == null) {
            mFields = new ArrayList<>();
        } else {
            // A shallow copy: later changes to the caller's collection do not affect this list,
            // but the field objects are shared.
            mFields = new ArrayList<>(fields);
        }

        if (cardImageResourceHashes == null) {
            mCardImageResourceHashes = new ArrayList<>();
        } else {
            mCardImageResourceHashes = new ArrayList<>(cardImageResourceHashes);
        }

        mProfileImageResourceHash = profileImageResourceHash;

        if (profileImageUrls == null) {
            mProfileImageUrls = new ArrayList<>();
        } else {
            mProfileImageUrls = new ArrayList<>(profileImageUrls);
        }
    }


    public void addField(ContactNoteDataField field) {
        mFields.add(field);
    }

    /**
     * Returns the hashes of the images related to this business card.
     * @return Unmodifiable list of hash codes.
     */
    public List<String> getCardImageResourceHashes() {
        // The view tracks later adds to this list. After replaceAllCardImageResourceHashes it
        // still shows the old list, because that method swaps in a new instance.
        return Collections.unmodifiableList(mCardImageResourceHashes);
    }

    public Collection<ContactNoteDataField> getEmails() {
        return getFieldsByFieldType(ContactNoteDataField.ContactNoteDataFieldType.EMAIL);
    }

    /**
     * This method will return all the fields that are related to a business card.
     * @return Unmodifiable list of ContactNoteDataField.
     */
    public List<ContactNoteDataField> getFields() {
        // A view taken before replaceAllFields keeps showing the old list. mergeAndSort relies on
        // this, since it iterates card's fields while building the replacement list.
        return Collections.unmodifiableList(mFields);
    }

    /**
     * This method will return all the fields that are related to a business card which have the given field type.
     * @return New list of ContactNoteDataField.
     */
    public final Collection<ContactNoteDataField> getFieldsByFieldType(ContactNoteDataField.ContactNoteDataFieldType fieldType) {
        // Builds a new list on each call, keeping the original field order. It is empty if no
        // field matches.
        ArrayList<ContactNoteDataField> allFields = new ArrayList<>();
        for (ContactNoteDataField field : mFields) {
            if (field.getType() == fieldType) {
                allFields.add(field);
            }
        }
        return allFields;
    }

    /**
     * This method will return the profile image resource hash of a business card.
     * @return String.
     */
    public String getProfileImageResourceHash() {
        return mProfileImageResourceHash;
    }

    public List<String> getProfileImageUrls() {
        return Collections.unmodifiableList(mProfileImageUrls);
    }

    public void replaceAllFields(Collection<ContactNoteDataField> replacementFields) {
        if (replacementFields == null) {
            // Null clears all fields instead of failing.
            mFields = new ArrayList<>();
        } else {
            mFields = new ArrayList<>(replacementFields);
        }
    }

    public void removeFields(Collection<? extends ContactNoteDataField> fieldsToRemove) {
        // removeAll matches by equals and removes every element equal to any of the given fields.
        mFields.removeAll(fieldsToRemove);
    }

    public void replaceAllCardImageResourceHashes(Collection<String> replacementHashes) {
        if (replacementHashes == null) {
            mCardImageResourceHashes = new ArrayList<>();
        } else {
            mCardImageResourceHashes = new ArrayList<>(replacementHashes);
        }
    }

    public void addCardImageResourceHash(String cardImageResourceHash) {
        mCardImageResourceHashes.add(cardImageResourceHash);
    }

    public void setProfileImageResourceHash(String profileImageResourceHash) {
        mProfileImageResourceHash = profileImageResourceHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ContactNoteData{ fields:[ ");

        String separator = "";
        for (ContactNoteDataField field: mFields) {
            builder.append(separator);
            builder.append(field.toString());
            separator = ", ";
        }
        builder.append(" ], profileImageUrl:");
        // The whole URL list is printed inside one pair of quotes, using the list's own toString.
        builder.append(mProfileImageUrls != null ? "\"" + mProfileImageUrls + "\"" : "null");
        builder.append(", ");

        builder.append("profileImageResourceHash:");
        builder.append(mProfileImageResourceHash != null ? "\"" + mProfileImageResourceHash + "\"" : "null");
        builder.append(", ");

        builder.append("cardImageResourceHashed:[ ");
        separator = "";
        for (String resourceHash: mCardImageResourceHashes) {
            builder.append(separator);
            builder.append(resourceHash != null ? "\"" + resourceHash + "\"" : "null");
            separator = ", ";
        }
        builder.append(" ] }");

        return builder.toString();
    }

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<ContactNoteData> CREATOR = new Parcelable.Creator<ContactNoteData>() {
        @Override
        public ContactNoteData createFromParcel(Parcel in) {
            return new ContactNoteData(in);
        }

        @Override
        public ContactNoteData[] newArray(int size) {
            return new ContactNoteData[size];
        }
    };

    /**
     * Constructs a ContactNoteData from parcel
     * @param in parcel
     */
    public ContactNoteData(Parcel in) {
        // Reads the count, then for each entry a presence byte. A value of 1 means a parcelled
        // field follows; any other value adds null.
        int size = in.readInt();
        mFields = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            if (in.readByte() == 1) { // Is parcelable present?
                mFields.add(in.readParcelable(ContactNoteDataField.class.getClassLoader()));
            } else {
                mFields.add(null);
            }
        }
        // Matches the writeStringList calls in writeToParcel.
        mCardImageResourceHashes = in.createStringArrayList();
        // A presence byte guards the optional hash; when it is absent, mProfileImageResourceHash
        // stays null.
        if (in.readByte() == 1) {
            mProfileImageResourceHash = in.readString();
        }
        mProfileImageUrls = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = mFields.size();
        dest.writeInt(size);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ContactNoteDataField field = mFields.get(i);
                // Null fields are written as a lone 0 byte so the entry count and positions
                // survive the round trip.
                if (field != null) {
                    dest.writeByte((byte) 1); // Mark field as present
                    dest.writeParcelable(field, flags);
                } else {
                    dest.writeByte((byte) 0); // Mark field as absent
                }
            }
        }

        dest.writeStringList(mCardImageResourceHashes);
        // The 0/1 flag lets a null hash round-trip without writing a string.
        if (mProfileImageResourceHash == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(mProfileImageResourceHash);
        }
        dest.writeStringList(mProfileImageUrls);
    }
}
