package com.evernote.messaging;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evernote.Evernote;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageThreadChatFragment extends EvernotePageFragment implements MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener {
    public static final Logger LOGGER = Logger.getLogger("MessageThreadChatFragment");

    public enum MessageSuggestionType {
        REPLY,
        SEND_NOTE,
        SEND_NOTEBOOK;

        MessageSuggestionType() {
        }
    }

    public ListView mSuggestionsListView;
    public MergeAdapter mMergeListAdapter;
    /**
     * Any negative id means no thread is open. The field starts at -2, and init stores -1 when the
     * bundle lacks the id or is null.
     */
    public volatile long mThreadId = -2;
    public volatile long mOutboundThreadId = -2;
    public FrameLayout mMessageCardHolder;
    public View mMessageCardView;
    public RecipientField mRecipientField;
    public ViewGroup mNewThreadLayout;
    public LabeledViewPresenceLayout mViewPresenceLayout;
    public EditText mComposeText;
    public Parcelable[] mRecipientsOnInit;
    public ListView mListView;
    public Handler mHandler;
    public boolean mSending;
    public boolean mDelayNextRefresh;
    public Plurr mPlurr;
    public boolean mShouldRefresh;
    public volatile MessagesAdapter mMessagesAdapter;
    /**
     * Volatile only makes a new list reference visible across threads. Code that reads the list
     * while it is being changed elsewhere still needs its own coordination.
     */
    public volatile ArrayList<MessageContact> mContacts = new ArrayList<>();
    public volatile Set<MessageContact> mRemovedContacts = new HashSet<>();
    public volatile IdentityUtil.NameSearchResult mNameSearchResult;
    public ArrayList<PendingMessage> mPendingMessages = new ArrayList<>();
    public volatile String mThreadName;
    public volatile String mAttachGuid;
    public String mAttachLNBGuid;
    public MessageAttachmentType mAttachType;
    public String mAttachTitle;
    public Destination mDestination;
    public boolean mAttachmentDismissed;
    public ViewGroup mAttachmentLayout;
    public LinearLayout mAttachmentPermissionsExplanationLayout;
    public boolean mIsLinked;
    public boolean mIsBusiness;
    public String mContextNotebookGuid;
    public boolean mOpenNotesInFullscreen;
    public MessageSuggestionType mMessageSuggestionType;
    public View mRoot;

    public List<MessageContact> getContactsList() {
        return mContacts;
    }


    /**
     * Maps a note-level share privilege to the notebook level with the same access. Any level not
     * listed returns null, so callers must handle null.
     */
    public final SharedNotebookPrivilegeLevel convertFromNoteToNotebook(SharedNotePrivilegeLevel noteLevel) {
        switch (noteLevel) {
            case READ_NOTE: return SharedNotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
            case MODIFY_NOTE: return SharedNotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
            case FULL_ACCESS: return SharedNotebookPrivilegeLevel.FULL_ACCESS;
            default: return null;
        }
    }

    /**
     * Returns {internal count, external count} of the chat's contacts, or of the entered recipients
     * when the chat has no contacts yet.
     */
    public int[] countInternalExternalContacts() {
        int internalCount = 0;
        int externalCount = 0;
        if (!mContacts.isEmpty()) {
            for (MessageContact contact : mContacts) {
                if (contact.sameBusiness) {
                    internalCount++;
                } else {
                    externalCount++;
                }
            }
        } else {
            List<RecipientItem> recipients = mRecipientField.getRecipients();
            if (!recipients.isEmpty()) {
                for (RecipientItem item : recipients) {
                    // Whether a recipient is in the same business is judged against the current
                    // account. For example, two colleagues and one outside email give {2, 1}.
                    if (item.isInSameBusiness(getAccount())) {
                        internalCount++;
                    } else {
                        externalCount++;
                    }
                }
            }
        }
        return new int[]{internalCount, externalCount};
    }

    public boolean isExternalChat() {
        int[] counts = countInternalExternalContacts();
        // A chat counts as external only in a business context and only with at least one outside
        // participant. In a personal account this is always false.
        return getAccount().isBusinessContext() && counts[1] > 0;
    }

    /**
     * Resolves mAttachLNBGuid to its notebook guid using the first matching remote_notebooks row.
     * Returns null when no row matches or when the query throws.
     */
    public final String fillNBAttachmentGuidIfLinkedNB() {
        try {
            Cursor cursor = getAccount().getDatabaseHelper().getWritableDatabase()
                    .query("remote_notebooks", new String[]{"notebook_guid"}, "guid=?", new String[]{mAttachLNBGuid},
                            null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String notebookGuid = cursor.getString(0);
                        LOGGER.debug("found notebook guid for linked notebook: " + notebookGuid);
                        return notebookGuid;
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error getting linked notebook guid", e);
        }
        return null;
    }

    public final void findThreadForRecipients() {
        findThreadForRecipients(null);
    }


    /**
     * Builds HTML: the share question, a line break, then the pluralised statement with the count
     * and names of outside users. When the chat is not external, the count is 0 and the list is
     * empty.
     */
    public final String getExternalUsersHtml() {
        StringBuilder sb = new StringBuilder(mParentActivity.getString(R.string.business_chat_share_question)).append("<br/>");
        ArrayList<String> externalUserNames = new ArrayList<>();

        int externalUserCount = 0;
        if(isExternalChat()) {
            // One search object is reused for every lookup. Both fields are overwritten before
            // each findName call.
            IdentityUtil.IdentitySearch idSearch = new IdentityUtil.IdentitySearch();
            if(!mContacts.isEmpty()) {
                for (MessageContact contact : mContacts) {
                    if(!contact.sameBusiness) {
                        externalUserCount += 1;
                        String name = contact.contact.getName();
                        // A stored name is preferred. The identity lookup runs only when the
                        // contact has no name.
                        if (TextUtils.isEmpty(name)) {
                            idSearch.contactId = contact.contact.getId() + "";
                            idSearch.contactType = contact.contact.getType();
                            name = getAccount().identityUtil().findName(idSearch);
                        }
                        externalUserNames.add(name);
                    }
                }
            } else {
                List<RecipientItem> recipients = mRecipientField.getRecipients();
                if(!recipients.isEmpty()) {
                    for (RecipientItem contact : recipients) {
                        if (!contact.isInSameBusiness(getAccount())) {
                            externalUserCount += 1;
                            idSearch.contactId = contact.mContactId + "";
                            idSearch.contactType = contact.mContactType;
                            // Recipient items always go through the identity lookup, even when
                            // they already have a display name.
                            externalUserNames.add(getAccount().identityUtil().findName(idSearch));
                        }
                    }
                }
            }
        }

        sb.append(mPlurr.format(R.string.plural_business_chat_share_statement,"N", Integer.toString(externalUserCount), "USERLIST", IdentityUtil.formatNames(mActivity, externalUserNames)));
        return sb.toString();
    }

    @Override
    public boolean handleSyncEvent(Context context, final Intent intent) {
        if (intent == null || isParentFragmentExited())
            return false;

        boolean needsRefresh = false;
        long delay = 0;
        // The 2000 ms delay applies to one event only and is reset even if that event triggers no
        // refresh.
        if (mDelayNextRefresh) {
            delay = 2000;
            mDelayNextRefresh = false;
        }

        if ("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE".equals(intent.getAction())) {
            if (!isParentFragmentExited()) {
                needsRefresh = true;
            }
        } else if ("com.obnevio.everconnection.action.THREAD_STATE_UPDATED".equals(intent.getAction())) {
            // A state update can only concern an open thread. With no thread, the event is
            // reported as not handled.
            if (mThreadId < 0) {
                return false;
            }
            intent.getLongExtra("EXTRA_THREAD_ID", -1);
        } else if ("com.obnevio.everconnection.action.MESSAGE_SENDING_FAILED".equals(intent.getAction())) {
            long[] threadIds = intent.getLongArrayExtra("EXTRA_THREAD_IDS");
            boolean currentFailed = false;
            if (mThreadId >= 0 && threadIds != null) {
                for (long threadId : threadIds) {
                    if (mThreadId == threadId) {
                        currentFailed = true;
                        break;
                    }
                }
            }
            // A new or outbound-only chat has no thread id to match against, so any send failure
            // refreshes it.
            if (currentFailed || mThreadId < 0) {
                needsRefresh = true;
            }
        }

        // Activity is not visible yet: refresh once it is
        if (mParentActivity != null && ((EvernoteFragmentActivity) mParentActivity).mVisibleState < 2) {
            // The refresh is deferred rather than dropped. The event still counts as handled.
            mShouldRefresh = true;
            return true;
        }

        if (needsRefresh) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable can run up to two seconds later, so the fragment may have
                    // exited by then.
                    if (isParentFragmentExited()) {
                        return;
                    }
                    refreshMessages(false);
                }
            }, delay);
        }

        return true;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        init(extras, true);
        return true;
    }

    public void init(Bundle bundle, boolean refreshNow) {
        if (mComposeText != null) {
            // The draft is saved under the current ids before they are replaced below. Otherwise
            // the old thread's text would be lost.
            saveDraft();
        }
        long threadId;
        long outboundThreadId;
        if (bundle != null) {
            // The old id is captured before any field changes, so the switch check compares old
            // with new.
            long currentThreadId = mThreadId;
            threadId = bundle.getLong("ExtraThreadId", -1);
            // Switching to another thread: drop the old thread's messages
            if (currentThreadId > 0 && currentThreadId != threadId && mListView != null) {
                mListView.setAdapter(null);
                mMessagesAdapter = null;
                mDestination = null;
            }
            if (mComposeText != null) {
                // Text passed in the bundle replaces the compose box. When absent it clears the
                // box, so the saved draft is then restored only through loadDraft.
                mComposeText.setText(bundle.getString("EXTRA_PRETYPED_ANSWER", ""));
            }
            mOpenNotesInFullscreen = bundle.getBoolean("EXTRA_OPEN_NOTES_IN_FULLSCREEN", false);
            outboundThreadId = bundle.getLong("ExtraOutboundThreadId", -1);
            int attachmentType = bundle.getInt("ExtraAttachmentType", -1);
            // Attachment fields change only when a type is passed. A bundle without one keeps the
            // previous attachment.
            if (attachmentType >= 0) {
                mAttachType = MessageAttachmentType.findByValue(attachmentType);
                if (mAttachType == MessageAttachmentType.NOTEBOOK) {
                    mAttachLNBGuid = bundle.getString("ExtraAttachmentLinkedNBGuid");
                }
                mAttachGuid = bundle.getString("ExtraAttachmentGuid");
                mAttachTitle = bundle.getString("ExtraAttachmentTitle");
                mIsLinked = bundle.getBoolean("EXTRA_IS_LINKED", false);
                mIsBusiness = bundle.getBoolean("EXTRA_IS_BUSINESS", false);
                mContextNotebookGuid = bundle.getString("EXTRA_NOTEBOOK_GUID");
            }
            mRecipientsOnInit = bundle.getParcelableArray("EXTRA_RECIPIENTS");
            // Only opening an existing thread is tracked.
            if (threadId > 0 && bundle.containsKey("view_new_message")) {
                GATracker.trackEvent("workChat", "view_new_message", bundle.getString("view_new_message"), 0L);
            }
        } else {
            mAttachType = null;
            mAttachGuid = null;
            mAttachTitle = null;
            mContextNotebookGuid = null;
            mIsLinked = false;
            mIsBusiness = false;
            outboundThreadId = -1;
            threadId = -1;
        }
        // Recipients are added once and then cleared, so a later init does not add them again.
        Parcelable[] recipientsOnInit = mRecipientsOnInit;
        if (recipientsOnInit != null) {
            for (Parcelable parcelable : recipientsOnInit) {
                mRecipientField.addRecipient((RecipientItem) parcelable);
            }
            mRecipientsOnInit = null;
        }
        // Without an immediate refresh the ids are only stored, to be used when the view is built.
        // With one, the ids are applied through refreshMessages, which needs the root view.
        if (!refreshNow) {
            updateThreadId(threadId);
            mOutboundThreadId = outboundThreadId;
        } else if (mRoot != null) {
            refreshMessages(false, threadId, outboundThreadId);
        }
    }

    /**
     * With neither a thread nor an outbound thread, the new-thread composer with suggestions is
     * shown. Otherwise the composer is hidden and the draft restored.
     */
    public void initNewThread() {
        if (mAttachGuid != null) {
            mRecipientField.setContextGuid(mAttachGuid);
        }
        if (mThreadId < 0 && mOutboundThreadId < 0) {
            setNewThreadLayoutVisibility(View.VISIBLE);
            mSuggestionsListView.setVisibility(View.VISIBLE);
            // The header is added only once. A second addHeaderView would put a duplicate presence
            // row in the list.
            if (mViewPresenceLayout == null) {
                mViewPresenceLayout = new LabeledViewPresenceLayout(mParentActivity, getAccount());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout headerLayout = new FrameLayout(mParentActivity);
                headerLayout.setLayoutParams(params);
                headerLayout.addView(mViewPresenceLayout);
                mSuggestionsListView.addHeaderView(headerLayout);
            }
            mViewPresenceLayout.setVisibility(View.GONE);
            // The adapter and click listener are installed once and reused on every later call.
            if (mMergeListAdapter == null) {
                mMergeListAdapter = new MergeAdapter(mParentActivity);
                mSuggestionsListView.setAdapter(mMergeListAdapter);
                mSuggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Object item = mSuggestionsListView.getItemAtPosition(position);
                        if (item instanceof MessageThread) {
                            MessageThread thread = (MessageThread) item;
                            // An outbound thread not yet linked to a server thread is opened by
                            // its outbound id, keeping the current thread id. Any other thread is
                            // opened by its thread id.
                            if (thread.isOutbound && !thread.hasDestinationThreadId) {
                                refreshMessages(true, mThreadId, thread.threadId);
                            } else {
                                refreshMessages(true, thread.threadId, mOutboundThreadId);
                            }
                            setNewThreadLayoutVisibility(View.GONE);
                            mSuggestionsListView.setVisibility(View.GONE);
                        } else if (item instanceof RecipientItem) {
                            mRecipientField.addRecipient((RecipientItem) item);
                        }
                    }
                });
            }
            refreshSuggestions();
            // Lock status is queried only for note attachments. Notebooks are not checked.
            if (mAttachType == MessageAttachmentType.NOTE) {
                getAccount().getNoteLockManager()
                        .getNotelockStatus(mAttachGuid, mIsLinked, mIsBusiness, mNoteLockStatusCallback);
            }
        } else if (mNewThreadLayout != null) {
            setNewThreadLayoutVisibility(View.GONE);
            mSuggestionsListView.setVisibility(View.GONE);
            loadDraft();
        }
        refreshUIElements();
    }

    public boolean menuOptionItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mParentFragment.onHomeIconClicked();
                return true;
            case R.id.add_people:
                addParticipantsToChat();
                return true;
            case R.id.block_contact:
                ((EvernoteFragmentActivity) mParentActivity).betterShowDialog(3832);
                return true;
            case R.id.change_topic:
                betterShowDialog(3838);
                return true;
            case R.id.create_android_shortcut:
                GATracker.trackEvent("internal_android_option", "MessageThread", "createShortcut", 0L);
                betterShowDialog(3835);
                return true;
            case R.id.delete_chat_thread:
                ((EvernoteFragmentActivity) mParentActivity).betterShowDialog(3830);
                return true;
            case R.id.remove_people:
                removeParticipants();
                return true;
            case R.id.settings: {
                Intent intent = new Intent(mParentActivity, EvernotePreferenceActivity.class);
                Global.accountManager().putAccount(intent, getAccount());
                startActivity(intent);
                return true;
            }
            case R.id.sync:
                MessageSyncService.startSync(getAccount());
                GATracker.trackEvent("internal_android_click", "MessageThreadFragment", "sync", 0L);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void messageSendComplete(final long messageGuid, final Message sentMessage) {
        LOGGER.debug("messageSendComplete id=" + messageGuid);
        // Hiding the attachment and marking it dismissed makes hasAttachment false, so the
        // attachment goes with this message only.
        mAttachmentLayout.setVisibility(View.GONE);
        mAttachmentPermissionsExplanationLayout.setVisibility(View.GONE);
        mAttachmentDismissed = true;
        boolean scrollToEnd = true;
        if (mMessagesAdapter == null) {
            // mNameSearchResult must be set before a send can complete with no adapter.
            mMessagesAdapter = new MessagesAdapter(this, mParentActivity, null, null, mPendingMessages, mContacts, mNameSearchResult.names, mOpenNotesInFullscreen, mRemovedContacts);
            mListView.setAdapter(mMessagesAdapter);
            // A freshly set adapter shows the list from its start, so no scroll is requested.
            scrollToEnd = false;
        }
        PendingMessage pendingMessage = new PendingMessage(sentMessage, messageGuid, -1);
        mPendingMessages.add(pendingMessage);
        mMessagesAdapter.addPendingMessage(pendingMessage);
        if (scrollToEnd) {
            // The scroll is posted so it runs after the list has taken in the new item. getCount
            // then includes it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPosition(mMessagesAdapter.getCount() - 1);
                }
            });
        }
        // Cleared last, so another send cannot start while the pending list is being updated.
        mSending = false;
    }

    public final boolean hasNonResharePendingMessages() {
        for (PendingMessage pendingMessage : mPendingMessages) {
            // Reshare messages are ignored here, unlike in hasPendingMessages.
            if (!pendingMessage.isReshareMessage()) {
                return true;
            }
        }
        return false;
    }

    public final String getMessageText() {
        String messageText;
        Editable inputEditable = mComposeText.getText();
        int inputLength = inputEditable.length();
        String analyticsAction = null;
        if (mMessageSuggestionType != null) {
            //user is replying to a message from the suggestion bar
            if (inputLength != 0) {
                messageText = inputEditable.toString();
                if (MessageSuggestionType.REPLY.equals(mMessageSuggestionType)) {
                    analyticsAction = "reply_attachment_edit_text";

                } else {
                    analyticsAction = "send_attachment_edit_text";
                }
            } else {
                //user tapped the suggestion bar, sending the default suggested message
                messageText = mComposeText.getHint().toString();
                if (MessageSuggestionType.REPLY.equals(mMessageSuggestionType)) {
                    analyticsAction = "reply_attachment_accept_text";
                } else {
                    analyticsAction = "send_attachment_accept_text";
                }
            }
        } else {
            messageText = inputEditable.toString();
        }

        // Only replies made through suggestions are tracked. Plain typed messages send no event.
        if (analyticsAction != null) {
            GATracker.trackEvent("workChat", "ghost_text", analyticsAction, 0L);
        }

        return messageText;
    }

    public final SharedPreferences getMessageDraftsPrefs() {
        return Evernote.getEvernoteApplicationContext().getSharedPreferences("message_drafts.pref", Context.MODE_PRIVATE);
    }

    public final SharedPreferences getOutboundPrefs() {
        return Evernote.getEvernoteApplicationContext().getSharedPreferences("message_outbound_drafts.pref", Context.MODE_PRIVATE);
    }

    public long getOutboundThreadId() {
        return mOutboundThreadId;
    }

    public long getThreadId() {
        return mThreadId;
    }

    public final OutboundMessageThreadFailType getThreadFailType(long threadId) {
        Cursor cursor = null;
        try {
            cursor = getAccount().getQueryHelper()
                    .query(EvernoteContract.OutboundMessageThreads.CONTENT_URI, new String[]{"fail_type"}, "id=?",
                            new String[]{Long.toString(threadId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Reports NONE when the thread has no row. The cursor is closed on every path,
                // including exceptions.
                OutboundMessageThreadFailType failType = OutboundMessageThreadFailType.Companion.findByValue(cursor.getInt(0));
                if (failType != OutboundMessageThreadFailType.NONE) {
                    LOGGER.info("Thread is in a failed state: " + failType.name());
                }
                return failType;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return OutboundMessageThreadFailType.NONE;
    }

    public final void loadDraft() {
        String draft = null;
        // Drafts are keyed by the decimal id, for example thread 42 gives "42". The thread draft
        // wins, and the outbound draft is read only when it is missing or empty.
        if (mThreadId != -1) {
            draft = getMessageDraftsPrefs().getString(Long.toString(mThreadId), null);
        }

        if (TextUtils.isEmpty(draft) && mOutboundThreadId != -1) {
            draft = getOutboundPrefs().getString(Long.toString(mOutboundThreadId), null);
        }

        // When no draft is found, the current text is left as it is.
        if (draft != null) {
            mComposeText.setText(draft);
        }
    }

    public boolean hasAttachment() {
        // All three must hold: a guid, a known type, and no dismissal or send since init.
        return mAttachGuid != null && !mAttachmentDismissed && mAttachType != null ;
    }

    public MessageAttachmentType getAttachmentType() {
        return mAttachType;
    }


    public void hideKeyboard() {
        if (mComposeText != null) {
            KeyboardUtil.hideKeyboardWithView(mParentActivity, mComposeText);
        }
    }

    public void hideMessageCard() {
        if (mMessageCardView != null) {
            mMessageCardHolder.removeView(mMessageCardView);
        }
    }

    public final boolean hasValidContact() {
        //if contact has already been added to the chat
        //then valid contact exist
        if(mContacts != null && !mContacts.isEmpty()) return true;

        //if we don't have contact yet
        //entered text has to be a valid email
        String text = mRecipientField.getEnteredText();
        // The whole entered text must match the email pattern. Partial matches are rejected.
        if (!TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches()) return true;

        return false;
    }

    public final boolean hasPendingMessages() {
        // Counts reshare messages too.
        return (mPendingMessages != null && mPendingMessages.size() > 0);
    }

    public String getThreadName() {
        return mThreadName;
    }
}
