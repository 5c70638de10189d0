package com.evernote.messaging;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.HackedSnackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import com.evernote.Pref;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType;
import com.evernote.client.EvernoteService;
import com.evernote.client.PendingMessage;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.messagestore.UserThread;
import com.evernote.edam.type.Contact;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.phone.NavigationManager;
import com.obnevio.everconnection.R;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Chat screen for one message thread. Data is queried on worker threads and then applied to views
 * on the UI thread, through mHandler or runOnUiThread.
 */
public class MessageThreadChatFragment extends EvernotePageFragment
        implements MessageSender, RecipientField.ActivityInterface, EvernoteDialogFragment.OnClickListener {
    public static final Logger LOGGER = Logger.getLogger("MessageThreadChatFragment");

    public RecipientField mRecipientField;

    public ViewGroup mNewThreadLayout;

    /**
     * Starts at -2. refreshMessagesInternal also treats -2 as "leave this id unchanged", so -2
     * never overwrites a stored id.
     */
    public volatile long mThreadId = -2;

    public Handler mHandler;
    
    public volatile MessagesAdapter mMessagesAdapter;

    public ListView mListView;

    public View mRoot;

    public volatile ArrayList<MessageContact> mContacts = new ArrayList<>();

    public Single<Boolean> mHasUnreadAttachmentsSingle;

    public volatile IdentityUtil.NameSearchResult mNameSearchResult;

    public List<MessageThread> mAllThreads;

    public List<MessageThread> mSuggestedThreads;

    public String mContextNotebookGuid;

    public String mAttachLNBGuid;

    public volatile String mAttachGuid;

    public MessageAttachmentType mAttachType;
    
    public volatile String mThreadName;

    public volatile long mOutboundThreadId = -2;

    public volatile long mFailedContactsOutboundThreadId = -2;

    public OutboundMessageThreadFailType mThreadFailType = OutboundMessageThreadFailType.NONE;

    public volatile boolean mHasCurrentUser = false;
    public volatile boolean mIsGroupThread = false;
    public volatile Set<MessageContact> mRemovedContacts = new HashSet<>();
    public boolean mOpenNotesInFullscreen;

    /**
     * Runs the thread queries on a new thread. All adapter and list changes are posted back to the
     * UI thread.
     */
    public final void refreshSuggestions() {
        new Thread(new Runnable() {
            public void run() {
                mAllThreads = getAccount().messages().getMessageThreads("");

                if (mRecipientField != null) {
                    mRecipientField.provideAllThreads(mAllThreads);
                }

                if (mAttachGuid != null) {
                    mSuggestedThreads =
                            getAccount().messages().getSuggestedMessageThreads(mAttachType.getValue(), mAttachGuid);

                    if (mSuggestedThreads != null) {

                        // At most three suggestions are kept. The list is then topped up from all
                        // threads to five. For example, four suggestions are trimmed to three,
                        // then the first two threads from mAllThreads whose threadId is not
                        // already present are appended.
                        if (mSuggestedThreads.size() > 3) {
                            mSuggestedThreads = mSuggestedThreads.subList(0, 3);
                        }

                        final int maxSuggestedChats = 5;
                        final ListIterator<MessageThread> iterator = mAllThreads.listIterator();
                        while (iterator.hasNext() && mSuggestedThreads.size() < maxSuggestedChats) {
                            final MessageThread thread = iterator.next();
                            boolean add = true;
                            for (MessageThread t : mSuggestedThreads) {
                                if (t.threadId == thread.threadId) {
                                    add = false;
                                    break;
                                }
                            }
                            if (add) {
                                mSuggestedThreads.add(thread);
                            }
                        }
                    }
                }

                // Reached when there is no attachment or the suggestion query returned null. The
                // first five threads of mAllThreads are shown instead.
                if (mSuggestedThreads == null) {

                    final int maxSuggestedChats = 5;
                    if (mAllThreads.size() > maxSuggestedChats) {
                        mSuggestedThreads = mAllThreads.subList(0, maxSuggestedChats);
                    } else {
                        mSuggestedThreads = mAllThreads;
                    }
                }

                HashMap<Long, List<MessageThreadParticipant>> allThreadParticipants = null;

                // Participants are fetched only when the adapter is first built. Later refreshes
                // call updateThreadList and pass no participant map.
                if (null == mSuggestedThreadsAdapter && mSuggestedThreads != null) {
                    final ArrayList<Long> threadIds = new ArrayList<>(mSuggestedThreads.size());
                    for (MessageThread thread : mSuggestedThreads) {
                        threadIds.add(thread.threadId);
                    }
                    allThreadParticipants = getAccount().messages().getAllThreadParticipants(threadIds);
                }

                getAccount().identityUtil().initBlockedCache();

                final HashMap<Long, List<MessageThreadParticipant>> finalThreadParticipantsMap = allThreadParticipants;

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        // The fragment may have exited while the worker thread was querying.
                        // Touching views or adapters then must be avoided.
                        if (isParentFragmentExited())
                            return;

                        if (null == mSuggestedThreadsAdapter) {
                            mSuggestedThreadsAdapter = new MessageThreadListAdapter(
                                    mParentActivity, getAccount(), mSuggestedThreads,
                                    mActivity.getResources().getString(R.string.suggested_chats), false);
                            mSuggestedThreadsAdapter.setThreadParticipantsMap(finalThreadParticipantsMap);

                            // Index 0 keeps suggested threads above suggested people, which use
                            // index 1.
                            mMergeListAdapter.addAdapter(0, "SUGGESTED_THREADS_ADAPTER", mSuggestedThreadsAdapter);

                        } else {
                            mSuggestedThreadsAdapter.updateThreadList(mSuggestedThreads, false);
                        }
                        if (mAttachType == MessageAttachmentType.NOTEBOOK || (mContextNotebookGuid != null)) {
                            // People are suggested only for a notebook attachment or notebook
                            // context, and only while fewer than five threads are suggested. The
                            // attachment guid takes precedence over the context notebook guid.
                            if (mSuggestedThreads == null || mSuggestedThreads.size() < 5) {
                                if (mSuggestedPeopleAdapter == null) {
                                    mSuggestedPeopleAdapter = new MessageThreadListFragment.SuggestedPeopleAdapter(mParentActivity);
                                    mMergeListAdapter.addAdapter(1, "SUGGESTED_PEOPLE_ADAPTER", mSuggestedPeopleAdapter);
                                }
                                mSuggestedPeopleAdapter.fetchNewResults(mAttachGuid != null ? mAttachGuid : mContextNotebookGuid);
                            }
                        }

                        updateEmptyState();
                    }
                });
            }
        }).start();
    }

    public MessageThreadListAdapter mSuggestedThreadsAdapter;

    public ArrayList<PendingMessage> mPendingMessages = new ArrayList<>();

    public HashSet<MessageAttachment> mAttachments = new HashSet<>();

    public MergeAdapter mMergeListAdapter;

    public MessageThreadListFragment.SuggestedPeopleAdapter mSuggestedPeopleAdapter;

    public void refreshUIElements() {
        refreshComposerBar();
        refreshAttachmentStateInThread();
        updateSuggestionsListVisibility();
    }

    /**
     * Re-reads participants, messages and pending messages for the current thread. This thread
     * then blocks until the UI thread has applied them.
     */
    @SuppressLint("Range")
    public void refreshMessagesInternal(
        final boolean forceScroll,
        final long newThreadId,
        final long newOutgoingThreadId,
        final boolean refreshUIElements,
        boolean updatedFromRecipientField) {

        LOGGER.debug("refreshMessages old: " + mThreadId + "," + mOutboundThreadId + " new: " + newThreadId + ","
                + newOutgoingThreadId + "; updatedFromRecipientField = " + updatedFromRecipientField + "; " +
                "refreshUIElements = " + refreshUIElements);

        // -2 for both ids means nothing was requested, so this is false. Otherwise the thread
        // counts as changed when the outbound id differs, or when the outbound id is -1 and the
        // thread id differs. For example, stored ids (thread 7, outbound 3) and new ids (-2, -1)
        // count as changed. New ids (-2, 3) do not.
        final boolean threadChanged = (newOutgoingThreadId != -2 || newThreadId != -2) &&
                (newOutgoingThreadId != mOutboundThreadId
                        || (newOutgoingThreadId == -1 && newThreadId != mThreadId));
        LOGGER.debug("refreshMessages threadChanged: " + threadChanged);

        // Update the contacts' list *before* we start querying participants
        getAccount().identityUtil().initUsersContactsCache();

        if (newOutgoingThreadId != -2) {
            mOutboundThreadId = newOutgoingThreadId;
            LOGGER.debug("mOutboundthreadId set to " + mOutboundThreadId);
        }

        if (newThreadId != -2) {
            updateThreadId(newThreadId);
        }

        try {
            LOGGER.debug("refreshMessages forceScroll: " + forceScroll);
            final UserThread thread;

            if (mAttachGuid != null) {
                mAttachGuid = EvernoteService.getUpdatedGuid(getAccount(), mAttachGuid, 0);
            }

            // Suggestions depend on mAttachGuid, so they are refreshed once the notebook guid has
            // been filled in.
            if (mAttachType == MessageAttachmentType.NOTEBOOK && mAttachGuid == null && mAttachLNBGuid != null) {
                mAttachGuid = fillNBAttachmentGuidIfLinkedNB();
                refreshSuggestions();
            }

            // Only want to query failure type if the mThreadId is currently *not supposed to be used/set*
            // (i.e. is negative or default value); and there's a valid mOutboundThreadId.
            if (mThreadId < 0 && mOutboundThreadId != -1) {
                mThreadFailType = getThreadFailType(mOutboundThreadId);
                updateThreadId(queryThreadIdFromOutgoingThreadId(mOutboundThreadId));
            }

            ArrayList<MessageContact> contacts = null;
            // Stays true when there is no thread id to query participants for.
            boolean hasCurrentUser = true;
            if (mThreadId >= 0) {
                contacts = new ArrayList<>();
                hasCurrentUser = getAccount().messages().queryParticipants(mThreadId, contacts);
            } else if (mOutboundThreadId >= 0) {
                // When contacts stays null, mContacts keeps its old value.
                contacts = getAccount().messages().queryOutboundParticipants(mOutboundThreadId);
            } else if (!updatedFromRecipientField && threadChanged) {
                // Only want to clear for thread changes (i.e. on back-out, etc.; not while
                // updating via RecipientField)
                mContacts.clear();
            }

            final boolean isGroupThread = getAccount().messages().isGroupThread(mThreadId, mOutboundThreadId);
            // Compares the new flags with the stored ones. It must run before mIsGroupThread and
            // mHasCurrentUser are overwritten, or no change could ever be seen.
            final boolean shouldRefreshToolBar =
                    shouldShowGroupThreadUpdateAction(hasCurrentUser, isGroupThread)
                            != shouldShowGroupThreadUpdateAction(mHasCurrentUser, mIsGroupThread);

            // Update any member variables.
            mIsGroupThread = isGroupThread;
            mHasCurrentUser = hasCurrentUser;
            if (contacts != null) {
                mContacts = contacts;
            }

            final Set<MessageContact> removedContacts;

            // A changed thread starts with an empty removed set. Otherwise the current set is
            // passed to queryMessageItems and then stored back.
            if (threadChanged) {
                removedContacts = new HashSet<>();
            } else {
                removedContacts = mRemovedContacts;
            }

            // The set starts empty on every refresh before queryMessageItems and
            // queryPendingMessages receive it.
            mAttachments.clear();

            thread = getAccount().messages().queryThread(mThreadId);

            final ArrayList<MessageItem> messages =
                    getAccount().messages().queryMessageItems(mThreadId, mAttachments, removedContacts);
            mRemovedContacts = removedContacts;

            getAccount().identityUtil().initBlockedCache();

            // Hide messages sent after the only recipient was blocked
            if (1 == mContacts.size() &&
                    getAccount().identityUtil().isRecipientBlocked(mContacts.get(0).userId)) {
                long blockedTime = getAccount().identityUtil().getBlockedTime(mContacts.get(0).userId);
                // Walks back from the newest end. Only the trailing run sent at or after the block
                // time is removed. For example, with block time 100 and sentAt values [50, 120,
                // 90, 130], only 130 is removed, because 90 stops the walk.
                ListIterator li = messages.listIterator(messages.size());
                while (li.hasPrevious()) {
                    if (((MessageItem)li.previous()).getSentAt() >= blockedTime) {
                        li.remove();
                    } else {
                        break;
                    }
                }
            }

            final ArrayList<PendingMessage> pendingMessages =
                getAccount().messages().queryPendingMessages(mOutboundThreadId, mThreadId, mAttachments);

            final List messageGroups = getAccount().messages().computeTimeGroups(messages);

            mNameSearchResult =
                    getAccount().identityUtil().findNames(mContacts, IdentityUtil.NameType.FULL, true);

            // Show a snackbar if there are unread attachments in this thread.
            final boolean shouldNotifyForZeroReply;
            // blockingGet waits for the Single's result on the calling thread.
            if (mHasUnreadAttachmentsSingle != null && mHasUnreadAttachmentsSingle.blockingGet()) {
                shouldNotifyForZeroReply = true;
            } else {
                shouldNotifyForZeroReply = false;
            }
            if (shouldNotifyForZeroReply) {
                // Runs after 200 ms. Visibility is checked again when it runs, and the preference
                // is set only when the snackbar is actually shown.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible() && mListView != null) {
                            Pref.SHARED_WITH_ME_FLE_SHOWN.setValue(true);
                            HackedSnackbar.make(mListView, R.string.shared_with_me_fle,
                                    0)
                                    .setActionTextColor(ContextCompat.getColor(mActivity, R.color.v6_green))
                                    .setAction(R.string.view, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(mActivity,
                                                    NavigationManager.Main.getActivityClass());
                                            intent.putExtra("FRAGMENT_ID", 4050);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            handleFragmentAction(intent);
                                        }
                                    }).show();
                        }
                    }
                }, 200);
            }

            // Starts with zero permits, so acquire below waits until the posted runnable calls
            // release.
            final Semaphore sema = new Semaphore(0);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isParentFragmentExited())
                        return;

                    MessageItem items = null;
                    // The newest message drives the suggested text. It is null when there are no
                    // messages.
                    if (messages != null && messages.size() > 0) {
                        items = messages.get(messages.size() - 1);
                    }
                    suggestMessageText(items, false);

                    // A thread change that did not come from the recipient field clears the
                    // recipients and rebuilds the new-thread UI. Other refreshes only update the
                    // existing UI.
                    if (!updatedFromRecipientField && threadChanged && mRoot != null) {
                        mRecipientField.setRecipients(null);
                        // If this is a new thread, we'll want a completely new UI
                        initNewThread();
                    } else {
                        if (refreshUIElements) {
                            refreshUIElements();
                        } else {
                            refreshComposerBar();
                        }
                    }

                    if (thread != null && thread.getMessageThread() != null) {
                        String newName = thread.getMessageThread().getName();
                        if (!TextUtils.equals(mThreadName, newName))
                            mThreadName = newName;
                    }

                    if (shouldRefreshToolBar) {
                        // this is needed to refresh ActionBar options
                        mParentFragment.refreshToolbar();
                    }
                    refreshActionBarTitle();

                    // The failure dialog is skipped while the new-thread layout is visible. The
                    // outbound id is recorded so the failed contacts can be found later.
                    if (mThreadFailType != OutboundMessageThreadFailType.NONE
                            && mNewThreadLayout.getVisibility() != View.VISIBLE) {
                        betterShowDialog(3829);
                        mFailedContactsOutboundThreadId = mOutboundThreadId;
                    }

                    // A null result becomes an empty list, so the adapter always gets a list.
                    mPendingMessages = pendingMessages == null
                            ? new ArrayList<PendingMessage>(0) : pendingMessages;

                    if (mMessagesAdapter == null) {
                        mMessagesAdapter = new MessagesAdapter(
                                MessageThreadChatFragment.this,
                                mParentActivity,
                                thread,
                                messageGroups,
                                mPendingMessages,
                                mContacts,
                                mNameSearchResult.names,
                                mOpenNotesInFullscreen,
                                mRemovedContacts);

                        mListView.setAdapter(mMessagesAdapter);

                        scrollToLastReadPosition(thread);

                    } else {
                        // Measured before updateMessages changes the count. For example, with 20
                        // items and last visible position 19, the list was at the bottom and will
                        // follow new messages.
                        final boolean onLastPage = mListView.getLastVisiblePosition() ==
                                mMessagesAdapter.getCount() - 1;

                        mMessagesAdapter.updateMessages(
                                thread,
                                messageGroups,
                                mPendingMessages,
                                mContacts,
                                mNameSearchResult.names,
                                mRemovedContacts);

                        if (threadChanged) {
                            scrollToLastReadPosition(thread);
                        } else if (forceScroll || onLastPage) {
                            // Posted so the scroll runs after the adapter update. The fragment may
                            // have detached in between, so each reference is checked again.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListView == null) {
                                        LOGGER.warn("refreshMessagesInternal/run - mListView is null; aborting");
                                        return;
                                    }
                                    if (mMessagesAdapter == null) {
                                        LOGGER.warn("refreshMessagesInternal/run - mMessagesAdapter is null; aborting");
                                        return;
                                    }
                                    if (!isAttachedToActivity()) {
                                        LOGGER.warn("refreshMessagesInternal/run - isAttachedToActivity() returned false; aborting");
                                        return;
                                    }
                                    mListView.smoothScrollToPosition(
                                            mMessagesAdapter.getCount() - 1);
                                }
                            });
                        }
                    }

                    refreshAttachmentStateInThread();

                    sema.release();
                }
            });

            // Wait until the UI thread has applied the results.
            sema.acquire();
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the caller sees no failure.
            LOGGER.error("Couldn't refresh messages", e);
        }
    }


    /**
     * Removes the first contact matching both id and type. The break is required: continuing a
     * for-each after remove would throw ConcurrentModificationException.
     */
    public final void removeContact(RecipientItem recipientItem) {
        for (MessageContact contact : mContacts) {
            Contact messageContact = contact.contact;
            if (!messageContact.getId().equals(recipientItem.mContactId)
                    || !(messageContact.getType().getValue() == recipientItem.mContactType.getValue())) {
                continue;
            }

            mContacts.remove(contact);
            break;
        }
    }

}
