/*
 * Renders PDF pages into bitmaps with Android's PdfRenderer, while page sizes are read once
 * through the radaee Document and cached by index. getRendererForFile keeps one shared instance in
 * sRenderer and reuses it for the same path by registering the producer. For a different path it
 * closes that instance and opens a new one. The PdfRenderer is released only when no producers
 * remain registered. Page count, size and rendering calls throw IllegalStateException unless load
 * produced a renderer.
 */
package com.evernote.pdf.producers;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.radaee.pdf.Document;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PDFRendererV5 implements PDFViewerProducer.PDFToBitmapRenderer
{
    public static final boolean CACHE_SIZES = true;
    public static final boolean INIT_IN_RENDERING_THREAD = false;
    public static PDFRendererV5 sRenderer;
    /**
     * Guards sRenderer; both getRendererForFile and close take it before the instance lock, so the
     * two locks nest in one order.
     */
    public static Object mStaticLock = new Object();

    public static PDFRendererV5 getRendererForFile(File file, PDFViewerProducer producer)
    {
        PDFRendererV5 toReturn;
        synchronized (mStaticLock)
        {
            if (sRenderer == null)
            {
                sRenderer = new PDFRendererV5(file, producer);
            }
            else if (sRenderer.isSameFile(file))
            {
                sRenderer.registerProducer(producer);
            }
            else
            {
                // Passing null clears every registered producer, so the old file's PdfRenderer
                // closes even if producers still hold it.
                sRenderer.close(null);
                sRenderer = new PDFRendererV5(file, producer);
            }

            toReturn = sRenderer;
        }

        return toReturn;
    }

    public File mFile;

    public PdfRenderer mPDFRenderer = null;

    /**
     * Holds the width and height in PDF units for each zero-based page index; an index outside 0
     * to count-1 throws IndexOutOfBoundsException.
     */
    public List<PointF> mSizeCache = new ArrayList<PointF>();

    public Set<PDFViewerProducer> mRegisteredProducers = new HashSet<PDFViewerProducer>();

    public PDFRendererV5(File file, PDFViewerProducer producer)
    {
        mFile = file;
        registerProducer(producer);
        load();
    }

    @Override
    public void close(PDFViewerProducer producer)
    {
        synchronized (mStaticLock)
        {
            synchronized (this)
            {
                if (producer != null)
                {
                    mRegisteredProducers.remove(producer);
                }
                else
                {
                    mRegisteredProducers.clear();
                }
                // With a null producer the set is always empty here. sRenderer is reset only if it
                // still points at this instance, so closing a replaced renderer leaves its
                // successor in place.
                if (mRegisteredProducers.isEmpty())
                {
                    if (mPDFRenderer != null)
                    {
                        mPDFRenderer.close();
                        mPDFRenderer = null;
                    }
                    if (sRenderer == this)
                    {
                        sRenderer = null;
                    }
                }
            }
        }
    }

    @Override
    public synchronized int getPageCount()
    {
        if (!isReady())
        {
            throw new IllegalStateException("Must load before you can call getPageCount()");
        }
        return mPDFRenderer.getPageCount();
    }

    @Override
    public synchronized PointF getPageSize(int pageIndex)
    {
        if (!isReady())
        {
            throw new IllegalStateException("Must load before you can call getPageSize()");
        }
        return mSizeCache.get(pageIndex);
    }

    /**
     * Gets the title of the file
     *
     * @return old style PdfRenderer can't get the actual title of the PDF so just return an empty string
     */
    @Override
    public String getTitle()
    {
        return "";
    }

    @Override
    public boolean isReady()
    {
        // A null file or an IOException in load leaves this false.
        return mPDFRenderer != null;
    }

    public final boolean isSameFile(File file)
    {
        // Compares absolute paths, so distinct File objects naming one path match; false if either
        // is null.
        return this.mFile != null && file != null && this.mFile.getAbsolutePath().equals(file.getAbsolutePath());
    }

    /**
     * An empty method. {@link PDFRendererV5} does not need any thread setup
     */
    @Override
    public void onRenderingThreadStarted()
    {

    }

    public void load()
    {
        if (mFile == null)
        {
            return;
        }
        PdfRenderer renderer = null;
        try
        {
            Document doc = new Document();
            // A separate Document pass reads every page size and is closed before PdfRenderer
            // opens the file read-only.
            doc.Open(mFile.getAbsolutePath(), null);
            int pageCount = doc.GetPageCount();
            for (int pageI = 0; pageI < pageCount; pageI++)
            {
                PointF size = new PointF(doc.GetPageWidth(pageI), doc.GetPageHeight(pageI));
                mSizeCache.add(pageI, size);
            }
            doc.Close();

            ParcelFileDescriptor fd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
        }
        catch (IOException e)
        {
        }
        // Assigned after the try, so on failure the renderer stays null while any sizes already
        // read remain cached.
        mPDFRenderer = renderer;

    }

    public final synchronized void registerProducer(PDFViewerProducer producer)
    {
        mRegisteredProducers.add(producer);
    }

    @Override
    public synchronized boolean renderPageToBitmap(Bitmap toDuplicateInto, int pageIndex, PointF pdfPageSize,
                                       float boost) throws Exception
    {
        if (!isReady())
        {
            throw new IllegalStateException("Must load before you can call renderPageToBitmap()");
        }
        // PdfRenderer allows one open page at a time, so each call opens and closes its page under
        // this instance's lock. With a null clip and transform, the page is scaled to fill the
        // whole target bitmap.
        PdfRenderer.Page page = mPDFRenderer.openPage(pageIndex);
        page.render(toDuplicateInto, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        page.close();
        return true;
    }
}
