/*
 * Binds a CooperationSpaceResultHeaderInfo to a header row in a multitype RecyclerView list.
 * onCreateViewHolder inflates the header layout, and ItemHolder looks up the logo and title views
 * once. onBindViewHolder then copies the item's logo resource and title into those views on each
 * bind.
 */
package com.evernote.ui.cooperation.itemview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.cooperation.model.CooperationSpaceResultHeaderInfo;
import com.obnevio.everconnection.R;

import me.drakeet.multitype.ItemViewBinder;

public class CooperationSpaceResultHeaderBinder
        extends ItemViewBinder<CooperationSpaceResultHeaderInfo, CooperationSpaceResultHeaderBinder.ItemHolder> {

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, @NonNull CooperationSpaceResultHeaderInfo item) {
        holder.mLogo.setImageResource(item.mLogoRes);
        holder.mTitle.setText(item.title);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ItemHolder(inflater.inflate(R.layout.co_space_search_result_header, parent, false));
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView mLogo ;
        public TextView  mTitle;

        /**
         * Caches both child views so each bind skips the lookups; the casts throw if these ids
         * resolve to other view types in the layout.
         */
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            mLogo =  (ImageView) itemView.findViewById(R.id.search_result_item_logo);
            mTitle = (TextView) itemView.findViewById(R.id.search_result_item_header);
        }

    }

}
