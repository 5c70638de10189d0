/*
 * Static string helpers that return -1, false, null or "" for null input instead of throwing. Some
 * match text without regard to case, some build joined strings or take apart file paths, and one
 * formats a size change for logs.
 */
package com.evernote.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    @NonNull
    public static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    /**
     * The index of the first occurrence of query in text, ignoring case; -1 when it isn't there or
     * either is null.
     */
    public static int containsIgnoreCase(@Nullable String text, @Nullable String query) {
        if (text == null || query == null) {
            return -1;
        }
        // Tries every start position at which query still fits, and an empty query matches at 0.
        // Example: "Hello" and "LL" give 2.
        for (int i = 0; i + query.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, query, 0, query.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether text starts with prefix, ignoring case (compared char by char); false when either is null.
     */
    public static boolean startsWithIgnoreCase(@Nullable String text, @Nullable String prefix) {
        // regionMatches gives false when prefix is longer than text; an empty prefix matches any
        // non-null text.
        return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Like startsWithIgnoreCase, but compares the lower-cased strings.
     */
    public static boolean startsWithIgnoreCaseSlow(@Nullable String text, @Nullable String prefix) {
        // Allocates two lower-cased copies on every call.
        return text != null && prefix != null
                && text.toLowerCase(Locale.US).startsWith(prefix.toLowerCase(Locale.US));
    }

    /**
     * Whether the character at index is whitespace; false for an index outside the text.
     */
    public static boolean isCharacterWhitespaceAtIndex(@Nullable CharSequence text, int index) {
        // Character.isWhitespace does not count non-breaking spaces.
        return text != null && index >= 0 && index < text.length() && Character.isWhitespace(text.charAt(index));
    }

    /**
     * The parts one after the other with the separator between them; null parts are left out.
     */
    @NonNull
    public static String implode(@Nullable String separator, Object... parts) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object part : parts) {
            if (part == null) {
                continue;
            }
            // first turns false only after a part is written, so leading null parts add no
            // separator. Example: ", " with "a", null, "b" gives "a, b"; a null separator puts the
            // parts directly together.
            if (!first && separator != null) {
                sb.append(separator);
            }
            sb.append(part);
            first = false;
        }
        return sb.toString();
    }

    @NonNull
    public static String join(@Nullable Iterable<?> items) {
        return join(items, ", ");
    }

    /**
     * The items' strings with the separator between them; "" for null.
     */
    @NonNull
    public static String join(@Nullable Iterable<?> items, @NonNull String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<?> iterator = items.iterator();
        while (iterator.hasNext()) {
            // A null item is written as "null", unlike implode, which skips nulls. Example: [1, 2,
            // 3] gives "1, 2, 3".
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    @NonNull
    public static String listToString(@Nullable Collection<?> list, @NonNull String separator) {
        return join(list, separator);
    }

    /**
     * Replaces every occurrence of target; null text stays null.
     */
    @Nullable
    public static String replace(@Nullable String text, @NonNull String target, @NonNull String replacement) {
        // String.replace matches target literally, not as a regular expression.
        return text == null ? null : text.replace(target, replacement);
    }

    /**
     * "\r\n", "\n" and "\r" each become one space.
     */
    @Nullable
    public static String replaceNewLineAndLineBreakWithSpace(@Nullable String text) {
        // The two-character CR LF pair is replaced first, so it becomes one space rather than two.
        return text == null ? null : text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * The part of a path after its last '/'.
     */
    @Nullable
    public static String lastPathComponent(@Nullable String path) {
        if (path == null) {
            return null;
        }
        // With no '/', lastIndexOf gives -1 and the whole path is returned; a trailing '/' gives
        // "". Example: a/b/c.txt gives c.txt.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The extension of a file name (after the last '.' of its last path component), or null if it
     * has none.
     */
    @Nullable
    public static String pathExtensionForFilename(@Nullable String fileName) {
        // The last component is taken first so that dots in directory names are ignored:
        // dir.d/file has no extension.
        String name = lastPathComponent(fileName);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // archive.tar.gz gives gz, file. gives null, and .bashrc has its dot at 0 and gives
        // bashrc.
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1);
    }

    /**
     * The file extension the platform knows for a mime type, or null.
     */
    @Nullable
    public static String fileExtentionForMimeType(@Nullable String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        // The type is lower-cased first, so IMAGE/PNG and image/png look up the same entry.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
    }

    /**
     * For logging a change of a size: "current + delta = result".
     */
    @NonNull
    public static String printLongTransform(long current, long delta) {
        // Example: 100 and -30 give "100 - 30 = 70"; 100 and 20 give "100 + 20 = 120".
        return current + (delta < 0 ? " - " + (-delta) : " + " + delta) + " = " + (current + delta);
    }
}
