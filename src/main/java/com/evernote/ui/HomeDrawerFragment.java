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
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.BaseExpandableListAdapter;
import com.evernote.Evernote;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.ShortcutsHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import java.util.ArrayList;
import android.view.ViewGroup;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.obnevio.rxbus.RxBus;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import android.preference.PreferenceActivity;
import androidx.core.view.GravityCompat;
import com.evernote.Pref;
import com.evernote.android.ce.EditorManager;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.collect.image.ImageChangeEvent;
import com.evernote.android.rx.Transformers;
import com.evernote.client.SyncService;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.messages.ExploreEvernoteActivity;
import com.evernote.messages.TestCardsActivity;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.KeyboardUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.evernote.android.collect.app.UserNotEligibleReason;
import com.evernote.config.ConfigurationManager;
import com.evernote.sharing.profile.ProfileSharingUtil;
import com.evernote.ui.cooperation.CooperationSpaceListFragment;
import com.evernote.util.ChinaUtils;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.websocket.db.WebSocketTableUtil;
import android.view.SoundEffectConstants;
import android.view.Window;
import android.widget.Toast;
import com.evernote.api.PromotionsAPI;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.util.LogUtil;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;
import com.evernote.client.gtm.tests.UpgradeInTopDrawerTest;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.animation.AnimationUtil;
import com.evernote.ui.animation.BaseAnimatorListener;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import io.reactivex.MaybeObserver;
import android.graphics.drawable.Drawable;
import android.view.ViewStub;
import android.widget.LinearLayout;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.net.URL;

/**
 * Navigation drawer backed by an expandable list of group items and their children.
 */

