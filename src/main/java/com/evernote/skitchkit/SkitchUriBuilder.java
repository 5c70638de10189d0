/*
 * Produces a new Uri whose scheme is skitch+uuid and whose path is a random UUID.
 */
package com.evernote.skitchkit;

import android.net.Uri;

import java.util.UUID;

/**
 * Builds a unique {@link android.net.Uri} in the skitch+uuid scheme.
 */

public class SkitchUriBuilder {

    public static final String SCHEME = "skitch+uuid";

    public static Uri generateSkitchUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        // An empty authority leaves the random UUID as the only path segment.
        builder.authority("");
        String deviceId = UUID.randomUUID().toString();
        builder.appendPath(deviceId);
        return builder.build();
    }

}
