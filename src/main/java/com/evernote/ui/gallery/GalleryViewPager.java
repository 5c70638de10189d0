package com.evernote.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Custom view pager
 * This class extends ViewPager to add helper functions that are not part
 * of the original ViewPager functionality.
 */
public class GalleryViewPager extends ViewPager{


    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Queries the current view at the given position in the gallery
     *
     * @param position View position in the gallery
     * @return The view at the given position or null if not found
     */
    public View getCurrentView(int position){
        // Pages are matched by their tagged gallery position, not by child index.
        int count = getChildCount();
        for(int i=0;i<count;i++){
            final View child = getChildAt(i);
            if(child != null){
                // Every child tag must be a TagInformation or null, or the cast throws.
                TagInformation ti = (TagInformation)child.getTag();
                if(ti != null && ti.mPosition == position){
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            // Any Throwable from the base class is swallowed and the event is not intercepted.
            return super.onInterceptTouchEvent(ev);
        }catch (Throwable ex){
            return false;
        }
    }
}
