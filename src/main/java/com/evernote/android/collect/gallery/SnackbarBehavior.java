package com.evernote.android.collect.gallery;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.snackbar.Snackbar;

/**
 * The snackbar behavior which moves the target view when needed.
 */
class SnackbarBehavior extends CoordinatorLayout.Behavior<View> {

	public static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
	public final View mTargetView;
	public final View mShrankView;
	public ObjectAnimator mTranslationAnimator;
	public boolean mEnabled;
	public float mTargetTranslationY;
	public float mTranslationY;

	public SnackbarBehavior(@NonNull View targetView, @Nullable View shrankView) {
		mTargetView = targetView;
		mShrankView = shrankView;
		mEnabled = true;
	}

	@Keep
	public float getTranslationY() {
		return mTargetView.getTranslationY();
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		return dependency instanceof Snackbar.SnackbarLayout;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		if (dependency instanceof Snackbar.SnackbarLayout) {
			updateViewsForSnackbar((Snackbar.SnackbarLayout) dependency, dependency.getTranslationY());
		}
		// Returning false reports the child's size and position as unchanged; only translations
		// and margins are adjusted.
		return false;
	}

	@Override
	public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
		if (dependency instanceof Snackbar.SnackbarLayout) {
			// Passing the snackbar's height as its translation always gives a target of 0, so the
			// view returns to the bottom.
			updateViewsForSnackbar((Snackbar.SnackbarLayout) dependency, dependency.getHeight());
		}
	}

	/**
	 * Enable or disable adjusting the view. If enabled, the previously targetted height is used.
	 *
	 * @param enabled {@code true} for using adjustments.
	 */
	public void setEnabled(boolean enabled) {
		// Disabling moves the view to 0 but keeps mTargetTranslationY, so re-enabling restores the
		// last snackbar offset.
		if (enabled != mEnabled) {
			mEnabled = enabled;
			if (enabled) {
				updateView(mTargetTranslationY);
			} else {
				updateView(0);
			}
		}
	}

	@Keep
	public void setTranslationY(float translationY) {
		mTargetView.setTranslationY(translationY);

		if (mShrankView != null) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mShrankView.getLayoutParams();
			// The bottom margin mirrors the translation: -144 gives a margin of 144. The layout
			// params must be MarginLayoutParams.
			layoutParams.bottomMargin = (int) -translationY;
			mShrankView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Animates the given view to the given {@code targetTranslationY}.
	 *
	 * @param targetTranslationY The value to animate & update, <= 0
	 */
	public final void updateView(float targetTranslationY) {
		// nothing to do if this target is already set
		if (mTranslationY == targetTranslationY) {
			return;
		}

		// stop current animation
		if (mTranslationAnimator != null && mTranslationAnimator.isRunning()) {
			// Cancelling first leaves the view where the animation stopped, so the next run starts
			// from there.
			mTranslationAnimator.cancel();
		}

		final float currentTranslationY = getTranslationY();
		// For a view 150 high, moves over 50 px animate and shorter ones jump.
		if (Math.abs(currentTranslationY - targetTranslationY) > mTargetView.getHeight() * 0.333f) {
			// only animate if large enough
			if (mTranslationAnimator == null) {
				mTranslationAnimator = ObjectAnimator.ofFloat(
						this, "translationY",
						currentTranslationY, targetTranslationY);
				mTranslationAnimator.setInterpolator(INTERPOLATOR);
				mTranslationAnimator.setDuration(250);
			}
			mTranslationAnimator.setFloatValues(currentTranslationY, targetTranslationY);
			mTranslationAnimator.start();
		} else {
			// good enough to jump to the new value
			setTranslationY(targetTranslationY);
		}

		// Records the requested target rather than the current position, so repeating a target
		// mid-animation is skipped.
		mTranslationY = targetTranslationY;
	}

	/**
	 * Updates the translation of the target view for the given snackbar.
	 *
	 * @param snackbar The snackbar layout.
	 * @param translationY The value to animate & update.
	 */
	public final void updateViewsForSnackbar(Snackbar.SnackbarLayout snackbar, float translationY) {
		// Only a negative translation is of interest, otherwise the view stays anchored to the bottom.
		mTargetTranslationY = Math.min(0, translationY - snackbar.getHeight());
		// A snackbar 144 high at translation 0 gives -144; slid out by 144 it gives 0. The target
		// is kept even while disabled.
		if (mEnabled) {
			updateView(mTargetTranslationY);
		}
	}
}
