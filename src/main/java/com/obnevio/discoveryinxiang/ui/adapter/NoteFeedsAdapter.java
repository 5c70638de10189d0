/*
 * Builds the discovery note feed: a banner row, normal note rows interleaved with card-group rows,
 * and one footer row telling whether more data exists. addData turns each server response into
 * RecyclerInfo entries in recyclerInfoList. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read that list by position, and positions past its end map to the footer.
 * Normal note rows are the traced type, so the base class reports their exposure through the
 * analytics callback given to super. onBindViewHolder feeds positions to that tracing until the
 * list has been scrolled. resetFlags marks the next addData as a fresh load, and refreshCounts
 * patches like and save counters in place.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.util.TabletUtil;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.RecyclerInfo;
import com.obnevio.discoveryinxiang.ui.item.CardGroupHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBannerHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.ProxyItemClickListener;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 信息流-笔记列表
 */
public class NoteFeedsAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    // Banner的类型id
    public static final int CARD_TYPE_BANNER = 0;
    // 普通笔记列表项的类型id
    public static final int CARD_TYPE_NORMAL_ITEM = 1;
    // 笔记列表中卡片的类型id
    public static final int CARD_TYPE_TOPIC_GROUP_ITEM = 2;
    // 列表底部的文字样式item- 告知有没有更多
    public static final int CARD_TYPE_BTM_DESC = 3;

    //服务端下发的数据封装集合
    public List<RecyclerInfo> recyclerInfoList = new ArrayList<>();

    //已经显示过的笔记数量总和
    public int mLastShowIndexSum;

    //服务端告知是否还有更多
    public boolean mHasMore = true;

    //是否是大图模式
    public boolean mIsWebLargeImgMode = false;

    //banner是否已经被添加一次
    public boolean isBannerAdded = false;
    //用来标识一个下拉刷新的新流程, 防止发生重复可能
    public boolean isReset = true;

    /**
     * The callback is created before super runs and so uses only its argument. WeChat clipper
     * notes send a show_note event with the note guid as a custom dimension and clipper/weixin
     * labels. Other notes go through ShareDialogFragment's note-id-and-publish-time tracking.
     */
    public NoteFeedsAdapter(LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager, new INoteListItemDisplayCompleteCallback() {
            @Override
            public void onNoteListItemDisplayCompletely(NoteFeedsItem DiscoveryCardItem) {
                if (DiscoveryCardItem.isWechatClipperType()) {
                    //剪藏类型打点
                    HashMap<GoogleAnalyticsDimension, String> customdimens = new HashMap<>();
                    customdimens.put(GoogleAnalyticsDimension.NOTE_ID, DiscoveryCardItem.noteGuid);
                    HashMap<String, String> labelMap = new HashMap<>();
                    labelMap.put("articletype", "clipper");
                    labelMap.put("articlefrom", "weixin");
                    GATracker.trackEventWithCustomDimensions("discover",
                            "shitang", "show_note",
                            customdimens, labelMap);
                }else {
                    //自己发布类型打点
                    ShareDialogFragment.trackNoteIdAndPublishTime("discover",
                    "shitang", "show_note", DiscoveryCardItem.noteGuid);
                }
            }
        });
    }

    @Override
    public int targetViewType() {
        // Only normal note rows are traced; the base class filters out banner, card-group and
        // footer rows by this type.
        return CARD_TYPE_NORMAL_ITEM;
    }

    /**
     * Appends one response's notes and card groups, or with isNeedHeader inserts them right after
     * the banner. A pending reset clears the list first, and the banner entry is added once per
     * reset even when its list is null.
     */
    public void addData(boolean isNeedHeader, NoteFeedsModel newModel) {
        if (isReset) {
            isReset = false;
            recyclerInfoList.clear();
        }
        if (!isBannerAdded) {
            RecyclerInfo bannerRecyclerInfo = new RecyclerInfo();
            bannerRecyclerInfo.type = CARD_TYPE_BANNER;
            bannerRecyclerInfo.data = newModel.banner;
            recyclerInfoList.add(bannerRecyclerInfo);
            //设置banner仅被添加了一次
            isBannerAdded = true;
        }
        // FirstIndex starts at 1 so header inserts land after the banner at index 0. Incrementing
        // it after each insert keeps the response's own order.
        int curBlogNoteIndex = 0;
        int curCardIndex = 0;
        int FirstIndex = 1;
        //笔记列表
        List<NoteFeedsItem> blogNote = newModel.blogNote;
        //卡片组列表
        List<CardGroupInfo> cardHolder = newModel.cardHolder;

        //每次请求回来的总数， 用该值来控制正确的下面的 while 循环次数，可以控制 笔记 与 卡片穿插的合理性
        int totalCount = (blogNote == null ? 0 : blogNote.size()) +
                (cardHolder == null ? 0 : cardHolder.size());

        // Each pass adds up to EverHubFragment.mCurCardHolderInterval notes, then one card group,
        // and the loop ends when totalCount reaches 0. Example: interval 3 with five notes and two
        // cards gives totalCount 7; pass one adds N N N C (7 to 3), and pass two adds N N C (3 to
        // 0).
        while (totalCount > 0) {
            //控制笔记和卡片件的间隔
            int mCurCardHolderInterval = EverHubFragment.mCurCardHolderInterval;
            //如果卡片的Interval 大于0 则穿插笔记进入
            while (mCurCardHolderInterval-- > 0 && blogNote != null && curBlogNoteIndex < blogNote.size()) {
                // showIndex is 1-based and continues across calls because curBlogNoteIndex is
                // already incremented when it is read. With mLastShowIndexSum 10, the first note
                // of this response gets 11.
                RecyclerInfo recyclerInfo = new RecyclerInfo();
                recyclerInfo.type = CARD_TYPE_NORMAL_ITEM;
                //笔记的话，需要获取一个排名的索引，如果进行了请求更多，那么这个就需要以上一次请求的最大值开始设置
                NoteFeedsItem curNoteBlog = blogNote.get(curBlogNoteIndex++);
                //索引位置也要 在上一流加1而不是0；
                curNoteBlog.showIndex = mLastShowIndexSum + curBlogNoteIndex;
                Log.d("show_showIndex", curNoteBlog.showIndex + "");
                recyclerInfo.data = curNoteBlog;
                //处理头部添加数据的问题
                if (isNeedHeader) {
                    // In header mode each note goes to the next slot after the banner instead of
                    // the end of the list.
                    recyclerInfoList.add(FirstIndex++, recyclerInfo);
                } else {
                    recyclerInfoList.add(recyclerInfo);
                }
                //穿插一个笔记，就要减一
                --totalCount;
            }
            //笔记穿插完以后，则放入一个卡片
            if (cardHolder != null && curCardIndex < cardHolder.size()) {
                RecyclerInfo recyclerInfo = new RecyclerInfo();
                recyclerInfo.type = CARD_TYPE_TOPIC_GROUP_ITEM;
                recyclerInfo.data = cardHolder.get(curCardIndex++);
                //处理头部添加数据的问题
                if (isNeedHeader) {
                    recyclerInfoList.add(FirstIndex++, recyclerInfo);
                } else {
                    recyclerInfoList.add(recyclerInfo);
                }
                //穿插一个卡片，就要减一
                --totalCount;
            }

            //将这次最大值传递给下一次的索引
        }
        // Carries the number of notes placed in this call into the next call's showIndex base;
        // card groups do not advance it.
        mLastShowIndexSum += curBlogNoteIndex;
        // A full refresh is used because header-mode inserts shift rows in the middle of the list.
        notifyDataSetChanged();
    }

    /**
     * 获取banner的个数
     *
     * @return banner的个数， 用以确定获取下一次的id行为
     */
    public int getBannerSize() {
        // Counts the entries of the banner list in row 0. The result is 0 when the list is empty,
        // row 0 is not a banner, or its data is null.
        int cout = 0;
        if (recyclerInfoList.size() > 0 && recyclerInfoList.get(0).type == CARD_TYPE_BANNER) {
            List banner = (List) recyclerInfoList.get(0).data;
            cout = banner == null ? 0 : banner.size();
        }
        return cout;
    }

    /**
     * 通过位置去获取笔记
     *
     * @param clickPosition 笔记的位置
     * @return 笔记信息，该位置不是笔记时为null
     */
    public NoteFeedsItem getGuidByPosition(int clickPosition) {
        // The footer position, equal to the list size, and anything beyond it return null, so
        // traceNoteView skips them. Negatives are not checked here; traceNoteView drops them
        // before calling.
        if (clickPosition >= recyclerInfoList.size()) {
            return null;
        }
        if (recyclerInfoList.get(clickPosition).type == CARD_TYPE_NORMAL_ITEM) {
            return (NoteFeedsItem) recyclerInfoList.get(clickPosition).data;
        }
        return null;
    }

    @Override
    public NoteFeedsItem getTraceInfoByPos(int position) {
        return getGuidByPosition(position);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Any position past the data rows is the footer.
        if (position < recyclerInfoList.size()) {
            viewType = recyclerInfoList.get(position).type;
        } else {
            viewType = CARD_TYPE_BTM_DESC;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The extra footer row exists only when the list is non-empty, so an empty feed shows no
        // rows at all.
        return recyclerInfoList.size() + (recyclerInfoList.size() == 0 ? 0 : 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type other than the four constants leaves viewHolder null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == CARD_TYPE_BANNER) {
            viewHolder =
                    new NoteFeedsBannerHolder(LayoutInflater.from(parent.getContext()).inflate(TabletUtil.isTablet() ? R.layout.note_feeds_banner_item_tablet : R.layout.note_feeds_banner_item, parent, false));
        } else if (viewType == CARD_TYPE_NORMAL_ITEM) {
            PublicNoteViewHolder publicNoteViewHolder = new PublicNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item, parent, false));
            viewHolder = publicNoteViewHolder;
            // Every note holder this adapter creates has its recommendation hidden.
            publicNoteViewHolder.setAlwaysHideRecommend();
        } else if (viewType == CARD_TYPE_TOPIC_GROUP_ITEM) {
            viewHolder = new CardGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_group_layout, parent,
                    false));
        } else if (viewType == CARD_TYPE_BTM_DESC) {
            viewHolder = new NoteFeedsBtmDescHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.note_feeds_btm_desc, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Until setIsScrolled is called, each bind reports the row just before the bound one
        // through the forced path, with no visibility check. Binding row 0 gives -1, which is
        // ignored, and only rows of the traced type produce a report.
        if (!mIsScrolled) {
            //未滑动时，绑定条目即直接打上曝光埋点
            traceNoteView(position - 1, true);
        }
        if (position < recyclerInfoList.size()) {
            Object item = recyclerInfoList.get(position).data;
            if (holder instanceof NoteFeedsBannerHolder) {
                List bannerInfoList = (List) item;
                NoteFeedsBannerHolder itemHolder = (NoteFeedsBannerHolder) holder;
                // A new banner adapter and a new horizontal layout manager are created on every
                // bind of the banner row.
                NoteFeedsBannerAdapter bannerAdapter = new NoteFeedsBannerAdapter();
                if (bannerInfoList != null) {
                    // A banner list with fewer than two entries switches to large-image mode and
                    // hides the indicator. This overwrites the adapter-wide mIsWebLargeImgMode;
                    // when the list is null, the earlier value is passed on instead.
                    if (bannerInfoList.size() < 2) {
                        mIsWebLargeImgMode = true;
                        itemHolder.mFeedsBannerIndicator.setVisibility(View.GONE);
                    } else {
                        mIsWebLargeImgMode = false;
                        itemHolder.mFeedsBannerIndicator.setVisibility(View.VISIBLE);
                    }
                    bannerAdapter.setNoteFeedsBannerInfo(bannerInfoList, mIsWebLargeImgMode);

                    itemHolder.mFeedsBannerIndicator.refresh(bannerInfoList.size(), 0);
                }

                bannerAdapter.setWebLargeImgMode(mIsWebLargeImgMode);
                itemHolder.mNoteFeedsBannerRv.setAdapter(bannerAdapter);
                itemHolder.mNoteFeedsBannerRv.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            } else if (holder instanceof PublicNoteViewHolder) {
                final NoteFeedsItem itemInfo = (NoteFeedsItem) item;
                PublicNoteViewHolder itemHolder = (PublicNoteViewHolder) holder;
                // The listener captures this row's itemInfo, so clicks act on the note bound at
                // this moment; a rebind replaces the listener.
                itemHolder.setProxyItemClickListener(new ProxyItemClickListener() {
                    @Override
                    public void onItemClick(View view, String clickNoteGuid) {
                        HashMap<String, String> labelMap = new HashMap<>();
                        // Clipper notes open the detail page from their source url and get
                        // clipper/weixin labels; other notes open by guid.
                        if (itemInfo.isWechatClipperType()) {
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteFeedsDetailIntentByClipperUrl(view.getContext(), clickNoteGuid, itemInfo.clipperSourceUrl, EverHubNoteDetailWebActivity.FROM_EVER_HUB));
                            labelMap.put("articletype", "clipper");
                            labelMap.put("articlefrom", "weixin");
                        } else {
                            view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteFeedsDetailIntentByGuid(view.getContext(), clickNoteGuid, EverHubNoteDetailWebActivity.FROM_EVER_HUB));
                        }
                        // The click event carries the clicked guid and the note's feed showIndex
                        // set in addData.
                        labelMap.put("note_id", clickNoteGuid);
                        labelMap.put("showIndex", itemInfo.showIndex + "");
                        GATracker.trackEventWithCustomDimensions("discover", "shitang", "click_note", null, labelMap);

                    }

                    @Override
                    public void onDiscoveryCategoryCLick(View view, int position, String discoveryCategoryId) {
                        // Uses the category id and name from the bound item, not the position and
                        // id passed to this callback.
                        EverHubNoteAggregationActivity.launcher(view.getContext(), itemInfo.discoveryCategoryId, itemInfo.discoveryCategory);
                        HashMap<String, String> labelMap = new HashMap<>();
                        labelMap.put("categoryId", itemInfo.discoveryCategoryId + "");
                        labelMap.put("categoryName", itemInfo.discoveryCategory);
                        GATracker.trackEventWithCustomDimensions("discover", "shitang", "click_notecategory", null, labelMap);
                    }
                });
                itemHolder.onBindViewHolder(itemInfo, false);
            } else if (holder instanceof CardGroupHolder) {
                // curPosition is the row's index among rows after the banner; with a banner at 0,
                // a card group at adapter position 4 gets 3.
                int curPosition = 0;
                if (recyclerInfoList.size() > 0 && recyclerInfoList.get(0).type == CARD_TYPE_BANNER) {
                    curPosition = 1;
                }
                curPosition = position - curPosition;
                CardGroupInfo cardGroupInfo = (CardGroupInfo) item;
                if (cardGroupInfo != null) {
                    ((CardGroupHolder) holder).onBindViewHolder(cardGroupInfo, curPosition);
                    HashMap<GoogleAnalyticsDimension, String> customdimens = new HashMap<>();
                    customdimens.put(GoogleAnalyticsDimension.NOTE_ID,
                            String.valueOf(cardGroupInfo.CardHolderId));
                    // Sent on every bind of a card-group row, so a row that is bound again sends
                    // show_cardgroup again.
                    GATracker.trackEventWithCustomDimensions("discover",
                            "shitang", "show_cardgroup",
                            customdimens);
                }
            }
        } else {
            // The footer shows text based on mHasMore.
            if (holder instanceof NoteFeedsBtmDescHolder) {
                ((NoteFeedsBtmDescHolder) holder).onBindViewHolder(mHasMore);
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        // The footer is always the last row, so only it is redrawn.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setWebLargeImgMode(boolean webLargeImgMode) {
        // On the next banner bind this value survives only if that bind finds a null banner list;
        // otherwise it is recomputed from the list size.
        mIsWebLargeImgMode = webLargeImgMode;
    }

    /**
     * 更新指定笔记的点赞或收藏数目
     *
     * @param changedObjId 笔记的guid
     * @param changedGroup "liked" 或 "saved"
     * @param newCount 新的数目
     */
    public void refreshCounts(String changedObjId, String changedGroup, int newCount) {
        // find item
        boolean hit = false;
        // Scans rows in order and stops at the first match, so at most one row is updated and
        // notified.
        int hitPos = 0;
        for (int i = 0; i < recyclerInfoList.size(); i++) {
            final RecyclerInfo itemInfo = recyclerInfoList.get(i);
            if (itemInfo == null) {
                continue;
            } else if (itemInfo.type == CARD_TYPE_NORMAL_ITEM) {
                NoteFeedsItem noteFeedsItem = (NoteFeedsItem) itemInfo.data;
                if (noteFeedsItem.noteGuid.equals(changedObjId)) {
                    // Any changedGroup other than "liked" or "saved" still counts as a hit, so the
                    // row is notified with no counter changed.
                    if (changedGroup.equals("liked")) {
                        noteFeedsItem.likedCounter = newCount;
                    } else if (changedGroup.equals("saved")) {
                        noteFeedsItem.savedCounter = newCount;
                    }
                    hit = true;
                }
            } else if (itemInfo.type == CARD_TYPE_TOPIC_GROUP_ITEM) {
                CardGroupInfo cardGroupInfo = (CardGroupInfo) itemInfo.data;
                if (cardGroupInfo == null) {
                    continue;
                }
                List<EverhubCardItem> card = cardGroupInfo.card;
                if (card == null || card.size() == 0) {
                    continue;
                }
                for (EverhubCardItem everhubCardItem : cardGroupInfo.card) {
                    // Cards are matched by the last "/"-separated segment of their url; for
                    // example, a url ending in "/abc" matches changedObjId "abc".
                    String[] urls = everhubCardItem.url.split("/");
                    if (urls[urls.length - 1].equals(changedObjId)) {
                        if (changedGroup.equals("liked")) {
                            everhubCardItem.likedCounter = newCount;
                        } else if (changedGroup.equals("saved")) {
                            everhubCardItem.savedCounter = newCount;
                        }
                        hit = true;
                        break;
                    }
                }
            }
            if (hit) {
                hitPos = i;
                break;
            }
        }
        if (hit) {
            // Only the matched row is redrawn; when nothing matches, no notification is sent.
            notifyItemChanged(hitPos);
        }
    }

    /**
     * The next addData clears the list and adds the banner again; mLastShowIndexSum is left
     * unchanged here.
     */
    public void resetFlags() {
        isBannerAdded = false;
        isReset = true;
    }
}
