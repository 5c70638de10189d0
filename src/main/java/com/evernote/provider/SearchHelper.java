package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.room.types.search.SearchDefinitionType;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.android.rx.EvernoteSchedulers;
import com.evernote.android.rx.Transformers;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.SyncService;
import com.evernote.client.SyncServiceState;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.SearchSuggestion;
import com.evernote.edam.notestore.SearchSuggestionResult;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ProjectionUtil;
import com.evernote.ui.helper.Utils;
import com.evernote.util.EscapeUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.SearchUtil;
import com.evernote.util.StringUtils;

import ext.android.content.ContextKt;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Obtained through create; every query method hands back a Cursor that the caller then owns and
 * must close, or null (or an empty Maybe) when there is nothing to return.
 */
public abstract class SearchHelper {

    /**
     * Total time budget in milliseconds for searchInLinked across all linked notebooks, counted
     * from the moment searchInLinked is called; each notebook's search gets whatever remains of
     * it.
     */
    public static final long MAX_WAIT_INTERVAL_FOR_LINKED_SEARCH_RESULT = 2000L;

    /**
     * Time limit in milliseconds for one online step: the wait for refreshed personal results in
     * searchPersonal, and each page request in searchOnlineAndStoreResultsInDb.
     */
    public static final long MAX_WAIT_INTERVAL_FOR_ONLINE_SEARCH_RESULT = 1000L;

    /**
     * Appended to linked-note selections in searchInLinkedNotebook and in the personal suggestion
     * union, so only linked notes whose source_app matches this LIKE pattern are returned.
     */
    public static final String SQL_FILTER_SOURCE_APP_IN_LINKED_NOTES = "linked_notes.source_app LIKE 'obnevio.connection.%' ";

    /**
     * Same filter for the personal notes table; searchPersonal and the note rows of
     * constructPersonalAndJoinedQuery both AND it into their WHERE clause.
     */
    public static final String SQL_FILTER_SOURCE_APP_IN_NOTES = "notes.source_app LIKE 'obnevio.connection.%' ";

    public static final String TARGET_SOURCE_APP = " LIKE 'obnevio.connection.%' ";

    /**
     * One logger shared by the no-op and the real implementation.
     */
    public static final Logger LOGGER = Logger.getLogger(SearchHelper.class);

