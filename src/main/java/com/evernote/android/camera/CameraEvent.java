package com.evernote.android.camera;

/**
 * Helper class for events fired before and after an operation on the camera.
 */
public class CameraEvent {

    public enum Action {
        CAMERA_OPENED,
        CAMERA_PREVIEW_STARTED,
        CAMERA_PREVIEW_STOPPED,
        CAMERA_RELEASED,
        CAMERA_AUTO_FOCUS,
        CAMERA_CANCEL_AUTO_FOCUS,
        CAMERA_TAKE_PICTURE,
        CAMERA_CHANGE_SETTINGS,
        CAMERA_ADD_FRAME_CALLBACK,
        CAMERA_REMOVE_FRAME_CALLBACK,
        CAMERA_UNEXPECTED_ERROR,
        CAMERA_EXCEPTION;

        /**
         * @return {@code true} if it is an operation that can result in the camera being in a bad state if it failed
         */
        public boolean canResultInBadState() {
            // Only these three reasons are passed to onBadStateOccurred by
            // CameraErrorLifecycleAdapter. That adapter handles an unexpected-error reason
            // separately, before this check.
            return equals(CAMERA_OPENED) || equals(CAMERA_PREVIEW_STARTED) || equals(CAMERA_UNEXPECTED_ERROR);
        }
    }

    public final Action mAction;
    public final CameraException mCameraException;


    /**
     * Plain action events carry no exception.
     */
    public CameraEvent(Action action) {
        mAction = action;
        mCameraException = null;
    }

    /**
     * The action is always CAMERA_EXCEPTION here. The operation that failed is the exception's
     * reason.
     */
    public CameraEvent(CameraException exception) {
        mAction = Action.CAMERA_EXCEPTION;
        mCameraException = exception;
    }

    public Action getAction() {
        return mAction;
    }

    public CameraException getCameraException() {
        return mCameraException;
    }


    /**
     * Event for a camera settings change.
     */
    public static class ChangeCameraSettingsEvent extends CameraEvent {

        public final CameraSettings.Change mChange;

        /**
         * CameraLifecycleAdapter forwards a settings change only when it arrives as this subclass.
         */
        public ChangeCameraSettingsEvent(CameraSettings.Change change) {
            super(Action.CAMERA_CHANGE_SETTINGS);
            mChange = change;
        }

        public CameraSettings.Change getChange() {
            return mChange;
        }
    }
}
