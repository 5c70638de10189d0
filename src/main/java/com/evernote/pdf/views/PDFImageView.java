/*
 * ImageView that shows a PoolableBitmap for a PDF page and draws only while that bitmap is set and
 * not recycled.
 */
package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evernote.pdf.caching.PoolableBitmap;

@SuppressLint("AppCompatCustomView")
public class PDFImageView extends ImageView implements PDFView {

    public PoolableBitmap mPDFBitmap;

    public PDFImageView(Context context) {
        super(context);
    }

    public PDFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PoolableBitmap getPDFBitmap() {
        return mPDFBitmap;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap makes Canvas throw, so the frame is skipped instead. A view
        // with no PDFBitmap set draws nothing, even if an image was set by other means.
        if (mPDFBitmap != null && mPDFBitmap.getBitmap() != null && !mPDFBitmap.getBitmap()
                .isRecycled()) {
            super.onDraw(canvas);
        }
    }

    /**
     * The argument must be non-null, since its bitmap is read at once.
     */
    @Override
    public void setPDFBitmap(PoolableBitmap bitmap) {
        mPDFBitmap = bitmap;
        setImageBitmap(mPDFBitmap.getBitmap());
    }
}
