package com.evernote.android.camera;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.util.TryToRecoverListener;

public interface CameraLifecycleListener {

    /**
     * Called for every event of the camera.
     */
    void onCameraEvent(CameraEvent event);

    /**
     * Camera lifecycle adapter which takes every action and invokes a non-UI and UI method after that.
     */
    abstract class CameraLifecycleAdapter implements CameraLifecycleListener {

        /**
         * Bound to the main looper, so the Ui callbacks run on the main thread whatever thread
         * delivers the event.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onCameraEvent(final CameraEvent event) {
            // Each worker callback runs synchronously on the caller's thread. Its Ui part is
            // posted and runs later, possibly after the worker callbacks of subsequent events. Ui
            // callbacks keep their relative order because they share one handler.
            switch (event.getAction()) {
                case CAMERA_OPENED:
                    onCameraOpened();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraOpenedUi();
                        }
                    });
                    break;
                case CAMERA_PREVIEW_STARTED:
                    onCameraPreviewStarted();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraPreviewStartedUi();
                        }
                    });
                    break;
                case CAMERA_PREVIEW_STOPPED:
                    onCameraPreviewStopped();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraPreviewStoppedUi();
                        }
                    });
                    break;
                case CAMERA_RELEASED:
                    onCameraReleased();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraReleasedUi();
                        }
                    });
                    break;
                case CAMERA_EXCEPTION:
                    onCameraException(event.getCameraException());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read from the event when the posted task runs. The event's exception
                            // field is final, so this is the same exception the worker callback
                            // got.
                            onCameraExceptionUi(event.getCameraException());
                        }
                    });
                    break;
                case CAMERA_AUTO_FOCUS:
                    onCameraAutoFocus();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraAutoFocusUi();
                        }
                    });
                    break;
                case CAMERA_CANCEL_AUTO_FOCUS:
                    onCameraCancelAutoFocus();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraCancelAutoFocusUi();
                        }
                    });
                    break;
                case CAMERA_TAKE_PICTURE:
                    onCameraTakePicture();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraTakePictureUi();
                        }
                    });
                    break;
                case CAMERA_CHANGE_SETTINGS:
                    // Settings changes have no Ui counterpart. An event with this action that is
                    // not a ChangeCameraSettingsEvent is logged and dropped.
                    if (event instanceof CameraEvent.ChangeCameraSettingsEvent) {
                        onCameraChangeSettings(((CameraEvent.ChangeCameraSettingsEvent) event).getChange());
                    } else {
                        Logger.e("Change settings event without changed data");
                    }
                    break;
                case CAMERA_ADD_FRAME_CALLBACK:
                    onCameraAddFrameCallback();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraAddFrameCallbackUi();
                        }
                    });
                    break;
                case CAMERA_REMOVE_FRAME_CALLBACK:
                    onCameraRemoveFrameCallback();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCameraRemoveFrameCallbackUi();
                        }
                    });
                    break;
                // CAMERA_UNEXPECTED_ERROR as a plain action is ignored here. It only takes effect
                // as the reason of a CameraException.
                default:
                    // nothing to do
                    break;
            }
        }

        /**
         * A new camera has been opened.
         */
        @WorkerThread
        public void onCameraOpened() {
            // nothing to do
        }

        /**
         * UI part of {@link #onCameraOpened()}.
         */
        @MainThread
        public void onCameraOpenedUi() {
            // nothing to do
        }

        /**
         * The preview has started.
         */
        @WorkerThread
        public void onCameraPreviewStarted() {
            // nothing to do
        }

        /**
         * UI part of {@link #onCameraPreviewStarted()}.
         */
        @MainThread
        public void onCameraPreviewStartedUi() {
            // nothing to do
        }

        /**
         * The preview has been stopped.
         */
        @WorkerThread
        public void onCameraPreviewStopped() {
            // nothing to do
        }

        /**
         * UI part of {@link #onCameraPreviewStopped()}.
         */
        @MainThread
        public void onCameraPreviewStoppedUi() {
            // nothing to do
        }

        /**
         * The camera has been released.
         */
        @WorkerThread
        public void onCameraReleased() {
            // nothing to do
        }

        /**
         * UI part of {@link #onCameraReleased()}.
         */
        @MainThread
        public void onCameraReleasedUi() {
            // nothing to do
        }

