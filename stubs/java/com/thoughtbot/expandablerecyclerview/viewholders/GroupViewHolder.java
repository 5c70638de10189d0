// Stand-in for ExpandableRecyclerView's GroupViewHolder (com.thoughtbot.expandablerecyclerview.viewholders): a group row that expands or collapses on click.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;

public abstract class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onGroupClick();
    }

    /** Toggles the group, then shows the new state through {@link #expand()} or {@link #collapse()}. */
    public void onGroupClick() {
        if (listener != null) {
            // Here true from the listener means the group expanded, so expand() runs, whereas the
            // library's GroupViewHolder calls collapse() on true because its listener returns true
            // for a collapse.
            if (listener.onGroupClick(getAdapterPosition())) {
                expand();
            } else {
                collapse();
            }
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public void expand() {
    }

    public void collapse() {
    }
}
