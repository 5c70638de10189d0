/*
 * PDF utilities for the camera flow: detecting PDF bytes, rendering the first page of a PDF into
 * an encoded bitmap with the Radaee library, and building a PDF from every image in the shared
 * image container. createPdf scans all images on an IO thread to find the largest width and
 * height, and it gathers the same images into a list. It then hands both to a PdfCreator obtained
 * from its factory, together with a page-size cap derived from the heap size. The constructor
 * initialises the Radaee library and only logs if that fails.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.FileUtils;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

public final class PdfHelper {

    public static final boolean USE_ITEXT_FOR_PDF_CREATION = true;

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final ContextWrapper mContextWrapper;

    public PdfHelper(@NonNull ContextWrapper contextWrapper) {
        mContextWrapper = contextWrapper;
        initialize();
    }

    /**
     * Maps the VM heap limit to a page width cap so that larger pages are used only where memory
     * allows; for example, a 192 MB heap falls in the middle band and yields 1200.
     */
    private static int getMaxPageSize() {
        int maxPageSize;
        long maxMemoryMb = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        if (maxMemoryMb < 128) {
            maxPageSize = 800;
        } else if (maxMemoryMb < 256) {
            maxPageSize = 1200;
        } else {
            maxPageSize = 1600;
        }
        return maxPageSize;
    }

    private void initialize() {
        try {
            Global.Init(mContextWrapper);
        } catch (Throwable throwable) {
            Logger.e(throwable);
        }
    }

    public static boolean isPdf(byte[] data) {
        // Only the first five bytes are decoded, so arrays shorter than five bytes never match.
        String line = new String(data, 0, Math.min(data.length, 5), ASCII);
        return line.startsWith("%PDF-");
    }

    public static byte[] pdfToPng(byte[] data) {
        Logger.d("Start converting PDF to PNG");

        Document doc = new Document();

        doc.OpenMem(data, null);
        final int pageCount = doc.GetPageCount();
        // A document with more than one page is logged but still rendered from its first page
        // only; a document with zero pages is closed and null is returned.
        if (pageCount != 1) {
            Logger.e("Wrong page count %d", pageCount);
            if (pageCount < 1) {
                doc.Close();
                return null;
            }
        }
        Page page = doc.GetPage(0);
        final int pageViewWidth = (int) doc.GetPageWidth(0);
        final int pageViewHeight = (int) doc.GetPageHeight(0);
        // The page is rendered at its reported size, one pixel per unit, with no scaling.
        final int pageRenderWidth = pageViewWidth;
        final int pageRenderHeight = pageViewHeight;
        Bitmap bitmap = Bitmap.createBitmap(pageRenderWidth, pageRenderHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is filled with opaque white first, so areas the page does not paint stay
        // white.
        canvas.drawColor(0xffffffff);
        // Flip vertically, the PDF origin is at the bottom left
        Matrix matrix = new Matrix(1f, -1f, 0f, 1f * pageRenderHeight);
        boolean rendered = page.RenderToBmp(bitmap, matrix);
        // The native matrix, page and document are released right after rendering, whether or not
        // rendering succeeded.
        matrix.Destroy();
        page.Close();
        doc.Close();
        if (!rendered) {
            Logger.e("Couldn't create PDF to bitmap");
            return null;
        }

        ByteArrayOutputStream result = null;
        try {
            result = new ByteArrayOutputStream();
            // The bitmap is encoded with the JPEG compressor at full quality, and the resulting
            // bytes are returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, result);
            return result.toByteArray();
        } finally {
            IoUtil.close(result);
        }
    }

    @NonNull
    public Single<File> createPdf(final PdfCreationParams pdfParams) {
        final BitmapCache<MagicCacheKey, MagicImage> cache = MagicBitmapCache.instance().getCache();
        final TimeTracker timeTracker = PerformanceTracker.get(7);

        return MagicImageContainer.instance().iterate(false)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        timeTracker.startTrack();
                        Logger.d("PDF - start creation");
                    }
                })
                .observeOn(Schedulers.io())
                .reduce(new int[2], new BiFunction<int[], MagicImage, int[]>() {
                    @Override
                    public int[] apply(final int[] sizes, MagicImage image) throws Exception {
                        BitmapSize size = cache.getBitmapSize(image);
                        sizes[0] = Math.max(sizes[0], size.getWidth());
                        sizes[1] = Math.max(sizes[1], size.getHeight());
                        return sizes;
                    }
                })
                .zipWith(MagicImageContainer.instance().iterate(false).toList(),
                        new BiFunction<int[], List<MagicImage>, File>() {
                            @Override
                            public File apply(int[] sizes, List<MagicImage> images) throws Exception {
                                // This runs on the IO scheduler set above, because creating the
                                // document decodes images and writes the file.
                                int maxPageSize = getMaxPageSize();
                                PdfCreator pdfCreator = PdfCreator.Factory.create(mContextWrapper);
                                File file = MagicImageContainer.instance().getPdfFileHelper().getPdfFile(mContextWrapper);
                                FileUtils.createFile(file);
                                pdfCreator.createDocument(images, pdfParams, file, maxPageSize, sizes);
                                return file;
                            }
                        })
                .doOnEvent(new BiConsumer<File, Throwable>() {
                    @Override
                    public void accept(File file, Throwable throwable) throws Exception {
                        // doOnEvent fires on both success and error, and file is null on error, so
                        // the size is logged only on success while the timer is stopped in both
                        // cases.
                        if (file != null) {
                            Logger.d("PDF - finish creation, file size %d", file.length());
                        }
                        timeTracker.stopTrack();
                    }
                });
    }
}
