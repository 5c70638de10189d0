/*
 * Lays out a user's public notes page as rows: an optional header row when mBlogUser is set, one
 * row per note, and a bottom row whenever at least one note exists. A row position maps to a list
 * index by subtracting one when the header is present, and getItemViewType, getGuidByPosition and
 * onBindViewHolder all rely on that mapping. The callback given to the superclass constructor
 * records a show event for each note it reports, and it tags clipper-type notes with extra
 * dimensions. Tapping a note opens its detail screen. The Runnable handed to each note holder
 * confirms an unpublish, then removes the note and lowers the header's publish count.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.ProxyItemClickListener;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicNoteAdapter extends NoteAdapterWithDisplayCompletelyTracer {
    /**
     * Holds only notes. The header and bottom rows are derived from mBlogUser and from whether
     * this list is empty.
     */
    public List<NoteFeedsItem> mNoteFeedsItems = new ArrayList<>();
    /**
     * Row kinds returned by getItemViewType and used to pick a layout in onCreateViewHolder.
     */
    public static final int TYPE_CARD_HEADER = 0;
    public static final int TYPE_CARD_PUBLIC_NOTE = 1;
    public static final int TYPE_CARD_BTM_DESC = 2;
    /**
     * When this is non-null it adds row 0 and shifts every note row down by one.
     */
    public BlogUser mBlogUser;
    /**
     * Shown by the bottom row. setHasMore rebinds only the last row.
     */
    public boolean mHasMore;
    public boolean mIsViewHisOwnPage;
    public HomePageHeaderHolder.IProxyClickListener mProxyClickListener;
    /**
     * The header is told the page is empty only when there are no notes and this flag is false.
     */
    public boolean mIsRequestFailed;

    public PublicNoteAdapter(LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager, new INoteListItemDisplayCompleteCallback() {
            @Override
            public void onNoteListItemDisplayCompletely(NoteFeedsItem noteFeedsItem) {
                // Clipper-type notes are tracked with the note id as a dimension plus article type
                // and source. Every other note goes through the share helper with its guid.
                if (noteFeedsItem.isWechatClipperType()) {
                    HashMap<GoogleAnalyticsDimension, String> dimensionStringHashMap = new HashMap<>();
                    dimensionStringHashMap.put(GoogleAnalyticsDimension.NOTE_ID, noteFeedsItem.noteGuid);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("articletype", "clipper");
                    map.put("articlefrom", "weixin");
                    GATracker.trackEventWithCustomDimensions("discover", "homepage", "show_note", dimensionStringHashMap, map);
                } else {
                    ShareDialogFragment.trackNoteIdAndPublishTime("discover", "homepage", "show_note", noteFeedsItem.noteGuid);
                }
            }
        });
        mIsRequestFailed = false;
    }

    public void add(List<NoteFeedsItem> noteFeedsItems) {
        mNoteFeedsItems.addAll(noteFeedsItems);
        // The start row is computed after the add. Example: with a header and 3 notes, adding 2
        // gives 7 rows and a start of 7 - 1 - 2 = 4, so rows 4 and 5 are the new notes.
        notifyItemRangeInserted(getItemCount() - 1 - noteFeedsItems.size(), noteFeedsItems.size());
    }

    public void clear() {
        // The removed count covers the notes plus the bottom row, for example 3 notes remove 4
        // rows, starting after the header row when there is one. The header row stays.
        int oldSize = mNoteFeedsItems.size() == 0 ? 0 : mNoteFeedsItems.size() + 1;
        mNoteFeedsItems.clear();
        notifyItemRangeRemoved(mBlogUser != null ? 1 : 0, oldSize);
    }

    /**
     * Returns the note at an adapter row, or null for header and bottom rows and for positions
     * that fail the bounds check. The header offset is subtracted only after the checks pass.
     */
    public NoteFeedsItem getGuidByPosition(int position) {
        if (getItemViewType(position) == TYPE_CARD_PUBLIC_NOTE && position >= 0 && mNoteFeedsItems.size() - 1 >= position) {
            int pos = 0;
            if (mBlogUser != null) {
                pos++;
            }
            return mNoteFeedsItems.get(position - pos);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // Examples: 0 notes and no header give 0 rows. A header with 0 notes gives 1 row, the
        // header alone, because the bottom row needs at least one note.
        int total = mNoteFeedsItems.size() == 0 ? 0 : mNoteFeedsItems.size() + 1; //bottom desc item
        total = mBlogUser != null ? total + 1 : total; //header view item
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header when mBlogUser is set, the last row is the bottom row, and every
        // other row is a note.
        // Example: a header with 5 notes gives 7 rows, and rows 1 to 5 are notes.
        if (position == 0 && mBlogUser != null) {
            return TYPE_CARD_HEADER;
        }
        // With a header and no notes the count is 1, and row 0 has already returned the header, so
        // a bottom row never appears without notes.
        if (position == getItemCount() - 1) {
            return TYPE_CARD_BTM_DESC;
        } else {
            return TYPE_CARD_PUBLIC_NOTE;
        }
    }

    @Override
    public NoteFeedsItem getTraceInfoByPos(int pos) {
        return getGuidByPosition(pos);
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public boolean isNoteFeedSizeEmpty() {
        return mNoteFeedsItems.isEmpty();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CARD_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_header,
                    parent, false);
            HomePageHeaderHolder holder = new HomePageHeaderHolder(view);
            // The listener is copied into the header when the header is created, so
            // setProxyClickListener only reaches headers created afterwards.
            holder.setProxyClickListener(mProxyClickListener);
            return holder;
        } else if (viewType == TYPE_CARD_PUBLIC_NOTE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item,
                    parent, false);
            PublicNoteViewHolder holder = new PublicNoteViewHolder(view);
            holder.setHideAvatarAndNickName();
            return holder;
        } else if (viewType == TYPE_CARD_BTM_DESC){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_btm_desc,
                    parent, false);
            return new NoteFeedsBtmDescHolder(view);
        } else {
            // An unknown view type produces a null holder.
            return null;
        }
    }

    @Override
    public int targetViewType() {
        return TYPE_CARD_PUBLIC_NOTE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!mIsScrolled) {
            // The position passed is the adapter row minus one, which equals the note index when
            // the header row is present.
            traceNoteView(position - 1, true);
        }

        if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder publicNoteViewHolder = (PublicNoteViewHolder) holder;
            // Converts the row to a note index by removing the header offset.
            NoteFeedsItem noteFeedsItem = mNoteFeedsItems.get(mBlogUser != null ? position - 1 : position);
            // A new listener is made on every bind and captures the bound note, so a recycled
            // holder always acts on its current note.
            publicNoteViewHolder.setProxyItemClickListener(new ProxyItemClickListener() {
                @Override
                public void onItemClick(View v, String noteGuid) {
                    // Clipper notes open by guid plus their source URL, other notes open by guid
                    // alone, and both mark the home page as the origin.
                    if (noteFeedsItem.isWechatClipperType()) {
                        v.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteFeedsDetailIntentByClipperUrl(v.getContext(), noteGuid, noteFeedsItem.clipperSourceUrl, EverHubNoteDetailWebActivity.FROM_HOMEPAGE));
                        GATracker.trackEvent("discover", "homepage", "click_note", "note_id=" + noteGuid + ",articletype=clipper,articlefrom=weixin");
                    } else {
                        v.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteFeedsDetailIntentByGuid(v.getContext(), noteGuid, EverHubNoteDetailWebActivity.FROM_HOMEPAGE));
                        GATracker.trackEvent("discover", "homepage", "click_note", "note_id=" + noteGuid );
                    }
                }

                @Override
                public void onDiscoveryCategoryCLick(View v, int categoryId, String categoryName) {
                    EverHubNoteAggregationActivity.launcher(v.getContext(), categoryId, categoryName);
                    GATracker.trackEvent("discover", "shitang", "click_notecategory", "categoryId=" + categoryId + ",categoryName=" + categoryName);
                }
            });
            // The Runnable is the unpublish action. It is handed over together with
            // mIsViewHisOwnPage, and it asks for confirmation before changing anything.
            publicNoteViewHolder.onBindViewHolder(noteFeedsItem, mIsViewHisOwnPage, new Runnable(){

                @Override
                public void run() {
                    new ENAlertDialogBuilder(publicNoteViewHolder.itemView.getContext())
                            .setMessage(R.string.unpublish_confirm_dialog_title)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtils.showToast(R.string.unpublish_suc_toast);
                                    // Removal is by object, then the whole list is refreshed
                                    // because every later row moves up. The header's publish count
                                    // is lowered to match when mBlogUser is set.
                                    mNoteFeedsItems.remove(noteFeedsItem);
                                    if (mBlogUser != null) {
                                        mBlogUser.publishCounter--;
                                    }
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling calls restore on the holder's swipe view before
                                    // dismissing the dialog, and leaves the list unchanged.
                                    publicNoteViewHolder.swipeView.restore();
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).onBindViewHolder(mHasMore);
        } else if (holder instanceof HomePageHeaderHolder) {
            ((HomePageHeaderHolder) holder).onBindViewHolder(mIsViewHisOwnPage, mBlogUser, isNoteFeedSizeEmpty() && !mIsRequestFailed);
        }
    }

    /**
     * Replaces all notes and refreshes every row. The header info is kept.
     */
    public void set(List<NoteFeedsItem> noteFeedsItems) {
        mNoteFeedsItems.clear();
        mNoteFeedsItems.addAll(noteFeedsItems);
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        // The last row is the bottom row when notes exist. With a header and no notes it is the
        // header row.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setHeaderInfoAndRefresh(BlogUser blogUser) {
        // Adding or removing the header shifts every row's position, so the whole list is
        // refreshed.
        mBlogUser = blogUser;
        notifyDataSetChanged();
    }

    public void setIsViewHisOwnPage(boolean isViewHisOwnPage) {
        // Nothing is refreshed here. The value applies on the next bind.
        mIsViewHisOwnPage = isViewHisOwnPage;
    }

    public void setProxyClickListener(HomePageHeaderHolder.IProxyClickListener proxyClickListener) {
        mProxyClickListener = proxyClickListener;
    }

    public void setRequestFailed(boolean success) {
        // The argument is stored as the failed flag, so passing true marks the request as failed
        // for the header's empty check.
        mIsRequestFailed = success;
    }
}
