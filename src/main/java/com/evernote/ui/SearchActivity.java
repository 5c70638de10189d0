/*
 * Runs a search screen that pairs a free-text box with structured filters (notebook, tags,
 * attachment kinds, to-dos, dates, location) and swaps one fragment container between a search
 * home list, a refine-filters screen and a results list. Keystrokes go through mTextWatcher into a
 * PublishSubject, which is debounced by USER_TYPING_DELAY and then refreshes the refine screen's
 * count or feeds the home list. An explicit search turns the text and filters into one query with
 * createSearchQueryKey, wraps it with createSearchBundle and opens a results fragment. The filter
 * fields are shared with the fragments through getFilterData and setActivityData, and they survive
 * recreation through the instance-state Bundle.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.rx.Filters;
import com.evernote.android.rx.RxRebindComponent;
import com.evernote.android.rx.Transformers;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.search.ActionModeListeningEditText;
import com.evernote.ui.search.IconQueryItem;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.search.RefineSearchOperations;
import com.evernote.ui.search.SearchListFragment;
import com.evernote.ui.search.SearchQuery;
import com.evernote.ui.search.SearchQueryItem;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SearchLogSender;
import com.evernote.util.SearchUtil;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class SearchActivity extends EvernoteFragmentActivity implements FragmentManager.OnBackStackChangedListener, RefineSearchOperations,
        RxRebindComponent {

    public static final Logger LOGGER = Logger.getLogger("SearchActivity");

    /**
     * Debounce window, in milliseconds, applied to the search subject in initSearchObservables.
     * Text changes that arrive closer together than this collapse into one live update.
     */
    public static final long USER_TYPING_DELAY = 500; //ms

    /**
     * Keys under which onSaveInstanceState stores the box text, the filter fields and the search
     * context. onCreate reads them back when savedInstanceState is non-null, so both methods must
     * use the same key for each value.
     */
    public static final String SI_SEARCH_STRING = "searchString";

    public static final String SI_TAGS = "tags";
    public static final String SI_ATTACHMENTS = "attachments";
    public static final String SI_TODO = "todo";
    public static final String SI_DATE = "date";
    public static final String SI_NOTEBOOK = "notebook";
    public static final String SI_LOCATION = "location";
    public static final String SI_SEARCH_CONTEXT = "searchContext";
    public static final String SI_SEARCH_CONTEXT_QUERY = "searchContextQuery";

    /**
     * Fragment tags used with the fragment container. getRefineSearchFragment, handleSyncEvent and
     * onCreateDialog find fragments by these tags, so a fragment added under any other tag is not
     * seen by them.
     */
    public static final String RESULTS_HOME_LIST_FRAGMENT = "SearchResultsListFragment";

    public static final String SEARCH_HOME_FRAGMENT = "SearchHomeFragment";
    public static final String ADVANCED_SEARCH_FRAGMENT = "AdvancedSearchFragment";
    /**
     * Looked up in onCreate when restoring, to get mNoteListFragment back from the fragment
     * manager.
     */
    public static final String NOTE_LIST_FRAGMENT = "NoteListFragment";

    /**
     * Tag passed to onRebindObservable. When it matches, the search subscription is rebuilt
     * through initSearchObservables.
     */
    public static final String REBIND_TAG_SEARCH = "REBIND_TAG_SEARCH";

    /**
     * Guard for text changes made from code. setSearchString and parseQueryFromSearchString set it
     * false right before setText. mTextWatcher.onTextChanged then consumes that one event by
     * setting it back to true and returning, so filling the box from code neither starts a live
     * search nor resets to the default state.
     */
    public boolean mIsUserTyping = true;

    public View mBtnClearSearch;
    public View mToolbarHolder;

    /**
     * Search box inside the inflated action-bar view. setListeners, callSearchOnCurrentFragment
     * and onBackStackChanged use it without a null check, while getSearchString and
     * setSearchString check for null first.
     */
    public ActionModeListeningEditText mHdrEditBoxSearch;

    /**
     * Fragment most recently placed in the container through setCurrentFragment. getMainFragment
     * returns it, onNewIntent checks it to decide whether to re-run the search, and
     * shouldToolbarCastShadow reads it.
     */
    public EvernoteFragment mCurrentFragment;

    public SearchListFragment mSearchListFragment;
    public RefineSearchFragment mRefineSearchFragment;
    public NoteListFragment mNoteListFragment;

    /**
     * Current filter selection; null means the filter is unset, and isFilterSet and
     * getFilterSummary also treat an empty list as unset. addQueryItem adds to these fields,
     * setActivityData replaces all of them together, and createSearchQueryKey reads them to build
     * the query.
     */
    public LocationParam mLocationQuery;
    public ArrayList<String> mTagsList;
    public ArrayList<String> mAttachmentsList;
    public ArrayList<String> mTodoList;
    public ArrayList<DateParam> mDateQueryList;
    public NotebookParam mNotebookQuery;

    /**
     * One of the Extra.SEARCH_CONTEXT_* values, taken from the launching intent or from saved
     * state. A notebook or tag context makes isContextSearch true and changes the FILTER_BY value
     * chosen in createSearchBundle.
     */
    public int mSearchContext;
    /**
     * Query tied to the search context. It is set from the intent or saved state, and each run of
     * the debounced subscriber outside the refine screen overwrites it with the user string.
     */
    public String mSearchContextQuery;
    /**
     * Full input saved by parseQueryFromSearchString when filter tokens were pulled out of it,
     * which leaves the box showing less than what was searched. getUserSearchString falls back to
     * it, and afterTextChanged clears it when the box is emptied.
     */
    public String mGrammarSearchString;
    public boolean mIsBusinessContextUsed;

    public View mSearchView;
    public View mCircleProgressBar;

    @Inject
    public SearchLogSender mSearchLogSender;

    /**
     * Subject fed true by the text watcher and false by callSearchOnCurrentFragment.
     * getSearchObservable creates it lazily, so the watcher and the subscription share one
     * instance.
     */
    public PublishSubject<Boolean> mSearchTextObservable;
    /**
     * Subscription made in initSearchObservables. A null or disposed value lets that method
     * subscribe again.
     */
    public Disposable mSearchTextSubscription;
    /**
     * Set by the debounced subscriber to the literal 5, 3 or 2, depending on isContextSearch and
     * isBusinessContextUsed, and exposed through getSearchType.
     */
    public int mSearchType;
    /**
     * Read from the extra_from_mainactivity intent extra. When it is true, onCreate does not force
     * focus or the soft keyboard, and recreate does nothing.
     */
    public boolean isFromMainActivity = false;

    /**
     * Intent extra keys and search-context values shared by the launching code and this activity.
     */
    public static class Extra {
        public static final String SEARCH_CONTEXT = "SEARCH_CONTEXT";
        public static final String SEARCH_CONTEXT_QUERY = "SEARCH_CONTEXT_QUERY";
        //extra NOTEBOOK guid
        public static final String EXTRA_NB_GUID = "NB_GUID";

        public static final String EXTRA_LINKED_NB = "LINKED_NB";

        /**
         * when {@link #SEARCH_CONTEXT} == -1
         * then there is no use having search query related items, as we don't know the context
         */
        public static final int SEARCH_CONTEXT_NONE = -1;
        /**
         * Context values compared by NotebookParam.getInstance, getSearchTagName, isContextSearch
         * and createSearchBundle.
         */
        public static final int SEARCH_CONTEXT_NOTEBOOKS = 1;
        public static final int SEARCH_CONTEXT_TAGS = 2;

    }

    /**
     * Location filter made of a coordinate pair and a precision label. createSearchQueryKey
     * matches the label against the adv_srch_location array to pick a radius, and
     * getDetailedFilterString reads the digits inside it.
     */
    public static class LocationParam implements Parcelable {

        public final double latitude;
        public final double longitude;
        public final String precision;

        public LocationParam(double latitude, double longitude, String precision) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.precision = precision;
        }

        /**
         * this is to fetch complete data - ie Location name and distance filter
         */
        public String getDetailedFilterString(Context context) {
            String locationName = getFilterString(context);
            // The delimiter makes the Scanner skip every run of non-digits, so the first integer
            // inside precision becomes the distance; "within 10 units" gives 10. A precision with
            // no digits makes nextInt throw, as Scanner does when no token is left.
            Scanner s = new Scanner(precision).useDelimiter("[^0-9]+");
            int distance = s.nextInt();
            Resources res = context.getResources();
            return res.getString(R.string.location_parameter, distance, locationName);
        }

        /**
         * Short form used for the summary chip: the place name that Utils.getLocationName derives
         * from the coordinates.
         */
        public String getFilterString(Context context) {
            return Utils.getLocationName(context, latitude, longitude);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the order in which CREATOR reads the constructor arguments:
         * latitude, longitude, precision. Java evaluates arguments left to right, so the three
         * reads line up with the writes.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeDouble(latitude);
            out.writeDouble(longitude);
            out.writeString(precision);
        }

        public static final Parcelable.Creator<LocationParam> CREATOR = new Parcelable.Creator<LocationParam>() {
            @Override
            public LocationParam createFromParcel(Parcel in) {
                return new LocationParam(in.readDouble(), in.readDouble(), in.readString());
            }

            @Override
            public LocationParam[] newArray(int size) {
                return new LocationParam[size];
            }
        };
    }


    /**
     * Notebook filter. isLinked and isBusiness decide whether getLinkedNotebookGuid exposes
     * notebookGuid, and whether createSearchBundle puts the guid under LINKED_NB.
     */
    public static class NotebookParam implements Parcelable {
        public final String notebookGuid;
        public final String notebookName;
        public final boolean isLinked;
        public final boolean isBusiness;

        /**
         * Two-argument form, which is neither linked nor business.
         */
        @SuppressWarnings("unused")
        public NotebookParam(String guid, String name) {
            this(guid, name, false, false);
        }

        public NotebookParam(String guid, String name, boolean isLinked, boolean isBusiness) {
            notebookGuid = guid;
            notebookName = name;
            this.isLinked = isLinked;
            this.isBusiness = isBusiness;
        }

        /**
         * returns an instance of this class with details from intent, or null.
         */
        public static NotebookParam getInstance(Intent intent, boolean isBusinessContextUsed) {
            // Only a notebook search context yields an instance, and any other intent gives null.
            // The name comes from SEARCH_CONTEXT_QUERY. A non-empty LINKED_NB extra marks the
            // notebook as linked and supplies the guid; otherwise NB_GUID does. The business flag
            // comes from the caller, not from the intent.
            if (intent != null && intent.getIntExtra(Extra.SEARCH_CONTEXT, Extra.SEARCH_CONTEXT_NONE) == Extra.SEARCH_CONTEXT_NOTEBOOKS) {

                String queryExtra = intent.getStringExtra(Extra.SEARCH_CONTEXT_QUERY);
                String linkedNbGuid = intent.getStringExtra(Extra.EXTRA_LINKED_NB);
                //this is from linked notes
                boolean isLinked = !TextUtils.isEmpty(linkedNbGuid);

                String guid = isLinked ? linkedNbGuid : intent.getStringExtra(Extra.EXTRA_NB_GUID);
                return new NotebookParam(guid, queryExtra, isLinked, isBusinessContextUsed);
            }
            return null;
        }

        /**
         * Builds the notebook clause of the query. A notebook named Work gives notebook:"Work"
         * followed by a space, which separates it from the next clause.
         */
        public String getFilterString() {
            StringBuilder builder = new StringBuilder();
            builder.append("notebook");
            builder.append(":");
            builder.append("\"" + notebookName + "\"");
            builder.append(" ");
            return builder.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Returns the guid only for a linked or business notebook, and null for a plain personal
         * one. createNotesFilter passes this value to NotesFilter.setFilter.
         */
        public String getLinkedNotebookGuid() {
            return (isLinked || isBusiness) ? notebookGuid : null;
        }

        /**
         * Each flag is written as its own one-element boolean array. CREATOR reads them back in
         * the same order into one reused array, so swapping the order on either side would swap
         * isLinked and isBusiness.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(notebookGuid);
            out.writeString(notebookName);
            out.writeBooleanArray(new boolean[]{isLinked});
            out.writeBooleanArray(new boolean[]{isBusiness});
        }

        public static final Parcelable.Creator<NotebookParam> CREATOR = new Parcelable.Creator<NotebookParam>() {
            @Override
            public NotebookParam createFromParcel(Parcel in) {
                String noteBookGuid = in.readString();
                String noteBookName = in.readString();
                boolean[] arr = new boolean[1];
                in.readBooleanArray(arr);
                boolean isLinked = arr[0];
                in.readBooleanArray(arr);
                boolean isBusiness = arr[0];
                return new NotebookParam(noteBookGuid, noteBookName, isLinked, isBusiness);
            }

            @Override
            public NotebookParam[] newArray(int size) {
                return new NotebookParam[size];
            }
        };
    }

    /**
     * Date filter held as a title/value pair, both cut from a label split on a colon in
     * addQueryItem. In createSearchQueryKey the title selects a query prefix, and the value
     * selects either a fixed range or a custom dash-separated date.
     */
    public static class DateParam implements Parcelable {
        public final String title;
        public final String value;

        public DateParam(String title, String value) {
            this.title = title;
            this.value = value;
        }

        /**
         * Joins title and value with a colon again for the single-item summary chip.
         */
        public String getFilterString() {
            return title + ":" + value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(title);
            out.writeString(value);
        }

        public static final Parcelable.Creator<DateParam> CREATOR = new Parcelable.Creator<DateParam>() {
            @Override
            public DateParam createFromParcel(Parcel in) {
                return new DateParam(in.readString(), in.readString());
            }

            @Override
            public DateParam[] newArray(int size) {
                return new DateParam[size];
            }
        };
    }


    /**
     * Watches the search box. afterTextChanged toggles the clear button and drops the grammar
     * string when the box empties, and onTextChanged drives live search.
     */
    public TextWatcher mTextWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            LOGGER.debug("afterTextChanged called!!");
            // Clearing the box also clears mGrammarSearchString, so getUserSearchString stops
            // returning a parsed query that no longer applies.
            if (s.length() > 0) {
                mBtnClearSearch.setVisibility(View.VISIBLE);
            } else {
                mGrammarSearchString = null;
                mBtnClearSearch.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A false flag means the change came from code, so the event is consumed and the flag
            // re-armed for the next real keystroke.
            if (!mIsUserTyping) {
                mIsUserTyping = true;
                return;
            }

            // An empty box outside the refine screen resets the filters and the home list at once.
            // Any other change is pushed to the subject, and the debounced subscriber handles it
            // after USER_TYPING_DELAY.
            final RefineSearchFragment fragment = getRefineSearchFragment();
            if (TextUtils.isEmpty(s) && fragment == null) {
                showDefaultState();
            } else {
                mSearchTextObservable.onNext(true);
            }
        }
    };

    /**
     * Adds the item's localized label to the list, creating the list when it is null and skipping
     * a label that is already present (exact, case-sensitive match). The list is returned so
     * callers can store a newly created list back in their field.
     */
    public final ArrayList<String> addItemToList(ArrayList<String> list, IconQueryItem item) {
        if (list == null) {
            list = new ArrayList<String>();
        }
        if (!(list.contains(item.getLabel(SearchActivity.this)))) {
            list.add(item.getLabel(SearchActivity.this));
        }
        return list;
    }

    /**
     * Merges one parsed query item into the filter fields. Only query type 2 is handled, and other
     * types change nothing. The item's icon then picks the target: dates are parsed from the
     * label, notebooks are resolved to a guid, tags, attachments and to-dos are appended without
     * duplicates, and the location is replaced.
     */
    public void addQueryItem(final SearchQueryItem queryItem, final String notebookGuid, final boolean isBusinessNB) {
        switch (queryItem.getQueryType()) {
            case 2:
                IconQueryItem item = (IconQueryItem) queryItem.getQuery();
                switch (item.getImage()) {
                    case DATE:
                        try {
                            // The label must have the form title : value. A label without a colon
                            // makes date[1] throw; the catch logs it and the item is dropped.
                            // containsDateParam compares without case, so duplicates are not
                            // added.
                            final String[] date = (item.getLabel(SearchActivity.this)).split(":");
                            final String title = date[0].trim();
                            String value = date[1].trim();
                            if (mDateQueryList == null) {
                                mDateQueryList = new ArrayList<DateParam>();
                            }
                            final DateParam param = new DateParam(title, value);
                            if (!containsDateParam(mDateQueryList, param)) {
                                mDateQueryList.add(param);
                            }
                        } catch (Exception ex) {
                            LOGGER.error("Error while parsing Date Query", ex);
                        }
                        break;
                    case NOTEBOOK:
                        final String nbName = item.getLabel(SearchActivity.this);
                        if (!TextUtils.isEmpty(nbName)) {
                            // If the same name is already selected, the existing param is kept so
                            // a guid found earlier is not replaced.
                            if (mNotebookQuery != null && nbName.equals(mNotebookQuery.notebookName)) {
                                //guid updated already. do nothing.
                                break;
                            }
                            String guidToUse = null;
                            // A guid from the caller is used directly, and the notebook then
                            // counts as linked. Without one, the guid is looked up by name on the
                            // io scheduler and delivered on the main thread; the empty error
                            // consumer swallows any failure.
                            if (!TextUtils.isEmpty(notebookGuid)) {
                                guidToUse = notebookGuid;
                            } else {
                                //look up the notebook guid by its name
                                Single.fromCallable(
                                        new Callable<String>() {
                                            @Override
                                            public String call() throws Exception {
                                                return getAccount().notebooks().getGuidFromName(nbName, isBusinessNB);
                                            }
                                        }
                                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                        new Consumer<String>() {
                                            @Override
                                            public void accept(String s) throws Exception {
                                                // Only a non-empty result replaces the field and
                                                // refreshes an attached search list fragment. An
                                                // empty result leaves the name-only param set below
                                                // in place.
                                                if (!TextUtils.isEmpty(s)) {
                                                    mNotebookQuery = new NotebookParam(s, nbName, false, isBusinessNB);
                                                    if (mSearchListFragment != null && mSearchListFragment.isAttachedToActivity()) {
                                                        mSearchListFragment.updateFragmentState();
                                                    }
                                                }
                                            }
                                        }, Functions.emptyConsumer()
                                );
                            }
                            // Set at once so the filter exists before any lookup finishes. With no
                            // guid from the caller it holds a null guid with isLinked false until
                            // the lookup callback replaces it.
                            mNotebookQuery = new NotebookParam(guidToUse, nbName, notebookGuid != null, isBusinessNB);
                        }
                        break;
                    case TAG:
                        // The returned list is stored back because addItemToList may have created
                        // it.
                        mTagsList = addItemToList(mTagsList, item);
                        break;
                    case ATTACHMENT:
                        mAttachmentsList = addItemToList(mAttachmentsList, item);
                        break;
                    case TODO:
                        mTodoList = addItemToList(mTodoList, item);
                        break;
                    case LOCATION:
                        // A location item replaces any earlier location, since only one is kept.
                        mLocationQuery = item.getLocationParam(this);
                        break;
                }
                break;
        }
    }

    /**
     * Runs an explicit search. When the refine screen is visible, its selections are first pushed
     * into this activity so that search() sees them. Afterwards the keyboard is hidden and false
     * is emitted on the subject; inside the debounce window, that value replaces a keystroke event
     * still waiting.
     */
    public void callSearchOnCurrentFragment() {
        final Fragment advancedSearchFragment = mRefineSearchFragment;
        if (advancedSearchFragment != null && advancedSearchFragment.isVisible()) {
            mRefineSearchFragment.setSearchActivityData();
        }
        search();
        KeyboardUtil.hideKeyboardWithToken(this, mHdrEditBoxSearch.getApplicationWindowToken(), 0);
        mSearchTextObservable.onNext(false);
    }

    // true only if a single entry matches both the title and the value
    public final boolean containsDateParam(@NonNull List<DateParam> list, @NonNull DateParam param) {
        // Both comparisons ignore case, and an entry whose title or value is null never matches.
        for (DateParam p : list) {
            boolean listHasTitle = p.title != null && p.title.equalsIgnoreCase(param.title);
            boolean listHasValue = p.value != null && p.value.equalsIgnoreCase(param.value);
            if (listHasTitle && listHasValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a NotesFilter for the current account. A linked or business notebook filter
     * contributes its guid, and every other case passes null.
     */
    public NotesFilter createNotesFilter(int filterBy, String searchQuery) {
        NotesFilter filter = new NotesFilter(this.getAccount());
        String linkedGuid = mNotebookQuery == null ? null : mNotebookQuery.getLinkedNotebookGuid();
        filter.setFilter(filterBy, searchQuery, linkedGuid);
        return filter;
    }

    @NonNull
    public Bundle createSearchBundle(int filterType, @Nullable NotebookParam nbParam, boolean isBusinessContext, boolean addNotebook) {
        Bundle bundle = new Bundle();

        // addNotebook lets search() leave out the notebook clause for a linked notebook, whose
        // guid travels as LINKED_NB instead.
        String searchQuery = createSearchQueryKey(addNotebook, true);

        if (!TextUtils.isEmpty(searchQuery)) {
            int filter_by_all_excl_trash = 3;
            if (filterType == Extra.SEARCH_CONTEXT_NOTEBOOKS) {
                filter_by_all_excl_trash = 2;
            } else if (filterType == Extra.SEARCH_CONTEXT_TAGS) {
                filter_by_all_excl_trash = 1;
            } else if (isBusinessContext) {
                filter_by_all_excl_trash = 9;
            }
            bundle.putInt("FILTER_BY", filter_by_all_excl_trash);
            bundle.putString("KEY", searchQuery);
        } else if (isBusinessContext) {
            bundle.putInt("FILTER_BY", NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES);
        } else {
            //for personal all notes
            bundle.putInt("FILTER_BY", NotesFilter.FILTER_BY_ALL_PERSONAL_NOTES);
        }

        bundle.putBoolean("IS_BUSINESS_NB", isBusinessContext);
        if (nbParam != null && (nbParam.isLinked || isBusinessContext)) {
            bundle.putString("LINKED_NB", nbParam.notebookGuid);
        }
        return bundle;
    }


    /**
     * Overload that builds the key from this activity's own filter fields.
     */
    @NonNull
    public String createSearchQueryKey(boolean addNotebook, boolean addStringQuery) {
        return createSearchQueryKey(addNotebook, addStringQuery,
                mNotebookQuery, mTagsList, mAttachmentsList, mTodoList, mDateQueryList, mLocationQuery);
    }

    /**
     * Builds the search query from the search box text and the given filters.
     */
    @NonNull
    public String createSearchQueryKey(boolean addNotebook, boolean addStringQuery,
                                       @Nullable NotebookParam notebookQuery,
                                       @Nullable ArrayList<String> tagsList,
                                       @Nullable ArrayList<String> attachmentsList,
                                       @Nullable ArrayList<String> todoList,
                                       @Nullable ArrayList<DateParam> dateQueryList,
                                       @Nullable LocationParam locationQuery) {

        // Clauses are appended in a fixed order (notebook, box text, tags, attachments, to-dos,
        // dates, location), each followed by a space, and the result is trimmed. With nothing to
        // add it returns the empty string, which createSearchBundle and search() treat as no
        // query. For example, with addStringQuery false, notebook Work and tags x and y, the
        // result is notebook:"Work" tag:"x" tag:"y".
        final Resources resources = getResources();

        StringBuilder searchQuery = new StringBuilder();

        if (addNotebook && notebookQuery != null) {
            searchQuery.append(notebookQuery.getFilterString());
        }

        if (addStringQuery) {
            // The box text goes through SearchUtil.tokenizedString before it is appended, and it
            // is skipped when that result is empty.
            String sQuery = SearchUtil.tokenizedString(getSearchString());
            if (!TextUtils.isEmpty(sQuery)) {
                searchQuery.append(sQuery);
                searchQuery.append(" ");
            }
        }

        if (tagsList != null) {
            for (String tag : tagsList) {
                searchQuery.append("tag");
                searchQuery.append(":");
                searchQuery.append("\"");
                searchQuery.append(tag);
                searchQuery.append("\"");
                searchQuery.append(" ");
            }
        }

        // Attachment and to-do labels are mapped to query terms by position: the label's index in
        // the display array picks the entry at the same index in the query array. The paired
        // resource arrays must therefore keep the same order and length. Labels that are not found
        // are skipped without error.
        if (attachmentsList != null) {
            final String[] values = resources.getStringArray(R.array.attachments_values);
            List<String> keyList = Arrays.asList(resources.getStringArray(R.array.attachments));
            for (String attachment : attachmentsList) {
                int index = keyList.indexOf(attachment);
                if (index != -1) {
                    searchQuery.append(values[index]);
                    searchQuery.append(" ");
                }
            }
        }

        if (todoList != null) {
            List<String> keyList = Arrays.asList(resources.getStringArray(R.array.adv_srch_todo));
            String[] values = resources.getStringArray(R.array.adv_srch_todo_query);
            for (String todo : todoList) {
                int index = keyList.indexOf(todo);
                if (index != -1) {
                    searchQuery.append(values[index]);
                    searchQuery.append(" ");
                }
            }
        }

        if (dateQueryList != null) {
            List<String> keyList = Arrays.asList(resources.getStringArray(R.array.adv_srch_dates));
            String[] values = resources.getStringArray(R.array.adv_srch_dates_query);

            List<String> installKeyList = Arrays.asList(resources.getStringArray(R.array.adv_srch_date_options));
            String[] installValues = resources.getStringArray(R.array.adv_srch_date_options_query);

            // Each date adds the query prefix found at its title's index. It then adds either the
            // fixed-range term at its value's index or, for a custom value, the dash-separated
            // parts reordered last, first, middle, so x-y-z gives zxy. A title not in the list, or
            // a custom value with fewer than three parts, adds nothing, and an exception skips
            // only that one date.
            for (DateParam param : dateQueryList) {
                StringBuilder dateFilter = new StringBuilder();
                try {
                    boolean shouldAddDate = false;
                    int index = keyList.indexOf(param.title);
                    if (index != -1) {
                        dateFilter.append(values[index]);

                        int fixedDateIndex = installKeyList.indexOf(param.value);
                        if (fixedDateIndex != -1) {
                            dateFilter.append(installValues[fixedDateIndex]);
                            shouldAddDate = true;
                        } else {
                            //custom date selected
                            String[] selectedDate = param.value.split("-");
                            if (selectedDate.length > 2) {
                                dateFilter.append(selectedDate[2]).append(selectedDate[0]).append(selectedDate[1]).append(" ");
                                shouldAddDate = true;
                            }
                        }
                    }
                    if (shouldAddDate) {
                        searchQuery.append(dateFilter.toString());
                        searchQuery.append(" ");
                    }
                } catch (Exception ex) {
                    LOGGER.error("Exception while parsing DateParameter", ex);
                }
            }
        }

        if (locationQuery != null) {
            List<String> locList = Arrays.asList(resources.getStringArray(R.array.adv_srch_location));
            int[] radVal = resources.getIntArray(R.array.adv_srch_radius);

            // set the radius based on the precision string value
            int distanceParam = locList.indexOf(locationQuery.precision);
            // The precision label's index picks the radius from adv_srch_radius. The bounds check
            // covers a label missing from the list (index -1) and a radius array shorter than the
            // label array. A blank result from Utils.getLocationBasedQuery is skipped.
            if (distanceParam >= 0 && distanceParam < radVal.length) {
                int dist = radVal[distanceParam];
                String queryString = Utils.getLocationBasedQuery(locationQuery.latitude, locationQuery.longitude, dist);
                if (!TextUtils.isEmpty(queryString)) {
                    searchQuery.append(queryString);
                    searchQuery.append(" ");
                }
            }
        }
        LOGGER.info("\nAfter Location");

        return searchQuery.toString().trim();
    }

    /**
     * No single fragment is created here; onCreate and the show methods place fragments in the
     * container themselves.
     */
    @Override
    public EvernoteFragment createFragment() {
        return null;
    }

    @Override
    public String getGAName() {
        return "/search";
    }

    /**
     * Gives the refine screen the live filter object for one menu entry. The returned list or
     * param is this activity's own field, so changes the caller makes to a list show up in later
     * queries.
     */
    @Override
    public Object getFilterData(RefineSearchFragment.MenuItems item) {
        switch (item) {
            case SEARCH_PLACES:
                return mLocationQuery;
            case SEARCH_TAGS:
                return mTagsList;
            case SEARCH_ATTACHMENTS:
                return mAttachmentsList;
            case SEARCH_DATES:
                return mDateQueryList;
            case SEARCH_NOTEBOOKS:
                return mNotebookQuery;
            case SEARCH_TODO:
                return mTodoList;
            default:
                return null;
        }
    }

    /**
     * Produces the one chip that summarizes the filters, checking categories in the order
     * notebook, tags, attachments, to-dos, dates, location. While at most one value has been seen,
     * it keeps a chip for that value. The first category that brings the total past one switches
     * to a count chip, and getSummaryItem adds the sizes of all later categories. Returns null
     * when no filter is set.
     */
    public SearchQueryItem getFilterSummary() {
        int filterCount = 0;
        SearchQueryItem queryItem = null;
        boolean showCount = false;
        if (mNotebookQuery != null) {
            filterCount++;
            queryItem = new SearchQueryItem(IconQueryItem.Icon.NOTEBOOK, mNotebookQuery.notebookName);
        }

        if (mTagsList != null && !mTagsList.isEmpty()) {
            // Count mode starts when this category alone holds several values, or when it adds one
            // value to an earlier one. Example: a notebook, one tag, two attachments and a
            // location. filterCount is 1 and then 2 here, and getSummaryItem(2,
            // SEARCH_ATTACHMENTS) adds 2 + 0 + 0 + 1, so the chip shows 5.
            if (mTagsList.size() > 1 || mTagsList.size() == 1 && filterCount >= 1) {
                showCount = true;
                filterCount += mTagsList.size();
            } else {
                queryItem = new SearchQueryItem(IconQueryItem.Icon.TAG, mTagsList.get(0));
                filterCount++;
            }
        }

        if (showCount) {
            return getSummaryItem(filterCount, RefineSearchFragment.MenuItems.SEARCH_ATTACHMENTS);
        }

        if (mAttachmentsList != null && !mAttachmentsList.isEmpty()) {
            if (mAttachmentsList.size() > 1 || mAttachmentsList.size() == 1 && filterCount >= 1) {
                showCount = true;
                filterCount += mAttachmentsList.size();
            } else {
                queryItem = new SearchQueryItem(IconQueryItem.Icon.ATTACHMENT, mAttachmentsList.get(0));
                filterCount++;
            }
        }

        if (showCount) {
            return getSummaryItem(filterCount, RefineSearchFragment.MenuItems.SEARCH_TODO);
        }

        if (mTodoList != null && !mTodoList.isEmpty()) {
            if (mTodoList.size() > 1 || mTodoList.size() == 1 && filterCount >= 1) {
                showCount = true;
                filterCount += mTodoList.size();
            } else {
                queryItem = new SearchQueryItem(IconQueryItem.Icon.TODO, mTodoList.get(0));
                filterCount++;
            }
        }

        if (showCount) {
            return getSummaryItem(filterCount, RefineSearchFragment.MenuItems.SEARCH_DATES);
        }

        if (mDateQueryList != null && !mDateQueryList.isEmpty()) {
            if (mDateQueryList.size() > 1 || mDateQueryList.size() == 1 && filterCount >= 1) {
                showCount = true;
                filterCount += mDateQueryList.size();
            } else {
                queryItem = new SearchQueryItem(IconQueryItem.Icon.DATE, mDateQueryList.get(0).getFilterString());
                filterCount++;
            }
        }

        if (showCount) {
            return getSummaryItem(filterCount, RefineSearchFragment.MenuItems.SEARCH_PLACES);
        }

        // Location comes last, so after an earlier value it only raises the count, and the final
        // getSummaryItem gets null and adds nothing more.
        if (mLocationQuery != null) {
            if (filterCount >= 1) {
                showCount = true;
            } else {
                queryItem = new SearchQueryItem(IconQueryItem.Icon.LOCATION, mLocationQuery.getFilterString(getApplicationContext()));
            }
            filterCount++;
        }

        if (showCount) {
            return getSummaryItem(filterCount, null);
        }
        return queryItem;
    }

    /**
     * @return main fragment which contains the content, i.e. search results, note contents
     */
    @Override
    public EvernoteFragment getMainFragment() {
        return mCurrentFragment;
    }

    /**
     * Finds the refine screen by tag rather than through mRefineSearchFragment, and returns it
     * only while it is added. The typing handlers take a non-null result to mean the refine screen
     * is in place.
     */
    @Nullable
    public final RefineSearchFragment getRefineSearchFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(ADVANCED_SEARCH_FRAGMENT);
        return f != null && f.isAdded() && f instanceof RefineSearchFragment
                ? (RefineSearchFragment) f : null;
    }

    /**
     * The cases have no break, so each case counts its own category plus every category listed
     * after it. SEARCH_ATTACHMENTS sums attachments, to-dos and dates, plus one for a set
     * location. SEARCH_NOTEBOOKS breaks at once and yields zero.
     */
    public final int getRemainingFilterCount(RefineSearchFragment.MenuItems item) {
        int filterCount = 0;
        switch (item) {
            case SEARCH_NOTEBOOKS:
                break;
            case SEARCH_TAGS:
                filterCount += mTagsList == null ? 0 : mTagsList.size();
            case SEARCH_ATTACHMENTS:
                filterCount += mAttachmentsList == null ? 0 : mAttachmentsList.size();
            case SEARCH_TODO:
                filterCount += mTodoList == null ? 0 : mTodoList.size();
            case SEARCH_DATES:
                filterCount += mDateQueryList == null ? 0 : mDateQueryList.size();
            case SEARCH_PLACES:
                filterCount += mLocationQuery == null ? 0 : 1;
        }
        return filterCount;
    }

    public int getSearchContext() {
        return mSearchContext;
    }

    public String getSearchContextQuery() {
        return mSearchContextQuery;
    }

    @Deprecated
    @Override
    public View getCustomView() {
        return mSearchView;
    }

    /**
     * setListeners calls initSearchObservables, and so this method, before it attaches
     * mTextWatcher. The watcher reads the field directly, so the subject exists before the first
     * keystroke.
     */
    public final Observable<Boolean> getSearchObservable() {
        if (mSearchTextObservable == null) {
            mSearchTextObservable = PublishSubject.create();
        }
        return mSearchTextObservable;
    }

    /**
     * gets the search string. For getting string typed by user
     */
    public String getSearchString() {
        // Returns the trimmed box text, or null when the box is missing or empty. A box holding
        // only spaces returns the empty string, not null, because the length check runs before the
        // trim.
        String searchText = null;
        try {
            if (mHdrEditBoxSearch != null) {
                Editable search = mHdrEditBoxSearch.getText();
                int len = mHdrEditBoxSearch.length();
                if (search != null && len > 0) {
                    searchText = search.toString().trim();
                }
            }
        } catch (Exception ex) {
            LOGGER.error("getSearchString - exception thrown: ", ex);
        }
        return searchText;
    }

    @Nullable
    public final String getSearchTagName(Intent intent) {
        // Returns the raw SEARCH_CONTEXT_QUERY extra only in tag context, and null otherwise or
        // for a null intent.
        String tagName = null;
        if (intent != null) {
            int searchContext = intent.getIntExtra(Extra.SEARCH_CONTEXT, Extra.SEARCH_CONTEXT_NONE);
            if (searchContext == Extra.SEARCH_CONTEXT_TAGS) {
                //may be a list delimited by ,
                tagName = intent.getStringExtra(Extra.SEARCH_CONTEXT_QUERY);
            }
        }
        return tagName;
    }

    public int getSearchType() {
        return mSearchType;
    }

    /**
     * Builds a chip from the num_filters_selected string. With an item, the categories from that
     * item onward are added to count; with null, count is used as it is.
     */
    public final SearchQueryItem getSummaryItem(int count, RefineSearchFragment.MenuItems item) {
        int currentItemCount = item != null ? count + getRemainingFilterCount(item) : count;
        String itemString = getResources().getString(R.string.num_filters_selected, Integer.toString(currentItemCount));
        return new SearchQueryItem(itemString);
    }

    @Nullable
    public final ArrayList<String> getTags(Intent intent) {
        // Splits the tag-context query on commas and trims each part, so " work , home " gives
        // [work, home]. Outside tag context it returns null, which is how resetFilters clears the
        // tags. An empty extra gives a list holding one empty string.
        ArrayList<String> tagsList = null;
        String tagString = getSearchTagName(intent);
        if (tagString != null) {
            tagsList = new ArrayList<>();
            String[] tags = tagString.split(",");
            for (String tag : tags) {
                tagsList.add(tag.trim());
            }
        }
        return tagsList;
    }

    /**
     * Prefers the box text. When the box is empty it falls back to the full input saved by
     * parseQueryFromSearchString, and it returns null when both are empty. handleSyncEvent
     * compares incoming results against this value.
     */
    public String getUserSearchString() {
        if (!TextUtils.isEmpty(getSearchString())) {
            return getSearchString();
        }
        if (!TextUtils.isEmpty(mGrammarSearchString)) {
            return mGrammarSearchString;
        }
        return null;
    }

    @Override
    public void handleFragmentAction(Fragment originFragment, Intent intent, int requestCode, Bundle extras) {
        // Routes fragment navigation requests by the short class name of the intent's component,
        // so intent must be non-null. A name containing AdvanceSearchActivity is served here: the
        // refine fragment is created, visible search fragments are hidden, and it replaces the
        // container content on the back stack so that Back returns. Every other intent, including
        // NoteViewActivity after its tracking event, goes to the superclass.
        LOGGER.debug("handleFragmentAction() fragment=" + originFragment + " intent=" + intent);
        ComponentName comp = intent.getComponent();
        LOGGER.debug("handleFragmentAction() component=" + comp);
        String className = null;
        if (comp != null) {
            className = comp.getShortClassName();
            LOGGER.debug("handleFragmentAction() shortClassName=" + className);
        }
        String tag = null;
        EvernoteFragment fragment = null;
        if (className != null && className.contains("AdvanceSearchActivity")) {
            GATracker.trackEvent("internal_android_show", getGAName(), "/advanced", 0L);
            GATracker.trackPageView("/advancedSearch");
            fragment = mRefineSearchFragment = RefineSearchFragment.newInstance();
            tag = ADVANCED_SEARCH_FRAGMENT;
        } else if (className != null && className.contains("NoteViewActivity")) {
            GATracker.trackEvent("internal_android_show", getClass().getSimpleName(), "/results", 0L);
        }

        if (fragment != null) {
            KeyboardUtil.hideKeyboardWithToken(this,
                    mHdrEditBoxSearch.getApplicationWindowToken(), 0);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mSearchListFragment != null && mSearchListFragment.isVisible()) {
                LOGGER.debug("Hiding fragment=" + mSearchListFragment);
                ft.hide(mSearchListFragment);
            }
            if (mRefineSearchFragment != null && mRefineSearchFragment.isVisible()) {
                LOGGER.debug("Hiding fragment=" + mRefineSearchFragment);
                ft.hide(mRefineSearchFragment);
            }
            setCurrentFragment(fragment);
            ft.replace(R.id.fragment_container, fragment, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            // Executing at once makes the new fragment findable by tag straight away, for example
            // by getRefineSearchFragment.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            super.handleFragmentAction(originFragment, intent, requestCode, extras);
        }
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // Offers a sync broadcast to visible fragments in a fixed order: the search list first,
        // then the note list, whose answer is final, then the results list. For the
        // search-result-received action, the broadcast's SEARCH_QUERY must match
        // getUserSearchString by SearchUtil.isSameSearch. A mismatch returns false; a match
        // returns true and notifies a visible results fragment.
        if (mSearchListFragment != null && mSearchListFragment.isVisible()
                && mSearchListFragment.handleSyncEvent(context, intent)) {
            return true;
        }
        if (mNoteListFragment != null && mNoteListFragment.isVisible()) {
            return mNoteListFragment.handleSyncEvent(context, intent);
        }
        // The cast expects a SearchResultsListFragment under RESULTS_HOME_LIST_FRAGMENT, the tag
        // that showSearchResults uses.
        final SearchResultsListFragment fragment = (SearchResultsListFragment) getSupportFragmentManager().findFragmentByTag(RESULTS_HOME_LIST_FRAGMENT);
        if ("com.obnevio.everconnection.action.SEARCH_RESULT_RECEIVED".equals(intent.getAction())) {
            String searchQuery = intent.getStringExtra("SEARCH_QUERY");
            String localQuery = getUserSearchString();
            if (!SearchUtil.isSameSearch(searchQuery, localQuery)) {
                return false;
            }
            if (fragment != null && fragment.isVisible()) {
                fragment.onSearchResultReceived(localQuery);
            }
            return true;
        }
        return (fragment != null && fragment.isVisible() &&
                fragment.handleSyncEvent(context, intent));
    }

    public final void initSearchObservables() {
        // Builds the live-search pipeline: it is bound to visibility through
        // Transformers.bindObservableWhileVisible, debounced by USER_TYPING_DELAY, filtered by
        // Filters.TRUE_FILTER and delivered on the main thread. The null-or-disposed check stops
        // repeated calls from setListeners and onRebindObservable from stacking subscribers.
        if (mSearchTextSubscription == null || mSearchTextSubscription.isDisposed()) {
            mSearchTextSubscription = getSearchObservable()
                    .compose(Transformers.bindObservableWhileVisible(this))
                    .subscribeOn(Schedulers.computation())
                    .debounce(USER_TYPING_DELAY, TimeUnit.MILLISECONDS)
                    .filter(Filters.TRUE_FILTER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean shouldGetResults) throws Exception {
                            // On the refine screen only the note count is refreshed. Otherwise the
                            // user string drives the home list, or an empty string resets to the
                            // default state, and in both cases mSearchContextQuery is overwritten
                            // with it, null included.
                            RefineSearchFragment fragment = getRefineSearchFragment();
                            if (fragment != null) {
                                fragment.refreshNoteCount();
                            } else {
                                String query = getUserSearchString();
                                mSearchContextQuery = query;
                                if (TextUtils.isEmpty(query)) {
                                    showDefaultState();
                                } else {
                                    // Context search is checked before business context, so tag
                                    // context in a business account still gives 5.
                                    mSearchType = isContextSearch() ? 5 :
                                            isBusinessContextUsed() ? 3
                                                    : 2;
                                    if (mSearchListFragment != null && mSearchListFragment.isAdded()) {
                                        mSearchListFragment.updateFragmentState();
                                        mSearchListFragment.onTextChanged(query);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    public boolean isBusinessContextUsed() {
        return mIsBusinessContextUsed;
    }

    /**
     * True for notebook or tag context; SEARCH_CONTEXT_NONE and any other value give false.
     */
    public final boolean isContextSearch() {
        int searchContext = mSearchContext;
        return searchContext == Extra.SEARCH_CONTEXT_NOTEBOOKS || searchContext == Extra.SEARCH_CONTEXT_TAGS;
    }

    /**
     * True when any filter holds a value, with empty lists counted as unset as in
     * getFilterSummary.
     */
    public boolean isFilterSet() {
        return mLocationQuery != null || mNotebookQuery != null ||
                !(mDateQueryList == null || mDateQueryList.isEmpty())
                || !(mTagsList == null || mTagsList.isEmpty())
                || !(mAttachmentsList == null || mAttachmentsList.isEmpty())
                || !(mTodoList == null || mTodoList.isEmpty());
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        // The refine screen handles the home icon itself when it is in place; otherwise the icon
        // acts as Back.
        final RefineSearchFragment fragment = getRefineSearchFragment();
        if (fragment != null) {
            fragment.onHomeIconClicked();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        LOGGER.debug("onBackStackChanged()");
        // When the search list is visible after a back-stack change, focus returns to the box and
        // the soft keyboard is requested 200 ms later. The visible fragment, the search list first
        // and otherwise the refine screen, is then given the current trimmed box text so that it
        // matches what the box shows.
        if (mSearchListFragment != null && mSearchListFragment.isVisible()) {
            // Focus failures are ignored, and the delayed keyboard request is still posted.
            try {
                Utils.setKeyboardFocus(mHdrEditBoxSearch);
            } catch (Exception ex) {
                //do nothing
            }

            mHdrEditBoxSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Configuration configuration = getResources().getConfiguration();

                    // hardKeyboardHidden differs from NO when no hardware keyboard is exposed (YES
                    // or UNDEFINED), and only then is the soft keyboard shown.
                    if (configuration.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
                        SystemService.inputMethodManager(SearchActivity.this).showSoftInput(mHdrEditBoxSearch, 1);
                    }
                }
            }, 200);
        }
        if (mSearchListFragment != null && mSearchListFragment.isVisible()) {
            GATracker.trackEvent("internal_android_show", getClass().getSimpleName(), "", 0L);
            mSearchListFragment.onTextChanged(mHdrEditBoxSearch.getText().toString().trim());
        } else if (mRefineSearchFragment != null && mRefineSearchFragment.isAttachedToActivity() && mRefineSearchFragment.isVisible()) {
            GATracker.trackEvent("internal_android_show", getClass().getSimpleName(), "/advanced", 0L);
            mRefineSearchFragment.onTextChanged(mHdrEditBoxSearch.getText().toString().trim());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Re-focuses the box after a configuration change such as rotation, logging the error
        // instead of failing if this throws.
        try {
            Utils.setKeyboardFocus(mHdrEditBoxSearch, 500);
        } catch (Exception ex) {
            LOGGER.debug("exception setting keyboard focus...", ex);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (mContextMenuFragment != null && mContextMenuFragment.onContextItemSelected(item)) {
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Startup order: read the flags and business context, and finish early for a logged-out
        // user on the search actions. Then restore or read the search context, build the
        // action-bar search view and its listeners, and choose the first content: results for a
        // view-search-result intent, a fresh search list, or restored state. setListeners runs
        // last.
        super.onCreate(savedInstanceState);
        PayWallDiscountManager.INSTANCE.pullDataActively();
        Intent intent = getIntent();
        if (intent.hasExtra("extra_from_mainactivity")) {
            isFromMainActivity = intent.getBooleanExtra("extra_from_mainactivity", false);
        }
        // Business context is read once here and reused for the hint, the notebook param,
        // resetFilters and later searches.
        mIsBusinessContextUsed = getAccount().isBusinessContext();
        //finish if a search intent arrives for a user who is no longer logged in
        if ("com.obnevio.everconnection.action.VIEW_SEARCH_RESULT".equals(intent.getAction())
                || "com.obnevio.everconnection.action.SEARCH".equals(intent.getAction())) {
            // Returning here skips all view setup, so none of the view fields is initialized in
            // that case.
            if (Global.accountManager().getAccount(getIntent()) == null || !getAccount().isValid()) {
                LOGGER.error("launched by user who is not logged in anymore");
                finish();
                return;
            }
        }

        // On recreation the context comes from saved state, and the filters are restored further
        // down. On a first launch, the notebook and tag filters come from the intent, but only
        // when a context was given.
        if (savedInstanceState != null) {
            mSearchContext = savedInstanceState.getInt(SI_SEARCH_CONTEXT);
            if (mSearchContext != Extra.SEARCH_CONTEXT_NONE) {
                mSearchContextQuery = savedInstanceState.getString(SI_SEARCH_CONTEXT_QUERY);
            }
        } else {
            mSearchContext = intent.getIntExtra(Extra.SEARCH_CONTEXT, Extra.SEARCH_CONTEXT_NONE);
            if (mSearchContext != Extra.SEARCH_CONTEXT_NONE) {
                mSearchContextQuery = intent.getStringExtra(Extra.SEARCH_CONTEXT_QUERY);
                mNotebookQuery = NotebookParam.getInstance(intent, mIsBusinessContextUsed);
                mTagsList = getTags(intent);
            }
        }

        mSearchView = getLayoutInflater().inflate(R.layout.search_ab_custom_view, null);
        mCircleProgressBar = findViewById(R.id.circle_progress);
        mHdrEditBoxSearch = (ActionModeListeningEditText) mSearchView.findViewById(R.id.search);
        String username = getAccount().info().getBusinessName();
        // The hint names the business only in business context with a known business name. A
        // notebook context with a non-empty name overrides it, reusing the search_business string
        // with the notebook name.
        boolean isBusinessAcct = mIsBusinessContextUsed && null != username;
        String hint = isBusinessAcct ? getString(R.string.search_business, username) : getString(R.string.search_personal);
        if (intent.getIntExtra(Extra.SEARCH_CONTEXT, Extra.SEARCH_CONTEXT_NONE) == Extra.SEARCH_CONTEXT_NOTEBOOKS) {
            String nbFromSNB = intent.getStringExtra(Extra.SEARCH_CONTEXT_QUERY);
            if (!TextUtils.isEmpty(nbFromSNB)) {
                hint = getString(R.string.search_business, nbFromSNB);
            }
        }

        mHdrEditBoxSearch.setHint(hint);

        mHdrEditBoxSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LOGGER.debug("Search focus has changed to " + hasFocus);
            }
        });

        // When launched from the main activity, the box is left unfocused and the keyboard is not
        // forced open.
        if (!isFromMainActivity) {
            mHdrEditBoxSearch.setFocusable(true);
            mHdrEditBoxSearch.setFocusableInTouchMode(true);
            mHdrEditBoxSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(mHdrEditBoxSearch, InputMethodManager.SHOW_IMPLICIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        mHdrEditBoxSearch.setActionModeListener(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // While the box shows an action mode, the toolbar placeholder is pushed down by
                // the system action bar height, except for floating action modes;
                // onDestroyActionMode removes the padding again.
                mToolbarHolder = findViewById(R.id.toolbar_placeholder);
                if (mToolbarHolder != null) {
                    if (!mode.getClass().getName().equals("com.android.internal.view.FloatingActionMode")) {
                        mToolbarHolder.setPadding(0, ActionBarUtil.getSystemActionBarHeightInPixels(SearchActivity.this), 0, 0);
                    }
                }
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                if (mToolbarHolder != null) {
                    mToolbarHolder.setPadding(0, 0, 0, 0);
                }
            }
        });
        mBtnClearSearch = mSearchView.findViewById(R.id.search_clear);
        mBtnClearSearch.setVisibility(View.GONE);
        mBtnClearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GATracker.trackEvent("homepage", "search", "cancel");
                // Clearing the box goes through the text watcher like a keystroke, so an empty box
                // outside the refine screen resets to the default state.
                mHdrEditBoxSearch.setText("");
            }
        });

        // A view-search-result intent goes straight to results, copying its query extras into the
        // bundle. FILTER_BY defaults to NotesFilter.FILTER_BY_QUERY and IS_BUSINESS_NB to false.
        if ("com.obnevio.everconnection.action.VIEW_SEARCH_RESULT".equals(intent.getAction())) {
            String query = intent.getStringExtra("KEY");
            Bundle bundle = new Bundle();
            bundle.putString("KEY", query);
            bundle.putString("NAME", intent.getStringExtra("NAME"));
            bundle.putInt("FILTER_BY", intent.getIntExtra("FILTER_BY", NotesFilter.FILTER_BY_QUERY));
            bundle.putBoolean("IS_BUSINESS_NB", intent.getBooleanExtra("IS_BUSINESS_NB", false));
            bundle.putString("LINKED_NB", intent.getStringExtra("LINKED_NB"));
            showSearchResults(bundle);
        } else if (savedInstanceState == null) {
            // First launch: a SearchManager.QUERY extra prefills the box, and the search list is
            // added under SEARCH_HOME_FRAGMENT. The transaction is executed before search(), so
            // the list is in place before results replace it, and search() runs only when the box
            // is non-empty.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query)) {
                setSearchString(query);
            }
            String userSearchString = getSearchString();
            mSearchListFragment = new SearchListFragment();
            setCurrentFragment(mSearchListFragment);
            ft.add(R.id.fragment_container, mSearchListFragment, SEARCH_HOME_FRAGMENT);
            boolean shouldSearch = !TextUtils.isEmpty(userSearchString);
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            if (shouldSearch) {
                search();
            }
        } else {
            // Restores the box and the filter fields from the keys written in onSaveInstanceState,
            // then gets the fragment references back from the fragment manager. A failed cast is
            // logged, and the references not yet assigned stay null.
            setSearchString(savedInstanceState.getString(SI_SEARCH_STRING));
            mTagsList = savedInstanceState.getStringArrayList(SI_TAGS);
            mAttachmentsList = savedInstanceState.getStringArrayList(SI_ATTACHMENTS);
            mTodoList = savedInstanceState.getStringArrayList(SI_TODO);
            mDateQueryList = savedInstanceState.getParcelableArrayList(SI_DATE);
            mNotebookQuery = savedInstanceState.getParcelable(SI_NOTEBOOK);
            mLocationQuery = savedInstanceState.getParcelable(SI_LOCATION);
            try {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.fragment_container);
                if (fragment instanceof SearchListFragment) {
                    mSearchListFragment = (SearchListFragment) fragment;
                }
                mRefineSearchFragment = (RefineSearchFragment) fm.findFragmentByTag(ADVANCED_SEARCH_FRAGMENT);
                mNoteListFragment = (NoteListFragment) fm.findFragmentByTag(NOTE_LIST_FRAGMENT);
            } catch (Exception ex) {
                LOGGER.debug("Exception (possibly valid) while trying to restore references to fragments", ex);
            }
        }
        // All three startup paths reach this call after their content is in place.
        setListeners();
    }


    @Override
    public int getLayoutId() {
        return R.layout.search_activity;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialog ids that belong to the results fragment, matched by the fragment itself or by the
        // literal 2100 through FragmentIDs, are built by that fragment; others go to the
        // superclass.
        SearchResultsListFragment fragment = (SearchResultsListFragment) getSupportFragmentManager().findFragmentByTag(RESULTS_HOME_LIST_FRAGMENT);
        if (fragment != null && fragment.isAdded() && (FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, fragment) || FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, 2100))) {
            return fragment.onCreateDialog(id);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onDestroy() {
        // Ends the search log session when the injected sender is present, and removes the
        // back-stack listener that setListeners added.
        super.onDestroy();
        if (mSearchLogSender != null) {
            mSearchLogSender.endSearchSession(null);
        }
        mSearchTextSubscription = null;
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new SearchManager query replaces the box text. The search runs again only when results
        // are showing; otherwise the text waits in the box.
        final String query = intent == null ? null : intent.getStringExtra(SearchManager.QUERY);
        if (!TextUtils.isEmpty(query)) {
            setSearchString(query);
            if (mCurrentFragment instanceof SearchResultsListFragment) {
                search();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the note list handles a menu item, setListeners runs again. It removes mTextWatcher
        // before adding it, so the watcher is not attached twice.
        if (mNoteListFragment != null && mNoteListFragment.onOptionsItemSelected(item)) {
            setListeners();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 451 the shortcut_title field is prefilled with the box text and the cursor is
        // put at its end; a null text leaves it empty with selection 0.
        switch (id) {
            case 451:
                EditText shortcutTitle = (EditText) dialog.findViewById(R.id.shortcut_title);
                if (shortcutTitle != null) {
                    String text = getSearchString();
                    shortcutTitle.setText(text);
                    shortcutTitle.setSelection(text == null ? 0 : text.length());
                }
                break;
        }
    }

    @Override
    public void onRebindObservable(@NonNull String tag) {
        // Only REBIND_TAG_SEARCH is handled, and a null tag throws.
        Objects.requireNonNull(tag);
        if (tag.equals(REBIND_TAG_SEARCH)) {
            initSearchObservables();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView(getGAName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every value that onCreate restores. The lists and parcelables may be null and
        // come back as null.
        super.onSaveInstanceState(outState);

        outState.putString(SI_SEARCH_STRING, getSearchString());
        outState.putInt(SI_SEARCH_CONTEXT, mSearchContext);
        outState.putString(SI_SEARCH_CONTEXT_QUERY, mSearchContextQuery);

        outState.putStringArrayList(SI_TAGS, mTagsList);
        outState.putStringArrayList(SI_ATTACHMENTS, mAttachmentsList);
        outState.putStringArrayList(SI_TODO, mTodoList);
        outState.putParcelableArrayList(SI_DATE, mDateQueryList);
        outState.putParcelable(SI_NOTEBOOK, mNotebookQuery);
        outState.putParcelable(SI_LOCATION, mLocationQuery);
    }

    public void onSearchSuggestionSelected(Bundle bundle) {
        // Applies a chosen suggestion. Its KEY is parsed into box text and filters on the handler,
        // and the same bundle opens the results.
        String key = bundle.getString("KEY");
        String linkedNbGuid = bundle.getString("LINKED_NB");
        boolean isBusiness = bundle.getBoolean("IS_BUSINESS_NB", false);
        parseSuggestionQuery(key, linkedNbGuid, isBusiness);
        showSearchResults(bundle);
    }

    public void parseQueryFromSearchString(String searchString, final boolean isBusinessNB) {
        // Splits a typed string into filter items and leftover text. The box update is posted to
        // mHandler, while the items are merged into the filter fields at once on the calling
        // thread. If the leftover text differs from the input, the input is kept in
        // mGrammarSearchString so that getUserSearchString still returns the full search.
        mGrammarSearchString = null;
        final SearchQuery query = SearchQuery.populateSearchQuery(getApplicationContext(), searchString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final String remainingText = query.getSearchBoxText(SearchActivity.this);
                if (!TextUtils.equals(remainingText, searchString)) {
                    mGrammarSearchString = searchString;
                }
                // Keeps the watcher from treating this setText as typing and starting a new live
                // search.
                mIsUserTyping = false;
                mHdrEditBoxSearch.setText(remainingText);
                if (remainingText != null) {
                    mHdrEditBoxSearch.setSelection(remainingText.length());
                }
            }
        });

        final Iterator<SearchQueryItem> itr = query.getQueryIterator();
        while (itr.hasNext()) {
            SearchQueryItem item = itr.next();
            addQueryItem(item, null, isBusinessNB);
        }
    }

    public final void parseSuggestionQuery(final String searchQuery, final String linkedNbGuid, final boolean isBusiness) {
        // The whole parse is posted to mHandler. setSearchString already keeps the watcher quiet
        // for the text it writes, and items are merged with the suggestion's linked guid and
        // business flag.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final SearchQuery query = SearchQuery.populateSearchQuery(getApplicationContext(), searchQuery);
                Iterator<SearchQueryItem> itr = query.getQueryIterator();
                setSearchString(query.getSearchBoxText(SearchActivity.this));
                while (itr.hasNext()) {
                    SearchQueryItem item = itr.next();
                    addQueryItem(item, linkedNbGuid, isBusiness);
                }
            }
        });
    }

    @Override
    public void recreate() {
        // Recreation is skipped when launched from the main activity.
        if (isFromMainActivity)
            return;
        super.recreate();
    }

    @Override
    public void refreshActivity() {
        if (mNoteListFragment != null) {
            mNoteListFragment.refresh();
        }
    }

    public void resetFilters() {
        // Restores the filters the launch intent implies, the notebook and tags of a notebook or
        // tag context, and clears the rest. The arguments follow setActivityData's order:
        // notebook, tags, attachments, to-dos, location, dates.
        Intent intent = getIntent();
        setActivityData(NotebookParam.getInstance(getIntent(), mIsBusinessContextUsed),
                getTags(intent),
                null, null, null, null);
    }

    public void search() {
        // Searches with the current text and filters. Whether the full query key is empty picks
        // the personal or all-notes tracking event. For a linked notebook the notebook clause is
        // left out of the key, because createSearchBundle sends its guid as LINKED_NB.
        boolean searchPersonalFilter = !TextUtils.isEmpty(createSearchQueryKey(true, true));

        if (searchPersonalFilter) {
            GATracker.trackEvent("search", "search_scope", "personal_notes", 0L);
        } else {
            GATracker.trackEvent("search", "search_scope", "all_notes", 0L);
        }
        boolean searchBusinessFilter = mNotebookQuery == null || !mNotebookQuery.isLinked;

        Bundle bundle = createSearchBundle(mSearchContext, mNotebookQuery, mIsBusinessContextUsed, searchBusinessFilter);

        showSearchResults(bundle);
    }


    @Override
    public void setActivityData(NotebookParam notebook, ArrayList<String> tagList,
                                ArrayList<String> attachmentsList, ArrayList<String> todoList,
                                LocationParam locationParam, ArrayList<DateParam> dateParams) {
        // Replaces all six filter fields at once, keeping the list references passed in; a null
        // argument clears that filter.
        mNotebookQuery = notebook;
        mTagsList = tagList;
        mAttachmentsList = attachmentsList;
        mTodoList = todoList;
        mLocationQuery = locationParam;
        mDateQueryList = dateParams;
    }

    public void setCurrentFragment(EvernoteFragment fragment) {
        mCurrentFragment = fragment;
    }

    public void setIsUserTyping(boolean isUserTyping) {
        mIsUserTyping = isUserTyping;
    }

    /**
     * Sets the listeners on the search box and the back stack.
     */
    public final void setListeners() {
        // initSearchObservables runs first, so mSearchTextObservable exists before mTextWatcher
        // can push to it. The watcher is removed before being added, so repeated calls leave one
        // copy attached. Enter or the IME search action runs callSearchOnCurrentFragment.
        initSearchObservables();
        mHdrEditBoxSearch.removeTextChangedListener(mTextWatcher);
        mHdrEditBoxSearch.addTextChangedListener(mTextWatcher);
        mHdrEditBoxSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    GATracker.trackEvent("homepage", "search", "confirm");
                    callSearchOnCurrentFragment();
                    return true;
                }
                return false;
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Set this to whatever the user typed.
     *
     * @param query The string we'll search for when the user hits enter/search.
     */
    public void setSearchString(String query) {
        // Writes text from code without starting a live search and puts the cursor at the end; a
        // null query or a missing box does nothing.
        if (mHdrEditBoxSearch != null && query != null) {
            mIsUserTyping = false;
            mHdrEditBoxSearch.setText(query);
            mHdrEditBoxSearch.setSelection(query.length());
        }
    }

    @Override
    public void setSyncIntentFilter(IntentFilter filter) {
        // Adds the search-result-received action so that handleSyncEvent receives those
        // broadcasts.
        filter.addAction("com.obnevio.everconnection.action.SEARCH_RESULT_RECEIVED");
        super.setSyncIntentFilter(filter);
    }

    @Deprecated
    @Override
    public boolean shouldToolbarCastShadow() {
        return mCurrentFragment == null || mCurrentFragment.shouldToolbarCastShadow();
    }

    public final void showDefaultState() {
        // Returns to the home state: the filters are reset to the intent's defaults, then the
        // existing search list is refreshed, or created if needed and placed in the container.
        resetFilters();
        if (mSearchListFragment != null && mSearchListFragment.isAdded()) {
            mSearchListFragment.updateFragmentState(true);
        } else {
            if (mSearchListFragment == null) {
                mSearchListFragment = new SearchListFragment();
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            setCurrentFragment(mSearchListFragment);
            ft.replace(R.id.fragment_container, mSearchListFragment, SEARCH_HOME_FRAGMENT);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            mSearchListFragment.updateFragmentState(true);
        }
    }


    public void showProgressBar(boolean shouldShowProgressBar) {
        // INVISIBLE rather than GONE keeps the spinner's space, so hiding it does not shift the
        // layout.
        mCircleProgressBar.setVisibility(shouldShowProgressBar ? View.VISIBLE : View.INVISIBLE);
    }

    public void showRefineSearchFragment(Bundle bundle, boolean fromSearchHomeFragment,
                                         String event) {
        // Opens the refine screen on the back stack. Values from bundle are copied into the
        // fragment arguments, and a missing int (read as -1) or an empty query is left out.
        // IS_LINKED and IS_FROM_SEARCH_LIST_FRAGMENT are always set. The SearchFragmentState input
        // keys are written under different names: FILTER_BY, IS_LINKED, SORT_CRITERIA.
        GATracker.trackEvent("internal_android_show", event, "/advanced", 0L);
        GATracker.trackPageView("/advancedSearch");

        RefineSearchFragment fragment = RefineSearchFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int searchType = bundle.getInt("SearchType", -1);
        boolean isLinked = bundle.getBoolean(SearchFragmentState.IS_LINKED);
        String searchQuery = bundle.getString("SEARCH_QUERY", null);
        int currentSortCriteria = bundle.getInt(SearchFragmentState.CURRENT_SORT_CRITERIA, -1);
        int filterBy = bundle.getInt(SearchFragmentState.FILTER_BY, -1);

        Bundle payload = new Bundle();
        if (searchType != -1) {
            payload.putInt("SearchType", searchType);
        }
        payload.putBoolean("IS_LINKED", isLinked);
        payload.putBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", fromSearchHomeFragment);

        if (!TextUtils.isEmpty(searchQuery)) {
            payload.putString("SEARCH_QUERY", searchQuery);
        }
        if (currentSortCriteria != -1) {
            payload.putInt("SORT_CRITERIA", currentSortCriteria);
        }
        if (filterBy != -1) {
            payload.putInt("FILTER_BY", filterBy);
        }
        fragment.setArguments(payload);

        setCurrentFragment(fragment);
        ft.replace(R.id.fragment_container, fragment, ADVANCED_SEARCH_FRAGMENT);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    public final void showSearchResults(Bundle bundle) {
        // Shows the spinner and replaces the container with a new results fragment that takes
        // bundle as its arguments. This transaction is not added to the back stack.
        showProgressBar(true);
        final SearchResultsListFragment searchResultsListFragment = SearchResultsListFragment.newInstance();
        searchResultsListFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        setCurrentFragment(searchResultsListFragment);
        ft.replace(R.id.fragment_container, searchResultsListFragment, RESULTS_HOME_LIST_FRAGMENT);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    public interface SearchDelegate {
        void onTextChanged(CharSequence s);
    }

    /**
     * Bundle keys read by showRefineSearchFragment.
     */
    public static class SearchFragmentState {
        public static final String FILTER_BY = "filter_by";
        public static final String IS_LINKED = "is_linked";
        public static final String CURRENT_SORT_CRITERIA = "current_sort_criteria";

    }
}
