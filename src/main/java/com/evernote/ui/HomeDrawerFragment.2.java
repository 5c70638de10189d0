package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.drawerlayout.widget.DrawerLayout;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.help.EvernoteThrottler;
import com.evernote.help.Tutorial;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.ShortcutsHelper;
import com.evernote.util.Global;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.everconnection.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawer fragment that builds the grouped drawer list, rebuilds it on sync broadcasts for the
 * active account, supplies tutorial steps and handles the shortcut context menu.
 */
public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHandler,
        ExpandableListView.OnGroupClickListener {

    public static final Logger LOGGER = Logger.getLogger(HomeDrawerFragment.class);

    public FrameLayout mDrawerHolder;
    public DrawerLayout mDrawerLayout;

    public ItemAdapter mItemAdapter;

    public List<GroupItem> mGroupList;
    public EvernoteThrottler<Message> mScheduler;

    public boolean mShowingExpandedAccountSwitcher;

    public AppAccount mAccountBeingMonitored;

    //child item for shortcuts
    public class ShortcutChildItem extends ChildItem {
        /**
         * A value above 0 marks the shortcut as business in share intents and shared-status
         * checks.
         */
        public int businessId;
        public boolean isLinked;
        public boolean isPublished;
        public boolean isShared;
        public String linkedNotebookOriginalGuid;
        public int nb_restrictions;
        public int note_restrictions;
        public String notebookGuid;
        public String query;
        public Intent showIntent;
        @Nullable
        public SyncMode syncMode;
        @Nullable
        public ShortcutType type;
        public int usn;

        /**
         * Only the enclosing fragment can create these items.
         */
        private ShortcutChildItem() {
            super();
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class GroupItem extends ChildItem {
        public List<ChildItem> children;

        public GroupItem() {
            super();
        }

        /**
         * A null child list counts as 0 children.
         */
        public int getChildenCount() {
            List<ChildItem> children = this.children;
            return children == null ? 0 : children.size();
        }
    }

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


    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // Broadcasts can arrive while detached; nothing is refreshed then.
        if (!isAttachedToActivity()) {
            return false;
        }

        // Events tagged with another account are ignored; events with no account are treated as
        // the current account's.
        AppAccount account = Global.accountManager().getAccount(intent);
        if (account != null && !account.equals(getAccount())) {
            LOGGER.info("don't handle sync event for a different account");
            return false;
        }

        String action = intent.getAction();

        // Content changes rebuild the whole drawer.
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
            updateUnreadMessagesCount(null);
        }

        if ("com.obnevio.everconnection.action.ACTION_MARKET_ENABLED".equals(action)) {
            init(false);
        }

        if ("com.obnevio.everconnection.action.USER_SYNC".equals(action)) {
            refreshForAvatarUrlChange();
        }

        // The checks are independent, so every action still reaches the superclass handler.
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
            // The expanded state is the inverse of the stored collapsed flag.
            groupItem.isExpanded = !getAccount().info().isShortcutsCollapsed();

            // The second argument is 1 in business context and 0 otherwise.
            helper = new ShortcutsHelper(getAccount(), isBusinessContext() ? 1 : 0);
            // Returning null here still runs the finally block, so the helper is cleaned.
            if (!helper.createList()) {
                LOGGER.error("createEntityHelper()::Some problem in DB creation");
                return null;
            }

            //handle grouping
            List<ShortcutsHelper.ShortcutItem> shortcuts = helper.groupBy();

            // A null result leaves the shortcuts group out of the drawer.
            if (shortcuts == null || shortcuts.isEmpty()) {
                return null;
            }

            groupItem.children = new ArrayList<>(shortcuts.size());
            ShortcutChildItem childItem;

            // Every per-shortcut value is read from the helper by the item's offset.
            for (ShortcutsHelper.ShortcutItem shortcutItem : shortcuts) {
                childItem = new ShortcutChildItem();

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
                // Trash shortcuts use fixed localized titles instead of the stored title.
                if (childItem.type == ShortcutType.TRASH) {
                    childItem.title = mActivity.getString(R.string.trash);
                } else if (childItem.type == ShortcutType.BUSINESS_TRASH) {
                    childItem.title = mActivity.getString(R.string.business_trash);
                } else {
                    // A grouped shortcut (children > 0) shows its identifier instead of a title.
                    if (shortcutItem.children == 0) {
                        childItem.title = helper.getTitle(shortcutItem.offset);
                    } else {
                        //grouped shortcut: use the identifier instead of the title
                        childItem.title = helper.getIdentifier(shortcutItem.offset);
                    }
                }

                // The key defaults to the guid; notebooks use notebookGuid and saved searches use
                // the query string.
                childItem.key = childItem.guid;
                if (childItem.type == ShortcutType.NOTEBOOK) {
                    childItem.key = childItem.notebookGuid;
                } else if (childItem.type == ShortcutType.TAG) {
                    childItem.key = childItem.guid;
                } else if (childItem.type == ShortcutType.SAVED_SEARCH) {
                    childItem.key = childItem.query;
                }

                String linkedNBName = helper.getLinkedNotebookName(shortcutItem.offset);

                // An untitled note or tag shortcut gets a title built from the linked notebook
                // name; other types, or a missing name, leave the title empty.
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

                // Shared status is computed only for notebook shortcuts; other types keep false.
                // Linked non-business notebooks are always marked shared, linked business
                // notebooks query the share count and published flag, and own notebooks use their
                // shared status.
                childItem.isLinked = helper.isLinked(shortcutItem.offset);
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

            // count equals the number of grouped shortcuts, the same as children's size.
            groupItem.count = shortcuts.size();

        } catch (Exception e) {
            // Any failure hides the shortcuts group instead of propagating.
            LOGGER.error("getShortcutItem():error", e);
            return null;
        } finally {
            // Runs on every exit path, including the early null returns.
            if (null != helper) {
                helper.clean();
            }
        }

        return groupItem;
    }

    public final boolean isAccountSwitchingEnabled() {
        return !Global.accountManager().hasRoomToAddAccount();
    }

    /**
     * getNextAccount is called twice; both calls must return the same account for the result to be
     * consistent.
     */
    public final boolean isBusinessSSONeededToSwitchAccount() {
        return isAccountSwitchingEnabled() && getNextAccount().isBusinessContext() &&
                !getNextAccount().info().canAccessBusiness();
    }

    /**
     * Returns false until both drawer views are set.
     */
    public final boolean isDrawerLayoutOpen() {
        return mDrawerLayout != null &&
                mDrawerHolder != null &&
                mDrawerLayout.isDrawerOpen(mDrawerHolder);
    }

    public boolean isInOpenState() {
        return mDrawerLayout != null &&
                mDrawerHolder != null &&
                mDrawerLayout.isDrawerOpen(mDrawerHolder);
    }

    /**
     * Only the MANAGE_DEVICES group can show an error state.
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

    @Override
    public Tutorial.StepImpl loadTutorialStep(final Tutorial.StepRef ref, Bundle extra) {
        // mActivity is read once, so the null check and later uses see the same activity.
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
                        // The dialog is posted to the handler rather than shown inline in show().
                        HomeDrawerFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                GATracker.trackPageView("/onboardingSnapshotSaved");
                                HomeDrawerFragment.this.betterShowDialog(3526);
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
                cachedInstance = new Tutorial.StepImpl(ref, title, message) {
                    @Override
                    public void markComplete() {
                        super.markComplete();
                        HomeDrawerFragment.this.mLoadedTutorialSteps.remove(ref);
                        // Completing either of these two steps deletes the saved checklist guid
                        // preference.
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
                            // With no saved checklist guid, the step completes without a dialog,
                            // which also drops it from the cache.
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

            // For any other ref, cachedInstance stays null, and null is stored and returned.
            default:
                break;
        }

        mLoadedTutorialSteps.put(ref, cachedInstance);

        return cachedInstance;
    }

    /**
     * Registers the app-wide navigation preference listener and the account's own preference
     * listener, and records the account as the one being monitored.
     */
    public final void monitorAccount(@NonNull AppAccount account) {
        // detect changes to the account
        cleanupMonitoredAccount();
        Preferences.getPreferences(mActivity).registerOnSharedPreferenceChangeListener(mNavigationPreferenceListener);
        account.info().registerOnSharedPreferenceChangeListener(mPreferenceListener);
        mAccountBeingMonitored = account;
    }

    public void notifyItemAdapterDataSetChanged() {
        // Only adapters derived from BaseExpandableListAdapter are notified.
        if (mItemAdapter != null && mItemAdapter instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter) mItemAdapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onActiveAccountChanged(@NonNull AppAccount account) {
        LOGGER.debug("onActiveAccountChanged");
        // The switcher is collapsed before the rebuild; the drawer is rebuilt before the new
        // account is monitored.
        mShowingExpandedAccountSwitcher = false;
        init();
        monitorAccount(account);
        switchToNoteListIfDoesNotSupportWorkspaces(account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // On return, switches to business context if the account can now access business but
            // is not in it.
            case 1: {
                if (getAccount().info().canAccessBusiness() && !getAccount().isBusinessContext()) {
                    switchUserContext();
                }
                break;
            }

            case 2:
            case 3: {
                // The returned account becomes active only if it differs, but the activity is
                // reinitialized either way.
                if (resultCode == Activity.RESULT_OK) {
                    AppAccount account = Global.accountManager().getAccount(data);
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        // Only expandable-list context menus are handled here; everything else goes to the
        // superclass.
        if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
            ExpandableListView.ExpandableListContextMenuInfo contextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            int groupPosition = ExpandableListView.getPackedPositionGroup(contextMenuInfo.packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(contextMenuInfo.packedPosition);
            GroupItem groupItem = mGroupList.get(groupPosition);
            // Only children of the shortcuts group are handled here.
            if (groupItem.id != HomeDrawerItemTypes.SHORTCUTS) {
                return super.onContextItemSelected(item);
            }

            ShortcutChildItem childItem;
            // The cast holds because getShortcutItem fills the shortcuts group only with
            // ShortcutChildItem instances.
            childItem = (ShortcutChildItem) groupItem.children.get(childPosition);
            switch (item.getItemId()) {
                case R.id.share:
                    // Returns true even for non-note shortcuts, so the item is consumed without
                    // action.
                    if (childItem.type == ShortcutType.NOTE) {
                        GATracker.trackEvent("internal_android_context",
                                "HomeDrawerFragment",
                                "share", 0L);
                        boolean isLinked = childItem.isLinked;
                        // A notebook guid is passed only for linked notes.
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
                    if (childItem.type != ShortcutType.NOTEBOOK && childItem.type != ShortcutType.STACK &&
                            childItem.isLinked) {
                        linkedNotebookUsnOrGuid = childItem.linkedNotebookOriginalGuid;
                    }
                    GATracker.trackEvent("internal_android_option",
                            "HomeDrawerFragment",
                            "removeShortcut" + childItem.type, 0L);
                    // The progress bar is shown before the async deletion; the completion callback
                    // hides it and schedules refresh message 5 through the throttler, if one
                    // exists.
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
                                mScheduler.schedule(HomeDrawerFragment.this.mHandler.obtainMessage(5));
                            }
                        }
                    }).execute();

                    // These events fire right after the task starts, not when it completes.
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
}
