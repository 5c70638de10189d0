// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package androidx.appcompat.graphics.drawable;

public final class DrawerArrowDrawable$$ExternalSyntheticOutline0 {
    /**
     * f * f2 + f3 + f4, e.g. a difference scaled by a fraction, added to a start value, plus 0.5f
     * so that a cast to int rounds.
     */
    public static /* synthetic */ float m(float f, float f2, float f3, float f4) {
        return (f * f2) + f3 + f4;
    }
}
