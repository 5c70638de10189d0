/*
 * Wraps another CameraProxy and injects simulated failures into camera calls for testing. The
 * open, release, preview, frame-callback, capture and focus calls first pass through
 * checkCrashAll, then through any configured fault counters, and only then reach the delegate.
 * Faults are set up with the chained test... methods, and enable() registers the wrapper with the
 * CameraHolder singleton. A crash-all mode, switched on by the simulated camera-server death and
 * cleared by release(), makes every guarded call throw; it is mirrored into the delegate's
 * settings through CameraSettingsCrash so that settings edits fail too. setCameraProxy must run
 * before any delegating call, since the no-arg constructor leaves mCameraProxy null.
 */
package com.evernote.android.camera.crash;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ImageType;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.camera.CameraErrorCallback;
import com.evernote.android.camera.CameraEvent.Action;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraHolder.CameraType;
import com.evernote.android.camera.CameraHolder.CaptureCallback;
import com.evernote.android.camera.CameraHolder.FocusCallback;
import com.evernote.android.camera.CameraHolder.FrameCallback;
import com.evernote.android.camera.CameraHolder.ShutterCallback;
import com.evernote.android.camera.CameraProxy;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.camera.v14.CameraProxy14;

public class CameraProxyCrash implements CameraProxy {

    /**
     * Delegate that receives every call not blocked by a simulated fault.
     */
    public CameraProxy mCameraProxy;
    public boolean mOnlyFrontFacingCamera;
    public boolean mHangingTakePicture;
    public byte[] mDummyTakePicture;

    /**
     * Number of further openCamera calls to fail; each failure decrements it, so 2 makes the next
     * two opens throw and the third reach the delegate.
     */
    public int mCannotOpenCount;
    public int mCannotStartPreviewCount;
    /**
     * -1 disables the delayed preview failure; any other value is counted down in startPreview.
     */
    public int mCannotStartPreviewAfterCount = -1;
    public int mCameraServerDyingCount;
    /**
     * When true, checkCrashAll makes every guarded call throw until release() clears it.
     */
    public boolean mCrashAll;
    public boolean mTestOnlyApi14;

    /**
     * Kept here as well as forwarded to the delegate so injected faults can report errors
     * themselves.
     */
    public CameraErrorCallback mErrorCallback;

    public CameraProxyCrash() {
    }

    public CameraProxyCrash(@NonNull CameraProxy cameraProxy) {
        this();
        setCameraProxy(cameraProxy);
    }

    @Override
    public void openCamera(@NonNull CameraType cameraType) throws Exception {
        // Checks run in this order: crash-all first, then front-only, then the counter, so a
        // front-only rejection does not use up a cannot-open count.
        checkCrashAll(Action.CAMERA_OPENED);

        if (mOnlyFrontFacingCamera && !cameraType.equals(CameraType.FRONT)) {
            throw new CameraException(Action.CAMERA_OPENED, "Simulate only front facing, tried to open " + cameraType);
        }

        if (mCannotOpenCount > 0) {
            mCannotOpenCount--;
            throw new CameraException(Action.CAMERA_OPENED, "Test cannot open");
        }

        mCameraProxy.openCamera(cameraType);
    }

