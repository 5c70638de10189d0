/*
 * Declares hooks that let a view holder prepare and run its own add and remove animations, with
 * the end reported through the given listener.
 */
package com.evernote.widget.animator

import android.animation.Animator

import androidx.recyclerview.widget.RecyclerView

interface AnimateViewHolder {

    fun preAnimateAddImpl(holder: RecyclerView.ViewHolder)
    fun preAnimateRemoveImpl(holder: RecyclerView.ViewHolder)

    fun animateRemoveImpl(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener)

    fun animateAddImpl(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener)
}
