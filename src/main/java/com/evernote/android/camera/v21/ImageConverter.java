/*
 * Turns each camera frame that an ImageReader delivers into a byte array and passes it, with the
 * frame's size and format, to the frame callback held by the camera proxy. onImageAvailable takes
 * the newest image, picks an output array from getCurrentYuvBuffer, and getImageData routes by
 * format: JPEG copies plane 0, while YUV_420_888 copies the planes directly when no row has
 * padding, or else copies each plane into cached arrays and hands them to native code with their
 * strides. The output, row and native arrays live in fields and are reused across frames,
 * reallocated only when a size changes.
 */
package com.evernote.android.camera.v21;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.jni.NativeImageTransformations;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageConverter implements ImageReader.OnImageAvailableListener {

    /**
     * Indexes into Image.getPlanes() for YUV_420_888, where plane 0 holds luma, plane 1 holds Cb
     * (U) and plane 2 holds Cr (V).
     */
    public static final int Y = 0;
    public static final int U = 1;
    public static final int V = 2;

    public final CameraProxy21 mCameraProxy;
    /**
     * Two output arrays used in turn, so the array given to the callback for one frame is not the
     * one the next frame is written into.
     */
    public final byte[][] mYuvBuffers;
    /**
     * Up to three scratch arrays for one plane row, matched by exact length in getRowDataBuffer.
     */
    public final byte[][] mRowDataBuffers;
    /**
     * One array per plane, holding that plane's bytes for the native conversion.
     */
    public final byte[][] mNativeBuffers;
    public final boolean mLogFrameTime;
    public final TimeTracker mImageToYuvTimeTracker;

    public int mCurrentBuffer;
    public int mCurrentRowDataBuffer;
    public long mLastFrameReceived;

    public ImageConverter(@NonNull CameraProxy21 camera) {
        mCameraProxy = camera;
        mYuvBuffers = new byte[2][];
        mRowDataBuffers = new byte[3][];
        mNativeBuffers = new byte[3][];
        mLogFrameTime = false;
        mImageToYuvTimeTracker = null;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        long time = 0;

        if (mLogFrameTime) {
            time = System.nanoTime();
            Logger.d("Time between frames " + (time - mLastFrameReceived) / 1000000L);
            mLastFrameReceived = time;
        }

        Image image;
        try {
            // acquireLatestImage drops any older queued images and returns null when none is
            // ready; it can also throw, for example when the reader already has its maximum number
            // of images acquired.
            image = imageReader.acquireLatestImage();
        } catch (RuntimeException e) {
            Logger.w(e);
            return;
        }
        if (image == null) {
            return;
        }

        boolean trackTime = false;
        try {
            // Conversion only happens while a callback is set; otherwise the image is just closed,
            // so unwanted frames cost almost nothing.
            if (mCameraProxy.mFrameCallback != null) {
                if (mImageToYuvTimeTracker != null) {
                    mImageToYuvTimeTracker.startTrack();
                    trackTime = true;
                }
                byte[] yuvData = getImageData(image, getCurrentYuvBuffer(image));
                if (mImageToYuvTimeTracker != null) {
                    mImageToYuvTimeTracker.stopTrack();
                    Logger.d("Image to YUV %d ms", mImageToYuvTimeTracker.getAverageMs());
                    trackTime = false;
                }
                // The field is read again into a local because it can be cleared during the
                // conversion; checking and calling through the local keeps the null check and the
                // call consistent.
                CameraHolder.FrameCallback frameCallback = mCameraProxy.mFrameCallback;
                if (frameCallback != null) {
                    frameCallback.onFrame(yuvData, image.getWidth(), image.getHeight(), image.getFormat());
                }
            }
        } catch (IllegalStateException e) {
            // getImageData throws IllegalStateException for formats other than JPEG and
            // YUV_420_888; such a frame is logged and dropped.
            Logger.w(e);
        } finally {
            // The image must be closed on every path so the reader can reuse its slot; holding
            // images would make later acquireLatestImage calls fail.
            image.close();
            // trackTime is still true only if an exception came between startTrack and stopTrack,
            // so the measurement is ended here.
            if (trackTime) {
                mImageToYuvTimeTracker.stopTrack();
            }
        }

        if (mLogFrameTime) {
            long currentTime = System.nanoTime();
            Logger.d("Time processing " + (currentTime - time) / 1000000L);
        }
    }

    /**
     * Reallocates the slot when the frame size changed, then advances the index, so successive
     * frames use slots 0, 1, 0, 1 and so on.
     */
    public final byte[] getCurrentYuvBuffer(@NonNull Image image) {
        byte[] buffer = mYuvBuffers[mCurrentBuffer];
        if (buffer == null || buffer.length != getBufferSize(image)) {
            buffer = new byte[getBufferSize(image)];
            mYuvBuffers[mCurrentBuffer] = buffer;
        }

        mCurrentBuffer = (mCurrentBuffer + 1) % mYuvBuffers.length;
        return buffer;
    }

    /**
     * yuvData is only used for YUV input; the JPEG path always allocates a new array.
     */
    public final byte[] getImageData(@NonNull Image image, @Nullable byte[] yuvData) {
        switch (image.getFormat()) {
            case ImageFormat.JPEG:
                return getJpegFromImage(image);

            case ImageFormat.YUV_420_888:
                return getYuvFromImage(image, yuvData);

            default:
                throw new IllegalStateException("not implemented");
        }
    }

    public static int getBufferSize(Image image) {
        return CameraUtil.getBufferSize(image.getWidth(), image.getHeight(), image.getFormat());
    }

    /**
     * Only one plane for JPG format
     */
    @Nullable
    public byte[] getJpegFromImage(@Nullable Image image) {
        if (image == null || image.getFormat() != ImageFormat.JPEG) {
            Logger.e("Wrong image format");
            return null;
        }

        // Reading the plane's buffer moves its position to the end, so the bytes can be copied
        // only once.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] dst = new byte[buffer.remaining()];
        buffer.get(dst);

        return dst;
    }

    public final byte[] getYuvFromImage(@NonNull Image image, @Nullable byte[] yuv) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            Logger.e("Wrong image format");
            // The input is returned unchanged, possibly null.
            return yuv;
        }

        int requiredYuvSize = getBufferSize(image);
        // The given array is replaced when its size is wrong, so callers must use the returned
        // array rather than the one they passed.
        if (yuv == null || yuv.length != requiredYuvSize) {
            yuv = new byte[requiredYuvSize];
        }

        if (canConvertYuvFast(image)) {
            return getYuvFromImageFast(image, yuv);
        } else {
            return getYuvFromImageSlowSubSampled1x1Native(image, yuv);
        }
    }

    /**
     * Copies the Y plane's bytes and then the chroma bytes straight into yuv, relying on
     * canConvertYuvFast to guarantee rows without padding. With interleaved chroma the result is Y
     * followed by the V plane's buffer as stored; otherwise it is Y, then all of U, then all of V.
     */
    @NonNull
    public final byte[] getYuvFromImageFast(@NonNull Image image, @NonNull byte[] yuv) {
        int currentIndex = 0;

        Image.Plane[] planes = image.getPlanes();

        ByteBuffer yBuffer = planes[0].getBuffer();
        int ySize = yBuffer.remaining();

        ByteBuffer uBuffer = planes[1].getBuffer();
        int uSize = uBuffer.remaining();

        ByteBuffer vBuffer = planes[2].getBuffer();
        int vSize = vBuffer.remaining();

        yBuffer.get(yuv, currentIndex, ySize);
        currentIndex += ySize;

        if (hasInterleavingPlanes(image)) {
            // does not matter which plane to use, they are interleaving
            vBuffer.get(yuv, currentIndex, vSize);
        } else {
            uBuffer.get(yuv, currentIndex, uSize);
            currentIndex += uSize;
            vBuffer.get(yuv, currentIndex, vSize);
        }

        return yuv;
    }

    @SuppressWarnings("UnusedAssignment")
    @NonNull
    public final byte[] getYuvFromImageSlowSubSampled1x1(@NonNull Image image, @NonNull byte[] yuv) {
        int currentIndex = 0;

        Image.Plane[] planes = image.getPlanes();
        byte[] rowData = getRowDataBuffer(getMaxRowStride(planes));

        // depends on plane being Y U V
        int width = image.getWidth();
        int height = image.getHeight();

        for (int plane = 0; plane < planes.length; ++plane) {
            // just reorder the planes to get the correct byte representation
            int orderedPlane = plane;
            // Planes are visited in the order Y, V, U, so V is written first and lands on the even
            // chroma offsets.
            if (plane == 1) {
                orderedPlane = V;
            } else if (plane == 2) {
                orderedPlane = U;
            }

            ByteBuffer buffer = planes[orderedPlane].getBuffer();

            int rowStride = planes[orderedPlane].getRowStride();
            int pixelStride = planes[orderedPlane].getPixelStride();

            int planeWidth = orderedPlane == Y ? width : width / 2;
            int planeHeight = orderedPlane == Y ? height : height / 2;

            if (plane == 2) {
                // for the second chroma plane, fill the bytes left between the first chroma plane's bytes
                currentIndex = currentIndex - planeWidth * planeHeight * 2 + 1;
            }

            for (int row = 0; row < planeHeight; ++row) {
                // The last row of a plane is often shorter than the row stride, so at most the
                // remaining bytes are read.
                buffer.get(rowData, 0, Math.min(rowStride, buffer.remaining()));

                for (int col = 0; col < planeWidth; ++col) {
                    byte data = rowData[col * pixelStride];
                    yuv[currentIndex] = data;

                    // chroma planes fill every second byte
                    currentIndex += plane == 0 ? 1 : 2;
                }
            }
        }

        return yuv;
    }

    @NonNull
    public final byte[] getYuvFromImageSlowSubSampled1x1Native(@NonNull Image image, @NonNull byte[] yuv) {
        Image.Plane[] planes = image.getPlanes();
        // Filling the native arrays consumes every plane buffer, so the planes cannot be read
        // again afterwards without rewinding.
        byte[][] nativePlanes = getNativeBuffers(planes);
        NativeImageTransformations.INSTANCE.imageToYuv(
                yuv,
                image.getWidth(),
                image.getHeight(),
                nativePlanes[Y],
                planes[Y].getRowStride(),
                planes[Y].getPixelStride(),
                nativePlanes[U],
                planes[U].getRowStride(),
                planes[U].getPixelStride(),
                nativePlanes[V],
                planes[V].getRowStride(),
                planes[V].getPixelStride());
        return yuv;
    }

    /**
     * True only when every plane's row stride equals the image width, meaning rows carry no
     * padding. For width 640, strides of 640 choose the fast copy; a stride of 704 sends the frame
     * to the native path.
     */
    public static boolean canConvertYuvFast(Image image) {
        Image.Plane[] planes = image.getPlanes();
        int rowStride = image.getWidth();

        // row strides has to be equal
        return rowStride == planes[Y].getRowStride() &&
                rowStride == planes[U].getRowStride() &&
                rowStride == planes[V].getRowStride();
    }

    /**
     * A chroma pixel stride above 1, such as 2, means U and V samples alternate within one buffer
     * instead of being stored packed.
     */
    public static boolean hasInterleavingPlanes(Image image) {
        Image.Plane[] planes = image.getPlanes();

        return planes != null && planes.length >= 3 &&
                planes[1] != null && planes[1].getPixelStride() > 1;
    }

    /**
     * Writes planar output, all of Y, then U, then V, with chroma halved in both width and height.
     */
    @NonNull
    public final byte[] getYuvFromImageSlowSubSampled2x2(@NonNull Image image, @NonNull byte[] yuv) {
        int currentIndex = 0;

        Image.Plane[] planes = image.getPlanes();
        byte[] rowData = getRowDataBuffer(getMaxRowStride(planes));
        int width = image.getWidth();
        int height = image.getHeight();
        // For YUV_420_888 this is 12 bits divided by 8, giving 1 in integer arithmetic.
        int bytesPerPixel = ImageFormat.getBitsPerPixel(image.getFormat()) / 8;

        for (int plane = 0; plane < planes.length; ++plane) {
            ByteBuffer buffer = planes[plane].getBuffer();

            int rowStride = planes[plane].getRowStride();
            int pixelStride = planes[plane].getPixelStride();

            int planeWidth = plane == Y ? width : width / 2;
            int planeHeight = plane == Y ? height : height / 2;

            for (int row = 0; row < planeHeight; ++row) {
                // A pixel stride equal to bytesPerPixel means samples are packed, so a whole row
                // is copied at once and the padding skipped; with width 640 and stride 704, 640
                // bytes are read and 64 skipped. The skip is left out on the last row because the
                // buffer may end before a full stride.
                if (pixelStride == bytesPerPixel) {
                    // Special case: optimized read of the entire row
                    int length = planeWidth * bytesPerPixel;
                    buffer.get(yuv, currentIndex, length);
                    // Advance buffer the remainder of the row stride
                    if (row < planeHeight - 1) {
                        ((Buffer) buffer).position(buffer.position() + rowStride - length);
                    }
                    currentIndex += length;
                } else {
                    buffer.get(rowData, 0, Math.min(rowStride, buffer.remaining()));
                    if (pixelStride < 1) {
                        int length = planeWidth * bytesPerPixel;
                        System.arraycopy(rowData, 0, yuv, currentIndex, length);
                        currentIndex += length;
                    } else {
                        for (int col = 0; col < planeWidth; ++col) {
                            byte data = rowData[col * pixelStride];
                            yuv[currentIndex] = data;

                            currentIndex++;
                        }
                    }
                }
            }
        }

        return yuv;
    }

    /**
     * Returns the largest row stride so one scratch array can hold a row of any plane; an empty
     * array gives 0.
     */
    public static int getMaxRowStride(Image.Plane[] planes) {
        int max = 0;
        for (int index = 0; index < planes.length; index++) {
            max = Math.max(max, planes[index].getRowStride());
        }
        return max;
    }

    /**
     * Returns any cached array whose length matches exactly; otherwise a new one replaces the
     * slots in turn, so with three slots the fourth new size overwrites the first.
     */
    public final byte[] getRowDataBuffer(int size) {
        for (int i = 0; i < mRowDataBuffers.length; ++i) {
            if (mRowDataBuffers[i] != null && mRowDataBuffers[i].length == size) {
                return mRowDataBuffers[i];
            }
        }

        byte[] buffer = new byte[size];
        mRowDataBuffers[mCurrentRowDataBuffer] = buffer;
        mCurrentRowDataBuffer = (mCurrentRowDataBuffer + 1) % mRowDataBuffers.length;
        return buffer;
    }

    /**
     * Slot i is reused when its length equals the bytes remaining in plane i and reallocated
     * otherwise; get then fills it and moves the plane buffer to its end.
     */
    public final byte[][] getNativeBuffers(Image.Plane[] planes) {
        for (int i = 0; i < planes.length; i++) {
            ByteBuffer buffer = planes[i].getBuffer();
            if (mNativeBuffers[i] == null || mNativeBuffers[i].length != buffer.remaining()) {
                mNativeBuffers[i] = new byte[buffer.remaining()];
            }
            buffer.get(mNativeBuffers[i]);
        }
        return mNativeBuffers;
    }
}
