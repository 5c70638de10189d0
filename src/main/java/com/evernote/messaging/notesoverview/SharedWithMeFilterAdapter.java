/*
 * Feeds the shared-with-me sender filter list, one row per AttachmentSender with its contact name
 * and avatar. The sender list may be null or swapped through updateSenders, and getCount, getItem
 * and getView all treat a null list as empty. Rows are recycled through a ViewHolderSender kept in
 * each row's tag.
 */
package com.evernote.messaging.notesoverview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.everconnection.R;

import java.util.List;

public class SharedWithMeFilterAdapter extends BaseAdapter {
    public List<AttachmentSender> mAttachmentSenders;
    public Context mContext;

    public SharedWithMeFilterAdapter(Context context, List<AttachmentSender> attachmentSenders) {
        mAttachmentSenders = attachmentSenders;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list shows nothing instead of throwing.
        if (mAttachmentSenders != null) {
            return mAttachmentSenders.size();
        } else {
            return 0;
        }
    }

    @Override
    public AttachmentSender getItem(int position) {
        if (mAttachmentSenders != null) {
            return mAttachmentSenders.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when the sender list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderSender holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.shared_by_filter_item, parent, false);

            // The vertical padding is applied only at inflation, and recycled rows keep it.
            int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.shared_with_me_top_margin);
            convertView.setPadding(0, padding, 0, padding);

            holder = new ViewHolderSender(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderSender) convertView.getTag();
        }

        AttachmentSender data = getItem(position);
        // getItem returns null only when the list itself is null, so this guard leaves the row's
        // old content in place.
        if (null != data) {
            holder.mTitle.setText(data.getContactName());
            holder.mAvatar.setUrl(data.getPhotoUrl());
        }

        return convertView;
    }

    /**
     * Only the reference is swapped; the list redraws after notifyDataSetChanged is called.
     */
    public void updateSenders(List<AttachmentSender> senders) {
        mAttachmentSenders = senders;
    }
    public static class ViewHolderSender {
        public final TextView mTitle;
        public final AvatarImageView mAvatar;

        /**
         * Looks up the title and avatar views once per inflated row.
         */
        public ViewHolderSender(View view) {
            mTitle = view.findViewById(R.id.main_sidebar_tab_button_text);
            mAvatar = view.findViewById(R.id.sidebar_avatar_view);
        }
    }
}
