package com.evernote.publicinterface;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.constants.ServiceURLs;
import com.evernote.util.ParcelableUtil;

import java.util.List;

/**
 * Contains parsed URL to the public share
 */
public class PublicNoteUrl implements Parcelable {
    public static final Logger LOGGER = Logger.getLogger(PublicNoteUrl.class);

    /**
     * Limit cache capacity to 10 elements.
     */
    public static final LruCache<Uri, PublicNoteUrl> CACHE = new LruCache<Uri, PublicNoteUrl>(10) {
        @Override
        public PublicNoteUrl create(Uri uri) {
            return isValid(uri) ? new PublicNoteUrl(uri) : null;
        }
    };

    @NonNull
    public final String mNoteGuid;
    @NonNull
    public final String mNoteKey;
    @NonNull
    public final String mShardId;
    @NonNull
    public final Uri mUri;
    @NonNull
    public final Uri mNoteStoreUrl;

    /**
     * Null until isUserNote runs; after that it holds the last computed answer.
     */
    @Nullable
    public Boolean mUserNote;

    /**
     * Caller must check isValid() first, otherwise it will crash
     */
    public PublicNoteUrl(Uri uri) {
        List<String> segments = uri.getPathSegments();
        mUri = uri;
        mNoteGuid = segments.get(3);
        mNoteKey = segments.get(4);
        mShardId = segments.get(1);
        mNoteStoreUrl = uri.buildUpon()
                .path(segments.get(0))
                .appendPath(segments.get(1))
                .appendPath("notestore")
                .build();
    }

    public static boolean isValid(String urlAsString) {
        return !TextUtils.isEmpty(urlAsString) && isValid(Uri.parse(urlAsString));
    }

    public static boolean isValid(Uri uri) {
        if (uri == null) {
            return false;
        }

        if (!ServiceURLs.isTrustedHost(uri)) {
            return false;
        }

        // The comparison is case-sensitive, so only a lowercase "https" scheme is accepted.
        if (!"https".equals(uri.getScheme())) {
            return false;
        }

        List<String> segments = uri.getPathSegments();
        if (segments.size() != 5) {
            return false;
        }

        // The "shard" and "sh" checks are case-sensitive, and exactly five segments are required,
        // matching the indexes the constructor reads.
        return segments.get(0).equals("shard") && segments.get(2).equals("sh");
    }

    @Nullable
    public static PublicNoteUrl fromUri(@Nullable String urlAsString) {
        if (TextUtils.isEmpty(urlAsString)) {
            return null;
        }
        return fromUri(Uri.parse(urlAsString));
    }

    @Nullable
    public static PublicNoteUrl fromUri(@Nullable Uri uri) {
        return uri == null ? null : CACHE.get(uri);
    }

    @NonNull
    public String getNoteGuid() {
        return mNoteGuid;
    }

    @NonNull
    public String getNoteKey() {
        return mNoteKey;
    }

    @NonNull
    public Uri getNoteStoreUrl() {
        return mNoteStoreUrl;
    }

    @NonNull
    public String getShardId() {
        return mShardId;
    }

    @NonNull
    public Uri getUri() {
        return mUri;
    }

    /**
     * Returns false without querying the share client when the local usn is negative. Otherwise it
     * returns true when the stored public URL comes back null or empty. An exception is logged and
     * yields false, and every outcome is stored in mUserNote.
     */
    public boolean isUserNote(@NonNull AppAccount account) {
        // Check if note exists in database
        int usn = account.notes().getCurrentUsn(mNoteGuid);
        if (usn < 0) {
            mUserNote = false;

            return false;
        }

        boolean userNote = false;
        try {
            String s = account.singleNoteShareClient().getPublicNoteUrlAsString(mNoteGuid);
            userNote = TextUtils.isEmpty(s);
        } catch (Exception e) {
            LOGGER.error("Could not read value from db", e);
        }

        return mUserNote = userNote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the reads in the Parcel constructor exactly, or the
        // fields will be read back shifted.
        dest.writeParcelable(mUri, flags);
        dest.writeString(mNoteGuid);
        dest.writeString(mNoteKey);
        dest.writeString(mShardId);
        dest.writeParcelable(mNoteStoreUrl, flags);
        ParcelableUtil.writeBoolean(dest, mUserNote);
    }

    /**
     * Restores an instance from a parcel
     */
    public PublicNoteUrl(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mNoteGuid = in.readString();
        mNoteKey = in.readString();
        mShardId = in.readString();
        mNoteStoreUrl = in.readParcelable(Uri.class.getClassLoader());
        // The read must mirror ParcelableUtil.writeBoolean so that a null flag survives the round
        // trip as well as true and false.
        mUserNote = ParcelableUtil.readBoolean(in);
    }

    public static final Parcelable.Creator<PublicNoteUrl> CREATOR = new Parcelable.Creator<PublicNoteUrl>() {
        @Override
        public PublicNoteUrl createFromParcel(Parcel source) {
            return new PublicNoteUrl(source);
        }

        @Override
        public PublicNoteUrl[] newArray(int size) {
            return new PublicNoteUrl[size];
        }
    };
}
