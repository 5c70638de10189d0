/*
 * A ListView adapter that shows message threads, optionally under a title row. getView binds each
 * row from cached ThreadDetails through fillIfCached when it can. Otherwise it registers a
 * UIUpdater under a ThreadId key and starts LoadThreadItemAsyncTask. That task gathers
 * participants, contacts, avatar URLs, attachment types, block state and snippet on a pool thread,
 * caches them in synchronized maps keyed by thread id, and on the UI thread hands the result to
 * every waiting updater, which calls fillData. Rows are recycled, so ViewHolder.threadId is
 * compared before filling, and updateThreadList swaps the list, can clear the caches and, on the
 * main thread, cancels pending loads.
 */
package com.evernote.messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.font.CustomTypefaceSpan;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.AppAccount;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.messagestore.MessageThreadChangeType;
import com.evernote.messaging.ui.AvatarsGroupLayout;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;
import com.evernote.util.SystemService;
import com.evernote.util.TabletUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageThreadListAdapter extends BaseAdapter {

    /**
     * Gates the extra debug logging in the load task and in getView.
     */
    public static final boolean DEBUG = Global.features().isUserInternalBuild();
    public static final Logger LOGGER = Logger.getLogger(MessageThreadListAdapter.class.getSimpleName());

    /**Interfaces for handling interactions with the UI*/
    public interface UIUpdater{void fillUI(ThreadDetails threadDetails); void clearUI();}

    /**
     * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById calls. The private constructor limits creation to this adapter, which only
     * builds one in getView.
     */
    public static class ViewHolder {
        public TextView snippetTv;
        public TextView lastSenderTv;
        public TextView dateTimeTv;
        public ThreadUserInfoView threadUserInfoView;
        public TextView blockTv;
        public TextView attachmentTypeTv;
        public AvatarsGroupLayout avatarsLy;
        public View itemLyt;
        public View divider;
        // Since some views are recycled, we manage our already set states accordingly
        public long threadId;

        private ViewHolder() {}
    }

    public LayoutInflater mInflater;
    public Context mActivity;
    public final AppAccount mAccount;
    public List<MessageThread> mThreadList;
    public String mTitle;

    /**
     * The constructor sets this to false and the offset to 0 when the title is empty. Otherwise
     * position 0 is the header and list index = position - 1, so position 3 reads
     * mThreadList.get(2).
     */
    public boolean mShowTitle = true;

    public int mTitleOffset = 1;

    /**
     * When true, getView sets the row background from the unread state and manages the bottom
     * divider.
     */
    public boolean mSetBackgroundOnItems = true;

    /**
     * Gates both the attachment-type lookup for inbound threads in the load task and the
     * attachment label in fillData.
     */
    public boolean mShowAttachmentInfo = true;

    /**
     * When false, unread threads get no unread background and no unread avatar marker. Snippet
     * typeface and color still follow hasUnread in fillData.
     */
    public boolean mShowReadState = true;

    /**
     * Resolved once from theme attributes in the constructor and applied to snippet and date text.
     */
    public int mColorPrimary;
    public int mColorTertiary;
    public int mColorError;

    /**
     * The default is 2, and the constructor raises it to 3 on tablets.
     */
    public int mMaxNameCount = 2;

    /**
     * Filled on first use by isCurrentUser and reset to null when updateThreadList clears the
     * cache, which forces a new query.
     */
    public Set<Long> mCurrentUserIdentities;

    /**
     * These caches are keyed by thread id alone, not by direction. They are written from
     * doInBackground on pool threads and read on the UI thread, hence the synchronized wrappers.
     */
    public Map<Long, List<MessageContact>> mThreadContactCache = Collections.synchronizedMap(new HashMap<Long, List<MessageContact>>());
    public Map<Long, String[]> mThreadAvatarUrlCache = Collections.synchronizedMap(new HashMap<Long, String[]>());
    public Map<Long, List<Integer>> mThreadAttachmentTypeCache = Collections.synchronizedMap(new HashMap<Long, List<Integer>>());
    public Map<Long, List<MessageThreadParticipant>> mThreadParticipantsMap = Collections.synchronizedMap(new HashMap<Long, List<MessageThreadParticipant>>());

    /**
     * Holds the last loaded details per thread, including outbound ones, and fillIfCached reads
     * it. The blocked map caches isThreadBlocked results for inbound threads only.
     */
    public Map<Long, ThreadDetails> mThreadDetailsMap = Collections.synchronizedMap(new HashMap<Long, ThreadDetails>());
    public Map<Long, Boolean> mBlockedThreadMap = Collections.synchronizedMap(new HashMap<Long, Boolean>());

    /**
     * Styled snippets for inbound threads, built once per thread id until the cache is cleared.
     */
    public Map<Long, Spanned> mThreadSnippetMap = Collections.synchronizedMap(new HashMap<Long, Spanned>());

    /**
     * A plain HashSet, touched from getView, onPostExecute and onCancelled, all on the UI thread.
     * updateThreadList cancels everything in it.
     */
    public Set<AsyncTask> mOutstandingTasks = new HashSet<AsyncTask>();

    /**
     * A non-null entry means a load for that ThreadId is already running. Later getView calls for
     * the same thread add their updater here instead of starting another task. The entry is
     * removed when the task finishes or is cancelled.
     */
    public Map<ThreadId,Set<UIUpdater>> mThreadLoadViews = new HashMap<ThreadId,Set<UIUpdater>>();

    /**
     * Pulls together all details that will ultimately encompass the UI of a MessagingThreadItem. This
     * will drive our local cache and get data necessary to make the items on the screen
     */
    public class ThreadDetails {
        public List<MessageContact> threadContacts;
        public List<MessageContact> currentContacts;
        public String[] avatarUrls;
        public List<Integer> attachmentTypes;
        /**
         * Position of the last sender in the participants list, or -1 when it is not found or
         * there are no participants. fillData uses it to index threadContacts.
         */
        public int lastSenderIdx;
        /**
         * The loader never sets this. fillData or updateSenderNameAsynch fill it in later, so
         * cached details remember a name once it is found.
         */
        public String lastSenderName;
        public List<MessageThreadParticipant> participants;
        public boolean isBlocked;
        public Spanned styledSnippet;
    }

    /**
     * Key identifying a thread by its id and direction
     */
    public class ThreadId{
        /**
         * A map key for mThreadLoadViews. An inbound and an outbound thread with the same id stay
         * separate waiting lists.
         */
        public boolean mOutbound;
        public long mId;

        public ThreadId(boolean isOutbound, long id){
            this.mOutbound = isOutbound;
            this.mId = id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ThreadId threadId = (ThreadId) o;

            return mId == threadId.mId && mOutbound == threadId.mOutbound;

        }

        @Override
        public int hashCode() {
            // The usual 31-multiplier combination, with the long folded into an int by XOR of its
            // halves. For outbound id 5: 31 * 1 + 5 = 36.
            int result = (mOutbound ? 1 : 0);
            result = 31 * result + (int) (mId ^ (mId >>> 32));
            return result;
        }
    }

    /**
     * Task that loads the details of a thread and fills the waiting UI
     */
    public class LoadThreadItemAsyncTask extends AsyncTask<Void, Void, ThreadDetails> {
        public MessageThread thread;
        public ThreadId threadId;

        /**
         * The task is registered as outstanding when it is built, before it runs, so
         * updateThreadList can cancel it from then on.
         */
        public LoadThreadItemAsyncTask(MessageThread messageThread) {
            thread = messageThread;
            threadId = new ThreadId(thread.isOutbound,thread.threadId);
            mOutstandingTasks.add(this);
        }

        /**
         * Dropping the waiting updaters makes the next getView for this thread find no entry and
         * start a fresh load.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            mOutstandingTasks.remove(this);
            mThreadLoadViews.remove(threadId);
        }

        /**
         * Runs on the UI thread after getView has already registered its updater. Each updater
         * blanks its row only if that row switched threads.
         */
        @Override
        public void onPreExecute() {
            Set<UIUpdater> views = mThreadLoadViews.get(threadId);
            if(views != null){
                for(UIUpdater v : views){
                 v.clearUI();
                }
            } else {
                LOGGER.debug("No UIUpdaters found to clear for thread id: " + thread.threadId);
            }
        }

        /**
         * Runs on a pool thread and may block on account message queries. Shared state is touched
         * only through the synchronized maps.
         */
        @Override
        public ThreadDetails doInBackground(Void... voids) {
            if (DEBUG) LOGGER.debug("LoadThreadItemAsyncTask.doInBackground");

            // here we do everything to fetch data so we can be lean during the fill
            MessageThread mt;
            List<MessageThreadParticipant> remoteParticipants = null;
            List<MessageContact> threadContacts = null;
            String[] avatarUrls = null;
            List<Integer> attachmentTypes = null;
            List<MessageContact> manageableThreadContracts = null;
            int lastSenderIdx = -1;
            mt = thread;
            // if the message thread is outbound we don't have cached objects in our local cache
            long id = mt.threadId;
            // The condition reduces to !isOutbound || hasDestinationThreadId. Such threads use the
            // id-keyed caches. Outbound threads without a destination id are rebuilt on every
            // load.
            if (!mt.isOutbound || (mt.isOutbound && mt.hasDestinationThreadId)) {
                // this is an inbound thread
                // check our local cache
                remoteParticipants = mThreadParticipantsMap.get(id);
                if (remoteParticipants == null) {
                    // Only a non-null result is cached, so a null lookup is retried on the next
                    // load.
                    remoteParticipants = mAccount.messages().getThreadParticipantsIncludingRemoved(mActivity, id);
                    if (remoteParticipants != null) {
                        mThreadParticipantsMap.put(id, remoteParticipants);
                    }
                }
                threadContacts = mThreadContactCache.get(id);
                if (threadContacts == null) {
                    threadContacts = mAccount.messages().getThreadContacts(remoteParticipants);
                    if (threadContacts != null) {
                        mThreadContactCache.put(id, threadContacts);
                    }
                }
                // The current contacts are not cached and are recomputed on every load.
                manageableThreadContracts = mAccount.messages().getCurrentThreadContacts(remoteParticipants);
                // check for avatars in our local cache
                avatarUrls = mThreadAvatarUrlCache.get(id);
                // The last sender's URL is moved to the front. With participants [A, B, C] and
                // last sender B, the array is [B, A, C].
                if (avatarUrls == null) {
                    if (remoteParticipants != null && !remoteParticipants.isEmpty()) {
                        List<String> participantUrls = new ArrayList<String>();
                        for (MessageThreadParticipant mtp : remoteParticipants) {
                            String photoUrl = mtp.getPicUrl(mAccount);
                            if (thread.lastSenderId == mtp.userId) {
                                // put the sender in the 0 position
                                participantUrls.add(0, photoUrl);
                            } else {
                                participantUrls.add(photoUrl);
                            }
                        }
                        if (!participantUrls.isEmpty()) {
                            avatarUrls = participantUrls.toArray(new String[participantUrls.size()]);
                            mThreadAvatarUrlCache.put(id, avatarUrls);
                        }
                    }
                }

                // Find the index of the last sender, -1 if not among the participants
                if (remoteParticipants != null && !remoteParticipants.isEmpty()) {
                    // Counts how many participants come before the last sender. With [A, B, C] and
                    // last sender C the result is 2. If the sender is absent, found stays false
                    // and the index reverts to -1.
                    lastSenderIdx = 0;
                    boolean found = false;
                    for (MessageThreadParticipant p : remoteParticipants) {
                        if (thread.lastSenderId == p.userId) {
                            found = true;
                            break;
                        } else {
                            lastSenderIdx += 1;
                        }
                    }
                    if (!found) {
                        lastSenderIdx = -1;
                    }
                }
                if (mShowAttachmentInfo) {
                    attachmentTypes = mThreadAttachmentTypeCache.get(id);
                    // Thread-change entries and a maxMsgId of 0 skip the lookup. A thrown
                    // exception is logged and leaves attachmentTypes null and uncached, so the
                    // lookup is retried next time.
                    if (attachmentTypes == null && !thread.isLastMessageThreadChange()) {
                        if (mt.maxMsgId != 0) {
                            try {
                                attachmentTypes = mAccount.messages().getMessageAttachmentTypes(mt.maxMsgId, mt.isOutbound);
                                mThreadAttachmentTypeCache.put(id, attachmentTypes);
                            } catch (Exception e) {
                                LOGGER.error("Failed to get attachment type:" + e.toString());
                            }
                        }
                    }
                }
            } else {
                // this is an outbound thread
                if (!thread.isLastMessageThreadChange()) {
                    // The outbound path reads no caches. It fetches attachment types without the
                    // mShowAttachmentInfo or maxMsgId checks and without a try block.
                    attachmentTypes = mAccount.messages().getMessageAttachmentTypes(mt.maxMsgId, mt.isOutbound);
                }
                remoteParticipants = mAccount.messages().getOutboundThreadParticipants(id);
                threadContacts = mAccount.messages().getThreadContacts(remoteParticipants);
                // populate the avatars
                if (remoteParticipants != null && !remoteParticipants.isEmpty()) {
                    List<String> participantUrls = new ArrayList<String>();
                    for(MessageThreadParticipant p : remoteParticipants) {
                        String photoUrl = p.getPicUrl(mAccount);
                        if (thread.lastSenderId == p.userId) {
                            // put the sender in the 0 position
                            participantUrls.add(0, photoUrl);
                        } else {
                            participantUrls.add(photoUrl);
                        }
                    }
                    if (!participantUrls.isEmpty()) {
                        avatarUrls = participantUrls.toArray(new String[participantUrls.size()]);
                    }
                }
                // For outbound threads every thread contact counts as current, which drives the
                // snippet and title choice in fillData.
                manageableThreadContracts = threadContacts;
            }

            // package details
            ThreadDetails ret = new ThreadDetails();
            ret.threadContacts = threadContacts;
            ret.currentContacts = manageableThreadContracts;
            ret.avatarUrls = avatarUrls;
            ret.attachmentTypes = attachmentTypes;
            ret.lastSenderIdx = lastSenderIdx;
            ret.participants = remoteParticipants;
            // Block state and the snippet cache apply only to inbound threads. Outbound threads,
            // including those with a destination id, are never blocked and get an uncached body
            // snippet.
            if (!mt.isOutbound) {
                Boolean isBlocked = mBlockedThreadMap.get(thread.threadId);
                if (isBlocked != null) {
                    ret.isBlocked = isBlocked.booleanValue();
                } else {
                    isBlocked = mAccount.messages().isThreadBlocked(id);
                    mBlockedThreadMap.put(id, isBlocked);
                    ret.isBlocked = isBlocked;
                }
                Spanned snippet = mThreadSnippetMap.get(thread.threadId);
                if (snippet != null) {
                    ret.styledSnippet = snippet;
                } else if (thread.isLastMessageThreadChange()) {
                    // A null senderName stands for the current user as the actor in the rename or
                    // participant-change text.
                    boolean lastSenderIsUser = thread.lastSenderId == mAccount.getUserId();
                    String senderName = null;
                    if (!lastSenderIsUser) {
                        senderName = mAccount.messages().getContactName(mActivity, findByUserId(thread.lastSenderId, threadContacts));
                    }
                    if (thread.changeType == MessageThreadChangeType.MESSAGE_THREAD_RENAMED) {
                        ret.styledSnippet = new SpannableString(mAccount.messages().getMessageTextFromThreadRename(mActivity, thread.name, lastSenderIsUser, senderName, thread.stringValue));
                    } else {
                        // When the affected identity is not among the contacts, isCurrentUser
                        // decides whether it is this user. Otherwise getContactName is asked for
                        // the name, possibly with a null contact.
                        MessageContact affectedContact = findByIdentityId(thread.identityId, threadContacts);
                        boolean affectedIsUser = false;
                        if (affectedContact == null) {
                            affectedIsUser = isCurrentUser(thread.identityId);
                        }
                        String affectedName = null;
                        if (!affectedIsUser) {
                            affectedName = mAccount.messages().getContactName(mActivity, affectedContact);
                        }
                        ret.styledSnippet = new SpannableString(mAccount.messages().getMessageTextFromParticipantChange(mActivity, thread.changeType, affectedIsUser, lastSenderIsUser, senderName, affectedName));
                    }
                    mThreadSnippetMap.put(id, ret.styledSnippet);
                } else {
                    ret.styledSnippet = mAccount.messages().getMessageTextFromBody(thread.snippet);
                    mThreadSnippetMap.put(id, ret.styledSnippet);
                }
            } else {
                ret.isBlocked = false;
                ret.styledSnippet = mAccount.messages().getMessageTextFromBody(thread.snippet);
            }
            // Stored for every thread so fillIfCached can bind without a task. The entry is keyed
            // by raw id, like the other caches.
            mThreadDetailsMap.put(thread.threadId, ret);
            return ret;
        }

        @Override
        public void onPostExecute(ThreadDetails threadDetails) {
            if (DEBUG) LOGGER.debug("LoadThreadItemAsyncTask.onPostExecute");
            mOutstandingTasks.remove(this);
            Set<UIUpdater> views = mThreadLoadViews.remove(threadId);
            if(views != null){
                for(UIUpdater v : views){
                    v.fillUI(threadDetails);
                }
            } else {
                LOGGER.debug("No view holder found for thread id: " + thread.threadId);
            }
        }
    }
    /**
     * Creates the set on first use. Each getView call adds a fresh anonymous updater, and these
     * compare by identity, so one recycled holder can collect several. fillData's threadId check
     * keeps the stale ones from drawing.
     */
    public void addUIUpdater(ThreadId id, UIUpdater updater){
        Set<UIUpdater> updaters = mThreadLoadViews.get(id);
        if(updaters == null){
            updaters = new HashSet<>();
        }
        updaters.add(updater);
        mThreadLoadViews.put(id,updaters);
    }

    /**
     * Delegates with read-state display turned on.
     */
    public MessageThreadListAdapter(Context context, AppAccount account, List<MessageThread> threadList, String title) {
        this(context, account, threadList, title, true);
    }

    /**
     * An empty or null title removes the header row and the offset. Theme colors are resolved here
     * once, so a theme change needs a new adapter.
     */
    public MessageThreadListAdapter(Context context, AppAccount account, List<MessageThread> threadList, String title, boolean showReadState) {
        mActivity = context;
        mAccount = account;

        mInflater = SystemService.layoutInflater(mActivity);

        mThreadList = threadList;
        mTitle = title;
        mShowReadState = showReadState;
        if (TextUtils.isEmpty(mTitle)) {
            mShowTitle = false;
            mTitleOffset = 0;
        }

        mColorPrimary = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.typePrimary);
        mColorTertiary = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.typeTertiary);
        mColorError = ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.msgError);

        if (TabletUtil.isTablet()) {
            mMaxNameCount = 3;
        }
    }

    /**
     * A null map is ignored. Otherwise the given map instance backs the cache, and loads
     * add to it.
     */
    public void setThreadParticipantsMap(Map<Long, List<MessageThreadParticipant>> map) {
        if (map == null) {
            return;
        }
        // The caller's map is wrapped, so entries it already holds count as cached participants
        // for fillIfCached and the load task.
        mThreadParticipantsMap = Collections.synchronizedMap(map);
    }

    public void updateThreadList(List<MessageThread> threadList, boolean clearCache) {
        // Always notifies observers after the swap.
        updateThreadList(threadList, clearCache, true);
    }

    public void updateThreadList(List<MessageThread> threadList, boolean clearCache, boolean notifyChanged) {
        // Clears every per-thread cache except mThreadParticipantsMap, so participants survive a
        // cache clear.
        if (clearCache) {
            mThreadAttachmentTypeCache.clear();
            mThreadContactCache.clear();
            mThreadAvatarUrlCache.clear();
            mThreadDetailsMap.clear();
            mBlockedThreadMap.clear();
            mThreadSnippetMap.clear();
            if (mCurrentUserIdentities != null) {
                mCurrentUserIdentities = null;
            }
        }
        mThreadList = threadList;

        // Ensure we clear out the list of views if on the UI Thread
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            mThreadLoadViews.clear();
            for(AsyncTask t : mOutstandingTasks) {
                t.cancel(true);
            }
            mOutstandingTasks.clear();
        }
        if(notifyChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (mThreadList == null || mThreadList.isEmpty()) {
            return 0;
        } else {
            return mThreadList.size() + mTitleOffset;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mThreadList == null) {
            return null;
        }
        if (position < 0 || position >= getCount()) {
            return null;
        }
        if (mShowTitle && position == 0) {
            // this is the title
            return null;
        }
        return mThreadList.get(position - mTitleOffset);
    }

    @Override
    public long getItemId(int position) {
        // The header gives index -1 and maps to id 0, as does any out-of-range position.
        int index = position - mTitleOffset;
        if (mThreadList != null && index >= 0 && index < mThreadList.size()) {
            return mThreadList.get(index).threadId;
        }
        return 0;
    }

    /**
     * Returns 1 when no participant list is cached for the thread.
     */
    public int getParticipantCountForThread(long threadId) {
        if (mThreadParticipantsMap != null) {
            List<MessageThreadParticipant> l = mThreadParticipantsMap.get(threadId);
            if (l != null) {
                return l.size();
            }
        }
        return 1;
    }

    /**
     * Succeeds only when details, participants and a non-empty contact list are all cached. Any
     * gap returns false, and getView then starts a load.
     */
    public boolean fillIfCached(final MessageThread thread, ViewHolder vh) {
        long id = thread.threadId;

        ThreadDetails tds = mThreadDetailsMap.get(thread.threadId);
        if(tds == null) {
            return false;
        }
        List<MessageThreadParticipant> parts = mThreadParticipantsMap.get(id);
        if (parts == null) {
            return false;
        }
        List<MessageContact> threadContacts = mThreadContactCache.get(id);
        if (threadContacts == null || threadContacts.isEmpty()) {
            return false;
        }
        fillData(vh, thread, mThreadDetailsMap.get(id));
        return true;
    }

    /**
     * Runs on the UI thread, directly from getView or through an updater after a load.
     */
    public void fillData(ViewHolder holder, MessageThread thread, ThreadDetails tds) {
        // If the thread IDs don't match, the viewHolder has already been recycled
        if(thread.threadId != holder.threadId) {
            return;
        }

        if (tds == null){
            // should never get to this point, we should have a valid details object before we queue this attempt to fill
            return;
        }

        List<MessageContact> manageableThreadContacts = tds.currentContacts;
        // A snippet is shown only when there are current contacts. Otherwise the row says the user
        // is the only participant.
        if (manageableThreadContacts != null && !manageableThreadContacts.isEmpty()) {
            // snippet can be an attachment indicator
            Spanned styledSnippet = tds.styledSnippet;
            // An empty snippet is replaced by text built from the attachment types, if there are
            // any.
            if (TextUtils.isEmpty(styledSnippet) && tds.attachmentTypes != null && !tds.attachmentTypes.isEmpty()) {
                String snippetText = mAccount.messages().buildMessageBodyFromAttachments(mActivity, tds.attachmentTypes);
                if (!TextUtils.isEmpty(snippetText)) {
                    styledSnippet = SpannableStringBuilder.valueOf(snippetText);
                }
            }
            // check to see whether we need to show the blocked text
            SpannableStringBuilder snippet = new SpannableStringBuilder(mAccount.identityUtil().isRecipientBlocked((int) thread.lastSenderId) ? Html.fromHtml(mActivity.getString(R.string.chat_blocked)) : styledSnippet);
            int length = snippet.length();
            // Unread threads get the regular Roboto weight across the whole snippet, and read
            // threads the light weight.
            if (thread.hasUnread) {
                Typeface tf = EvernoteFont.ROBOTO_REGULAR.getTypeface(mActivity);
                snippet.setSpan(new CustomTypefaceSpan(tf), 0, length, 0);
            } else {
                Typeface tf = EvernoteFont.ROBOTO_LIGHT.getTypeface(mActivity);
                snippet.setSpan(new CustomTypefaceSpan(tf), 0, length, 0);
            }

            holder.snippetTv.setText(snippet);
        } else {
            holder.snippetTv.setText(R.string.you_only_participant_snippet);
        }

        holder.snippetTv.setVisibility(View.VISIBLE);

        holder.snippetTv.setTextColor(thread.hasUnread ? mColorPrimary : mColorTertiary);
        holder.threadUserInfoView.setVisibility(View.VISIBLE);
        // Title priority: an explicit thread name, then the "only participant" text, then the list
        // of current contacts.
        if (!TextUtils.isEmpty(thread.name)) {
            holder.threadUserInfoView.setMessageContacts(null);
            holder.threadUserInfoView.setTextTitle(thread.name);
        } else if (manageableThreadContacts == null || manageableThreadContacts.isEmpty()) {
            holder.threadUserInfoView.setMessageContacts(null);
            holder.threadUserInfoView.setTextTitle(mActivity.getString(R.string.you_only_participant));

        } else {
            holder.threadUserInfoView.setMessageContacts(tds.currentContacts);
        }

        // attachment type indicator
        if (mShowAttachmentInfo) {
            updateAttachmentIcon(holder, tds.attachmentTypes);
        }

        holder.avatarsLy.setVisibility(View.VISIBLE);
        // The unread avatar marker needs both mShowReadState and hasUnread.
        holder.avatarsLy.showAvatars(tds.avatarUrls, mShowReadState && thread.hasUnread);

        // Thread-change rows show no sender prefix, since the snippet already names the actor.
        if(thread.isLastMessageThreadChange()){
            holder.lastSenderTv.setText("");
        } else {
            // Avatars are filled, now fill in the last sender
            if (tds.lastSenderIdx < 0) {
                // The last sender is us when the send index is < 0
                holder.lastSenderTv.setVisibility(View.VISIBLE);
                holder.lastSenderTv.setText(mActivity.getString(R.string.your_message_prefix) + ": ");
            } else if (tds.lastSenderIdx < tds.threadContacts.size() && tds.threadContacts.size() > 1) {
                if (!TextUtils.isEmpty(tds.lastSenderName)) {
                    holder.lastSenderTv.setVisibility(View.VISIBLE);
                    holder.lastSenderTv.setText(tds.lastSenderName + ": ");
                } else {
                    // check to see if we can get it off the contact
                    String theName = tds.threadContacts.get(tds.lastSenderIdx).contact.getName();
                    if (!TextUtils.isEmpty(theName)) {
                        // The contact's full name is cut to its first-name form and stored in the
                        // details, so later cached fills skip this step.
                        theName = IdentityUtil.formatName(theName, IdentityUtil.NameType.FIRST);
                        tds.lastSenderName = theName;
                        holder.lastSenderTv.setVisibility(View.VISIBLE);
                        holder.lastSenderTv.setText(theName + ": ");
                    } else {
                        // Name is not known yet, look it up in the background
                        updateSenderNameAsynch(holder, tds);
                    }
                }
            } else {
                // If there is no last sender to the message don't display anything
                holder.lastSenderTv.setText("");
            }
        }
        // The block marker follows the value loaded or cached for inbound threads and is always
        // hidden for outbound ones.
        holder.blockTv.setVisibility(tds.isBlocked ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the first name of the contact at lastSenderIdx on a pool thread. The task is
     * tracked in mOutstandingTasks, so updateThreadList can cancel it.
     */
    public final void updateSenderNameAsynch(final ViewHolder viewHolder, final ThreadDetails threadDetails) {
        AsyncTask<Void, Void, IdentityUtil.NameSearchResult> fetchNameTask = new AsyncTask<Void, Void, IdentityUtil.NameSearchResult>() {
            @Override
            public IdentityUtil.NameSearchResult doInBackground(Void... params) {
                // Any exception yields null, and onPostExecute then leaves the row unchanged.
                try {
                    //fetch the name on the worker thread
                    ArrayList<MessageContact> c = new ArrayList<MessageContact>();
                    c.add(threadDetails.threadContacts.get(threadDetails.lastSenderIdx));
                    return mAccount.identityUtil().findNames(c, IdentityUtil.NameType.FIRST, false);
                } catch (Exception e) {
                    LOGGER.error("Error fetching sender name from contact", e);
                }
                return null;
            }

            @Override
            public void onPostExecute(IdentityUtil.NameSearchResult r) {
                // Runs on the UI thread. The name found is saved in threadDetails as well as
                // shown, so later fills from mThreadDetailsMap reuse it.
                mOutstandingTasks.remove(this);
                if (r == null) {
                    return;
                }
                String theName = null;
                // should be just one
                if (!r.names.isEmpty()) {
                    theName = r.names.get(0);
                }
                // An empty result falls back to the raw contact name. If that is empty too, the
                // prefix stays unset.
                if (TextUtils.isEmpty(theName)) {
                    // fall back to the contact's name
                    theName = threadDetails.threadContacts.get(threadDetails.lastSenderIdx).contact.getName();
                }
                if (!TextUtils.isEmpty(theName)) {
                    threadDetails.lastSenderName = theName;
                    viewHolder.lastSenderTv.setVisibility(View.VISIBLE);
                    viewHolder.lastSenderTv.setText(theName + ": ");
                }
            }
        };
        mOutstandingTasks.add(fetchNameTask);
        fetchNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // TODO add support for multiple attachment types
    public final void updateAttachmentIcon(ViewHolder viewHolder, List<Integer> attachmentTypes) {
        // Only the first attachment type decides the label. A null or empty list, or a null first
        // entry, hides it.
        if (attachmentTypes == null || attachmentTypes.size() == 0 || attachmentTypes.get(0) == null) {
            viewHolder.attachmentTypeTv.setVisibility(View.GONE);
            return;
        }
        Integer i = attachmentTypes.get(0);
        // The Integer is unboxed for the == comparison. Types other than note and notebook hide
        // the label.
        if (i == MessageAttachmentType.NOTE.getValue()) {
            viewHolder.attachmentTypeTv.setText(R.string.puck_attachment_note);
            viewHolder.attachmentTypeTv.setVisibility(View.VISIBLE);
        } else if (i == MessageAttachmentType.NOTEBOOK.getValue()) {
            viewHolder.attachmentTypeTv.setText(R.string.puck_notebook);
            viewHolder.attachmentTypeTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.attachmentTypeTv.setVisibility(View.GONE);
        }

    }

    /**
     * Linear search that returns the first contact with this identity id, or null for a null list
     * or no match.
     */
    public MessageContact findByIdentityId(long identityId, List<MessageContact> contacts) {
        if (contacts == null) {
            return null;
        }
        for (MessageContact c : contacts) {
            if (identityId == c.identityId) {
                return c;
            }
        }
        return null;
    }

    /**
     * Same as findByIdentityId but matches on user id. The load task uses it to find the last
     * sender's contact.
     */
    public MessageContact findByUserId(long userId, List<MessageContact> contacts) {
        if (contacts == null) {
            return null;
        }
        for (MessageContact c : contacts) {
            if (userId == c.userId) {
                return c;
            }
        }
        return null;
    }

    public boolean isPermFailed(int sendAttemptCount) {
        // Twenty or more send attempts count as permanently failed. An outbound thread at 19
        // attempts still shows pending, and at 20 shows delivery failed.
        return (sendAttemptCount >= 20);
    }

    public boolean isCurrentUser(long identityId) {
        // Queries the identities content provider once for every identity id belonging to this
        // account's user id. The set is kept until updateThreadList clears the cache.
        if (mCurrentUserIdentities == null) {
            mCurrentUserIdentities = ENQueryBuilder.qh(EvernoteContract.Identities.CONTENT_URI)
                    .select("user_id", String.valueOf(mAccount.getUserId()))
                    .projection("identity_id")
                    .fetch(mAccount)
                    .toSet(Converter.LONG);
        }
        return mCurrentUserIdentities.contains(identityId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header is inflated fresh every time and gets no ViewHolder tag, so if it is later
        // passed back as convertView it fails the tag check and is replaced.
        if (mShowTitle && position == 0) {
            // show header
            convertView = mInflater.inflate(R.layout.message_thread_list_header_item, parent, false);
            TextView tv = (TextView) convertView.findViewById(com.radaee.R.id.title);
            tv.setText(mTitle);
            return convertView;
        }

        // Views are recycled, need a way to manage that stuff
        ViewHolder vh;

        // Builds a new row when there is nothing to recycle or the recycled view is not a thread
        // row. The holder goes into the tag for reuse.
        if (convertView == null || (convertView.getTag() == null) || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = mInflater.inflate(R.layout.message_thread_list_item, parent, false);
            vh = new ViewHolder();
            vh.snippetTv = (TextView) convertView.findViewById(R.id.snippet);
            vh.lastSenderTv = (TextView) convertView.findViewById(R.id.last_sender);
            vh.threadUserInfoView = (ThreadUserInfoView) convertView.findViewById(R.id.thread_name);
            vh.dateTimeTv = (TextView) convertView.findViewById(R.id.date_time_text);
            vh.blockTv = (TextView) convertView.findViewById(R.id.block_icon);
            vh.attachmentTypeTv = (TextView) convertView.findViewById(R.id.attachment_icon);
            vh.avatarsLy = (AvatarsGroupLayout) convertView.findViewById(R.id.avatars);
            vh.divider = convertView.findViewById(R.id.bottom_divider);
            vh.itemLyt = convertView.findViewById(R.id.item_layout);
            convertView.setTag(vh);
            ViewUtil.setLollipopHotspotTouchListener(vh.itemLyt);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Converts the list position to a thread index by removing the header offset.
        MessageThread mt = mThreadList.get(position - mTitleOffset); 

        if (mt == null) {
            return convertView;
        }
        // Records whether this holder showed a different thread before. clearUI blanks the row
        // only in that case, so a row rebound to the same thread keeps its content while
        // reloading.
        final boolean changed = vh.threadId != mt.threadId;
        vh.threadId = mt.threadId;

        final boolean hasUnread = mShowReadState && mt.hasUnread;
        final long time = mt.lastSentAt;

        // Unread rows use the messaging background drawable and read rows the primary one, both
        // taken from theme attributes.
        if (mSetBackgroundOnItems && vh.itemLyt != null) {
            if (hasUnread) {
                vh.itemLyt.setBackgroundResource(ContextExtensionsKt.resolveResourceId(mActivity, com.obnevio.album.R.attr.bgMessagingDrawable));
            } else {
                vh.itemLyt.setBackgroundResource(ContextExtensionsKt.resolveResourceId(mActivity, com.obnevio.album.R.attr.bgPrimaryDrawable));
            }
        }

        if (mSetBackgroundOnItems) {
            vh.divider.setVisibility(View.VISIBLE);
            // The divider shows only on read rows that are not last. Unread rows and the final row
            // hide it but keep its space.
            if (!hasUnread && position != getCount() - 1) {
                vh.divider.setVisibility(View.VISIBLE);
            } else {
                vh.divider.setVisibility(View.INVISIBLE);
            }
        }

        // Outbound threads show a delivery state instead of a time. The failed flag or too many
        // attempts give the error text in the error color.
        if (mt.isOutbound) {
            if (mt.failed || isPermFailed(mt.sendAttemptCount)) {
                vh.dateTimeTv.setText(mActivity.getString(R.string.delivery_failed));
                vh.dateTimeTv.setTextColor(mColorError);
            } else {
                vh.dateTimeTv.setText(mActivity.getString(R.string.pending));
                vh.dateTimeTv.setTextColor(mColorPrimary);
            }
        } else {
            vh.dateTimeTv.setText(TimeUtils.getDateStringRelativeToNow(mActivity, time));
        }

        // The condition reduces to (isOutbound && !hasDestinationThreadId) || !fillIfCached. Pure
        // outbound threads always reload and never reach fillIfCached, while all others reload
        // only when the cache fill fails.
        if(mt.isOutbound && (!mt.isOutbound || !mt.hasDestinationThreadId) || !fillIfCached(mt,vh)) {
            final ThreadId id = new ThreadId(mt.isOutbound, mt.threadId);

            // only start a load if no other view is already waiting for this thread
            boolean needToFetch = mThreadLoadViews.get(id) == null;

            final ViewHolder holder = vh;
            final boolean clear = changed;
            final MessageThread thread = mt;
            // The updater captures this holder and thread so the task's result binds to the row
            // that asked for it.
            final UIUpdater updater = new UIUpdater(){

                @Override
                public void clearUI() {
                    // Blanks the row only if it changed threads and still shows this one, so a
                    // holder already reused for another thread is left alone.
                    if (clear && holder.threadId == thread.threadId) {
                        holder.snippetTv.setVisibility(View.INVISIBLE);
                        holder.lastSenderTv.setVisibility(View.INVISIBLE);
                        holder.threadUserInfoView.setVisibility(View.INVISIBLE);
                        holder.attachmentTypeTv.setVisibility(View.INVISIBLE);
                        holder.avatarsLy.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void fillUI(ThreadDetails threadDetails) {
                    fillData(holder, thread, threadDetails);
                }
            };

            addUIUpdater(id,updater);

            // The first request starts the task, whose onPreExecute clears the rows. A request
            // that joins a running load has missed that step, so it clears its own row at once.
            if(needToFetch){
                if(DEBUG) LOGGER.debug("needToFetch: " + mt.threadId);
                LoadThreadItemAsyncTask task = new LoadThreadItemAsyncTask(thread);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                updater.clearUI();
            }
        }
        return convertView;

    }
}
