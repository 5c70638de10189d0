package com.evernote.ui;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.drawerlayout.widget.DrawerLayout;
import com.evernote.AppComponent;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.Editor;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.client.MarketingPromotionEntry;
import com.evernote.help.EvernoteThrottler;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;
import com.evernote.ui.animation.BezierCurveInterpolator;
import com.evernote.ui.landing.AuthenticationUtil;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;
import io.reactivex.disposables.CompositeDisposable;
import java.util.List;

/**
 * Navigation drawer backed by an expandable list of group items and their children.
 */

public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHandler, ExpandableListView.OnGroupClickListener {

  public static final Logger LOGGER = Logger.getLogger(HomeDrawerFragment.class);

  public static final boolean DEBUG = false;

  public static final String PREF_KEY_IS_EVERHUB_GUIDE_SHOWED = "is_everhub_guide_showed";

  public static final String EXTRA_IS_SHORTCUT = "IS_SHORTCUT";

  public static final int REFRESH_INTERVAL = 500;
  /**
   * Request codes must stay distinct so activity results can be told apart.
   */
  public static final int REQUEST_CODE_SSO = 1;
  public static final int REQUEST_CODE_PICK_ACCOUNT = 2;
  public static final int REQUEST_CODE_ADD_ACCOUNT = 3;
  public static final int MSG_REFRESH = 5;

  public static final long CARAT_ROTATION_INTERVAL = 200L;

  public static final long CONTEXT_SWITCH_ANIM_DURATION = 500L;
  public static final BezierCurveInterpolator CONTEXT_SWITCH_ANIM_INTERPOLATOR = new BezierCurveInterpolator(0f, 0.10f, 0.35f, 0.93f);

  public static final String GA_NAME = "HomeDrawerFragment";

  // ///////////////////////////////////////
  // Fragment instance state preference keys

  public static final String SI_SELECTED_CHILD_ITEM_KEY = "SI_SELECTED_CHILD_ITEM_KEY";
  public static final String SI_SELECTED_LIST_ITEM_POSITION = "SI_SELECTED_LIST_ITEM_POSITION";
  public static final String SI_IS_SHOWING_EXPANDED_ACCOUNT_SWITCHER = "SI_IS_SHOWING_EXPANDED_ACCOUNT_SWITCHER";
  public static final String SI_QUICK_NOTE_NOTEBOOK = "SI_QUICK_NOTE_NOTEBOOK";
  public static final String SHORTCUT_CHILD_SELECTED_KEY = "SHORTCUT_CHILD_SELECTED_KEY";
  public static final String SI_QUICK_NOTE_NOTEBOOK_IS_LINKED = "SI_QUICK_NOTE_NOTEBOOK_IS_LINKED";
  public LayoutInflater mInflater;
  public FrameLayout mDrawerHolder;
  public View mRoot;
  public DrawerLayout mDrawerLayout;
  public ExpandableListView mListView;
  public ItemAdapter mItemAdapter;
  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public boolean mAccountGroupIsAnimating;

  public boolean mActivityTransitionEnabled = true;

  public boolean mForceToInvalidateAvatarCache;

  public List<GroupItem> mGroupList;
  public GroupItem mMyMessageGroupItem;
  public String mUserBusinessName;
  public EvernoteThrottler<Message> mScheduler;
  public boolean mShowWorkChat;

  public CompositeDisposable mOnStartDisposable;

  public int mFirstItemTopMargin;
  public View mOfficialReminderView;
  public OnDrawerItemSelected mOnDrawerItemSelected;
  public boolean mQuickNoteNbIsLinked;
  public String mQuickNoteNotebookGuid;
  public Editor mSelectedEditor;
  public boolean mShowingExpandedAccountSwitcher;
  public EvernoteSimpleStatusBar mStatusBar;
  public int mUserAvatarDefaultSize;

  public interface OnDrawerItemSelected {
    public boolean onItemSelected(int position);

  }

  public boolean mIsMarketInfoSuc;

  public static HomeDrawerFragment newInstance() {
    return new HomeDrawerFragment();
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public class GroupItem extends ChildItem {
    public List<ChildItem> children;

    public GroupItem() {
      super();
    }

    /**
     * Children may be null for a group without sub-items, and that counts as zero.
     */
    public int getChildenCount() {
      return children == null ? 0 : children.size();
    }
  }

  public BroadcastReceiver mGnomeStateChangedBroadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      drawerRefresh("mGnomeStateChangedBroadcastReceiver/onReceive");
    }
  };

  public BroadcastReceiver mServiceLevelChangedBroadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      drawerRefresh("mServiceLevelChangedBroadcastReceiver/onReceive");
    }
  };

  public BroadcastReceiver mAuthErrorBroadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      LOGGER.debug("mAuthErrorBroadcastReceiver/onReceive - called");
      try {
        // The activity is finished only when an auth screen was actually launched. Any failure is
        // logged instead of propagating out of onReceive.
        if (AuthenticationUtil.launchAuthActivityIfNeeded(mActivity, intent)) {
          mActivity.finish();
          LOGGER.warn("mAuthErrorBroadcastReceiver/onReceive - launchAuthActivityIfNeeded returned true");
        }
      } catch (Exception e) {
        LOGGER.error("mAuthErrorBroadcastReceiver/onReceive - exception thrown: ", e);
      }
    }
  };

  /**
   * Swallows and logs any refresh failure so that a broadcast arriving at a bad moment cannot
   * crash the receiver. The name only labels the log lines.
   */
  public final void drawerRefresh(@NonNull String name) {
    LOGGER.debug(name + " - called");
    try {
      refreshDrawer();
    } catch (Exception e) {
      LOGGER.error(name + " - exception thrown: ", e);
    }
  }

  public AppAccount mAccountBeingMonitored;
  public boolean mLastOverrideLoginTestOption = false;
  public FeatureUtil mFeatureUtil;
  public Boolean mShouldShowManageConnectedDevices = null;
  public HomeDrawerItemTypes mSelectedListItemPosition = HomeDrawerItemTypes.UNKNOWN;
  public String mSelectedChildItemKey = null;

  public SharedPreferences.OnSharedPreferenceChangeListener mNavigationPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      // Refreshing needs the hosting activity, so changes that arrive while detached are dropped
      // rather than queued.
      if (!isAttachedToActivity()) {
        return;
      }
      if ("show_explore_evernote".equals(key) || "HIDE_GO_PREMIUM".equals(key)) {
        refreshDrawer();
      }
    }
  };

  public SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      if (!isAttachedToActivity()) {
        return;
      }
      // Only these account counters and flags affect what the drawer shows. Any other key is
      // ignored to avoid needless rebuilds.
      if ("NUMBER_OF_NOTEBOOKS".equals(key) || "NUMBER_OF_LINKED_NOTEBOOKS".equals(key) || "NUMBER_OF_NOTES".equals(key)
        || "NUMBER_OF_BUSINESS_NOTES".equals(key) || "NUMBER_OF_TAGS".equals(key)
        || "NUMBER_OF_LINKED_TAGS".equals(key) || "NUMBER_OF_PLACES".equals(key)
        || "NUMBER_OF_SKITCHES".equals(key) || "NUMBER_OF_SHORTCUTS".equals(key)
        || "UPDATED_BUSINESS_NOTES".equals(key) || "has_work_chats".equals(key) || "NUMBER_OF_SNOTES".equals(key)
        || "NUMBER_OF_QMEMO_NOTES".equals(key) || "displayusername".equals(key)) {
        refreshDrawer();
      }
    }
  };

  public final int getDefaultAvatarImageSize() {
    // Tablets use a separate dimension. The result is in pixels for the current display density.
    int avatarId = TabletUtil.isTablet() ? R.dimen.drawer_avatar_dim_tablet : R.dimen.drawer_avatar_dim;
    return mActivity.getResources().getDimensionPixelSize(avatarId);
  }

  @Override
  public void addSyncIntentFilter(@NonNull IntentFilter filter) {
    filter.addAction("com.obnevio.everconnection.action.CHUNK_DONE");
    filter.addAction("com.obnevio.everconnection.action.ACTION_EMPTY_TRASH");
    filter.addAction("com.obnevio.everconnection.action.ACTION_MARKET_ENABLED");
    filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED");
    filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_UPDATED");
    filter.addAction("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
    filter.addAction("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
    filter.addAction("com.obnevio.everconnection.action.USER_SYNC");
  }

  public ItemAdapter buildAdapter() {
    return new ItemAdapter();
  }

  /**
   * Both listeners are removed together because they are registered for the same monitored
   * account. This is a no-op when no account is monitored, and it leaves mAccountBeingMonitored
   * set.
   */
  public final void cleanupMonitoredAccount() {
    if (mAccountBeingMonitored != null) {
      Preferences.getPreferences(mActivity).unregisterOnSharedPreferenceChangeListener(mNavigationPreferenceListener);
      mAccountBeingMonitored.info().unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
    }
  }

  public void closeDrawer() {
    mDrawerLayout.closeDrawer(mDrawerHolder);
  }

  public void closeDrawerAfterAccountAnimation() {
    mDrawerLayout.closeDrawer(mDrawerHolder);
  }

  /**
   * Inserts the promotion group at most once. It does nothing while the group list is unbuilt, and
   * nothing when getPromotionInfo returns null. The insert position assumes mGroupList is kept in
   * HomeDrawerItemTypes ordinal order. For example, groups with ordinals 0, 1 and 4 and a
   * PROMOTION ordinal of 3 give position 2.
   */
  public final void ensurePromotionMenuAdded() {
    if (mGroupList == null) {
      return;
    }
    GroupItem promotionItem = null;
    // count the groups ordered before the promotion entry to find its insert position
    int insertPosition = 0;
    for (GroupItem groupItem : mGroupList) {
      if (groupItem.id == HomeDrawerItemTypes.PROMOTION) {
        promotionItem = groupItem;
      }
      if (groupItem.id.ordinal() < HomeDrawerItemTypes.PROMOTION.ordinal()) {
        insertPosition++;
      }
    }
    if (promotionItem == null) {
      promotionItem = getPromotionInfo();
    }
    // When the promotion group was found in the list, contains is true, so an existing entry is
    // never added twice.
    if (promotionItem != null && !mGroupList.contains(promotionItem)) {
      mGroupList.add(insertPosition, promotionItem);
    }
  }

  /**
   * Returns the first group of the given type. It returns null both when the list is unbuilt and
   * when no group matches.
   */
  public final GroupItem findGroupItem(HomeDrawerItemTypes type) {
    if (mGroupList == null) {
      return null;
    }
    for (GroupItem groupItem : mGroupList) {
      if (groupItem.id == type) {
        return groupItem;
      }
    }
    return null;
  }

  @DrawableRes
  public final int getChildIconResFromType(@Nullable ShortcutType type) {
    if (type == null) {
      return 0;
    }
    switch (type) {
      case NOTEBOOK:
        return R.drawable.vd_and_nav_notebook_mini;
      case NOTE:
        return R.drawable.vd_and_nav_notes_mini;
      case TAG:
        return R.drawable.vd_and_nav_tags_mini;
      case STACK:
        return R.drawable.vd_and_nav_stacks_mini;
      case SAVED_SEARCH:
        return R.drawable.vd_and_nav_search;
      case TRASH:
      case BUSINESS_TRASH:
        return R.drawable.vd_and_nav_trash;
      default:
        return 0;
    }
  }

  /**
   * Unlike getAllNotesIntent, this also updates the selected drawer item and redraws the list.
   * Calling it only to build an intent still changes the drawer's selection.
   */
  public final Intent getMyNotesIntent() {
    Intent intent = new Intent();
    // With CLEAR_TOP, an existing instance of the main activity is brought forward and the
    // activities above it are finished, so no second copy is stacked.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("FRAGMENT_ID", 2100);
    intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
    intent.putExtra("FILTER_BY", 18);
    Global.accountManager().putAccount(intent, this.getAccount());
    setSelectedListItem(intent);
    notifyItemAdapterDataSetChanged();
    return intent;
  }

  public final Intent getAllNotesIntent() {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("FRAGMENT_ID", 2100);
    intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
    intent.putExtra("FILTER_BY", 8);
    return intent;
  }

  public final AppAccount getNextAccount() {
    return Global.accountManager().getNextAccount(getAccount());
  }

  /**
   * Returns a fresh group each call, and only for a China profile whose marketing entry is set to
   * show. Otherwise it returns null, so callers must handle a missing promotion.
   */
  public GroupItem getPromotionInfo() {
    if (getAccount().info().isChinaProfile() && MarketingPromotionEntry.getInstance().getIsShow()) {
      GroupItem item = new GroupItem();
      item.id = HomeDrawerItemTypes.PROMOTION;
      item.hasCount = false;
      item.title = mActivity.getString(R.string.promotions);
      item.iconRes = R.drawable.vd_and_nav_promotions;
      item.isExpanded = false;
      item.isExploreItem = false;
      return item;
    }
    return null;
  }

  public final String darkThemeMenuTitle()
  {
    return mActivity.getResources().getString(R.string.dark_mode);
  }

  public final String editorMenuTitle() {
    // Caches the currently selected editor in mSelectedEditor as a side effect. The title uses the
    // editor's string form.
    mSelectedEditor = Components.INSTANCE.find(mActivity, AppComponent.class).editorManager().selectedEditor();
    return "Editor: " + mSelectedEditor;
  }

  public final void askUserToSignInToBizSSO() {
    Intent intent = new Intent();
    intent.putExtra("MESSAGE_TYPE", 6);

    intent.setClass(mActivity, StandardDialogActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The outcome returns through activity results under REQUEST_CODE_SSO.
    startActivityForResult(intent, REQUEST_CODE_SSO);
  }

  @Override
  public Dialog buildDialog(final int id) {

    switch (id) {

      case 3527:
      case 3528: {
        // 3527 and 3528 share one spotlight layout and differ only in tutorial step and button
        // label. The step can be null if it was not loaded, so clicks check it before marking
        // completion.
        final Tutorial.StepImpl step = mLoadedTutorialSteps.get(id == 3527 ?
          Tutorial.StepRef.ACCESS_ANYWHERE : Tutorial.StepRef.CHECKLIST_STEP_4_SUCCESS_DIALOG);
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this, step);
        dialog.setLayoutPrefs(SpotlightDialog.LayoutPrefs.generateDialogCenterCenterPrefs());

        final int labelStringRes = id == 3527 ? R.string.great
          : R.string.checklist_tutorial_complete_button_txt;

        SpotlightDialog
          .DialogClickHandler handler = new SpotlightDialog.DialogClickHandler() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            mActivity.betterRemoveDialog(id);
            if (step != null) {
              step.markComplete();
            }
          }
        };

        dialog.setActionBtnLabel(labelStringRes);
        // Not cancelable, so the button is the only way out, and the click is what marks the step
        // complete.
        dialog.setCancelable(false);
        dialog.setTitleCheckmarkVisibile(true);
        dialog.setMiddleImage(mActivity.getResources()
          .getDrawable(R.drawable.desktop_sync));
        dialog.setButtonClickHandler(handler);

        return dialog;
      }

      case 3526: {
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this, mLoadedTutorialSteps.get(Tutorial.StepRef.DOCUMENT_SAVED));
        SpotlightDialog.DialogClickHandler handler = new SpotlightDialog.DialogClickHandler() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            mActivity.betterRemoveDialog(3526);
            // The step is looked up again at click time rather than captured when the dialog is
            // built.
            Tutorial.StepImpl step = mLoadedTutorialSteps.get(Tutorial.StepRef.DOCUMENT_SAVED);
            if (step != null) {
              step.markComplete();
            }
          }
        };

        dialog.setLayoutPrefs(SpotlightDialog.LayoutPrefs.generateDialogCenterCenterPrefs());
        dialog.setActionBtnLabel(R.string.tutorial_document_saved_btn);
        dialog.setCancelable(false);
        dialog.setTitleCheckmarkVisibile(true);
        dialog.setButtonClickHandler(handler);

        return dialog;
      }
      default:
        break;

    }

    // Ids not handled here fall through to the base fragment's dialogs.
    return super.buildDialog(id);
  }

}
