package com.evernote.messaging;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.rx.Async;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.help.EvernoteThrottler;
import com.evernote.messages.CachedMessageCard;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.note.composer.richtext.EvernoteHtml;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.obnevio.everconnection.R;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class MessageThreadChatFragment extends EvernotePageFragment implements MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener {
    public static final Logger LOGGER = Logger.getLogger("MessageThreadChatFragment");

    // Type of the note or notebook attached to the message
    public MessageAttachmentType mAttachType;
    public boolean mAttachmentDismissed;
    public ViewGroup mAttachmentLayout;
    public Destination mDestination;
    public FrameLayout mEmptyCardContainer;
    public MergeAdapter mMergeListAdapter;
    public volatile MessagesAdapter mMessagesAdapter;
    public int mMsgTagsLength;
    public ViewGroup mNewThreadLayout;
    public RecipientField mRecipientField;
    public EvernoteThrottler<Queue<Bundle>> mScheduler;

    // View members
    public ListView mSuggestionsListView;
    public LabeledViewPresenceLayout mViewPresenceLayout;
    public EditText mComposeText;
    public Button mSendButton;
    public Single<Boolean> mHasUnreadAttachmentsSingle;

    // This is the thread ID for sending a message
    public volatile long mThreadId = -2L;
    /**
     * -2 matches the "not given" value checked in refreshMessages.
     */
    public volatile long mOutboundThreadId = -2L;

    public volatile boolean mHasCurrentUser = false;

    public volatile ArrayList<MessageContact> mContacts = new ArrayList<>();

    // Kind of suggestion presented in the compose text
    public MessageSuggestionType mMessageSuggestionType;
    // Keep track if we are sending or not
    public boolean mSending;

    public boolean mFirstTimePrivilegeCheck = true;
    public final Queue<Bundle> mRefreshBundles = new LinkedList<>();
    public AtomicReference<Intent> mLaunchSharingSettingsIntent = new AtomicReference<>();

    /**
     * For those who want to listen to this fragment's event
     */
    public MessageThreadFragment.MessageThreadFragmentInterface mMessageThreadFragmentInterface;
    public boolean mIsLinked;
    public boolean mIsBusiness;

    /**
     * Set the pop up on the download button to show its available options.
     */
    public void showPopupMenu(final View view, final MessageAttachment attachment) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... args) {
                try {
                    // The permission checks query account data, so they run off the main thread.
                    // When the user may change sharing for neither type, the intent is set to null
                    // and no menu appears.
                    if (attachment.getType() == MessageAttachmentType.NOTE && getAccount().notes().canModifySingleNoteSharePermissions(attachment.getGuid())) {
                        mLaunchSharingSettingsIntent.set(new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                                .setAttachmentType(MessageAttachmentType.NOTE.getValue())
                                .setNoteGuid(attachment.getGuid())
                                .setIsLinked(mIsLinked)
                                .setIsBusiness(mIsBusiness)
                                .setAttachmentTitle(attachment.getTitle())
                                .build());
                    } else if (attachment.getType() == MessageAttachmentType.NOTEBOOK && getAccount().notebooks().canModifyNotebookSharePermissions(attachment.getGuid())) {
                        mLaunchSharingSettingsIntent.set(new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                                .setAttachmentType(MessageAttachmentType.NOTEBOOK.getValue())
                                .setNotebookGuid(attachment.getGuid())
                                .setIsLinked(mIsLinked)
                                .setIsBusiness(mIsBusiness)
                                .setAttachmentTitle(attachment.getTitle())
                                .build());
                    } else {
                        mLaunchSharingSettingsIntent.set(null);
                    }
                } catch (Exception e) {
                    LOGGER.error("Error in checking sharing status", e);
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // The fragment may have closed while the background check ran. Building a popup
                // then would use a detached activity.
                if (isParentFragmentExited()) {
                    return;
                }

                if (mLaunchSharingSettingsIntent.get() == null) {
                    return;
                }

                PopupMenu popupMenu = new PopupMenu(mParentActivity, view);
                popupMenu.getMenuInflater().inflate(R.menu.cm_message_attachment, popupMenu.getMenu());
                // The menu's first item is retitled to match the attachment type.
                MenuItem item = popupMenu.getMenu().getItem(0);
                item.setTitle(attachment.getType() == MessageAttachmentType.NOTE ? R.string.message_attachment_note_permissions : R.string.message_attachment_notebook_permissions);

                popupMenu.setOnMenuItemClickListener(mAttachmentPopupMenuItemListener);
                popupMenu.show();
            }
        }.execute();
    }

    /**
     * Suggest text for the message based on the given message.
     */
    public final void suggestMessageText(Message message, boolean attachmentSent) {
        suggestMessageText(new MessageItem(message), attachmentSent);
    }

    @Override
    public void suggestionListVisibilityChanged(boolean visible) {
        updateSuggestionsListVisibility();
    }

    @Override
    public void threadSelected(final MessageThread thread) {
        setNewThreadLayoutVisibility(View.GONE);

        // Passing true also asks the refresh to update UI elements for the selected thread.
        refreshMessages(false, thread.threadId, mOutboundThreadId, true);
    }

    public void updateEmptyState() {
        final SharedPreferences preferences = Preferences.getPreferences(mActivity);
        final int dismissCount = preferences.getInt("workChatEmptyStateDismissCount", 0);
        // The empty card needs no messages, contacts, suggested threads or people, an empty
        // recipient field, and fewer than 3 dismissals.
        final boolean showEmptyState = (mMessagesAdapter == null || mMessagesAdapter.isEmpty()) && (mContacts == null || mContacts.isEmpty())
                && (mSuggestedThreads == null || mSuggestedThreads.isEmpty()) && (mSuggestedPeopleAdapter == null || mSuggestedPeopleAdapter.isEmpty())
                && TextUtils.isEmpty(mRecipientField.getEnteredText()) && dismissCount < 3;

        // The card view is created only once. Later calls only toggle the container's visibility.
        if (showEmptyState && mEmptyCardContainer.getChildCount() == 0) {
            CachedMessageCard emptyCard = new CachedMessageCard(mParentActivity, getAccount(), R.string.empty_chat_fle_title, R.string.empty_chat_fle_body, R.raw.work_chat_icon, false);
            emptyCard.setDismissVisibility(true);
            final View emptyCardView = emptyCard.getView(mParentActivity, getAccount().info(), mEmptyCardContainer);
            emptyCardView.findViewById(R.id.button_card_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEmptyCardContainer.setVisibility(View.GONE);
                    // dismissCount was read when the card was built, so each dismissal stores that
                    // value plus one.
                    preferences.edit().putInt("workChatEmptyStateDismissCount", dismissCount + 1).apply();
                }
            });
            mEmptyCardContainer.addView(emptyCardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        mEmptyCardContainer.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
    }

    public void updateSendButtonState(int msgId) {
        // Sending also needs either a pending suggestion type or a positive msgId. When the
        // suggestion type is null, a call with 0 disables the button.
        mSendButton.setEnabled(mHasCurrentUser && hasValidContact() && mComposeText.isEnabled() && (mMessageSuggestionType != null || msgId > 0));
    }

    public MessageThreadListFragment.SuggestedPeopleAdapter mSuggestedPeopleAdapter;
    public List<MessageThread> mSuggestedThreads;

    /**
     * To decide whether the suggestion list needs to be shown
     * 1. There should be no active thread
     * 2. There should be no entered text in recipient field
     */
    public void updateSuggestionsListVisibility() {
        // An active thread hides the list first, and typed recipient text hides it next. Only
        // after both checks do contacts and viewers count.
        if (mThreadId > 0) {
            mSuggestionsListView.setVisibility(View.GONE);
            return;
        }

        String recipientString = mRecipientField.getEnteredText();
        if (!TextUtils.isEmpty(recipientString)) {
            mSuggestionsListView.setVisibility(View.GONE);
            return;
        }

        if (mContacts == null || mContacts.isEmpty()) {
            mSuggestionsListView.setVisibility(View.VISIBLE);
            // The adapter is reassigned only when it differs, since setAdapter resets the list's
            // contents and scroll position.
            if (mSuggestionsListView.getAdapter() != mMergeListAdapter) {
                mSuggestionsListView.setAdapter(mMergeListAdapter);
            }
            return;
        }

        if (mViewPresenceLayout != null && mViewPresenceLayout.getVisibility() == View.VISIBLE) {
            List<RecipientItem> recipients = mRecipientField.getRecipients();
            if (recipients == null || recipients.isEmpty()) {
                mSuggestionsListView.setVisibility(View.VISIBLE);
            } else {
                // When a current viewer is not yet a recipient, the list is shown with its adapter
                // removed.
                for (Viewer viewer : mViewPresenceLayout.getViewers()) {
                    RecipientItem recipientItem = new RecipientItem(viewer);
                    if (!recipients.contains(recipientItem)) {
                        mSuggestionsListView.setVisibility(View.VISIBLE);
                        mSuggestionsListView.setAdapter(null);
                        return;
                    }
                }
            }
        }

        mSuggestionsListView.setVisibility(View.GONE);
    }

    public final void updateThreadId(final long thread) {
        // This returns early when the id is unchanged, so the unread query and the listener
        // callback fire only on a real change.
        if (thread == mThreadId) {
            return;
        }

        mThreadId = thread;

        // The unread-attachment query runs only until that first-launch flag has been set.
        if (!Pref.SHARED_WITH_ME_FLE_SHOWN.getValue()) {
            mHasUnreadAttachmentsSingle = Async.startCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // blockingGet blocks whichever thread runs this callable until the query
                    // completes.
                    return (Boolean) getAccount().messages().hasUnreadAttachmentMessages(thread).blockingGet();
                }
            });
        }
        if (mMessageThreadFragmentInterface != null) {
            mMessageThreadFragmentInterface.threadIdUpdated(mThreadId);
        } else {
            LOGGER.warn("updateThreadId - mMessageThreadFragmentInterface is null");
        }
    }

    /**
     * Look up the thread for the current contacts, then run the given callback.
     */
    public final void findThreadForRecipients(final Runnable refresh) {
        final FindThreadForRecipientsTaskImpl task = new FindThreadForRecipientsTaskImpl(mContacts, refresh);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Schedule a data refresh for the given threads.
     */
    public void refreshMessages(boolean scrollToBottom, long threadId, long outboundThreadId) {
        refreshMessages(scrollToBottom, threadId, outboundThreadId, false);
    }

    /**
     * Set the hint text of the message compose depending on last message received
     */
    public void suggestMessageText(MessageItem messageItem, boolean attachmentSent) {
        Message message = messageItem == null ? null : messageItem.getMessage();
        int hintResource = R.string.add_a_message;
        // A pending, undismissed attachment outranks any reply hint. Once the attachment is sent,
        // the hint falls through to the checks on the last message.
        if (mAttachType != null && !mAttachmentDismissed && !attachmentSent) {
            switch (mAttachType) {
                case NOTE:
                    hintResource = R.string.take_a_look_at_this_note;
                    mMessageSuggestionType = MessageSuggestionType.SEND_NOTE;
                    break;
                case NOTEBOOK:
                    hintResource = R.string.take_a_look_at_this_notebook;
                    mMessageSuggestionType = MessageSuggestionType.SEND_NOTEBOOK;
                    break;
                default:
                    mMessageSuggestionType = null;
                    break;
            }
        } else if (message != null && message.isSetAttachments() && message.getSenderId() != getAccount().getUserId()) {
            mMessageSuggestionType = MessageSuggestionType.REPLY;
            hintResource = R.string.got_it_thanks;
        } else if ((message != null && message.getSenderId() != getAccount().getUserId()) || (messageItem != null && messageItem.getMessageThreadChange() != null)) {
            mMessageSuggestionType = null;
            hintResource = R.string.send_a_reply;
        } else {
            mMessageSuggestionType = null;
        }

        mComposeText.setHint(hintResource);
    }

    /**
     * Schedule to perform a data refresh while covering my bases, outbound, inbound and contacts
     */
    public final void refreshMessages(boolean scrollToBottom, long threadId, long outboundThreadId, boolean recipientFieldUpdated) {
        refreshMessages(scrollToBottom, threadId, outboundThreadId, recipientFieldUpdated, false);
    }

    /**
     * Schedule to perform a data refresh while covering my bases, outbound, inbound and contacts
     */
    public void refreshMessages(boolean scrollToBottom, long threadId, long outboundThreadId, boolean recipientFieldUpdated, boolean contactsUpdated) {
        Bundle refreshBundle = new Bundle();
        refreshBundle.putBoolean("scroll", scrollToBottom);
        // -2 is the "not given" value, also used for the initial ids. The key is then left out of
        // the bundle, so its absence tells the reader that no id was passed.
        if (threadId != -2) {
            refreshBundle.putLong("threadId", threadId);
        }
        if (outboundThreadId != -2) {
            refreshBundle.putLong("outboundThreadId", outboundThreadId);
        }
        refreshBundle.putBoolean("refreshUiElements", recipientFieldUpdated);
        refreshBundle.putBoolean("updatedFromRecipientField", contactsUpdated);

        // Requests can come from more than one thread, so additions to the shared queue are
        // synchronized. The scheduler receives the whole queue. With no scheduler the bundle just
        // stays queued.
        synchronized (mRefreshBundles) {
            mRefreshBundles.add(refreshBundle);
        }

        if (mScheduler != null) {
            mScheduler.schedule(mRefreshBundles);
        }
    }

    /**
     * Validate the recipients and send the given message text.
     */
    public void sendMessage(final String message) {
        if (TextUtils.isEmpty(message)) {
            LOGGER.warn("Can't send message: Message is empty");
            return;
        }

        if (mSending) {
            LOGGER.warn("Can't send message: Already sending an existing message.");
        }

        // If we are actually creating a thread first make sure we have recipients and then find them
        if (mNewThreadLayout.getVisibility() == View.VISIBLE) {
            addNewThreadContacts();

            if (mContacts.isEmpty()) {
                LOGGER.warn("Can't send message with no recipients");
                betterShowDialog(3828);
                return;
            }

            boolean foundAnyContact = false;
            ListIterator<MessageContact> iterator = mContacts.listIterator();
            while (iterator.hasNext()) {
                MessageContact myContact = iterator.next();
                IdentityUtil.IdentitySearch search = new IdentityUtil.IdentitySearch();
                search.contactType = myContact.contact.getType();
                search.contactId = myContact.contact.getId();

                // Entries that identify the current user are removed through the iterator, so the
                // list can shrink while it is being walked. If only the user was entered, the list
                // ends empty and the next check stops the send.
                if (getAccount().identityUtil().isMe(search)) {
                    iterator.remove();
                } else {
                    foundAnyContact = true;
                }
            }

            if (!foundAnyContact) {
                LOGGER.warn("You can't start a thread with yourself");
                betterShowDialog(3837);
                return;
            }

            // The count runs after the current user has been removed, so 49 other people plus the
            // sender is the largest thread allowed.
            if (mContacts.size() > 49) {
                LOGGER.warn("Thread can't have greater than 50 participants (including you)");
                betterShowDialog(3836);
                return;
            }

            if (mMessageThreadFragmentInterface != null) {
                mMessageThreadFragmentInterface.refreshToolbar();
            } else {
                LOGGER.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is null");
            }
        }

        // This is read before the new-thread layout and suggestion list are hidden below. The
        // value is then carried into the deferred send.
        final boolean attachmentSent = mAttachmentLayout.getVisibility() == View.VISIBLE;

        if (shouldShowExternalChatWarning()) {
            betterShowDialog(3827);
            return;
        }

        // The privilege check runs only once per fragment, in the background. The send then
        // continues from onPostExecute on the main thread.
        if (mFirstTimePrivilegeCheck) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return refreshAttachmentState();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The flag is cleared before the retry, so the recursive sendMessage call
                    // skips this block and runs the check at most once. When the result is true a
                    // dialog is shown instead and nothing is sent. A later send will not repeat
                    // the check.
                    mFirstTimePrivilegeCheck = false;
                    if (result) {
                        betterShowDialog(3834);
                    } else { //try sending the message again
                          // the value of mFirstTimePrivilegeCheck is used to prevent recursive calls
                        sendMessage(message);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        if (mNewThreadLayout.getVisibility() == View.VISIBLE) {
            findThreadForRecipients(new Runnable() {
                @Override
                public void run() {
                    sendMessageNoErrorHandling(message, attachmentSent);
                }
            });
        } else {
            sendMessageNoErrorHandling(message, attachmentSent);
        }
        // The new-thread layout is hidden right away, even while the thread lookup for its
        // recipients is still pending.
        setNewThreadLayoutVisibility(View.GONE);
        mSuggestionsListView.setVisibility(View.GONE);
    }

    /**
     * Send a message without error checking and dialog handling.
     *
     * @param text - message to send
     */
    public synchronized void sendMessageNoErrorHandling(final String text, boolean attachmentSent) {
        // Together with the method being synchronized, this makes a second call return while a
        // send is in flight. mSending is set only after every early return below has been passed.
        if (mSending) {
            return;
        }

        // Check to see if user is blocked
        if (mContacts.size() == 1) {
            int contactUserId = mContacts.get(0).userId;
            if (getAccount().identityUtil().isRecipientBlocked(contactUserId)) {
                betterShowDialog(3833);
                return;
            }
        }

        // Rebuild the destination if the thread context changes
        if (mDestination == null) {
            mDestination = new Destination();

            // Set message thread id or else include contacts for message send call

            if (mThreadId < 0) {
                final ArrayList<Contact> contacts = new ArrayList<>(mContacts.size());
                for (final MessageContact contact : mContacts) {
                    contacts.add(contact.contact);
                }
                mDestination.setRecipients(contacts);
            } else {
                mDestination.setMessageThreadId(mThreadId);
            }
        } else if (mDestination.getMessageThreadId() == 0 && mThreadId != -1) {
            // We need to mark the thread id that was created by the user
            mDestination.setMessageThreadId(mThreadId);
        }

        final Message message = new Message();

        message.setSenderId(getAccount().getUserId());
        message.setSentAt(System.currentTimeMillis());

        // Check char constraints
        String newLineOriginal = "\n";
        String newLineReplaced = "<br/>";
        String nbspOriginal = "&nbsp;";
        String nbspReplaced = "&#160;";
        String sendTextNoTags;
        try {
            // Any "<br/>" already in the text is turned back into a newline before escaping, so it
            // is not escaped as literal text. Newlines then become "<br/>" and any "&nbsp;"
            // becomes the numeric "&#160;". For example, "a<br/>b" comes out as "a<br/>b" again,
            // not as an escaped tag.
            sendTextNoTags = EvernoteHtml.escapeXmlAndroid(text.replaceAll(newLineReplaced, newLineOriginal)).replaceAll(newLineOriginal, newLineReplaced).replaceAll(nbspOriginal, nbspReplaced);
            byte[] bytes = sendTextNoTags.getBytes("UTF-8");
            // The limit is in UTF-8 bytes, not characters, and leaves room for mMsgTagsLength.
            // With mMsgTagsLength 11 the body may be at most 2037 bytes, so a 2040-byte text loses
            // trailing characters until it fits.
            while (bytes != null && bytes.length > (2048 - mMsgTagsLength)) {
                // Trim the string by one character at a time until it fits the size limit
                sendTextNoTags = sendTextNoTags.substring(0, sendTextNoTags.length() - 1);
                bytes = sendTextNoTags.getBytes("UTF-8");
                LOGGER.warn("Had to trim message");
            }
            // The wrapper is added only after trimming, so the tags are never cut off and are not
            // counted against the trimmed length.
            sendTextNoTags = "<msg>" + sendTextNoTags + "</msg>";
        } catch (Exception e) {
            LOGGER.error("Error building message", e);
            return;
        }

        message.setBody(sendTextNoTags);

        if (mThreadId >= 0) {
            message.setMessageThreadId(mThreadId);

            // Possible change of thread id when first message is sent in new thread
            updateThreadId(mThreadId);
        }

        // The flag is raised before the task starts, so a repeat tap while the task runs returns
        // at the top of this method.
        mSending = true;
        SendMessageTask task = new SendMessageTask(message, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attachmentSent);

        if (attachmentSent) {
            getAccount().pref().ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT.setValue(true);
        }
        showCardAfterMessageIfNeeded();
        // The compose box is cleared and the hint is recomputed with attachmentSent true, so the
        // attachment suggestion is not offered again after it has gone out.
        mComposeText.setText(null);
        suggestMessageText(message, true);
        updateSendButtonState(0);
        saveDraft();
    }

    /**
     * Recipient field add button on click listener.
     */
    @Override
    public void recipientAdded(RecipientItem item) {
        addContact(item);
        findThreadForRecipients();
    }

    // Contact manipulators
    public final void addContact(final ContactType contactType, final String name, final String id, final boolean sameBusiness) {
        // Contacts with an empty id are ignored.
        if (!TextUtils.isEmpty(id)) {
            final Contact contact = new Contact();
            contact.setName(name);
            contact.setId(id);
            contact.setType(contactType);

            final MessageContact messageContact = new MessageContact(contact);
            messageContact.sameBusiness = sameBusiness;

            // Only EVERNOTE contacts carry a numeric user id. If the id does not parse, the
            // contact is still added with userId left unset.
            if (contact.getType() == ContactType.EVERNOTE) {
                try {
                    messageContact.userId = Integer.parseInt(id);
                } catch (final NumberFormatException e) {
                    LOGGER.warn("Tried to add non evernote user to chat", e);
                }
            }

            mContacts.add(messageContact);
            refreshActionBarTitle();
        }
    }

    /*
     * Enum for determining what kind of suggestion is being presented in the mComposeText
     */
    public enum MessageSuggestionType {
        REPLY,
        SEND_NOTE,
        SEND_NOTEBOOK
    }

    @Override
    public int getDialogId() {
        return 4650;
    }

    @Override
    public String getFragmentName() {
        return "MessageThreadChatFragment";
    }

    @Override
    public void onFocusChanged(boolean gainFocus) {
    }
}
