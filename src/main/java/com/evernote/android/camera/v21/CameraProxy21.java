/*
 * Runs the camera through the Android camera2 API behind the CameraProxy contract. openCamera
 * loads the camera ids and characteristics, starts a background HandlerThread, waits up to 5 s for
 * the device to open, then creates a fresh MyCaptureCallback and a settings object that holds the
 * shared preview request builder. startPreview creates a YUV reader for preview frames and a JPEG
 * reader for stills, then builds a capture session over the texture surface and both readers,
 * waiting up to 3 s for it. autoFocus, cancelAutoFocus and triggerAutoExposure send one-shot
 * trigger requests built from that shared builder; MyCaptureCallback turns autofocus results into
 * focus-state changes and answers a pending focus callback. takePicture issues one still request
 * whose JPEG comes back through the capture reader, stopPreview closes the readers and session,
 * and release closes the device and ends the thread, all of them relying on the background
 * handler.
 */
package com.evernote.android.camera.v21;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraErrorCallback;
import com.evernote.android.camera.CameraEvent;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraProxy;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtil;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.crash.CameraSettingsCrash21;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.camera.util.SizeSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CameraProxy21 implements CameraProxy
{
    /**
     * Watches preview results frame by frame, publishing autofocus state changes and answering a
     * focus request registered by startAutoFocus once the AF reaches a locked state in a
     * non-continuous mode.
     */
    public final class MyCaptureCallback extends CameraCaptureSession.CaptureCallback
    {
        /**
         * Starting at INACTIVE means a first result that reports INACTIVE publishes no focus state
         * and returns early as unchanged.
         */
        public int mLastAfState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
        /**
         * Starts at -1 so the result of frame 0 already passes the "frame > mLastFrame" check.
         */
        public long mLastFrame = -1;
        /**
         * Set when a NOT_FOCUSED_LOCKED result was held back; it forces the next result to be
         * processed even if its AF state did not change.
         */
        public boolean mSkippedLastResult;

        /**
         * Pending focus request; it is cleared before being invoked, so each request is answered
         * at most once.
         */
        public CameraHolder.FocusCallback mFocusCallback;
        /**
         * While true, results that still report a continuous AF mode do not answer the pending
         * callback; it is cleared by the first processed result in a non-continuous mode.
         */
        public boolean mWaitForNonContinuousMode;

        private MyCaptureCallback()
        {
        }

        /**
         * Drops the pending request without invoking it.
         */
        public final void cancelAutoFocus()
        {
            mFocusCallback = null;
            mWaitForNonContinuousMode = false;
        }

        /**
         * Returns false only when one of the five values is missing from the request or result; in
         * every other case it returns true, even when the result is ignored, and
         * onCaptureProgressed uses that to decide whether the frame counts as handled.
         */
        public final boolean checkAutoFocus(@NonNull CaptureRequest request, @NonNull CaptureResult result, boolean logOnError)
        {
            int afState = get(result, CaptureResult.CONTROL_AF_STATE);
            int afMode = get(result, CaptureResult.CONTROL_AF_MODE);
            int aeState = get(result, CaptureResult.CONTROL_AE_STATE);
            int aeMode = get(request, CaptureRequest.CONTROL_AE_MODE);
            int controlMode = get(request, CaptureRequest.CONTROL_MODE);

            // get returns -1 for a missing key; partial results can lack some of these keys, so
            // this is only logged for complete results.
            if (afState < 0 || afMode < 0 || aeState < 0 || aeMode < 0 || controlMode < 0)
            {
                if (logOnError)
                {
                    Logger.w("check auto focus failed AF_STATE %d AF_MODE %d AE_STATE %d AE_MODE %d CONTROL_MODE %d",
                            afState, afMode, aeState, aeMode, controlMode);
                }

                return false;
            }

            // The shared focus state is only updated when the AF state differs from the previous
            // processed frame.
            if (afState != mLastAfState)
            {
                switch (afState)
                {
                    case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                        Common.setFocusState(FocusState.INACTIVE);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                    case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                        Common.setFocusState(FocusState.SCAN);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                        Common.setFocusState(FocusState.FOCUSED_LOCKED);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                        Common.setFocusState(FocusState.UNFOCUSED_LOCKED);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                        Common.setFocusState(FocusState.UNFOCUSED_PASSIVE);
                        break;

                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                        Common.setFocusState(FocusState.FOCUSED_PASSIVE);
                        break;

                    default:
                        Logger.w("not implemented focus state %d", afState);
                        break;
                }
            }

            // Example: PASSIVE_SCAN then NOT_FOCUSED_LOCKED is held back; if the next frame is
            // NOT_FOCUSED_LOCKED again it is still processed here instead of returning as
            // unchanged, and since its last state is no longer passive, the callback is answered
            // with false.
            if (mSkippedLastResult)
            {
                mSkippedLastResult = false;
                Logger.w("mSkippedLastResult is true");

                if (mLastAfState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
                {
                    Logger.e("last af state not expected %s", afStateToString(mLastAfState));
                }
                if (afState == mLastAfState)
                {
                    Logger.e("af state did not change compared to previous frame, %s", afStateToString(afState));
                }
            }
            else if (afState == mLastAfState)
            {
                return true;
            }

            // The previous state is kept for the passive check below, because mLastAfState is
            // overwritten first.
            int lastState = mLastAfState;
            mLastAfState = afState;

            // In continuous mode focus results are not used to answer requests; a callback that is
            // no longer waiting for a non-continuous mode is answered as focused so it does not
            // stay pending.
            if (isContinuousMode(afMode))
            {
                if (mFocusCallback != null && !mWaitForNonContinuousMode)
                {
                    Logger.w("Focus callback != null although in continuous mode");

                    CameraHolder.FocusCallback focusCallback = mFocusCallback;
                    mFocusCallback = null;
                    focusCallback.onFocus(true, false);
                }

                // ignore all result in continuous mode
                return true;
            }
            else
            {
                mWaitForNonContinuousMode = false;
            }

            // A drop from a passive state straight to NOT_FOCUSED_LOCKED is not reported on that
            // frame; mLastAfState already holds the new state, so the next frame decides.
            if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED && isPassiveState(lastState))
            {
                // a passive state followed by NOT_FOCUSED_LOCKED is skipped for one frame
                mSkippedLastResult = true;

                Logger.w("skip auto focus result, probably because focus mode changed");
                return true;
            }

            Logger.d("Focus changed, %s, last %s, %s, %s, %s, %s, mFocusCallback %s", afStateToString(afState),
                    afStateToString(lastState), afModeToString(afMode), aeStateToString(aeState), aeModeToString(aeMode),
                    controlModeToString(controlMode), mFocusCallback);

            // Only the two locked states end a request: FOCUSED_LOCKED reports success,
            // NOT_FOCUSED_LOCKED reports failure, and the second argument is false on this path.
            if (mFocusCallback != null
                    && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED))
            {
                CameraHolder.FocusCallback callback = mFocusCallback;
                mFocusCallback = null;

                callback.onFocus(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, false);
            }

            return true;
        }

        /**
         * Each frame number is handled once; mLastFrame advances before the check, so a complete
         * result with missing keys is logged and not retried.
         */
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result)
        {
            if (result.getFrameNumber() > mLastFrame)
            {
                mLastFrame = result.getFrameNumber();
                checkAutoFocus(request, result, true);
            }
        }

        /**
         * mLastFrame only advances when the partial result held all five values; otherwise the
         * complete result for the same frame is still checked, while a successful partial makes
         * that later complete result be skipped.
         */
        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult)
        {
            if (partialResult.getFrameNumber() > mLastFrame)
            {
                if (checkAutoFocus(request, partialResult, false))
                {
                    mLastFrame = partialResult.getFrameNumber();
                }
            }
        }

        /**
         * autoFocus calls this before submitting the trigger request, so the result for that
         * request cannot arrive before the callback is registered.
         */
        public final void startAutoFocus(@NonNull CameraHolder.FocusCallback focusCallback)
        {
            mFocusCallback = focusCallback;
            mWaitForNonContinuousMode = true;
        }

    }

    @NonNull
    public final CameraManager mCameraManager;

    /**
     * Receives preview frames as the preview reader's listener and converts captured images to
     * JPEG bytes in takePicture.
     */
    @NonNull
    public final ImageConverter mImageConverter;

    @NonNull
    public final MediaActionSound mMediaActionSound;

    /**
     * First back-facing camera id found by loadCameraIds, or the first id of all when no camera
     * faces back or front.
     */
    public String mBackCameraId;

    /**
     * Set in onOpened and cleared in release; onConfigured treats null as a camera that was
     * already closed.
     */
    public CameraDevice mCameraDevice;

    /**
     * Assigned only in onConfigured; the preview and focus methods require it to be set.
     */
    public CameraCaptureSession mCaptureSession;

    /**
     * Every camera callback and image listener in this class runs on this thread's handler; it is
     * created in openCamera and stopped in release.
     */
    public HandlerThread mHandlerThread;
    public Handler mBackgroundHandler;

    /**
     * JPEG reader for still captures, holding at most one image; its listener is replaced by each
     * takePicture call.
     */
    public ImageReader mImageReaderCapture;

    /**
     * YUV reader for preview frames, holding at most two images and feeding mImageConverter.
     */
    public ImageReader mImageReaderPreview;

    /**
     * Characteristics per camera id, filled by loadCameraIds; null means the ids have not been
     * loaded yet.
     */
    public Map<String, CameraCharacteristics> mCharacteristics;

    /**
     * Created anew on every open; it holds the preview request builder that the trigger and frame
     * methods modify and rebuild.
     */
    public CameraSettings21 mCameraSettings;

    public String mFrontCameraId;

    public MyCaptureCallback mCaptureCallback;

    public CameraErrorCallback mErrorCallback;

    /**
     * Decides whether the preview reader surface becomes a target of the preview request when the
     * session is configured.
     */
    public CameraHolder.FrameCallback mFrameCallback;

    /**
     * Selects CameraSettingsCrash21 instead of CameraSettings21 in createCameraSettings.
     */
    public boolean mCrashSettingsEnabled;

    public CameraProxy21(Context context)
    {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mImageConverter  = new ImageConverter(this);
        mMediaActionSound = new MediaActionSound();
    }

    /**
     * Needs a configured session and preview builder. The trigger is set to START only for the
     * built request; build copies the builder's values, so resetting to IDLE afterwards keeps
     * later requests from the same builder from starting autofocus again.
     */
    @Override
    public void autoFocus(@NonNull CameraHolder.FocusCallback focusCallback) throws Exception
    {
        CaptureRequest.Builder builder = mCameraSettings.getPreviewRequestBuilder();
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

        mCaptureCallback.startAutoFocus(focusCallback);

        CaptureRequest captureRequest = builder.build();
        mCaptureSession.capture(captureRequest, mCaptureCallback, mBackgroundHandler);

        // reset the trigger
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * The pending focus callback is dropped without being called, then an AF cancel is sent and
     * the shared builder's trigger is reset to IDLE as in autoFocus.
     */
    @Override
    public void cancelAutoFocus() throws Exception
    {
        mCaptureCallback.cancelAutoFocus();

        CaptureRequest.Builder builder = mCameraSettings.getPreviewRequestBuilder();
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);

        CaptureRequest captureRequest = builder.build();
        mCaptureSession.capture(captureRequest, mCaptureCallback, mBackgroundHandler);

        // reset the trigger
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Blocks the caller until the session is configured or 3 s pass. The session is created with
     * the texture surface and both reader surfaces, so later requests can target any of them
     * without a new session.
     */
    public final void createCameraPreviewSession(@NonNull AutoFitTextureView cameraView, @NonNull Size previewSize) throws Exception
    {
        Logger.d("preview session %d %d, %d %d", cameraView.getWidth(), cameraView.getHeight(), previewSize.getWidth(), previewSize.getHeight());

        final SurfaceTexture texture = cameraView.getSurfaceTexture();
        if (texture == null)
        {
            throw new CameraException(CameraEvent.Action.CAMERA_PREVIEW_STARTED, "surface texture is null, textureView may not be attached to window");
        }

        // The texture buffer gets the preview size so frames arrive at that resolution;
        // transformPreview fits them to the view.
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        final Surface surface = new Surface(texture);

        final CountDownLatch latch = new CountDownLatch(1);
        // Callbacks arrive on the background handler while the caller waits on the latch below.
        mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReaderCapture.getSurface(), mImageReaderPreview.getSurface()), new CameraCaptureSession.StateCallback()
        {
            @Override
            public void onActive(@NonNull CameraCaptureSession session)
            {
                Logger.d("capture session onActive");
            }

            @Override
            public void onClosed(@NonNull CameraCaptureSession session)
            {
                Logger.d("capture session onClosed");
            }

            /**
             * The camera preview has now been configured.
             */
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session)
            {
                try
                {
                    Logger.d("onConfigured, %s", session.getClass());

                    // The device can be closed by release while configuration is still in
                    // progress.
                    if (mCameraDevice == null)
                    {
                        // camera is already closed
                        Logger.e("the camera is already closed");
                        return;
                    }

                    mCaptureSession = session;

                    CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    builder.addTarget(surface);


                    // Preview frames reach the YUV reader only when a frame callback is set;
                    // setFrameCallback adds or removes this target later.
                    if (mFrameCallback != null)
                    {
                        builder.addTarget(mImageReaderPreview.getSurface());
                    }

                    mCameraSettings.setPreviewRequestBuilder(builder);
                }
                catch (Exception e)
                {
                    Logger.e(e);

                    // With the session left null, the waiting caller throws a CameraException.
                    mCaptureSession = null;
                    mCameraSettings = null;
                }
                finally
                {
                    // Counting down in finally wakes the waiting caller on success, early return
                    // and exception alike.
                    latch.countDown();
                }
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session)
            {
                Logger.e("configure failed while starting camera preview, %s", session.getClass());
                // The session stays unassigned, so the wait below ends in an exception unless a
                // previous session is still referenced.
                latch.countDown();
            }

            @Override
            public void onReady(@NonNull CameraCaptureSession session)
            {
                Logger.d("capture session onReady");
            }
        }, mBackgroundHandler);

        // await returns false when the 3 s pass, which is reported the same way as a missing
        // session.
        if (!latch.await(3, TimeUnit.SECONDS) || mCaptureSession == null)
        {
            throw new CameraException(CameraEvent.Action.CAMERA_PREVIEW_STARTED);
        }
    }

    /**
     * Requires the device to be open and the characteristics loaded, which openCamera guarantees
     * by calling it last.
     */
    @NonNull
    public CameraSettings21 createCameraSettings() throws Exception
    {
        CameraCharacteristics characteristics = mCharacteristics.get(mCameraDevice.getId());
        if (mCrashSettingsEnabled)
        {
            return new CameraSettingsCrash21(this, characteristics);
        }
        else
        {
            return new CameraSettings21(this, characteristics);
        }
    }

    /**
     * True for ALWAYS_FLASH, AUTO and RED_EYE; any other flash mode returns false.
     */
    public final boolean flashModeRequiresAeTrigger()
    {
        CameraSettings.FlashMode flashMode = getCameraSettings().getFlashMode();

        return CameraSettings.FlashMode.ALWAYS_FLASH.equals(flashMode)
                || CameraSettings.FlashMode.AUTO.equals(flashMode)
                || CameraSettings.FlashMode.RED_EYE.equals(flashMode);
    }

    /**
     * Returns null when no camera of that type was found, which isCameraConnected reports as not
     * connected.
     */
    public final String getCameraId(@NonNull CameraHolder.CameraType cameraType)
    {
        switch (cameraType)
        {
            case BACK:
                return mBackCameraId;

            case FRONT:
                return mFrontCameraId;

            default:
                throw new IllegalArgumentException("not implemented");
        }
    }

    @Override
    public CameraSettings getCameraSettings()
    {
        return mCameraSettings;
    }

    @Override
    public boolean supportsDelayedClose()
    {
        return true;
    }

    /**
     * Counts every id the manager lists, including external cameras that loadCameraIds ignores.
     */
    @Override
    public int getConnectedCameraCount() throws Exception
    {
        return mCameraManager.getCameraIdList().length;
    }

    /**
     * Device error codes in-use, max-in-use, device and service are reported as recoverable;
     * disabled and any unknown code are non-recoverable; nothing is reported without an error
     * callback.
     */
    public final void handleError(int error)
    {
        switch (error)
        {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                if (mErrorCallback != null)
                {
                    mErrorCallback.onError(CameraErrorCallback.Error.RECOVERABLE);
                }
                break;

            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                if (mErrorCallback != null)
                {
                    mErrorCallback.onError(CameraErrorCallback.Error.NON_RECOVERABLE);
                }
                break;

            // unknown error code
            default:
                Logger.w("Unknown error: %d", error);
                if (mErrorCallback != null)
                {
                    mErrorCallback.onError(CameraErrorCallback.Error.NON_RECOVERABLE);
                }
                break;
        }
    }

    @Override
    public boolean isCameraConnected(@NonNull CameraHolder.CameraType cameraType) throws Exception
    {
        // Ids are loaded lazily on the first query.
        if (mCharacteristics == null)
        {
            loadCameraIds();
        }

        return getCameraId(cameraType) != null;
    }

    /**
     * The first id per lens direction wins, so later cameras with the same facing are ignored.
     */
    public final void loadCameraIds() throws CameraAccessException
    {
        String[] cameraIds = mCameraManager.getCameraIdList();

        mCharacteristics = new HashMap<>(cameraIds.length);

        for (String cameraId : cameraIds)
        {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            mCharacteristics.put(cameraId, characteristics);

            // A camera with no LENS_FACING value is treated as back-facing through the fallback
            // argument.
            int direction = CameraSettings21.fixAutoBoxingNpe(characteristics.get(CameraCharacteristics.LENS_FACING), CameraCharacteristics.LENS_FACING_BACK);

            switch (direction)
            {
                case CameraCharacteristics.LENS_FACING_BACK:
                    if (mBackCameraId == null)
                    {
                        mBackCameraId = cameraId;
                    }
                    break;

                case CameraCharacteristics.LENS_FACING_FRONT:
                    if (mFrontCameraId == null)
                    {
                        mFrontCameraId = cameraId;
                    }
                    break;

                case CameraCharacteristics.LENS_FACING_EXTERNAL:
                    // ignore external camera
                    Logger.i("Found external camera, ignore it");
                    break;

                default:
                    // ignore
            }
        }

        // Example: a device whose only camera is external gets that id as its back camera, so BACK
        // still opens something.
        if (mBackCameraId == null && mFrontCameraId == null && cameraIds.length > 0)
        {
            mBackCameraId = cameraIds[0];
        }
    }

    /**
     * Blocks up to 5 s for the device to open; afterwards a missing device throws, and only then
     * are the capture callback and settings created.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void openCamera(@NonNull CameraHolder.CameraType cameraType) throws Exception
    {
        if (mCharacteristics == null)
        {
            loadCameraIds();
        }

        // camera starts to display images, start the background thread
        startBackgroundThread();

        String cameraId = getCameraId(cameraType);

        final CountDownLatch latch = new CountDownLatch(1);
        CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback()
        {
            @Override
            public void onClosed(@NonNull CameraDevice camera)
            {
                Logger.d("camera device onClosed, ID = %s", camera.getId());
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice camera)
            {
                // A disconnect during opening is reported like a camera service error after
                // closing the device.
                Logger.e("onDisconnected while opening camera, ID = %s", camera.getId());

                camera.close();
                latch.countDown();
                handleError(CameraDevice.StateCallback.ERROR_CAMERA_SERVICE);
            }

            @Override
            public void onError(@NonNull CameraDevice camera, int error)
            {
                Logger.e("onError %d while opening camera, ID = %s, %s", error, camera.getId(),
                        camera.getClass());

                // The latch is released without setting mCameraDevice, so the caller throws after
                // the wait.
                camera.close();
                latch.countDown();
                handleError(error);
            }

            @Override
            public void onOpened(@NonNull CameraDevice camera)
            {
                mCameraDevice = camera;
                latch.countDown();
            }
        };

        // opening needs time, wait until the camera is opened
        mCameraManager.openCamera(cameraId, stateCallback, mBackgroundHandler);
        // The return value is not checked; a timeout shows up as mCameraDevice still being null.
        latch.await(5, TimeUnit.SECONDS);

        if (mCameraDevice == null)
        {
            throw new CameraException(CameraEvent.Action.CAMERA_OPENED);
        }

        // A fresh callback per open restarts AF tracking at frame -1 and INACTIVE.
        mCaptureCallback = new MyCaptureCallback();
        mCameraSettings = createCameraSettings();
    }

    /**
     * Closes the session, then the device; both fields are cleared and the thread stopped even
     * when a close fails, and if both fail the device's exception is the one rethrown.
     */
    @Override
    public void release() throws Exception
    {
        Exception exception = null;

        try
        {
            if (mCaptureSession != null)
            {
                mCaptureSession.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }
        finally
        {
            mCaptureSession = null;
        }

        try
        {
            if (mCameraDevice != null)
            {
                mCameraDevice.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }
        finally
        {
            mCameraDevice = null;
        }

        mCaptureCallback = null;
        mCameraSettings = null;

        stopBackgroundThread();

        if (exception != null)
        {
            throw exception;
        }
    }

    @Override
    public void setCrashSettingsEnabled(boolean enabled)
    {
        mCrashSettingsEnabled = enabled;
    }

    @Override
    public void setErrorCallback(CameraErrorCallback errorCallback)
    {
        mErrorCallback = errorCallback;
    }

    /**
     * Requires a configured session; the preview reader target is added or removed on the shared
     * builder and the repeating request restarted so the change takes effect.
     */
    @Override
    public void setFrameCallback(CameraHolder.FrameCallback frameCallback) throws Exception
    {
        mFrameCallback = frameCallback;

        CaptureRequest.Builder builder = mCameraSettings.getPreviewRequestBuilder();

        if (frameCallback != null)
        {
            builder.addTarget(mImageReaderPreview.getSurface());
        }
        else
        {
            builder.removeTarget(mImageReaderPreview.getSurface());
        }

        setRepeatingRequest(builder.build());
    }

    /**
     * Results of the repeating preview go to mCaptureCallback, which is how autofocus tracking
     * sees every preview frame.
     */
    public void setRepeatingRequest(@NonNull CaptureRequest captureRequest) throws CameraAccessException
    {
        mCaptureSession.setRepeatingRequest(captureRequest, mCaptureCallback, mBackgroundHandler);
    }

    /**
     * Does nothing when a handler already exists, so repeated opens share one thread.
     */
    public final void startBackgroundThread()
    {
        if (mBackgroundHandler == null)
        {
            mHandlerThread = new HandlerThread("CameraProxy21", Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mBackgroundHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * The readers must exist before createCameraPreviewSession, because their surfaces are part of
     * the session's outputs.
     */
    @Override
    public void startPreview(@NonNull AutoFitTextureView cameraView, @NonNull SizeSupport previewSize, @NonNull SizeSupport pictureSize) throws Exception
    {
        mImageReaderPreview = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
        mImageReaderPreview.setOnImageAvailableListener(mImageConverter, mBackgroundHandler);

        mImageReaderCapture = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(),
                ImageFormat.JPEG, 1);

        transformPreview(cameraView, previewSize);
        createCameraPreviewSession(cameraView, new Size(previewSize.getWidth(), previewSize.getHeight()));
    }

    /**
     * The thread quits 5000 ms later through its own handler, so messages already queued before
     * then are still processed; the fields are cleared at once, so a following
     * startBackgroundThread creates a new thread.
     */
    public final void stopBackgroundThread()
    {
        if (mBackgroundHandler != null)
        {
            final HandlerThread handlerThread = this.mHandlerThread;
            mBackgroundHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    handlerThread.quitSafely();
                }
            }, 5000);

            mHandlerThread = null;
            mBackgroundHandler = null;
        }
    }

    /**
     * Closes both readers and the capture session but leaves the camera device open; every close
     * is attempted, and the last exception raised is rethrown.
     */
    @Override
    public void stopPreview() throws Exception
    {
        Exception exception = null;

        try
        {
            if (mImageReaderCapture != null)
            {
                mImageReaderCapture.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }
        finally
        {
            mImageReaderCapture = null;
        }

        try
        {
            if (mImageReaderPreview != null)
            {
                mImageReaderPreview.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }
        finally
        {
            mImageReaderPreview = null;
        }


        try
        {
            if (mCaptureSession != null)
            {
                // close the preview session - not the camera device, that continues
                Logger.d("capture session close");
                mCaptureSession.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }

        if (exception != null)
        {
            throw exception;
        }
    }

    /**
     * Optionally runs an auto-exposure precapture first, which can block up to 3 s, then submits
     * one still request targeting only the JPEG reader with the current settings applied.
     */
    @Override
    public void takePicture(final CameraHolder.ShutterCallback shutterCallback, final CameraHolder.CaptureCallback captureCallback, boolean skipInitialAeTrigger) throws Exception
    {
        if (!skipInitialAeTrigger && flashModeRequiresAeTrigger())
        {
            // flash modes need to trigger auto exposure (AE) before capturing, so trigger it
            triggerAutoExposure();
        }

        CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        builder.addTarget(mImageReaderCapture.getSurface());

        mCameraSettings.applySettings(builder);

        // At capture start the shutter sound plays and the shutter callback runs, both on the
        // background thread.
        CameraCaptureSession.CaptureCallback captureCallback21 = new CameraCaptureSession.CaptureCallback()
        {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber)
            {
                CameraUtil.playMediaActionSound(mMediaActionSound);

                if (shutterCallback != null)
                {
                    shutterCallback.onShutter();
                }
            }
        };

        // Installed for each call; it converts the captured image to JPEG bytes and hands them
        // with the image size to the capture callback.
        ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener()
        {
            @Override
            public void onImageAvailable(ImageReader reader)
            {
                Image image = reader.acquireNextImage();

                try
                {
                    byte[] data = mImageConverter.getJpegFromImage(image);
                    // A null conversion result or a missing capture callback means nothing is
                    // delivered, but the image is still closed.
                    if (data != null && captureCallback != null)
                    {
                        captureCallback.onCapture(data, image.getWidth(), image.getHeight());
                    }
                }
                finally
                {
                    // Closing frees the reader's only slot, so the next capture can produce an
                    // image.
                    if (image != null)
                    {
                        image.close();
                    }
                }
            }
        };
        mImageReaderCapture.setOnImageAvailableListener(onImageAvailableListener, mBackgroundHandler);

        mCaptureSession.capture(builder.build(), captureCallback21, mBackgroundHandler);
    }

    /**
     * Builds a matrix that maps the camera buffer onto the view and applies it on the UI thread
     * through post.
     */
    @Override
    public void transformPreview(final AutoFitTextureView cameraView, SizeSupport previewSize)
    {
        final int viewWidth = cameraView.getWidth();
        final int viewHeight = cameraView.getHeight();

        int rotation = DisplayUtil.getDisplayRotation(cameraView.getContext());

        final Matrix matrix = new Matrix();

        // Example: at rotation 90 the matrix rotates by 270 around the centre; a 1920x1080 view is
        // then scaled by 1.78 in x and 0.5625 in y, so the rotated image again fills the view's
        // box.
        if (rotation == 90 || rotation == 270)
        {
            matrix.postRotate((rotation + 180) % 360, viewWidth / 2, viewHeight / 2);
            matrix.postScale(((float) viewWidth) / viewHeight, ((float) viewHeight) / viewWidth, viewWidth / 2, viewHeight / 2);
        }

        // Further scaling for the preview size is applied to the same matrix before it is posted.
        CameraUtil.scalePreviewEvenly(cameraView, previewSize, matrix);

        cameraView.post(new Runnable()
        {
            @Override
            public void run()
            {
                cameraView.setTransform(matrix);
            }
        });
    }

    /**
     * Sends one precapture trigger built from the shared builder and resets it to IDLE right after
     * build; waits up to 3 s for completion or failure, and a timeout is not reported.
     */
    public final void triggerAutoExposure() throws Exception
    {
        CaptureRequest.Builder builder = mCameraSettings.getPreviewRequestBuilder();

        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

        CaptureRequest request = builder.build();
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

        final CountDownLatch latch = new CountDownLatch(1);
        mCaptureSession.capture(request, new CameraCaptureSession.CaptureCallback()
        {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result)
            {
                Logger.d("AE trigger success");
                latch.countDown();
            }

            @Override
            public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure)
            {
                Logger.d("AE trigger failure");
                latch.countDown();
            }
        }, mBackgroundHandler);

        latch.await(3, TimeUnit.SECONDS);
    }

    /**
     * Logging helper; values not listed map to "UNKNOWN", including the -1 that get returns for a
     * missing key.
     */
    @NonNull
    public static String aeModeToString(int mode)
    {
        switch (mode)
        {
            case CaptureRequest.CONTROL_AE_MODE_ON: return "AE_MODE_ON";
            case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH: return "AE_MODE_ON_ALWAYS_FLASH";
            case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH: return "AE_MODE_ON_AUTO_FLASH";
            case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE: return "AE_MODE_ON_AUTO_FLASH_REDEYE";
            case CaptureRequest.CONTROL_AE_MODE_OFF: return "AE_MODE_OFF";
            default: return "UNKNOWN";
        }
    }

    @NonNull
    public static String aeStateToString(int state)
    {
        switch (state)
        {
            case CaptureResult.CONTROL_AE_STATE_INACTIVE: return "AE_STATE_INACTIVE";
            case CaptureResult.CONTROL_AE_STATE_SEARCHING: return "AE_STATE_SEARCHING";
            case CaptureResult.CONTROL_AE_STATE_CONVERGED: return "AE_STATE_CONVERGED";
            case CaptureResult.CONTROL_AE_STATE_LOCKED: return "AE_STATE_LOCKED";
            case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED: return "AE_STATE_FLASH_REQUIRED";
            case CaptureResult.CONTROL_AE_STATE_PRECAPTURE: return "AE_STATE_PRECAPTURE";
            default: return "UNKNOWN";
        }
    }

    /**
     * Returns -1 when the key is missing; the camera2 mode and state constants are non-negative,
     * so -1 cannot be confused with a real value.
     */
    public static <T extends Integer> int get(@NonNull CaptureRequest request, @NonNull CaptureRequest.Key<T> key)
    {
        Integer value = request.get(key);
        return value != null ? value : -1;
    }

    public static <T extends Integer> int get(@NonNull CaptureResult result, @NonNull CaptureResult.Key<T> key)
    {
        Integer value = result.get(key);
        return value != null ? value : -1;
    }

    @NonNull
    public static String afModeToString(int mode)
    {
        switch (mode)
        {
            case CaptureRequest.CONTROL_AF_MODE_AUTO: return "AF_MODE_AUTO";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE: return "AF_MODE_CONTINUOUS_PICTURE";
            case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO: return "AF_MODE_CONTINUOUS_VIDEO";
            case CaptureRequest.CONTROL_AF_MODE_OFF: return "AF_MODE_OFF";
            case CaptureRequest.CONTROL_AF_MODE_EDOF: return "AF_MODE_EDOF";
            case CaptureRequest.CONTROL_AF_MODE_MACRO: return "AF_MODE_MACRO";
            default: return "UNKNOWN";
        }
    }

    @NonNull
    public static String afStateToString(int state)
    {
        switch (state)
        {
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN: return "AF_STATE_ACTIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_INACTIVE: return "AF_STATE_INACTIVE";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED: return "AF_STATE_PASSIVE_FOCUSED";
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED: return "AF_STATE_FOCUSED_LOCKED";
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED: return "AF_STATE_NOT_FOCUSED_LOCKED";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN: return "AF_STATE_PASSIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED: return "AF_STATE_PASSIVE_UNFOCUSED";
            default: return "UNKNOWN";
        }
    }

    @NonNull
    public static String controlModeToString(int mode)
    {
        switch (mode)
        {
            case CaptureRequest.CONTROL_MODE_AUTO: return "CONTROL_MODE_AUTO";
            case CaptureRequest.CONTROL_MODE_OFF: return "CONTROL_MODE_OFF";
            case CaptureRequest.CONTROL_MODE_USE_SCENE_MODE: return "CONTROL_MODE_USE_SCENE_MODE";
            case CaptureRequest.CONTROL_MODE_OFF_KEEP_STATE: return "CONTROL_MODE_OFF_KEEP_STATE";
            default: return "UNKNOWN";
        }
    }

    /**
     * True only for CONTINUOUS_PICTURE and CONTINUOUS_VIDEO.
     */
    public static boolean isContinuousMode(int mode)
    {
        return mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE || mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
    }

    /**
     * True for the three passive AF states that continuous focusing reports.
     */
    public static boolean isPassiveState(int state)
    {
        return state == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED || state == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN
                || state == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED;
    }
}
