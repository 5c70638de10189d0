/*
 * Renders one page off the UI thread through the producer's synchronous loader and stores the
 * bitmap in the memory cache when one is set. Back on the UI thread, it puts the bitmap into the
 * thumbnail view, but only if that view still shows the same page.
 */
package com.evernote.pdf.tasks;

import android.os.AsyncTask;

import com.evernote.pdf.PDFProducer;
import com.evernote.pdf.caching.MultistageThumbnailCache;
import com.evernote.pdf.caching.PoolableBitmap;
import com.evernote.pdf.views.PDFThumbnailView;

import java.lang.ref.SoftReference;

public class PDFImageLoadTask extends AsyncTask<Void, Void, PoolableBitmap> {

    public int mPageNumber;
    /**
     * Held softly so a pending task does not keep the view alive; it may be cleared by the time
     * the result arrives.
     */
    public SoftReference<PDFThumbnailView> mImageView;
    public final PDFProducer mPdfProducer;
    public MultistageThumbnailCache mCache;

    public PDFImageLoadTask(PDFThumbnailView imageView, PDFProducer pdfProducer, int pageNumber) {
        mImageView = new SoftReference<>(imageView);
        mPdfProducer = pdfProducer;
        mPageNumber = pageNumber;
    }


    private PoolableBitmap getBitmapFromProducer(Integer pageNumber) throws Exception {
        PoolableBitmap result = null;
        result = mPdfProducer.loadPageSynchronously(pageNumber);
        return result;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void setCache(MultistageThumbnailCache cache) {
        mCache = cache;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    /**
     * Any exception yields null. If the producer returns null while a cache is set, the getBitmap
     * call on it throws, and the catch turns that into a null result too.
     */
    @Override
    public PoolableBitmap doInBackground(Void... params) {
        PoolableBitmap result = null;
        try {
            result = getBitmapFromProducer(mPageNumber);
            if (mCache != null) {
                mCache.saveBitmapToMemory(
                        mPdfProducer,
                        mPageNumber,
                        result.getBitmap());
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    @Override
    public void onPostExecute(PoolableBitmap result) {
        if (mImageView.get() != null && result != null) {
            PDFThumbnailView pdfImageView = mImageView.get();
            // Views are reused for other pages while tasks run; skipping a mismatched page keeps a
            // late result from overwriting the newer page.
            if (pdfImageView.getPageNumber() != mPageNumber) {
                return;
            }
            pdfImageView.setImageBitmap(result.getBitmap());
        }
    }
}
