/*
 * Wraps the legacy android.hardware.Camera API behind CameraProxy. The constructor lists the
 * cameras and records the first back-facing and front-facing ids. openCamera must run before
 * preview, picture, focus or frame calls, since it sets mCamera, mCurrentCameraId and
 * mCameraSettings and registers the error and focus-move callbacks. startPreview orients and
 * scales the texture view, applies preview and JPEG sizes only when they changed and are
 * supported, then caches the view and sizes so the picture callback can restart preview. Focus
 * state is shared through Common and updated by autoFocus, cancelAutoFocus and FocusStateTracker.
 */
package com.evernote.android.camera.v14;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraErrorCallback;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraProxy;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.crash.CameraSettingsCrash14;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.List;

public class CameraProxy14 implements CameraProxy {

    /**
     * Index of the first back-facing camera, or -1 when none was found; set by loadCameraIds.
     */
    public int mBackCameraId;
    public int mFrontCameraId;

    /**
     * One entry per camera whose info could be read, in index order; createCameraSettings and
     * getCameraDegrees index it by camera id.
     */
    public CameraInfo[] mCameraInfo;

    public Camera mCamera;
    public CameraSettings14 mCameraSettings;
    /**
     * Reset to -1 by release; transformPreview returns early while it is -1.
     */
    public int mCurrentCameraId;
    public CameraErrorCallback mErrorCallback;

    /**
     * Read only in createCameraSettings, so a change takes effect on the next openCamera.
     */
    public boolean mCrashSettingsEnabled;

    /**
     * Two buffers queued by initPreviewBuffers and set to null when the frame callback is removed.
     */
    public byte[][] mPreviewBuffers;

    /**
     * Set at the end of startPreview so the picture callback can restart preview with the same
     * view and sizes; stopPreview clears only the view.
     */
    public AutoFitTextureView mCachedTextureView;
    public SizeSupport mCachedPreviewSize;
    public SizeSupport mCachedJpegSize;

    public CameraProxy14(@NonNull Context context) {
        loadCameraIds();
    }

    public final void loadCameraIds() {
        // Reset first so the method can be rerun; -1 means no camera with that facing.
        mBackCameraId = -1;
        mFrontCameraId = -1;
        List<CameraInfo> cameraInfoList = new ArrayList<>();

        int cameraCount = Camera.getNumberOfCameras();

        for (int index = 0; index < cameraCount; index++) {
            CameraInfo cameraInfo;
            try {
                cameraInfo = new CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
            } catch (Exception e) {
                Logger.e(e);
                continue;
            }
            cameraInfoList.add(cameraInfo);

            switch (cameraInfo.facing) {
                case CameraInfo.CAMERA_FACING_BACK:
                    // Keeps the first match only; with cameras 0 back, 1 front and 2 back, the
                    // back id is 0 and the front id is 1.
                    if (mBackCameraId == -1) {
                        mBackCameraId = index;
                    }
                    break;
                case CameraInfo.CAMERA_FACING_FRONT:
                    if (mFrontCameraId == -1) {
                        mFrontCameraId = index;
                    }
                    break;
                default:
                    break;
            }
        }

        // toArray fills the presized array and returns it; the result is assigned so the field
        // holds the filled array.
        mCameraInfo = new CameraInfo[cameraInfoList.size()];
        mCameraInfo = cameraInfoList.toArray(mCameraInfo);
    }

    @Override
    public int getConnectedCameraCount() throws Exception {
        // Counts only the cameras whose info could be read.
        return mCameraInfo.length;
    }

    @Override
    public boolean isCameraConnected(CameraHolder.CameraType cameraType) throws Exception {
        // An id of -1 from loadCameraIds yields false.
        return getCameraId(cameraType) >= 0;
    }

    public final int getCameraId(CameraHolder.CameraType cameraType) {
        switch (cameraType) {
            case BACK:
                return mBackCameraId;
            case FRONT:
                return mFrontCameraId;
        }
        // Reached only for a CameraType value other than BACK or FRONT.
        throw new IllegalArgumentException("not implemented");
    }

