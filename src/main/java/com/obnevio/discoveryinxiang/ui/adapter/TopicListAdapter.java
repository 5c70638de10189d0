/*
 * Lays out a vertical topic list as one optional header row, then one row per NoteFeedsItem, then
 * one footer row that always comes last. Both getItemViewType and onBindViewHolder shift positions
 * by headerSize(), so the header's presence offsets every note index by one. The note list, header
 * info, page type and hasMore flag are held as adapter state; callers fill them through the
 * setters and addEverhubTopicRecommendInfos. Clicking a note opens a detail screen, and each click
 * or first show is tracked with event labels chosen by mPageType.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;
import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.TopicHeaderInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.ProxyItemClickListener;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.discoveryinxiang.ui.item.TopicHeaderHolder;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter {

    public static final int CARD_TYPE_BANNER = 0;
    public static final int CARD_TYPE_NORMAL_ITEM = 1;
    public static final int CARD_TYPE_BTM_DESC = 2;

    /**
     * Holds the note rows in display order; row index equals list index plus headerSize().
     */
    public List<NoteFeedsItem> mEverhubTopicRecommendInfos = new ArrayList<>();
    public TopicHeaderInfo mTopicHeaderInfo;
    /**
     * Selects the tracking labels: 0 sends "theme" events, 1 sends "tag_special" events, and any
     * other value sends none.
     */
    public int mPageType = 0;
    /**
     * Read by the footer row; setHasMore refreshes only that row.
     */
    public boolean mHasMore;

    /**
     * Appends to the current list, so repeated pages accumulate; a null list is ignored, and this
     * method sends no change notification.
     */
    public void addEverhubTopicRecommendInfos(List<NoteFeedsItem> dataList) {
        if (dataList == null) {
            return;
        }
        mEverhubTopicRecommendInfos.addAll(dataList);
    }

    @Override
    public int getItemCount() {
        // The trailing +1 is the footer row, so an empty list still has at least one row; with a
        // header and 3 notes the count is 1 + 3 + 1 = 5.
        return headerSize() + mEverhubTopicRecommendInfos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header, headerSize() - 1 is -1, which no position matches, so no banner row is
        // produced; with a header, only position 0 is the banner.
        if (position == (headerSize() - 1)) {
            return CARD_TYPE_BANNER;
        } else if (position < headerSize() + mEverhubTopicRecommendInfos.size()) {
            return CARD_TYPE_NORMAL_ITEM;
        } else {
            return CARD_TYPE_BTM_DESC;
        }
    }

    public int getRecommendInfoSize() {
        // Null-checked because the field is public and can be reassigned.
        return mEverhubTopicRecommendInfos == null ? 0 : mEverhubTopicRecommendInfos.size();
    }

    public boolean hasTopicHeaderInfoSet() {
        return mTopicHeaderInfo != null;
    }

    public final int headerSize() {
        // Returns 1 or 0, the count of header rows before the notes.
        return mTopicHeaderInfo == null ? 0 : 1;
    }

    public boolean isRecommendInfoEmpty() {
        return mEverhubTopicRecommendInfos == null || mEverhubTopicRecommendInfos.size() == 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class, fixed by onCreateViewHolder from the view type, decides which branch
        // binds it; the header branch runs only when a header is set, because only then does a
        // banner row exist.
        if (holder instanceof TopicHeaderHolder) {
            TopicHeaderHolder topicHeaderHolder = (TopicHeaderHolder) holder;
            if (TextUtils.isEmpty(mTopicHeaderInfo.url)) {
                topicHeaderHolder.mSingleImage.setVisibility(View.GONE);
            } else {
                topicHeaderHolder.mSingleImage.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                // Corners are rounded by 8 dp converted to pixels for this view's display density.
                options.transforms(new RoundedCorners(UIUtils.dip2px(8,
                        topicHeaderHolder.mSingleImage.getContext())));
                Glide.with(topicHeaderHolder.mSingleImage.getContext())
                        .load(mTopicHeaderInfo.url)
                        .apply(options)
                        .into(topicHeaderHolder.mSingleImage);
            }
            if (TextUtils.isEmpty(mTopicHeaderInfo.desc)) {
                topicHeaderHolder.mDesc.setVisibility(View.GONE);
            } else {
                topicHeaderHolder.mDesc.setVisibility(View.VISIBLE);
                topicHeaderHolder.mDesc.setText(mTopicHeaderInfo.desc);
            }
        } else if (holder instanceof PublicNoteViewHolder) {
            final PublicNoteViewHolder publicNoteViewHolder = (PublicNoteViewHolder) holder;
            // Subtracting headerSize() turns the adapter position into a list index, e.g. position
            // 1 with a header reads item 0.
            final NoteFeedsItem noteFeedsItem = mEverhubTopicRecommendInfos.get(position - headerSize());
            publicNoteViewHolder.onBindViewHolder(noteFeedsItem, false);
            publicNoteViewHolder.setProxyItemClickListener(new ProxyItemClickListener() {
                @Override public void onItemClick(View view, String noteId) {
                    // Clipper notes open by their source URL; all other notes open by guid.
                    if (noteFeedsItem.isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity
                                .createNoteFeedsDetailIntentByClipperUrl(publicNoteViewHolder.itemView.getContext(), noteId,
                                        noteFeedsItem.clipperSourceUrl, 5));
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity
                                .createNoteFeedsDetailIntentByGuid(publicNoteViewHolder.itemView.getContext(),
                                        noteFeedsItem.noteGuid, 5));
                    }
                    if (mPageType == 0) {
                        HashMap<GoogleAnalyticsDimension, String> map = new HashMap<>();
                        map.put(GoogleAnalyticsDimension.NOTE_ID, noteFeedsItem.noteGuid);
                        GATracker.trackEventWithCustomDimensions("discover", "theme", "click_note", map);
                    } else if (mPageType == 1) {
                        HashMap<String, String> map = new HashMap<>();
                        if (noteFeedsItem.isWechatClipperType()) {
                            map.put("articletype", "clipper");
                            map.put("articlefrom", "weixin");
                        }
                        // Uses the header description as the tag name, so this branch reads
                        // mTopicHeaderInfo.
                        map.put("tag_name", mTopicHeaderInfo.desc);
                        map.put("noteid", noteFeedsItem.noteGuid);
                        GATracker.trackEventWithCustomDimensions("discover", "tag_special", "click_note", null, map);
                    }
                }

                @Override
                public void onDiscoveryCategoryCLick(View view, int category, String typeName) {
                    EverHubNoteAggregationActivity.launcher(view.getContext(), category, typeName);
                }
            });
            // The hadTrack flag lives on the item itself, so "show_note" is sent once per item
            // even when the row is rebound after scrolling.
            if (mPageType == 0 && !noteFeedsItem.hadTrack) {
                HashMap<GoogleAnalyticsDimension, String> map = new HashMap<>();
                map.put(GoogleAnalyticsDimension.NOTE_ID, noteFeedsItem.noteGuid);
                GATracker.trackEventWithCustomDimensions("discover", "theme", "show_note", map);
                noteFeedsItem.hadTrack = true;
            }
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            NoteFeedsBtmDescHolder noteFeedsBtmDescHolder = (NoteFeedsBtmDescHolder)holder;
            noteFeedsBtmDescHolder.onBindViewHolder(mHasMore);
        }
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Each view type maps to its own layout and holder class; a value matching none of the
        // three leaves vh null.
        if (viewType == CARD_TYPE_BANNER) {
            vh = new TopicHeaderHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_header_layout, parent, false));
        } else if (viewType == CARD_TYPE_NORMAL_ITEM) {
            PublicNoteViewHolder receiveNoteViewHolder = new PublicNoteViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item, parent, false));
            // Note rows in this list hide the recommendation and the author avatar and name.
            receiveNoteViewHolder.setAlwaysHideRecommend();
            receiveNoteViewHolder.setHideAvatarAndNickName();
            vh = receiveNoteViewHolder;
        } else if (viewType == CARD_TYPE_BTM_DESC) {
            NoteFeedsBtmDescHolder noteFeedsCardHolder = new NoteFeedsBtmDescHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_btm_desc, parent, false));
            vh = noteFeedsCardHolder;
        }
        return vh;
    }

    /**
     * Updates the first note whose guid matches, then refreshes only that row, offset by
     * headerSize(); a countType other than "liked" or "saved" changes no counter but still
     * refreshes the row.
     */
    public void refreshCounts(String guid, String countType, int count) {
        int removePosition = -1;
        for (int i = 0; i < mEverhubTopicRecommendInfos.size(); i++) {
            if (mEverhubTopicRecommendInfos.get(i).noteGuid.equals(guid)) {
                removePosition = i;
                NoteFeedsItem everhubTopicRecommendInfo = mEverhubTopicRecommendInfos.get(removePosition);
                if (countType.equals("liked")) {
                    everhubTopicRecommendInfo.likedCounter = count;
                } else if (countType.equals("saved")) {
                    everhubTopicRecommendInfo.savedCounter = count;
                }
                notifyItemChanged(headerSize() + removePosition);
                break;
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        // The footer is always the last row, so getItemCount() - 1 is its position.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Setting or clearing the header changes headerSize() and shifts every row by one; this method
     * sends no change notification itself.
     */
    public void setTopicHeaderInfo(TopicHeaderInfo topicHeaderInfo) {
        mTopicHeaderInfo = topicHeaderInfo;
    }

    public void setPageType(int type) {
        this.mPageType = type;
    }
}
