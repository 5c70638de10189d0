/*
 * Measures like a LinearLayout, then keeps its width and height within fractions of the display
 * size. Each axis has its own min and max fractions, with separate sets for portrait and
 * landscape. The correction applies only to axes measured in AT_MOST mode, and triggers a second
 * measure pass. An optional TouchInterceptor decides both touch interception and touch handling
 * whenever one is set.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.obnevio.everconnection.R;

/**
 * a LinearLayout allowing setting
 * min and max weights for width and height.
 *
 */
public class WeightedLinearLayout extends LinearLayout {

    /**
     * Fractions of the display width or height. A value of 0, the default, turns that bound off.
     */
    public float mLandWidthWeightMin, mPortWidthWeightMin, mLandWidthWeightMax, mPortWidthWeightMax,
            mLandHeightWeightMin, mPortHeightWeightMin, mLandHeightWeightMax, mPortHeightWeightMax;

    public interface TouchInterceptor {

        public boolean onInterceptTouchEvent(MotionEvent ev);

    }

    public TouchInterceptor mInterceptor = null;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptor != null) {
            return mInterceptor.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean correctWidth = false;
        boolean correctHeight = false;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Orientation comes from the display size, not the configuration. A square display counts
        // as landscape.
        boolean isPorttrait = metrics.widthPixels < metrics.heightPixels;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // An axis that needs no correction is remeasured at exactly its first-pass size, so a
        // second pass does not change it.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        float widthMin = isPorttrait ? mPortWidthWeightMin : mLandWidthWeightMin;
        float widthMax = isPorttrait ? mPortWidthWeightMax : mLandWidthWeightMax;
        // For example, in portrait on a 1080 px wide display with a max width fraction of 0.5, a
        // measured width of 700 exceeds 540, so the view is remeasured at exactly 540. The min
        // bound is checked first and wins if both apply.
        if (widthMode == MeasureSpec.AT_MOST) {
            int max = (int) (metrics.widthPixels * widthMax);
            int min = (int) (metrics.widthPixels * widthMin);
            if (widthMin > 0 && width < min) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
                correctWidth = true;
            } else if (widthMax > 0 && width > max) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
                correctWidth = true;
            }
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        float heightMin = isPorttrait ? mPortHeightWeightMin : mLandHeightWeightMin;
        float heightMax = isPorttrait ? mPortHeightWeightMax : mLandHeightWeightMax;
        if (heightMode == MeasureSpec.AT_MOST) {
            int max = (int) (metrics.heightPixels * heightMax);
            int min = (int) (metrics.heightPixels * heightMin);
            if (heightMin > 0 && height < min) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
                correctHeight = true;
            } else if (heightMax > 0 && height > max) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
                correctHeight = true;
            }
        }

        // The second measure pass runs only when a bound actually changed an axis.
        if (correctWidth || correctHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch handling is sent to the interceptor's onInterceptTouchEvent as well, so a set
        // interceptor replaces the default touch behaviour.
        if (mInterceptor != null) {
            return mInterceptor.onInterceptTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        mInterceptor = interceptor;
    }


    /**
     * Built without attributes, so all eight fractions stay 0 and no clamping ever takes place.
     */
    public WeightedLinearLayout(Context context) {
        super(context);
    }

    /*
     * the 8 weights are read from the XML attributes of this view.
     */
    public WeightedLinearLayout(Context context, AttributeSet set) {
        super(context, set);
        TypedArray attributes = context.obtainStyledAttributes(set, R.styleable.WeightedLinearLayout);
        // The styleable indexes 0 to 7 map to landscape height max, landscape height min,
        // landscape width max, landscape width min, and then the same four for portrait. Each
        // defaults to 0.
        mLandWidthWeightMin = attributes.getFloat(3, 0f);
        mPortWidthWeightMin = attributes.getFloat(7, 0f);
        mLandWidthWeightMax = attributes.getFloat(2, 0f);
        mPortWidthWeightMax = attributes.getFloat(6, 0f);
        mLandHeightWeightMin = attributes.getFloat(1, 0f);
        mPortHeightWeightMin = attributes.getFloat(5, 0f);
        mLandHeightWeightMax = attributes.getFloat(0, 0f);
        mPortHeightWeightMax = attributes.getFloat(4, 0f);
        attributes.recycle();
    }

}
