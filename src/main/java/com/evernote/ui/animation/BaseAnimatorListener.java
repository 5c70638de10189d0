package com.evernote.ui.animation;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener whose methods do nothing, so a listener overrides only the ones
 * it needs.
 */
public class BaseAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
