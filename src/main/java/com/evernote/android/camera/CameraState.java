/*
 * Keeps the mutable state of one camera session: which camera is used, whether it is opened and
 * previewing, two counters, the focus callback, the cached texture view, size finders and chosen
 * preview and JPEG sizes. Accessors synchronize on the instance, so readers and writers on
 * different threads see consistent values. Frame listeners are held in a nested helper that is
 * itself a FrameCallback and forwards each frame to every registered listener under its own list
 * lock, separate from the instance monitor.
 */
package com.evernote.android.camera;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraHolder.CameraType;
import com.evernote.android.camera.CameraHolder.FocusCallback;
import com.evernote.android.camera.CameraHolder.FrameCallback;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.List;

public class CameraState {

    public CameraType mCameraType;

    public boolean mCameraOpened;

    /**
     * Starts at 0; incRuntimeId raises it by one per call, wrapping to negative after
     * Integer.MAX_VALUE.
     */
    public int mRuntimeId;

    /**
     * Starts at 0; incPreviewSessionId raises it by one per call, with the same int wrap-around.
     */
    public int mPreviewSessionId;

    public boolean mPreviewStarted;

    public FocusCallback mFocusCallback;

    public AutoFitTextureView mCachedTextureView;

    public SizeFinder mPreviewSizeFinder;

    public SizeFinder mJpegSizeFinder;

    public SizeSupport mCachedPreviewSize;

    public SizeSupport mCachedJpegSize;

    public boolean mCamera2LegacyDevice;

    /**
     * Final and created in the constructor, so it is never null and is shared with whoever calls
     * getFrameCallbackHelper.
     */
    public final FrameCallbackHelper mFrameCallbackHelper;

    /**
     * Every field other than the camera type and helper keeps its Java default: false, 0 or null.
     */
    public CameraState(@NonNull CameraType cameraType) {
        mCameraType = cameraType;
        mFrameCallbackHelper = new FrameCallbackHelper();
    }

    /**
     * Takes this instance's monitor and then the helper's list lock, so the lock order is always
     * the state first and the list second.
     */
    public synchronized void addFrameCallback(@NonNull FrameCallback frameCallback) {
        mFrameCallbackHelper.addFrameCallback(frameCallback);
    }

    @Nullable
    public synchronized SizeSupport getCachedJpegSize() {
        return mCachedJpegSize;
    }

    @Nullable
    public synchronized SizeSupport getCachedPreviewSize() {
        return mCachedPreviewSize;
    }

    @Nullable
    public synchronized AutoFitTextureView getCachedTextureView() {
        return mCachedTextureView;
    }

    @CheckResult
    @NonNull
    public synchronized CameraType getCameraType() {
        return mCameraType;
    }

    @Nullable
    public synchronized FocusCallback getFocusCallback() {
        return mFocusCallback;
    }

    /**
     * Not synchronized because the field is final and assigned once in the constructor.
     */
    public FrameCallbackHelper getFrameCallbackHelper() {
        return mFrameCallbackHelper;
    }

    @Nullable
    public synchronized SizeFinder getJpegSizeFinder() {
        return mJpegSizeFinder;
    }

    @CheckResult
    public synchronized int getPreviewSessionId() {
        return mPreviewSessionId;
    }

    @Nullable
    public synchronized SizeFinder getPreviewSizeFinder() {
        return mPreviewSizeFinder;
    }

    @CheckResult
    public synchronized int getRuntimeId() {
        return mRuntimeId;
    }

    public synchronized boolean hasFrameCallback() {
        return mFrameCallbackHelper.hasFrameCallback();
    }

    @CheckResult
    public synchronized boolean isCamera2LegacyDevice() {
        return mCamera2LegacyDevice;
    }

    @CheckResult
    public synchronized boolean isCameraOpened() {
        return mCameraOpened;
    }

    @CheckResult
    public synchronized boolean isPreviewStarted() {
        return mPreviewStarted;
    }

    /**
     * Synchronized so that two threads incrementing at once cannot lose an update, as a bare ++
     * could.
     */
    public synchronized void incPreviewSessionId() {
        mPreviewSessionId++;
    }

    public synchronized void incRuntimeId() {
        mRuntimeId++;
    }

    public synchronized void removeFrameCallback(@NonNull FrameCallback frameCallback) {
        mFrameCallbackHelper.removeFrameCallback(frameCallback);
    }

    public synchronized void setCachedJpegSize(@NonNull SizeSupport cachedJpegSize) {
        mCachedJpegSize = cachedJpegSize;
    }

    public synchronized void setCachedPreviewSize(@NonNull SizeSupport cachedPreviewSize) {
        mCachedPreviewSize = cachedPreviewSize;
    }

