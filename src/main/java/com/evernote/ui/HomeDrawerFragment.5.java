package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.widget.ExpandableListView;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.astuetz.PagerSlidingTabStrip$$ExternalSyntheticOutline0;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.collect.app.UserNotEligibleReason;
import com.evernote.client.AppAccount;
import com.evernote.config.ConfigurationManager;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.help.EvernoteThrottler;
import com.evernote.help.Tutorial;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.sharing.profile.ProfileSharingUtil;
import com.evernote.ui.cooperation.CooperationSpaceListFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.ChinaUtils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.websocket.db.WebSocketTableUtil;
import java.util.ArrayList;
import java.util.List;

public class HomeDrawerFragment extends EvernoteFragment implements
        Tutorial.TutorialHandler, ExpandableListView.OnGroupClickListener {

    public static final Logger LOGGER = Logger.getLogger(HomeDrawerFragment.class);

    public FeatureUtil mFeatureUtil;

    public ItemAdapter mItemAdapter;

    public ExpandableListView mListView;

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

    public GroupItem mMyMessageGroupItem;//暂时只有一个工作消息的选项,workChat 消息数更新

    public boolean mIsMarketInfoSuc;
    public String mUserBusinessName;

    // Forces the cached user name/avatar to be rebuilt on the next adapter refresh
    public boolean mForceToInvalidateAvatarCache;

    public boolean mActivityTransitionEnabled = true;

    public boolean mLastOverrideLoginTestOption = false;

    public EvernoteThrottler<Message> mScheduler;

    public Boolean mShouldShowManageConnectedDevices = null;

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class ChildItem {
        /**
         * For Entrance or Selector.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        public HomeDrawerItemTypes id;
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public String title;
        public String key;// key for shortcut id
        public String guid;// guid for shortcut type
        public int count = -1;
        public String badgeValue = null;
        public int iconRes;
        public boolean hasCount;
        public boolean isSelected;
        public boolean hasBadge;
        public boolean hasBadgeSmall;
        public int errorResId;
        public boolean isExpanded;
        public boolean isExploreItem; // whether it will show on "Explore" list or not
        public boolean isVisible = true;
        public boolean isOfficialReminder;
        public float alpha = 1.0f;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class GroupItem extends ChildItem {
        public List<ChildItem> children;

        public int getChildenCount() {
            return children == null ? 0 : children.size();
        }
    }

    public void setActivityTransitionEnabled(boolean activityTransitionEnabled) {
        mActivityTransitionEnabled = activityTransitionEnabled;
    }

    public List<GroupItem> populateGroupList() {
        Context ctx = Evernote.getEvernoteApplicationContext();
        ArrayList<GroupItem> itemsList = new ArrayList<>();

        if (getAccount().info().canAccessBusiness()) {
            mUserBusinessName = getAccount().info().getBusinessName();
        }

        mLastOverrideLoginTestOption = Pref.Test.OVERRIDE_LOGIN_RESTRICTIONS.getValue();
        GroupItem entranceEntry;

        //first add header entry
        entranceEntry = new GroupItem();
        entranceEntry.id = HomeDrawerItemTypes.ACCOUNT_HEADER;
        entranceEntry.hasCount = false;
        entranceEntry.title = getUserName(getAccount());
        entranceEntry.isExpanded = false;
        entranceEntry.isExploreItem = false;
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
            entranceEntry = getShortcutItem();
            if (entranceEntry != null) {
                itemsList.add(entranceEntry);
            }
        }

        // Add S notes
        if (!isBusinessContext() && getAccount().info().getNumberOf("NUMBER_OF_SNOTES") > 0 && mFeatureUtil.isSNoteEnabled()) {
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
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.WORK_CHAT;
            entranceEntry.hasCount = false;
            entranceEntry.hasBadge = true;
            entranceEntry.hasBadgeSmall = false;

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

        mShouldShowManageConnectedDevices = GnomeEngine.getInstance().shouldShowManageConnectedDevices(getAccount());

        // manage connected devices
        if (mShouldShowManageConnectedDevices) {
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.MANAGE_DEVICES;
            entranceEntry.title = ctx.getString(com.obnevio.everconnection.R.string.connected_devices);
            entranceEntry.iconRes = com.obnevio.everconnection.R.drawable.vd_and_nav_notes;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = false;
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

            boolean showAddAccount = !PagerSlidingTabStrip$$ExternalSyntheticOutline0.m();

            if (showAddAccount) {

                entranceEntry = new GroupItem();
                entranceEntry.id = HomeDrawerItemTypes.ADD_NEW_ACCOUNT;
                entranceEntry.hasCount = false;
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
            entranceEntry = new GroupItem();
            entranceEntry.id = HomeDrawerItemTypes.EXPANDED_ACCOUNT_SWITCHER_ITEM;
            entranceEntry.hasCount = false;
            entranceEntry.isExpanded = false;
            entranceEntry.isExploreItem = true;
            itemsList.add(entranceEntry);
        }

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
        if (mScheduler != null) {
            mScheduler.schedule(mHandler.obtainMessage(5));
        }
    }

    public final void refreshForAvatarUrlChange() {
        mForceToInvalidateAvatarCache = true;
        this.notifyItemAdapterDataSetChanged();
    }

    @Override
    public void refreshToolbar() {
        super.refreshToolbar();

        reloadPromotionInfo();
    }

    /**
     * 刷新 my message 未读数
     */
    public void refreshMyMessageUnReadCount() {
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

    public void reinitActivityForAccount(AppAccount account) {
        updateAllNotesIntent(account);
        this.mItemAdapter = null;
        init();
        closeDrawer();
    }
}
