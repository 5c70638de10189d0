package com.evernote.android.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Tracks the camera's focus state and an optional focus lock. A lock is recorded only while the
 * camera is in continuous picture mode, because other modes keep their focus without one.
 */
public final class FocusHandler {

    public final CameraHolder mCameraHolder;

    public CameraSettings mCameraSettings;
    public FocusState mLockedFocusState;

    public AutoFocusRequest mAutoFocusRequest;
    public FocusState mState;
    public boolean mIsFocused;
    public boolean mPendingLock;

    /**
     * mCameraSettings stays null until the camera is opened and again after release. Every entry
     * point except applyCameraFocusSettings checks for null and returns early.
     */
    public FocusHandler(CameraHolder cameraHolder) {
        mCameraHolder = cameraHolder;
        mState = FocusState.INACTIVE;

        mCameraHolder.addLifecycleListener(new CameraLifecycleListener.CameraLifecycleAdapter() {
            @Override
            public void onCameraOpened() {
                mCameraSettings = mCameraHolder.getCameraSettings();
            }

            @Override
            public void onCameraReleased() {
                mCameraSettings = null;
                mState = FocusState.INACTIVE;
                mAutoFocusRequest = null;
                mIsFocused = false;
                // The camera is already gone at this point, so only the local lock fields are
                // cleared and no camera call is made.
                releaseLockedFocusHelper();
            }

            @Override
            public void onCameraChangeSettings(@NonNull CameraSettings.Change change) {
                // A lock is only kept while the mode is AUTO. Switching to any other focus mode
                // from outside drops the lock so that getState() stops reporting a stale locked
                // state.
                if (mLockedFocusState != null && change.hasKey(CameraSettings.FOCUS_MODE_KEY)) {
                    if (change.getNewValues().getFocusMode() != CameraSettings.FocusMode.AUTO) {
                        Logger.w("Focus was locked but mode changed, releasing lock now");
                        releaseLockedFocusHelper();
                    }
                }
            }
        });
    }

    /**
     * @return The locked focus state if the focus is locked, otherwise the current focus state.
     */
    @NonNull
    public FocusState getState() {
        // While locked, the recorded lock state hides the passive states reported by the camera.
        return mLockedFocusState == null ? mState : mLockedFocusState;
    }

    /**
     * Updates the current focus state and performs a pending lock once scanning finished.
     */
    public void setState(@NonNull FocusState state) {
        // Repeated states are ignored, so the pending lock below is only retried on a real
        // transition.
        if (state == mState) {
            return;
        }

        final FocusState lastState = mState;
        mState = state;
        Logger.i("Focus state changed, new %s, old %s, locked %s, mode %s", mState, lastState, mLockedFocusState, getFocusMode());

        // INACTIVE is not listed, so it leaves mIsFocused at its previous value.
        switch (mState) {
            case FOCUSED_LOCKED:
            case FOCUSED_PASSIVE:
                mIsFocused = true;
                break;
            case UNFOCUSED_LOCKED:
            case UNFOCUSED_PASSIVE:
            case SCAN:
                mIsFocused = false;
                break;
        }

        // A lock deferred because of SCAN is retried once, as soon as the state leaves SCAN.
        if (mPendingLock && lastState == FocusState.SCAN) {
            lockFocus();
        }
    }

    @Nullable
    public final CameraSettings.FocusMode getFocusMode() {
        return mCameraSettings != null ? mCameraSettings.getFocusMode() : null;
    }

    public final void applyCameraFocusSettings(@Nullable CameraSettings.FocusMode mode, @Nullable CameraSettings.ViewPosition position, long delay) {
        // Must only be called while the camera is open, because mCameraSettings is dereferenced
        // without a check.
        CameraSettings.Editor editor = mCameraSettings.edit();

        boolean changed = false;
        // An unsupported mode is skipped, but the area settings can still be applied.
        if (mCameraSettings.isFocusModeSupported(mode)) {
            editor.setFocusMode(mode);
            changed = true;
        }

        if (position != null && mCameraSettings.isFocusAreaSupported()) {
            editor.setFocusArea(position);
            changed = true;
        }

        if (position != null && mCameraSettings.isExposureAreaSupported()) {
            editor.setExposureArea(position);
            changed = true;
        }

        // A delay is only honoured when something changed. Otherwise the editor is applied right
        // away.
        if (changed && delay > 0) {
            editor.applyDelayed(delay);
        } else {
            editor.apply();
        }
    }

    @NonNull
    public AutoFocusRequest autoFocus() {
        return new AutoFocusRequest();
    }

    /**
     * Executes the auto focus.
     */
    public final void focus(@NonNull AutoFocusRequest request) {
        if (mCameraSettings == null) {
            Logger.w("Cannot auto focus, camera probably released");
            return;
        }

        if (!mCameraSettings.isFocusManualSupported()) {
            Logger.w("Cannot auto focus, manual focus not supported");
            if (request.mFocusCallback != null) {
                request.mFocusCallback.onFocus(false, true);
            }
            return;
        }

        // Only one auto focus runs at a time. If the running request would later unlock, its delay
        // is set to -1 so its callback won't unlock a second time, and the unlock happens now.
        if (mCameraHolder.isFocusing()) {
            // auto focus in progress, just do it once
            if (mAutoFocusRequest != null && mAutoFocusRequest.mUnlockDelay >= 0) {
                mAutoFocusRequest.mUnlockDelay = -1;
                mCameraHolder.cancelAutoFocus();
                unlockFocus();
            } else {
                mCameraHolder.cancelAutoFocus();
            }
        }

        // Stored before starting so the callback can tell by identity whether a newer request has
        // replaced it.
        mAutoFocusRequest = request;
        applyCameraFocusSettings(CameraSettings.FocusMode.AUTO, request.mViewPosition, 0);
        // do the actual auto focus
        mCameraHolder.autoFocus(new CameraHolder.FocusCallback() {
            @Override
            public void onFocus(boolean success, boolean immediate) {
                // only remove on own request, can be set from above or from different thread
                if (mAutoFocusRequest == request) {
                    mAutoFocusRequest = null;
                }

                if (request.mFocusCallback != null) {
                    request.mFocusCallback.onFocus(success, immediate);
                }

                // A pending lock wins over the request's own unlock delay.
                if (mPendingLock) {
                    lockFocus();
                } else if (request.mUnlockDelay >= 0) {
                    // An immediate result unlocks at once, ignoring the requested delay.
                    long delay = immediate ? 0 : request.mUnlockDelay;
                    unlockFocusDelayed(delay);
                }
            }
        });
    }

