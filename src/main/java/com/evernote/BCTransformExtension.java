/*
 * Hands out one shared native document-location context, lending it to one caller at a time and
 * feeding it sensor data. getInstance runs under the class lock and does the work in order: it
 * drops a stale instance, waits up to 15 seconds for the current holder, reopens if the GPU choice
 * changed, makes the EGL context current when GPU is used, applies the mode flags, and marks the
 * instance held by creating a latch. release counts that latch down, records the time and wakes
 * waiters; destroy frees the native context and clears the static instance and mode. setContext
 * copies readings from the shared sensor manager into the native context before each locate call.
 */
package com.evernote;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.android.hardware.CpuManager;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.PageCamEglHelper;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamNativeLoader;
import com.evernote.android.pagecam.PageCamOutputFormat;
import com.evernote.android.pagecam.PageCamQuad;
import com.evernote.android.pagecam.PageCamSensorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.vrallev.android.cat.CatLog;
import net.vrallev.android.cat.instance.CatSimple;

public final class BCTransformExtension extends BCTransform
{
    /**
     * The one shared instance; destroy sets it to null. It is volatile so reads made outside the
     * class lock see the latest value.
     */
    public static volatile BCTransformExtension instance;

    public static final CatLog CAT = new CatSimple("BCTransformExtension");

    /**
     * Keyed by calling class name and filled by setQuietAccess; a true entry turns off debug
     * logging in getInstance, setReleased and waitForRelease for calls from that class.
     */
    public static final Map<String, Boolean> QUIET_ACCESS_MAP = new HashMap<>();

    /**
     * Reused output buffer for the native locate calls. Each call overwrites it and then copies it
     * into a fresh PageCamQuad, so the returned quads do not share it.
     */
    public final int[] mQuadValueHolder = new int[10];

    /**
     * Static mode last passed to setFlags. A request for the same mode skips setFlags; destroy
     * clears it so that a newly created instance always gets setFlags.
     */
    public static PageCamMode pageCamMode;

    /**
     * Set by open; getInstance calls open only while this is false.
     */
    public boolean mOpen;
    /**
     * GPU choice passed to open. getInstance destroys the instance when a request asks for the
     * other choice, and setReleased releases the EGL context only when this is true.
     */
    public boolean mUseGpu;
    /**
     * Created lazily by getEglHelper(true) and cleared by deinitEglHelper.
     */
    public PageCamEglHelper mEglHelper;
    /**
     * Non-null while a caller holds the instance: setReleased(false) creates it, and
     * setReleased(true) or destroy counts it down and clears it. waitForRelease blocks on it.
     */
    public CountDownLatch mCountDownLatch;
    /**
     * Time of the last release in milliseconds. getInstance destroys an instance that is not held
     * once more than 60000 ms have passed since this time.
     */
    public static long lastRelease = 0;
    public static final int[] SIZE_IGNORED = new int[2];

    /**
     * Guards the lazy creation of the executor and every change of sensorManager.
     */
    public static final Object SENSOR_MONITOR = new Object();
    @SuppressLint("StaticFieldLeak")
    public static PageCamSensorManager sensorManager;
    /**
     * A single thread, so start and stop requests run in the order they were submitted.
     */
    public static ExecutorService sensorExecutorService;


    /**
     * Walks the current stack and returns the first frame whose class is under com.evernote and is
     * not this class, or null if none matches. Frames from java.lang, such as getStackTrace
     * itself, fail the prefix test.
     */
    public static StackTraceElement getCallingClass()
    {
        StackTraceElement result = null;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : elements)
        {
            if (e.getClassName().startsWith("com.evernote") && !e.getClassName().contains("BCTransformExtension"))
            {
                result = e;
                break;
            }
        }

