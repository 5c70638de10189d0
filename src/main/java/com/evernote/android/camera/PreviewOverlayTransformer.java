package com.evernote.android.camera;

import android.graphics.Matrix;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.pagecam.PageCamQuad;

/**
 * Class is used to determine the transformation between an overlay view and the camera preview.
 */
public final class PreviewOverlayTransformer {

    /**
     * Created when the class loads, binding to CameraHolder.getInstance() at that moment.
     */
    public static final PreviewOverlayTransformer INSTANCE = new PreviewOverlayTransformer();

    public static PreviewOverlayTransformer instance() {
        return INSTANCE;
    }

    public final CameraHolder mCameraHolder;

    public final Matrix mMatrix;
    public final float[] mScale;
    public final float[] mQuadPoints;

    public SizeSupport mPreviewSize;
    public int mPreviewViewWidth;
    public int mPreviewViewHeight;

    /**
     * Sizes are read now and re-read on every preview start, since the view and preview size can
     * change between starts.
     */
    public PreviewOverlayTransformer() {
        mCameraHolder = CameraHolder.getInstance();

        mMatrix = new Matrix();
        mScale = new float[2];
        mQuadPoints = new float[8];

        mCameraHolder.addLifecycleListener(new CameraLifecycleListener.CameraLifecycleAdapter() {
            @Override
            public void onCameraPreviewStarted() {
                initCameraParameters();
            }
        });

        initCameraParameters();
    }

    /**
     * Precondition: mPreviewSize is not null. Example: a 1920x1080 preview at angle 90 becomes
     * 1080x1920, so a 1080x1920 view gives scale (1, 1). The shared mScale array is returned and
     * is overwritten by the next call.
     */
    public final float[] getScale(int angle) {
        boolean interchange = angle == 90 || angle == 270; // image rotated by 90/270, interchange width/height
        int bitmapWidth = interchange ? mPreviewSize.getHeight() : mPreviewSize.getWidth();
        int bitmapHeight = interchange ? mPreviewSize.getWidth() : mPreviewSize.getHeight();
        mScale[0] = ((float) mPreviewViewWidth) / bitmapWidth;
        mScale[1] = ((float) mPreviewViewHeight) / bitmapHeight;
        return mScale;
    }

    public void initCameraParameters() {
        // If the preview isn't running, values from an earlier preview are kept.
        if (mCameraHolder.isPreviewStarted()) {
            mPreviewViewWidth = mCameraHolder.getCachedTextureView().getWidth();
            mPreviewViewHeight = mCameraHolder.getCachedTextureView().getHeight();
            mPreviewSize = mCameraHolder.getPreviewSizeCached();
        }
    }

    /**
     * Translates the rect as given from the extraction to CENTER_CROP and applies the necessary rotation.
     *
     * @param matrix The matrix to be transformed.
     * @return Whether the matrix transformation could be performed.
     */
    public boolean transformMatrix(@NonNull Matrix matrix) {
        if (mPreviewSize == null) {
            Logger.w("Camera not started");
            return false;
        }

        // Rotation 0 matches no case and applies no rotation.
        int rotation = CameraUtil.getPreviewRotation();
        switch (rotation) {
            case 90:
                // Rotating 90 degrees about the origin maps x into [-height, 0]. Translating by
                // the height moves it back into positive coordinates. The 270 case does the same
                // with the width on y.
                matrix.postRotate(rotation);
                matrix.postTranslate(mPreviewSize.getHeight(), 0);
                break;
            case 180:
                matrix.postScale(-1f, -1f, mPreviewSize.getWidth() / 2, mPreviewSize.getHeight() / 2);
                break;
            case 270:
                matrix.postRotate(rotation);
                matrix.postTranslate(0, mPreviewSize.getWidth());
                break;
        }

        // apply the correct scale factor
        float[] scale = getScale(rotation);
        matrix.postScale(scale[0], scale[1]);

        // apply center crop only for the preview, always fill the view
        CameraUtil.scalePreviewEvenly(mPreviewViewWidth, mPreviewViewHeight, mPreviewSize, matrix);
        return true;
    }

