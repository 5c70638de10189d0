/*
 * Serializes camera control through one process-wide CameraHolder, which picks a CameraProxy
 * implementation for the device and forwards open, preview, focus, settings, frame-callback,
 * capture and release requests to it. Public methods wrap their work in submit(), which queues it
 * on a single-thread executor whose thread is named CAMERA_WORKER_THREAD and records it in
 * mExecutingActions, so a repeated action can hand back the running Future instead of queueing
 * again. Delayed work (merging settings, focus timeouts, focus unlock, delayed release) travels as
 * Message codes to a HandlerThread, whose callback calls back into the same methods. Each internal
 * method locks mCameraMonitor, records progress in the shared CameraState and reports results or
 * CameraExceptions to lifecycle listeners through postCameraEvent. initialize() must run before
 * getInstance(), and before the constructor, because the constructor reads applicationContext.
 */
package com.evernote.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.crash.CameraProxyCrash;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.camera.util.TryToRecoverListener;
import com.evernote.android.camera.v14.CameraProxy14;
import com.evernote.android.camera.v21.CameraFeatures21;
import com.evernote.android.camera.v21.CameraProxy21;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/*
 * This class wraps {@link CameraProxy}, {@link CameraProxy14} for the legacy api and
 * {@link CameraProxy21} for Lollipop and above to openCamera, start preview, stop preview, etc. The camera
 * actions are done in a separate thread with bookkeeping. Use the public methods to change the camera properties
 * and callback's to get notified of events.
 *
 * @see CameraProxy14
 * @see CameraProxy21
 */
@SuppressWarnings("deprecation")
public final class CameraHolder
{
    // ###############################################################################################################
    //
    // STATIC STUFF
    //
    // ###############################################################################################################

    public static final String CAMERA_WORKER_THREAD = "CameraWorkerThread";

    /**
     * Singleton that initialize() assigns once; getInstance() throws IllegalStateException while
     * it is still null.
     */
    @SuppressLint ("StaticFieldLeak")
    public static CameraHolder instance;
    /**
     * Application-level context set by initialize() before the constructor runs; the constructor
     * and createCameraProxy pass it to every proxy they build.
     */
    @SuppressLint ("StaticFieldLeak")
    public static Context applicationContext;

    /**
     * Matched with Build.MODEL.contains, so any model string that contains one of these entries,
     * including longer variant names, gets CameraProxy14.
     */
    public static final String[] FORCE_API_14_DEVICES = {"SM-G920", "SM-G925", "SM-G930", "SM-G935", "SM-N920"};
    /**
     * Compared with equals against Build.MANUFACTURER lowercased with Locale.US, so entries here
     * must be lowercase to match.
     */
    public static final String[] FORCE_API_14_MANUFACTURER = {"samsung"};

    /**
     * Message code for a delayed release; arg1 carries the preview session id that release()
     * receives when the message fires.
     */
    public static final int RELEASE_DELAYED = 100;
    /**
     * Session id that releaseInternal and stopPreviewInternal accept without the stale-session
     * check; because it is negative, isPreviewStarted(int) applies no session filter for it.
     */
    public static final int FORCE = -4838;

