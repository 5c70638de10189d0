/*
 * Drives the shared CameraHolder from the host's lifecycle and one texture view.
 * openCameraAndStartPreview advances one step per call (permission, open, surface, preview) and is
 * re-entered from the surface, permission and camera-opened callbacks until a preview runs.
 * onStop, onPause (when enabled) and the pre-configuration-change hook stop and release the
 * camera, and mStoppingCamera holds off reopening until the next start or resume. Holder calls
 * return futures: watchdogs on a single-thread executor request recovery when one hangs, and
 * getAndLogTime blocks on some. The lifecycle listener caches settings for instance state,
 * reapplies saved settings, and arms the first-frame notification.
 */
package com.evernote.android.camera.ui;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraLifecycleListener;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.R;
import com.evernote.android.camera.util.AutoFocusInitializer;
import com.evernote.android.camera.util.TryToRecoverListener;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Ties the camera to an activity's lifecycle and a texture view.
 */
public class CameraAdapter {

    /**
     * Bundle keys written in onSavedInstanceState and read back in onCreate.
     */
    public static final String CAMERA_SETTINGS_KEY = "CAMERA_SETTINGS_KEY";
    public static final String PERMISSION_PENDING_KEY = "PERMISSION_PENDING_KEY";

    public final CameraHolder mCameraHolder;
    public final PermissionManager mPermissionManager;

    public Activity mActivity;
    public AutoFitTextureView mTextureView;
    /**
     * Created lazily on an open and shut down and nulled by stopAndCloseCamera, so each
     * stop-to-open cycle gets a fresh watchdog thread.
     */
    public ExecutorService mExecutorService;
    /**
     * Snapshot refreshed on each preview start of this view and each settings change; it is what
     * gets saved in the bundle.
     */
    public CameraSettings.ParcelableHelper mSettingsToSave;
    /**
     * Comes from the bundle in onCreate or from onSavedInstanceState. It is applied once at the
     * next preview start, and only if mRestoreCameraSettings is set.
     */
    public CameraSettings.ParcelableHelper mRestoredSettings;
    public FocusTouchCallback mFocusTouchCallback;
    /**
     * Set at each preview start and cleared by the next texture update, so listeners fire once per
     * preview.
     */
    public boolean mWaitForFirstFrame;
    public boolean mRestoreCameraSettings;
    public boolean mReleaseCameraInOnPause;
    public final List<FirstFrameListener> mFirstFrameListeners;
    /**
     * Starts at -1, meaning no preview of this view has started yet. Stop and release calls hand
     * it to the holder.
     */
    public int mPreviewSessionId;
    public volatile boolean mStoppingCamera;
    /**
     * Saved in instance state, so a recreated adapter does not ask again while a request is still
     * open.
     */
    public volatile boolean mPermissionPending;

