/*
 * Keeps the most recent RGBA frame from onNewImage. When the callback asks for it, it turns each
 * new quad into a document preview: the frame is cropped to the quad's bounding box, warped with a
 * one-cell bitmap mesh, rotated to the preview rotation, and passed to the callback with the quad.
 */
package com.evernote.android.multishotcamera.analyze;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.evernote.android.camera.CameraUtil;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.PageCamQuad;

import java.nio.ByteBuffer;

public class DocumentCropperConsumer extends PageCamFrameCallback.QuadConsumer {

    private final Callback mCallback;

    private byte[] mRgba;
    private int mWidth;
    private int mHeight;

    public DocumentCropperConsumer(Callback callback) {
        mCallback = callback;
    }

    private Bitmap getDocumentPreview(PageCamQuad quad) {
        // copyPixelsFromBuffer needs the stored array to hold width × height × 4 bytes for
        // ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mRgba));

        int left = quad.getLeft();
        int top = quad.getTop();
        int right = quad.getRight();
        int bottom = quad.getBottom();

        // Cropping to the bounding box makes later coordinates relative to left and top.
        bitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);

        //create the perspective mesh, mapping one point of the original quad to the corner of the square to distort
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // A 1×1 mesh takes four vertices in the order top-left, top-right, bottom-left,
        // bottom-right. Each corner is pushed outward past the box edge by the distance the quad
        // corner sits inside it. Example: with left 100 and right 300, top-left x 120 gives -20,
        // and top-right x 280 gives 300-280-100+300 = 220, which is 20 past the cropped width of
        // 200.
        canvas.drawBitmapMesh(
                bitmap, 1, 1,
                new float[]{
                        (quad.getTopLeftX() - left) * -1, (quad.getTopLeftY() - top) * -1, //top left
                        right - quad.getTopRightX() - left + right, (quad.getTopRightY() - top) * -1, //top right
                        (quad.getBottomLeftX() - left) * -1, bottom - quad.getBottomLeftY() - top + bottom, //bottom left
                        right - quad.getBottomRightX() - left + right, bottom - quad.getBottomRightY() - top + bottom, //bottom right
                }, 0, null, 0, null);

        // A rotation of 0 returns the warped bitmap without another copy.
        int rotation = CameraUtil.getPreviewRotation();
        if (rotation == 0) {
            return out;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), matrix, true);
        }
    }

    @Override
    public void onNewImage(byte[] rgba, int width, int height) {
        mRgba = rgba;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void onNewQuad(PageCamQuad quad, int confidenceLevel, AutoCaptureState autoCaptureState) {
        // The bitmap work runs only when the callback asks for it on this frame.
        if (mCallback.computeDocumentPreview()) {
            Bitmap image = getDocumentPreview(quad);
            mCallback.onDocumentComputed(image, quad);
        }
    }

    public interface Callback {
        boolean computeDocumentPreview();
        void onDocumentComputed(Bitmap image, PageCamQuad quad);
    }
}
