/*
 * Static image helpers that crop, rotate, flip, recompress and convert ImageWrapper data, plus
 * plain Bitmap encode and decode routines. Compression, flipping, rotation and conversion between
 * types acquire a PageCam TRANSFORM session. processImage feeds the image in by its input type,
 * getImageData reads the output in the requested type, and the calling thread blocks until the
 * result arrives. On failure compress, flipImage and rotateImage return the input image, convertTo
 * returns null, and crop returns the uncropped image when region decoding throws IOException.
 */
package com.evernote.android.multishotcamera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageType;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamInstructor;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamOutputFormat;
import com.evernote.android.pagecam.PageCamTransformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import kotlin.jvm.functions.Function1;

final class BitmapUtil {

    public static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.RGB_565;

    private BitmapUtil() {
    }

    public static ImageWrapper compress(ImageWrapper image) {
        return compress(image, image.getImageType());
    }

    /**
     * With matching types the data is rebuilt through BitmapHelper rather than returning the
     * input; otherwise a NOP transformation converts it through PageCam. onErrorComplete turns a
     * failure into an empty Maybe, for which blockingGet returns null, so callers must handle
     * null.
     */
    public static ImageWrapper convertTo(ImageWrapper image, ImageType outType) {
        if (outType.equals(image.getImageType())) {
            if (outType.isCompressed()) {
                return BitmapHelper.fromCompressed(image.getData(), image.getImageType()).getImageWrapper();
            } else {
                return BitmapHelper.fromRgba(image.getData(), image.getWidth(), image.getHeight()).getImageWrapper();
            }
        } else {
            return PageCam.INSTANCE.acquire(PageCamMode.TRANSFORM, true,
                    new Function1<PageCamInstructor, ImageWrapper>() {
                        @Override
                        public ImageWrapper invoke(PageCamInstructor instructor) {
                            return processImage(instructor, image, PageCamTransformation.NOP, outType);
                        }
                    }).toMaybe().onErrorComplete().blockingGet();
        }
    }

    public static ImageWrapper crop(ImageWrapper image, Rect rect) {
        return crop(image, rect, image.getImageType());
    }

    public static ImageWrapper flipImage(ImageWrapper image, boolean vertical) {
        return flipImage(image, vertical, image.getImageType());
    }

