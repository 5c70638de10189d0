/*
 * Shows a strip of at most 21 tag rows: a fixed recommendation entry at position 0, followed by at
 * most TAG_MAX_COUNT tags taken from a PopTagList. addData rebuilds the list. The row kind depends
 * only on position, so row 0 always uses the recommendation layout and later rows use the common
 * layout with an icon loaded through Glide. Tapping either kind opens a topic screen and records a
 * click event carrying the tag's name.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evernote.Evernote;
import com.evernote.client.tracker.GATracker;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.item.RecommendTagHolder;
import com.obnevio.discoveryinxiang.ui.item.TagHolder;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter {

    public static final int TYPE_REC = 0;
    public static final int TYPE_COMMON = 1;
    /**
     * Caps how many hot tags are copied, not counting the recommendation entry.
     */
    public final int TAG_MAX_COUNT = 20;
    /**
     * After addData, index 0 is always the recommendation entry, which has only its name set.
     */
    public List<TagInfo> tagInfos;

    public TagsAdapter() {
        tagInfos = new ArrayList<>();
    }

    public void addData(PopTagList popTagList) {
        // A null input or a null tag list leaves the current tags untouched. addData never
        // notifies, so the caller must refresh the RecyclerView.
        if (popTagList == null || popTagList.hotTagDetail == null) {
            return;
        }
        tagInfos.clear();
        //默认推荐
        TagInfo rec = new TagInfo();
        // The entry's name comes from a string resource read through the application context.
        rec.name = Evernote.getEvernoteApplicationContext().getResources().getString(R.string.everhub_tag_rec);
        tagInfos.add(rec);

        //常规tag
        if (popTagList.hotTagDetail.size() < TAG_MAX_COUNT) {
            tagInfos.addAll(popTagList.hotTagDetail);
        } else {
            tagInfos.addAll(popTagList.hotTagDetail.subList(0, TAG_MAX_COUNT));
        }
    }

    @Override
    public int getItemCount() {
        return tagInfos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_REC) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.everhub_rec_tag_item_layout, null, false);
            return new RecommendTagHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.everhub_tag_item_layout, null, false);
            return new TagHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TagInfo tagInfo = tagInfos.get(position);
        // The recommendation row ignores icon and text binding and opens the recommendation page.
        // Its click event reports the entry's resource-based name.
        if (getItemViewType(position) == TYPE_REC) {
            RecommendTagHolder recHolder = (RecommendTagHolder) holder;
            recHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EverhubTopicListActivity.startEverhubRecPage(v.getContext());
                    HashMap<String, String> customMap = new HashMap<>();
                    customMap.put("tag_name", tagInfo.name);
                    GATracker.trackEventWithCustomDimensions("discover", "shitang_tag", "click_home_top_tag", null, customMap);
                }
            });
        } else if (getItemViewType(position) == TYPE_COMMON) {
            TagHolder commonHolder = (TagHolder) holder;
            // The icon is loaded again on every bind into the holder's icon view.
            Glide.with(commonHolder.icon).load(tagInfo.iconUrl).into(commonHolder.icon);
            commonHolder.tag.setText(tagInfo.name);
            commonHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EverhubTopicListActivity.startTagListPage(v.getContext(), tagInfo.name);
                    HashMap<String, String> customMap = new HashMap<>();
                    customMap.put("tag_name", tagInfo.name);
                    // Common rows open the tag list for this tag's name and send the same click
                    // event as the recommendation row, differing only in tag_name.
                    GATracker.trackEventWithCustomDimensions("discover", "shitang_tag", "click_home_top_tag", null, customMap);                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind depends only on position, so it matches the list only while index 0 is the
        // recommendation entry.
        if (position == 0) {
            return TYPE_REC;
        } else {
            return TYPE_COMMON;
        }
    }
}
