/*
 * Shows one bitmap stretched over the padded area of the view and cross-fades to a new bitmap when
 * its aspect ratio matches the current one. setBitmap either swaps the image at once, or stores
 * the new image in mBitmap2 and animates mProgress from 0 to 1 over 100 ms. onDraw paints mBitmap1
 * and then mBitmap2 with an alpha taken from that progress. When the animation ends, the new image
 * is promoted to mBitmap1 and mBitmap2 is cleared. setViewSize supplies a preferred size that
 * onMeasure uses when it fits, and the nested Divider spaces the items of a RecyclerView.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;

public class TrayItemView extends View {

    /**
     * Used only for the fading second bitmap; its alpha is rewritten on every draw.
     */
    public Paint mPaint;

    /**
     * The padded content area that both bitmaps are scaled into. It stays null until the first
     * onSizeChanged, and onDraw draws nothing until then.
     */
    public Rect mDestinationRect;

    /**
     * mBitmap1 is the image currently shown; mBitmap2 is non-null only while a cross-fade toward
     * it is running.
     */
    public Bitmap mBitmap1;
    public Rect mSourceRect1;

    public Bitmap mBitmap2;
    public Rect mSourceRect2;

    /**
     * Fraction of the cross-fade, from 0 to 1, driven by mAnimator through the property named
     * "progress".
     */
    public float mProgress;
    public ObjectAnimator mAnimator;

    /**
     * Preferred size from setViewSize; zero or negative means no preference, and onMeasure falls
     * back to the default measuring.
     */
    public int mTargetWidth;
    public int mTargetHeight;

    public TrayItemView(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public TrayItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public TrayItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public TrayItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (isInEditMode()) {
            setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.amsc_fle_business_card_landscape));
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mSourceRect1 = new Rect();
        mSourceRect2 = new Rect();
    }

    /**
     * Kept from shrinking because the animator reaches this accessor only through its property
     * name "progress".
     */
    @Keep
    public float getProgress() {
        return mProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap1 == null || mDestinationRect == null) {
            return;
        }

        canvas.drawBitmap(mBitmap1, mSourceRect1, mDestinationRect, null);

        if (mBitmap2 == null) {
            return;
        }

        // Maps progress to a paint alpha: 0.5 gives round(127.5) = 128, so the new image fades in
        // over the old one.
        int alpha1 = Math.round(mProgress * 255);
        mPaint.setAlpha(alpha1);
        canvas.drawBitmap(mBitmap2, mSourceRect2, mDestinationRect, mPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int suggestedHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A spec size of 0, as with an unspecified spec of size 0, is treated as room for the
        // preferred size.
        if (suggestedWidth == 0) {
            suggestedWidth = mTargetWidth;
        }
        if (suggestedHeight == 0) {
            suggestedHeight = mTargetHeight;
        }

        // The preferred size is used only if both sides are positive and fit. A preferred 100x80
        // in a 200x200 spec measures 100x80, while 300x80 with a width of 200 falls back to the
        // default measuring.
        if (mTargetWidth > suggestedWidth || mTargetHeight > suggestedHeight || mTargetWidth <= 0 || mTargetHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(mTargetWidth, mTargetHeight);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mDestinationRect == null) {
            mDestinationRect = new Rect();
        }

        mDestinationRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    private void setBitmap(@Nullable Bitmap bitmap, boolean animate) {
        // Any running fade is cancelled first, so the new call starts from progress 0.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mProgress = 0;

        // A fade needs both an old and a new image; a null on either side switches immediately.
        animate &= mBitmap1 != null && bitmap != null;
        if (animate) {
            // animate only if the aspect ratios are (nearly) the same

            float size1 = (float) mBitmap1.getWidth() / (float) mBitmap1.getHeight();
            // Ratios are truncated to whole hundredths before comparing. 4000x3000 and 1600x1200
            // both give 133 and fade, while 1920x1080 gives 177 and switches at once.
            int percent1 = (int) (size1 * 100);

            float size2 = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            int percent2 = (int) (size2 * 100);

            animate = percent1 == percent2;
        }

        if (animate) {
            mBitmap2 = bitmap;
            mSourceRect2.set(0, 0, bitmap.getWidth(), mBitmap2.getHeight());

            // Only the end value is given, so the animation starts from the property's current
            // value, which was just reset to 0.
            mAnimator = ObjectAnimator.ofFloat(this, "progress", 1f);
            mAnimator.setDuration(100);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorCompat.withEndAction(mAnimator, new AnimatorCompat.EndAction() {
                // Ignores the canceled flag and always promotes mBitmap2 through the non-animated
                // branch, which clears mBitmap2 and redraws.
                @Override
                public void run(boolean canceled) {
                    mAnimator = null;
                    setBitmap(mBitmap2, false);
                }
            }).start();

        } else {
            mBitmap2 = null;
            mBitmap1 = bitmap;
            if (bitmap != null) {
                mSourceRect1.set(0, 0, bitmap.getWidth(), mBitmap1.getHeight());
            }
            invalidate();
        }
    }

    /**
     * Called by the animator on each frame; invalidate makes onDraw repaint with the new alpha.
     */
    @Keep
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setViewSize(int width, int height) {
        // Layout is requested only when the preferred size actually changes.
        if (width != mTargetWidth || height != mTargetHeight) {
            mTargetWidth = width;
            mTargetHeight = height;
            requestLayout();
        }
    }

    /**
     * Adds a 1dp gap after every item except the last: to the right in portrait and below in
     * landscape.
     */
    public static class Divider extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // skip last
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                return;
            }

            int size = ViewUtil.dpToPixels(view.getContext(), 1f);
            if (DisplayUtil.isDisplayPortrait()) {
                outRect.right = size;
            } else {
                outRect.bottom = size;
            }
        }
    }
}
