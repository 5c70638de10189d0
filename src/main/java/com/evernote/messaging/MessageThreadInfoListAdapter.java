/*
 * Adapts one section of a message thread's info screen to a ListView: a header row followed by one
 * row per item. Items may be MessageContact participants or AttachmentItem notes and notebooks.
 * getItemViewType picks the row kind from the position and the item's class, and getView sends
 * each kind to its own builder. Each builder reuses convertView only when its tag holds the
 * matching holder. Several of these adapters can appear in one list: mIsLastAdapter decides
 * whether the final row draws a divider, and remove-icon clicks are forwarded as item clicks at a
 * position read from the parent's tag. Bottom padding marks the last row, and side padding follows
 * the device type.
 */
package com.evernote.messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.Utils;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

import java.util.Collections;
import java.util.List;

public class MessageThreadInfoListAdapter extends BaseAdapter {
    public static final Logger LOGGER = Logger.getLogger(MessageThreadInfoListAdapter.class);

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_PARTICIPANT = 1;
    public static final int VIEW_TYPE_ATTACHMENT = 2;
    public static final int VIEW_TYPE_COUNT = 3;

    /**
     * Both side paddings are read once, at class load, from the application context's resources;
     * the int cast drops any fraction of a pixel.
     */
    public static final int TABLET_SIDE_PADDING = (int) Evernote.getEvernoteApplicationContext().getResources()
            .getDimension(R.dimen.message_thread_info_list_padding_side_tablet);
    public static final int PHONE_SIDE_PADDING = (int) Evernote.getEvernoteApplicationContext().getResources()
            .getDimension(R.dimen.message_thread_info_list_padding_side_phone);

    public static final int LAST_ITEM_BOTTOM_PADDING = Utils.convertToPx(16);

    public Context mContext;
    /**
     * Elements are expected to be MessageContact or AttachmentItem: anything that is not a
     * MessageContact is rendered as an attachment and cast to AttachmentItem.
     */
    public List<?> mMessageThreadInfoItems;
    public String mHeaderString;
    public LayoutInflater mInflater;
    public boolean mIsLastAdapter;

    /**
     * Read only in getParticipantView, so a change appears when rows are next bound.
     */
    public boolean mShowParticipantRemoveIcon = false;

    public final AppAccount mAccount;

    public MessageThreadInfoListAdapter(Context context, AppAccount account,
                                         String headerString, List<?> messageThreadInfoItems) {
        mContext = context;
        mAccount = account;
        mHeaderString = headerString;
        mMessageThreadInfoItems = messageThreadInfoItems;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    public void showParticipantRemoveIcon(boolean show) {
        mShowParticipantRemoveIcon = show;
    }

    @Override
    public int getCount() {
        // An empty item list still gives a count of 1, the header row alone.
        return mMessageThreadInfoItems.size() + 1; // Including the header.
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no backing item; later positions shift down by one, so
        // position 3 maps to item index 2.
        if (position == 0) {
            return null;
        }

        return mMessageThreadInfoItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and are not stable across data changes.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }

        // Every non-header element that is not a MessageContact, null included, is classed as an
        // attachment.
        if (getItem(position) instanceof MessageContact) {
            return VIEW_TYPE_PARTICIPANT;
        }

        return VIEW_TYPE_ATTACHMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                view = getHeaderView(convertView);
                break;
            case VIEW_TYPE_PARTICIPANT:
                view = getParticipantView(position, convertView, parent);
                break;
            case VIEW_TYPE_ATTACHMENT:
                view = getAttachmentView(position, convertView, parent);
                break;
            default:
                throw new IllegalArgumentException("Missing view type");
        }

        // Common layout attributes:
        if (getItemViewType(position) == VIEW_TYPE_PARTICIPANT || getItemViewType(position) == VIEW_TYPE_ATTACHMENT) {
            // Adds empty padding at the bottom for encompassing all the participant list items and the file items.
            if (position == getCount() - 1) {
                // The last items.
                view.setPadding(0, 0, 0, LAST_ITEM_BOTTOM_PADDING);
            } else {
                // The reset matters because a recycled view may still carry the last-row bottom
                // padding.
                view.setPadding(0, 0, 0, 0);
            }
        }

