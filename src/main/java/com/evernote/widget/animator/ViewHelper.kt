package com.evernote.widget.animator

import android.view.View

object ViewHelper {

    /**
     * Clear the transformation properties on a View, i.e. set back to
     * default values.
     */
    @JvmStatic
    fun clear(v: View) {
        v.alpha = 1.0f
        v.scaleY = 1.0f
        v.scaleX = 1.0f
        v.translationY = 0f
        v.translationX = 0f
        v.rotation = 0f
        v.rotationY = 0f
        v.rotationX = 0f
        // Centers the pivot, for example 200x100 gives (100, 50). Before measurement both are 0.
        v.pivotY = v.measuredHeight / 2.0f
        v.pivotX = v.measuredWidth / 2.0f
        // Keeps the next animation from inheriting a leftover interpolator or delay.
        v.animate().setInterpolator(null).startDelay = 0
    }
}
