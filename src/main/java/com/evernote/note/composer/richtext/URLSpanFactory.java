package com.evernote.note.composer.richtext;

import android.text.style.URLSpan;

import com.evernote.util.StringUtils;

/**
 * Creates {@link URLSpan}s
 */
public class URLSpanFactory {

    /**
     * Returns a {@link URLSpan} for the given url
     */
    public static URLSpan createURLSpan(String url) {
        // See if we need to return a more specific URLSpan implementation
        if (StringUtils.startsWithIgnoreCaseSlow(url, "evernote:///")) {
            return new GreenURLSpan(url);
        }
        return new URLSpan(url);
    }
}
