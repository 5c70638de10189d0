// Stand-in for ExpandableRecyclerView's ExpandableListPosition (com.thoughtbot.expandablerecyclerview.models): a group or child position.
package com.thoughtbot.expandablerecyclerview.models;

public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    /** Index of the group. */
    public int groupPos;
    /** Index of the child within its group, or -1 for a group row. */
    public int childPos;
    /** Position in the flattened list of visible rows. */
    public int flatListPos;
    /** {@link #CHILD} or {@link #GROUP}. */
    public int type;

    public static ExpandableListPosition obtain(int type, int groupPos, int childPos, int flatListPos) {
        // This stub always allocates a new position, whereas the library takes one from a small
        // pool of recycled positions when it can.
        ExpandableListPosition position = new ExpandableListPosition();
        position.type = type;
        position.groupPos = groupPos;
        position.childPos = childPos;
        position.flatListPos = flatListPos;
        return position;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{groupPos=" + groupPos + ", childPos=" + childPos + ", flatListPos="
                + flatListPos + ", type=" + type + '}';
    }
}
