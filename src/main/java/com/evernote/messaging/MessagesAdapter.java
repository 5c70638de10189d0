/*
 * Backs a chat list view by flattening a list of MessageGroup objects into list positions through
 * the MessageGroup static helpers, where a position with no message item is the group's timestamp
 * header. For each position it picks one of seven view types and builds or recycles the matching
 * row: sent or received bubbles, timestamp pills, thread renames, participant changes, and
 * received or outbound reshares. Pending outbound messages are appended to the last group or to a
 * new one, and updateMessages replaces the groups and contact maps before notifying the list.
 * Shared click listeners read the message and status views stored as view tags, and run resend,
 * delete, attachment opening and read reporting on new background threads. Binding a message row
 * raises mHighestRead and posts at most one runnable to a main-looper handler that reports it.
 */
package com.evernote.messaging;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.room.types.messaging.OutboundMessageFailType;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.messagestore.MessageThreadChange;
import com.evernote.edam.messagestore.MessageThreadChangeType;
import com.evernote.edam.messagestore.UserThread;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.dialog.ToolTipDialog;
import com.evernote.ui.helper.Utils;
import com.evernote.util.SystemService;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter supporting views for a list of Message bubbles along with any PendingMessage bubbles.
 */
public class MessagesAdapter extends BaseAdapter {

    /**
     * Static so the nested AttachmentOpener and the background threads started by the listeners
     * can log without an adapter reference.
     */
    public static final Logger LOGGER = Logger.getLogger("MessagesAdapter");

    /**
     * Only gates the debug log in showOpenAttachmentEducationIfNeeded; it is true whenever the
     * build is not public.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * View type values must run from 0 to VIEW_TYPE_COUNT - 1 as BaseAdapter requires;
     * getItemViewType returns them and getView switches on them to pick a binder.
     */
    public static final int VIEW_TYPE_SENDING = 0;

    public static final int VIEW_TYPE_RECEIVING = 1;

    /**
     * Used for group header positions, where MessageGroup.getMessageItem returns null and getItem
     * returns the group's timestamp.
     */
    public static final int VIEW_TYPE_TIMESTAMP = 2;

    public static final int VIEW_TYPE_THREAD_RENAME = 3;

    /**
     * Any thread change that is not a rename, including an item whose thread change is null, falls
     * into this type.
     */
    public static final int VIEW_TYPE_PARTICIPANT_CHANGE = 4;

    public static final int VIEW_TYPE_RESHARE = 5;

    /**
     * A reshare message that is still a PendingMessage, so it shows a send status panel instead of
     * the received reshare summary.
     */
    public static final int VIEW_TYPE_OUTBOUND_RESHARE = 6;

    /**
     * Must equal the number of distinct view types above (seven), or ListView recycling could hand
     * a row of the wrong layout to a binder.
     */
    public static final int VIEW_TYPE_COUNT = 7;

    /**
     * Keys for View.setTag(key, value). Resource ids are used so the keyed tags never collide with
     * the plain tag that holds a ViewHolder or an attachment.
     */
    public static int TAG_STATUS_TEXT = R.id.tag_status; // always TextView

    public static int TAG_STATUS_BG = R.id.tag_status_bg; // always View

    public static int TAG_RESEND_ICON = R.id.tag_resend_icon; // always TextView

    /**
     * The resend and delete listeners cast this tag to PendingMessage, and the message click
     * listeners accept only a Message, so each binder sets the value that matches the listener it
     * installs.
     */
    public static int TAG_MESSAGE = R.id.tag_message; // always either PendingMessage or Message

    /**
     * Top paddings for thread-change rows, chosen by adjustMessageThreadChangePadding from the
     * type of the row above.
     */
    public static int sTopMsgThreadChangePadding;
    public static int sTopMsgThreadChangePaddingWrtMsg;
    public static int sTopMsgThreadChangePaddingWrtTimePill;

