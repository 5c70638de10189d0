/*
 * An ActionMode.Callback that keeps the object reached through this$2.this$1.this$0 in step with
 * an action mode. On creation it stores the mode in mActionMode, hands it to mActivity and calls
 * onActionModeStarted(true). On destruction it nulls both and calls onActionModeStarted(false). It
 * handles no item clicks and never reports a menu change on prepare.
 */
package com.evernote.messaging;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class MessageThreadListFragment$10$1$3 implements ActionMode.Callback {
    public final MessageThreadListFragment$10$1 this$2;

    public MessageThreadListFragment$10$1$3(MessageThreadListFragment$10$1 outer) {
        this.this$2 = outer;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        this.this$2.this$1.this$0.mActionMode = actionMode;
        this.this$2.this$1.this$0.mActivity.setActionMode(actionMode);
        this.this$2.this$1.this$0.onActionModeStarted(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.this$2.this$1.this$0.mActionMode = null;
        this.this$2.this$1.this$0.mActivity.setActionMode(null);
        this.this$2.this$1.this$0.onActionModeStarted(false);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }
}