    /**
     * Always decodes to ARGB_8888; BitmapFactory returns null when the bytes cannot be decoded.
     */
    public static Bitmap fromCompressed(byte[] compressed) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(compressed, 0, compressed.length, options);
    }

    /**
     * The array must hold width * height * 4 bytes, for example 16 for 2x2; copyPixelsFromBuffer
     * throws if the buffer is too short.
     */
    public static Bitmap fromRgba(byte[] rgba, int width, int height) {
        ByteBuffer buffer = ByteBuffer.wrap(rgba);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * JPEG and PNG come back as encoded bytes; RAW output fills the dimensions array, read here as
     * width then height. Any other type throws IllegalStateException.
     */
    private static ImageWrapper getImageData(PageCamInstructor instructor, ImageType outType) {
        ImageWrapper outImage;
        int[] dimensions;
        switch (outType) {
            case JPEG:
                byte[] jpegData = instructor.getImage(PageCamOutputFormat.JPEG);
                outImage = BitmapHelper.fromCompressed(jpegData, ImageType.JPEG).getImageWrapper();
                break;
            case PNG:
                byte[] pngData = instructor.getImage(PageCamOutputFormat.PNG);
                outImage = BitmapHelper.fromCompressed(pngData, ImageType.PNG).getImageWrapper();
                break;
            case RGBA:
                dimensions = new int[2];
                byte[] rawData = instructor.getImage(PageCamOutputFormat.RAW, dimensions);
                outImage = BitmapHelper.fromRgba(rawData, dimensions[0], dimensions[1]).getImageWrapper();
                break;
            default:
                throw new IllegalStateException("not implemented");
        }
        return outImage;
    }

    /**
     * JPEG bytes go to PageCam as compressed input, while PNG is decoded to a bitmap and passed as
     * raw pixels with the wrapper's size, the same way as RGBA. The image must be processed before
     * getImageData reads output from the same instructor.
     */
    private static ImageWrapper processImage(PageCamInstructor instructor, ImageWrapper image,
            PageCamTransformation transformation, ImageType outType) {
        switch (image.getImageType()) {
            case JPEG:
                instructor.processImageCompressed(image.getData(), transformation);
                break;
            case PNG:
                byte[] pixelData = BitmapHelper.toByteArray(fromCompressed(image.getData()));
                instructor.processImageRaw(pixelData, image.getWidth(), image.getHeight(), transformation);
                break;
            case RGBA:
                instructor.processImageRaw(image.getData(), image.getWidth(), image.getHeight(), transformation);
                break;
            default:
                throw new IllegalStateException("not implemented");
        }
        return getImageData(instructor, outType);
    }

    public static ImageWrapper rotateImage(ImageWrapper image, int degrees) {
        return rotateImage(image, degrees, image.getImageType());
    }

    /**
     * Encodes as JPEG at quality 100.
     */
    public static byte[] toCompressed(Bitmap bitmap) throws IOException {
        return toCompressed(bitmap, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Re-encodes through a NOP PageCam transformation; any error yields the original image, in its
     * original type rather than outType.
     */
    public static ImageWrapper compress(final ImageWrapper image, final ImageType outType) {
        return PageCam.INSTANCE.acquire(PageCamMode.TRANSFORM, true,
                new Function1<PageCamInstructor, ImageWrapper>() {
                    @Override
                    public ImageWrapper invoke(PageCamInstructor instructor) {
                        return processImage(instructor, image, PageCamTransformation.NOP, outType);
                    }
                }).onErrorReturnItem(image).blockingGet();
    }

    /**
     * Compressed data is decoded only inside rect by BitmapRegionDecoder, without decoding the
     * whole image. Uncompressed data is cut from the helper's bitmap, where Bitmap.createBitmap
     * throws if rect reaches outside it. Either result is converted only when its type differs
     * from outType.
     */
    public static ImageWrapper crop(ImageWrapper image, Rect rect, ImageType outType) {
        if (image.getImageType().isCompressed()) {
            try {
                BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(
                        image.getData(), 0, image.getData().length, true);
                ImageWrapper croppedImage = BitmapHelper.fromBitmap(regionDecoder.decodeRegion(rect, null))
                        .getImageWrapper();
                if (croppedImage.getImageType().equals(outType)) {
                    return croppedImage;
                }
                return convertTo(croppedImage, outType);
            } catch (IOException e) {
                Logger.e(e);
                // The error is logged and the original, uncropped image is returned in its own
                // type.
                return image;
            }
        } else {
            ImageWrapper croppedImage = BitmapHelper.fromBitmap(Bitmap.createBitmap(image.toHelper().getBitmap(),
                    rect.left, rect.top, rect.width(), rect.height())).getImageWrapper();
            if (croppedImage.getImageType().equals(outType)) {
                return croppedImage;
            }
            return convertTo(croppedImage, outType);
        }
    }

    /**
     * The flag picks FLIP_VERT or FLIP_HORZ; on error the input image comes back unchanged.
     */
    public static ImageWrapper flipImage(final ImageWrapper image, final boolean vertical, final ImageType outType) {
        return PageCam.INSTANCE.acquire(PageCamMode.TRANSFORM, true,
                new Function1<PageCamInstructor, ImageWrapper>() {
                    @Override
                    public ImageWrapper invoke(PageCamInstructor instructor) {
                        PageCamTransformation transformation = vertical ? PageCamTransformation.FLIP_VERT :
                                PageCamTransformation.FLIP_HORZ;
                        return processImage(instructor, image, transformation, outType);
                    }
                }).onErrorReturnItem(image).blockingGet();
    }

    /**
     * Zero degrees skips PageCam unless a type change is needed; other values are mapped by
     * PageCamTransformation.fromValue.
     */
    public static ImageWrapper rotateImage(final ImageWrapper image, final int degrees, final ImageType outType) {
        if (degrees == 0 && outType.equals(image.getImageType())) {
            return image;
        }
        if (degrees == 0) {
            return convertTo(image, outType);
        }
        return PageCam.INSTANCE.acquire(PageCamMode.TRANSFORM, true,
                new Function1<PageCamInstructor, ImageWrapper>() {
                    @Override
                    public ImageWrapper invoke(PageCamInstructor instructor) {
                        PageCamTransformation transformation = PageCamTransformation.fromValue(degrees);
                        return processImage(instructor, image, transformation, outType);
                    }
                }).onErrorReturnItem(image).blockingGet();
    }

    public static byte[] toCompressed(Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        return toCompressed(bitmap, format, 100);
    }

    /**
     * A false result from Bitmap.compress becomes an IOException; the stream is closed in finally
     * either way.
     */
    public static byte[] toCompressed(Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("could not compress bitmap");
            }
            return out.toByteArray();
        } finally {
            IoUtil.close(out);
        }
    }
}