    static {
        // Read once when the class loads, from the application context rather than any activity
        // context, so all adapter instances share the same pixel values.
        Context appContext = Evernote.getEvernoteApplicationContext();
        sTopMsgThreadChangePadding = appContext.getResources()
                .getDimensionPixelOffset(R.dimen.mtc_top_padding_default);
        sTopMsgThreadChangePaddingWrtMsg = appContext.getResources()
                .getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_msg);
        sTopMsgThreadChangePaddingWrtTimePill = appContext.getResources()
                .getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_time_pill);
    }

    /**
     * Supplies the user id, the messages helper, identity utilities and preferences used
     * throughout binding and by the listeners.
     */
    public final AppAccount mAccount;
    /**
     * Receives popup menu requests, retrySend after a resend and refresh after a delete.
     */
    public MessageThreadChatFragment mFragment;
    public Context mContext;

    /**
     * The account's user id. Senders equal to it get sending bubbles, and thread changes made by
     * it are phrased with "you" instead of a name.
     */
    public final int mMySenderId;

    /**
     * Formats the note and notebook counts on reshare rows from plural string resources.
     */
    public Plurr mPlurr;
    /**
     * Bound to the main looper, so posts from markMessageReadIfNeeded and from AttachmentOpener
     * run on the UI thread whatever thread created the adapter.
     */
    public Handler mHandler;

    public UserThread mThread;
    /**
     * Stays 0 until a thread carrying a message thread is supplied. It is passed to the attachment
     * openers.
     */
    public long mThreadId;
    /**
     * The adapter's own outer list (see createWrapperList), so appending pending messages never
     * grows the caller's list.
     */
    public List<MessageGroup> mMessageGroups;

    /**
     * Ids of messages from blocked senders that the user tapped to reveal. updateMessages does not
     * clear it, so revealed messages stay visible across data refreshes.
     */
    public Set<Long> mIsShown = new HashSet<>();

    /**
     * Display names matched to mListContacts by index. getViewMessageBubble uses them as a
     * fallback when a contact has no name of its own.
     */
    public List<String> mNames;
    /**
     * Current participants by user id. If two contacts share a user id, the later one wins here
     * but both stay in mListContacts.
     */
    public Map<Integer, MessageContact> mContacts = new HashMap<>();
    /**
     * Current participants by identity id. Participant-change rows use it, because the changed
     * party is identified by identity rather than user id.
     */
    public LongSparseArray<MessageContact> mContactsByIdentityId = new LongSparseArray<>();
    public List<MessageContact> mListContacts = new ArrayList<>();
    /**
     * Former participants, so messages and changes from people who left still resolve to a name.
     * Contacts with user id 0 are left out of this map.
     */
    public SparseArray<MessageContact> mRemovedContactsByUserId = new SparseArray<>();
    public LongSparseArray<MessageContact> mRemovedContactsByIdentityId = new LongSparseArray<>();

    /**
     * Pixel sizes resolved once from dimension resources. getDimension returns a float, which is
     * truncated to int.
     */
    public final int mNoAvatarMargin;
    public final int mBubbleArrowOffset;
    public final int mDifferentContactsMargin;
    public final int mAttachmentPadding;
    public final int mFirstTimestampPaddingTop;
    public final int mOtherTimestampPaddingTop;

    public LayoutInflater mInflater;

    /**
     * Status text colors for a normal pending send and for a permanently failed send.
     */
    public int mBlackColor;
    public int mRedColor;

    /**
     * Highest message id already reported or known as read. It only increases within this adapter,
     * so rebinding older rows never lowers it.
     */
    public long mHighestRead;
    /**
     * Non-null while a read report is posted but has not run yet; it lets many binds share one
     * report.
     */
    public Runnable mMarkReadRunnable;
    public AttachmentOpener mAttachmentOpener;

    /**
     * Installed on bubbles of server messages. It only accepts a Message from TAG_MESSAGE and logs
     * when the tag holds anything else.
     */
    public View.OnClickListener mMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = null;
            Object object = v.getTag(TAG_MESSAGE);
            if (object instanceof Message) {
                message = (Message) object;
            }

            if (message == null) {
                LOGGER.warn("onClick() - Message in view tag was null");
                return;
            }

            message.getId();
        }
    };

    /**
     * Copies the plain text of the message body to the clipboard and shows a toast for success or
     * failure.
     */
    public View.OnLongClickListener mMessageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Message message = null;
            Object object = v.getTag(TAG_MESSAGE);
            if (object instanceof Message) {
                message = (Message) object;
            }

            if (message == null) {
                LOGGER.warn("onLongClick() - Message in view tag was null");
                return false;
            }

            boolean success = false;

            // getMessageTextFromBody yields formatted text; toString drops the spans, so only
            // characters reach the clipboard.
            String text = mAccount.messages().getMessageTextFromBody(message.getBody()).toString();
            if (!TextUtils.isEmpty(text)) {
                ClipboardManager clip = SystemService.clipboardManager(mContext);
                if (clip != null) {
                    try {
                        clip.setText(text);
                        ToastUtils.showToast(R.string.clipboard_copy_success, Toast.LENGTH_SHORT);
                        success = true;
                    } catch (NullPointerException e) {
                        // clipboard service is not available
                    }
                }
            }

            // One failure toast covers an empty body, a missing clipboard service, and the caught
            // exception.
            if (!success) {
                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
            }

            // Returns true once a message was found, even if copying failed, so the long press is
            // consumed and no click follows it.
            return true;
        }
    };

    /**
     * Opens the attachment stored as the plain tag by fillAttachmentViews. Only NOTE and NOTEBOOK
     * types open; other types are ignored.
     */
    public View.OnClickListener mAttachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The plain tag, not a keyed one, because fillAttachmentViews stores the
            // MessageAttachment with setTag(attachment).
            MessageAttachment attachment = (MessageAttachment) v.getTag();

            if (attachment == null) {
                LOGGER.warn("onClick() - Message in view tag was null");
                return;
            }

            if (attachment.getType() == MessageAttachmentType.NOTE) {
                mAttachmentOpener.viewNote(attachment, mThreadId);
            } else if (attachment.getType() == MessageAttachmentType.NOTEBOOK) {
                mAttachmentOpener.viewNotebook(attachment, mThreadId);
            }
        }
    };

    /**
     * Long press on an attachment hands the view and attachment to the fragment's popup menu and
     * consumes the event.
     */
    public View.OnLongClickListener mAttachmentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            MessageAttachment attachment = (MessageAttachment) v.getTag();

            if (attachment == null) {
                LOGGER.warn("onLongClick() - Message in view tag was null");
                return false;
            }

            mFragment.showPopupMenu(v, attachment);

            return true;
        }
    };

    /**
     * Updates the row to "sending" at once, then resets the outbound message's failure state on a
     * background thread and asks the fragment to retry sending.
     */
    public View.OnClickListener mResendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // immediately update UI
            TextView statusText = (TextView) v.getTag(TAG_STATUS_TEXT);
            if (statusText != null) {
                statusText.setText(R.string.sending);
            }
            // Only the outbound reshare row sets TAG_STATUS_BG and TAG_RESEND_ICON; message
            // bubbles leave them unset, so these two steps are skipped for bubbles.
            View statusBackgroundView = (View) v.getTag(TAG_STATUS_BG);
            if (statusBackgroundView != null) {
                // update the green status message background
                ViewUtil.setBackgroundWithSomeRoundedCorners(statusBackgroundView,
                        ContextExtensionsKt.getThemeColor(mContext, R.attr.accentGreen),
                        Utils.convertToPx(4.0F), false, false, true, true);
            }
            View sendIcon = (View) v.getTag(TAG_RESEND_ICON);
            if (sendIcon != null) {
                sendIcon.setVisibility(View.GONE);
            }

            // resend asynchronously through the fragment
            PendingMessage msg = (PendingMessage) v.getTag(TAG_MESSAGE);
            if (msg == null) {
                mFragment.retrySend();
                return;
            }
            // The id is copied before the thread starts so the work does not depend on the tag
            // still holding the same message.
            final long outboundMessageId = msg.id;

            new Thread() {
                @Override
                public void run() {
                    try {
                        // A negative id means there is no stored outbound row; this is logged and
                        // nothing is reset.
                        if (outboundMessageId >= 0) {
                            // set attempt count to 0 to re-trigger send
                            MessageSyncService.updateOutboundMessageFailedState(mAccount, outboundMessageId, 0, OutboundMessageFailType.NONE, true);

                        } else {
                            LOGGER.error("Error resetting send count on message - no message id");
                        }
                    } catch (Exception e) {
                        LOGGER.error("Error resetting send count on message", e);
                    } finally {
                        // In finally, so the fragment is asked to retry even when resetting the
                        // stored state threw or was skipped.
                        mFragment.retrySend();
                    }
                }
            }.start();
        }
    };

    /**
     * Deletes a failed outbound message on a background thread, refreshes the fragment, clears
     * pending reshare recipients for reshares, and toasts when the delete did not succeed.
     */
    public View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PendingMessage msg = (PendingMessage) v.getTag(TAG_MESSAGE);
            // A missing tag maps to -1, which the thread treats as having no stored row.
            final long outboundMessageId = msg == null ? -1 : msg.id;
            new Thread() {
                @Override
                public void run() {
                    // Starts as failed and is cleared only when removeOutboundMessage reports at
                    // least one removed row. For example, a result of 0 leaves it true, and the
                    // finally block shows the error toast.
                    boolean error = true;
                    try {
                        if (outboundMessageId >= 0) {
                            error = MessageSyncService.removeOutboundMessage(mAccount,
                                    outboundMessageId) <= 0;
                            // The fragment refreshes right after the removal, whether or not a row
                            // was actually removed.
                            mFragment.refresh();
                        } else {
                            LOGGER.error("Error delete message, no message id");
                        }
                        //clear all the unsent reshare contacts
                        if (msg.isReshareMessage()) {
                            mAccount.messages().removeReshareRecipients(msg.getMessageThreadId());
                        }
                    } catch (Exception e) {
                        LOGGER.error("Error delete message", e);
                    } finally {
                        if (error) {
                            ToastUtils.showToast(R.string.error_deleting_message, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }.start();
        }
    };

    /**
     * Installed on received-message avatars; a click only writes an error log entry.
     */
    public View.OnClickListener mDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOGGER.error("mDetailsClickListener/onClick - unhandled click!!!");
        }
    };

    /**
     * The order of steps matters: mAccount must be set before addPendingMessage runs, because
     * grouping goes through mAccount.messages(), and mMessageGroups must exist before pending
     * messages are appended to it.
     */
    public MessagesAdapter(MessageThreadChatFragment fragment, Context context,
                           UserThread thread, List<MessageGroup> messageGroups,
                           List<PendingMessage> pendingMessages, List<MessageContact> contacts, List<String> names,
                           boolean openNoteInFullScreen, Collection<MessageContact> removedContacts) {
        mFragment = fragment;
        mAccount = fragment.getAccount();
        mContext = context;
        // Plurr comes from the dependency component found through the context, not from a
        // constructor argument.
        PlurrComponent plurrComponent = Components.INSTANCE.find(mContext, PlurrComponent.class);
        mPlurr = plurrComponent.plurr();
        mHandler = new Handler(Looper.getMainLooper());

        Resources res = context.getResources();
        mBlackColor = ContextExtensionsKt.getThemeColor(mContext, R.attr.typePrimary);
        mRedColor = ContextExtensionsKt.getThemeColor(mContext, R.attr.msgError);

        mThread = thread;
        // With a null thread, mHighestRead and mThreadId stay 0, and markMessageReadIfNeeded
        // returns early for every row.
        if (mThread != null) {
            mHighestRead = mThread.getLastReadMessageId();
            if (mThread.isSetMessageThread()) {
                mThreadId = mThread.getMessageThread().getId();
            }
        }
        mInflater = SystemService.layoutInflater(context);

        mMessageGroups = createWrapperList(messageGroups);

        // Pending messages go after every server message, each one joining the last group or
        // starting a new group according to the grouping threshold.
        if (pendingMessages != null) {
            for (PendingMessage message : pendingMessages) {
                addPendingMessage(message);
            }
        }

        if (contacts != null) {
            for (MessageContact contact : contacts) {
                mContacts.put(contact.userId, contact);
                mContactsByIdentityId.put(contact.identityId, contact);
                mListContacts.add(contact);
            }
        }

        if (removedContacts != null) {
            for (MessageContact removedContact : removedContacts) {
                // User id 0 is skipped because getContactByUserId returns null for 0 before any
                // lookup; such contacts remain reachable through their identity id.
                if (removedContact.userId != 0) {
                    mRemovedContactsByUserId.put(removedContact.userId, removedContact);
                }

                mRemovedContactsByIdentityId.put(removedContact.identityId, removedContact);
            }
        }

        mNames = names;

        // Read after the pending messages are added; nothing above it depends on the sender id.
        mMySenderId = mAccount.getUserId();
        mNoAvatarMargin = (int) res.getDimension(R.dimen.no_avatar_margin);
        mBubbleArrowOffset = (int) res.getDimension(R.dimen.bubble_arrow_offset);
        mDifferentContactsMargin = (int) res.getDimension(R.dimen.different_contacts_margin);
        mAttachmentPadding = (int) res.getDimension(R.dimen.message_attachment_padding);
        mFirstTimestampPaddingTop = (int) res.getDimension(R.dimen.message_first_timestamp_padding_top);
        mOtherTimestampPaddingTop = (int) res.getDimension(R.dimen.message_other_timestamp_padding_top);

        // The opener gets the fragment's page parent, not the chat fragment itself, along with the
        // main-thread handler for posting UI work.
        mAttachmentOpener = new AttachmentOpener(mAccount, mFragment.getPageFragmentParent(), mHandler, openNoteInFullScreen);
    }

    /**
     * Opens note and notebook attachments on background threads. mOpenInProgress holds the guid of
     * each open still running, so repeated taps on the same item are ignored until that open
     * finishes.
     */
    public static class AttachmentOpener {
        public final AppAccount mAccount;
        public final EvernoteFragment mFragment;
        public final Handler mHandler;
        public final Set<String> mOpenInProgress;
        public final boolean mOpenNoteInFullScreen;

        /**
         * Convenience form that never opens notes in full screen.
         */
        public AttachmentOpener(AppAccount account, EvernoteFragment fragment, Handler handler) {
            this(account, fragment, handler, false);
        }

        public AttachmentOpener(AppAccount account, EvernoteFragment fragment, Handler handler, boolean openNoteInFullScreen) {
            mAccount = account;
            mHandler = handler;
            mFragment = fragment;
            mOpenInProgress = new HashSet<>();
            mOpenNoteInFullScreen = openNoteInFullScreen;
        }

        /**
         * Builds a NoteLinkInfo from the attachment's guid, shard, note store URL and owner user
         * id, then uses the de-duplicating open below.
         */
        public final void viewNote(final MessageAttachment attachment, final long threadId) {
            viewNote(new NoteLinkHelper.NoteLinkInfo(attachment.getGuid(),
                    attachment.getShardId(), attachment.getNoteStoreUrl(), attachment.getUserId()), threadId);
        }

        public void viewNote(final NoteLinkHelper.NoteLinkInfo noteInfo, final long threadId) {
            // A second tap while an open for the same guid is still running is dropped with a
            // warning.
            if (mOpenInProgress.contains(noteInfo.guid)) {
                LOGGER.warn("viewNote: already attempting to open, ignore");
                return;
            }
            LOGGER.info("viewNote: " + noteInfo.guid);
            // Added on the calling thread before the worker starts, so a tap that arrives right
            // after this one sees the guid as in progress.
            mOpenInProgress.add(noteInfo.guid);
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (!mAccount.messages().openNoteAttachment(
                                mFragment, mHandler, noteInfo, threadId, mOpenNoteInFullScreen)) {
                            LOGGER.error("Couldn't view note");
                        }

                    } finally {
                        // Removed in finally, so a failed or throwing open still allows a later
                        // attempt for the same guid.
                        mOpenInProgress.remove(noteInfo.guid);
                    }
                }
            }.start();
        }

        /**
         * Same link construction as viewNote, routed to the notebook opener.
         */
        public final void viewNotebook(final MessageAttachment attachment, final long threadId) {
            viewNotebook(new NoteLinkHelper.NoteLinkInfo(attachment.getGuid(),
                    attachment.getShardId(), attachment.getNoteStoreUrl(), attachment.getUserId()), threadId);

        }

        /**
         * Shares the in-progress set with notes, so the check is by guid only, whatever kind of
         * item opened it.
         */
        public void viewNotebook(final NoteLinkHelper.NoteLinkInfo linkInfo, final long threadId) {
            if (mOpenInProgress.contains(linkInfo.guid)) {
                LOGGER.warn("viewNotebook: already attempting to open, ignore");
                return;
            }
            LOGGER.info("viewNotebook: " + linkInfo.guid);
            mOpenInProgress.add(linkInfo.guid);
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (!mAccount.messages().openNotebookAttachment(mFragment, mHandler, linkInfo, threadId)) {
                            LOGGER.error("Couldn't view notebook");
                        }
                    } finally {
                        mOpenInProgress.remove(linkInfo.guid);
                    }
                }
            }.start();
        }

        /**
         * Variant for shared-with-me items, keyed by the item's guid and passed to
         * openNotebookAttachment unchanged.
         */
        public void viewNotebook(final SharedWithMeItem item, final long threadId) {
            if (mOpenInProgress.contains(item.getGuid())) {
                LOGGER.warn("viewNotebook: already attempting to open, ignore");
                return;
            }
            LOGGER.info("viewNotebook: " + item.getGuid());
            mOpenInProgress.add(item.getGuid());
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (!mAccount.messages().openNotebookAttachment(mFragment, mHandler, item, threadId)) {
                            LOGGER.error("Couldn't view notebook");
                        }
                    } finally {
                        mOpenInProgress.remove(item.getGuid());
                    }
                }
            }.start();
        }
    }

    /**
     * Appends one pending message as an item. It starts a new group, timestamped with the
     * message's send time, when the list is empty or when the messages helper says the gap from
     * the last item exceeds the grouping threshold; otherwise it joins the last group.
     */
    public void addPendingMessage(PendingMessage message) {
        // getLastMessage expects the last group to hold at least one item.
        MessageItem lastItem = getLastMessage();
        MessageItem item = new MessageItem(message);
        MessageGroup group;
        if (lastItem == null || mAccount.messages().exceedsGroupThreshold(lastItem, item)) {
            group = new MessageGroup(item.getSentAt());
            mMessageGroups.add(group);
        } else {
            group = mMessageGroups.get(mMessageGroups.size() - 1);
        }
        group.getMessageItems().add(item);

        // Notifies once for every added message, so the loops in the constructor and in
        // updateMessages trigger one notification per pending message.
        notifyDataSetChanged();
    }

    /**
     * Replaces the thread, groups, pending messages, contacts and names with fresh data and
     * redraws. It rebuilds everything rather than merging, so pending messages are never added
     * twice.
     */
    public void updateMessages(UserThread thread, List<MessageGroup> messageGroups,
                               List<PendingMessage> pendingMessages, List<MessageContact> contacts,
                               List<String> names, Collection<MessageContact> removedContacts) {
        mThread = thread;
        if (mThread != null) {
            if (mThread.isSetMessageThread()) {
                mThreadId = mThread.getMessageThread().getId();
            }
            long lastReadMessageId = mThread.getLastReadMessageId();
            // The read watermark is only raised. For example, if mHighestRead is 50 and the new
            // thread reports 40, it stays 50, so a stale server snapshot cannot undo reads already
            // reported from this adapter.
            if (lastReadMessageId >= mHighestRead) {
                mHighestRead = mThread.getLastReadMessageId();
            }
        }

        // A fresh copy replaces the old groups before pending messages are appended, so earlier
        // pending items are dropped instead of duplicated.
        mMessageGroups = createWrapperList(messageGroups);

        if (pendingMessages != null) {
            for (PendingMessage message : pendingMessages) {
                addPendingMessage(message);
            }
        }

        // All three current-contact structures are cleared together so the user-id map, the
        // identity map and the index-matched list stay consistent with mNames.
        mContacts.clear();
        mListContacts.clear();
        mContactsByIdentityId.clear();
        if (contacts != null) {
            for (MessageContact contact : contacts) {
                mContacts.put(contact.userId, contact);
                mContactsByIdentityId.put(contact.identityId, contact);
                mListContacts.add(contact);
            }
        }

        // Only the user-id map of removed contacts is cleared here; the identity map is written
        // over entry by entry below.
        mRemovedContactsByUserId.clear();
        if(removedContacts != null) {
            for (MessageContact removedContact : removedContacts) {
                if (removedContact.userId != 0) {
                    mRemovedContactsByUserId.put(removedContact.userId, removedContact);
                }

                mRemovedContactsByIdentityId.put(removedContact.identityId, removedContact);
            }
        }

        mNames = names;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the flattened positions as MessageGroup computes them; getItem and
        // getItemViewType use the same flattening, so the three agree.
        return MessageGroup.getSize(mMessageGroups);
    }

    @Override
    public Object getItem(int position) {
        MessageItem item = MessageGroup.getMessageItem(mMessageGroups, position);

        if (item == null)
            return MessageGroup.getMessageGroup(mMessageGroups, position).getTimeStamp();
        else {
            return item;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay stable when messages are inserted or the
        // data is replaced.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        MessageItem item = MessageGroup.getMessageItem(mMessageGroups, position);

        //message group
        if (item == null) {
            return VIEW_TYPE_TIMESTAMP;
        }

        //message
        if (item.getMessage() != null) {
            Message message = item.getMessage();

            if (message.isReshareMessage()) {
                if (message instanceof PendingMessage) {
                    return VIEW_TYPE_OUTBOUND_RESHARE;
                } else {
                    return VIEW_TYPE_RESHARE;
                }
            }

            // For example, an ordinary PendingMessage whose sender is this account becomes
            // VIEW_TYPE_SENDING, while any other sender gives VIEW_TYPE_RECEIVING.
            return item.getSenderId() == mMySenderId ? VIEW_TYPE_SENDING : VIEW_TYPE_RECEIVING;
        } //message thread change - either rename or participant change
        else {
            // A missing thread change or any change type other than a rename is shown as a
            // participant change.
            if (item.getMessageThreadChange() != null && item.getMessageThreadChange().getChangeType() == MessageThreadChangeType.MESSAGE_THREAD_RENAMED) {
                return VIEW_TYPE_THREAD_RENAME;
            } else {
                return VIEW_TYPE_PARTICIPANT_CHANGE;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_SENDING:
                return getViewMessageBubble(position, convertView, parent, true);
            case VIEW_TYPE_RECEIVING:
                return getViewMessageBubble(position, convertView, parent, false);
            case VIEW_TYPE_TIMESTAMP:
                return getViewTimestamp(position, convertView, parent);
            case VIEW_TYPE_PARTICIPANT_CHANGE:
                return getViewParticipantChange(position, convertView, parent);
            case VIEW_TYPE_THREAD_RENAME:
                return getViewThreadRename(position, convertView, parent);
            case VIEW_TYPE_RESHARE:
                return getViewReshare(position, convertView, parent);
            case VIEW_TYPE_OUTBOUND_RESHARE:
                return getViewOutboundReshare(position, convertView, parent);
            default:
                // Reached only if getItemViewType returned a value outside the seven declared
                // types.
                throw new IllegalArgumentException("Missing view type");
        }
    }

    /**
     * Cached child views of a bubble row, stored as the row's plain tag so findViewById runs only
     * when a row is inflated.
     */
    public static class ViewHolder {
        public View bubble;
        public TextView message;
        public TextView timestamp;
        public ViewGroup attachmentsContainer;
        public TextView statusText;

        private ViewHolder() {}
    }

    /**
     * leftButton is the puck beside a sent bubble that acts as resend or delete; icon is the glyph
     * inside it.
     */
    public static class SendViewHolder extends ViewHolder {
        public View leftButton;
        public TextView icon;

        private SendViewHolder() {
            super();
        }
    }

    /**
     * Extra views for received bubbles: the sender label, avatar, block marker, and the two
     * alternating panels for visible and hidden blocked content.
     */
    public static class ReceiveViewHolder extends ViewHolder {
        public TextView senderName;
        public AvatarImageView avatarImageView;
        public TextView blockIcon;
        public View messageAndAttachment;
        public View blockedMessage;

        private ReceiveViewHolder() {
            super();
        }
    }

    /**
     * Views of the outbound reshare status panel, which switches between sending, retryable
     * failure and permanent failure.
     */
    public static class OutboundReshareViewHolder {
        public TextView statusTv;
        public TextView resendBtn;
        public View statusBackgroundView;
        public View deleteBtn;

        private OutboundReshareViewHolder() {}
    }

    /**
     * Views of the received reshare summary: the top line plus note and notebook counters with a
     * spacer shown only when both are present.
     */
    public static class ReshareViewHolder {
        public TextView topTextView;
        public View noteIcon;
        public TextView noteText;
        public View spaceIfBothVisible;
        public View notebookIcon;
        public TextView notebookText;

        private ReshareViewHolder() {}
    }

    /**
     * Binds a sent or received message bubble. On a recycled row it first resets the send-state
     * views, then sets grouping visuals from the neighbouring rows, status and listeners from the
     * pending state, then text, attachments, and the read mark.
     */
    public final View getViewMessageBubble(int position, View convertView, ViewGroup parent, boolean isSend) {
        MessageItem item = (MessageItem) getItem(position);
        Message message = item.getMessage();

        // pm is non-null only for outbound messages not yet confirmed by the server, and most of
        // the send-state logic keys off it.
        PendingMessage pm = null;
        if (message instanceof PendingMessage) {
            pm = (PendingMessage) message;
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            if (isSend) {
                convertView = mInflater.inflate(R.layout.message_bubble_send, parent, false);
                SendViewHolder sendViewHolder = new SendViewHolder();
                sendViewHolder.leftButton = convertView.findViewById(R.id.resend_button);
                sendViewHolder.icon = sendViewHolder.leftButton.findViewById(R.id.resend_icon);
                sendViewHolder.statusText = (TextView) convertView.findViewById(R.id.status_sending);
                viewHolder = sendViewHolder;
            } else {
                convertView = mInflater.inflate(R.layout.message_bubble_receive, parent, false);
                ReceiveViewHolder receiveViewHolder = new ReceiveViewHolder();
                receiveViewHolder.senderName = (TextView) convertView.findViewById(R.id.sender_name);
                receiveViewHolder.avatarImageView = (AvatarImageView) convertView.findViewById(R.id.photo);
                receiveViewHolder.messageAndAttachment = convertView.findViewById(R.id.message_and_attachment);
                receiveViewHolder.blockedMessage = convertView.findViewById(R.id.blocked_message);
                receiveViewHolder.blockIcon = (TextView) convertView.findViewById(R.id.block_icon);
                viewHolder = receiveViewHolder;
                // Received rows have no status line, so statusText is null for them and only the
                // pending branches below store it.
                viewHolder.statusText = null;
                convertView.setTag(viewHolder);
            }
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);
            viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            viewHolder.attachmentsContainer = (ViewGroup) convertView.findViewById(R.id.attachments_container);
            viewHolder.bubble = convertView.findViewById(R.id.bubble);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Whether the rows just before and just after come from the same sender. This decides the
        // bubble shape, whether the name and avatar show, and the extra top padding.
        boolean isPrevSameContact = isPrevSameContact(position);
        boolean isNextSameContact = isNextSameContact(position);

        // Set only when a status line is shown. It suppresses the trailing timestamp, so a sending
        // or failed message never shows both.
        boolean isPending = false;

        if (isSend) {
            SendViewHolder sendViewHolder = (SendViewHolder) viewHolder;
            // Resets everything a previous binding may have left on a recycled row, so a row that
            // once showed a failed send does not keep its red text, puck or listener when reused
            // for a sent message.
            sendViewHolder.statusText.setTextColor(mBlackColor);
            sendViewHolder.leftButton.setVisibility(View.INVISIBLE);
            sendViewHolder.leftButton.setOnClickListener(null);
            sendViewHolder.leftButton.setTag(TAG_STATUS_TEXT, null);
            sendViewHolder.leftButton.setTag(TAG_MESSAGE, null);

            // The "above" background is used when the next row is from the same sender, so
            // consecutive bubbles visually join.
            sendViewHolder.bubble.setBackgroundResource(isNextSameContact ? R.drawable.bg_chat_send_above : R.drawable.bg_chat_send);

            String text = null;
            // Checks run in order: a permanent failure gets red text and a delete puck; a
            // retryable pending state gets failure text and a resend puck that carries the status
            // view for instant feedback; otherwise a non-negative attempt count shows "sending". A
            // confirmed message shows no status.
            if (pm != null) {
                if (pm.isPermFailed()) {
                    text = mContext.getString(R.string.sending_perm_failed);
                    sendViewHolder.statusText.setTextColor(mRedColor);

                    sendViewHolder.leftButton.setVisibility(View.VISIBLE);
                    sendViewHolder.leftButton.setTag(TAG_MESSAGE, pm);
                    sendViewHolder.leftButton.setOnClickListener(mDeleteClickListener);
                    sendViewHolder.icon.setText(R.string.puck_x);
                } else if (pm.isPending()) {
                    text = mContext.getString(R.string.sending_failed);
                    sendViewHolder.leftButton.setVisibility(View.VISIBLE);
                    sendViewHolder.leftButton.setTag(TAG_STATUS_TEXT, sendViewHolder.statusText);
                    sendViewHolder.leftButton.setTag(TAG_MESSAGE, pm);
                    sendViewHolder.leftButton.setOnClickListener(mResendClickListener);
                    sendViewHolder.icon.setText(R.string.puck_refresh);
                } else if (pm.sendAttemptCount >= 0) {
                    text = mContext.getString(R.string.sending);
                }
            }
            if (text == null) {
                sendViewHolder.statusText.setVisibility(View.GONE);
            } else {
                sendViewHolder.statusText.setText(text);
                sendViewHolder.statusText.setVisibility(View.VISIBLE);
                isPending = true;
            }
        } else {
            ReceiveViewHolder receiveHolder = (ReceiveViewHolder) viewHolder;

            // The sender is looked up among current participants first, then among removed ones,
            // so messages from people who left still show a name and avatar.
            MessageContact contact = mContacts.get(message.getSenderId());
            if (contact == null) {
                contact = mRemovedContactsByUserId.get(message.getSenderId());
            }

            String name = null;
            String photoUrl = null;
            if (contact != null) {
                int contactIndex = mListContacts.indexOf(contact);
                // Name choice: the contact's own name; otherwise the entry of mNames at the
                // contact's index in mListContacts; otherwise the messages helper. Removed
                // contacts are absent from mListContacts (index -1), so they always go to the
                // helper.
                name = !TextUtils.isEmpty(contact.contact.getName())
                        ? contact.contact.getName()
                        : contactIndex >= 0 ? mNames.get(contactIndex) : getContactName(contact);
                photoUrl = contact.contact.getPhotoUrl();
            }

            receiveHolder.bubble.setBackgroundResource(isNextSameContact ? R.drawable.bg_chat_receive_above : R.drawable.bg_chat_receive);

            RelativeLayout.LayoutParams bubbleLayoutParams = (RelativeLayout.LayoutParams) receiveHolder.bubble.getLayoutParams();
            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) receiveHolder.senderName.getLayoutParams();

            // Blocked state is read fresh on every bind, so unblocking takes effect on the next
            // redraw.
            boolean blocked = mAccount.identityUtil().isRecipientBlocked(message.getSenderId());

            // The name and block marker appear only on the first bubble of a run from one sender.
            if (isPrevSameContact) {
                receiveHolder.blockIcon.setVisibility(View.GONE);
                receiveHolder.senderName.setVisibility(View.GONE);
            } else {
                receiveHolder.blockIcon.setVisibility(blocked ? View.VISIBLE : View.GONE);
                receiveHolder.senderName.setVisibility(View.VISIBLE);
                receiveHolder.senderName.setText(name);
            }

            // The avatar appears only on the last bubble of a run; earlier bubbles are shifted by
            // mNoAvatarMargin so they line up with the one that shows it.
            if (isNextSameContact) {
                receiveHolder.avatarImageView.setVisibility(View.GONE);
                receiveHolder.avatarImageView.setOnClickListener(mDetailsClickListener);
                bubbleLayoutParams.leftMargin = mNoAvatarMargin;
            } else {
                receiveHolder.avatarImageView.setVisibility(View.VISIBLE);
                receiveHolder.avatarImageView.
                        setUrl(photoUrl == null ? null : Uri.parse(photoUrl),
                                receiveHolder.avatarImageView.getLayoutParams().width);

                receiveHolder.avatarImageView.setOnClickListener(mDetailsClickListener);
                bubbleLayoutParams.leftMargin = 0;
            }

            // On the first bubble of a multi-bubble run without a block marker, the name is
            // indented by the avatar gap plus the arrow offset to line up with the shifted bubble;
            // otherwise only the arrow offset applies.
            if (!isPrevSameContact && isNextSameContact && (receiveHolder.blockIcon.getVisibility() != View.VISIBLE)) {
                nameLayoutParams.leftMargin = mNoAvatarMargin + mBubbleArrowOffset;
            } else {
                nameLayoutParams.leftMargin = mBubbleArrowOffset;
            }

            // Final copies captured by the anonymous listeners, so a click works on this binding's
            // values even though the holder fields are reused later.
            final long messageId = message.getId();
            final MessageContact finalContact = contact;
            final Message finalMessage = message;
            final ReceiveViewHolder viewHolder1 = receiveHolder;
            // The block marker asks for confirmation, then unblocks the sender locally, starts a
            // sync to send the block update, and invalidates the list so every row from that
            // sender rebinds.
            receiveHolder.blockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(Html.fromHtml(mContext.getString(R.string.unblock_contact_confirm, getContactName(finalContact))));
                    builder.setPositiveButton(R.string.unblock, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAccount.identityUtil().setRecipientBlocked(finalMessage.getSenderId(), false);
                            MessageSyncService.startSync(mAccount, "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION");
                            notifyDataSetInvalidated();
                            dialog.dismiss();

                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            // Content from a blocked sender is hidden only in threads with more than one contact,
            // and only until the user reveals that message. For example, with one contact the
            // message shows even when its sender is blocked.
            boolean isHidden = blocked && mContacts.size() > 1 && !mIsShown.contains(messageId);
            receiveHolder.messageAndAttachment.setVisibility(isHidden ? View.GONE: View.VISIBLE);
            receiveHolder.blockedMessage.setVisibility(isHidden ? View.VISIBLE: View.GONE);
            if (isHidden) {
                // Revealing records the id in mIsShown and switches the panels directly, without
                // notifying the list, so later rebinds keep the message visible.
                receiveHolder.blockedMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsShown.add(messageId);
                        viewHolder1.messageAndAttachment.setVisibility(View.VISIBLE);
                        viewHolder1.blockedMessage.setVisibility(View.GONE);
                    }
                });
            }


        }

        // Only the last row of the whole list shows a relative "time ago" line, and not while a
        // send status is shown.
        if (position == getCount() - 1 && !isPending) {
            viewHolder.timestamp.setVisibility(View.VISIBLE);
            viewHolder.timestamp.setText(TimeUtils.getTimeAgoRelativeToNow(mContext,
                    message.getSentAt()));
        } else {
            viewHolder.timestamp.setVisibility(View.GONE);
        }

        //add padding between different contacts
        if (!isPrevSameContact && MessageGroup.isMessageItem(mMessageGroups, position - 1)) {
            convertView.setPadding(convertView.getPaddingLeft(), mDifferentContactsMargin, convertView.getPaddingRight(), convertView.getPaddingBottom());
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), convertView.getPaddingBottom());
        }

        // Listener setup by state: a permanently failed message only allows copy on long press; a
        // retryable one resends on tap; a confirmed message gets the plain message click listener.
        // All three keep the copy-on-long-press behavior.
        if (pm != null && pm.isPermFailed()) {
            viewHolder.bubble.setTag(TAG_STATUS_TEXT, viewHolder.statusText);
            viewHolder.bubble.setTag(TAG_MESSAGE, pm);
            viewHolder.bubble.setOnClickListener(null);
            viewHolder.bubble.setOnLongClickListener(mMessageLongClickListener);
        } else if (pm != null && pm.isPending()) {
            viewHolder.bubble.setTag(TAG_STATUS_TEXT, viewHolder.statusText);
            viewHolder.bubble.setTag(TAG_MESSAGE, pm);
            viewHolder.bubble.setOnClickListener(mResendClickListener);
            viewHolder.bubble.setOnLongClickListener(mMessageLongClickListener);
        } else {
            viewHolder.bubble.setTag(TAG_MESSAGE, message);
            viewHolder.bubble.setOnClickListener(mMessageClickListener);
            viewHolder.bubble.setOnLongClickListener(mMessageLongClickListener);
        }

        // The spacer before the first attachment is requested only when the message has text, so
        // an attachment-only bubble starts without a gap.
        Spanned text = mAccount.messages().getMessageTextFromBody(message.getBody());
        fillAttachmentViews(viewHolder.attachmentsContainer, message.getAttachments(), isSend, !TextUtils.isEmpty(text));

        viewHolder.message.setText(text);
        // With attachments present, the text spans the full bubble width like the attachment
        // views; otherwise it wraps its content.
        ViewGroup.LayoutParams textViewLayoutParams = viewHolder.message.getLayoutParams();
        if (viewHolder.attachmentsContainer != null) {
            textViewLayoutParams.width = viewHolder.attachmentsContainer.getChildCount() > 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                    ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            textViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Pending messages are skipped because their id is an outbound row id, not a server
        // message id that could move the read watermark.
        if (pm == null) {
            markMessageReadIfNeeded(message.getId());
        }

        return convertView;
    }

    /**
     * Binds the status panel of an outbound reshare. The top background is applied once at
     * inflation, while the status background color and buttons are reapplied on every bind for the
     * current send state.
     */
    public final View getViewOutboundReshare(int position, View convertView, ViewGroup parent) {
        PendingMessage pm = (PendingMessage) ((MessageItem) getItem(position)).getMessage();

        OutboundReshareViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.outbound_reshare_message, parent, false);
            viewHolder = new OutboundReshareViewHolder();
            View topBackground = convertView.findViewById(R.id.top_background);
            viewHolder.deleteBtn = convertView.findViewById(R.id.delete_btn);
            viewHolder.resendBtn = convertView.findViewById(R.id.resend_icon);
            viewHolder.statusBackgroundView = convertView.findViewById(R.id.status_background);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.status_text);

            //set the top background color
            ViewUtil.setBackgroundWithSomeRoundedCorners(topBackground,
                    ContextExtensionsKt.getThemeColor(mContext, R.attr.bgPrimary),
                    Utils.convertToPx(4.0F), true, true, false, false);
            //set the background of the status part
            ViewUtil.setBackgroundWithSomeRoundedCorners((View) viewHolder.statusBackgroundView,
                    ContextExtensionsKt.getThemeColor(mContext, R.attr.accentGreen),
                    Utils.convertToPx(4.0F), false, false, true, true);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OutboundReshareViewHolder) convertView.getTag();
        }

        if (pm != null) {
            // A permanent failure shows a delete button tagged with the message, and clears the
            // status-text click so tapping cannot resend.
            if (pm.isPermFailed()) {
                viewHolder.statusTv.setText(R.string.reshare_perm_failed);
                //set the background of the status part
                ViewUtil.setBackgroundWithSomeRoundedCorners((View) viewHolder.statusBackgroundView,
                        ContextExtensionsKt.getThemeColor(mContext, R.attr.iconsPrimary),
                        Utils.convertToPx(4.0F), false, false, true, true);
                viewHolder.statusTv.setOnClickListener(null);

                viewHolder.deleteBtn.setTag(TAG_MESSAGE, pm);
                viewHolder.deleteBtn.setVisibility(View.VISIBLE);
                viewHolder.deleteBtn.setOnClickListener(mDeleteClickListener);

                viewHolder.resendBtn.setVisibility(View.GONE);
            } else if (pm.isPending()) {
                viewHolder.statusTv.setText(R.string.sending_failed);
                //set the background of the status part
                ViewUtil.setBackgroundWithSomeRoundedCorners((View) viewHolder.statusBackgroundView,
                        ContextExtensionsKt.getThemeColor(mContext, R.attr.iconsTertiary),
                        Utils.convertToPx(4.0F), false, false, true, true);
                viewHolder.statusTv.setTag(TAG_STATUS_TEXT, viewHolder.statusTv);
                viewHolder.statusTv.setTag(TAG_STATUS_BG, viewHolder.statusBackgroundView);
                viewHolder.statusTv.setTag(TAG_RESEND_ICON, viewHolder.resendBtn);
                viewHolder.statusTv.setTag(TAG_MESSAGE, pm);
                viewHolder.statusTv.setOnClickListener(mResendClickListener);

                viewHolder.resendBtn.setVisibility(View.VISIBLE);
                viewHolder.deleteBtn.setVisibility(View.GONE);
            } else {
                viewHolder.statusTv.setText(R.string.sending);
                //set the background of the status part
                ViewUtil.setBackgroundWithSomeRoundedCorners((View) viewHolder.statusBackgroundView,
                        ContextExtensionsKt.getThemeColor(mContext, R.attr.accentGreen),
                        Utils.convertToPx(4.0F), false, false, true, true);
                viewHolder.statusTv.setOnClickListener(null);

                viewHolder.resendBtn.setVisibility(View.GONE);
                viewHolder.deleteBtn.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * The thread-change layout's root is a TextView, so the recycled or inflated row is cast and
     * used directly.
     */
    public final View getViewParticipantChange(int position, View convertView, ViewGroup parent) {
        MessageThreadChange messageThreadChange = ((MessageItem) getItem(position)).getMessageThreadChange();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.message_thread_change, parent, false);
        }

        TextView tv = ((TextView) convertView);
        tv.setText(getStringForParticipantChange(messageThreadChange));
        adjustMessageThreadChangePadding(position, tv);

        // Participant changes count toward the read watermark just like messages.
        markMessageReadIfNeeded(messageThreadChange.getId());

        return convertView;
    }

    /**
     * Binds a received reshare: counts the note and notebook attachments, hides the row when there
     * are none, shows a pluralised count for each kind present, and sets a top line naming who
     * included them.
     */
    public final View getViewReshare(int position, View convertView, ViewGroup parent) {
        Message reshareMessage = ((MessageItem) getItem(position)).getMessage();
        Resources resources = mContext.getResources();
        ReshareViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.reshare_message, parent, false);

            viewHolder = new ReshareViewHolder();

            viewHolder.topTextView = convertView.findViewById(R.id.top_text);

            viewHolder.noteIcon = convertView.findViewById(R.id.note_icon);
            viewHolder.noteText = convertView.findViewById(R.id.note_text);
            viewHolder.spaceIfBothVisible = convertView.findViewById(R.id.space_if_both_visible);
            viewHolder.notebookIcon = convertView.findViewById(R.id.notebook_icon);
            viewHolder.notebookText = convertView.findViewById(R.id.notebook_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReshareViewHolder) convertView.getTag();
        }

        //count the reshared notes and notebooks
        int noteCount = 0;
        int notebookCount = 0;
        if (reshareMessage != null && reshareMessage.getAttachments() != null) {
            for (MessageAttachment attachment : reshareMessage.getAttachments()) {
                noteCount += (attachment.getType() == MessageAttachmentType.NOTE) ? 1 : 0;
                notebookCount += (attachment.getType() == MessageAttachmentType.NOTEBOOK) ? 1 : 0;
            }
        }

        //if no note and no notebook were reshared, then don't show the note/notebook section
        if (noteCount == 0 && notebookCount == 0) {
            // A reshare with no note or notebook attachments is hidden instead of showing empty
            // counters.
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);

            viewHolder.noteIcon.setVisibility(noteCount > 0 ? View.VISIBLE : View.GONE);
            viewHolder.noteText.setVisibility(noteCount > 0 ? View.VISIBLE : View.GONE);
            // Plurr fills the "N" placeholder with the count; for example, noteCount 3 formats the
            // plural_x_notes pattern with "3".
            viewHolder.noteText.setText(mPlurr.format(R.string.plural_x_notes, "N", Integer.toString(noteCount)));
            viewHolder.notebookIcon.setVisibility(notebookCount > 0 ? View.VISIBLE : View.GONE);
            viewHolder.notebookText.setVisibility(notebookCount > 0 ? View.VISIBLE : View.GONE);
            viewHolder.notebookText.setText(mPlurr.format(R.string.plural_x_notebooks, "N", Integer.toString(notebookCount)));

            // The spacer separates the two counters only when both are visible.
            viewHolder.spaceIfBothVisible.setVisibility(
                    (notebookCount > 0 && noteCount > 0) ? View.VISIBLE : View.GONE);

        }

        // The read mark is applied even for a hidden reshare row.
        markMessageReadIfNeeded(reshareMessage.getId());

        //set the top text
        String topString = "";
        // This user's own reshares use the "you included" string; others use the sender's resolved
        // name.
        if (reshareMessage.getSenderId() == mMySenderId) {
            topString = resources.getString(R.string.you_included);
        } else {
            int senderId = reshareMessage.getSenderId();
            MessageContact fromContact = getContactByUserId(senderId);
            topString = resources.getString(R.string.x_included, getContactName(fromContact));
        }
        viewHolder.topTextView.setText(topString);

        return convertView;
    }

    /**
     * Binds a thread rename row, reusing the thread-change layout and the same padding and read
     * logic as participant changes.
     */
    public final View getViewThreadRename(int position, View convertView, ViewGroup parent) {
        MessageThreadChange messageThreadChange = ((MessageItem) getItem(position)).getMessageThreadChange();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.message_thread_change, parent, false);
        }

        TextView tv = ((TextView) convertView);
        tv.setText(getStringForThreadRename(messageThreadChange));
        adjustMessageThreadChangePadding(position, tv);

        markMessageReadIfNeeded(messageThreadChange.getId());

        return convertView;
    }

    /**
     * Top padding depends on the row above: a message gives the message spacing, a timestamp pill
     * gives the pill spacing, and any other row gives the default. Position 0 is treated as if a
     * received message came before it. For example, a rename right under a timestamp header gets
     * sTopMsgThreadChangePaddingWrtTimePill.
     */
    public final void adjustMessageThreadChangePadding(int position, View parentView) {
        int viewTypePrev = position > 0 ? getItemViewType(position - 1) : VIEW_TYPE_RECEIVING;
        if (viewTypePrev == VIEW_TYPE_RECEIVING || viewTypePrev == VIEW_TYPE_SENDING) {
            parentView.setPadding(parentView.getPaddingLeft(), sTopMsgThreadChangePaddingWrtMsg,
                    parentView.getPaddingRight(), parentView.getPaddingBottom());
        } else if (viewTypePrev == VIEW_TYPE_TIMESTAMP) {
            parentView.setPadding(parentView.getPaddingLeft(), sTopMsgThreadChangePaddingWrtTimePill,
                    parentView.getPaddingRight(), parentView.getPaddingBottom());
        } else {
            parentView.setPadding(parentView.getPaddingLeft(), sTopMsgThreadChangePadding,
                    parentView.getPaddingRight(), parentView.getPaddingBottom());
        }
    }

    /**
     * Binds a group header with a relative date and a clock time. Only the first list position
     * gets the larger top padding.
     */
    public final View getViewTimestamp(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.message_timestamp, parent, false);
        }

        // Relies on getItem returning the group's timestamp, in milliseconds, for header
        // positions.
        long timestamp = (Long) getItem(position);

        TextView dateView = (TextView) convertView.findViewById(R.id.date);
        dateView.setText(TimeUtils.getDateStringRelativeToNow(mContext, timestamp));

        TextView timeView = (TextView) convertView.findViewById(R.id.time);
        timeView.setText(DateUtils.formatDateTime(mContext, timestamp, DateUtils.FORMAT_SHOW_TIME));

        int paddingTop = 0;
        if (position == 0) {
            paddingTop = mFirstTimestampPaddingTop;
        } else {
            paddingTop = mOtherTimestampPaddingTop;
        }

        convertView.setPadding(convertView.getPaddingLeft(), paddingTop, convertView.getPaddingRight(),
                convertView.getPaddingBottom());

        return convertView;
    }

    /**
     * Rebuilds the attachment container, reusing earlier attachment views and inflating only when
     * there are more attachments than before. A spacer view goes before each attachment except the
     * first, which gets one only when needSpacer is set. For example, two attachments with text
     * give spacer, attachment, spacer, attachment; without text they give attachment, spacer,
     * attachment.
     */
    @SuppressLint("WrongViewCast")
    public final void fillAttachmentViews(ViewGroup container, List<MessageAttachment> attachments,
                                     boolean sending, boolean needSpacer) {
        // Layouts without an attachments container are left alone.
        if (container == null) {
            return;
        }

        // No attachments means the container is emptied, so a recycled row shows none from its
        // previous message.
        if (attachments == null || attachments.isEmpty()) {
            container.removeAllViews();
            return;
        }

        View attachmentView;
        TextView textView;
        MessageAttachment attachment;
        int labelRes;
        int fgColor;
        int bgColor = ContextCompat.getColor(mContext, R.color.message_attachment_bg);
        int index = 0;
        int childCount = container.getChildCount();
        List<View> views = new ArrayList<>();

        // collect reusable attachment views
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);

            // Only views holding an icon child are attachment views worth reusing; the plain
            // spacer views fail this test and are dropped.
            if (child != null && child.findViewById(R.id.icon) != null) {
                views.add(child);
            }
        }

        // All children are detached before re-adding, because a reused view must have no parent
        // when addView is called again.
        container.removeAllViews();

        Iterator<View> iterator = views.iterator();

        for (MessageAttachment att : attachments) {
            attachmentView = null;
            // Reused views are taken in their earlier order, and new ones are inflated once the
            // reusable ones run out.
            if (iterator.hasNext()) {
                attachmentView = iterator.next();
            }
            if (attachmentView == null) {
                attachmentView = mInflater.inflate(R.layout.message_attachment_layout,
                        container, false);
            }
            attachment = att;

            // Every type other than NOTE gets the notebook label.
            if (attachment.getType() == MessageAttachmentType.NOTE) {
                labelRes = R.string.puck_attachment_note;
            } else {
                labelRes = R.string.puck_attachment_notebook;
            }

            fgColor = ContextCompat.getColor(mContext, R.color.message_attachment_type);
            // The attachment is the plain tag that both attachment listeners read back.
            attachmentView.setTag(attachment);
            attachmentView.setOnClickListener(mAttachmentClickListener);
            attachmentView.setOnLongClickListener(mAttachmentLongClickListener);

            textView = (TextView) attachmentView.findViewById(R.id.icon);
            textView.setText(mContext.getString(labelRes));
            textView.setTextColor(fgColor);

            textView = (TextView) attachmentView.findViewById(R.id.title);
            textView.setText(attachment.getTitle());
            textView.setTextColor(fgColor);

            String snippet = attachment.getSnippet();
            textView = (TextView) attachmentView.findViewById(R.id.snippet);
            View line = attachmentView.findViewById(R.id.snippet_divider);
            // The snippet is parsed as HTML, and its divider line is shown or hidden together with
            // it.
            if (!TextUtils.isEmpty(snippet)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(Html.fromHtml(snippet));
                line.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }

            if (index > 0 || needSpacer) {
                // The spacer is added at the end with width 1 and height mAttachmentPadding, so it
                // lands just before the attachment added next.
                container.addView(new View(mContext), 1, mAttachmentPadding);
            }
            container.addView(attachmentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The one-time tooltip is offered only for attachments in received messages.
            if (!sending) {
                showOpenAttachmentEducationIfNeeded(attachmentView, attachment.getType());
            }
            index++;
        }
    }

    /**
     * Returns the thread's current name, or null when there is no thread or no message thread.
     */
    public final String getCurrentThreadName() {
        if (mThread != null && mThread.getMessageThread() != null) {
            return mThread.getMessageThread().getName();
        }

        return null;
    }

    /**
     * Builds rename text from the name the thread has at bind time, who changed it ("you" or a
     * resolved name), and the new name taken from the change's string value.
     */
    public final CharSequence getStringForThreadRename(MessageThreadChange change) {
        String oldName = getCurrentThreadName();
        boolean includeYou = change.getChangedByUserId() == mMySenderId;
        String prettyName = null;
        String newName = change.getStringValue();

        if (!includeYou) {
            int senderId = change.getChangedByUserId();
            MessageContact fromContact = getContactByUserId(senderId);
            prettyName = getContactName(fromContact);
        }

        return mAccount.messages().getMessageTextFromThreadRename(mContext, oldName, includeYou, prettyName, newName, true);
    }

    /**
     * Delegates to MessageGroup, which looks across the flattened positions of all groups.
     */
    public final boolean isPrevSameContact(int position) {
        return MessageGroup.isPrevSameContact(mMessageGroups, position);
    }

    public final boolean isNextSameContact(int position) {
        return MessageGroup.isNextSameContact(mMessageGroups, position);
    }

    public final String getContactName(MessageContact contact) {
        return mAccount.messages().getContactName(mContext, contact);
    }

    /**
     * Identity lookup with the same fallback order as user ids: current participants first, then
     * removed ones.
     */
    public final MessageContact getContactByIdentityId(long identityId) {
        MessageContact contact = mContactsByIdentityId.get(identityId);
        if (contact == null) {
            contact = mRemovedContactsByIdentityId.get(identityId);
        }

        return contact;
    }

    /**
     * User id 0 returns null without any lookup, matching the constructor, which never stores
     * removed contacts under 0.
     */
    public final MessageContact getContactByUserId(int userId) {
        if (userId == 0) {
            return null;
        }

        MessageContact contact = mContacts.get(userId);
        if (contact == null) {
            contact = mRemovedContactsByUserId.get(userId);
        }

        return contact;
    }

    /**
     * Returns the last item of the last group, or null when there are no groups. It expects that
     * last group to hold at least one item.
     */
    public final MessageItem getLastMessage() {
        if (mMessageGroups.size() > 0) {
            List<MessageItem> lastGroupItems = mMessageGroups.get(mMessageGroups.size() - 1).getMessageItems();
            return lastGroupItems.get(lastGroupItems.size() - 1);
        }
        return null;
    }

    /**
     * Builds participant-change text with two parties, each either "you" or a resolved name. The
     * party who made the change is found by user id; the party who was added or removed is found
     * by identity id, since an identity may have no user id.
     */
    public final CharSequence getStringForParticipantChange(MessageThreadChange change) {
        boolean includeYouForChanged = change.getIdentityValue().getUserId() == mMySenderId;
        boolean includeYouForChangedBy = change.getChangedByUserId() == mMySenderId;
        String prettyNameForChanged = null;
        String prettyNameForChangedBy = null;
        if (!includeYouForChangedBy) {
            int senderId = change.getChangedByUserId();
            MessageContact fromContact = getContactByUserId(senderId);
            prettyNameForChangedBy = getContactName(fromContact);
        }

        if (!includeYouForChanged) {
            MessageContact fromContact = getContactByIdentityId(change.getIdentityValue().getId());
            prettyNameForChanged = getContactName(fromContact);
        }

        return mAccount.messages().getMessageTextFromParticipantChange(mContext, change.getChangeType(),
                includeYouForChanged, includeYouForChangedBy, prettyNameForChangedBy, prettyNameForChanged,
                true);
    }

    /**
     * Raises the read watermark and schedules at most one report at a time. For example, if rows
     * 101, 102 and 103 bind before the posted runnable runs, only one post happens and the thread
     * it starts sends 103.
     */
    public void markMessageReadIfNeeded(long messageId) {
        if (mThread == null) {
            return;
        }

        // Ids at or below the watermark are ignored, so rebinding old rows while scrolling back
        // causes no work.
        if (messageId <= mHighestRead) {
            return;
        }

        mHighestRead = messageId;
        if (mMarkReadRunnable == null) {
            mMarkReadRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared first so marks made after this point schedule a fresh report.
                    mMarkReadRunnable = null;
                    new Thread() {
                        @Override
                        public void run() {
                            // The worker reads mHighestRead when it runs, so it may report an id
                            // raised after the post.
                            LOGGER.debug("Marked message id: " + mHighestRead + " as max");
                            MessageSyncService.updateReadStatus(mAccount, mThread.getMessageThread().getId(), mHighestRead);
                        }
                    }.start();
                }
            };
            mHandler.post(mMarkReadRunnable);
        }
    }

    /**
     * Shows the attachment tooltip at most once per installation, and only to users registered
     * through messaging. The flag is written before the tooltip is shown, so it is not shown twice
     * even if the tooltip fails to appear.
     */
    public final void showOpenAttachmentEducationIfNeeded(View attachmentView, MessageAttachmentType type) {
        if (mAccount.pref().USER_REGISTERED_THROUGH_MESSAGING.getValue()
                && !Preferences.getBooleanValue("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN",
                false)) {
            Preferences.writeBoolean("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN", true);
            //inflate tooltip
            View tooltipView = mInflater.inflate(R.layout.tool_tip_dialog, null);
            TextView tvTitle = (TextView) tooltipView.findViewById(R.id.title);
            if(type == MessageAttachmentType.NOTE) {
                tvTitle.setText(R.string.note_attachment_tooltip_title);
            } else {
                tvTitle.setText(R.string.notebook_attachment_tooltip_title);
            }
            //create and attach tooltip to target view
            ToolTipDialog toolTipDialog = new ToolTipDialog(mContext, tooltipView);
            toolTipDialog.showAsDropDown(attachmentView, 0, -20);
        } else {
            if (DEBUG) {
                LOGGER.debug("User not registered through messaging or WORK_CHAT_ATTACHMENT_TOOLTIP already shown");
            }
        }
    }

    /**
     * Returns a new ArrayList copy, or an empty one for null, so later changes to the caller's
     * list do not reach the adapter and the adapter's appends do not reach the caller.
     */
    public final <T> ArrayList<T> createWrapperList(List<T> messages) {
        return (messages == null) ? new ArrayList<T>() : new ArrayList<>(messages);
    }
}
