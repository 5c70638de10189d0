/*
 * Extends Resource with the content URI the data came from, and derives the owning account from
 * that URI's user id. The URI survives JSON under the "uri" key and parcels as a presence int
 * followed by its string; the account is never serialized and is looked up again through setUri
 * when either form is read back. The cursor and no-arg constructors set no URI themselves.
 */
package com.evernote.note.composer.draft;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.client.AppAccount;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftResource extends Resource implements Parcelable {

    public static final String META_ATTR_URI = "uri";

    /**
     * Assigning this field directly skips the account lookup that setUri does.
     */
    public Uri        mUri;
    @Nullable
    public AppAccount mAccount;

    @Nullable
    public AppAccount getAccount() {
        return mAccount;
    }

    /**
     * Constructs an empty resource.
     */
    public DraftResource() {
        super();
    }

    /**
     * Constructs a resource as a copy of another.
     *
     * @param copy can not be null
     */
    public DraftResource(final DraftResource copy) {
        super(copy);
        setUri(copy.getUri());
    }

    /**
     * Constructs a resource from raw data.
     */
    public DraftResource(final Uri uri, final byte[] data, final String mime) {
        super(data, mime);
        setUri(uri);
    }

    /**
     * Constructs a resource from raw data with a known size.
     */
    public DraftResource(final Uri uri, final byte[] data, final String mime, final long size) {
        super(data, mime);
        setUri(uri);
        // The given size is stored in mLength after the superclass has been built from data.
        mLength = size;
    }

    public DraftResource(final JSONObject json) throws JSONException {
        super(json);
        if (json.has(META_ATTR_URI)) {
            setUri(Uri.parse(json.getString(META_ATTR_URI)));
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = super.toJSON();
        if (getUri() != null) {
            json.put(META_ATTR_URI, getUri().toString());
        }
        return json;
    }

    @Override
    public String toString() {
        // Reports only whether a hash exists, never its value.
        return "uri=" + getUri() + "::size=" + mLength + "::mime=" + mMime + "::hash=" + (mResourceHash == null ? "is null" : "is not null");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (getUri() != null) {
            // The flag is written after the superclass fields and must match the read order in the
            // Parcel constructor.
            dest.writeInt(1);
            dest.writeString(getUri().toString());
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Constructs a Resource object from a database cursor.
     */
    public DraftResource(Cursor cursor, boolean closing) {
        super(cursor, closing);
    }

    public Uri getUri() {
        return mUri;
    }

    public DraftResource setUri(Uri uri) {
        mUri = uri;
        // A URI without a user id (-1) leaves mAccount as it was rather than clearing it.
        int userId = EvernoteContract.getUserIdFromUri(uri);
        if (userId != -1) {
            mAccount = Global.accountManager().getAccount(userId);
        }
        return this;
    }

    public DraftResource(Parcel in) {
        super(in);
        // Reads after super(in) has consumed the superclass fields, mirroring the order in
        // writeToParcel.
        if (in.readInt() == 1) {
            setUri(Uri.parse(in.readString()));
        }
    }

    public static final Creator<DraftResource> CREATOR = new Creator<DraftResource>() {
        @Override
        public DraftResource createFromParcel(Parcel source) {
            return new DraftResource(source);
        }

        @Override
        public DraftResource[] newArray(int size) {
            return new DraftResource[size];
        }
    };
}
