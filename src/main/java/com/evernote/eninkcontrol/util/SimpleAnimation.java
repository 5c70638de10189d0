/*
 * An Animation that records its own progress. It sets the given duration and an accelerating
 * interpolator, and registers itself as its own listener. Each frame it stores the interpolated
 * time in _lastInterpolatedTime, so drawing code can read how far it has run. It reports no matrix
 * or bounds change, and drawAnimated and the listener callbacks are empty.
 */
package com.evernote.eninkcontrol.util;

import android.graphics.Canvas;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Simple animation.
 *
 */
public class SimpleAnimation extends Animation implements Animation.AnimationListener {
  public static final String TAG = "SimpleAnimation";
  public float _lastInterpolatedTime;

  public long _duration;
  
  /**
   * Left at 0 when the one-argument constructor is used.
   */
  public int _id;

  public SimpleAnimation(int id, long duration) {
      _duration = duration;
      _id = id;

      setDuration(_duration);
      setInterpolator(new AccelerateInterpolator());

      setAnimationListener(this);
  }

  @Override
  public void applyTransformation(float interpolatedTime, Transformation t) {
      // Recorded before delegating, so it always holds the latest frame's interpolated fraction,
      // which rises slowly at first under AccelerateInterpolator.
      _lastInterpolatedTime = interpolatedTime;
      super.applyTransformation(interpolatedTime, t);
  }

  public SimpleAnimation(long duration) {
      // Delegates with id 0; the duration and listener assignments that follow repeat values the
      // delegated constructor already set.
      this(0, duration);
      _duration = duration;
      setAnimationListener(this);
  }

  public void drawAnimated(Canvas canvas) {

  }
  
  /* (non-Javadoc)
   * @see android.view.animation.Animation#willChangeTransformationMatrix()
   */
  @Override
  public boolean willChangeTransformationMatrix() {
    // Returning false here and in willChangeBounds declares that this animation alters neither the
    // view's matrix nor its bounds.
    return false;
  }

  /* (non-Javadoc)
   * @see android.view.animation.Animation#willChangeBounds()
   */
  @Override
  public boolean willChangeBounds() {
    return false;
  }

  /* (non-Javadoc)
   * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
   */
  @Override
  public void onAnimationEnd(Animation animation) {

  }

  /* (non-Javadoc)
   * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
   */
  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  /* (non-Javadoc)
   * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
   */
  @Override
  public void onAnimationStart(Animation animation) {

  }

}