    @Override
    public void release() throws Exception {
        // Resets the delayed preview failure so the next session starts without it.
        mCannotStartPreviewAfterCount = -1;

        Exception exception = null;
        // The delegate is released first and its exception held, so the camera is freed even when
        // crash-all then throws.
        try {
            mCameraProxy.release();
        } catch (Exception e) {
            exception = e;
        }

        // Crash-all ends here: the flag is cleared in the wrapper and in the settings before
        // rethrowing, and in that case the delegate's exception is dropped.
        try {
            checkCrashAll(Action.CAMERA_RELEASED);
        } catch (CameraException e) {
            mCrashAll = false;
            ((CameraSettingsCrash) getCameraSettings()).getCommon().setCrash(false);
            throw e;
        }

        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public int getConnectedCameraCount() throws Exception {
        // Front-only mode reports one camera without asking the delegate.
        if (mOnlyFrontFacingCamera) {
            return 1;
        } else {
            return mCameraProxy.getConnectedCameraCount();
        }
    }

    @Override
    public boolean isCameraConnected(@NonNull CameraType cameraType) throws Exception {
        if (mOnlyFrontFacingCamera) {
            return cameraType.equals(CameraType.FRONT);
        } else {
            return mCameraProxy.isCameraConnected(cameraType);
        }
    }

    @Override
    public boolean supportsDelayedClose() {
        return mCameraProxy.supportsDelayedClose();
    }

    @Override
    public void startPreview(@Nullable AutoFitTextureView textureView, @NonNull SizeSupport previewSizeSupport, @NonNull SizeSupport pictureSizeSupport) throws Exception {
        checkCrashAll(Action.CAMERA_PREVIEW_STARTED);

        // The thread is started before the remaining fault checks, so it still runs if this call
        // goes on to throw.
        if (mCameraServerDyingCount > 0) {
            mCameraServerDyingCount--;

            // simulate the camera server dying shortly after the preview started
            Thread thread = new Thread() {
                @Override
                public void run() {
                    SystemClock.sleep(10);

                    // Setting both flags makes proxy calls and settings edits fail from here on;
                    // the delegate's stopPreview is called directly, bypassing the wrapper's
                    // crash-all check.
                    mCrashAll = true;
                    ((CameraSettingsCrash) getCameraSettings()).getCommon().setCrash(true);
                    mErrorCallback.onError(CameraErrorCallback.Error.RECOVERABLE);
                    try {
                        mCameraProxy.stopPreview();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            };
            thread.start();
        }

        if (mCannotStartPreviewCount > 0) {
            mCannotStartPreviewCount--;
            throw new CameraException(Action.CAMERA_OPENED, "Test cannot start preview");
        }

        // Countdown trace: with 3, calls one and two pass (2, then 1) and the third reaches 0 and
        // fails; the clamp keeps it at 0, so every later call also fails until release() resets
        // it. Both 0 and 1 fail on the first call.
        if (mCannotStartPreviewAfterCount >= 0) {
            mCannotStartPreviewAfterCount--;
            // avoid negative count
            mCannotStartPreviewAfterCount = Math.max(0, mCannotStartPreviewAfterCount);

            if (mCannotStartPreviewAfterCount == 0) {
                mErrorCallback.onError(CameraErrorCallback.Error.RECOVERABLE);
                throw new CameraException(Action.CAMERA_PREVIEW_STARTED, "Test cannot start preview");
            }
        }

        mCameraProxy.startPreview(textureView, previewSizeSupport, pictureSizeSupport);
    }

    @Override
    public void stopPreview() throws Exception {
        // The delegate stops first, so even in crash-all mode the preview is stopped before the
        // exception is thrown.
        mCameraProxy.stopPreview();
        checkCrashAll(Action.CAMERA_PREVIEW_STOPPED);
    }

    @Override
    public void setFrameCallback(@Nullable FrameCallback callback) throws Exception {
        checkCrashAll(Action.CAMERA_ADD_FRAME_CALLBACK);
        mCameraProxy.setFrameCallback(callback);
    }

    @Override
    public @Nullable CameraSettings getCameraSettings() {
        CameraSettings settings = mCameraProxy.getCameraSettings();
        // This check is what lets release() and the dying-server thread cast non-null settings to
        // CameraSettingsCrash.
        if (settings == null || (settings instanceof CameraSettingsCrash)) {
            return settings;
        } else {
            throw new IllegalStateException("Testing crash proxy, but settings don't implement crash interface");
        }
    }

    @Override
    public void takePicture(@Nullable ShutterCallback shutterCallback, @Nullable CaptureCallback captureCallback, boolean doThumbnail) throws Exception {
        checkCrashAll(Action.CAMERA_TAKE_PICTURE);

        // Blocks the calling thread indefinitely to simulate a capture that never returns.
        if (mHangingTakePicture) {
            Logger.d("takePicture hanging");
            SystemClock.sleep(Long.MAX_VALUE);
        }

        // The dummy path runs on the calling thread, with short sleeps before the shutter and
        // capture callbacks; the bytes are decoded only to read their width and height.
        if (mDummyTakePicture == null) {
            mCameraProxy.takePicture(shutterCallback, captureCallback, doThumbnail);
        } else {
            SystemClock.sleep(10);

            if (shutterCallback != null) {
                shutterCallback.onShutter();
            }

            SystemClock.sleep(100);

            if (captureCallback != null) {
                ImageWrapper wrapper = BitmapHelper.fromCompressed(mDummyTakePicture, ImageType.JPEG).getImageWrapper();
                captureCallback.onCapture(mDummyTakePicture, wrapper.getWidth(), wrapper.getHeight());
            }
        }
    }

    @Override
    public void autoFocus(@NonNull FocusCallback callback) throws Exception {
        checkCrashAll(Action.CAMERA_AUTO_FOCUS);
        mCameraProxy.autoFocus(callback);
    }

    @Override
    public void cancelAutoFocus() throws Exception {
        checkCrashAll(Action.CAMERA_CANCEL_AUTO_FOCUS);
        mCameraProxy.cancelAutoFocus();
    }

    @Override
    public void transformPreview(AutoFitTextureView textureView, SizeSupport pictureSizeSupport) {
        mCameraProxy.transformPreview(textureView, pictureSizeSupport);
    }

    // ---------------------------------------------------------------------------------------------

    public CameraProxyCrash testOnlyApi14() {
        // Only takes effect in enable(); like every test... setter it returns this so a
        // configuration can be chained in one expression.
        mTestOnlyApi14 = true;
        return this;
    }

    public CameraProxyCrash testOnlyFrontFacingCamera() {
        mOnlyFrontFacingCamera = true;
        return this;
    }

    public CameraProxyCrash testHangingTakePicture() {
        mHangingTakePicture = true;
        return this;
    }

    /**
     * Null restores capture through the delegate.
     */
    public CameraProxyCrash testDummyTakePicture(@Nullable byte[] png) {
        mDummyTakePicture = png;
        return this;
    }

    /**
     * See startPreview for how the count is spent; release() resets it to -1.
     */
    public CameraProxyCrash testCannotStartPreviewAfter(int count) {
        mCannotStartPreviewAfterCount = count;
        return this;
    }

    public CameraProxyCrash testCannotOpen(int count) {
        mCannotOpenCount = count;
        return this;
    }

    public CameraProxyCrash testCannotStartPreview(int count) {
        mCannotStartPreviewCount = count;
        return this;
    }

    public CameraProxyCrash testCameraServerDyingAfterPreviewStart(int count) {
        mCameraServerDyingCount = count;
        return this;
    }

    /**
     * When the API 14 flag is set, a CameraProxy14 is installed in the holder before this wrapper;
     * the wrapper's own delegate is still whatever setCameraProxy gave it.
     */
    public void enable(@NonNull Context context) {
        if (!CameraHolder.isInitialized()) {
            CameraHolder.initialize(context);
        }

        if (mTestOnlyApi14) {
            CameraHolder.getInstance().setCameraProxy(new CameraProxy14(context));
        }

        CameraHolder.getInstance().setCameraProxy(this);
    }

    // ---------------------------------------------------------------------------------------------

    public void setCameraProxy(@NonNull CameraProxy cameraProxy) {
        mCameraProxy = cameraProxy;
    }

    @NonNull
    public CameraProxy getCameraProxy() {
        return mCameraProxy;
    }

    @Override
    public void setErrorCallback(@Nullable CameraErrorCallback callback) {
        // Stored locally so injected faults can call it, and forwarded so the delegate reports
        // real errors to the same callback.
        mErrorCallback = callback;
        mCameraProxy.setErrorCallback(callback);
    }

    @Override
    public void setCrashSettingsEnabled(boolean enabled) {
        mCameraProxy.setCrashSettingsEnabled(enabled);
    }

    // ---------------------------------------------------------------------------------------------

    public final void checkCrashAll(@NonNull Action action) throws CameraException {
        // The exception carries the caller's action, so each guarded call is identifiable in the
        // failure.
        if (mCrashAll) {
            throw new CameraException(action, "Crash all");
        }
    }
}
