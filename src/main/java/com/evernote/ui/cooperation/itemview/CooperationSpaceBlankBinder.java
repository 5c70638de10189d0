/*
 * Shows a blank-state row with two lines of text and one button, as a binder for a multitype
 * RecyclerView adapter. onCreateViewHolder inflates the row and ItemHolder looks up its three text
 * views once; onBindViewHolder then copies the item's texts and click handler onto them. One
 * binder-wide flag decides whether the button is enabled and green or disabled and gray. Changing
 * it only affects rows bound afterwards, so rows already on screen keep their look until rebound.
 */
package com.evernote.ui.cooperation.itemview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.cooperation.model.CoSpaceBlankInfo;
import com.obnevio.everconnection.R;

import me.drakeet.multitype.ItemViewBinder;

public class CooperationSpaceBlankBinder extends ItemViewBinder<CoSpaceBlankInfo, CooperationSpaceBlankBinder.ItemHolder> {

    /**
     * Shared by every row this binder binds, not stored per item.
     */
    public boolean mIsEnable = true;

    public void setEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, @NonNull CoSpaceBlankInfo item) {
        holder.desc.setText(item.desc);
        holder.subDesc.setText(item.subDesc);
        holder.btn.setText(item.mBtnDesc);
        holder.btn.setOnClickListener(item.mOnClick);
        // The click listener is still attached when disabled; setEnabled(false) alone keeps it
        // from firing.
        holder.btn.setEnabled(mIsEnable);
        holder.btn.setTextColor(holder.itemView.getContext().getResources().getColor(mIsEnable ? R.color.new_evernote_green : R.color.profile_gray_be));
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.co_space_blank_view, parent, false);
        return new ItemHolder(view);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView desc;
        public TextView subDesc;
        public TextView btn;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            desc = itemView.findViewById(R.id.desc);
            subDesc = itemView.findViewById(R.id.sub_desc);
            btn = itemView.findViewById(R.id.btn);
        }
    }
}