    /**
     * Translates a rect base on {@link #transformMatrix(Matrix)} back.
     *
     * @param matrix The matrix to be transformed.
     * @return Whether the matrix transformation could be performed.
     */
    public boolean transformMatrixReverse(@NonNull Matrix matrix) {
        if (mPreviewSize == null) {
            Logger.w("Camera not started");
            return false;
        }

        // Undoes transformMatrix by applying its steps in reverse order with inverted values.
        CameraUtil.scalePreviewEvenlyReverse(mPreviewViewWidth, mPreviewViewHeight, mPreviewSize, matrix);

        int rotation = CameraUtil.getPreviewRotation();

        // apply the correct scale factor
        float[] scale = getScale(rotation);
        matrix.postScale(1f / scale[0], 1f / scale[1]);

        switch (rotation) {
            case 90:
                matrix.postTranslate(-mPreviewSize.getHeight(), 0);
                // A 270 degree rotation undoes the forward 90 degree rotation, and the 270 case
                // below is undone with 90.
                matrix.postRotate(270);
                break;
            case 180:
                matrix.postScale(-1f, -1f, mPreviewSize.getWidth() / 2, mPreviewSize.getHeight() / 2);
                break;
            case 270:
                matrix.postTranslate(0, -mPreviewSize.getWidth());
                matrix.postRotate(90);
                break;
        }

        return true;
    }

    /**
     * Translates a quad that was extracted from the preview and applies the matrix transformation.
     *
     * @param quad The quad to be transformed.
     * @return Whether the transformation could be performed.
     */
    public synchronized boolean transformQuad(@NonNull PageCamQuad quad) {
        // mMatrix and mQuadPoints are shared between calls, which is why this method is
        // synchronized and why the matrix is reset first.
        mMatrix.reset();

        if (!transformMatrix(mMatrix)) {
            return false;
        }

        mQuadPoints[0] = quad.getTopLeftX();
        mQuadPoints[1] = quad.getTopLeftY();

        mQuadPoints[2] = quad.getTopRightX();
        mQuadPoints[3] = quad.getTopRightY();

        mQuadPoints[4] = quad.getBottomRightX();
        mQuadPoints[5] = quad.getBottomRightY();

        mQuadPoints[6] = quad.getBottomLeftX();
        mQuadPoints[7] = quad.getBottomLeftY();

        mMatrix.mapPoints(mQuadPoints);

        // And now swap all edges to reflect the new image rotation
        int rotationIndex = mQuadPoints.length - 2 * (CameraUtil.getPreviewRotation() / 90);

        // The int cast truncates the mapped coordinates toward zero.
        quad.setTopLeftX((int) mQuadPoints[rotationIndex++ % mQuadPoints.length]);
        quad.setTopLeftY((int) mQuadPoints[rotationIndex++ % mQuadPoints.length]);
        quad.setTopRightX((int) mQuadPoints[rotationIndex++ % mQuadPoints.length]);
        quad.setTopRightY((int) mQuadPoints[rotationIndex++ % mQuadPoints.length]);
        quad.setBottomRightX((int) mQuadPoints[rotationIndex++ % mQuadPoints.length]);
        quad.setBottomRightY((int) mQuadPoints[rotationIndex++ % mQuadPoints.length]);
        quad.setBottomLeftX((int) mQuadPoints[rotationIndex++ % mQuadPoints.length]);
        quad.setBottomLeftY((int) mQuadPoints[rotationIndex % mQuadPoints.length]);

        return true;
    }

    /**
     * Applies the preview rotation and scale to the given view.
     *
     * @param targetView The view that should be transformed.
     * @return Whether the transformation could be performed.
     */
    public synchronized boolean transformView(@NonNull View targetView) {
        if (mPreviewSize == null) {
            Logger.w("Camera not started");
            return false;
        }

        int rotation = CameraUtil.getPreviewRotation();
        targetView.setRotation(rotation);
        float[] scale = getScale(rotation);
        // scale the maximum, translation gets ignored at this point
        float factor = Math.max(scale[0], scale[1]);
        targetView.setScaleX(factor);
        targetView.setScaleY(factor);
        return true;
    }
}
