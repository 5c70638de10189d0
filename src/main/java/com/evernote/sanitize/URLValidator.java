/*
 * Runs two checks in order: a regex over the whole string, then a list of refused schemes read
 * from the regex's first group.
 */
package com.evernote.sanitize;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Decides whether a link or image address may stay in a note: it must be an absolute URL with a
 * scheme (RFC 3986: a letter, then letters, digits, '+', '-' or '.'), followed by 1 to 4096
 * characters none of which is a control character or white space. Script schemes are refused.
 * Fragment-only links ("#...") are checked by the callers before they get here.
 */
public final class URLValidator {

    /**
     * Anchored at both ends, so the whole string must fit; an address with nothing after the
     * colon, or with a space anywhere, is rejected.
     */
    private static final Pattern URL_PATTERN =
            Pattern.compile("^([A-Za-z][A-Za-z0-9+.\\-]*):[^\\p{Cc}\\p{Z}\\s]{1,4096}$");

    private static final String[] REFUSED_SCHEMES = {"javascript", "vbscript", "data"};

    private URLValidator() {
    }

    public static boolean isValidURL(String url) {
        // Null is rejected, not thrown on.
        if (url == null) {
            return false;
        }
        java.util.regex.Matcher matcher = URL_PATTERN.matcher(url);
        if (!matcher.matches()) {
            return false;
        }
        // Lower-cased with Locale.US, so "JavaScript" and "JAVASCRIPT" are refused like
        // "javascript" whatever the device locale is.
        String scheme = matcher.group(1).toLowerCase(Locale.US);
        for (String refused : REFUSED_SCHEMES) {
            if (refused.equals(scheme)) {
                return false;
            }
        }
        return true;
    }
}
