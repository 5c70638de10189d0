/*
 * Clips itself and its children to a rounded rectangle. The radius is read in pixels from
 * styleable index 0, the path is rebuilt from the new size in onSizeChanged, and draw clips to
 * that path.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obnevio.everconnection.R;

@SuppressWarnings("all")
public class RoundedFrameLayout extends FrameLayout {

    public float mCornerRadius;
    public RectF r;
    public Path mPath;

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.RoundedFrameLayout);

        mCornerRadius = a.getDimensionPixelSize(0, 0);
        // need this to handle the draw event
        setWillNotDraw(false);

        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // mPath is created only in onSizeChanged, so drawing assumes a size change has already
        // happened.
        canvas.clipPath(mPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The rectangle is reused and reset only when the width or height differs.
        if (r == null) {
            r = new RectF(0, 0, w, h);
        } else if (r.width() != w || r.height() != h) {
            r.set(0, 0, w, h);
        }

        if (mPath == null) {
            mPath = new Path();
        } else {
            mPath.reset();
        }

        // The same radius is used on both axes. The path is rebuilt here with whatever
        // mCornerRadius holds at this point.
        mPath.addRoundRect(r, mCornerRadius, mCornerRadius, Path.Direction.CW);
        mPath.close();
    }

    public void setCornerRadius(int radius) {
        mCornerRadius = radius;
        invalidate();
    }
}
