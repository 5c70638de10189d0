/*
 * Declares the camera operations (counting and opening cameras, preview, focus, capture, settings,
 * frame and error callbacks) so different camera implementations can sit behind one interface.
 * Most operations declare Exception, so callers handle every failure the same way. Common keeps
 * one statically shared FocusHandler, fetched lazily from CameraHolder, for implementations to
 * read and set focus state.
 */
package com.evernote.android.camera;

import androidx.annotation.NonNull;

import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

/**
 * Proxy interface for camera and camera settings.
 */
public interface CameraProxy {

    int getConnectedCameraCount() throws Exception;

    boolean isCameraConnected(CameraHolder.CameraType type) throws Exception;

    void openCamera(CameraHolder.CameraType type) throws Exception;

    /**
     * Whether the camera supports a delayed release.
     */
    boolean supportsDelayedClose();

    void release() throws Exception;

    void startPreview(AutoFitTextureView textureView, SizeSupport previewSize, SizeSupport maxPreviewLength)
            throws Exception;

    void stopPreview() throws Exception;

    void autoFocus(@NonNull CameraHolder.FocusCallback focusCallback) throws Exception;

    void cancelAutoFocus() throws Exception;

    void takePicture(CameraHolder.ShutterCallback shutterCallback, CameraHolder.CaptureCallback captureCallback,
                     boolean playSound) throws Exception;

    void transformPreview(AutoFitTextureView textureView, SizeSupport previewSize);

    CameraSettings getCameraSettings();

    void setCrashSettingsEnabled(boolean enabled);

    void setFrameCallback(CameraHolder.FrameCallback frameCallback) throws Exception;

    void setErrorCallback(CameraErrorCallback errorCallback);

    /**
     * Common functionality for different camera implementations.
     */
    final class Common {

        /**
         * Static and shared by all callers; stays null until the first getFocusHandler call fills
         * it.
         */
        public static FocusHandler focusHandler;

        public static FocusHandler getFocusHandler() {
            // Fetched from CameraHolder only on first use; after that the cached handler is
            // returned as is.
            if (focusHandler == null) {
                focusHandler = CameraHolder.getInstance().getFocusHandler();
            }
            return focusHandler;
        }

        /**
         * Both this and setFocusState go through getFocusHandler, so either one can trigger the
         * lazy lookup.
         */
        public static FocusState getFocusState() {
            return getFocusHandler().getState();
        }

        public static void setFocusState(FocusState focusState) {
            getFocusHandler().setState(focusState);
        }
    }
}
