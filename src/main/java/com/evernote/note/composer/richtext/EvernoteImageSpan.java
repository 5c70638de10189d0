/*
 * Draws a bitmap decoded from a drawable resource in place of the covered text, over a filled
 * background rectangle with horizontal padding on each side. getSize decodes the bitmap on its
 * first call, caches it in mBitmap and stores the span width in mSize, which draw then reads, so
 * draw relies on getSize having run first, as text layout does. Only the resource id is parcelled,
 * and the bitmap is decoded again after unparcelling.
 */
package com.evernote.note.composer.richtext;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ReplacementSpan;

import com.evernote.Evernote;

public class EvernoteImageSpan extends ReplacementSpan implements EvernoteCustomSpan {

    public static final Parcelable.Creator<EvernoteImageSpan> CREATOR = new Parcelable.Creator<EvernoteImageSpan>() {
        @Override
        public EvernoteImageSpan createFromParcel(Parcel parcel) {
            return new EvernoteImageSpan(parcel);
        }

        @Override
        public EvernoteImageSpan[] newArray(int size) {
            return new EvernoteImageSpan[size];
        }
    };


    public static final String DEFAULT_STR = " ";

    public Bitmap mBitmap;
    public int    mResId;
    public int    mSize;

    public static final int PADDING_HORIZONTAL = 6;
    public static final int PADDING_VERTICAL   = 6;

    public EvernoteImageSpan(int resId) {
        mResId = resId;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(EvernoteDecryptedTextSpan.BACKGROUND_COLOR);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, top, x + mSize, bottom, paint);
        Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // The bitmap is scaled into the padded box and stretched to the full line height: with x
        // at 10 and mSize 52, the background covers 10 to 62 and the bitmap 16 to 56.
        RectF dst = new RectF(x + PADDING_HORIZONTAL, top, x + mSize - PADDING_HORIZONTAL, bottom);
        canvas.drawBitmap(mBitmap, src, dst, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        if (mBitmap == null) {
            Resources resources = Evernote.getEvernoteApplicationContext().getResources();
            mBitmap = BitmapFactory.decodeResource(resources, mResId);
        }
        // With a 40-pixel-wide bitmap, mSize is 52; if decoding fails the span takes no width.
        mSize = 0;
        if (mBitmap != null) {
            mSize = mBitmap.getWidth() + 2 * PADDING_HORIZONTAL;
        }
        return mSize;
    }

    @Override
    public int getSpanId() {
        return 1003;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the resource id is written; mBitmap and mSize are rebuilt by the next getSize call.
        parcel.writeInt(mResId);
    }

    public EvernoteImageSpan(Parcel in) {
        mResId = in.readInt();
    }
}
