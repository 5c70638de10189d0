/*
 * Exception for a failed camera action that carries the CameraEvent.Action naming the step that
 * failed, alongside the usual optional message and cause.
 */
package com.evernote.android.camera;

/**
 * Exception for a failed camera action, optionally wrapping the cause.
 */
public class CameraException extends Exception {

    /**
     * Set by every constructor; CameraErrorLifecycleAdapter reads it to choose between a recovery
     * attempt and bad-state handling.
     */
    private final CameraEvent.Action mReason;

    public CameraException(CameraEvent.Action reason) {
        mReason = reason;
    }

    public CameraException(CameraEvent.Action reason, String message) {
        super(message);
        mReason = reason;
    }

    public CameraException(CameraEvent.Action reason, String message, Throwable cause) {
        super(message, cause);
        mReason = reason;
    }

    public CameraException(CameraEvent.Action reason, Throwable cause) {
        super(cause);
        mReason = reason;
    }

    public CameraEvent.Action getReason() {
        return mReason;
    }
}