        return result;
    }

    /**
     * Creates the executor under the monitor, then queues the change. Enabling while sensors are
     * already running, or disabling while they are stopped, does nothing. The application context
     * is used so the manager does not keep the passed context.
     */
    public static void enableSensors(final Context context, final boolean enable)
    {
        synchronized (SENSOR_MONITOR) {
            if (sensorExecutorService == null) {
                sensorExecutorService = Executors.newSingleThreadExecutor();
            }
        }

        sensorExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SENSOR_MONITOR)
                {
                    if (enable && sensorManager == null) {
                        sensorManager = new PageCamSensorManager(context.getApplicationContext());
                        sensorManager.startSensors();
                    } else if (!enable && sensorManager != null) {
                        sensorManager.stopSensors();
                        sensorManager = null;
                    }
                }
            }
        });
    }

    /**
     * Returns false for a null frame and for classes that are not in the map.
     */
    public static boolean isQuietAccess(StackTraceElement e)
    {
        Boolean b = null;
        if (e != null)
        {
            b = QUIET_ACCESS_MAP.get(e.getClassName());
        }

        return b != null ? b : false;
    }

    /**
     * The entry is keyed by the caller's class, so it covers every method of that class.
     */
    public static void setQuietAccess(boolean isEnabled)
    {
        StackTraceElement caller = getCallingClass();
        if (caller != null)
        {
            QUIET_ACCESS_MAP.put(caller.getClassName(), isEnabled);
        }
    }

    /**
     * @return 1 to 4 representing max frequency of cpu
     */
    public static int getHardware()
    {
        int maxFrequencyMHz = CpuManager.INSTANCE.getMaxFrequencyMHz();

        // Worked example: 2000 MHz fails the 2240 test and passes the 1920 test, giving 3. Exactly
        // 1920 MHz gives 2, and 0 gives 1.
        if (maxFrequencyMHz > 2240)
        {
            return 4;
        }

        if (maxFrequencyMHz > 1920)
        {
            return 3;
        }

        if (maxFrequencyMHz > 1600)
        {
            return 2;
        }

        return 1;
    }

    /**
     * Static synchronized, so it holds the class lock throughout; destroy and setReleased take the
     * same lock. Returns null, without marking the instance held, when the native library is
     * missing, the wait is interrupted, EGL setup fails or the mode flags throw.
     */
    @Nullable
    public static synchronized BCTransformExtension getInstance(@NonNull PageCamMode mode, boolean useGPU)
    {
        StackTraceElement caller = getCallingClass();
        boolean isTest = isQuietAccess(caller);

        if (!isTest && caller != null)
        {
            CAT.d("getInstance threadId %d from class %s method %s line %d", Thread.currentThread().getId(), caller.getClassName(), caller.getMethodName(), caller.getLineNumber());
        }

        if (!PageCamNativeLoader.INSTANCE.isAvailable()) {
            CAT.e("Warning: native library not available");
            return null;
        }

        // destroy an unused instance released more than 1 min ago
        if (instance != null && instance.mCountDownLatch == null && System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1) > lastRelease)
        {
            instance.destroy();
            CAT.d("Destroyed during getInstance");
        }

        // Also recreates the instance after the stale one was destroyed above.
        if (instance == null)
        {
            instance = new BCTransformExtension();
        }

        try
        {
            // Blocks up to 15 seconds for the current holder to release. After a timeout the
            // instance is handed out anyway. Waits again if the instance was replaced meanwhile.
            BCTransformExtension waited = null;
            while (instance != null && instance != waited)
            {
                waited = instance;
                waited.waitForRelease(isTest);
            }
        }
        catch (InterruptedException e)
        {
            // An interrupted wait leaves the instance unheld and returns null.
            CAT.e(e, "Warning: waitForRelease failed");
            return null;
        }

        // A native context opened for the other GPU choice cannot be reused, so it is destroyed
        // and recreated below.
        if (instance != null && instance.mOpen && instance.mUseGpu != useGPU)
        {
            instance.destroy();
            CAT.d("Destroyed during getInstance, gpu flag flipped to %b", useGPU);
        }

        // is instance created?
        if (instance == null)
        {
            instance = new BCTransformExtension();
            CAT.d("created instance after it has been destroyed");
        }

        // This runs before open. On failure the method returns before setReleased(false), so no
        // latch is left blocking later callers.
        if (useGPU && !instance.setEAGLContext())
        {
            CAT.e("Warning: EGL context not locked");
            return null;
        }

        if (!instance.mOpen)
        {
            instance.open(useGPU);
            CAT.d("open called, use GPU %b", useGPU);
        }

        // pageCamMode is static, so a new instance skips setFlags unless destroy has cleared it.
        // If setFlags throws, pageCamMode keeps its old value and the next call tries again.
        if (pageCamMode != mode)
        {
            try
            {
                instance.setFlags(mode.getFlags());
                pageCamMode = mode;
                CAT.d("set mode %s", mode);
            }
            catch (Throwable t)
            {
                CAT.e(t, "Warning: setting mode failed");
                return null;
            }
        }

        // Creates the latch that makes later getInstance callers wait until this caller releases.
        instance.setReleased(false);

        return instance;
    }

    /**
     * Pushes sensor data into the native context, lets the native call fill the shared buffer, and
     * copies the result into a quad.
     */
    public PageCamQuad docLocate()
    {
        int[] values = mQuadValueHolder;
        setContext();
        PageCamDocLocateN(lpCtx, values);

        PageCamQuad result = PageCamQuad.obtain();
        result.setFromArray(values);
        return result;
    }

    // version working with AutoCaptureState
    public PageCamQuad docLocateEx()
    {
        int[] values = mQuadValueHolder;

        setContext();
        AutoCaptureState state = AutoCaptureState.fromInteger(PageCamDocLocateExN(lpCtx, values));

        mState = state;

        PageCamQuad result = PageCamQuad.obtain();
        result.setFromArray(values);

        return result;
    }

    /**
     * Same as docLocateEx, but locates in the given frame bytes using the width, height and offset
     * of the first pixel.
     */
    public PageCamQuad docLocateVideo(byte[] data, int width, int height, int firstPixelOffset)
    {
        int[] values = mQuadValueHolder;

        setContext();
        AutoCaptureState state = AutoCaptureState.fromInteger(PageCamVideoFrameLocateN(lpCtx, data, width, height, firstPixelOffset, values));

        mState = state;

        PageCamQuad result = PageCamQuad.obtain();
        result.setFromArray(values);

        return result;
    }

    /**
     * Replaces lpCtx with a new native context, passing 0 when GPU is requested and 1 otherwise.
     */
    public final void open(boolean useGPU)
    {
        this.lpCtx = PageCamInitN(useGPU ? 0 : 1);
        mOpen = true;
        mUseGpu = useGPU;
    }

    public void resetHistory()
    {
        PageCamResetN(lpCtx);
    }

    @Override
    public void setContext()
    {
        // Reads the static field once into a local, so a concurrent disable that sets it to null
        // cannot affect this call. Without valid data the native context keeps its earlier values.
        PageCamSensorManager sensors = sensorManager;
        if (sensors != null && sensors.hasValidData()) {
            PageCamSetContextFloatArrayN(lpCtx, eParamType.EP_ACCELEROMETER.getValue(), sensors.getAcceleration());
            PageCamSetContextFloatArrayN(lpCtx, eParamType.EP_GYRODATA.getValue(), sensors.getEulerAngles());
            PageCamSetContextFloatArrayN(lpCtx, eParamType.EP_ROTATIONRATE.getValue(), sensors.getRotationRates());
        }
    }

    /**
     * With create false this never allocates and can return null.
     */
    @VisibleForTesting
    public PageCamEglHelper getEglHelper(boolean create)
    {
        if (mEglHelper == null && create)
        {
            mEglHelper = new PageCamEglHelper();
        }

        return mEglHelper;
    }

    /**
     * After a first failure the helper is torn down and rebuilt once; a second failure returns
     * false.
     */
    public final boolean setEAGLContext()
    {
        if (!getEglHelper(true).setEAGLContext())
        {
            CAT.e("setEAGLContext failed, try to deinitialize, threadId %d", Thread.currentThread().getId());
            deinitEglHelper();
            if (!getEglHelper(true).setEAGLContext())
            {
                CAT.e("setEAGLContext failed second time, threadId %d", Thread.currentThread().getId());
                return false;
            }
        }

        return true;
    }

    /**
     * Creates a helper only for the current shared instance. With no helper there is nothing to
     * release, so the result is true.
     */
    public final boolean releaseEAGLContext()
    {
        PageCamEglHelper helper = getEglHelper(this == instance);
        return helper == null || helper.releaseEAGLContext();
    }

    public final void deinitEglHelper()
    {
        PageCamEglHelper helper = getEglHelper(false);
        if (helper != null)
        {
            helper.deinitGL();
        }

        // Clears the field only if it still refers to the helper that was just torn down.
        if (mEglHelper == helper)
        {
            mEglHelper = null;
        }
    }

    /**
     * Runs under the class lock so it cannot interleave with getInstance.
     */
    public void destroy()
    {
        synchronized(BCTransformExtension.class)
        {
            // pass destroy flag to a library
            try
            {
                // Exceptions from the native call are ignored so the Java-side cleanup below still
                // runs.
                PageCamDestroyN(lpCtx);
            }
            catch (Exception e)
            {
            }

            deinitEglHelper();

            instance = null;
            pageCamMode = null;

            if (mCountDownLatch != null)
            {
                // release all threads waiting for the data to prevent dead locks
                mCountDownLatch.countDown();
                mCountDownLatch = null;
            }
            // Wakes getInstance callers waiting in waitForRelease; they find the latch cleared and
            // stop waiting.
            BCTransformExtension.class.notifyAll();

            CAT.d("Destroyed BCTransform");
        }
   }

    public void release()
    {
        setReleased(true);
    }

    /**
     * true returns the instance, and false marks it held by a new caller.
     */
    public final void setReleased(boolean do_set)
    {
        StackTraceElement caller = getCallingClass();
        boolean isTest = isQuietAccess(caller);

        if (!isTest)
        {
            if (caller != null)
            {
                CAT.d("setReleased %b latch %s threadId %d from class %s method %s line %d", do_set, mCountDownLatch, Thread.currentThread().getId(), caller.getClassName(), caller.getMethodName(), caller.getLineNumber());
            }
            else
            {
                CAT.d("setReleased %b latch %s threadId %d", do_set, mCountDownLatch, Thread.currentThread().getId());
            }
        }

        // this flag means we don't want to keep BCTransform running
        if (do_set)
        {
            if (mUseGpu)
            {
                releaseEAGLContext();
            }

            CountDownLatch latch = mCountDownLatch;
            if (latch != null)
            {
                if (!isTest)
                {
                    CAT.d("reset, egl helper %s", mEglHelper);
                }

                latch.countDown();

                // Clears the field only if no new latch replaced it while counting down.
                if (mCountDownLatch == latch)
                {
                    mCountDownLatch = null;
                }
            }

            lastRelease = System.currentTimeMillis();

            // Wakes callers waiting in getInstance, which wait on the class lock.
            synchronized (BCTransformExtension.class)
            {
                // The lock is taken only to call notifyAll, which must be called while holding the
                // class monitor.
                BCTransformExtension.class.notifyAll();
            }
        }
        else
        {
            // prepare latch for threads waiting for this to get released
            mCountDownLatch = new CountDownLatch(1);
        }
    }

    /**
     * Returns normally after 15 seconds even if the holder has not released, and getInstance then
     * hands the instance out.
     */
    public void waitForRelease(boolean isTest) throws InterruptedException
    {
        CountDownLatch latch = mCountDownLatch;
        if (latch != null)
        {
            long start = System.currentTimeMillis();
            // getInstance calls this while holding the class lock. Waiting on the latch there
            // would keep the lock and stop release and destroy from running, so it waits on the
            // class monitor instead, which frees the lock.
            if (Thread.holdsLock(BCTransformExtension.class))
            {
                // Waits on the class lock, giving it up so that release and destroy can run.
                long deadline = start + TimeUnit.SECONDS.toMillis(15);
                long left;
                // Checks the latch and the time left on each pass, because wait can return early
                // or without a notify.
                while ((latch = mCountDownLatch) != null && latch.getCount() > 0 && (left = deadline - System.currentTimeMillis()) > 0)
                {
                    BCTransformExtension.class.wait(left);
                }
            }
            else
            {
                latch.await(15, TimeUnit.SECONDS);
            }
            CAT.d("waitForRelease, %dms", System.currentTimeMillis() - start);
        }
        else if (!isTest)
        {
            CAT.d("waitForRelease, latch was null");
        }
    }

    public AutoCaptureState getAutoCaptureState()
    {
        return mState;
    }

    /**
     * Uses the BCTOUTPSL_ProcDoc output selection.
     */
    public byte[] getImage(PageCamOutputFormat format, int[] size, int[] rect_offset_and_size)
    {
        return getImage(format, BCTransform.eBctOutpSelect.BCTOUTPSL_ProcDoc, size, rect_offset_and_size);
    }

    public void setLogEnabled(boolean enabled)
    {
        // Only enabling has an effect, and only on the current shared instance; a call with false
        // changes nothing.
        if (enabled)
        {
            if (this == instance)
            {
                setLogLevel(enabled ? 10 : 1);
                setLogEnabledN(enabled);
            }
        }
    }

    public static native void imageToYuvN(byte[] yPlane, int yRowStride, int yPixelStride, byte[] uPlane, int uRowStride, int uPixelStride, byte[] vPlane, int vRowStride, int vPixelStride, byte[] outputYuv, int width, int height);
    public static native void convertYuvToGrayscaleN(byte[] inputImage, byte[] outputImage, int width, int height, int firstPixelOffset);

    private native void setLogEnabledN(boolean enabled);

    public static native int testMemoryAlloc(boolean random);
    public static native int testNativeCrash();
}