    /**
     * Returned by create for an invalid account. Because every Cursor method of this instance
     * returns null, any caller that may get here must handle a null cursor.
     */
    public static final SearchHelper NO_OP = new SearchHelper() {
        @Override
        public Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase database) {
            // Only logs; no database access happens for the no-op helper.
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor queryContextSearchBusinessTag(String tag, String searchString, SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor queryContextSearchTag(String tag, String searchString, SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor queryLinkedSearchStart(SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor queryPersonalSavedSearches(@NonNull SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        // Recent results are empty for the no-op helper just like every other query, so the search
        // start screen shows nothing.
        @Override
        public Cursor queryRecentResults(@NonNull SQLiteDatabase database, boolean business) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor querySavedSearches(@NonNull SQLiteDatabase database, @Nullable String selection, @Nullable String[] selectionArgs) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor querySearchSuggestions(String searchString, String notebookGuid, String searchGrammar,
                                             boolean linked, SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String searchGrammar,
                                                SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor querySearchSuggestionsBusiness(String searchString, String notebookGuid, String searchGrammar,
                                                     SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor querySearchSuggestionsExternal(String searchString, SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor querySearchSuggestionsPersonal(String searchString, String notebookGuid, String searchGrammar,
                                                     SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        // The null return here matches what the real search gives when nothing is found, so
        // callers cannot tell the two apart.
        @Override
        public Cursor search(Context context, String searchStr, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder, String limit, SQLiteDatabase database,
                             String groupBy, String groupByKey) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor searchAll(Context context, String searchStr, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder, String groupBy, String limit,
                                SQLiteDatabase database, String offset) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Cursor searchInBusiness(Context context, String searchStr, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder, String groupBy, String limit,
                                       String offset, SQLiteDatabase database) {
            LOGGER.warn("Called on no-op search helper");
            return null;
        }

        @Override
        public Maybe<Cursor> searchInLinkedNotebook(Context context, String searchStr, String[] projection,
                                                    String selection, String[] selectionArgs, String sortOrder,
                                                    String groupBy, String limit, String linkedNotebookGuid,
                                                    SQLiteDatabase database) {
            // Unlike the other overrides, this one returns an empty Maybe instead of null, because
            // callers compose the result in RxJava chains where a null value is not allowed.
            LOGGER.warn("Called on no-op search helper");
            return Maybe.empty();
        }
    };

    /**
     * Create search helper based on the provided account.
     * If the account is valid returns {@link SearchHelperImpl} instance, otherwise returns {@link #NO_OP} instance.
     */
    public static SearchHelper create(@NonNull AppAccount account) {
        // Validity is checked once when the helper is built; the implementation then keeps the
        // AccountInfo taken from this account for its whole life.
        if (account.isValid()) {
            return new SearchHelperImpl(account.info());
        }

        // NO_OP is a single shared instance, so repeated calls with invalid accounts allocate
        // nothing new.
        return NO_OP;
    }

    /**
     * Parameter order here is notebook guid first and search text second, the reverse of
     * queryContextSearchNotebook; both are Strings, so swapping them still compiles.
     */
    public abstract Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase database);

    /**
     * The tag here is a tag name; the implementation matches it exactly against
     * linked_tags_table.name.
     */
    public abstract Cursor queryContextSearchBusinessTag(String tag, String searchString, SQLiteDatabase database);

    /**
     * Search text comes first and the notebook guid second here.
     */
    public abstract Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase database);

    public abstract Cursor queryContextSearchTag(String tag, String searchString, SQLiteDatabase database);

    /**
     * Used when nothing has been typed in a linked-notebook context; it returns recent linked
     * history rows.
     */
    public abstract Cursor queryLinkedSearchStart(SQLiteDatabase database);

    public abstract Cursor queryPersonalSavedSearches(@NonNull final SQLiteDatabase database);

    /**
     * The business flag picks which history rows and which remote notebooks count; see the
     * implementation for how business and personal notebooks are told apart.
     */
    public abstract Cursor queryRecentResults(@NonNull SQLiteDatabase database, boolean business);

    /**
     * The selection is pasted as raw SQL after WHERE, so its placeholders must be matched one for
     * one by selectionArgs.
     */
    public abstract Cursor querySavedSearches(@NonNull final SQLiteDatabase database, @Nullable final String selection,
                                              @Nullable final String[] selectionArgs);

    /**
     * The linked flag is passed on to the offline query builder when a grammar or notebook guid
     * narrows the search.
     */
    public abstract Cursor querySearchSuggestions(String searchString, String notebookGuid, String searchGrammar,
                                                  boolean linked, SQLiteDatabase database);

    public abstract Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String searchGrammar,
                                                     SQLiteDatabase database);

    public abstract Cursor querySearchSuggestionsBusiness(String searchString, String notebookGuid, String searchGrammar,
                                                          SQLiteDatabase database);

    /**
     * Returns rows shaped like platform search-suggestion columns, not the typed rows that the
     * other suggestion queries return.
     */
    public abstract Cursor querySearchSuggestionsExternal(String searchString, SQLiteDatabase database);

    public abstract Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase database);

    public abstract Cursor querySearchSuggestionsPersonal(String searchString, String notebookGuid,
                                                          String searchGrammar, SQLiteDatabase database);

    /**
     * Both groupBy and groupByKey are nullable and come last; groupByKey is only read when groupBy
     * is non-null.
     */
    public abstract Cursor search(final Context context, final String searchStr, final String[] projection, final String selection,
                                  final String[] selectionArgs, final String sortOrder, final String limit, final SQLiteDatabase db,
                                  @Nullable final String groupBy, @Nullable final String groupByKey);

    /**
     * Argument order differs from searchInBusiness: here groupBy comes before limit and the
     * database comes before offset.
     */
    public abstract Cursor searchAll(final Context context, final String searchStr, final String[] projection, final String selection,
                                     final String[] selectionArgs, final String sortOrder, final String groupBy, final String limit,
                                     final SQLiteDatabase db, final String offset);

    /**
     * Here offset comes before the database, the reverse of searchAll.
     */
    public abstract Cursor searchInBusiness(final Context context, final String searchStr, final String[] projection, final String selection,
                                            final String[] selectionArgs, final String sortOrder, final String groupBy, final String limit,
                                            final String offset, final SQLiteDatabase db);

    /**
     * Completes empty rather than emitting null when the notebook has no results or the lookup
     * fails.
     */
    public abstract Maybe<Cursor> searchInLinkedNotebook(Context context, String searchStr, String[] projection,
                                                         String selection, String[] selectionArgs, String sortOrder,
                                                         String groupBy, String limit, String linkedNotebookGuid, SQLiteDatabase db);


    /**
     * Account-bound implementation. Besides the account it keeps per-instance markers that stop
     * duplicate network requests for the same string while one is already running.
     */
    public static final class SearchHelperImpl extends SearchHelper {

        /**
         * Set by getOnlineSearchResult for the length of its network loop and reset to null in its
         * finally block; while it is set, a call with the same tokenized string returns null at
         * once.
         */
        public String mCurrentSearchStringInProgress;

        /**
         * String of the latest type-ahead fetch, paired with the business flag below; both are
         * read and written only through the synchronized accessors, so the pair is always seen
         * together.
         */
        public String mCurrentSuggestionStringInProgress;

        /**
         * Written on a database-scheduler thread by searchOnlineAndStoreResultsInDb and read on
         * another thread by searchInLinked's filter, hence volatile; a true value means some
         * linked notebook was fetched online, which triggers a result broadcast.
         */
        public volatile boolean mReloadLinkedNotebookResults = false;

        public boolean mIsCurrentSuggestionForBusiness = false;
        public final AppAccount mAccount;
        public final AppAccountInfo mAccountInfo;
        /**
         * Application context used by the background suggestion threads, so they do not hold on to
         * a caller's context.
         */
        public final Context mContext;

        /**
         * Private so that instances only come from create, which has already checked the account.
         */
        private SearchHelperImpl(@NonNull AppAccountInfo accountInfo) {
            mAccount = accountInfo.getAccount();
            mAccountInfo = accountInfo;
            mContext = Evernote.getEvernoteApplicationContext();
        }

        /**
         * Setting the string and the flag under one lock keeps getOnlineSearchSuggestions from
         * seeing a string from one fetch paired with the flag of another.
         */
        public final synchronized void setCurrentSuggestionStringInProgress(String suggestionString, boolean business) {
            mCurrentSuggestionStringInProgress = suggestionString;
            mIsCurrentSuggestionForBusiness = business;
        }

        public final synchronized String getCurrentSuggestionStringInProgress() {
            return mCurrentSuggestionStringInProgress;
        }

        public final synchronized boolean getIsCurrentSuggestionForBusiness() {
            return mIsCurrentSuggestionForBusiness;
        }

        /**
         * Blocking: looks for a fresh cached definition, and if there is none asks the server for
         * type-ahead suggestions, stores them as a definition plus result rows, and optionally
         * broadcasts. Callers run it on a new thread. It returns nothing; readers pick up the
         * stored rows with their own queries.
         */
        public final void getOnlineSearchSuggestions(Context context, final String searchString, boolean broadcastResult,
                                                     SQLiteDatabase db, final boolean isBusiness, final String notebookGuid,
                                                     final String searchGrammarString, @NonNull SearchDefinitionType searchDefinitionType) {
            // Strings of length 0 or 1 are ignored, so "a" returns here while "ab" goes on; a null
            // string passes this check.
            if (searchString != null && searchString.length() <= 1) {
                return;
            }

            // With the type-ahead feature off, nothing is looked up or fetched.
            if (!Global.features().isFeatureAvailable(Evernote.getEvernoteApplicationContext(), FeatureUtil.FeatureList.TYPE_AHEAD_SEARCH, mAccount)) {
                return;
            }
            SearchSuggestionResult results;
            final SearchDefinitionType cNotebookSearch = SearchDefinitionType.CONTEXT_NOTEBOOK_SEARCH;

            Cursor c = null;
            int usn;
            try {
                // The current usn is stored with the new definition and compared with the cached
                // one; if reading it throws, the catch below logs the error and gives up.
                usn = isBusiness ? SyncServiceState.getBizUsn(mAccount) : SyncServiceState.getUsn(mAccount);
                // Kept as a string because it is bound as a selection argument and also stored in
                // is_business in this same form.
                String busParam = isBusiness ? "1" : "0";
                // Notebook-context rows are keyed by the notebook guid in words plus the query in
                // grammar; other kinds match on grammar alone. Both require usn > 0 and no linked
                // notebook.
                if (searchDefinitionType == cNotebookSearch) {
                    c = db.query("search_definitions", new String[]{"_id", "usn"}, "words=? AND type =? AND grammar = ? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?",
                            new String[]{notebookGuid, String.valueOf(searchDefinitionType), searchString, String.valueOf(0), busParam}, null, null, null);
                } else {
                    c = db.query("search_definitions", new String[]{"_id", "usn"}, "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?",
                            new String[]{searchString, String.valueOf(searchDefinitionType), String.valueOf(0), busParam}, null, null, null);
                }

                // Only the first matching row is checked. It counts as cached only when its usn
                // equals the current one: a row with usn 41 while the account is at 42 falls
                // through to a new fetch, which inserts a new definition instead of updating the
                // old one.
                if (c != null && c.moveToFirst()) {
                    long searchId = c.getLong(c.getColumnIndex("_id"));
                    int searchUsn = c.getInt(c.getColumnIndex("usn"));
                    if (searchId != -1 && searchUsn == usn) {
                        LOGGER.debug("getOnlineSearchSuggestions()::use cached result");
                        return;
                    }
                }
            } catch (Exception e2) {
                LOGGER.error("error fetching online search results", e2);
                return;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // Skips a second fetch for the same string and business flag while one is running; a
            // null search string never matches here.
            if (searchString != null && searchString.equals(getCurrentSuggestionStringInProgress()) && isBusiness == getIsCurrentSuggestionForBusiness()) {
                LOGGER.debug("getOnlineSearchSuggestions()::already in progress for isBusiness=" + isBusiness);
                return;
            }

            try {
                // Marked before the network call; the finally block clears it on every exit,
                // including the return for no matches.
                setCurrentSuggestionStringInProgress(searchString, isBusiness);

                // Blocking network call. When it gives no suggestions, no definition row is
                // written, so the next call with the same string tries the network again.
                results = SearchUtil.networkSearchSuggestion(mAccount, searchString, notebookGuid, searchGrammarString, isBusiness);
                if (results == null || results.getTypeAheadSuggestions() == null || results.getTypeAheadSuggestions().size() == 0) {
                    LOGGER.info("getOnlineSearchResult()::No matches returned");
                    return;
                }

                String searchStr;
                ContentValues cValues = new ContentValues();
                // Stored words follow the key the readers use: the notebook guid for
                // notebook-context searches, the tag:"name" grammar for tag-context searches,
                // otherwise the query.
                if (searchDefinitionType == cNotebookSearch) {
                    searchStr = notebookGuid;
                } else if (searchDefinitionType == SearchDefinitionType.CONTEXT_TAG_SEARCH) {
                    searchStr = searchGrammarString;
                } else {
                    searchStr = searchString;
                }

                cValues.put("grammar", searchString);
                cValues.put("type", searchDefinitionType.getValue());
                cValues.put("usn", usn);
                cValues.put("words", searchStr);
                cValues.put("is_business", isBusiness ? "1" : "0");
                // The definition is inserted outside the transaction below, so it stays even if
                // the result rows are rolled back.
                long searchId = db.insert("search_definitions", null, cValues);

                final List<SearchSuggestion> list = results.getTypeAheadSuggestions();
                if (list != null && list.size() > 0) {
                    // All suggestion rows go in one transaction. On an exception the error is
                    // logged, setTransactionSuccessful is skipped, and endTransaction rolls back
                    // every row of this batch.
                    db.beginTransaction();
                    try {

                        for (SearchSuggestion suggestionResult : list) {
                            cValues.clear();
                            cValues.put("search_def_id", searchId);
                            cValues.put("guid", suggestionResult.getSuggestionText());
                            db.insert("search_results", null, cValues);
                        }

                        db.setTransactionSuccessful();

                    } catch (Exception e) {
                        LOGGER.error(e.toString(), e);
                    }
                    db.endTransaction();

                    // SearchType is 3 for business and 2 for personal, so receivers can tell which
                    // suggestion set to reload.
                    if (broadcastResult) {
                        Intent intent = new Intent("com.obnevio.everconnection.action.SEARCH_SUGGESTIONS_RECEIVED");
                        intent.putExtra("SEARCH_QUERY", searchString);
                        intent.putExtra("SearchType", isBusiness ? 3 : 2);
                        ContextKt.sendEvernoteBroadcast(context, intent);
                    }
                } else {
                    LOGGER.debug("No results found");
                }
            } finally {
                // Clears the marker to null and false, the state that never matches a non-null
                // string above.
                setCurrentSuggestionStringInProgress(null, false);
            }
        }

        /**
         * Appends to sb a SQL condition selecting matching notes, and returns true only when that
         * condition came from the local offline index, which tells searchPersonal to try an online
         * refresh afterwards.
         */
        public final boolean getSearchResult(Context context, String tokenizedSearchStr, String rawSearchStr, StringBuilder sb,
                                             SQLiteDatabase db) {
            boolean isOfflineSearch = false;


            // With offline search turned off, the result comes only from the network and the
            // return is false.
            if (!SearchUtil.isOfflineSearchActivated()) {
                LOGGER.debug("getSearchResult(): synchronous online search based on user preference");
                // NETWORK CALL
                String ids = getOnlineSearchResult(context, tokenizedSearchStr, rawSearchStr, false, db);
                sb.append(ids);
                return isOfflineSearch;
            }

            //do a quick search for local
            String existingResults = OfflineSearchUtil.getOfflineSearchQuery(context, tokenizedSearchStr, mAccountInfo);
            // The local index result is appended first; when it is null, sb stays empty and the
            // online path below runs.
            if (existingResults != null) {
                sb.append(existingResults);
            }

            // Checks sb as a whole, so a caller that passed a non-empty builder would skip the
            // network; searchPersonal always passes an empty one.
            if (TextUtils.isEmpty(sb.toString())) {
                LOGGER.debug("getSearchResult(): synchronous online search");
                // NETWORK CALL
                final String ids = getOnlineSearchResult(context, tokenizedSearchStr, rawSearchStr, false, db);
                sb.append(ids);
                isOfflineSearch = false;
            } else {
                LOGGER.debug("getSearchResult(): synchronous local search only");
                isOfflineSearch = true;
            }

            return isOfflineSearch;
        }

        //return which ids match
        public final String getOnlineSearchResult(Context context, String searchStr, String origSearchString, boolean broadcastResult, SQLiteDatabase db) {
            // The search text is logged only outside public builds.
            if (!Evernote.isPublicBuild()) {
                LOGGER.debug("getOnlineSearchResult()::tokenisedSearchStr=" + searchStr);
            } else {
                LOGGER.debug("getOnlineSearchResult()::");
            }

            String selection = null;
            // searchStr must be non-null, since equals is called on it.
            if (searchStr.equals(mCurrentSearchStringInProgress)) {
                LOGGER.debug("getOnlineSearchResult()::already in progress");
                return selection;
            }

            try {
                mCurrentSearchStringInProgress = searchStr;

                NotesMetadataList results;

                // Stays -1 until the first page inserts the definition row.
                long searchId = -1;
                // Account usn taken before the search; stored as the definition's usn and compared
                // with note usns afterwards.
                int localUsn = SyncServiceState.getUsn(mAccount);

                // Paging state: startIdx moves forward by the notes received and endIdx holds the
                // server's total. For a total of 450 the pages bring 200, 200 and 50, startIdx
                // goes 200, 400, 450, and the loop ends.
                int startIdx = 0;
                int numLimit = 200;
                int maxUsn = -1;
                int endIdx = 0;

                do {
                    // blockingGet holds the calling thread until the page arrives; an empty Maybe
                    // yields null, handled just below.
                    results = SearchUtil.networkSearch(mAccount, false, NoteSortOrder.UPDATED.getValue(),
                            startIdx, numLimit, searchStr, null, false).blockingGet();


                    if (results == null) {
                        LOGGER.info("getOnlineSearchResult()::No matches returned");
                        return selection;
                    }

                    ContentValues cValues = new ContentValues();
                    // Only the first page writes the definition row; maxUsn restarts at 0 so it
                    // ends as the highest note usn in the result.
                    if (startIdx == 0) {
                        maxUsn = 0;
                        // Words the server reports as searched are joined with newlines, so
                        // ["apple", "pie"] is stored as apple, newline, pie in the words column.
                        List<String> vals = results.getSearchedWords();
                        final StringBuilder sb = (vals != null && vals.size() > 0) ? new StringBuilder() : null;
                        if (vals != null && vals.size() > 0) {
                            sb.append(vals.get(0));
                            for (int i = 1; i < vals.size(); ++i) {
                                String val = vals.get(i);
                                sb.append("\n");
                                sb.append(val);
                            }
                            if (!Evernote.isPublicBuild()) {
                                LOGGER.info("networkSearch()::This was searched=" + sb.toString());
                            } else {
                                LOGGER.info("networkSearch()::This was searched:");
                            }
                        }

                        LOGGER.info("TotalNotes=" + results.getTotalNotes());
                        cValues.put("grammar", searchStr);
                        cValues.put("type", SearchDefinitionType.SEARCH.getValue());

                        if (sb != null) {
                            cValues.put("words", sb.toString());
                        }

                        // Time-based searches are stored with usn 0; lookups require usn > 0, so
                        // such a definition is never reused and each run goes back to the server.
                        if (!SearchUtil.isTimeBased(searchStr)) {
                            cValues.put("usn", localUsn);
                        } else {
                            cValues.put("usn", 0);
                        }
                        searchId = db.insert("search_definitions", null, cValues);
                    }
                    int numRetrieved = (results.getNotes() == null ? 0 : results.getNotes().size());
                    startIdx += numRetrieved;
                    endIdx = results.getTotalNotes();

                    List<NoteMetadata> list = results.getNotes();
                    if (list != null && list.size() > 0) {
                        // One transaction per page. On an exception that page's rows are rolled
                        // back while earlier pages and the definition row stay.
                        db.beginTransaction();
                        try {
                            for (NoteMetadata metadata : list) {
                                int usn = metadata.getUpdateSequenceNum();
                                if (usn > maxUsn) {
                                    maxUsn = usn;
                                }
                                cValues.clear();
                                cValues.put("search_def_id", searchId);
                                cValues.put("guid", metadata.getGuid());
                                db.insert("search_results", null, cValues);
                            }

                            db.setTransactionSuccessful();

                        } catch (Exception e) {
                            LOGGER.error(e.toString(), e);
                        }
                        db.endTransaction();
                    }

                } while (startIdx < endIdx);

                LOGGER.info("Retrieved " + endIdx + " results." + "::searchId=" + searchId);


                // A result note newer than the local account, for example usn 105 against a local
                // 100, means the local copy is behind, so a sync is started.
                if (maxUsn > localUsn) {
                    LOGGER.info("Search has notes that are not up to date.  Starting sync");
                    SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "search notes not upto date(2)," + SearchHelperImpl.class.getName());
                }

                if (broadcastResult) {
                    Intent intent = new Intent("com.obnevio.everconnection.action.SEARCH_RESULT_RECEIVED");
                    intent.putExtra("SEARCH_QUERY", searchStr);
                    intent.putExtra("SEARCH_QUERY_STRING", origSearchString);
                    ContextKt.sendEvernoteBroadcast(context, intent);
                }

                //get ids
                selection = "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')";

            } catch (Exception e) {
                LOGGER.error("Error searching online", e);
            } finally {
                // Cleared on every exit so the next call with this string is not blocked.
                mCurrentSearchStringInProgress = null;
            }

            return selection;
        }

        /**
         * Query the personal saved searches + saved searches in personal linked notebooks.
         *
         * @param database The database.
         * @return The result cursor.
         */
        @Override
        public Cursor queryPersonalSavedSearches(@NonNull final SQLiteDatabase database) {
            // Rows come from saved searches flagged for personal linked notebooks, or from
            // searches that include the account and are neither business nor personal-linked. The
            // constant type 4 gives these rows the same shape as other suggestion rows.
            final String selection = " SELECT 4 AS type, name AS name, query AS query, guid AS guid"
                    + " FROM saved_searches"
                    + " WHERE "
                    + "is_personal_linked_notebooks=1 "
                    + " OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0)";

            return database.rawQuery(selection, null);
        }

        /**
         * Query the saved searches.
         *
         * @param database      The database.
         * @param selection     The selection.
         * @param selectionArgs The selection arguments.
         * @return The result cursor.
         */
        @Override
        public Cursor querySavedSearches(@NonNull final SQLiteDatabase database, @Nullable final String selection, @Nullable final String[] selectionArgs) {
            StringBuilder builder = new StringBuilder();
            builder.append(" SELECT ");
            builder.append(4);
            builder.append(" AS type, ");
            builder.append("name");
            builder.append(" AS name, ");
            builder.append("query");
            builder.append(" AS query, ");
            builder.append("guid");
            builder.append(" AS guid");
            builder.append(" FROM ");
            builder.append("saved_searches");

            // With a null selection every saved search is returned; otherwise the selection is
            // pasted raw and its ? placeholders are bound by selectionArgs.
            if (selection != null) {
                builder.append(" WHERE ");
                builder.append(selection);
            }

            return database.rawQuery(builder.toString(), selectionArgs);
        }

        /**
         * Queries the most recent personal and linked search queries of the given kind, newest first.
         */
        @Override
        public Cursor queryRecentResults(@NonNull SQLiteDatabase database, boolean business) {
            final StringBuilder builder = new StringBuilder();
            // The first arm reads search_history for the wanted business flag; the flag is written
            // as the literal 1 or 0 since no arguments are bound.
            builder.append("SELECT type, name, query FROM (SELECT 1 AS type, query AS name, query AS query, updated FROM search_history WHERE is_business = ");
            builder.append(business ? 1 : 0);
            builder.append(" UNION SELECT ");
            builder.append(1);
            builder.append(" AS type, ");
            builder.append("query AS name, query AS query, ");
            builder.append("updated FROM linked_search_history WHERE ");
            builder.append("linked_notebook_guid IN (SELECT guid FROM ");
            builder.append("remote_notebooks");
            builder.append(" WHERE ");
            // Business history keeps notebooks with business_id > 0, personal keeps 0 or NULL. The
            // two closing parentheses end the IN subquery and then the FROM subquery.
            builder.append(business ? "business_id > 0))" : "business_id = 0 OR business_id IS NULL))");
            // GROUP BY query keeps one row per query text across the two history tables before the
            // three newest are taken.
            builder.append(" GROUP BY ");
            builder.append("query");
            builder.append(" ORDER BY ");
            builder.append("updated");
            builder.append(" DESC limit 3");
            return database.rawQuery(builder.toString(), null);
        }

        /**
         * Queries the five most recent search queries together with all saved searches.
         */
        public final Cursor querySearchStart(SQLiteDatabase database) {
            // The LIMIT 5 sits inside the subquery so it limits history only; every saved search
            // is still added by the UNION.
            return database.rawQuery("SELECT * FROM (SELECT 1 AS type, query AS name, query AS query FROM search_history"
                    + " ORDER BY updated DESC limit 5)"
                    + " UNION SELECT 4 AS type, name AS name, query AS query FROM saved_searches", null);
        }


        /**
         * Builds the typed suggestion union for the personal or linked scope, after starting a
         * background server fetch whose rows later land in search_results. The cursor returned now
         * holds only rows cached so far, and the fetch's broadcast lets the screen query again.
         */
        @Override
        public Cursor querySearchSuggestions(final String searchStr, final String notebookGuid, String searchGrammarStr,
                                             final boolean linked, final SQLiteDatabase db) {

            LogUtil.sensitiveDebug(LOGGER, "srch | querySearchSuggestions()", "searchString=" + searchStr + " notebookGuid=" + notebookGuid +
                    " searchGrammarString=" + searchGrammarStr);


            //no search string has been entered so return the most recent search results and most recently saved searches
            if (TextUtils.isEmpty(searchStr)) {
                return querySearchStart(db);
            }

            if (!TextUtils.isEmpty(searchGrammarStr)) {
                // Every occurrence of the marker yx$xy in the grammar becomes a slash before it is
                // used in the fetch or the query.
                searchGrammarStr = searchGrammarStr.replace("yx$xy", "/");
            }

            if (Global.features().isFeatureAvailable(Evernote.getEvernoteApplicationContext(), FeatureUtil.FeatureList.TYPE_AHEAD_SEARCH, mAccount)) {
                final String finalSearchGrammarStr = searchGrammarStr;
                // A new thread per call, not tied to any lifecycle; it writes to the same database
                // object that was passed in.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This test checks for null only, whereas the local-query branch below
                        // uses isEmpty, so an empty but non-null grammar or guid picks
                        // CONTEXT_SEARCH here.
                        SearchDefinitionType searchType = (notebookGuid == null && finalSearchGrammarStr == null ?
                                SearchDefinitionType.TYPE_AHEAD : SearchDefinitionType.CONTEXT_SEARCH);
                        getOnlineSearchSuggestions(mContext, searchStr, true, db, false, notebookGuid, finalSearchGrammarStr, searchType);
                    }
                }).start();
            }

            StringQueryBuilder queryBuilder = new StringQueryBuilder();

            // With no grammar and no notebook, the plain personal union is built with drawer set
            // to true, so it carries its own ORDER BY type.
            if (TextUtils.isEmpty(searchGrammarStr) && TextUtils.isEmpty(notebookGuid)) {
                queryBuilder = constructPersonalAndJoinedQuery(searchStr, queryBuilder, true);
            } else {
                queryBuilder = SearchUtil.getOfflineSearchQuery(mAccount, searchStr, notebookGuid, searchGrammarStr, false, linked, true);
            }
            // mSearchQuery and mArgList grow together, so the array's order lines up with the ?
            // placeholders in the text.
            return db.rawQuery(queryBuilder.mSearchQuery, queryBuilder.getArgListArray());
        }

        /**
         * Same result shape as querySearchSuggestions but across business, linked and personal
         * scopes, and without starting a background fetch.
         */
        @Override
        public Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String searchGrammarStr,
                                                SQLiteDatabase db) {
            StringQueryBuilder queryBuilder = new StringQueryBuilder();
            if (!TextUtils.isEmpty(searchGrammarStr)) {
                searchGrammarStr = searchGrammarStr.replace("yx$xy", "/");
            }

            if (TextUtils.isEmpty(searchGrammarStr) && TextUtils.isEmpty(notebookGuid)) {
                // Each arm is built with isAll or drawer set to false, because SQLite does not
                // accept an ORDER BY inside an arm of a compound SELECT; the single ORDER BY is
                // appended after the last arm.
                queryBuilder = constructBusinessQuery(searchString, queryBuilder, false);
                queryBuilder.mSearchQuery = queryBuilder.mSearchQuery + " UNION ";
                queryBuilder = constructLinkedQuery(searchString, queryBuilder, false);
                queryBuilder.mSearchQuery = queryBuilder.mSearchQuery + " UNION ";
                queryBuilder = constructPersonalAndJoinedQuery(searchString, queryBuilder, false);
                queryBuilder.mSearchQuery = queryBuilder.mSearchQuery + " ORDER BY type ASC";
            } else {
                // The context branch asks SearchUtil for personal, business and linked queries in
                // turn, appending each one's SQL and arguments in the same order so the
                // placeholders still line up.
                queryBuilder = SearchUtil.getOfflineSearchQuery(mAccount, searchString, notebookGuid, searchGrammarStr, false, false, false);
                if (Global.features().isDevBuild()) {
                    LOGGER.debug("Personal Query:" + queryBuilder.mSearchQuery);
                }
                queryBuilder.mSearchQuery = queryBuilder.mSearchQuery + " UNION ";
                StringQueryBuilder businessQuery = SearchUtil.getOfflineSearchQuery(mAccount, searchString, notebookGuid,
                        searchGrammarStr, true, false, false);
                queryBuilder.mSearchQuery = queryBuilder.mSearchQuery + businessQuery.mSearchQuery;
                queryBuilder.mArgList.addAll(businessQuery.mArgList);
                if (Global.features().isDevBuild()) {
                    LOGGER.debug("Business Query:" + queryBuilder.mSearchQuery);
                }
                queryBuilder.mSearchQuery = queryBuilder.mSearchQuery + " UNION ";
                StringQueryBuilder linkedQuery = SearchUtil.getOfflineSearchQuery(mAccount, searchString, notebookGuid,
                        searchGrammarStr, false, true, false);
                queryBuilder.mSearchQuery = queryBuilder.mSearchQuery + linkedQuery.mSearchQuery + " ORDER BY type ASC";
                queryBuilder.mArgList.addAll(linkedQuery.mArgList);
                if (Global.features().isDevBuild()) {
                    LOGGER.debug("Linked Query:" + queryBuilder.mSearchQuery);
                }
            }
            return db.rawQuery(queryBuilder.mSearchQuery, queryBuilder.getArgListArray());
        }

        /**
         * Business scope: the background fetch always uses TYPE_AHEAD with the business flag set,
         * even when a grammar or notebook guid narrows the local query.
         */
        @Override
        public Cursor querySearchSuggestionsBusiness(final String searchString, final String notebookGuid, String searchGrammarStr,
                                                     final SQLiteDatabase db) {
            LogUtil.sensitiveDebug(LOGGER, "querySearchSuggestionsBusiness()", "searchString=" + searchString);
            if (!TextUtils.isEmpty(searchGrammarStr)) {
                searchGrammarStr = searchGrammarStr.replace("yx$xy", "/");
            }

            if (Global.features().isFeatureAvailable(Evernote.getEvernoteApplicationContext(), FeatureUtil.FeatureList.TYPE_AHEAD_SEARCH, mAccount)) {
                final String finalSearchGrammarStr = searchGrammarStr;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getOnlineSearchSuggestions(mContext, searchString, true, db, true, notebookGuid,
                                finalSearchGrammarStr, SearchDefinitionType.TYPE_AHEAD);
                    }
                }).start();
            }

            StringQueryBuilder queryBuilder = new StringQueryBuilder();
            if (TextUtils.isEmpty(searchGrammarStr) && TextUtils.isEmpty(notebookGuid)) {
                // isAll true makes the business union end with ORDER BY type, since it is used on
                // its own here.
                queryBuilder = constructBusinessQuery(searchString, queryBuilder, true);
            } else {
                queryBuilder = SearchUtil.getOfflineSearchQuery(mAccount, searchString, notebookGuid, searchGrammarStr, true, false, true);
            }
            return db.rawQuery(queryBuilder.mSearchQuery, queryBuilder.getArgListArray());
        }

        @Override
        public Cursor querySearchSuggestionsLinked(String searchString, final String notebookGuid, final SQLiteDatabase db) {
            LOGGER.debug("srch | querySearchSuggestionsLinked() called");
            // Passes a null grammar with linked set to true, so the background fetch uses
            // TYPE_AHEAD unless a notebook guid is given.
            return querySearchSuggestions(searchString, notebookGuid, null, true, db);

        }

        @Override
        public Cursor querySearchSuggestionsPersonal(String searchString, final String notebookGuid, String searchString2, final SQLiteDatabase db) {
            LOGGER.debug("srch | querySearchSuggestionsPersonal() called");
            // Same path with linked set to false; the grammar argument is passed through after the
            // marker replacement done in querySearchSuggestions.
            return querySearchSuggestions(searchString, notebookGuid, searchString2, false, db);

        }

        /**
         * Builds rows in the platform search-suggestion column shape: notebook and tag names with
         * a notebook: or tag: grammar as intent data, and active notes with their guid as intent
         * data. The what_order values 1, 2, 3 put notes first, then tags, then notebooks, each
         * sorted by text.
         */
        @Override
        public Cursor querySearchSuggestionsExternal(String searchStr, final SQLiteDatabase db) {

            // The trailing * makes the tokenized text a prefix match for the offline index, while
            // the LIKE pattern below uses the raw text, escaped, as a substring.
            final String search = SearchUtil.tokenizedString(searchStr + "*");
            String searchString = "%" + EscapeUtil.escapeLikeClause(searchStr) + "%";

            StringBuilder b1 = new StringBuilder("");
            // buildOfflineSQLQuery fills b1 with the note condition; when it stays empty, the note
            // arm keeps only the is_active test and so matches every active note.
            OfflineSearchUtil.buildOfflineSQLQuery(search, b1, new StringBuilder(""));

            String query = "SELECT '3' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, " +
                    "'notebook:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM " +
                    "notebooks WHERE name LIKE ? ESCAPE '\\' UNION " +
                    "SELECT '2' AS what_order, '_-1' as suggest_shortcut_id,name AS suggest_text_1, " +
                    "'tag:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM " +
                    "tags_table WHERE name LIKE ? ESCAPE '\\' " +
                    "UNION SELECT '1' AS what_order, '_-1' as suggest_shortcut_id,title AS suggest_text_1, " +
                    "guid AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM " +
                    "notes WHERE " + "is_active = 1" + (b1.length() > 0 ? " AND (" + b1.toString() + ")" : "") +
                    " ORDER BY what_order, suggest_text_1 COLLATE LOCALIZED ASC";
            // Bound in the order of the ? placeholders: icon, pattern, icon, pattern, icon; the
            // note arm takes no pattern because its condition is pasted in from b1.
            String[] whereArgs = new String[]{
                    "android.resource://com.evernote/2131231108", searchString,
                    "android.resource://com.evernote/2131231109", searchString,
                    "android.resource://com.evernote/2131231107"
            };

            return db.rawQuery(query, whereArgs);
        }

        /**
         * Suggestions inside one notebook: cached type-ahead rows (type 0), tags used by the
         * notebook's notes (type 2, tag guid as query) and matching active note titles (type 6),
         * ordered by type.
         */
        @Override
        public Cursor queryContextSearchNotebook(final String searchString, final String notebookGuid, final SQLiteDatabase db) {

            ArrayList<String> argList = new ArrayList<>();

            // Escaped for the LIKE ... ESCAPE clauses below, so % or _ typed by the user is
            // matched literally.
            String finalSearchString = "%" + EscapeUtil.escapeLikeClause(searchString) + "%";

            String aheadQuery = null;
            if (Global.features().isFeatureAvailable(Evernote.getEvernoteApplicationContext(), FeatureUtil.FeatureList.TYPE_AHEAD_SEARCH, mAccount)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored with words set to the notebook guid and grammar set to the raw
                        // search text, the same key the aheadQuery below reads back.
                        getOnlineSearchSuggestions(mContext, searchString, true, db, false, notebookGuid, null, SearchDefinitionType.CONTEXT_NOTEBOOK_SEARCH);
                    }
                }).start();

                aheadQuery = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business " +
                        " FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = " + SearchDefinitionType.CONTEXT_NOTEBOOK_SEARCH.getValue() + " AND grammar = ? AND words = ? AND is_business = 0";
                // The type-ahead arm's two arguments must come first because its placeholders come
                // first in the final SQL.
                argList.add(searchString);
                argList.add(notebookGuid);
            }

            // Guid and pattern go in twice, once for the tag arm and once for the note arm,
            // following placeholder order.
            argList.add(notebookGuid);
            argList.add(finalSearchString);
            argList.add(notebookGuid);
            argList.add(finalSearchString);

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append(aheadQuery == null ? "" : aheadQuery + " UNION ");
            // GROUP BY tags_table.name returns a tag once even when many of the notebook's notes
            // carry it.
            queryBuilder.append("SELECT 2 AS type, tags_table.name AS name, tags_table.guid AS query, 0 AS is_business " +
                    " FROM note_tag JOIN notes ON (note_tag.note_guid=notes.guid)" +
                    " JOIN notebooks ON (notebooks.guid=notes.notebook_guid)" +
                    " JOIN tags_table ON (tags_table.guid=note_tag.tag_guid)" +
                    " WHERE notebooks.guid = ? AND tags_table.name LIKE ? ESCAPE '\\' GROUP BY tags_table.name");
            queryBuilder.append(" UNION ");
            queryBuilder.append("SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business" +
                    " FROM notebooks JOIN notes ON (notes.notebook_guid=notebooks.guid)" +
                    " WHERE notebooks.guid = ? AND notes.title LIKE ? ESCAPE '\\' AND is_active =1 ");
            queryBuilder.append(" ORDER BY type ASC");

            String[] args = new String[argList.size()];
            argList.toArray(args);
            return db.rawQuery(queryBuilder.toString(), args);

        }

        /**
         * Suggestions under one tag: cached type-ahead rows, notebooks holding notes with that tag
         * (type 3) and tagged active note titles (type 6), matched by tag name.
         */
        @Override
        public Cursor queryContextSearchTag(String tag, final String searchStr, final SQLiteDatabase db) {

            if (!Evernote.isPublicBuild()) {
                LOGGER.debug("queryContextSearchTag()::searchString=" + searchStr + " tag=" + tag);
            } else {
                LOGGER.debug("queryContextSearchTag()::");
            }

            ArrayList<String> argList = new ArrayList<>();

            String searchString = "%" + searchStr + "%";
            // The tag:"name" grammar is both the grammar the background fetch sends and the words
            // key it stores, so the aheadQuery below finds those rows.
            final String fmtQueryString = "tag:\"" + tag + "\"";

            StringBuilder sb = new StringBuilder();
            String aheadQuery = null;
            if (Global.features().isFeatureAvailable(Evernote.getEvernoteApplicationContext(), FeatureUtil.FeatureList.TYPE_AHEAD_SEARCH, mAccount)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes a null notebook guid and the tag grammar, so the stored
                        // definition is keyed by the grammar for CONTEXT_TAG_SEARCH.
                        getOnlineSearchSuggestions(Evernote.getEvernoteApplicationContext(), searchStr, true, db, false, null, fmtQueryString, SearchDefinitionType.CONTEXT_TAG_SEARCH);
                    }
                }).start();

                aheadQuery = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business" +
                        " FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = " + SearchDefinitionType.CONTEXT_TAG_SEARCH.getValue() + " AND grammar = ? AND words = ? AND is_business = 0";
                argList.add(searchStr);
                argList.add(fmtQueryString);
            }

            // Tag name and pattern go in twice, once per arm, after the optional type-ahead pair.
            argList.add(tag);
            argList.add(searchString);
            argList.add(tag);
            argList.add(searchString);

            sb.append(aheadQuery == null ? "" : aheadQuery + " UNION ");
            sb.append("SELECT 3 AS type, notebooks.name AS name, notebooks.guid AS query, 0 AS is_business" +
                    " FROM notebooks JOIN notes ON (notebooks.guid=notes.notebook_guid)" +
                    " JOIN note_tag ON (notes.guid=note_tag.note_guid)" +
                    " JOIN tags_table ON (tags_table.guid=note_tag.tag_guid)" +
                    " WHERE tags_table.name = ? AND notebooks.name LIKE ? GROUP BY notebooks.name");
            sb.append(" UNION ");
            // GROUP BY notes.title returns notes that share a title as one row.
            sb.append("SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business" +
                    " FROM tags_table JOIN note_tag ON (note_tag.tag_guid=tags_table.guid)" +
                    " JOIN notes ON (notes.guid=note_tag.note_guid)" +
                    " WHERE tags_table.name = ? AND notes.is_active=1 AND notes.title LIKE ? GROUP BY notes.title");
            sb.append(" ORDER BY type ASC");
            String[] args = new String[argList.size()];
            argList.toArray(args);
            return db.rawQuery(sb.toString(), args);
        }

        @Override
        public Cursor queryLinkedSearchStart(SQLiteDatabase db) {
            // Newest five linked-history queries; type is the text '0' here, not an integer as in
            // the other suggestion queries.
            String query = "SELECT * FROM (SELECT '0' AS type, query AS name, query AS query FROM " +
                    "linked_search_history ORDER BY updated DESC limit 5)";
            return db.rawQuery(query, null);
        }

        /**
         * Business suggestions inside one shared notebook, matched on
         * remote_notebooks.notebook_guid for the account's business id, limited to remote
         * notebooks with sync_mode 1 or 2.
         */
        @Override
        public Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase db) {
            if (!Evernote.isPublicBuild()) {
                LOGGER.debug("queryContextSearchBusinessNotebook()::searchString=" + searchString + " notebookGuid=" + notebookGuid);
            } else {
                LOGGER.debug("queryContextSearchBusinessNotebook()::");
            }

            ArrayList<String> argList = new ArrayList<>();

            // Tag names match as a prefix and note titles as a substring: for "rep", tags use rep%
            // and match "report", notes use %rep% and match "Q3 report".
            String prefixSearchStr = searchString + "%";
            String searchStr = "%" + prefixSearchStr;
            // Business id, notebook guid and pattern are added once per arm, in the order of their
            // placeholders.
            argList.add(String.valueOf(mAccountInfo.getBusinessId()));
            argList.add(notebookGuid);
            argList.add(prefixSearchStr);
            argList.add(String.valueOf(mAccountInfo.getBusinessId()));
            argList.add(notebookGuid);
            argList.add(searchStr);

            StringBuilder sb = new StringBuilder();

            sb.append("SELECT 2 AS type, linked_tags_table.name AS name, linked_tags_table.guid AS query, 1 AS is_business " +
                    " FROM linked_note_tag" +
                    " JOIN linked_notes ON (linked_note_tag.note_guid=linked_notes.guid)" +
                    " JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid)" +
                    " JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid)" +
                    " WHERE remote_notebooks.sync_mode IN(2,1)" +
                    " AND remote_notebooks.business_id = ?" +
                    " AND remote_notebooks.notebook_guid = ?" +
                    " AND linked_tags_table.name LIKE ?" +
                    " GROUP BY linked_tags_table.name");
            sb.append(" UNION ");
            sb.append("SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business" +
                    " FROM remote_notebooks JOIN linked_notes" +
                    " ON (linked_notes.linked_notebook_guid=remote_notebooks.guid)" +
                    " WHERE remote_notebooks.sync_mode IN(2,1)" +
                    " AND remote_notebooks.business_id = ?" +
                    " AND remote_notebooks.notebook_guid = ?" +
                    " AND linked_notes.title LIKE ?" +
                    " AND linked_notes.is_active =1 ");

            sb.append(" ORDER BY type ASC");
            String[] args = new String[argList.size()];
            argList.toArray(args);
            return db.rawQuery(sb.toString(), args);
        }

        @Override
        public Cursor queryContextSearchBusinessTag(String tag, String searchString, SQLiteDatabase db) {
            if (!Evernote.isPublicBuild()) {
                LOGGER.debug("queryContextSearchBusinessTag()::searchString=" + searchString + " tag=" + tag);
            } else {
                LOGGER.debug("queryContextSearchBusinessTag()::");
            }

            ArrayList<String> argList = new ArrayList<>();

            // Both arms use the substring pattern, so "rep" becomes %rep% for the share name and
            // for the note title.
            String searchKey = "%" + (searchString + "%");
            argList.add(String.valueOf(mAccountInfo.getBusinessId()));
            argList.add(tag);
            argList.add(searchKey);
            argList.add(String.valueOf(mAccountInfo.getBusinessId()));
            argList.add(tag);
            argList.add(searchKey);

            StringBuilder sb = new StringBuilder();

            // Notebook rows take their name from share_name and are grouped by it, so two shared
            // notebooks with the same share name collapse into one row.
            sb.append("SELECT 3 AS type, remote_notebooks.share_name AS name, remote_notebooks.guid AS query, 1 AS is_business" +
                    " FROM remote_notebooks" +
                    " JOIN linked_notes ON (remote_notebooks.guid=linked_notes.linked_notebook_guid)" +
                    " JOIN linked_note_tag ON (linked_notes.guid=linked_note_tag.note_guid)" +
                    " JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid)" +
                    " WHERE remote_notebooks.sync_mode IN(2,1)" +
                    " AND remote_notebooks.business_id = ?" +
                    " AND linked_tags_table.name = ? AND remote_notebooks.share_name LIKE ? GROUP BY remote_notebooks.share_name");
            sb.append(" UNION ");
            sb.append("SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, 1 AS is_business" +
                    " FROM linked_tags_table" +
                    " JOIN linked_note_tag ON (linked_note_tag.tag_guid=linked_tags_table.guid)" +
                    " JOIN linked_notes ON (linked_notes.guid=linked_note_tag.note_guid)" +
                    " JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid)" +
                    " WHERE remote_notebooks.sync_mode IN(2,1)" +
                    " AND remote_notebooks.business_id = ?" +
                    " AND linked_tags_table.name = ? AND linked_notes.is_active =1 AND linked_notes.title LIKE ? GROUP BY linked_notes.title");

            sb.append(" ORDER BY type ASC");
            String[] args = new String[argList.size()];
            argList.toArray(args);
            return db.rawQuery(sb.toString(), args);
        }

        /**
         * Searches personal notes, reusing a cached server result when it is still fresh and
         * searching again otherwise, then narrows the notes table with that id set plus the
         * caller's selection. It holds OfflineSearchUtil.sSearchLock for the whole run, the same
         * lock searchInBusiness takes, so the two never run at the same time.
         */
        public final Cursor searchPersonal(final Context context, final String origSearchStr,
                                           final String[] projection, final String selection, final String[] selectionArgs,
                                           final String sortOrder, String groupBy, final String limit, final SQLiteDatabase db) {
            LOGGER.debug("srch | searchPersonal() called");

            synchronized (OfflineSearchUtil.sSearchLock) {

                // The tokenized form is the cache key and the text sent to the server; the
                // original text is only passed on for the broadcast.
                final String tokenizedSearchStr = SearchUtil.tokenizedString(origSearchStr);

                Cursor c = null;
                String userSelection = selection;
                String[] args = selectionArgs;

                LogUtil.sensitiveDebug(LOGGER, "srch | search()::Searching...", "for: " + origSearchStr +
                        "::selection=" + userSelection + "::tokenizedSearchStr" + tokenizedSearchStr);

                boolean isOfflineSearch = false;
                long searchId = -1;
                int searchUsn = -1;
                try {
                    LOGGER.debug("srch | searchPersonal() db cursor start");
                    // Personal cached definitions have no linked notebook guid and usn > 0; this
                    // lookup does not filter on is_business.
                    c = db.query("search_definitions",
                            new String[]{"_id", "usn"},
                            "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >?",
                            new String[]{tokenizedSearchStr, String.valueOf(SearchDefinitionType.SEARCH.getValue()),
                                    String.valueOf(0)}, null, null, null);
                    LOGGER.debug("srch | searchPersonal() db cursor done");
                    if (c != null && c.moveToFirst()) {
                        searchId = c.getLong(c.getColumnIndex("_id"));
                        searchUsn = c.getInt(c.getColumnIndex("usn"));
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                final int usn;
                try {
                    // If the account usn cannot be read, the search returns null before touching
                    // the network.
                    usn = SyncServiceState.getUsn(mAccount);
                } catch (Exception e) {
                    //this notebooks USN hasn't been initialized!
                    return null;
                }

                final StringBuilder whereClause = new StringBuilder();

                boolean skipCachedSearch = false;

                // The test preference for skipping the cache is read only when a fresh cache
                // exists and the build is neither beta nor public.
                if (searchId != -1 && usn <= searchUsn
                        && !Global.features().isBetaBuild() && !Global.features().isPublicBuild()) {
                    skipCachedSearch = Pref.Test.SKIP_CACHED_SEARCH_RESULTS.getValue();
                    LOGGER.debug("searchPersonal(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference");
                }

                // Searches again when there is no cache, when the preference says so, or when the
                // account has moved past the cache: definition usn 50 with account usn 50 uses the
                // cache, account usn 51 does not.
                if (skipCachedSearch || searchId == -1 || usn > searchUsn) {
                    isOfflineSearch = getSearchResult(context, tokenizedSearchStr, origSearchStr, whereClause, db);
                } else {
                    LOGGER.info("Using cached search results.");
                    whereClause.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
                    whereClause.append(searchId);
                    whereClause.append("' )");
                }

                // An empty condition means nothing matched, and null is returned rather than an
                // empty cursor.
                if (TextUtils.isEmpty(whereClause.toString())) {
                    LOGGER.info("No results found.");
                    return null;
                }
                // The caller's selection comes first, so selectionArgs bind only its placeholders;
                // the fixed filters and the id clause carry none.
                if (userSelection != null) {
                    userSelection = userSelection + " AND ";
                } else {
                    userSelection = "";
                }

                userSelection = userSelection + "notes.note_restrictions =0 AND notes.is_active =1 AND "
                        + SQL_FILTER_SOURCE_APP_IN_NOTES + " AND (" + whereClause + ")";

                String tables = "notes";
                String[] nonLinkedProjection = projection;
                if (projection != null) {
                    // prepareNotesQuery rewrites the projection for the notes table and may
                    // replace the table list with a join when the requested columns need one.
                    QueryHelper.NotesQueryData nq = QueryHelper.prepareNotesQuery(null, projection, false);
                    nonLinkedProjection = nq.projection;
                    if (nq.tables != null) {
                        tables = nq.tables;
                    }
                }

                long start = System.currentTimeMillis();
                if (!Evernote.isPublicBuild()) {
                    LOGGER.debug("search() table:" + tables + " projection:" + Arrays.toString(nonLinkedProjection) +
                            " selection:" + userSelection + " selectionArgs:" + Arrays.toString(args));
                }
                // Rows are capped at 200 here regardless of the limit argument.
                Cursor results = db.query(tables, nonLinkedProjection, userSelection, args,
                        groupBy, null, sortOrder, String.valueOf(200));

                LOGGER.debug("Actual SearchQuery took " + (System.currentTimeMillis() - start) + "ms::isOfflineSearch=" + isOfflineSearch);

                if (results != null) {
                    LOGGER.info("Found " + results.getCount() + " local results.");
                }

                //will spawn online search if needed
                if (isOfflineSearch) {
                    try {
                        String ids = Maybe.fromCallable(new Callable<String>() {
                            @Override
                            public String call() {
                                return getOnlineSearchResult(context, tokenizedSearchStr,
                                        origSearchStr, true, db);
                            }
                        }).subscribeOn(EvernoteSchedulers.db(db))
                                .timeout(MAX_WAIT_INTERVAL_FOR_ONLINE_SEARCH_RESULT, TimeUnit.MILLISECONDS)
                                .onErrorComplete(new Predicate<Throwable>() {
                                    @Override
                                    public boolean test(Throwable throwable) throws Exception {
                                        LOGGER.debug("Cannot get personal online search results before timeout");
                                        return true;
                                    }
                                }).blockingGet();

                        // Online ids replace the local result, whose cursor is then closed. This
                        // query uses the fixed filters plus the online id clause, without the
                        // caller's selection or the source_app filter.
                        if (!TextUtils.isEmpty(ids)) {
                            String search = "notes.note_restrictions =0 AND notes.is_active =1 AND " + ids;
                            Cursor local = results;
                            results = db.query(tables, nonLinkedProjection, search, args,
                                    groupBy, null, sortOrder, String.valueOf(200));
                            if (local != null) {
                                local.close();
                            }
                        }
                    } catch (Throwable e) {
                        // On any failure of the online step the local cursor is returned
                        // unchanged, as on a timeout.
                        LOGGER.error("Online search refresh failed", e);
                    }
                }

                return results;
            }
        }


        /**
         * Searches every linked notebook that is not part of the account's business and has
         * sync_mode ALL or META, then merges the non-empty cursors. It completes empty when no
         * notebook had results.
         */
        public final Maybe<Cursor> searchInLinked(final Context context, final String origSearchStr,
                                                  final String[] projection, final String selection, final String[] selectionArgs,
                                                  final String sortOrder, final String groupBy, final String limit, final SQLiteDatabase db) {
            LOGGER.debug("srch | searchInLinked() called");

            // Cleared at the start of each run; it is an instance field, so concurrent runs on the
            // same helper share it.
            mReloadLinkedNotebookResults = false;

            // Taken when the method is called, not when the stream is subscribed, so any delay
            // before subscribing uses up the 2 s budget.
            final long start = System.currentTimeMillis();

            return QueryBuilder.db("remote_notebooks")
                    .projection("guid")
                    .selection("(" + constructLinkedOnlyNotebooksWhereClause() + ")" + " AND " +
                            "sync_mode" + " IN (" + SyncMode.ALL.getValue() + ", " + SyncMode.META.getValue() + ")")
                    .fetchStream(db, Converter.STRING)
                    .subscribeOn(EvernoteSchedulers.db(db))
                    .flatMap(new Function<String, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(final String linkedNotebookGuid) throws Exception {
                            // Each notebook gets only the remaining budget: reached 1500 ms after
                            // the call, it has 500 ms; reached at 2100 ms, the value is negative
                            // and the notebook is skipped.
                            final long timeout = MAX_WAIT_INTERVAL_FOR_LINKED_SEARCH_RESULT - (System.currentTimeMillis() - start);
                            if (timeout <= 0) {
                                //we have reached the end of max wait interval, shut down
                                return Observable.empty();
                            }


                            return searchInLinkedNotebook(context, origSearchStr,
                                    projection, selection, selectionArgs,
                                    sortOrder, groupBy, limit, linkedNotebookGuid, db)
                                    .filter(new Predicate<Cursor>() {
                                        @Override
                                        public boolean test(Cursor cursor) throws Exception {
                                            try {
                                                // Only cursors with rows go on to the merge; if
                                                // getCount itself throws, the cursor is closed and
                                                // the error rethrown, and onErrorComplete below
                                                // swallows it.
                                                boolean hasResults = cursor.getCount() > 0;
                                                if (!hasResults) {
                                                    //we close the cursors that we have no use of
                                                    cursor.close();
                                                }
                                                return hasResults;
                                            } catch (Throwable ex1) {
                                                cursor.close();
                                                throw ex1;
                                            }
                                        }
                                    })
                                    .compose(Transformers.<Cursor>timeoutWithCleanupMaybe(
                                            timeout, TimeUnit.MILLISECONDS, new Consumer<Cursor>() {
                                                @Override
                                                public void accept(Cursor cursor) {
                                                    //we close the cursors that we have no use of
                                                    cursor.close();
                                                }
                                            }))
                                    .onErrorComplete(new Predicate<Throwable>() {
                                        @Override
                                        public boolean test(Throwable throwable) {
                                            LOGGER.warn("search all linked notebooks, timeout for " + linkedNotebookGuid);
                                            return true;
                                        }
                                    })
                                    .toObservable();
                        }
                    }, false, 4)
                    .toList()
                    .toMaybe()
                    .filter(new Predicate<List<Object>>() {
                        @Override
                        public boolean test(List<Object> cursors) throws Exception {

                            // The broadcast happens whether or not any cursor survived, whenever
                            // any notebook was fetched online during this run or a concurrent one.
                            if (mReloadLinkedNotebookResults) {
                                Intent intent = new Intent("com.obnevio.everconnection.action.SEARCH_RESULT_RECEIVED");
                                intent.putExtra("SEARCH_QUERY", origSearchStr);
                                intent.putExtra("SEARCH_QUERY_STRING", origSearchStr);
                                ContextKt.sendEvernoteBroadcast(context, intent);
                            }

                            if (cursors.isEmpty()) {
                                LOGGER.debug("srch | Found no results for all linked results");
                                return false;
                            }

                            return true;
                        }
                    })
                    .map(new Function<List<Object>, Cursor>() {
                        @Override
                        public Cursor apply(List<Object> cursors) throws Exception {
                            final Cursor[] items = new Cursor[cursors.size()];

                            LOGGER.debug("srch | Found and merged " + items.length + " total all linked results");

                            // MergeCursor returns the cursors' rows in list order, which follows
                            // completion order rather than notebook order; the caller owns the
                            // merged cursor.
                            return new MergeCursor(cursors.toArray(items));
                        }
                    });
        }

        /**
         * For one linked notebook: reads the cached definition and the notebook usn together,
         * fetches online when the cache is stale, starts a sync when results are newer than the
         * notebook, then queries linked_notes for the cached guids. Every failure ends as an empty
         * Maybe.
         */
        @Override
        public Maybe<Cursor> searchInLinkedNotebook(Context context, final String origSearchStr,
                                                    final String[] origProjection, final String selection, final String[] selectionArgs,
                                                    final String sortOrder, final String groupBy, final String limit,
                                                    final String linkedNotebookGuid, final SQLiteDatabase db) {

            LogUtil.sensitiveDebug(LOGGER, "srch | searchInLinkedNotebook()::linked Searching", " for: " + origSearchStr);

            // The definition lookup falls back to a new holder like DEFAULT (id -1) when there is no
            // cached row; the steps below change the holder, so each search has its own. The
            // notebook usn lookup fails when the guid is not in remote_notebooks, and the final
            // onErrorComplete turns that into an empty result.
            return Single.zip(
                    QueryBuilder.db("search_definitions")
                            .projection("_id", "usn")
                            .selection("grammar=? AND type =? AND linked_notebook_guid =? AND usn >?")
                            .selectionArgs(origSearchStr, String.valueOf(SearchDefinitionType.SEARCH.getValue()), linkedNotebookGuid, String.valueOf(0))
                            .fetchStream(db, LinkedSearchValueHolder.CONVERTER)
                            .subscribeOn(EvernoteSchedulers.db(db))
                            .first(new LinkedSearchValueHolder(-1, -1, false, -1)),
                    QueryBuilder.db("remote_notebooks")
                            .projection("usn")
                            .select("guid", linkedNotebookGuid)
                            .fetchStream(db, Converter.INT)
                            .subscribeOn(EvernoteSchedulers.db(db))
                            .firstOrError()
                            .doOnError(new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LOGGER.error("Unable to search linkedNotebook (" + linkedNotebookGuid + "): Not found in db");
                                }
                            }),
                    new BiFunction<LinkedSearchValueHolder, Integer, LinkedSearchValueHolder>() {
                        @Override
                        public LinkedSearchValueHolder apply(LinkedSearchValueHolder holder, Integer linkedNotebookUsn) {
                            // The notebook's stored usn replaces the placeholder 0 set by
                            // CONVERTER, or the -1 of the fallback holder.
                            holder.mLinkedNotebookUsn = linkedNotebookUsn;

                            boolean skipCachedSearch = false;

                            // Cache check: definition usn 30 with notebook usn 30 uses the cache;
                            // notebook usn 31 fetches again.
                            if (holder.mSearchId != -1 && holder.mLinkedNotebookUsn <= holder.mSearchUsn
                                    && !Global.features().isBetaBuild() && !Global.features().isPublicBuild()) {
                                skipCachedSearch = Pref.Test.SKIP_CACHED_SEARCH_RESULTS.getValue();
                                if (skipCachedSearch) {
                                    LOGGER.debug("searchInLinkedNotebook(): cached search results skipped " +
                                            "because of SKIP_CACHED_SEARCH_RESULTS preference");
                                }
                            }

                            holder.mSkipCachedSearch = skipCachedSearch || holder.mSearchId == -1
                                    || holder.mLinkedNotebookUsn > holder.mSearchUsn;

                            return holder;
                        }
                    })
                    .flatMap(new Function<LinkedSearchValueHolder, SingleSource<LinkedSearchValueHolder>>() {
                        @Override
                        public SingleSource<LinkedSearchValueHolder> apply(LinkedSearchValueHolder holder) throws Exception {
                            //we are not skipping the possibly cached search, just return and continue execution
                            if (!holder.mSkipCachedSearch) {
                                LOGGER.info("Using cached search results.");
                                return Single.just(holder);
                            } else {
                                // The notebook usn is passed as the usn to store with the new
                                // definition, so a later call with the same notebook usn finds it
                                // fresh.
                                return searchOnlineAndStoreResultsInDb(
                                        db, linkedNotebookGuid, origSearchStr, holder.mLinkedNotebookUsn, holder);
                            }
                        }
                    })
                    .map(new Function<LinkedSearchValueHolder, LinkedSearchValueHolder>() {
                        @Override
                        public LinkedSearchValueHolder apply(LinkedSearchValueHolder holder) {
                            //search results newer than the local notebook mean the notebook needs a sync
                            if (holder.mSearchUsn > holder.mLinkedNotebookUsn) {
                                LOGGER.info("Search has notes that are not up to date.  Starting sync");

                                SyncService.startSync(Evernote.getEvernoteApplicationContext(), null,
                                        "search notes not upto date," + EvernoteProvider.class.getName());
                            }

                            return holder;
                        }
                    })
                    .subscribeOn(EvernoteSchedulers.db(db))
                    .flatMapMaybe(new Function<LinkedSearchValueHolder, MaybeSource<Cursor>>() {
                        @Override
                        public MaybeSource<Cursor> apply(LinkedSearchValueHolder holder) {
                            // -1 means no cached definition and the online fetch gave nothing, so
                            // there are no ids to query.
                            if (holder.mSearchId == -1) {
                                return Maybe.empty();
                            }

                            final String idQuery = "SELECT guid FROM search_results WHERE search_def_id='" + holder.mSearchId + "'";

                            // The caller's selection comes first and is bound by selectionArgs;
                            // the linked notebook guid is escaped with sqlEscapeString because it
                            // is pasted into the SQL text.
                            String linkedSelection = (selection == null ? "" : selection + " AND ") +
                                    "linked_notes.guid IN (" + idQuery + ") AND " +
                                    "linked_notes.is_active= 1 AND " +
                                    "linked_notes.notebook_guid=remote_notebooks.notebook_guid AND " +
                                    "linked_notes.linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(linkedNotebookGuid) + " AND " +
                                    SQL_FILTER_SOURCE_APP_IN_LINKED_NOTES;

                            String tables = "linked_notes";
                            String[] linkedProjection = origProjection;
                            if (origProjection != null) {
                                QueryHelper.NotesQueryData nq = QueryHelper.prepareNotesQuery(null, origProjection, true);
                                linkedProjection = nq.projection;
                                if (nq.tables != null) {
                                    tables = nq.tables;
                                }
                            }

                            return QueryBuilder.db(tables)
                                    .projection(linkedProjection)
                                    .selection(linkedSelection)
                                    .selectionArgs(selectionArgs)
                                    .sortOrder(sortOrder)
                                    .groupBy(groupBy)
                                    .limit(limit)
                                    .queryStream(db).onErrorComplete(new Predicate<Throwable>() {
                                        @Override
                                        public boolean test(Throwable throwable) {
                                            LOGGER.error("searchInLinkedNotebook - exception thrown: ", throwable);
                                            return true;
                                        }
                                    })
                                    .subscribeOn(EvernoteSchedulers.db(db));
                        }
                    }).onErrorComplete();
        }

        /**
         * Blocking paged server search within one linked notebook, stored as a definition for that
         * notebook; it returns a holder with the new id and the highest note usn, or defValue when
         * the first page fails.
         */
        public final Single<LinkedSearchValueHolder> searchOnlineAndStoreResultsInDb(final SQLiteDatabase db,
                                                                                     final String linkedNotebookGuid,
                                                                                     final String origSearchStr,
                                                                                     final int maxUsn,
                                                                                     final LinkedSearchValueHolder defValue) {

            return Maybe.fromCallable(new Callable<LinkedSearchValueHolder>() {
                @Override
                public LinkedSearchValueHolder call() {
                    final LinkedNotebookLinkInfo linkInfo = mAccount.notebooks()
                            .getLocalLinkedNotebookLinkInfo(db, linkedNotebookGuid)
                            .blockingGet();

                    // Works on a copy so that defValue stays untouched and can be returned as it
                    // is on failure.
                    LinkedSearchValueHolder holder = new LinkedSearchValueHolder(
                            defValue.mSearchId, defValue.mSearchUsn, defValue.mSkipCachedSearch, defValue.mLinkedNotebookUsn);
                    int startIdx = 0;

                    NotesMetadataList results;

                    int endIdx;
                    int numRetrieved;
                    int numLimit = 200;

                    do {
                        // Each page has its own one-second limit, so a search of several pages can
                        // take longer in total.
                        results = SearchUtil.networkSearch(mAccount, false, NoteSortOrder.UPDATED.getValue(), startIdx, numLimit, origSearchStr, linkInfo, false)
                                .timeout(MAX_WAIT_INTERVAL_FOR_ONLINE_SEARCH_RESULT, TimeUnit.MILLISECONDS)
                                //in case of exception, we complete and simply return the initial value
                                .onErrorComplete(new Predicate<Throwable>() {
                                    @Override
                                    public boolean test(Throwable throwable) {
                                        LOGGER.error("Online network search timed out", throwable);
                                        return true;
                                    }
                                }).blockingGet();

                        // On any page, a null result returns defValue; rows already written for
                        // earlier pages stay in the database.
                        if (results == null) {
                            return defValue;
                        }

                        if (startIdx == 0) {
                            ContentValues cValues = new ContentValues();
                            List<String> vals = results.getSearchedWords();
                            final StringBuilder sb = (vals != null && vals.size() > 0) ? new StringBuilder() : null;
                            if (vals != null && vals.size() > 0) {
                                sb.append(vals.get(0));
                                for (int i = 1; i < vals.size(); ++i) {
                                    String val = vals.get(i);
                                    sb.append("\n");
                                    sb.append(val);
                                }
                            }

                            cValues.put("grammar", origSearchStr);
                            cValues.put("type", SearchDefinitionType.SEARCH.getValue());

                            if (!SearchUtil.isTimeBased(origSearchStr)) {
                                // Stores the notebook usn passed in, or 0 for time-based searches,
                                // which keeps those from ever being found by the usn > 0 lookup.
                                cValues.put("usn", maxUsn);
                            } else {
                                cValues.put("usn", 0);
                            }
                            cValues.put("linked_notebook_guid", linkedNotebookGuid);

                            if (sb != null) {
                                cValues.put("words", sb.toString());
                            }
                            holder.mSearchId = db.insert("search_definitions", null, cValues);
                            // Restarts at 0 so the loop below leaves the highest result-note usn
                            // here, which the caller compares with the notebook usn.
                            holder.mSearchUsn = 0;
                        }

                        numRetrieved = (results.getNotes() == null ? 0 : results.getNotes().size());
                        startIdx += numRetrieved;
                        endIdx = results.getTotalNotes();

                        List<NoteMetadata> list = results.getNotes();
                        // continue goes to the while test, so an empty page still ends the loop
                        // once startIdx has reached the reported total.
                        if (list == null || list.isEmpty()) {
                            continue;
                        }
                        // One transaction per page; on an exception the page's rows are rolled
                        // back and the loop goes on.
                        db.beginTransaction();
                        try {
                            for (NoteMetadata metadata : list) {
                                int usn = metadata.getUpdateSequenceNum();
                                if (usn > holder.mSearchUsn) {
                                    holder.mSearchUsn = usn;
                                }
                                ContentValues cValues = new ContentValues();
                                cValues.put("search_def_id", holder.mSearchId);
                                cValues.put("guid", metadata.getGuid());
                                db.insert("search_results", null, cValues);
                            }

                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            LOGGER.error(e.toString(), e);
                        }
                        db.endTransaction();
                    } while (startIdx < endIdx);

                    LOGGER.info("Retrieved " + endIdx + " results.");

                    // Tells searchInLinked that new linked results were stored, so it broadcasts
                    // once all notebooks are done.
                    mReloadLinkedNotebookResults = true;

                    return holder;
                }
            }).subscribeOn(EvernoteSchedulers.db(db))
                    .onErrorComplete()
                    .toSingle(defValue);
        }

        /**
         * Runs personal, business and linked searches one after another on the calling thread and
         * concatenates them. The business and linked parts use the linked-notebook projection
         * whatever projection the caller passed.
         */
        @Override
        public Cursor searchAll(final Context context, final String searchStr, final String[] projection,
                                final String selection, final String[] selectionArgs, final String sortOrder,
                                String groupBy, final String limit, final SQLiteDatabase db, final String offset) {
            LOGGER.debug("srch | searchAll() called");

            //let's do the personal notebooks first.
            Cursor personal = searchPersonal(context, searchStr, projection, selection,
                    selectionArgs, sortOrder, groupBy, limit, db);

            //before searching business, we need grab the linked notebook projection
            final String[] linkedProjection = new LinkedNotesHelper.LinkedNotebookProjection().getProjection();
            // Blocking call; it goes to the network when no cached business definition exists.
            Cursor business = this.searchInBusiness(context, searchStr, linkedProjection, selection,
                    selectionArgs, sortOrder, groupBy, limit, offset, db);
            // Waits for the linked searches, at most about their two-second budget; blockingGet
            // returns null when the Maybe is empty.
            Cursor linked = searchInLinked(context, searchStr, linkedProjection, selection, selectionArgs,
                    sortOrder, groupBy, limit, db).onErrorComplete().blockingGet();

            // Android's MergeCursor skips null entries, so a part that returned null just adds no
            // rows.
            MergeCursor allCursor = new MergeCursor(new Cursor[]{personal, business, linked});

            LOGGER.debug("srch | Found and merged " + allCursor.getCount() + " total all search results");
            return allCursor;
        }


        /**
         * Searches business notes with a cache keyed by the fixed linked-notebook marker
         * LINKED_NOTEBOOK_GUID_BUSINESS. Any stored definition with usn > 0 is reused regardless
         * of usn; with no network the local business index is queried instead; otherwise all pages
         * are fetched and cached.
         */
        @Override
        public Cursor searchInBusiness(final Context context, final String origSearchStr, final String[] projection,
                                       final String selection, final String[] selectionArgs, final String sortOrder,
                                       String groupBy, final String limit, final String offset, final SQLiteDatabase db) {
            // Shares the lock with searchPersonal, so business and personal searches run one at a
            // time.
            synchronized (OfflineSearchUtil.sSearchLock) {
                LogUtil.sensitiveDebug(LOGGER, "srch | searchInBusiness()", "for: " + origSearchStr);

                //General search
                Cursor c = db.query("search_definitions",
                        new String[]{"_id", "usn"},
                        "grammar=? AND type=? AND linked_notebook_guid =? AND usn >?",
                        new String[]{origSearchStr, String.valueOf(SearchDefinitionType.SEARCH.getValue()), "LINKED_NOTEBOOK_GUID_BUSINESS",
                                String.valueOf(0)}, null, null, null);

                Long searchId = null;
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            searchId = c.getLong(c.getColumnIndex("_id"));
                        }
                    } finally {
                        c.close();
                    }
                }

                boolean skipCachedSearch = false;
                if (searchId != null && !Global.features().isBetaBuild() && !Global.features().isPublicBuild()) {
                    skipCachedSearch = Pref.Test.SKIP_CACHED_SEARCH_RESULTS.getValue();
                    LOGGER.debug("searchInBusiness(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference");
                }

                // With no network, the local offline condition is used and returned at once,
                // without caching anything.
                if (skipCachedSearch || searchId == null) {
                    if (Utils.isNetworkUnreachable(context)) {
                        String offlineSearchSelection = OfflineSearchUtil.buildGetOfflineBusinessNotesCondition(origSearchStr);
                        final SQLiteQueryBuilder allNotesQueryBuilder = new SQLiteQueryBuilder();
                        // appendWhere keeps only active notes, ANDed by SQLiteQueryBuilder with
                        // the offline condition passed as selection.
                        allNotesQueryBuilder.appendWhere("linked_notes.is_active=1");
                        allNotesQueryBuilder.setTables("linked_notes");

                        final String[] updatedProjection;
                        if (projection != null) {
                            // The builder is passed in so that prepareNotesQuery can set the
                            // tables it needs for the requested columns.
                            updatedProjection = QueryHelper.prepareNotesQuery(allNotesQueryBuilder, projection, true).projection;
                        } else {
                            updatedProjection = projection;
                        }

                        String newSelection;
                        if (selection != null) {
                            newSelection = selection + " AND " + offlineSearchSelection;
                        } else {
                            newSelection = offlineSearchSelection;
                        }

                        String query = allNotesQueryBuilder.buildQuery(updatedProjection, newSelection, groupBy, null, sortOrder, limit);
                        c = db.rawQuery(query, selectionArgs);

                        if (c != null) {
                            LOGGER.info("Found " + c.getCount() + " local results.");
                        }
                        return c;
                    }

                    //NETWORK CALL
                    int startIdx = 0;
                    int endIdx = 0;
                    int numLimit = 200;
                    int numRetrieved;

                    NotesMetadataList results;
                    int maxUsn = 0;
                    do {
                        // The final true asks for the business scope; pages of 200 are requested
                        // until the total is reached, as in getOnlineSearchResult.
                        results = SearchUtil.networkSearch(mAccount, false, NoteSortOrder.UPDATED.getValue(), startIdx, numLimit, origSearchStr, null, true).blockingGet();

                        if (results == null) {
                            // A failed page returns null; definition and result rows from earlier
                            // pages stay cached.
                            return null;
                        }
                        ContentValues cValues = new ContentValues();
                        if (startIdx == 0) {
                            List<String> vals = results.getSearchedWords();
                            final StringBuilder sb = (vals != null && vals.size() > 0 ? new StringBuilder() : null);
                            if (vals != null && vals.size() > 0) {
                                sb.append(vals.get(0));
                                for (int i = 1; i < vals.size(); ++i) {
                                    String val = vals.get(i);
                                    sb.append("\n");
                                    sb.append(val);
                                }

                            }

                            cValues.put("grammar", origSearchStr);
                            cValues.put("type", SearchDefinitionType.SEARCH.getValue());
                            if (!SearchUtil.isTimeBased(origSearchStr)) {
                                // usn 1 is enough for the usn > 0 lookup to find the row next
                                // time, while time-based searches get 0 and are never reused.
                                cValues.put("usn", 1);
                            } else {
                                cValues.put("usn", 0);
                            }
                            cValues.put("linked_notebook_guid", "LINKED_NOTEBOOK_GUID_BUSINESS");
                            if (sb != null) {
                                cValues.put("words", sb.toString());
                            }

                            searchId = db.insert("search_definitions", null, cValues);
                            maxUsn = 0;
                        }

                        numRetrieved = (results.getNotes() == null ? 0 : results.getNotes().size());
                        startIdx += numRetrieved;
                        endIdx = results.getTotalNotes();

                        List<NoteMetadata> list = results.getNotes();
                        if (list != null && list.size() > 0) {
                            db.beginTransaction();
                            try {
                                for (NoteMetadata metadata : list) {
                                    int usn = metadata.getUpdateSequenceNum();
                                    if (usn > maxUsn) {
                                        maxUsn = usn;
                                    }

                                    cValues.clear();
                                    cValues.put("search_def_id", searchId);
                                    cValues.put("guid", metadata.getGuid());
                                    db.insert("search_results", null, cValues);
                                }

                                db.setTransactionSuccessful();

                            } catch (Exception e) {
                                LOGGER.error(e.toString(), e);
                            }
                            db.endTransaction();

                        }

                    } while (startIdx < endIdx);

                    LOGGER.info("srch searchInBusiness()::Retrieved " + endIdx + " results.");
                } else {
                    LOGGER.info("Using cached search results.");
                }

                // Used for both the freshly fetched and the cached definition; searchId is set by
                // now on both paths.
                String idQuery = "SELECT guid FROM search_results WHERE search_def_id='" + searchId + "'";
                String linkedSelection = (selection == null ? "linked_notes.guid IN (" + idQuery + ") AND linked_notes.is_active=1 "
                        : selection + " AND linked_notes.guid IN (" + idQuery + ") AND linked_notes.is_active=1 ");

                String tables = "linked_notes";
                String[] linkedProjection = projection;
                if (projection != null) {
                    QueryHelper.NotesQueryData nq = QueryHelper.prepareNotesQuery(null, projection, true);
                    linkedProjection = nq.projection;
                    if (nq.tables != null) {
                        tables = nq.tables;
                    }
                }

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(tables);
                String query = queryBuilder.buildQuery(linkedProjection, linkedSelection, groupBy,
                        null, sortOrder, limit);

                // The offset is escaped as an SQL string literal and appended after the LIMIT
                // clause that buildQuery built from limit.
                query = offset != null ? query + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : query;

                return db.rawQuery(query, selectionArgs);
            }
        }

        /**
         * Runs the personal and linked searches at the same time on the database scheduler and
         * merges whatever comes back. It returns null when both are empty, the single cursor when
         * only one has rows, or a MergeCursor otherwise.
         */
        @Override
        public Cursor search(@NonNull final Context context, @NonNull final String origSearchStr, @Nullable final String[] projection,
                             @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable final String sortOrder,
                             @Nullable final String limit, @NonNull final SQLiteDatabase db, @Nullable final String groupBy,
                             @Nullable final String groupByKey) {
            LOGGER.debug("srch | search() called");

            // A null return from searchPersonal makes this Maybe complete empty, and errors
            // complete it empty as well.
            final Maybe<Cursor> personalSearchTimeoutMaybe = Maybe.fromCallable(new Callable<Cursor>() {
                @Override
                public Cursor call() {
                    return searchPersonal(context, origSearchStr, projection, selection, selectionArgs,
                            sortOrder, groupBy, limit, db);
                }
            })
                    .subscribeOn(EvernoteSchedulers.db(db))
                    .onErrorComplete();

            final String[] linkedProjection;
            String linkedSortOrder = sortOrder; //prevent modification of method parameter
            // When grouping, ProjectionUtil supplies both the linked projection and its sort; if
            // it has none, linkedProjection stays null and the linked search is skipped.
            if (groupBy != null) {
                ProjectionUtil.GroupByProjectionInfo linkedProjectionInfo = ProjectionUtil.getGroupByProjectionInfo(true, groupByKey);
                if (linkedProjectionInfo != null) {
                    linkedSortOrder = linkedProjectionInfo.sortBy;
                    linkedProjection = linkedProjectionInfo.projection;
                } else {
                    LOGGER.warn(" Projection info for group by is null");
                    linkedProjection = null;
                }
            } else {
                final LinkedNotesHelper.LinkedNotebookProjection linkedProjectionQueryInfo = new LinkedNotesHelper.LinkedNotebookProjection();
                linkedProjection = linkedProjectionQueryInfo.getProjection();

                // Linked notes are not sorted by size here; that sort is replaced by the linked
                // sort string for date updated.
                if (ProjectionUtil.getSortString(NotesHelper.Sort.BY_NOTE_SIZE, true).equals(sortOrder)) {
                    LOGGER.warn("LinkedCursorThread/run - sorting by size on linked query; defaulting to sorting by recently updated");
                    linkedSortOrder = ProjectionUtil.getSortString(NotesHelper.Sort.BY_DATE_UPDATED_91, true);
                } else {

                    //set the sort type of linked notebooks online query to the type of sort of personal query stored locally
                    for (NotesHelper.Sort sort : NotesHelper.Sort.values()) {
                        String sortStr = ProjectionUtil.getSortString(sort, false);
                        if (sortStr != null && sortStr.equals(sortOrder)) {
                            linkedSortOrder = ProjectionUtil.getSortString(sort, true);
                            break;
                        }
                    }
                }
            }

            // Queries scoped with notebook: skip the linked search entirely.
            Maybe<Cursor> linkedSearchTimeoutMaybe = (origSearchStr.contains("notebook:") || linkedProjection == null)
                    ? Maybe.<Cursor>empty()
                    : searchInLinked(context, origSearchStr, linkedProjection, selection, selectionArgs,
                    linkedSortOrder, groupBy, limit, db);

            linkedSearchTimeoutMaybe = linkedSearchTimeoutMaybe.onErrorComplete();

            // Maybe.merge subscribes to both at once and the list follows completion order, so the
            // personal cursor is not always first.
            final List<Cursor> cursors = Maybe.merge(personalSearchTimeoutMaybe, linkedSearchTimeoutMaybe)
                    .toList()
                    .blockingGet();

            final int size = cursors.size();
            if (size == 0) {
                LOGGER.debug("srch | No cursors returned");
                return null;
            } else if (size == 1) {
                final Cursor cursor = cursors.get(0);
                LOGGER.debug("srch | Found and merged " + cursor.getCount() + " total personal + linked search timed out or cursor was null");
                return cursor;
            }


            final MergeCursor mergeCursor = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));

            LOGGER.debug("srch | Found and merged " + mergeCursor.getCount() + " total personal + linked search results");
            return mergeCursor;
        }


        /**
         * Selects remote notebooks that are not in the account's business: with business id 7 it
         * keeps business_id NULL, 0 or anything other than 7. It has bare ORs, so both callers
         * wrap it in parentheses before ANDing it.
         */
        @NonNull
        public final String constructLinkedOnlyNotebooksWhereClause() {
            final int businessId = mAccountInfo.getBusinessId();
            return "remote_notebooks.business_id IS NULL  OR remote_notebooks.business_id = 0  OR remote_notebooks.business_id != " + String.valueOf(businessId);
        }

        /**
         * Appends a typed union for linked (isBusiness false) or business (true) notebooks to
         * queryBuilder and adds its arguments in placeholder order: type-ahead text, history
         * prefix, business id, tag pattern, notebook pattern, business id, note pattern, where the
         * business ids are present only for business and the type-ahead text only when the feature
         * is on. isAll adds ORDER BY type.
         */
        public final StringQueryBuilder constructBaseLinkedQuery(String searchStr,
                                                                 StringQueryBuilder queryBuilder, boolean isAll,
                                                                 boolean isBusiness) {
            int businessFlag = isBusiness ? 1 : 0;
            String typeAheadString = null;

            if (Global.features().isFeatureAvailable(Evernote.getEvernoteApplicationContext(), FeatureUtil.FeatureList.TYPE_AHEAD_SEARCH, mAccount)) {
                typeAheadString = "SELECT 0 AS type, guid AS name, guid AS query, " + businessFlag + " AS is_business " +
                        " FROM search_results" +
                        " LEFT JOIN search_definitions" +
                        " ON search_definitions._id = search_results.search_def_id" +
                        " WHERE type = " + SearchDefinitionType.TYPE_AHEAD.getValue() +
                        " AND grammar = ? AND is_business = " + businessFlag;
                queryBuilder.mArgList.add(searchStr);
            }
            // The type-ahead lookup above compares the text as typed. The escaped string is used
            // for every LIKE pattern below, and each declares ESCAPE '\\'.
            searchStr = EscapeUtil.escapeLikeClause(searchStr);
            String searchString = "%" + searchStr + "%";
            // History matches as a prefix and the other arms as a substring: for "rep", history
            // uses rep% and tags, notebooks and notes use %rep%.
            String aheadString = searchStr + "%";

            // The search_history arm has no business filter, so both scopes show the same three
            // newest matching history entries.
            String historyString = "SELECT 1 AS type, query AS name, query AS query, " +
                    businessFlag + " AS is_business" +
                    " FROM (SELECT query" +
                    " FROM search_history" +
                    " WHERE query LIKE ? ESCAPE '\\' " +
                    " ORDER BY updated DESC" +
                    " LIMIT 3) ";
            queryBuilder.mArgList.add(aheadString);

            String in;
            String whereString;
            if (isBusiness) {
                in = " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid";
                // The tag arm LEFT JOINs remote_notebooks, but the sync_mode test in WHERE drops
                // rows whose remote notebook did not join, so only tags in synced notebooks
                // remain.
                whereString = " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id= ? AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            } else {
                in = " ON (remote_notebooks.guid=linked_note_tag.linked_notebook_guid AND remote_notebooks.business_id IS NULL)";
                whereString = " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            }
            String linkedTagQuery = "SELECT 2 AS type, name AS name, remote_notebooks.guid AS query, " + businessFlag + " AS is_business " +
                    " FROM linked_note_tag LEFT JOIN remote_notebooks" + in +
                    " LEFT JOIN (SELECT name,guid,parent_guid" +
                    " FROM linked_tags_table GROUP BY guid) t" +
                    " ON tag_guid= t.guid" +
                    " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid" +
                    whereString +
                    " GROUP BY linked_note_tag.tag_guid";
            if (isBusiness) {
                queryBuilder.mArgList.add(String.valueOf(mAccountInfo.getBusinessId()));
            }
            queryBuilder.mArgList.add(searchString);

            String whereStrings = " LIKE ? ESCAPE '\\' AND sync_mode IN (1,2) AND remote_notebooks.business_id IS NULL";
            if (isBusiness) {
                // Business notebooks are compared to the business id pasted into the text, and
                // notebooks that back a workspace are left out.
                whereStrings = " LIKE ? ESCAPE '\\' AND sync_mode IN  (1,2) AND business_id='" + mAccountInfo.getBusinessId() + "' AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)";
            }
            String linkedNoteBooksString = "SELECT 5 AS type, share_name AS name, guid AS query, " +
                    businessFlag + " AS is_business FROM remote_notebooks WHERE share_name" + whereStrings;
            queryBuilder.mArgList.add(searchString);
            if (isBusiness) {
                // Each branch also closes the parenthesis that the ON clause below opens.
                whereStrings = " AND remote_notebooks.business_id = ?) WHERE title LIKE ? ESCAPE '\\' AND is_active = 1";
            } else {
                whereStrings = " AND remote_notebooks.business_id IS NULL) WHERE title LIKE ? ESCAPE '\\' AND is_active = 1";
            }
            String linkedNotesString = "SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, " +
                    businessFlag + " AS is_business" +
                    " FROM linked_notes JOIN remote_notebooks" +
                    " ON (linked_notes.notebook_guid = remote_notebooks.notebook_guid" + whereStrings;
            if (isBusiness) {
                queryBuilder.mArgList.add(String.valueOf(mAccountInfo.getBusinessId()));
            }
            queryBuilder.mArgList.add(searchString);

            StringBuilder unionQueryBuilder = new StringBuilder();
            unionQueryBuilder.append((typeAheadString == null ? "" : typeAheadString + " UNION "));
            unionQueryBuilder.append(historyString + " UNION ");
            unionQueryBuilder.append(linkedTagQuery + " UNION ");
            unionQueryBuilder.append(linkedNoteBooksString + " UNION ");
            unionQueryBuilder.append(linkedNotesString);
            String unionQuery = unionQueryBuilder.toString();
            // With isAll false the caller adds one ORDER BY after joining this union with others.
            String sortedQuery = isAll ? unionQuery + " ORDER BY type ASC " : unionQuery;
            queryBuilder.mSearchQuery = queryBuilder.mSearchQuery + sortedQuery + " ";
            return queryBuilder;
        }

        public final StringQueryBuilder constructLinkedQuery(String searchString, StringQueryBuilder queryBuilder, boolean isAll) {
            return constructBaseLinkedQuery(searchString, queryBuilder, isAll, false);
        }

        public final StringQueryBuilder constructBusinessQuery(String searchStr, StringQueryBuilder queryBuilder, boolean isAll) {
            return constructBaseLinkedQuery(searchStr, queryBuilder, isAll, true);
        }


        /**
         * Appends the personal typed union to queryBuilder: cached type-ahead rows, history, tags,
         * personal notebooks, non-business shared notebooks, saved searches, owned note titles and
         * linked-note titles outside the business. drawer adds ORDER BY type.
         */
        public final StringQueryBuilder constructPersonalAndJoinedQuery(String searchStr, StringQueryBuilder queryBuilder,
                                                                        boolean drawer) {

            String typeAheadString = null;

            if (Global.features().isFeatureAvailable(Evernote.getEvernoteApplicationContext(), FeatureUtil.FeatureList.TYPE_AHEAD_SEARCH, mAccount)) {
                typeAheadString = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business" +
                        " FROM search_results" +
                        " LEFT JOIN search_definitions" +
                        " ON search_definitions._id = search_results.search_def_id" +
                        " WHERE type = " + SearchDefinitionType.TYPE_AHEAD.getValue() +
                        " AND grammar = ? AND is_business = 0";
                queryBuilder.mArgList.add(searchStr);
            }
            // Escaped once after the type-ahead lookup, which compares the text as typed. Every
            // pattern below is built from the escaped form.
            searchStr = EscapeUtil.escapeLikeClause(searchStr);
            // History uses the prefix form and every other arm the substring form: "rep" gives
            // rep% and %rep%.
            String searchString = searchStr + "%";
            String replaceString = "%" + searchStr + "%";

            // Arguments are added in groups that are split oddly, but in the order of the union
            // below: history, tags, notebooks, then shared notebooks, saved searches, notes and
            // linked notes.
            queryBuilder.mArgList.add(searchString);
            queryBuilder.mArgList.add(replaceString);
            queryBuilder.mArgList.add(replaceString);
            String notebookQuery = "SELECT 5 AS type, share_name AS name, guid AS query, 0 AS is_business FROM " +
                    "remote_notebooks WHERE share_name LIKE ? ESCAPE '\\' AND " +
                    "sync_mode IN (1,2) AND (" + constructLinkedOnlyNotebooksWhereClause() + ")";

            queryBuilder.mArgList.add(replaceString);
            queryBuilder.mArgList.add(replaceString);

            String notesQuery = "SELECT 6 AS type, title AS name, guid AS query, 0 AS is_business"
                    + " FROM notes WHERE"
                    + " title LIKE ? ESCAPE '\\' AND is_active = 1 "
                    + " AND "
                    // Notes owned by another Evernote user (not cospace trash):
                    + String.format(QueryHelper.NOTE_GUID_NOTE_NOT_OWNED_BY_CURRENT_USER_OR_NOT_IN_CO_SPACE_TRASH_SQL,
                    Global.accountManager().getAccount().getUserId())
                    + " AND " + SQL_FILTER_SOURCE_APP_IN_NOTES;
            queryBuilder.mArgList.add(replaceString);


            String linkedNotesQuery = "SELECT 6 AS type, title AS name, linked_notes.guid AS query, 0 AS is_business"
                    + " FROM linked_notes, remote_notebooks"
                    + " WHERE "
                    + "linked_notes.title LIKE ? ESCAPE '\\' "
                    + " AND linked_notes.is_active = 1 "
                    + " AND "
                    + "linked_notes.linked_notebook_guid = remote_notebooks.guid"
                    + " AND " + "(" + constructLinkedOnlyNotebooksWhereClause() + ")"
                    + " AND " + SQL_FILTER_SOURCE_APP_IN_LINKED_NOTES;
            queryBuilder.mArgList.add(replaceString);


            // The union order must not change without reordering the argument adds above, since
            // the placeholders are positional.
            String unionQueryString = StringUtils.join(Arrays.asList(new String[]{
                    typeAheadString == null ? "" : typeAheadString,
                    "SELECT 1 AS type, query AS name, query AS query, 0 AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ? ESCAPE '\\'  ORDER BY updated DESC LIMIT 3) ",
                    "SELECT 2 AS type, name AS name, guid AS query, 0 AS is_business FROM tags_table WHERE name LIKE ? ESCAPE '\\' ",
                    "SELECT 3 AS type, name AS name, guid AS query, 0 AS is_business FROM notebooks WHERE name LIKE ? ESCAPE '\\'  AND deleted = 0  AND is_cooperation_space=0",
                    notebookQuery,
                    "SELECT 4 AS type, name AS name, query AS query, 0 AS is_business FROM saved_searches WHERE name LIKE ? ESCAPE '\\' ",
                    notesQuery,
                    linkedNotesQuery}), " UNION ");
            String sortedQuery = drawer ? unionQueryString + " ORDER BY type ASC " : unionQueryString;
            queryBuilder.mSearchQuery = queryBuilder.mSearchQuery + sortedQuery + " ";

            return queryBuilder;
        }

    }


    /**
     * Mutable value carried through the searchInLinkedNotebook chain: the cached definition id and
     * usn, whether to fetch again, and the notebook's own usn, where -1 marks an unknown value.
     */
    public static final class LinkedSearchValueHolder {
        public static final Converter<LinkedSearchValueHolder> CONVERTER = new Converter<LinkedSearchValueHolder>() {
            @Nullable
            @Override
            public LinkedSearchValueHolder convert(@NonNull Cursor cursor) {
                // Built from a search_definitions row; the notebook usn is set to 0 until the zip
                // in searchInLinkedNotebook fills it in.
                return new LinkedSearchValueHolder(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("usn")), false, 0);
            }
        };

        /**
         * A shared instance whose fields are public and mutable, so the search chain builds a new
         * holder with the same values instead of changing this one.
         */
        public static final LinkedSearchValueHolder DEFAULT = new LinkedSearchValueHolder(-1, -1, false, -1);

        public long mSearchId;
        public int mSearchUsn;
        public boolean mSkipCachedSearch;
        public int mLinkedNotebookUsn;

        public LinkedSearchValueHolder(long searchId, int searchUsn, boolean skipCachedSearch, int linkedNotebookUsn) {
            mSearchId = searchId;
            mSearchUsn = searchUsn;
            mSkipCachedSearch = skipCachedSearch;
            mLinkedNotebookUsn = linkedNotebookUsn;
        }
    }


    /**
     * SQL text and positional arguments built side by side; every builder method appends to both,
     * so the arguments always follow the order of the ? placeholders in mSearchQuery.
     */
    public static final class StringQueryBuilder {

        public String mSearchQuery = "";
        public ArrayList<String> mArgList = new ArrayList<>();

        /**
         * Copies the list into a new array each time, in the form that rawQuery takes.
         */
        public String[] getArgListArray() {
            String[] args = new String[mArgList.size()];
            mArgList.toArray(args);
            return args;
        }
    }
}
