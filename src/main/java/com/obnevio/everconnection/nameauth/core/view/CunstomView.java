/*
 * View that paints its whole canvas with the cl_660A0A0A color resource each time it draws.
 */
package com.obnevio.everconnection.nameauth.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obnevio.everconnection.R;

public class CunstomView extends View {
    private Paint mPaint;

    public CunstomView(Context context) {
        this(context, null);
    }

    public CunstomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CunstomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();


    }

    public void init() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.cl_660A0A0A));//设置画笔的颜色
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawColor ignores padding and clip bounds inside the view, and the color is read from
        // resources on every draw. mPaint plays no part here.
        canvas.drawColor(getResources().getColor(R.color.cl_660A0A0A));

    }
}
