/*
 * Transition for a screen with an extended toolbar: the view whose id matches the toolbar id
 * slides in from the top, and every other view fades. Values captured for the scene are also
 * captured into the slide, so it has what it needs when it is chosen.
 */
package com.evernote.ui.animation;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ExtendedToolbarTransition extends Visibility {


    public int mSlideTargetViewId;
    public ENFade mFade = new ENFade(1);
    public ENSlide mSlide = new ENSlide(Gravity.TOP);

    public ExtendedToolbarTransition(int extendedToolbarViewId) {
        mSlideTargetViewId = extendedToolbarViewId;
    }

    public void captureEndValues(TransitionValues values) {
        super.captureEndValues(values);
        mSlide.captureEndValues(values);
    }


    public void captureStartValues(TransitionValues values) {
        super.captureStartValues(values);
        mSlide.captureStartValues(values);

    }

    /**
     * The view comes from the start values, or from the end values when it only exists at the end,
     * as when it appears. If neither holds a view, the fade is used.
     */
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {


        View targetView = null;
        if (startValues != null && startValues.view != null) {
            targetView = startValues.view;
        } else if (endValues != null && endValues.view != null) {
            targetView = endValues.view;
        }

        // Only ids are compared, so just the view carrying exactly the toolbar id slides, and any
        // other target view fades.
        boolean viewWillSlide = targetView != null && targetView.getId() == mSlideTargetViewId;
        if (viewWillSlide) {
            return mSlide.createAnimator(sceneRoot, startValues, endValues);
        } else {

            return mFade.createAnimator(sceneRoot, startValues, endValues);
        }

    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, TransitionValues startValues, int startVisibility, TransitionValues endValues, int endVisibility) {

        try {
            return super.onDisappear(sceneRoot, startValues, startVisibility, endValues, endVisibility);
        } catch (Throwable re) {
            //if an exception is throw, we simply return null, it might glitch a bit but it won't crash
            return null;
        }
    }
}
