/*
 * Carries the uri, MIME type and display name from the background preparation step to the share
 * step.
 */
package com.obnevio.mine.util;

import android.net.Uri;

import androidx.annotation.Keep;

@Keep
class ShareFile {
    public Uri uri;
    public String mime;
    public String name;

    public ShareFile() {}
}
