/*
 * Hosts one message thread as two pages, a chat page and an info page, in a swipeable ViewPager
 * with tabs, and keeps the toolbar title in step with the thread. onCreateView finds the pager and
 * tabs and then calls init, which builds the MessagePagerAdapter once and re-applies the extras on
 * each call. Nearly every thread query (id, name, contacts, menu, dialogs) is passed on to that
 * adapter, so the adapter must exist before those accessors run. Child pages call back through
 * mMessageThreadFragmentInterface to refresh the title, the thread info or the thread id. Results
 * from the add-people and remove-people screens are kept in mPeopleAdded and mPeopleRemoved, which
 * checkIfSetTopicNeeded and reshareAttachments then read.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.state.State;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.edam.messagestore.Destination;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.ThreadUtil;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.NotImplementedError;

public class MessageThreadFragment extends EvernoteFragment
{
    public static final Logger LOGGER = Logger.getLogger("MessageThreadFragment");

    /**
     * Extra for the thread id; a missing value reads as -1, which init and refreshWithThreadId
     * treat as a new chat, with swipe disabled and tabs hidden.
     */
    public static final String EXTRA_THREAD_ID = "ExtraThreadId";
    public static final String EXTRA_RECIPIENTS = "EXTRA_RECIPIENTS";
    public static final String EXTRA_RECIPIENT_COUNT = "EXTRA_RECIPIENT_COUNT";
    public static final String EXTRA_PARTICIPANTS_COUNT = "EXTRA_PARTICIPANTS_COUNT";
    /**
     * Read in init; on the first refresh it moves the pager to page 1, but only when a thread
     * exists.
     */
    public static final String EXTRA_JUMP_TO_SUMMARY_TAB = "EXTRA_JUMP_TO_SUMMARY_TAB";
    public static final String EXTRA_OPEN_NOTES_IN_FULLSCREEN = "EXTRA_OPEN_NOTES_IN_FULLSCREEN";
    public static final String EXTRA_ATTACHMENT_LINKEDNB_GUID = "ExtraAttachmentLinkedNBGuid";
    public static final String EXTRA_ATTACHMENT_GUID = "ExtraAttachmentGuid";
    public static final String EXTRA_ATTACHMENT_TITLE = "ExtraAttachmentTitle";
    public static final String EXTRA_ATTACHMENT_TYPE = "ExtraAttachmentType";
    public static final String EXTRA_NOTEBOOK_TITLE = "ExtraNotebookTitle";
    public static final String EXTRA_NOTES_GUID_LIST = "ExtraNoteGuidList";
    public static final String EXTRA_NOTES_TITLE_LIST = "ExtraNoteTitleList";
    public static final String EXTRA_PRETYPED_ANSWER = "EXTRA_PRETYPED_ANSWER";
    public static final String EXTRA_OUTBOUND_THREAD_ID = "ExtraOutboundThreadId";
    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
    public static final String EXTRA_PAGE_TYPE = "EXTRA_PAGE_TYPE";
    public static final String EXTRA_SPACE_ID = "EXTRA_SPACE_ID";
    public static final String EXTRA_FORCE_NO_TABS = "EXTRA_FORCE_NO_TABS";
    public static final String EXTRA_EXISTING_USER_ID = "EXTRA_EXISTING_USER_ID";
    public static final String EXTRA_SPACE_SETTING_SHOW_ALL = "EXTRA_SPACE_SETTING_SHOW_ALL";
    public static final String EXTRA_IS_SPACE_NOTE = "EXTRA_IS_SPACE_NOTE";
    public static final String EXTRA_SPACE_NAME = "EXTRA_SPACE_NAME";
    public static final String EXTRA_IS_SHARED = "EXTRA_IS_SHARED";

    /**
     * Read from the arguments in onCreateView; THEME_MODAL picks the modal toolbar title layout
     * and leaves its text size untouched in refreshActionBarTitle.
     */
    public static final String EXTRA_THEME = "EXTRA_THEME";
    public static final int THEME_STANDARD = 0;
    public static final int THEME_MODAL = 1;

    /**
     * Keys in the result Intents read by handleAddPeopleResult (a parcelable RecipientItem list)
     * and handleRemovePeopleResult (a long array of identity ids).
     */
    public static final String EXTRA_PARTICIPANTS_ADDED = "participants_added";
    public static final String EXTRA_PARTICIPANTS_REMOVED = "participants_removed";

    /**
     * Request codes that onActivityResultImpl handles here; every other code is forwarded to the
     * adapter.
     */
    public static final int     ADD_PEOPLE             = 1;
    public static final int     REMOVE_PEOPLE          = 2;

    /**
     * Set to true just before dialog 3838 is shown, once other threads with the same participants
     * are found; read through setTopicHasCustomMessage.
     */
    public boolean             mSetTopicHasCustomMessage = false;
    /**
     * Recipients added by the last add-people result; replaced on each add and cleared by a remove
     * result, so only one kind of change is held at a time.
     */
    public List<RecipientItem> mPeopleAdded              = new ArrayList<>();
    /**
     * Identity ids removed by the last remove-people result; set back to null by an add result.
     * updateRemovedContacts filters against these ids.
     */
    public long[]              mPeopleRemoved;

    /**
     * Index of the page last selected, kept by mPageChangeListener; refreshWithThreadId uses it on
     * init to decide whether to switch pages.
     */
    public int mSelectedPageIndex;
    @State
    public boolean           mOpenMainAppOnHomeIconClicked;

    public static final boolean DEBUG = false;


    /**
     * Callbacks for the pager's child fragments. threadIdUpdated and attachmentShared post their
     * work through ThreadUtil.runOnMainThread, so the view updates run on the main thread
     * whichever thread calls them.
     */
    public MessageThreadFragmentInterface mMessageThreadFragmentInterface  = new MessageThreadFragmentInterface() {
        @Override
        public void threadIdUpdated(final long threadId) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshWithThreadId(threadId);
                }
            });
        }

        @Override
        public void attachmentShared() {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshThreadInfo();
                }
            });
        }

        // Title rules, in order: a thread name gives a plain text title; otherwise contacts fill
        // the ThreadUserInfoView; otherwise an existing thread shows the only-participant text, a
        // new chat with an attachment names the notebook or note share, and a new chat without one
        // gets the new-chat title and returns early.
        @Override
        public void refreshActionBarTitle(MessageThreadChatFragment messageThreadChatFragment) {
            List<MessageContact> contacts = messageThreadChatFragment.getContactsList();
            final boolean hasCustomTitle;
            if (!TextUtils.isEmpty(messageThreadChatFragment.getThreadName())) {
                setScreenTitle(messageThreadChatFragment.getThreadName());
                hasCustomTitle = false;
            } else if (contacts != null && !contacts.isEmpty()) {
                mThreadTitleView.setMessageContacts(contacts);
                setScreenTitle("");
                hasCustomTitle = true;
            } else {
                if (getThreadId() > 0L) {
                    setScreenTitle(mActivity.getString(R.string.you_only_participant));
                } else if (messageThreadChatFragment.hasAttachment()) {
                    // Only NOTEBOOK and NOTE attachment types have a title here; any other type
                    // throws NotImplementedError.
                    switch (messageThreadChatFragment.getAttachmentType()) {
                        case NOTEBOOK:
                            setScreenTitle(mActivity.getString(R.string.share_notebook_actionbar));
                            break;
                        case NOTE:
                            setScreenTitle(mActivity.getString(R.string.share_note_actionbar));
                            break;
                        default:
                            throw new NotImplementedError();
                    }
                } else {
                    // A new chat without attachment has no subtitle to build
                    setScreenTitle(mActivity.getString(R.string.new_chat_title));
                    setHasCustomTitle(false);
                    refreshToolbar();
                    return;
                }
                hasCustomTitle = false;
            }
            // setHasCustomTitle hides both custom views for a named thread, and the subtitle step
            // below may then show mThreadSubTitleText again. That is why this call must come
            // before the subtitle is set.
            setHasCustomTitle(hasCustomTitle);

            // An empty or null subtitle hides the subtitle view and keeps the normal title size. A
            // non-empty one is shown and the title is shrunk so both lines fit the bar.
            final String titleSubstring = buildTitleSubstring(contacts, messageThreadChatFragment);
            final float titleSize;
            if (TextUtils.isEmpty(titleSubstring)) {
                mThreadSubTitleText.setVisibility(View.GONE);
                titleSize = ActionBarUtil.ACTION_BAR_TITLE_SIZE;
            } else {
                mThreadSubTitleText.setVisibility(View.VISIBLE);
                mThreadSubTitleText.setText(titleSubstring);
                titleSize = ActionBarUtil.ACTION_BAR_TITLE_SIZE_SMALL;
            }
            if (mTheme != THEME_MODAL) {
                mThreadTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }

            refreshToolbar();
        }

        // Shows or hides the contact title view and the subtitle together; callers may change the
        // subtitle's visibility afterwards.
        public final void setHasCustomTitle(boolean hasCustomTitle) {
            mThreadTitleView.setVisibility(hasCustomTitle ? View.VISIBLE : View.GONE);
            mThreadSubTitleText.setVisibility(hasCustomTitle ? View.VISIBLE : View.GONE);
        }

        @Override
        public void refreshToolbar() {
            MessageThreadFragment.this.refreshToolbar();
        }

        // Returns the thread name if it has one. Otherwise it falls back to the text shown in the
        // title view; findViewById also matches the view itself, and mThreadTitleView was found by
        // that same id. It can still return an empty or null name when neither source has text.
        @Override
        public String getThreadTitleText() {
            String threadName = getThreadName();
            if (TextUtils.isEmpty(threadName)) {
                if (mThreadTitleView != null) {
                    final ThreadUserInfoView threadUserInfo = (ThreadUserInfoView) mThreadTitleView.findViewById(R.id.threadUserInfo);
                    if (threadUserInfo != null && threadUserInfo.getText() != null) {
                        threadName = threadUserInfo.getText().toString();
                    }
                }
            }

            return threadName;
        }
    };

    /**
     * Records each selected page. Moving to page 1 hides the chat fragment's soft keyboard so it
     * does not stay open over the other page.
     */
    public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mSelectedPageIndex = position;
            // Hide the keyboard when switching to the second page
            if (position == 1 && mMessagePagerAdapter != null) {
                MessageThreadChatFragment chatFragment = mMessagePagerAdapter.getMessageThreadChatFragment();
                if (chatFragment != null) {
                    chatFragment.hideKeyboard();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) { /* Empty */ }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* Empty */ }
    };

    public CustomViewPager mViewPager;
    public MessagePagerAdapter mMessagePagerAdapter;
    public TabLayout mTabLayout;
    public TextView mThreadSubTitleText;
    public Plurr mPlurr;
    public ThreadUserInfoView mThreadTitleView;
    public int mTheme;
    /**
     * These four message broadcasts reach handleSyncEvent below.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter i) {
        i.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        i.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
        i.addAction("com.obnevio.everconnection.action.MESSAGE_SEND_STARTED");
        i.addAction("com.obnevio.everconnection.action.MESSAGE_SENDING_FAILED");
    }

    /**
     * Only dialog 3842, the prompt to include shared content, is built here, and it cannot be
     * cancelled. Both buttons first run the topic check; OK also reshares to the added people.
     * Every other id, 3838 included, is built by the adapter, and null is returned when there is
     * no adapter.
     */
    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 3842:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.include_shared_content_title)
                        .setMessage(R.string.include_shared_content_message)
                        .setNegativeButton(R.string.dont_include, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkIfSetTopicNeeded();
                                betterRemoveDialog(3842);
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkIfSetTopicNeeded();
                                reshareAttachments();
                                betterRemoveDialog(3842);
                            }
                        })
                        .setCancelable(false)
                        .create();
        }
        if (mMessagePagerAdapter != null) {
            return mMessagePagerAdapter.buildDialog(id);
        } else {
            LOGGER.warn("buildDialog - mMessagePagerAdapter is null; returning null");
            return null;
        }
    }

    /** Builds the action bar subtitle for the given contacts, or null if none is needed. */
    public String buildTitleSubstring(List<MessageContact> contacts, MessageThreadChatFragment messageThreadChatFragment) {
        int[] counts = messageThreadChatFragment.countInternalExternalContacts();
        int internalCount = counts[0];
        int externalCount = counts[1];
        if (contacts != null && contacts.size() == 1
                && getAccount().identityUtil().isRecipientBlocked(contacts.get(0).userId)) {
            return mActivity.getString(R.string.this_contact_is_blocked);
        } else if (messageThreadChatFragment.isExternalChat() && internalCount > 0) {
            // It's a business chat
            return mPlurr.format(R.string.plural_business_chat_subtitle_mixed,
                "NB", Integer.toString(internalCount),
                "NX",Integer.toString(externalCount));
        }

        return null;
    }

    @Override
    public int getDialogId() {
        return 3825;
    }

    @Override
    public String getFragmentName() {
        return "MessageThreadFragment";
    }

    @Override
    public String getGAName() {
        return null;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.message_thread_activity;
    }

    /**
     * Sets the inherited flag mInterestedInKeyboardEvents; onSoftKeyboardStateChanged below hides
     * or shows the tabs as the keyboard opens and closes.
     */
    public MessageThreadFragment() {
        super();
        mInterestedInKeyboardEvents = true;
    }

    /**
     * Acts only on RESULT_OK with data. It stores the added people and drops any earlier removals,
     * then waits for the info fragment's next thread-info update. If the thread has attachments it
     * asks about resharing through dialog 3842 and unregisters itself. If not, it runs the topic
     * check and stays registered for later updates.
     */
    public final void handleAddPeopleResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            mPeopleAdded = data.getParcelableArrayListExtra(EXTRA_PARTICIPANTS_ADDED);
            mPeopleRemoved = null;

            if (mMessagePagerAdapter != null) {
                final MessageThreadInfoFragment messageThreadInfoFragment = mMessagePagerAdapter.getMessageThreadInfoFragment();
                if (messageThreadInfoFragment != null) {
                    messageThreadInfoFragment.observeThreadInfoUpdates(new Runnable() {
                        @Override
                        public void run() {
                            if (mMessagePagerAdapter != null && mMessagePagerAdapter.hasAttachments()) {
                                betterShowDialog(3842);
                                messageThreadInfoFragment.observeThreadInfoUpdates(null); // unregister self to avoid re-trigger
                            } else {
                                checkIfSetTopicNeeded();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void handleFragmentAction(Fragment fragment, Intent data, int resultCode, Bundle extras) {
        super.handleFragmentAction(fragment, data, resultCode, extras);
    }

    /**
     * Re-runs init with isNew set to true, then lets the adapter handle the intent. It returns
     * false while there is no adapter, for example before onCreateView has set mViewPager.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        super.handleIntent(intent);
        init(intent.getExtras(), true);
        return mMessagePagerAdapter != null && mMessagePagerAdapter.handleIntent(intent);
    }

    /** Reads the ids of the people removed during the operation. */
    public final void handleRemovePeopleResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            mPeopleRemoved = data.getLongArrayExtra(EXTRA_PARTICIPANTS_REMOVED);
            mPeopleAdded.clear();

            checkIfSetTopicNeeded();
        }
    }

    /**
     * The chat fragment handles the event first. Broadcasts that flag new attachments or new
     * identities also refresh the info page and count as handled whatever the chat fragment
     * returned. It returns false when there is no adapter.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (mMessagePagerAdapter != null) {
            boolean handled = false;
            MessageThreadChatFragment chatFragment = mMessagePagerAdapter.getMessageThreadChatFragment();
            if (chatFragment != null) {
                handled = chatFragment.handleSyncEvent(context, intent);
            } else {
                LOGGER.warn("handleSyncEvent - sync event received but getMessageThreadChatFragment() returned null");
            }

            if (intent.getBooleanExtra("EXTRA_HAS_NEW_ATTACHMENTS", false) ||
                    intent.getBooleanExtra("EXTRA_HAS_NEW_IDENTITIES", false)) {
                refreshThreadInfo();
                handled = true;
            }

            return handled;
        } else {
            LOGGER.warn("handleSyncEvent - sync event received but mMessagePagerAdapter is null");
            return false;
        }
    }

    /**
     * The adapter is built only once, and only after onCreateView has set mViewPager; before that
     * this method does nothing. Each call then re-inits the adapter with the extras and refreshes
     * with isInit true, so the page choice is made again. A missing thread id stays -1, which
     * disables swiping for a new chat.
     */
    public final void init(Bundle extras, boolean isNew) {
        if (mMessagePagerAdapter == null && mViewPager != null) {
            long threadId = -1;
            if (extras != null) {
                threadId = extras.getLong(MessageThreadFragment.EXTRA_THREAD_ID, -1);
            }

            mMessagePagerAdapter =
                new MessagePagerAdapter(getChildFragmentManager(), extras, false, mMessageThreadFragmentInterface);

            mViewPager.setAdapter(mMessagePagerAdapter);

            if (threadId == -1) {
                mViewPager.setEnabledSwipe(false);
            }

            // Set up tabs with viewpager
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mViewPager);
        }

        if (mMessagePagerAdapter != null) {
            mMessagePagerAdapter.init(extras, isNew);

            // Updates pager position based on extras and current page index.
            boolean jumpToSummaryTab = false;
            if (extras != null) {
                jumpToSummaryTab = extras.getBoolean(EXTRA_JUMP_TO_SUMMARY_TAB, false);
            }

            refreshWithThreadId(getThreadId(), true, jumpToSummaryTab);
        }
    }

    /**
     * Finishes the screen only while the activity is listening for account changes.
     */
    @Override
    public void onActiveAccountChanged(@NonNull AppAccount account)
    {
        if (mActivity.isListeningToAccountChanges()) {
            finishActivity();
        }
    }

    /**
     * The result is handled only once the adapter reports that all its pages are created, because
     * the handlers look up child fragments such as the info fragment. The callback removes itself
     * after it runs, so each result is processed once. With no adapter the result is logged and
     * dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (mMessagePagerAdapter != null) {
            mMessagePagerAdapter.setItemLifeCycleCallback(new EvernoteFragmentPagerAdapter.ItemLifeCycleCallback() {
                @Override public void itemInstantiated(int position, Fragment fragment) { /* Empty */ }
                @Override public void allItemsInstantiated() { /* Empty */ }
                @Override
                public void allItemsCreated() {
                    onActivityResultImpl(requestCode, resultCode, data);
                    mMessagePagerAdapter.setItemLifeCycleCallback(null);
                }
            });
        } else {
            LOGGER.error("Adapter not initialized! Can't access Fragments.");
        }
    }

    public void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADD_PEOPLE:
                handleAddPeopleResult(resultCode, data);
                break;
            case REMOVE_PEOPLE:
                handleRemovePeopleResult(resultCode, data);
                break;
            default:
                if(mMessagePagerAdapter != null) {
                    mMessagePagerAdapter.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    /**
     * mPlurr, used by buildTitleSubstring for the plural subtitle, is looked up before
     * super.onCreate. On a fresh start only, the flag is true when the app was not visible. In
     * that case, if the active account differs from this fragment's account, this account is made
     * active.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            /*
             * mOpenMainAppOnHomeIconClicked indicates whether the messages home
             * needs to be opened when the home icon is clicked.
             */
            mOpenMainAppOnHomeIconClicked = !Global.visibility().isApplicationVisible();
            //if the app was not visible and the account is not current account, switch to it
            if (mOpenMainAppOnHomeIconClicked && !Global.accountManager().getAccount().equals(getAccount())) {
                Global.accountManager().setActiveUser(getAccount());
            }
        }
    }

    /**
     * init runs before the title views are inflated into the toolbar. init only touches the pager,
     * tabs and menu, so mThreadTitleView may still be null at that point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(
                R.layout.message_thread_info_with_pager, container, false);

        // The toolbar id comes from a different R class than the rest of the layout.
        setToolbar((Toolbar) rootView.findViewById(com.obnevio.album.R.id.toolbar));

        mViewPager = (CustomViewPager) rootView.findViewById(R.id.work_chat_view_pager);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.work_chat_tabs);

        // Init the page adapter of the view pager
        init(getArguments(), false);

        mTheme = THEME_STANDARD;
        if (getArguments() != null) {
            mTheme = getArguments().getInt(EXTRA_THEME, mTheme);
        }
        if (mTheme == THEME_MODAL) {
            inflater.inflate(R.layout.fab_subtitle_thread_user_info_modal, mToolbar, true);
        } else {
            inflater.inflate(R.layout.fab_subtitle_thread_user_info, mToolbar, true);
        }
        mThreadTitleView = mToolbar.findViewById(R.id.threadUserInfo);
        mThreadSubTitleText = mToolbar.findViewById(R.id.subtitle);

        return rootView;
    }

    /**
     * For an existing thread opened while the app was not visible, the messages home is started
     * first. The base handling runs in every case.
     */
    @Override
    public void onHomeIconClicked() {
        if (getThreadId() > 0L && mOpenMainAppOnHomeIconClicked) {
            ((EvernoteFragmentActivity) mActivity).startActivity(
                    NavigationManager.getLaunchMessagesHomeIntent(mActivity));
        }

        super.onHomeIconClicked();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are handled only by the adapter; it returns false when there is no adapter.
        return mMessagePagerAdapter != null && mMessagePagerAdapter.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenuInternal(@NonNull Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);

        if (mMessagePagerAdapter != null) {
            mMessagePagerAdapter.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * The permission result is passed to each page's fragment from the adapter before the base
     * handling runs, so a page that asked for the permission gets the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ensure the child fragments receive the onRequestPermissionsResult event.
        if (mMessagePagerAdapter != null) {
            for (int i = 0; i < mMessagePagerAdapter.getCount(); i++) {
                Fragment fragment = mMessagePagerAdapter.getItem(i);
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Tabs are hidden while the keyboard is showing. When it closes they come back only for an
     * existing thread (id other than -1). If the chat fragment is not available, the tabs stay as
     * they were.
     */
    @Override
    public void onSoftKeyboardStateChanged(boolean isShowingSoftKeyboard) {
        super.onSoftKeyboardStateChanged(isShowingSoftKeyboard);

        // tabs on messages pane are visible if and only if we're in a
        // thread and keyboard isn't showing
        if (isShowingSoftKeyboard) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            MessageThreadChatFragment chatFrag = (mMessagePagerAdapter != null)
                    ? mMessagePagerAdapter.getMessageThreadChatFragment() : null;
            if (chatFrag != null) {
                long threadId = chatFrag.getThreadId();
                mTabLayout.setVisibility(threadId != -1 ? View.VISIBLE: View.GONE);
            }
        }
    }

    /**
     * Checks if we need to prompt the user to set a topic,
     * and does so if necessary.
     */
    public void checkIfSetTopicNeeded() {
        // if topic is not set, try to find a matching one
        String threadName = getThreadName();
        if (TextUtils.isEmpty(threadName)) {
            List<MessageContact> contacts = getContactsList();
            if(contacts != null && !contacts.isEmpty()) {

                // The contacts are copied so that the in-place removal in updateRemovedContacts
                // does not change the list the adapter returned.
                ArrayList<MessageContact> filteredContacts = new ArrayList<>();
                filteredContacts.addAll(contacts);

                updateRemovedContacts(filteredContacts);
                filteredContacts.addAll(this.getAccount().messages().recipientItemsToMessageContactList(mPeopleAdded));

                new MatchThreadParticipantsAsyncTask(getAccount(), filteredContacts, new IAsyncTaskResult<List<Long>>() {
                    @Override
                    public void result(Exception e, List<Long> threadIds) {
                        // if anything happened after the fragment exits, just return
                        if (mbIsExited) {
                            return;
                        }

                        // getThreadId returns a long, which is boxed to Long, so this removes the
                        // current thread id by value, not by index.
                        threadIds.remove(getThreadId());
                        if (threadIds.size() > 0) {
                            mSetTopicHasCustomMessage = true;
                            betterShowDialog(3838);
                        } else {
                            LOGGER.debug("checkIfSetTopicNeeded: no matching threads found");
                        }
                    }

                    @Override
                    public void cancelled() {

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                LOGGER.debug("checkIfSetTopicNeeded: contacts list is empty!");
        } else
            LOGGER.debug("Topic already set to: " + threadName);
    }

    public boolean setTopicHasCustomMessage() {
        return mSetTopicHasCustomMessage;
    }

    public void refreshThreadInfo() {
        if (mMessagePagerAdapter != null) {
            mMessagePagerAdapter.refreshThreadInfo();
        }
    }

    /**
     * The callback path passes isInit false, so a thread id update never moves the pager.
     */
    public void refreshWithThreadId(long threadId) {
        MessageThreadFragment.this.refreshWithThreadId(threadId, false, false);
    }

    /**
     * Passes the new thread id and the outbound thread id to the adapter, then updates the tabs,
     * swiping and the options menu. On init only: on page 0 with the jump flag and an existing
     * thread it moves to page 1, and on page 1 without the flag it returns to page 0. For example,
     * a re-init from handleIntent without the flag sends page 1 back to 0.
     */
    public final void refreshWithThreadId(long threadId, boolean isInit, boolean jumpToSummaryTab) {
        // Nothing to refresh without an adapter
        if (mMessagePagerAdapter == null) {
            LOGGER.warn("refreshWithThreadId - called, but mMessagePagerAdapter is null; aborting");
            return;
        }
        mMessagePagerAdapter.setThreadId(threadId, getOutboundThreadId());

        boolean isShowingSoftKeyboard = mKeyboardHelper != null && mKeyboardHelper.isSoftKeyboardOpened();

        // Let's show the info/chat tabs only if there is an existing thread and the keyboard isn't showing
        mTabLayout.setVisibility(isShowingSoftKeyboard || threadId == -1 ? View.GONE : View.VISIBLE);
        mViewPager.setEnabledSwipe(threadId != -1);

        // Refreshes the menu with updated options
        mActivity.invalidateOptionsMenu();

        // Updates pager position based on extras and current page index.
        if (isInit) {
            if (mSelectedPageIndex == 0 && jumpToSummaryTab && threadId != -1) {
                mViewPager.setCurrentItem(1);
            } else if (mSelectedPageIndex == 1 && !jumpToSummaryTab) {
                mViewPager.setCurrentItem(0);
            }
        }
    }

    /** Reshares the attachments to the newly added people. */
    public void reshareAttachments() {
        final long threadId = getThreadId();

        getAccount().messages().fillReshareRecipients(
                threadId,
                getAccount().messages().recipientItemsToMessageContactList(mPeopleAdded)
        );

        final Destination dest = new Destination();
        dest.setMessageThreadId(threadId);
        final Message msg = new Message();
        msg.setBody("<msg>" + mActivity.getString(R.string.including_shared_content) + "</msg>");
        msg.setMessageThreadId(threadId);
        msg.setReshareMessage(true);
        MessageSyncService.send(getAccount(), msg, dest);
    }

    /**
     * Like showPopupMenu and the getters below, this calls the adapter without a null check, so it
     * needs init to have built the adapter.
     */
    public void retrySend() {
        mMessagePagerAdapter.retrySend();
    }

    @Override
    public void setToolbar(@NonNull Toolbar toolbar) {
        setScreenTitle("");

        super.setToolbar(toolbar);
    }

    public void showPopupMenu(View anchorView, MessageAttachment messageAttachment) {
        mMessagePagerAdapter.showPopupMenu(anchorView, messageAttachment);
    }

    /**
     * Removes the contacts whose identity ids were removed from the thread.
     * @param contactsList The contacts list.
     * @return The matching list of contacts minus the contacts that were removed.
     */
    public final List<MessageContact> updateRemovedContacts(List<MessageContact> contactsList) {
        if(mPeopleRemoved != null && mPeopleRemoved.length != 0) {
            HashSet<Long> set = new HashSet<>();
            for (long id: mPeopleRemoved) {
                set.add(id);
            }

            Iterator<MessageContact> iter = contactsList.iterator();
            while(iter.hasNext()) {
                MessageContact contact = iter.next();
                if(set.contains(contact.identityId)) {
                    iter.remove();
                }
            }
        }

        return contactsList;
    }

    public long getOutboundThreadId() {
        return mMessagePagerAdapter.getOutboundThreadId();
    }

    public long getThreadId() {
        return mMessagePagerAdapter.getThreadId();
    }

    public String getThreadName() {
        return mMessagePagerAdapter.getThreadName();
    }

    public List<MessageContact> getContactsList() {
        return mMessagePagerAdapter.getContactsList();
    }

    public MessageThreadFragmentInterface getMessageThreadFragmentInterface() {
        return mMessageThreadFragmentInterface;
    }

    /**
     * Callbacks the pager's child fragments use to reach this host: refreshing the title or
     * toolbar, reading the title text, and reporting a new thread id or a shared attachment.
     */
    public interface MessageThreadFragmentInterface {
        void attachmentShared();

        String getThreadTitleText();

        void refreshActionBarTitle(MessageThreadChatFragment messageThreadChatFragment);

        void refreshToolbar();

        void threadIdUpdated(long threadId);
    }
}
