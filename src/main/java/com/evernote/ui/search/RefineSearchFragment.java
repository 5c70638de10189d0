/*
 * Shows a refine-search screen: a list with one row per filter type (notebook, tags, dates, place,
 * attachments, to-do), each row showing its current selection, plus Clear and Apply buttons. The
 * filter values are pulled from the host activity through RefineSearchOperations in onCreate and
 * edited by opening a RefineSearchDialogFragment per row. They are written back by
 * updateSelectedItems, which redraws the rows and starts an UpdateEntityHelper task. That task
 * rebuilds the search query, counts matching notes on a background thread and writes the count
 * into the header row's TextView, which getView captures in mSearchCount. The host must be both a
 * SearchActivity and a RefineSearchOperations, and the place filter is gated behind the location
 * permission flow.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.search.dialogs.RefineSearchDialogFragment;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the host's SearchDelegate and listens for global layout passes so the padding delegate
 * can adjust the list after each one.
 */
public class RefineSearchFragment extends EvernoteFragment implements SearchActivity.SearchDelegate, ViewTreeObserver.OnGlobalLayoutListener {

  public static final String GA_NAME = "AdvSrchFrag";

  /**
   * Fragment-manager tags for the filter dialog; openRefineSearchDialog picks one per menu row.
   */
  public static final String DIALOG_NOTEBOOKS = "DIALOG_NOTEBOOKS";

  public static final String DIALOG_TAGS = "DIALOG_TAGS";

  public static final String DIALOG_ATTACHMENTS = "DIALOG_ATTACHMENTS";

  public static final String DIALOG_TODO = "DIALOG_TODO";

  public static final String DIALOG_DATES = "DIALOG_DATES";

  public static final String DIALOG_PLACES = "DIALOG_PLACES";

  /**
   * Row view types returned by getItemViewType; position 0 is also compared directly against
   * TOP_ITEM to find the header row.
   */
  public static final int TOP_ITEM = 0;

  public static final int BOTTOM_ITEM = 1;

  public static final int MIDDLE_ITEM = 2;

  public static final int SINGLE_ITEM = 3;

  public static final Logger LOGGER = Logger.getLogger(RefineSearchFragment.class);

  public ListView mListView;

  public RefineSearchAdapter mSearchAdapter;

  /**
   * Rows for the adapter, refilled in enum order by init each time the view is created.
   */
  public ArrayList<MenuItems> mMenuItems;

  public View mRootLayout;

  public View mBtnClear;

  public View mBtnApply;

  /**
   * Current filter selections; null, or an empty list, means no selection for that filter, and
   * each one becomes the matching row's subtitle.
   */
  public SearchActivity.NotebookParam mNotebookQuery;

  public ArrayList<String> mTagsList;

  public ArrayList<String> mAttachmentsList;

  public ArrayList<String> mTodoList;

  public ArrayList<SearchActivity.DateParam> mDateQueryList;

  public SearchActivity.LocationParam mLocationQuery;

  public SearchBasePaddingDelegate mSearchBasePaddingDelegate;

  public RefineSearchOperations mSearchActivityCommunicator;

  /**
   * The fragment's argument bundle, or an empty one when none was passed; openRefineSearchDialog
   * writes the dialog inputs into this same bundle and hands it to the dialog, so keys left by an
   * earlier dialog stay in it.
   */
  public Bundle mArguments;

  public SearchActivity mSearchActivity;

  /**
   * When true the count task skips the query and returns NO_UPDATE, so the header shows the refine
   * label instead of a number.
   */
  public boolean mIsFromSearchListFragment;

  public String mSearchQuery;

  /**
   * Search type read from the arguments; the count task replaces 0 or 7 when a query is present.
   */
  public int mFilterBy;

  /**
   * Header count label, captured by getView for position 0; stays null until the header row is
   * first bound.
   */
  public TextView mSearchCount;

  public Plurr mPlurr;

