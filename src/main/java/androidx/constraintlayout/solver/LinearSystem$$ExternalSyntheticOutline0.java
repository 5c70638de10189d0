// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package androidx.constraintlayout.solver;

public final class LinearSystem$$ExternalSyntheticOutline0 {
    /**
     * str, then i, then str2 as one string, e.g. "Field ", 3, " doesn't exist!".
     */
    public static /* synthetic */ String m(String str, int i, String str2) {
        return str + i + str2;
    }
}
