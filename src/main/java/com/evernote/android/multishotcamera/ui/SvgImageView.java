/*
 * Shows an SVG raw resource in an ImageView, taking the resource id from the amsc_rawSvgResId
 * layout attribute or from setRawResourceId and handing the drawing to SvgUtil.setSvgImage. The
 * SVG is loaded whenever the view gets a nonzero size and again on each id change, so a view
 * inflated from XML renders once it is laid out.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.SvgUtil;

public class SvgImageView extends ImageView {

    private int mRawResourceId;

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor(context, attrs, defStyle, 0);
    }

    public SvgImageView(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * All four constructors call this. With no attribute set, or with the attribute absent, the id
     * becomes -1, which loadSvg treats as nothing to draw.
     */
    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs == null) {
            mRawResourceId = -1;
            return;
        }

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.amsc_SvgImageView);

            mRawResourceId = a.getResourceId(R.styleable.amsc_SvgImageView_amsc_rawSvgResId, -1);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public void loadSvg() {
        // Ids of zero or below are skipped, including the -1 default.
        if (mRawResourceId > 0) {
            SvgUtil.setSvgImage(this, mRawResourceId);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Either dimension being positive is enough, so a 0 by 120 size still loads.
        if (w > 0 || h > 0) {
            loadSvg();
        }
    }

    public void setRawResourceId(int rawResourceId) {
        mRawResourceId = rawResourceId;
        loadSvg();
    }
}