    public synchronized void setCachedTextureView(@NonNull AutoFitTextureView cachedTextureView) {
        mCachedTextureView = cachedTextureView;
    }

    public synchronized void setCamera2LegacyDevice(boolean camera2LegacyDevice) {
        mCamera2LegacyDevice = camera2LegacyDevice;
    }

    public synchronized void setCameraOpened(boolean cameraOpened) {
        mCameraOpened = cameraOpened;
    }

    public synchronized void setCameraType(@NonNull CameraType cameraType) {
        mCameraType = cameraType;
    }

    public synchronized void setFocusCallback(@Nullable FocusCallback focusCallback) {
        mFocusCallback = focusCallback;
    }

    public synchronized void setJpegSizeFinder(@NonNull SizeFinder jpegSizeFinder) {
        mJpegSizeFinder = jpegSizeFinder;
    }

    public synchronized void setPreviewSizeFinder(@NonNull SizeFinder previewSizeFinder) {
        mPreviewSizeFinder = previewSizeFinder;
    }

    public synchronized void setPreviewStarted(boolean previewStarted) {
        mPreviewStarted = previewStarted;
    }

    /**
     * Lists every field except mFrameCallbackHelper.
     */
    @Override
    @NonNull
    public String toString() {
        final StringBuilder sb = new StringBuilder("CameraState{");
        sb.append("mCameraType=").append(mCameraType);
        sb.append(", mCameraOpened=").append(mCameraOpened);
        sb.append(", mRuntimeId=").append(mRuntimeId);
        sb.append(", mPreviewSessionId=").append(mPreviewSessionId);
        sb.append(", mPreviewStarted=").append(mPreviewStarted);
        sb.append(", mFocusCallback=").append(mFocusCallback);
        sb.append(", mCachedTextureView=").append(mCachedTextureView);
        sb.append(", mPreviewSizeFinder=").append(mPreviewSizeFinder);
        sb.append(", mJpegSizeFinder=").append(mJpegSizeFinder);
        sb.append(", mCachedPreviewSize=").append(mCachedPreviewSize);
        sb.append(", mCachedJpegSize=").append(mCachedJpegSize);
        sb.append(", mCamera2LegacyDevice=").append(mCamera2LegacyDevice);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Registers listeners and dispatches each frame to all of them; it can be handed to a camera
     * as the single FrameCallback.
     */
    public static class FrameCallbackHelper implements FrameCallback {

        /**
         * Guarded by synchronizing on the list object itself, not on the helper or the outer
         * state.
         */
        public final List<FrameCallback> mFrameCallbacks;

        public FrameCallbackHelper() {
            mFrameCallbacks = new ArrayList<>();
        }

        public void addFrameCallback(@NonNull FrameCallback frameCallback) {
            // Adding the helper to its own list would make onFrame call itself until the stack
            // overflows, so it is rejected.
            if (this == frameCallback) {
                throw new IllegalArgumentException();
            }

            synchronized (mFrameCallbacks) {
                // A callback added twice is stored once, so one removeFrameCallback call fully
                // unregisters it.
                if (!mFrameCallbacks.contains(frameCallback)) {
                    mFrameCallbacks.add(frameCallback);
                }
            }
        }

        public boolean hasFrameCallback() {
            synchronized (mFrameCallbacks) {
                return !mFrameCallbacks.isEmpty();
            }
        }

        @Override
        public void onFrame(@NonNull byte[] data, int width, int height, int format) {
            List<FrameCallback> frameCallbacks;
            synchronized (mFrameCallbacks) {
                // Returns before allocating a copy when no listener is registered, which keeps the
                // per-frame cost low.
                if (mFrameCallbacks.isEmpty()) {
                    return;
                }

                // copy list so the callbacks are invoked outside of the lock
                frameCallbacks = new ArrayList<>(mFrameCallbacks);
            }


            // Loops over the snapshot, so callbacks added or removed while a frame is being
            // dispatched only take effect on the next frame. Every listener gets the same data
            // array, so a listener that writes into it changes what later listeners see.
            final int count = frameCallbacks.size();
            for (int i = 0; i < count; i++) {
                FrameCallback frameCallback = frameCallbacks.get(i);
                // Skips null entries, since the NonNull annotation on addFrameCallback does not
                // stop a null from being stored.
                if (frameCallback != null) {
                    frameCallback.onFrame(data, width, height, format);
                }
            }
        }

        public void removeFrameCallback(@NonNull FrameCallback frameCallback) {
            synchronized (mFrameCallbacks) {
                // Removing a callback that was never added leaves the list unchanged.
                mFrameCallbacks.remove(frameCallback);
            }
        }
    }
}
