/*
 * Wraps a view's ViewPropertyAnimator so chained calls configure it and end callbacks learn
 * whether the animation was canceled, and offers a static fade that animates alpha toward a
 * visibility. While a fade runs, its target visibility sits in a view tag under
 * R.id.amsc_visibility_target, and the end action clears it. That tag lets
 * isVisibilityAnimationRunning detect a fade in flight and lets repeated calls for the same target
 * be ignored. MyAnimationListener runs its start and end actions at most once per listener
 * instance.
 */
package com.evernote.android.multishotcamera.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evernote.android.multishotcamera.R;

/**
 * Wrapper around {@link ViewPropertyAnimator}.
 */
public final class AnimatorCompat {

    private static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * Fade length in milliseconds, used by visibility for both showing and hiding.
     */
    private static final long VISIBILITY_DURATION = 250;

    private final ViewPropertyAnimator mAnimator;
    private MyAnimationListener mListener;

    /**
     * view.animate() returns the animator the view keeps for itself, so an earlier wrapper's
     * settings would persist; resetting the interpolator and clearing the listener stops an old
     * end action from firing for this animation.
     */
    private AnimatorCompat(View view) {
        mAnimator = view.animate();
        mAnimator.setInterpolator(DEFAULT_INTERPOLATOR);
        mAnimator.setListener(null);
    }

    public static AnimatorCompat from(View view) {
        return new AnimatorCompat(view);
    }

    public static boolean isVisibilityAnimationRunning(View view) {
        return view.getTag(R.id.amsc_visibility_target) instanceof Integer;
    }

    public static boolean isVisibilityAnimationRunning(View view, int visibility) {
        Object target = view.getTag(R.id.amsc_visibility_target);
        return target instanceof Integer && visibility == (Integer) target;
    }

    /**
     * Creates and attaches the listener only once per wrapper, so calling withEndAction twice
     * replaces the action rather than adding a second listener.
     */
    private void prepareListener() {
        if (mListener == null) {
            mListener = new MyAnimationListener();
            mAnimator.setListener(mListener);
        }
    }

    public AnimatorCompat alpha(float alpha) {
        mAnimator.alpha(alpha);
        return this;
    }

    public AnimatorCompat rotation(float rotation) {
        mAnimator.rotation(rotation);
        return this;
    }

    public AnimatorCompat rotationBy(float value) {
        mAnimator.rotationBy(value);
        return this;
    }

    public AnimatorCompat rotationX(float rotationX) {
        mAnimator.rotationX(rotationX);
        return this;
    }

    public AnimatorCompat rotationXBy(float value) {
        mAnimator.rotationXBy(value);
        return this;
    }

    public AnimatorCompat rotationY(float rotationY) {
        mAnimator.rotationY(rotationY);
        return this;
    }

    public AnimatorCompat rotationYBy(float value) {
        mAnimator.rotationYBy(value);
        return this;
    }

    public AnimatorCompat scaleX(float scaleX) {
        mAnimator.scaleX(scaleX);
        return this;
    }

    public AnimatorCompat scaleY(float scaleY) {
        mAnimator.scaleY(scaleY);
        return this;
    }

