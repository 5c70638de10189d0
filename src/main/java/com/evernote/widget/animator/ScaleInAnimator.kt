/*
 * Animates RecyclerView items by scaling and fading them. A removed item shrinks to zero scale and
 * alpha over removeDuration. An added item grows back to full size and opacity over addDuration.
 * The holder-bound Default listeners report when each animation ends.
 */
package com.evernote.widget.animator

import android.view.animation.Interpolator

import androidx.recyclerview.widget.RecyclerView

open class ScaleInAnimator : BaseItemAnimator {
    constructor() : super() {}

    constructor(interpolator: Interpolator) : super() {
        setInterpolator(interpolator)
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        val animate = holder.itemView.animate()
        animate.scaleX(0f)
        animate.scaleY(0f)
        animate.alpha(0f)
        animate.setDuration(removeDuration)
        animate.setInterpolator(animate.interpolator)
        animate.setListener(DefaultRemoveAnimatorListener(holder))
        animate.start()
    }

    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val animate = holder.itemView.animate()
        animate.scaleX(1f)
        animate.scaleY(1f)
        animate.alpha(1f)
        animate.setDuration(addDuration)
        animate.setInterpolator(animate.interpolator)
        animate.setListener(DefaultAddAnimatorListener(holder))
        animate.start()
    }

    /**
     * This must run before animateAddImpl. Without it the item would already be at full scale and
     * the add animation would show no change.
     */
    override fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.scaleX = 0f
        holder.itemView.scaleY = 0f
        holder.itemView.alpha = 0f
    }
}
