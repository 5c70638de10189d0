/*
 * Creates, loads, downsamples and saves Android bitmaps for files on disk. Loading first reads
 * only the image bounds and turns them and a size limit into a starting sample size. It then
 * decodes with retries that double the sample size on each failure, and the downscale helper saves
 * that result to a file. Load failures surface as ENInkControlControlException with BAD_IMAGE_FILE
 * or NOT_ENOUGH_MEMORY, while the save helpers report through a boolean and the log.
 */
package com.evernote.eninkcontrol.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.evernote.android.arch.log.compat.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BitmapHelper {
    public static final String TAG="BitmapHelper";

    public static boolean createBlankImageFile(File f, int w, int h, boolean bIsPng) {
        Bitmap bmp1 = createBlankImage(w, h, 0xffffffff);
        if (bmp1==null) {
            return false;
        }

        boolean bSuccess = saveBitmap(bmp1, f, bIsPng);

        // The bitmap is recycled after saving, whatever the result, so its pixel memory is
        // released before returning.
        bmp1.recycle();
        System.gc();

        return bSuccess;
    }

    public static Bitmap createBlankImage(int w, int h, int color) {
        Bitmap bmp1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (bmp1!=null) {
            bmp1.eraseColor(color);
        }
        return bmp1;
    }



    /**
     * A null outFile overwrites the source file. The decode gets up to RETRIES attempts, doubling the
     * sample size after each failure.
     */
    public static boolean downscaleBitmapFileToFitMinRect(File f, File outFile, int rectWidth, int rectHeight, boolean bIsPng) {
        final int RETRIES = 4;
        boolean bSuccess = true;
        // Uses the width/height overload with power-of-two steps, so the image is shrunk until
        // neither side reaches the rectangle's size. Four attempts allow up to three doublings of
        // the starting scale.
        Bitmap bitmap = getBitmap(f, rectWidth, rectHeight, RETRIES, true);
        if (bitmap==null) {
            return false;
        }
        File fOut = outFile;
        if (fOut==null) {
            fOut = f;
        }
        bSuccess = BitmapHelper.saveBitmap(bitmap, fOut, bIsPng);
        return bSuccess;
    }

    public static Bitmap getBitmap(File f, int maxRez, int maxAttempts, boolean bAddScale){
        return getBitmap(f.getAbsolutePath(), maxRez, maxAttempts, bAddScale);
    }
    public static Bitmap getBitmap(String absPath, int maxRez, int maxAttempts, boolean bAddScale){
        int scale;
        Point size = new Point();

        getBitmapSize(absPath, size);

        // outWidth and outHeight come back non-positive when the file can't be decoded, so
        // unreadable files are rejected before any pixel decode.
        if ((size.x<=0)||(size.y<=0)) {
            throw new ENInkControlControlException(ENInkControlControlException.BAD_IMAGE_FILE);
        }

        scale = getScaleToFitSize(maxRez, size, bAddScale);

        return getBitmapWithStartingScale(absPath, scale, maxAttempts, bAddScale);
    }


    public static Bitmap getBitmap(File f, int maxRezX, int maxRezY, int maxAttempts, boolean bAddScale){
        return getBitmap(f.getAbsolutePath(), maxRezX, maxRezY, maxAttempts, bAddScale);
    }
    public static Bitmap getBitmap(String absPath, int maxRezX, int maxRezY, int maxAttempts, boolean bAddScale){
        int scale;
        Point size = new Point();

        getBitmapSize(absPath, size);

        if ((size.x<=0)||(size.y<=0)) {
            throw new ENInkControlControlException(ENInkControlControlException.BAD_IMAGE_FILE);
        }

        scale = getScaleToFitSize(maxRezX, maxRezY, size, bAddScale);

        return getBitmapWithStartingScale(absPath, scale, maxAttempts, bAddScale);
    }

    public static void getBitmapSize(File f, Point size){
        getBitmapSize(f.getAbsolutePath(), size);
    }
    public static void getBitmapSize(String absPath, Point size){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile return no bitmap and fill only outWidth and
        // outHeight, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absPath, options);
        size.x = options.outWidth;
        size.y = options.outHeight;
    }

    public static Bitmap getBitmapWithStartingScale(String f, int startingScale, int maxAttempts, boolean bAddScale){
        boolean bOutOfMemory = true;
        Bitmap b = null;
        int scale = startingScale;

        BitmapFactory.Options options = new BitmapFactory.Options();// downsample image if too big
        options.inDither = true;
        // maxAttempts is the number of decode attempts. Each failure doubles inSampleSize, and after maxAttempts
        // failures NOT_ENOUGH_MEMORY is thrown.
        while (bOutOfMemory) {
            options.inSampleSize = scale;
            try {
                // A null result is thrown inside the try, so the catch below treats it like an
                // out-of-memory error. It is retried at double scale and, once attempts run out,
                // reported as NOT_ENOUGH_MEMORY.
                b = BitmapFactory.decodeFile(f, options);
                if (b==null) {
                    throw new ENInkControlControlException(ENInkControlControlException.BAD_IMAGE_FILE);
                }
                bOutOfMemory = false;
            } catch (Throwable th1) { // catching error
                if (b!=null) {
                    b.recycle();
                }
                Logger.v("!!!!!!!!!!!!!!!-----  getBitmap(): Throwable catched: Image downsampling");
                System.gc();
                maxAttempts--;
                // For example, maxAttempts 4 with a starting scale of 2 tries 2, 4, 8 and 16
                // before throwing.
                if (maxAttempts<=0) {
                    throw new ENInkControlControlException(ENInkControlControlException.NOT_ENOUGH_MEMORY);
                }
                scale *= 2;
            }
        }
        return b;
    }


    public static int getScaleToFitSize(int maxArea, Point size, boolean bAddScale) {
        // Starts at 2, grows while the area divided by scale squared still exceeds maxArea, then
        // steps back once. For example, 4000x3000 (12,000,000) with maxArea 1,000,000 and
        // bAddScale: scale 2 gives 3,000,000, scale 4 gives 750,000, so the loop stops and 2 is
        // returned. If the loop never runs, the result is 1.
        int scale = 2;
        while (size.x*size.y/scale/scale>maxArea) {
            if (bAddScale) {
                scale*=2;
            } else{
                scale++;
            }
        }
        if (bAddScale) scale/=2;
        else scale--;
        return scale;
    }

    public static int getScaleToFitSize(int maxRezX, int maxRezY, Point size, boolean bAddScale) {
        // Keeps growing while either side divided by scale still reaches its positive limit; a
        // limit of 0 or less ignores that side. For example, width 4000 with maxRezX 1000 in
        // powers of two: 2 gives 2000, 4 gives 1000, 8 gives 500, so the loop stops and 4 is
        // returned.
        int scale = 2;
        while (true) {
            if ((maxRezX>0) && (size.x/scale >= maxRezX)) {
            } else if ((maxRezY>0) && (size.y/scale >= maxRezY)) {
            } else {
                break;
            }
            if (bAddScale) {
                scale*=2;
            } else{
                scale++;
            }
        }
        if (bAddScale) scale/=2;
        else scale--;
        return scale;
    }


    public static boolean saveBitmap(Bitmap bitmap, File f, boolean isPng) {
        if (f==null) {
            Logger.v("-------------- saveBitmapAsPng() outFile==null");
            return false;
        }
        OutputStream out = null;
        try {
            // Writes go through an 8 KB buffer.
            out = new BufferedOutputStream(new FileOutputStream(f), 8192);
        } catch (FileNotFoundException e2) { // error
            Logger.v("-------------- saveBitmapAsPng() FileNotFoundException(MARKUP_FILE_IN_NAME)");
            return false;
        }
        saveBitmap(bitmap, out, isPng);
        // Close errors are only logged, so the returned value reflects only whether the file could
        // be opened.
        try {
            out.flush();
            out.close();
        } catch (Exception e) {
            Logger.v("-------------- saveBitmap() out.close() exception");
        }
        return true;
    }

    public static boolean saveBitmap(Bitmap bitmap, OutputStream out, boolean isPng) {
        if (out==null) {
            Logger.v("-------------- saveBitmap() out stream==null");
            return false;
        }
        // Quality 90 applies to JPEG; PNG is lossless and ignores it.
        bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        return true;
    }

}
