/*
 * Keeps the icon and tag label of one tag row in a RecyclerView, looked up by id once when the
 * holder is created and reused on later binds.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.everconnection.R;

public class TagHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView tag;

    public TagHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.tag_logo);
        tag = itemView.findViewById(R.id.tag);
    }
}
