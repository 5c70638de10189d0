package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.TopStaticBannerView;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import com.obnevio.notebook.activity.NotebookActivity;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for all Evernote fragments
 **/
public abstract class EvernoteFragment extends BetterFragment<EvernoteFragmentActivity> implements
        View.OnClickListener, ActionBarInterface, PullToRefreshSupport, Toolbar.OnMenuItemClickListener {

    public static final Logger LOGGER = Logger.getLogger(EvernoteFragment.class);

    public static final boolean DEBUG = false;

    public boolean mIsSyncing = false;

    public boolean mProgressActive = false;

    public SwipeRefreshLayout mPullToRefreshContainer;

    public Intent mExportResourcesIntent = null;

    public Vibrator mVibrator;

    //  the time that the pull to refresh symbol was shown so we can dismiss
    //  it at the minimum elapsed time after we get bad news
    public long mPullToRefreshStartTime;
    /**
     * One runnable serves as both the 5 second timeout posted by startPullToRefreshDismissTimer
     * and the deferred dismissal posted by dismissPullToRefreshSpinner, so a single
     * removeCallbacks cancels whichever is pending. It re-enters dismissPullToRefreshSpinner,
     * which still enforces the minimum display time.
     */
    public Runnable mPullToRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (mPullToRefresh) {
                updateProgressBarVisibility();
            }
            dismissPullToRefreshSpinner();
        }
    };

    /**
     * Shortest time, in milliseconds, that the pull-to-refresh spinner stays visible.
     */
    public static final long MIN_PULL_TO_REFRESH_TIME = 1000L;

    // Set after onStop
    public final static int STATE_NOT_VISIBLE = 0;

    // Set in onStart and onPause
    public final static int STATE_VISIBLE = 1;

    // Foreground from onResume to onPause
    public final static int STATE_FOREGROUND = 2;

    public final static int TAG_OPTIONS_MENU = R.id.toolbar_options_menu;

    public int mVisibleState = STATE_NOT_VISIBLE;

    public int mFragmentResultCode = 0;

    public Intent mFragmentData = null;

    @Nullable
    public Intent mIntent = null;

    public TopStaticBannerView mStaticBannerView;

    public final Map<Tutorial.StepRef, Tutorial.StepImpl> mLoadedTutorialSteps =
            new EnumMap<Tutorial.StepRef, Tutorial.StepImpl>(Tutorial.StepRef.class);

    public boolean mPullToRefresh = false;

    public SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(final SharedPreferences pref, final String key) {

                    // Preference changes arriving after the fragment is detached are ignored.
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    onSharedPreferenceChangedEvent(pref, key);
                }

            };

    public Toolbar mToolbar;

    public String mScreenTitle = null;

    public HomeIconClickedListener mHomeIconClickedListener = null;

    public final static String SI_EXPORTED_RESOURCES = "SI_EXPORTED_RESOURCES";

    public Bundle mSavedInstanceState;

    /** mTempSavedInstanceState stores information that is set in onCreate but held to be used in onStart */
    public Bundle mTempSavedInstanceState;

    /**
     * Manually update the title in the toolbar.
     *
     * @param screenTitle The new title
     */
    public void updateScreenTitle(@NonNull String screenTitle) {
        setScreenTitle(screenTitle);
        mActivity.refreshToolbar();
    }

    /** Sets the title of this screen.  Lazily populates the title when the Toolbar is set */
    public void setScreenTitle(@NonNull String screenTitleResId) {
        // Only stores the title. updateScreenTitle also asks the activity to refresh the toolbar.
        mScreenTitle = screenTitleResId;
    }

    public void handleNewNoteClick() {
        // Default behavior of the new note button is to open the new note editor.
        Intent newNote = new Intent();
        newNote.setClass(mActivity, NewNoteActivity.class);
        startActivity(newNote);
    }

    public void handleSearchClick() {
        handleSearchClick(-1, null, false);
    }

    /**
     * Starts a manual sync from the options menu
     */
    public void onOptionsSync() {
        SyncService.startSync(mActivity, new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                "manual sync via menu," + getClass().getName());
    }

    /**
     * called when optionMenu's sync is user selected.
     */
    public void onSyncOptionMenuSelected() {
        mIsSyncing = true;
        if (mPullToRefreshContainer == null) {
            onOptionsSync();
        } else {
            // A subclass returning a positive end position moves the spinner's resting point. A
            // value of 0 keeps the container default.
            if (getPullToRefreshEndPosition() > 0) {
                mPullToRefreshContainer.setProgressViewEndTarget(true, getPullToRefreshEndPosition());
            }
            mPullToRefresh = true;
            // Posted so setRefreshing runs after the container has been laid out. The sync and the
            // dismiss timer start in the same step.
            mPullToRefreshContainer.post(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshContainer.setRefreshing(true);
                    onOptionsSync();
                    startPullToRefreshDismissTimer();
                }
            });
        }
    }

    public void onPullSync() {
        SyncService.startSync(mActivity, new SyncService.SyncOptions(getAccount(), false, SyncService.SyncType.MANUAL, false),
                new StringBuilder().append("manual sync via pull to refresh").append(getClass().getName()).toString());

    }

    public void onPrepareOptionsMenuInternal(Menu menu) {
    }

    /**
     * Indicates oustside of onStart/onStop lifecycle that EvernoteFragmentActivity is asking this
     * fragment if the option menu should currently be visible.
     */
    public boolean shouldShowOptionsMenu() {
        // Only the fragment the host activity reports as focused shows its options menu.
        return mActivity.getFocusedEvernoteFragment() == this;
    }

    /**
     * Returns the sync intent filter of the parent activity.
     *
     * @return the filter, or null if this fragment is not attached to an activity
     */
    public IntentFilter getSyncIntentFilter() {
        if (!isAttachedToActivity()) {
            return null;
        }
        return mActivity.mSyncIntent;
    }

    /**
     * handleSyncEvent() should only be used with fragments that need other information from the sync intent other than
     * error and success. This method is not needed to handle pull to refresh.
     *
     * @param context current activity context
     * @param intent  intent passed to broadcast receiver
     * @return true if handled
     */
    public boolean handleSyncEvent(Context context, Intent intent) {
        return false;
    }

    /**
     * Implementing EvernoteFragment should override this to append their intent filter actions and give android a
     * specific intent instead of just the category
     */
    public void addSyncIntentFilter(@NonNull IntentFilter syncIntentFilter) {
    }

    public void addPullToRefreshSyncIntentFilter(IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.everconnection.action.SYNC_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
    }

    public boolean isBusiness() {
        return false;
    }

    /**
     * Determines if an EvernoteFragment wants to register for changes in Shared Preferences
     */
    public boolean shouldListenSharedPreferencesChange() {
        return false;
    }

    public void onSharedPreferenceChangedEvent(final SharedPreferences pref, final String key) {
    }

    /**
     * @return whether the toolbar should cast a shadow.
     */
    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    /**
     * Forwards a fragment action to the parent activity
     */
    public void handleFragmentAction(Intent intent) {
        handleFragmentAction(intent, Activity.RESULT_OK);
    }

    public void handleFragmentAction(Intent intent, int resultCode) {
        handleFragmentAction(this, intent, resultCode);
    }

    /**
     * Forwards an action of a specific fragment to the parent activity
     */
    public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode) {
        handleFragmentAction(fragment, intent, requestCode, null);
    }

    public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode, Bundle intentExtra) {
        mActivity.handleFragmentAction(fragment, intent, requestCode, intentExtra);
    }

    @Override
    public void finishActivity() {
        mActivity.handleFragmentAction(this, new Intent("ACTION_FRAGMENT_FINISHED"));
    }

    public void setResult(int resultCode, Intent data) {
        this.mFragmentResultCode = resultCode;
        this.mFragmentData = data;
    }

    public int getResultCode() {
        return mFragmentResultCode;
    }

    public Intent getResultData() {
        return mFragmentData;
    }

    /**
     * Updates mIntent to the latest given intent. Returns a boolean for whether the fragment has handled the intent.
     */
    public boolean handleIntent(final Intent intent) {
        // The banner update is posted, so it runs after this call and any subclass handling
        // finish. Returning false means the base class never claims the intent.
        mIntent = intent;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTopBanner();
            }
        });

        return false;
    }

    /**
     * Get the current intent to use in {@link #onCreate(android.os.Bundle)} or {@link #onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)}. If you are looking to get the intent somewhere else, use {@link #getCurrentIntent()}
     * instead.
     *
     * @return The current intent.
     */
    @NotNull
    public Intent requireIntent() {
        Intent intent = getCurrentIntent();
        if (intent == null) {
            // Fails fast instead of returning null, for callers during creation that need an
            // intent.
            throw new IllegalStateException("Intent in " + getClass().getSimpleName() + " is NULL");
        }
        return intent;
    }

    /**
     * Get the current intent for this fragment. This would be the last intent through {@link #handleIntent(Intent)}.
     * If there hasn't been one, this will be the parent activity's intent.
     *
     * @return The current intent, whether from {@link #handleIntent(Intent)} or the parent Activity.
     */
    @Nullable
    public Intent getCurrentIntent() {
        // An intent from handleIntent wins over the activity's intent. The result is null only
        // when neither exists.
        if (mIntent != null) {
            return mIntent;
        }
        if (getActivity() != null) {
            return getActivity().getIntent();
        }
        return null;
    }

    /**
     * @param syncIntentFilter to be set as this EvernoteFragment's mActivity's current syn intent filter
     */
    public void setSyncIntentFilter(IntentFilter syncIntentFilter) {
        if (!isAttachedToActivity()) {
            return;
        }
        //We don't care about the intent if the fragment is no longer attached to an activity
        mActivity.setSyncIntentFilter(syncIntentFilter);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isOwnToolbarMenu(menu)) {
            onPrepareOptionsMenuInternal(menu);
        }
    }

    public String getGAName() {
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (EvernoteFragmentActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept before super.onCreate so it is available to subclasses during their own creation.
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        mActivity = (EvernoteFragmentActivity) getActivity();
        if (savedInstanceState != null) {
            if (!savedInstanceState.isEmpty()) {
                // An empty bundle is not kept, so the tutorial restore in onStart is skipped for
                // it.
                mTempSavedInstanceState = savedInstanceState;
            }
            mExportResourcesIntent = savedInstanceState.getParcelable(SI_EXPORTED_RESOURCES);
        }
        mVibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        mActivity.showingContextMenu(this);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isOwnToolbarMenu(menu)) {
            int optionMenuResId = getOptionMenuResId();
            if (optionMenuResId > 0) {
                try {
                    inflater.inflate(optionMenuResId, menu);
                } catch (Resources.NotFoundException e) {
                    // A missing menu resource is rethrown as InflateException, except in dev
                    // builds, where it is swallowed and the menu stays empty.
                    if (!Global.features().isDevBuild()) {
                        throw new InflateException("Error inflating option menu", e);
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGGER.debug(getClass().getSimpleName() + ".onCreateView()");
        // Reset whenever a view is created, because onDestroy sets it. autoOpenSkittle checks it
        // to stop posted attempts once the fragment is gone.
        mbIsExited = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mbIsExited = false;
    }

    public Context getContextThemeWrapper() {
        if (TabletUtil.isTablet()) {
            return new ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults_Tablet);
        }
        return new ContextThemeWrapper(mActivity, R.style.PageIndicatorDefaults);
    }

    public void setSelectedStateEnabled(boolean enable) {
    }

    @Override
    public SmoothProgressBar getProgressBar() {
        return mActivity.getProgressBar();
    }

    /**
     * Shows the bar for explicit progress on any device, but for a sync only on phones. For
     * example, a sync with no explicit progress shows it on a phone and hides it on a tablet.
     */
    public void updateProgressBarVisibility() {
        mActivity.setSmoothProgressBarVisibility(mProgressActive
                || ((mIsSyncing)
                && !TabletUtil.isTablet()));
    }

    public void setProgressBarVisibility(boolean visible) {
        // A request to show progress is dropped while the activity has no window focus.
        mProgressActive = !mActivity.hasWindowFocus() ? false : visible;
        updateProgressBarVisibility();
    }

    public void hideProgressBarVisibility() {
        mActivity.setSmoothProgressBarVisibility(false);
    }

    /**
     * Show a sort options dialog which allows user to choose one of the sort options listed below
     */
    public void showSortOptionsDialog(@NonNull NotesHelper.Sort currentSort, boolean isLinked, boolean isFilterByNotebook) {
        Intent sortIntent = new Intent(mActivity, SortOptionSelectActivity.class);

        // by default by updated date 9->1
        int selectIndex = 0;
        // Both directions of created and of updated dates share one index, and any sort not listed
        // falls back to 0.
        if (currentSort == NotesHelper.Sort.BY_TITLE_AZ) {
            selectIndex = 2;
        } else if (currentSort == NotesHelper.Sort.BY_DATE_CREATED_19 || currentSort == NotesHelper.Sort.BY_DATE_CREATED_91) {
            selectIndex = 1;
        } else if (currentSort == NotesHelper.Sort.BY_DATE_UPDATED_91 || currentSort == NotesHelper.Sort.BY_DATE_UPDATED_19) {
            selectIndex = 0;
        } else if (currentSort == NotesHelper.Sort.BY_NOTEBOOK_AZ) {
            selectIndex = 3;
        } else if (currentSort == NotesHelper.Sort.BY_NOTE_SIZE) {
            selectIndex = 4;
        }

        sortIntent.putExtra("SELECT_INDEX_EXTRA", selectIndex);
        sortIntent.putExtra("SELECT_IS_LINKED", isLinked);
        sortIntent.putExtra("SELECT_IS_FILTER_BY_NOTEBOOK", isFilterByNotebook);
        startActivityForResult(sortIntent, 9);
    }

    public void onActionModeStarted(boolean isStarted) {
        if (mPullToRefreshContainer != null) {
            // Pull-to-refresh is disabled while an action mode is active and enabled again when it
            // ends.
            mPullToRefreshContainer.setEnabled(!isStarted);
        }
    }

    /**
     * Sub classes can override this to support the action bar third column UI
     */
    public boolean canHaveThirdColumnForTablet() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reassigned at each lifecycle entry point so it matches the current host.
        mActivity = (EvernoteFragmentActivity) getActivity();

        // Subclasses add their actions to the activity's filter before it is handed back.
        IntentFilter syncIntentFilter = getSyncIntentFilter();
        addSyncIntentFilter(syncIntentFilter);
        setSyncIntentFilter(syncIntentFilter);

        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        mVisibleState = STATE_VISIBLE;

        if (this instanceof Tutorial.TutorialHandler) {
            if (mTempSavedInstanceState != null) {
                // Restores tutorial state once. The temporary bundle is cleared right after, so
                // later onStart calls don't restore it again.
                TutorialManager.INSTANCE.restoreSavedInstanceIfNeeded(getAccount(),
                        (Tutorial.TutorialHandler) this, mTempSavedInstanceState);
                //Remove the old instance state
                mTempSavedInstanceState = null;
            }
            TutorialManager.INSTANCE.tutorialHandlerStarted((Tutorial.TutorialHandler) this);
        } else {
            if (TutorialManager.DEBUG) {
                LOGGER.warn("onStart - EvernoteFragment is not instance of TutorialHandler");
            }
        }
        refreshToolbar();
        // Registered here and unregistered in onStop, so banner updates only arrive while the
        // fragment is started.
        StorageMigrationJob.registerForStatusChanges(mMemStatusListener);
        if (shouldListenSharedPreferencesChange() && getAccount().isValid()) {
            getAccount().info().registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }

        refreshInternalToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVisibleState = STATE_FOREGROUND;
        updateTopBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        mVisibleState = STATE_VISIBLE;
    }

    @Override
    public void onStop() {
        super.onStop();
        mVisibleState = STATE_NOT_VISIBLE;

        if (this instanceof Tutorial.TutorialHandler) {
            TutorialManager.INSTANCE.tutorialHandlerStopped((Tutorial.TutorialHandler) this);
        }

        StorageMigrationJob.unregisterForStatusChanges(mMemStatusListener);
        // Mirrors the registration in onStart. The same condition must hold here for the listener
        // to be removed.
        if (shouldListenSharedPreferencesChange() && getAccount().isValid()) {
            getAccount().info().unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops swipe gestures before the views are torn down.
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setEnabled(false);
        }
        super.onDestroyView();
        mStaticBannerView = null;
    }

    @Override
    public void onDestroy() {
        mbIsExited = true;
        // Clears the activity's context-menu reference only if it still points at this fragment.
        if (mActivity != null && mActivity.mContextMenuFragment == this) {
            mActivity.mContextMenuFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onContainerChanged(boolean isDualContainer) {
    }

    /**
     * shouldShowTopBanner is false by default, so fragments that don't override it always hide the
     * banner here.
     */
    public void updateTopBanner() {
        if (!shouldShowTopBanner()) {
            hideTopBanner();
            return;
        }
        // Migration status has priority. The sync banner is only tried when no migration state was
        // handled.
        if (updateTopBannerWithMigrationStatus() || updateTopBannerWithSyncStatus()) {
            return;
        }
        hideTopBanner();
    }

    /**
     * Determine whether or not we're currently on a fragment that should show the top banner
     *
     * @return True if we're in a fragment which needs the top banner
     */
    public boolean shouldShowTopBanner() {
        return false;
    }

    /** Hide the top banner if it is there */
    public void hideTopBanner() {
        TopStaticBannerView topBannerView = getTopBanner(false);
        if (topBannerView != null) {
            topBannerView.setHidden(true);
        }
    }

    /** Get the top banner or create it if specified. */
    public TopStaticBannerView getTopBanner(boolean create) {
        // The ViewStub is inflated once and the result cached, since the stub is replaced by the
        // inflated view and later calls rely on the cache. onDestroyView clears it so a new view
        // hierarchy inflates its own banner. With create false, this only returns what was already
        // inflated.
        if (mStaticBannerView == null && create) {
            View parentView = this.getView();

            if (parentView == null) {
                return null;
            }

            View stub = parentView.findViewById(R.id.top_banner);
            if (stub != null) {
                // R.id.top_banner must still be a ViewStub at first inflation or this cast fails.
                mStaticBannerView = (TopStaticBannerView) ((ViewStub) stub).inflate();
                if (mStaticBannerView != null && this instanceof NewNoteFragment) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) mStaticBannerView.getLayoutParams();
                    // Extra bottom margin of 20, converted to pixels, applied only on the new-note
                    // screen. It assumes the banner sits in a RelativeLayout.
                    layoutParams.bottomMargin = Utils.convertToPx(20);
                    mStaticBannerView.setLayoutParams(layoutParams);
                }
            }
        }
        return mStaticBannerView;
    }

    /**
     * Updates the top banner with Storage Migration information.
     *
     * @return true if the banner handled the current migration status, otherwise false.
     **/
    public boolean updateTopBannerWithMigrationStatus() {
        // Returns true for every status it handles, including the notify statuses that show a
        // dialog and hide the banner, so no sync banner replaces them. Unlisted statuses return
        // false and let the sync check run.
        final StorageMigrationJob.MigrationStatus finalStatus = StorageMigrationJob.getMigrationStatus();
        if (finalStatus == null) {
            LOGGER.error("MigrationStatus is null!");
            return false;
        }
        // Created on demand. It is null before the fragment's view exists or when the layout has
        // no banner stub, and then nothing is shown.
        final TopStaticBannerView topBanner = getTopBanner(true);
        if (topBanner == null) {
            return false;
        }
        // The button handlers recheck memory for the default account captured here, not for
        // getAccount().
        final AppAccount account = Global.defaultAccount();
        switch (finalStatus) {
            case MIGRATION_STATUS_REJECTED_RECHECKING:
                topBanner.resetUI();
                topBanner.setBackgroundColor(mActivity.getResources().getColor(R.color.top_banner_black_color));
                topBanner.setMessage(R.string.calculating);
                topBanner.showProgress();
                StorageMigrationJob.trackStorageEvent("banner_calculating");
                break;
            case MIGRATION_STATUS_REJECTED:
                topBanner.resetUI();
                topBanner.setBackgroundColor(mActivity.getResources().getColor(R.color.top_banner_black_color));
                topBanner.setMessage(R.string.free_up_internal_memory);
                topBanner.setNegativeButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebActivity.createWebActivityIntent(mActivity, StorageMigrationJob
                                .getLearnMoreUri()));
                    }
                });
                topBanner.setPositiveButton(R.string.check_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StorageMigrationJob.recheckRequiredMemory(account, true);
                    }
                });
                StorageMigrationJob.trackStorageEvent("banner_rejected");
                break;
            case MIGRATION_STATUS_MANUAL_SUCCESS:
                topBanner.resetUI();
                topBanner.setMessage(R.string.update_complete);
                topBanner.setLargeButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the status this banner was built for together with DONE, then
                        // hides the banner without waiting for another status callback.
                        StorageMigrationJob.setMigrationStatus(finalStatus, StorageMigrationJob
                                .MigrationStatus.MIGRATION_STATUS_DONE);
                        topBanner.setHidden(true);
                    }
                });
                StorageMigrationJob.trackStorageEvent("banner_success");
                break;
            case MIGRATION_STATUS_RESYNC_IN_PROGRESS:
                topBanner.resetUI();
                topBanner.setMessage(R.string.failed_move_trying_to_resync);
                StorageMigrationJob.startSyncAndSetReceiverInThread();
                StorageMigrationJob.trackStorageEvent("banner_resyncing");
                break;
            case MIGRATION_STATUS_REJECTED_DIRTY:
                topBanner.resetUI();
                topBanner.setBackgroundColor(mActivity.getResources().getColor(R.color.top_banner_black_color));
                topBanner.setMessage(R.string.sync_dirty_notes_to_enable_move);
                topBanner.setNegativeButton(R.string.learn_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(WebActivity.createWebActivityIntent(mActivity, StorageMigrationJob
                                .getLearnMoreUri()));
                    }
                });
                topBanner.setPositiveButton(R.string.check_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StorageMigrationJob.recheckRequiredMemory(account, true);
                    }
                });
                StorageMigrationJob.trackStorageEvent("banner_dirty");
                break;
            case MIGRATION_STATUS_REJECTED_NOTIFY:
            case MIGRATION_STATUS_UNREJECTED_NOTIFY:
            case MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY:
                MessageManager.getInstance().showDialog(mActivity, getAccount(),
                        Messages.Dialog.STORAGE_MIGRATION_DIALOG, DialogProducer.ShowDialogCallOrigin.OTHER);
                hideTopBanner();
                break;
            default:
                return false;
        }
        return true;
    }

    /** Updates the top banner with sync status information. */
    public boolean updateTopBannerWithSyncStatus() {
        TopStaticBannerView topBanner = getTopBanner(true);
        // Shown only when the low-memory flag is set and the sync status also equals 1.
        if (topBanner != null && getAccount().info().getSyncStatus().getLowMemory() &&
                getAccount().info().getSyncStatus().getStatus() == 1) {
            topBanner.resetUI();
            topBanner.setBackgroundColor(mActivity.getResources().getColor(R.color.top_banner_pink_color));
            topBanner.setMessage(R.string.banner_unsynced_notes);
            topBanner.setTextColor(mActivity.getResources().getColor(R.color.top_banner_pinktext_color));
            topBanner.showLeftIcon(true);
            topBanner.setNormalButton(R.string.learn_more, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(WebActivity.createWebActivityIntent(mActivity, SyncService.getLowMemLearnMoreUri
                            ()));
                }
            });
            return true;
        }
        return false;
    }

    public StorageMigrationJob.MigrationStatusListener mMemStatusListener = new StorageMigrationJob
            .MigrationStatusListener() {

        @Override
        public void stateChanged(final StorageMigrationJob.MigrationStatus oldState,
                                 StorageMigrationJob.MigrationStatus newState) {
            // Both states are dereferenced here, so the listener expects non-null old and new
            // states.
            LOGGER.debug("Memory State Preference Changed old: " + oldState.name() + " new: " + newState
                    .name());
            // The banner is a view, so the update runs on the UI thread whichever thread reported
            // the change.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTopBanner();
                }
            });
        }
    };

    /*
     * Exports the resources stored in the DataStore matching the specified
     * parameters.  To export from the database use exportResource()
     * (single resource) or exportResources() (multiple resources).
     */
    public void exportResource(AppAccount account, String hash, String name, boolean saveLocation) {
        exportResources(account, new String[] {
                hash
        }, name, saveLocation, null);
    }

    public void exportResources(AppAccount account, String[] hash, String name, boolean saveLocation,
                                   int[] extensions) {
        // The returned intent is kept so the permission callbacks can submit the export again once
        // storage access is settled.
        mExportResourcesIntent = EvernoteService.exportResources(account, hash, name, saveLocation, extensions);
    }

    @Override
    public void onClick(View v) {
        if (v.isHapticFeedbackEnabled()) {
            // A 10 ms pulse when the clicked view has haptic feedback enabled.
            mVibrator.vibrate(10);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this instanceof Tutorial.TutorialHandler) {
            TutorialManager.INSTANCE.saveInstanceIfNeeded((Tutorial.TutorialHandler) this, outState);
        }
        // Persisted so a pending export survives recreation and can be resumed by the permission
        // callbacks. It is read back in onCreate.
        outState.putParcelable(SI_EXPORTED_RESOURCES, mExportResourcesIntent);
        super.onSaveInstanceState(outState);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Determine if this fragment should have a skittle.
     *
     * @return False if no skittle should be displayed.
     */
    public boolean shouldShowSkittle() {
        return false;
    }

    /**
     * Called when the skittle is ready and usable.
     */
    public void onSkittleReady(@NonNull ISkittles skittles) {
    }

    /**
     * Auto opens the skittle after the skittle has been created.
     *
     * @param skittlesGetter A getter for a skittle to auto open. Will open the skittle when ready, or possibly not.
     */
    public void autoOpenSkittle(@NonNull final SkittleGetter skittlesGetter) {
        // Give the skittle time to load / be ready.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoOpenSkittle(true, skittlesGetter);
            }
        }, 200);
    }

    /**
     * Call out to the implementing fragment to refresh in place.
     */
    public void refresh() {
    }

    /** Called when the active account has changed */
    @Override
    public void onActiveAccountChanged(@NonNull AppAccount newAccount) {
        refresh();
    }

    public void onHomeIconClicked() {
        // A listener returning true consumes the click. Otherwise the host activity finishes.
        if (mHomeIconClickedListener != null && mHomeIconClickedListener.onHomeIconClicked(this)) {
            return;
        }

        mActivity.finish();
    }

    /**
     * @return A custom view to be placed in the middle of the toolbar.
     */
    @Override
    @Deprecated
    public View getCustomView() {
        return null;
    }

    /**
     * @return A custom view to be used as the toolbar title.
     */
    @Deprecated
    @Override
    public View getTitleCustomView() {
        return null;
    }

    /** Controls the text shown in the toolbar. */
    @Override
    public String getTitleText() {
        return mScreenTitle;
    }

    /**
     * Forwards toolbar menu clicks to {@link #onOptionsItemSelected(MenuItem)}.
     *
     * @param menuItem The option / menu item being selected
     * @return True if we should consume the event, false otherwise.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return onOptionsItemSelected(menuItem);
    }

    /**
     * Layout params for the custom view added to the toolbar.
     */
    public Toolbar.LayoutParams getCustomViewLayoutParams() {
        return new Toolbar.LayoutParams(Gravity.RIGHT);
    }

    /**
     * Make this fragment's Toolbar visible to the parent Activity, and uses it to display all the information. This
     * method sets the Toolbar the custom view and updates it with the correct options menu.
     *
     * @param toolbar The toolbar this Fragment should use.
     */
    public void setToolbar(@NonNull final Toolbar toolbar) {
        mToolbar = toolbar;
        LOGGER.debug("%%%%%%% setToolbar(): Toolbar initialized");

        mToolbar.setTitleTextColor(getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ff333333_1));
        mToolbar.setTitle(getTitleText());

        // The toolbar is treated as green unless its tag's text contains "color-black", and a null
        // tag counts as green. The back icon is green regardless.
        boolean isGreenTheme = !(mToolbar.getTag() != null && mToolbar.getTag().toString().contains("color-black"));
        if (isGreenTheme) {
            Drawable overflowIcon = getResources().getDrawable(com.obnevio.album.R.drawable.ic_more_green, null);
            mToolbar.setOverflowIcon(overflowIcon);
        }
        mToolbar.setNavigationIcon(R.drawable.ic_back_green);
    }

    /**
     * @return The Toolbar this Fragment wishes to use as its options menu.
     */
    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /** Refresh the Toolbar with the given settings. */
    public void refreshToolbar() {
        refreshInternalToolbar();
    }

    /**
     * Asks the parent activity to refresh its Toolbar.
     */
    public void refreshToolbar(boolean resetScrollFlags) {
        mActivity.refreshToolbar(resetScrollFlags);
    }

    /**
     * Directly refreshes this Fragment's Internal Toolbar.
     *
     * @see {@link #refreshInternalToolbar(boolean)}.
     */
    public void refreshInternalToolbar() {
        refreshInternalToolbar(true);
    }

    /**
     * Directly refreshes this Fragment's Internal Toolbar.
     *
     * @param setAsSupport Indicates if the Toolbar should be 'staged' as the Support Action Bar.
     */
    public void refreshInternalToolbar(boolean setAsSupport) {
        refreshInternalToolbar(setAsSupport, false /* skipMenuClickListener */);
    }

    /**
     * Directly refreshes this Fragment's Internal Toolbar.
     *
     * @param setAsSupport      Indicates if the Toolbar should be 'staged' as the Support Action Bar.
     * @param skipMenuClickView If True will skip the onMenuItemClick and let that be handled in the parent Activity.
     */
    @SuppressLint("RtlHardcoded")
    public void refreshInternalToolbar(boolean setAsSupport, boolean skipMenuClickView) {
        // Customize the Toolbar on this Fragment as the Action Bar
        Toolbar nestedToolbar = getToolbar();
        if (nestedToolbar == null) {
            return;
        }

        // Inflate the menu, then set the listener
        int optionMenuResId = getOptionMenuResId();
        Integer toolbarMenuResId = (Integer) nestedToolbar.getTag(TAG_OPTIONS_MENU);
        boolean shouldAsUp = false;

        // The toolbar's TAG_OPTIONS_MENU tag remembers which menu resource was inflated into it,
        // with no tag counted as 0. The menu is cleared and inflated again only when the resource
        // changes, so repeated refreshes (onStart reaches this more than once) don't add duplicate
        // items. A fragment with no menu leaves an untagged toolbar alone.
        if (optionMenuResId != (toolbarMenuResId == null ? 0 : toolbarMenuResId)) {
            // If we changed menu get rid of the old one
            if (nestedToolbar.getMenu() != null) {
                nestedToolbar.getMenu().clear();
            }
            // If we are requesting a new menu then inflate it
            if (optionMenuResId > 0) {
                nestedToolbar.inflateMenu(optionMenuResId);
            }
            // Update the tags to reflect the current options menu
            nestedToolbar.setTag(TAG_OPTIONS_MENU, optionMenuResId);
        }

        // If this fragment actually has an options menu, update the items
        if (optionMenuResId > 0) {
            // onPrepareOptionsMenu is final and forwards to onPrepareOptionsMenuInternal only for
            // this toolbar's own menu, which isOwnToolbarMenu checks by identity.
            onPrepareOptionsMenu(nestedToolbar.getMenu());
            if (!skipMenuClickView) {
                nestedToolbar.setOnMenuItemClickListener(this);
            }
        }

        // Check if this fragment has custom views that should be showing
        View customTitleView = getTitleCustomView();
        if (customTitleView != null) {
            ViewUtil.addView(nestedToolbar, customTitleView);
            // An empty title keeps the text title from showing next to the custom title view.
            nestedToolbar.setTitle("");
        } else if (!TextUtils.equals(nestedToolbar.getTitle(), getTitleText())) {
            nestedToolbar.setTitle(getTitleText());
        }

        ActionBar actionBar = mActivity.getSupportActionBar();

        // Starting value for the up arrow, chosen by host activity type. When a support action bar
        // exists it is replaced below by shouldAsUp, which stays false unless a branch sets it. A
        // home custom view disables the arrow, and on the tablet main activity only fragments
        // outside the right column keep it.
        boolean shouldHomeAsUp = !(mActivity instanceof VoiceMainActivity);
        if (mActivity instanceof NotebookActivity) {
            shouldHomeAsUp = false;
        }
        if (mActivity instanceof SearchActivity && ((SearchActivity) mActivity).isFromMainActivity) {
            shouldHomeAsUp = ((SearchActivity) mActivity).mCurrentFragment instanceof RefineSearchFragment;
        }
        if (actionBar != null) {
            View homeCustomView = getHomeCustomView();
            if (homeCustomView != null) {
                ViewUtil.addView(nestedToolbar, homeCustomView);
            }
            // Account for tablet 3 column UI
            else if (TabletUtil.isTablet() && mActivity instanceof TabletMainActivity) {
                if (!((TabletMainActivity) mActivity).isRightColumnFragment(this)) {
                    shouldAsUp = shouldHomeAsUp;
                }
            } else if (!(mActivity instanceof VoiceMainActivity)
                    || !MainActivityUtil.INSTANCE.isTableLandscape(mActivity)) {
                shouldAsUp = shouldHomeAsUp;
            }

            View customView = getCustomView();
            // Moves the custom view into this toolbar only when it isn't already a child of it, so
            // repeated refreshes don't detach and add it again.
            if (customView != null && customView.getParent() != nestedToolbar) {
                ViewUtil.removeViewFromParent(customView);
                nestedToolbar.addView(customView, getCustomViewLayoutParams());
            }
            // From here the activity-based value only survives through the branches that copied it
            // into shouldAsUp.
            shouldHomeAsUp = shouldAsUp;
        }

        if (setAsSupport) {
            setAsSupportToolbarRoutine(nestedToolbar, shouldHomeAsUp);
        }
    }

    public void setAsSupportToolbarRoutine(@NonNull Toolbar toolbar, boolean shouldAsUp) {
        LOGGER.debug("%%%%%%%% setAsSupportToolbarRoutine():"
                + getClass().getSimpleName() + " " + shouldAsUp);
        mActivity.setSupportActionBar(toolbar);

        ActionBar actionBar = mActivity.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(shouldAsUp);
        actionBar.setDisplayHomeAsUpEnabled(!shouldAsUp);
        actionBar.setDisplayHomeAsUpEnabled(shouldAsUp);

        if (mActivity instanceof TabletMainActivity) {
            // On the tablet main activity the navigation click goes to the activity's home
            // handler.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onActionBarHomeIconClicked();
                }
            });

            // Only the drawer's own toolbar gets the drawer toggle.
            if (((TabletMainActivity) mActivity).getDrawerToolbar() == toolbar) {
                ((TabletMainActivity) mActivity).initDrawerArrowToggle(toolbar);
            }
        }
    }

    /** @return A resource to be used as the Fragment's Toolbar menu. */
    @Override
    @MenuRes
    public int getOptionMenuResId() {
        return 0;
    }

    /**
     * @return A custom view to be placed in the left of the toolbar.
     */
    @Override
    @Deprecated
    public View getHomeCustomView() {
        return null;
    }

    /**
     * Finds an Action Menu view by the given (assumed visible) menu id.
     * @param menuId The assumed menu id of a visible menu.
     * @return The {@link View} found, null if nothing is found.
     */
    public View findActionMenuViewByMenuId(int menuId) {
        return mActivity != null ? mActivity.findViewById(menuId) : null;
    }

    /**
     * Override this for different pull to refresh end support
     */
    @Override
    public int getPullToRefreshEndPosition() {
        return 0;
    }

    /**
     * resets to default settings
     */
    @Override
    public void resetPullToRefreshEndPosition() {

    }

    /**
     * Set this if a special action (other than a sync) is needed when pull to refresh is used
     */
    @Override
    public void onPullToRefresh() {
        onPullSync();
        startPullToRefreshDismissTimer();
    }

    @Override
    public void onRefresh() {
        // A pull while the spinner is already active is ignored, so a second sync isn't started on
        // top of the first.
        if (mPullToRefresh) {
            return;
        }
        mIsSyncing = true;
        mPullToRefresh = true;
        onPullToRefresh();
        startPullToRefreshDismissTimer();
    }

    public boolean isPullToRefreshSyncEvent(Intent intent) {
        // SYNC_DONE always counts, while SYNC_ERROR counts only when its source extra is
        // SRC_HANDLE_SYNC_ERROR. A null intent is never a sync event.
        return intent != null && ("com.obnevio.everconnection.action.SYNC_DONE".equals(intent.getAction()) ||
                ("com.obnevio.everconnection.action.SYNC_ERROR".equals(intent.getAction()) &&
                        "SRC_HANDLE_SYNC_ERROR".equals(intent.getStringExtra("source"))));
    }

    public void handlePullToRefreshSyncEvent(String toastMessage) {
        // The toast is only shown for a pull-to-refresh in progress. The sync flag is cleared
        // either way.
        if (mPullToRefresh) {
            dismissPullToRefreshSpinner();
            if (!TextUtils.isEmpty(toastMessage)) {
                ToastUtils.showToast(toastMessage, Toast.LENGTH_SHORT);
            }
        }
        mIsSyncing = false;
        updateProgressBarVisibility();
    }

    public void startPullToRefreshDismissTimer() {
        mPullToRefreshStartTime = System.currentTimeMillis();
        // Drops any earlier timeout so at most one is pending. Restarting also resets the start
        // time that the minimum display time is measured from.
        mHandler.removeCallbacks(mPullToRefreshRunnable);

        mHandler.postDelayed(mPullToRefreshRunnable, 5 * 1000);
    }

    public void dismissPullToRefreshSpinner() {
        // Cancels the pending 5 second timeout or an earlier deferred dismissal, since both use
        // the same runnable. This is only done while pull-to-refresh is active.
        if (mPullToRefresh) {
            mHandler.removeCallbacks(mPullToRefreshRunnable);
        }
        // The spinner stays up for at least MIN_PULL_TO_REFRESH_TIME even when the sync result
        // comes back early. If the result arrives 300 ms after the timer started, the shared
        // runnable is posted again for 700 ms. It then calls this method again, the elapsed time
        // is now at least 1000 ms, and the spinner is dismissed.
        long elapsedTime = System.currentTimeMillis() - mPullToRefreshStartTime;
        if (elapsedTime < MIN_PULL_TO_REFRESH_TIME) {
            mHandler.postDelayed(mPullToRefreshRunnable, MIN_PULL_TO_REFRESH_TIME - elapsedTime);
            LOGGER.debug("Delaying dismissal of pull to refresh. Elapsed: " +
                    elapsedTime);
            return;
        }

        mPullToRefresh = false;
        mIsSyncing = false;
        mPullToRefreshContainer.setRefreshing(false);
        resetPullToRefreshEndPosition();
        updateProgressBarVisibility();
    }

    /**
     * Initializes child class internal pull-to-refresh related variables. If this is called with a null container,
     * the pull to refresh stuff will not be initialized.
     *
     * @param container                      The SwipeRefresh layout container for this fragment.
     * @param refreshListener                The Swipe Refresh listener for this fragment
     */
    public void initPullToRefresh(SwipeRefreshLayout container, SwipeRefreshLayout.OnRefreshListener refreshListener) {
        mPullToRefreshContainer = container;
        if (mPullToRefreshContainer != null) {
            mPullToRefreshContainer.setOnRefreshListener(refreshListener);
            mPullToRefreshContainer.setColorSchemeResources(R.color.pull_to_refresh);
        }
    }

    /**
     * Returns true if the ActionMode has started from an activity
     */
    public boolean isActionModeStarted() {
        return (mActivity != null && mActivity.isActionModeStarted());
    }

    /**
     * Checks if the passed in menu instance has been created by this EvernoteFragment. This method is used in
     * EvernoteFragmentActivity and handled by both options menu callbacks.
     */
    public boolean isOwnToolbarMenu(@Nullable Menu menu) {
        // Compared by identity, so a menu belonging to the activity or to another fragment is
        // never treated as this fragment's.
        return menu != null && getToolbar() != null && getToolbar().getMenu() == menu;
    }

    public void setHomeIconClickedListener(HomeIconClickedListener homeIconClickedListener) {
        mHomeIconClickedListener = homeIconClickedListener;
    }

    /**
     * Allows a listener to intercept the home icon click.
     */
    public interface HomeIconClickedListener {

        /**
         * @return True if home icon click event is handled, otherwise false.
         */
        boolean onHomeIconClicked(EvernoteFragment fragment);

    }

    /**
     * Handler passed to autoOpenSkittle. Allows individual Fragments to continue managing their skittles.
     */
    public interface SkittleGetter {

        /**
         * @return Returns a skittles. Possibly null if it is not ready.
         */
        ISkittles getSkittles();

    }

    /**
     * Automatically open the skittle.
     *
     * @param shouldRetry    okay to retry on failure?
     * @param skittlesGetter A getter for a skittle to auto open. Will open the skittle when ready, or possibly not.
     */
    public void autoOpenSkittle(boolean shouldRetry, @NonNull SkittleGetter skittlesGetter) {
        // Guards both the first delayed attempt and the retry.
        if (mbIsExited) {
            LOGGER.warn("autoOpenSkittle - mbIsExited is true; aborting");
            return;
        }

        final ISkittles skittles = skittlesGetter.getSkittles();
        boolean success = false;
        if (skittles != null) {
            try {
                LOGGER.debug("autoOpenSkittle - auto-opening skittle");
                skittles.toggleOpenState(true);
                success = true;
            } catch (Exception ex) {
                LOGGER.error("autoOpenSkittle - exception thrown: ", ex);
            }
        }

        // At most two attempts are made. The first runs 200 ms after
        // autoOpenSkittle(SkittleGetter), and the retry runs 500 ms later with shouldRetry false,
        // about 700 ms in total.
        if (!success) {
            if (!shouldRetry) {
                LOGGER.warn("autoOpenSkittle - unable to open skittle even after retrying");
                return;
            }
            // Auto opening didn't work so let's try one more time
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoOpenSkittle(false, skittlesGetter);
                }
            }, 500L);
        }
    }

    public void handleSearchClick(final int searchContext, String searchTerm, final boolean refineSearch) {
        Intent searchIntent = new Intent();
        // CLEAR_TOP closes activities above an existing search activity in the task instead of
        // stacking a new one.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchIntent.setClass(mActivity, SearchActivity.class);
        searchIntent.putExtra("SEARCH_CONTEXT", searchContext);
        searchIntent.putExtra("SEARCH_CONTEXT_QUERY", searchTerm);
        startActivity(searchIntent);
    }

    public boolean onSearchRequested() {
        Intent searchIntent = new Intent();
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchIntent.setClass(mActivity, SearchActivity.class);
        startActivity(searchIntent);

        return false;
    }

    /**
     * Called when the SSO state has been updated.
     */
    public void onSSOStateUpdated() {
    }

    public interface UpsellCallback {
        void show();

        void hide();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8290) {
            // Ignored unless an export is pending. Other request codes go to the superclass.
            if (mActivity == null || mExportResourcesIntent == null) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation)
                        data.getSerializableExtra("EXTRA_EXPLANATION");
                // The export runs again only when the explanation shown was one of the storage
                // ones.
                if (explanation == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED ||
                        explanation == PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED) {
                    EvernoteService.exportResources(mExportResourcesIntent);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code isn't checked. Any result is evaluated against the storage permission,
        // but only while an export is pending, and the superclass is always called.
        if (mActivity != null && mExportResourcesIntent != null) {
            switch (PermissionManager.instance().permissionGranted(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    EvernoteService.exportResources(mExportResourcesIntent);
                    break;

                case EXPLAIN:
                    PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                    break;

                case DENIED:
                    PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    break;

                default:
                    break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public Object getBundleParameter(Bundle instanceState, String argumentName, String
            instanceStateName) {
        Object param = null;
        final Bundle args = getArguments();
        if (args != null) {
            // Fragment arguments take precedence over saved state. The result is null if neither
            // has the key.
            param = args.get(argumentName);
        }
        if (param == null && instanceState != null) {
            param = instanceState.get(instanceStateName);
        }
        return param;
    }
}
