/*
 * Names the two split test groups, each carrying the group name string returned by getGroupName.
 */
package com.evernote.android.collect.app;

public enum CollectSplitTestGroup {
  A_CONTROL("A_Control"),
  B_COLLECT("B_Collect");

  private final String mGroupName;

  CollectSplitTestGroup(String groupName) {
    mGroupName = groupName;
  }

  public String getGroupName() {
    return mGroupName;
  }
}