public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHandler, ExpandableListView.OnGroupClickListener {

  public static final Logger LOGGER = Logger.getLogger(HomeDrawerFragment.class);

  public static final boolean DEBUG = false;

  /**
   * Key of the default-preferences flag that onCreateView reads and writes as a literal with the
   * same text; once it is true, the one-time tap-target prompt on the header avatar is no longer
   * registered.
   */
  public static final String PREF_KEY_IS_EVERHUB_GUIDE_SHOWED = "is_everhub_guide_showed";

  /**
   * Same text as the "IS_SHORTCUT" extra read in setSelectedListItem: when it is true on a
   * note-list intent filtered by tag, notebook, query or stack, the shortcuts group is highlighted
   * instead of notebooks or tags.
   */
  public static final String EXTRA_IS_SHORTCUT = "IS_SHORTCUT";

  /**
   * Equal to the throttle window passed to mScheduler in onCreate, where the value is written as
   * the literal 500L.
   */
  public static final int REFRESH_INTERVAL = 500;
  /**
   * Request codes for startActivityForResult: onActivityResult re-checks business access for the
   * SSO code, while the pick and add codes both activate and reload the returned account.
   */
  public static final int REQUEST_CODE_SSO = 1;
  public static final int REQUEST_CODE_PICK_ACCOUNT = 2;
  public static final int REQUEST_CODE_ADD_ACCOUNT = 3;
  /**
   * Message.what value queued on mScheduler; doWork acts only on messages with this code, and any
   * number of them within one throttle window lead to a single init.
   */
  public static final int MSG_REFRESH = 5;

  /**
   * Matches the 200 ms duration the expanded-switcher ValueAnimator sets as a literal in
   * AccountGroupViewHolder.
   */
  public static final long CARAT_ROTATION_INTERVAL = 200L;

  /**
   * Matches the 500 ms that setDurationAndInterpolator applies, as a literal, to every
   * account-switch view animation.
   */
  public static final long CONTEXT_SWITCH_ANIM_DURATION = 500L;
  /**
   * Shared easing curve that setDurationAndInterpolator applies to each view animation of the
   * account switch, so moving avatars, fading badges and cross-fading names all follow one curve.
   */
  public static final BezierCurveInterpolator CONTEXT_SWITCH_ANIM_INTERPOLATOR = new BezierCurveInterpolator(0f, 0.10f, 0.35f, 0.93f);

  /**
   * Same text that getGAName and getFragmentName return as literals.
   */
  public static final String GA_NAME = "HomeDrawerFragment";

  // ///////////////////////////////////////
  // Fragment instance state preference keys

  public static final String SI_SELECTED_CHILD_ITEM_KEY = "SI_SELECTED_CHILD_ITEM_KEY";
  /**
   * Bundle keys written in onSaveInstanceState and read back in onCreateView; both places use
   * literals with the same text, so a key renamed here must be renamed there too.
   */
  public static final String SI_SELECTED_LIST_ITEM_POSITION = "SI_SELECTED_LIST_ITEM_POSITION";
  public static final String SI_IS_SHOWING_EXPANDED_ACCOUNT_SWITCHER = "SI_IS_SHOWING_EXPANDED_ACCOUNT_SWITCHER";
  public static final String SI_QUICK_NOTE_NOTEBOOK = "SI_QUICK_NOTE_NOTEBOOK";
  /**
   * Extra read for notebook-list intents in setSelectedListItem: a non-empty value selects the
   * shortcuts group and the child whose key equals it, instead of the notebooks group.
   */
  public static final String SHORTCUT_CHILD_SELECTED_KEY = "SHORTCUT_CHILD_SELECTED_KEY";
  public static final String SI_QUICK_NOTE_NOTEBOOK_IS_LINKED = "SI_QUICK_NOTE_NOTEBOOK_IS_LINKED";
  /**
   * Set in onCreateView; the adapter uses it to inflate every group and child row.
   */
  public LayoutInflater mInflater;
  /**
   * Both the holder and mDrawerLayout are taken from the host only when it is a
   * DrawerAbstractActivity; otherwise they stay null, and the open-state checks return false for
   * that case.
   */
  public FrameLayout mDrawerHolder;
  public View mRoot;
  public DrawerLayout mDrawerLayout;
  /**
   * The expandable list that shows mGroupList; registered for context menus and wired to the group
   * and child click handlers.
   */
  public ExpandableListView mListView;
  /**
   * Created lazily on the main thread by the runnable init posts; reinitActivityForAccount nulls
   * it so the next init builds and attaches a fresh adapter rather than only notifying the old
   * one.
   */
  public ItemAdapter mItemAdapter;

    /**
     * True while the header's account-switch animation runs; fillAccountGroupView then leaves the
     * header untouched, and the sub-avatar and switcher taps are ignored until the post-animation
     * runnable clears it.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public boolean mAccountGroupIsAnimating;

  /**
   * When false, onGroupClick adds FLAG_ACTIVITY_NO_ANIMATION to the target intent and calls
   * overridePendingTransition(0, 0) after handing it off.
   */
  public boolean mActivityTransitionEnabled = true;

    // Forces the cached user name/avatar to be rebuilt on the next adapter refresh
    public boolean mForceToInvalidateAvatarCache;

  /**
   * Replaced as a whole on the main thread after each background build; it is null before the
   * first build finishes or when populateGroupList threw, and getGroupCount then reports zero
   * rows.
   */
  public List<GroupItem> mGroupList;
  /**
   * The work-chat row whose badgeValue the unread-count callback updates; set by
   * updateUnreadMessagesCount and read when that asynchronous result arrives.
   */
  public GroupItem mMyMessageGroupItem;
  /**
   * Set in populateGroupList only when the account can access business, and not cleared otherwise;
   * fillAccountSwitcherView shows it on the switcher row in personal context.
   */
  public String mUserBusinessName;
  /**
   * Throttler that collapses refresh requests; created in onCreate, destroyed and nulled in
   * onDestroy, so refreshDrawer does nothing outside that span.
   */
  public EvernoteThrottler<Message> mScheduler;
  /**
   * Last result of shouldShowWorkChat; onResume compares it with a fresh result and rebuilds the
   * list only when it changed.
   */
  public boolean mShowWorkChat;

  /**
   * Holds subscriptions made in onStart; onStop disposes it and sets it to null, and the next
   * onStart creates a new one.
   */
  public CompositeDisposable mOnStartDisposable;

  public int mFirstItemTopMargin;
  /**
   * Captured by getGroupView from the most recently bound row whose isOfficialReminder is set.
   */
  public View mOfficialReminderView;
  /**
   * Optional hook consulted first in onGroupClick; a true return consumes the click before any
   * built-in navigation.
   */
  public OnDrawerItemSelected mOnDrawerItemSelected;
  public boolean mQuickNoteNbIsLinked;
  public String mQuickNoteNotebookGuid;
  /**
   * Cached by editorMenuTitle during a build; onResume compares it with the EditorManager's
   * current editor and rebuilds the drawer when they differ.
   */
  public Editor mSelectedEditor;

    /**
     * Drives shouldHideGroupView: while true, only the header, account settings, add-account and
     * switcher rows render and the rest become empty views; restored from the saved state.
     */
    public boolean mShowingExpandedAccountSwitcher = false;
  public EvernoteSimpleStatusBar mStatusBar;
  /**
   * Pixel size for avatar loads, recomputed at the start of each init from
   * getDefaultAvatarImageSize.
   */
  public int mUserAvatarDefaultSize;

  /**
   * Host hook: onGroupClick passes the clicked group type's ordinal, and a true return closes the
   * drawer and skips the built-in handling for that row.
   */
  public interface OnDrawerItemSelected {
    public boolean onItemSelected(int position);

  }
//暂时只有一个工作消息的选项,workChat 消息数更新

    public boolean mIsMarketInfoSuc;

  public static HomeDrawerFragment newInstance() {
    return new HomeDrawerFragment();
  }

  /**
   * Top-level drawer row; inherits every display field from ChildItem and adds an optional
   * children list, which only getShortcutItem fills.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public class GroupItem extends ChildItem {
        // A list of additional children
        public List<ChildItem> children;

    public GroupItem() {
      super();
    }

    /**
     * Null-safe child count: groups built without children report 0, which getChildrenCount and
     * openAndScrollTo both rely on.
     */
    public int getChildenCount() {
      return children == null ? 0 : children.size();
    }
  }

  /**
   * Local broadcast receivers registered in registerListeners and removed in unregisterListeners;
   * this one and the service-level one below only schedule a throttled rebuild through
   * drawerRefresh.
   */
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

  /**
   * On an auth-error broadcast, AuthenticationUtil decides whether the sign-in screen must be
   * launched; when it does, the host activity is finished, and any exception is logged instead of
   * leaving onReceive.
   */
  public BroadcastReceiver mAuthErrorBroadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      LOGGER.debug("mAuthErrorBroadcastReceiver/onReceive - called");
      try {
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
   * Logs the caller tag and schedules a throttled refresh; an exception from scheduling is logged
   * under the same tag so it never leaves the receiver that called it.
   */
  public final void drawerRefresh(@NonNull String name) {
    LOGGER.debug(name + " - called");
    try {
      refreshDrawer();
    } catch (Exception e) {
      LOGGER.error(name + " - exception thrown: ", e);
    }
  }

  /**
   * The account whose info preferences currently carry mPreferenceListener;
   * cleanupMonitoredAccount detaches both listeners through it.
   */
  public AppAccount mAccountBeingMonitored;
  /**
   * Snapshot of the login-override test preference taken in populateGroupList; onResume rebuilds
   * when the live value no longer matches.
   */
  public boolean mLastOverrideLoginTestOption = false;
  /**
   * Resolved from the app component in onCreate, before super.onCreate runs, and used by
   * populateGroupList for feature gates.
   */
  public FeatureUtil mFeatureUtil;
    /**
     * Null until the first build stores the device-management check; onResume treats null, or a
     * value different from a fresh check, as a reason to refresh.
     */
    public Boolean mShouldShowManageConnectedDevices = null;

    /**
     * The enum of the highlighted group; saved by ordinal and restored through getEnumType, which
     * maps an out-of-range value to UNKNOWN.
     */
    public HomeDrawerItemTypes mSelectedListItemPosition = HomeDrawerItemTypes.UNKNOWN;
  /**
   * Key of the highlighted child, matched against ChildItem.key; null means only the group itself
   * is highlighted.
   */
  public String mSelectedChildItemKey = null;

  /**
   * Registered on the app-wide preferences by monitorAccount; only the explore and hide-premium
   * keys trigger a rebuild, and changes arriving while detached are ignored.
   */
  public SharedPreferences.OnSharedPreferenceChangeListener mNavigationPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      if (!isAttachedToActivity()) {
        return;
      }
      if ("show_explore_evernote".equals(key) || "HIDE_GO_PREMIUM".equals(key)) {
        refreshDrawer();
      }
    }
  };

  /**
   * Registered on the monitored account's info preferences; these counts and flags decide whether
   * rows such as tags, shortcuts, trash or the work-chat entry appear, so a change schedules a
   * rebuild.
   */
  public SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      if (!isAttachedToActivity()) {
        return;
      }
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

  /**
   * Chooses the tablet or phone avatar dimension and converts it to pixels; it needs mActivity, so
   * init must run while attached.
   */
  public final int getDefaultAvatarImageSize() {
    int avatarId = TabletUtil.isTablet() ? R.dimen.drawer_avatar_dim_tablet : R.dimen.drawer_avatar_dim;
    return mActivity.getResources().getDimensionPixelSize(avatarId);
  }

  /**
   * Adds the sync actions that handleSyncEvent reacts to with a refresh, a reinit or an avatar
   * reload.
   */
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

  /**
   * Overridable factory; init calls it only when no adapter exists yet.
   */
  public ItemAdapter buildAdapter() {
    return new ItemAdapter();
  }

  /**
   * Does nothing before the first monitorAccount; afterwards it unregisters the app-wide listener
   * and the listener on the monitored account, leaving the field set.
   */
  public final void cleanupMonitoredAccount() {
    if (mAccountBeingMonitored != null) {
      Preferences.getPreferences(mActivity).unregisterOnSharedPreferenceChangeListener(mNavigationPreferenceListener);
      mAccountBeingMonitored.info().unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
    }
  }

  /**
   * Requires mDrawerLayout and mDrawerHolder, which are set only for a DrawerAbstractActivity
   * host.
   */
  public void closeDrawer() {
    mDrawerLayout.closeDrawer(mDrawerHolder);
  }

  public void closeDrawerAfterAccountAnimation() {
    mDrawerLayout.closeDrawer(mDrawerHolder);
  }

  /**
   * Adds the promotion row, if one is due, at the slot given by enum order: insertPosition counts
   * groups whose type ordinal is below PROMOTION's (16). Example: for ACCOUNT_HEADER, NOTES,
   * NOTEBOOKS, SHARING, TRASH, SETTINGS the ordinals 0, 2, 3, 5, 13 are lower, so insertPosition
   * is 5 and the row lands between TRASH and SETTINGS.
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
    // An existing promotion row is reused; otherwise getPromotionInfo decides whether one is due
    // and may return null.
    if (promotionItem == null) {
      promotionItem = getPromotionInfo();
    }
    // The contains check keeps a reused row from being added twice.
    if (promotionItem != null && !mGroupList.contains(promotionItem)) {
      mGroupList.add(insertPosition, promotionItem);
    }
  }

  /**
   * Linear scan returning the first group of the given type, or null when no list has been built
   * or the type is absent.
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

  /**
   * Returns 0 for a null or unlisted type; fillShortcutsChildView turns 0 into an invisible icon
   * that still keeps its space.
   */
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
   * Besides building the intent, marks MY_NOTES as selected (the FILTER_BY_ALL_USER_NOTES value
   * maps back to it) and refreshes the adapter, so callers need not do either.
   */
  public final Intent getMyNotesIntent() {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("FRAGMENT_ID", FragmentIDs.NOTE_LIST);
    intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
    intent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_ALL_USER_NOTES);
    Global.accountManager().putAccount(intent, this.getAccount());
    setSelectedListItem(intent);
    notifyItemAdapterDataSetChanged();
    return intent;
  }

  /**
   * Unlike getMyNotesIntent it carries no account and changes no selection; callers such as
   * updateAllNotesIntent add both.
   */
  public final Intent getAllNotesIntent() {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("FRAGMENT_ID", FragmentIDs.NOTE_LIST);
    intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
    intent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_CURRENT_ALL_NOTES);
    return intent;
  }

  public final AppAccount getNextAccount() {
    return Global.accountManager().getNextAccount(getAccount());
  }

  /**
   * Returns a promotion row only when the account's China-profile flag and the promotion entry's
   * show flag are both set, otherwise null; ensurePromotionMenuAdded inserts it.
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

  /**
   * Side effect: caches the editor in mSelectedEditor, which onResume later compares with the
   * current selection.
   */
  public final String editorMenuTitle() {
    mSelectedEditor = Components.INSTANCE.find(mActivity, AppComponent.class).editorManager().selectedEditor();
    return "Editor: " + mSelectedEditor;
  }

  /**
   * Opens StandardDialogActivity with MESSAGE_TYPE 6 for a result; onActivityResult then switches
   * context under REQUEST_CODE_SSO only if business access became available.
   */
  public final void askUserToSignInToBizSSO() {
    Intent intent = new Intent();
    intent.putExtra("MESSAGE_TYPE", 6);

    intent.setClass(mActivity, StandardDialogActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivityForResult(intent, REQUEST_CODE_SSO);
  }

  /**
   * Builds the tutorial dialogs this fragment owns; the access-anywhere and checklist ids share
   * one builder that differs only in step reference and button label, and any other id goes to the
   * superclass.
   */
  @Override
  public Dialog buildDialog(final int id) {

    switch (id) {

      case FragmentIDs.FragmentDialogs.HOME_DRAWER_ACCESS_ANYWHERE:
      case FragmentIDs.FragmentDialogs.HOME_DRAWER_CHECKLIST_COMPLETE: {
        // The step comes from the tutorial cache and may be null, so the click handler checks
        // before marking it complete.
        final Tutorial.StepImpl step = mLoadedTutorialSteps.get(id == FragmentIDs.FragmentDialogs.HOME_DRAWER_ACCESS_ANYWHERE ?
          Tutorial.StepRef.ACCESS_ANYWHERE : Tutorial.StepRef.CHECKLIST_STEP_4_SUCCESS_DIALOG);
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this, step);
        dialog.setLayoutPrefs(SpotlightDialog.LayoutPrefs.generateDialogCenterCenterPrefs());

        final int labelStringRes = id == FragmentIDs.FragmentDialogs.HOME_DRAWER_ACCESS_ANYWHERE ? R.string.great
          : R.string.checklist_tutorial_complete_button_txt;

        SpotlightDialog
          .DialogClickHandler handler = new SpotlightDialog.DialogClickHandler() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // The button removes the dialog first and then completes the step, which also drops
            // the step from mLoadedTutorialSteps.
            mActivity.betterRemoveDialog(id);
            if (step != null) {
              step.markComplete();
            }
          }
        };

        dialog.setActionBtnLabel(labelStringRes);
        // Not cancelable, so the button is the way out and the step gets completed on dismissal.
        dialog.setCancelable(false);
        dialog.setTitleCheckmarkVisibile(true);
        dialog.setMiddleImage(mActivity.getResources()
          .getDrawable(R.drawable.desktop_sync));
        dialog.setButtonClickHandler(handler);

        return dialog;
      }

      // The step is looked up again inside the click handler rather than captured, so a step
      // removed from the cache in between is simply skipped.
      case FragmentIDs.FragmentDialogs.HOME_DRAWER_DOCUMENT_SAVED: {
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this, mLoadedTutorialSteps.get(Tutorial.StepRef.DOCUMENT_SAVED));
        SpotlightDialog.DialogClickHandler handler = new SpotlightDialog.DialogClickHandler() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            mActivity.betterRemoveDialog(FragmentIDs.FragmentDialogs.HOME_DRAWER_DOCUMENT_SAVED);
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

    return super.buildDialog(id);
  }

    //child item for shortcuts
    public class ShortcutChildItem extends ChildItem {
        /**
         * A value above 0 marks a business notebook; it feeds the business flag of share intents
         * and selects the shared-status query in getShortcutItem.
         */
        public int businessId;
        public boolean isLinked;
        public boolean isPublished;
        public boolean isShared;
        public String linkedNotebookOriginalGuid;
        /**
         * Restriction bits decoded by LinkedNotebookRestrictionsUtil in onCreateContextMenu to
         * disable note sharing or notebook sharing for linked items.
         */
        public int nb_restrictions;
        public int note_restrictions;
        public String notebookGuid;
        public String query;
        /**
         * May be null; the child click handler then shows the access-revoked toast instead of
         * navigating.
         */
        public Intent showIntent;
        @Nullable
        public SyncMode syncMode;

        @Nullable
        public ShortcutType type;
        /**
         * Read by onCreateContextMenu: 0 makes the share entry visible but disabled, and a
         * negative value hides it.
         */
        public int usn;

        /**
         * Private, so only this fragment builds shortcut children, which getShortcutItem does.
         */
        private ShortcutChildItem() {
            super();
        }
    }

    /**
     * Falls back to a dots placeholder when no display name exists. For a valid email of the form
     * name@domain only the part before @ is kept; start > 0 leaves a value beginning with @
     * unchanged.
     */
    public final String getUserName(@NonNull AppAccount account) {
        String userName = account.info().getDisplayUsername();
        if (TextUtils.isEmpty(userName)) {
            userName = Evernote.getEvernoteApplicationContext().getString(R.string.dots);
        }

        if (TextUtil.isValidEmail(userName)) {
            final int start = userName.indexOf("@");
            if (start > 0) {
                userName = userName.substring(0, start);
            }
        }

        return userName;
    }


    /**
     * Ignores events while detached or for another account; intents carrying no account are
     * handled. The checks below are independent, so one action can trigger several reactions
     * before the superclass gets the intent.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (!isAttachedToActivity()) {
            return false;
        }

        AppAccount account = Global.accountManager().getAccount(intent);
        if (account != null && !account.equals(getAccount())) {
            LOGGER.info("don't handle sync event for a different account");
            return false;
        }

        String action = intent.getAction();

        if ("com.obnevio.everconnection.action.CHUNK_DONE".equals(action) ||
                "com.obnevio.everconnection.action.ACTION_EMPTY_TRASH".equals(action) ||
                "com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED".equals(action) ||
                "com.obnevio.everconnection.action.NOTEBOOK_UPDATED".equals(action) ||
                "com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action) ||
                "com.obnevio.everconnection.action.SHORTCUTS_UPDATED".equals(action)) {
            LOGGER.debug("handleSyncEvent()");
            refreshDrawer();
        }

        if ("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE".equals(action)
                || "com.obnevio.everconnection.action.THREAD_STATE_UPDATED".equals(action)) {
            // A null argument makes updateUnreadMessagesCount look up the current work-chat row
            // itself.
            updateUnreadMessagesCount(null);
        }

        // Rebuilds directly through init, bypassing the throttler, so promotion data is fetched
        // again at once.
        if ("com.obnevio.everconnection.action.ACTION_MARKET_ENABLED".equals(action)) {
            init(false);
        }

        if ("com.obnevio.everconnection.action.USER_SYNC".equals(action)) {
            refreshForAvatarUrlChange();
        }

        return super.handleSyncEvent(context, intent);
    }

    /**
     * @see #init(boolean)
     */
    public void init() {
        init(false);
    }

    /**
     * Get shortcut group item from DB
     */
    public final GroupItem getShortcutItem() {

        // The helper is opened for business (1) or personal (0) context; once constructed, clean
        // runs in finally on every exit, including the early null returns and the catch path, all
        // of which leave the group out of the drawer.
        final Context context = Evernote.getEvernoteApplicationContext();
        GroupItem groupItem = null;
        ShortcutsHelper helper = null;

        try {

            if (getAccount().info().getNumberOfShortcuts() <= 0) {
                //just to be safe, check if the shortcut count is zero, return null,
                // so the shortcut group does not show up in the drawer
                return null;
            }

            groupItem = new GroupItem();

            groupItem.id = HomeDrawerItemTypes.SHORTCUTS;
            groupItem.hasCount = false;
            groupItem.title = context.getString(R.string.shortcuts);
            groupItem.iconRes = R.drawable.vd_and_nav_shortcuts;
            // Expansion mirrors the per-account collapsed flag that the SHORTCUTS click toggles
            // and saves.
            groupItem.isExpanded = !getAccount().info().isShortcutsCollapsed();

            // helper.groupBy returns one entry per displayed shortcut; each accessor below reads
            // the helper's row at that entry's offset.
            helper = new ShortcutsHelper(getAccount(), isBusinessContext() ? 1 : 0);
            if (!helper.createList()) {
                LOGGER.error("createEntityHelper()::Some problem in DB creation");
                return null;
            }

            //handle grouping
            List<ShortcutsHelper.ShortcutItem> shortcuts = helper.groupBy();

            if (shortcuts == null || shortcuts.isEmpty()) {
                return null;
            }

            groupItem.children = new ArrayList<>(shortcuts.size());
            ShortcutChildItem childItem;

            for (ShortcutsHelper.ShortcutItem shortcutItem : shortcuts) {
                childItem = new ShortcutChildItem();

                // A null show intent is kept as is; the child click handler turns it into an
                // access-revoked toast.
                childItem.showIntent = helper.getShowIntent(shortcutItem.offset);
                childItem.guid = helper.getIdentifier(shortcutItem.offset);
                childItem.type = helper.getType(shortcutItem.offset);

                childItem.nb_restrictions = helper.getNotebookRestrictions(shortcutItem.offset);
                childItem.note_restrictions = helper.getNoteRestrictions(shortcutItem.offset);

                childItem.businessId = helper.getBusinessId(shortcutItem.offset);

                childItem.query = helper.getSearchQuery(shortcutItem.offset);

                childItem.iconRes = getChildIconResFromType(childItem.type);
                childItem.usn = helper.getUSN(shortcutItem.offset);

                childItem.linkedNotebookOriginalGuid = helper.getLinkedNotebookOriginalGuid(shortcutItem.offset);
                childItem.syncMode = helper.getSyncMode(shortcutItem.offset);
                childItem.notebookGuid = helper.getNotebookGuid(shortcutItem.offset);
                // Trash titles come from string resources; others come from the helper, and
                // grouped entries use their identifier.
                if (childItem.type == ShortcutType.TRASH) {
                    childItem.title = mActivity.getString(R.string.trash);
                } else if (childItem.type == ShortcutType.BUSINESS_TRASH) {
                    childItem.title = mActivity.getString(R.string.business_trash);
                } else {
                    if (shortcutItem.children == 0) {
                        childItem.title = helper.getTitle(shortcutItem.offset);
                    } else {
                        //grouped shortcut: use the identifier instead of the title
                        childItem.title = helper.getIdentifier(shortcutItem.offset);
                    }
                }

                // The key is what setSelectedListItem matches: notebook shortcuts use the notebook
                // guid, saved searches their query, and everything else its guid. Example: a
                // notebook-list intent whose SHORTCUT_CHILD_SELECTED_KEY equals a notebook guid
                // highlights that notebook's shortcut.
                childItem.key = childItem.guid;
                if (childItem.type == ShortcutType.NOTEBOOK) {
                    childItem.key = childItem.notebookGuid;
                } else if (childItem.type == ShortcutType.TAG) {
                    childItem.key = childItem.guid;
                } else if (childItem.type == ShortcutType.SAVED_SEARCH) {
                    childItem.key = childItem.query;
                }

                String linkedNBName = helper.getLinkedNotebookName(shortcutItem.offset);

                // Untitled note or tag shortcuts from a linked notebook get a formatted title
                // naming that notebook; if either the format or the name is missing, the title
                // stays empty.
                if (TextUtils.isEmpty(childItem.title)) {
                    String mFormat = null;
                    if (childItem.type == ShortcutType.NOTE) {
                        mFormat = mActivity.getString(R.string.shortcut_to_note_from_linked_nb);
                    } else if (childItem.type == ShortcutType.TAG) {
                        mFormat = mActivity.getString(R.string.shortcut_to_tag_from_linked_nb);
                    }

                    if ((mFormat != null) && (linkedNBName != null)) {
                        childItem.title = String.format(mFormat, linkedNBName);
                    }
                }

                childItem.isLinked = helper.isLinked(shortcutItem.offset);
                // Shared status only matters for notebooks: linked business notebooks query the
                // share count and published flag, linked personal ones count as shared, and own
                // notebooks use the SHARED status.
                if (childItem.type == ShortcutType.NOTEBOOK) {
                    if (childItem.isLinked) {
                        if (childItem.businessId > 0) {
                            childItem.isShared = getAccount().notebooks().getNumberOfSharedNotebooks(childItem.notebookGuid) > 0;
                            childItem.isPublished = getAccount().notebooks().isNotebookPublished(childItem.notebookGuid);
                        } else {
                            childItem.isShared = true;
                        }
                    } else {
                        NotebookUtil.NotebookSharedStatus sharedStatus = getAccount().notebooks().getNotebookSharedStatus(childItem.notebookGuid);
                        childItem.isShared = NotebookUtil.NotebookSharedStatus.SHARED == sharedStatus;
                    }
                }

                groupItem.children.add(childItem);
            }

            // The count is stored but hasCount stays false, so getGroupView does not display it.
            groupItem.count = shortcuts.size();

        } catch (Exception e) {
            LOGGER.error("getShortcutItem():error", e);
            return null;
        } finally {
            if (null != helper) {
                helper.clean();
            }
        }

        return groupItem;
    }

    /**
     * True exactly when the account manager reports no room for another account; the header uses
     * it to show the sub-avatars and the switcher row.
     */
    public final boolean isAccountSwitchingEnabled() {
        return !Global.accountManager().hasRoomToAddAccount();
    }

    /**
     * True when switching is enabled and the next account is a business context whose info lacks
     * business access; sub-avatar and switcher clicks then open the SSO prompt instead of
     * switching.
     */
    public final boolean isBusinessSSONeededToSwitchAccount() {
        return isAccountSwitchingEnabled() && getNextAccount().isBusinessContext() &&
                !getNextAccount().info().canAccessBusiness();
    }

    public final boolean isDrawerLayoutOpen() {
        return mDrawerLayout != null &&
                mDrawerHolder != null &&
                mDrawerLayout.isDrawerOpen(mDrawerHolder);
    }

    /**
     * Same check as isDrawerLayoutOpen; false whenever the host is not a DrawerAbstractActivity,
     * since both views are then null.
     */
    public boolean isInOpenState() {
        return mDrawerLayout != null &&
                mDrawerHolder != null &&
                mDrawerLayout.isDrawerOpen(mDrawerHolder);
    }

    /**
     * MANAGE_DEVICES rows use the layout with an error slot; OtherGroupViewHolder picks the stub
     * layout and isReusable matches recycled views by this same test.
     */
    public boolean isGroupIdWithPotentialErrorState(HomeDrawerItemTypes groupId) {
        return groupId == HomeDrawerItemTypes.MANAGE_DEVICES;
    }

    /**
     * Return true if the current account is in business context.
     */
    public boolean isBusinessContext() {
        return getAccount().isBusinessContext();
    }

    /**
     * Cache-first: a loaded step is returned as is. Steps remove themselves from
     * mLoadedTutorialSteps in markComplete, so the next load builds a fresh one; refs without a
     * case yield null.
     */
    @Override
    public Tutorial.StepImpl loadTutorialStep(final Tutorial.StepRef ref, Bundle extra) {
        Activity activity = this.mActivity;
        if (activity == null) {
            LOGGER.warn("loadTutorialStep mActivity is null!");
            return null;
        }

        // reuse an already loaded step
        Tutorial.StepImpl cachedInstance = mLoadedTutorialSteps.get(ref);
        if (cachedInstance != null) {
            return cachedInstance;
        }

        switch (ref) {
            case DOCUMENT_SAVED:
                cachedInstance = new Tutorial.StepImpl(ref,
                        activity.getString(R.string.tutorial_document_saved_title),
                        activity.getString(R.string.tutorial_document_saved_msg)) {
                    @Override
                    public void markComplete() {
                        super.markComplete();
                        HomeDrawerFragment.this.mLoadedTutorialSteps.remove(ref);
                    }

                    @Override
                    public void setMaskVisibility(final boolean visible) {
                        HomeDrawerFragment.this.setMaskVisibility(visible);
                    }

                    @Override
                    public void show() {
                        // Posting to mHandler lets show return before the dialog is built and
                        // shown on the handler's thread.
                        HomeDrawerFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                GATracker.trackPageView("/onboardingSnapshotSaved");
                                HomeDrawerFragment.this.betterShowDialog(FragmentIDs.FragmentDialogs.HOME_DRAWER_DOCUMENT_SAVED);
                            }
                        });
                    }
                };
                break;

            case ACCESS_ANYWHERE:
            case CHECKLIST_STEP_4_SUCCESS_DIALOG: {
                final String title;
                final String message;
                final int dialogId;
                if (ref == Tutorial.StepRef.ACCESS_ANYWHERE) {
                    title = activity.getString(R.string.tutorial_sync_1_title);
                    message = activity.getString(R.string.tutorial_sync_1_msg);
                    dialogId = 3527;
                } else {
                    title = activity.getString(R.string.checklist_tutorial_complete_title);
                    message = activity.getString(R.string.checklist_tutorial_complete_content);
                    dialogId = 3528;
                }
                // The title, message and dialog id chosen above are captured by the anonymous
                // step, so one class serves both refs.
                cachedInstance = new Tutorial.StepImpl(ref, title, message) {
                    @Override
                    public void markComplete() {
                        super.markComplete();
                        HomeDrawerFragment.this.mLoadedTutorialSteps.remove(ref);
                        // Deleting the saved checklist guid means a later
                        // CHECKLIST_STEP_4_SUCCESS_DIALOG step finds it null in show and completes
                        // itself without a dialog.
                        Preferences.delete("SAVED_TUTORIAL_CHECKLIST_GUID");
                    }

                    @Override
                    public void setMaskVisibility(final boolean visible) {
                        HomeDrawerFragment.this.setMaskVisibility(visible);
                    }

                    @Override
                    public void show() {
                        // skip the checklist dialog when no tutorial checklist note was saved
                        if (ref == Tutorial.StepRef.CHECKLIST_STEP_4_SUCCESS_DIALOG &&
                                Preferences.getStringValue("SAVED_TUTORIAL_CHECKLIST_GUID", null) == null) {
                            markComplete();
                            return;
                        }

                        HomeDrawerFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                GATracker.trackPageView("/onboardingSync");
                                HomeDrawerFragment.this.betterShowDialog(dialogId);
                            }
                        });
                    }
                };
                break;
            }

            default:
                break;
        }

        mLoadedTutorialSteps.put(ref, cachedInstance);

        return cachedInstance;
    }

    /**
     * Detaches the listeners from any previous account first, then attaches them to the given one,
     * so after a switch only the new account's preferences trigger refreshes.
     */
    public final void monitorAccount(@NonNull AppAccount account) {
        // detect changes to the account
        cleanupMonitoredAccount();
        Preferences.getPreferences(mActivity).registerOnSharedPreferenceChangeListener(mNavigationPreferenceListener);
        account.info().registerOnSharedPreferenceChangeListener(mPreferenceListener);
        mAccountBeingMonitored = account;
    }

    /**
     * Null-safe; notifying makes the list rebind every visible row from the current mGroupList.
     */
    public void notifyItemAdapterDataSetChanged() {
        if (mItemAdapter != null && mItemAdapter instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter) mItemAdapter).notifyDataSetChanged();
        }
    }

    /**
     * Order matters: collapse the switcher so rows are not hidden, rebuild for the new account,
     * move the preference listeners, then leave the workspaces screen if the new account lacks
     * that feature.
     */
    @Override
    public void onActiveAccountChanged(@NonNull AppAccount account) {
        LOGGER.debug("onActiveAccountChanged");
        mShowingExpandedAccountSwitcher = false;
        init();
        monitorAccount(account);
        switchToNoteListIfDoesNotSupportWorkspaces(account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Runs whatever the result code; it checks the account state directly and switches
            // context only when business access is available and business is not already active.
            case REQUEST_CODE_SSO: {
                if (getAccount().info().canAccessBusiness() && !getAccount().isBusinessContext()) {
                    switchUserContext();
                }
                break;
            }

            case REQUEST_CODE_PICK_ACCOUNT:
            case REQUEST_CODE_ADD_ACCOUNT: {
                if (resultCode == Activity.RESULT_OK) {
                    AppAccount account = Global.accountManager().getAccount(data);
                    // The active user changes only when the returned account differs, but the
                    // drawer is reinitialized and avatars reloaded in both cases.
                    if (Global.accountManager().hasDifferentAccount(data, getAccount())) {
                        Global.accountManager().setActiveUser(account);
                    }
                    reinitActivityForAccount(account);
                    refreshForAvatarUrlChange();
                }

                break;
            }
        }
    }

    /**
     * Handles context actions on shortcut children; other groups and non-expandable menu info go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
            ExpandableListView.ExpandableListContextMenuInfo contextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            int groupPosition = ExpandableListView.getPackedPositionGroup(contextMenuInfo.packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(contextMenuInfo.packedPosition);
            GroupItem groupItem = mGroupList.get(groupPosition);
            if (groupItem.id != HomeDrawerItemTypes.SHORTCUTS) {
                return super.onContextItemSelected(item);
            }

            ShortcutChildItem childItem;
            // Every child of the shortcuts group is built as a ShortcutChildItem in
            // getShortcutItem, so this cast holds for that group.
            childItem = (ShortcutChildItem) groupItem.children.get(childPosition);
            switch (item.getItemId()) {
                case R.id.share:
                    // The action is consumed even when the type does not match; sharing is offered
                    // for note shortcuts only.
                    if (childItem.type == ShortcutType.NOTE) {
                        GATracker.trackEvent("internal_android_context",
                                "HomeDrawerFragment",
                                "share", 0L);
                        boolean isLinked = childItem.isLinked;
                        // The notebook guid is passed only for linked notes; own notes are shared
                        // with a null guid.
                        String notebookGuid = isLinked ?
                                childItem.notebookGuid : null;
                        Intent composerIntent = MessageComposerIntent.generateShareIntent(mActivity,
                                3525,
                                childItem.guid,
                                childItem.title,
                                notebookGuid,
                                isLinked,
                                childItem.businessId > 0);
                        mActivity.startActivity(composerIntent);
                    }
                    return true;
                case R.id.share_nb:
                case R.id.configure_sharing:
                    if (childItem.type == ShortcutType.NOTEBOOK) {
                        GATracker.trackEvent("notebook",
                                item.getItemId() == R.id.share_nb ? "share_notebook" : "modify_sharing",
                                "shortcuts_list_overflow", 0L);
                        // Opens a new message thread carrying the notebook as attachment; both the
                        // share and configure entries lead here and differ only in the tracked
                        // event label.
                        MessageComposerIntent intent = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                                .setIsNewThread(true)
                                .setAttachmentType(MessageAttachmentType.NOTEBOOK.getValue())
                                .setAttachmentTitle(childItem.title)
                                .setNotebookGuid(childItem.notebookGuid)
                                .setIsLinked(childItem.isLinked)
                                .setIsBusiness(childItem.businessId > 0)
                                .setFragmentId(3525)
                                .build();
                        mActivity.startActivity(intent);
                    }
                    return true;
                case R.id.remove_shortcut:
                    /*
                     * Shortcuts to items in linked notebooks (other than notebooks
                     * and stacks) are removed through the linked notebook's
                     * original guid.
                     */
                    String linkedNotebookUsnOrGuid = null;
                    // Shortcuts to linked items other than notebooks and stacks are deleted
                    // through the linked notebook's original guid; everything else passes null.
                    if (childItem.type != ShortcutType.NOTEBOOK && childItem.type != ShortcutType.STACK &&
                            childItem.isLinked) {
                        linkedNotebookUsnOrGuid = childItem.linkedNotebookOriginalGuid;
                    }
                    GATracker.trackEvent("internal_android_option",
                            "HomeDrawerFragment",
                            "removeShortcut" + childItem.type, 0L);
                    // The progress bar stays on until the deletion task reports completion; the
                    // completion listener hides it and queues a throttled rebuild.
                    setProgressBarVisibility(true);
                    new ShortcutDeletionTask(mActivity.getApplicationContext(),
                            getAccount(),
                            childItem.type,
                            childItem.guid,
                            linkedNotebookUsnOrGuid,
                            false, new ShortcutUtils.ShortcutModifiedListener() {
                        @Override
                        public void shortcutModificationComplete() {
                            HomeDrawerFragment.this.setProgressBarVisibility(false);
                            // kick off a refresh to DB data
                            if (mScheduler != null) {
                                mScheduler.schedule(HomeDrawerFragment.this.mHandler.obtainMessage(MSG_REFRESH));
                            }
                        }
                    }).execute();

                    // Data-warehouse events are sent only for notebook, note and tag shortcuts.
                    if (childItem.type == ShortcutType.NOTEBOOK) {
                        GATracker.trackDataWarehouseEvent("notebook-shortcutted",
                                "shortcuts", "remove_from_shortcuts");
                    } else if (childItem.type == ShortcutType.NOTE) {
                        GATracker.trackDataWarehouseEvent("note-shortcutted",
                                "shortcuts", "remove_from_shortcuts");
                    } else if (childItem.type == ShortcutType.TAG) {
                        GATracker.trackDataWarehouseEvent("tag-shortcutted",
                                "shortcuts", "remove_from_shortcuts");
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        mFeatureUtil = Components.INSTANCE.find(mActivity, AppComponent.class).featureUtil();
        super.onCreate(savedInstanceState);
        this.registerListeners();
        RxBus.getInstance().register(this);

        // Refresh requests funnel through this throttler with a 500 ms window. doWork drains every
        // queued message through getNextArgument and, if any was MSG_REFRESH, posts a single init
        // to mHandler.
        mScheduler = new EvernoteThrottler<Message>(500L, false)
        {

            @Override
            public void doWork(Message arg)
            {
                boolean needInit = false;
                while (arg != null)
                {
                    // MSG_REFRESH requests a drawer refresh
                    if (arg.what == MSG_REFRESH)
                    {
                        needInit = true;
                    }
                    arg = getNextArgument();
                }
                if (needInit)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            HomeDrawerFragment.this.init();
                        }
                    });
                }
            }
        };
    }

    /**
     * Builds the shortcut context menu: only for the drawer list, only for child positions, and
     * only inside the shortcuts group.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() != com.obnevio.everconnection.R.id.items_listview)
        {
            return;
        }

        if (!(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo))
        {
            return;
        }

        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int packedPosType = ExpandableListView.getPackedPositionType(info.packedPosition);
        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        GroupItem group = mGroupList.get(groupPos);

        if (group == null)
        {
            return;
        }

        switch (packedPosType)
        {
            case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                if (group.id == HomeDrawerItemTypes.SHORTCUTS)
                {
                        ShortcutChildItem child = (ShortcutChildItem) group.children.get(childPos);

                        mActivity.getMenuInflater().inflate(com.obnevio.everconnection.R.menu.cm_shortcuts_list, menu);

                        // All menu flags start off, so a shortcut type not covered below ends with
                        // share, share-notebook and configure-sharing hidden.
                        boolean showShare = false;
                        boolean showShareNotebook = false;
                        boolean showConfigureSharing = false;
                        boolean disableShare = false;

                        boolean isLinked = child.isLinked;
                        if (child.type == ShortcutType.NOTE)
                        {
                            // Note sharing requires the account to allow it; a linked note whose
                            // notebook forbids sharing still shows the entry, only disabled.
                            final boolean isSharingEnabled = (mActivity != null && this.getAccount().info().isNoteSharingEnabled());
                            if (isSharingEnabled)
                            {
                                if (isLinked && LinkedNotebookRestrictionsUtil.getNotebookRestrictions(child.nb_restrictions).isNoShareNotes())
                                {
                                    disableShare = true;
                                }

                                showShare = true;

                                // Example: a linked note with usn 5 and the no-share restriction
                                // ends visible but greyed; usn 0 is visible and disabled; a
                                // negative usn hides the entry.
                                if (child.usn == 0)
                                {
                                    disableShare = true;
                                    showShare = isSharingEnabled;
                                    showConfigureSharing = false;
                                    showShareNotebook = false;
                                }
                                else if (child.usn < 0)
                                {
                                    showShare = false;
                                }
                            }
                        }
                        else if (child.type == ShortcutType.NOTEBOOK && child.syncMode != SyncMode.REVOKED)
                        {
                            // Revoked notebooks skip this block and keep both notebook entries
                            // hidden; linked notebooks that forbid creating shared notebooks show
                            // the entries disabled.
                            final boolean isSharingEnabled = this.getAccount().info().isNotebookSharingEnabled();
                            if (isSharingEnabled)
                            {
                                if (isLinked)
                                {
                                    if (LinkedNotebookRestrictionsUtil.getNotebookRestrictions(child.nb_restrictions).isNoCreateSharedNotebooks())
                                    {
                                        menu.findItem(com.obnevio.everconnection.R.id.configure_sharing).setEnabled(false);
                                        menu.findItem(com.obnevio.everconnection.R.id.share_nb).setEnabled(false);
                                    }
                                    else
                                    {
                                        menu.findItem(com.obnevio.everconnection.R.id.configure_sharing).setEnabled(true);
                                        menu.findItem(com.obnevio.everconnection.R.id.share_nb).setEnabled(true);
                                    }
                                }

                                showShareNotebook = true;
                                // Configure-sharing is offered only for notebooks already shared
                                // or published.
                                showConfigureSharing = child.isShared || child.isPublished;
                            }
                        }

                        // Visibility and enablement are applied once at the end, after every flag
                        // is settled.
                        MenuItem shareMenu = menu.findItem(com.obnevio.everconnection.R.id.share);
                        shareMenu.setVisible(showShare);
                        shareMenu.setEnabled(!disableShare);
                        menu.findItem(com.obnevio.everconnection.R.id.share_nb).setVisible(showShareNotebook);
                        menu.findItem(com.obnevio.everconnection.R.id.configure_sharing).setVisible(showConfigureSharing);
                }
        }
    }

    /**
     * Binds views, restores saved selection state, runs the onCreateView(Bundle) hook, then starts
     * the first build and marks avatars for reload.
     */
    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutId(), container, false);
        mRoot = (ViewGroup) view;

        this.mInflater = inflater;

        this.mListView = (ExpandableListView) view.findViewById(com.obnevio.everconnection.R.id.items_listview);
        this.mStatusBar = (EvernoteSimpleStatusBar) view.findViewById(com.obnevio.everconnection.R.id.status_bar);
        if (this.mActivity instanceof DrawerAbstractActivity)
        {
            this.mDrawerLayout = ((DrawerAbstractActivity) mActivity).getDrawerLayout();
            // The avatar guide prompt is registered only until the preference records that it was
            // shown.
            if (!Preferences.getDefaultPreferences().getBoolean("is_everhub_guide_showed", false)) {

                mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(@NonNull View view, float v) {

                    }

                    @Override
                    public void onDrawerOpened(@NonNull View view) {

                        // Without the avatar view the method returns before removing the listener,
                        // so the prompt is tried again on the next open.
                        if (mDrawerLayout.findViewById(com.obnevio.everconnection.R.id.main_avatar) == null) {
                            return;
                        }

                        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(getActivity())
                                .setBackgroundColourFromRes(com.obnevio.everconnection.R.color.new_evernote_green)
                                .setPrimaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff)
                                .setPrimaryTextSize(com.obnevio.everconnection.R.dimen.skittle_tutorial_wechat_share_size)
                                .setPrimaryText(getString(com.obnevio.everconnection.R.string.everhub_homepage_guide_title))
                                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                .setMaxTextWidth(com.obnevio.everconnection.R.dimen.skittle_tutorial_wechat_share_width)
                                .setShowOnTopEvenIfDrawerIsParent(true);
                        builder.setTarget(mDrawerLayout.findViewById(com.obnevio.everconnection.R.id.main_avatar));
                        builder.show();
                        // Saving the flag and removing the listener together make the prompt
                        // appear once.
                        Preferences.getDefaultPreferences().edit().putBoolean("is_everhub_guide_showed", true).apply();
                        mDrawerLayout.removeDrawerListener(this);
                    }

                    @Override
                    public void onDrawerClosed(@NonNull View view) {


                    }

                    @Override
                    public void onDrawerStateChanged(int i) {

                    }
                });
            }
            this.mDrawerHolder = ((DrawerAbstractActivity) mActivity).getDrawerHolder();
        }

        // Long presses on the list reach onCreateContextMenu, which only builds a menu for
        // shortcut children.
        this.registerForContextMenu(mListView);

        this.setListeners();

        if (savedInstanceState != null)
        {
            // Restored before init runs, so the build's posted runnable can reapply the selection
            // to the new rows.
            this.mSelectedListItemPosition = HomeDrawerItemTypes.getEnumType(savedInstanceState.getInt("SI_SELECTED_LIST_ITEM_POSITION"));
            this.mSelectedChildItemKey = savedInstanceState.getString("SI_SELECTED_CHILD_ITEM_KEY");
            this.mQuickNoteNotebookGuid = savedInstanceState.getString("SI_QUICK_NOTE_NOTEBOOK");
            this.mQuickNoteNbIsLinked = savedInstanceState.getBoolean("SI_QUICK_NOTE_NOTEBOOK_IS_LINKED");
            this.mShowingExpandedAccountSwitcher = savedInstanceState.getBoolean("SI_IS_SHOWING_EXPANDED_ACCOUNT_SWITCHER");
        }

        mFirstItemTopMargin = Math.round(mActivity.getResources().getDimension(com.obnevio.everconnection.R.dimen.drawer_first_item_top_margin));

        // Subclass hook, empty here, run after state restore and before the first build.
        onCreateView(savedInstanceState);

        mShowWorkChat = shouldShowWorkChat();

        // Passing true signals that the view is being restored from saved state.
        init(savedInstanceState != null);

        refreshForAvatarUrlChange();

        return view;
    }

    /**
     * Destroying and nulling the throttler turns any later refreshDrawer call into a no-op.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
        this.unregisterListeners();

        if (mScheduler != null)
        {
            mScheduler.destroy();
            mScheduler = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Listener cleanup follows the view's lifetime; setListeners registers them again through
        // monitorAccount when the view is recreated.
        this.cleanupMonitoredAccount();

        super.onDestroyView();
    }

    /**
     * Checks authentication first, then the host hook, then maps the group type to an intent or
     * local action; the shared tail below plays the click sound and, unless suppressed, hands the
     * intent to the host.
     */
    @Override
    public boolean onGroupClick(ExpandableListView v, View itemView, int groupPosition, long rowId) {

        // If the sign-in screen was launched, the activity is finished and the click is consumed.
        if (AuthenticationUtil.launchAuthActivityIfNeeded(mActivity, getAccount())) {
            LOGGER.warn("onGroupClick - launchAuthActivityIfNeeded returned true; aborting onGroupClick click handling");
            mActivity.finish();
            return true;
        }

        final GroupItem item = mGroupList.get(groupPosition);
        final HomeDrawerItemTypes id = item.id;
        Intent intent = new Intent();
        boolean transitionAnimationSuppressed = false;

        OnDrawerItemSelected onItemSelectedCallback = mOnDrawerItemSelected;
        if (onItemSelectedCallback != null && onItemSelectedCallback.onItemSelected(id.ordinal())) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }

        switch (id) {
            case MY_NOTES:
                // getMyNotesIntent already records the selection and refreshes the adapter.
                intent = getMyNotesIntent();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "UserNoteList", 0L);
                break;
            case NOTES:
                intent = getAllNotesIntent();
                setSelectedListItem(intent);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "NoteList", 0L);
                break;
            case WORK_CHAT: {
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                intent.putExtra("FRAGMENT_ID", FragmentIDs.MESSAGE_THREAD_LIST);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "workchat", 0L);
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            }
            case NOTEBOOKS:
                intent.putExtra("FRAGMENT_ID", FragmentIDs.NOTEBOOKS);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "notebooks", 0L);
                break;
            // On phones the workspaces row becomes the highlighted row; tablets skip recording the
            // selection.
            case WORKSPACES: {
                intent = NavigationManager.getWorkspaceListIntent(mActivity);

                // clear the new indicator

                Global.prefs().getHasNewWorkspaces().setValue(Boolean.FALSE);
                // The badge is cleared in memory and in preferences; the click is tracked only
                // when a badge was showing.
                if (item.hasBadge) {
                    item.hasBadge = false;
                    GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "spaces", 0L);
                }

                if (!TabletUtil.isTablet()) {
                    setSelectedListItem(intent);
                }

                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case COOPERATION_SPACE: {
                intent.putExtra("FRAGMENT_ID", FragmentIDs.COOPERATION_SPACE);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            }
            case COLLECT: {
                // Started directly from here; transitionAnimationSuppressed stays false, so the
                // common tail below also runs for this intent.
                intent = new CollectGalleryActivity.IntentBuilder(mActivity, "drawer_icon").build();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                transitionAnimationSuppressed = false;
                startActivity(intent);
                break;
            }

            case TAGS:
                intent.putExtra("FRAGMENT_ID", FragmentIDs.TAGS);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "TagsList", 0L);
                break;
            case FEATURE_DISCOVERY:
                intent.setClass(mActivity, ExploreEvernoteActivity.class);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            // Account info is started directly with the account attached; suppression skips the
            // common tail.
            case ACCOUNT_SETTINGS:
                intent.setClass(mActivity, EvernotePreferenceActivity.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
                Global.accountManager().putAccount(intent, getAccount());
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "accountInfo", 0l);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                transitionAnimationSuppressed = true;
                startActivity(intent);
                break;
            // The two request codes let onActivityResult tell the add-account result apart from
            // the account-picker result.
            case ADD_NEW_ACCOUNT: {
                // Force-no-redirect keeps sign-in on this screen rather than opening the main
                // screen, so the result returns here under REQUEST_CODE_ADD_ACCOUNT.
                intent = new Intent(mActivity, LandingActivityV7.class);
                intent.putExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", true);
                startActivityForResult(intent, REQUEST_CODE_ADD_ACCOUNT);
                transitionAnimationSuppressed = true;
                break;
            }
            case SWITCH_ACCOUNT:
                startActivityForResult(new AccountPickerActivity.IntentBuilder().setSelectedAccount(getAccount()).build(), REQUEST_CODE_PICK_ACCOUNT);
                transitionAnimationSuppressed = true;
                break;
            case SETTINGS:
                intent.setClass(mActivity, EvernotePreferenceActivity.class);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "settings", 0L);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            // Opens through the common tail without closing the drawer.
            case TEST_CARDS:
                intent.setClass(mActivity, TestCardsActivity.class);
                break;
            case SHARING: {
                GATracker.trackEvent("SHARING_NOTE", "Click_Share_with_me", "");
                intent.putExtra("FRAGMENT_ID", FragmentIDs.MESSAGE_NOTES_OVERVIEW);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "sharing", 0L);
                GATracker.trackDataWarehouseEvent("sharing", "open_shared_list", "left_nav");

                // Until the shared-with-me first-launch flag is set, the adapter is refreshed
                // again after 1.5 s, provided the fragment is still attached and has an adapter.
                if (!Pref.SHARED_WITH_ME_FLE_SHOWN.getValue()) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAttachedToActivity() && mItemAdapter != null) {
                                notifyItemAdapterDataSetChanged();
                            }
                        }
                    }, 1500L);
                }
                break;
            }
            // The filter extra is added after setSelectedListItem, which for DELETED_NOTE_LIST
            // maps by fragment id alone, so the order does not change the highlighted row.
            case TRASH: {
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                intent.putExtra("FRAGMENT_ID", FragmentIDs.DELETED_NOTE_LIST);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "trash", 0L);
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                if (getAccount().isBusinessContext()) {
                    intent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_INACTIVE_BUSINESS_NOTES);
                } else {
                    intent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_INACTIVE_PERSONAL_NOTES);
                }
                break;
            }
            case SNOTE: // fall through
            case QMEMO: {
                final String noteClass;
                // Both rows open the personal note list narrowed by content class;
                // setSelectedListItem maps the CONTENT_CLASS extra back to SNOTE or QMEMO.
                if (id == HomeDrawerItemTypes.SNOTE) {
                    noteClass = ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS;
                } else {
                    noteClass = ContentClassUtil.QMEMO_CONTENT_CLASS;
                }
                intent.putExtra("FRAGMENT_ID", FragmentIDs.NOTE_LIST);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                intent.putExtra("FILTER_BY", NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES);
                intent.putExtra("CONTENT_CLASS", noteClass);
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                if (id == HomeDrawerItemTypes.SNOTE) {
                    GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "NoteListActivity: SNote", 0L);
                }
                break;
            }
            case MANAGE_DEVICES:
                intent = GnomeWebViewActivity.generateIntentForManagingDevices(mActivity, getAccount());
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case OFFICIAL_NOTEBOOK:
                GATracker.trackEvent("official_notebook", "click_official_notebook", "");
                intent = OfficialNotebookWebActivity.createOfficialNotebookIntent(mActivity);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case PROMOTION:
                GATracker.trackEvent("internal_android_click", "enter_perk_list", "promotions");
                Intent intentShow = new Intent(mActivity, PromotionListActivity.class);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                startActivity(intentShow);
                break;
            // Toggles expansion in place and stores the collapsed flag on the account; no
            // navigation happens.
            case SHORTCUTS:
                if (item.isExpanded) {
                    item.isExpanded = false;
                    mListView.collapseGroup(groupPosition);
                } else {
                    item.isExpanded = true;
                    mListView.expandGroup(groupPosition);
                }
                getAccount().info().setIsShortcutsCollapsed(!item.isExpanded);
                notifyItemAdapterDataSetChanged();
                transitionAnimationSuppressed = true;
                break;
            // Moves to the next editor and rebuilds so the row title, built by editorMenuTitle,
            // shows the new choice.
            case EDITOR_STATUS:
                EditorManager manager = Components.INSTANCE.find(mActivity, AppComponent.class).editorManager();
                manager.switchToNextEditor();
                Editor downloadLatestEditor = Editor.CE_UNO_DOWNLOAD_LATEST;
                refreshDrawer();
                transitionAnimationSuppressed = true;
                break;
            case DISCOVER_OBNEVIO:
                GATracker.trackEvent("discover", "click_discover", "");
                intent.putExtra("FRAGMENT_ID", FragmentIDs.DISCOVER_OBNEVIO);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            // Unhandled types return false so the list view applies its default group-click
            // behaviour.
            default:
                return false;
        }
        // Every handled case reaches here; cases that launched their own activity or only changed
        // local state set transitionAnimationSuppressed to skip the hand-off.
        soundOnClick(itemView);
        if (!transitionAnimationSuppressed) {
            if (!mActivityTransitionEnabled) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            KeyboardUtil.hideKeyboardWithContentView(mActivity);
            // CLEAR_TOP is added for every intent passed to the host here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LOGGER.error("PROMOTION intent activity is " + intent);
            // The host activity decides how to show the intent, for example by replacing its
            // content fragment.
            handleFragmentAction(intent);
            if (!mActivityTransitionEnabled) {
                mActivity.overridePendingTransition(0, 0);
            }
        }
        return true;
    }

    /**
     * Applies each group's isExpanded flag to the list after a build; both expand and collapse are
     * called so rows reused from a previous list match the new state.
     */
    public void onListLoaded(boolean isListRecreated) {
        if (mGroupList == null) {
            return;
        }
        for (int i = 0; i < mGroupList.size(); i++) {
            if (mGroupList.get(i).isExpanded) {
                mListView.expandGroup(i);
            } else {
                mListView.collapseGroup(i);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.sync_drawer_home:
                // Starts a manual sync with a reason string naming this class.
                SyncService.startSync(mActivity, new SyncService.SyncOptions(false,
                                SyncService.SyncType.MANUAL), "manual sync via menu,"
                                + getClass().getName());
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "sync", 0L);
                return true;
            case R.id.search:
                handleSearchClick();
                return true;
            case R.id.settings:
                intent = new Intent();
                intent.setClass(mActivity, EvernotePreferenceActivity.class);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "settings", 0l);
                startActivity(intent);
                return true;
            default:
                return false;
        }
    }

    /**
     * Decides whether returning to the screen needs a rebuild: work-chat visibility changed, the
     * editor changed, the device-management check differs, or the login-override test flag
     * changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        final boolean showWorkChat = shouldShowWorkChat();
        if (mShowWorkChat != showWorkChat) {
            mShowWorkChat = showWorkChat;
            init();
        }
        EditorManager manager = Components.INSTANCE.find(mActivity, AppComponent.class).editorManager();

        // When the editor toggle is off or the editor is unchanged, the device check is compared;
        // a null cache (no build yet) also refreshes. Otherwise the editor changed and a refresh
        // is scheduled.
        if (!NavigationManager.allowEditorToggleMenuItem() || manager.selectedEditor() == mSelectedEditor) {
            Boolean shouldShowManageConnectedDevices = mShouldShowManageConnectedDevices;
            if (shouldShowManageConnectedDevices == null || (shouldShowManageConnectedDevices.booleanValue() != GnomeEngine.getInstance().shouldShowManageConnectedDevices(getAccount()))) {
                refreshDrawer();
            } else if (mLastOverrideLoginTestOption != Pref.Test.OVERRIDE_LOGIN_RESTRICTIONS.getValue().booleanValue()) {
                refreshDrawer();
            }
        } else {
            refreshDrawer();
        }

        // Leaves the workspaces screen if the account no longer supports that feature.
        switchToNoteListIfDoesNotSupportWorkspaces(getAccount());

    }

    @Override
    public void onSSOStateUpdated() {
        refreshDrawer();
    }

    /**
     * The selected group is stored by ordinal; onCreateView maps it back through getEnumType.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SI_SELECTED_LIST_ITEM_POSITION", mSelectedListItemPosition.ordinal());
        outState.putString("SI_SELECTED_CHILD_ITEM_KEY", mSelectedChildItemKey);
        outState.putString("SI_QUICK_NOTE_NOTEBOOK", mQuickNoteNotebookGuid);
        outState.putBoolean("SI_QUICK_NOTE_NOTEBOOK_IS_LINKED", mQuickNoteNbIsLinked);
        outState.putBoolean("SI_IS_SHOWING_EXPANDED_ACCOUNT_SWITCHER", mShowingExpandedAccountSwitcher);
    }

    @Override
    public void onStart() {
        super.onStart();

        mOnStartDisposable = new CompositeDisposable();

        // Refreshes when the set of revoked accounts changes; this subscription is bound to
        // visibility through the transformer rather than held in mOnStartDisposable.
        Global.accountManager()
                .observeRevokedAccountsChanges()
                .compose(Transformers.bindObservableWhileVisible(mActivity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        refreshDrawer();
                    }
                });

        // Only image additions and deletions in the collect gallery schedule a refresh.
        Disposable subscription = CollectManager.create(mActivity)
                .getImageContainer()
                .observeImageChanges()
                .filter(new io.reactivex.functions.Predicate<ImageChangeEvent>() {
                    @Override
                    public boolean test(@NonNull ImageChangeEvent change) throws Exception {
                        return change instanceof ImageChangeEvent.ImageAdded || change instanceof ImageChangeEvent.ImageDeleted;
                    }
                })
                .subscribe(new Consumer<ImageChangeEvent>() {
                    @Override
                    public void accept(@NonNull ImageChangeEvent imageChangeEvent) throws Exception {
                        refreshDrawer();
                    }
                });
        mOnStartDisposable.add(subscription);
        Pref.BooleanPref collectDocumentsPref = Pref.COLLECT_DOCUMENTS;
        // startWith emits the current value first and distinctUntilChanged drops repeats, so each
        // start refreshes once and later emissions refresh only on a real change. Example: value
        // true, observe emits true → one refresh.
        mOnStartDisposable.add(collectDocumentsPref.observeWithDefault()
                .startWith(collectDocumentsPref.getValue())
                .distinctUntilChanged()
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        refreshDrawer();
                    }
                }));
    }

    @Override
    public void onStop() {
        // Disposing here ends the subscriptions gathered in onStart; the field is nulled until the
        // next onStart creates a new container.
        mOnStartDisposable.dispose();
        mOnStartDisposable = null;
        super.onStop();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mDrawerHolder);
    }

    /**
     * Opens the drawer and scrolls to the given group once the host reports it open; takeUntil
     * passes the OPENED event through and then completes, so the scroll runs at most once.
     */
    public void openAndScrollTo(@NonNull final HomeDrawerItemTypes selectedItemType) {
        openDrawer();

        ((DrawerAbstractActivity) mActivity).observeDrawerEvent()
                .compose(Transformers.bindObservableWhileVisible(mActivity))
                .takeUntil(new io.reactivex.functions.Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        return o.equals(DrawerAbstractActivity.DrawerEvent.OPENED);
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Flat position is the group index plus the children of expanded groups
                        // counted so far, including the target's own if expanded. Example: an
                        // expanded shortcuts group with 4 children before TRASH at index 5 gives
                        // position 9, scrolled to half the list height from the top.
                        if (o.equals(DrawerAbstractActivity.DrawerEvent.OPENED)) {
                            // count children of expanded groups to get the position in the list
                            int childItem = 0;
                            for (int i = 0; i < mGroupList.size(); i++) {
                                GroupItem g = mGroupList.get(i);
                                if (g.isExpanded) {
                                    childItem += g.getChildenCount();
                                }
                                if (g.id == selectedItemType) {
                                    mListView.smoothScrollToPositionFromTop(i + childItem, mListView.getHeight() / 2);
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    /*
     * Item used to represent 2nd level of group
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class ChildItem {
        /**
         * For Entrance or Selector.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        public HomeDrawerItemTypes id;
        /**
         * Text shown on the row; the account header's title is the user name from getUserName.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public String title;
        /**
         * Identifier matched by setSelectedListItem when a child key is given; for shortcuts it is
         * a guid, notebook guid or query.
         */
        public String key;
        /**
         * Drawable resource for the row; 0 means no icon and the bind code leaves or hides the
         * icon.
         */
        public int iconRes;
// guid for shortcut type
        public int count = -1;
        /**
         * Gates display of count; when false the count view is hidden.
         */
        public boolean hasCount;
        /**
         * The large badge appears only when this is set and badgeValue is non-null.
         */
        public boolean hasBadge;
        public String badgeValue = null;
        /**
         * Small badge, with the same non-null badgeValue requirement as the large one.
         */
        public boolean hasBadgeSmall;
        /**
         * Bound to the row view's activated state by the adapter.
         */
        public boolean isSelected;
 // whether it will show on "Explore" list or not
        public boolean isVisible = true;
        /**
         * isChildSelectable requires alpha above 0 as well as isVisible.
         */
        public float alpha = 1.0F;
        /**
         * For groups, onListLoaded expands or collapses the list row to match this flag.
         */
        public boolean isExpanded;
// key for shortcut id
        public String guid;        public boolean isOfficialReminder;
        /**
         * it makes the difference between a real item, and a explore item
         */
        public boolean isExploreItem;

    // the error marker to display next
    public int errorResId;
    }

    /**
     * Read by onGroupClick when a target intent is handed to the host.
     */
    public void setActivityTransitionEnabled(boolean activityTransitionEnabled) {
        mActivityTransitionEnabled = activityTransitionEnabled;
    }

    /**
     * Runs on init's background thread; the order of the add calls is the order of rows in the
     * drawer. Besides returning the list it updates mUserBusinessName,
     * mLastOverrideLoginTestOption, mShouldShowManageConnectedDevices and, through
     * editorMenuTitle, mSelectedEditor.
     */
    public List<GroupItem> populateGroupList() {
        Context ctx = Evernote.getEvernoteApplicationContext();
        ArrayList<GroupItem> itemsList = new ArrayList<>();

        if (getAccount().info().canAccessBusiness()) {
            mUserBusinessName = getAccount().info().getBusinessName();
        }

        // Stored so onResume can spot a later change of this test preference.
        mLastOverrideLoginTestOption = Pref.Test.OVERRIDE_LOGIN_RESTRICTIONS.getValue();
        GroupItem entranceEntry;

        //first add header entry
        entranceEntry = new GroupItem();
        entranceEntry.id = HomeDrawerItemTypes.ACCOUNT_HEADER;
        entranceEntry.hasCount = false;
        entranceEntry.title = getUserName(getAccount());
        entranceEntry.isExpanded = false;
        entranceEntry.isExploreItem = false;
        // Header first; getGroupType maps it to GroupType.ACCOUNT and getGroupView binds it with
        // AccountGroupViewHolder.
        itemsList.add(entranceEntry);

        // add my notes to Home drawer if business user is selected
        if (isBusinessContext() && mFeatureUtil.isInternalBuild()) {
            // my notes
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.MY_NOTES;
            entranceEntry.hasCount = false;
            entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.my_notes);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_notes;
            entranceEntry.isExpanded = false;
            itemsList.add(entranceEntry);
        }
        // all notes
        entranceEntry = new GroupItem();
        entranceEntry.id = HomeDrawerItemTypes.NOTES;
        entranceEntry.hasCount = false;
        entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.all_notes);
        entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_notes;
        entranceEntry.isExpanded = false;
        itemsList.add(entranceEntry);
        // notebooks
        entranceEntry = new GroupItem();
        entranceEntry.id = HomeDrawerItemTypes.NOTEBOOKS;
        entranceEntry.hasCount = false;
        entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.notebooks);
        entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_notebooks;
        entranceEntry.isExpanded = false;
        itemsList.add(entranceEntry);

        // The cooperation-space row is shown only when that feature is enabled; a test-warning
        // badge with its text is added when requested.
        if (CooperationSpaceListFragment.isCoSpaceEnable()) {
            // cooperation space
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.COOPERATION_SPACE;
            entranceEntry.hasCount = false;
            entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.cooperation_space);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_cooperation_space;
            entranceEntry.isExpanded = false;
            entranceEntry.hasBadge = CooperationSpaceListFragment.showTestWarning();
            if (entranceEntry.hasBadge) {
                entranceEntry.badgeValue = mActivity.getString(com.obnevio.everconnection.R.string.space_test_warning);
            }
            itemsList.add(entranceEntry);
        }
        // workspaces
        if (mFeatureUtil.isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, getAccount())) {
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.WORKSPACES;
            entranceEntry.hasCount = false;
            entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.workspaces);
            // The entry is not yet in mGroupList, but its id is WORKSPACES so it is used directly;
            // passing false leaves hasBadge off.
            updateWorkspacesNewBadge(entranceEntry, false);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_spaces;
            entranceEntry.isExpanded = false;
            itemsList.add(entranceEntry);
        }
        // sharing
        entranceEntry = new GroupItem();
        entranceEntry.id = HomeDrawerItemTypes.SHARING;
        entranceEntry.hasCount = false;
        entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.sharing);
        entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_shared;
        entranceEntry.isExpanded = false;
        itemsList.add(entranceEntry);

        // discover obnevio
        if (CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", Boolean.FALSE).booleanValue()) {
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.DISCOVER_OBNEVIO;
            entranceEntry.hasCount = false;
            entranceEntry.title = mActivity.getString(com.obnevio.everconnection.R.string.ever_hub);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_discover_obnevio;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = false;
            entranceEntry.isOfficialReminder = true;
            itemsList.add(entranceEntry);
        }
        // Add Tags
        if (getAccount().info().getNumberOfTags() > 0 || getAccount().info().getNumberOfLinkedTags() > 0) {
            // Tags appear only when the account has personal or linked tags.
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.TAGS;
            entranceEntry.hasCount = false;
            entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.tags);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_tags;
            entranceEntry.isExpanded = false;
            itemsList.add(entranceEntry);
        }

        // add shortcuts
        if (getAccount().info().getNumberOfShortcuts() > 0) {
            // getShortcutItem can still return null (empty list, database error), in which case no
            // shortcuts row is added.
            entranceEntry = getShortcutItem();
            if (entranceEntry != null) {
                itemsList.add(entranceEntry);
            }
        }

        // Add S notes
        if (!isBusinessContext() && getAccount().info().getNumberOf("NUMBER_OF_SNOTES") > 0 && mFeatureUtil.isSNoteEnabled()) {
            // S-note and Q-memo rows appear only in personal context, with matching notes and the
            // feature enabled.
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.SNOTE;
            entranceEntry.hasCount = false;
            entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.snote);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_s_note;
            entranceEntry.isExpanded = false;
            itemsList.add(entranceEntry);
        }

        // Add Q Memo notes
        if (!isBusinessContext() && getAccount().info().getNumberOf("NUMBER_OF_QMEMO_NOTES") > 0 && mFeatureUtil.isQMemoEnabled()) {
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.QMEMO;
            entranceEntry.hasCount = false;
            entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.qmemo_final);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_q_memo;
            entranceEntry.isExpanded = false;
            itemsList.add(entranceEntry);
        }

        if (Pref.COLLECT_DOCUMENTS.getValue() && !mFeatureUtil.isCollectAvailable()) {
            UserNotEligibleReason reason = mFeatureUtil.getCollectUserNotEligibleReason();
            if (reason != null) {
                reason.getShowEntryPoint();
            }
        }

        // My message
        if (shouldShowWorkChat()) {
            // hasBadge is set now, but the badge shows only after the unread callback fills
            // badgeValue.
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.WORK_CHAT;
            entranceEntry.hasCount = false;
            entranceEntry.hasBadge = true;
            entranceEntry.hasBadgeSmall = false;

            // Title depends on whether profile sharing is supported for the account.
            if (ProfileSharingUtil.isProfileSharingSupported(getAccount())) {
                entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.profile_my_message);
            } else {
                entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.work_chat);
            }
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_profile_my_message;
            entranceEntry.isExpanded = false;
            itemsList.add(entranceEntry);
            //新版本消息中心入口红点
            updateUnreadMessagesCount(entranceEntry);
        }

        //add trash bin if there are deleted notes
        if (getAccount().notes().getDeletedNoteCount(isBusinessContext()) > 0) {
            // Trash appears only when the current context has deleted notes.
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.TRASH;
            entranceEntry.hasCount = false;
            entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.trash);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_trash;
            entranceEntry.isExpanded = false;
            itemsList.add(entranceEntry);
        }

        // dark theme menu item (built but not added to the list)
        entranceEntry = new GroupItem();
        entranceEntry.id = HomeDrawerItemTypes.DARK_THEME;
        entranceEntry.hasCount = false;
        entranceEntry.title = darkThemeMenuTitle();
        entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_dark_mode_setting;
        entranceEntry.isExpanded = false;
        entranceEntry.isExploreItem = false;

        // Cached so onResume can rebuild when the result of this check changes.
        mShouldShowManageConnectedDevices = GnomeEngine.getInstance().shouldShowManageConnectedDevices(getAccount());

        // manage connected devices
        if (mShouldShowManageConnectedDevices) {
            // Shares the notes icon; updateConnectedDeviceCount sets count and error icon on the
            // new row directly.
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.MANAGE_DEVICES;
            entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.connected_devices);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_notes;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = false;
            // The row carries MANAGE_DEVICES, so the update applies to it rather than to a lookup
            // in the old list.
            updateConnectedDeviceCount(entranceEntry);
            itemsList.add(entranceEntry);
        }

        // official notebook 官方笔记本
        if (OfficialNotebookWebActivity.isOfficialNotebookEnabled()) {
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.OFFICIAL_NOTEBOOK;
            entranceEntry.hasCount = false;
            entranceEntry.title = mActivity.getString(com.obnevio.everconnection.R.string.official_notebook);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_official_notebook;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = false;
            itemsList.add(entranceEntry);
        }

        // Test cards appear only on internal builds, drawn as an explore-style row.
        if (mFeatureUtil.isUserInternalBuild()) {
            // test cards
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.TEST_CARDS;
            entranceEntry.hasCount = false;
            entranceEntry.title = mActivity.getString(com.obnevio.everconnection.R.string.test_cards);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_places;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = true;
            itemsList.add(entranceEntry);
        }


        // settings
        entranceEntry = new GroupItem();
        entranceEntry.id = HomeDrawerItemTypes.SETTINGS;
        entranceEntry.hasCount = false;
        entranceEntry.title = mActivity.getString(com.obnevio.everconnection.R.string.settings);
        entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_settings_line;
        entranceEntry.isExpanded = false;
        entranceEntry.isExploreItem = true;
        itemsList.add(entranceEntry);

        // Title formats the service name for the account into the feature-discovery string.
        if (getAccount().info().isHomeExploreEnabled()) {
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.FEATURE_DISCOVERY;
            entranceEntry.hasCount = false;
            entranceEntry.title = String.format(mActivity.getString(com.obnevio.everconnection.R.string.feature_discovery_title), ChinaUtils.getServiceName(getAccount()));
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_settings;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = false;
            itemsList.add(entranceEntry);
        }

        // Add an "Add Account" button if there is space

        if (Global.accountManager().hasRoomToAddAccount()) {

            // Add-account is hidden when the active account's profile reports the China flag.
            boolean showAddAccount = !Global.accountManager().getAccount().info().isChinaProfile();

            if (showAddAccount) {

                entranceEntry = new GroupItem();
                entranceEntry.id = HomeDrawerItemTypes.ADD_NEW_ACCOUNT;
                entranceEntry.hasCount = false;
                // In business context (not a legacy business account) the row offers adding a
                // personal account; otherwise it offers a business account.
                boolean isBusiness = getAccount().isBusinessContext()
                        && !getAccount().info().isUserLegacyBusinessAccount();
                entranceEntry.title = ctx.getString(isBusiness ? com.obnevio.everconnection.R.string.add_personal_account
                        : com.obnevio.everconnection.R.string.add_business_account);
                entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_settings;
                entranceEntry.isExpanded = false;
                entranceEntry.isExploreItem = false;
                itemsList.add(entranceEntry);
            }

        } else {
            // With no room left, a title-less switcher row is added instead; getGroupView renders
            // it through AccountSwitcherViewHolder when switching is enabled.
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.EXPANDED_ACCOUNT_SWITCHER_ITEM;
            entranceEntry.hasCount = false;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = true;
            itemsList.add(entranceEntry);
        }

        // Switch-account is gated by NavigationManager and opens the account picker.
        if (NavigationManager.allowSwitchAccountItem()) {
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.SWITCH_ACCOUNT;
            entranceEntry.hasCount = false;
            entranceEntry.title = mActivity.getString(com.obnevio.everconnection.R.string.switch_accounts);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_settings;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = false;
            itemsList.add(entranceEntry);
        }

        entranceEntry = new GroupItem();
        entranceEntry.id = HomeDrawerItemTypes.ACCOUNT_SETTINGS;
        entranceEntry.hasCount = false;
        entranceEntry.title = mActivity.getString(com.obnevio.everconnection.R.string.account_settings);
        entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_settings;
        entranceEntry.isExpanded = false;
        entranceEntry.isExploreItem = false;
        itemsList.add(entranceEntry);

        // The editor toggle row is built only when NavigationManager allows it; its title caches
        // the current editor.
        if (NavigationManager.allowEditorToggleMenuItem()) {
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.EDITOR_STATUS;
            entranceEntry.hasCount = false;
            entranceEntry.title = editorMenuTitle();
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_settings_line;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = false;
            itemsList.add(entranceEntry);
        }

        return itemsList;
    }

    /**
     * Schedules a throttled refresh of the drawer.
     */
    public void refreshDrawer() {
        // No-op before onCreate and after onDestroy, when the throttler is null.
        if (mScheduler != null) {
            mScheduler.schedule(mHandler.obtainMessage(MSG_REFRESH));
        }
    }

    /**
     * The flag is consumed by whichever of fillAccountGroupView or fillAccountSwitcherView binds
     * first, which invalidates its avatar cache once.
     */
    public final void refreshForAvatarUrlChange() {
        mForceToInvalidateAvatarCache = true;
        this.notifyItemAdapterDataSetChanged();
    }

    @Override
    public void refreshToolbar() {
        super.refreshToolbar();

        // After the superclass refresh, schedules another build in 2 s if the last promotion fetch
        // failed.
        reloadPromotionInfo();
    }

    /**
     * 刷新 my message 未读数
     */
    public void refreshMyMessageUnReadCount() {
        // Queries the unread count and updates the work-chat badge only when its text changes: 0
        // or less gives null (badge hidden), 3 gives "3"; invalidateViews then redraws rows
        // without rebuilding the list.
        WebSocketTableUtil.INSTANCE.queryUnreadCount(new WebSocketTableUtil.IWebSocketTableUnReadCountCallback() {
            @Override
            public void getWebSocketUnReadCount(int count) {
                if (mMyMessageGroupItem == null) {
                    return;
                }
                String newBadgeValue = null;
                if (count > 0) {
                    newBadgeValue = String.valueOf(count);
                }

                // 防止反复刷新
                if (!TextUtil.equals(mMyMessageGroupItem.badgeValue, newBadgeValue)) {
                    if (count <= 0) {
                        mMyMessageGroupItem.badgeValue = null;
                    } else {
                        mMyMessageGroupItem.badgeValue = String.valueOf(count);
                    }
                    mListView.invalidateViews();
                }
            }
        });
    }

    /**
     * Relies on mIsMarketInfoSuc from the last init; each init resets it and stores the new fetch
     * result.
     */
    public final void reloadPromotionInfo() {
        if (!mIsMarketInfoSuc) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeDrawerFragment.this.init();
                }
            }, 2000L);
        }
    }

    /**
     * Called from onCreate; with no activity yet, registration is skipped and logged.
     */
    public final void registerListeners() {
        IntentFilter gnomeStateChangedFilter = new IntentFilter("com.obnevio.everconnection.action.GNOME_STATE_CHANGED");
        IntentFilter authErrorFilter = new IntentFilter("AuthErrorBroadcastId");
        IntentFilter serviceLevelChangedFilter = new IntentFilter("com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED");
        if (mActivity != null) {
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
            localBroadcastManager.registerReceiver(mGnomeStateChangedBroadcastReceiver, gnomeStateChangedFilter);
            localBroadcastManager.registerReceiver(mAuthErrorBroadcastReceiver, authErrorFilter);
            localBroadcastManager.registerReceiver(mServiceLevelChangedBroadcastReceiver, serviceLevelChangedFilter);
        } else {
            LOGGER.warn("registerListeners - mActivity is null; skipped registering receiver");
        }
    }

    /**
     * Navigates to all notes for the account, drops the adapter so init builds a new one, rebuilds
     * the list and closes the drawer.
     */
    public void reinitActivityForAccount(AppAccount account) {
        updateAllNotesIntent(account);
        this.mItemAdapter = null;
        init();
        closeDrawer();
    }

  /**
   * Builds rows off the main thread, fetches promotion data there too, then posts one runnable
   * that installs the list, inserts the promotion row, reapplies selection and updates the
   * adapter.
   */
  public final void init(final boolean fromSavedInstance) {
    mUserAvatarDefaultSize = getDefaultAvatarImageSize();

    // init the drawer view in a background thread to reduce lags
    new Thread(new Runnable() {
      @Override
      public void run() {
        // If populateGroupList throws, the list stays null and the drawer shows no rows until the
        // next successful build.
        List<GroupItem> tempGroupList = null;
        try {
          tempGroupList = populateGroupList();
        } catch (Exception e) {
          LOGGER.error("populateGroupList()", e);
        }
        // Reset before the fetch, so an exception leaves the failure state and reloadPromotionInfo
        // will try again.
        mIsMarketInfoSuc = false;
        try {
          mIsMarketInfoSuc = PromotionsAPI.refreshAndSaveMarkeingInfo(getAccount());

        } catch (Exception e) {
          e.printStackTrace();
        }
        final List<GroupItem> groupItemsFinal = tempGroupList;

        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // Only this posted runnable replaces mGroupList, so the adapter reads a list that the
            // build thread no longer changes.
            mGroupList = groupItemsFinal;

            ensurePromotionMenuAdded();

            // New rows start unselected, so the remembered selection is applied again without an
            // extra adapter notify.
            if (mSelectedListItemPosition != HomeDrawerItemTypes.UNKNOWN) {
              setSelectedListItem(mSelectedListItemPosition, mSelectedChildItemKey, false);
            }

            boolean adapterCreated = false;
            // The first build, or one after reinitActivityForAccount, attaches a new adapter;
            // later builds reuse it and notify below.
            if (mItemAdapter == null) {
              mItemAdapter = buildAdapter();
              mListView.setAdapter(mItemAdapter);
              adapterCreated = true;
            }

            // Expansion is applied after the adapter is attached so group positions match the new
            // list.
            onListLoaded(fromSavedInstance);

            if (!adapterCreated) {
              notifyItemAdapterDataSetChanged();
            }
          }
        });
      }
    }).start();
  }

  public final void setListeners() {

    mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

      @Override
      public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {

        // Only shortcut children have click handling; any other group falls through and returns
        // false.
        HomeDrawerFragment.GroupItem groupItem = mGroupList.get(groupPosition);

        // handle the onClicklistener
        switch (groupItem.id) {
        case SHORTCUTS:
          // Children of the shortcuts group are ShortcutChildItem instances, so the cast holds.
          ShortcutChildItem shortcutChild = (ShortcutChildItem) groupItem.children.get(childPosition);
          Intent targetIntent = shortcutChild.showIntent;
          mDrawerLayout.closeDrawer(GravityCompat.START);
          setSelectedListItem(targetIntent);
          notifyItemAdapterDataSetChanged();
          // The drawer closes and selection is recorded before this check; a null intent then
          // shows the access-revoked toast and returns false.
          if (targetIntent != null) {
            handleFragmentAction(targetIntent);
            return true;
          }
          ToastUtils.showToast(R.string.access_revoked_message, Toast.LENGTH_LONG);
          break;
        default:
          break;
        }
        return false;
      }
    });

    // Group clicks go to onGroupClick on this fragment.
    mListView.setOnGroupClickListener(this);

    // Attaches the preference listeners for the current account; onDestroyView removes them.
    monitorAccount(getAccount());
  }

  @Override
  public String getFragmentName() {
    return "HomeDrawerFragment";
  }

  /**
   * Overridable layout; it must provide the items_listview and status_bar ids that onCreateView
   * looks up.
   */
  public int getLayoutId() {
    return R.layout.drawer_frag_layout;
  }

  @Override
  public int getOptionMenuResId() {
    return R.menu.drawer_home_fragment;
  }

  @Override
  public int getDialogId() {
    return 3525;
  }

  @Override
  public String getGAName() {
    return "HomeDrawerFragment";
  }

  @Override
  @Deprecated
  public View getTitleCustomView() {
    return null;
  }

  /**
   * Empty hook that subclasses override to adjust views before the first build.
   */
  public void onCreateView(Bundle bundle) {}

  // show the mask to reduce animation lags
  @Override
  public void setMaskVisibility(boolean isVisible) {
    // Returns quietly when the window or decor view is missing.
    Window window = mActivity.getWindow();
    if (window == null) {
      return;
    }

    ViewGroup decorView = (ViewGroup) window.getDecorView();

    if (decorView == null) {
      return;
    }

    // The overlay is found again by a fixed numeric id; the first call creates it with that id and
    // the default background, stretched over the whole decor view, and later calls only toggle its
    // visibility.
    View fadingView = decorView.findViewById(2131363471);
    if (fadingView == null) {
      fadingView = new View(mActivity);
      fadingView.setId(2131363471);

      ViewUtil.setBackground(fadingView, mActivity.getResources().getDrawable(R.drawable.fd_default_bg));

      decorView.addView(fadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    fadingView.setVisibility(isVisible? View.VISIBLE : View.GONE);
  }

  public void setOnDrawerItemSelected(OnDrawerItemSelected onDrawerItemSelected){
    this.mOnDrawerItemSelected = onDrawerItemSelected;
  }

  /**
   * Shortcut for the two-argument form with an adapter notify.
   */
  public void setSelectedListItem(Intent intent) {
    setSelectedListItem(intent, true);
  }

  /**
   * Maps a navigation intent's fragment id and extras to the drawer row to highlight; intents
   * without extras are ignored.
   */
  public void setSelectedListItem(Intent intent, boolean notifyAdapter) {
    if (intent == null || intent.getExtras() == null) {
      //nothing to do
      return;
    }

    // Stays UNKNOWN for unmapped fragment ids, and then the current selection is kept.
    HomeDrawerItemTypes selectedItem = HomeDrawerItemTypes.UNKNOWN;
    String selectedChildItemKey = null;
    // map the target fragment id to the drawer item to highlight
    int fragmentId = intent.getIntExtra("FRAGMENT_ID", (mSelectedListItemPosition == HomeDrawerItemTypes.UNKNOWN) ? FragmentIDs.NOTE_LIST : -1);

    // A missing FRAGMENT_ID defaults to the note list only while nothing is selected yet;
    // otherwise it defaults to -1, which matches no case.
    switch (fragmentId) {
    case FragmentIDs.DISCOVER_OBNEVIO:
      selectedItem = HomeDrawerItemTypes.DISCOVER_OBNEVIO;
      break;
    case FragmentIDs.NOTEBOOKS:
      String shortcutChildKey = intent.getStringExtra("SHORTCUT_CHILD_SELECTED_KEY");
      if (!TextUtils.isEmpty(shortcutChildKey)) {
        selectedItem = HomeDrawerItemTypes.SHORTCUTS;
        selectedChildItemKey = shortcutChildKey;
      } else {
        selectedItem = HomeDrawerItemTypes.NOTEBOOKS;
      }
      break;
    case FragmentIDs.NOTE_LIST:
      // Missing filters count as all notes; the KEY extra, when present, selects a child within
      // the chosen group.
      int filterBy = intent.getIntExtra("FILTER_BY", NotesFilter.FILTER_BY_CURRENT_ALL_NOTES);
      selectedChildItemKey = intent.getStringExtra("KEY");

      // Content class wins over the filter, so S-note and Q-memo lists highlight their own rows.
      String contentClass = intent.getStringExtra("CONTENT_CLASS");
      if (contentClass != null && contentClass.equals(ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS)) {
        selectedItem = HomeDrawerItemTypes.SNOTE;
      } else if (contentClass != null && contentClass.equals(ContentClassUtil.QMEMO_CONTENT_CLASS)) {
        selectedItem = HomeDrawerItemTypes.QMEMO;
      } else if (filterBy == NotesFilter.FILTER_BY_CURRENT_ALL_NOTES ||
          filterBy == NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES ||
          filterBy == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES) {
        selectedItem = HomeDrawerItemTypes.NOTES;
      } else if (filterBy == NotesFilter.FILTER_BY_ALL_USER_NOTES) {
        selectedItem = HomeDrawerItemTypes.MY_NOTES;
      } else if (filterBy == NotesFilter.FILTER_BY_TAGS ||
          filterBy == NotesFilter.FILTER_BY_LINKED_TAGS ||
          filterBy == NotesFilter.FILTER_BY_NOTEBOOKS ||
          filterBy == NotesFilter.FILTER_BY_QUERY ||
          filterBy == NotesFilter.FILTER_BY_STACK) {

        // Filtered lists opened from a shortcut highlight the shortcuts group; otherwise notebook
        // and tag filters map to their groups, while query and stack filters stay UNKNOWN.
        boolean isSavedSearch = intent.getBooleanExtra("IS_SHORTCUT", false);
        if (isSavedSearch) {
          selectedItem = HomeDrawerItemTypes.SHORTCUTS;
        } else if (filterBy == NotesFilter.FILTER_BY_NOTEBOOKS) {
          selectedItem = HomeDrawerItemTypes.NOTEBOOKS;
        } else if (filterBy == NotesFilter.FILTER_BY_TAGS || filterBy == NotesFilter.FILTER_BY_LINKED_TAGS) {
          selectedItem = HomeDrawerItemTypes.TAGS;
        }
      }
      break;
    case FragmentIDs.COLLECT:
      selectedItem = HomeDrawerItemTypes.COLLECT;
      break;
    case FragmentIDs.NOTE_VIEW:
      // A note view highlights the shortcuts child whose key equals the note's guid.
      selectedChildItemKey = intent.getStringExtra("GUID");
      selectedItem = HomeDrawerItemTypes.SHORTCUTS;
      break;
    case FragmentIDs.EXPLORE_EVERNOTE:
      selectedItem = HomeDrawerItemTypes.FEATURE_DISCOVERY;
      break;
    case FragmentIDs.TAGS:
      selectedItem = HomeDrawerItemTypes.TAGS;
      break;
    case FragmentIDs.MESSAGE_NOTES_OVERVIEW:
      selectedItem = HomeDrawerItemTypes.SHARING;
      break;
    case FragmentIDs.WORKSPACES:
      selectedItem = HomeDrawerItemTypes.WORKSPACES;
      break;
    case FragmentIDs.DELETED_NOTE_LIST:
      selectedItem = HomeDrawerItemTypes.TRASH;
      break;
    case FragmentIDs.MESSAGE_THREAD_LIST:
      selectedItem = HomeDrawerItemTypes.WORK_CHAT;
      break;
    case FragmentIDs.COOPERATION_SPACE:
      selectedItem = HomeDrawerItemTypes.COOPERATION_SPACE;
      break;
    }

    // Only a mapped type changes the highlight.
    if (selectedItem != HomeDrawerItemTypes.UNKNOWN) {
      setSelectedListItem(selectedItem, selectedChildItemKey, notifyAdapter);
    }
  }

  /**
   * Marks the matching group selected and clears all other groups and their children. With a child
   * key, the matching child is selected and the group itself is deselected; the fields are stored
   * even with no list, for init to reapply.
   */
  public void setSelectedListItem(HomeDrawerItemTypes listItemPosition, String childItemKey, boolean notifyAdapter) {
    LOGGER.debug("setSelectedListItem()::listItemPosition=" + listItemPosition);

    // A null type behaves like UNKNOWN, which no built row uses, so every row is cleared.
    if (listItemPosition == null) {
      listItemPosition = HomeDrawerItemTypes.UNKNOWN;
    }

    if (mGroupList != null) {
      for (GroupItem groupItem : mGroupList) {
        if (groupItem.id == listItemPosition) {
          groupItem.isSelected = true;
          if (childItemKey != null && groupItem.children != null) { // only enter this branch if the user specifies the key
            for (ChildItem childItem : groupItem.children) {
              // TextUtils.equals treats two nulls as equal, so a null child key matches only
              // children whose key is also null.
              boolean keyEquals = TextUtils.equals(childItem.key, childItemKey);
              childItem.isSelected = keyEquals;
              if (keyEquals) {
                groupItem.isSelected = false;
              }
            }
          }
        } else {
          groupItem.isSelected = false;
          if (groupItem.children != null) {
            for (ChildItem childItem : groupItem.children) {
              childItem.isSelected = false;
            }
          }
        }
      }

      // Callers pass false when they notify later themselves, as init and updateAllNotesIntent do.
      if (notifyAdapter) notifyItemAdapterDataSetChanged();
    }

    mSelectedListItemPosition = listItemPosition;
    mSelectedChildItemKey = childItemKey;
  }

  /**
   * Uses the given row if it is the devices row, otherwise looks it up; shows the device count
   * when above zero and sets the error icon when the device check says so, -1 otherwise.
   */
  public final void updateConnectedDeviceCount(GroupItem groupItem) {

    if (groupItem == null || groupItem.id != HomeDrawerItemTypes.MANAGE_DEVICES) {
      groupItem = findGroupItem(HomeDrawerItemTypes.MANAGE_DEVICES);
    }

    if (groupItem == null) {
      LOGGER.debug("updateConnectedDeviceCount - not showing MANAGE_DEVICES currently; aborting");
      return;
    }

    int connectedDeviceCount = GnomeEngine.getInstance().getConnectedDeviceCount(getAccount());
    // Zero or fewer devices hide the count; the stored count is left unchanged.
    if (connectedDeviceCount > 0) {
      groupItem.hasCount = true;
      groupItem.count = connectedDeviceCount;
    } else {
      groupItem.hasCount = false;
    }

    // show the exclamation mark if over device limit
    boolean isOverDeviceLimit = GnomeEngine.getInstance().shouldShowManageConnectedDevices(getAccount());
    LOGGER.debug("updateConnectedDeviceCount - isOverDeviceLimit = " + isOverDeviceLimit);
    if (isOverDeviceLimit) {
      groupItem.errorResId = R.drawable.vd_error_red_icon;
    } else {
      // -1 fails the errorResId > 0 test in getGroupView, so the error views are hidden.
      groupItem.errorResId = -1;
    }
  }

  /**
   * Does nothing when work chat is hidden; otherwise resolves the work-chat row, stores it in
   * mMyMessageGroupItem and starts the asynchronous unread query.
   */
  public final void updateUnreadMessagesCount(GroupItem groupItem) {
    if (!shouldShowWorkChat()) {
      return;
    }

    if (groupItem == null || groupItem.id != HomeDrawerItemTypes.WORK_CHAT) {
      groupItem = findGroupItem(HomeDrawerItemTypes.WORK_CHAT);
    }

    // After the lookup, a missing row is logged and the query is skipped.
    if (groupItem == null || groupItem.id != HomeDrawerItemTypes.WORK_CHAT) {
      LOGGER.error("Wrong group item");
      return;
    }

    mMyMessageGroupItem = groupItem;
    refreshMyMessageUnReadCount();
  }

  /**
   * Sets the workspaces badge on the given row or on the one found in the list; the text is set
   * only when showing, and hasBadge false hides any leftover text.
   */
  public void updateWorkspacesNewBadge(@Nullable GroupItem workspacesGroupItem, boolean showNewBadge) {
    if (workspacesGroupItem == null || workspacesGroupItem.id != HomeDrawerItemTypes.WORKSPACES) {
      workspacesGroupItem = findGroupItem(HomeDrawerItemTypes.WORKSPACES);
    }

    if (workspacesGroupItem != null && workspacesGroupItem.id == HomeDrawerItemTypes.WORKSPACES) {
      if (showNewBadge) {
        workspacesGroupItem.badgeValue = mActivity.getString(R.string.new_badge);
      }
      workspacesGroupItem.hasBadge = showNewBadge;
    } else {
      LOGGER.error("Wrong group item");
    }
  }

  /**
   * False while detached or logged out; otherwise the SHOW_WORK_CHAT preference decides.
   */
  public final boolean shouldShowWorkChat() {
    if (mActivity == null || !getAccount().isLoggedIn()) {
      return false;
    }
    return Pref.SHOW_WORK_CHAT.getValue();
  }

  /**
   * Activates the next account, through the activity when it is already the active one and through
   * the account manager otherwise, then posts navigation to that account's all-notes screen.
   */
  public final void switchUserContext() {
    final AppAccount nextAccount = Global.accountManager().getNextAccount(getAccount());
    if (Global.accountManager().getAccount().equals(nextAccount)) {
      // switch back the only account when there are multiple accounts originally
      mActivity.setAccount(nextAccount, true);
    } else {
      // just notify the changes if account changes
      Global.accountManager().setActiveUser(nextAccount);
    }

    // move to the homescreen
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        updateAllNotesIntent(nextAccount);
      }
    });
  }

  /**
   * Plays the click sound on the tapped row; onGroupClick calls it for every handled case.
   */
  public final void soundOnClick(View nextView) {
    nextView.playSoundEffect(SoundEffectConstants.CLICK);
  }

  /**
   * Unregistering a receiver that was never registered (for example when registerListeners
   * skipped) is caught and logged.
   */
  public final void unregisterListeners() {
    try {
      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
      localBroadcastManager.unregisterReceiver(mGnomeStateChangedBroadcastReceiver);
      localBroadcastManager.unregisterReceiver(mAuthErrorBroadcastReceiver);
      localBroadcastManager.unregisterReceiver(mServiceLevelChangedBroadcastReceiver);
    } catch (Exception ex) {
      LOGGER.error("unregisterListeners - exception thrown: ", ex);
    }
  }

  /**
   * Builds the all-notes intent for the given account and marks it as an account switch from the
   * drawer that keeps the drawer open.
   */
  public final void updateAllNotesIntent(AppAccount nextAccount) {
    final Intent targetIntent = getAllNotesIntent();
    Global.accountManager().putAccount(targetIntent, nextAccount);
    targetIntent.putExtra("KEEP_DRAWER_OPEN_EXTRA", true);
    targetIntent.putExtra("IS_SWITCHING_ACCOUNT_FROM_DRAWER", true);
    // Selection is set without notifying because the host rebuilds its content from the intent.
    setSelectedListItem(targetIntent, false);
    handleFragmentAction(targetIntent);
  }

  /**
   * Applies only while WORKSPACES is selected and the account lacks the feature; navigation is
   * posted to run after the current work.
   */
  public final void switchToNoteListIfDoesNotSupportWorkspaces(@NonNull final AppAccount account) {
    if (this.mSelectedListItemPosition == HomeDrawerItemTypes.WORKSPACES) {
      if (!mFeatureUtil.isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, account)) {
        mHandler.post(new Runnable() {

          @Override
          public void run() {
            updateAllNotesIntent(account);
          }
        });
      }
    }
  }

    /**
     * View-type values returned by getGroupType; ACCOUNT is 0, OTHERS 1,
     * EXPANDED_ACCOUNT_SWITCHER_ITEM 2 and DARK_THEME_SWITCH 3.
     */
    public static class GroupType {
        public static int ACCOUNT = 0;
        public static int OTHERS = 1;
        public static int EXPANDED_ACCOUNT_SWITCHER_ITEM = 2;
        public static int DARK_THEME_SWITCH = 3;
    }

    /**
     * Renders mGroupList: group views are chosen by GroupType and bound through the view holders
     * stored as view tags, and only shortcut children render as child rows.
     */
    public class ItemAdapter extends BaseExpandableListAdapter {

        /**
         * Holder for the dark-mode switch row; the switch toggles the dark-theme preference.
         */
        public class DarkModeSwitchHolder {
            public ImageView icon;
            public Switch themeSwitch;
            public TextView title;

            public DarkModeSwitchHolder(@NonNull View view) {
                themeSwitch = (Switch) view.findViewById(R.id.mode_switcher);
                icon = (ImageView) view.findViewById(R.id.item_icon);
                title = (TextView) view.findViewById(R.id.item_title);
            }
        }

        /**
         * Zero rows before the first build or after a failed one.
         */
        @Override
        public int getGroupCount() {
            return null == mGroupList ? 0 : mGroupList.size();
        }

        /**
         * Round-trips through the group id, which is the enum ordinal, to pick a view type.
         */
        @Override
        public int getGroupType(int groupPosition) {
            final HomeDrawerItemTypes groupItemId = HomeDrawerItemTypes.getEnumType((int) getGroupId(groupPosition));

            switch (groupItemId) {
                case ACCOUNT_HEADER:
                    return GroupType.ACCOUNT;
                case EXPANDED_ACCOUNT_SWITCHER_ITEM:
                    return GroupType.EXPANDED_ACCOUNT_SWITCHER_ITEM;
                case DARK_THEME:
                    return GroupType.DARK_THEME_SWITCH;
                default:
                    return GroupType.OTHERS;
            }
        }

        /**
         * The ordinal doubles as a stable id; populateGroupList adds each type at most once and
         * ensurePromotionMenuAdded checks contains, so ids within one list are distinct.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return ((GroupItem) getGroup(groupPosition)).id.ordinal();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupList.get(groupPosition);
        }

        /**
         * Delegates to getChildenCount, which returns 0 for groups without children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroupList.get(groupPosition).getChildenCount();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroupList.get(groupPosition).children;
        }

        /**
         * While the expanded switcher shows, children render as empty views; recycled views are
         * reused when tagged, and non-shortcut children also render empty.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (mShowingExpandedAccountSwitcher) {
                return new View(mActivity);
            }

            final View childItemView;
            final ChildViewHolder childViewHolder;

            if (null != convertView && null != convertView.getTag()) {
                childItemView = convertView;
                childViewHolder = (ChildViewHolder) childItemView.getTag();
            } else {
                final boolean isTablet = TabletUtil.isTablet();
                if (isTablet) {
                    childItemView = mInflater.inflate(R.layout.drawer_frag_child_tablet, parent, false);
                } else {
                    childItemView = mInflater.inflate(R.layout.drawer_frag_child, parent, false);
                }

                childViewHolder = new ChildViewHolder(childItemView);
                childItemView.setTag(childViewHolder);
            }

            // Reads the child from the live list, so it reflects the latest build.
            final ChildItem childItem = mGroupList.get(groupPosition).children.get(childPosition);

            if (childItem instanceof ShortcutChildItem) {
                fillShortcutsChildView(childItemView, childViewHolder, (ShortcutChildItem) childItem);
            } else {
                return new View(mActivity);
            }

            return childItemView;
        }

        /**
         * Hidden groups become empty views; otherwise a view is reused only when its holder fits
         * this row, then bound through the holder for its type.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupItem groupItem = mGroupList.get(groupPosition);
            LOGGER.error("PROMOTION groupItemId is " + groupItem.id);
            if (shouldHideGroupView(groupPosition)) {
                return new View(mActivity);
            }
            // Discarding a mismatched recycled view forces a fresh inflate with the right holder
            // below.
            if (null != convertView && !isReusable(convertView, groupPosition, groupItem)) {
                LogUtil.logDebug(LOGGER, "groupView not reusable, position:" + groupPosition);
                convertView = null;
            }

            final View groupItemView;
            Object otherGroupViewHolder = null;
            // New views are inflated per type: dark-mode switch, general row, switcher row (only
            // when switching is enabled) or the account header.
            if (null == convertView) {
                if (getGroupType(groupPosition) == GroupType.DARK_THEME_SWITCH) {
                    int layoutId = TabletUtil.isTablet() ? R.layout.drawer_frag_switch_item_tablet : R.layout.drawer_frag_switch_item;
                    groupItemView = mInflater.inflate(layoutId, parent, false);
                    otherGroupViewHolder = new DarkModeSwitchHolder(groupItemView);
                } else if (getGroupType(groupPosition) == GroupType.OTHERS) {
                    groupItemView = mInflater.inflate(R.layout.drawer_frag_group_lyt, parent, false);
                    otherGroupViewHolder = new OtherGroupViewHolder(groupItemView, groupItem.id);
                } else {
                    if (getGroupType(groupPosition) == GroupType.EXPANDED_ACCOUNT_SWITCHER_ITEM) {
                        if (!isAccountSwitchingEnabled()) {
                            return new View(mActivity);
                        }
                        groupItemView = mInflater.inflate(R.layout.drawer_frag_account_switcher, parent, false);
                        otherGroupViewHolder = new AccountSwitcherViewHolder(groupItemView);
                        LOGGER.error("PROMOTION groupItemId is " + groupItem.id);
                        LOGGER.error("PROMOTION groupTyoe is EXPANDED ACCOUNT");
                    } else {
                        groupItemView = mInflater.inflate(R.layout.drawer_frag_account_group_lyt, parent, false);
                        otherGroupViewHolder = new AccountGroupViewHolder(groupItemView);
                        LOGGER.error("PROMOTION groupItemId is " + groupItem.id);
                        LOGGER.error("PROMOTION groupTyoe is third ACCOUNT");
                    }
                }
            } else {
                // Recycled views carry their holder as tag, set when the holder was made.
                groupItemView = convertView;
                otherGroupViewHolder = groupItemView.getTag();
            }
            // Activated state shows the selection highlight.
            groupItemView.setActivated(groupItem.isSelected);
            // When logged out the view is returned without filling any content.
            if (!getAccount().isLoggedIn()) {
                return groupItemView;
            }
            if (otherGroupViewHolder instanceof AccountGroupViewHolder)
                fillAccountGroupView((AccountGroupViewHolder) otherGroupViewHolder);
            else if (otherGroupViewHolder instanceof AccountSwitcherViewHolder) {
                fillAccountSwitcherView((AccountSwitcherViewHolder) otherGroupViewHolder);
            } else if (otherGroupViewHolder instanceof DarkModeSwitchHolder) {
                ((DarkModeSwitchHolder) otherGroupViewHolder).title.setText(groupItem.title);
                ((DarkModeSwitchHolder) otherGroupViewHolder).icon.setImageResource(groupItem.iconRes);
                ((DarkModeSwitchHolder) otherGroupViewHolder).themeSwitch.setChecked(Pref.USE_DARK_THEME.getValue());
                ((DarkModeSwitchHolder) otherGroupViewHolder).themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Flips the stored dark-theme preference on each change.
                        Pref.USE_DARK_THEME.toggle();
                    }
                });
            } else {
                OtherGroupViewHolder holder = (OtherGroupViewHolder) otherGroupViewHolder;

                // The work-chat row's icon gets its own view id while other rows' icons use
                // home_list_icon; since holders are recycled between rows, the id is reset on
                // every bind.
                if (groupItem.id == HomeDrawerItemTypes.WORK_CHAT) {
                    holder.homeItemIconDrawable.setId(R.id.drawer_work_chat_icon);
                } else if (holder.homeItemIconDrawable != null) {
                    holder.homeItemIconDrawable.setId(R.id.home_list_icon);
                }

                // The expand arrow appears only on groups with children, and its image and
                // description follow isExpanded.
                if (groupItem.children == null || groupItem.children.isEmpty()) {
                    holder.expandIcon.setVisibility(View.GONE);
                } else {
                    holder.expandIcon.setVisibility(View.VISIBLE);
                    if (groupItem.isExpanded) {
                        holder.expandIcon.setImageResource(R.drawable.ic_shortcuts_collapse);
                        holder.expandIcon.setContentDescription(getString(R.string.collapse_shortcuts));
                    } else {
                        holder.expandIcon.setImageResource(R.drawable.ic_shortcuts_expand);
                        holder.expandIcon.setContentDescription(getString(R.string.expand_shortcuts));
                    }
                }

                // explore 项和普通项用两个布局来控制显示
                if (groupItem.isExploreItem) {
                    holder.homeItemGroup.setVisibility(View.GONE);
                    holder.exploreItemGroup.setVisibility(View.VISIBLE);
                    holder.exploreItemName.setText(groupItem.title);
                    if (groupItem.iconRes != 0) {
                        holder.exploreItemIcon.setImageResource(groupItem.iconRes);
                    }
                } else {
                    holder.homeItemGroup.setVisibility(View.VISIBLE);
                    holder.exploreItemGroup.setVisibility(View.GONE);
                    holder.homeItemName.setText(groupItem.title);
                    if (groupItem.iconRes != 0) {
                        holder.homeItemIconDrawable.setImageResource(groupItem.iconRes);
                    }
                }

                // 记住“官方提醒”红点的 View
                if (groupItem.isOfficialReminder) {
                    mOfficialReminderView = holder.exploreReminder;
                }
                // Count and badges are set or hidden on every bind so recycled rows drop state
                // from earlier rows.
                if (groupItem.hasCount) {
                    holder.itemCount.setVisibility(View.VISIBLE);
                    holder.itemCount.setText(String.valueOf(groupItem.count));
                } else {
                    holder.itemCount.setVisibility(View.GONE);
                }

                // The tag records the intended visibility next to the real one.
                if (groupItem.hasBadge && groupItem.badgeValue != null) {
                    holder.itemCountBadge.setVisibility(View.VISIBLE);
                    holder.itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.VISIBLE);
                    holder.itemCountBadge.setText(groupItem.badgeValue);
                } else {
                    holder.itemCountBadge.setVisibility(View.GONE);
                    holder.itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.GONE);
                }

                if (groupItem.hasBadgeSmall && groupItem.badgeValue != null) {
                    holder.homeItemCountBadgeSmall.setVisibility(View.VISIBLE);
                    holder.homeItemCountBadgeSmall.setText(groupItem.badgeValue);
                } else {
                    if (null != holder.homeItemCountBadgeSmall) {
                        holder.homeItemCountBadgeSmall.setVisibility(View.GONE);
                    }
                }

                // Error slots appear only for a positive errorResId; a missing view in the layout
                // is skipped.
                if (groupItem.errorResId > 0) {
                    if (holder.itemErrorBg != null) {
                        holder.itemErrorBg.setVisibility(View.VISIBLE);
                    }
                    if (holder.itemError != null) {
                        holder.itemError.setVisibility(View.VISIBLE);
                        holder.itemError.setImageResource(groupItem.errorResId);
                    }
                } else {
                    // Hides the three error views, skipping null ones from layouts without them.
                    View[] viewsToHide = {holder.itemErrorBg, holder.itemError, holder.itemErrorAction};
                    for (View viewToHide : viewsToHide) {
                        if (viewToHide != null) {
                            viewToHide.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Recycled views may come from a promotion row, so the promotion strip is hidden on
            // every other row.
            if ((groupItem.id != HomeDrawerItemTypes.PROMOTION)) {
                if (groupItemView.findViewById(R.id.home_drawer_promotion) != null) {
                    groupItemView.findViewById(R.id.home_drawer_promotion).setVisibility(View.GONE);
                }
            }

            return groupItemView;
        }

        /**
         * Binds one shortcut row: highlight, icon, title, and for logged-in users count and
         * badges; alpha is applied last.
         */
        public final void fillShortcutsChildView(View view, ChildViewHolder holder, ShortcutChildItem childItem) {
            view.setActivated(childItem.isSelected);
            // Icon 0 leaves an invisible icon that keeps its space, so titles stay aligned.
            if (childItem.iconRes != 0) {
                holder.childItemIcon.setVisibility(View.VISIBLE);
                holder.childItemIcon.setImageResource(childItem.iconRes);
            } else {
                holder.childItemIcon.setVisibility(View.INVISIBLE);
            }
            holder.childItemGroup.setVisibility(View.VISIBLE);
            holder.childItemName1.setText(childItem.title);
            // Logged out, only icon and title are bound.
            if (!getAccount().isLoggedIn()) {
                return;
            }
            holder.itemCount.setVisibility(View.VISIBLE);
            if (childItem.hasCount) {
                holder.itemCount.setText(String.valueOf(childItem.count));
            }

            if (childItem.hasBadge && childItem.badgeValue != null) {
                holder.itemCountBadge.setVisibility(View.VISIBLE);
                holder.itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.VISIBLE);
                holder.itemCountBadge.setText(childItem.badgeValue);
            } else {
                holder.itemCountBadge.setVisibility(View.GONE);
                holder.itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.GONE);
            }

            if (childItem.hasBadgeSmall && childItem.badgeValue != null) {
                holder.childItemCountBadgeSmall.setVisibility(View.VISIBLE);
                holder.childItemCountBadgeSmall.setText(childItem.badgeValue);
            } else {
                holder.childItemCountBadgeSmall.setVisibility(View.GONE);
            }

            view.setAlpha(childItem.alpha);
        }

        /**
         * Shows the other account: in personal context the business avatar and business name, in
         * business context the next account's personal avatar.
         */
        public final void fillAccountSwitcherView(AccountSwitcherViewHolder otherGroupViewHolder) {
            final String nextAccountName = getUserName(getOtherAccountForSwitcher());
            otherGroupViewHolder.mName.setText(nextAccountName);
            if (!isBusinessContext()) {
                otherGroupViewHolder.mBusinessAvatar.setVisibility(View.VISIBLE);
                otherGroupViewHolder.mPersonalAvatar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mUserBusinessName)) {
                    otherGroupViewHolder.mBusinessName.setVisibility(View.VISIBLE);
                    otherGroupViewHolder.mBusinessName.setText(mUserBusinessName);
                } else {
                    otherGroupViewHolder.mBusinessName.setVisibility(View.GONE);
                }
            } else {
                otherGroupViewHolder.mBusinessAvatar.setVisibility(View.GONE);
                otherGroupViewHolder.mPersonalAvatar.setVisibility(View.VISIBLE);
                // Consumes the reload flag before loading the avatar so the fresh image is
                // fetched.
                if (mForceToInvalidateAvatarCache) {
                    mForceToInvalidateAvatarCache = false;
                    otherGroupViewHolder.mPersonalAvatar.invalidateCache();
                }
                otherGroupViewHolder.mPersonalAvatar.setAccount(getNextAccount(), mUserAvatarDefaultSize);
                otherGroupViewHolder.mBusinessName.setVisibility(View.GONE);
            }
        }

        /**
         * Binds the header unless an account-switch animation is running; animation leftovers are
         * reset first since the holder can be reused.
         */
        public final void fillAccountGroupView(AccountGroupViewHolder accountGroupViewHolder) {
            // 正在做account切换的动画时，不要做任何更改
            if (mAccountGroupIsAnimating) {
                return;
            }

            accountGroupViewHolder.resetAnimationState();

            final String userName = getUserName(getAccount());
            if (!TextUtils.isEmpty(userName)) {
                TextView nameTextView = (TextView) accountGroupViewHolder.mAccountLayout.findViewById(R.id.user_name);
                nameTextView.setText(userName);
            }
            TextView emailTextView = (TextView) accountGroupViewHolder.mAccountLayout.findViewById(R.id.user_email);
            // An empty string is set when no email is available, clearing recycled text.
            emailTextView.setText(getAccount().info().isUserEmailAvailable() ? getAccount().info().getUserEmail() : "");

            accountGroupViewHolder.configureUpgradeAccountCTA();

            // With switching enabled the sub-avatar shows the opposite context; without it both
            // sub-avatars are hidden and the badge follows the user's business status.
            if (isAccountSwitchingEnabled()) {
                if (getAccount().isBusinessContext()) {
                    accountGroupViewHolder.mSubAvatarBusiness.setVisibility(View.INVISIBLE);
                    accountGroupViewHolder.mSubAvatarPersonal.setVisibility(View.VISIBLE);
                    accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.VISIBLE);
                } else {
                    accountGroupViewHolder.mSubAvatarBusiness.setVisibility(View.VISIBLE);
                    accountGroupViewHolder.mSubAvatarPersonal.setVisibility(View.INVISIBLE);
                    accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.INVISIBLE);
                }
            } else {
                // The badge is set visible, then immediately recomputed below from isUserBusiness.
                accountGroupViewHolder.mSubAvatarBusiness.setVisibility(View.INVISIBLE);
                accountGroupViewHolder.mSubAvatarPersonal.setVisibility(View.INVISIBLE);
                accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.VISIBLE);

                if (getAccount().info().isUserBusiness()) {
                    accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.VISIBLE);
                } else {
                    accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.INVISIBLE);
                }
            }

            // 如果当前是展开状态，那么隐藏掉sub avatar
            if (mShowingExpandedAccountSwitcher) {
                accountGroupViewHolder.mCarat.setRotation(180);

                accountGroupViewHolder.mSubAvatarPersonal.setAlpha(0f);
                accountGroupViewHolder.mSubAvatarBusiness.setAlpha(0f);
            } else {
                accountGroupViewHolder.mCarat.setRotation(0);

                accountGroupViewHolder.mSubAvatarPersonal.setAlpha(1f);
                accountGroupViewHolder.mSubAvatarBusiness.setAlpha(1f);
            }
            // Invalidates the main avatar and, with switching enabled, the cached image of the
            // next account's sub-avatar.
            if (mForceToInvalidateAvatarCache) {
                mForceToInvalidateAvatarCache = false;
                accountGroupViewHolder.mCurrentAccountAvatar.invalidateCache();
                if (isAccountSwitchingEnabled()) {
                    final Uri imageUri = accountGroupViewHolder.mSubAvatarPersonal.getRequestedUri();
                    if (imageUri != null) {
                        getNextAccount().avatars().invalidateCache(imageUri.toString());
                    }
                }
            }


            // With the new profile page and the homepage config on, the avatar is loaded by Glide
            // from the profile URL; otherwise AvatarImageView loads it for the account.
            if(CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", false)) {
                final RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_list_avatar);
                // With no URL yet, a listener loads the avatar once the profile manager reports
                // one.
                if (TextUtils.isEmpty(CommonUserInfoManager.getInstance().getAvatarUrl())) {
                    CommonUserInfoManager.getInstance().setOnAvatarLoadedListener(new CommonUserInfoManager.OnAvatarLoadedListener() {
                        @Override
                        public void onAvatarLoaded(String avatarUrl) {
                            Glide.with(accountGroupViewHolder.mCurrentAccountAvatar).load(avatarUrl).apply(requestOptions).into((accountGroupViewHolder.mCurrentAccountAvatar));
                        }
                    });
                } else {
                    Glide.with(accountGroupViewHolder.mCurrentAccountAvatar).load(CommonUserInfoManager.getInstance().getAvatarUrl()).apply(requestOptions).into((accountGroupViewHolder.mCurrentAccountAvatar));
                }
            } else {
                accountGroupViewHolder.mCurrentAccountAvatar.setAccount(getAccount(), mUserAvatarDefaultSize);
            }

            // The personal sub-avatar shows the next account when switching is possible.
            if (isAccountSwitchingEnabled()) {
                accountGroupViewHolder.mSubAvatarPersonal.setAccount(getNextAccount(), mUserAvatarDefaultSize);
            }
        }


        public final AppAccount getOtherAccountForSwitcher() {
            return Global.accountManager().getNextAccount(getAccount());
        }

        /**
         * A child is selectable only when visible and not fully transparent.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            ChildItem item = mGroupList.get(groupPosition).children.get(childPosition);
            return item.isVisible && item.alpha > 0.f;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Splits rows between the two header states. Example: with the switcher expanded only the
         * header, account settings, add-account and switcher rows render; collapsed, those three
         * are hidden and all others show.
         */
        public final boolean shouldHideGroupView(int groupPosition) {
            final int groupId = (int) getGroupId(groupPosition);
            switch (HomeDrawerItemTypes.getEnumType(groupId)) {
                case ACCOUNT_HEADER:
                    return false;
                case ACCOUNT_SETTINGS:
                case ADD_NEW_ACCOUNT:
                case EXPANDED_ACCOUNT_SWITCHER_ITEM:
                    // These three rows show only while the switcher is expanded.
                    return !mShowingExpandedAccountSwitcher;
                default:
                    return mShowingExpandedAccountSwitcher;
            }
        }

        /**
         * Position as id; unique within a group.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getGroupTypeCount() {
            return 3;
        }

        /**
         * A recycled view fits only if its holder matches the row type and, for general rows, was
         * inflated with the same stub layout as isGroupIdWithPotentialErrorState implies.
         */
        public final boolean isReusable(View reuse, int groupPosition, GroupItem drawerItemData) {
            if (reuse == null) {
                return false;
            }

            Object tag = reuse.getTag();
            if (getGroupType(groupPosition) == GroupType.ACCOUNT) {
                return tag instanceof AccountGroupViewHolder;
            } else if (getGroupType(groupPosition) == GroupType.EXPANDED_ACCOUNT_SWITCHER_ITEM) {
                return tag instanceof AccountSwitcherViewHolder;
            } else {
                if (!(tag instanceof OtherGroupViewHolder)) {
                    return false;
                }

                OtherGroupViewHolder vh = (OtherGroupViewHolder) tag;
                if (isGroupIdWithPotentialErrorState(drawerItemData.id)) {
                    return vh.homeItemResId == R.layout.drawer_frag_group_item_business_notes;
                }

                return vh.homeItemResId == R.layout.drawer_frag_group_item;
            }
        }

        /**
         * Holds the header views and runs the account-switch animations; the main avatar opens the
         * profile or account settings, and the sub-avatars start the switch.
         */
        public class AccountGroupViewHolder {
            public View mBackground;
            public RelativeLayout mAccountLayout;
            public AvatarImageView mCurrentAccountAvatar;
            public AvatarImageView mSubAvatarPersonal;
            public FrameLayout mSubAvatarBusiness;
            public View mSubAvatarBusinessIcon;
            public View mBusinessBadgeBackground;
            public View mBusinessBadgeIcon;
            public View mExpandedAccountSwitcherTouchArea;
            public View mCarat;
            public View mUserEmail;
            public View mName;
            public TextView mUserEmailAlt;
            public TextView mNameAlt;
            public AvatarImageView mCurrentAvatarAlt;

            public TextView mYouAreBasicTextView;
            public ImageView mUpgradeIcon;
            public TextView mUpgradeAccountTextView;
            public View mUpgradeAccountView;
            public View[] mViewsToFadeWhenCollapsedInTablet;

            /**
             * Non-null while the expand/collapse animation runs; both click listeners return early
             * while it is set.
             */
            public ValueAnimator mValueAnimator;

            /**
             * Looks up every header view under the account group root and gives the avatars the
             * default placeholder image.
             */
            public void bindViews(View view) {
                mAccountLayout = (RelativeLayout) view.findViewById(R.id.account_group_root);
                mBackground = view.findViewById(R.id.background);
                mCurrentAccountAvatar = (AvatarImageView) mAccountLayout.findViewById(R.id.main_avatar);
                mCurrentAccountAvatar.setDefaultImg(R.drawable.ic_profile_default);
                mCurrentAvatarAlt = (AvatarImageView) mAccountLayout.findViewById(R.id.main_avatar_alt);
                mCurrentAvatarAlt.setDefaultImg(R.drawable.ic_profile_default);
                mBusinessBadgeBackground = mAccountLayout.findViewById(R.id.business_badge_background);
                mBusinessBadgeIcon = mAccountLayout.findViewById(R.id.business_badge_icon);
                mExpandedAccountSwitcherTouchArea = mAccountLayout.findViewById(R.id.account_switcher_touch_area);
                mCarat = mAccountLayout.findViewById(R.id.carat);
                mUserEmail = mAccountLayout.findViewById(R.id.user_email);
                mName = mAccountLayout.findViewById(R.id.user_name);
                mUserEmailAlt = (TextView) mAccountLayout.findViewById(R.id.user_email_alt);
                mNameAlt = (TextView) mAccountLayout.findViewById(R.id.user_name_alt);

                mSubAvatarPersonal = (AvatarImageView) mAccountLayout.findViewById(R.id.sub_avatar_personal);
                mSubAvatarPersonal.setDefaultImg(R.drawable.ic_profile_default);
                mSubAvatarBusiness = (FrameLayout) mAccountLayout.findViewById(R.id.sub_avatar_business_background);
                mSubAvatarBusinessIcon = mAccountLayout.findViewById(R.id.sub_avatar_business_icon);

                mYouAreBasicTextView = (TextView) mAccountLayout.findViewById(R.id.you_are_basic_text_view);
                mUpgradeIcon = (ImageView) mAccountLayout.findViewById(R.id.upgrade_account_icon);
                mUpgradeAccountTextView = (TextView) mAccountLayout.findViewById(R.id.upgrade_account_cta_text_view);
                mUpgradeAccountView = mAccountLayout.findViewById(R.id.drawer_account_group_upgrade_view);

                mViewsToFadeWhenCollapsedInTablet = new View[]{ mBusinessBadgeBackground,
                        mExpandedAccountSwitcherTouchArea,
                        mCarat,
                        mSubAvatarPersonal,
                        mSubAvatarBusiness,
                        mUserEmail,
                        mName,
                        mBackground,
                        mYouAreBasicTextView,
                        mUpgradeIcon,
                        mUpgradeAccountTextView,
                        mUpgradeAccountView,
                        mUserEmailAlt,
                        mNameAlt };
            }

            /**
             * Opens the homepage when the new profile page and its config are on; otherwise
             * account-info settings when the drawer is open, or the top settings screen when
             * closed.
             */
            public final View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果是新版个人页，且HomePage为打开状态
                    if (CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", false)) {
                        GATracker.trackEvent("discover", "click_homepage", "");
                        HomePageActivity.start(v.getContext());
                        closeDrawer();
                    } else {
                        Intent intent = new Intent();
                        if (isInOpenState()) {
                            intent = new Intent();
                            intent.setClass(mActivity, EvernotePreferenceActivity.class);
                            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
                        } else {
                            intent.setClass(mActivity, EvernotePreferenceActivity.class);
                        }
                        startActivity(intent);
                    }
                }
            };

            /**
             * Starts the account switch: ignored when the drawer is closed, routed to the SSO
             * prompt when needed, ignored while animating or while the switcher is expanded.
             */
            public final View.OnClickListener mSubAvatarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isInOpenState()) {
                        return;
                    }

                    if (isBusinessSSONeededToSwitchAccount()) {
                        askUserToSignInToBizSSO();
                        if (!TabletUtil.isTablet()) {
                            closeDrawer();
                        }
                        return;
                    }

                    final HomeDrawerFragment fragment = HomeDrawerFragment.this;
                    // An animation in progress, either the switch or the expand/collapse, blocks a
                    // second tap.
                    if (fragment.mAccountGroupIsAnimating || (mValueAnimator != null)) {
                        return;
                    }

                    if (!fragment.mShowingExpandedAccountSwitcher) {
                        fragment.mAccountGroupIsAnimating = true;

                        // Locking the drawer open keeps a swipe from closing it mid-animation.
                        if (fragment.isDrawerLayoutOpen()) {
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                        }

                        // Animates toward the other context; the returned animator's end listener
                        // drives the rest.
                        ViewPropertyAnimator animation;
                        if (isBusinessContext()) {
                            animation = animateFromBusinessToPersonal();
                        } else {
                            animation = animateFromPersonalToBusiness();
                        }

                        animation.setListener(new BaseAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Unlocks the drawer, clears both flags and, if still attached,
                                // switches context.
                                Runnable handleAccountSwitchClick = new Runnable() {
                                    @Override
                                    public void run() {
                                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                                        mShowingExpandedAccountSwitcher = false;
                                        mAccountGroupIsAnimating = false;

                                        if (!isAttachedToActivity()) {
                                            return;
                                        }
                                        switchUserContext();
                                    }
                                };

                                // Let the drawer animation finish before beginning another long-running operation in the
                                // post-animation Runnable
                                closeDrawerAfterAccountAnimation();

                                // Tablets switch right away.
                                if (TabletUtil.isTablet()) {
                                    handleAccountSwitchClick.run();
                                    return;
                                }

                                // On phones the switch waits for the next drawer event;
                                // firstElement with onErrorComplete means an error or an empty
                                // stream still completes and runs the switch.
                                if (mActivity instanceof DrawerAbstractActivity) {
                                    ((DrawerAbstractActivity) mActivity).observeDrawerEvent()
                                            .firstElement()
                                            .onErrorComplete()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new MaybeObserver<DrawerAbstractActivity.DrawerEvent>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                }

                                                @Override
                                                public void onSuccess(@io.reactivex.annotations.NonNull DrawerAbstractActivity.DrawerEvent drawerEvent) {
                                                    handleAccountSwitchClick.run();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                }

                                                @Override
                                                public void onComplete() {
                                                    handleAccountSwitchClick.run();
                                                }
                                            });
                                }
                            }
                        });
                    }
                }
            };

            /**
             * Toggles the expanded switcher and animates sub-avatar alpha from its current value
             * toward 0 (expanding) or 1 (collapsing) over 200 ms.
             */
            public final View.OnClickListener mExpandedAccountSwitcherListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isInOpenState()) {
                        return;
                    }

                    if (mValueAnimator != null) {
                        return;  // just in case he/she clicks extremely quickly
                    }

                    HomeDrawerFragment fragment = HomeDrawerFragment.this;
                    if (fragment.mAccountGroupIsAnimating) {
                        return;
                    }

                    // The flag flips before the animation; rows change only when the end callback
                    // notifies the adapter.
                    fragment.mShowingExpandedAccountSwitcher = !fragment.mShowingExpandedAccountSwitcher;

                    float start = mSubAvatarPersonal.getAlpha();

                    if (fragment.mShowingExpandedAccountSwitcher) {
                        mValueAnimator = ValueAnimator.ofFloat(start, 0);
                    } else {
                        mValueAnimator = ValueAnimator.ofFloat(start, 1);
                    }

                    mValueAnimator.setDuration(200);
                    mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float alpha = (Float) animation.getAnimatedValue();
                            // Rotation follows alpha: 1 gives 0°, 0.5 gives 90°, 0 gives 180°,
                            // matching the fixed 180 or 0 that fillAccountGroupView sets.
                            mCarat.setRotation((1f - alpha) * 180f);
                            mSubAvatarPersonal.setAlpha(alpha);
                            mSubAvatarBusiness.setAlpha(alpha);
                        }
                    });
                    mValueAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Rebinding at the end applies shouldHideGroupView for the new state;
                            // clearing the animator re-enables taps.
                            notifyItemAdapterDataSetChanged();

                            mValueAnimator = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mValueAnimator.start();
                }
            };

            /**
             * Binds views before wiring listeners, since the listeners are attached to those
             * views.
             */
            public AccountGroupViewHolder(View inflate) {
                bindViews(inflate);
                setClickListeners();
            }

            /**
             * Moves the business sub-avatar onto the badge, fades the personal sub-avatar in,
             * cross-fades main avatars, then cross-fades name and email; all use the same duration
             * and curve.
             */
            public ViewPropertyAnimator animateFromPersonalToBusiness() {
                ViewPropertyAnimator endPosition = AnimationUtil.moveAndScaleSrcAtopDst(mSubAvatarBusiness, mBusinessBadgeBackground);
                setDurationAndInterpolator(endPosition);

                // The icon is scaled by the size ratio so it fills the badge once the move ends.
                mSubAvatarBusinessIcon.animate().scaleX((float) mBusinessBadgeBackground.getWidth() / mSubAvatarBusinessIcon.getWidth());
                mSubAvatarBusinessIcon.animate().scaleY((float) mBusinessBadgeBackground.getHeight() / mSubAvatarBusinessIcon.getHeight());

                mSubAvatarPersonal.setVisibility(View.VISIBLE);
                mSubAvatarPersonal.setAccount(getAccount());   // Need to use current account here
                mSubAvatarPersonal.setAlpha(0f);
                mSubAvatarPersonal.setScaleX(0.7f);
                mSubAvatarPersonal.setScaleY(0.7f);

                ViewPropertyAnimator scalePersonalBusiness = mSubAvatarPersonal.animate().alpha(1f).scaleX(1f).scaleY(1f);
                setDurationAndInterpolator(scalePersonalBusiness);

                // The alternate main avatar shows the next account while the current one fades
                // out.
                mCurrentAvatarAlt.setAccount(getNextAccount());
                mCurrentAvatarAlt.setAlpha(0f);
                mCurrentAvatarAlt.setVisibility(View.VISIBLE);

                ViewPropertyAnimator scaleMainAvatar = mCurrentAvatarAlt.animate().alpha(1f);
                setDurationAndInterpolator(scaleMainAvatar);

                ViewPropertyAnimator fadeMainAvatar = mCurrentAccountAvatar.animate().alpha(0f);
                setDurationAndInterpolator(fadeMainAvatar);

                // Returns the email fade, which the caller attaches its end listener to.
                return animateNameAndEmailToNextAcct();
            }

            /**
             * Moves the personal sub-avatar onto the main avatar, fades the main avatar and badge,
             * scales the business sub-avatar in, then cross-fades name and email.
             */
            public ViewPropertyAnimator animateFromBusinessToPersonal() {
                ViewPropertyAnimator endPosition = AnimationUtil.moveAndScaleSrcAtopDst(mSubAvatarPersonal, mCurrentAccountAvatar);
                setDurationAndInterpolator(endPosition);

                ViewPropertyAnimator fadeBusinessBadgeCircle = mCurrentAccountAvatar.animate().alpha(0f);
                setDurationAndInterpolator(fadeBusinessBadgeCircle);

                ViewPropertyAnimator fadePersonalBadge = mBusinessBadgeBackground.animate().alpha(0f);
                setDurationAndInterpolator(fadePersonalBadge);

                mSubAvatarBusiness.setVisibility(View.VISIBLE);
                mSubAvatarBusiness.setAlpha(0f);
                mSubAvatarBusiness.setScaleX(0.7f);
                mSubAvatarBusiness.setScaleY(0.7f);

                ViewPropertyAnimator scaleMainAvatar = mSubAvatarBusiness.animate().alpha(1f).scaleX(1f).scaleY(1f);
                setDurationAndInterpolator(scaleMainAvatar);

                return animateNameAndEmailToNextAcct();
            }

            /**
             * Fills the alternate name and email with the next account and fades them in while the
             * current ones fade out; every animator uses 500 ms, so the returned one ends with the
             * rest.
             */
            public final ViewPropertyAnimator animateNameAndEmailToNextAcct() {
                mUserEmailAlt.setText(getNextAccount().info().getUserEmail());
                mNameAlt.setText(getUserName(getNextAccount()));

                mUserEmailAlt.setAlpha(0f);
                mUserEmailAlt.setVisibility(View.VISIBLE);
                mNameAlt.setAlpha(0f);
                mNameAlt.setVisibility(View.VISIBLE);
                ViewPropertyAnimator endPosition = mUserEmailAlt.animate().alpha(1f);
                setDurationAndInterpolator(endPosition);
                ViewPropertyAnimator endPositionName = mNameAlt.animate().alpha(1f);
                setDurationAndInterpolator(endPositionName);
                setDurationAndInterpolator(mName.animate().alpha(0f));

                return setDurationAndInterpolator(mUserEmail.animate().alpha(0f));
            }

            /**
             * The upgrade area shows only in personal context when the upgrade-in-drawer test says
             * so; its click targets PRO for premium users and PREMIUM otherwise, then closes the
             * drawer.
             */
            public final void configureUpgradeAccountCTA() {
                if (mActivity == null) {
                    LOGGER.warn("configureUpgradeAccountCTA - mActivity is null; aborting");
                    return;
                }

                boolean showUpgradeInTopDrawer = !isBusinessContext() && UpgradeInTopDrawerTest.showUpgradeInTopDrawer();
                mYouAreBasicTextView.setVisibility(showUpgradeInTopDrawer ? View.VISIBLE : View.GONE);
                mUpgradeAccountView.setVisibility(showUpgradeInTopDrawer ? View.VISIBLE : View.GONE);

                if (showUpgradeInTopDrawer) {
                    mUpgradeIcon.setImageResource(R.drawable.vd_upgrade_toolbar_icon);
                }

                mUpgradeAccountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceLevel upgradeToLevel = getAccount().info().isUserPremium() ? ServiceLevel.PRO : ServiceLevel.PREMIUM;
                        startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(getAccount(),
                                mActivity,
                                upgradeToLevel,
                                getAccount().info().isUserPremium() ? "pro_drawerTop_btn" : "prem_drawerTop_btn"));
                        closeDrawer();
                    }
                });
            }

            /**
             * Undoes the alpha, scale and position changes left by a switch animation, since
             * holders are reused for later binds.
             */
            public void resetAnimationState() {
                AnimationUtil.resetAnimationProperties(mSubAvatarBusiness);
                AnimationUtil.resetAnimationProperties(mSubAvatarBusinessIcon);
                AnimationUtil.resetAnimationProperties(mSubAvatarPersonal);

                mCurrentAccountAvatar.setVisibility(View.VISIBLE);
                mCurrentAvatarAlt.setVisibility(View.GONE);

                mCurrentAccountAvatar.setAlpha(1f);
                mCurrentAvatarAlt.setAlpha(0f);
                mBusinessBadgeBackground.setAlpha(1f);

                mUserEmail.setAlpha(1f);
                mName.setAlpha(1f);

                mUserEmailAlt.setVisibility(View.GONE);
                mUserEmailAlt.setAlpha(0f);

                mNameAlt.setVisibility(View.GONE);
                mNameAlt.setAlpha(0f);


            }
            /**
             * The main avatar opens the profile; both sub-avatars start the switch, and the touch
             * area toggles the expanded switcher.
             */
            public void setClickListeners() {
                mCurrentAccountAvatar.setOnClickListener(mAvatarClickListener);
                mSubAvatarPersonal.setOnClickListener(mSubAvatarClickListener);
                mSubAvatarBusiness.setOnClickListener(mSubAvatarClickListener);
                mExpandedAccountSwitcherTouchArea.setOnClickListener(mExpandedAccountSwitcherListener);
            }

            /**
             * 500 ms with the shared curve; returns the same animator so calls can be chained or
             * returned.
             */
            public ViewPropertyAnimator setDurationAndInterpolator(ViewPropertyAnimator viewPropertyAnimator) {
                return viewPropertyAnimator
                        .setInterpolator(CONTEXT_SWITCH_ANIM_INTERPOLATOR)
                        .setDuration(500);
            }
        }

        /**
         * Holder for the switcher row; tapping anywhere on it switches context.
         */
        public class AccountSwitcherViewHolder {

            public AvatarImageView mPersonalAvatar;
            public View mBusinessAvatar;
            public TextView mName;
            public TextView mBusinessName;

            public AccountSwitcherViewHolder(View rootView) {
                bindViews(rootView);
                setClickListeners(rootView);
            }

            public void bindViews(View rootView) {
                mPersonalAvatar = rootView.findViewById(R.id.personal_avatar);
                mPersonalAvatar.setDefaultImg(R.drawable.ic_profile_default);
                mBusinessAvatar = rootView.findViewById(R.id.business_avatar);
                mName = rootView.findViewById(R.id.name);
                mBusinessName = rootView.findViewById(R.id.business_name);
            }

            public void setClickListeners(View rootView) {
                rootView.setOnClickListener(mContextSwitchClickListener);
            }

            /**
             * Switches context, or asks for SSO when needed, then collapses the switcher flag and
             * closes the drawer on phones.
             */
            public View.OnClickListener mContextSwitchClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isBusinessSSONeededToSwitchAccount()) {
                        askUserToSignInToBizSSO();
                        // We don't switch the account here..
                    } else {
                        switchUserContext();
                    }
                    mShowingExpandedAccountSwitcher = false;
                    if(!TabletUtil.isTablet()) {
                        closeDrawer();
                    }
                }
            };

        }

        /**
         * Holder for general rows: sets up the promotion strip once at creation, inflates the stub
         * layout by row type, and looks up the icon, text, badge, explore and error views.
         */
        public class OtherGroupViewHolder {

            public OtherGroupViewHolder(View v, HomeDrawerItemTypes id) {
                /**
                 * general group layout
                 */
                generalLayout = v.findViewById(R.id.general_group_root);
                LOGGER.error("PROMOTION id is " + id);
                // Promotion content is bound only when the holder is made for a promotion row that
                // should show; other rows hide the strip.
                if(id == HomeDrawerItemTypes.PROMOTION){
                    LOGGER.error("PROMOTION HomeDrawer is PROMOTION");
                    MarketingPromotionEntry marketingPromotionEntry = MarketingPromotionEntry.getInstance();
                    LOGGER.error("PROMOTION iconUrl is " + marketingPromotionEntry.getX2IconUrl());
                    if(marketingPromotionEntry.getIsShow())
                    {
                        generalLayout.findViewById(R.id.home_drawer_promotion).setVisibility(View.VISIBLE);
                        LOGGER.error("PROMOTION entry text is " + marketingPromotionEntry.getText());
                        if (marketingPromotionEntry.getText() != null) {
                            LOGGER.error("PROMOTION text is " + marketingPromotionEntry.getText());
                            TextView textView = generalLayout.findViewById(R.id.home_drawer_promotion_text);
                            textView.setText(marketingPromotionEntry.getText());
                        } else {
                            generalLayout.findViewById(R.id.home_drawer_promotion_text).setVisibility(View.GONE);
                        }
                        // A null icon URL hides the icon view; otherwise a malformed URL or load
                        // error is caught and printed.
                        if (marketingPromotionEntry.getX2IconUrl() != null) {
                            try {
                                // Clearing the target first cancels any earlier load into this
                                // image view.
                                Glide.with(getContext()).clear((ImageView) generalLayout.findViewById(R.id.home_drawer_promotion_icon));
                                Glide.with(getContext())
                                        .load(new URL(marketingPromotionEntry.getX2IconUrl()))
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                LOGGER.error("PROMOTION iconURL failed");
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                LOGGER.error("PROMOTION iconURL success");
                                                return false;
                                            }
                                        })
                                        .into((ImageView) generalLayout.findViewById(R.id.home_drawer_promotion_icon));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            generalLayout.findViewById(R.id.home_drawer_promotion_icon).setVisibility(View.GONE);
                        }
                    }else{
                        generalLayout.findViewById(R.id.home_drawer_promotion).setVisibility(View.GONE);
                    }
                }else{
                    generalLayout.findViewById(R.id.home_drawer_promotion).setVisibility(View.GONE);
                }

                // The stub is inflated with the error-capable layout for MANAGE_DEVICES and the
                // plain one otherwise; homeItemResId records which, for isReusable.
                ViewStub viewStub = v.findViewById(R.id.home_list_item_stub);
                if (isGroupIdWithPotentialErrorState(id)) {
                    homeItemResId = R.layout.drawer_frag_group_item_business_notes;
                } else {
                    homeItemResId = R.layout.drawer_frag_group_item;
                }
                viewStub.setLayoutResource(homeItemResId);
                homeItemGroup = (ViewGroup) viewStub.inflate();

                /**
                 * home item
                 */
                homeItemIconDrawable = v.findViewById(R.id.home_list_icon);
                homeItemName = v.findViewById(R.id.home_list_text);
                /**
                 * small badge: circle without number
                 */
                homeItemCountBadgeSmall = v.findViewById(R.id.home_list_count_badge_small);
                /**
                 * item exploration
                 */
                exploreItemGroup = v.findViewById(R.id.home_list_explore_item);
                /**
                 * item count
                 */
                itemCount = v.findViewById(R.id.home_list_count);
                /**
                 * expand icon, for rows that are an accordion menu
                 */
                expandIcon = v.findViewById(R.id.home_expandable_icon);
                /**
                 * item count badge
                 */
                itemCountBadge = v.findViewById(R.id.home_list_count_badge);
                // Hide the count badge by default
                itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.GONE);
                /**
                 * item exploration icon
                 */
                exploreItemIcon = v.findViewById(R.id.home_list_explore_icon);
                /**
                 * item exploration name
                 */
                exploreItemName = v.findViewById(R.id.home_list_explore_text);
                /**
                 * item exploration small badge
                 */
                exploreItemCountBadgeSmall = v.findViewById(R.id.home_list_explore_count_badge_small);

                /**
                 * alert for the exploration
                 */
                exploreReminder = v.findViewById(R.id.home_list_explore_reminder);
                /**
                 * error indicator
                 */
                itemErrorBg = v.findViewById(R.id.home_list_error_bg);
                itemError = v.findViewById(R.id.home_list_error);
                itemErrorAction = v.findViewById(R.id.home_list_error_action);
                /**
                 * adapt layout for tablet
                 */
                if (TabletUtil.isTablet()) {
                    // Tablets get extra bottom padding on the root and side padding on the first
                    // child of each item group.
                    setTabletLayoutParams();
                }
            }

            public final void setTabletLayoutParams() {
                if (generalLayout != null) {
                    int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.drawer_general_root_layout_padding_bottom_tablet);
                    ViewUtil.setPaddingBottom(generalLayout, padding);
                }
                int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.drawer_group_item_margin_left_right_tablet);
                ViewGroup[] homeListItems = new ViewGroup[] {homeItemGroup, exploreItemGroup};
                for (int i = 0; i < homeListItems.length; i++) {
                    ViewGroup listItemGroup = homeListItems[i];
                    if (listItemGroup != null && listItemGroup.getChildCount() > 0) {
                        ViewUtil.setPaddingLeft(listItemGroup.getChildAt(0), padding);
                        ViewUtil.setPaddingRight(listItemGroup.getChildAt(0), padding);
                    }
                }
            }


            public LinearLayout generalLayout;

            /**
             * Layout inflated into the stub; isReusable compares it to decide whether a recycled
             * view fits.
             */
            public int homeItemResId;
            public ViewGroup homeItemGroup;

            public ImageView homeItemIconDrawable;
            public TextView homeItemName;
            public TextView homeItemCountBadgeSmall;

            public ViewGroup exploreItemGroup;

            public TextView itemCount;
            public ImageView expandIcon;

            public TextView itemCountBadge;


            public ImageView exploreItemIcon;
            public TextView exploreItemName;
            public TextView exploreItemCountBadgeSmall;
            public View exploreReminder;

            public View itemErrorBg;
            public ImageView itemError;
            public View itemErrorAction;

        }

        /**
         * Holder for shortcut child rows; the count badge is tagged hidden by default until
         * fillShortcutsChildView sets it.
         */
        public class ChildViewHolder {

            public ChildViewHolder(View v) {
                childItemGroup = v.findViewById(R.id.two_line_item);

                childItemIcon = v.findViewById(R.id.home_list_child_image);
                childItemCountBadgeSmall = v.findViewById(R.id.home_list_child_count_badge_small);
                childItemName1 = v.findViewById(R.id.home_list_child_text1);
                itemCount = v.findViewById(R.id.home_list_count);
                itemCountBadge = v.findViewById(R.id.home_list_count_badge);
                // Hide the count badge by default
                itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.GONE);
            }

            public ViewGroup childItemGroup;
            public ImageView childItemIcon;
            public TextView childItemCountBadgeSmall;
            public TextView childItemName1;
            public TextView itemCount;
            public TextView itemCountBadge;
        }
    }

    /**
     * Ordinals are used as group ids, saved in the instance state and compared in
     * ensurePromotionMenuAdded, so inserting or reordering constants changes restored selections
     * and where the promotion row lands.
     */
    static public enum HomeDrawerItemTypes {
        ACCOUNT_HEADER,
        MY_NOTES,
        NOTES,
        NOTEBOOKS,
        WORKSPACES,
        SHARING,
        TAGS,
        COOPERATION_SPACE,
        SHORTCUTS,
        SNOTE,
        QMEMO,
        COLLECT,
        WORK_CHAT,
        TRASH,
        MANAGE_DEVICES,
        FEATURE_DISCOVERY,
        PROMOTION,

        OFFICIAL_NOTEBOOK,
        TEST_CARDS,

        SETTINGS,
        EDITOR_STATUS,
        EXPANDED_ACCOUNT_SWITCHER_ITEM,
        ACCOUNT_SETTINGS,
        ADD_NEW_ACCOUNT,
        SWITCH_ACCOUNT,
        DARK_THEME,
        DISCOVER_OBNEVIO,

        UNKNOWN,
        ;

        /**
         * Index lookup with a range check: 16 gives PROMOTION, while -1 or any value of 28 or more
         * gives UNKNOWN.
         */
        public static HomeDrawerItemTypes getEnumType(int v){
            if (v>= 0 && v < values().length) {
                return values()[v];
            }
            return UNKNOWN;
        }
    }

}
