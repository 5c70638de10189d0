package com.evernote.ui;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.evernote.AppComponent;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.Editor;
import com.evernote.android.ce.EditorManager;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.collect.image.ImageChangeEvent;
import com.evernote.android.rx.Transformers;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.help.Tutorial;
import com.evernote.messages.ExploreEvernoteActivity;
import com.evernote.messages.TestCardsActivity;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.landing.AuthenticationUtil;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import java.util.List;

public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHandler, ExpandableListView.OnGroupClickListener {
    public static final Logger LOGGER = Logger.getLogger(HomeDrawerFragment.class);
    public DrawerLayout mDrawerLayout;
    public FrameLayout mDrawerHolder;
    public ItemAdapter mItemAdapter;
    public ExpandableListView mListView;
    public boolean mActivityTransitionEnabled = true;
    public List<GroupItem> mGroupList;
    public boolean mLastOverrideLoginTestOption = false;
    /**
     * Null means the value has not been computed yet. The next onResume then forces a refresh.
     */
    public Boolean mShouldShowManageConnectedDevices = null;
    public OnDrawerItemSelected mOnDrawerItemSelected;
    public String mQuickNoteNotebookGuid;
    public boolean mQuickNoteNbIsLinked;
    public boolean mShowingExpandedAccountSwitcher;
    public boolean mShowWorkChat;
    public CompositeDisposable mOnStartDisposable;
    public Editor mSelectedEditor;
    public HomeDrawerItemTypes mSelectedListItemPosition = HomeDrawerItemTypes.UNKNOWN;
    public String mSelectedChildItemKey = null;

    @Override
    public boolean onGroupClick(ExpandableListView v, View itemView, int groupPosition, long rowId) {

        // When an auth screen has to be shown first, the host activity is finished and the click
        // is consumed, so no drawer action runs.
        if (AuthenticationUtil.launchAuthActivityIfNeeded(mActivity, getAccount())) {
            LOGGER.warn("onGroupClick - launchAuthActivityIfNeeded returned true; aborting onGroupClick click handling");
            mActivity.finish();
            return true;
        }

        final GroupItem item = mGroupList.get(groupPosition);
        final HomeDrawerItemTypes id = item.id;
        Intent intent = new Intent();
        // Set to true by branches that start their own activity or need no navigation. This skips
        // the shared dispatch after the switch.
        boolean transitionAnimationSuppressed = false;

        OnDrawerItemSelected onItemSelectedCallback = mOnDrawerItemSelected;
        // A registered callback gets the first chance at the click. It receives the enum ordinal,
        // so the receiver depends on the declaration order of HomeDrawerItemTypes. Returning true
        // consumes the click, closes the drawer and skips every branch below.
        if (onItemSelectedCallback != null && onItemSelectedCallback.onItemSelected(id.ordinal())) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }

        switch (id) {
            case MY_NOTES:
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
                intent.putExtra("FRAGMENT_ID", 3750);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "workchat", 0L);
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            }
            case NOTEBOOKS:
                intent.putExtra("FRAGMENT_ID", 75);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "notebooks", 0L);
                break;
            case WORKSPACES: {
                intent = NavigationManager.getWorkspaceListIntent(mActivity);

                // clear the new indicator

                Global.prefs().getHasNewWorkspaces().setValue(Boolean.FALSE);
                if (item.hasBadge) {
                    item.hasBadge = false;
                    GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "spaces", 0L);
                }

                // On tablets the workspace list does not change the drawer's selected item.
                if (!TabletUtil.isTablet()) {
                    setSelectedListItem(intent);
                }

                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case COOPERATION_SPACE: {
                intent.putExtra("FRAGMENT_ID", 5925);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            }
            case COLLECT: {
                // transitionAnimationSuppressed stays false here. The same intent is started
                // directly and then also goes through handleFragmentAction below.
                intent = new CollectGalleryActivity.IntentBuilder(mActivity, "drawer_icon").build();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                transitionAnimationSuppressed = false;
                startActivity(intent);
                break;
            }

            case TAGS:
                intent.putExtra("FRAGMENT_ID", 225);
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
            case ACCOUNT_SETTINGS:
                intent.setClass(mActivity, EvernotePreferenceActivity.class);
                // PreferenceActivity opens the named fragment directly instead of the header list.
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
                Global.accountManager().putAccount(intent, getAccount());
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "accountInfo", 0l);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                transitionAnimationSuppressed = true;
                startActivity(intent);
                break;
            // Request codes 3 and 2 let onActivityResult tell the add-account result apart from
            // the account-picker result.
            case ADD_NEW_ACCOUNT: {
                intent = new Intent(mActivity, LandingActivityV7.class);
                intent.putExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", true);
                startActivityForResult(intent, 3);
                transitionAnimationSuppressed = true;
                break;
            }
            case SWITCH_ACCOUNT:
                startActivityForResult(new AccountPickerActivity.IntentBuilder().setSelectedAccount(getAccount()).build(), 2);
                transitionAnimationSuppressed = true;
                break;
            case SETTINGS:
                intent.setClass(mActivity, EvernotePreferenceActivity.class);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "settings", 0L);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case TEST_CARDS:
                intent.setClass(mActivity, TestCardsActivity.class);
                break;
            case SHARING: {
                GATracker.trackEvent("SHARING_NOTE", "Click_Share_with_me", "");
                intent.putExtra("FRAGMENT_ID", 4050);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "sharing", 0L);
                GATracker.trackDataWarehouseEvent("sharing", "open_shared_list", "left_nav");

                // Until the shared-with-me first-launch flag is set, the adapter is refreshed
                // again after 1.5 seconds. The runnable checks attachment and the adapter because
                // the fragment may be detached by then.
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
            case TRASH: {
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                intent.putExtra("FRAGMENT_ID", 5175);
                GATracker.trackEvent("internal_android_click", "HomeDrawerFragment", "trash", 0L);
                setSelectedListItem(intent);
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // FILTER_BY is added after setSelectedListItem has seen the intent. It is still
                // added before the intent is dispatched below.
                if (getAccount().isBusinessContext()) {
                    intent.putExtra("FILTER_BY", 15);
                } else {
                    intent.putExtra("FILTER_BY", 14);
                }
                break;
            }
            // SNOTE and QMEMO share one list view and differ only in the content class. Analytics
            // is sent only for SNOTE.
            case SNOTE: // fall through
            case QMEMO: {
                final String noteClass;
                if (id == HomeDrawerItemTypes.SNOTE) {
                    noteClass = ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS;
                } else {
                    noteClass = ContentClassUtil.QMEMO_CONTENT_CLASS;
                }
                intent.putExtra("FRAGMENT_ID", 2100);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                intent.putExtra("FILTER_BY", 0);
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
            case SHORTCUTS:
                // Toggles expansion in place. The account stores the inverse of isExpanded, so the
                // collapsed state persists per account. No navigation follows.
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
            case EDITOR_STATUS:
                // Cycles to the next editor and rebuilds the drawer. The click does not navigate.
                EditorManager manager = Components.INSTANCE.find(mActivity, AppComponent.class).editorManager();
                manager.switchToNextEditor();
                Editor downloadLatestEditor = Editor.CE_UNO_DOWNLOAD_LATEST;
                refreshDrawer();
                transitionAnimationSuppressed = true;
                break;
            case DISCOVER_OBNEVIO:
                GATracker.trackEvent("discover", "click_discover", "");
                intent.putExtra("FRAGMENT_ID", 6375);
                intent.setClass(mActivity, NavigationManager.Main.getActivityClass());
                notifyItemAdapterDataSetChanged();
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;

            default:
                // Unhandled types return false, so ExpandableListView applies its default group
                // click behaviour. No click sound is played in this case.
                return false;
        }
        soundOnClick(itemView);
        // Shared dispatch for branches that leave the flag false. It hides the keyboard, adds
        // CLEAR_TOP and hands the intent to handleFragmentAction. When transitions are disabled,
        // the activity animation is dropped both through the intent flag and through
        // overridePendingTransition.
        if (!transitionAnimationSuppressed) {
            if (!mActivityTransitionEnabled) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            KeyboardUtil.hideKeyboardWithContentView(mActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LOGGER.error("PROMOTION intent activity is " + intent);
            handleFragmentAction(intent);
            if (!mActivityTransitionEnabled) {
                mActivity.overridePendingTransition(0, 0);
            }
        }
        return true;
    }

    /**
     * Brings the list view's expanded groups in line with each item's isExpanded. A null group
     * list is a no-op.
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

    @Override
    public void onResume() {
        super.onResume();
        final boolean showWorkChat = shouldShowWorkChat();
        // init() runs again only when work-chat visibility differs from the last resume.
        if (mShowWorkChat != showWorkChat) {
            mShowWorkChat = showWorkChat;
            init();
        }
        EditorManager manager = Components.INSTANCE.find(mActivity, AppComponent.class).editorManager();

        // While the editor toggle is allowed and the selected editor has changed, the drawer
        // always refreshes. Otherwise it refreshes only when the devices flag is unknown or stale,
        // or the login-restriction test option has changed.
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

        switchToNoteListIfDoesNotSupportWorkspaces(getAccount());

    }

    @Override
    public void onSSOStateUpdated() {
        refreshDrawer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected item is saved by ordinal, so restoring it requires the enum order to stay
        // the same. The child key and notebook guid may be null.
        outState.putInt("SI_SELECTED_LIST_ITEM_POSITION", mSelectedListItemPosition.ordinal());
        outState.putString("SI_SELECTED_CHILD_ITEM_KEY", mSelectedChildItemKey);
        outState.putString("SI_QUICK_NOTE_NOTEBOOK", mQuickNoteNotebookGuid);
        outState.putBoolean("SI_QUICK_NOTE_NOTEBOOK_IS_LINKED", mQuickNoteNbIsLinked);
        outState.putBoolean("SI_IS_SHOWING_EXPANDED_ACCOUNT_SWITCHER", mShowingExpandedAccountSwitcher);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new container is created on each start, and onStop disposes it and drops it. The
        // revoked-accounts stream is not added to it; the visibility binding limits that stream
        // instead.
        mOnStartDisposable = new CompositeDisposable();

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

        Disposable subscription = CollectManager.create(mActivity)
                .getImageContainer()
                .observeImageChanges()
                .filter(new io.reactivex.functions.Predicate<ImageChangeEvent>() {
                    @Override
                    public boolean test(@NonNull ImageChangeEvent change) throws Exception {
                        // Only image additions and deletions rebuild the drawer. Other change
                        // events are ignored.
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
        // startWith makes the drawer refresh as soon as the fragment starts. If the stream also
        // emits the current value, distinctUntilChanged drops the repeat.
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
        // Assumes onStart ran first. The field is null outside a start/stop pair.
        mOnStartDisposable.dispose();
        mOnStartDisposable = null;
        super.onStop();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mDrawerHolder);
    }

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
                        // Events that arrive before OPENED also reach this consumer. This check
                        // keeps them from scrolling.
                        if (o.equals(DrawerAbstractActivity.DrawerEvent.OPENED)) {
                            // count children of expanded groups to get the position in the list
                            int childItem = 0;
                            for (int i = 0; i < mGroupList.size(); i++) {
                                GroupItem g = mGroupList.get(i);
                                if (g.isExpanded) {
                                    childItem += g.getChildenCount();
                                }
                                if (g.id == selectedItemType) {
                                    // Converts the group index into a flat list position. Every
                                    // child row of an expanded group counts as one row, and this
                                    // includes the target group's own children when it is
                                    // expanded. For example, if group 0 is expanded with 3
                                    // children, group 1 is collapsed and the target is group 2 and
                                    // collapsed, the position is 2 + 3 = 5. The list then scrolls
                                    // so that row sits half the list height from the top.
                                    mListView.smoothScrollToPositionFromTop(i + childItem, mListView.getHeight() / 2);
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    /*
     * Item used to represent 1st level of group
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class GroupItem extends ChildItem {
        public List<ChildItem> children;

        /**
         * A null child list counts as zero children.
         */
        public int getChildenCount() {
            return children == null ? 0 : children.size();
        }
    }

    /*
     * Item used to represent 2nd level of group
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class ChildItem {
        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        public HomeDrawerItemTypes id;
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public String title;
        public String key;
        public int iconRes;
        public int count = -1;
        public boolean hasCount;
        public boolean hasBadge;
        public String badgeValue = null;
        public boolean hasBadgeSmall;
        public boolean isSelected;
        public boolean isVisible = true;
        public float alpha = 1.0F;
        public boolean isExpanded;
        public String guid;
        public boolean isOfficialReminder;
        public boolean isExploreItem;
        public int errorResId;
    }


    public interface OnDrawerItemSelected {
        boolean onItemSelected(int itemId);
    }

}