  /**
   * Set on each resume; passed to NotesHelper and to the search tracking call.
   */
  @NonNull
  public NotesHelper.Sort mCurrentSortCriteria;

  public static RefineSearchFragment newInstance() {
    return new RefineSearchFragment();
  }

  /**
   * Builds and returns a comma separated string from the date params passed in
   *
   * @param dateQueryList an ArrayList<SearchActivity.DateParam>
   * @return a formatted String
   */
  public String getCommaSeparatedDateQuery(ArrayList<SearchActivity.DateParam> dateQueryList) {
    // The builder is created lazily, so an empty list leaves it null and the method returns null,
    // which getView treats as no subtitle. Each filter string is followed by ", " and the last two
    // characters are cut off, so two params whose strings are "a" and "b" give "a, b".
    String resultString = null;
    StringBuilder result = null;

    if (dateQueryList != null) {
      for (SearchActivity.DateParam value : dateQueryList) {
        if (result == null) {
          result = new StringBuilder();
        }

        result.append(value.getFilterString());
        result.append(", ");
      }

      if (result != null) {
        resultString = result.substring(0, result.length() - 2);
      }
    }

    return resultString;
  }

  /**
   * Builds and returns a comma separated string from the strings passed in
   *
   * @param selectedItemsList an ArrayList<String>
   * @return a formatted String
   */
  public String getCommaSeparatedString(ArrayList<String> selectedItemsList) {
    // Same joining as the date version, with null and empty lists filtered up front; ["x","y","z"]
    // builds "x, y, z, " and the trailing separator is trimmed to "x, y, z".
    String resultString = null;
    StringBuilder result = null;

    if (selectedItemsList != null && selectedItemsList.size() != 0) {
      for (String value : selectedItemsList) {
        if (result == null) {
          result = new StringBuilder();
        }
        result.append(value);
        result.append(", ");
      }
    }

    if (result != null) {
      resultString = result.substring(0, result.length() - 2);
    }
    return resultString;
  }

  /**
   * Sets up the dummy padding footer, sets up the clickListeners for
   * the clear and apply buttons, initializes the adapter
   */
  public final View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mMenuItems = new ArrayList<>();
    // Requires the host to be a SearchActivity; any other host throws ClassCastException here.
    mSearchActivity = (SearchActivity) mActivity;
    // The menu holds one row per filter type, in enum order. The row at position 0
    // is drawn with the header layout that carries the result count.
    for (MenuItems menuItem : MenuItems.values()) {
      mMenuItems.add(menuItem);
    }

    mRootLayout = inflater.inflate(R.layout.advanced_search_layout, container, false);
    setToolbar((Toolbar) mRootLayout.findViewById(com.obnevio.album.R.id.toolbar));
    mListView = (ListView) mRootLayout.findViewById(R.id.adv_search_list);

    Bundle args = this.getArguments();

    if (args != null) {
      mIsFromSearchListFragment = args.getBoolean(Extra.IS_FROM_SEARCH_LIST_FRAGMENT, false);
    } else {
      // A missing bundle is reported but not fatal: an empty bundle is used instead, so later
      // reads and the dialog writes still work.
      LOGGER.error("A bundle should have been passed into AdvancedSearchFragment");
      SystemUtils.reportException(new Exception("A bundle should have been passed into AdvancedSearchFragment"));
      args = new Bundle();
    }
    mArguments = args;

    mSearchAdapter = new RefineSearchAdapter(mActivity);

    // The footer is added as non-selectable, before setAdapter; with a footer the ListView wraps
    // the adapter, so the click listener reads items through mListView.getAdapter() and gets no
    // MenuItems for the footer.
    View dummyFooter = inflater.inflate(R.layout.dummy_padding_list_footer, null);
    mListView.addFooterView(dummyFooter, null, false);
    mListView.setAdapter(mSearchAdapter);
    mListView.setOnItemClickListener(mOnItemClickListener);

