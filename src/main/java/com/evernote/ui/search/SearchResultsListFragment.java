/*
 * Shows search results as a note list hosted by a SearchActivity and keeps that list in step with
 * the query, filters and sort order. init reads the query, filter and linked notebook from saved
 * state, the arguments or the activity, then loads the stored sort. createEntityHelper turns those
 * fields into a NotesHelper, and createAdapter wraps it in a ListConverter and switches between
 * the list and the empty view. Sort changes from the options menu or an RxBus event go through
 * changeSortCriteria, which posts message 2 to mHandler; a worker thread then rebuilds the helper
 * under mLock and swaps it in on the main thread. On every resume, UpdateFilters and
 * CreateEntityHelper run as AsyncTasks to refresh the filter summary and reload the list.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.notestore.LogRequest;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.ListConverter;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NoteListAdapterSnippet;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.AndroidShortcuts;
import com.evernote.util.DialogUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SearchLogSender;
import com.evernote.util.SearchUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.UpsellUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.search.bean.SearchRxBean;

import io.reactivex.functions.Action;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The fragment is its own global layout listener: init registers it on the root layout,
 * onDestroyView removes it, and each layout pass is forwarded to both padding delegates.
 */
public class SearchResultsListFragment extends NoteListFragment implements NoteListEventInterface, ViewTreeObserver.OnGlobalLayoutListener {
    public static final boolean DEBUG = false;
    public static final String GA_NAME = "SearchResultsListFragment";
    public static final Logger LOGGER = Logger.getLogger("SearchResultsListFragment");
    public static final String SI_FILTER_BY = "filterBy";
    public static final String SI_LINKED_NB = "linkedNB";
    public static final String SI_SEARCH_QUERY = "searchQuery";
    /**
     * Preference key for the stored sort order; Sort.load and Sort.save are called with the same
     * literal rather than through this constant.
     */
    public static final String SORT_BY = "searchResults";
    public AvatarImageView mEmptyAvatar;
    public View mEmptyBusinessBadge;
    public ImageView mEmptyImg;
    public TextView mEmptyMessage;
    public TextView mEmptySwitchText;
    public View mEmptySwitchView;
    public TextView mEmptyTitle;
    /**
     * Filter mode passed to NotesFilter.setFilter and forwarded in note and shortcut intents; init
     * may rewrite it when no query was supplied.
     */
    public int mFilterBy;
    /**
     * Read from the activity in init and then ORed into mIsLinked, so business searches also use
     * the linked helper and the linked sort rules.
     */
    public boolean mIsBusinessContext;
    /**
     * A non-empty value makes mIsLinked true in init; createEntityHelper leaves it out of the
     * filter when the activity's search context is 2.
     */
    public String mLinkedNB;
    /**
     * Held by the sort-change worker thread while it builds a helper, so two quick sort changes
     * build one after the other rather than at the same time.
     */
    public final Object mLock;
    /**
     * The plain fields come from the refine_search layout, which init adds as a list header; the
     * fields ending in 2 come from the fragment's own root layout, and visibility and the filter
     * summary are always applied to both.
     */
    public View mRefineSearchActionModeOverlay;
    public View mRefineSearchActionModeOverlay2;
    public View mRefineSearchContainer;
    public View mRefineSearchContainer2;
    public TextView mRefineSearchTextView;
    public SearchActivity mSearchActivity;
    /**
     * One delegate pads the list and the other pads the empty view; both receive configuration,
     * layout and resume callbacks.
     */
    public SearchBasePaddingDelegate mSearchBasePaddingDelegate;
    public SearchBasePaddingDelegate mSearchBasePaddingDelegateEmpty;
    /**
     * Injected before use; handleNoteClick relies on it to send the search log after a result is
     * opened.
     */
    @Inject
    public SearchLogSender mSearchLogSender;
    public String mSearchQuery;
    /**
     * Set to 0 before a background rebuild and to -1 once the new helper has been installed.
     */
    public int mPosition;
    public View mEmptyListView;
    @NonNull
    public NotesHelper.Sort mCurrentSortCriteria;
    /**
     * Keeps the superclass handler, which the mHandler field below hides; the adapter snippet gets
     * this one, while sort reloads go through the subclass handler.
     */
    public Handler mParentHandler;
    public Handler mHandler;

    /**
     * Called after the upsell header has been removed from the list, whichever upsell button was
     * pressed.
     */
    public interface ReinstateSearchContainerCallback {
        void onReinstate();
    }

