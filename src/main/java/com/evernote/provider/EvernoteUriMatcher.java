/*
 * Wraps a platform UriMatcher: addURI rewrites patterns once when they are registered, and match
 * normalises each URI before it is looked up, so a per-user URI and its plain form get the same
 * code.
 */
package com.evernote.provider;

import android.content.UriMatcher;
import android.net.Uri;

import com.evernote.publicinterface.EvernoteContract;

/**
 * UriMatcher for the app's provider URIs. In a path pattern "$" stands for one segment holding an
 * id or guid ("*" also matches one segment). A leading "user/&lt;id&gt;" of the URI is not part of
 * the patterns: match() strips it and parseUserId() reads it.
 */
public class EvernoteUriMatcher {

    private final UriMatcher mMatcher;

    public EvernoteUriMatcher(int code) {
        mMatcher = new UriMatcher(code);
    }

    public void addURI(String authority, String path, int code) {
        // Each "$" becomes "*", so a pattern such as "notes/$" matches any one segment; the
        // platform matcher still treats "#" as digits only.
        mMatcher.addURI(authority, path.replace('$', '*'), code);
    }

    /**
     * The code of the first added pattern that fits, or the code given to the constructor.
     */
    public int match(Uri uri) {
        // Patterns are registered without the user prefix, so the URI has to be stripped first or
        // a per-user URI would fall through to the default code.
        return mMatcher.match(EvernoteContract.stripUserIdFromUri(uri));
    }

    /**
     * The user id of a ".../user/&lt;id&gt;/..." URI, -1 without one.
     */
    public int parseUserId(Uri uri) {
        return EvernoteContract.getUserIdFromUri(uri);
    }
}