        // Side padding depends on the device type.
        if (TabletUtil.isTablet()) {
            // This runs after the bottom padding step and keeps the current top and bottom, so
            // only left and right change. Header rows get the side padding too.
            view.setPadding(TABLET_SIDE_PADDING, view.getPaddingTop(), TABLET_SIDE_PADDING, view.getPaddingBottom());
        } else {
            view.setPadding(PHONE_SIDE_PADDING, view.getPaddingTop(), PHONE_SIDE_PADDING, view.getPaddingBottom());
        }

        return view;
    }

    /**
     * @param isLastAdapter whether this adapter is the last one in the list; controls the divider under its last item.
     */
    public void setIsLastAdapter(boolean isLastAdapter) {
        mIsLastAdapter = isLastAdapter;
    }

    public final View getHeaderView(View convertView) {
        HeaderViewHolder holder;
        // A recycled view is reused only if its tag holds a HeaderViewHolder; any other view is
        // replaced by a newly inflated one.
        if (convertView != null && convertView.getTag() instanceof HeaderViewHolder) {
            holder = (HeaderViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.message_thread_info_list_header, null);
            holder = new HeaderViewHolder();
            holder.headerTv = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }

        holder.headerTv.setText(mHeaderString);

        return convertView;
    }

    public final View getParticipantView(int position, View convertView, ViewGroup parent) {
        ParticipantViewHolder holder;
        // A recycled header or attachment row fails this check, so a new participant row is
        // inflated and tagged.
        if (convertView != null && convertView.getTag() instanceof ParticipantViewHolder) {
            holder = (ParticipantViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.message_thread_info_list_item_participant, null);
            holder = new ParticipantViewHolder();
            holder.avatarIv = (AvatarImageView) convertView.findViewById(R.id.participant_photo);
            holder.userInfoView = (ThreadUserInfoView) convertView.findViewById(R.id.participant_name);
            holder.blockIconTv = (TextView) convertView.findViewById(R.id.participant_block_icon);
            holder.removeIconTv = (TextView) convertView.findViewById(R.id.remove_user);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        }

        final MessageContact messageContact = (MessageContact) getItem(position);
        String picUrl = messageContact == null ? null : messageContact.contact.getPhotoUrl();
        holder.avatarIv.setUrl(picUrl);

        holder.userInfoView.setMessageContacts(Collections.singletonList(messageContact), IdentityUtil.NameType.FULL);

        // The blocked state is looked up on every bind, so after the unblock dialog invalidates
        // the adapter the icon reflects the new state.
        Boolean isRecipientBlocked = mAccount.identityUtil().isRecipientBlocked(messageContact.userId);
        holder.blockIconTv.setVisibility(isRecipientBlocked ? View.VISIBLE : View.GONE);
        holder.blockIconTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle(Html.fromHtml(
                        mContext.getString(R.string.unblock_contact_confirm, messageContact.contact.getName())));
                alertDialogBuilder.setPositiveButton(R.string.unblock,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unblocking clears the local flag, starts a message sync with the
                                // send-blocked-updates action, and then invalidates the adapter so
                                // the rows are rebound.
                                mAccount.identityUtil().setRecipientBlocked(messageContact.userId, false);
                                MessageSyncService.startSync(mAccount,
                                        "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION");
                                MessageThreadInfoListAdapter.this.notifyDataSetInvalidated();
                                dialog.dismiss();
                            }
                        });

                alertDialogBuilder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.create().show();
            }
        });

        final TextView removeIconTv = holder.removeIconTv;
        // Uses the position stored on the parent under the merge-adapter tag rather than this
        // adapter's own position. The click is forwarded through the parent, cast to ListView, so
        // that the ListView's item click handling deals with the removal request.
        final int mergeAdapterPos = (int) parent.getTag(R.id.tag_merge_adapter_position);
        if (mShowParticipantRemoveIcon) {
            removeIconTv.setVisibility(View.VISIBLE);
            removeIconTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, mergeAdapterPos, 0);
                }
            });
        } else {
            removeIconTv.setVisibility(View.GONE);
        }

        // Only the last item shows a divider, and only when another adapter follows.
        if (position == getCount() - 1 && !mIsLastAdapter) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    public final View getAttachmentView(int position, View convertView, ViewGroup parent) {
        AttachmentViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof AttachmentViewHolder) {
            holder = (AttachmentViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.message_thread_info_list_item_attachment, null);
            holder = new AttachmentViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.attachment_name);
            holder.ownerTv = (TextView) convertView.findViewById(R.id.attachment_owner);
            holder.attachmentIconTv = (TextView) convertView.findViewById(R.id.attachment_icon);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        }

        // The cast relies on getItemViewType having classed this element as a non-MessageContact.
        final AttachmentItem item = (AttachmentItem) getItem(position);
        holder.nameTv.setText(item.name);

        // Items made by the note constructor have no owner, so their owner line stays hidden
        // unless the owner is set elsewhere.
        if (TextUtils.isEmpty(item.owner)) {
            holder.ownerTv.setVisibility(View.GONE);
        } else {
            holder.ownerTv.setText(item.owner);
            holder.ownerTv.setVisibility(View.VISIBLE);
        }

        // A type that is neither NOTEBOOK nor NOTE leaves whatever icon text the recycled view
        // already had.
        if (item.type == MessageAttachmentType.NOTEBOOK) {
            if (item.isBusiness) {
                holder.attachmentIconTv.setText(mContext.getString(R.string.puck_business));
            } else {
                holder.attachmentIconTv.setText(mContext.getString(R.string.puck_notebook));
            }
        } else if (item.type == MessageAttachmentType.NOTE) {
            holder.attachmentIconTv.setText(mContext.getString(R.string.puck_note));
        }

        // Show the divider under the last attachment item only when another adapter follows.
        if (position == getCount() - 1) {
            if (mIsLastAdapter) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holders are kept in a view's tag so that rebinding skips findViewById; the private
     * constructors keep their creation inside this adapter.
     */
    public static class HeaderViewHolder {
        public TextView headerTv;

        private HeaderViewHolder() {}
    }

    public static class ParticipantViewHolder {
        public ThreadUserInfoView userInfoView;
        public AvatarImageView avatarIv;
        public TextView blockIconTv;
        public TextView removeIconTv;
        public View divider;

        private ParticipantViewHolder() {}
    }

    public static class AttachmentViewHolder {
        public TextView nameTv;
        public TextView ownerTv;
        public TextView attachmentIconTv;
        public View divider;

        private AttachmentViewHolder() {}
    }

    /**
     * Row model for one attached note or notebook. The type is fixed at construction, while guid
     * and URLs are left for the caller to fill in.
     */
    public static class AttachmentItem {
        public final MessageAttachmentType type;
        public String guid;
        public String noteStoreUrl;
        public String webPrefixUrl;
        public String name;
        public String owner;

        public boolean isBusiness;
        public int ownerUserId;
        public String shardId;

        public AttachmentItem(final AppAccount account, final MessageThreadNotebook notebook) {
            this.name = notebook.getTitle();
            this.type = MessageAttachmentType.NOTEBOOK;

            // The owner's display name comes from the identity helper, given the owner's user id
            // and the name stored on the notebook.
            this.owner = account.identityUtil().findEvernoteUserName(notebook.getOwnerUserId(), notebook.getOwnerName());
            this.isBusiness = notebook.isBusiness();
            this.ownerUserId = notebook.getOwnerUserId();
            this.shardId = notebook.getShardId();
        }

        /**
         * Note items get only a title, a type and the owner id; owner, isBusiness and shardId keep
         * their defaults of null, false and null.
         */
        public AttachmentItem(final MessageThreadNote note) {
            this.name = note.getTitle();
            this.type = MessageAttachmentType.NOTE;
            this.ownerUserId = note.getOwnerUserId();
        }

    }
}
