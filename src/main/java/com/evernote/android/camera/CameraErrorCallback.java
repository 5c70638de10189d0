/*
 * Passes each reported camera error to the CameraHolder supplied at construction, which handles it
 * through onUnexpectedError.
 */
package com.evernote.android.camera;

public class CameraErrorCallback {

    public enum Error {
        /**
         * Only RECOVERABLE reports true from isRecoverable; NON_RECOVERABLE reports false.
         */
        RECOVERABLE(true),
        NON_RECOVERABLE(false);

        private final boolean mRecoverable;

        Error(boolean recoverable) {
            mRecoverable = recoverable;
        }

        public boolean isRecoverable() {
            return mRecoverable;
        }
    }

    public final CameraHolder mCameraHolder;

    public CameraErrorCallback(CameraHolder cameraHolder) {
        mCameraHolder = cameraHolder;
    }

    public void onError(Error error) {
        mCameraHolder.onUnexpectedError(error);
    }
}
