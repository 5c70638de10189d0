/*
 * Renders a raw SVG resource into the view through BitmapUtil, at the view's size and with
 * optional rounded top and bottom corners. When height adjustment is on and only the width is
 * exact, onMeasure takes its size from the resource's picture at that width. The image is redrawn
 * whenever the size changes or a new resource is set, and a resource id of 0 makes the view behave
 * as a plain ImageView.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.evernote.util.BitmapUtil;
import com.obnevio.everconnection.R;

@SuppressWarnings("all")
public class SvgImageView extends ImageView {

    public static final Logger LOGGER = Logger.getLogger(SvgImageView.class);

    public boolean mRoundTopCorners;
    public boolean mRoundBottomCorners;
    public int mCornerRadius;
    public boolean mAdjustHeight;
    public int mRawResourceId;
    public BitmapUtil.ResolvedPictureDimensions mDimens;

    public SvgImageView(Context context) {
        // Reads no attributes, so the resource id and corner radius stay 0 until the setters are
        // called.
        super(context);
        mDimens = new BitmapUtil.ResolvedPictureDimensions();
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SvgImageView);

        mRawResourceId = a.getResourceId(2, 0);
        mRoundTopCorners = a.getBoolean(4, false);
        mRoundBottomCorners = a.getBoolean(3, false);

        // The default radius is derived from 4.0 through Utils.convertToPx.
        mCornerRadius = a
                .getDimensionPixelSize(1, Utils.convertToPx(4.0f));

        mAdjustHeight = a.getBoolean(0, false);

        mDimens = new BitmapUtil.ResolvedPictureDimensions();

        a.recycle();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Skips loading the resource in the layout editor.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (mRawResourceId == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The picture-based path runs only with adjust height on, an exact width and a height that
        // is not exact. For example, width EXACTLY 300 with height AT_MOST takes both dimensions
        // from mDimens computed for width 300.
        if (!mAdjustHeight || (widthMode != MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            // The picture is loaded with the application context on each measure pass through this
            // branch.
            final Picture picture = BitmapUtil.getPicture(mRawResourceId, Evernote.getEvernoteApplicationContext());
            mDimens.setAttributes(widthSize, 1, mAdjustHeight, picture);

            int height = mDimens.getHeight();
            int width = mDimens.getWidth();

            setMeasuredDimension(width, height);

        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0 && h > 0) {
            redrawSvg(w, h);
        }
    }

    public void redrawSvg(int width, int height) {
        if (isInEditMode()) {
            return;
        }

        if (width > 0 && height > 0) {

            // Clears the current bitmap before BitmapUtil sets the new image.
            setImageBitmap(null);

            if (mRawResourceId != 0) {

                BitmapUtil.setSvgImage(this, mRawResourceId, width, height, getContext(), mAdjustHeight, mCornerRadius, mRoundTopCorners, mRoundBottomCorners);

            }

        }
    }

    /**
     * Stores the value without remeasuring or redrawing; it is used at the next measure or redraw.
     */
    public void setAdjustHeight(boolean adjustHeight) {
        mAdjustHeight = adjustHeight;
    }

    public void setCorners(int cornerRadius, boolean roundTopCorners, boolean roundBottomCorners) {
        mRoundTopCorners = roundTopCorners;
        mRoundBottomCorners = roundBottomCorners;
        mCornerRadius = cornerRadius;
    }

    public void setRawResourceId(int resourceId) {
        mRawResourceId = resourceId;
        // Before layout the size is 0, so redrawSvg does nothing and the first onSizeChanged draws
        // the image.
        redrawSvg(getWidth(), getHeight());
    }

}
