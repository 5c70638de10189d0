package com.evernote.ui;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.asynctask.MultiNoteAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.NotebookPreferences;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.config.constants.PromotionConstants;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.help.Tutorial;
import com.evernote.messages.HvaCards;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.MessageManager;
import com.evernote.ui.cooperation.CooperationSpaceListFragment;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.utils.AccountUtils;
import ext.android.content.ContextKt;
import ext.com.evernote.edam.type.NotebookRestrictionsKt;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteListFragment extends EvernoteFragment implements
        EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public boolean mIsNotebookShared;
    public NotebookRestrictions mLinkedNotebookRestrictions;
    public String mLinkedNotebookGuid;

    public NotesFilter mCurrentFilter;

    @Nullable
    public NotesHelper mEntityHelper;

    public boolean mIsBusinessNotebook;

    public boolean mDoNotAllowMultiSelect = false;

    @NonNull
    public SubscriptionSettings mLinkedNotebookSubscriptionSetting = SubscriptionSettings.NONE;
    public Intent mResultIntent;
    public boolean mShouldRefreshPermissions = true;
    public ViewGroup mEmptyViewHolder;
    public boolean mIsEmpty;
    public ISkittles mSkittles;
    public ListView mListView;
    public ListConverter mAdapter = null;
    public String mNotebookGuid;
    public volatile String mDefaultBusinessNotebook;
    public int mNotebookRowId;
    public boolean mIsLinked = false;
    public boolean mIsUserInBusinessContext;
    public boolean mbDirty = false;
    public boolean mbPaused = false;
    public boolean mbNeedsRefresh = false;
    public int mSelectedPosition = 0;
    public String mSelectedGuid;
    public Intent mScrollStateResult;
    public boolean isListViewScrollShowHeader = true;
    public boolean mShowDeleteNotebook;

    public boolean mIsNotebookDirty;

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);
        prepareNotebookShareMenu(menu);
        initMessageNotificationBadge();
        {
            //generate mindmap
            MenuItem item = menu.findItem(R.id.generate_mindmap);
            if (item != null) {
                item.setVisible(AccountUtils.INSTANCE.getAccountType() == AccountUtils.AccountType.PERSIONAL
                        && getFilterNotebookGuid() != null);
            }
        }
        {
            // "Move to" only appears in notebook list view
            MenuItem item = menu.findItem(R.id.move_to);
            if (item != null) {
                boolean visible = isFilterByNotebooks() && (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, getAccount()) || CooperationSpaceListFragment.isCoSpaceEnable());
                // && binds tighter than ?:, so the whole conjunction is the condition. A shared
                // notebook that is linked, not in notebook view, or has no guid always hides the
                // item; otherwise the feature check above decides.
                visible = mIsNotebookShared && (mIsLinked || !isFilterByNotebooks() || mNotebookGuid == null) ? false : visible;
                item.setVisible(visible);

                // Enabled when co-space is on and this isn't the default notebook,
                // or when the notebook restrictions allow moving it
                boolean canMoveToContainer = mLinkedNotebookRestrictions != null && NotebookRestrictionsKt
                        .canMoveToContainer(mLinkedNotebookRestrictions);
                boolean isDefaultNotebook =
                        TextUtil.equals(mNotebookGuid, getAccount().info().getDefaultNotebook());
                // This reads as (co-space on and not default) or canMoveToContainer. Null
                // restrictions make canMoveToContainer false, leaving only the co-space path.
                item.setEnabled(CooperationSpaceListFragment.isCoSpaceEnable() && !isDefaultNotebook || canMoveToContainer);
            }
        }
        {
            // "Delete notebook" only appears in notebook list view
            MenuItem item = menu.findItem(R.id.delete_notebook);
            if (item != null) {
                if (!mIsLinked
                        && isFilterByNotebooks()
                        && mNotebookGuid != null) {
                    item.setVisible(true);
                    // Visible but disabled unless deleting is allowed by mShowDeleteNotebook.
                    item.setEnabled(false);
                    if (mShowDeleteNotebook) {
                        item.setEnabled(true);
                    }
                } else {
                    item.setVisible(false);
                }
            }
        }
        if (!Evernote.isPublicBuild()) {
            int[] mv = {R.id.test_settings, R.id.split_test_settings};
            for (int id : mv) {
                MenuItem item = menu.findItem(id);
                if (item != null) {
                    item.setVisible(true);
                }
            }
        }
        {
            // No shortcut can be created for a dirty linked notebook
            if (mIsLinked && mIsNotebookDirty) {
                MenuItem item = menu.findItem(R.id.create_android_shortcut);
                if (item != null) {
                    item.setEnabled(false);
                }
            }
        }
        {
            MenuItem item = menu.findItem(R.id.nb_reminder_notifications);
            if (item != null) {

                // Shown only for a linked notebook with a known guid whose restrictions allow
                // in-app reminder notifications. The title is set whether or not the item is
                // visible; NONE means not subscribed, so "enable" is offered.
                boolean visible = mIsLinked && mLinkedNotebookGuid != null && mLinkedNotebookRestrictions != null && !mLinkedNotebookRestrictions.isNoSetReminderNotifyInApp();
                item.setVisible(visible);
                if (mLinkedNotebookSubscriptionSetting == SubscriptionSettings.NONE) {
                    item.setTitle(R.string.enable_reminder_notifications);
                } else {
                    item.setTitle(R.string.disable_reminder_notifications);
                }
            }
        }
        {
            MenuItem showAll = menu.findItem(R.id.show_all_notes);
            MenuItem showOnlyJoined = menu.findItem(R.id.show_all_linked_notes);
            MenuItem showOnlyAccountDefined = menu.findItem(R.id.show_all_account_notes);
            // The three items are hidden only when all three exist in this menu.
            if (showAll != null && showOnlyJoined != null && showOnlyAccountDefined != null) {
                showAll.setVisible(false);
                showOnlyJoined.setVisible(false);
                showOnlyAccountDefined.setVisible(false);
            }
        }
        {
            MenuItem addShortcut = menu.findItem(R.id.shortcuts);
            MenuItem removeShortcut = menu.findItem(R.id.remove_shortcut);
            if (addShortcut != null && removeShortcut != null) {
                // Shortcut keys take the form "<type value>_<filter key>", so a type value "T"
                // with filter key "k1" is looked up as "T_k1".
                Map mAccountPrefrence = getAccount().shortcuts().getCurrentShortcutsMap();

                final ShortcutType shortcutType = mCurrentFilter != null ? getShortcutTypeByFilter(mCurrentFilter.getFilterBy()) : null;

                if (shortcutType != null) {
                    // mCurrentFilter is non-null here, because shortcutType is only non-null when
                    // the filter exists.
                    boolean contains = mAccountPrefrence.containsKey(shortcutType.getValue() + "_" + mCurrentFilter.getFilterKey());
                    if (contains) {
                        addShortcut.setVisible(false);
                        removeShortcut.setVisible(true);
                    } else {
                        addShortcut.setVisible(true);
                        removeShortcut.setVisible(false);
                    }
                } else {
                    addShortcut.setVisible(false);
                    removeShortcut.setVisible(false);
                }
            }
        }
        {

            boolean visible = false;

            // filter 1 is the tag filter
            if ((mCurrentFilter == null ? -1 : mCurrentFilter.getFilterBy()) == 1) {
                if (!mIsLinked && mCurrentFilter.getFilterKey() != null) {
                    visible = true;
                }
            }

            MenuItem item = menu.findItem(R.id.rename_tag);

            if (item != null) {
                item.setVisible(visible);
            }
            item = menu.findItem(R.id.delete_tag);
            if (item != null) {
                item.setVisible(visible);
            }

        }
        {
            if(isDeletedNoteListView()){
                int[] mv = {R.id.create_android_shortcut, R.id.search};
                for (int id : mv) {
                    MenuItem item = menu.findItem(id);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
                MenuItem item = menu.findItem(R.id.empty_trash);
                if (item != null) {
                    // Empty trash is hidden only for a linked notebook whose restrictions forbid
                    // expunging.
                    item.setVisible(!(mIsLinked && mLinkedNotebookRestrictions != null && mLinkedNotebookRestrictions.isNoExpungeNotes()));
                }
            }

        }
        {
            MenuItem selectNotes = menu.findItem(R.id.select_notes);
            if (selectNotes != null) {
                if (mDoNotAllowMultiSelect) {
                    selectNotes.setVisible(false);
                } else {
                    selectNotes.setVisible(true);
                    // Disabled when the list has no notes.
                    selectNotes.setEnabled(getNotesCount() > 0);
                }
            }
        }
        {
            MenuItem rename = menu.findItem(R.id.rename_notebook);
            if (rename != null) {
                // With no restrictions known, rename stays visible.
                if (mLinkedNotebookRestrictions != null && mLinkedNotebookRestrictions.isNoRenameNotebook()) {
                    rename.setVisible(false);
                } else {
                    rename.setVisible(true);
                }
            }
        }
        {
            final MenuItem searchItem = menu.findItem(R.id.search);
            // These early returns also skip the promotion block below, so when the search item or
            // its icon is missing, the promotion item keeps whatever state it already had.
            if (searchItem == null) return;
            final Drawable searchDrawable = searchItem.getIcon();
            if (searchDrawable == null) return;

            if (isFilterByNotebooks()) {
                boolean isNotebookSelected = !TextUtils.isEmpty(mNotebookGuid) || !TextUtils.isEmpty(mLinkedNotebookGuid);
                if (getActivity() instanceof MainActivity) {
                    if (!isListViewScrollShowHeader) {
                        // mutate() comes before setColorFilter so the tint does not spread to
                        // other views sharing the same drawable state. In the main activity, tint
                        // and visibility change only while the header is hidden; otherwise the
                        // item is left as it was.
                        searchDrawable.mutate();
                        searchDrawable.setColorFilter(mActivity.getResources().getColor(com.obnevio.album.R.color.icons_primary), PorterDuff.Mode.SRC_ATOP);
                        searchItem.setVisible(isNotebookSelected);
                    }
                } else {
                    searchDrawable.mutate();
                    searchDrawable.setColorFilter(mActivity.getResources().getColor(R.color.redesign_color_green),PorterDuff.Mode.SRC_ATOP);
                    searchItem.setVisible(isNotebookSelected);
                }
            } else if (!(mActivity instanceof MainActivity)) {
                searchDrawable.mutate();
                searchDrawable.setColorFilter(mActivity.getResources().getColor(R.color.redesign_color_green),PorterDuff.Mode.SRC_ATOP);
                searchItem.setVisible(true);
            }
        }
        {
            final MenuItem promotionItem = menu.findItem(R.id.promotion_activity);
            if (promotionItem != null) {
                if (PromotionConstants.isPromotionEnable() && PromotionPreferenceFragment.isPromotionTopUserEnable()) {
                    promotionItem.setEnabled(true);
                    // If the config is not valid JSON, icon_url stays null and the icon is hidden
                    // below. Missing keys give "" from optString, which TextUtils.isEmpty also
                    // rejects.
                    String promotion_entrance = ConfigurationManager.getInstance().getConfig("promotion_entrance", "");
                    String icon_url = null;
                    String deeplink = null;
                    try {
                        JSONObject jsonObject = new JSONObject(promotion_entrance);
                        icon_url = jsonObject.optString("icon");
                        deeplink = jsonObject.optString("deeplink");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The icon is shown only with a non-empty URL, a non-business user, a China
                    // profile, and the remote flag on (default false).
                    boolean isEnableIcon = !TextUtils.isEmpty(icon_url) && !getAccount().info().isUserBusiness() && getAccount().info().isChinaProfile() && ConfigurationManager
                            .getInstance().getConfig("promotion_entrance_enable", Boolean.FALSE).booleanValue();
                    if (isEnableIcon) {
                        promotionItem.setVisible(true);
                        //埋点
                        GATracker.trackEvent("2020_double_11_promotion", "show_home_lottery_1", "");
                        // deeplink is assigned inside the try, so it is not effectively final;
                        // this copy lets the anonymous classes capture it.
                        String finalDeeplink = deeplink;
                        // Glide loads asynchronously, so the icon and click handler are bound
                        // later, and only if the item has an action view.
                        Glide.with(getContext()).load(icon_url).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                View promotionIcon = promotionItem.getActionView();
                                if(promotionIcon != null){
                                    ImageView icon = (ImageView) promotionIcon.findViewById(R.id.home_promotion_icon);
                                    icon.setImageDrawable(resource);
                                    promotionIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // An empty deeplink makes the click do nothing.
                                            // Supported deep links open in-app; anything else
                                            // opens in a web activity.
                                            if(!TextUtils.isEmpty(finalDeeplink)){
                                                Intent intent = null;
                                                if(EngineUrlHelper.isSupportedDeepLink(finalDeeplink)){
                                                    intent = EngineUrlHelper.getIntentForDeepLink(getAccount(), getContext(), finalDeeplink);
                                                }else{
                                                    intent = WebActivity.createWebActivityIntent(getContext(), Uri.parse(finalDeeplink), true, true);
                                                }
                                                startActivity(intent);
                                                GATracker.trackEvent("2020_double_11_promotion", "click_home_lottery_1", "");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }else{
                        promotionItem.setVisible(false);
                    }
                }else{
                    promotionItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onPullToRefresh() {
        super.onPullToRefresh();
        refreshPromoCard();
    }

    @Override
    public void onRefresh(EntityHelper source) {

        // The selected position may no longer be valid; clamp it to the last item.
        if (mSelectedPosition >= 0 && mSelectedPosition >= mEntityHelper.getCount()) {
            setSelectedPosition(mEntityHelper.getCount() - 1, mSelectedGuid);
        }

        // let the handler update the UI
        mHandler.sendEmptyMessage(100);
    }

    @Override
    public void onResult(Object result, boolean canceled) {
        // Only multi-note task results are handled; any other result is ignored.
        if (!(result instanceof MultiNoteAsyncTask.MultiNoteTaskResult)) {
            return;
        }
        if (isAttachedToActivity() && mActivity != null) {
            // A cancelled task only ends the action mode, with no snackbar and no refresh.
            if (canceled) {
                endMultiSelectNoteActionMode();
                return;
            }

            MultiNoteAsyncTask.MultiNoteTaskResult multiNoteTaskResult = (MultiNoteAsyncTask.MultiNoteTaskResult) result;
            switch (multiNoteTaskResult.getMode()) {
                case DELETE:
                case RESTORE:
                case DUPLICATE:
                case EXPUNGE:
                case COPY_NOTE_LINKS:
                case CREATE_SHORTCUTS:
                case REMOVE_SHORTCUTS:
                    showSnackbarForMultiResult(multiNoteTaskResult);
                    LOGGER.debug(multiNoteTaskResult.getMode() + " - result.successes = " + multiNoteTaskResult.getSuccesses() + "; result.attempts = " + multiNoteTaskResult.getAttempts());
                    if (multiNoteTaskResult.getMode() == MultiNoteAsyncTask.Mode.DUPLICATE) {
                        // Counts attempts, not successes: 3 attempts with 2 successes send 3
                        // events.
                        for (int i = 0; i < multiNoteTaskResult.getAttempts(); i++) {
                            GATracker.trackEvent("SPACE", "copy_note", "copy_note_success");
                        }
                    }
                    endMultiSelectNoteActionMode();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged(mEntityHelper);
                        getNotesCount();
                    }
                    break;
                case MOVE:
                    showSnackbarForMultiResult(multiNoteTaskResult);
                    endMultiSelectNoteActionMode();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged(mEntityHelper);
                        getNotesCount();
                    }
                    break;
                // Undo-move leaves the action mode open and shows no snackbar; it only rebinds the
                // list.
                case UNDO_MOVE:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged(mEntityHelper);
                        getNotesCount();
                    }
                    break;
                case CREATE_HOME_SHORTCUTS:
                    LOGGER.debug(multiNoteTaskResult.getMode() + " - result.successes = " + multiNoteTaskResult.getSuccesses() + "; result.attempts = " + multiNoteTaskResult.getAttempts());
                    endMultiSelectNoteActionMode();
                    break;
                default:
                    break;
            }

            // On a landscape tablet the note pane may still show a note that was just expunged, so
            // the successes are passed on for it to discard.
            if (multiNoteTaskResult.getMode() == MultiNoteAsyncTask.Mode.EXPUNGE && ContextKt.isLandscape(mActivity) && TabletUtil.isTablet()) {
                EvernoteFragment mainFrag = mActivity.getMainFragment();
                if (mainFrag instanceof SingleNoteFragment) {
                    ((SingleNoteFragment) mainFrag).discardIfNoteExpunged(multiNoteTaskResult.getSuccesses(), false);
                }
            }

            // Runs for every mode, including ones the switch ignores.
            refresh();


        } else {
            // When detached, there is no snackbar and no refresh, but the action mode is still
            // ended and the adapter rebound.
            LOGGER.warn("onResult(), not attached to activity");
            endMultiSelectNoteActionMode();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged(mEntityHelper);
                getNotesCount();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNotebookRowId > -1) {
            NotebookPreferences.getInstance().areRemindersHidden(mNotebookRowId);
        } else {
            Preferences.getPreferences(mActivity).getBoolean("NoteListFragmentHIDE_REMINDERS", true);
        }

        // True only when the preference was set and 24 hours (86,400,000 ms) have passed since.
        final boolean shouldReintroduceCards =
                Pref.REINTRODUCE_CARDS_DURATION.exists()
                        && Pref.REINTRODUCE_CARDS_DURATION.hasElapsed(TimeUtils.hoursToMillis(24));
        if (shouldReintroduceCards) {
            InspirationalCards.showIntroCards(getAccount());
        }

        // A fresh result intent on every resume, so extras from an earlier visit are not carried
        // over.
        mResultIntent = new Intent();

        HvaCards.showCardExistingUser(mActivity, getAccount(), NoteListFragment.this);
        if (mCurrentFilter != null) {
            if (isFilterByNotebooks()) {
                if (!TextUtils.isEmpty(mLinkedNotebookGuid)) {
                    if (mIsBusinessNotebook) {
                        GATracker.trackPageView("/businessNoteList");
                    } else {
                        GATracker.trackPageView("/joinedNoteList");
                    }
                } else {
                    setDeleteNotebookEnabled();
                    GATracker.trackPageView("/noteList");
                }
            } else if (mCurrentFilter.getFilterBy() == 0) {
                trackAllNotesPageView(false);
            } else if (mCurrentFilter.getFilterBy() == 7) {
                trackAllNotesPageView(true);
            }
        }
        // Page tracking above still runs while finishing; nothing below does.
        if (mActivity.isFinishing()) {
            return;
        }

        // A changed default business notebook marks the list dirty and forces a permission
        // refresh. The cached value is updated so the same change triggers only once.
        if (shouldDefaultNotebookBeBusiness()) {
            final String defaultBusinessNotebook = getAccount().info().getDefaultBusinessNotebook();
            if (defaultBusinessNotebook != null && !defaultBusinessNotebook.equals(mDefaultBusinessNotebook)) {
                mbDirty = true;
                mShouldRefreshPermissions = true;
                mDefaultBusinessNotebook = defaultBusinessNotebook;
            }
        }

        mbPaused = false;
        // Only one branch runs. No helper or a dirty list means a full refresh with a progress
        // bar. A pending refresh on an open helper only posts the UI message. Otherwise an
        // existing list is refreshed and rebound.
        if (mEntityHelper == null) {
            setProgressBarVisibility(true);
            refresh();
        } else if (mbDirty) {
            // Cleared before refresh so a refresh that marks the list dirty again is not lost.
            mbDirty = false;
            setProgressBarVisibility(true);
            refresh();
        } else if (mbNeedsRefresh && !mEntityHelper.isClosed()) {
            mbNeedsRefresh = false;
            mHandler.sendEmptyMessage(100);
        } else if (mListView != null) {
            refresh();
            mAdapter.notifyDataSetChanged();
            getNotesCount();
        }

        // Restored once, then cleared so a later resume does not jump back.
        if (mScrollStateResult != null) {
            setScrollPosition(mScrollStateResult);
            mScrollStateResult = null;
        }

        if (mSkittles != null) {
            mSkittles.configureClickBehavior(mQuickNotesClickListener);
        }
        refreshSkittleVisibility();

        final Pref.BooleanPref showOfflineNotebookUpsellPref = Pref.SHOW_OFFLINE_NOTEBOOK_UPSELL;
        // One-shot: the preference is cleared before the dialog is shown, so it appears at most
        // once.
        if (showOfflineNotebookUpsellPref.getValue()) {
            showOfflineNotebookUpsellPref.setValue(Boolean.FALSE);
            betterShowDialog(2133);
        }

        // The empty state for notebook and filter-5 views is rebuilt only when the list is empty
        // and its holder view exists.
        final boolean refreshEmptyStateForIntegration = mIsEmpty && mEmptyViewHolder != null;
        if (refreshEmptyStateForIntegration) {
            if (mCurrentFilter != null && (isFilterByNotebooks() || mCurrentFilter.getFilterBy() == 5)) {
                refreshEmptyStateForNotebookView();
            }
        }

        resolveEmptyState();

        updateScreenTitle(mScreenTitle, mIsUserInBusinessContext);
    }
}
