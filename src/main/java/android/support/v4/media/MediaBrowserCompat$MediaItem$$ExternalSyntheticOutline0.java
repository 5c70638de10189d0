// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package android.support.v4.media;

public final class MediaBrowserCompat$MediaItem$$ExternalSyntheticOutline0 {
    /**
     * A new builder holding str followed by str2, for the caller to append to.
     */
    public static /* synthetic */ StringBuilder m(String str, String str2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(str2);
        return sb;
    }
}
