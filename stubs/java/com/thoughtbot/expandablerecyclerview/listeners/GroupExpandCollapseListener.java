// Stand-in for ExpandableRecyclerView's GroupExpandCollapseListener (com.thoughtbot.expandablerecyclerview.listeners).
package com.thoughtbot.expandablerecyclerview.listeners;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public interface GroupExpandCollapseListener {
    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
