/*
 * Binds CooperationSpaceBaseInfo items to compact space rows showing name, notebook and note
 * counts and a last-update time; in edit mode the icon is swapped for a selection toggle.
 * Selection is kept both on each item's isSelected flag and in this binder's count and guid list,
 * and taps in edit mode update all three. setEditMode(false) clears the count and list, and each
 * item flag is reset the next time its row is bound. Every tap is passed to the
 * OnSpaceItemViewOperatedListener, if one is set.
 */
package com.evernote.ui.cooperation.itemview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.ui.cooperation.model.CooperationSpaceBaseInfo;
import com.obnevio.everconnection.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class CooperationSpaceSimplifiedItemBinder
        extends ItemViewBinder<CooperationSpaceBaseInfo, CooperationSpaceSimplifiedItemBinder.ItemHolder> {

    public boolean               mIsEditMode          = false;
    /**
     * Guids of the selected spaces; the click handler adds a guid only if it is absent.
     */
    public ArrayList<String>     mSeletedItemGuids    = new ArrayList<>();
    /**
     * Changed only by taps and clearSelectedCount, never derived from the guid list.
     */
    public int                   mSeletedCount        = 0;
    public OnSpaceItemViewOperatedListener mOnItemViewOperatedListener;
    public Plurr plurr;


    {
        // Instance initializer: each binder fetches its Plurr formatter from the application's
        // component registry when it is constructed.
        PlurrComponent plurrComponent = Components.INSTANCE
                .find(Evernote.getEvernoteApplicationContext(), PlurrComponent.class);
        plurr = plurrComponent.plurr();
    }

    public final void clearSelectedCount() {
        mSeletedCount = 0;
    }

    public int getSelectedCount() {
        return mSeletedCount;
    }

    public String[] getSeletedItemGuids() {
        // Copies the list into a new array, so later taps don't change an array already returned;
        // no selection gives a zero-length array.
        final String[] guids = new String[mSeletedItemGuids.size()];
        for (int i = 0; i < mSeletedItemGuids.size(); i++) {
            guids[i] = mSeletedItemGuids.get(i);
        }
        return guids;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }


    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
        // Leaving edit mode drops the binder's selection; item flags are reset only as their rows
        // are next bound.
        if (!mIsEditMode) {
            clearSelectedCount();
            mSeletedItemGuids.clear();
        }
    }

    public void setmOnItemViewOperatedListener(OnSpaceItemViewOperatedListener listener) {
        mOnItemViewOperatedListener = listener;
    }


    @Override
    public long getItemId(CooperationSpaceBaseInfo item) {
        // Uses the creation time as the stable id, so two spaces created in the same millisecond
        // share an id.
        return item.createTime;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, @NonNull CooperationSpaceBaseInfo item) {

        if (mIsEditMode) {
            holder.mSpaceIcon.setVisibility(View.GONE);
            holder.mSelectorBtn.setVisibility(View.VISIBLE);
        } else {
            item.isSelected = false;
            holder.mSpaceIcon.setVisibility(View.VISIBLE);
            holder.mSelectorBtn.setVisibility(View.GONE);
        }

        holder.mSelectorBtn.setSelected(item.isSelected);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsEditMode) {
                    // Flips the flag and moves the count and guid list with it; removing a guid
                    // that is not listed changes nothing.
                    item.isSelected = !item.isSelected;
                    holder.mSelectorBtn.setSelected(item.isSelected);
                    if (item.isSelected) {
                        mSeletedCount++;
                        if (!mSeletedItemGuids.contains(item.spaceGuid)) {
                            mSeletedItemGuids.add(item.spaceGuid);
                        }
                    } else {
                        mSeletedCount--;
                        mSeletedItemGuids.remove(item.spaceGuid);
                    }
                }

                if (mOnItemViewOperatedListener != null) {
                    mOnItemViewOperatedListener.onItemViewClick(item);
                }
            }
        });

        holder.mSpaceName.setText(TextUtils.isEmpty(item.cooperationSpaceName) ? "" : item.cooperationSpaceName);
        // Passes the notebook count for the M placeholder and the note count for N to the
        // plural-aware string.
        holder.mSpaceDesc.setText(plurr.format(R.string.co_space_info_desc, "M", String.valueOf(item.notebookCount), "N", String.valueOf(item.noteCount)));
        // start of the day of the last update in UTC+8
        long latestDayStart = item.latestUpdateDate - ((item.latestUpdateDate + 8 * 3600 * 1000) % (24 * 3600 * 1000));
        // Example: an update at 02:00 UTC is 10:00 at UTC+8, so (t + 8h) % 24h is 10h and
        // latestDayStart is 16:00 UTC on the previous day, which is midnight at UTC+8.
        long nowDiff = System.currentTimeMillis() - latestDayStart;
        // Under one day since that midnight means today, under two days means yesterday, and
        // anything older shows the full date.
        if (nowDiff < 24 * 3600 * 1000) {
            // HH:mm uses the device's default time zone, whereas the day split above is fixed at
            // UTC+8.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

            // Morning means under 12 hours past that midnight; the 24-hour time is then placed in
            // the am or pm string resource.
            boolean isTodayAm = item.latestUpdateDate - latestDayStart < 12 * 3600 * 1000;
            holder.mSpaceUpdateTime.setText(isTodayAm
                    ? holder.itemView.getContext().getString(R.string.am,simpleDateFormat.format(item.latestUpdateDate))
                    : holder.itemView.getContext().getString(R.string.pm,simpleDateFormat.format(item.latestUpdateDate)));
        } else if (nowDiff < 2 * 24 * 3600 * 1000) {
            holder.mSpaceUpdateTime.setText(holder.itemView.getContext().getString(R.string.co_space_update_yesterday));
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            holder.mSpaceUpdateTime.setText(simpleDateFormat.format(item.latestUpdateDate));
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ItemHolder(inflater.inflate(R.layout.cooperation_space_simplified_item, parent, false));
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView mSpaceIcon      ;
        public ImageView mSelectorBtn    ;
        public TextView  mSpaceName      ;
        public TextView  mSpaceDesc      ;
        public TextView  mSpaceUpdateTime;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            mSpaceIcon = (ImageView) itemView.findViewById(R.id.space_icon);
            mSelectorBtn = (ImageView) itemView.findViewById(R.id.selector_btn);
            mSpaceName = (TextView) itemView.findViewById(R.id.space_name);
            mSelectorBtn.setSelected(false);
            mSpaceDesc = (TextView) itemView.findViewById(R.id.space_desc);
            mSpaceUpdateTime = (TextView) itemView.findViewById(R.id.update_date);
        }
    }
}
