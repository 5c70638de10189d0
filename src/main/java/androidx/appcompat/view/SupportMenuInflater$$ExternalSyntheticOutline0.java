// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package androidx.appcompat.view;

public final class SupportMenuInflater$$ExternalSyntheticOutline0 {
    /**
     * str directly followed by str2.
     */
    public static /* synthetic */ String m(String str, String str2) {
        return str + str2;
    }
}
