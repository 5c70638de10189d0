package ext.android.view

import android.view.View
import android.view.ViewGroup

/**
 * Iterate through children of this View and executes action specified.
 *
 * @param action lambda executed on every children.
 */
fun View.forEach(action: (View) -> Unit) {
    // A view that is not a ViewGroup has no children, so action never runs.
    if (this is ViewGroup) {
        (0 until childCount)
            .forEach { action(getChildAt(it)) }
    }
}

/**
 * Iterate through children of this View deeply (children of children) and
 * executes action specified.
 *
 * @param action lambda executed on every children.
 */
fun View.forEachDeep(action: (View) -> Unit) {
    if (this is ViewGroup) {
        (0 until childCount)
            .forEach {
                // Pre-order traversal: each child is visited before its own descendants.
                getChildAt(it).apply {
                    action(this)
                    forEachDeep(action)
                }
            }
    }
}

/**
 * indexed version of [forEach].
 *
 * @param action lambda executed on every children.
 */
fun View.forEachIndexed(action: (Int, View) -> Unit) {
    if (this is ViewGroup) {
        (0 until childCount)
            .forEach { action(it, getChildAt(it)) }
    }
}

/**
 * indexed version of [forEachDeep].
 *
 * @param action lambda executed on every children.
 */
fun View.forEachIndexedDeep(action: (Int, View) -> Unit) {
    if (this is ViewGroup) {
        (0 until childCount)
            .forEach {
                getChildAt(it).apply {
                    // The index is the position within the immediate parent, not a global count,
                    // so indices repeat across levels.
                    action(it, this)
                    forEachIndexedDeep(action)
                }
            }
    }
}

/**
 * Property that returns true if this view and all children are enabled.
 * Setting it enables or disables this view and all its children.
 */
var View.isEnabledRecursively: Boolean
    get() {
        if (!isEnabled) return false
        var foundDisabled = false
        // Keeps scanning every descendant even after a disabled one is found.
        forEachDeep { if (!it.isEnabled) foundDisabled = true }
        return !foundDisabled
    }
    set(value) {
        isEnabled = value
        // Setting the property on each child recurses, so every descendant ends up with the same
        // value.
        forEach { it.isEnabledRecursively = value }
    }
