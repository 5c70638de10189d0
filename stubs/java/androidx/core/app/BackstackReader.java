// Stand-in for ThirtyInch's BackstackReader (androidx.core.app under the name the code uses): is a fragment on the back stack.
package androidx.core.app;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public final class BackstackReader {

    private BackstackReader() {
    }

    /** True while a back-stack entry holds the fragment (its back-stack nesting count is above zero). */
    public static boolean isInBackStack(Fragment fragment) {
        try {
            Field nesting = Fragment.class.getDeclaredField("mBackStackNesting");
            nesting.setAccessible(true);
            return nesting.getInt(fragment) > 0;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return false;
        }
    }
}
