// Stand-in for ExpandableRecyclerView's OnGroupClickListener (com.thoughtbot.expandablerecyclerview.listeners).
package com.thoughtbot.expandablerecyclerview.listeners;

/**
 * Unlike the library, where true means the click collapsed the group, true here means it expanded.
 */
public interface OnGroupClickListener {
    /** Returns true when the click expanded the group, false when it collapsed it. */
    boolean onGroupClick(int flatPos);
}
