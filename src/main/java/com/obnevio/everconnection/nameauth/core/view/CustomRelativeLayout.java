/*
 * RelativeLayout that measures itself as a square whose side is the smaller of the two sizes
 * offered by its parent.
 */
package com.obnevio.everconnection.nameauth.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belnenix.lib.util.AWLogger;

public class CustomRelativeLayout extends RelativeLayout {

    public CustomRelativeLayout(Context context) {
        this(context, null);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    // 宽高取两者较小值，保持正方形
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first with the original specs, and they are not measured
        // again for the square size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Modes are ignored. For example, 1080 wide by 1920 high gives 1080 by 1080, and an
        // UNSPECIFIED spec carrying size 0 gives 0 by 0.
        int width = Math.min(widthSize, height);

        AWLogger.d("onMeasure:width:" + widthSize + ",heightSize:" + height + ",width:" + width);
        setMeasuredDimension(width, width);

    }
}
