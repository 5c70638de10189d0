package com.evernote.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageNotificationBadge;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import com.obnevio.home.view.HomeHeaderSelectBarView;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.main.activity.VoiceMainActivity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * This is the container for the note lists in EN.
 */
public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener,
        ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface,
        PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface,
        FreshmanChecker.OnFreshCheckedListener {
    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);
    public View mActionModeOverlay;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public ViewGroup mScrollHdr;
    public TextView mScrollHdrTitle;
    public List<FrameLayout> mCardContainers;
    public ListView mListView;
    public NotesFilter mCurrentFilter;
    public boolean mDisablePromptForDefaultNotebook;
    public ImageView mEmptyListImageView;
    public TextView mEmptyTextView;
    public ViewStub mEmptyViewStub;
    public ViewStub mEnableSSOViewStub;
    public ViewStub mShortcutsStub;
    public boolean mIntentHandled = false;
    public String mSelectedGuid;
    public int mMaxNumCards = 1;
    public ViewGroup mEmptyView;
    public boolean mIsNotebookOffline = false;
    public AppBarLayout mAppBarLayout;
    public boolean mIsLinked = false;
    public int mCurrentViewOptions;
    public boolean mbInited = false;
    public boolean mbIsTablet = false;
    public boolean mbIsSearch = false;
    public boolean mHideHeader = false;
    public boolean mShowGroupHeaders = true;
    public boolean mContextMenuEnabled = true;
    public int mSelectedPosition = 0;
    public int mPosition = 0;
    public ReminderDisplayOptions mReminderDisplayOptions;
    public Calendar mCalendar;
    public String mReminderNoteGuid;
    public String mReminderNBGuid;
    public boolean mReminderCreationInProgress;
    //This is the sort from the view options
    public NotesHelper.Sort mCurrentSortCriteria =
            NotesHelper.Sort.load("NoteListFragment", NotesHelper.Sort.BY_DATE_UPDATED_91);
    public boolean mSelectedStateEnabled = false;
    public NotebookRestrictions mLinkedNotebookRestrictions;
    public boolean mSkittleTutorialStepTracked;
    public boolean mHideReminders = true;
    public boolean mMixedHideRemindersFlag = false;
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<Integer, String>();
    /**
     * Similar to mNoteMultiSelectMap but for reminders
     */
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<Integer, String>();
    /**
     * Offline Notebook switch
     */
    public SwitchCompatFix mOfflineNotebookSwitch;
    public CompoundButton.OnCheckedChangeListener mOfflineNbSwitchListener;
    /**
     * Offline notebook number of MBs
     */
    public TextView mOfflineNotebookText;
    /**
     * root layout
     */
    public ViewGroup mRootLayout;
    public CollapsingToolbarLayout mCollapsingToolbar;
    public ViewGroup mContainer;
    /**
     * Home header Select Entrance View
     */
    public HomeHeaderSelectBarView mHomeHeaderSelectBarView;
    public RelativeLayout mNotebookCoverHolder;
    public View mNotebookCoverView;
    public TextView mNotebookInfoTv;
    public TextView mAccountName;
    public ImageView mNotebookShareIconView;
    public View mNotebookShareInfoHolder;
    public MessageNotificationBadge mMessageNotificationBadge;
    public ISkittles mSkittles;
    public SkittlesOwner mSkittlesOwner;

    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean tablet) {

        LOGGER.info("init()");

        mbInited = true;
        mbIsTablet = tablet;

        mContainer = container;

        mRootLayout = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        mAppBarLayout = mRootLayout.findViewById(R.id.app_bar_layout);
        mCollapsingToolbar = mAppBarLayout.findViewById(R.id.collapsing_toolbar);

        if (mActivity instanceof VoiceMainActivity) {
            mActivity.getResources().getDimensionPixelSize(R.dimen.note_list_toolbar_title_margin_start);
        }

        mSwipeRefreshLayout = mRootLayout.findViewById(R.id.swipe_refresh_layout);
        initPullToRefresh(mSwipeRefreshLayout, this);
        // The view found under note_list_listview must be a DragSortListView, or this cast throws
        // ClassCastException.
        mListView = (DragSortListView) mRootLayout.findViewById(R.id.note_list_listview);

        if (getActivity() instanceof MainActivity) {
            if (mListView instanceof DragSortListView) {
                // The home header is added only inside MainActivity and only for a list tagged
                // "HomeNoteListView". It is added before initCardViews, so it sits above the card
                // containers.
                if (mListView.getTag() != null && mListView.getTag().toString().equals("HomeNoteListView")) {
                    mHomeHeaderSelectBarView = new HomeHeaderSelectBarView(getContext());
                    mListView.addHeaderView(mHomeHeaderSelectBarView);
                }
            }
        }

        registerForContextMenu(mListView);

        initViewOptionsAdapter();

        initCardViews();

        mActionModeOverlay = (View) mRootLayout.findViewById(R.id.action_mode_overlay);
        mActionModeOverlay.setSoundEffectsEnabled(false);

        mEmptyViewStub = (ViewStub) mRootLayout.findViewById(R.id.empty_view_stub);

        mEnableSSOViewStub = (ViewStub) mRootLayout.findViewById(R.id.enable_sso_view);

        mEmptyTextView = (TextView) mRootLayout.findViewById(R.id.empty_picker_view);
        mShortcutsStub = (ViewStub) mRootLayout.findViewById(R.id.shortcuts_stub);

        //Load preferences for fragment
        SharedPreferences prefs = Preferences.getPreferences(mActivity);

        // Keeps the current reminder sort and replaces only the upcoming and completed visibility
        // flags from preferences. Both flags default to true when no value is stored.
        mReminderDisplayOptions = mReminderDisplayOptions.copy(mReminderDisplayOptions.getSort(),
                prefs.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true),
                prefs.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true));

        mMixedHideRemindersFlag = prefs.getBoolean("NoteListFragmentHIDE_REMINDERS", true);
        mCurrentViewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6);

        // Always reset to true on init, whatever the stored HIDE_REMINDERS value read just above.
        mHideReminders = true;
        mCalendar = Calendar.getInstance();

        String sortOrder = this.mCurrentSortCriteria.name();
        GATracker.trackEvent("internal_android_view_opts", "NoteListSortOrder", sortOrder, 0L);

        // Saved state is restored only from a non-empty bundle. Otherwise the field defaults
        // declared on the class remain.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            mDisablePromptForDefaultNotebook = savedInstanceState.getBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT");
            mHideHeader = savedInstanceState.getBoolean("SI_HIDE_HEADER");
            mShowGroupHeaders = savedInstanceState.getBoolean("SI_SHOW_GROUP_HEADERS", true);
            mSelectedStateEnabled = savedInstanceState.getBoolean("SI_SHOW_SELECTION", false);
            mIntent = savedInstanceState.getParcelable("SI_INTENT");
            mSelectedPosition = savedInstanceState.getInt("SI_SELECTED_POSITION", 0);
            mSelectedGuid = savedInstanceState.getString("SI_SELECTED_GUID");
            mContextMenuEnabled = savedInstanceState.getBoolean("SI_CONTEXT_MENU_ENABLED", true);
            // A missing key gives -1 here, not the field default of 0.
            mPosition = savedInstanceState.getInt("SI_LIST_POS", -1);
            mReminderNoteGuid = savedInstanceState.getString("SI_REMINDER_NOTE_GUID");
            mReminderNBGuid = savedInstanceState.getString("SI_REMINDER_NB_GUID");

            HashMap<Integer, String> temp = (HashMap<Integer, String>) savedInstanceState.getSerializable("SI_MULTISELECT_NOTE_MAP");
            // A missing or empty saved map keeps the existing map, so mNoteMultiSelectMap is never
            // null after this block.
            if (temp != null && !temp.isEmpty()) {
                mNoteMultiSelectMap = temp;
            }
            // Unlike the note map, this is assigned as is, so a missing key leaves
            // mSelectedReminderMap null.
            mSelectedReminderMap = (HashMap<Integer, String>) savedInstanceState.getSerializable("SI_MULTISELECT_REMINDERS_MAP");
            mSkittleTutorialStepTracked = savedInstanceState.getBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", false);
            mReminderCreationInProgress = savedInstanceState.getBoolean("SI_REMINDER_CREATION_IN_PROGRESS", false);
            mIsNotebookOffline = savedInstanceState.getBoolean("SI_NOTEBOOK_OFFLINE", false);
        }

        // Needs mRootLayout from above and fills the cover fields that isNotebookCover relies on.
        initNotebookCoverView();
        mScrollHdr = (ViewGroup) mRootLayout.findViewById(R.id.scroll_hdr);
        mScrollHdrTitle = (TextView) mScrollHdr.findViewById(R.id.list_header_title);
        mScrollHdrTitle.setVisibility(View.GONE);

        mListView.setVisibility(View.VISIBLE);

        setListeners();
        return mRootLayout;
    }

    /**
     * Adds mMaxNumCards empty FrameLayouts, 1 by default, as list headers. They need
     * AbsListView.LayoutParams because they become children of the list. mListView must already be
     * set.
     */
    public void initCardViews() {
        mCardContainers = new ArrayList<FrameLayout>();
        for (int i = 0; i < mMaxNumCards; i++) {
            FrameLayout viewGroup = new FrameLayout(mActivity);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            viewGroup.setLayoutParams(layoutParams);
            mCardContainers.add(viewGroup);
            mListView.addHeaderView(viewGroup);
        }
    }

    /**
     * True only in a business context whose default business notebook is null or empty.
     */
    public void initDisabledPromptForDefaultNotebook() {
        mDisablePromptForDefaultNotebook = getAccount().isBusinessContext() && TextUtils
                .isEmpty(getAccount().info().getDefaultBusinessNotebook());
    }

    /**
     * The badge is created only when all of these hold: no notebook filter, a null filter or
     * filterBy of 0, 13, 8 or 7, a non-tablet layout, and SHOW_WORK_CHAT on. It is created at most
     * once and reused afterwards.
     */
    public final void initMessageNotificationBadge() {
        boolean hasFilter = isFilterByNotebooks();

        boolean shouldShowBadge = !hasFilter;
        shouldShowBadge = shouldShowBadge && (mCurrentFilter == null || mCurrentFilter.getFilterBy() == 0 || mCurrentFilter
                .getFilterBy() == 13 ||
                mCurrentFilter.getFilterBy() == 8 || mCurrentFilter.getFilterBy() ==
                7);
        shouldShowBadge = shouldShowBadge && !mbIsTablet;
        shouldShowBadge = shouldShowBadge && Pref.SHOW_WORK_CHAT.getValue();

        if (!shouldShowBadge) {
            return;
        }

        if (mMessageNotificationBadge == null && mActivity != null) {
            mMessageNotificationBadge = new MessageNotificationBadge(mActivity);
            mMessageNotificationBadge.setOnClickListener(mMessageHomeClickListener);
        }
    }

    public final void initNotebookCoverView() {
        mNotebookCoverHolder = (RelativeLayout) mRootLayout.findViewById(R.id.notebook_cover_holder);
        mNotebookCoverView = mActivity.getLayoutInflater()
                .inflate(R.layout.notebook_cover_layout, mNotebookCoverHolder, false);
        mNotebookInfoTv = (TextView) mNotebookCoverView.findViewById(R.id.notebook_share_info);
        mAccountName = (TextView) mNotebookCoverView.findViewById(R.id.account_name);
        mNotebookShareIconView = (ImageView) mNotebookCoverView.findViewById(R.id.notebook_share_icon);
        mNotebookShareInfoHolder = mNotebookCoverView.findViewById(R.id.notebook_share_container);
        mOfflineNotebookSwitch = (SwitchCompatFix) mNotebookCoverView.findViewById(R.id.nb_cover_offline_switch);
        mOfflineNotebookText = (TextView) mNotebookCoverView.findViewById(R.id.nb_cover_offline_nb_mbs);
        // Builds the cover header and its offline switch. The cover is inflated without attaching
        // it, then added to the holder explicitly further down. The listener wired here runs on
        // every user toggle.
        mOfflineNbSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String notebookGuid = getFilterNotebookGuid();
                // If the account lacks the offline-notebook feature, turning the switch on is
                // undone and the upsell is shown instead. Turning it off in that state does
                // nothing.
                if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                    // Feature not available: revert the switch and show the upsell
                    if (isChecked) {
                        // Reverts the switch without calling this listener again, so the revert
                        // does not re-enter the upsell branch.
                        mOfflineNotebookSwitch.setCheckedDontNotify(false);
                        NotebookUtil notebookUtil = getAccount().notebooks();
                        notebookUtil.handleOfflineNotebookUpsell(mActivity, NoteListFragment.this, 2131, LOGGER,
                                notebookGuid);
                    }
                } else {
                    // The offline state and the toast both follow isChecked, so the message always
                    // matches what was just stored.
                    getAccount().notebooks().setNotebookOffline(notebookGuid, mIsLinked, isChecked);
                    ToastUtils.showToast(mActivity.getString(isChecked
                            ? R.string.notebook_available_offline
                            : R.string.notebook_unavailable_offline));
                }
            }
        };
        mOfflineNotebookSwitch.setOnCheckedChangeListener(mOfflineNbSwitchListener);
        mNotebookCoverHolder.addView(mNotebookCoverView);
        updateNotebookCoverVisibility();
        // The shadow is applied to the holder's parent, not to the holder itself.
        ViewUtil.setShadowOnView(mActivity, (View) mNotebookCoverHolder.getParent(), true);
    }

    public final void initSkittle(Bundle savedInstanceState) {
        // Does nothing when there is no owner or the owner has no skittle for this fragment. In
        // that case mSkittles keeps its previous value.
        if (mSkittlesOwner == null || mSkittlesOwner.getSkittle(this) == null) {
            return;
        }

        mSkittles = mSkittlesOwner.getSkittle(this);
        mSkittles.configureClickBehavior(mQuickNotesClickListener);
        mSkittles.onRestoreSavedInstanceState(savedInstanceState);
    }

    public Tutorial.StepImpl loadSkittleTutorialStep(Tutorial.StepRef stepRef) {
        if (stepRef == Tutorial.StepRef.SKITTLE_CLICK_REMINDER) {
            // On the second pass (RESTARTED) the step goes back instead of completing. Either way
            // it removes itself from the loaded steps, so the next load creates a fresh instance.
            return new Tutorial.StepImpl(stepRef) {
                @Override
                public void show() {
                    if (mState == Tutorial.StepImpl.State.RESTARTED) {
                        // This is the 2nd time around. Do nothing and quit.
                        markGoBack();
                    } else {
                        markComplete();
                    }
                    NoteListFragment.this.mLoadedTutorialSteps.remove(stepRef);
                }

            };
        } else {
            return new NoteListFragmentSkittleStep(this, stepRef, stepRef);
        }
    }

    /**
     * Returns null when the note type has no skittle button (-1), so callers must handle a null
     * step.
     */
    public Tutorial.StepImpl loadHighlightSkittleTutorialStep(
            Tutorial.StepRef stepRef, final NoteType noteType, final int dialogToShow) {
        int skittleButtonViewId = SkittlesController.getViewIdForNoteType(noteType);
        if (skittleButtonViewId == -1) {
            LOGGER.error("The skittle button for text note is not present");
            return null;
        }
        return new Tutorial.StepImpl(stepRef) {
            @Override
            public void show() {
                // Let the skittle layout be fully initialized before opening it
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mbIsExited) {
                            return;
                        }
                        if (mSkittles != null) {
                            mSkittles.toggleOpenState(true);
                            betterShowDialog(dialogToShow);
                        }
                    }
                }, 400);
            }
        };
    }

    public void launchReminderDatePicker() {
        Intent intent = new Intent(mActivity, DateTimePickerActivity.class);
        GATracker.trackEvent("reminder", "reminder_action", "change_date", 0L);
        handleFragmentAction(intent, 4);
    }

    public boolean isFilterByNotebooks() {
        return (mCurrentFilter != null && mCurrentFilter.getFilterBy() == 2);
    }

    public boolean isFilterByInactiveNotes() {
        return mCurrentFilter != null && mCurrentFilter.isFilterByInactiveNotes();
    }

    public boolean isDeletedNoteListView() {
        return isFilterByInactiveNotes();
    }

    public boolean isCurrentFilterSetForNotebook() {
        // Requires a notebook filter as well as the notebook reminder sort.
        return isFilterByNotebooks() && mReminderDisplayOptions.getSort() == NotesHelper.Sort.BY_REMINDER_NOTEBOOK;
    }

    public boolean isContextSwitch() {
        boolean businessContext = getAccount().isBusinessContext();

        // True for a business account filtering by 0, or a personal account filtering by 7. Any
        // other pairing, or a null filter, gives false.
        return mCurrentFilter != null && ((businessContext && mCurrentFilter.getFilterBy() == 0) ||
                (!businessContext && mCurrentFilter.getFilterBy() == 7));
    }

    public final boolean isSSONeededForAllBusinessNotes() {
        // The SSO flag is consulted only when filtering by 7. Any other filter returns false
        // without querying the account.
        return ((mCurrentFilter != null) && (mCurrentFilter.getFilterBy() == 7))
                ? getAccount().info().isBusinessSSONeeded() : false;
    }

    public boolean isDragAndDropEnabled() {
        // Dragging is turned off only for the date-sections reminder sort.
        return mReminderDisplayOptions.getSort() != NotesHelper.Sort.BY_REMINDER_DATE_SECTIONS;
    }

    public final boolean isSearch() {
        // Once the intent has been handled, the cached mbIsSearch result wins. Before that, the
        // answer is derived from mIntent, falling back to the activity's intent.
        if (mIntentHandled) {
            return mbIsSearch;
        }

        Intent intent = mIntent != null ? mIntent :
                (mActivity != null ? mActivity.getIntent() : null);
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        int filterBy = -1;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing FILTER_BY leaves -1, which matches neither 3 nor 9.
            filterBy = extras.getInt("FILTER_BY", -1);
        }

        return "com.obnevio.everconnection.action.SEARCH_NOTES".equals(action) ||
                "android.intent.action.SEARCH".equals(action) ||
                "com.obnevio.everconnection.intent.action.VIEW".equals(action) ||
                filterBy == 3 ||
                filterBy == 9;
    }

    public boolean isTrash() {
        return mCurrentFilter != null && isTrash(mCurrentFilter.getFilterBy());
    }

    public boolean isDragInProgress() {
        // The instanceof test also covers a null list.
        if (mListView == null || !(mListView instanceof DragSortListView)) {
            return false;
        }

        return ((DragSortListView) mListView).isDragInProgress();
    }

    public final boolean isInSkittleTutorial() {
        TutorialManager tm = TutorialManager.INSTANCE;
        Tutorial currentTutorial = tm.getCurrentTutorial();
        return tm.isInTutorial() && currentTutorial != null &&
                currentTutorial.getId() == TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE;
    }

    /**
     * True if the given view is a list row whose first child is the notebook cover.
     */
    public final boolean isNotebookCover(View view) {
        // Matches by comparing the first child's id with the cover view's id, so init must have
        // run first. An empty group is never a cover.
        boolean isCover = false;
        if (view != null && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() == 0) {
                return false;
            }
            if (group.getChildAt(0).getId() == mNotebookCoverView.getId()) {
                isCover = true;
            }
        }
        return isCover;
    }

    public final boolean isNotebookWritable() {
        // Notebooks that are not linked are always writable. For linked notebooks, the answer
        // comes from their restrictions.
        return !mIsLinked || LinkedNotebookRestrictionsUtil
                .isNotebookWritable(mLinkedNotebookRestrictions);
    }

    public final boolean isEmptyViewWithIconExists() {
        return mEmptyView != null && mEmptyListImageView != null;
    }
}
