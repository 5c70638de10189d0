package com.evernote.ui;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import com.evernote.AppComponent;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.help.EvernoteThrottler;
import com.evernote.help.Tutorial;
import com.evernote.util.FeatureUtil;
import com.obnevio.rxbus.RxBus;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class HomeDrawerFragment extends EvernoteFragment
        implements Tutorial.TutorialHandler
        , ExpandableListView.OnGroupClickListener
{
    /**
     * One shortcut row in the drawer, holding what the context menu needs to decide which sharing
     * actions to offer.
     */
    public class ShortcutChildItem extends ChildItem
    {
        @Nullable
        public ShortcutType type;

        @Nullable
        public SyncMode syncMode;

        public Intent showIntent;
        public String query;
        public String linkedNotebookOriginalGuid;
        public int businessId;
        public boolean isShared;

        public boolean isPublished;

        public boolean isLinked;

        public String notebookGuid;

        public int nb_restrictions;

        public int note_restrictions;

        public int usn;

        private ShortcutChildItem()
        {
            super();
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class GroupItem extends ChildItem
    {
        public List<ChildItem> children;

        public GroupItem()
        {
            super();
        }

        public int getChildenCount()
        {
            // A group with no child list counts as having zero children.
            return children == null ? 0 : children.size();
        }
    }

    public ExpandableListView mListView;
    public EvernoteSimpleStatusBar mStatusBar;
    public FrameLayout mDrawerHolder;
    public DrawerLayout mDrawerLayout;
    public LayoutInflater mInflater;

    public EvernoteThrottler<Message> mScheduler;

    public View mRoot;

    public List<GroupItem> mGroupList;

    /**
     * UNKNOWN until a selection is made or restored.
     */
    public HomeDrawerItemTypes mSelectedListItemPosition = HomeDrawerItemTypes.UNKNOWN;

    public String mSelectedChildItemKey = null;

    public String mQuickNoteNotebookGuid;

    public boolean mQuickNoteNbIsLinked;

    public int mFirstItemTopMargin;

    public boolean mShowingExpandedAccountSwitcher = false;

    public boolean mShowWorkChat;

    public FeatureUtil mFeatureUtil;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Looked up before super.onCreate, so keep this order if anything reached from
        // super.onCreate reads mFeatureUtil.
        mFeatureUtil = Components.INSTANCE.find(mActivity, AppComponent.class).featureUtil();
        super.onCreate(savedInstanceState);
        this.registerListeners();
        RxBus.getInstance().register(this);

        // Refresh requests are throttled with a 500 ms window, so a burst of them runs init at
        // most once per drained batch.
        mScheduler = new EvernoteThrottler<Message>(500L, false)
        {

            @Override
            public void doWork(Message arg)
            {
                boolean needInit = false;
                // Drains every queued message and only records whether any asked for a refresh, so
                // several refresh messages still cause a single init.
                while (arg != null)
                {
                    // message code 5 requests a drawer refresh
                    if (arg.what == 5)
                    {
                        needInit = true;
                    }
                    arg = getNextArgument();
                }
                if (needInit)
                {
                    // init is posted through mHandler rather than run directly inside doWork.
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the drawer's item list gets this context menu.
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
        // childPos is only meaningful for child rows and is read only in the child case below.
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
                        // The cast relies on every child of the shortcuts group being a
                        // ShortcutChildItem.
                        ShortcutChildItem child = (ShortcutChildItem) group.children.get(childPos);

                        mActivity.getMenuInflater().inflate(com.obnevio.everconnection.R.menu.cm_shortcuts_list, menu);

                        // Every sharing item starts hidden, and each branch only turns on what
                        // applies. Other shortcut types end with all three hidden.
                        boolean showShare = false;
                        boolean showShareNotebook = false;
                        boolean showConfigureSharing = false;
                        boolean disableShare = false;

                        boolean isLinked = child.isLinked;
                        if (child.type == ShortcutType.NOTE)
                        {
                            final boolean isSharingEnabled = (mActivity != null && this.getAccount().info().isNoteSharingEnabled());
                            if (isSharingEnabled)
                            {
                                // A linked notebook whose restrictions forbid sharing notes still
                                // shows Share, but disabled.
                                if (isLinked && LinkedNotebookRestrictionsUtil.getNotebookRestrictions(child.nb_restrictions).isNoShareNotes())
                                {
                                    disableShare = true;
                                }

                                showShare = true;

                                // A zero usn leaves Share visible but disabled; a negative usn
                                // hides it. For example, usn 0 gives visible and disabled, usn -3
                                // gives hidden, and usn 12 gives visible and enabled unless the
                                // linked notebook forbids sharing notes.
                                if (child.usn == 0)
                                {
                                    disableShare = true;
                                    // isSharingEnabled is already true on this path, so Share
                                    // stays visible here.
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
                            final boolean isSharingEnabled = this.getAccount().info().isNotebookSharingEnabled();
                            if (isSharingEnabled)
                            {
                                if (isLinked)
                                {
                                    // Enabled state is only changed for linked notebooks and
                                    // follows their restriction. Other notebooks keep the enabled
                                    // state from the inflated menu.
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
                                // Configure Sharing only appears once the notebook is already
                                // shared or published.
                                showConfigureSharing = child.isShared || child.isPublished;
                            }
                        }

                        // Visibility is applied once here for every shortcut type, after the flags
                        // are settled.
                        MenuItem shareMenu = menu.findItem(com.obnevio.everconnection.R.id.share);
                        shareMenu.setVisible(showShare);
                        shareMenu.setEnabled(!disableShare);
                        menu.findItem(com.obnevio.everconnection.R.id.share_nb).setVisible(showShareNotebook);
                        menu.findItem(com.obnevio.everconnection.R.id.configure_sharing).setVisible(showConfigureSharing);
                }
        }
    }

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
            // The listener is only added while the guide flag is unset.
            if (!Preferences.getDefaultPreferences().getBoolean("is_everhub_guide_showed", false)) {

                mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(@NonNull View view, float v) {

                    }

                    @Override
                    public void onDrawerOpened(@NonNull View view) {

                        // With no avatar view, the prompt is skipped and the listener stays
                        // registered, so the next drawer open tries again.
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
                        // The flag is stored and the listener removed so the guide shows only
                        // once, including across restarts.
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

        this.registerForContextMenu(mListView);

        this.setListeners();

        // Restores selection, quick-note notebook and account-switcher state saved under these
        // keys.
        if (savedInstanceState != null)
        {
            this.mSelectedListItemPosition = HomeDrawerItemTypes.getEnumType(savedInstanceState.getInt("SI_SELECTED_LIST_ITEM_POSITION"));
            this.mSelectedChildItemKey = savedInstanceState.getString("SI_SELECTED_CHILD_ITEM_KEY");
            this.mQuickNoteNotebookGuid = savedInstanceState.getString("SI_QUICK_NOTE_NOTEBOOK");
            this.mQuickNoteNbIsLinked = savedInstanceState.getBoolean("SI_QUICK_NOTE_NOTEBOOK_IS_LINKED");
            this.mShowingExpandedAccountSwitcher = savedInstanceState.getBoolean("SI_IS_SHOWING_EXPANDED_ACCOUNT_SWITCHER");
        }

        // The dimension is rounded to whole pixels, so 7.5 becomes 8.
        mFirstItemTopMargin = Math.round(mActivity.getResources().getDimension(com.obnevio.everconnection.R.dimen.drawer_first_item_top_margin));

        // Runs after the views and restored state are in place, and before init reads them.
        onCreateView(savedInstanceState);

        mShowWorkChat = shouldShowWorkChat();

        // init is told whether this view is being rebuilt from saved state.
        init(savedInstanceState != null);

        refreshForAvatarUrlChange();

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
        this.unregisterListeners();

        // Cleared after destroy so the null check skips it on any later pass.
        if (mScheduler != null)
        {
            mScheduler.destroy();
            mScheduler = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        // The monitored account is cleaned up before the superclass tears the view down.
        this.cleanupMonitoredAccount();

        super.onDestroyView();
    }

}
