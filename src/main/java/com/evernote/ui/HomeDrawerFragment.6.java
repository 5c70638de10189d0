package com.evernote.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.api.PromotionsAPI;
import com.evernote.client.AppAccount;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.help.Tutorial;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import java.util.List;

public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHandler, ExpandableListView.OnGroupClickListener {

  public interface OnDrawerItemSelected {
    boolean onItemSelected(int position);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public class GroupItem extends ChildItem {

    public List<ChildItem> children;

    /**
     * Null children count as zero.
     */
    public int getChildenCount() {
      return (children == null ? 0 : children.size());
    }
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public class ChildItem {

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public HomeDrawerItemTypes id;
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public String title;
    public String key;
    public String guid;
    public int iconRes;
    public boolean hasCount;
    public int count = -1;
    public boolean hasBadge;
    public boolean hasBadgeSmall;
    public String badgeValue = null;
    public boolean isVisible = true;
    public float alpha = 1.0f;
    public boolean isSelected;
    public boolean isExpanded;
    public boolean isOfficialReminder;
    public boolean isExploreItem;

    // the error marker to display next
    public int errorResId;
  }

  public class ShortcutChildItem extends ChildItem {

    public int usn;
    public String notebookGuid;
    public String linkedNotebookOriginalGuid;
    @Nullable
    public ShortcutType type;
    @Nullable
    public SyncMode syncMode;
    public int businessId;
    public String query;
    public boolean isShared;
    public boolean isPublished;
    public boolean isLinked;
    public int note_restrictions;
    public int nb_restrictions;
    public Intent showIntent;

    private ShortcutChildItem() {
      super();
    }
  }

  public static final Logger LOGGER = Logger.getLogger(HomeDrawerFragment.class);

  public DrawerLayout mDrawerLayout;
  public FeatureUtil mFeatureUtil;
  public boolean mIsMarketInfoSuc;
  public ItemAdapter mItemAdapter;
  public GroupItem mMyMessageGroupItem;
  public OnDrawerItemSelected mOnDrawerItemSelected;
  public int mUserAvatarDefaultSize;

  public ExpandableListView mListView;
  public List<GroupItem> mGroupList;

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

  public HomeDrawerItemTypes mSelectedListItemPosition = HomeDrawerItemTypes.UNKNOWN;
  public String mSelectedChildItemKey = null;

  /**
   * Builds the drawer list on a worker thread, then applies it on mHandler. If populateGroupList
   * throws, the error is logged and the list handed over is null.
   */
  public final void init(final boolean fromSavedInstance) {
    mUserAvatarDefaultSize = getDefaultAvatarImageSize();

    // init the drawer view in a background thread to reduce lags
    new Thread(new Runnable() {
      @Override
      public void run() {
        List<GroupItem> tempGroupList = null;
        try {
          tempGroupList = populateGroupList();
        } catch (Exception e) {
          LOGGER.error("populateGroupList()", e);
        }
        // Reset before the refresh so that an exception leaves the flag false rather than holding
        // a stale value.
        mIsMarketInfoSuc = false;
        try {
          mIsMarketInfoSuc = PromotionsAPI.refreshAndSaveMarkeingInfo(getAccount());

        } catch (Exception e) {
          e.printStackTrace();
        }
        final List<GroupItem> groupItemsFinal = tempGroupList;

        // The group list, selection and adapter are changed from the handler, not from this worker
        // thread.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            mGroupList = groupItemsFinal;

            ensurePromotionMenuAdded();

            // Reapplies a selection made before the list existed, when setSelectedListItem could
            // only store it. No notify is requested because the adapter is created or notified
            // below.
            if (mSelectedListItemPosition != HomeDrawerItemTypes.UNKNOWN) {
              setSelectedListItem(mSelectedListItemPosition, mSelectedChildItemKey, false);
            }

            boolean adapterCreated = false;
            if (mItemAdapter == null) {
              mItemAdapter = buildAdapter();
              mListView.setAdapter(mItemAdapter);
              adapterCreated = true;
            }

            onListLoaded(fromSavedInstance);

            // A newly built adapter already reads the new list, so only an existing adapter needs
            // a data-set-changed notify.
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

        HomeDrawerFragment.GroupItem groupItem = mGroupList.get(groupPosition);

        // handle the onClicklistener
        switch (groupItem.id) {
        case SHORTCUTS:
          // Children of the SHORTCUTS group are cast to ShortcutChildItem, so that group must hold
          // only that type.
          ShortcutChildItem shortcutChild = (ShortcutChildItem) groupItem.children.get(childPosition);
          Intent targetIntent = shortcutChild.showIntent;
          mDrawerLayout.closeDrawer(GravityCompat.START);
          setSelectedListItem(targetIntent);
          notifyItemAdapterDataSetChanged();
          // A null showIntent counts as revoked access: a toast is shown and false is returned,
          // leaving the click unhandled.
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

    mListView.setOnGroupClickListener(this);

    monitorAccount(getAccount());
  }

  @Override
  public String getFragmentName() {
    return "HomeDrawerFragment";
  }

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

  public void onCreateView(Bundle bundle) {}

  // show the mask to reduce animation lags
  @Override
  public void setMaskVisibility(boolean isVisible) {
    Window window = mActivity.getWindow();
    if (window == null) {
      return;
    }

    ViewGroup decorView = (ViewGroup) window.getDecorView();

    if (decorView == null) {
      return;
    }

    // The mask is looked up by a fixed id, so repeated calls reuse one view instead of adding
    // another to the decor view.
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

  public void setSelectedListItem(Intent intent) {
    setSelectedListItem(intent, true);
  }

  public void setSelectedListItem(Intent intent, boolean notifyAdapter) {
    if (intent == null || intent.getExtras() == null) {
      //nothing to do
      return;
    }

    HomeDrawerItemTypes selectedItem = HomeDrawerItemTypes.UNKNOWN;
    String selectedChildItemKey = null;
    // map the target fragment id to the drawer item to highlight
    int fragmentId = intent.getIntExtra("FRAGMENT_ID", (mSelectedListItemPosition == HomeDrawerItemTypes.UNKNOWN) ? 2100 : -1);

    switch (fragmentId) {
    case 6375:
      selectedItem = HomeDrawerItemTypes.DISCOVER_OBNEVIO;
      break;
    case 75:
      String shortcutChildKey = intent.getStringExtra("SHORTCUT_CHILD_SELECTED_KEY");
      if (!TextUtils.isEmpty(shortcutChildKey)) {
        selectedItem = HomeDrawerItemTypes.SHORTCUTS;
        selectedChildItemKey = shortcutChildKey;
      } else {
        selectedItem = HomeDrawerItemTypes.NOTEBOOKS;
      }
      break;
    case 2100:
      // FILTER_BY defaults to 8, which maps to NOTES, so a 2100 intent without a filter highlights
      // the notes entry.
      int filterBy = intent.getIntExtra("FILTER_BY", 8);
      selectedChildItemKey = intent.getStringExtra("KEY");

      String contentClass = intent.getStringExtra("CONTENT_CLASS");
      // The content class is checked before FILTER_BY. It may be absent, hence the null checks
      // before equals.
      if (contentClass != null && contentClass.equals(ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS)) {
        selectedItem = HomeDrawerItemTypes.SNOTE;
      } else if (contentClass != null && contentClass.equals(ContentClassUtil.QMEMO_CONTENT_CLASS)) {
        selectedItem = HomeDrawerItemTypes.QMEMO;
      } else if (filterBy == 8 ||
          filterBy == 0 ||
          filterBy == 7) {
        selectedItem = HomeDrawerItemTypes.NOTES;
      } else if (filterBy == 18) {
        selectedItem = HomeDrawerItemTypes.MY_NOTES;
      } else if (filterBy == 1 ||
          filterBy == 10 ||
          filterBy == 2 ||
          filterBy == 3 ||
          filterBy == 5) {

        // IS_SHORTCUT takes priority, so a filtered list opened from a shortcut highlights
        // SHORTCUTS. Filters 3 and 5 select nothing unless the intent comes from a shortcut.
        boolean isSavedSearch = intent.getBooleanExtra("IS_SHORTCUT", false);
        if (isSavedSearch) {
          selectedItem = HomeDrawerItemTypes.SHORTCUTS;
        } else if (filterBy == 2) {
          selectedItem = HomeDrawerItemTypes.NOTEBOOKS;
        } else if (filterBy == 1 || filterBy == 10) {
          selectedItem = HomeDrawerItemTypes.TAGS;
        }
      }
      break;
    case 5550:
      selectedItem = HomeDrawerItemTypes.COLLECT;
      break;
    case 300:
      selectedChildItemKey = intent.getStringExtra("GUID");
      selectedItem = HomeDrawerItemTypes.SHORTCUTS;
      break;
    case 3675:
      selectedItem = HomeDrawerItemTypes.FEATURE_DISCOVERY;
      break;
    case 225:
      selectedItem = HomeDrawerItemTypes.TAGS;
      break;
    case 4050:
      selectedItem = HomeDrawerItemTypes.SHARING;
      break;
    case 5625:
      selectedItem = HomeDrawerItemTypes.WORKSPACES;
      break;
    case 5175:
      selectedItem = HomeDrawerItemTypes.TRASH;
      break;
    case 3750:
      selectedItem = HomeDrawerItemTypes.WORK_CHAT;
      break;
    case 5925:
      selectedItem = HomeDrawerItemTypes.COOPERATION_SPACE;
      break;
    }

    // UNKNOWN means the intent named no drawer item. The current selection and child key then stay
    // as they are.
    if (selectedItem != HomeDrawerItemTypes.UNKNOWN) {
      setSelectedListItem(selectedItem, selectedChildItemKey, notifyAdapter);
    }
  }

  /**
   * Marks the group with this id as selected and clears every other group and child. With a child
   * key, the matching child takes the highlight from its group; a key that matches no child leaves
   * the group marked. The id and key are stored even while mGroupList is null, so init can reapply
   * them once the list loads.
   */
  public void setSelectedListItem(HomeDrawerItemTypes listItemPosition, String childItemKey, boolean notifyAdapter) {
    LOGGER.debug("setSelectedListItem()::listItemPosition=" + listItemPosition);

    // A null id becomes UNKNOWN, which clears all groups unless one carries that id.
    if (listItemPosition == null) {
      listItemPosition = HomeDrawerItemTypes.UNKNOWN;
    }

    if (mGroupList != null) {
      for (GroupItem groupItem : mGroupList) {
        if (groupItem.id == listItemPosition) {
          groupItem.isSelected = true;
          if (childItemKey != null && groupItem.children != null) { // only enter this branch if the user specifies the key
            for (ChildItem childItem : groupItem.children) {
              boolean keyEquals = TextUtils.equals(childItem.key, childItemKey);
              childItem.isSelected = keyEquals;
              if (keyEquals) {
                // A selected child replaces its group as the highlighted entry.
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

      if (notifyAdapter) notifyItemAdapterDataSetChanged();
    }

    mSelectedListItemPosition = listItemPosition;
    mSelectedChildItemKey = childItemKey;
  }

  public final void updateConnectedDeviceCount(GroupItem groupItem) {

    // A null or mismatched item falls back to a lookup, so callers may pass any group or none.
    if (groupItem == null || groupItem.id != HomeDrawerItemTypes.MANAGE_DEVICES) {
      groupItem = findGroupItem(HomeDrawerItemTypes.MANAGE_DEVICES);
    }

    if (groupItem == null) {
      LOGGER.debug("updateConnectedDeviceCount - not showing MANAGE_DEVICES currently; aborting");
      return;
    }

    int connectedDeviceCount = GnomeEngine.getInstance().getConnectedDeviceCount(getAccount());
    // A count of zero or less only clears hasCount. The old count value stays, but hasCount gates
    // it.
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
      // -1 means no error marker.
      groupItem.errorResId = -1;
    }
  }

  public final void updateUnreadMessagesCount(GroupItem groupItem) {
    // Returns early when work chat is hidden or no user is logged in, leaving mMyMessageGroupItem
    // unchanged.
    if (!shouldShowWorkChat()) {
      return;
    }

    if (groupItem == null || groupItem.id != HomeDrawerItemTypes.WORK_CHAT) {
      groupItem = findGroupItem(HomeDrawerItemTypes.WORK_CHAT);
    }

    // The id is checked again because findGroupItem can return null.
    if (groupItem == null || groupItem.id != HomeDrawerItemTypes.WORK_CHAT) {
      LOGGER.error("Wrong group item");
      return;
    }

    mMyMessageGroupItem = groupItem;
    refreshMyMessageUnReadCount();
  }

  public void updateWorkspacesNewBadge(@Nullable GroupItem workspacesGroupItem, boolean showNewBadge) {
    if (workspacesGroupItem == null || workspacesGroupItem.id != HomeDrawerItemTypes.WORKSPACES) {
      workspacesGroupItem = findGroupItem(HomeDrawerItemTypes.WORKSPACES);
    }

    if (workspacesGroupItem != null && workspacesGroupItem.id == HomeDrawerItemTypes.WORKSPACES) {
      // The badge text is only set when showing. Hiding clears hasBadge alone, so the old text
      // remains in badgeValue.
      if (showNewBadge) {
        workspacesGroupItem.badgeValue = mActivity.getString(R.string.new_badge);
      }
      workspacesGroupItem.hasBadge = showNewBadge;
    } else {
      LOGGER.error("Wrong group item");
    }
  }

  public final boolean shouldShowWorkChat() {
    // Returns false without an activity, before the account is queried.
    if (mActivity == null || !getAccount().isLoggedIn()) {
      return false;
    }
    return Pref.SHOW_WORK_CHAT.getValue();
  }

  public final void switchUserContext() {
    final AppAccount nextAccount = Global.accountManager().getNextAccount(getAccount());
    // If the next account equals the current one, there is no other account to move to, so the
    // activity's account is set instead of the active user.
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
        // Posted so that the account change above is made before the notes intent is built and
        // handled.
        updateAllNotesIntent(nextAccount);
      }
    });
  }

  public final void soundOnClick(View nextView) {
    nextView.playSoundEffect(SoundEffectConstants.CLICK);
  }

  public final void unregisterListeners() {
    try {
      // One try covers all three unregisters. An exception is logged, not thrown, and any
      // unregisters after the failing one are skipped.
      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
      localBroadcastManager.unregisterReceiver(mGnomeStateChangedBroadcastReceiver);
      localBroadcastManager.unregisterReceiver(mAuthErrorBroadcastReceiver);
      localBroadcastManager.unregisterReceiver(mServiceLevelChangedBroadcastReceiver);
    } catch (Exception ex) {
      LOGGER.error("unregisterListeners - exception thrown: ", ex);
    }
  }

  public final void updateAllNotesIntent(AppAccount nextAccount) {
    final Intent targetIntent = getAllNotesIntent();
    Global.accountManager().putAccount(targetIntent, nextAccount);
    targetIntent.putExtra("KEEP_DRAWER_OPEN_EXTRA", true);
    targetIntent.putExtra("IS_SWITCHING_ACCOUNT_FROM_DRAWER", true);
    // The selection is updated without an adapter notify before the fragment action runs on the
    // same intent.
    setSelectedListItem(targetIntent, false);
    handleFragmentAction(targetIntent);
  }

  /**
   * Acts only while WORKSPACES is selected and the account lacks that feature. The move to all
   * notes is posted to mHandler.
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

}