    mBtnClear = mRootLayout.findViewById(R.id.btn_clear);
    mBtnApply = mRootLayout.findViewById(R.id.btn_apply_filter);

    mBtnClear.setOnClickListener(mBtnClickListener);
    mBtnApply.setOnClickListener(mBtnClickListener);

    mSearchActivity.refreshToolbar();
    // Needs the list, so it is created after it; onGlobalLayout, onResume and
    // onConfigurationChanged all forward to it and rely on init having run.
    mSearchBasePaddingDelegate = new SearchBasePaddingDelegate(mActivity, mListView);

    // Removed again in onDestroyView so the observer stops calling into this fragment after its
    // view is gone.
    mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

    return mRootLayout;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 8290: result of the permission explanation screen
    if (requestCode == 8290) {
      // Only a successful return with data reopens the place dialog; either explanation kind
      // retries, and openRefineSearchDialog checks the permission again before showing anything.
      if (data != null && resultCode == Activity.RESULT_OK) {
        PermissionExplanationActivity.Explanation explanation =
            (PermissionExplanationActivity.Explanation) data.getSerializableExtra("EXTRA_EXPLANATION");

        if (explanation == PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH
            || explanation == PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH_DENIED) {
          openRefineSearchDialog(MenuItems.SEARCH_PLACES);
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // onAttach runs before onCreate, which reads the filters through this reference at once; a
    // host that does not implement RefineSearchOperations makes this cast throw.
    mSearchActivityCommunicator = (RefineSearchOperations) activity;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mSearchBasePaddingDelegate.onConfigurationChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Resolved before super.onCreate; UpdateEntityHelper needs it later to format the result
    // count.
    mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
    super.onCreate(savedInstanceState);

    // Each filter is copied from the host by key; the casts assume the host returns the matching
    // type for each MenuItems value, and null means that filter is unset.
    mNotebookQuery = (SearchActivity.NotebookParam) mSearchActivityCommunicator.getFilterData(MenuItems.SEARCH_NOTEBOOKS);
    mTagsList = (ArrayList<String>) mSearchActivityCommunicator.getFilterData(MenuItems.SEARCH_TAGS);
    mAttachmentsList = (ArrayList<String>) mSearchActivityCommunicator.getFilterData(MenuItems.SEARCH_ATTACHMENTS);
    mTodoList = (ArrayList<String>) mSearchActivityCommunicator.getFilterData(MenuItems.SEARCH_TODO);
    mDateQueryList = (ArrayList<SearchActivity.DateParam>) mSearchActivityCommunicator.getFilterData(MenuItems.SEARCH_DATES);
    mLocationQuery = (SearchActivity.LocationParam) mSearchActivityCommunicator.getFilterData(MenuItems.SEARCH_PLACES);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return init(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Takes off the layout listener registered in init; the checks cover a view that was never
    // created.
    if (mRootLayout != null && mRootLayout.getViewTreeObserver() != null) {
      ViewUtil.removeOnGlobalLayoutListener(mRootLayout.getViewTreeObserver(), this);
    }
  }

  @Override
  public void onGlobalLayout() {
    mSearchBasePaddingDelegate.onGlobalLayout();
  }

  @Override
  public void onHomeIconClicked() {
    // Leaves the screen without applying; filters go back to the host only through the Clear and
    // Apply buttons.
    getFragmentManager().popBackStack();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // GRANTED reopens the place dialog; EXPLAIN and DENIED launch the explanation screen, whose
    // result comes back through onActivityResult.
    PermissionManager.GrantResult result = PermissionManager.instance().permissionGranted(Permission.LOCATION, permissions, grantResults);

    switch (result) {
      case GRANTED:
        openRefineSearchDialog(MenuItems.SEARCH_PLACES);
        break;
      case EXPLAIN:
        PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH);
        break;
      case DENIED:
        PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH_DENIED);
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    mSearchBasePaddingDelegate.onResume();

    if (mArguments != null) {
      // Sort and origin are reread on every resume; a missing sort id is passed as -1 with
      // BY_DATE_UPDATED_91 as the fallback.
      mCurrentSortCriteria = NotesHelper.Sort.restoreFromId(mArguments.getInt(Extra.SORT_CRITERIA, -1), NotesHelper.Sort.BY_DATE_UPDATED_91);
      mIsFromSearchListFragment = mArguments.getBoolean(Extra.IS_FROM_SEARCH_LIST_FRAGMENT, false);
      // Query and filter type feed the count task started next with false, which keeps this query
      // instead of rebuilding it from the filters, so the first count matches the query the screen
      // was opened with.
      mSearchQuery = mArguments.getString(Extra.SEARCH_QUERY);
      mFilterBy = mArguments.getInt(Extra.FILTER_BY);

      (new UpdateEntityHelper()).execute(false);
    }

    KeyboardUtil.hideKeyboardWithContentView(mActivity);
  }

  @Override
  public void onTextChanged(CharSequence text) {

  }

  @Override
  public int getDialogId() {
    return 0;
  }

  @Override
  public String getFragmentName() {
    return "RefineSearchFragment";
  }

  @Override
  public String getGAName() {
    return GA_NAME;
  }

  /**
   * Opens a DialogFragment that allows users to refine their search by the {@link MenuItems} that is passed in
   *
   * @param picked a MenuItems object
   */
  public void openRefineSearchDialog(MenuItems picked) {
    // filterType codes must match those in updateSelectedItems: tags 0, notebooks 1, places 2,
    // dates 3, to-do 4, attachments 6.
    int filterType;
    String dialogTag;

    switch (picked) {
      case SEARCH_ATTACHMENTS:
        filterType = 6;
        dialogTag = DIALOG_ATTACHMENTS;

        // Tags, attachments, to-do and place precision all use the key SELECTED_STRING_LIST, so
        // each case overwrites it; writing null clears a list left there by a previous dialog.
        if (mAttachmentsList != null) {
          mArguments.putStringArrayList("SELECTED_STRING_LIST", mAttachmentsList);
        } else {
          mArguments.putStringArrayList("SELECTED_STRING_LIST", null);
        }
        break;
      case SEARCH_NOTEBOOKS:
        filterType = 1;
        dialogTag = DIALOG_NOTEBOOKS;

        // Both keys are written even when unset, so a notebook from an earlier dialog does not
        // carry into this one.
        if (mNotebookQuery != null) {
          mArguments.putString("NOTEBOOK_GUID", mNotebookQuery.notebookGuid);
          mArguments.putString("NOTEBOOK_NAME", mNotebookQuery.notebookName);
        } else {
          mArguments.putString("NOTEBOOK_GUID", null);
          mArguments.putString("NOTEBOOK_NAME", null);
        }
        break;
      case SEARCH_TAGS:
        filterType = 0;
        dialogTag = DIALOG_TAGS;

        if (mTagsList != null) {
          mArguments.putStringArrayList("SELECTED_STRING_LIST", mTagsList);
        } else {
          mArguments.putStringArrayList("SELECTED_STRING_LIST", null);
        }
        break;
      case SEARCH_DATES:
        filterType = 3;
        dialogTag = DIALOG_DATES;

        // Dates are split into two index-aligned lists: a param at index 1 puts its title at index
        // 1 of DATE_SPINNER and its value at index 1 of DATE_VALUE.
        if (mDateQueryList != null) {
          ArrayList<String> spinnerSelectionArray = new ArrayList<>();
          ArrayList<String> editTextValueArray = new ArrayList<>();

          Iterator<SearchActivity.DateParam> iterator = mDateQueryList.iterator();
          while (iterator.hasNext()) {
            SearchActivity.DateParam dateObject = iterator.next();
            spinnerSelectionArray.add(dateObject.title);
            editTextValueArray.add(dateObject.value);
          }

          mArguments.putStringArrayList("DATE_SPINNER", spinnerSelectionArray);
          mArguments.putStringArrayList("DATE_VALUE", editTextValueArray);
        } else {
          mArguments.putStringArrayList("DATE_SPINNER", null);
          mArguments.putStringArrayList("DATE_VALUE", null);
        }
        break;
      case SEARCH_PLACES:
        // Without the location permission the request is started and no dialog opens;
        // onRequestPermissionsResult calls back into this case once it is granted.
        if (!PermissionManager.instance().hasPermission(Permission.LOCATION)) {
          PermissionManager.instance().askForPermissionAsync(Permission.LOCATION, mActivity);
          return;
        }

        filterType = 2;
        dialogTag = DIALOG_PLACES;

        if (mLocationQuery != null) {
          mArguments.putDouble("LOCATION_LAT", mLocationQuery.latitude);
          mArguments.putDouble("LOCATION_LON", mLocationQuery.longitude);
          mArguments.putString("SELECTED_STRING_LIST", mLocationQuery.precision);
        } else {
          mArguments.putDouble("LOCATION_LAT", 0.0);
          mArguments.putDouble("LOCATION_LON", 0.0);
          mArguments.putString("SELECTED_STRING_LIST", null);
        }
        break;
      case SEARCH_TODO:
        filterType = 4;
        dialogTag = DIALOG_TODO;

        if (mTodoList != null) {
          mArguments.putStringArrayList("SELECTED_STRING_LIST", mTodoList);
        } else {
          mArguments.putStringArrayList("SELECTED_STRING_LIST", null);
        }
        break;
      // MenuItems has six values and each has a case above, so this branch only logs and reports.
      default:
        LOGGER.error("Undefined filter type for search");
        SystemUtils.reportException(new IllegalArgumentException("Undefined filter type for search"));
        return;
    }

    // The dialog receives the shared argument bundle and is shown under the tag chosen above.
    RefineSearchDialogFragment.newInstance(filterType, mArguments).show(getFragmentManager(), dialogTag);
  }

  /**
   * Refreshes the number of notes showing based on the search parameters
   */
  public void refreshNoteCount() {
    (new UpdateEntityHelper()).execute(true);
  }

  /**
   * Sends the search params back to the SearchActivity to be updated
   */
  public void setSearchActivityData() {
    // Pushes all six current filters to the host in one call; both Clear and Apply use it.
    mSearchActivityCommunicator.setActivityData(mNotebookQuery, mTagsList, mAttachmentsList, mTodoList,
        mLocationQuery, mDateQueryList);
  }

  /**
   * Updates the search params based on the filter item type selected by the user
   *
   * @param typeOfSelected int
   * @param selectedItems  Object
   */
  public void updateSelectedItems(int typeOfSelected, Object selectedItems) {
    // Codes match those set in openRefineSearchDialog; an unknown code changes no filter but still
    // redraws the rows and restarts the count.
    switch (typeOfSelected) {
      case 6:
        mAttachmentsList = (ArrayList<String>) selectedItems;
        break;
      case 1:
        mNotebookQuery = (SearchActivity.NotebookParam) selectedItems;
        break;
      case 0:
        mTagsList = (ArrayList<String>) selectedItems;
        break;
      case 4:
        mTodoList = (ArrayList<String>) selectedItems;
        break;
      case 3:
        mDateQueryList = (ArrayList<SearchActivity.DateParam>) selectedItems;
        break;
      case 2:
        mLocationQuery = (SearchActivity.LocationParam) selectedItems;
        break;
    }

    // Rows are redrawn so the changed filter's subtitle updates, then the count task rebuilds the
    // query from the new filters.
    if (mSearchAdapter != null) {
      mSearchAdapter.notifyDataSetChanged();
    }

    (new UpdateEntityHelper()).execute(true);
  }

  /**
   * Counts notes matching the current filters off the main thread and writes the result to the
   * header; its Boolean argument says whether to rebuild mSearchQuery from the filters first.
   */
  public class UpdateEntityHelper extends AsyncTask<Boolean, Void, Integer> {

    /**
     * Sentinel count meaning no number is shown; the header then shows the refine label.
     */
    public final int NO_UPDATE = -1;

    @Override
    public Integer doInBackground(Boolean... isRefreshSearchQuery) {
      if (mIsFromSearchListFragment) {
        return NO_UPDATE;
      }

      int searchType = mFilterBy;

      // Only the first argument is read; when true the query is rebuilt from all six filters and
      // kept in mSearchQuery for later runs.
      if (isRefreshSearchQuery[0]) {
        mSearchQuery = mSearchActivity.createSearchQueryKey(true, true, mNotebookQuery, mTagsList,
            mAttachmentsList, mTodoList, mDateQueryList, mLocationQuery);
      }

      // Types 0 and 7 become 9 with business context or 3 without, once a query exists; e.g.
      // mFilterBy 7 with a non-empty query and no business context counts with type 3. An empty
      // query keeps the type as is.
      if (searchType == 0 || searchType == 7) {
        if (!TextUtils.isEmpty(mSearchQuery)) {
          if (mSearchActivity.isBusinessContextUsed()) {
            searchType = 9;
          } else {
            searchType = 3;
          }
        }
      }

      NotesFilter notesFilter = mSearchActivity.createNotesFilter(searchType, mSearchQuery);
      // Builds the note list for the account with the current sort just to read its size.
      NotesHelper helper = new NotesHelper(getAccount(), 0, mCurrentSortCriteria, notesFilter, true);
      helper.createListAndGroups();
      int count = helper.getCount();
      // Tracking skips the sentinel and records the original mFilterBy, not the adjusted
      // searchType.
      if (count != NO_UPDATE) {
        GATracker.trackSearchExecuted(mFilterBy, mCurrentSortCriteria, count);
      }

      return count;
    }

    @Override
    public void onPostExecute(Integer count) {
      // Runs on the main thread; if the header has not been bound yet there is nowhere to write,
      // and this count is dropped.
      if (mSearchCount == null) {
        return;
      }

      mSearchCount.setVisibility(View.VISIBLE);

      if (count == NO_UPDATE) {
        mSearchCount.setText(mActivity.getResources().getString(R.string.redesign_search_refine));
      } else {
        // The count fills the N placeholder of the plural string, so Plurr picks the form for that
        // number.
        String label = mPlurr.format(R.string.plural_num_results, "N", Integer.toString(count));
        mSearchCount.setText(label);
      }
    }
  }

  /**
   * Listens for a click event on the items in the {@link ListView},
   * calls OpenRefineSearchDialog with the clicked menu item.
   *
   * @see AdapterView.OnItemClickListener
   */
  public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
      // Items come through the list's adapter, which wraps ours because of the footer; only
      // MenuItems rows open a dialog.
      Object item = mListView.getAdapter().getItem(position);
      if (item instanceof RefineSearchFragment.MenuItems) {
        MenuItems selected = (MenuItems) item;
        openRefineSearchDialog(selected);
      }
    }
  };

