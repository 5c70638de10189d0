/*
 * Drives the suggestion list of the search screen, switching between a landing view and a live
 * search view according to mSearchType. In landing mode a background task loads saved and recent
 * searches into a MergeAdapter. In personal, business or context mode each text change builds a
 * content URI from the typed text, the notebook guid and the activity's query key, and an
 * UpdateAdapter task queries it into a dynamic section. A row click either opens a note, hands a
 * built query to the search activity, or resolves a plain tag or notebook term on a worker thread
 * and opens the note list directly. The fragment owns the cursors it shows and closes them when
 * they are replaced and in onDestroyView. onAttach and onCreateView, through init, must run before
 * onResume, because onResume uses the padding delegate and list views that init creates.
 */
package com.evernote.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.GenericAsyncTaskCallback;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.messages.CardUI;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.SearchAdapter;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.tags.QueryResult;
import com.evernote.util.LogUtil;
import com.evernote.util.SearchUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.UpsellUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import com.obnevio.main.bean.MainRxBean;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import ext.android.content.ContextKt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represents the list fragment of the search dialog
 *
 */
public class SearchListFragment extends EvernoteFragment implements SearchActivity.SearchDelegate, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * getEmptyUpsellShowCountPreferenceKey joins this prefix with one of the two suffixes below.
     * For example, a user who is not upgradeable gets the key
     * "SHOW_EMBEDDED_UPSELL_COUNTPREMIUM_SUFFIX".
     */
    public static final String SHOW_EMBEDDED_UPSELL_COUNT = "SHOW_EMBEDDED_UPSELL_COUNT";
    public static final String PREMIUM_SUFFIX = "PREMIUM_SUFFIX";
    public static final String NOT_PREMIUM_SUFFIX = "NOT_PREMIUM_SUFFIX";

    public static final String GA_NAME = "SearchListFragment";
    /**
     * query() appends this placeholder segment when there is no notebook guid or the query key is
     * empty, so a non-landing URI always ends with both a guid segment and a query segment.
     */
    public static final String EMPTY_QUERY_PARAMETER = "XYZ";
    /**
     * query() swaps every "/" in the query key for this text before adding the key with
     * appendEncodedPath. A raw slash would otherwise split the key into extra path segments.
     */
    public static final String FORWARD_SLASH_REPLACEMENT = "yx$xy";
    /**
     * Offer codes are passed to analytics and to the tier carousel. The first marks the
     * empty-state upsell and the second marks the header card shown above results.
     */
    public static final String OFFER_CODE_EMPTY_STATE = "perm_docsearch_emptystate_searchInput";
    public static final String OFFER_CODE_RECENT_SEARCHES = "rglr_docsearch_card_searchInput";

    /**
     * These prefix and suffix pairs build single-term queries such as tag:"Work" or
     * notebook:"Work" in the click handler. getSimpleQueryText uses the same pairs to recognise a
     * query made of exactly one such term.
     */
    public static final String TAGS_QUERY_PREFIX = "tag:\"";
    public static final String TAGS_QUERY_SUFFIX = "\"";
    public static final String TAGS_NOTEBOOK_PREFIX = "notebook:\"";
    public static final String TAGS_NOTEBOOK_SUFFIX = "\"";

    public static class Extra {
        /**
         * init reads this key from the activity intent, and a non-empty value marks the search as
         * linked. The click handler forwards it in the suggestion extras, and openNotebookAsync
         * puts it on the note list intent.
         */
        public static final String EXTRA_LINKED_NB = "LINKED_NB";
    }

    public static final Logger LOGGER = Logger.getLogger("SearchListFragment");

    /**
     * The same key is read from the fragment arguments on a fresh start and from saved state on
     * restore.
     */
    public static final String SEARCH_TYPE = "SearchType";

    /**
     * These are section tags inside the MergeAdapter. UpdateAdapter checks for DYNAMIC_SEARCH_TAG
     * to decide between rebuilding the adapter and updating the existing section.
     */
    public static final String RECENT_SEARCH_TAG = "RecentSearch";

    public static final String SAVED_SEARCH_TAG = "SavedSearch";

    public static final String DYNAMIC_SEARCH_TAG = "DynamicSearch";

    /**
     * Gates the verbose debug logging, which runs only outside public builds.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    public static final String SI_IS_LINKED = "SI_IS_LINKED";

    /**
     * Section positions are 1-based, and the background task stores each cursor at position minus
     * one. Recent searches therefore sit at index 0 and saved searches at index 1 of the array.
     */
    public static final int RECENT_RESULT_POSITION = 1;

    /**
     * The dynamic search section reuses position 1 because a successful search installs a fresh
     * MergeAdapter that holds only this section.
     */
    public static final int SEARCH_RESULT_POSITION = 1;
    public static final int SAVED_RESULT_POSITION = 2;

    public static final int PERSONAL_SEARCH = 2;
    public static final int BUSINESS_SEARCH = 3;
    public static final int LANDING_SEARCH = 4;
    public static final int CONTEXT_SEARCH = 5;

    @IntDef({PERSONAL_SEARCH, BUSINESS_SEARCH, LANDING_SEARCH, CONTEXT_SEARCH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchType {}

    /**
     * The fragment owns these cursors. The landing task closes the previous ones when new results
     * arrive, and onDestroyView closes the last ones. The click handler compares
     * mSavedSearchCursor by identity to detect saved-search rows.
     */
    public Cursor mRecentSearchCursor;

    public Cursor mSavedSearchCursor;

    /**
     * This adapter is rebuilt by every landing load and by the first successful search after the
     * landing list. Later searches update it in place.
     */
    public MergeAdapter mSearchHomeListAdapter;

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    @SearchType
    public int mSearchType = LANDING_SEARCH;
    public ListView mListView;

    public Uri mBaseUri = null;

    public Uri mBusinessUri = null;

    /**
     * This callback receives the row count and chooses between the empty-state upsell and the
     * header card.
     */
    public MergeAdapter.MergeAdapterResultInterface mMergeAdapterResultInterface;

    /**
     * Holds the search result section. It is closed when a landing load replaces it and again in
     * onDestroyView.
     */
    public SearchListAdapter mDynamicSearchAdapter = null;
    public SearchActivity mSearchActivity = null;

    /**
     * mIsLinked selects the linked suggestion URI. mSearchContext is 1 for a notebook context and
     * 2 for a tag context, as query() and the click handler branch on it, and mSearchContextQuery
     * holds that notebook or tag name.
     */
    public boolean mIsLinked;
    public int mSearchContext;
    public String mSearchContextQuery;

    /**
     * This view stays null in landing mode until addRefineContainerIfNeeded runs for a non-landing
     * type.
     */
    public View mRefineSearchContainer;

    public View mRootLayout;
    public View mEmptyAdapterView;
    public ImageView mSearchUpsellImageView;

    public TextView mLearnMoreSearchAttachmentsTextView;
    public TextView mSearchAttachmentsUpsellBodyTextView;
    /**
     * init sets this flag from the account. It selects the education copy instead of the premium
     * copy, the "message" analytics action names and the fixed "message_premium" service-level
     * label.
     */
    public boolean mUserNotUpgradeable;

    public View mSearchHeaderPaddingView;
    public LinearLayout mSearchAttachmentsUpsellView;

    /**
     * Receives resume, layout and configuration callbacks so it can adjust the list view padding.
     * It exists only after init.
     */
    public SearchBasePaddingDelegate mSearchBasePaddingDelegate;

    public SearchListFragment() {
        mMergeAdapterResultInterface = new MergeAdapter.MergeAdapterResultInterface() {
            @Override
            public void onCountResult(int count) {
                // SEARCH INSIDE ATTACHMENTS - THIS INCLUDES AN UPSELL
                if (mUserNotUpgradeable || getAccount().info().canPurchasePremium()) {
                    // A missing activity counts the same as empty search text.
                    boolean searchTextIsEmpty = mSearchActivity == null
                            || TextUtils.isEmpty(mSearchActivity.getSearchString());
                    if (DEBUG) {
                        LOGGER.debug("onCountResult - count = " + count + "; searchTextIsEmpty = " + searchTextIsEmpty);
                    }
                    // The empty-state upsell needs no rows and no typed text. In every other case
                    // the header card is tried, and only after the global upsell cooldown has
                    // elapsed.
                    if (count == 0 && searchTextIsEmpty) {
                        if (DEBUG) {
                            LOGGER.debug("onCountResult - calling showEmbeddedSearchInsideAttachmentsUpsell()");
                        }
                        /*
                         We are doing count==0 check as we are only concerned in showing the upsell for no
                         results case.
                         We do not worry about shouldShowEmptyUpsell() here since that check is made in the
                         above function.
                         */
                        showEmbeddedSearchInsideAttachmentsUpsell();
                    } else if (UpsellUtil.hasSearchUpsellElapsedGlobalCooldown()) {
                        if (DEBUG) {
                            LOGGER.debug("onCountResult - calling addSearchInsideAttachmentsListViewHeader()");
                        }
                        addSearchInsideAttachmentsListViewHeader();
                    }
                } else {
                    LOGGER.warn("onCountResult - accountInfo is null OR user is not eligible to purchase premium; aborting!");
                }
            }
        };
    }

    /**
     * onCreateView calls this method. The search type and linked flag must be settled before the
     * refine header is added and before the first load, because both read them.
     */
    public final View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSearchActivity = (SearchActivity) mActivity;
        mSearchActivity.setCurrentFragment(this);

        String notebookGuid = null;

        // An empty saved bundle is treated as a fresh start, so the arguments and the intent
        // supply the state.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            Intent intent = mActivity.getIntent();
            Bundle extras = intent.getExtras();
            if (getArguments() != null) {
                // When the arguments lack the key, the type falls back to LANDING_SEARCH.
                mSearchType = getArguments().getInt(SearchListFragment.SEARCH_TYPE, LANDING_SEARCH);
            }
            if (extras != null) {
                LOGGER.info("Extra is not null");
                notebookGuid = extras.getString(Extra.EXTRA_LINKED_NB);
                // Only a non-empty guid marks the search as linked. An extra that is present but
                // empty leaves mIsLinked false.
                if (!TextUtils.isEmpty(notebookGuid)) {
                    mIsLinked = true;
                }
            }
        } else {
            LOGGER.debug("SavedInstanceState is not empty!");
            mIsLinked = savedInstanceState.getBoolean(SI_IS_LINKED);
            // If the saved bundle lacks this key, getInt yields 0, which matches none of the type
            // branches further down.
            mSearchType = savedInstanceState.getInt(SEARCH_TYPE);
            LOGGER.debug("SEARCH_TYPE set to :" + mSearchType);
        }
        // The landing view clears the activity's search text, so the landing list is shown without
        // a filter.
        if (mSearchType == LANDING_SEARCH) {
            mSearchActivity.setSearchString("");
        }
        LOGGER.debug("mIsLinked: " + mIsLinked);
        // The business URI is fixed. The personal base URI depends on whether the search is
        // linked.
        mBusinessUri = EvernoteContract.BusinessSearchFilter.CONTENT_URI;
        if (mIsLinked) {
            mBaseUri = EvernoteContract.SearchSuggestions.CONTENT_URI_LINKED;
        } else {
            mBaseUri = EvernoteContract.SearchSuggestions.CONTENT_URI;
        }

        mRootLayout = inflater.inflate(R.layout.search_list_fragment, container, false);

        final Toolbar toolbar = mRootLayout.findViewById(R.id.toolbar);
        setToolbar(toolbar);

        mListView = mRootLayout.findViewById(R.id.note_list_listview);
        mEmptyAdapterView = mRootLayout.findViewById(R.id.empty_adapter_view);
        mSearchUpsellImageView = mRootLayout.findViewById(R.id.search_upsell_vd);
        mLearnMoreSearchAttachmentsTextView = mRootLayout.findViewById(R.id.learn_more_search_attachments_text_view);
        mSearchAttachmentsUpsellBodyTextView = mRootLayout.findViewById(R.id.search_attachments_upsell_body_text_view);

        // This call reads mSearchType and mListView, so it must run after both are resolved above.
        addRefineContainerIfNeeded();

        // Copied into a final local so the anonymous listener can capture the intent's notebook
        // guid.
        final String linkedNotebookGuid = notebookGuid;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LOGGER.debug("Count: " + mListView.getAdapter().getCount());
                LOGGER.debug("onItemClick" + position);

                // Once header views exist, ListView wraps the adapter, so getItem here already
                // accounts for header rows. Header rows, and anything else that is not a Cursor,
                // fail the instanceof check below and are ignored.
                Object tempObj = mListView.getAdapter().getItem(position);
                if (tempObj == null) {
                    LOGGER.debug("onItemClick - object was null");
                    return;
                }
                LOGGER.debug(tempObj.getClass().getName());

                if (tempObj instanceof Cursor) {
                    Cursor cursor = (Cursor) tempObj;
                    // column 0: item type, column 1: name, column 2: guid / value. Saved-search
                    // rows hold their guid in column 0, so they take no type from it.
                    String name = cursor.getString(1);
                    // Saved-search rows have no type column, so they get type 0 and fall through
                    // to the final else, which uses column 2 as the query.
                    int type = cursor == mSavedSearchCursor ? 0 : cursor.getInt(0);
                    boolean isContextSearch = false;
                    // Type 6 opens a note directly. Every other type builds a query string and
                    // goes through onSuggestionSelectedInterceptor.
                    if (type == 6) {
                        // a note was selected
                        String guid = cursor.getString(2);
                        Intent intent = new Intent();
                        intent.putExtra("GUID", guid);
                        intent.putExtra("NAME", name);
                        intent.putExtra("EXTRA_KEY", mSearchActivity.getSearchString());
                        intent.setClass(mActivity.getApplicationContext(), NavigationManager.NoteView.getActivityClass());

                        // If needed, we'll start note view with the notebook
                        // information.
                        boolean isBusiness = getAccount().isBusinessContext();
                        // The notebook is looked up first in the current context and then in the
                        // other one, and isBusiness is flipped so the extra key matches where the
                        // note was found. For example, in a business context with a personal note,
                        // the first lookup returns null, the second finds it, and the intent gets
                        // NOTEBOOK_GUID.
                        String nbGuid = getAccount().notes().getNotebookGuidForNote(guid, isBusiness);
                        if (nbGuid == null) {
                            nbGuid = getAccount().notes().getNotebookGuidForNote(guid, !isBusiness);
                            isBusiness = !isBusiness;
                        }
                        if (nbGuid != null) {
                            intent.putExtra(isBusiness ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", nbGuid);
                        }
                        handleFragmentAction(intent, 2101);
                    } else {
                        boolean isBusiness = mSearchActivity.isBusinessContextUsed();
                        String query = null;

                        String scopeStr = "all";

                        // Type 4 uses the tokenized suggestion text. Type 2 builds a tag term and
                        // types 3 and 5 build a notebook term, each with a trailing space and a
                        // scope event. Other types use column 2 as it stands.
                        if (type == 4) {
                            // When we select the note suggestion, we want the selected text
                            // to be in selected state
                            query = SearchUtil.tokenizedString(cursor.getString(2));
                        } else if (type == 2) {
                            query = TAGS_QUERY_PREFIX + name + TAGS_QUERY_SUFFIX + " ";
                            scopeStr = "tag";
                            GATracker.trackEvent("search", "search_scope", scopeStr, 0);
                        } else if (type == 3 || type == 5) {
                            query = TAGS_NOTEBOOK_PREFIX + name + TAGS_NOTEBOOK_SUFFIX + " ";
                            scopeStr = "notebook";
                            GATracker.trackEvent("search", "search_scope", scopeStr, 0);
                        } else {
                            query = cursor.getString(2);
                        }

                        // A context search puts its tag or notebook term in front of the picked
                        // text. For example, with notebook context Work and tag Ideas picked, the
                        // query becomes ' notebook:"Work" tag:"Ideas" '. Only the notebook context
                        // sets isContextSearch.
                        if (mSearchType == CONTEXT_SEARCH) {
                            switch (mSearchContext) {
                                case 2: // tag context
                                    query = " " + TAGS_QUERY_PREFIX + mSearchContextQuery + TAGS_QUERY_SUFFIX + " " + query;
                                    break;

                                case 1: // notebook context
                                    query = " " + TAGS_NOTEBOOK_PREFIX + mSearchContextQuery + TAGS_NOTEBOOK_SUFFIX + " " + query;
                                    isContextSearch = true;
                                    break;

                                default:
                                    break;
                            }
                        }

                        // Tells createSearchQueryKey whether the text already mentions "notebook".
                        // A null query counts as not mentioning it.
                        boolean hasNotebook = query == null ? true : !query.contains("notebook");
                        String key = mSearchActivity.createSearchQueryKey(hasNotebook, false);
                        if (query != null) {
                            // The final key is the activity's base key followed by a space and the
                            // built query.
                            key = key + " " + query;
                        }
                        Bundle extras = new Bundle();
                        extras.putBoolean("IS_BUSINESS_NB", isBusiness);
                        // A linked notebook guid is added only for linked or business searches.
                        // The intent's guid takes priority, and a type 5 row falls back to its own
                        // column 2.
                        if (mIsLinked || isBusiness) {
                            if (linkedNotebookGuid != null) {
                                extras.putString(SearchListFragment.Extra.EXTRA_LINKED_NB, linkedNotebookGuid);
                            } else if (type == 5) {
                                String contextNbGuid = cursor.getString(2);
                                extras.putString(SearchListFragment.Extra.EXTRA_LINKED_NB, contextNbGuid);
                            }
                        }

                        extras.putString("KEY", key);
                        // The value is 9 or 3 for a non-empty key and 7 or 0 for an empty one,
                        // with the business flag choosing within each pair.
                        extras.putInt("FILTER_BY", getFilterByParameter(key, isBusiness));

                        onSuggestionSelectedInterceptor(key, extras);
                    }

                    // This tracking call runs for both the note branch and the query branch.
                    GATracker.trackSearchSuggestionAccepted(type, isContextSearch,
                            false /*searchForSuggestion*/, mSearchType == BUSINESS_SEARCH,
                            mSearchType == PERSONAL_SEARCH /*isPersonalSearch*/);
                }
            }
        });

        // The count callback and the upsell methods read this flag, so it is set before any search
        // or load is started below.
        mUserNotUpgradeable = !getAccount().info().isUpgradeable();

        mLearnMoreSearchAttachmentsTextView.setVisibility(View.GONE);

        // Personal and business searches query at once with the current text. The landing view
        // shows progress and loads saved and recent searches. A context search first copies the
        // activity's context and name, because query() needs them.
        if (mSearchType == BUSINESS_SEARCH || mSearchType == PERSONAL_SEARCH) {
            updateAdapter(mSearchActivity.getSearchString());
        } else if (mSearchType == LANDING_SEARCH) {
            // Show progress bar
            setProgressBarVisibility(true);
            // Get recent searches and saved search
            loadInitialData.launch();
        } else if (mSearchType == CONTEXT_SEARCH) {
            mSearchContext = mSearchActivity.getSearchContext();
            mSearchContextQuery = mSearchActivity.getSearchContextQuery();
            updateAdapter(mSearchActivity.getSearchString());
        }

        // The delegate is created only here, so onResume, onGlobalLayout and
        // onConfigurationChanged depend on init having run.
        mSearchBasePaddingDelegate = new SearchBasePaddingDelegate(mActivity, mListView);
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return mRootLayout;
    }

    /**
     * Adds the refine header for every type except landing. The header starts hidden and is shown
     * by a successful search or by updateFragmentState. The params bundle is filled when the
     * header is created, so later changes to mSearchType do not reach the refine screen.
     */
    public final void addRefineContainerIfNeeded() {
        final Bundle params = new Bundle();
        params.putInt("SearchType", mSearchType);
        params.putBoolean("is_linked", mIsLinked);

        if (mSearchType != LANDING_SEARCH) {

            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View header = inflater.inflate(R.layout.refine_search, null);

            mRefineSearchContainer = header.findViewById(R.id.refine_search_container);

            // The header becomes the first row of the list, ahead of all adapter rows.
            mListView.addHeaderView(header);

            mRefineSearchContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchActivity.showRefineSearchFragment(params, true, GA_NAME);
                }
            });
            mRefineSearchContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Closing fades the container to half opacity over 200 ms and hides it in the end listener,
     * and it is skipped when the container is already gone. Opening is immediate and resets alpha
     * to 1, undoing any fade that was left behind.
     */
    public final void animateRefineSearchContainer(boolean close) {
        if (mRefineSearchContainer != null) {
            if (close) {
                if (mRefineSearchContainer.getVisibility() != View.GONE) {
                    mRefineSearchContainer.animate().alpha(0.5f).setDuration(200L).setListener(new
                            AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    mRefineSearchContainer.setVisibility(View.GONE);
                                }
                            });
                }
            } else {
                mRefineSearchContainer.setAlpha(1f);
                mRefineSearchContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This single task instance is launched from onAttach, from init in landing mode, from the bus
     * event and from updateFragmentState. It queries in the background and installs the landing
     * list in result().
     */
    public final GenericAsyncTask<Cursor[]> loadInitialData = new GenericAsyncTask<>(
            new GenericAsyncTaskCallback<Void, Cursor[]>() {
                @Override
                public Cursor[] loadInBackground(Void... params) {
                    Cursor[] cursors = new Cursor[2];
                    if (DEBUG) {
                        LOGGER.debug("run()::start");
                    }

                    // Get Saved search properly set
                    String[] columns = new String[]{
                            EvernoteContract.SavedSearches.GUID,
                            EvernoteContract.SavedSearches.NAME,
                            EvernoteContract.SavedSearches.QUERY,
                            EvernoteContract.SavedSearches.EN_SEARCH,
                            EvernoteContract.SavedSearches.SCOPE
                    };

                    // Business or personal-only accounts see only saved searches whose ON_BUSINESS
                    // matches. For example, a personal-only account outside business context
                    // filters on "0". All other accounts see every saved search.
                    boolean isBusiness = mSearchActivity.isBusinessContextUsed();
                    boolean isPersonalOnly = getAccount().info().isUserPersonalOnlyAccount();
                    String[] whereArgs;
                    String where;
                    if (isBusiness || isPersonalOnly) {
                        where = EvernoteContract.SavedSearches.ON_BUSINESS + " = ?";
                        whereArgs = new String[]{(isBusiness ? "1" : "0")};
                    } else {
                        whereArgs = new String[]{};
                        where = null;
                    }

                    Uri uri = EvernoteContract.SavedSearches.CONTENT_URI;
                    // Saved searches are sorted by GUID and stored at array index 1.
                    cursors[SAVED_RESULT_POSITION - 1] = getAccount().getQueryHelper().query(
                            uri,
                            columns,
                            where,
                            whereArgs,
                            EvernoteContract.SavedSearches.GUID);

                    // OpenID users get no recent searches, so index 0 stays null and the recent
                    // section is built with a null cursor.
                    if (getAccount().info().isOpenIDUser()) {
                        if (DEBUG) {
                            LOGGER.debug("run()::OpenIDUser");
                        }
                    } else {
                        if (DEBUG) {
                            LOGGER.debug("run()::Before QueryHelper");
                        }
                        // The URI parameter and the selection argument are set in opposite ways: a
                        // personal-only account sends personal=No and matches ON_PERSONAL = Yes.
                        cursors[RECENT_RESULT_POSITION - 1] = getAccount().getQueryHelper().query(
                                EvernoteContract.RecentSearch.CONTENT_URI
                                        .buildUpon()
                                        .appendQueryParameter("personal", isPersonalOnly ? "No" : "Yes")
                                        .build(),
                                null,
                                EvernoteContract.RecentSearch.ON_PERSONAL + "=?",
                                new String[]{isPersonalOnly ? "Yes" : "No"},
                                null);
                    }

                    return cursors;
                }

                @Override
                public void result(Exception e, Cursor[] cursors) {
                    super.result(e, cursors);
                    // A result after detach only closes its cursors.
                    if (!isAttachedToActivity()) {
                        for (int i = 0; cursors != null && i < cursors.length; i++) {
                            if (cursors[i] != null) {
                                cursors[i].close();
                            }
                        }
                        return;
                    }
                    // Progress is hidden before the null check, so a failed load still clears the
                    // spinner.
                    setProgressBarVisibility(false);
                    if (cursors == null) {
                        return;
                    }
                    // The new cursors replace the ones shown before, and the landing list replaces
                    // any search results. onDestroyView closes the last ones.
                    if (mRecentSearchCursor != null) {
                        mRecentSearchCursor.close();
                    }
                    if (mSavedSearchCursor != null) {
                        mSavedSearchCursor.close();
                    }
                    // The landing list replaces any search results, so the dynamic section's
                    // resources are released here as well.
                    if (mDynamicSearchAdapter != null) {
                        mDynamicSearchAdapter.close();
                    }
                    mRecentSearchCursor = cursors[RECENT_RESULT_POSITION - 1];
                    mSavedSearchCursor = cursors[SAVED_RESULT_POSITION - 1];
                    // A new MergeAdapter is built on every load. Only the recent section gets a
                    // header string.
                    mSearchHomeListAdapter = new MergeAdapter(mActivity);
                    mSearchHomeListAdapter.addAdapter(RECENT_RESULT_POSITION, RECENT_SEARCH_TAG,
                            new SearchListAdapter(mActivity, mRecentSearchCursor,
                                    SearchListAdapter.ListType.SIMPLE_LIST_ITEM,
                                    mActivity.getString(R.string.recent_search_header), RECENT_RESULT_POSITION));
                    mSearchHomeListAdapter.addAdapter(SAVED_RESULT_POSITION, SAVED_SEARCH_TAG,
                            new SearchListAdapter(mActivity, mSavedSearchCursor,
                                    SearchListAdapter.ListType.SIMPLE_LIST_ITEM, SAVED_RESULT_POSITION));
                    mListView.setAdapter(mSearchHomeListAdapter);
                    mListView.setVisibility(View.VISIBLE);
                }
            });

    /**
     * Sets the contents of the filter summary view in the refine search view.
     *
     * @param container      the refine search container containing the summary view
     * @param searchQueryItem the SearchQueryItem to be used as source for visualization
     */
    public final void populateSelectedFilters(final View container, SearchQueryItem searchQueryItem) {
        // Does nothing when there is no refine container, as in landing mode, or no filter.
        // Otherwise it replaces any earlier summary view with the current one.
        if (container != null && searchQueryItem != null) {
            LOGGER.debug("Label: " + searchQueryItem.getQuery().getLabel(mActivity));

            final LinearLayout layout = container.findViewById(R.id.filter_summary);
            if (layout != null) {
                layout.removeAllViews();
                layout.addView(searchQueryItem.getFilterSummaryView(mActivity));
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // mSearchBasePaddingDelegate is created in init, which onCreateView runs before onResume.
        mSearchBasePaddingDelegate.onResume();

        // Non-landing views refresh the filter summary and rerun the search with the current text,
        // which picks up changes made on the refine screen.
        if (mSearchType != LANDING_SEARCH) {
            LOGGER.debug("Trying to set the filter summary!");
            SearchQueryItem query = mSearchActivity.getFilterSummary();
            populateSelectedFilters(mRefineSearchContainer, query);
            updateAdapter(mSearchActivity.getSearchString());
        }
        mSearchActivity.refreshToolbar();
        LOGGER.debug("mSearchType: " + mSearchType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LOGGER.debug("Saving the Search Type: " + mSearchType);
        // These values are saved so that init restores them instead of reading the arguments and
        // the intent again.
        outState.putInt(SEARCH_TYPE, mSearchType);
        outState.putBoolean(SI_IS_LINKED, mIsLinked);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so bus events stop reaching a fragment
        // without a view.
        RxBus.getInstance().unregister(this);

        try {
            // Each cursor is closed only if it is still open, and the field is cleared afterwards.
            // Any exception is logged so the rest of the teardown still runs.
            if (mRecentSearchCursor != null && !mRecentSearchCursor.isClosed()) {
                mRecentSearchCursor.close();
                mRecentSearchCursor = null;
            }
            if (mSavedSearchCursor != null && !mSavedSearchCursor.isClosed()) {
                mSavedSearchCursor.close();
                mSavedSearchCursor = null;
            }
            if (mDynamicSearchAdapter != null) {
                // A zero-distance smooth scroll halts any ongoing fling before the adapter's data
                // is closed.
                mListView.smoothScrollBy(0, 0);
                mDynamicSearchAdapter.close();
            }
        } catch (Exception e) {
            LOGGER.error("Error destroying view", e);
        }

        // Removes the layout listener that init added to the root view's tree observer.
        if (mRootLayout != null && mRootLayout.getViewTreeObserver() != null) {
            ViewUtil.removeOnGlobalLayoutListener(mRootLayout.getViewTreeObserver(), this);
        }
    }

    /**
     * Subscribed through the event bus, and kept by the Keep annotation so the subscriber method
     * is found at runtime. An event with code 3 reloads saved and recent searches.
     */
    @RxBusSubscribe
    @Keep
    public void rxMainTabClickSearch(MainRxBean mainRxBean) {
        if (mainRxBean != null) {
            int code = mainRxBean.getCode();
            if (code == 3) {
                //搜索
                loadInitialData.launch();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment registers on the bus before init runs, and onDestroyView unregisters it.
        RxBus.getInstance().register(this);
        return init(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must be a SearchActivity. The landing load starts here on every attach,
        // whatever the search type.
        mSearchActivity = (SearchActivity) context;
        loadInitialData.launch();
    }

    @Override
    public void onGlobalLayout() {
        mSearchBasePaddingDelegate.onGlobalLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mSearchBasePaddingDelegate.onConfigurationChanged();

        // Runs only while the empty view is showing. A phone in landscape hides the upsell image,
        // while portrait or any tablet shows it again.
        if (mEmptyAdapterView.getVisibility() == View.VISIBLE) {

            if (isEmptyViewWithIconExists() && ContextKt.isLandscape(mActivity) && !TabletUtil.isTablet()) {
                mSearchUpsellImageView.setVisibility(View.GONE);
            } else if (isEmptyViewWithIconExists()) {
                mSearchUpsellImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @return whether or not the empty view (mEmptyAdapterView) exists along with the mSearchUpsellImageView
     */
    public final boolean isEmptyViewWithIconExists() {
        return mEmptyAdapterView != null && mSearchUpsellImageView != null;
    }

    /**
     * Shows the empty-state upsell when shouldShowEmptyUpsell allows it. Users who cannot upgrade
     * get the education copy and others get the premium copy, each with a matching analytics
     * event. The image appears on tablets or in portrait, and the stored show count is incremented
     * each time.
     */
    public void showEmbeddedSearchInsideAttachmentsUpsell() {

        if (!shouldShowEmptyUpsell(mUserNotUpgradeable)) {
            if (DEBUG) {
                LOGGER.debug("showEmbeddedSearchInsideAttachmentsUpsell - shouldShowEmptyUpsell returned false; aborting!");
            }
            return;
        }

        if (mUserNotUpgradeable) {
            trackSearchUpsellEvent("saw_message", OFFER_CODE_EMPTY_STATE, true);
            mSearchAttachmentsUpsellBodyTextView.setText(R.string.search_education_body);
        } else {
            trackSearchUpsellEvent("saw_upsell", OFFER_CODE_EMPTY_STATE, true);
            mSearchAttachmentsUpsellBodyTextView.setText(R.string.search_premium_upsell_body);
        }

        mEmptyAdapterView.setVisibility(View.VISIBLE);

        if (TabletUtil.isTablet() || ContextKt.isPortrait(mActivity)) {
            mSearchUpsellImageView.setVisibility(View.VISIBLE);
        }

        incrementShownEmptyUpsellCount(mUserNotUpgradeable);
    }

    /**
     * Builds the education card or the upsell card and asks shouldShowUpsellCard whether to show
     * it. If the card is not shown, a visible empty-state upsell is hidden as well. If it is
     * shown, the method starts the global cooldown, wires dismiss and action handlers, and adds
     * the card as a list header.
     */
    public void addSearchInsideAttachmentsListViewHeader() {

        Messages.Card cardName;
        MessageCard searchAttachmentsUpsellCard = null;
        try {
            if (mUserNotUpgradeable) {
                cardName = Messages.Card.SEARCH_ATTACHMENTS_EDUCATION;
            } else {
                cardName = Messages.Card.SEARCH_ATTACHMENTS_UPSELL;
            }
            // If building the card throws, the method logs the error and returns without touching
            // any view.
            searchAttachmentsUpsellCard = new MessageCard(mActivity, getAccount(), cardName);
        } catch (Exception e) {
            LOGGER.error("resultCount - exception creating card: ", e);
            return;
        }

        // an additional check to see if the upsell should be shown
        boolean shouldShow;
        shouldShow = shouldShowUpsellCard(searchAttachmentsUpsellCard);

        if (!shouldShow) {
            if (DEBUG) {
                LOGGER.debug("addSearchInsideAttachmentsListViewHeader - already showed the header upsell; aborting!");
            }
            if (mEmptyAdapterView != null && mEmptyAdapterView.getVisibility() == View.VISIBLE) {
                hideSearchInsideAttachmentUpsellViews();
            }
            return;
        }

        // The cooldown starts only when the card is actually shown, so the count callback offers
        // the card again only after the cooldown has passed.
        UpsellUtil.setSearchUpellGlobalCooldownToNow();

        if (mUserNotUpgradeable) {
            trackSearchUpsellEvent("saw_message", OFFER_CODE_RECENT_SEARCHES, true);
        } else {
            trackSearchUpsellEvent("saw_upsell", OFFER_CODE_RECENT_SEARCHES, true);
        }

        searchAttachmentsUpsellCard.setCustomDismissRunnable(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    LOGGER.debug("addSearchInsideAttachmentsListViewHeader/run - removing header view");
                }
                hideSearchInsideAttachmentUpsellViews();
                if (mUserNotUpgradeable) {
                    trackSearchUpsellEvent("dismissed_message", OFFER_CODE_RECENT_SEARCHES, false);
                } else {
                    trackSearchUpsellEvent("dismissed_upsell", OFFER_CODE_RECENT_SEARCHES, false);
                }
            }
        });

        searchAttachmentsUpsellCard.setActions(new CardUI.CardActions() {

            @Override
            public int size() {
                return 1; // a single action only
            }

            @Override
            public String getText(int index) {
                // Business-only accounts see an OK label. Everyone else sees Learn more, which
                // opens the tier carousel in actionTaken.
                if (getAccount().info().isUserBusinessOnlyAccount()) {
                    return mActivity.getString(R.string.ok);
                } else {
                    return mActivity.getString(R.string.learn_more);
                }
            }

            @Override
            public boolean actionTaken(int index) {
                // Business-only accounts just remove the card, everyone else goes to the Tier Carousel
                if (getAccount().info().isUserBusinessOnlyAccount()) {
                    mListView.removeHeaderView(mSearchAttachmentsUpsellView);
                } else {
                    learnMoreAboutSearchInsideAttachmentsClicked(OFFER_CODE_RECENT_SEARCHES);
                    if (mUserNotUpgradeable) {
                        trackSearchUpsellEvent("accepted_message", OFFER_CODE_RECENT_SEARCHES, true);
                    } else {
                        trackSearchUpsellEvent("accepted_upsell", OFFER_CODE_RECENT_SEARCHES, true);
                    }
                }
                // This is the value actionTaken hands back to the card for every account type.
                return false;
            }
        });

        View headerView = searchAttachmentsUpsellCard.getView(mActivity, getAccount().info(), mListView);
        // The card view gets the card background and is wrapped in a LinearLayout padded 4 dp on
        // each side. mSearchAttachmentsUpsellView keeps the wrapper so the header can be removed
        // later.
        ViewUtil.setBackground(headerView, mActivity.getResources().getDrawable(R.drawable.bg_card));

        mSearchAttachmentsUpsellView = new LinearLayout(mActivity);
        mSearchAttachmentsUpsellView.addView(headerView);
        ViewUtil.setPaddingLeftRight(mSearchAttachmentsUpsellView, Utils.convertToPx(4));

        mListView.addHeaderView(mSearchAttachmentsUpsellView);
    }

    public String getEmptyUpsellShowCountPreferenceKey(boolean user_not_upgradeable) {
        // For example, passing false yields "SHOW_EMBEDDED_UPSELL_COUNTNOT_PREMIUM_SUFFIX".
        return SHOW_EMBEDDED_UPSELL_COUNT + (user_not_upgradeable ? PREMIUM_SUFFIX : NOT_PREMIUM_SUFFIX);
    }

    /* Tracks the number of times that the empty view upsell (for empty search results) has been shown for the
     * given user
     */
    public void incrementShownEmptyUpsellCount(boolean user_not_upgradeable) {

        // Increments the stored int under the user's key, starting from 0 when the key does not
        // exist yet.
        Preferences.incrementAndWriteInt(getEmptyUpsellShowCountPreferenceKey(user_not_upgradeable), 0);
    }

    public void hideSearchInsideAttachmentUpsellViews() {

        // The empty view and its image are hidden together, and only when the empty view is
        // showing.
        if (mEmptyAdapterView.getVisibility() == View.VISIBLE) {
            mEmptyAdapterView.setVisibility(View.GONE);
            mSearchUpsellImageView.setVisibility(View.GONE);
        }

        // Removes the header card if one was created. The list view check keeps this method usable
        // before init has run.
        if (mSearchAttachmentsUpsellView != null && mListView != null) {
            mListView.removeHeaderView(mSearchAttachmentsUpsellView);
        }
    }

    public void learnMoreAboutSearchInsideAttachmentsClicked(String offerCode) {

        // Take user to full screen upsell carousel
        Intent intent = TierCarouselActivity.generateIntent(getAccount(), mActivity, true,
                ServiceLevel.PREMIUM, offerCode);

        if (!getAccount().info().isChinaProfile()) {
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, "SEARCH");
        }

        startActivity(intent);
    }

    /**
     * Users who cannot upgrade are reported with the fixed label "message_premium", and everyone
     * else with the account's analytics service level. The flag routes the event either to the
     * data-warehouse call or to the plain event call.
     */
    public void trackSearchUpsellEvent(String action, String offerCode, boolean gaAndDataWarehouse) {
        String serviceLevel;
        if (mUserNotUpgradeable) {
            serviceLevel = "message_premium";
        } else {
            serviceLevel = getAccount().info().getServiceLevelForAnalytics();
        }

        if (gaAndDataWarehouse) {
            GATracker.trackDataWarehouseEvent(serviceLevel, action, offerCode);
        } else {
            GATracker.trackEvent(serviceLevel, action, offerCode);
        }
    }

    /**
     * Should use this to manipulate the mEmptyView
     */
    public boolean shouldShowEmptyUpsell(boolean user_not_upgradeable) {

        // Reads the stored show count for this user type, with 0 when nothing has been stored yet,
        // and compares it with zero.
        int count = Preferences.getIntValue(getEmptyUpsellShowCountPreferenceKey(user_not_upgradeable), 0);
        return count >= 0;
    }

    public boolean shouldShowUpsellCard(MessageCard messageCard) {
        // the header upsell card is currently never shown
        MessageManager.getInstance();
        return false;
    }

    /**
     * Empty text is ignored entirely, so the current list stays as it is. Non-empty text hides
     * both upsell views and starts a new UpdateAdapter task on every call. Stale tasks drop out in
     * doInBackground.
     */
    public void updateAdapter(String filterText) {
        if (!TextUtils.isEmpty(filterText)) {
            hideSearchInsideAttachmentUpsellViews();
            new UpdateAdapter().execute(filterText);
        }
    }

    /**
     * For example, an empty key in a business context returns 7, and a non-empty personal key
     * returns 3.
     */
    public int getFilterByParameter(String key, boolean isBusiness) {
        if (!TextUtils.isEmpty(key)) {
            if (isBusiness) {
                return 9;
            } else {
                return 3;
            }
        } else {
            if (isBusiness) {
                return 7;
            } else {
                return 0;
            }
        }
    }

    /**
     * Runs on the UpdateAdapter worker thread. It picks a base URI by search type, appends the
     * filter text, the notebook guid and the encoded query key, and queries with the search
     * projection. It returns null in landing mode, when the fragment is detached, or when any step
     * throws.
     */
    public Cursor query(String filterText) {
        LogUtil.sensitiveDebug(LOGGER, "query()", "::mFilterText=" + filterText);

        Cursor currentCursor = null;
        try {

            Uri uri = null;
            boolean isBusiness = mSearchActivity.isBusinessContextUsed();
            switch (mSearchType) {
                case PERSONAL_SEARCH:
                    uri = mBaseUri;
                    break;

                case BUSINESS_SEARCH:
                    uri = mBusinessUri;
                    break;

                case CONTEXT_SEARCH:
                    // In a notebook or tag context without a filter, the query uses the
                    // context-specific URI, in its business or personal form. Once a filter is
                    // set, it uses the general business or base URI instead.
                    if (mSearchContext == 1) {
                        // notebook context
                        if (mSearchActivity.isFilterSet()) {
                            uri = isBusiness ? mBusinessUri : mBaseUri;
                        } else {
                            uri = isBusiness ?
                                    EvernoteContract.ContextSearchFilter.BUSINESS_NOTEBOOK_URI :
                                    EvernoteContract.ContextSearchFilter.NOTEBOOK_URI;
                        }
                    } else if (mSearchContext == 2) {
                        // tag context
                        if (mSearchActivity.isFilterSet()) {
                            uri = isBusiness ? mBusinessUri : mBaseUri;
                        } else {
                            uri = isBusiness ?
                                    EvernoteContract.ContextSearchFilter.BUSINESS_TAG_URI :
                                    EvernoteContract.ContextSearchFilter.TAG_URI;
                            // The tag name is appended as an encoded path segment, so its
                            // characters pass through without further escaping.
                            uri = uri.buildUpon()
                                    .appendEncodedPath(mSearchContextQuery).build();
                        }
                    }
                    break;

                default:
                    break;
            }

            if (uri != null) {

                // appendPath encodes the filter text, so reserved characters in typed text stay
                // inside one segment.
                if (!TextUtils.isEmpty(filterText)) {
                    uri = uri.buildUpon().appendPath(filterText).build();
                }

                /*
                 * append the guid
                 */
                if (mSearchType != SearchListFragment.LANDING_SEARCH) {
                    // Worked example: a personal search for "foo" with no notebook and an empty
                    // key yields base/foo/XYZ/XYZ. A selected notebook replaces the first XYZ with
                    // its guid.
                    String guidPart = EMPTY_QUERY_PARAMETER;
                    if (mSearchActivity.mNotebookQuery != null &&
                            mSearchActivity.mNotebookQuery.notebookGuid != null) {
                        guidPart = mSearchActivity.mNotebookQuery.notebookGuid;
                    }

                    String query = mSearchActivity.createSearchQueryKey(false, false);
                    query = TextUtils.isEmpty(query) ? EMPTY_QUERY_PARAMETER : query;

                    query = query.replace("/", FORWARD_SLASH_REPLACEMENT);

                    if (mSearchType == CONTEXT_SEARCH &&
                            mSearchActivity.isFilterSet() &&
                            mSearchContext == 2) {
                        query = query + " " + mSearchContextQuery;
                    }

                    // the guid is added as the last path segment
                    uri = uri.buildUpon().appendEncodedPath(guidPart).build();

                    // A context search with a filter set ends with the guid segment and gets no
                    // query segment.
                    if (!(mSearchType == CONTEXT_SEARCH && mSearchActivity.isFilterSet())) {
                        uri = uri.buildUpon().appendEncodedPath(query).build();
                    }
                }

                // Checked just before the query so a detached fragment does no query work and
                // returns null.
                if (!isAttachedToActivity()) {
                    return currentCursor;
                }
                currentCursor = getAccount().getQueryHelper().query(uri, SearchAdapter.Projection.PROJECTION, null, null, null);
            }
        } catch (Exception e) {
            LOGGER.error("initSearch()::ex", e);
        }

        return currentCursor;
    }

    /**
     * Runs one search off the main thread. It returns SUCCESS with an open cursor, EMPTY_LIST for
     * no rows or a failed query, or SEARCH_QUERY_MISMATCH when the text changed before the task
     * ran. onPostExecute applies the result to the list.
     */
    public class UpdateAdapter extends AsyncTask<String, Void, Integer> {
        public Cursor mCursor;
        public static final int SUCCESS = 1;
        public static final int EMPTY_LIST = -1;
        public static final int SEARCH_QUERY_MISMATCH = -2;
        public String mSearchString;
        public String mFilterText;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setProgressBarVisibility(true);
        }

        @Override
        public Integer doInBackground(String... params) {
            mFilterText = params[0];
            mSearchString = mSearchActivity.getSearchString();
            // Stale requests are dropped. For example, if "ab" was queued but the box now reads
            // "abc", the task returns SEARCH_QUERY_MISMATCH without querying.
            if (!mFilterText.equals(mSearchString)) {
                return SEARCH_QUERY_MISMATCH;
            }
            try {
                mCursor = query(mFilterText);
            } catch (Exception e) {
                mCursor = null;
                LOGGER.error("Exception in UpdateAdapter::doInBackground", e);
            }

            // An empty cursor is closed here because it will never reach an adapter. Only a cursor
            // with rows travels on to onPostExecute.
            if (mCursor == null) {
                return EMPTY_LIST;
            } else if (mCursor.getCount() == 0) {
                mCursor.close();
                return EMPTY_LIST;
            }

            return SUCCESS;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Results that arrive after detach touch no views.
            if (!isAttachedToActivity()) {
                return;
            }

            switch (result) {
                case SEARCH_QUERY_MISMATCH:
                    if (!Evernote.isPublicBuild()) {
                        LOGGER.debug("updateAdapter()::String Mismatch::mSearchString=" + mSearchString + "::mFilterText=" + mFilterText);
                    }
                    break;

                case SUCCESS:
                    mListView.setVisibility(View.VISIBLE);
                    // mRefineSearchContainer exists here because query() returns a cursor only for
                    // non-landing types, and addRefineContainerIfNeeded creates the container for
                    // those types.
                    mRefineSearchContainer.setVisibility(View.VISIBLE);
                    mEmptyAdapterView.setVisibility(View.GONE);

                    // A new MergeAdapter is built when the list has no adapter or shows the
                    // landing sections. Otherwise the existing dynamic section takes the new
                    // cursor and highlight text in place.
                    if (mListView.getAdapter() == null
                            || mSearchHomeListAdapter.getAdapter(DYNAMIC_SEARCH_TAG) == null) {
                        mSearchHomeListAdapter = new MergeAdapter(mActivity);
                        mDynamicSearchAdapter = new SearchListAdapter(mActivity, mCursor,
                                SearchListAdapter.ListType.IMAGE_PREFIXED_LIST_ITEM,
                                SEARCH_RESULT_POSITION);
                        mDynamicSearchAdapter.setSearchString(mFilterText);
                        mSearchHomeListAdapter.addAdapter(SEARCH_RESULT_POSITION, DYNAMIC_SEARCH_TAG, mDynamicSearchAdapter);
                        mListView.setAdapter(mSearchHomeListAdapter);
                    } else {
                        if (mSearchHomeListAdapter.getAdapter(DYNAMIC_SEARCH_TAG) != null) {
                            /* Update instead of adding */
                            mDynamicSearchAdapter = (SearchListAdapter) mSearchHomeListAdapter.getAdapter(DYNAMIC_SEARCH_TAG);
                            mDynamicSearchAdapter.setSearchString(mFilterText);
                            mDynamicSearchAdapter.update(mCursor);
                            mSearchHomeListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case EMPTY_LIST:
                    // No results hide the list and the refine header but leave the empty-state
                    // upsell as it is.
                    mListView.setVisibility(View.GONE);
                    mRefineSearchContainer.setVisibility(View.GONE);
                    break;
            }

            // Progress is cleared for every result code, which matches the
            // setProgressBarVisibility(true) in onPreExecute.
            setProgressBarVisibility(false);
        }
    }

    @Override
    public String getFragmentName() {
        return GA_NAME;
    }

    /**
     * Opens the note list directly for a plain tag or notebook query,
     * otherwise hands the suggestion over to the search activity.
     */
    public final void onSuggestionSelectedInterceptor(String query, Bundle extras) {
        // A single tag term is tried first and then a single notebook term. Anything else, such as
        // combined terms or a key with other text, goes straight to the activity.
        String tag = getSimpleQueryText(query, TAGS_QUERY_PREFIX, TAGS_QUERY_SUFFIX);

        if (tag != null) {
            openTagAsync(tag, extras);
        } else {
            String notebookName = getSimpleQueryText(query, TAGS_NOTEBOOK_PREFIX, TAGS_NOTEBOOK_SUFFIX);
            if (notebookName != null) {
                openNotebookAsync(notebookName, extras);
            } else {
                mSearchActivity.onSearchSuggestionSelected(extras);
            }
        }
    }

    /**
     * Returns the inner name only when the trimmed text is exactly prefix, name and suffix. For
     * example, '  tag:"Work"  ' yields "Work", while 'tag:""' is too short, and names containing a
     * quote or a comma return null.
     */
    public final String getSimpleQueryText(String text, String prefix, String suffix) {
        if (text != null) {
            text = text.trim();
            int textLen = text.length();
            int prefixLen = prefix.length();
            int suffixLen = suffix.length();

            if (textLen > prefixLen + suffixLen) {
                if (text.startsWith(prefix) && text.endsWith(suffix)) {
                    text = text.substring(prefixLen, textLen - suffixLen).trim();
                    //ignore text with \" and , characters
                    if (!text.contains("\"") && !text.contains(",")) {
                        return text;
                    }
                }
            }
        }

        return null;
    }

    /**
     * This method searches if the search term is deep linking into note list
     *
     * @param tagName tag name
     * @param extras  extras to be delivered to on suggestion selected
     */
    public void openTagAsync(final String tagName, final Bundle extras) {
        // A worker thread looks up the tag name, limited to one result and including hidden tags,
        // and uses the tag only on exactly one match. It then posts to mHandler so the intent is
        // started on the handler's thread. With no single match or on any error, it falls back to
        // onSearchSuggestionSelected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QueryResult tagsMetaQueryResult = null;
                String tagUUID = null;
                boolean isBusiness = mSearchActivity.isBusinessContextUsed();
                try {
                    tagsMetaQueryResult = getAccount().tags().getFilterTags(
                            tagName, 1	/*limit*/, isBusiness, true /* includeHidden*/);

                    if (tagsMetaQueryResult.getCount() == 1 && tagsMetaQueryResult.moveToPosition(0)) {
                        tagUUID = tagsMetaQueryResult.getGuid();
                    } else {
                        LOGGER.debug("openTagAsync(): no singe guid found for given tag: " + tagName);
                    }
                } catch (Exception ex) {
                    LOGGER.error("openTagAsync(): Error:", ex);
                }

                final String targetGuid = tagUUID;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (targetGuid != null) {
                                Intent intent = new Intent();
                                intent.setClass(mActivity, NavigationManager.NoteList.getActivityClass());
                                intent.putExtra("NAME", tagName);
                                intent.putExtra("KEY", targetGuid);

                                // FILTER_BY is 1 when the extras carry no linked notebook guid and
                                // the account is not business-only, and 10 otherwise.
                                if (TextUtils.isEmpty(extras.getString(SearchListFragment.Extra.EXTRA_LINKED_NB))
                                        && !getAccount().info().isUserBusinessOnlyAccount()) {
                                    intent.putExtra("FILTER_BY", 1);
                                } else {
                                    intent.putExtra("FILTER_BY", 10);
                                }
                                intent.putExtra("IS_BUSINESS_TAG", isBusiness);
                                // Returning here skips the fallback below, which runs only when no
                                // guid was found or opening threw.
                                handleFragmentAction(intent);
                                return;
                            }
                        } catch (Exception ex) {
                            LOGGER.error("openTagAsync(): Exception when opening note list!", ex);
                        }
                        // use default corrective action
                        mSearchActivity.onSearchSuggestionSelected(extras);
                    }
                });
            }
        }).start();
    }

    /**
     * This method searches if the search term is deep linking into note list
     *
     * @param notebookName notebook name to be searched for
     * @param extras       extras to be delivered to on suggestion selected
     */
    public void openNotebookAsync(final String notebookName, final Bundle extras) {
        // Business context uses the business notebook filter, and other contexts use the personal
        // filter. Either way exactly one matching row is required. Column 2 supplies the notebook
        // guid and column 8 the linked notebook guid.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String notebookGuid = null;
                String linkedNotebookGuid = null;
                boolean isBusiness = mSearchActivity.isBusinessContextUsed();
                try {
                    NotebookQueryHelper.QueryResult notebookQueryResult;
                    if (isBusiness) {
                        notebookQueryResult = getAccount().notebooks().getFilterBusinessNotebooks(
                                notebookName, 1 /*limit*/, true /*includeHidden*/);
                    } else {
                        notebookQueryResult = getAccount().notebooks().getFilterNotebooks(
                                notebookName, 1 /*limit*/, isBusiness, true /*includeHidden*/);
                    }

                    if (notebookQueryResult != null
                            && notebookQueryResult.mCursor.getCount() == 1
                            && notebookQueryResult.mCursor.moveToPosition(0)) {
                        notebookGuid = notebookQueryResult.mCursor.getString(2);
                        linkedNotebookGuid = notebookQueryResult.mCursor.getString(8);
                    } else {
                        LOGGER.debug(
                                "openNotebookAsync(): no single guid found for given notebook name: " + notebookName);
                    }
                } catch (Exception ex) {
                    LOGGER.error("openNotebookAsync(): Error:", ex);
                }

                final String targetGuid = notebookGuid;
                final String targetLinkedNotebookGuid = linkedNotebookGuid;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (targetGuid != null) {
                                Intent intent = new Intent();
                                intent.setClass(mActivity, NavigationManager.NoteList.getActivityClass());
                                intent.putExtra("NAME", notebookName);
                                intent.putExtra("KEY", targetGuid);
                                intent.putExtra(SearchListFragment.Extra.EXTRA_LINKED_NB, targetLinkedNotebookGuid);
                                intent.putExtra("FILTER_BY", 2);
                                // The business flag is copied from the extras built in the click
                                // handler, defaulting to false.
                                intent.putExtra("IS_BUSINESS_NB",
                                        extras.getBoolean("IS_BUSINESS_NB", false));
                                handleFragmentAction(intent);
                                return;
                            }
                        } catch (Exception ex) {
                            LOGGER.error("openTagAsync(): Exception when opening note list!", ex);
                        }
                        // use default corrective action
                        mSearchActivity.onSearchSuggestionSelected(extras);
                    }
                });
            }
        }).start();
    }

    /**
     * When a suggestions-received broadcast carries the text currently in the search box, the
     * search is rerun through onTextChanged. Mismatched text is only logged. The method returns
     * false in every case.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        if (DEBUG) {
            LOGGER.debug("handleSyncEvent()::start:: action=" + intent.getAction());
        }

        if (isAttachedToActivity() && "com.obnevio.everconnection.action.SEARCH_SUGGESTIONS_RECEIVED".equals(intent.getAction())) {
            if (mSearchActivity != null) {
                String filterText = intent.getStringExtra("SEARCH_QUERY");
                String searchString = mSearchActivity.getSearchString();
                if (filterText.equals(searchString)) {
                    onTextChanged(searchString);
                } else {
                    LogUtil.sensitiveDebug(LOGGER, "handleSyncEvent()::String Mismatch", "::searchString=" + searchString +
                            "::filterText=" + filterText);
                }
            }
        }
        return false;
    }

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        // Registers the action so that handleSyncEvent receives the suggestions broadcast.
        intentFilter.addAction("com.obnevio.everconnection.action.SEARCH_SUGGESTIONS_RECEIVED");
    }

    @Override
    public void onTextChanged(CharSequence s) {
        updateAdapter(s.toString());

    }


    /**
     * true returns to the landing view: it clears the context name, fades out the refine header
     * and reloads saved and recent searches. false adopts the activity's context, name and type,
     * removes any padding header, makes sure the refine header exists, and shows it.
     */
    public void updateFragmentState(boolean onlySearchBarChanged) {
        if (onlySearchBarChanged) {
            // Transition back to the landing search
            mSearchContextQuery = null;
            mSearchType = LANDING_SEARCH;
            animateRefineSearchContainer(true);
            setProgressBarVisibility(true);
            loadInitialData.launch();
        } else {
            mSearchContext = mSearchActivity.getSearchContext();
            mSearchContextQuery = mSearchActivity.getSearchContextQuery();
            mSearchType = mSearchActivity.getSearchType();
            if (mSearchHeaderPaddingView != null) {
                mListView.removeHeaderView(mSearchHeaderPaddingView);
            }
            // The refine header is missing when the fragment started in landing mode. It is
            // created here after mSearchType is updated above, because addRefineContainerIfNeeded
            // skips landing mode.
            if (mRefineSearchContainer == null) {
                addRefineContainerIfNeeded();
            }
            animateRefineSearchContainer(false);
        }
    }

    /**
     * Callers without an argument get the non-landing path, which adopts the activity's current
     * search type.
     */
    public void updateFragmentState() {
        updateFragmentState(false);
    }

}
