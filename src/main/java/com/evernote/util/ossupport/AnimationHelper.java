/*
 * Holds a null-tolerant helper that cancels a view animation, so callers need no null check of
 * their own.
 */
package com.evernote.util.ossupport;

import android.view.animation.Animation;

/**
 * Animation helpers.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    /**
     * Cancels an animation (null is ignored).
     */
    public static void cancelAnimation(Animation animation) {
        if (animation != null) {
            animation.cancel();
        }
    }
}
