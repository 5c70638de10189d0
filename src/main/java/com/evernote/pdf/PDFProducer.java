package com.evernote.pdf;

import android.graphics.Point;
import android.graphics.PointF;

import com.evernote.pdf.caching.PoolableBitmap;
import com.jakewharton.snooker.Pool;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Extends Closeable, so it can be used with try-with-resources.
 */
public interface PDFProducer extends Closeable
{
    void finish();
    
    Pool<PoolableBitmap> getBitmapPool();

    /**
     * @return a non-null value if we already know the file ahead of calling {@link #load()}. May return null if we will not know the file until the {@link #load()} method callback.
     */
    File getFile();

    /**
     * The width set through setMaxViewWidth; getScaledPageSize scales pages against it.
     */
    int getMaxViewWidth();

    /**
     * @return the actual page size of the page in PDF unit
     */
    PointF getPDFPageSize(int pageNumber);

    int getPageCount();

    /**
     * Returns the size of the page for the given page number associated
     * with the max view size.
     *
     * @param pageNumber
     * @return the scaled page size
     */
    Point getScaledPageSize(int pageNumber);

    /**
     * @return the title of the producer, null if that honor distinction is not assigned to this one
     */
    String getTitle();

    boolean isWriteProtected() throws IOException;

    /**
     * May fill in the file returned by getFile. It is declared to throw any Exception, so callers
     * must handle broad failures.
     */
    void load() throws Exception;

    /**
     * Start the page preload for this page number
     * @requires {@link #getPageCount()} to return a non 0 value
     * @param index
     */
    void loadPage(int index) throws Exception;

    /**
     * @return a bitmap of the page
     * @throws Exception
     */
    PoolableBitmap loadPageSynchronously(int pageNum) throws Exception;

    void setBitmapPool(Pool<PoolableBitmap> bitmapPool);

    void setFile(File file);

    void setListener(PDFListener listener);

    void setMaxViewWidth(int pageWidth);
}
