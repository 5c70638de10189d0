/*
 * List adapter for choosing which thread participants to block, where each row shows an avatar, a
 * name and a checkbox. Contacts whose userId is 0 are left out of the rows. Selections are stored
 * in the caller's map, keyed by each contact's index in the full, unfiltered list, so whoever
 * reads the map must use those indices. A checkbox shows the stored choice when there is one, and
 * otherwise whether the account already blocks that user.
 */
package com.evernote.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MessageThreadBlockAdapter extends BaseAdapter {

    public static final Logger LOGGER = Logger.getLogger(MessageThreadBlockAdapter.class);

    public final AppAccount mAccount;
    public Context mContext;
    public List<MessageContact> mContactItems;
    public List<MessageContact> mFilteredContactItems;
    public Map<Integer, Boolean> mSelected;

    public MessageThreadBlockAdapter(
            Context context,
            AppAccount account,
            List<MessageContact> contactItems,
            Map<Integer, Boolean> selected) {

        mContext = context;
        mAccount = account;
        mContactItems = contactItems;
        // Row positions index this filtered list, not mContactItems.
        mFilteredContactItems = new ArrayList<>();

        for (MessageContact c: contactItems) {
            if (c.userId != 0) {
                mFilteredContactItems.add(c);
            }
        }

        mSelected = selected;
    }

    @Override
    public int getCount() {
        return mFilteredContactItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredContactItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        ViewHolder viewHolder;

        // Recycled rows reuse their ViewHolder from the view tag, so findViewById runs only when a
        // row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.message_thread_info_list_item_participant_checkbox, null);

            viewHolder = new ViewHolder();
            viewHolder.mAvatar = (AvatarImageView) view.findViewById(R.id.participant_photo);
            viewHolder.mThreadUserInfoView = (ThreadUserInfoView) view.findViewById(R.id.participant_name);
            viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.participant_checkbox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final MessageContact item = (MessageContact) getItem(position);
        String uri = item.contact != null ? item.contact.getPhotoUrl() : null;
        viewHolder.mAvatar.setUrl(uri);

        // The listener is replaced before setChecked, so a recycled checkbox never writes to the
        // previous contact's key. If setChecked then changes the box, this new listener records
        // the displayed value for this contact.
        viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the first matching index in the full list. For a full list [A with userId
                // 0, B, C], the filtered row 0 shows B and stores under key 1.
                int index = mContactItems.indexOf(item);
                LOGGER.debug("Checked position " + index + " to " + isChecked);
                mSelected.put(index, isChecked);
            }
        });

        // A stored choice takes priority over the account's current block state.
        boolean isSelected = mSelected.containsKey(mContactItems.indexOf(item)) ?
                mSelected.get(mContactItems.indexOf(item)) :
                mAccount.identityUtil().isRecipientBlocked(item.userId);
        viewHolder.mCheckBox.setChecked(isSelected);

        viewHolder.mThreadUserInfoView.setMessageContacts(Collections.singletonList(item));
        return view;
    }

    /**
     * Caches a row's child views in its tag.
     */
    public static class ViewHolder {
        public AvatarImageView mAvatar;
        public CheckBox mCheckBox;
        public ThreadUserInfoView mThreadUserInfoView;

        private ViewHolder() {}
    }
}
