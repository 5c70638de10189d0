/*
 * Shows the user's stored WebSocket messages in a RecyclerView and lets the user act on each one.
 * onCreateView builds a ProfileMyMessagePresenter, requests the list, sets up the adapter,
 * registers for RxBus events and clears the badge dot. updateMyMessageList replaces mData and
 * redraws every row. ProfileMyMessagesAdapter picks a row type from each message's data and shows
 * agree/refuse buttons, a status label or a view-detail link to match. Clicks write read or agree
 * state through WebSocketTableUtil, update mData in place, redraw that row, then route by message
 * type.
 */
package com.evernote.sharing.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomePageActivity;
import com.evernote.util.DpUtil;
import com.evernote.util.ThreadUtil;
import com.obnevio.cospace.util.CoSpaceUtil;
import com.obnevio.everconnection.R;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketTableUtil;
import com.obnevio.websocket.service.WebSocketService;
import com.obnevio.websocket.util.WebSocketUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 我的消息列表
 */
public class ProfileMyMessageListFragment extends EvernoteFragment {

    public View mLayout;
    /**
     * Backing list read directly by the adapter and by the click listeners through their bound
     * positions. It is refilled in place by updateMyMessageList, never reassigned after initData.
     */
    public ArrayList<WebSocketReceiveBean> mData;
    public RecyclerView mMyMessageList;
    public ProfileMyMessagesAdapter mAdapter;
    public ProfileMyMessagePresenter mPresenter;
    public boolean mHasMore;
    public int mTotalCount;
    /**
     * Guards the attached/finishing check in showProgress.
     */
    public Object mLock = new Object();

    /**
     * mData is allocated before the list request, so any update that follows has a list to fill.
     * mPresenter must already exist, which onCreateView ensures.
     */
    public final void initData() {
        mData = new ArrayList<>();
        mPresenter.getMyMessageList();
    }

