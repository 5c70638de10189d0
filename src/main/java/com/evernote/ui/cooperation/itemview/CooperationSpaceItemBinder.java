/*
 * Renders a cooperation-space summary row with the space name, member count, creator, notebook and
 * note counts, last updater and a relative time. Clicking a row opens the space detail screen,
 * passing the space GUID and name. A `sortType` of 1 takes the time from creation and hides the
 * updater line. The time shows as AM/PM clock time for the same GMT+8 day, as "yesterday" for the
 * day before, and as a full date otherwise.
 */
package com.evernote.ui.cooperation.itemview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity;
import com.evernote.ui.cooperation.model.CooperationSpaceItemInfo;
import com.obnevio.everconnection.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class CooperationSpaceItemBinder extends ItemViewBinder<CooperationSpaceItemInfo, CooperationSpaceItemBinder.ItemHolder> {

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        // Inflates through the parent's context instead of the inflater passed in, with
        // `attachToRoot` false because the `RecyclerView` attaches the row.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cooperation_space_item, parent, false));
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView spaceName;
        public TextView mSpaceMemberDesc;
        public TextView mSpaceCreatorDesc;
        public TextView mSpaceDesc;
        public TextView mSpaceUpdaterDesc;
        public TextView mSpaceUpdateTime;
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            spaceName = itemView.findViewById(R.id.space_name);
            mSpaceMemberDesc = itemView.findViewById(R.id.member_desc);
            mSpaceCreatorDesc = itemView.findViewById(R.id.created_by_whom);
            mSpaceDesc = itemView.findViewById(R.id.space_desc);
            mSpaceUpdaterDesc = itemView.findViewById(R.id.updated_by_whom);
            mSpaceUpdateTime = itemView.findViewById(R.id.update_date);
        }
    }

    public static final Logger LOGGER = Logger.getLogger(CooperationSpaceItemBinder.class);

    @Override
    public long getItemId(@NonNull CooperationSpaceItemInfo item) {
        // Uses the creation time as the stable item ID.
        return item.createTime;
    }

    // //      every 24 hours = 86400000L      //
    // //      every 12 hours = 43200000L      //
    // // GMT +8 hours = 28800000L //
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, @NonNull final CooperationSpaceItemInfo item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen directly from the row's context.
                CooperationSpaceDetailActivity.start(v.getContext(), item.spaceGuid, item.cooperationSpaceName);
            }
        });
        String spaceName = TextUtils.isEmpty(item.cooperationSpaceName) ? "" : item.cooperationSpaceName;
        holder.spaceName.setText(spaceName);
        holder.mSpaceMemberDesc.setText(String.valueOf(item.memberCount));
        if(TextUtils.isEmpty(item.cooperationSpaceOwner)) {
            holder.mSpaceCreatorDesc.setVisibility(View.GONE);
        } else {
            holder.mSpaceCreatorDesc.setVisibility(View.VISIBLE);
            // The creator line is made visible before its text is set.
            holder.mSpaceCreatorDesc.invalidate();
            String creatorDesc = holder.itemView.getContext().getString(R.string.co_space_creator_desc, item.cooperationSpaceOwner);
            LOGGER.debug(creatorDesc);
            holder.mSpaceCreatorDesc.setText(creatorDesc);
        }
        // The plural formatter fills M with the notebook count and N with the note count.
        holder.mSpaceDesc.setText(plurr.format(R.string.co_space_info_desc, "M", String.valueOf(item.notebookCount), "N", String.valueOf(item.noteCount)));

        // The updater line shows only when a name is present and the list is not sorted by
        // creation time.
        if (!TextUtils.isEmpty(item.latestUpdateByWhom) && sortType != 1) {
            holder.mSpaceUpdaterDesc.setVisibility(View.VISIBLE);
            holder.mSpaceUpdaterDesc.setText(holder.itemView.getContext().getString(R.string.co_space_latest_updater, item.latestUpdateByWhom));
        } else {
            holder.mSpaceUpdaterDesc.setVisibility(View.GONE);
        }

        long timeStamp = (sortType == 1 ? item.createTime : item.latestUpdateDate);
        // Floors to a GMT+8 day boundary. For example, timeStamp 100000000 plus 28800000
        // leaves remainder 42400000, giving 57600000.
        long todayStamp = timeStamp - ((timeStamp + 28800000L) % 86400000L);
        // Compares now against the start of the timestamp's own GMT+8 day. Less than one day past
        // that start counts as the same day, less than two days as yesterday, and anything older
        // gets a date. A timestamp in the future also lands in the first branch.
        if (System.currentTimeMillis() - todayStamp < 86400000L) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // The first 12 hours after the day start count as AM. For example, 30000000 ms after
            // the start is below 43200000, so the AM string is used.
            boolean isAm = timeStamp - todayStamp < 43200000L;
            holder.mSpaceUpdateTime.setText(isAm ? holder.itemView.getContext().getString(R.string.am, sdf.format(timeStamp)) : holder.itemView.getContext().getString(R.string.pm, sdf.format(timeStamp)));
        } else if (System.currentTimeMillis() - todayStamp < 86400000L * 2) {
            holder.mSpaceUpdateTime.setText(holder.itemView.getContext().getString(R.string.co_space_update_yesterday));
        } else {
            // Times two or more days old show as a full year/month/day date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            holder.mSpaceUpdateTime.setText(sdf.format(timeStamp));
        }
    }

    public OnItemViewOperatedListener onItemViewOperatedListener;

    public void setOnItemViewOperatedListener(OnItemViewOperatedListener onItemViewOperatedListener) {
        this.onItemViewOperatedListener = onItemViewOperatedListener;
    }

    public int sortType = 0;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * The plural formatter is looked up once per binder instance, from the application context's
     * component.
     */
    public Plurr plurr = Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), PlurrComponent.class).plurr();
}
