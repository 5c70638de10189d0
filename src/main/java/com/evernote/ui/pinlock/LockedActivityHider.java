/*
 * Covers an activity's whole window with an inflated blackout layer that consumes every touch, and
 * takes it off again later. The pin lock handler adds it just before launching the lock screen and
 * removes it after a non-cancel lock result or on stop. The decor view and overlay are kept in
 * fields so that removal targets the same view that was added.
 */
package com.evernote.ui.pinlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

public class LockedActivityHider {

    public static final Logger LOGGER = Logger.getLogger(LockedActivityHider.class);

    public Activity mActivity;
    public View mBlackoutView;
    public ViewGroup mViewRoot;

    public LockedActivityHider(Activity activity) {
        mActivity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addBlackoutView() {
        // Any failure here is logged and swallowed, and the fields stay as far as they got;
        // removeBlackoutView checks both fields, so a half-finished add is harmless.
        try {
            mViewRoot = (ViewGroup)mActivity.getWindow().getDecorView();
            // Passing the root with attachToRoot false gives the layout the decor view's layout
            // params without attaching it, so the addView below attaches it exactly once.
            mBlackoutView = mActivity.getLayoutInflater().inflate(R.layout.pinlock_blackout, mViewRoot, false);

            // Swallow all touches so the hidden content underneath can't be interacted with.
            mBlackoutView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            mViewRoot.addView(mBlackoutView);
            // Raises the overlay above any decor children that were added before it.
            mBlackoutView.bringToFront();
        } catch (Throwable e) {
            LOGGER.error(e);
        }
    }

    /**
     * Does nothing if addBlackoutView never ran or failed before both fields were set.
     */
    public void removeBlackoutView() {
        if (mBlackoutView != null && mViewRoot != null) {
            mViewRoot.removeView(mBlackoutView);
        }
    }

}
