/*
 * Feeds a RecyclerView from one flat list of RecyclerInfo rows, each pairing a view-type constant
 * with a data object. Callers append batches through addAll, which wraps every element with a
 * single type and then adds an optional header row at the top and an optional footer row at the
 * end. getItemViewType reads each row's stored type, onCreateViewHolder maps that type to a layout
 * and holder class, and onBindViewHolder casts the row's data to the model that type implies.
 * Neither addAll, clear nor the header setter notifies the RecyclerView, so callers must send the
 * change notification themselves.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.obnevio.discoveryinxiang.model.RecyclerInfo;
import com.obnevio.everconnection.R;
import com.obnevio.utils.DarkModeUtils;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Trade;
import com.obnevio.wallet.request.reply.model.UserDurationPacket;

import java.util.ArrayList;
import java.util.List;

public class WalletItemAdapter extends RecyclerView.Adapter {

    /**
     * Row kinds kept in RecyclerInfo.type; onCreateViewHolder and onBindViewHolder both branch on
     * these values, so a new kind needs a layout, a holder and a bind branch.
     */
    public static final int TYPE_DESC = 0;
    public static final int TYPE_ORDER_ITEM = 1;
    public static final int TYPE_TRANS_DUR_ITEM = 2;
    public static final int TYPE_TRANS_HISTORY_ITEM = 3;
    public static final int TYPE_VIEW_ALL_HISTORY = 4;
    /**
     * Index of the footer row in recyclerInfos, or -1 when addAll has not placed one.
     */
    public int mFooterViewPos = -1;
    /**
     * Read only inside addAll, so these flags shape the list the next time a batch is added, not
     * right away.
     */
    public boolean isDisplayFooter;
    public boolean isDisplayHeader;
    /**
     * Text colors for duration rows, set once in the constructor.
     */
    public int greyColor;
    public int blackColor;
    public int greenColor;
    public int descGreyColor;

    /**
     * Callback fired when the footer row is tapped; the adapter itself does nothing else on that
     * tap.
     */
    public interface OnFooterViewClickListener {

        void onFooterViewClick();
    }

    public OnFooterViewClickListener onFooterViewClickListener;

    public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
        this.onFooterViewClickListener = onFooterViewClickListener;
    }

    /**
     * Backing list for every row, with the header and footer stored as ordinary rows whose data is
     * null.
     */
    public List<RecyclerInfo> recyclerInfos = new ArrayList<>();

    /**
     * Each color is picked from the dark-mode flag at construction time, so an adapter built
     * before a theme switch keeps the palette it started with.
     */
    public WalletItemAdapter() {
        descGreyColor = Color.parseColor(DarkModeUtils.INSTANCE.isDarkMode() ? "#ffa6a6a6" : "#ff97a0b1");
        greyColor = Color.parseColor(DarkModeUtils.INSTANCE.isDarkMode() ? "#ff526776" : "#ffd8d8d8");
        blackColor = Color.parseColor(DarkModeUtils.INSTANCE.isDarkMode() ? "#ffffffff" : "#ff333333");
        greenColor = Color.parseColor(DarkModeUtils.INSTANCE.isDarkMode() ? "#ff009a3d" : "#ff00b548");
    }

    /**
     * The footer is taken out first so the new rows land before it, and it is put back at the new
     * end afterwards. Example: the list is header, item, item, footer (size 4) and two items
     * arrive; the footer at index 3 is removed, the size grows to 5, the header already at 0 is
     * kept, and the footer is re-added at index 5.
     */
    public void addAll(List<? extends Object> list, int viewType) {
        // The upper-bound check skips the removal when the stored index is no longer inside the
        // list, for example after clear emptied it.
        if (mFooterViewPos != -1 && mFooterViewPos < recyclerInfos.size()){
            recyclerInfos.remove(mFooterViewPos);
            mFooterViewPos = -1;
        }
        // A null list adds nothing, but the header and footer steps below still run.
        for (int i = 0; list != null && i < list.size(); i++) {
            RecyclerInfo recyclerInfo = new RecyclerInfo();
            recyclerInfo.type = viewType;
            recyclerInfo.data = list.get(i);
            recyclerInfos.add(recyclerInfo);
        }
        // Only inserts when index 0 is not already a header, so repeated batches never stack
        // headers.
        if (isDisplayHeader){
            insertItemIfNotExisted(0, TYPE_DESC, null);
        }
        // The footer index is taken after the header insert, so it is always the current last
        // position.
        if (isDisplayFooter){
            mFooterViewPos = recyclerInfos.size();
            insertItemIfNotExisted(mFooterViewPos, TYPE_VIEW_ALL_HISTORY, null);
        }
    }

    /**
     * Empties the rows only; flags, colors and the listener stay as they were.
     */
    public void clear(){
        recyclerInfos.clear();
    }

    @Override
    public int getItemCount() {
        return recyclerInfos.size();
    }

    /**
     * Returns the type stored on the row, which onCreateViewHolder then receives to choose the
     * holder.
     */
    @Override
    public int getItemViewType(int position) {
        return recyclerInfos.get(position).type;
    }

    /**
     * 在 position 索引位置插入 type 类型的数据
     * @param position 要插入的索引
     * @param type 数据类型
     * @param data RecyclerInfo 中的 data 数据
     */
    public final void insertItemIfNotExisted(int position, int type, Object data){
        // Inserts when the index is exactly the end of the list, or when the row already at that
        // index has a different type; an index past the end does nothing. Example: with rows
        // header, item, calling it for index 0 with the header type is a no-op, while index 2 with
        // the footer type appends.
        if (position == recyclerInfos.size() || (position < recyclerInfos.size() && recyclerInfos.get(position).type != type)){
            RecyclerInfo desc = new RecyclerInfo();
            desc.type = type;
            desc.data = data;
            recyclerInfos.add(position, desc);
        }
    }

    /**
     * Every branch casts the holder and data to the classes its type implies, which holds only
     * because onCreateViewHolder builds the holder for the same type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Header rows have no data and need no binding.
        if (getItemViewType(position) == TYPE_DESC) {

        } else if (getItemViewType(position) == TYPE_ORDER_ITEM) {
            Object data = recyclerInfos.get(position).data;
            final Order order = (Order) data;
            OrderItemHolder orderHolder = (OrderItemHolder) holder;
            orderHolder.title.setText(order.title);
            orderHolder.subTitle.setText(OrderItemUtil.orderTime(order.modifiedTime));
            orderHolder.desc.setText(OrderItemUtil.orderAmount(order));
            orderHolder.desc.setTextColor(OrderItemUtil.orderAmountColor(order));
            orderHolder.subDesc.setText(OrderItemUtil.orderState(order.status));
            orderHolder.subDesc.setTextColor(OrderItemUtil.orderStatusColor(order.status));
            // Listeners are set on every bind because holders are recycled; the final captured row
            // makes a tap open the row currently shown.
            orderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WalletOrderDetailActivity.launch(v.getContext(), order);
                }
            });
        } else if (getItemViewType(position) == TYPE_TRANS_DUR_ITEM){
            Object data = recyclerInfos.get(position).data;
            final UserDurationPacket order = (UserDurationPacket) data;
            OrderItemWithExpiredIconHolder orderHolder = (OrderItemWithExpiredIconHolder) holder;
            // Status 0 or 1 uses the normal palette and hides the icon. Both branches set every
            // color and the icon visibility, so a recycled holder never keeps the look of the row
            // it showed before.
            if (order.packetStatus == 1 || order.packetStatus == 0) {
                orderHolder.title.setTextColor(blackColor);
                orderHolder.subTitle.setTextColor(descGreyColor);
                orderHolder.desc.setTextColor(descGreyColor);
                orderHolder.subDesc.setTextColor(greenColor);
                orderHolder.expiredLogo.setVisibility(View.GONE);
            } else {
                orderHolder.title.setTextColor(greyColor);
                orderHolder.subTitle.setTextColor(greyColor);
                orderHolder.desc.setTextColor(greyColor);
                orderHolder.subDesc.setTextColor(greyColor);
                orderHolder.expiredLogo.setVisibility(View.VISIBLE);

                // Statuses 2, 3 and 4 each show their own drawable; any other non-0/1 status keeps
                // the grey text but hides the icon again.
                if (order.packetStatus == 2) {
                    orderHolder.expiredLogo.setImageResource(R.drawable.ic_item_invalid_logo);
                } else if (order.packetStatus == 3) {
                    orderHolder.expiredLogo.setImageResource(R.drawable.ic_item_expired_logo);
                } else if (order.packetStatus == 4) {
                    // 已用完
                    orderHolder.expiredLogo.setImageResource(R.drawable.ic_item_exhaust_logo);
                } else {
                    orderHolder.expiredLogo.setVisibility(View.GONE);
                }
            }
            // Only the title, the subtitle with the formatted expiry time and the sub-description
            // take text here; desc only gets a color.
            orderHolder.title.setText(order.name);
            orderHolder.subTitle.setText(orderHolder.itemView.getResources().getString(R.string.premium_extend_normal_expires, OrderItemUtil.orderTime(order.expireTimeAt)));
            orderHolder.subDesc.setText(OrderItemUtil.formatAvailableTime(order.availableTime));
        } else if (getItemViewType(position) == TYPE_TRANS_HISTORY_ITEM){
            Object data = recyclerInfos.get(position).data;
            final Trade trade = (Trade) data;
            OrderItemHolder orderHolder = (OrderItemHolder) holder;
            orderHolder.title.setText(trade.title);
            orderHolder.subTitle.setText(OrderItemUtil.orderTime(trade.createTime));
            orderHolder.desc.setText(OrderItemUtil.convertStatus(trade.convertStatus));
            orderHolder.desc.setTextColor(OrderItemUtil.convertStatusColor(trade.convertStatus));
            // Besides opening the detail screen, each tap records an analytics event.
            orderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TranscriptionDetailActivity.launch(v.getContext(), trade);
                    GATracker.trackEvent("transcriptions_details", "details", "click");
                }
            });
        } else if (getItemViewType(position) == TYPE_VIEW_ALL_HISTORY){
            ViewAllHistoryTitleHolder viewAllHistoryTitleHolder = (ViewAllHistoryTitleHolder) holder;
            // A tap is ignored when no listener has been set.
            viewAllHistoryTitleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFooterViewClickListener != null){
                        onFooterViewClickListener.onFooterViewClick();
                    }
                }
            });
        }
    }

    /**
     * Each item type inflates its own layout without attaching it to the parent; order and history
     * rows share OrderItemHolder over different layouts, and duration rows use the subclass that
     * adds the status icon.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DESC) {
            View tradeHistoryTitle = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_history_title, parent, false);
            return new TradeHistoryTitleHolder(tradeHistoryTitle);
        } else if (viewType == TYPE_ORDER_ITEM) {
            View orderItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_order_item, parent, false);
            return new OrderItemHolder(orderItem);
        } else if (viewType == TYPE_TRANS_DUR_ITEM){
            View durItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.trans_dur_item, parent, false);
            return new OrderItemWithExpiredIconHolder(durItem);
        } else if (viewType == TYPE_TRANS_HISTORY_ITEM){
            View transItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.trans_history_item, parent, false);
            return new OrderItemHolder(transItem);
        } else if (viewType == TYPE_VIEW_ALL_HISTORY){
            View viewAllTradeHistoryEntrance = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_all_trade_history_entrance, parent, false);
            return new ViewAllHistoryTitleHolder(viewAllTradeHistoryEntrance);
        }
        return null;
    }

    /**
     * Turning the header on inserts it at once when index 0 is not already a header; turning it
     * off only stops later inserts and leaves any existing header row.
     */
    public void setHeaderEnable(boolean displayHeader) {
        isDisplayHeader = displayHeader;
        if (isDisplayHeader){
            insertItemIfNotExisted(0, TYPE_DESC, null);
        }
    }

    /**
     * Takes effect on the next addAll, which places or skips the footer.
     */
    public void setFooterEnable(boolean displayFooter) {
        isDisplayFooter = displayFooter;
    }

    public static class ViewAllHistoryTitleHolder extends RecyclerView.ViewHolder{

        public ViewAllHistoryTitleHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class TradeHistoryTitleHolder extends RecyclerView.ViewHolder{

        public TradeHistoryTitleHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Field names differ from the view IDs they hold: subTitle reads the date view, desc the
     * amount view and subDesc the status view. Each layout given to this holder needs all four IDs
     * for the binds above to find them.
     */
    public static class OrderItemHolder extends RecyclerView.ViewHolder {
        public TextView title, subDesc, desc, subTitle;

        public OrderItemHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.date);
            desc = itemView.findViewById(R.id.amount_desc);
            subDesc = itemView.findViewById(R.id.order_status);
        }
    }


    /**
     * Adds the status icon that the duration bind shows, swaps or hides.
     */
    public static class OrderItemWithExpiredIconHolder extends OrderItemHolder{
        public ImageView expiredLogo;

        public OrderItemWithExpiredIconHolder(@NonNull View itemView) {
            super(itemView);
            expiredLogo = itemView.findViewById(R.id.item_state_icon);
        }
    }
}
