package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.state.StateSaver;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.edam.notestore.NoteLockStatus;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.help.EvernoteThrottler;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.notebook.NotebookRenameUtil;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.util.ShortcutUtils;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.rxbus.RxBus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NoteListFragment extends EvernoteFragment
        implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener,
        MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface,
        PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface,
        FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public boolean mDoNotAllowMultiSelect = false;
    public ListConverter mAdapter = null;
    public boolean mIsLinked = false;
    public boolean mbIsCreateShortcut = false;
    public NotesFilter mCurrentFilter;
    @Nullable
    public NotesHelper mEntityHelper;
    public boolean mHideHeader = false;
    public boolean mShowGroupHeaders = true;
    public boolean mContextMenuEnabled = true;
    public int mSelectedPosition = 0;
    // center position around which shared notes are polled for viewers
    public int mPosition = 0;
    public String mNoteStoreUrl;
    public String mNotebookTitle;

    public boolean mIsEmpty;

    public String mSelectedGuid;
    public String mReminderNoteGuid;
    public String mReminderNBGuid;

    public ReminderDisplayOptions mReminderDisplayOptions;

    public boolean mSelectedStateEnabled = false;

    public int count = 0;

    // Cursor position of the last long-pressed note
    public int mLastLongPressPosition = -1;

    public int mLastLongPressGroupStartPosition = -1;

    public boolean mIsBusinessNotebook;

    public volatile boolean mAskedToSetDefaultBusinessNotebook;
    public boolean mDisablePromptForDefaultNotebook;

    /**
     * Keyed by note guid; each poll replaces the entries for the guids it fetched, and the adapter
     * reads it on refresh.
     */
    public Map<String, HashMap<Integer, Viewer>> mGuidToViewers = new ConcurrentHashMap<String, HashMap<Integer, Viewer>>();


    public NotebookRenameUtil mNotebookRenameUtil;
    public EvernoteThrottler<Void> mScheduler;
    public SkittlesOwner mSkittlesOwner;

    //region lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Components.INSTANCE.find(this, NoteListFragmentComponent.class).inject(this);
        super.onCreate(savedInstanceState);

        RxBus.getInstance().register(this);

        StateSaver.restoreInstanceState(this, savedInstanceState);

        if (mActivity instanceof SkittlesOwner) {
            mSkittlesOwner = (SkittlesOwner) mActivity;
        }

        NotesHelper.Sort sort = NotesHelper.Sort.load("NoteListFragmentREMINDER", NotesHelper.Sort.BY_REMINDER_NOTEBOOK);
        mReminderDisplayOptions = new ReminderDisplayOptions(sort, false, false);

        mNotebookRenameUtil = new NotebookRenameUtil(this, getAccount());

        // reset the filter to get it from preferences in asEntityCursor
        mCurrentFilter = null;

        Intent intent = mActivity.getIntent();
        Bundle extras = intent.getExtras();

        if (intent.hasExtra("NOTE_STOREURL")) {
            mNoteStoreUrl = intent.getStringExtra("NOTE_STOREURL");
        }

        mNotebookTitle = intent.getStringExtra("NAME");

        // True only for a non-null bundle with content; an empty bundle is treated like a fresh
        // start.
        boolean isPreRestore = savedInstanceState != null && !savedInstanceState.isEmpty() ;


        // Rebuilt on every onCreate. doWork always ends by calling schedule() again, so once
        // started, polling keeps repeating even after a failed round.
        mScheduler = new EvernoteThrottler<Void>(30_000L, true) {
            private final int POLL_GUID_LIMIT = 50;

            // Collects up to 50 guids, alternating above and below mPosition. With mPosition 5 and
            // count 8 the order is 5, 6, 4, 7, 3, 2, 1, 0. Returns null when no helper is attached
            // yet.
            public final List<String> getListOfSharedGuidsAroundViewingArea() {
                final NotesHelper entityHelper = mEntityHelper;
                if (entityHelper == null) {
                    return null;
                }

                final int centerPosition = mPosition;

                final List<String> guids = new ArrayList<>();

                // alternately walk up and down from the center position
                int[] position =  {
                        -1, -1
                };
                final int TOP_POS = 0;
                final int BTM_POS = 1;

                int numberOfGuids = 0;
                final int count = entityHelper.getCount();
                if (count > 0) {
                    int low = centerPosition;
                    // When mPosition is -1 (the restored default), low starts out of range, so the
                    // walk only goes down from row 0.
                    int high = low + 1;

                    while ((low >= 0 || high < count) && numberOfGuids < POLL_GUID_LIMIT) {
                        position[TOP_POS] = low >= 0 ? low : -1;
                        position[BTM_POS] = high < count ? high : -1;

                        for (int index = 0 ; index < position.length; index++) {
                            int i = position[index];

                            if (i == -1) {
                                continue;
                            }

                            guids.add(entityHelper.getGuid(i));
                            numberOfGuids++;
                            // Checked inside the pair loop too, so the total never exceeds 50 even
                            // when both directions are still open.
                            if (numberOfGuids >= POLL_GUID_LIMIT) {
                                break;
                            }
                        }


                        low--;
                        high++;
                    }
                }

                // For non-linked lists only the shared notes among the collected guids are kept.
                // Linked lists return every collected guid.
                if (!mIsLinked && !guids.isEmpty()) {
                    return getAccount().notes().filterSharedNotes(guids);
                }

                return guids;
            }

            @Override
            public void doWork(Void aVoid) {
                final List<String> guids = getListOfSharedGuidsAroundViewingArea();
                SyncConnection syncConnection = null;
                try {
                    // An empty or null guid list skips the network call, but the adapter refresh
                    // below is still posted.
                    if (guids != null && !guids.isEmpty() && getAccount().info() != null) {
                        final Context context = Evernote.getEvernoteApplicationContext();
                        EvernoteSession session = EvernoteService.getSession(context, getAccount().info());
                        BaseSession baseSession = session;

                        // Business notebooks are queried through the business session's connection
                        // and token, not the personal one.
                        if (mIsBusinessNotebook) {
                            baseSession = session.getBusinessSession(context);
                        }

                        syncConnection = baseSession.getSyncConnection();

                        final NoteStore.Client noteStore = (NoteStore.Client) syncConnection.getClient();

                        Map<String, NoteLockStatus> noteLock = noteStore.getViewersForNotes(baseSession.getAuthenticationToken(),
                                guids);
                        // Every polled guid is cleared first, so a note missing from the response,
                        // or whose viewers come back null, loses any stale entry.
                        for (String guid : guids) {
                            mGuidToViewers.remove(guid);
                        }
                        for (Map.Entry<String, NoteLockStatus> entry : noteLock.entrySet()) {
                            HashMap<Integer, Viewer> value = NoteLockManager.getViewersFromNoteLockStatus(entry.getValue(),
                                    getAccount());
                            if (value != null) {
                                mGuidToViewers.put(entry.getKey(), value);
                            }
                        }
                    }

                    // update the views with the new viewing information
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the handler rather than called here; the adapter may have
                            // been released in the meantime, hence the null check.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });


                } catch (Exception e) {
                    LOGGER.error("Polling has failed, attempting reschedule", e);

                } finally {
                    // Closed and rescheduled in finally, so an exception still frees the
                    // connection and the next poll still happens.
                    if (syncConnection != null) {
                        syncConnection.close();
                    }
                    schedule();
                }
            }
        };

        // Only a fresh launch from a notification clears the stored upload counters. The extra is
        // removed so the intent no longer carries it.
        if (savedInstanceState == null && extras != null && extras.containsKey("notification_id")) {
            extras.remove("notification_id");

            boolean edit = false;
            SharedPreferences prefs = Preferences.getPreferences(mActivity.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.contains("upload_count")) {
                editor.remove("upload_count");
                edit = true;
            }
            if (prefs.contains("notification_inbox_lines")) {
                editor.remove("notification_inbox_lines");
                edit = true;
            }

            // apply() runs only when at least one key was actually removed.
            if (edit) {
                editor.apply();
            }

        } else if (isPreRestore) {
            // The current value is the fallback when the key is absent.
            mIsEmpty = savedInstanceState.getBoolean("SI_IS_EMPTY", mIsEmpty);

            mAskedToSetDefaultBusinessNotebook = savedInstanceState.getBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB");
            mDisablePromptForDefaultNotebook = savedInstanceState.getBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT");
            mHideHeader = savedInstanceState.getBoolean("SI_HIDE_HEADER");
            mShowGroupHeaders = savedInstanceState.getBoolean("SI_SHOW_GROUP_HEADERS", true);
            mSelectedStateEnabled = savedInstanceState.getBoolean("SI_SHOW_SELECTION", false);
            mIntent = savedInstanceState.getParcelable("SI_INTENT");



            if (mIntent != null) {
                // Need to be careful with fully qualified intents. GetExtras() access on the underlying bundle
                // must have the same ClassLoader as that originally used to create the bundle's parcels.
                ClassLoader loader = getClass().getClassLoader();
                mIntent.setExtrasClassLoader(loader);
            }

            mSelectedPosition = savedInstanceState.getInt("SI_SELECTED_POSITION", 0);
            mSelectedGuid = savedInstanceState.getString("SI_SELECTED_GUID");
            mContextMenuEnabled = savedInstanceState.getBoolean("SI_CONTEXT_MENU_ENABLED", true);
            // Defaults to -1, unlike the field's initial 0, when the saved state has no list
            // position.
            mPosition = savedInstanceState.getInt("SI_LIST_POS", -1);
            mReminderNoteGuid = savedInstanceState.getString("SI_REMINDER_NOTE_GUID");
            mReminderNBGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID");


        }


        // The prompt state is initialised only on a fresh start; after recreation both flags come
        // from the saved bundle above.
        if (savedInstanceState == null) {
            initDisabledPromptForDefaultNotebook();
        }
        registerServiceLevelChangedListener();
        registerNoteBookNameChangeListener();

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each guard returns before the long-press positions are reset, so an aborted press leaves
        // the previous values in place.
        if (mbIsCreateShortcut) {
            LOGGER.warn("onCreateContextMenu - mbIsCreateShortcut is true; aborting");
            return;
        }

        if (mActivity == null) {
            LOGGER.warn("onCreateContextMenu - mActivity is null; aborting");
            return;
        }

        if (!getAccount().isValid()) {
            LOGGER.warn("onCreateContextMenu - invalid account; aborting");
            return;
        }

        if (mDoNotAllowMultiSelect) {
            LOGGER.warn("onCreateContextMenu - mDoNotAllowMultiSelect is true; aborting");
            return;
        }

        if (isActionModeStarted()) {
            LOGGER.warn("onCreateContextMenu - action mode is already started; aborting");
            return;
        }

        // Reset on every accepted long press, so a press that fails later leaves -1 rather than an
        // older row.
        mLastLongPressPosition = -1;
        mLastLongPressGroupStartPosition = -1;

        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The list position is converted to an adapter item position first; -1 means it maps
            // to no item.
            int position = getAdapterItemPosition(info.position);

            if (position == -1) {
                LOGGER.warn("onCreateContextMenu - position is -1; aborting");
                return;
            }

            int groupPosition = mAdapter.getGroupPosition(position);
            // Reminder rows get their own action mode and reminder selection and never reach the
            // note multi-select below.
            if (mAdapter.isReminderGroup(groupPosition)) {

                // The reminder action mode is started here only when drag and drop is off.
                if (!isDragAndDropEnabled()) {
                    startReminderActionMode();
                }
                if (mAdapter != null) {
                    mAdapter.setSelectedReminders(new HashSet<>(Collections.singletonList(
                            mEntityHelper.getGuid(mLastLongPressPosition))));
                    getNotesCount();
                }
                LOGGER.debug("onCreateContextMenu - isReminderGroup branch; returning");
                return;
            }

            // Converts the adapter position to a cursor row, which is the index
            // mEntityHelper.getGuid expects.
            mLastLongPressPosition = mAdapter.getCursorPosition(position);

            if (mLastLongPressPosition < 0) {
                LOGGER.warn("onCreateContextMenu - mLastLongPressPosition is negative; aborting");
                return;
            }

            // Selecting the single long-pressed guid starts note multi-select, and getNotesCount
            // refreshes the count shown for it.
            if (mAdapter != null) {
                mAdapter.setSelectedGuids(new HashSet<>(Collections.singletonList(
                        mEntityHelper.getGuid(mLastLongPressPosition))));
                getNotesCount();
            }

            LOGGER.debug("onCreateContextMenu - starting multi-select note mode");
        } else {
            LOGGER.error("onCreateContextMenu - something is wrong with the context menu info that was passed menuInfo =" + menuInfo);
        }
    }




}
