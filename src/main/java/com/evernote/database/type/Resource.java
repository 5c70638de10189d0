/*
 * Holds the metadata of one note attachment and moves it between four forms: a database cursor
 * row, a JSON object, an Android Parcel, and a field-by-field copy. Cursor rows enter through
 * CONVERTER or the cursor constructor. toJSON and the JSON constructor form a pair in which absent
 * keys leave field defaults in place. writeToParcel and the Parcel constructor form a pair whose
 * read order must match the write order exactly. All fields are public and mutable, so callers may
 * change any of them between conversions.
 */
package com.evernote.database.type;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.eninkcontrol.util.InkPageSignature;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Resource implements Parcelable {

    public static final String META_ATTR_GUID = "guid";
    public static final String META_ATTR_NOTE_GUID = "note_guid";
    public static final String META_ATTR_RESOURCE_FILE = "resource_file";
    public static final String META_ATTR_RECO_DATA_FILE = "reco_data_file";
    public static final String META_ATTR_MIME = "mime";
    public static final String META_ATTR_WIDTH = "width";
    public static final String META_ATTR_HEIGHT = "height";
    public static final String META_ATTR_USN = "usn";
    public static final String META_ATTR_RESOURCE_HASH = "resource_hash";
    public static final String META_ATTR_LENGTH = "length";
    public static final String META_ATTR_CACHED = "cached";
    public static final String META_ATTR_DIRTY = "dirty";
    public static final String META_ATTR_FILE_NAME = "file_name";
    public static final String META_ATTR_IS_LINKED = "is_linked";
    public static final String META_ATTR_INK_SIGNATURE = "ink_signature";
    public static final String META_ATTR_APP_DATA = "app_data";

    public String mGuid;
    public String mNoteGuid;
    public String mResourceFile;
    public String mRecoDataFile;
    public String mMime;
    public int mWidth = 0;
    public int mHeight = 0;
    public int mUSN = 0;
    /**
     * Raw hash bytes; hashString renders them as hex, and the JSON and Parcel paths each carry
     * them in their own encoding.
     */
    public byte[] mResourceHash = null;
    /**
     * -1 marks an unknown length; toJSON leaves the key out for it, and the JSON constructor keeps
     * -1 when the key is absent.
     */
    public long mLength = -1;
    public boolean mbCached = false;
    public boolean mbDirty = false;
    public String mFileName = null;
    public boolean mIsLinked;

    // camera info
    public String mCameraMake;
    public String mCameraModel;
    public boolean mIsAttachment;
    public InkPageSignature mInkSignature;
    /**
     * Extra string key/value pairs; null and an empty Bundle are both written to JSON as no
     * app_data key, and reading an empty app_data object leaves this null.
     */
    @Nullable
    public Bundle mAppData = null;

    // a row is treated as linked when the cursor has a linked_notebook_guid column
    public static final Converter<Resource> CONVERTER = new Converter<Resource>() {
        @Nullable
        @Override
        public Resource convert(@NonNull Cursor cursor) {
            final boolean isLinked = cursor.getColumnIndex("linked_notebook_guid") != -1;
            return new Resource(cursor, isLinked);
        }
    };

    /**
     * @return the resource hash as a hex string
     */
    public String hashString() {
        return EDAMUtil.bytesToHex(mResourceHash);
    }

    /**
     * Builds a resource known only by hash and MIME type; all other fields keep their defaults.
     */
    public Resource(byte[] hashdata, String mime) {
        mResourceHash = hashdata;
        mMime = mime;
    }

    public Resource() {
    }

    /**
     * Reads one row by column name. The linked and unlinked branches read the same columns and
     * differ only in setting mIsLinked. The cursor names the hash column "hash" and the file name
     * column "filename", unlike the JSON keys resource_hash and file_name.
     */
    public Resource(Cursor cursor, boolean isLinked) {
        if (isLinked) {
            mIsLinked = true;
            mGuid = cursor.getString(cursor.getColumnIndex("guid"));
            mNoteGuid = cursor.getString(cursor.getColumnIndex("note_guid"));
            mResourceFile = cursor.getString(cursor.getColumnIndex("resource_file"));
            mMime = cursor.getString(cursor.getColumnIndex("mime"));
            mWidth = cursor.getInt(cursor.getColumnIndex("width"));
            mHeight = cursor.getInt(cursor.getColumnIndex("height"));
            mUSN = cursor.getInt(cursor.getColumnIndex("usn"));
            mResourceHash = cursor.getBlob(cursor.getColumnIndex("hash"));
            mLength = cursor.getLong(cursor.getColumnIndex("length"));
            // cached and dirty are stored as integers; any value above zero counts as true.
            mbCached = (cursor.getInt(cursor.getColumnIndex("cached")) > 0);
            mbDirty = (cursor.getInt(cursor.getColumnIndex("dirty")) > 0);
            mFileName = cursor.getString(cursor.getColumnIndex("filename"));

            // A null or empty ink_signature leaves mInkSignature null; malformed JSON is printed
            // and also leaves it null, so the row still loads.
            try {
                String inkSignature = cursor.getString(cursor.getColumnIndex("ink_signature"));
                if (!TextUtils.isEmpty(inkSignature)) {
                    mInkSignature = new InkPageSignature(new JSONObject(inkSignature));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mGuid = cursor.getString(cursor.getColumnIndex("guid"));
            mNoteGuid = cursor.getString(cursor.getColumnIndex("note_guid"));
            mResourceFile = cursor.getString(cursor.getColumnIndex("resource_file"));
            mMime = cursor.getString(cursor.getColumnIndex("mime"));
            mWidth = cursor.getInt(cursor.getColumnIndex("width"));
            mHeight = cursor.getInt(cursor.getColumnIndex("height"));
            mUSN = cursor.getInt(cursor.getColumnIndex("usn"));
            mResourceHash = cursor.getBlob(cursor.getColumnIndex("hash"));
            mLength = cursor.getLong(cursor.getColumnIndex("length"));
            mbCached = (cursor.getInt(cursor.getColumnIndex("cached")) > 0);
            mbDirty = (cursor.getInt(cursor.getColumnIndex("dirty")) > 0);
            mFileName = cursor.getString(cursor.getColumnIndex("filename"));

            try {
                String inkSignature = cursor.getString(cursor.getColumnIndex("ink_signature"));
                if (!TextUtils.isEmpty(inkSignature)) {
                    mInkSignature = new InkPageSignature(new JSONObject(inkSignature));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Shallow copy: the hash array, ink signature and app-data Bundle are shared with rs, so
     * changing their contents through either object affects both.
     */
    public Resource(Resource rs) {
        mGuid = rs.mGuid;
        mNoteGuid = rs.mNoteGuid;
        mResourceFile = rs.mResourceFile;
        mRecoDataFile = rs.mRecoDataFile;
        mMime = rs.mMime;
        mWidth = rs.mWidth;
        mHeight = rs.mHeight;
        mUSN = rs.mUSN;
        mResourceHash = rs.mResourceHash;
        mLength = rs.mLength;
        mbCached = rs.mbCached;
        mbDirty = rs.mbDirty;
        mFileName = rs.mFileName;
        mIsLinked = rs.mIsLinked;
        mInkSignature = rs.mInkSignature;
        mAppData = rs.mAppData;
    }

    /**
     * Each field is set only when its key is present, and missing keys keep the defaults. This is
     * how values omitted by toJSON (null strings, zero width, height or usn, length -1) come back
     * unchanged.
     */
    public Resource(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(META_ATTR_GUID)) {
            mGuid = jsonObject.getString(META_ATTR_GUID);
        }

        if (jsonObject.has(META_ATTR_NOTE_GUID)) {
            mNoteGuid = jsonObject.getString(META_ATTR_NOTE_GUID);
        }

        if (jsonObject.has(META_ATTR_RESOURCE_FILE)) {
            mResourceFile = jsonObject.getString(META_ATTR_RESOURCE_FILE);
        }

        if (jsonObject.has(META_ATTR_RECO_DATA_FILE)) {
            mRecoDataFile = jsonObject.getString(META_ATTR_RECO_DATA_FILE);
        }

        if (jsonObject.has(META_ATTR_MIME)) {
            mMime = jsonObject.getString(META_ATTR_MIME);
        }

        if (jsonObject.has(META_ATTR_WIDTH)) {
            mWidth = jsonObject.getInt(META_ATTR_WIDTH);
        }

        if (jsonObject.has(META_ATTR_HEIGHT)) {
            mHeight = jsonObject.getInt(META_ATTR_HEIGHT);
        }

        if (jsonObject.has(META_ATTR_USN)) {
            mUSN = jsonObject.getInt(META_ATTR_USN);
        }

        if (jsonObject.has(META_ATTR_RESOURCE_HASH)) {
            // The hash is stored as a string and turned into bytes with ISO-8859-1, the reverse
            // of toJSON's new String(mResourceHash, ISO_8859_1).
            mResourceHash = jsonObject.getString(META_ATTR_RESOURCE_HASH).getBytes(StandardCharsets.ISO_8859_1);
        }

        if (jsonObject.has(META_ATTR_LENGTH)) {
            mLength = jsonObject.getInt(META_ATTR_LENGTH);
        }

        if (jsonObject.has(META_ATTR_CACHED)) {
            mbCached = jsonObject.getBoolean(META_ATTR_CACHED);
        }

        if (jsonObject.has(META_ATTR_DIRTY)) {
            mbDirty = jsonObject.getBoolean(META_ATTR_DIRTY);
        }

        if (jsonObject.has(META_ATTR_FILE_NAME)) {
            mFileName = jsonObject.getString(META_ATTR_FILE_NAME);
        }

        if (jsonObject.has(META_ATTR_IS_LINKED)) {
            mIsLinked = jsonObject.getBoolean(META_ATTR_IS_LINKED);
        }

        if (jsonObject.has(META_ATTR_INK_SIGNATURE)) {
            mInkSignature = new InkPageSignature(jsonObject.getJSONObject(META_ATTR_INK_SIGNATURE));
        }

        if (jsonObject.has(META_ATTR_APP_DATA)) {
            final JSONObject appData = jsonObject.getJSONObject(META_ATTR_APP_DATA);
            final Iterator<String> iterator = appData.keys();
            // A Bundle is created only when app_data has at least one key, so {} yields a null
            // mAppData rather than an empty Bundle; each value is stored as a string.
            if (iterator.hasNext()) {
                mAppData = new Bundle();
                do {
                    final String key = iterator.next();
                    mAppData.putString(key, appData.getString(key));
                } while(iterator.hasNext());
            }
        }
    }

    /**
     * Writes the fields back under the META_ATTR_ keys. Putting a null value removes the key in
     * org.json, so null strings such as mRecoDataFile simply do not appear, matching the has()
     * checks on read.
     */
    public JSONObject toJSON() throws JSONException {
        final JSONObject jsonObject = new JSONObject();

        jsonObject.put(META_ATTR_GUID, mGuid)
                .put(META_ATTR_NOTE_GUID, mNoteGuid)
                .put(META_ATTR_RESOURCE_FILE, mResourceFile)
                .put(META_ATTR_RECO_DATA_FILE, mRecoDataFile)
                .put(META_ATTR_MIME, mMime)
                .put(META_ATTR_CACHED, mbCached)
                .put(META_ATTR_DIRTY, mbDirty)
                .put(META_ATTR_FILE_NAME, mFileName)
                .put(META_ATTR_IS_LINKED, mIsLinked);

        // Defaults are skipped so a round trip keeps them: with mWidth 0 no width key is written,
        // and the reader then leaves mWidth at 0.
        if (mWidth != 0) {
            jsonObject.put(META_ATTR_WIDTH, mWidth);
        }

        if (mHeight != 0) {
            jsonObject.put(META_ATTR_HEIGHT, mHeight);
        }

        if (mUSN != 0) {
            jsonObject.put(META_ATTR_USN, mUSN);
        }

        // ISO-8859-1 maps each byte 0–255 to exactly one character, so every hash byte survives as
        // one char of the string; a 16-byte hash becomes a 16-char string.
        if (mResourceHash != null) {
            jsonObject.put(META_ATTR_RESOURCE_HASH, new String(mResourceHash, StandardCharsets.ISO_8859_1));
        }

        if (mLength != -1) {
            jsonObject.put(META_ATTR_LENGTH, mLength);
        }

        if (mInkSignature != null) {
            jsonObject.put(META_ATTR_INK_SIGNATURE, mInkSignature.toJSON());
        }

        // Values are read back with getString, so the pairs are carried as strings; an empty
        // Bundle produces no app_data key.
        if (mAppData != null && !mAppData.isEmpty()) {
            JSONObject appData = new JSONObject();
            for (String key : mAppData.keySet()) {
                appData.put(key, mAppData.getString(key));
            }
            jsonObject.put(META_ATTR_APP_DATA, appData);
        }

        return jsonObject;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nullable field is preceded by an int flag, 1 when present and 0 when null, while the
     * numeric and boolean fields are written bare. The Parcel constructor reads in this exact
     * order, so adding or reordering a field here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mGuid != null) {
            dest.writeInt(1);
            dest.writeString(mGuid);
        } else {
            dest.writeInt(0);
        }

        if (mNoteGuid != null) {
            dest.writeInt(1);
            dest.writeString(mNoteGuid);
        } else {
            dest.writeInt(0);
        }

        if (mResourceFile != null) {
            dest.writeInt(1);
            dest.writeString(mResourceFile);
        } else {
            dest.writeInt(0);
        }

        if (mRecoDataFile != null) {
            dest.writeInt(1);
            dest.writeString(mRecoDataFile);
        } else {
            dest.writeInt(0);
        }

        if (mMime != null) {
            dest.writeInt(1);
            dest.writeString(mMime);
        } else {
            dest.writeInt(0);
        }

        if (mFileName != null) {
            dest.writeInt(1);
            dest.writeString(mFileName);
        } else {
            dest.writeInt(0);
        }

        // The ink signature travels as its JSON text and is parsed back into an InkPageSignature
        // in the Parcel constructor.
        if (mInkSignature != null) {
            try {
                String inkSignatureJsonStr = mInkSignature.toJSON().toString();
                dest.writeInt(1);
                dest.writeString(inkSignatureJsonStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mUSN);
        dest.writeLong(mLength);

        if (mResourceHash != null) {
            dest.writeInt(1);
            dest.writeByteArray(mResourceHash);
        } else {
            dest.writeInt(0);
        }

        // Booleans go as 1 or 0; the reader treats any positive int as true.
        dest.writeInt(mbCached ? 1 : 0);
        dest.writeInt(mbDirty ? 1 : 0);
        dest.writeInt(mIsLinked ? 1 : 0);
        // writeBundle accepts null, and readBundle then returns null, so a missing mAppData needs
        // no presence flag.
        dest.writeBundle(mAppData);
    }

    /**
     * Used by the Android framework to rebuild Resource objects, and arrays of them, from a Parcel
     * through the Parcel constructor.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }

        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }
    };


    /**
     * Mirrors writeToParcel step by step: a flag of 1 means the value follows, and any other flag
     * leaves the field at its default.
     */
    public Resource(Parcel parcel) {

        if (parcel.readInt() == 1) {
            mGuid = parcel.readString();
        }

        if (parcel.readInt() == 1) {
            mNoteGuid = parcel.readString();
        }

        if (parcel.readInt() == 1) {
            mResourceFile = parcel.readString();
        }

        if (parcel.readInt() == 1) {
            mRecoDataFile = parcel.readString();
        }

        if (parcel.readInt() == 1) {
            mMime = parcel.readString();
        }

        if (parcel.readInt() == 1) {
            mFileName = parcel.readString();
        }

        if (parcel.readInt() == 1) {
            try {
                mInkSignature = new InkPageSignature(new JSONObject(parcel.readString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mWidth = parcel.readInt();
        mHeight = parcel.readInt();
        mUSN = parcel.readInt();
        mLength = parcel.readLong();

        // readByteArray needs an array of the written length, so this path expects the stored hash
        // to be exactly 16 bytes long.
        if (parcel.readInt() == 1) {
            mResourceHash = new byte[16];
            parcel.readByteArray(mResourceHash);
        }

        mbCached = parcel.readInt() > 0;
        mbDirty = parcel.readInt() > 0;
        mIsLinked = parcel.readInt() > 0;
        mAppData = parcel.readBundle();
    }
}