    public TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.d("texture available %dx%d", width, height);
                // Surface availability is one of the preconditions openCameraAndStartPreview waits
                // for before starting the preview.
                openCameraAndStartPreview();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Logger.d("texture destroyed");
                // Blocks up to 3 s for the stop before returning true, which lets the view release
                // the SurfaceTexture.
                getAndLogTime(mCameraHolder.stopPreview(mPreviewSessionId), "stopPreview()");
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                Logger.d("texture size changed %dx%d", width, height);
                mCameraHolder.transformPreview();
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                if (mWaitForFirstFrame) {
                    mWaitForFirstFrame = false;

                    // call listeners
                    if (!mFirstFrameListeners.isEmpty()) {
                        // Iterating a copy lets a listener remove itself during the callback
                        // without modifying the list being walked.
                        for (FirstFrameListener listener : new ArrayList<>(mFirstFrameListeners)) {
                            listener.onFirstFrameAvailable();
                        }
                    }
                }
            }
        };

    public CameraLifecycleListener mLifecycleListener = new CameraLifecycleListener.CameraLifecycleAdapter() {
        @Override
        public void onCameraPreviewStarted() {
            // The holder is shared, so previews started on another texture view are ignored here.
            if (!mCameraHolder.isPreviewStarted(mTextureView)) {
                // not our preview, not our business
                return;
            }

            mPreviewSessionId = mCameraHolder.getPreviewSessionId();

            mSettingsToSave = mCameraHolder.getCameraSettings().createParcelableHelper();
            // Re-applying the callback now attaches the touch listener, because
            // setFocusTouchCallback only attaches it while a preview runs.
            setFocusTouchCallback(mFocusTouchCallback);

            // initialize autofocus
            if (CameraSettings.FocusMode.AUTO.equals(mCameraHolder.getCameraSettings().getFocusMode())) {
                new AutoFocusInitializer(mTextureView).start();
            }

            // restore settings from an instance state
            if (mRestoreCameraSettings && mRestoredSettings != null) {
                mCameraHolder.getCameraSettings().edit()
                        .setParcelableHelper(mRestoredSettings)
                        .apply();
                // Clearing makes the restore happen once, so a later preview start does not
                // overwrite settings changed since.
                mRestoredSettings = null;
            }

            mWaitForFirstFrame = true;
        }

        @Override
        public void onCameraPreviewStoppedUi() {
            // Touch focus stays off while no preview runs; the next onCameraPreviewStarted
            // reinstalls it.
            mTextureView.setOnTouchListener(null);
        }

        @Override
        public void onCameraChangeSettings(@NonNull CameraSettings.Change change) {
            // cache camera settings so they can be saved in the instance state later
            mSettingsToSave = mCameraHolder.getCameraSettings().createParcelableHelper();
        }

        @Override
        public void onCameraOpened() {
            // Opening finishes asynchronously; re-entering continues with the surface check and
            // the preview start.
            openCameraAndStartPreview();
        }
    };

    public CameraAdapter(Activity activity) {
        mActivity = activity;
        mCameraHolder = CameraHolder.getInstance();
        mPermissionManager = PermissionManager.instance();

        mPreviewSessionId = -1;
        // Synchronized because the list is read from the texture callback and may be changed from
        // listener code.
        mFirstFrameListeners = Collections.synchronizedList(new ArrayList<FirstFrameListener>());
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
        if (!mFirstFrameListeners.contains(listener)) {
            mFirstFrameListeners.add(listener);
        }
    }

    /**
     * This never cancels the future. A watchdog on the single-thread executor
     * waits up to 4 s for it, and on timeout, failure or interrupt it asks the holder to recover.
     * Watchdogs run one after another, so a second one starts only when the first ends. A null
     * future or a shut-down executor adds nothing.
     */
    public final void recoverWhenBlocking(final Future<?> future) {
        if (future == null || mExecutorService.isShutdown()) {
            return;
        }

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.get(4L, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    Logger.w("Worker thread in CameraHolder is hanging");
                    mCameraHolder.tryToRecover();
                }
            }
        });
    }

    /**
     * Blocks the caller up to 3 s. Timeout, failure and interrupt are only logged, and the future
     * keeps running. Example: 2,500,000 ns elapsed is logged as "2.5ms".
     */
    public final void getAndLogTime(@Nullable Future<?> future, String loggedStatement) {
        try {
            if (future != null) {
                long time = System.nanoTime();
                future.get(3L, TimeUnit.SECONDS);
                Logger.d("%s - %.1fms", loggedStatement, (System.nanoTime() - time) / 1E6f);
            } else {
                Logger.d("%s - future was null", loggedStatement);
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger.e(e);
        }
    }

    public void onAttach(Activity activity) {
        mActivity = activity;
    }

    public void onCameraPermissionGranted() {
        // Clearing the flag allows a fresh request if the permission is later missing again.
        mPermissionPending = false;
        openCameraAndStartPreview();
    }

    public void onConfigurationChangedAfterUpdateUi(View rootView) {
        Logger.d("onConfigurationChanged after");
        // Undoes the stopping flag set by onConfigurationChangedBeforeUpdateUi so the camera can
        // reopen.
        mStoppingCamera = false;
        mTextureView = (AutoFitTextureView) rootView.findViewById(R.id.textureView_camera);
        // The rebuilt UI holds a new texture view, and without this listener its availability
        // would never trigger the preview.
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);

        if (mCameraHolder.isCameraInBadState()) {
            mCameraHolder.tryToRecover();
        } else {
            openCameraAndStartPreview();
        }
    }

    /**
     * Stops and closes the camera before the UI is rebuilt after a configuration change.
     */
    public void onConfigurationChangedBeforeUpdateUi() {
        // With window focus the holder is asked for a delayed release; without it the camera is
        // released now, after waiting for any open in progress.
        boolean closeDelayed = mActivity.hasWindowFocus();
        Logger.d("onConfigurationChanged before, close delayed " + closeDelayed);

        stopAndCloseCamera(closeDelayed, false);
    }

    public void onCreate(View rootView, Bundle savedInstanceState) {
        Logger.d("onCreate");

        if (savedInstanceState == null) {
            // TryToRecoverListener is enabled only on a fresh creation, not when state is being
            // restored.
            TryToRecoverListener.enable();
        }

        mTextureView = (AutoFitTextureView) rootView.findViewById(R.id.textureView_camera);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);

        if (savedInstanceState != null) {
            mRestoredSettings = savedInstanceState.getParcelable(CAMERA_SETTINGS_KEY);
            mPermissionPending = savedInstanceState.getBoolean(PERMISSION_PENDING_KEY, false);
        }
    }

    public void onPause() {
        Logger.d("onPause, release %b", mReleaseCameraInOnPause);

        // When this is off, the camera stays open across pause and is released in onStop.
        if (mReleaseCameraInOnPause) {
            stopAndCloseCamera(false, true);
        }
    }

    public void onResume() {
        Logger.d("onResume, release %b", mReleaseCameraInOnPause);
        mStoppingCamera = false;

        if (mReleaseCameraInOnPause) {
            openCameraAndStartPreview();
        }
    }

    public void onSavedInstanceState(Bundle outState) {
        if (mSettingsToSave != null) {
            outState.putParcelable(CAMERA_SETTINGS_KEY, mSettingsToSave);
            // Keeping the snapshot in memory as well lets it be applied at the next preview start
            // even if onCreate receives no bundle.
            mRestoredSettings = mSettingsToSave;
        }

        outState.putBoolean(PERMISSION_PENDING_KEY, mPermissionPending);
    }

    public void onStart() {
        Logger.d("onStart");

        mStoppingCamera = false;
        mCameraHolder.addLifecycleListener(mLifecycleListener);

        // In a bad state, recovery is requested instead of opening, since
        // openCameraAndStartPreview would return early anyway.
        if (mCameraHolder.isCameraInBadState()) {
            mCameraHolder.tryToRecover();
        } else {
            openCameraAndStartPreview();
        }
    }

    public void onStop() {
        boolean closeDelayed = mActivity.hasWindowFocus();
        Logger.d("onStop, close delayed " + closeDelayed);

        stopAndCloseCamera(closeDelayed, false);
        // After removal, holder events such as onCameraOpened no longer re-enter this adapter
        // until the next onStart registers it again.
        mCameraHolder.removeLifecycleListener(mLifecycleListener);
    }

    public final void openCameraAndStartPreview() {
        Logger.d("openCameraAndStartPreview(), stopping camera %b", mStoppingCamera);
        if (mStoppingCamera) {
            // stopAndCloseCamera() called previously
            return;
        }

        // ask for the camera permission only once while a request is pending
        if (!mPermissionManager.hasPermission(Permission.CAMERA)) {
            if (!mPermissionPending) {
                mPermissionPending = true;
                mPermissionManager.askForPermissionAsync(Permission.CAMERA);
            }
            return;
        }

        // No open is attempted in a bad state; recovery is requested from onStart and
        // onConfigurationChangedAfterUpdateUi instead.
        if (mCameraHolder.isCameraInBadState()) {
            return;
        }

        if (mExecutorService == null) {
            // Needed because stopAndCloseCamera shuts the executor down and nulls it.
            mExecutorService = Executors.newSingleThreadExecutor();
        }

        if (!mCameraHolder.isCameraOpen()) {
            // The method returns after requesting the open, and onCameraOpened calls back here to
            // go on.
            Future<?> openingFuture = mCameraHolder.openCamera();
            recoverWhenBlocking(openingFuture);
            return;
        }

        // wait for onSurfaceTextureAvailable(...)
        if (!mTextureView.isAvailable()) {
            return;
        }

        // camera is open and surface is available, start the preview, but only once
        if (!mCameraHolder.isPreviewStarted(mTextureView)) {
            // The preview-started check above keeps repeated triggers from starting a second
            // preview on the same view.
            Future<?> startFuture = mCameraHolder.startPreview(mTextureView);
            recoverWhenBlocking(startFuture);
        }
    }

    public void processTouchEvent(View view, MotionEvent event) {
        processTouchEvent(event.getX(), event.getY(), view.getWidth(), view.getHeight());
    }

    public void removeFirstFrameListener(FirstFrameListener listener) {
        mFirstFrameListeners.remove(listener);
    }

    public void setFocusTouchCallback(FocusTouchCallback focusTouchCallback) {
        if (mTextureView == null) {
            return;
        }

        // The callback is stored even when no listener is attached, so onCameraPreviewStarted can
        // attach it later.
        if (focusTouchCallback != null && mCameraHolder.isPreviewStarted()) {
            mTextureView.setOnTouchListener(mFocusTouchListener);
        } else {
            mTextureView.setOnTouchListener(null);
        }

        mFocusTouchCallback = focusTouchCallback;
    }

    /**
     * @see #onResume()
     */
    public void setReleaseCameraInOnPause(boolean releaseCameraInOnPause) {
        mReleaseCameraInOnPause = releaseCameraInOnPause;
    }

    /**
     * Sets whether saved camera settings are restored once the preview has started.
     *
     * @param restoreCameraSettings <code>true</code> to restore the settings, <code>false</code> otherwise
     */
    public void setRestoreCameraSettings(boolean restoreCameraSettings) {
        mRestoreCameraSettings = restoreCameraSettings;
    }

    public final void stopAndCloseCamera(boolean closeDelayed, boolean forceWaiting) {
        // This blocks openCameraAndStartPreview() until onStart(), onResume() or
        // onConfigurationChangedAfterUpdateUi() clears the flag.
        mStoppingCamera = true;
        // A forced wait always closes immediately. onPause passes (false, true) and blocks on each
        // step; onStop passes (focus, false) and does not wait for stop or release.
        closeDelayed = forceWaiting ? false : closeDelayed;

        // Only a preview with this adapter's session id is stopped.
        if (mCameraHolder.isPreviewStarted(mPreviewSessionId)) {
            Future<?> future = mCameraHolder.stopPreview(mPreviewSessionId);
            if (forceWaiting) {
                getAndLogTime(future, "stopPreview(), previewSessionId " + mPreviewSessionId);
            }
        } else {
            Logger.d("preview not started, previewSessionId %d", mPreviewSessionId);
        }

        if (closeDelayed) {
            mCameraHolder.releaseDelayed(mPreviewSessionId);
        } else {
            // Waits up to 3 s for any open in progress, so isCameraOpen below reflects that open's
            // outcome before release is decided.
            Future<?> openingFuture = mCameraHolder.getCameraOpeningFuture();
            getAndLogTime(openingFuture, "openingFuture");

            if (mCameraHolder.isCameraOpen()) {
                Future<?> future = mCameraHolder.release(mPreviewSessionId);
                if (forceWaiting) {
                    getAndLogTime(future, "release()");
                }
            } else {
                Logger.d("camera not opened");
            }
        }

        if (mExecutorService != null) {
            // Shutdown rejects new watchdogs but lets queued ones keep waiting; the next open
            // creates a fresh executor.
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    public final View.OnTouchListener mFocusTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every event, including ACTION_DOWN, keeps the gesture coming to
            // this listener, while only ACTION_UP triggers focus.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                processTouchEvent(v, event);
            }

            return true;
        }
    };

    public void processTouchEvent(float x, float y, int width, int height) {
        final CameraSettings cameraSettings = mCameraHolder.getCameraSettings();
        if (cameraSettings == null) {
            Logger.w("Settings are null, camera might be in a bad state");
            return;
        }

        // Without a callback or manual focus support, autofocus is still sent, just with a null
        // callback and no onTouch notice.
        boolean enableFocus = mFocusTouchCallback != null && cameraSettings.isFocusManualSupported();
        CameraHolder.FocusCallback callback = !enableFocus ? null : new CameraHolder.FocusCallback() {
            @Override
            public void onFocus(boolean isDelayed, boolean focused) {
                mFocusTouchCallback.onFocus(isDelayed, focused);
            }
        };

        if (enableFocus) {
            mFocusTouchCallback.onTouch(x, y, width, height);
        }

        // The constructor takes the view size first and the touch point second, unlike this
        // method's parameter order.
        CameraSettings.ViewPosition position = new CameraSettings.ViewPosition(width, height, x, y);
        mCameraHolder.getFocusHandler()
                .autoFocus()
                .withCallback(callback)
                .atPosition(position)
                .unlockAfter(3000L)
                .send();
    }

    /**
     * Called once per preview start, on the first texture update after it.
     */
    public interface FirstFrameListener {
        void onFirstFrameAvailable();
    }

    /**
     * onTouch receives the touch point and view size before the focus request goes out, and the
     * inherited onFocus receives the result.
     */
    public interface FocusTouchCallback extends CameraHolder.FocusCallback {
        void onCancelFocus();
        void onTouch(float x, float y, int width, int height);
    }
}
