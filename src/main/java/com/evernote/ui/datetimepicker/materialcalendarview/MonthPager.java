/*
 * ViewPager that can be frozen. While pagingEnabled is false it neither takes touch gestures from
 * its children nor moves its scroll position.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MonthPager extends ViewPager {

    public boolean pagingEnabled;

    public MonthPager(Context context) {
        super(context);
        pagingEnabled = true;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the page content instead of starting a swipe.
        return (pagingEnabled && super.onInterceptTouchEvent(event));
    }

    @Override
    public void scrollTo(int x, int y) {
        // While paging is disabled, every scroll request is dropped, including the ones the pager
        // issues itself.
        if (pagingEnabled) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

}
