/*
 * Shows search-history strings read straight from the owning fragment's public mDataList; the
 * adapter keeps no copy of its own, so the fragment must notify it after changing that list. Each
 * row shows the text with a delete icon. Row clicks and icon clicks are forwarded to the listener
 * set through addItemListener, which returns the adapter so calls can be chained.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.EverHubNoteSearchHistoryFragment;
import com.obnevio.everconnection.R;

public class EverhubSearchHistoryAdapter extends RecyclerView.Adapter<EverhubSearchHistoryAdapter.MyViewHolder> {

    public EverHubNoteSearchHistoryFragment mFragment;
    public EverHubNoteSearchHistoryFragment.OnSearchHistoryItemListener mListener;

    public EverhubSearchHistoryAdapter(EverHubNoteSearchHistoryFragment fragment) {
        this.mFragment = fragment;
    }

    public EverhubSearchHistoryAdapter addItemListener(EverHubNoteSearchHistoryFragment.OnSearchHistoryItemListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        // Reads the fragment's list directly, so the fragment and its list must be non-null here,
        // though onBindViewHolder checks them.
        return mFragment.mDataList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int i) {
        // Empty entries are left unbound: no text is set and no click listener is attached.
        if (null != mFragment &&
                null != mFragment.mDataList &&
                !TextUtils.isEmpty(mFragment.mDataList.get(i))
        ) {
            holder.mHistoryText.setText(mFragment.mDataList.get(i));

            holder.mClearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks are ignored.
                    if (null != mListener) {
                        // The listener receives the position i captured at bind time and the entry
                        // stored at that index when the click happens.
                        mListener.onHistoryItemDelete(i, mFragment.mDataList.get(i));

                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onHistoryItemClick(i, mFragment.mDataList.get(i));
                    }
                }
            });


        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_everhub_search_history_item, parent, false)
        );
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIcon;
        public TextView mHistoryText;
        public ImageView mClearIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.iv_icon);
            mHistoryText = itemView.findViewById(R.id.tv_history);
            mClearIcon = itemView.findViewById(R.id.iv_delete);
        }
    }
}
