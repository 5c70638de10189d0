/*
 * A full-screen overlay that hides the camera UI until the camera shows a picture. It listens to
 * the CameraHolder singleton for preview start and stop. When the host is a BaseCameraActivity
 * with a CameraAdapter, it also waits for that adapter's first frame. Both paths end in
 * hide(true), which fades alpha to 0 and then sets GONE. When the preview stops, a runnable on the
 * main-thread handler shows the overlay again after 500 ms, and any hide cancels that pending
 * show. The inner lifecycle callback tracks whether the host activity is resumed, so the hint
 * child appears only while the activity is paused in multi-window mode.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraLifecycleListener;
import com.evernote.android.camera.ui.BaseCameraActivity;
import com.evernote.android.camera.ui.CameraAdapter;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

/**
 * Presents a splash screen in front of everything.
 */
public class SplashScreenView extends RelativeLayout
{

    private static final long DURATION = 200L;

    /**
     * Found in onFinishInflate; showMultiWindowHint toggles it.
     */
    public View mMultiWindowHintView;

    private final CameraLifecycleListener mLifecycleListener = new CameraLifecycleListener.CameraLifecycleAdapter()
    {

        @Override
        public void onCameraPreviewStartedUi()
        {
            // Hides on preview start only when no adapter was found. Otherwise it waits for the
            // first frame, so the screen is not uncovered before frames arrive.
            if (mCameraAdapter == null)
            {
                hide(true);
            }
        }

        @Override
        public void onCameraPreviewStopped()
        {
            // The delay lets a hide that follows within 500 ms cancel this show through
            // removeCallbacks.
            mHandler.postDelayed(mShowRunnable, 500);
        }

    };
    private final CameraAdapter.FirstFrameListener mFirstFrameListener = new CameraAdapter.FirstFrameListener()
    {
        @Override
        public void onFirstFrameAvailable()
        {
            hide(true);
        }
    };
    private final Runnable mShowRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            show(false, null);
        }
    };
    public CameraAdapter mCameraAdapter;
    public Handler mHandler;
    public CameraHolder mCameraHolder;
    public Activity mActivity;
    public VisibilityHelper mVisibilityHelper;

    public SplashScreenView(Context context)
    {
        super(context);
        constructor(context, null, 0, 0);
    }

    public SplashScreenView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public SplashScreenView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public SplashScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the adapter again from the activity on each call. The result also decides whether
     * onCameraPreviewStartedUi hides the overlay.
     */
    public void addFirstFrameListener()
    {
        if (mActivity instanceof BaseCameraActivity)
        {
            mCameraAdapter = ((BaseCameraActivity) mActivity).getCameraAdapter();
            if (mCameraAdapter != null)
            {
                mCameraAdapter.addFirstFrameListener(mFirstFrameListener);
            }
        }
    }

    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (Activity) context;
        mVisibilityHelper = new VisibilityHelper();

        // In a layout editor preview no camera holder or handler is created.
        if (!isInEditMode())
        {
            mCameraHolder = CameraHolder.getInstance();

            // Starts hidden when the camera is already open, so a returning view does not flash
            // the splash.
            float alpha = mCameraHolder.isCameraOpen() ? 0 : 1;
            setAlpha(alpha);

            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void hide(boolean animated)
    {
        // Cancels a pending delayed show before the GONE check, so the cancel happens even when
        // the view is already hidden.
        mHandler.removeCallbacks(mShowRunnable);

        if (getVisibility() == GONE)
        {
            return;
        }

        if (animated)
        {
            AnimatorCompat
                    .from(this)
                    .withLayer()
                    .alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(DURATION)
                    .withEndAction(new AnimatorCompat.EndAction()
                    {
                        // Sets GONE whether or not the fade was cancelled.
                        @Override
                        public void run(boolean cancelled)
                        {
                            setVisibility(GONE);
                        }
                    });
        }
        else
        {
            setAlpha(0);
            setVisibility(GONE);
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Shows the splash without animation as soon as the view is attached, unless the camera is already open.
        if (mCameraHolder == null || !mCameraHolder.isCameraOpen())
        {
            show(false, null);
        }

        // The lifecycle listener and first-frame listener are added here and removed in
        // onDetachedFromWindow.
        if (mCameraHolder != null)
        {
            mCameraHolder.addLifecycleListener(mLifecycleListener);
        }
        addFirstFrameListener();

        ((Application) mActivity.getApplicationContext()).registerActivityLifecycleCallbacks(mVisibilityHelper);
    }

    @Override
    public void onDetachedFromWindow()
    {
        ((Application) mActivity.getApplicationContext()).unregisterActivityLifecycleCallbacks(mVisibilityHelper);

        // Removes the listener from the adapter stored by the last addFirstFrameListener call.
        if (mCameraAdapter != null)
        {
            mCameraAdapter.removeFirstFrameListener(mFirstFrameListener);
        }

        if (mCameraHolder != null)
        {
            mCameraHolder.removeLifecycleListener(mLifecycleListener);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        mMultiWindowHintView = findViewById(R.id.amsc_splash_multi_window_hint);
    }

    /**
     * The multi-window hint is refreshed before the early returns, so it updates even when the
     * overlay is already fully shown. Nothing is shown while the activity is finishing.
     */
    public void show(boolean animated, AnimatorCompat.EndAction endAction)
    {
        showMultiWindowHint();

        if (getVisibility() == VISIBLE && getAlpha() == 1.0f)
        {
            return;
        }

        if (mActivity.isFinishing())
        {
            return;
        }

        if (animated)
        {
            AnimatorCompat.from(this)
                    .withLayer()
                    .alpha(1)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(DURATION)
                    .withEndAction(endAction);
        }
        else
        {
            setAlpha(1);

            if (endAction != null)
            {
                // Without animation, the end action runs at once with cancelled set to false.
                endAction.run(false);
            }
        }

        // Set after the fade starts, so the view is visible while its alpha rises.
        setVisibility(VISIBLE);
    }

    public void showMultiWindowHint()
    {
        // isInMultiWindowMode needs API 24 (N), so older versions always hide the hint. The hint
        // is shown only when the host is not resumed and is in multi-window mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !mVisibilityHelper.mResumed && mActivity.isInMultiWindowMode())
        {
            AnimatorCompat.visibility(mMultiWindowHintView, View.VISIBLE);
        }
        else
        {
            AnimatorCompat.visibility(mMultiWindowHintView, View.INVISIBLE);
        }
    }

    /**
     * Registered on the Application, so it gets callbacks for every activity; each handler acts
     * only when the activity is the host.
     */
    public class VisibilityHelper implements Application.ActivityLifecycleCallbacks
    {

        /**
         * Read by showMultiWindowHint; it stays false until the host's first onActivityResumed
         * after registration.
         */
        public boolean mResumed;

        private VisibilityHelper()
        {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {

        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            if (activity.equals(mActivity))
            {
                mResumed = false;
                showMultiWindowHint();
            }
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            if (activity.equals(mActivity))
            {
                mResumed = true;
                showMultiWindowHint();
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            // Each start of the host attaches the first-frame listener to the activity's current
            // adapter.
            if (activity.equals(mActivity))
            {
                addFirstFrameListener();
            }

        }

        @Override
        public void onActivityStopped(Activity activity)
        {

        }

    }

}