    public void initViews() {
        mMyMessageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider insets of 19 and 17 dp are converted to pixels for the current screen
        // density before they are passed in.
        mMyMessageList.addItemDecoration(new ProfileDividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL,
                R.drawable.simple_line, DpUtil.dip2px(mActivity, 19.0F), DpUtil.dip2px(mActivity, 17.0F)));
        mAdapter = new ProfileMyMessagesAdapter();
        mMyMessageList.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        GATracker.trackEvent("SHARING_NOTE", "My_Message_page", "ShowPage");
        mLayout = inflater.inflate(R.layout.profile_my_message_list_fragment, container, false);
        mMyMessageList = mLayout.findViewById(R.id.profile_my_message_list);
        // Order matters: initData needs the presenter, and the list view lookup needs mLayout
        // inflated.
        mPresenter = new ProfileMyMessagePresenter(this);
        initData();
        initViews();
        // Paired with unregister in onDestroy. Between the two calls, showWebSocketRedDot receives
        // RxBus events.
        RxBus.getInstance().register(this);
        // Opening the list clears the unread badge dot.
        WebSocketService.Companion.resetBadgeRedDot();
        return mLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clear-unread and sync are delegated to the presenter; sync sends the same list request
        // as creation does. The settings item is consumed here with no action.
        if (item.getItemId() == R.id.profile_clear_unread) {
            // clearUnread
            mPresenter.clearUnread();
            return true;
        } else if (item.getItemId() == R.id.profile_message_sync) {
            // sync
            mPresenter.getMyMessageList();
            return true;
        } else if (item.getItemId() == R.id.profile_message_setting) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows are recycled, so each bind branch sets every action view to a known state. Hidden views
     * are also made unfocusable and unclickable so they cannot take input.
     */
    public final void setViewsGoneAndDisable(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
            view.setFocusable(false);
            view.setClickable(false);
        }
    }

    public final void setViewsVisibleAndAble(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
            view.setFocusable(true);
            view.setClickable(true);
        }
    }

    public final void showNote(String guid, String shard) {
        mPresenter.showNote(getAccount(), guid, shard);
    }

    /**
     * Returns without effect when the fragment is detached or its activity is finishing. Otherwise
     * the dialog request is posted through ThreadUtil.runOnMainThread.
     */
    public void showProgress() {
        synchronized (mLock) {
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }
        LOGGER.debug("showProgressDialog(): activity is attached");
        // show progress
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                betterShowDialog(326);
            }
        });
    }

    @RxBusSubscribe
    @Keep
    public void showWebSocketRedDot(WebSocketNotificationEmptyBean bean) {
        try {
            mPresenter.getMyMessageList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input leaves mData empty, so the adapter shows its single empty-state row. The
     * full-list notify redraws every row.
     */
    public void updateMyMessageList(ArrayList<WebSocketReceiveBean> receiveBeans) {
        mData.clear();
        if (receiveBeans != null && receiveBeans.size() != 0) {
            mData.addAll(receiveBeans);
        }
        mAdapter.notifyDataSetChanged();
    }


    public class ProfileMyMessagesAdapter extends RecyclerView.Adapter {

        /**
         * Message types are multiples of DATA_TYPE (12, 121, 122, 14, 15) that differ from
         * FOOTER_TYPE and EMPTY_TYPE. This lets onCreateViewHolder tell the row kind from the type
         * alone.
         */
        public static final int DATA_TYPE = 1;
        public static final int FOOTER_TYPE = 2;
        public static final int EMPTY_TYPE = 3;
        public static final int REQUEST_DATA_TYPE = DATA_TYPE * 12;
        public static final int AGREED_DATA_TYPE = DATA_TYPE * 121;
        public static final int REFUSED_DATA_TYPE = DATA_TYPE * 122;
        public static final int SIMPLE_DATA_TYPE = DATA_TYPE * 14;
        public static final int VIEW_DETAIL_DATA_TYPE = DATA_TYPE * 15;

        /**
         * Formats message times in the device's default locale; one formatter is shared by every
         * row of this adapter.
         */
        public SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        @Override
        public int getItemCount() {
            // A null or empty list still reports one item, the empty-state row. For example, 0
            // messages gives a count of 1 and 5 messages a count of 5.
            return mData == null || mData.size() == 0 ? 1 : mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (mData == null || mData.size() == 0) {
                return EMPTY_TYPE;
            }
            // A position past the last message maps to the footer row.
            if (position > mData.size() - 1) {
                return FOOTER_TYPE;
            } else {
                WebSocketReceiveBean webSocketReceiveBean = mData.get(position);
                // The checks run in order and the first true predicate wins; a message matching
                // none becomes SIMPLE_DATA_TYPE.
                if (webSocketReceiveBean.getData().showOperation()) {
                    return REQUEST_DATA_TYPE;
                } else if (webSocketReceiveBean.getData().showAgreed()) {
                    return AGREED_DATA_TYPE;
                } else if (webSocketReceiveBean.getData().showRefused()) {
                    return REFUSED_DATA_TYPE;
                } else if (webSocketReceiveBean.getData().showViewDetail()) {
                    return VIEW_DETAIL_DATA_TYPE;
                }
                return SIMPLE_DATA_TYPE;
            }
        }

        public final void onBindMessageViewHolder(final MyMessageViewHolder holder, final int position) {
            final WebSocketReceiveBean bean = mData.get(position);
            // 展示content
            final String contentString = bean.getData().getContent();
            // Falls back to the title when the content is empty or is the literal word content.
            if (TextUtils.isEmpty(contentString) || contentString.equals("content")) {
                holder.tvMessage.setText(bean.getData().getTitle());
            } else {
                holder.tvMessage.setText(bean.getData().getContent());
            }
            // The stored time string is parsed as epoch milliseconds. A non-numeric value makes
            // Long.parseLong throw NumberFormatException during bind.
            holder.tvDate.setText(sdfDate.format(new Date(Long.parseLong(bean.getData().getTime()))));
            if (bean.getData().isRead()) {
                // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not
                // shift between read and unread.
                holder.ivUnread.setVisibility(View.INVISIBLE);
            } else {
                holder.ivUnread.setVisibility(View.VISIBLE);
            }
            // 点击条目：标记已读并清除红点
            if (getItemViewType(position) != REQUEST_DATA_TYPE) {
                // Every row except a pending request marks itself read when tapped. The in-memory
                // item and the row update first, then the database write, whose success clears the
                // badge again. For view-detail rows this listener is replaced further down.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GATracker.trackEvent("my", "messages", "click");
                        WebSocketService.Companion.resetBadgeRedDot();
                        mData.get(position).getData().setRead(true);
                        notifyItemChanged(position);
                        WebSocketTableUtil.INSTANCE.updateIsRead(bean.getId(), new WebSocketTableUtil.IWebSocketTableInsertCallback() {
                            @Override
                            public void success() {
                                WebSocketService.Companion.resetBadgeRedDot();
                            }

                            @Override
                            public void failed() {

                            }
                        });
                    }
                });
            }
            // Pending request: only the agree and refuse buttons are shown.
            if (getItemViewType(position) == REQUEST_DATA_TYPE) {
                // 未操作
                setViewsGoneAndDisable(holder.tvRefused, holder.tvViewDetail, holder.tvApproved);
                setViewsVisibleAndAble(holder.tvAgree, holder.tvRefuse);
                // 同意操作
                holder.tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores the tap once the row already shows an approved or refused label.
                        if (holder.tvRefused.getVisibility() == View.VISIBLE || holder.tvApproved.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        WebSocketService.Companion.resetBadgeRedDot();
                        // Writes agree code 1. The in-memory item and the row change only after
                        // the write succeeds. Then types 1, 2 and 4 go to
                        // sendNotificationToWebSocketAgree and any other type goes to the generic
                        // route. A failed write leaves the row unchanged.
                        WebSocketTableUtil.INSTANCE.updateAgreeOrNot(bean.getId(), "1", new WebSocketTableUtil.IWebSocketTableInsertCallback() {
                            @Override
                            public void success() {
                                mData.get(position).getData().setAgree("1");
                                mData.get(position).getData().setRead(true);
                                notifyItemChanged(position);
                                if (bean.getType().equals("1") || bean.getType().equals("2") || bean.getType().equals("4")) {
                                    WebSocketUtils.INSTANCE.sendNotificationToWebSocketAgree(bean);
                                } else {
                                    WebSocketUtils.INSTANCE.handleUnknownWebSocketTypeRoute(getContext(), bean);
                                }
                            }

                            @Override
                            public void failed() {

                            }
                        });
                    }
                });
                // 拒绝操作
                holder.tvRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.tvRefused.getVisibility() == View.VISIBLE || holder.tvApproved.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        WebSocketService.Companion.resetBadgeRedDot();
                        // Same flow as agree, but with refusal code 2 and
                        // sendNotificationToWebSocketRefuse.
                        WebSocketTableUtil.INSTANCE.updateAgreeOrNot(bean.getId(), "2", new WebSocketTableUtil.IWebSocketTableInsertCallback() {
                            @Override
                            public void success() {
                                mData.get(position).getData().setAgree("2");
                                mData.get(position).getData().setRead(true);
                                notifyItemChanged(position);
                                if (bean.getType().equals("1") || bean.getType().equals("2") || bean.getType().equals("4")) {
                                    WebSocketUtils.INSTANCE.sendNotificationToWebSocketRefuse(bean);
                                } else {
                                    WebSocketUtils.INSTANCE.handleUnknownWebSocketTypeRoute(getContext(), bean);
                                }
                            }

                            @Override
                            public void failed() {

                            }
                        });

                    }
                });
            } else if (getItemViewType(position) == AGREED_DATA_TYPE) {
                // 已同意
                setViewsGoneAndDisable(holder.tvRefused, holder.tvViewDetail, holder.tvAgree, holder.tvRefuse);
                // Agreed rows keep only the approved label; refused rows below keep only the
                // refused label.
                setViewsVisibleAndAble(holder.tvApproved);
            } else if (getItemViewType(position) == REFUSED_DATA_TYPE) {
                // 已拒绝
                setViewsGoneAndDisable(holder.tvViewDetail, holder.tvApproved, holder.tvAgree, holder.tvRefuse);
                setViewsVisibleAndAble(holder.tvRefused);
            } else if (getItemViewType(position) == SIMPLE_DATA_TYPE) {
                // 无操作
                setViewsGoneAndDisable(holder.tvRefused, holder.tvViewDetail, holder.tvApproved, holder.tvAgree, holder.tvRefuse);
            } else if (getItemViewType(position) == VIEW_DETAIL_DATA_TYPE) {
                // view detail
                setViewsGoneAndDisable(holder.tvRefused, holder.tvApproved, holder.tvAgree, holder.tvRefuse);
                // View-detail rows open their target from either the link or the whole row, both
                // through updateIsRead.
                setViewsVisibleAndAble(holder.tvViewDetail);
                holder.tvViewDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d("ProfileMyMessageListFragment tvViewDetail");
                        updateIsRead(bean, position);
                    }
                });
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GATracker.trackEvent("my", "messages", "click_details");
                        Logger.d("ProfileMyMessageListFragment container");
                        updateIsRead(bean, position);
                    }
                });

            }

        }

        /**
         * Clears the badge, then marks the message read in the database. Only on success is the
         * row refreshed and the target opened. Types 1 and 10 open the note by guid and shard
         * through the presenter, 2 opens the space by guid, and 4 starts HomePageActivity.
         * Anything else goes to the generic route. A failure only writes a log line.
         */
        public final void updateIsRead(final WebSocketReceiveBean bean, final int position) {
            WebSocketService.Companion.resetBadgeRedDot();
            WebSocketTableUtil.INSTANCE.updateIsRead(bean.getId(), new WebSocketTableUtil.IWebSocketTableInsertCallback() {
                @Override
                public void success() {
                    Logger.i("ProfileMyMessageListFragment success.....");
                    mData.get(position).getData().setRead(true);
                    notifyItemChanged(position);
                    if (bean.getType().equals("1") || bean.getType().equals("10")) {
                        if (bean != null && bean.getData() != null) {
                            String guid = bean.getData().getGuid();
                            String shard = bean.getData().getShard();
                            showNote(guid, shard);
                        }
                    } else if (bean.getType().equals("2")) {
                        CoSpaceUtil.PermissionUtil.Companion.getInstance().invokeToSpace(bean.getData().getGuid());
                    } else if (bean.getType().equals("4")) {
                        HomePageActivity.start(getContext());
                    } else {
                        WebSocketUtils.INSTANCE.handleUnknownWebSocketTypeRoute(getContext(), bean);
                    }
                }

                @Override
                public void failed() {
                    Logger.i("ProfileMyMessageListFragment failed.....");
                }
            });
        }

        /**
         * Stores agree as its decimal string, so 2 becomes "2". It then asks the presenter to set
         * the unread state for the message id and redraws that row.
         */
        public final void updateItemStatus(int position, int agree) {
            mData.get(position).getData().setAgree(String.valueOf(agree));
            mPresenter.setUnread(mData.get(position).getId());
            notifyItemChanged(position);
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Dispatches on the holder class chosen in onCreateViewHolder. The footer gets fixed
            // wait text, and the empty row gets the empty icon and message.
            if (holder instanceof MyMessageViewHolder) {
                onBindMessageViewHolder((MyMessageViewHolder) holder, position);
            } else if (holder instanceof MyFooterMessageViewHolder) {
                ((MyFooterMessageViewHolder) holder).tvFooter.setText("请稍等");
            } else if (holder instanceof MyEmptyMessageViewHolder) {
                ((MyEmptyMessageViewHolder) holder).ivEmpty.setBackgroundResource(R.drawable.my_message_empty);
                ((MyEmptyMessageViewHolder) holder).tvEmpty.setText(R.string.profile_my_message_empty);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // All five message types share one row layout, and binding decides which controls
            // show. Any other type, EMPTY_TYPE included, gets the empty row.
            if (viewType == REQUEST_DATA_TYPE
                    || viewType == AGREED_DATA_TYPE
                    || viewType == REFUSED_DATA_TYPE
                    || viewType == SIMPLE_DATA_TYPE
                    || viewType == VIEW_DETAIL_DATA_TYPE) {
                return new MyMessageViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.profile_my_message_row, parent, false), viewType);
            } else if (viewType == FOOTER_TYPE) {
                return new MyFooterMessageViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.profile_recent_footer, parent, false), viewType);
            } else {
                return new MyEmptyMessageViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }
    }

    public class MyFooterMessageViewHolder extends RecyclerView.ViewHolder {

        public TextView tvFooter;

        public MyFooterMessageViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            tvFooter = itemView.findViewById(R.id.profile_recent_footer);
        }
    }

    public class MyEmptyMessageViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivEmpty;
        public TextView tvEmpty;

        public MyEmptyMessageViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            ivEmpty = itemView.findViewById(R.id.profile_empty_icon);
            tvEmpty = itemView.findViewById(R.id.profile_empty_text);
        }
    }

    /**
     * Holds every control a message row can show. Binding sets which ones are visible, so one
     * holder fits all five message types.
     */
    public class MyMessageViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public TextView tvMessage;
        public TextView tvDate;
        public TextView tvAgree;
        public TextView tvRefuse;
        public TextView tvApproved;
        public TextView tvRefused;
        public TextView tvViewDetail;
        public ImageView ivUnread;


        public MyMessageViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            container = itemView.findViewById(R.id.my_message_container);
            tvMessage = itemView.findViewById(R.id.my_message_content);
            tvDate = itemView.findViewById(R.id.my_message_date);
            tvRefuse = itemView.findViewById(R.id.my_message_refuse);
            tvAgree = itemView.findViewById(R.id.my_message_agree);
            tvViewDetail = itemView.findViewById(R.id.my_message_view_detail);
            tvApproved = itemView.findViewById(R.id.my_message_approved);
            tvRefused = itemView.findViewById(R.id.my_message_refused);
            ivUnread = itemView.findViewById(R.id.my_message_unread);
        }
    }

    @Override
    public int getDialogId() {
        return R.layout.profile_sharing_list_fragment;
    }

    @Override
    public String getFragmentName() {
        return "ProfileMyMessageListFragment";
    }


    public class MyMessageBean {

        public String id;
        public String type;
        public MyMessageData data;

    }

    /**
     * Plain message payload whose predicates encode a request's action state from msgType and
     * agree.
     */
    public class MyMessageData {

        public int receiverId;
        public int clientActionType;
        public int msgType;
        public int agree;
        public String content;
        public String title;
        public String guid;
        public String time;
        public boolean isRead;

        public boolean showOperation() {
            // A request is pending while msgType is 1 and agree is 0. Agree 1 means agreed and 2
            // refused, so msgType 1 with agree 2 makes only showRefused true.
            return msgType == 1 && agree == 0;
        }

        public boolean showAgreed() {
            return msgType == 1 && agree == 1;
        }

        public boolean showRefused() {
            return msgType == 1 && agree == 2;
        }

        public boolean showViewDetail() {
            // For msgType 2 the agree value is ignored.
            return msgType == 2;
        }

    }

}
