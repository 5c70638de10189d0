// Stand-in for ExpandableRecyclerView's ExpandCollapseListener (com.thoughtbot.expandablerecyclerview.listeners): rows inserted or removed by a toggle.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface ExpandCollapseListener {
    /** {@code positionStart} is the flat position of the group's first child. */
    void onGroupExpanded(int positionStart, int itemCount);

    void onGroupCollapsed(int positionStart, int itemCount);
}