    /**
     * Reads the field without synchronization and only returns a value after initialize() has run.
     */
    public static CameraHolder getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("you need to call initialize() first");
        }

        return instance;
    }

    /**
     * Initializes the singleton with the application context of {@code context}, if not done yet.
     */
    public static synchronized void initialize(Context context)
    {
        // Synchronized, so only the first call creates the instance; later calls are ignored, even
        // if they pass a different context.
        if (instance == null)
        {
            // Must be assigned before the constructor runs, because the constructor passes this
            // field to getInitialCameraProxy.
            applicationContext = context.getApplicationContext();
            CameraUtil.init(applicationContext);
            instance = new CameraHolder();
        }
    }

    /**
     * @return true if {@link #initialize} was already called
     */
    public static synchronized boolean isInitialized()
    {
        // True once initialize() has assigned the singleton; it is never reset here.
        return instance != null;
    }

    /**
     * Whole model names checked with List.contains, so unlike FORCE_API_14_DEVICES they must match
     * Build.MODEL exactly; a match sets mTorchBroken, and internalTakePicture then swaps TORCH for
     * ALWAYS_FLASH during the capture.
     */
    public static final List<String> TORCH_BROKEN_DEVICES = Collections.unmodifiableList(Arrays.asList(
            "DROID RAZR",
            "DROID4",
            "HTC One X"
    ));

    // ###############################################################################################################
    //
    // END STATIC STUFF
    //
    // ###############################################################################################################

    // ###############################################
    //
    // USE ONLY WHEN ALSO CHANGING :
    //   handlerThread & mExecutorService together
    //   mPendingSettings (toAdd / clear) & mHandler.remove(APPLY_SETTINGS_DELAYED)
    //
    // ###############################################
    public final Object mCameraMonitor = new Object();
    /**
     * Guards mLifecycleListeners, event dispatch and the reads of the open and preview flags in
     * isCameraOpen and isPreviewStarted.
     */
    public final Object mEventMonitor = new Object();
    /**
     * Guards creating and tearing down mExecutorService, mHandlerThread and mHandler, so that all
     * three change together.
     */
    public final Object mThreadMonitor = new Object();

    /**
     * Null whenever the background thread is stopped; delayed senders check it, while internal
     * methods expect the thread to be running.
     */
    public Handler mHandler;
    /**
     * Null means shut down: submit() then returns null, and openCamera/openCameraInternal start a
     * new thread.
     */
    public ExecutorService mExecutorService;
    public HandlerThread mHandlerThread;
    /**
     * Current proxy; when a crash wrapper is installed this points at the wrapper, not at the
     * proxy it wraps.
     */
    public CameraProxy mCameraProxy;
    // set when wrapping with a crash proxy, then mCameraProxy is the same crash proxy
    public CameraProxyCrash mCameraProxyCrash;
    /**
     * Set when opening the camera or starting the preview fails and on unexpected errors; only
     * internalTryToRecover clears it.
     */
    public boolean mIsCameraInBadState;

    /**
     * Installs a proxy in one of three ways: a CameraProxyCrash becomes the outer proxy and wraps
     * the current inner one; a plain proxy replaces the inner one (inside the wrapper if one
     * exists); and null creates a CameraProxy21. The error callback and the crash-settings flag
     * are reapplied in every case.
     */
    public final void initCameraProxy(@Nullable CameraProxy proxy) {
        // Crash proxy overrides those
        if (proxy instanceof CameraProxyCrash) {
            final CameraProxyCrash crashProxy = (CameraProxyCrash) proxy;
            // A second crash wrapper takes over the inner proxy of the first, so wrappers are not
            // stacked on each other.
            if (mCameraProxyCrash != null) {
                // keep the old proxy
                crashProxy.setCameraProxy(mCameraProxyCrash.getCameraProxy());
            } else {
                // first wrapping
                crashProxy.setCameraProxy(mCameraProxy);
            }
            mCameraProxyCrash = crashProxy;
            mCameraProxy = crashProxy;
        } else {
            // A plain proxy given while a crash wrapper is active goes inside the wrapper, so
            // mCameraProxy keeps pointing at the wrapper.
            if (proxy != null) {
                if (mCameraProxyCrash != null) {
                    mCameraProxyCrash.setCameraProxy(proxy);
                } else {
                    mCameraProxy = proxy;
                }
            } else {
                // get the best available CameraProxy, preferably CameraProxy21
                mCameraProxy = createCameraProxy(21);
            }
        }
        // the listener can never be null
        mCameraProxy.setErrorCallback(mErrorCallback);

        // Evaluated after all branches, so the flag matches whether a crash wrapper is finally
        // installed.
        mCameraProxy.setCrashSettingsEnabled(mCameraProxyCrash != null);
    }

    /**
     * Shared state, starting with the back camera: open and preview flags, runtime and preview
     * session ids, cached sizes, texture view, focus callback and frame callbacks.
     */
    public final CameraState mState = new CameraState(CameraType.BACK);
    /**
     * Editors queued by applyCameraSettingsDelayed; internalApplyCameraSettings drains them into
     * the editor it applies, releaseInternal and internalTryToRecover clear them, and the delayed
     * message applies an editor only if it is still listed.
     */
    public final List<CameraSettings.Editor> mPendingSettings = Collections.synchronizedList(new ArrayList<CameraSettings.Editor>());

    /**
     * The message codes must differ from RELEASE_DELAYED and from each other, because mCallback
     * dispatches on message.what.
     */
    public static final int APPLY_SETTINGS_DELAYED = 101;
    public static final int ON_FOCUS_DELAYED = 102;
    public static final int UNLOCK_FOCUS_DELAYED = 103;

    /**
     * Handed to every proxy in initCameraProxy; the holder's onUnexpectedError takes the errors it
     * reports.
     */
    public final CameraErrorCallback mErrorCallback = new CameraErrorCallback(this);
    /**
     * Kept free of duplicates by addLifecycleListener and changed only under mEventMonitor.
     */
    public final List<CameraLifecycleListener> mLifecycleListeners = new ArrayList<>();
    /**
     * FIFO entries for tracked actions in submission order; with one worker running tasks in
     * order, the head entry belongs to the task running now, which is what duplicate detection and
     * getCameraOpeningFuture read.
     */
    public final List<ExecutingAction> mExecutingActions = Collections.synchronizedList(new ArrayList<ExecutingAction>());

    /**
     * Runs on the HandlerThread and maps each delayed message code back to a holder method.
     */
    public Handler.Callback mCallback = message -> {
        switch (message.what) {
            case UNLOCK_FOCUS_DELAYED:
                // A delay of 0 takes the shortcut in unlockFocusDelayed and unlocks at once on
                // this handler thread.
                unlockFocusDelayed(0);
                return true;
            case ON_FOCUS_DELAYED:
                // Timeout fired 2500 ms after autoFocusInternal; the callback's mOnFocusCalled
                // guard makes this a no-op if the proxy already reported a result.
                final FocusCallback focusCallback = (FocusCallback) message.obj;
                focusCallback.onFocus(false, true);
                return true;
            case RELEASE_DELAYED:
                // Queues a release with the stored session id; releaseInternal drops it if a newer
                // preview session has started since.
                release(message.arg1);
                return true;
            case APPLY_SETTINGS_DELAYED:
                final CameraSettings.Editor editor = (CameraSettings.Editor) message.obj;
                // remove() returns false when internalApplyCameraSettings has already merged the
                // editor or a release cleared the list, so such an editor is not applied a second
                // time.
                if (mPendingSettings.remove(editor)) {
                    applyCameraSettings(editor);
                }
                return true;
            default:
                // Codes not listed here return false and go on to the Handler's own handling.
                return false;
        }
    };

    /**
     * Built after the proxy is installed, since it receives this holder.
     */
    public final FocusHandler mFocusHandler;
    public boolean mTorchBroken;

    /**
     * For devices that match neither force list and are not LEGACY, getInitialCameraProxy returns
     * null and initCameraProxy then creates a CameraProxy21.
     */
    public CameraHolder() {
        initCameraProxy(getInitialCameraProxy(applicationContext));
        mTorchBroken = TORCH_BROKEN_DEVICES.contains(Build.MODEL);
        mFocusHandler = new FocusHandler(this);
    }

    /**
     * Listeners are compared with contains, so adding one twice keeps a single entry.
     */
    public void addLifecycleListener(final CameraLifecycleListener listener)
    {
        synchronized (mEventMonitor)
        {
            if (!mLifecycleListeners.contains(listener))
            {
                mLifecycleListeners.add(listener);
            }
        }
    }

    public Future<?> addFrameCallback(@NonNull final FrameCallback frameCallback) {
        // Same as the two-argument form with forceAddHelper false, so the helper is registered
        // only when the first callback arrives.
        return addFrameCallback(frameCallback, false);
    }

    /**
     * allowDuplicates is true, so each add is queued even while another add runs; a null callback
     * with forceAddHelper true re-registers the helper without changing the list.
     */
    public final Future<?> addFrameCallback(@Nullable final FrameCallback frameCallback, final boolean forceAddHelper) {
        return submit(() -> internalAddFrameCallback(frameCallback, forceAddHelper), CameraEvent.Action.CAMERA_ADD_FRAME_CALLBACK, true);
    }

    public Future<?> applyCameraSettings(final CameraSettings.Editor editor)
    {
        // Allows duplicates and runs inline when called from the worker thread, in which case the
        // returned Future is null.
        return submit(() -> internalApplyCameraSettings(editor), CameraEvent.Action.CAMERA_CHANGE_SETTINGS, true, true);
    }

    /**
     * applies changes delayed in {@code delay} millis
     * @param editor the settings to apply
     * @param delay >= 0
     */
    public void applyCameraSettingsDelayed(final CameraSettings.Editor editor, final long delay)
    {
        // A delay of 0 is accepted and still goes through the handler, so the editor is applied
        // asynchronously on the handler thread.
        if (delay < 0) throw new IllegalArgumentException();

        // Takes the camera monitor and then the thread monitor, in the same order as
        // unlockFocusDelayed.
        synchronized (mCameraMonitor)
        {
            synchronized (mThreadMonitor)
            {
                // mHandler is null once stopBackgroundThread has run; the editor is then logged
                // and dropped.
                if (mPendingSettings == null || mHandler == null) {
                    Logger.e(new NullPointerException(), "CameraHolder already closed");
                    return;
                }

                // Listed before the message is sent, so the handler's remove(editor) can find it.
                mPendingSettings.add(editor);

                final Message message = mHandler.obtainMessage(APPLY_SETTINGS_DELAYED, editor);
                mHandler.sendMessageDelayed(message, delay);
                Logger.d("Apply settings delayed %dms %s", delay, editor);
            }
        }
    }

    /**
     * Starts an auto focus.
     *
     * @see #autoFocus(FocusCallback, boolean)
     */
    public Future<?> autoFocus(@Nullable final FocusCallback focusCallback)
    {
        // Same as passing focusLockRequest false.
        return autoFocus(focusCallback, false);
    }

    public Future<?> autoFocus(final @Nullable FocusCallback focusCallback, final boolean focusLockRequest)
    {
        // Allows duplicates and runs inline when already on the worker thread, for example when
        // another camera task triggers a focus.
        return submit(() -> autoFocusInternal(focusCallback, focusLockRequest), CameraEvent.Action.CAMERA_AUTO_FOCUS, true, true);
    }

    /**
     * Changes the camera type between front and back
     * @param type camera type which should be activated
     * @param textureView Optional, pass your TextureView for immediately attaching the camera, cached will be used otherwise
     * @return Result future
     */
    public Future<?> changeCamera(final CameraType type, final AutoFitTextureView textureView) {
        // check if camera is initialized
        if (mExecutorService == null) {
            // Without an executor no camera task can run, so only the type is recorded and the
            // next openCamera uses it; returns null.
            mState.setCameraType(type);
            return null;
        }
        // With a null action the task is neither tracked nor checked for duplicates.
        return submit(() -> changeCameraInternal(type, textureView), null);
    }

    public final void changeCameraInternal(final CameraType type, AutoFitTextureView textureView) {
        // Reopens the camera with the new type: a matching type is a no-op, a closed camera just
        // records the type, and an open one is released, reopened and, when a texture view is
        // known, previewed again.
        synchronized (mCameraMonitor) {
            // current camera is already the same, no change
            if (mState.getCameraType().equals(type)) {
                return;
            }

            if (!isCameraOpen()) {
                mState.setCameraType(type);
                return;
            }

            // The cached view must be read before releaseInternal, because stopping the preview
            // sets the cached texture view to null.
            if (textureView == null) {
                textureView = mState.getCachedTextureView();
            }
            // releaseInternal also stops the background thread; openCameraInternal sees the null
            // executor and starts a new one, while this task finishes on the old worker, which
            // shutdown() lets run to its end.
            releaseInternal(FORCE);
            openCameraInternal(type);
            if (textureView != null) {
                startPreviewInternal(textureView);
            }
        }
    }

    /**
     * Supports only 14 and 21; any other number throws IllegalStateException.
     */
    public final CameraProxy createCameraProxy(int apiVersion) {
        CameraProxy result;
        switch (apiVersion) {
            case 14:
                result = new CameraProxy14(applicationContext);
                break;
            case 21:
                result = new CameraProxy21(applicationContext);
                break;
            default:
                throw new IllegalStateException("not implemented");
        }
        return result;
    }

    @Nullable
    public AutoFitTextureView getCachedTextureView() {
        return mState.getCachedTextureView();
    }

    /**
     * @return The camera opening future it's the first task on the executing actions list, null if no action or another action is first in the list
     */
    public Future<?> getCameraOpeningFuture() {
        // Locks the synchronized list itself, as submit does, so the head entry cannot change
        // between isEmpty and get; any exception yields null.
        synchronized (mExecutingActions) {
            try {
                if (!mExecutingActions.isEmpty()) {
                    ExecutingAction action = mExecutingActions.get(0);
                    // Returns the Future only while the open task is at the head; an open queued
                    // behind another action gives null.
                    if (action.mAction == CameraEvent.Action.CAMERA_OPENED) {
                        return action.mFuture;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public int getCameraProxyVersion() {
        // Throws IllegalStateException when the proxy is neither version and is not a crash
        // wrapper.
        return getCameraProxyVersion(mCameraProxy);
    }

    public CameraSettings getCameraSettings()
    {
        // Read straight from the proxy; getJpegSize and getPreviewSize treat a null result as
        // having no settings.
        return mCameraProxy.getCameraSettings();
    }

    public CameraType getCameraType()
    {
        return mState.getCameraType();
    }

    public int getConnectedCameraCount() {
        int count = 0;
        try {
            // Returns 0 when the proxy throws; the error is logged.
            count = mCameraProxy.getConnectedCameraCount();
        } catch (Exception ex) {
            Logger.e(ex, "couldn't fetch camera count");
        }
        return count;
    }

    public FocusHandler getFocusHandler() {
        return mFocusHandler;
    }

    /**
     * Picks CameraProxy14 by lowercase manufacturer, then by model substring, then when Camera2
     * reports a LEGACY hardware level; null tells initCameraProxy to use CameraProxy21.
     */
    public final CameraProxy getInitialCameraProxy(Context context) {
        Logger.d("getInitialCameraProxy - Build.MODEL = " + Build.MODEL);
        final String manufacturer = Build.MANUFACTURER;
        // An empty or null manufacturer becomes "", which matches no entry in the list.
        final String lcMan = TextUtils.isEmpty(manufacturer) ? "" : manufacturer.toLowerCase(Locale.US);
        for (int i = 0; i < FORCE_API_14_MANUFACTURER.length; i++) {
            if (lcMan.equals(FORCE_API_14_MANUFACTURER[i])) {
                Logger.d("getInitialCameraProxy - manufacturer %s; forcing CameraProxy14", lcMan);
                return new CameraProxy14(context);
            }
        }
        for (int i = 0; i < FORCE_API_14_DEVICES.length; i++) {
            if (Build.MODEL.contains(FORCE_API_14_DEVICES[i])) {
                Logger.d("getInitialCameraProxy - %s; forcing CameraProxy14", Build.MODEL);
                return new CameraProxy14(context);
            }
        }
        try {
            // Reading Camera2 features can throw; the error is logged and the method falls through
            // to null, that is CameraProxy21.
            final CameraFeatures21 features = new CameraFeatures21(context);
            if (CameraSettings.HardwareLevel.LEGACY.equals(features.getHardwareLevel())) {
                Logger.i("Legacy post Lollipop device, switch to CameraProxy14");
                // Recorded in state so that isCamera2LegacyDevice reports it after the switch to
                // CameraProxy14.
                mState.setCamera2LegacyDevice(true);
                return new CameraProxy14(context);
            }
        } catch(Exception e) {
            Logger.w(e);
        }
        return null;
    }

    /**
     * @return the jpeg size
     *
     * @see #getJpegSizeCached()
     */
    @Nullable
    public SizeSupport getJpegSize(int width, int height) {
        // Recomputes and caches the size when settings exist; otherwise it returns the earlier
        // cached value, which is null after a recovery reset.
        final CameraSettings cameraSettings = getCameraSettings();
        if (cameraSettings != null) {
            // apply the jpeg size
            final SizeFinder sizeFinder = mState.getJpegSizeFinder() != null ? mState.getJpegSizeFinder() : SizeFinder.DEFAULT_JPEG_SIZE_FINDER;
            mState.setCachedJpegSize(sizeFinder.find(cameraSettings.getSupportedJpegSizes(), width, height));
        }
        return getJpegSizeCached();
    }

    @Nullable
    public SizeSupport getJpegSizeCached() {
        return mState.getCachedJpegSize();
    }

    public int getPreviewSessionId() {
        return mState.getPreviewSessionId();
    }

    /**
     * @return the preview size
     *
     * @see #getPreviewSizeCached()
     */
    @Nullable
    public SizeSupport getPreviewSize(int width, int height)
    {
        // Recomputes and caches the size when settings exist; otherwise it returns the earlier
        // cached value.
        final CameraSettings cameraSettings = getCameraSettings();
        if (cameraSettings != null)
        {
            // apply the preview size
            final SizeFinder sizeFinder = mState.getPreviewSizeFinder() != null ? mState.getPreviewSizeFinder() : SizeFinder.DEFAULT_PREVIEW_SIZE_FINDER;
            mState.setCachedPreviewSize(sizeFinder.find(cameraSettings.getSupportedPreviewSizes(), width, height));
        }
        return getPreviewSizeCached();
    }

    @Nullable
    public SizeSupport getPreviewSizeCached() {
        return mState.getCachedPreviewSize();
    }

    public final TryToRecoverListener getRecoverListener() {
        // Returns the first TryToRecoverListener in registration order, or null when none is
        // registered.
        for (CameraLifecycleListener listener : mLifecycleListeners) {
            if (listener instanceof TryToRecoverListener) {
                return (TryToRecoverListener) listener;
            }
        }
        return null;
    }

    public int getRuntimeId() {
        return mState.getRuntimeId();
    }

    /**
     * Called through mErrorCallback; marks the camera as bad and tells listeners through an
     * exception event, leaving recovery to them.
     */
    public void onUnexpectedError(final CameraErrorCallback.Error error) {
        Logger.e("onUnexpectedError %s", error);
        // flag camera as being in a bad state
        mIsCameraInBadState = true;

        // The start time of -1 only affects logging, and postCameraEvent logs no duration for
        // exception events.
        postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_UNEXPECTED_ERROR, error.toString())), -1L);
    }

    public Future<?> openCamera()
    {
        // Opens the camera type last recorded in state, which starts as BACK.
        return openCamera(mState.getCameraType());
    }

    public Future<?> openCamera(final CameraType type)
    {
        // restart the background thread if it has been stopped
        if (mExecutorService == null)
        {
            // submit returns null without an executor, so the thread must exist before queuing.
            startBackgroundThread();
        }

        // Not a duplicate submit: if an open task is already at the head, its Future is returned
        // instead.
        return submit(() -> openCameraInternal(type), CameraEvent.Action.CAMERA_OPENED);
    }

    public final void openCameraInternal(CameraType type) {
        synchronized (mCameraMonitor) {
            // Does nothing when the camera is already open. Otherwise it opens the requested type,
            // or the other type if that one is not connected, updates state and posts
            // CAMERA_OPENED or an exception event.
            final long start = System.nanoTime();

            if (mExecutorService == null) {
                // Needed when this runs inline after releaseInternal has stopped the thread, as in
                // changeCameraInternal and setCameraProxyInternal.
                startBackgroundThread();
            }

            // Cancels a pending delayed release so that the camera being opened is not closed a
            // few seconds later.
            mHandler.removeMessages(RELEASE_DELAYED);

            // Already open: returns without posting an event.
            if (isCameraOpen()) {
                return;
            }

            try {
                // Example: FRONT on a device without a front camera becomes BACK. Because
                // isCameraConnected returns false on error, a failed query also swaps the type.
                if (!isCameraConnected(type)) {
                    CameraType realType;
                    switch (type) {
                        case FRONT:
                            realType = CameraType.BACK;
                            break;
                        case BACK:
                            realType = CameraType.FRONT;
                            break;
                        default:
                            throw new IllegalStateException("Not implemented");
                    }
                    Logger.w("%s not connected, switching to %s", type, realType);
                    type = realType;
                }
                mCameraProxy.openCamera(type);
                // State changes only after the proxy opened without throwing; the runtime id goes
                // up once for each successful open.
                mState.setCameraOpened(true);
                mState.setCameraType(type);
                mState.incRuntimeId();
                // The sensor orientation is handed over before listeners hear CAMERA_OPENED.
                CameraUtil.setSensorOrientation(mCameraProxy.getCameraSettings().getCameraSensorOrientation());
                PreviewOverlayTransformer.instance();
                postCameraEvent(new CameraEvent(CameraEvent.Action.CAMERA_OPENED), start);
            } catch (Exception e) {
                // On failure the camera stays marked closed and the exception is reported with the
                // CAMERA_OPENED action.
                mIsCameraInBadState = true; // flag camera as being in a bad state;
                final CameraException cameraException = new CameraException(CameraEvent.Action.CAMERA_OPENED, e);
                postCameraEvent(new CameraEvent(cameraException), System.currentTimeMillis() - start);
            }
        }
    }

    public final void postCameraEvent(@NonNull final CameraEvent event, final long startTime)
    {
        // Holds mEventMonitor for the whole dispatch, so events from different threads reach
        // listeners one at a time.
        synchronized (mEventMonitor)
        {
            TryToRecoverListener recoverListener = null;
            if (!event.getAction().equals(CameraEvent.Action.CAMERA_EXCEPTION))
            {
                // Converts nanoseconds to milliseconds; for example, 25,000,000 ns elapsed logs
                // 25.0ms.
                final float duration = (System.nanoTime() - startTime) / 1000000.0f;
                Logger.d("%s - %.1fms", event.getAction(), duration);
            }
            else
            {
                Logger.e(event.getCameraException(), "CAMERA_EXCEPTION, reason = %s", event.getCameraException().getReason().toString());
                // retrieve the recover listener
                recoverListener = getRecoverListener();
            }
            // While a recover listener reports a positive recover count, only it receives the
            // exception and the other listeners get nothing.
            if (recoverListener != null && recoverListener.getRecoverCount() > 0) {
                recoverListener.onCameraException(event.getCameraException());
            } else {
                // Iterates over a copy, so a listener may add or remove listeners during its
                // callback.
                final List<CameraLifecycleListener> localListeners = new ArrayList<>(mLifecycleListeners);
                for (final CameraLifecycleListener listener : localListeners)
                {
                    try
                    {
                        // Each listener is isolated: its exception is logged and the rest are
                        // still notified.
                        listener.onCameraEvent(event);
                    }
                    catch (Exception e)
                    {
                        Logger.e(e, "LISTENER_EXCEPTION");
                    }
                }
            }

            // The Change is recycled after every listener has run, so listeners must not keep it
            // past onCameraEvent.
            if (event instanceof CameraEvent.ChangeCameraSettingsEvent)
            {
                ((CameraEvent.ChangeCameraSettingsEvent) event).getChange().recycle();
            }
        }
    }

    public Future<?> release(final int previewSessionId)
    {
        // Not a duplicate submit: a release already at the head returns that Future.
        return submit(() -> releaseInternal(previewSessionId), CameraEvent.Action.CAMERA_RELEASED);
    }

    public void releaseDelayed(int previewSessionId)
    {
        // With delayed-close support the release waits 3000 ms and can be cancelled by a later
        // open or preview start; otherwise release is queued at once.
        synchronized (mThreadMonitor)
        {
            if (mCameraProxy.supportsDelayedClose() && mHandler != null)
            {
                Logger.d("Release Delayed");
                // arg1 holds the session id that the handler passes to release().
                final Message message = mHandler.obtainMessage(RELEASE_DELAYED, previewSessionId, -1);
                mHandler.sendMessageDelayed(message, 3000);
            }
            else
            {
                Logger.d("Release Delayed not supported by proxy");
                release(previewSessionId);
            }
        }
    }

    public final void releaseInternal(int previewSessionId)
    {
        // Stops the preview if one is running, closes the camera if it is open, clears delayed
        // work and pending editors, and always shuts down the background thread.
        synchronized (mCameraMonitor)
        {
            final long start = System.nanoTime();

            // Example: with current session 5, id 3 returns early, while id 5, FORCE or any
            // negative id goes ahead.
            if (previewSessionId != FORCE && previewSessionId < mState.getPreviewSessionId() && previewSessionId >= 0)
            {
                Logger.d("preview already attached to new session, cancel releaseInternal");
                return;
            }

            // Delayed messages and pending editors are cleared together, as the note above the
            // monitors requires.
            mHandler.removeMessages(RELEASE_DELAYED);
            mHandler.removeMessages(APPLY_SETTINGS_DELAYED);
            mHandler.removeMessages(UNLOCK_FOCUS_DELAYED);
            mPendingSettings.clear();

            try {
                // For FORCE or another negative id this only checks that a preview is running; for
                // a real id the id must be the current session.
                if (isPreviewStarted(previewSessionId)) {
                    // Without delayed-close support, stopPreviewInternal calls releaseInternal
                    // itself; the monitor is reentrant, and the inner call leaves the camera
                    // closed and the thread stopped, so the later steps here skip.
                    stopPreviewInternal(previewSessionId);
                }
            } catch (Exception e) {
                postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_RELEASED, e)), start);
            }

            // The open flag is cleared only if the proxy released without throwing.
            if (isCameraOpen()) {
                try
                {
                    mCameraProxy.release();
                    mState.setCameraOpened(false);
                    postCameraEvent(new CameraEvent(CameraEvent.Action.CAMERA_RELEASED), start);
                }
                catch (Exception e)
                {
                    postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_RELEASED, e)), start);
                }
            }

            // Runs even when nothing was open; the next openCamera starts a new thread.
            stopBackgroundThread();
        }
    }

    public Future<?> removeFrameCallback(@NonNull final FrameCallback frameCallback)
    {
        // Allows duplicates, so each removal is queued even while another removal runs.
        return submit(() -> internalRemoveFrameCallback(frameCallback, false), CameraEvent.Action.CAMERA_REMOVE_FRAME_CALLBACK, true);
    }

    public void removeLifecycleListener(final CameraLifecycleListener listener)
    {
        synchronized (mEventMonitor)
        {
            // Removing a listener that is not registered has no effect.
            mLifecycleListeners.remove(listener);
        }
    }

    public Future<?> restartCameraPreview() {
        // Untracked, so repeated calls each queue a restart.
        return submit(() -> restartCameraPreviewInternal(), null);
    }

    public final void restartCameraPreviewInternal() {
        Logger.d("RESTART_CAMERA_PREVIEW, start");
        // Read before stopping, because stopPreviewInternal sets the cached texture view to null.
        final AutoFitTextureView textureView = mState.getCachedTextureView();
        stopPreviewInternal(FORCE);
        Logger.d("RESTART_CAMERA_PREVIEW, preview stopped");
        // A proxy without delayed-close support released the camera while stopping the preview, so
        // it is opened again here.
        if (!isCameraOpen()) {
            Logger.d("RESTART_CAMERA_PREVIEW, delayed close not supported, open camera");
            openCameraInternal(mState.getCameraType());
        }
        Logger.d("RESTART_CAMERA_PREVIEW, start preview");
        startPreviewInternal(textureView);
        Logger.d("RESTART_CAMERA_PREVIEW, preview started");
    }

    public Future<?> setCameraProxy(final CameraProxy cameraProxy) {
        // camera is not open yet
        if (!isCameraOpen()) {
            initCameraProxy(cameraProxy);
            return null;
        }

        return submit(() -> setCameraProxyInternal(cameraProxy), null);
    }

    public final void setCameraProxyInternal(CameraProxy cameraProxy) {
        // Keeps the camera type and the previewing view across a swap: it releases, installs the
        // proxy, reopens and starts the preview on the view cached beforehand.
        synchronized (mCameraMonitor) {
            final AutoFitTextureView textureView = mState.getCachedTextureView();
            releaseInternal(FORCE);
            initCameraProxy(cameraProxy);
            openCameraInternal(mState.getCameraType());
            if (textureView != null) {
                startPreviewInternal(textureView);
            }
        }
    }

    /**
     * Sets the jpeg size finder
     *
     * @param jpegSizeFinder The size finder
     * @param restartCamera if the preview should be restarted
     */
    public void setJpegSizeFinder(final SizeFinder jpegSizeFinder, final boolean restartCamera)
    {
        // The finder is stored either way; the preview restarts only if asked to and a preview is
        // running, otherwise the finder takes effect at the next preview start.
        boolean restart = restartCamera && isPreviewStarted();
        Logger.d("SET_JPEG_SIZE_FINDER restartCamera %b requested %b", restart, restartCamera);
        mState.setJpegSizeFinder(jpegSizeFinder);
        if (restart) {
            restartCameraPreview();
        }
    }

    /**
     * Sets the preview size finder
     *
     * @param previewSizeFinder The size finder
     * @param restartCamera if the preview should be restarted
     */
    public void setPreviewSizeFinder(final SizeFinder previewSizeFinder, final boolean restartCamera)
    {
        // The finder is stored either way; the preview restarts only if asked to and a preview is
        // running.
        boolean restart = restartCamera && isPreviewStarted();
        Logger.d("SET_PREVIEW_SIZE_FINDER restartCamera %b requested %b", restart, restartCamera);
        mState.setPreviewSizeFinder(previewSizeFinder);
        if (restart) {
            restartCameraPreview();
        }
    }

    public final void startBackgroundThread() {
        // Idempotent: returns at once when the executor exists, so the executor, handler thread
        // and handler are only created together.
        synchronized (mThreadMonitor) {
            if (mExecutorService != null) {
                return;
            }
            Logger.i("start background thread");
            // single thread to avoid race conditions

            mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // The thread name is what submit() compares to decide whether a caller is
                    // already on the worker; the thread is non-daemon with normal priority.
                    Thread result = new Thread(r, CAMERA_WORKER_THREAD);
                    if (result.isDaemon()) {
                        result.setDaemon(false);
                    }
                    if (result.getPriority() != Thread.NORM_PRIORITY) {
                        result.setPriority(Thread.NORM_PRIORITY);
                    }
                    return result;
                }
            });
            // A separate looper thread, so delayed messages are handled even while the worker is
            // busy with a long camera task.
            mHandlerThread = new HandlerThread("CameraHolder");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper(), mCallback);
        }
    }

    /**
     * Starts the preview on the given view on the worker, returning the running Future if a
     * preview start is already at the head.
     */
    public Future<?> startPreview(@NonNull final AutoFitTextureView textureView)
    {
        return submit(() -> startPreviewInternal(textureView), CameraEvent.Action.CAMERA_PREVIEW_STARTED);
    }

    public final void startPreviewInternal(@NonNull final AutoFitTextureView textureView)
    {
        synchronized (mCameraMonitor) {
            // Does nothing when this view is already previewing. Otherwise it stops any preview on
            // another view, reopens if needed, sizes from the view, starts the proxy preview and
            // opens a new preview session.
            final long start = System.nanoTime();

            // Cancels a pending delayed release, because the camera is about to be used again.
            mHandler.removeMessages(RELEASE_DELAYED);

            if (isPreviewStarted(textureView)) {
                Logger.d("preview already started, stop startPreviewInternal, state = %s", mState);
                return;
            }

            // A preview on another view is stopped first; without delayed-close support that also
            // closes the camera, so it is reopened.
            if (isPreviewStarted(null)) {
                Logger.d("preview already started with different texture, state = %s", mState);
                stopPreviewInternal(FORCE);

                if (!isCameraOpen()) {
                    Logger.d("camera closed");
                    openCameraInternal(mState.getCameraType());
                }
            }

            try {
                // Sizes come from the view's current dimensions; for example, a 1080x1920 view
                // passes 1080 and 1920 to both finders.
                SizeSupport previewSize = getPreviewSize(textureView.getWidth(), textureView.getHeight());
                SizeSupport jpegSize = getJpegSize(textureView.getWidth(), textureView.getHeight());
                Logger.d("Applied size preview %s, jpeg %s ", previewSize, jpegSize);
                mCameraProxy.startPreview(textureView, previewSize, jpegSize);
                mState.setPreviewStarted(true);
                mState.setCachedTextureView(textureView);
                // A new session id for each successful start means that callers still holding the
                // old id have their stop or release ignored.
                mState.incPreviewSessionId();

                postCameraEvent(new CameraEvent(CameraEvent.Action.CAMERA_PREVIEW_STARTED), start);

                if (mState.hasFrameCallback()) {
                    // Callbacks added before the preview only stored in state; this queues a
                    // forced helper registration, which runs after this task.
                    addFrameCallback(null, true);
                }
            } catch (Exception e) {
                // On failure the camera is marked bad and no session is opened.
                mIsCameraInBadState = true; // flag camera as being in a bad state;
                postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_PREVIEW_STARTED, e)), start);
            }
        }
    }

    public final void stopBackgroundThread() {
        // Shuts down the executor, clears the delayed messages and quits the handler thread 5
        // seconds later, setting all three fields to null.
        synchronized (mThreadMonitor) {
            if (mExecutorService == null) {
                return;
            }
            Logger.i("stop background thread");
            // shutdown() lets the running task and those already queued finish, while new submits
            // see null and return null.
            mExecutorService.shutdown();
            mExecutorService = null;
            mHandler.removeMessages(RELEASE_DELAYED);
            mHandler.removeMessages(APPLY_SETTINGS_DELAYED);
            mHandler.removeMessages(UNLOCK_FOCUS_DELAYED);
            // the handler thread quits delayed
            final HandlerThread handlerThread = mHandlerThread;

            // Quits later on the old handler, so posted work finishes first; the local copy is
            // needed because the fields are set to null just below.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handlerThread.quitSafely();
                }
            }, 5000L);
            mHandler = null;
            mHandlerThread = null;
        }
    }

    public Future<?> stopPreview(final int previewSessionId)
    {
        // Stops the preview for the given session on the worker, returning the running Future if a
        // stop is already at the head.
        return submit(() -> stopPreviewInternal(previewSessionId), CameraEvent.Action.CAMERA_PREVIEW_STOPPED);
    }

    public final void stopPreviewInternal(int previewSessionId)
    {
        synchronized (mCameraMonitor)
        {
            // Ignored when no preview is running or the id belongs to an older session. Otherwise
            // it detaches the frame helper, stops the proxy preview and clears the preview state,
            // and also releases the camera when the proxy cannot close later.
            final long start = System.nanoTime();

            if (!isPreviewStarted())
            {
                Logger.d("preview not started, cancel stopPreviewInternal");
                return;
            }

            // Example: with current session 4, id 3 is ignored; only FORCE skips this comparison.
            if (previewSessionId != FORCE && previewSessionId < mState.getPreviewSessionId())
            {
                Logger.d("preview already attached to new session, cancel stopPreviewInternal");
                return;
            }

            // Forced with a null callback, so the helper is detached while the stored callbacks
            // remain for the next preview to register again.
            internalRemoveFrameCallback(null, true);

            try
            {
                mCameraProxy.stopPreview();
                mState.setFocusCallback(null);
                mState.setPreviewStarted(false);
                // Clearing the cached view is why restart and change paths read it before
                // stopping.
                mState.setCachedTextureView(null);
                postCameraEvent(new CameraEvent(CameraEvent.Action.CAMERA_PREVIEW_STOPPED), start);
            }
            catch (Exception e)
            {
                postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_PREVIEW_STOPPED, e)), start);
            }

            // Proxies without delayed close release right away, using the same session id so the
            // stale check still applies.
            if (!mCameraProxy.supportsDelayedClose())
            {
                releaseInternal(previewSessionId);
            }
        }
    }

    public final Future<?> submit(final Runnable task, final CameraEvent.Action action) {
        // Tracked action, duplicates refused and no inline run.
        return submit(task, action, false);
    }

    public final Future<?> submit(final Runnable task, @Nullable final CameraEvent.Action action, final boolean allowDuplicates) {
        // Tracked action without inline running.
        return submit(task, action, allowDuplicates, false);
    }

    /**
     * Submit a camera task to the queue, unless already executing {@code action} and duplicates aren't allowed
     * @param task The action task
     * @param action The corresponding action task
     * @param allowDuplicates Whether allowing duplicate actions
     * @param runImmediately Whether running the task directly when already called on the camera worker thread
     * @return Future for the submitted runnable task, null if it was run directly or couldn't be submitted
     */
    public final Future<?> submit(final Runnable task, @Nullable final CameraEvent.Action action, final boolean allowDuplicates, final boolean runImmediately) {
        // An untracked task goes straight to the executor, or returns null when the thread is
        // stopped.
        if (action == null) {
            synchronized (mThreadMonitor) {
                return mExecutorService != null ? mExecutorService.submit(task) : null;
            }
        }
        // Only the head, the action running now, is compared; the same action waiting further back
        // in the queue is not detected.
        if (!allowDuplicates) {
            // allow only one task of each action to be handled
            synchronized (mExecutingActions) {
                if (mExecutingActions.size() >= 1) {
                    final ExecutingAction firstAction = mExecutingActions.get(0);
                    if (firstAction.mAction.equals(action)) {
                        Logger.i("Already executing %s", action);
                        return firstAction.mFuture;
                    }
                }
            }
        }
        Runnable actionRunnable;
        synchronized (mThreadMonitor) {
            // already shutdown
            if (mExecutorService == null) {
                // Shut down: the task is dropped and the caller gets null.
                return null;
            }

            // remove dedicated state when action finishes
            actionRunnable = new Runnable() {
                @Override
                public void run() {
                    // The wrapper removes the head entry only after the task ends. This works
                    // only because one worker runs tasks in the order they were submitted.
                    try {
                        task.run();
                    } finally {
                        synchronized (mExecutingActions) {
                            if (mExecutingActions.size() > 0) {
                                mExecutingActions.remove(0);
                            } else {
                                Logger.w("Executing actions is in a bad state");
                            }
                        }
                    }
                }
            };

            // this has to be inside the thread monitor
            final ExecutingAction addAction = new ExecutingAction(action);
            synchronized (mExecutingActions) {
                // Added under the thread monitor, so the list order matches the executor's
                // submission order, which the removal at the head relies on.
                mExecutingActions.add(addAction);
            }

            // Inline only when asked and already on the worker thread; queuing there would make
            // the task wait until the current task ends.
            if (!runImmediately || !CAMERA_WORKER_THREAD.equals(Thread.currentThread().getName())) {
                // Stored on the entry so duplicate callers and getCameraOpeningFuture can return
                // it.
                addAction.mFuture = mExecutorService.submit(actionRunnable);
                return addAction.mFuture;
            }
        }
        Logger.d("Run %s immediately, is camera thread", action);
        // Runs synchronously on the worker, and the caller gets null instead of a Future.
        actionRunnable.run();
        return null;
    }

    public Future<?> switchCamera()
    {
        // Toggles between the two types and keeps the cached view, so an active preview moves to
        // the other camera.
        final CameraType newType = mState.getCameraType().equals(CameraType.BACK) ? CameraType.FRONT : CameraType.BACK;
        return changeCamera(newType, mState.getCachedTextureView());
    }

    public Future<?> takePicture(final ShutterCallback shutterCallback, final CaptureCallback captureCallback, final boolean applyAutoFocus)
    {
        // Captures on the worker; a capture already at the head returns that Future.
        return submit(() -> internalTakePicture(shutterCallback, captureCallback, applyAutoFocus), CameraEvent.Action.CAMERA_TAKE_PICTURE);
    }

    /**
     * calls the taken photo callback when a picture has been taken.
     */
    public Future<?> takePicture(final ShutterCallback shutterCallback, final CaptureCallback captureCallback)
    {
        // Same as the three-argument form without the focus step before capture.
        return takePicture(shutterCallback, captureCallback, false);
    }

    public void transformPreview() {
        // Runs on the caller's thread without queuing, and only while a preview is running.
        if (isPreviewStarted()) {
            mCameraProxy.transformPreview(mState.getCachedTextureView(), getPreviewSizeCached());
            PreviewOverlayTransformer.instance().initCameraParameters();
        }
    }

    public Future<?> tryToRecover() {
        // A one-off executor, because recovery shuts down the camera worker and so cannot run on
        // it.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                internalTryToRecover();
            }
        });
        // shutdown() lets the submitted recovery finish and then ends this thread.
        executor.shutdown();
        return future;
    }

    public final void internalTryToRecover() {
        // Rebuilds everything: it kills the worker and queue, releases the proxy, installs a new
        // proxy of the same version, resets state, restarts the thread, then queues an open and a
        // preview start on the cached view.
        if (mExecutorService != null) {
            // flush and kill
            mExecutorService.shutdownNow();
            mHandlerThread.quit();
        }
        stopBackgroundThread();
        // drop pending actions
        mPendingSettings.clear();
        synchronized (mExecutingActions) {
            // Discarded tasks never remove their entries, so the list is emptied by hand.
            mExecutingActions.clear();
        }
        // stop / release the current proxy
        try {
            Logger.d("Recover stopPreview");
            // Errors are ignored, since the proxy being dropped may be broken.
            mCameraProxy.stopPreview();
        } catch (Exception ignore) {
        }
        try {
            Logger.d("Recover release");
            // Release errors are ignored as well; a new proxy replaces this one below.
            mCameraProxy.release();
        } catch (Exception ignore) {
        }
        // reset the proxy
        initCameraProxy(createCameraProxy(getCameraProxyVersion()));
        // reset state
        mState.setCameraOpened(false);
        mState.setPreviewStarted(false);
        mState.setFocusCallback(null);
        mState.setCachedPreviewSize(null);
        mState.setCachedJpegSize(null);
        // Cleared before the new open, so a failure during that open sets the flag again.
        mIsCameraInBadState = false;
        // restart the background thread
        startBackgroundThread();
        // start with openCamera
        Logger.d("Recover openCamera");
        // The open is queued on the new worker ahead of the preview start, and the single worker
        // runs them in that order.
        openCamera();
        // finally preview again
        if (mState.getCachedTextureView() != null) {
            Logger.d("Recover startPreview");
            startPreview(mState.getCachedTextureView());
        }
    }

    /**
     * Unlock the focus delayed.
     *
     * @param delay The delay for the unlock focus
     */
    public void unlockFocusDelayed(final long delay)
    {
        // shortcut
        if (delay <= 0)
        {
            // A delay of 0 or less unlocks at once on the caller's thread, without the handler.
            mFocusHandler.unlockFocus();
            return;
        }

        synchronized (mCameraMonitor)
        {
            synchronized (mThreadMonitor)
            {
                if (mHandler == null) {
                    Logger.e(new NullPointerException(), "CameraHolder already closed");
                    return;
                }
                // Handled by mCallback, which calls this method again with 0.
                mHandler.sendEmptyMessageDelayed(UNLOCK_FOCUS_DELAYED, delay);
            }
        }
    }

    public final void autoFocusInternal(@Nullable final FocusCallback focusCallback, final boolean focusLockRequest) {
        // Starts a focus whose callback reports once, either from the proxy or after a 2500 ms
        // timeout, and posts CAMERA_AUTO_FOCUS.
        synchronized (mCameraMonitor) {
            final long start = System.nanoTime();
            // Stops an earlier delayed unlock from releasing the focus that starts now.
            mHandler.removeMessages(UNLOCK_FOCUS_DELAYED);
            try {
                if (mState.getFocusCallback() != null) {
                    // A running focus is cancelled first, so its callback gets onFocus(false,
                    // true).
                    internalCancelAutoFocus();
                }
                final FocusCallback callback = new FocusCallback() {

                    // Together with the synchronized onFocus, this delivers exactly one result,
                    // from whichever of the proxy or the timeout comes first.
                    private volatile boolean mOnFocusCalled;

                    @Override
                    public synchronized void onFocus(boolean success, boolean cancelled) {
                        if (mOnFocusCalled) {
                            // already handled
                            return;
                        }
                        mOnFocusCalled = true;
                        // Example: success false and cancelled false while this callback is still
                        // current gives isFocusing() true and so false here; if a cancel already
                        // cleared it, the result is true.
                        boolean autoFocusInterrupted = cancelled || (!success && !isFocusing());
                        Logger.d("autoFocus success %b, canceled %b, callback %s, focusLockRequest %b", success, autoFocusInterrupted, focusCallback, focusLockRequest);
                        mState.setFocusCallback(null);
                        if (focusCallback != null) {
                            focusCallback.onFocus(success, autoFocusInterrupted);
                        }
                    }
                };
                // failsafe
                Message timeoutMessage = mHandler.obtainMessage(ON_FOCUS_DELAYED, callback);
                // Failsafe: the callback fires as cancelled if the proxy has not answered within
                // 2500 ms.
                mHandler.sendMessageDelayed(timeoutMessage, 2500L);
                // Stored before the proxy call, so a result delivered during autoFocus can clear
                // it.
                mState.setFocusCallback(callback);
                mCameraProxy.autoFocus(callback);
                postCameraEvent(new CameraEvent(CameraEvent.Action.CAMERA_AUTO_FOCUS), start);
            } catch (Exception e) {
                // On failure no focus is marked as running, so isFocusing() turns false.
                mState.setFocusCallback(null);
                postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_AUTO_FOCUS, e)), start);
            }
        }
    }

    public Future<?> cancelAutoFocus() {
        // Allows duplicates and runs inline when already on the worker thread.
        return submit(() -> internalCancelAutoFocus(), CameraEvent.Action.CAMERA_CANCEL_AUTO_FOCUS, true, true);
    }

    public final void internalCancelAutoFocus() {
        // Cancels at the proxy and, if a focus was running, makes its callback report as cancelled
        // before posting CAMERA_CANCEL_AUTO_FOCUS.
        synchronized (mCameraMonitor) {
            final long start = System.nanoTime();
            try {
                mHandler.removeMessages(UNLOCK_FOCUS_DELAYED);
                // Taken before clearing state, so the callback can still be notified.
                final FocusCallback callback = mState.getFocusCallback();

                mCameraProxy.cancelAutoFocus();
                mState.setFocusCallback(null);

                // make sure callback is called
                if (callback != null) {
                    // The callback's once-only guard ignores a later proxy result or timeout.
                    callback.onFocus(false, true);
                }

                postCameraEvent(new CameraEvent(CameraEvent.Action.CAMERA_CANCEL_AUTO_FOCUS), start);
            } catch (Exception e) {
                mState.setFocusCallback(null);
                postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_CANCEL_AUTO_FOCUS, e)), start);
            }
        }
    }

    public final void internalAddFrameCallback(@Nullable final FrameCallback frameCallback, final boolean forceAddHelper) {
        // Stores a callback and registers the shared helper at the proxy only when the list goes
        // from empty to non-empty, or when forced; without a preview the callback waits in state.
        synchronized (mCameraMonitor) {
            final long start = System.nanoTime();
            // Taken before adding. Example: with a preview running and no callbacks, adding A
            // registers the helper, and adding B afterwards does not.
            final boolean hadFrameCallbacks = mState.hasFrameCallback();
            if (frameCallback != null) {
                // we add the callback to the list; the callbacks will be invoked, when the frame callback is registered at the proxy
                mState.addFrameCallback(frameCallback);
            }
            // the helper is registered at the proxy for the first callback only, unless forced
            if (isPreviewStarted() || forceAddHelper) {
                if (!hadFrameCallbacks || forceAddHelper) {
                    try {
                        mCameraProxy.setFrameCallback(mState.getFrameCallbackHelper());
                        postCameraEvent(new CameraEvent(CameraEvent.Action.CAMERA_ADD_FRAME_CALLBACK), start);
                    } catch (Exception e) {
                        postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_ADD_FRAME_CALLBACK, e)), start);
                    }
                }
            } else if (!hadFrameCallbacks && frameCallback != null) {
                // Stored only; startPreviewInternal registers the helper when the preview starts.
                Logger.d("Got pending frame callback");
            }
        }
    }

    public final void internalApplyCameraSettings(final CameraSettings.Editor editor) {
        // Applies only while a preview is running; otherwise the editor is dropped and pending
        // editors stay queued.
        synchronized (mCameraMonitor) {
            final long start = System.nanoTime();
            try {
                if (mHandler != null && isPreviewStarted()) {
                    // Delayed applies are cancelled and every pending editor is folded into this
                    // one, oldest first, so a single change carries them all.
                    mHandler.removeMessages(APPLY_SETTINGS_DELAYED);
                    // merge pending settings into this editor
                    while (mPendingSettings.size() > 0) {
                        final CameraSettings.Editor pendingEditor = mPendingSettings.remove(0);
                        editor.setMissingValues(pendingEditor);
                    }
                    final CameraSettings.Change change = editor.internalApply();
                    // postCameraEvent recycles this change after the listeners have run.
                    postCameraEvent(new CameraEvent.ChangeCameraSettingsEvent(change), start);
                }
            } catch (Exception e) {
                postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_CHANGE_SETTINGS, e)), start);
            }
        }
    }

    public final void internalRemoveFrameCallback(@Nullable final FrameCallback frameCallback, final boolean force) {
        // Removes a callback from state and detaches the helper when the last callback goes, or
        // always when forced.
        synchronized (mCameraMonitor) {
            final long start = System.nanoTime();
            // Taken before removing, so removing from an already empty list does not detach again.
            final boolean wasNoFrameCallbacks = !mState.hasFrameCallback();
            // we remove the callback from the list
            if (frameCallback != null) {
                mState.removeFrameCallback(frameCallback);
            }
            if (isPreviewStarted() || force) {
                try {
                    // Evaluates as (now empty and had callbacks) or force; example: removing the
                    // only callback detaches, while a forced call detaches even with callbacks
                    // kept.
                    if (!mState.hasFrameCallback() && !wasNoFrameCallbacks || force) {
                        mCameraProxy.setFrameCallback(null);
                        postCameraEvent(new CameraEvent(CameraEvent.Action.CAMERA_REMOVE_FRAME_CALLBACK), start);
                    }
                } catch (Exception e) {
                    postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_REMOVE_FRAME_CALLBACK, e)), start);
                }
            }
        }
    }

    public final void internalTakePicture(final ShutterCallback shutterCallback, final CaptureCallback captureCallback, final boolean applicationAutoFocus) {
        // Optionally focuses first, detaches frame callbacks, applies the torch workaround,
        // captures, then attaches the frame callbacks again and restores the torch.
        synchronized (mCameraMonitor) {
            final long start = System.nanoTime();

            boolean applyTorchWorkaround = false;
            // focus first when requested, unless already focused or manual focus isn't supported;
            // waits up to 3 seconds for the focus callback
            if (applicationAutoFocus) {
                boolean focused = mFocusHandler.getState().isFocused();
                boolean hasManualFocus = getCameraSettings().isFocusManualSupported();
                Logger.d("Take picture with auto focus, is focused %b, focus manual supported %b", focused, hasManualFocus);
                // Focus runs only when not focused and manual focus is supported; the latch waits
                // at most 3 seconds, then capture goes ahead regardless.
                if (!focused && hasManualFocus) {
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    mFocusHandler.autoFocus()
                            .unlockAfter(2000L)
                            .atCenter()
                            .withCallback(new FocusCallback(){
                                @Override
                                public void onFocus(boolean success, boolean cancelled) {
                                    Logger.d("Take picture with auto focus, auto focus success %b, canceled %b", success, cancelled);
                                    countDownLatch.countDown();
                                }
                            })
                            .send();
                    try {
                        countDownLatch.await(3, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Logger.e(e);
                    }
                }
            }
            // The helper is detached for the capture and attached again afterwards by the forced
            // add below.
            if (mState.hasFrameCallback()) {
                // if frame callbacks are defined, they should be removed when a picture is taken
                internalRemoveFrameCallback(null, true);
            }
            // workaround for devices with a broken torch
            if (mTorchBroken && getCameraSettings().getFlashMode() == CameraSettings.FlashMode.TORCH) {
                // On devices listed in TORCH_BROKEN_DEVICES, TORCH becomes ALWAYS_FLASH just for
                // this capture.
                getCameraSettings().edit().setFlashMode(CameraSettings.FlashMode.ALWAYS_FLASH).apply();
                applyTorchWorkaround = true;
            }
            try {
                // The auto-focus flag is also passed on to the proxy.
                mCameraProxy.takePicture(shutterCallback, captureCallback, applicationAutoFocus);
                postCameraEvent(new CameraEvent(CameraEvent.Action.CAMERA_TAKE_PICTURE), start);
            } catch (Exception e) {
                postCameraEvent(new CameraEvent(new CameraException(CameraEvent.Action.CAMERA_TAKE_PICTURE, e)), start);
            }
            // Forced attach, because the forced removal above left the stored callbacks in state.
            if (mState.hasFrameCallback()) {
                // if the frame callback is defined we should add it ones again
                internalAddFrameCallback(null, true);
            }
            // restore torch
            if (applyTorchWorkaround) {
                // Puts TORCH back only if this call changed it.
                getCameraSettings().edit().setFlashMode(CameraSettings.FlashMode.TORCH).apply();
            }
        }
    }

    public boolean isCamera2LegacyDevice() {
        return mState.isCamera2LegacyDevice();
    }

    public boolean isCameraConnected(final CameraType type) {
        boolean result = false;
        try {
            // Returns false when the proxy throws, which openCameraInternal treats as not
            // connected.
            result = mCameraProxy.isCameraConnected(type);
        } catch (Exception ex) {
            Logger.e(ex, "couldn't fetch connected cameras");
        }
        return result;
    }

    public boolean isCameraConnectedBack()
    {
        // True when the back camera is reported connected; false when it is not or the query
        // throws.
        return isCameraConnected(CameraType.BACK);
    }

    public boolean isCameraConnectedFront()
    {
        // True when the front camera is reported connected; false when it is not or the query
        // throws.
        return isCameraConnected(CameraType.FRONT);
    }

    public boolean isCameraInBadState() {
        return mIsCameraInBadState;
    }

    public boolean isCameraOpen()
    {
        // Read under mEventMonitor, like the preview checks.
        synchronized (mEventMonitor)
        {
            return mState.isCameraOpened();
        }
    }

    public boolean isCameraTypeBack()
    {
        return CameraType.BACK.equals(mState.getCameraType());
    }

    public boolean isFocusing()
    {
        // A focus counts as running while a focus callback is stored; autoFocusInternal sets it,
        // and the result, cancel or stop clears it.
        return mState.getFocusCallback() != null;
    }

    public boolean isPreviewStarted()
    {
        // Checks only the started flag, without a view or session filter.
        return isPreviewStarted(null);
    }

    public boolean isPreviewStarted(final int previewSessionId)
    {
        // A negative id drops the session filter, so isPreviewStarted(FORCE) only checks the
        // started flag.
        return isPreviewStarted(null, previewSessionId);
    }

    public boolean isPreviewStarted(@Nullable final AutoFitTextureView textureView)
    {
        // -1 disables the session filter.
        return isPreviewStarted(textureView, -1);
    }

    public boolean isPreviewStarted(@Nullable final AutoFitTextureView textureView, final int previewSessionId)
    {
        // Example: with a preview started in session 7, id 6 gives false, 7 gives true and -1
        // gives true; a view other than the cached one gives false.
        synchronized (mEventMonitor)
        {
            boolean result = mState.isPreviewStarted();
            if (result && textureView != null)
            {
                result = textureView.equals(mState.getCachedTextureView());
            }

            if (result && previewSessionId >= 0)
            {
                result = previewSessionId == mState.getPreviewSessionId();
            }

            return result;
        }
    }

    public final int getCameraProxyVersion(final CameraProxy proxy) {
        // 14 or 21 by class; for a CameraProxyCrash the version comes from the proxy wrapped by
        // mCameraProxy; anything else, including null, throws.
        if (proxy instanceof CameraProxy14) {
            return 14;
        }
        if (proxy instanceof CameraProxy21) {
            return 21;
        }
        if (proxy instanceof CameraProxyCrash) {
            return getCameraProxyVersion(((CameraProxyCrash) mCameraProxy).getCameraProxy());
        }
        throw new IllegalStateException("Not implemented or null");
    }

    public enum CameraType
    {
        /**
         * Camera facing; changeCamera and switchCamera toggle between these two values.
         */
        FRONT, BACK
    }

    public interface CaptureCallback
    {
        /**
         * Receives the captured image bytes along with the width and height that go with them.
         */
        void onCapture(byte[] image, int width, int height);
    }

    public interface FocusCallback
    {
        /**
         * Called once per focus attempt by the wrappers in autoFocusInternal, with canceled true
         * for cancels and timeouts.
         */
        void onFocus(boolean success, boolean canceled);
    }

    public interface FrameCallback
    {
        /**
         * Receives preview frame data with its dimensions and rotation through the helper
         * registered at the proxy.
         */
        void onFrame(byte[] data, int width, int height, int rotation);
    }

    public interface ShutterCallback
    {
        /**
         * Passed on to the proxy together with the capture callback in internalTakePicture.
         */
        void onShutter();
    }

    /**
     * Pairs a tracked action with its Future; mFuture stays null for entries whose task ran
     * inline.
     */
    public static class ExecutingAction {
        public final CameraEvent.Action mAction;
        public Future<?> mFuture;
        public ExecutingAction(CameraEvent.Action action) {
            mAction = action;
        }
    }
}
