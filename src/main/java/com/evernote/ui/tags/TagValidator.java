/*
 * validateTag applies its rules in order (null or empty, then length, then the pattern) and
 * returns the message of the first rule that fails. So an overlong name gets the length message
 * even if it also contains a comma.
 */
package com.evernote.ui.tags;

import android.content.Context;

import androidx.annotation.Nullable;

import com.obnevio.everconnection.R;

import java.util.regex.Pattern;

/**
 * Checks a tag name against the service's tag name rules before it is created or renamed.
 */
public class TagValidator {

    /** Longest tag name the service accepts. */
    public static final int TAG_NAME_LEN_MAX = 100;

    /**
     * No commas or control characters anywhere, no line or paragraph separators, and no space at
     * either end.
     */
    public static final Pattern TAG_NAME_PATTERN =
            Pattern.compile("^[^,\\p{Cc}\\p{Z}]([^,\\p{Cc}\\p{Zl}\\p{Zp}]*[^,\\p{Cc}\\p{Z}])?$");

    /**
     * @return null when the name is a valid tag name, otherwise the message to show.
     */
    @Nullable
    public static String validateTag(Context context, String tag) {
        if (tag == null || tag.isEmpty()) {
            return context.getString(R.string.tag_name_required);
        }
        // length() counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
        // twice toward TAG_NAME_LEN_MAX.
        if (tag.length() > TAG_NAME_LEN_MAX) {
            return context.getString(R.string.tag_name_too_long, TAG_NAME_LEN_MAX);
        }
        // Example: "red,blue" fails on the comma and " red" on its leading space, while "red blue"
        // passes because spaces are allowed inside the name.
        if (!TAG_NAME_PATTERN.matcher(tag).matches()) {
            return context.getString(R.string.tag_name_invalid);
        }
        return null;
    }
}