    public AnimatorCompat setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public AnimatorCompat setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
        return this;
    }

    public AnimatorCompat setStartDelay(long startDelay) {
        mAnimator.setStartDelay(startDelay);
        return this;
    }

    public AnimatorCompat translationX(float value) {
        mAnimator.translationX(value);
        return this;
    }

    public AnimatorCompat translationY(float value) {
        mAnimator.translationY(value);
        return this;
    }

    /**
     * Unlike the platform end action, the callback receives true when the animation was canceled,
     * and it runs once even though a cancel also reports an end.
     */
    public AnimatorCompat withEndAction(EndAction runnable) {
        prepareListener();
        mListener.mEndAction = runnable;
        return this;
    }

    public AnimatorCompat withLayer() {
        mAnimator.withLayer();
        return this;
    }

    public AnimatorCompat withStartAction(Runnable runnable) {
        mAnimator.withStartAction(runnable);
        return this;
    }

    /**
     * Each call adds a fresh listener; because its start flag is never reset, the action runs only
     * on the first start even if the animator is restarted.
     */
    public static ObjectAnimator withStartAction(ObjectAnimator animator, Runnable runnable) {
        MyAnimationListener listener = new MyAnimationListener();
        listener.mStartAction = runnable;
        animator.addListener(listener);
        return animator;
    }

    public static ObjectAnimator withEndAction(ObjectAnimator animator, EndAction runnable) {
        MyAnimationListener listener = new MyAnimationListener();
        listener.mEndAction = runnable;
        animator.addListener(listener);
        return animator;
    }

    /**
     * Fades alpha to 1 for VISIBLE and to 0 for any other value, or applies the visibility at once
     * when no fade is needed. Example: a GONE view at alpha 1 asked for VISIBLE gets alpha 0,
     * becomes visible and fades to 1 over 250 ms; a visible view being hidden stays VISIBLE until
     * its fade ends. No start call is needed, since property animations begin on the next frame.
     */
    public static void visibility(final View view, final int visibility) {
        float target = visibility == View.VISIBLE ? 1.0f : 0.0f;
        final int oldVisibility = view.getVisibility();
        float previous = view.getAlpha();

        // A second call for the target already being faded to returns here, so the running fade is
        // not restarted.
        if (isVisibilityAnimationRunning(view, visibility)) {
            return;
        }

        if (view.getWidth() == 0 || view.getHeight() == 0) {
            // view hasn't been measured yet, no animation is required
            view.setVisibility(visibility);
            return;
        }

        if (target == previous) {
            // nothing to do, like setting invisible when already invisible
            if (isVisibilityAnimationRunning(view)) {
                // Canceling notifies the running fade's end action, which may set its own
                // visibility; the setVisibility below runs afterwards and decides the final state.
                view.animate().cancel();
                view.setTag(R.id.amsc_visibility_target, null);
            }
            view.setVisibility(visibility);
            return;
        }

        if (visibility == View.VISIBLE) {
            // Alpha is reset to 0 only for a hidden view; a view still visible in the middle of a
            // fade-out resumes from its current alpha, for example from 0.4 up to 1.
            if (oldVisibility != View.VISIBLE) {
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
            }

            view.setTag(R.id.amsc_visibility_target, visibility);
            AnimatorCompat.from(view).withLayer().setDuration(VISIBILITY_DURATION).alpha(
                    target).withEndAction(new EndAction() {
                @Override
                public void run(boolean canceled) {
                    view.setTag(R.id.amsc_visibility_target, null);
                }
            });
        } else {
            if (oldVisibility == View.VISIBLE) {
                view.setTag(R.id.amsc_visibility_target, visibility);
                AnimatorCompat.from(view).withLayer().setDuration(VISIBILITY_DURATION).alpha(target).withEndAction(
                        new EndAction() {
                            @Override
                            public void run(boolean canceled) {
                                view.setTag(R.id.amsc_visibility_target, null);
                                // Runs even when canceled, so an interrupted fade-out still
                                // applies the requested visibility.
                                view.setVisibility(visibility);
                            }
                        });
            } else {
                // don't animate
                view.setAlpha(target);
                view.setVisibility(visibility);
            }
        }
    }

    public interface EndAction {
        void run(boolean canceled);
    }


    public static class MyAnimationListener extends AnimatorListenerAdapter {

        private Runnable mStartAction;
        private EndAction mEndAction;

        /**
         * Animator.cancel reports onAnimationCancel and then onAnimationEnd; end runs the action
         * for whichever comes first, so a canceled animation calls it once with true.
         */
        private boolean mStartCalled;
        private boolean mEndCalled;

        private MyAnimationListener() {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (!mStartCalled) {
                mStartCalled = true;
                if (mStartAction != null) {
                    mStartAction.run();
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            end(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            end(true);
        }

        private void end(boolean canceled) {
            if (!mEndCalled) {
                mEndCalled = true;
                if (mEndAction != null) {
                    mEndAction.run(canceled);
                }
            }
        }
    }
}
