package com.evernote.ui.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that clips its content to an oval or to a rectangle with rounded corners.
 * With neither set it draws like a plain ImageView.
 */
public class RoundedImageView extends AppCompatImageView {

    public boolean mOval;
    public float mCornerRadius;
    public final RectF mRect = new RectF();
    public final Path mClipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clips the image to the oval inscribed in the view bounds; takes precedence over the corner radius.
     */
    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    /**
     * Rounds the corners by the dimension given as a resource id.
     */
    public void setCornerRadius(@DimenRes int radiusRes) {
        mCornerRadius = getResources().getDimension(radiusRes);
        invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (!mOval && mCornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        if (mOval) {
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
