/*
 * Lists the notes of one category aggregation, with an optional header image row first and a
 * footer row last that shows whether more notes can load. The header exists only when the model
 * has a non-empty imgUrlMobile, and every mapping between adapter positions and list indexes
 * shifts by one when it does. setData replaces the model, addData appends a page, setHasMore
 * refreshes the footer, and refreshCount patches like or save counts. The callback handed to the
 * base class sends a show_note event; targetViewType and getTraceInfoByPos tell the base class
 * which rows hold notes and which note sits at a position.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.NoteAggregatioHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.ProxyItemClickListener;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.everconnection.R;

import java.util.HashMap;
import java.util.Map;

public class EverHubNoteAggregationAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public final static int VIEW_TYPE_HEADER = 0;
    public final static int VIEW_TYPE_ITEM = 1;
    public final static int VIEW_TYPE_FOOTER = 2;


    /**
     * Current model; it stays null until setData receives a non-empty reply.
     */
    public NoteAggregationModel mData;

    /**
     * Passed to the footer holder on each bind.
     */
    public boolean mHasMore;



    public EverHubNoteAggregationAdapter(LinearLayoutManager layoutManager) {
        super(layoutManager, new INoteListItemDisplayCompleteCallback() {
            @Override
            public void onNoteListItemDisplayCompletely(NoteFeedsItem noteFeedsItem) {
                String discovery = "discover";
                String relativeAction = "topic";
                String occurredAction = "show_note";
                // For example "noteId=abc,userId=42".
                String dynamicParam = "noteId=" + noteFeedsItem.noteGuid + ",userId=" + Global.accountManager().getAccount().info().getUserId();

                ShareDialogFragment.trackNoteIdAndPublishTime(discovery, relativeAction, occurredAction, dynamicParam);

            }

        });
    }

    /**
     * A null or empty reply is ignored, so the previously shown list stays on screen.
     */
    public void setData(NoteAggregationModel data) {

        if (null != data && null != data.categoryNoteSnapshotReply && data.categoryNoteSnapshotReply.size() > 0) {
            mData = data;
            notifyDataSetChanged();
        }

    }

    /**
     * Appends to the current list, so setData must already have stored a model.
     */
    public void addData(NoteAggregationModel data) {
        if (null != data && null != data.categoryNoteSnapshotReply && data.categoryNoteSnapshotReply.size() > 0) {
            mData.categoryNoteSnapshotReply.addAll(data.categoryNoteSnapshotReply);
            int headerViewCount = isHasHeaderView() ? 1 : 0;
            // Example: with a header and 10 notes, adding 5 gives a size of 15, so the insert
            // starts at 1 + 15 - 5 = 11 and covers positions 11 to 15, and the footer moves to 16.
            notifyItemRangeInserted(headerViewCount + mData.categoryNoteSnapshotReply.size() - data.categoryNoteSnapshotReply.size(), data.categoryNoteSnapshotReply.size());
        }
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;

        // The footer is always the last row, so only it is rebound with the new flag.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Maps an adapter position to a note, returning null for the header, the footer or any
     * out-of-range position; with a header, position 3 gives index 2.
     */
    public NoteFeedsItem getGuidByPosition(int position) {
        if (isHasHeaderView()) {
            position -= 1;
        }
        NoteFeedsItem item = null;

        if (null != mData &&
                null != mData.categoryNoteSnapshotReply &&
                position >= 0 &&
                mData.categoryNoteSnapshotReply.size() - 1 >= position) {

            item = mData.categoryNoteSnapshotReply.get(position);
        }


        return item;
    }


    public final boolean isHasHeaderView() {
        return null != mData &&
                !TextUtil.isEmpty(mData.imgUrlMobile);
    }

    @Override
    public int getItemCount() {
        // With no header and no notes the list is empty and not even a footer shows; otherwise the
        // count is notes plus header plus footer, so a header with 10 notes gives 12 rows and a
        // header alone gives 2.
        int listDataCount = null != mData &&
                null != mData.categoryNoteSnapshotReply ?
                mData.categoryNoteSnapshotReply.size() : 0;

        if (!isHasHeaderView() && listDataCount == 0) {
            return 0;
        } else {
            return listDataCount + (isHasHeaderView() ? 1 : 0) + 1;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header when there is one; otherwise it is the first note, or the footer if
        // there are no notes.
        if (position == 0) {
            if (isHasHeaderView()) {
                return VIEW_TYPE_HEADER;
            }

            if (null != mData &&
                    null != mData.categoryNoteSnapshotReply &&
                    mData.categoryNoteSnapshotReply.size() != 0) {
                //if listdata size > 0 , no load more desc view
                return VIEW_TYPE_ITEM;
            } else {
                return VIEW_TYPE_FOOTER;
            }
        }

        // With a header and 10 notes, positions 1 to 10 are notes and 11 is the footer; without a
        // header, 0 to 9 are notes and 10 is the footer.
        if (position > 0 && position < (mData.categoryNoteSnapshotReply.size() + (isHasHeaderView() ? 1 : 0))) {
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_FOOTER;
    }

    /**
     * Tells the base class that only note rows count for display tracing.
     */
    @Override
    public int targetViewType() {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public NoteFeedsItem getTraceInfoByPos(int targetViewPos) {
        // Uses the same header offset as binding, so a traced position resolves to the note
        // actually shown there.
        return getGuidByPosition(targetViewPos);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // While the base-class flag mIsScrolled is false, each bind passes position - 1 to
        // traceNoteView.
        if(!mIsScrolled){
            traceNoteView(position - 1, true);
        }
        if (holder instanceof NoteAggregatioHeaderHolder) {
            String imgUrl = "";
            if (!TextUtil.isEmpty(mData.imgUrlMobile)) {
                imgUrl = mData.imgUrlMobile;
            }
            ((NoteAggregatioHeaderHolder) holder).onBindViewHolder(imgUrl);

        }

        if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder publicNoteViewHolder = (PublicNoteViewHolder) holder;
            // Removes the header offset to get the list index.
            final NoteFeedsItem data = mData.categoryNoteSnapshotReply.get(position - (isHasHeaderView() ? 1 : 0));
            publicNoteViewHolder.onBindViewHolder(data, false);
            // The listener is recreated on every bind, so it always refers to the note now bound
            // to this holder.
            publicNoteViewHolder.setProxyItemClickListener(new ProxyItemClickListener() {
                @Override
                public void onItemClick(View v, String guid) {
                    // WeChat clipper notes open through their source URL and other notes by guid.
                    // Both paths pass FROM_CATEGORY_AGGREGATION.
                    if (data.isWechatClipperType()){
                        v.getContext().startActivity(EverHubNoteDetailWebActivity
                                .createNoteFeedsDetailIntentByClipperUrl(v.getContext(), guid, data.clipperSourceUrl, EverHubNoteDetailWebActivity.FROM_CATEGORY_AGGREGATION));
                    }else {
                        v.getContext().startActivity(EverHubNoteDetailWebActivity
                                .createNoteFeedsDetailIntentByGuid(v.getContext(), guid, EverHubNoteDetailWebActivity.FROM_CATEGORY_AGGREGATION));
                    }
                    // The click event with note and user id is sent after the detail page starts,
                    // on both paths.
                    Map<String, String> map = new HashMap<>();
                    map.put("note_id", guid);
                    map.put("user_id", "" + Global.accountManager().getAccount().info().getUserId());
                    GATracker.trackEventWithCustomDimensions("discover", "topic", "click_note", null, map);
                }

                // Category clicks are ignored in this list.
                @Override
                public void onDiscoveryCategoryCLick(View v, int position, String discoveryCategoryId) {

                }
            });
        }

        if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).onBindViewHolder(mHasMore);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        // Any type other than the three constants returns a null holder; getItemViewType produces
        // only those three.
        switch (viewType) {
            case VIEW_TYPE_HEADER:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_aggregation_header_item, parent, false);
                viewHolder = new NoteAggregatioHeaderHolder(view);
                break;
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item, parent, false);
                PublicNoteViewHolder publicNoteViewHolder = new PublicNoteViewHolder(view);
                // Note rows here never show the recommendation part.
                publicNoteViewHolder.setAlwaysHideRecommend();
                viewHolder = publicNoteViewHolder;
                break;
            case VIEW_TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_btm_desc, parent, false);
                viewHolder = new NoteFeedsBtmDescHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * 更新note的点赞数与收藏数
     */
    public void refreshCount(EverhubNoteCountEvent countEvent) {
        // Needs both a note guid and a tag. The tag "saved" updates savedCounter and "liked"
        // updates likedCounter; any other tag changes neither count, but the matching row is still
        // rebound.
        if (countEvent == null || TextUtils.isEmpty(countEvent.noteGuid) || TextUtils.isEmpty(countEvent.mTag)) {
            return;
        }
        if (mData == null || mData.categoryNoteSnapshotReply == null || mData.categoryNoteSnapshotReply.size() <= 0) {
            return;
        }
        int size = mData.categoryNoteSnapshotReply.size();
        // The search stops at the first note with a matching guid.
        for (int index = 0; index < size; index++) {
            NoteFeedsItem note = mData.categoryNoteSnapshotReply.get(index);
            if (note.noteGuid.equals(countEvent.noteGuid)) {
                if (countEvent.mTag.equals("saved")) {
                    note.savedCounter = countEvent.mCount;
                } else if(countEvent.mTag.equals("liked")){
                    note.likedCounter = countEvent.mCount;
                }
                // Adds the header offset back; with a header, index 4 rebinds adapter position 5.
                notifyItemChanged(index + (isHasHeaderView() ? 1 : 0));
                return;
            }
        }
    }



}
