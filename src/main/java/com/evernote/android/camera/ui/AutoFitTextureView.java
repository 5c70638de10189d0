/*
 * Provides an opaque TextureView whose hardware resources are released by calling hidden framework
 * methods through reflection, with the chosen methods depending on the SDK level. Reflection
 * failures are logged through handleThrowable and never rethrown, so a missing method only skips
 * that step. The view can also run a background thread that polls the display rotation and asks
 * CameraHolder to transform the preview after a 180 degree turn, which changes no view size and so
 * raises no layout pass. That thread runs only while the flag is set and the view is attached;
 * setListenForOrientationChange and the attach and detach callbacks start and stop it.
 */
package com.evernote.android.camera.ui;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.util.DisplayUtil;

import java.lang.reflect.Method;

/**
 * An opaque {@link TextureView} that releases its hardware resources via reflection and can follow
 * display rotation changes.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * Thread that logs a throwable after a delay.
     */
    private static SendExceptionToAppCenterThread gSendThread;

    /**
     * Keeps track if this view is attached to a window.
     */
    private boolean mAttachedToWindow;

    /**
     * Read again in onAttachedToWindow, so setting it while detached takes effect once the view is
     * attached.
     */
    private boolean mListenForOrientationChange;
    /**
     * Only read and replaced inside the synchronized start and stop methods.
     */
    private OrientationListenerThread mOrientationListenerThread;

    public AutoFitTextureView(Context context) {
        this(context, null);

        constructor(context, null, 0, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor(context, attrs, 0, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        constructor(context, attrs, defStyleAttr, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Marking the view opaque lets the system draw it without blending it over what lies behind.
     */
    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOpaque(true);
    }

    @Override
    public void destroyHardwareResources() {
        //Note, these methods are @hide so we use reflection

        Logger.d("destroyHardwareResources() " + getClass());
        // resetDisplayList on View runs first in both SDK branches.
        callSuperDestroyHardwareResources();
        // From N_MR1 on, one hidden TextureView method is called; below that, the surface is
        // destroyed, the parent caches invalidated and a redraw requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            findAndCallMethod(TextureView.class, "destroyHardwareLayer");
        } else {
            findAndCallMethod(TextureView.class, "destroySurface");
            findAndCallMethod(View.class, "invalidateParentCaches");
            invalidate();
        }
    }

    private void callSuperDestroyHardwareResources() {
        // View has the hide method, we reflect and call it
        findAndCallMethod(View.class, "resetDisplayList");
    }

    /**
     * If the lookup fails, findMethod returns null and invokeMethod skips the call.
     */
    private void findAndCallMethod(Class<?> clazz, String name) {
        Method method = findMethod(clazz, name);
        invokeMethod(method);
    }

    /**
     * getDeclaredMethod finds only methods declared on that exact class, not inherited ones, which
     * is why each call site passes View or TextureView explicitly. setAccessible is needed to call
     * a non-public method.
     */
    private Method findMethod(Class<?> clazz, String name, Class<?> ... params) {
        try {
            Method method = clazz.getDeclaredMethod(name, params);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method;
        } catch (Throwable t) {
            handleThrowable(t);
            return null;
        }
    }

    private void findAndCallDestroyLayerWithBoolean() {
        Method method = findMethod(TextureView.class, "destroyLayer", Boolean.TYPE);
        invokeMethod(method, true);
    }

    /**
     * Exceptions thrown inside the invoked method arrive wrapped and are handled like lookup
     * failures.
     */
    private void invokeMethod(Method method, Object ... params) {
        if (method != null) {
            try {
                method.invoke(this, params);
            } catch (Throwable t) {
                handleThrowable(t);
            }
        }
    }

    /**
     * Runtime exceptions are logged as warnings, every other throwable as an error.
     */
    private void handleThrowable(Throwable t) {
        if (t instanceof RuntimeException) {
            Logger.w(t, "From class %s", getClass());
        } else {
            Logger.e(t, "From class %s", getClass());
        }

        if (gSendThread != null) {
            gSendThread = new SendExceptionToAppCenterThread(t, getClass());
            gSendThread.start();
        }
    }

    /**
     * Sleeps five seconds on its own thread, then logs the throwable together with the class it
     * came from.
     */
    public static final class SendExceptionToAppCenterThread extends Thread {
        public final Throwable mThrowable;
        public final Class<?> mClass;

        private SendExceptionToAppCenterThread(Throwable throwable, Class<?> clazz) {
            mThrowable = throwable;
            mClass = clazz;
        }

        @Override
        public void run() {
            SystemClock.sleep(5000);

            // We want to track this exception
            Logger.e(mThrowable, "From class %s", mClass);
        }
    }

    /**
     * Keeps a thread that is still running; creates a new one, which starts itself in its
     * constructor, only when there is none or the old one was cancelled, so repeated calls never
     * run two pollers.
     */
    private synchronized void startOrientationListenerThread() {
        if (mOrientationListenerThread == null || !mOrientationListenerThread.mRunning) {
            mOrientationListenerThread = new OrientationListenerThread(getContext());
        }
    }

    /**
     * cancel only clears the flag, so the old thread stops after its current sleep of up to 15 ms.
     */
    private synchronized void stopOrientationListenerThread() {
        if (mOrientationListenerThread != null) {
            mOrientationListenerThread.cancel();
            mOrientationListenerThread = null;
        }
    }

    public boolean isListenForOrientationChange() {
        return mListenForOrientationChange;
    }

    /**
     * Enabling while detached only stores the flag; disabling stops the thread whether attached or
     * not.
     */
    public void setListenForOrientationChange(boolean listenForOrientationChange) {
        mListenForOrientationChange = listenForOrientationChange;

        if (listenForOrientationChange && mAttachedToWindow) {
            startOrientationListenerThread();
        } else if (!listenForOrientationChange) {
            stopOrientationListenerThread();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;

        if (mListenForOrientationChange) {
            startOrientationListenerThread();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The poller is stopped before the view is detached from its window.
        stopOrientationListenerThread();
        mAttachedToWindow = false;

        super.onDetachedFromWindow();
    }

    /**
     * Polls the display rotation and transforms the preview when the display is turned upside down.
     */
    public static class OrientationListenerThread extends Thread {

        /**
         * Holding the application context keeps the thread from referencing the view's context.
         */
        public final Context mApplicationContext;

        /**
         * Starts at 0, so a first reading of 180 counts as a flip and transforms the preview.
         */
        public int mLastOrientation;
        public boolean mRunning;

        public OrientationListenerThread(Context context) {
            mApplicationContext = context.getApplicationContext();

            // Set before start() so the loop sees true on its first check.
            mRunning = true;
            start();
        }

        public void cancel() {
            mRunning = false;
        }

        @Override
        public void run() {
            while (mRunning) {
                int display = DisplayUtil.getDisplayRotation(mApplicationContext);
                // Equal modulo 180 but different, such as 90 then 270, means the display turned
                // upside down; 0 then 90 changes the view size instead and is only recorded.
                if (mLastOrientation != display) {
                    // a rotation by 180 degrees keeps the view size, so transform the preview here
                    if (display % 180 == mLastOrientation % 180) {
                        CameraHolder.getInstance().transformPreview();
                    }

                    mLastOrientation = display;
                }

                // Polls about every 15 ms until cancelled.
                SystemClock.sleep(15);
            }
        }
    }
}
