/*
 * Converts an ENInkExchangeResource to and from a binary-plist dictionary keyed by the four
 * attribute names. Name and hash are optional on both sides, while uri and mime are always written
 * and read.
 */
package com.evernote.eninkcontrol.store;

import android.net.Uri;

import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;

public class ENInkExchangeResourceHelper {
    public static final String NAME_ATTR_NAME = "name", URI_ATTR_NAME = "uri", HASH_ATTR_NAME = "hash", MIME_ATTR_NAME = "mime";

    public static ENInkExchangeResource decodeExchangeResFromBPList(BPListObject obj) {
        // A null object decodes to null; any other object must be a BPListDictObject or the cast
        // throws.
        if (obj == null) return null;

        BPListDictObject dict = (BPListDictObject)obj;

        Uri uri = Uri.parse(dict.getString(URI_ATTR_NAME));
        return new ENInkExchangeResource(dict.optString(NAME_ATTR_NAME, null), uri,
                dict.getString(MIME_ATTR_NAME), dict.optByteArray(HASH_ATTR_NAME, null));
    }

    public static BPListObject encodeExchangeResToBPList(ENInkExchangeResource res) {
        BPListDictObject dict = new BPListDictObject();
        // Optional fields are written only when set, so the null defaults given to optString and
        // optByteArray on decode restore them as null.
        if (res.mName != null) dict.putString(NAME_ATTR_NAME, res.mName);
        dict.putString(URI_ATTR_NAME, res.mUri.toString());
        if (res.mFileHash != null) dict.putByteArray(HASH_ATTR_NAME, res.mFileHash);
        dict.putString(MIME_ATTR_NAME, res.mMimeType);
        return dict;
    }
}
