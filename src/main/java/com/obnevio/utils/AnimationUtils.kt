/*
 * Helpers to load view animations and to clear each given view's animation only when its current
 * animation finishes.
 */
package com.obnevio.utils

import android.content.Context
import android.view.View
import android.view.animation.Animation

object AnimationUtils {

    fun clearAnimation(vararg views: View?) {
        for (view in views) {
            if (view != null) {
                try {
                    // Replaces any existing listener. A view with no running animation makes this
                    // access throw; the exception is caught and printed, so that view is skipped.
                    view.animation.setAnimationListener(object : AnimationEndListener {
                        override fun onAnimationEnd(animation: Animation?) {
                            view.clearAnimation()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    fun loadAnimation(context: Context, id: Int): Animation {
        return android.view.animation.AnimationUtils.loadAnimation(context, id)
    }

    /**
     * Leaves only onAnimationEnd to implement.
     */
    interface AnimationEndListener :
        android.view.animation.Animation.AnimationListener {
        override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}

        override fun onAnimationStart(animation: android.view.animation.Animation?) {}
    }
}