        /**
         * An exception happened while working with the connected camera
         */
        @WorkerThread
        public void onCameraException(CameraException e) {
            // nothing to do
        }

        /**
         * UI part to {@link #onCameraException(CameraException)}.
         */
        @MainThread
        public void onCameraExceptionUi(CameraException e) {
            // nothing to do
        }

        /**
         * An auto focus event occurred.
         */
        @WorkerThread
        public void onCameraAutoFocus() {
            // nothing to do
        }

        /**
         * UI part of {@link #onCameraAutoFocus()}.
         */
        @MainThread
        public void onCameraAutoFocusUi() {
            // nothing to do
        }

        /**
         * Autofocus has been cancelled.
         */
        @WorkerThread
        public void onCameraCancelAutoFocus() {
            // nothing to do
        }

        /**
         * UI part of {@link #onCameraCancelAutoFocus()}.
         */
        @MainThread
        public void onCameraCancelAutoFocusUi() {
            // nothing to do
        }

        /**
         * A picture has been taken.
         */
        @WorkerThread
        public void onCameraTakePicture() {
            // nothing to do
        }

        /**
         * UI part of {@link #onCameraTakePicture()}.
         */
        @MainThread
        public void onCameraTakePictureUi() {
            // nothing to do
        }

        /**
         * The camera settings have been changed, described by {@code change}.
         */
        @WorkerThread
        public void onCameraChangeSettings(@NonNull CameraSettings.Change change) {
            // nothing to do
        }

        /**
         * A frame callback has been added to the camera.
         */
        @WorkerThread
        public void onCameraAddFrameCallback() {
            // nothing to do
        }

        /**
         * UI part of {@link #onCameraAddFrameCallback()}.
         */
        @MainThread
        public void onCameraAddFrameCallbackUi() {
            // nothing to do
        }

        /**
         * A frame callback has been removed from the camera.
         */
        @WorkerThread
        public void onCameraRemoveFrameCallback() {
            // nothing to do
        }

        /**
         * UI part of {@link #onCameraRemoveFrameCallback()}.
         */
        @MainThread
        public void onCameraRemoveFrameCallbackUi() {
            // nothing to do
        }
    }

    /**
     * A lifecycle adapter which takes care of undefined camera states and tries to recover.
     */
    abstract class CameraErrorLifecycleAdapter extends CameraLifecycleAdapter {

        /**
         * Recovery attempts since the last successful preview start. Only touched by
         * onCameraException and onCameraPreviewStarted.
         */
        private int mUnexpectedErrorCount;

        @Override
        public void onCameraException(CameraException cameraException) {
            // A subclass overriding this method must call super, or the recovery and bad-state
            // handling is lost.
            if (CameraEvent.Action.CAMERA_UNEXPECTED_ERROR.equals(cameraException.getReason())) {
                // At most one recovery attempt until a preview starts again. A second unexpected
                // error is only logged and does not reach onBadStateOccurred.
                if (mUnexpectedErrorCount < 1) {
                    Logger.w("Unexpected error, try to recover");
                    mUnexpectedErrorCount++;

                    // Enabled before tryToRecover is called, so it is already active while
                    // recovery runs.
                    TryToRecoverListener.enable();
                    CameraHolder.getInstance().tryToRecover();
                } else {
                    Logger.w("Unexpected error, don't try to recover, reached limit %d", mUnexpectedErrorCount);
                }

            } else if (cameraException.getReason().canResultInBadState()) {
                // camera didn't work the way it was intended to, you're in a bad state now
                Logger.w("bad state");
                // Other reasons that can leave the camera in a bad state end up here. All
                // remaining reasons are ignored.
                onBadStateOccurred(cameraException);
            }
        }

        @Override
        public final void onCameraPreviewStarted() {
            // special case: everything is fine again
            mUnexpectedErrorCount = 0;
            onCameraPreviewStartedExtension();
        }

        /**
         * The actual {@link #onCameraPreviewStarted()} that is called, but {@link #mUnexpectedErrorCount} is already handled.
         */
        public void onCameraPreviewStartedExtension() {
            // nothing to do
        }

        /**
         * The camera ended up in a bad state that isn't recovered from automatically.
         */
        public abstract void onBadStateOccurred(CameraException cameraException);
    }
}
