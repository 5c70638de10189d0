// Stand-in for ExpandableRecyclerView's CheckableChildViewHolder (com.thoughtbot.expandablecheckrecyclerview.viewholders): a child row that toggles its check on click.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder implements View.OnClickListener {

    private OnChildCheckChangedListener listener;
    private Checkable checkable;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void onBindViewHolder(int flatPos, boolean checked) {
        checkable = getCheckable();
        checkable.setChecked(checked);
    }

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

    /** The view whose check state this row shows. */
    public abstract Checkable getCheckable();
}
