// Stand-in for ExpandableRecyclerView's ExpandableList (com.thoughtbot.expandablerecyclerview.models): groups plus their expanded flags, seen as one flat list.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        expandedGroupIndexes = new boolean[groups.size()];
    }

    /** Rows a group takes: itself, plus its children while expanded. */
    private int numberOfVisibleItemsInGroup(int group) {
        return expandedGroupIndexes[group] ? groups.get(group).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += numberOfVisibleItemsInGroup(i);
        }
        return count;
    }

    /** The group or child shown at {@code listPos} of the flattened list. */
    public ExpandableListPosition getUnflattenedPosition(int listPos) {
        int remaining = listPos;
        for (int group = 0; group < groups.size(); group++) {
            int groupItemCount = numberOfVisibleItemsInGroup(group);
            if (remaining == 0) {
                return ExpandableListPosition.obtain(ExpandableListPosition.GROUP, group, -1, listPos);
            } else if (remaining < groupItemCount) {
                return ExpandableListPosition.obtain(ExpandableListPosition.CHILD, group, remaining - 1, listPos);
            }
            remaining -= groupItemCount;
        }
        throw new RuntimeException("Unknown state");
    }

    /** The flat position of the row of group {@code groupIndex}. */
    public int getFlattenedGroupIndex(int groupIndex) {
        int runningTotal = 0;
        for (int i = 0; i < groupIndex; i++) {
            runningTotal += numberOfVisibleItemsInGroup(i);
        }
        return runningTotal;
    }

    public int getFlattenedFirstChildIndex(int groupIndex) {
        return getFlattenedGroupIndex(groupIndex) + 1;
    }

    public ExpandableGroup getExpandableGroup(ExpandableListPosition listPosition) {
        return groups.get(listPosition.groupPos);
    }

    public int getExpandableGroupItemCount(ExpandableListPosition listPosition) {
        return groups.get(listPosition.groupPos).getItemCount();
    }
}
