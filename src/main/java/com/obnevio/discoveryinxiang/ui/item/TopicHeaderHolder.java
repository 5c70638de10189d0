/*
 * Caches the single image and the topic description text of a topic header row in a RecyclerView,
 * found by id once when the holder is created so later binds can reuse them.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.everconnection.R;

public class TopicHeaderHolder extends RecyclerView.ViewHolder{
    public ImageView mSingleImage;
    public TextView mDesc;

    public TopicHeaderHolder(@NonNull View itemView) {
        super(itemView);
        mSingleImage = (ImageView) itemView.findViewById(R.id.single_img);
        mDesc = (TextView) itemView.findViewById(R.id.topic_desc);
    }
}
