/*
 * Adds nothing to ViewPager; it exists so layouts can inflate it under this class name.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the state screens (StateFragment), inflated from its layout; it pages like the
 * androidx ViewPager it extends.
 */
public class RangedViewPager extends ViewPager {

    public RangedViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public RangedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
