// Stand-in for ExpandableRecyclerView's OnChildCheckChangedListener (com.thoughtbot.expandablecheckrecyclerview.listeners).
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

public interface OnChildCheckChangedListener {
    void onChildCheckChanged(View view, boolean checked, int flatPos);
}
