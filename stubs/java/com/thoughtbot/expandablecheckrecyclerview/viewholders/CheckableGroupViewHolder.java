// Stand-in for ExpandableRecyclerView's CheckableGroupViewHolder (com.thoughtbot.expandablecheckrecyclerview.viewholders): a group row that is checked on click and expands through onGroupClick().
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public abstract class CheckableGroupViewHolder extends GroupViewHolder {

    private OnChildCheckChangedListener listener;
    private Checkable checkable;

    public CheckableGroupViewHolder(View itemView) {
        super(itemView);
    }

    public void onBindViewHolder(int flatPos, boolean checked) {
        checkable = getCheckable();
        checkable.setChecked(checked);
    }

    /** A click on the row toggles its check; expanding goes through {@link #onGroupClick()}. */
    @Override
    public void onClick(View v) {
        if (checkable == null) {
            checkable = getCheckable();
        }
        checkable.toggle();
        if (listener != null) {
            listener.onChildCheckChanged(v, checkable.isChecked(), getAdapterPosition());
        }
    }

    public void setOnChildCheckedListener(OnChildCheckChangedListener listener) {
        this.listener = listener;
    }

    public abstract Checkable getCheckable();
}