    public final void unlockFocusDelayed(long delay) {
        // Zero or a negative delay unlocks synchronously.
        if (delay <= 0) {
            unlockFocus();
        } else {
            mCameraHolder.unlockFocusDelayed(delay);
            Logger.d("Unlock focus delayed %dms", delay);
        }
    }

    /**
     * Locks the auto focus if supported.
     */
    public void lockFocus() {
        if (mCameraSettings == null) {
            Logger.w("Cannot lock focus mode, settings are null");
            return;
        }

        // reset flag
        mPendingLock = false;

        // The flag was cleared above, so an unsupported AUTO mode leaves no stale pending lock
        // behind. It is set again only in the deferral branches below.
        if (!mCameraSettings.isFocusModeSupported(CameraSettings.FocusMode.AUTO)) {
            Logger.w("Cannot lock focus, auto focus mode isn't supported");
            return;
        }

        // Retried from the focus callback once the running focus finishes.
        if (mCameraHolder.isFocusing()) {
            // there is an ongoing focus, wait for the callback
            mPendingLock = true;
            Logger.i("Cannot lock focus, camera is focusing at the moment");
            return;
        }

        // Retried from setState when the state leaves SCAN.
        if (mState == FocusState.SCAN) {
            // in scan mode, do it later
            mPendingLock = true;
            Logger.i("Cannot lock focus, focus is in scan state");
            return;
        }

        // only the continuous mode needs an explicit lock
        if (mCameraSettings.getFocusMode() == CameraSettings.FocusMode.CONTINUOUS_PICTURE) {
            // Snapshots the last reported focus result; later passive updates don't change it.
            mLockedFocusState = mIsFocused ? FocusState.FOCUSED_LOCKED : FocusState.UNFOCUSED_LOCKED;
            // don't pass a callback, just lock
            mCameraHolder.autoFocus(null, true);
        }

        Logger.i("Focus locked");
    }

    /**
     * Unlock the auto focus, reset it to continuous mode.
     */
    public void unlockFocus() {
        if (mCameraSettings == null) {
            Logger.w("Cannot unlock focus mode, settings are null");
            return;
        }

        // Without continuous mode there is nothing to return to, so the lock fields are left as
        // they are.
        if (!mCameraSettings.isFocusModeSupported(CameraSettings.FocusMode.CONTINUOUS_PICTURE)) {
            Logger.i("Unlock focus not necessary, continuous focus mode not supported");
            return;
        }

        // Settings are switched back to continuous mode before the lock is cleared and the pending
        // auto focus is cancelled.
        applyCameraFocusSettings(CameraSettings.FocusMode.CONTINUOUS_PICTURE, CameraSettings.ViewPosition.CENTER, 0);
        releaseLockedFocusHelper();
        mCameraHolder.cancelAutoFocus();

        Logger.i("Focus unlocked");
    }

    /**
     * Releases the locked focus by resetting the lock state, does NOT call the camera APIs.
     */
    public final void releaseLockedFocusHelper() {
        // Only local state is touched. This makes it usable after the camera has been released.
        mLockedFocusState = null;
        mPendingLock = false;
    }

    /**
     * The auto focus request object contains all information about focus.
     */
    public final class AutoFocusRequest {

        public CameraSettings.ViewPosition mViewPosition;
        public CameraHolder.FocusCallback mFocusCallback;
        /**
         * Negative means keep focus locked after focusing. 0 unlocks immediately, and a positive
         * value is a delay in milliseconds.
         */
        public long mUnlockDelay = -1;

        /**
         * Instances are only obtained through FocusHandler.autoFocus().
         */
        private AutoFocusRequest() {
        }

        /**
         * Registers an optional callback for this auto focus request.
         */
        @NonNull
        public AutoFocusRequest withCallback(@Nullable CameraHolder.FocusCallback focusCallback) {
            mFocusCallback = focusCallback;
            return this;
        }

        /**
         * Sets a custom position where to focus.
         */
        @NonNull
        public AutoFocusRequest atPosition(@Nullable CameraSettings.ViewPosition viewPosition) {
            mViewPosition = viewPosition;
            return this;
        }

        /**
         * Sets the center as focus position.
         */
        @NonNull
        public AutoFocusRequest atCenter() {
            return atPosition(CameraSettings.ViewPosition.CENTER);
        }

        /**
         * Unlocks the auto focus after the specified time, given in milliseconds.
         * To keep the focus locked until the user manually unlocks it, set a negative delay.
         * To unlock immediate, set this to zero.
         * This will reset to continuous mode after unlocking!
         * Value less than zero means no unlock, which is the default.
         */
        @NonNull
        public AutoFocusRequest unlockAfter(long unlockDelayMilli) {
            mUnlockDelay = unlockDelayMilli;
            return this;
        }

        /**
         * All settings are done, perform an auto focus.
         */
        public void send() {
            focus(this);
        }
    }
}
