// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package androidx.activity.result;

public final class ActivityResultRegistry$$ExternalSyntheticOutline0 {
    /**
     * A new builder holding str, str2 and str3 in that order.
     */
    public static /* synthetic */ StringBuilder m(String str, String str2, String str3) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        return sb;
    }
}
