package com.evernote.ui;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.android.state.StateSaver;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.CommEnginePriority;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.engine.comm.CommEngine;
import com.evernote.engine.comm.CommEngineCallbackInterface;
import com.evernote.engine.comm.CommEngineEmbeddedView;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.help.EvernoteThrottler;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.util.Global;
import com.evernote.util.ShortcutUtils;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.login.LoginUtils;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.note.utils.NoteListFragmentUtils;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Note list screen. It listens for helper refreshes, tutorials, preference changes, shortcut edits
 * and message cards, and hosts message engine placements while started.
 */
public class NoteListFragment extends EvernoteFragment implements
        EntityHelper.HelperRefreshListener,
        Tutorial.TutorialHandler,
        ViewOptionsHelper.ViewOptionsProvider,
        ActionBarInterface,
        PullToRefreshSupport,
        NoteListEventInterface,
        ProgressAsyncTask.Callback,
        ShortcutUtils.ShortcutModifiedListener,
        MessageManager.CardHolder,
        FreshmanChecker.OnFreshCheckedListener {
    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    /**
     * Volatile so a write from one thread is seen by reads on another.
     */
    public volatile boolean mAskedToSetDefaultBusinessNotebook;
    public List<FrameLayout> mCardContainers;
    public CommEngineEmbeddedView mCommEngineMessageBannerView;
    public NotesFilter mCurrentFilter;
    public boolean mDisablePromptForDefaultNotebook;
    public ViewGroup mEmptyView;

    @Nullable
    public NotesHelper mEntityHelper;

    @Inject
    public FirebaseExperimentCoordinator mFirebaseExperimentCoordinator;

    public boolean mIsBusinessNotebook;
    public boolean mIsBusinessNotebookPublished;
    public boolean mIsEmpty;
    public boolean mIsNotebookShared;
    public String mLinkedNotebookGuid;
    public NotebookRestrictions mLinkedNotebookRestrictions;
    public ListView mListView;
    public String mNotebookGuid;
    public boolean mReminderCreationInProgress;
    public String mReminderNBGuid;
    public String mReminderNoteGuid;
    public EvernoteThrottler<Void> mScheduler;
    public String mSelectedGuid;
    public boolean mSkittleTutorialStepTracked;
    public ISkittles mSkittles;
    public int mNotebookShareCount = 0;
    public boolean mIsNotebookOffline = false;
    public ListConverter mAdapter = null;
    public boolean mIsLinked = false;
    public boolean mHideHeader = false;
    public boolean mShowGroupHeaders = true;
    public boolean mContextMenuEnabled = true;
    public int mSelectedPosition = 0;
    public int mPosition = 0;
    public boolean mSelectedStateEnabled = false;
    /**
     * Keyed by list position, valued by note guid. It is saved in onSaveInstanceState, so
     * positions must still match the list after restore.
     */
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<>();
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<>();
    public int count = 0;

    @Override
    public void onSSOStateUpdated() {
        refreshEnableSSOView();
        checkIsEditable();
        refresh();
    }

    @Override
    public final void refresh() {
        // Plain refresh passes zero for both arguments.
        refresh(0, 0L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mSkittles != null) {
            mSkittles.onSaveInstanceState(outState);
        }

        outState.putBoolean("SI_IS_EMPTY", this.mIsEmpty);
        outState.putBoolean("SI_ASKED_TO_SET_DEFAULT_BIZ_NB", mAskedToSetDefaultBusinessNotebook);
        outState.putBoolean("SI_DISABLE_DEFAULT_BIZ_NB_PROMPT", mDisablePromptForDefaultNotebook);
        outState.putBoolean("SI_SHOW_GROUP_HEADERS", mShowGroupHeaders);
        outState.putBoolean("SI_HIDE_HEADER", mHideHeader);
        outState.putBoolean("SI_SHOW_SELECTION", mSelectedStateEnabled);
        outState.putBoolean("SI_NOTEBOOK_OFFLINE", mIsNotebookOffline);
        // A negative selected position is not written, so restore must allow the key to be absent.
        if (mSelectedPosition >= 0) {
            outState.putInt("SI_SELECTED_POSITION", mSelectedPosition);
        }
        outState.putString("SI_SELECTED_GUID", mSelectedGuid);
        // The intent is saved only when present.
        if (mIntent != null) {
            outState.putParcelable("SI_INTENT", mIntent);
        }
        outState.putBoolean("SI_CONTEXT_MENU_ENABLED", mContextMenuEnabled);
        outState.putInt("SI_LIST_POS", mPosition);
        outState.putString("SI_REMINDER_NOTE_GUID", mReminderNoteGuid);
        outState.putString("SI_REMINDER_NB_GUID", mReminderNBGuid);
        // Stores a copy, so later edits to the live selection map do not reach the saved bundle.
        outState.putSerializable("SI_MULTISELECT_NOTE_MAP", new HashMap<Integer, String>(mNoteMultiSelectMap));
        outState.putSerializable("SI_MULTISELECT_REMINDERS_MAP", mSelectedReminderMap);
        outState.putBoolean("SI_SKITTLE_TUTORIAL_STEP_TRACKED", mSkittleTutorialStepTracked);
        outState.putBoolean("SI_REMINDER_CREATION_IN_PROGRESS", mReminderCreationInProgress);
        // Own keys are written before the superclass and StateSaver add theirs to the same bundle.
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
    }

    @Override
    public boolean onSearchRequested() {
        handleSearchClick();
        // The search is handled here, but false is still returned to the caller.
        return false;
    }

    @Override
    public void onSharedPreferenceChangedEvent(SharedPreferences sharedPreferences, String key) {
        // Only the two sync status keys refresh the banner. The update is posted to mHandler
        // instead of run inside the listener call.
        if ("SYNC_STATUSE".equals(key) || "SYNC_STATUS_FLAGS".equals(key)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateTopBanner();
                }
            });
        }
    }

    @Override
    public void onSkittleReady(@NonNull ISkittles skittles) {
        // The field is set before the tutorial reload and edit check run, since both may read
        // mSkittles.
        mSkittles = skittles;
        mSkittles.configureClickBehavior(mQuickNotesClickListener);
        checkIsEditable();
        reloadTutorialPromptIfNecessary();
    }

    //==============================================================================================
    // LIFECYCLE
    //==============================================================================================

    @Override
    public void onStart() {
        super.onStart();

        mFirebaseExperimentCoordinator.refresh().subscribe();

        MessageManager.getInstance().cardHolderVisibilityChanged(this, true);

        // The adapter is started only while attached; onStop stops it whenever it exists.
        if (isAttachedToActivity() && mAdapter != null) {
            mAdapter.starting();
        }

        // The scheduler is always re-enabled, but work is queued only once a helper exists to
        // refresh.
        if (mScheduler != null) {
            mScheduler.setEnabled(true);
            if (mEntityHelper != null) {
                mScheduler.schedule();
            }
        }

        // Engines are registered only when logged in and not filtering by notebooks. onStop uses
        // the same condition to deregister, so the two checks must stay identical.
        if (Global.accountManager().isLoggedIn() && !isFilterByNotebooks()) {
            OEMEngine.getInstance().registerInterfacer("NoteListFragment", mOEMInterfacer);
            OEMEngine.getInstance().refresh(mActivity, "NoteListFragment")
                    .subscribe();

            CommEngine.getInstance().addCommEngineCallbackInterface(
                    "NoteListFragment",
                    new CommEngineCallbackInterface() {

                        @Override
                        public boolean show(CommEnginePlacement placement,
                                            String messageJson,
                                            CommEnginePriority priority) {
                            // Any exception counts as not shown. Every call then reports
                            // visibility back to CommEngine, either as visible or as will not be
                            // visible.
                            boolean result = false;

                            try {
                                if (CommEnginePlacement.FULLSCREEN == placement) {
                                    result = mActivity.show(placement, messageJson,
                                            priority);
                                } else if (CommEnginePlacement.BANNER == placement) {
                                    result = showCommEngineBanner(messageJson);
                                } else if (CommEnginePlacement.CARD == placement) {
                                    result = showCommEngineCard(messageJson);
                                } else {
                                    LOGGER.warn(
                                            "onStart/show - unsupported placement passed = "
                                                    + placement.name());
                                }
                            } catch (Exception e) {
                                LOGGER.error("onStart/show - exception thrown: ", e);
                            }

                            if (result) {
                                CommEngine.getInstance().placementIsVisible(placement);

                                // A shown card takes the place of the empty view.
                                if (null != mEmptyView && CommEnginePlacement.CARD == placement) {
                                    mEmptyView.setVisibility(View.GONE);
                                }
                            } else {
                                CommEngine.getInstance().placementWillNotBeVisible(placement);
                            }

                            return result;
                        }

                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public boolean dismissMessage(final CommEnginePlacement placement) {
                            // A null banner view gives false. A null mCardContainers throws inside
                            // the try, is logged, and also gives false.
                            boolean result = false;
                            try {
                                if (CommEnginePlacement.FULLSCREEN == placement) {
                                    result = mActivity.dismissMessage(placement);
                                } else if (CommEnginePlacement.BANNER == placement) {
                                    if (null != mCommEngineMessageBannerView) {
                                        mCommEngineMessageBannerView.setVisibility(View.GONE);
                                        result = true;
                                    }
                                } else if (CommEnginePlacement.CARD == placement) {
                                    for (FrameLayout container : mCardContainers) {
                                        container.removeAllViews();
                                    }
                                    result = true;
                                }

                            } catch (Exception e) {
                                LOGGER.error("onStart/dismissMessage - exception thrown: ", e);
                            } finally {
                                // Runs even after a failed dismissal, so an empty list always gets
                                // its empty view back.
                                if (null != mEmptyView && mIsEmpty) {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }
                            }

                            return result;
                        }
                    }
            );

            // The set is copied into a HashSet because CARD and BANNER may be added to it.
            // FULLSCREEN is always requested.
            Set<CommEnginePlacement> placementTargets =
                    new HashSet<>(Collections.singletonList(CommEnginePlacement.FULLSCREEN));

            final boolean cardHolderEmpty = MessageManager.getInstance()
                    .isCardHolderEmpty(this);
            LOGGER.debug("onStart - cardHolderEmpty = " + cardHolderEmpty);
            if (cardHolderEmpty) {
                // A missing list view yields -1, which never equals 0, so no card or banner is
                // requested.
                final int firstVisibleElement = (mListView == null) ? -1 : mListView.getFirstVisiblePosition();
                LOGGER.debug("onStart - firstVisibleElement = " + firstVisibleElement);
                // cards and banners are only requested while the list is scrolled to the top
                if (0 == firstVisibleElement) {
                    if (!isInSkittleTutorial()) {
                        // not adding cards if in skittle tutorial
                        placementTargets.add(CommEnginePlacement.CARD);
                    }

                    LOGGER.debug("onStart - requesting a banner placement");
                    placementTargets.add(CommEnginePlacement.BANNER);
                }
            }

            CommEngine.getInstance().requestPlacement(placementTargets, mActivity);
        }

        // Runs whether or not the engines were registered above.
        initSkittle(null);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Global.accountManager().isLoggedIn() && !isFilterByNotebooks()) {
            OEMEngine.getInstance().deregisterInterfacer("NoteListFragment");
            CommEngine.getInstance().removeCommEngineCallbackInterface(
                    "NoteListFragment");
        }

        MessageManager.getInstance().cardHolderVisibilityChanged(this, false);

        if (mAdapter != null) {
            mAdapter.stopping();
        }

        // Pending callbacks are cancelled as well as disabled, so nothing queued before the stop
        // still runs.
        if (mScheduler != null) {
            mScheduler.setEnabled(false);
            mScheduler.cancelCallbacks();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A failure in the loading moment is printed and ignored so view creation still finishes.
        try {
            NoteListFragmentUtils.INSTANCE.showLoadingMoment(NoteListFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //==============================================================================================
    // MENUS
    //==============================================================================================

    public final void processFeedsDialog(boolean needShow) {
        LOGGER.info("processFeedsDialog " + needShow);
        LOGGER.info("processFeedsDialog " + ConfigurationManager.getInstance().getConfig("discovery_note_author_dialog_enabled", false));

        // The preference file name includes the user id, so the shown flag is tracked per user.
        LOGGER.info("processFeedsDialog " + Preferences.getPreferences("feeds_Dialog" + getAccount().info().getUserId()).getBoolean("note_feeds_dialog_displayed", false));
        // All four conditions must hold: needShow, both config flags, and the dialog not yet
        // recorded as displayed. The flag is written after the dialog is requested, so it is shown
        // at most once per user.
        if (needShow && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", false) && ConfigurationManager.getInstance().getConfig("discovery_note_author_dialog_enabled", false) && !Preferences.getPreferences("feeds_Dialog" + getAccount().info().getUserId()).getBoolean("note_feeds_dialog_displayed", false)) {
            this.betterShowDialog(2137);
            Preferences.getPreferences("feeds_Dialog" + getAccount().info().getUserId()).edit().putBoolean("note_feeds_dialog_displayed", true).apply();
        }
    }

    @SuppressWarnings("deprecation")
    public final void prepareNotebookShareMenu(Menu menu) {
        // The share item starts visible but disabled. If account sharing is off it stays that way,
        // unless the share count below enables it.
        MenuItem shareItem = menu.findItem(com.obnevio.everconnection.R.id.note_list_share);
        if (shareItem != null) {
            shareItem.setVisible(true);
            shareItem.setEnabled(false);
            if (getAccount().info().isNotebookSharingEnabled()) {
                // A linked notebook with a guid and a notebook filter is shareable only when
                // neither note sharing nor shared notebook creation is restricted.
                if (mIsLinked && isFilterByNotebooks() && mLinkedNotebookGuid != null) {
                    if (!mLinkedNotebookRestrictions.isNoShareNotes() && !mLinkedNotebookRestrictions.isNoCreateSharedNotebooks()) {
                        shareItem.setEnabled(true);
                    }
                } else if (mIsLinked) {
                    shareItem.setVisible(false);
                } else if (isFilterByNotebooks()) {
                    shareItem.setEnabled(true);
                } else {
                    shareItem.setVisible(false);
                }
            }

            // This reads the enabled state before the share count block can enable the item. That
            // later enabling therefore never shows the permissions item.
            boolean isWhichSharing = shareItem.isEnabled();
            boolean allowEditPermissions = false;
            if (isWhichSharing) {
                // Once true, mIsNotebookShared is not reset here. A published business notebook
                // makes it stick.
                mIsNotebookShared = mIsNotebookShared || (mIsBusinessNotebook && mIsBusinessNotebookPublished);
                allowEditPermissions = mIsNotebookShared;
            }
            // A restriction on creating shared notebooks hides the permissions item even for a
            // shared notebook.
            if (mLinkedNotebookRestrictions != null && isWhichSharing && mLinkedNotebookRestrictions.isNoCreateSharedNotebooks()) {
                allowEditPermissions = false;
            }

            MenuItem sharePermissionsItem = menu.findItem(com.obnevio.everconnection.R.id.share_settings);
            if (sharePermissionsItem != null) {
                sharePermissionsItem.setVisible(allowEditPermissions);
            }

            // With two or more shares, the icon is replaced by a count view and the item is
            // enabled. Its visibility is left unchanged.
            if (mNotebookShareCount > 1) {
                // show the share count instead of the plain icon
                View sharedCountView = LayoutInflater.from(mActivity).inflate(com.obnevio.everconnection.R.layout.menu_share_count, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                sharedCountView.setLayoutParams(lp);
                TextView countDownView = (TextView) sharedCountView.findViewById(com.obnevio.everconnection.R.id.count);
                // For example, 5 shows "5", and 150 shows "99+".
                if (mNotebookShareCount > 99) {
                    countDownView.setText("99+");
                } else
                {
                    countDownView.setText(String.valueOf(mNotebookShareCount));
                }
                sharedCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Composing a share needs a verified identity. Unverified users get the
                        // notebook dialog when mNotebookGuid is set, and the general one
                        // otherwise.
                        LoginUtils.isIdentityVerified(getActivity(), new LoginUtils.IIdentityVerified() {
                            @Override
                            public void unverified() {
                                if (TextUtils.isEmpty(mNotebookGuid)) {
                                    LoginUtils.showUnbindMobileForShareDialog(mActivity);
                                } else {
                                    LoginUtils.showUnbindMobileForShareNoteBookDialog(mActivity);
                                }
                            }


                            @Override
                            public void verified() {
                                Intent picker = getMessageComposerIntent(mCurrentFilter.getFilterKey(), false);
                                startActivity(picker);
                            }
                        });
                    }
                });
                shareItem.setActionView(sharedCountView);
                shareItem.setEnabled(true);
            }

            Drawable drawable = shareItem.getIcon();
            // Without an icon there is nothing to tint.
            if (drawable == null) {
                return;
            }

            int colorResId = com.obnevio.everconnection.R.color.redesign_color_green;
            // Inside MainActivity the home bar color replaces the default green.
            if (mActivity instanceof MainActivity) {
                colorResId = com.obnevio.album.R.color.redesign_home_bar_icon;
            }

            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same icon resource.
            drawable.mutate();
            drawable.setColorFilter(mActivity.getResources().getColor(colorResId), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
