/*
 * Lists search results as one note row per SearchResultNoteInfo, followed by a single footer row
 * whose holder shows whether more results can load. addData either replaces the list for the first
 * page or appends a later page, then stores hasMore and rebinds the footer. Clicking a note opens
 * its detail page, by clipper source URL for WeChat clipper notes and by guid otherwise, and
 * records a click event. refreshCount patches like and save counts from an EverhubNoteCountEvent.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.util.Global;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.ProxyItemClickListener;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EverhubSearchResultAdapter extends RecyclerView.Adapter {

    public final static int VIEW_TYPE_ITEM = 0;
    public final static int VIEW_TYPE_FOOTER = 1;

    /**
     * Starts empty, so before the first load the adapter shows only the footer.
     */
    public List<SearchResultNoteInfo> mDataList = new ArrayList<>();
    public boolean mHasMore;

    /**
     * An offset of 0 or less replaces the list with the given list object itself and redraws
     * everything. A positive offset appends: with 20 results, adding 10 inserts positions 20 to 29
     * and moves the footer to 30.
     */
    public void addData(List<SearchResultNoteInfo> dataList, boolean hasMore, int offset) {
        if (offset <= 0) {
            mDataList = dataList;
            notifyDataSetChanged();
        } else {
            mDataList.addAll(dataList);
            notifyItemRangeInserted(mDataList.size() - dataList.size(), dataList.size());
        }
        mHasMore = hasMore;
        // The footer is always the last row, so this rebinds only the footer with the new hasMore.
        notifyItemChanged(getItemCount() - 1);
    }

    public List<SearchResultNoteInfo> getDataList() {
        return mDataList;
    }


    @Override
    public int getItemCount() {
        // One extra row for the footer, present even when there are no results.
        return mDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the list size are notes and the rest is the footer; an empty list makes
        // position 0 the footer.
        return mDataList.size() > 0 && position < mDataList.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_FOOTER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        // There is no header, so the adapter position i is the list index.
        if (holder instanceof PublicNoteViewHolder) {
            ((PublicNoteViewHolder) holder).onBindViewHolder(mDataList.get(i), false);
            ((PublicNoteViewHolder) holder).setProxyItemClickListener(new ProxyItemClickListener() {
                @Override
                public void onItemClick(View v, String guid) {
                    Map<String, String> map = new HashMap<>();
                    // Clipper notes add the article type and source dimensions to the click event.
                    // Both open paths pass FROM_SEARCH.
                    if (mDataList.get(i).isWechatClipperType()){
                        v.getContext().startActivity(EverHubNoteDetailWebActivity
                                .createNoteFeedsDetailIntentByClipperUrl(v.getContext(), guid, mDataList.get(i).clipperSourceUrl, EverHubNoteDetailWebActivity.FROM_SEARCH));
                        // Clipper notes add article type and source dimensions before note_id and
                        // user_id are set.
                        map.put("articletype", "clipper");
                        map.put("articlefrom", "weixin");
                    }else {
                        v.getContext().startActivity(EverHubNoteDetailWebActivity
                                .createNoteFeedsDetailIntentByGuid(v.getContext(), guid, EverHubNoteDetailWebActivity.FROM_SEARCH));
                    }
                    map.put("note_id", guid);
                    map.put("user_id", "" + Global.accountManager().getAccount().info().getUserId());
                    // The event is sent after the detail page has been started, on both paths.
                    GATracker.trackEventWithCustomDimensions("discover", "search_page", "click_note", null, map);
                }

                // Category clicks are ignored in search results.
                @Override
                public void onDiscoveryCategoryCLick(View v, int position, String discoveryCategoryId) {
                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).onBindViewHolder(mHasMore);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item, parent, false);
                PublicNoteViewHolder publicNoteViewHolder = new PublicNoteViewHolder(view);
                viewHolder = publicNoteViewHolder;
                // Note rows are marked as search results and hide the author's avatar and
                // nickname.
                publicNoteViewHolder.setFromEverhubSearchResult().setHideAvatarAndNickName();
                break;
            // The footer type, and any other type, falls through here, so a holder is always
            // returned.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_btm_desc, parent, false);
                viewHolder = new NoteFeedsBtmDescHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * 更新note的点赞数与收藏数
     */
    public void refreshCount(EverhubNoteCountEvent countEvent) {
        // Needs both a note guid and a tag. The tag "saved" updates savedCounter and "liked"
        // updates likedCounter; any other tag changes neither count, but the row is still rebound.
        if (countEvent == null || TextUtils.isEmpty(countEvent.noteGuid) || TextUtils.isEmpty(countEvent.mTag)) {
            return;
        }
        if (mDataList == null || mDataList.size() <= 0) {
            return;
        }
        int size = mDataList.size();
        for (int index = 0; index < size; index++) {
            // Result entries are read as NoteFeedsItem, so they share the counter fields of other
            // note lists.
            NoteFeedsItem note = mDataList.get(index);
            if (note.noteGuid.equals(countEvent.noteGuid)) {
                if (countEvent.mTag.equals("saved")) {
                    note.savedCounter = countEvent.mCount;
                } else if(countEvent.mTag.equals("liked")){
                    note.likedCounter = countEvent.mCount;
                }
                // With no header, the list index is the adapter position to rebind.
                notifyItemChanged(index);
                return;
            }
        }
    }
}
