/*
 * Describes one resource passed in or out: an optional name, a content Uri, a MIME type and an
 * optional hash of the Uri's data, with helpers that compare the hash and test the MIME type.
 */
package com.evernote.eninkcontrol.store;

import android.net.Uri;

import java.util.Arrays;

public class ENInkExchangeResource {
    public String mName;
    public Uri mUri;
    public String mMimeType;


    // Hash of the data referenced by mUri, if known.
    public byte[] mFileHash;
    public boolean isHasHash(){
        return mFileHash != null;
    }
    /**
     * Only reports a match when both arrays are non-null and hold the same bytes, so a missing
     * hash on either side counts as no match.
     */
    public boolean isHashMatches(byte[] compareHash){
        return compareHash != null && mFileHash != null && compareHash.length == mFileHash.length && Arrays.equals(compareHash, mFileHash);
    }

    public boolean isJpg() { return mMimeType.equals("image/jpg"); }

    /**
     * Both MIME tests call equals on mMimeType, so they throw NullPointerException when it is
     * null.
     */
    public boolean isPng() { return mMimeType.equals("image/png"); }


    public ENInkExchangeResource(){}
    public ENInkExchangeResource(Uri uri, String mime, byte[] hash) {
        this(null, uri, mime, hash);
    }
    public ENInkExchangeResource(String name, Uri uri, String mime, byte[] hash) {
        mName = name;
        mUri = uri;
        mMimeType = mime;
        mFileHash = hash;
    }
}
