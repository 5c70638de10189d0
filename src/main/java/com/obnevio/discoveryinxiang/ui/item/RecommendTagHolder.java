/*
 * Holds the icon and tag text views of one recommended-tag row in a RecyclerView, found by id once
 * in the constructor so each bind can reuse them.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.everconnection.R;

public class RecommendTagHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView tag;

    public RecommendTagHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.tag_logo);
        tag = itemView.findViewById(R.id.tag);
    }
}
