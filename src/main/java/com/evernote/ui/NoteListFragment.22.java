package com.evernote.ui;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.MultiNoteAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.engine.comm.CommEngine;
import com.evernote.engine.comm.CommEngineEmbeddedView;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.sharing.profile.ProfileSharingPresenter;
import com.evernote.sharing.profile.ProfileSharingUtil;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ArraysUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SystemService;
import com.evernote.util.TextUtil;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {
  public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);
  public volatile boolean mAskedToSetDefaultBusinessNotebook;
  public List<FrameLayout> mCardContainers;
  public CommEngineEmbeddedView mCommEngineMessageBannerView;
  public ViewGroup mContainer;
  public NotesFilter mCurrentFilter;
  public volatile String mDefaultBusinessNotebook;
  public boolean mDisablePromptForDefaultNotebook;
  @Nullable
  public NotesHelper mEntityHelper;
  public boolean mIsBusinessStack;
  public boolean mIsBusinessTags;
  public boolean mIsUserInBusinessContext;
  public NotebookRestrictions mLinkedNotebookRestrictions;
  public ListView mListView;
  public RelativeLayout mNotebookCoverHolder;
  public View mNotebookCoverView;
  public String mNotebookGuid;
  public ViewGroup mRootLayout;
  public String mSelectedGuid;
  public EvernoteBanner mShortcutsInfoBar;
  public ViewStub mShortcutsStub;
  public ISkittles mSkittles;
  public boolean mSlideInImmediate;
  public ImageView mUpgradeIcon;
  public View mUpgradeMenuItemView;
  public String mWorkspaceGuidContainingNotebook;
  public ListConverter mAdapter = null;
  public boolean mIsLinked = false;
  public boolean mHideHeader = false;
  public int mSelectedPosition = 0;
  public int mPosition = 0;
  public boolean mSelectedStateEnabled = false;
  public Map<String, Boolean> mNewlyAddedReminders = new HashMap<>();
  public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<>();

  /**
   * Stores the selected position and guid and, when selection is enabled, highlights the guid in the adapter.
   */
  public void setSelectedPosition(int position, final String guid) {
    mSelectedPosition = position;
    mSelectedGuid = guid;

    // A negative position or a disabled selection state stores the values without highlighting;
    // the highlight is posted to the UI thread.
    if (mSelectedStateEnabled && position >= 0 && mListView != null) {
      Runnable r = new Runnable() {
        public void run() {
          if (mAdapter != null) {
            mAdapter.setSelectedItem(guid);

            getNotesCount();
          }
        }
      };
      mActivity.runOnUiThread(r);
    }
  }

  @Override
  public void setSelectedStateEnabled(boolean enabled) {
    mSelectedStateEnabled = enabled;

    if (mAdapter != null && mEntityHelper != null) {
      if (enabled) {
        // Re-enabling highlights the guid at the stored position.
        mAdapter.setSelectedItem(mEntityHelper.getGuid(mSelectedPosition));

        getNotesCount();
      } else {
        // Disabling selection resets the stored position to -1 and clears the highlight.
        mSelectedPosition = -1;

        mAdapter.setSelectedItem(null);

        getNotesCount();
      }
    }
  }

  public void setupDefaultBusinessNotebook(boolean force) {
    // Business-only accounts are never asked to pick a default business notebook.
    if (getAccount().info().isUserBusinessOnlyAccount()) {
      return;
    }
    // Only ask once unless explicitly forced
    if (mAskedToSetDefaultBusinessNotebook && !force) {
      return;
    }
    // The cached default notebook is cleared even when the prompt below is not shown.
    mDefaultBusinessNotebook = null;
    if (isAttachedToActivity() && getAccount().info().canAccessBusiness() && !mDisablePromptForDefaultNotebook
        && !getAccount().info().isBusinessSSONeeded()
        && !Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {
      // The flag is set before launching so later unforced calls do not open the activity again.
      mAskedToSetDefaultBusinessNotebook = true;
      handleFragmentAction(new Intent(mActivity, DefaultBusinessNotebookActivity.class), 7);
    }
  }

  public final void setupUpgradeMenuItem() {
    if (mUpgradeMenuItemView == null) {
      mUpgradeMenuItemView = View.inflate(mActivity, R.layout.ab_upgrade_menu_item, null);
      mUpgradeIcon = (ImageView) mUpgradeMenuItemView.findViewById(R.id.upgrade_icon);
      mUpgradeMenuItemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          GATracker.trackEvent("internal_android_option", "NoteListFragment", "upgrade", 0L);
          startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(getAccount(), mActivity, null,
              "perm_allnotes_toolbar_1B_DRDNOTE-24261_carousel"));
        }
      });
    }
    // The icon is set on every call, including when the view was already inflated.
    mUpgradeIcon.setImageResource(R.drawable.vd_upgrade_toolbar_icon);
  }

  public void shareNotes() {

    final ArrayList<String> noteGuids = new ArrayList<>();
    final ArrayList<String> noteTitles = new ArrayList<>();

    // HashMap key order is unspecified, but guids and titles are appended in the same pass, so
    // index k of each list refers to the same note.
    for (Integer i : mNoteMultiSelectMap.keySet()) {
      noteGuids.add(mEntityHelper.getGuid(i.intValue()));
      noteTitles.add(mEntityHelper.getTitle(i.intValue()));
    }

    LoginUtils.isMobileVerified(getActivity(), new LoginUtils.IIdentityVerified() {
      @Override
      public void verified() {
        // The empty-selection check runs only after mobile verification succeeds; an unverified
        // user gets the unbind dialog even with nothing selected.
        if (ArraysUtil.isEmpty(noteGuids) || ArraysUtil.isEmpty(noteTitles)) {
          LOGGER.error("shareNotes - noteGuids or noteTitles is empty; aborting");
          return;
        }

        final boolean isProfileSharingSupported = ProfileSharingUtil.isProfileSharingSupported(getAccount());

        final MessageComposerIntent.MessageComposerIntentBuilder intentBuilder = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
            .setIsNewThread(true)
            .setAttachmentType(MessageAttachmentType.NOTE.getValue())
            .setForceDisableTabMode(true)
            .setOpenNotesInFullScreen(true)
            .setIsLinked(mIsLinked)
            .setIsProfile(isProfileSharingSupported)
            .setFragmentId(2100);

        // Several notes go straight to the composer as lists; a single note first fetches its
        // sharing info, and the composer opens only from the success callback, so a failed lookup
        // opens nothing.
        if (noteGuids.size() > 1) {
          LOGGER.debug("shareNotes - createIntentForSharingMultipleNotes branch");

          intentBuilder.setNoteGuidList(noteGuids);
          intentBuilder.setAttachmentTitleList(noteTitles);

          if (isFilterByNotebooks()) {
            intentBuilder.setNotebookGuid(getFilterNotebookGuid());
          }

          handleFragmentAction(intentBuilder.build(), 11);
        } else {
          LOGGER.debug("shareNotes - createIntentForSharingMultipleNotes single selection branch");

          final ProfileSharingPresenter presenter = new ProfileSharingPresenter(null, getAccount(), noteGuids.get(0), noteTitles.get(0));

          final IRetrofitAnyCallback callback = new IRetrofitAnyCallback() {
            @Override
            public void success(@NotNull Object... data) {
              // data[0] is expected to be a Pair of Booleans: the first becomes the space-note
              // flag, the second the shared flag.
              Pair<Boolean, Boolean> mData = (Pair<Boolean, Boolean>) data[0];
              intentBuilder.setNoteGuid(noteGuids.get(0));
              intentBuilder.setAttachmentTitle(noteTitles.get(0));
              intentBuilder.setNotebookGuid(mEntityHelper.getNotebookGuid(0));
              intentBuilder.setIsSpaceNote(mData.component1());
              intentBuilder.setIsShared(mData.component2());
              handleFragmentAction(intentBuilder.build(), 11);
            }

            @Override
            public void failed(@Nullable ExceptionHandler.ResponseThrowable throwable) {
            }
          };

          presenter.getNoteSharingInfoByGuid(callback);
        }
      }

      @Override
      public void unverified() {
        LoginUtils.showUnbindMobileForShareDialog(mActivity);
      }
    });
  }

  @Override
  public void shortcutModificationComplete() {
    if (isAttachedToActivity()) {
      setProgressBarVisibility(false);
      mHandler.sendEmptyMessage(7);
    }
  }

  @Override
  public boolean shouldAnimateReminderEntry(String noteGuid) {
    boolean show = false;
    // The map may hold no entry or a false value for the guid; a true entry is removed once
    // reported, so the animation plays at most once per note.
    final Boolean shouldAnimate = mNewlyAddedReminders.get(noteGuid);
    if (shouldAnimate != null && shouldAnimate) {
      show = true;
      mNewlyAddedReminders.remove(noteGuid);
    }

    return show;
  }

  public final boolean shouldDefaultNotebookBeBusiness() {
    // Business default notebook only applies to business users
    if (!getAccount().info().canAccessBusiness()) {
      return false;
    }

    // Some filters, and business tags or stacks, point at business content
    return mCurrentFilter != null && (
        mCurrentFilter.getFilterBy() == 7
            || (mCurrentFilter.getFilterBy() == 1 && mIsBusinessTags)
            || (mCurrentFilter.getFilterBy() == 5 && mIsBusinessStack)
            || mCurrentFilter.getFilterBy() == 9
        );
  }

  @Override
  public boolean shouldShowTopBanner() {
    // The top banner appears only with no filter or filter type 0.
    return mCurrentFilter == null || mCurrentFilter.getFilterBy() == 0;
  }

  @Override
  @Deprecated
  public boolean shouldToolbarCastShadow() {
    // A showing comm-engine banner suppresses the shadow before the parent fragment is asked.
    if (CommEngine.getInstance().isShowingPlacement(CommEnginePlacement.BANNER)) {
      return false;
    }

    Fragment parent = getParentFragment();
    if (parent instanceof EvernoteFragment) {
      return ((EvernoteFragment) parent).shouldToolbarCastShadow();
    }

    // The shadow shows when there is no visible notebook cover or the list is scrolled past the
    // top (mPosition > 0). mNotebookCoverHolder is read only when the cover view exists and is not
    // GONE.
    return mNotebookCoverView == null || mNotebookCoverView.getVisibility() == View.GONE
        || mNotebookCoverHolder.getVisibility() == View.GONE
        || mPosition > 0;
  }

  public final void showCoSpacePicker() {
    Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
    intent.putExtra("EXTRA_MOVE_NOTEBOOK", true);

    intent.putExtra("EXTRA_SELECTED_WORKSPACE", mWorkspaceGuidContainingNotebook);
    intent.putExtra("notebookGuid", mNotebookGuid);
    // Co-spaces are not offered when the notebook is the default notebook
    if (TextUtil.equals(mNotebookGuid, getAccount().info().getDefaultNotebook())) {
      intent.putExtra("EXTRA_SHOW_CO_SPACE", false);
    } else {
      intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
    }

    // Restrictions are passed only for a linked notebook that has them.
    if (null != mLinkedNotebookRestrictions) {
      intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
          LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(mLinkedNotebookRestrictions));
    }

    // Account switching is turned off in the picker.
    intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);

    handleFragmentAction(intent, 13);
  }

  public final boolean showCommEngineBanner(@NonNull String messageId) {

    if (mCommEngineMessageBannerView == null) {
      View view = getView();
      if (view == null) {
        LOGGER.warn("showCommEngineBanner - getView() is null; aborting");
        return false;
      }

      view = view.findViewById(R.id.comm_engine_banner);
      if (view == null) {
        LOGGER.warn("showCommEngineBanner - findViewById is null; aborting");
        return false;
      }

      // The stub is inflated only on the first call; later calls reuse the cached banner view.
      mCommEngineMessageBannerView = (CommEngineEmbeddedView) ((ViewStub) view.findViewById(R.id.comm_engine_banner)).inflate();
    }


    boolean showing = mCommEngineMessageBannerView.loadHtml(mActivity, CommEnginePlacement.BANNER, messageId);
    // A failed load hides the banner instead of leaving stale content visible.
    mCommEngineMessageBannerView.setVisibility((showing) ? View.VISIBLE : View.GONE);

    return showing;
  }

  public final boolean showCommEngineCard(@NonNull String messageId) {
    if (mCardContainers == null || mCardContainers.size() == 0) {
      LOGGER.warn("showCommEngineCard - mCardContainer is null or empty; returning false");
      return false;
    }

    FrameLayout currentCardContainer = mCardContainers.get(0);
    // Only the first container is used, and it holds at most one card at a time.
    if (currentCardContainer.getChildCount() > 0) {
      LOGGER.warn("showCommEngineCard - cardContainer has a child in it already; returning false");
      return false;
    }

    CommEngineEmbeddedView view = (CommEngineEmbeddedView) SystemService.layoutInflater(mActivity)
        .inflate(R.layout.comm_engine_message_banner_view, currentCardContainer, false);

    if (view.loadHtml(mActivity, CommEnginePlacement.CARD, messageId)) {
      currentCardContainer.addView(view);
    }

    // true means the first container was free and an inflate was attempted, not that the card
    // loaded; the view is added only when loadHtml succeeds.
    return true;
  }

  public final void showContextSwitchedSnackbar(boolean isUserInBusinessContext) {
    if (isUserInBusinessContext) {
      // The list starts one full height lower and transparent, then slides up and fades in over
      // 400 ms. The context snackbar follows after 1500 ms.
      final int height = mListView.getHeight();
      mListView.setTranslationY(height);
      mListView.setAlpha(0);
      mListView.animate()
          .translationY(0)
          .alpha(1)
          .setDuration(400);

      SnackbarUtils.showContextSnackbarDelayed(mActivity, getAccount(), mContainer, 1500);
    }
  }

  public final void showFreeTrialInterstitial() {
    Intent intent = InterstitialActivity.intent(
        mActivity,
        FreeTrialInterstitialActivity.class,
        "ctxt_free_trial_modal",
        null,
        null);

    mActivity.startActivity(intent);
  }

  public final void showJustJoinedSnackbar(@NonNull final String notebookTitle) {
    if (mIntent != null && mIntent.getBooleanExtra("EXTRA_JUST_JOINED", false) && isFilterByNotebooks()) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // The fragment may detach during the 1000 ms delay.
          if (!isAttachedToActivity()) {
            return;
          }

          SnackbarUtils.showSnackbar(mContainer, mActivity.getString(R.string.joined_notebook_x, notebookTitle),
              0);
        }
      }, 1000);

      // Removing the extra means later calls with the same intent do not show the snackbar again.
      mIntent.removeExtra("EXTRA_JUST_JOINED");
    }
  }

  public final void showNewNoteTip(boolean shouldShow, boolean immediate) {
    // &= lets these conditions only suppress the tip; a caller's false is never turned into true.
    shouldShow &= !mIsUserInBusinessContext
        && (mCurrentFilter == null || mCurrentFilter.getFilterBy() == 0)
        && !TutorialManager.INSTANCE.isTutorialDisabled()
        && !TutorialManager.INSTANCE.isInTutorial()
        && getActiveCardCount() <= 0;

    if (mSkittles != null) {
      mSkittles.setTipVisibility(shouldShow, immediate);
    }
  }

  /**
   * Shows the return-to-work-chat dialog once for users registered through messaging, except on tablets in
   * landscape.
   */
  public final void showReturnToWorkChatToolTipIfNeeded() {
    if (!getAccount().pref().USER_REGISTERED_THROUGH_MESSAGING.getValue()) {
      return;
    }
    int orientation = mActivity.getResources().getConfiguration().orientation;
    if (!Preferences.getBooleanValue("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", false) &&
        !(((EvernoteFragmentActivity) mActivity).mIsTablet && orientation == Configuration.ORIENTATION_LANDSCAPE)) {

      // The flag is written before the dialog is shown, so the dialog appears at most once even if
      // dismissed at once. It is stored in global Preferences, not per account.
      Preferences.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTEBOOK_TOOL_TIP_SHOWN", true);
      betterShowDialog(2126);
    }
  }

  /**
   * Shows the share notebook help dialog after a short delay.
   */
  public void showShareNotebookHelp() {
    int delay = 300;
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        GATracker.trackEvent("internal_android_show", "NotebookFragment-FDShareNotebookDialog", "", 0L);
        showDialog(2114);
      }
    }, delay);
  }

  public void showShortcutInfoBar() {
    if (!isAttachedToActivity() || mHideHeader || Global.features().isFeatureAvailable(FeatureUtil.FeatureList.NEW_DRAWER, getAccount())) {
      return;
    }

    boolean userSawShortcuts = false;
    if (mActivity != null) {
      // Without an activity the user is treated as not having seen shortcuts.
      userSawShortcuts = getAccount().info().didUserSeeShortcuts();
    }
    // Only notebook, stack (5) or tag (1) filters with a key can become a shortcut.
    boolean shortcutPossible = mCurrentFilter != null && mCurrentFilter.getFilterKey() != null &&
        (isFilterByNotebooks() || mCurrentFilter.getFilterBy() == 5
            || mCurrentFilter.getFilterBy() == 1);

    // A filter key holding several entries cannot become a single shortcut
    if (shortcutPossible && mCurrentFilter.getFilterBy() == 1 &&
        mCurrentFilter.getFilterKey() != null && mCurrentFilter.getFilterKey().contains(",")) {
      shortcutPossible = false;
    }
    int numNotes = 0;
    // Stays -1 when there is no activity, which keeps the banner hidden.
    long lastSyncTime = -1;
    if (mActivity != null) {
      numNotes = getAccount().info().getNumberOfNotes();
      lastSyncTime = getAccount().info().getUserPreferencesLastUpdatedTime();
    }
    // All must hold: the user has not seen shortcuts, the current filter can become a shortcut,
    // the account has more than 50 notes (exactly 50 is not enough), and the update time is known
    // (-1 means unknown).
    if (!userSawShortcuts && shortcutPossible && numNotes > 50 && lastSyncTime > -1) {
      int titleResId;
      int summaryResId;

      // Accounts that already have shortcuts, for example from sync, get the synced wording.
      if (getAccount().shortcuts().getCurrentShortcutsMap().size() > 0) {
        titleResId = R.string.shortcut_first_launch_synced_title;
        summaryResId = R.string.shortcut_first_launch_synced_summary;
      } else {
        titleResId = R.string.shortcut_first_launch_title;
        summaryResId = R.string.shortcut_first_launch_summary;
      }

      if (mShortcutsInfoBar == null) {
        // The stub can be inflated only once; later calls reuse the banner.
        mShortcutsInfoBar = (EvernoteBanner) mShortcutsStub.inflate();
      }

      mShortcutsInfoBar.setTitle(mActivity.getString(titleResId));
      mShortcutsInfoBar.setDescription(mActivity.getString(summaryResId));
      mShortcutsInfoBar.setVisibility(View.VISIBLE);
    } else {
      if (mShortcutsInfoBar != null) {
        mShortcutsInfoBar.setVisibility(View.GONE);
      }
    }
  }

  public void showSnackbarForMultiResult(MultiNoteAsyncTask.MultiNoteTaskResult result) {
    addSnackbarCallbacks(result.getAndShowSnackbarForResult(mActivity, mRootLayout));
    // The next slide-in runs immediately after a multi-note result snackbar.
    mSlideInImmediate = true;
  }
}
