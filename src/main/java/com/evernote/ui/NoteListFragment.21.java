package com.evernote.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.asynctask.RestoreNoteAsyncTask;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.EvernoteThrottler;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialCards;
import com.evernote.help.TutorialManager;
import com.evernote.messages.MessageManager;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ViewUtil;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import com.obnevio.home.view.HomeHeaderSelectBarView;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.utils.SharedPrefGlobalUtils;
import ext.android.content.ContextKt;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment to display a list of notes.
 */
public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener,
        ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface,
        PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback,
        ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public interface NoteListListener {
        int noteListUpdated(NotesHelper groupHelper, int pos, String startNoteGuid);
    }


    public HomeHeaderSelectBarView mHomeHeaderSelectBarView;

    public ImageView mEmptyListImageView;

    public TextView mEmptyTextView;

    public View mActionModeOverlay;

    public String mInfoScreen;

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public ViewGroup mEmptyView = null;
    public ListView mListView = null;
    public ViewGroup mEmptyViewHolder = null;
    public int mLastGroupPos = -1;
    @Nullable
    public NotesHelper mEntityHelper = null;
    public boolean mMapMode = false;
    public boolean mIsEmpty;
    public boolean mPopUp = false;
    public ListConverter mAdapter = null;
    public NoteListListener mNoteListListener = null;
    public boolean mbExited = false;
    public ViewGroup mScrollHdr;
    public boolean mIsLinked = false;
    public boolean mbIsTablet = false;
    public boolean mbIsSearch = false;
    public boolean mShowDeleteNotebook;
    @Nullable
    public Runnable mMoveWhenEntityHelperIsReadyRunnable;
    public boolean mContextMenuEnabled = true;
    public int mPosition = 0;
    public boolean mbHandleScroll;

    public EvernoteThrottler<Void> mScheduler;
    public Intent mResultIntent;
    public boolean mActionModeEnabled;
    public boolean mRemindersActionMode;
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<>();
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<>();

    @Nullable
    public EvernoteBanner mShortcutsInfoBar;

    public NotesFilter mCurrentFilter;
    public int count = 0;

    // Reminder display options
    public ReminderDisplayOptions mReminderDisplayOptions;

    public boolean isListViewScrollShowHeader = true;





    /**
     * Shows the empty-list image only while the list is empty, and not on a phone in landscape.
     */
    public final void resolveEmptyState() {
        if (isEmptyViewWithIconExists()) {
            if (mIsEmpty && (!ContextKt.isLandscape(mActivity) || mbIsTablet)) {
                mEmptyListImageView.setVisibility(View.VISIBLE);
            } else {
                mEmptyListImageView.setVisibility(View.GONE);
            }
        }
    }

    public void restoreNotes() {
        final boolean isRestoreFromTrash = this.mCurrentFilter.getFilterBy() == 15;
        // Put the guids in an array list.
        ArrayList<String> noteGuids = new ArrayList<>();
        // HashMap values come in no defined order, so guids are not in selection order. Filter 15
        // tells the task the notes are restored from trash.
        noteGuids.addAll(mNoteMultiSelectMap.values());
        new RestoreNoteAsyncTask(this, getAccount(), noteGuids, isRestoreFromTrash).executeMultiNoteTask();

    }

    /**
     * Keeps the search item, toolbar shadow and floating scroll header in step with the list's
     * scroll position. Exceptions from the toolbar lookup are printed and do not stop the shadow
     * and header updates.
     */
    public void scroll(int screenWidth, int firstVisibleCell, int lastVisibleCell) {
        try {
            if (getToolbar() != null) {
                MenuItem menuItem = getToolbar().getMenu().findItem(R.id.search);
                // search不为null，并且当前页面是VoiceMainActivity
                if (menuItem != null && getActivity() instanceof VoiceMainActivity) {
                    // Any positive value shows the search item. Only a return to zero hides it and
                    // marks the header as shown again.
                    if (screenWidth > 0) {
                        isListViewScrollShowHeader = false;
                        if (!menuItem.isVisible()) {
                            menuItem.setVisible(true);
                        }
                    } else {
                        if (menuItem.isVisible()) {
                            isListViewScrollShowHeader = true;
                            menuItem.setVisible(false);
                            isListViewScrollShowHeader = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The toolbar shadow is refreshed only when the position crosses zero in either direction,
        // e.g. 0 to 40 or 40 to 0, but not 40 to 80.
        if (mPosition == 0 && screenWidth > mPosition) {
            ActionBarUtil.refreshToolbarShadow(mActivity, this);
        } else if (mPosition != 0 && screenWidth == 0) {
            ActionBarUtil.refreshToolbarShadow(mActivity, this);
        }
        // An unchanged position with a known group position needs no header rebuild. mLastGroupPos
        // of -1 forces the rebuild even at the same position.
        if (mPosition == screenWidth && mLastGroupPos != -1) {
            return;
        }
        if (!mbHandleScroll) {
            return;
        }
        if (mEntityHelper != null && !mEntityHelper.isClosed()) {
            mPosition = screenWidth;
            refreshScrollHeader();
        } else {
            // A missing or closed helper resets both values to -1, so the next call with data
            // rebuilds the header rather than hitting the early return.
            mLastGroupPos = -1;
            mPosition = -1;
        }
    }

    public void scrollStateChanged(int state) {

        // Scroll state changes after exit or before an adapter exists are dropped, and
        // mScrollState keeps its last value.
        if (!mbExited && mAdapter != null) {
            mScrollState = state;
            mAdapter.setScrollState(mScrollState);
        }
    }

    // Toggles the selection of the reminder at the given position.
    public void selectReminder(int noteIndex, int position) {

        // Only trash filter will not allow the user to select a reminder.
        if (mCurrentFilter != null && isTrash(mCurrentFilter.getFilterBy())) {
            return;
        }

        // Selection is keyed by list position, so a second tap on the same position removes it.
        if (mSelectedReminderMap.containsKey(position)) {
            mSelectedReminderMap.remove(position);
        } else {
            mSelectedReminderMap.put(position, mEntityHelper.getGuid(position));
        }

        // Removing the last selection ends action mode instead of showing a zero count.
        if (mSelectedReminderMap.isEmpty()) {
            mActivity.dismissActionMode();
        } else {
            ((EvernoteFragmentActivity) mActivity).setActionModeTitle(((EvernoteFragmentActivity) mActivity).getString(R.string.selected_n, mSelectedReminderMap.size()));
        }
        mAdapter.setSelectedReminders(mSelectedReminderMap.values());
        getNotesCount();
    }

    /**
     * Calls that ask for the state already in effect are logged and ignored, so the overlay and
     * reminder blocking change only on a real transition. The method is synchronized because it
     * checks and then sets mActionModeEnabled.
     */
    public synchronized void setActionModeStyle(boolean enabled, boolean remindersActionMode) {
        LOGGER.debug("setActionModeStyle - mActionModeEnabled = " + mActionModeEnabled + "; " +
                "enabled = " + enabled + "; " +
                "remindersActionMode = " + remindersActionMode);

        if (!mActionModeEnabled && !enabled) {
            LOGGER.warn("setActionModeStyle - action mode is not enabled and we're trying to not enable it again");
            return;
        }

        if (mActionModeEnabled && enabled) {
            LOGGER.warn("setActionModeStyle - action mode is already enabled and we're trying to enable it again");
            return;
        }

        // The reminders flag is stored even without an overlay view. mActionModeEnabled is set
        // last, so both early returns above compare against the previous state.
        mRemindersActionMode = remindersActionMode;
        if (mActionModeOverlay != null) {
            if (enabled) {
                mActionModeOverlay.setVisibility(View.VISIBLE);
                updateActionModeOverlayPosition(true);
            } else {
                mActionModeOverlay.setVisibility(View.GONE);
                blockReminderItemsSelection(false);
            }
        }

        this.mActionModeEnabled = enabled;
    }

    public final void setDeleteNotebookEnabled() {
        // The personal notebook count is read on a background thread. The delete option is only
        // enabled when more than one personal notebook exists, and this task never clears the
        // flag.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return getAccount().notebooks().getPersonalNotebookCount() > 1;
            }

            @Override
            public void onPostExecute(Boolean canDeleteNotebook) {
                if (canDeleteNotebook) {
                    mHandler.sendEmptyMessage(7);
                    mShowDeleteNotebook = true;
                }
            }
        };
        task.execute();
    }

    /**
     * Fills the intent with the extras of a launcher shortcut to this note list.
     */
    public void setDesiredCreateShortcut(Intent intent) {
        // The info bar is hidden before the null-filter check, so it goes away even when no extras
        // are added.
        if (mShortcutsInfoBar != null) {
            mShortcutsInfoBar.setVisibility(View.GONE);
        }

        if (mCurrentFilter == null) {
            return;
        }

        int type = mCurrentFilter.getFilterBy();
        if (isFilterByNotebooks()) {
            intent.putExtra("guid", mCurrentFilter.getFilterKey());
            intent.putExtra("linked_notebook_guid", mCurrentFilter.getLinkedNB());
            intent.putExtra("title", mIntent.getStringExtra("NAME"));
            intent.putExtra("TYPE", ShortcutType.NOTEBOOK.getValue());
        } else if (type == 1) {
            // Filter type 1 is handled as a tag. A null key adds nothing.
            String filterKey = mCurrentFilter.getFilterKey();
            // A "," separated tag guid is a multi-tag view, which gets no shortcut
            if (filterKey != null && !filterKey.contains(",")) {
                intent.putExtra("guid", filterKey);
                intent.putExtra("is_linked_flag", mIsLinked);
                intent.putExtra("title", mIntent.getStringExtra("NAME"));
                intent.putExtra("TYPE", ShortcutType.TAG.getValue());
            }
        } else if (type == 5) {
            intent.putExtra("TYPE", ShortcutType.STACK.getValue());
            intent.putExtra("stack_name", mCurrentFilter.getFilterKey());
            intent.putExtra("title", mIntent.getStringExtra("NAME"));
        }
    }

    @UiThread
    public void setEmptyMode(boolean isEmpty) {
        LOGGER.debug("setEmptyMode(): isEmpty:" + isEmpty);
        Context context = Evernote.getEvernoteApplicationContext();
        // The first-voice-note prompt shows at most once: the stored flag must be false, this must
        // not be the first call (count != 0) and the list must be empty. Once shown, the flag is
        // stored true, so this block and the counting stop for good.
        if (!SharedPrefGlobalUtils.getBoolean(context, "show_create_first_voice_note_prompt", false)) {
            if (count != 0 && isEmpty) {
                if (!GuidPageDialog.Companion.isLoadingShow()) {
                    GuidPageDialog.Companion.showGuidPageDialog(mActivity, R.layout.layout_create_first_voice_note_prompt);
                    SharedPrefGlobalUtils.putBoolean(Evernote.getEvernoteApplicationContext(), "show_create_first_voice_note_prompt", true);
                }
            }
            count++;
        }
        mIsEmpty = isEmpty;
        if (isEmpty) {
            setScrollHeaderVisibility(View.GONE);
            // The deleted-note view fills its own empty state and returns early, so the empty-view
            // layout below and the header select bar visibility are not updated on that path.
            if (isDeletedNoteListView()) {
                fillEmptyDeletedNoteListView();
                return;
            }
            boolean byTag = false;
            Bundle bundle = mIntent != null ? mIntent.getExtras() : null;
            // getInt returns 0 when FILTER_BY is absent, so only an explicit 1 selects the tag
            // message.
            if (bundle != null && bundle.getInt("FILTER_BY") == 1) {
                byTag = true;
            }
            // Order matters, and the first match wins: linked-notebook info screen, map mode,
            // search, tag bundle, Skitch content class, then filter type.
            if (mInfoScreen != null && mInfoScreen.equals("INFO_SCREEN_LINKEDNB")) {
                fillEmptyView(null, R.string.help_no_linked_notebook_selected_title, mActivity.getString(R.string.help_no_linked_notebook_selected_text));
            } else if (mMapMode) {
                fillEmptyView(null, R.string.help_no_notes_places_title, mActivity.getString(R.string.help_no_notes_places_text));
            } else if (mbIsSearch) {
                fillEmptyView("s", R.string.help_no_notes_search_title, mActivity.getString(R.string.help_no_notes_search_text));
            } else if (byTag) {
                String name = bundle.getString("NAME");
                String filterNameDescription = null;

                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(name)) {
                    // NAME holds tag names joined by ", ". For "a, b, c" the leading names become
                    // "a, b" and "c" is passed as the last format argument. One name uses the
                    // single-tag string. An empty name leaves the description null.
                    String[] tagNames = name.split(", ");
                    if (tagNames.length == 1) {
                        stringBuilder.append(tagNames[0]);
                        filterNameDescription = mActivity.getString(R.string.help_no_notes_tags_text_single, stringBuilder.toString());
                    } else if (tagNames.length > 1) {
                        for (int x = 0; x < tagNames.length - 1; x++) {
                            stringBuilder.append(tagNames[x]);
                            if (x < tagNames.length - 2) {
                                stringBuilder.append(", ");
                            }
                        }
                        filterNameDescription = mActivity.getString(R.string.help_no_notes_tags_text_multiple, stringBuilder.toString(),
                                tagNames[tagNames.length - 1]);
                    }
                }
                int icon = R.drawable.redesign_vd_empty_tags_image;
                fillEmptyView(null, getDayNightDrawable(icon, icon), R.string.help_no_notes_tags_title, filterNameDescription);
            } else if (mCurrentFilter.hasContentClass(ContentClass.SKITCH)) {
                fillEmptyTextView(R.string.skitch_no_notes);
            } else {
                int type = mCurrentFilter.getFilterBy();
                if (type == 1) {
                    String name = bundle.getString("NAME");
                    String filterNameDescription = !TextUtils.isEmpty(name)
                            ? mActivity.getString(R.string.help_no_notes_tags_text_single, name) : "";
                    int icon = R.drawable.redesign_vd_empty_tags_image;
                    fillEmptyView(null, getDayNightDrawable(icon, icon), R.string.help_no_notes_tags_title, filterNameDescription);

                } else if (type == 2 || type == 5) {
                    refreshEmptyStateForNotebookView();
                } else {
                    fillEmptyView(null, mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty),
                            R.string.help_getting_started_title, mActivity.getString(R.string.help_getting_started_text));
                    // On the getting-started empty view, a tap either reloads a failed
                    // SKITTLE_CLICK_PLUS tutorial step or records the plus-button feature and
                    // shows the new-note tip.
                    if (mEmptyViewHolder != null) {
                        mEmptyViewHolder.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                TutorialManager tm = TutorialManager.INSTANCE;
                                Tutorial.StepImpl currentStep = tm.getCurrentTutorialStepImpl();
                                Tutorial tutorial = tm.getCurrentTutorial();
                                if (tutorial != null && currentStep != null
                                        && currentStep.getStepRef() == Tutorial.StepRef.SKITTLE_CLICK_PLUS
                                        && currentStep.getState() == Tutorial.StepImpl.State.FAILURE) {
                                    tutorial.reloadStep(NoteListFragment.this);

                                } else {
                                    TutorialCards.updateFeatureUsed(NoteListFragment.this.mActivity, TutorialCards.Feature.NEW_NOTE_FROM_PLUS, false);
                                    showNewNoteTip(true, true);
                                }
                            }
                        });
                    }
                }
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
                // The cast requires mEmptyView to sit in a RelativeLayout. All margins are zeroed
                // so the empty view fills its parent.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
                rlp.bottomMargin = rlp.topMargin = rlp.rightMargin = rlp.leftMargin = 0;
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
                mEmptyView.setOnClickListener(null);
            }
            mEmptyTextView.setVisibility(View.GONE);
        }

        // The select bar is the last step on every path except the deleted-note early return. It
        // is hidden while the list is empty.
        if (mHomeHeaderSelectBarView != null) {
            mHomeHeaderSelectBarView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * A non-null helper triggers the scheduler and runs any pending move. The runnable is not
     * cleared here, so every later non-null helper runs it again.
     */
    public void setEntityHelper(NotesHelper entityHelper) {
        this.mEntityHelper = entityHelper;
        if (null != this.mEntityHelper) {
            if (mScheduler != null) {
                mScheduler.schedule();
            }
        }
        if (mEntityHelper != null && mMoveWhenEntityHelperIsReadyRunnable != null) {
            mMoveWhenEntityHelperIsReadyRunnable.run();
        }
    }

    public void setFastScrollEnabled(boolean enable) {
        if (mListView != null) {
            mListView.setFastScrollEnabled(enable);
        }
    }

    public void setListeners() {
        mListView.setOnItemClickListener(new HeaderListClickListener(mListView) {
            @Override
            public void onAdapterItemClick(AdapterView<?> parent, View view,
                                              int position, long id) {
                GATracker.trackEvent("homepage", "audionote_click", "");
                onListViewAdapterItemClick(view, position, id);
            }

            @Override
            public void onFooterItemClick(AdapterView<?> parent, View view,
                                             int position, long id) {
            }

            @Override
            public void onHeaderItemClick(AdapterView<?> parent, View view,
                                             int position, long id) {
            }
        });

        // for list scroll up.
        mListView.setOnScrollListener(mOnScrollListener);

        // The context menu is registered only when enabled at the time listeners are set. Later
        // changes to the flag have no effect here.
        if (mContextMenuEnabled) {
            registerForContextMenu(mListView);
        }
    }

    @Override
    public void setMaskVisibility(boolean visible) {
        Window window = mActivity.getWindow();
        if (null == window) {
            return;
        }

        ViewGroup rootView = (ViewGroup) window.getDecorView();
        if (null == rootView) {
            return;
        }

        // The mask is found by id on the decor view and created only once. Later calls just toggle
        // it, and it covers the whole window.
        View clickMask = rootView.findViewById(R.id.screen_turtle_mask);
        if (null == clickMask) {
            clickMask = new View(mActivity);
            clickMask.setId(R.id.screen_turtle_mask);
            ViewUtil.setBackground(clickMask, mActivity.getResources().getDrawable(R.drawable.fd_default_bg));
            rootView.addView(clickMask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        clickMask.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNoteListListener(NoteListListener noteListListener) {
        this.mNoteListListener = noteListListener;
    }

    public void setPopUpMode(boolean expandedMode) {
        mPopUp = expandedMode;
    }

    // Applies the display options to the note list and remembers them.
    public void setReminderDisplayOptions(ReminderDisplayOptions displayOptions) {
        changeReminderSortCriteria(displayOptions.getSort());
        changeReminderUpcoming(displayOptions.getShowUpcoming());
        changeReminderCompleted(displayOptions.getShowCompleted());

        this.mReminderDisplayOptions = displayOptions;
    }

    public void setScrollHeaderVisibility(int visibility) {
        mScrollHdr.setVisibility(visibility);

        // The floating header is handed to DragSortListView again after each visibility change.
        if (mListView instanceof DragSortListView) {
            ((DragSortListView) mListView).setFloatingHeader(mScrollHdr);
        }

        ActionBarUtil.refreshToolbarShadow(mActivity, this);
    }

    public final void setScrollPosition(Intent intent) {
        if (intent != null && intent.hasExtra("SCROLL_POSITION")) {
            // Nothing moves unless SCROLL_POSITION is present. A missing offset places the row at
            // the top edge.
            int pos = intent.getIntExtra("SCROLL_POSITION", 0);
            int top = intent.getIntExtra("SCROLL_OFFSET_TOP", 0);
            mListView.setSelectionFromTop(pos, top);
        }
    }

    public void setScrollStateResult() {
        // The scroll extras go into the result intent before setResult so the caller receives
        // them.
        addScrollStateExtras(mResultIntent);
        setResult(Activity.RESULT_OK, mResultIntent);
    }

}