    @Override
    public void openCamera(CameraHolder.CameraType cameraType) throws Exception {
        int cameraId = getCameraId(cameraType);
        // Camera.open throws on failure, so the fields below keep their previous values when it
        // fails.
        mCamera = Camera.open(cameraId);

        mCurrentCameraId = cameraId;
        // Created after open because the settings object is given the opened camera.
        mCameraSettings = createCameraSettings(cameraId);

        mCamera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int errorCode, Camera camera) {
                handleError(errorCode);
            }
        });

        // Keeps the shared focus state in step with continuous autofocus movement.
        mCamera.setAutoFocusMoveCallback(new FocusStateTracker());
    }

    /**
     * Two nulls count as equal; a null paired with a non-null size does not.
     */
    public static boolean sizeEquals(Camera.Size size, SizeSupport sizeSupport) {
        return (size == null && sizeSupport == null) ||
                (size != null && sizeSupport != null && size.width == sizeSupport.getWidth() && size.height == sizeSupport.getHeight());
    }

    @Override
    public void startPreview(AutoFitTextureView textureView, SizeSupport previewSize, SizeSupport jpegSize) throws Exception {
        // Relies on mCurrentCameraId and mCamera, so openCamera must come first.
        transformPreview(textureView, previewSize);

        Logger.d("Start preview - getParameters");
        Camera.Parameters parameters = mCamera.getParameters();

        boolean changedParameters = setSize(parameters, previewSize, true);
        // The compound OR makes both setSize calls run, and setParameters is called at most once
        // for both sizes.
        changedParameters |= setSize(parameters, jpegSize, false);

        if (changedParameters) {
            Logger.d("Start preview - setParameters");
            mCamera.setParameters(parameters);
        } else {
            Logger.d("Didn't change sizes, skipping set parameters");
        }

        Logger.d("Start preview - setJpegOrientation");
        // Refreshed on every start so captured JPEGs follow the current device orientation.
        mCameraSettings
                .edit()
                .setJpegOrientation(CameraUtil.getJpegOrientation())
                .apply();

        SurfaceTexture surface = textureView.getSurfaceTexture();
        Logger.d("Start preview - setPreviewTexture %s", surface);
        mCamera.setPreviewTexture(surface);
        Logger.d("Start preview - startPreview");
        mCamera.startPreview();

        // Cached only after preview started; if any earlier step throws, the previous cache stays.
        mCachedTextureView = textureView;
        mCachedPreviewSize = previewSize;
        mCachedJpegSize = jpegSize;
    }

    /**
     * Only edits the given parameters and returns whether it did; the caller must still pass them
     * to setParameters.
     */
    public final boolean setSize(Camera.Parameters parameters, SizeSupport size, boolean preview) {
        String tag = preview ? "preview" : "picture";
        Logger.d("Set size %s", tag);

        Camera.Size cameraSize = preview
                ? parameters.getPreviewSize()
                : parameters.getPictureSize();

        List<Camera.Size> cameraSupported = preview
                ? parameters.getSupportedPreviewSizes()
                : parameters.getSupportedPictureSizes();

        if (mustApplySize(size, cameraSize, cameraSupported, tag)) {
            Logger.d("Setting %s size %s", tag, size);

            if (preview) {
                parameters.setPreviewSize(size.getWidth(), size.getHeight());
            } else {
                parameters.setPictureSize(size.getWidth(), size.getHeight());
            }

            return true;
        } else {
            Logger.d("Skip setting %s size", tag);
            return false;
        }
    }

    /**
     * Returns true only when the new size differs from the current one and appears in the
     * supported list; an unsupported size leaves the current size in place.
     */
    public final boolean mustApplySize(SizeSupport newSize, Camera.Size currentSize, List<Camera.Size> cameraSupported, String tag) {
        if (sizeEquals(currentSize, newSize)) {
            Logger.d("Current %s size is equal %s", tag, newSize);
            return false;
        } else {
            Logger.d("Current %s size %dx%d is different", tag, currentSize.width, currentSize.height);
        }

        boolean foundMatch = false;

        // For a supported list of 1920x1080 and 1280x720, a request of 1280x720 finds a match and
        // returns true, while 1000x1000 returns false.
        for (Camera.Size cameraSize : cameraSupported) {
            if (sizeEquals(cameraSize, newSize)) {
                foundMatch = true;
                break;
            }
        }

        if (foundMatch) {
            Logger.d("Found matching %s size", tag);
            return true;
        } else {
            Logger.d("Didn't find matching %s size", tag);
            return false;
        }
    }

    @Override
    public void stopPreview() throws Exception {
        mCachedTextureView = null;
        mCamera.stopPreview();
    }

    @Override
    public void release() throws Exception {
        // The finally block clears the fields even if release throws, so later calls such as
        // transformPreview see no open camera.
        try {
            if (mCamera != null) {
                mCamera.release();
            }
        } finally {
            mCamera = null;
            mCurrentCameraId = -1;
            mCameraSettings = null;
        }
    }

    @Override
    public CameraSettings getCameraSettings() {
        return mCameraSettings;
    }

    @Override
    public void takePicture(final CameraHolder.ShutterCallback shutterCallback, final CameraHolder.CaptureCallback captureCallback, boolean silent) throws Exception {
        // Forwards the shutter event only when a callback was given.
        Camera.ShutterCallback shutterSound = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                if (shutterCallback != null) {
                    shutterCallback.onShutter();
                }
            }
        };
        final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    Logger.d("Resume preview after taking a picture");
                    // The legacy camera stops preview after a capture, so it is restarted here
                    // with the sizes cached by startPreview before the image is handed on.
                    startPreview(mCachedTextureView, mCachedPreviewSize, mCachedJpegSize);
                } catch (Exception e) {
                    Logger.e("Could not resume preview after picture taken", e);
                }

                // -1 marks an unknown size; if reading parameters fails, both stay -1 and the JPEG
                // size cached by CameraHolder is used when one exists.
                int width = -1, height = -1;
                try {
                    Camera.Size size = camera.getParameters().getPictureSize();
                    width = size.width;
                    height = size.height;
                } catch (Exception e) {
                    Logger.e(e);
                }

                if (width <= 0 && height <= 0 && CameraHolder.getInstance().getJpegSizeCached() != null) {
                    SizeSupport size = CameraHolder.getInstance().getJpegSizeCached();
                    width = size.getWidth();
                    height = size.getHeight();
                }

                // The capture callback gets only positive dimensions; otherwise the image is
                // dropped with a warning.
                if (captureCallback != null && (width > 0 && height > 0)) {
                    captureCallback.onCapture(data, width, height);
                }
                else if (captureCallback != null) {
                    Logger.w("picture size is invalid");
                }
            }
        };
        Logger.d("takePicture, shutterCallback %s, captureCallback %s", shutterCallback, captureCallback);

        // The shutter callback is passed only when CameraUtil.isNeedPlayMediaActionSound returns
        // true.
        mCamera.takePicture(!CameraUtil.isNeedPlayMediaActionSound() ? null : shutterSound, null, pictureCallback);
        Logger.d("takePicture finished");
    }

    /**
     * Maps an unknown error to NON_RECOVERABLE and server death to RECOVERABLE; any other code is
     * ignored, and without a callback the error is only logged.
     */
    public final void handleError(int errorCode) {
        switch (errorCode) {
            case Camera.CAMERA_ERROR_UNKNOWN:
                if (mErrorCallback != null) {
                    mErrorCallback.onError(CameraErrorCallback.Error.NON_RECOVERABLE);
                } else {
                    Logger.e("CAMERA_ERROR_UNKNOWN");
                }
                break;
            case Camera.CAMERA_ERROR_SERVER_DIED:
                if (mErrorCallback != null) {
                    mErrorCallback.onError(CameraErrorCallback.Error.RECOVERABLE);
                } else {
                    Logger.e("CAMERA_ERROR_SERVER_DIED");
                }
                break;
        }
    }

    @Override
    public boolean supportsDelayedClose() {
        return true;
    }

    @Override
    public void setErrorCallback(CameraErrorCallback callback) {
        mErrorCallback = callback;
    }

    @Override
    public void setFrameCallback(final CameraHolder.FrameCallback frameCallback) throws Exception {
        // Buffers are queued before the callback is registered because a buffered preview callback
        // only receives frames into queued buffers.
        if (frameCallback != null) {
            initPreviewBuffers();

            mCamera.setPreviewCallbackWithBuffer(new MyPreviewCallback(frameCallback));
        } else {
            mCamera.setPreviewCallbackWithBuffer(null);
            mPreviewBuffers = null;
        }
    }

    @Override
    public void setCrashSettingsEnabled(boolean crashSettingsEnabled) {
        mCrashSettingsEnabled = crashSettingsEnabled;
    }

    @Override
    public void autoFocus(@NonNull final CameraHolder.FocusCallback focusCallback) {
        // SCAN is set before the request; the callback replaces it with a locked state that shows
        // whether focus succeeded.
        Common.setFocusState(FocusState.SCAN);

        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Common.setFocusState(success ? FocusState.FOCUSED_LOCKED : FocusState.UNFOCUSED_LOCKED);

                focusCallback.onFocus(success, false);
            }
        });
    }

    @Override
    public void cancelAutoFocus() {
        mCamera.cancelAutoFocus();

        // allow focusing again
        CameraSettings.FocusMode focusMode = mCameraSettings.getFocusMode();
        // Only continuous focus modes move a locked state back to its passive form so scanning can
        // resume; other modes keep the locked state.
        if (focusMode == CameraSettings.FocusMode.CONTINUOUS_PICTURE || focusMode == CameraSettings.FocusMode.CONTINUOUS_VIDEO) {
            FocusState focusState = Common.getFocusState();

            if (focusState == FocusState.FOCUSED_LOCKED) {
                Common.setFocusState(FocusState.FOCUSED_PASSIVE);
            } else if (focusState == FocusState.UNFOCUSED_LOCKED) {
                Common.setFocusState(FocusState.UNFOCUSED_PASSIVE);
            }
        }
    }

    /**
     * Needs an open mCamera and an id within mCameraInfo.
     */
    public CameraSettings14 createCameraSettings(int cameraId) throws Exception {
        if (mCrashSettingsEnabled) {
            return new CameraSettingsCrash14(mCamera, mCameraInfo[cameraId]);
        } else {
            return new CameraSettings14(mCamera, mCameraInfo[cameraId]);
        }
    }

    /**
     * Front example: orientation 270 and display rotation 90 give (360 - (360 % 360)) % 360 = 0.
     * Back example: orientation 90 and rotation 90 give (90 - 90 + 360) % 360 = 0, and rotation 0
     * gives 90.
     */
    public final int getCameraDegrees(int cameraId) {
        if (cameraId == mFrontCameraId) {
            return (360 - ((mCameraInfo[cameraId].orientation + DisplayUtil.getDisplayRotation()) % 360)) % 360;
        } else {  // back-facing
            return (mCameraInfo[cameraId].orientation - DisplayUtil.getDisplayRotation() + 360) % 360;
        }
    }

    @Override
    public void transformPreview(final AutoFitTextureView textureView, SizeSupport previewSize) {
        // Reads the fields into locals and returns when no camera is open.
        Camera camera = mCamera;
        int cameraId = mCurrentCameraId;

        if (cameraId == -1 || camera == null) {
            return;
        }

        int degrees = getCameraDegrees(cameraId);

        Logger.d("transformPreview - setDisplayOrientation %d", degrees);
        mCamera.setDisplayOrientation(degrees);

        final Matrix matrix = CameraUtil.scalePreviewEvenly(textureView, previewSize);
        // View.post runs setTransform on the view's UI thread, which may not be the calling
        // thread.
        textureView.post(new Runnable() {
            @Override
            public void run() {
                textureView.setTransform(matrix);
            }
        });
    }

    public final void initPreviewBuffers() {
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size previewSize = params.getPreviewSize();
        // Sized from the preview size and format currently set, so it must run after the preview
        // size is applied.
        int bufferSize = CameraUtil.getBufferSize(previewSize.width, previewSize.height, params.getPreviewFormat());
        // Two buffers let the camera fill one while the other is being handled.
        mPreviewBuffers = new byte[2][];
        for (int i = 0; i < mPreviewBuffers.length; i++) {
            mPreviewBuffers[i] = new byte[bufferSize];
            mCamera.addCallbackBuffer(mPreviewBuffers[i]);
        }
    }

    public final class MyPreviewCallback implements Camera.PreviewCallback {

        public final CameraHolder.FrameCallback mFrameCallback;

        public int mPreviewWidth;
        public int mPreviewHeight;
        public int mPreviewFormat;

        public int mCrashCount;

        private MyPreviewCallback(CameraHolder.FrameCallback frameCallback) {
            mFrameCallback = frameCallback;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                // Preview size and format are read on the first frame and reused; if reading
                // fails, the frame is skipped.
                if ((mPreviewWidth > 0 && mPreviewHeight > 0) || initPreviewParameters(camera)) {
                    mFrameCallback.onFrame(data, mPreviewWidth, mPreviewHeight, mPreviewFormat);
                }
            } finally {
                // In finally so the buffer is requeued even if onFrame throws; otherwise the
                // camera runs out of buffers and stops delivering frames.
                camera.addCallbackBuffer(data);
            }
        }

        public final boolean initPreviewParameters(Camera camera) {
            Camera.Parameters params;
            try {
                params = camera.getParameters();
            } catch (Exception e) {
                Logger.e(e);
                mCrashCount++;
                // The count is never reset, so the third failed read over this callback's
                // lifetime, and each one after, is reported as a non-recoverable error.
                if (mCrashCount >= 3) {
                    handleError(Camera.CAMERA_ERROR_UNKNOWN);
                }
                return false;
            }

            Camera.Size previewSize = params.getPreviewSize();
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            mPreviewFormat = params.getPreviewFormat();

            return true;
        }
    }

    public final class FocusStateTracker implements Camera.AutoFocusMoveCallback {

        public boolean mStarted;

        private FocusStateTracker() {
        }

        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            // Repeated events with the same start flag are ignored, so the shared state only
            // changes on a transition.
            if (mStarted == start) {
                // nothing to do, we didn't change the state from last time
                return;
            }
            mStarted = start;

            if (start) {
                Common.setFocusState(FocusState.SCAN);
            } else {
                // A stopped movement does not say whether focus succeeded, so it is reported as
                // FOCUSED_PASSIVE.
                Common.setFocusState(FocusState.FOCUSED_PASSIVE);
            }
        }
    }
}
