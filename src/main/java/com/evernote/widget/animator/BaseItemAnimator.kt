package com.evernote.widget.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Item animator whose subclasses supply only the add and remove animations (or the view holder
 * does, when it is an [AnimateViewHolder]). Pending removals run first, then moves, then
 * additions, each phase after the previous one's duration. Changes are not animated.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {

    private var interpolator: Interpolator? = null

    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<MoveInfo>()

    private val removeAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val addAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val moveAnimations = ArrayList<RecyclerView.ViewHolder>()

    private val movesList = ArrayList<ArrayList<MoveInfo>>()
    private val additionsList = ArrayList<ArrayList<RecyclerView.ViewHolder>>()

    private class MoveInfo(val holder: RecyclerView.ViewHolder, val fromX: Int, val fromY: Int,
                           val toX: Int, val toY: Int)

    init {
        supportsChangeAnimations = false
    }

    fun setInterpolator(value: Interpolator?) {
        interpolator = value
    }

    protected abstract fun animateRemoveImpl(holder: RecyclerView.ViewHolder)

    protected abstract fun animateAddImpl(holder: RecyclerView.ViewHolder)

    protected open fun preAnimateRemoveImpl(holder: RecyclerView.ViewHolder) {}

    protected open fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {}

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        if (holder is AnimateViewHolder) holder.preAnimateRemoveImpl(holder) else preAnimateRemoveImpl(holder)
        pendingRemovals.add(holder)
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        if (holder is AnimateViewHolder) holder.preAnimateAddImpl(holder) else preAnimateAddImpl(holder)
        pendingAdditions.add(holder)
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder.itemView
        val startX = fromX + view.translationX.toInt()
        val startY = fromY + view.translationY.toInt()
        endAnimation(holder)
        val deltaX = toX - startX
        val deltaY = toY - startY
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }
        // The view is already at its new place: put it back where it was, then animate to zero.
        view.translationX = -deltaX.toFloat()
        view.translationY = -deltaY.toFloat()
        pendingMoves.add(MoveInfo(holder, startX, startY, toX, toY))
        return true
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder,
                               fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        if (oldHolder === newHolder) {
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop)
        }
        dispatchChangeFinished(oldHolder, true)
        dispatchChangeFinished(newHolder, false)
        return false
    }

    override fun runPendingAnimations() {
        val removals = pendingRemovals.isNotEmpty()
        val moves = pendingMoves.isNotEmpty()
        val additions = pendingAdditions.isNotEmpty()
        if (!removals && !moves && !additions) return

        for (holder in pendingRemovals) {
            removeAnimations.add(holder)
            if (holder is AnimateViewHolder) {
                holder.animateRemoveImpl(holder, DefaultRemoveAnimatorListener(holder))
            } else {
                animateRemoveImpl(holder)
            }
        }
        pendingRemovals.clear()

        if (moves) {
            val movesToRun = ArrayList(pendingMoves)
            movesList.add(movesToRun)
            pendingMoves.clear()
            val runMoves = Runnable {
                movesToRun.forEach { animateMoveImpl(it.holder) }
                movesList.remove(movesToRun)
                movesToRun.clear()
            }
            if (removals) movesToRun[0].holder.itemView.postOnAnimationDelayed(runMoves, removeDuration) else runMoves.run()
        }

        if (additions) {
            val addsToRun = ArrayList(pendingAdditions)
            additionsList.add(addsToRun)
            pendingAdditions.clear()
            val runAdds = Runnable {
                for (holder in addsToRun) {
                    addAnimations.add(holder)
                    if (holder is AnimateViewHolder) {
                        holder.animateAddImpl(holder, DefaultAddAnimatorListener(holder))
                    } else {
                        animateAddImpl(holder)
                    }
                }
                additionsList.remove(addsToRun)
                addsToRun.clear()
            }
            val delay = (if (removals) removeDuration else 0L) + (if (moves) moveDuration else 0L)
            if (delay > 0) addsToRun[0].itemView.postOnAnimationDelayed(runAdds, delay) else runAdds.run()
        }
    }

    private fun animateMoveImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        moveAnimations.add(holder)
        view.animate().translationX(0f).translationY(0f).setDuration(moveDuration)
            .setInterpolator(interpolator)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    dispatchMoveStarting(holder)
                }

                override fun onAnimationCancel(animation: Animator) {
                    view.translationX = 0f
                    view.translationY = 0f
                }

                override fun onAnimationEnd(animation: Animator) {
                    view.animate().setListener(null)
                    dispatchMoveFinished(holder)
                    moveAnimations.remove(holder)
                    dispatchFinishedWhenDone()
                }
            }).start()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        val view = item.itemView
        view.animate().cancel()
        val moveIterator = pendingMoves.iterator()
        while (moveIterator.hasNext()) {
            if (moveIterator.next().holder === item) {
                view.translationX = 0f
                view.translationY = 0f
                dispatchMoveFinished(item)
                moveIterator.remove()
            }
        }
        if (pendingRemovals.remove(item)) {
            ViewHelper.clear(view)
            dispatchRemoveFinished(item)
        }
        if (pendingAdditions.remove(item)) {
            ViewHelper.clear(view)
            dispatchAddFinished(item)
        }
        for (i in movesList.indices.reversed()) {
            val batch = movesList[i]
            if (batch.removeAll { it.holder === item }) {
                view.translationX = 0f
                view.translationY = 0f
                dispatchMoveFinished(item)
            }
            if (batch.isEmpty()) movesList.removeAt(i)
        }
        for (i in additionsList.indices.reversed()) {
            val batch = additionsList[i]
            if (batch.remove(item)) {
                ViewHelper.clear(view)
                dispatchAddFinished(item)
            }
            if (batch.isEmpty()) additionsList.removeAt(i)
        }
        dispatchFinishedWhenDone()
    }

    override fun endAnimations() {
        for (i in pendingMoves.indices.reversed()) {
            val info = pendingMoves[i]
            info.holder.itemView.translationX = 0f
            info.holder.itemView.translationY = 0f
            dispatchMoveFinished(info.holder)
        }
        pendingMoves.clear()
        for (holder in pendingRemovals) {
            ViewHelper.clear(holder.itemView)
            dispatchRemoveFinished(holder)
        }
        pendingRemovals.clear()
        for (holder in pendingAdditions) {
            ViewHelper.clear(holder.itemView)
            dispatchAddFinished(holder)
        }
        pendingAdditions.clear()
        for (batch in movesList) {
            for (info in batch) {
                info.holder.itemView.translationX = 0f
                info.holder.itemView.translationY = 0f
                dispatchMoveFinished(info.holder)
            }
            batch.clear()
        }
        movesList.clear()
        for (batch in additionsList) {
            for (holder in batch) {
                ViewHelper.clear(holder.itemView)
                dispatchAddFinished(holder)
            }
            batch.clear()
        }
        additionsList.clear()
        // Cancelling makes each running animation's listener dispatch its end.
        (ArrayList(removeAnimations) + ArrayList(addAnimations) + ArrayList(moveAnimations))
            .forEach { it.itemView.animate().cancel() }
        dispatchAnimationsFinished()
    }

    override fun isRunning(): Boolean =
        pendingRemovals.isNotEmpty() || pendingAdditions.isNotEmpty() || pendingMoves.isNotEmpty() ||
            removeAnimations.isNotEmpty() || addAnimations.isNotEmpty() || moveAnimations.isNotEmpty() ||
            movesList.isNotEmpty() || additionsList.isNotEmpty()

    private fun dispatchFinishedWhenDone() {
        if (!isRunning) dispatchAnimationsFinished()
    }

    /**
     * Listener for an add animation: reports its start and end to the recycler view.
     */
    open inner class DefaultAddAnimatorListener(private val viewHolder: RecyclerView.ViewHolder) :
        AnimatorListenerAdapter() {

        override fun onAnimationStart(animator: Animator) {
            dispatchAddStarting(viewHolder)
        }

        override fun onAnimationCancel(animator: Animator) {
            ViewHelper.clear(viewHolder.itemView)
        }

        override fun onAnimationEnd(animator: Animator) {
            ViewHelper.clear(viewHolder.itemView)
            dispatchAddFinished(viewHolder)
            addAnimations.remove(viewHolder)
            dispatchFinishedWhenDone()
        }
    }

    /**
     * Listener for a remove animation: reports its start and end to the recycler view.
     */
    open inner class DefaultRemoveAnimatorListener(private val viewHolder: RecyclerView.ViewHolder) :
        AnimatorListenerAdapter() {

        override fun onAnimationStart(animator: Animator) {
            dispatchRemoveStarting(viewHolder)
        }

        override fun onAnimationCancel(animator: Animator) {
            ViewHelper.clear(viewHolder.itemView)
        }

        override fun onAnimationEnd(animator: Animator) {
            ViewHelper.clear(viewHolder.itemView)
            dispatchRemoveFinished(viewHolder)
            removeAnimations.remove(viewHolder)
            dispatchFinishedWhenDone()
        }
    }
}