    public SearchResultsListFragment() {
        this.mLock = new Object();
        this.mPosition = 0;
        this.mEmptyListView = null;
        this.mCurrentSortCriteria = NotesHelper.Sort.BY_TITLE_AZ;
        this.mParentHandler = super.mHandler;
        // Runs on the main looper; once the fragment has exited or is detached, every message is
        // dropped.
        this.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (mbExited) {
                    return;
                }
                if (!isAttachedToActivity()) {
                    return;
                }
                // 2: the sort criteria changed, reload the list
                if (message.what != 2) {
                    return;
                }
                LOGGER.info("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=" + mCurrentSortCriteria);
                SearchResultsListFragment.this.setProgressBarVisibility(true);
                // The query runs off the main thread; the finished helper is posted back to
                // mHandler because adapters and views must be changed on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mLock) {
                            if (mbExited) {
                                return;
                            }
                            mPosition = 0;
                            final NotesHelper notesHelper = SearchResultsListFragment.this.createEntityHelper();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may have gone away while the query ran; in that
                                    // case nothing will take ownership of the new helper, so it is
                                    // cleaned here.
                                    if (mbExited || !isAttachedToActivity()) {
                                        if (notesHelper != null) {
                                            notesHelper.clean();
                                        }
                                        return;
                                    }
                                    if (notesHelper == null) {
                                        return;
                                    }
                                    SearchResultsListFragment.this.setProgressBarVisibility(false);
                                    mActivity.closeContextMenu();
                                    // The previous helper is cleaned before it is replaced.
                                    // Because the adapter already exists, createAdapter then takes
                                    // its notifyDataSetChanged path with the new helper.
                                    if (mEntityHelper != null) {
                                        mEntityHelper.clean();
                                    }
                                    SearchResultsListFragment.this.setEntityHelper(notesHelper);
                                    mPosition = -1;
                                    SearchResultsListFragment.this.createAdapter(notesHelper, false);
                                }
                            });
                            return;
                        }
                    }
                }).start();
                // Runs right after the thread is started, without waiting for the rebuild. The
                // label is "changeListSort" followed by the sort's string form.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("changeListSort");
                stringBuilder.append(SearchResultsListFragment.this.mCurrentSortCriteria);
                GATracker.trackEvent("internal_android_view_opts", "SearchResultsListFragment", stringBuilder.toString(), 0L);
            }
        };
    }

    public static SearchResultsListFragment newInstance() {
        return new SearchResultsListFragment();
    }

    /**
     * Both refine containers share one visibility: shown only while the adapter has rows,
     * otherwise GONE.
     */
    public final void changeRefineSearchVisibility() {
        int visibility = this.isShowRefinedSearch() ? View.VISIBLE : View.GONE;
        this.mRefineSearchContainer.setVisibility(visibility);
        this.mRefineSearchContainer2.setVisibility(visibility);
    }

    public String createSearchQueryKey() {
        return this.mSearchActivity.createSearchQueryKey(true, true);
    }

    /**
     * Returns false before the first adapter exists, so the refine header stays hidden until
     * results arrive.
     */
    public boolean isShowRefinedSearch() {
        ListConverter adapter = this.mAdapter;
        return adapter != null && !adapter.isEmpty();
    }

    /**
     * Example: with BY_NOTE_SIZE stored under "searchResults" and a non-empty mLinkedNB, the
     * result is BY_DATE_UPDATED_91. With nothing stored, BY_DATE_UPDATED_91 is the default.
     */
    public final void loadCurrentSortCriteria() {
        NotesHelper.Sort sort = NotesHelper.Sort.BY_DATE_UPDATED_91;
        NotesHelper.Sort loaded = this.mCurrentSortCriteria = NotesHelper.Sort.load("searchResults", sort);
        // Linked or business lists cannot sort by note size, so they fall back to recently
        // updated. In init this runs before mIsLinked is widened by the business context, so the
        // business context is checked here as well.
        if ((this.mIsLinked || this.mIsBusinessContext) && loaded == NotesHelper.Sort.BY_NOTE_SIZE) {
            LOGGER.warn("loadCurrentSortCriteria - isLinked/isBusinessNB is true and sorting by size; defaulting to sorting by recently updated");
            this.mCurrentSortCriteria = sort;
        }
    }

    /**
     * Each upsell step, whether seen, accepted or dismissed, is logged under the upgrade category
     * with the same fixed context string.
     */
    public final void logDocSearchUpsellEvent(String action) {
        GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), action, "ctxt_docSearch_searchResults");
    }

    /**
     * Replaces whatever the filter_summary layout inside the given container holds with a new
     * summary view. It does nothing if the container, the item or that layout is missing.
     */
    public void populateSelectedFilters(View view, SearchQueryItem searchQueryItem) {
        if (view != null && searchQueryItem != null) {
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.filter_summary);
            if (layout != null) {
                layout.removeAllViews();
                layout.addView(searchQueryItem.getFilterSummaryView(this.mActivity));
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The overlays are looked up by id and may be absent, so each one is null-checked on its own.
     */
    public final void setActionModeOverlayVisibility(int visibility) {
        View overlay = this.mRefineSearchActionModeOverlay;
        if (overlay != null) {
            overlay.setVisibility(visibility);
        }
        View overlay2 = this.mRefineSearchActionModeOverlay2;
        if (overlay2 != null) {
            overlay2.setVisibility(visibility);
        }
    }

    /**
     * Reads the extras that addScrollStateExtras wrote, with -1 meaning nothing was saved.
     * Example: position 12 with offset -40 shows row 12 starting 40 px above the top of the list.
     * createAdapter calls this only when it first creates the adapter.
     */
    public final void setScrollPosition() {
        if (this.getArguments() != null && this.getArguments().getInt("SCROLL_POSITION", -1) != -1) {
            int position = this.getArguments().getInt("SCROLL_POSITION", 0);
            int offsetTop = this.getArguments().getInt("SCROLL_OFFSET_TOP", 0);
            this.mListView.setSelectionFromTop(position, offsetTop);
        }
    }

    /**
     * All three checks must pass: the user is below premium, the global upsell cooldown has
     * passed, and at least 24 hours have gone by since the time in timePref. Example: a pref set
     * 30 hours ago passes the last check, one set 5 hours ago fails it.
     */
    public final boolean shouldShowDocSearchUpsell(Pref.TimePref timePref) {
        return !this.getAccount().info().isUserPremiumOrBetter() && UpsellUtil.hasSearchUpsellElapsedGlobalCooldown() && TimeUtils.hasTimeElapsed(timePref.getValue(), TimeUtils.hoursToMillis(24));
    }

    /**
     * Adds the upsell layout as a further list header. The upgrade button shows the doc-search
     * discount text when there is one, and the upgrade string otherwise. Both buttons remove the
     * header, call the callback and log their action; "saw_upsell" is logged as soon as the header
     * is shown.
     */
    public final void showDocSearchUpsellDialog(final ReinstateSearchContainerCallback reinstateSearchContainerCallback) {
        final View upsellLayout = View.inflate(this.mActivity, R.layout.doc_search_upsell_layout, null);
        this.mListView.addHeaderView(upsellLayout);
        TextView textView = (TextView)upsellLayout.findViewById(2131365229);
        String discountText = PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_doc_search");
        textView.setText(TextUtils.isEmpty(discountText) ? this.mActivity.getString(R.string.upgrade) : discountText);
        textView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Falls back to the fixed offer context when no promo code exists, so the tier
                // screen always receives a non-empty code.
                String promoCode = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_doc_search");
                String offerCode = TextUtils.isEmpty(promoCode) ? "ctxt_docSearch_searchResults" : promoCode;
                Intent intent = TierCarouselActivity.generateIntent(SearchResultsListFragment.this.getAccount(), SearchResultsListFragment.this.mActivity, true, ServiceLevel.PREMIUM, offerCode);
                TierCarouselActivity.addHighlightedFeatureToIntent(intent, "SEARCH");
                SearchResultsListFragment.this.startActivity(intent);
                SearchResultsListFragment.this.mListView.removeHeaderView(upsellLayout);
                reinstateSearchContainerCallback.onReinstate();
                SearchResultsListFragment.this.logDocSearchUpsellEvent("accepted_upsell");
            }

        });
        upsellLayout.findViewById(R.id.not_now).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                SearchResultsListFragment.this.mListView.removeHeaderView(upsellLayout);
                reinstateSearchContainerCallback.onReinstate();
                SearchResultsListFragment.this.logDocSearchUpsellEvent("dismissed_upsell");
            }

        });
        this.logDocSearchUpsellEvent("saw_upsell");
    }

    public final void showEmptyListMessage() {
        SearchActivity searchActivity = this.mSearchActivity;
        ArrayList<String> todoList;
        if (searchActivity != null && (todoList = searchActivity.mTodoList) != null && !todoList.isEmpty() && SearchUtil.isOfflineSearchActivated() && Utils.isNetworkUnreachable(this.mActivity)) {
            this.mEmptyTitle.setText(R.string.help_no_offline_todo_notes_search_title);
        } else {
            this.mEmptyImg.setImageResource(R.drawable.ic_search_empty);
            this.mEmptyImg.setVisibility(View.VISIBLE);
            this.mEmptyTitle.setText(R.string.help_no_notes_search_title);
        }
        this.mEmptyMessage.setText(this.mActivity.getString(R.string.help_no_notes_search_text));
        this.mListView.setVisibility(View.GONE);
        this.mEmptyListView.setVisibility(View.VISIBLE);
    }

    /**
     * The cast requires the host to be a SearchActivity; any other activity makes onAttach throw
     * ClassCastException.
     */
    public void assertOwnerActivityOnAttach(Activity activity) {
        this.mSearchActivity = (SearchActivity)activity;
    }

    /**
     * Does nothing when the sort is unchanged. Otherwise the new sort is stored before message 2
     * is queued, so the handler's rebuild reads it. The reload happens later on the main looper,
     * while saving the preference happens right away.
     */
    @Override
    public void changeSortCriteria(@NonNull NotesHelper.Sort sort) {
        if (this.mCurrentSortCriteria != sort) {
            GATracker.trackEvent("note_list", "note_list_sort", sort.getAnalyaticsLabel(), 0L);
            this.mCurrentSortCriteria = sort;
            this.adjustViewOptionsToCurrentSortOrder(sort);
            this.mHandler.sendEmptyMessage(2);
            NotesHelper.Sort.save("searchResults", this.mCurrentSortCriteria);
        }
    }

    @Override
    public void createAdapter(NotesHelper notesHelper, boolean justSet) {
        if (this.mAdapter == null) {
            if (notesHelper == null) {
                LOGGER.info("createAdapter()::cursor == null");
                return;
            }
            this.mAdapter = new ListConverter(notesHelper, new NoteListAdapterSnippet(this.mActivity, this.getAccount(), this, this.mGuidToViewers, this.mParentHandler, notesHelper, this.mIsLinked));
            this.setScrollPosition();
            this.mListView.setAdapter(this.mAdapter);
        } else {
            if (this.mListView.getAdapter() == null) {
                this.mListView.setAdapter(this.mAdapter);
            }
            this.mAdapter.notifyDataSetChanged(notesHelper);
        }
        GATracker.trackSearchExecuted(this.mFilterBy, this.mCurrentSortCriteria, notesHelper.getCount());
        if (this.mAdapter.isEmpty()) {
            this.showEmptyListMessage();
        } else {
            this.hideEmptyListMessage();
        }
        this.changeRefineSearchVisibility();
        this.setListeners();
        this.setProgressBarVisibility(false);
    }

    /**
     * Shortcut with both flags false, used by the sort-change worker thread.
     */
    public NotesHelper createEntityHelper() {
        return this.createEntityHelper(false, false);
    }

    @Override
    public NotesHelper createEntityHelper(boolean reminders) {
        NotesHelper notesHelper = this.createEntityHelper(false, false);
        this.mHandler.post(new Runnable(){

            @Override
            public void run() {
                SearchActivity searchActivity = SearchResultsListFragment.this.mSearchActivity;
                if (searchActivity != null) {
                    searchActivity.showProgressBar(false);
                }
            }
        });
        return notesHelper;
    }

    @Override
    public NotesHelper createEntityHelper(boolean chunkMode, boolean queueReminders) {
        NotesFilter notesFilter = new NotesFilter(this.getAccount());
        SearchActivity searchActivity = this.mSearchActivity;
        // The linked notebook restriction is dropped for search context 2
        String linkedNotebookGuid = searchActivity != null && searchActivity.getSearchContext() == 2 ? null : this.mLinkedNB;
        notesFilter.setFilter(this.mFilterBy, this.mSearchQuery, linkedNotebookGuid, true, this.mIsLinked);
        boolean singleGroup;
        switch (this.mCurrentSortCriteria) {
            case BY_NOTEBOOK_AZ:
            case BY_NOTE_SIZE: {
                singleGroup = false;
                break;
            }
            default: {
                singleGroup = true;
                break;
            }
        }
        NotesHelper notesHelper;
        // After init, mIsLinked also covers the business context, so business searches use
        // LinkedNotesHelper as well.
        if (this.mIsLinked) {
            notesHelper = new LinkedNotesHelper(this.getAccount(), 0, this.mCurrentSortCriteria, notesFilter, singleGroup);
        } else {
            notesHelper = new NotesHelper(this.getAccount(), 0, this.mCurrentSortCriteria, notesFilter, singleGroup);
        }
        notesHelper.createListAndGroups();
        return notesHelper;
    }

    @Override
    public int getDialogId() {
        return 450;
    }

    @Override
    public String getGAName() {
        return "SearchResultsListFragment";
    }

    @Override
    public View getListView() {
        return this.mListView;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.search_results_list;
    }

    /**
     * Delegates to the activity, which onAttach and init assign to mSearchActivity.
     */
    public String getSearchString() {
        return this.mSearchActivity.getSearchString();
    }

    @Override
    public void handleNoteClick(int position, @Nullable View view) {
        Intent intent = new Intent();
        String searchString = this.getSearchString();
        String searchKey = !TextUtils.isEmpty(searchString) && !searchString.endsWith("*") ? searchString + "*" : searchString;
        final String guid = this.mEntityHelper.getGuid(position);
        intent.putExtra("GUID", guid);
        intent.putExtra("NAME", this.mEntityHelper.getTitle(position));
        intent.putExtra("EXTRA_KEY", searchKey);
        intent.putExtra("POSITION", position);
        String notebookGuid = this.mEntityHelper.getNotebookGuid(position);
        if (notebookGuid != null) {
            boolean isLinkedNote = false;
            try {
                isLinkedNote = this.getAccount().notes().isLinkedNote(guid);
            }
            catch (Exception exception) {}
            intent.putExtra(isLinkedNote ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", notebookGuid);
        }
        intent.putExtra("KEY", this.mSearchQuery);
        if (this.mIsBusinessContext) {
            intent.putExtra("FILTER_BY", 9);
        } else {
            intent.putExtra("FILTER_BY", 3);
        }
        intent.putExtra("SHOW_LEFT_FRAGMENT", true);
        intent.putExtra("IS_BUSINESS_NB", this.mIsBusinessContext);
        intent.putExtra("SORT_CRITERIA", this.mCurrentSortCriteria.ordinal());
        intent.putExtra("ACTION_CAUSE", 8);
        if (!TextUtils.isEmpty(this.mLinkedNB)) {
            intent.putExtra("LINKED_NB", this.mLinkedNB);
        }
        // Stores the current scroll state, which setScrollPosition reads back from the arguments
        // when the list is rebuilt.
        this.addScrollStateExtras(intent);
        intent.setClass(this.mActivity.getApplicationContext(), NavigationManager.NoteView.getActivityClass());
        this.handleFragmentAction(intent, 2101);
        if (searchKey != null && !TextUtils.isEmpty(searchKey)) {
            GATracker.trackEvent("internal_android_click", this.mActivity.getClass().getSimpleName(), "note_search", 0L);
        } else {
            GATracker.trackEvent("internal_android_click", this.mActivity.getClass().getSimpleName(), "note", 0L);
        }
        // The log request is sent after navigation has already started. endSearchSession runs only
        // when the send completes, and failures are just printed.
        try {
            LogRequest request = this.mSearchLogSender.createLogRequest(null, searchKey, guid, position, null, this.mIsBusinessContext, 0L, null, null);
            this.mSearchLogSender.sendSearchLogRequest(request).subscribe(new Action() {
                @Override
                public void run() {
                    SearchResultsListFragment.this.mSearchLogSender.endSearchSession(guid);
                }
            });
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Counterpart of showEmptyListMessage: hides the empty container and shows the list.
     */
    public final void hideEmptyListMessage() {
        this.mEmptyListView.setVisibility(View.GONE);
        this.mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle, boolean tablet) {
        this.mMaxNumCards = 0;
        this.mRootLayout = (ViewGroup)inflater.inflate(R.layout.search_results_list_fragment, viewGroup, false);
        this.mListView = (ListView)this.mRootLayout.findViewById(R.id.note_list_listview);
        this.mSearchActivity = (SearchActivity)this.mActivity;
        this.mSearchActivity.setCurrentFragment(this);
        this.setToolbar((Toolbar)this.mRootLayout.findViewById(com.obnevio.album.R.id.toolbar));
        this.mRefineSearchContainer2 = this.mRootLayout.findViewById(R.id.refine_search_container);
        this.mRefineSearchActionModeOverlay2 = this.mRootLayout.findViewById(R.id.refine_search_action_mode_overlay);
        this.mEmptyListView = this.mRootLayout.findViewById(R.id.empty_view_container);
        this.mEmptyImg = (ImageView)this.mRootLayout.findViewById(2131362751);
        this.mEmptyTitle = (TextView)this.mRootLayout.findViewById(2131362753);
        this.mEmptyMessage = (TextView)this.mRootLayout.findViewById(2131362752);
        this.mEmptySwitchView = this.mRootLayout.findViewById(R.id.empty_switch_to_other_view);
        this.mEmptyAvatar = (AvatarImageView)this.mRootLayout.findViewById(R.id.avatar);
        this.mEmptySwitchText = (TextView)this.mRootLayout.findViewById(R.id.search_other_account_text);
        this.mEmptyBusinessBadge = this.mRootLayout.findViewById(R.id.business_badge_background);
        this.mEmptySwitchView.setVisibility(View.GONE);
        this.registerForContextMenu(this.mListView);
        ReminderDisplayOptions reminderDisplayOptions = this.mReminderDisplayOptions;
        // Copies the reminder display options with the same sort and both flags set to false.
        this.mReminderDisplayOptions = reminderDisplayOptions.copy(reminderDisplayOptions.getSort(), false, false);
        try {
            View view = this.mActivity.getLayoutInflater().inflate(R.layout.refine_search, null);
            this.mRefineSearchContainer = view.findViewById(R.id.refine_search_container);
            this.mRefineSearchActionModeOverlay = view.findViewById(R.id.refine_search_action_mode_overlay);
            this.mRefineSearchTextView = (TextView)view.findViewById(R.id.refine_search);
            this.mListView.addHeaderView(view);
            this.mIsBusinessContext = this.mSearchActivity.isBusinessContextUsed();
            // Saved state wins over the arguments. KEY is removed from the arguments after it is
            // read, so a later init without saved state finds no query there and rebuilds it from
            // the activity.
            if (bundle != null && !bundle.isEmpty()) {
                this.mSearchQuery = bundle.getString("searchQuery");
                this.mFilterBy = bundle.getInt("filterBy");
                this.mLinkedNB = bundle.getString("linkedNB");
            } else {
                Bundle arguments = this.getArguments();
                if (arguments != null) {
                    this.mSearchQuery = arguments.getString("KEY");
                    this.updateActivityOnInit();
                    this.mFilterBy = arguments.getInt("FILTER_BY");
                    this.mLinkedNB = arguments.getString("LINKED_NB");
                    arguments.remove("KEY");
                }
            }
            if (!TextUtils.isEmpty(this.mLinkedNB)) {
                this.mIsLinked = true;
            }
            // When no query came in, it is rebuilt from the activity. Example: filter 0 with a
            // non-empty query in a business context becomes 9, and filter 9 with an empty query
            // outside business becomes 0. Any other filter value is left as it is.
            if (this.mSearchQuery == null) {
                String searchQuery = this.mSearchQuery = this.createSearchQueryKey();
                int filterBy = this.mFilterBy;
                // Only the generic filters are switched between the search and the plain variant
                if (filterBy == 0 || filterBy == 7 || filterBy == 9 || filterBy == 3) {
                    if (!TextUtils.isEmpty(searchQuery)) {
                        this.mFilterBy = this.mIsBusinessContext ? 9 : 3;
                    } else {
                        this.mFilterBy = this.mIsBusinessContext ? 7 : 0;
                    }
                }
            }
            // The adapter normally does not exist yet at this point, so both refine containers
            // start hidden.
            this.changeRefineSearchVisibility();
        }
        catch (Exception exception) {
            LOGGER.error(exception.getLocalizedMessage());
        }
        this.loadCurrentSortCriteria();
        // The bundle is built once, from the values at init time, and both click listeners share
        // it.
        final Bundle refineArguments = new Bundle();
        refineArguments.putString("SEARCH_QUERY", this.mSearchQuery);
        refineArguments.putInt("SORT_CRITERIA", this.mCurrentSortCriteria.ordinal());
        refineArguments.putInt("FILTER_BY", this.mFilterBy);
        // The header container ends any multi-select mode before opening refine search; the
        // root-layout container opens it directly.
        this.mRefineSearchContainer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                SearchResultsListFragment.this.endMultiSelectNoteActionMode();
                SearchResultsListFragment.this.mSearchActivity.showRefineSearchFragment(refineArguments, false, "SearchResultsListFragment");
            }

        });
        this.mRefineSearchContainer2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                SearchResultsListFragment.this.mSearchActivity.showRefineSearchFragment(refineArguments, false, "SearchResultsListFragment");
            }

        });
        // Sound effects are turned off on both overlays.
        View overlay = this.mRefineSearchActionModeOverlay;
        if (overlay != null) {
            overlay.setSoundEffectsEnabled(false);
        }
        View overlay2 = this.mRefineSearchActionModeOverlay2;
        if (overlay2 != null) {
            overlay2.setSoundEffectsEnabled(false);
        }
        // From here on, a business context is handled like a linked notebook by the helpers and
        // the sort dialog.
        this.mIsLinked |= this.mIsBusinessContext;
        this.mSearchBasePaddingDelegate = new SearchBasePaddingDelegate(this.mActivity, this.mListView);
        this.mSearchBasePaddingDelegateEmpty = new SearchBasePaddingDelegate(this.mActivity, this.mEmptyListView);
        // Removed again in onDestroyView so that a destroyed view stops calling the delegates.
        this.mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return this.mRootLayout;
    }

    @Override
    public Boolean getReminderIntermediateState(String itemId) {
        return null;
    }

    @Override
    public void removeReminderIntermediateState(String itemId) {
    }

    @Override
    public boolean shouldAnimateReminderEntry(String itemId) {
        return false;
    }

    @Override
    public Intent addScrollStateExtras(Intent intent) {
        if (this.mListView == null) {
            intent.putExtra("SCROLL_POSITION", 0);
            intent.putExtra("SCROLL_OFFSET_TOP", 0);
            return intent;
        }
        int position = this.mListView.getFirstVisiblePosition();
        View view = this.mListView.getChildAt(0);
        int offsetTop = view == null ? 0 : view.getTop();
        intent.putExtra("SCROLL_POSITION", position);
        intent.putExtra("SCROLL_OFFSET_TOP", offsetTop);
        return intent;
    }

    @Override
    public void endActionModeShared() {
        super.endActionModeShared();
        this.setActionModeOverlayVisibility(View.GONE);
        this.mListView.clearChoices();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.assertOwnerActivityOnAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Both delegates are created in init, and each is told about the configuration change.
        this.mSearchBasePaddingDelegate.onConfigurationChanged();
        this.mSearchBasePaddingDelegateEmpty.onConfigurationChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Registered in onCreate and unregistered in onDestroy, so rx receives events for the
        // whole life of the fragment, even while the view is recreated.
        super.onCreate(bundle);
        RxBus.getInstance().register(this);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id != 451) {
            return super.onCreateDialog(id);
        }
        try {
            AlertDialog.Builder builder = DialogUtil.getAlertDialogBuilder(this.mActivity);
            View view = this.mActivity.getLayoutInflater().inflate(R.layout.note_list_shortcut_dialog, null);
            builder.setView(view);
            builder.setTitle(R.string.shortcut_title);
            final EditText editText = (EditText)view.findViewById(R.id.shortcut_title);
            editText.setText(this.getSearchString());
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Context context = Evernote.getEvernoteApplicationContext();
                    String title = editText.getText().toString().trim();
                    String shortcutName = TextUtils.isEmpty(title) ? context.getString(R.string.shortcut_search_title_default) : title;
                    Intent intent = new Intent(context, SearchActivity.class);
                    intent.setAction("com.obnevio.everconnection.action.VIEW_SEARCH_RESULT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("KEY", SearchResultsListFragment.this.createSearchQueryKey());
                    intent.putExtra("NAME", shortcutName);
                    intent.putExtra("FILTER_BY", SearchResultsListFragment.this.mFilterBy);
                    Global.accountManager().putAccount(intent, SearchResultsListFragment.this.getAccount());
                    String linkedNB = SearchResultsListFragment.this.mLinkedNB;
                    if (linkedNB != null) {
                        intent.putExtra("LINKED_NB", linkedNB);
                    }
                    AndroidShortcuts.addHomeScreenShortcut(SearchResultsListFragment.this.getAccount(), shortcutName, intent, R.drawable.ic_launcher_shortcut, null, true);
                    // Closes the dialog once the shortcut request has been made.
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            return builder.create();
        }
        catch (Exception exception) {
            LOGGER.error("Exception while creating the shortcut dialog", exception);
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup viewGroup = this.mRootLayout;
        if (viewGroup != null && viewGroup.getViewTreeObserver() != null) {
            ViewUtil.removeOnGlobalLayoutListener(this.mRootLayout.getViewTreeObserver(), this);
        }
    }

    @Override
    public void onGlobalLayout() {
        this.mSearchBasePaddingDelegate.onGlobalLayout();
        this.mSearchBasePaddingDelegateEmpty.onGlobalLayout();
    }

    @Override
    public void onListViewAdapterItemClick(View view, int position, long id) {
        Logger logger = LOGGER;
        logger.debug("onAdapterItemClick()::position=" + position + "id=" + id);
        position = this.mAdapter.getCursorPosition(position);
        if (this.isActionModeStarted()) {
            super.handleNoteClick(position, view, false);
            boolean selected = this.mNoteMultiSelectMap.containsKey(Integer.valueOf(position));
            logger.error("onListViewAdapterItemClick - positionInAdapter = " + position + "; contains = " + selected);
        } else {
            this.handleNoteClick(position, view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.settings: {
                this.startActivity(new Intent(this.mActivity, EvernotePreferenceActivity.class));
                return true;
            }
            case R.id.sort_options: {
                GATracker.trackEvent("internal_android_option", "SearchResultsListFragment", "sort", 0L);
                this.showSortOptionsDialog(this.mCurrentSortCriteria, this.mIsLinked, false);
                return true;
            }
            case R.id.create_android_shortcut: {
                GATracker.trackEvent("internal_android_option", "SearchResultsListFragment", "createShortcut", 0L);
                this.showDialog(451);
                return true;
            }
            case R.id.sync: {
                // Starts a manual sync and passes a reason string that names this class.
                SyncService.startSync(this.mActivity, new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "manual sync via menu," + this.getClass().getName());
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mSearchBasePaddingDelegate.onResume();
        this.mSearchBasePaddingDelegateEmpty.onResume();
        GATracker.trackEvent("internal_android_show", "SearchResultsListFragment", "/results", 0L);
        GATracker.trackPageView("/searchResults");
        this.mActivity.refreshToolbar();
        this.updateActivityOnResume();
        this.mHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
                KeyboardUtil.hideKeyboardWithContentView(SearchResultsListFragment.this.mActivity);
            }

        }, 200L);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("searchQuery", this.mSearchQuery);
        bundle.putInt("filterBy", this.mFilterBy);
        bundle.putString("linkedNB", this.mLinkedNB);
    }

    /**
     * Reloads only when SearchUtil.isSameSearch matches the incoming query to the current one;
     * FALSE means the filter summary is not fetched again.
     */
    public void onSearchResultReceived(String searchQuery) {
        if (SearchUtil.isSameSearch(searchQuery, this.mSearchQuery)) {
            new CreateEntityHelper().execute(new Boolean[]{Boolean.FALSE});
        }
    }

    @RxBusSubscribe
    @Keep
    public void rx(SearchRxBean searchRxBean) {
        if (searchRxBean != null && searchRxBean.getCode() != null) {
            if (searchRxBean.getCode() == 1) {
                int sortIndex = (Integer)searchRxBean.getData();
                if (sortIndex != 2) {
                    if (sortIndex != 3) {
                        if (sortIndex != 4) {
                            switch (sortIndex) {
                                case 1: {
                                    this.changeSortCriteria(NotesHelper.Sort.BY_DATE_CREATED_91);
                                    break;
                                }
                                case 0: {
                                    this.changeSortCriteria(NotesHelper.Sort.BY_DATE_UPDATED_91);
                                }
                            }
                        } else {
                            this.changeSortCriteria(NotesHelper.Sort.BY_NOTE_SIZE);
                        }
                    } else {
                        this.changeSortCriteria(NotesHelper.Sort.BY_NOTEBOOK_AZ);
                    }
                } else {
                    this.changeSortCriteria(NotesHelper.Sort.BY_TITLE_AZ);
                }
            }
        }
    }

    @Override
    public void startMultiSelectionActionModeShared() {
        super.startMultiSelectionActionModeShared();
        this.setActionModeOverlayVisibility(View.VISIBLE);
    }

    /**
     * Clears the typing flag and lets the activity parse the query into its filters. init calls
     * this only when the query came from the arguments.
     */
    public void updateActivityOnInit() {
        this.mSearchActivity.setIsUserTyping(false);
        this.mSearchActivity.parseQueryFromSearchString(this.mSearchQuery, this.mIsBusinessContext);
    }

    /**
     * A non-empty query goes through UpdateFilters, which then starts CreateEntityHelper without a
     * summary. An empty query starts CreateEntityHelper with true so it fetches the summary
     * itself. Either way, each resume ends in one refresh.
     */
    public void updateActivityOnResume() {
        if (!TextUtils.isEmpty(this.mSearchQuery)) {
            new UpdateFilters().execute(new Object[]{this.mSearchQuery, this.mIsBusinessContext});
        } else {
            new CreateEntityHelper().execute(new Boolean[]{true});
        }
    }

    /**
     * Shows the progress bar, refreshes in the background (fetching the filter summary first when
     * the flag is true), then fills both refine containers on the main thread.
     */
    public class CreateEntityHelper
    extends AsyncTask<Boolean, Void, Void> {
        public SearchQueryItem filterSummary;
        public boolean updateFilters = false;

        @Override
        public Void doInBackground(Boolean ... params) {
            this.updateFilters = params[0];
            if (this.updateFilters) {
                this.filterSummary = SearchResultsListFragment.this.mSearchActivity.getFilterSummary();
            }
            SearchResultsListFragment.this.refresh();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (this.updateFilters) {
                SearchResultsListFragment fragment = SearchResultsListFragment.this;
                fragment.populateSelectedFilters(fragment.mRefineSearchContainer, this.filterSummary);
                fragment.populateSelectedFilters(fragment.mRefineSearchContainer2, this.filterSummary);
            }
        }

        @Override
        public void onPreExecute() {
            SearchResultsListFragment.this.setProgressBarVisibility(true);
        }

    }

    /**
     * Expects params[0] to be the query String and params[1] its business flag as a Boolean. It
     * parses the query in the background, shows the summary in both containers, then starts
     * CreateEntityHelper with false.
     */
    public class UpdateFilters
    extends AsyncTask<Object, Void, Void> {
        public SearchQueryItem filterSummary;

        @Override
        public Void doInBackground(Object ... params) {
            SearchResultsListFragment.this.mSearchActivity.parseQueryFromSearchString((String)params[0], (Boolean)params[1]);
            this.filterSummary = SearchResultsListFragment.this.mSearchActivity.getFilterSummary();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            SearchResultsListFragment fragment = SearchResultsListFragment.this;
            fragment.populateSelectedFilters(fragment.mRefineSearchContainer, this.filterSummary);
            fragment.populateSelectedFilters(fragment.mRefineSearchContainer2, this.filterSummary);
            new CreateEntityHelper().execute(new Boolean[]{false});
        }

    }

}
