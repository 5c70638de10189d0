/*
 * Thumbnail for one page. It shows a bitmap from the memory cache when one is there, and otherwise
 * starts a PDFImageLoadTask for its current page number. Setting a null bitmap suppresses layout
 * requests until a real bitmap arrives. clearPage keeps the old image's size as fixed layout
 * params.
 */
package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.pdf.PDFProducer;
import com.evernote.pdf.caching.MultistageThumbnailCache;
import com.evernote.pdf.tasks.PDFImageLoadTask;

import java.lang.ref.SoftReference;

@SuppressLint("AppCompatCustomView")
public class PDFThumbnailView extends ImageView{

    public MultistageThumbnailCache mCache;
    /**
     * The page currently shown; PDFImageLoadTask compares against it before setting its result.
     */
    public int mPageNumber;
    /**
     * Held softly; startLoadingTheNewPageIfNecessary reads it to decide whether a new task is
     * needed.
     */
    public SoftReference<PDFImageLoadTask> mTask;
    /**
     * True after a null bitmap is set; requestLayout is ignored while it holds.
     */
    public boolean mBlockingLayout;

    public PDFThumbnailView(Context context) {
        super(context);
    }

    public PDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing when no image is shown. Otherwise it uses the removed drawable's bounds as
     * fixed FrameLayout params, so the empty view keeps its size; the parent is expected to be a
     * FrameLayout.
     */
    public void clearPage() {
        final Drawable drawable = getDrawable();
        if(drawable == null) {
            return;
        }
        setImageDrawable(null);
        final Rect dimensions = drawable.getBounds();
        setLayoutParams(new FrameLayout.LayoutParams(dimensions.width(), dimensions.height()));
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public final void launchTaskToDownloadPage(PDFProducer pdfProducer) {
        PDFImageLoadTask task = new PDFImageLoadTask(this, pdfProducer, mPageNumber);
        task.setCache(mCache);
        task.execute();
    }

    public void lazyLoadPage(PDFProducer pdfProducer, int pageNumber) {
        // Set first so that a task still in flight for the old page drops its result.
        setPageNumber(pageNumber);
        if (mCache != null) {
            Bitmap b = mCache.getBitmapFromMemory(pdfProducer, pageNumber);
            // A recycled cached bitmap cannot be drawn, so it counts as a miss and the page is
            // loaded again.
            if (b != null && !b.isRecycled()) {
                setImageBitmap(b);
                return;
            }
        }
        startLoadingTheNewPageIfNecessary(pdfProducer);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After the view is reattached, cached bitmaps are not used until setCache is called
        // again.
        mCache = null;
    }

    @Override
    public void requestLayout() {
        if(!mBlockingLayout) {
            super.requestLayout();
        }
    }

    public void setCache(MultistageThumbnailCache cache) {
        mCache = cache;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap means the view is being emptied, so layout passes are skipped. The next
        // real bitmap clears the flag before the superclass requests layout.
        if(bm == null) {
            mBlockingLayout = true;
        } else {
            mBlockingLayout = false;
        }
        super.setImageBitmap(bm);
    }

    public void setPageNumber(int mPageNumber) {
        this.mPageNumber = mPageNumber;
    }

    public final void startLoadingTheNewPageIfNecessary(PDFProducer pdfProducer) {
        // A new task starts unless a live task already exists for this same page. A live task for
        // another page is cancelled with cancel(false), which lets it keep running but stops
        // onPostExecute from being called.
        if (mTask != null) {
            PDFImageLoadTask cachedTask = mTask.get();
            if (cachedTask != null) {
                final int oldPageNumber = cachedTask.getPageNumber();
                if (oldPageNumber != mPageNumber) {
                    cachedTask.cancel(false);
                    launchTaskToDownloadPage(pdfProducer);
                }
            } else {
                launchTaskToDownloadPage(pdfProducer);
            }
        } else {
            launchTaskToDownloadPage(pdfProducer);
        }
    }
}
