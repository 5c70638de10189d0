// Stand-in for ExpandableRecyclerView's ChildViewHolder (com.thoughtbot.expandablerecyclerview.viewholders).
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
