package com.evernote.ui.animation;

import android.view.animation.Animation;

/**
 * Turns onAnimationEnd into either onAnimationEnded or onAnimationCanceled, depending on whether
 * cancel() was called first. Each run reports at most one of them.
 */
public abstract class CancellableAnimationListener implements Animation.AnimationListener {


    public boolean alreadyEnded = false;

    public boolean cancelled = false;

    /**
     * Called when the animation ends normally or by calling cancel().
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        // Ignores a repeated end callback for the same run.
        if (alreadyEnded) {
            return;
        }

        if (cancelled) {
            onAnimationCanceled(animation);
        } else {
            onAnimationEnded(animation);
        }

        alreadyEnded = true;
    }

    /**
     * Called when the animation is cancel.
     */
    public abstract void onAnimationCanceled(Animation animation);

    /**
     * Called when the animation starts normally or by calling startAnimation().
     */
    @Override
    public final void onAnimationStart(Animation animation) {
        // we need to reset the animation flags
        alreadyEnded = false;
        cancelled = false;

        onAnimationStarted(animation);
    }

    /**
     * Called when the animation starts.
     */
    public abstract void onAnimationStarted(Animation animation);

    /**
     * Called when the animation ends normally.
     */
    public abstract void onAnimationEnded(Animation animation);

    /**
     * Only sets a flag; it does not stop the animation. onAnimationStart clears the flag, so a
     * cancel() made before the start is lost.
     */
    public void cancel() {
        cancelled = true;
    }
}