  /**
   * Handles the clicks on the clear and apply button to either clear all
   * search parameters or begin a new search.
   */
  public View.OnClickListener mBtnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.btn_apply_filter:
          // Filters reach the host before the pop and the search call, so the search runs with the
          // values chosen here.
          setSearchActivityData();
          new UpdateEntityHelper().execute(true);
          getFragmentManager().popBackStack();
          mSearchActivity.search();
          break;
        case R.id.btn_clear:
          // Lists are emptied in place and single values nulled; empty lists make the join helpers
          // return null, so every row hides its subtitle.
          mNotebookQuery = null;
          if (mTagsList != null) {
            mTagsList.clear();
          }

          if (mAttachmentsList != null) {
            mAttachmentsList.clear();
          }

          if (mTodoList != null) {
            mTodoList.clear();
          }

          if (mDateQueryList != null) {
            mDateQueryList.clear();
          }

          mLocationQuery = null;

          if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
          }

          // Clearing the bundle also drops the query, filter type, sort and origin flag, so the
          // next onResume reads their defaults; the count task below rebuilds the query from the
          // emptied filters.
          mArguments.clear();
          setSearchActivityData();
          new UpdateEntityHelper().execute(true);
          break;
      }
    }
  };

  /**
   * Keys for this fragment's argument bundle.
   */
  public static class Extra {

    /**
     * The search query string used to perform a search
     */
    public static final String SEARCH_QUERY = "SEARCH_QUERY";

    /**
     * The searchType used for the NotesHelper(ie. Business notebook)
     */
    public static final String FILTER_BY = "FILTER_BY";


    /**
     * Boolean to determine if a note is linked
     */
    public static final String IS_LINKED = "IS_LINKED";


    /**
     * Tells us which sort order we are currently using
     */
    public static final String SORT_CRITERIA = "SORT_CRITERIA";
    /**
     * Tells us if this fragment was launched from searchListFragment
     */
    public static final String IS_FROM_SEARCH_LIST_FRAGMENT = "IS_FROM_SEARCH_LIST_FRAGMENT";
  }


  /**
   * Used to display menu items in the advanced search ListView
   */
  public class RefineSearchAdapter extends BaseAdapter {

    public LayoutInflater mLayoutInflater;

    /**
     * Constructor for the RefineSearchAdapter
     *
     * @param context Context
     */
    public RefineSearchAdapter(Context context) {
      mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      // Row count comes straight from mMenuItems, so init fills it before setting the adapter.
      return mMenuItems.size();
    }

    @Override
    public long getItemId(int listPosition) {
      return listPosition;
    }

    @Override
    public Object getItem(int listPosition) {
      return mMenuItems.get(listPosition);
    }


    @Override
    public View getView(int listPosition, View convertView, ViewGroup parent) {
      MenuItems menuItem;
      View rootLayout;

      // The view type picks the layout; with separate view types a recycled header view is only
      // passed back for the header, so the count label lookup below finds its view.
      int layoutType = getItemViewType(listPosition);

      if (convertView == null) {
        convertView = mLayoutInflater.inflate(
            layoutType == TOP_ITEM ? R.layout.advanced_search_list_header : R.layout.advanced_search_list_item, parent, false);
      }

      // Insert header items into the view
      if (layoutType == TOP_ITEM) {
        // The header row also carries the result count; its TextView is stored each time the row
        // is bound, so UpdateEntityHelper writes to the view currently shown.
        TextView refineSearch = (TextView) convertView.findViewById(R.id.advanced_search_item_header);
        refineSearch.setText(mActivity.getResources().getString(R.string.refine_search));
        mSearchCount = (TextView) convertView.findViewById(R.id.advanced_search_item_count);
      }

      if (layoutType == TOP_ITEM) {
        getCount();
      }

      // Both layouts must contain advanced_search_root with the image, title and subtitle views,
      // since every row is filled the same way.
      rootLayout = convertView.findViewById(R.id.advanced_search_root);
      menuItem = (MenuItems) getItem(listPosition);

      ImageView menuImage = (ImageView) rootLayout.findViewById(R.id.menu_image);
      TextView menuTitle = (TextView) rootLayout.findViewById(R.id.menu_title);
      TextView menuSubtitle = (TextView) rootLayout.findViewById(R.id.menu_subtitle);

      // A null subtitle hides the subtitle view; the icon starts as the notebook image.
      String subTitleString = null;
      int resId = R.drawable.ic_search_advanced_notebook;

      switch (menuItem) {
        case SEARCH_NOTEBOOKS:
          resId = R.drawable.ic_search_advanced_notebook;

          if (mNotebookQuery != null) {
            subTitleString = mNotebookQuery.notebookName;
          }
          break;
        case SEARCH_TAGS:
          resId = R.drawable.ic_search_advanced_tag;

          subTitleString = getCommaSeparatedString(mTagsList);

          break;
        case SEARCH_ATTACHMENTS:
          resId = R.drawable.ic_search_advanced_attachment;

          subTitleString = getCommaSeparatedString(mAttachmentsList);

          break;
        case SEARCH_TODO:
          resId = R.drawable.ic_search_advanced_todo;

          subTitleString = getCommaSeparatedString(mTodoList);

          break;
        case SEARCH_DATES:
          resId = R.drawable.ic_search_advanced_date;

          subTitleString = getCommaSeparatedDateQuery(mDateQueryList);

          break;
        case SEARCH_PLACES:
          resId = R.drawable.ic_search_advanced_place;

          if (mLocationQuery != null) {
            subTitleString = mLocationQuery.getDetailedFilterString(mActivity.getApplicationContext());
          }
          break;
      }

      // Visibility is set both ways because rows are recycled; a row reused for an unset filter
      // must hide text left from another row.
      if (subTitleString == null) {
        menuSubtitle.setVisibility(View.GONE);
      } else {
        menuSubtitle.setText(subTitleString);
        menuSubtitle.setVisibility(View.VISIBLE);
      }

      menuImage.setImageDrawable(getResources().getDrawable(resId, null));
      menuTitle.setText(mActivity.getResources().getString(menuItem.getTitleResId()));

      return convertView;
    }

    @Override
    public int getItemViewType(int position) {
      int listSection;

      // With six rows, position 0 is TOP_ITEM, position 5 is BOTTOM_ITEM and positions 1 to 4 are
      // MIDDLE_ITEM; with one row, position 0 meets the first check and is TOP_ITEM.
      if (position == TOP_ITEM) {
        listSection = TOP_ITEM;
      } else {
        if (position == getCount() - 1) {

          //Check if the last item in the list
          listSection = BOTTOM_ITEM;
        } else {

          //The position in the center section
          listSection = MIDDLE_ITEM;
        }
      }

      return listSection;
    }

    @Override
    public int getViewTypeCount() {
      // Covers the three values getItemViewType returns, which all lie below this count.
      return 3;
    }
  }


  /**
   * The following enum is used to determine what section of the advanced search items to display
   */
  public enum MenuItems {
    /**
     * Declaration order is row order, since init copies values() in order; the first constant
     * lands at position 0 and is drawn in the header layout.
     */
    SEARCH_NOTEBOOKS(IconQueryItem.Icon.NOTEBOOK.getLetter(), R.string.notebooks),
    SEARCH_TAGS(IconQueryItem.Icon.TAG.getLetter(), R.string.tags),
    SEARCH_DATES(IconQueryItem.Icon.DATE.getLetter(), R.string.dates),
    SEARCH_PLACES(IconQueryItem.Icon.LOCATION.getLetter(), R.string.near_here),
    SEARCH_ATTACHMENTS(IconQueryItem.Icon.ATTACHMENT.getLetter(),
        R.string.attachments),
    SEARCH_TODO(IconQueryItem.Icon.TODO.getLetter(), R.string.to_do);

    /**
     * Letter taken from IconQueryItem.Icon, returned by getIcon.
     */
    private String mIcon;

    /**
     * String resource for the row title, read by getView.
     */
    private int mTitleResId;

    MenuItems(String icon, int titleResId) {
      this.mIcon = icon;
      this.mTitleResId = titleResId;
    }

    public String getIcon() {
      return mIcon;
    }

    public int getTitleResId() {
      return mTitleResId;
    }
  }

}
