/*
 * Shows a list dialog that refines a search by one facet: tags, notebooks, location, dates, to-do
 * or attachments. The list type comes from the arguments or saved state. onCreateView calls
 * handleBundle, which sets the title and the preselected values and then calls prepareData.
 * prepareData loads the rows on a background thread and posts back to build the title spinner and
 * the DialogListAdapter. The adapter keeps row selections in itemSelected. Apply turns them into a
 * result for the list type and hands it to the RefineSearchFragment found by tag, while Clear
 * sends null. Location lists also listen to the network and GPS providers for a fix, date lists
 * keep picked custom dates in mDateMap, and onSaveInstanceState writes the same keys that
 * handleBundle reads back.
 */
package com.evernote.ui.search.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.tags.QueryResult;
import com.evernote.util.SystemService;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Most state lives in public fields shared by the UI thread, the loader thread started by
 * prepareData and the inner adapter. The read methods fill mDialogData, mStringList and
 * mDefaultKey before prepareData posts setSpinners and createAdapter, which then read them.
 */
public class RefineSearchDialogFragment extends EnDialogFragment<BetterFragmentActivity> {

    /**
     * Notebook scope codes. The same numbers 0, 1 and 2 follow the colon in the notebook metadata
     * entries written by readPersonalNotebooks and readLinkedNotebooks, and
     * getNotebookParamForSelection decodes them.
     */
    public static final int NOTEBOOK_TYPE_PERSONAL = 0;

    public static final int NOTEBOOK_TYPE_JOINED = 1;

    public static final int NOTEBOOK_TYPE_BUSINESS = 2;

    public static final int PERSONAL_NOTEBOOK_SPINNER_INDEX = 2;

    /**
     * Index into the alphabetically sorted spinner keys that setSpinners forces for notebook lists
     * in business context.
     */
    public static final int BUSINESS_NOTEBOOK_SPINNER_INDEX = 1;

    /**
     * Bundle key that carries mAskedForLocationPermissions through onSaveInstanceState and back
     * into handleBundle.
     */
    public static final String SI_ASKED_LOCATION_PERMISSIONS = "SI_ASKED_LOCATION_PERMISSIONS";

    /**
     * Request code for the system location settings screen; onActivityResult matches it to
     * register the location listeners once the user returns.
     */
    public static final int REQUEST_CODE_ENABLE_LOCATION = 1;

    public static final Logger LOGGER = Logger.getLogger(RefineSearchDialogFragment.class);

    /**
     * Writes the list type into the caller's own bundle, which then becomes the arguments, so
     * handleBundle finds LIST_TYPE alongside the caller's values. The no-title style is used
     * because the layout supplies its own title view and spinner.
     */
    public static RefineSearchDialogFragment newInstance(int pListType, Bundle pData) {
        RefineSearchDialogFragment dialog = new RefineSearchDialogFragment();
        dialog.setStyle(STYLE_NO_TITLE, 0);
        pData.putInt(Extra.LIST_TYPE, pListType);
        dialog.setArguments(pData);

        return dialog;
    }

    /**
     * Keys for the argument and saved-state bundles, plus list type codes. handleBundle,
     * prepareData, setMultiSelect and the adapter all branch on these codes.
     */
    public static class Extra {

        public static final String LOCATION_LAT = "LOCATION_LAT";
        public static final String DATE_SPINNER = "DATE_SPINNER";
        public static final String LIST_TYPE = "LIST_TYPE";
        public static final String LOCATION_LON = "LOCATION_LON";
        public static final String DATE_VALUE = "DATE_VALUE";
        public static final String NOTEBOOK_NAME = "NOTEBOOK_NAME";
        public static final String NOTEBOOK_GUID = "NOTEBOOK_GUID";
        public static final String SELECTED_STRING_LIST = "SELECTED_STRING_LIST";
        /**
         * The list type decides the row source: tags, notebooks and dates read mDialogData under
         * mCurrentKey, while to-do, attachments and location read the flat mStringList.
         */
        public static final int LIST_TYPE_TAGS = 0;
        public static final int LIST_TYPE_NOTEBOOKS = 1;
        public static final int LIST_TYPE_LOCATION = 2;
        public static final int LIST_TYPE_DATES = 3;
        public static final int LIST_TYPE_TODO = 4;
        public static final int LIST_TYPE_ATTACHMENTS = 6;
        public static final int LIST_TYPE_OTHER = 10;
    }

    /**
     * Looked up by the tag AdvancedSearchFragment in onCreateView. It receives the converted
     * selections on Apply and null on Clear, and it supplies the business-context flag.
     */
    public RefineSearchFragment mParentFragment = null;

    public ListView mDialogListView = null;
    public DialogListAdapter mAdapter;
    /**
     * Rows grouped by key. Tags use one Default key, notebooks one Personal or Business key, and
     * dates one key per date title; the title spinner switches mCurrentKey among these keys.
     */
    public HashMap<String, ArrayList<String>> mDialogData;
    /**
     * Parallel to mDialogData and used for notebooks only: entry i holds guid:scope for the
     * notebook named at index i, so both lists must be filled in the same order.
     */
    public HashMap<String, ArrayList<String>> mDialogMetaData;
    public ProgressBar mProgressBar = null;
    public TextView mTitle;
    /**
     * Key into mDialogData for the list the adapter shows. prepareData sets it to mDefaultKey once
     * loading finishes, and it stays null for the flat-list types.
     */
    public String mCurrentKey;
    public String mDefaultKey;
    public Spinner mTitleSpinner = null;
    /**
     * Flat row labels for the to-do, attachments and location lists, filled by
     * readFromStaticArray.
     */
    public ArrayList<String> mStringList;
    /**
     * Values to show as selected when the adapter is built. For dates each entry is
     * option@dateTitle, for notebooks a guid, for location a precision string, and for the rest a
     * row label.
     */
    public ArrayList<String> mSelectedStringValuesList;
    /**
     * Row index of the last click, read by getNotebookParam; -1 means no row was clicked.
     */
    public int mLastSelectedIndex = -1;
    public SearchActivity.LocationParam mLocationQuery;
    public SearchActivity.NotebookParam mNotebookQuery;
    /**
     * Custom dates as MM-dd-yyyy text, keyed by date title. The date picker fills it, and so does
     * handleBundle when a restored value is not one of the fixed options.
     */
    public HashMap<String, String> mDateMap;
    public boolean mIsBusinessContextUsed;
    public boolean mAskedForLocationPermissions = false;

    public DatePickerDialog datePickerDialog;

    public Location mLocation;
    public LocationManager mLocationManager;

    /**
     * True while both listeners are registered. It is checked before requesting updates so the
     * listeners are never registered twice, and stopLocationUpdates resets it.
     */
    public boolean mbListening;
    /**
     * The network and GPS listeners behave the same way: each fix is stored in mLocation and swaps
     * the progress bar for the list. getLocationParam later takes its coordinates from mLocation.
     */
    public LocationListener mLocationNWListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
            mProgressBar.setVisibility(View.GONE);
            mDialogListView.setVisibility(View.VISIBLE);
        }
    };

    public LocationListener mLocationGPSListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
            mProgressBar.setVisibility(View.GONE);
            mDialogListView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that builds this fragment.
     * prepareData posts its UI work through it, and messages sent to it are only logged.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LOGGER.info("mHandler()::handleMessage()");
        }
    };

    /**
     * Set by setMultiSelect on the loader thread just before createAdapter passes it to the new
     * adapter.
     */
    public boolean mbIsMultiselect = false;

    /**
     * Shared by readLinkedNotebooks and readPersonalNotebooks, which each reassign it and close it
     * when done.
     */
    public Cursor mCursor = null;

    /**
     * Read from the bundle in handleBundle; it is -1 until then.
     */
    public int mListType = -1;

    // handlers for the buttons
    public View.OnClickListener mBtnClickListener = new View.OnClickListener() {

        // Clear wipes both the adapter selections and the initial ones, then reports null for this
        // list type. Apply converts the selections into the form the list type needs. Both buttons
        // then dismiss the dialog.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_clear:
                    if (mAdapter != null) {
                        mAdapter.clearAllSelections();
                    } else {
                        LOGGER.warn("mBtnClickListener/onClick - btn_clear case, mAdapter is null");
                    }

                    if (mParentFragment != null) {
                        mParentFragment.updateSelectedItems(mListType, null);
                    } else {
                        LOGGER.warn("mBtnClickListener/onClick - btn_clear case, mParentFragment is null");
                    }
                    dismiss();
                    break;

                case R.id.btn_apply:
                    if (mParentFragment != null) {
                        // Dates yield a list of DateParam, which is empty rather than null when
                        // nothing is chosen. Location yields a LocationParam, notebooks a
                        // NotebookParam, and tags and every other type the raw selected values;
                        // each of these can be null.
                        switch (mListType) {
                            case Extra.LIST_TYPE_DATES:
                                mParentFragment.updateSelectedItems(mListType,
                                        mAdapter.getDateParam());
                                break;
                            case Extra.LIST_TYPE_LOCATION:
                                mParentFragment.updateSelectedItems(mListType,
                                        mAdapter.getLocationParam());
                                break;
                            case Extra.LIST_TYPE_NOTEBOOKS:
                                mParentFragment.updateSelectedItems(mListType,
                                        mAdapter.getNotebookParam());
                                break;
                            case Extra.LIST_TYPE_TAGS:
                            default:
                                mParentFragment.updateSelectedItems(mListType,
                                        mAdapter.getSelections());
                        }

                    } else {
                        LOGGER.warn("mBtnClickListener/onClick - btn_apply case, mParentFragment is null");
                    }
                    dismiss();
                    break;
            }
        }
    };

    // Adapter for the dialog list
    public class DialogListAdapter extends BaseAdapter {

        /**
         * Maps each row value, as returned by getItem, to its selection state. A deselected row
         * keeps a false entry instead of being removed, so readers must test the stored value and
         * not just the key.
         */
        public HashMap<String, Boolean> itemSelected = new HashMap<String, Boolean>();

        public LayoutInflater mLayoutInflater;
        public boolean isMultiSelect;

        /**
         * Entries of mSelectedStringValuesList must equal getItem values for their rows to show
         * checked: guids for notebooks, option@dateTitle for dates and labels otherwise.
         */
        public DialogListAdapter(Activity activity, boolean pMultiSelectEnabled) {
            mLayoutInflater = LayoutInflater.from(activity);

            // Are there items selected (that we want to show as selected)?
            if (mSelectedStringValuesList != null) {
                // each string in the array represents a currently selected item

                for (String selectedValue : mSelectedStringValuesList) {
                    // A null list leaves the map empty, which is what happens when a restored
                    // bundle held no selection list.
                    itemSelected.put(selectedValue, true);
                }
            }

            isMultiSelect = pMultiSelectEnabled;
        }

        /**
         * Also empties mSelectedStringValuesList, so the old choices are not brought back by a
         * later save made before an adapter exists or by a rebuilt adapter.
         */
        public void clearAllSelections() {
            itemSelected.clear();
            if (mSelectedStringValuesList != null) {
                mSelectedStringValuesList.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Keyed types count the list under mCurrentKey, and the other types count mStringList.
            // Before loading finishes both are null and the count is 0.
            if ((mListType == Extra.LIST_TYPE_TAGS ||
                    mListType == Extra.LIST_TYPE_NOTEBOOKS ||
                    mListType == Extra.LIST_TYPE_DATES) &&
                    mDialogData != null) {
                return mDialogData.get(mCurrentKey).size();
            } else if (mStringList != null) {
                return mStringList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the selection key, which can differ from the label shown. Tags use the name,
            // notebooks the guid from the metadata, and dates option@dateTitle. For example,
            // option X under title T gives X@T, so the same option under two titles is tracked
            // separately.
            switch (mListType) {
                case Extra.LIST_TYPE_TAGS:
                    return mDialogData.get(mCurrentKey).get(position);
                case Extra.LIST_TYPE_NOTEBOOKS:
                    return getGuidForSelection(mCurrentKey, position);
                case Extra.LIST_TYPE_DATES:
                    String dateString = mDialogData.get(mCurrentKey).get(position);
                    return dateString + "@" + mCurrentKey;

                case Extra.LIST_TYPE_TODO:
                case Extra.LIST_TYPE_ATTACHMENTS:
                case Extra.LIST_TYPE_LOCATION:
                default:
                    return mStringList.get(position);
            }
        }

        @Override
        public long getItemId(int pI) {
            return pI;
        }

        /**
         * Text shown for a row. For notebooks this is the name from mDialogData, while getItem
         * returns the guid for the same index.
         */
        public String getDisplayText(int position) {
            switch (mListType) {
                case Extra.LIST_TYPE_TAGS:
                case Extra.LIST_TYPE_NOTEBOOKS:
                case Extra.LIST_TYPE_DATES:
                    return mDialogData.get(mCurrentKey).get(position);

                case Extra.LIST_TYPE_TODO:
                case Extra.LIST_TYPE_ATTACHMENTS:
                case Extra.LIST_TYPE_LOCATION:
                default:
                    return mStringList.get(position);
            }
        }

        @Override
        public View getView(int pI, View pView, ViewGroup pViewGroup) {
            View v = pView;
            try {
                if (v == null) {
                    v = mLayoutInflater.inflate(R.layout.search_dialog_spinner_item, pViewGroup, false);
                }

                // set the bg
                if ((pI == getCount() - 1) && pI >= 7) {
                    // Only the last row gets the rounded-bottom background, and only when the list
                    // has at least eight rows; every other row gets rounded-top. With 8 rows index
                    // 7 qualifies, while with 7 rows no row does.
                    v.setBackgroundResource(R.drawable.dialog_background_rounded_bottom);
                } else {
                    v.setBackgroundResource(R.drawable.dialog_background_rounded_top);
                }

                final TextView text = (TextView) v.findViewById(R.id.item_text);
                final ImageView check = (ImageView) v.findViewById(R.id.item_check);
                final TextView secondText = (TextView) v.findViewById(R.id.item_sub_text);

                String label = getDisplayText(pI);
                // The label is what is displayed, and the value is what itemSelected is keyed by.
                String value = (String) getItem(pI);

                text.setText(label);
                // if item is selected, show the check
                if (itemSelected.containsKey(value) && itemSelected.get(value)) {
                    // Selected rows get the accent color and the check mark. Rows that are
                    // unselected or unknown get the primary color and a hidden check that still
                    // keeps its space.
                    text.setTextColor(ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.accentGreen));
                    check.setVisibility(View.VISIBLE);
                } else {
                    text.setTextColor(ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.typePrimary));
                    check.setVisibility(View.INVISIBLE);
                }

                // Only the last date row shows the sub-text. When the row is selected it shows the
                // custom date stored for the current title, and otherwise the not-selected text.
                if (mListType == Extra.LIST_TYPE_DATES) {
                    if (pI == getCount() - 1) {
                        if (mDateMap.containsKey(mCurrentKey) && itemSelected.containsKey(value) && itemSelected.get(value)) {
                            secondText.setTextColor(ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.accentGreen));
                            secondText.setText(mDateMap.get(mCurrentKey));
                        } else {
                            secondText.setTextColor(ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.typeTertiary));
                            secondText.setText(R.string.not_selected);
                        }
                        secondText.setVisibility(View.VISIBLE);
                    } else {
                        secondText.setVisibility(View.GONE);
                    }
                }
            } catch (Exception pE) {
                // Binding errors are logged, and the partly bound view is still returned so the
                // list keeps drawing its other rows.
                LOGGER.error("error converting view", pE);
            }

            return v;
        }

        /**
         * Toggles a row: a selected row is switched off unless forceSet is true, and anything else
         * goes through setSelected. The date picker passes true, so confirming a date keeps the
         * row on even if it was already selected.
         */
        public void handleClick(int position, boolean forceSet) {
            String value = (String) getItem(position);

            // Recorded even when the click deselects the row; getNotebookParam returns early in
            // that case because no selections remain.
            mLastSelectedIndex = position;

            if (itemSelected.containsKey(value)) {
                if (itemSelected.get(value) && !forceSet) {
                    itemSelected.put(value, false);
                } else {
                    setSelected(value);
                }
            } else {
                setSelected(value);
            }
            notifyDataSetChanged();
        }

        public final void setSelected(String value) {
            // Dates allow one option per date title: every value of the current title is removed
            // before the new one is added, while selections under other titles stay.
            if (mListType == Extra.LIST_TYPE_DATES) {
                if (mDialogData.get(mCurrentKey) != null) {
                    int size = mDialogData.get(mCurrentKey).size();

                    for (int i = 0; i < size; i++) {
                        itemSelected.remove(getItem(i));
                    }
                }
            } else if (!isMultiSelect) {
                //we need to remove all selected item for other categories
                itemSelected.clear();
            }

            // For other single-select lists the map was cleared just above, so after this put it
            // holds only this value. Multi-select lists simply add it.
            itemSelected.put(value, true);
        }

        /**
         * Returns null rather than an empty list when nothing is true, and callers and
         * onSaveInstanceState pass that null on unchanged. The order follows the HashMap
         * iteration, not the row order.
         */
        public ArrayList<String> getSelections() {
            ArrayList<String> selections = null;
            for (String key : itemSelected.keySet()) {
                if (itemSelected.get(key)) {
                    if (selections == null) {
                        selections = new ArrayList<String>();
                    }
                    selections.add(key);
                }
            }
            return selections;
        }

        public SearchActivity.LocationParam getLocationParam() {

            // No selection means no parameter, even if a location is known.
            if (getSelections() == null || getSelections().size() == 0) {
                return null;
            }

            // The precision is the last key met while iterating itemSelected. After any click a
            // location list holds only the row picked last, because single-select setSelected
            // clears the map first.
            String precisionStr = null;
            for (String key : itemSelected.keySet()) {
                precisionStr = key;
            }

            // mLocation stays null until a saved location or a provider fix sets it, so choosing a
            // precision before a fix arrives gives no parameter.
            if (precisionStr == null || mLocation == null) {
                return null;
            }

            return new SearchActivity.LocationParam(mLocation.getLatitude(),
                    mLocation.getLongitude(), precisionStr);
        }

        public SearchActivity.NotebookParam getNotebookParam() {

            ArrayList<String> selections = getSelections();
            if (selections == null || selections.size() == 0) {
                return null;
            }

            // The notebook comes from the last clicked row under the current key. With no click,
            // it comes from the preselected row found in itemSelected.
            if (mLastSelectedIndex != -1) {
                // mLastSelectedIndex is a row index under mCurrentKey, so it is only meaningful
                // for the list that was shown when the click happened.
                return getNotebookParamForSelection(mCurrentKey, mLastSelectedIndex);
            }
            for (int i = 0; i < getCount(); i++) {
                if (selections.contains(getItem(i))) {
                    return getNotebookParamForSelection(mCurrentKey, i);
                }
            }

            return null;
        }

        /**
         * Delegates to the fragment's getDateParams, which turns option@dateTitle values into
         * DateParam entries.
         */
        public ArrayList<SearchActivity.DateParam> getDateParam() {
            return getDateParams(getSelections());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters here. The parent must be found before mIsBusinessContextUsed is read. The
        // views and mDateMap must exist before handleBundle, which sets the title, fills mDateMap
        // with restored custom dates and starts loading.
        View v = inflater.inflate(R.layout.list_dialog_layout, container, false);
        mParentFragment = (RefineSearchFragment) getFragmentManager().findFragmentByTag("AdvancedSearchFragment");

        mDialogListView = v.findViewById(R.id.dialog_list);
        mProgressBar = v.findViewById(R.id.progress_layout_id);
        mTitle = v.findViewById(R.id.dialog_title);
        mTitleSpinner = v.findViewById(R.id.title_spinner);

        View clearButton = v.findViewById(R.id.btn_clear);
        View applyButton = v.findViewById(R.id.btn_apply);

        mDateMap = new HashMap<String, String>();
        mIsBusinessContextUsed = mParentFragment.mSearchActivity.isBusinessContextUsed();

        handleBundle(getArguments(), savedInstanceState);

        mDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On a date list the last row opens the date picker instead of toggling; the
                // picker selects the row itself once a date is set.
                if (mListType == Extra.LIST_TYPE_DATES && position == mAdapter.getCount() - 1) {
                    showDatePickerDialog(position);
                } else {
                    mAdapter.handleClick(position, false);
                }
            }
        });

        applyButton.setOnClickListener(mBtnClickListener);
        clearButton.setOnClickListener(mBtnClickListener);

        return v;
    }

    /**
     * Runs through mHandler after loading, so the adapter sees the loaded rows and the
     * mbIsMultiselect value that setMultiSelect just chose.
     */
    public void createAdapter() {
        mAdapter = new DialogListAdapter(mActivity, mbIsMultiselect);
        mDialogListView.setAdapter(mAdapter);

        // a location list keeps the progress bar until a location is known
        if (mListType != Extra.LIST_TYPE_LOCATION || mLocation != null) {
            // if we don't need to wait for location, get rid of the spinner
            mProgressBar.setVisibility(View.GONE);
            mDialogListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saved state takes priority over the arguments when it is non-empty, because
     * onSaveInstanceState writes the same keys. Returns false and dismisses when there are no
     * arguments.
     */
    public boolean handleBundle(Bundle args, Bundle savedInstanceState) {
        if (args == null) {
            dismiss();
            return false;
        } else {
            Bundle callData;

            if (savedInstanceState == null || savedInstanceState.isEmpty()) {
                callData = args;
            } else {
                callData = savedInstanceState;
            }

            mListType = callData.getInt(RefineSearchDialogFragment.Extra.LIST_TYPE);

            int titleId = -1;

            // The location, notebook and date branches append to this list, so it must exist
            // first. The tags, to-do and attachments branches replace it with the bundle's list,
            // which may be null.
            if (mSelectedStringValuesList == null) {
                mSelectedStringValuesList = new ArrayList<String>();
            }

            mAskedForLocationPermissions = callData.getBoolean(SI_ASKED_LOCATION_PERMISSIONS, false);

            switch (mListType) {
                case Extra.LIST_TYPE_TAGS:
                    titleId = R.string.tags;
                    mSelectedStringValuesList = callData
                            .getStringArrayList(RefineSearchDialogFragment.Extra.SELECTED_STRING_LIST);
                    break;
                case Extra.LIST_TYPE_DATES:
                    titleId = R.string.dates;
                    ArrayList<String> dateSpinnerTxts = callData
                            .getStringArrayList(RefineSearchDialogFragment.Extra.DATE_SPINNER);

                    ArrayList<String> dateSpinnerSelections = callData
                            .getStringArrayList(RefineSearchDialogFragment.Extra.DATE_VALUE);

                    //array will have the various possible choices for dates except specify date
                    List<String> dateOptions = Arrays.asList(mActivity.getResources()
                            .getStringArray(R.array.adv_srch_date_options));

                    // DATE_SPINNER and DATE_VALUE are parallel lists of date titles and chosen
                    // values. A value that is not one of the fixed options is a custom date: it
                    // goes into mDateMap under its title, and the selection becomes
                    // specifyLabel@title, so getDateParams later resolves it through mDateMap
                    // again.
                    if (dateSpinnerTxts != null && dateSpinnerSelections != null) {
                        for (int i = 0; i < dateSpinnerTxts.size(); i++) {
                            String dateSpinnerSelectedOption = dateSpinnerSelections
                                    .get(i);
                            if (!dateOptions.contains(dateSpinnerSelectedOption)) {
                                mDateMap.put(dateSpinnerTxts.get(i), dateSpinnerSelectedOption);
                                dateSpinnerSelectedOption = getString(R.string.specify_date);
                            }
                            mSelectedStringValuesList.add(dateSpinnerSelectedOption + "@" + dateSpinnerTxts.get(i));
                        }
                    }
                    break;

                case Extra.LIST_TYPE_LOCATION:
                    titleId = R.string.near_here;

                    // use the saved location if there is one, otherwise get the current one
                    if (callData.getString(RefineSearchDialogFragment.Extra.SELECTED_STRING_LIST) != null
                            && (callData.getDouble(RefineSearchDialogFragment.Extra.LOCATION_LAT, -1) != -1)
                            && (callData.getDouble(RefineSearchDialogFragment.Extra.LOCATION_LON, -1) != -1)) {
                        // The saved location is used only when a precision and both coordinates
                        // are present, and -1 marks a coordinate as absent. Otherwise the device
                        // location is requested.
                        mLocationQuery =
                                new SearchActivity.LocationParam(
                                        callData.getDouble(RefineSearchDialogFragment.Extra.LOCATION_LAT),
                                        callData.getDouble(RefineSearchDialogFragment.Extra.LOCATION_LON),
                                        callData.getString(RefineSearchDialogFragment.Extra.SELECTED_STRING_LIST));

                        // The precision becomes the initial selection, so the matching location
                        // row shows as checked.
                        mSelectedStringValuesList.add(mLocationQuery.precision);

                        // A Location built from the saved coordinates lets createAdapter hide the
                        // progress bar at once and lets getLocationParam reuse them without
                        // waiting for a provider.
                        if (mLocation == null) {
                            mLocation = new Location("");
                        }

                        mLocation.setLatitude(mLocationQuery.latitude);
                        mLocation.setLongitude(mLocationQuery.longitude);

                    } else {
                        getCurrentLocation();
                    }


                    break;

                case Extra.LIST_TYPE_NOTEBOOKS:
                    titleId = mIsBusinessContextUsed ? R.string.business_notebooks_capitalized
                            : R.string.personal_notebooks_capitalized;

                    mNotebookQuery = new SearchActivity.NotebookParam(callData.getString(RefineSearchDialogFragment.Extra.NOTEBOOK_GUID), callData.getString(RefineSearchDialogFragment.Extra.NOTEBOOK_NAME));
                    // The saved guid becomes the initial selection, so its row shows as checked
                    // and getNotebookParam can find it when no row is clicked.
                    mSelectedStringValuesList.add(mNotebookQuery.notebookGuid);
                    break;


                case Extra.LIST_TYPE_TODO:
                    titleId = R.string.to_do;
                    mSelectedStringValuesList = callData
                            .getStringArrayList(RefineSearchDialogFragment.Extra.SELECTED_STRING_LIST);
                    break;

                case Extra.LIST_TYPE_ATTACHMENTS:
                    titleId = R.string.attachments;
                    mSelectedStringValuesList = callData
                            .getStringArrayList(RefineSearchDialogFragment.Extra.SELECTED_STRING_LIST);
                    break;

                default:
                    break;
            }

            // prepareData is started last, so its loader thread sees mListType and the business
            // flag already set.
            mTitle.setText(titleId);
            prepareData();
        }

        return true;
    }

    public final void getCurrentLocation() {

        if (!isLocationEnabledInEvernote(mActivity)) {
            return;
        }

        // The method returns without listening when the app location preference is off or the
        // permission is missing, and the progress bar then stays shown. Otherwise updates are
        // requested when there is no location yet or its time is later than 300000 ms (five
        // minutes) before now.
        long fiveMinAgo = System.currentTimeMillis() - 300000; // 5 min

        if (mLocation == null ||
                mLocation.getTime() > fiveMinAgo) {

            if (getTargetRequestCode() == NOTEBOOK_TYPE_BUSINESS && Utils.isNetworkUnreachable(mActivity)) {
                ToastUtils.showToast(R.string.network_is_unreachable, Toast.LENGTH_LONG);
                dismiss();
                return;
            }

            if (!PermissionManager.instance().hasPermission(Permission.LOCATION)) {
                LOGGER.error("No location permission");
                return;
            }

            mLocationManager = SystemService.locationManager(
                    Evernote.getEvernoteApplicationContext());
            try {
                // A SecurityException is logged, and the provider check below still runs; any
                // other exception ends the method.
                if (!mbListening) {
                    mLocationManager
                            .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationNWListener);
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationGPSListener);
                    mbListening = true;
                }
            } catch (SecurityException e) {
                LOGGER.error("getCurrentLocation() Security Exception::error" + e.toString(), e);
            } catch (Exception e) {
                LOGGER.error("getCurrentLocation()::error=", e);
                return;
            }

            // With neither provider enabled, the user is offered the system location settings, and
            // onActivityResult registers the listeners on return.
            if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showEnableLocationAlertDialog();
            }
        }
    }

    /**
     * Both buttons close the alert. The settings screen starts only while the fragment is added,
     * so its result comes back to this fragment's onActivityResult.
     */
    public final void showEnableLocationAlertDialog() {
        if (mActivity != null) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.location_disabled_mesg)
                    .setTitle(R.string.location_disabled_prompt)
                    .setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (isAdded()) {
                                startActivityForResult(
                                        new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_ENABLE_LOCATION);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private ArrayList<SearchActivity.DateParam> getDateParams(ArrayList<String> selections) {

        // Returns an empty list, never null, when there are no selections.
        ArrayList<SearchActivity.DateParam> dateParams = new ArrayList<SearchActivity.DateParam>();

        if (selections != null) {
            for (String selectedDate : selections) {
                // Each selection has the form "option@dateKey", as built in getItem and
                // handleBundle, and entries without the separator are skipped. When the option
                // is the specify-date label, the real date comes from mDateMap under that date
                // key, so a custom date always travels as MM-dd-yyyy text.
                String[] values = selectedDate.split("@");
                if (values.length >= 2) {
                    String dateStringToUse = values[0];
                    if (getString(R.string.specify_date).equalsIgnoreCase(dateStringToUse)) {
                        dateStringToUse = mDateMap.get(values[1]);
                    }
                    // The date title becomes the DateParam title and the option or custom date its
                    // value; onSaveInstanceState reads these two fields back out into DATE_SPINNER
                    // and DATE_VALUE.
                    SearchActivity.DateParam dateParam = new SearchActivity.DateParam(values[1], dateStringToUse);
                    dateParams.add(dateParam);
                }
            }
        }
        return dateParams;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Live adapter selections are saved when the adapter exists; before loading finishes the
        // initial list is saved instead. A null list is restored by handleBundle as no selections.
        outState.putStringArrayList(RefineSearchDialogFragment.Extra.SELECTED_STRING_LIST, mAdapter == null ? mSelectedStringValuesList : mAdapter.getSelections());
        outState.putInt(RefineSearchDialogFragment.Extra.LIST_TYPE, mListType);
        outState.putBoolean(SI_ASKED_LOCATION_PERMISSIONS, mAskedForLocationPermissions);
        if (mLocationQuery != null) {
            outState.putDouble(RefineSearchDialogFragment.Extra.LOCATION_LAT,
                    mLocationQuery.latitude);
            outState.putDouble(RefineSearchDialogFragment.Extra.LOCATION_LON,
                    mLocationQuery.longitude);
            outState.putString(RefineSearchDialogFragment.Extra.SELECTED_STRING_LIST,
                    mLocationQuery.precision);
        }
        if (mNotebookQuery != null) {
            outState.putString(RefineSearchDialogFragment.Extra.NOTEBOOK_NAME,
                    mNotebookQuery.notebookName);
            outState.putString(RefineSearchDialogFragment.Extra.NOTEBOOK_GUID,
                    mNotebookQuery.notebookGuid);
        }
        // Dates are flattened into parallel title and value lists, with custom dates already
        // resolved to their text, which is the shape handleBundle parses.
        if (mListType == Extra.LIST_TYPE_DATES) {
            ArrayList<String> dateSpinnerTxts = new ArrayList<String>();
            ArrayList<String> dateSpinnerSelections = new ArrayList<String>();
            for (SearchActivity.DateParam dateParam : getDateParams(mAdapter == null ? mSelectedStringValuesList : mAdapter.getSelections())) {
                dateSpinnerTxts.add(dateParam.title);
                dateSpinnerSelections.add(dateParam.value);
            }
            outState.putStringArrayList(RefineSearchDialogFragment.Extra.DATE_SPINNER, dateSpinnerTxts);
            outState.putStringArrayList(RefineSearchDialogFragment.Extra.DATE_VALUE, dateSpinnerSelections);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the settings screen, the listeners are registered only if a location manager was
        // created by getCurrentLocation and none are active yet.
        if (requestCode == REQUEST_CODE_ENABLE_LOCATION) {
            boolean enabled = false;
            if (mLocationManager != null) {
                enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            try {
                if (mLocationManager != null && !mbListening) {
                    mLocationManager
                            .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationNWListener);
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationGPSListener);
                    mbListening = true;
                }
            } catch (SecurityException e) {
                LOGGER.error("onActivityResult() Security Exception::error" + e.toString(), e);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void onPause() {
        // The location listeners are removed whenever the dialog pauses or is destroyed; onResume
        // does not register them again.
        stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Centers the dialog window each time it resumes.
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Removes both listeners and clears mbListening so a later request can register them again.
     * Failures during removal are logged or ignored.
     */
    public final void stopLocationUpdates() {
        if (mLocationManager != null && mbListening) {
            try {
                mLocationManager.removeUpdates(mLocationNWListener);
                mLocationManager.removeUpdates(mLocationGPSListener);
            } catch (SecurityException e) {
                LOGGER.error("onDestroy() Security Exception::error" + e.toString(), e);
            } catch (Exception e) {
                // ignored
            }
            mbListening = false;
        }
    }

    public final void prepareData() {
        // Loads rows on a new thread, then posts setSpinners and createAdapter through mHandler so
        // views are only touched on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (mListType) {
                    case Extra.LIST_TYPE_TAGS:
                        readDataForTags();
                        break;
                    case Extra.LIST_TYPE_ATTACHMENTS:
                    case Extra.LIST_TYPE_TODO:
                        readFromStaticArray();
                        break;
                    case Extra.LIST_TYPE_NOTEBOOKS:
                        readDataForNotebooks();
                        break;
                    case Extra.LIST_TYPE_LOCATION:
                        readFromStaticArray();
                        break;
                    case Extra.LIST_TYPE_DATES:
                        readDataForDates();
                        break;
                    case Extra.LIST_TYPE_OTHER:
                    default:
                        break;
                }

                setMultiSelect();
                // mDefaultKey comes from whichever read method ran; for the flat-list types
                // nothing sets it, so mCurrentKey is null there.
                mCurrentKey = mDefaultKey;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setSpinners();
                        createAdapter();
                    }
                });
            }

        }).start();
    }

    /**
     * Tags, attachments, dates and other allow several selections, while to-do, location and
     * notebooks allow one. Any type not listed keeps the current value, which starts as false.
     */
    public void setMultiSelect() {
        switch (mListType) {
            case Extra.LIST_TYPE_TAGS:
            case Extra.LIST_TYPE_ATTACHMENTS:
            case Extra.LIST_TYPE_DATES:
            case Extra.LIST_TYPE_OTHER:
                mbIsMultiselect = true;
                break;

            case Extra.LIST_TYPE_TODO:
            case Extra.LIST_TYPE_LOCATION:
            case Extra.LIST_TYPE_NOTEBOOKS:
                mbIsMultiselect = false;
                break;
        }
    }

    /**
     * Every date title from adv_srch_dates maps to one shared options list, so each title shows
     * the same rows. The default title is the updated-after string.
     */
    public void readDataForDates() {
        String[] data = mActivity.getResources().getStringArray(R.array.adv_srch_dates);

        ArrayList<String> dateOptions = new ArrayList<String>();
        Collections.addAll(dateOptions, mActivity.getResources().getStringArray(R.array.adv_srch_date_options));

        if (mDialogData == null) {
            mDialogData = new HashMap<String, ArrayList<String>>();
        } else {
            mDialogData.clear();
        }


        for (String s : data) {
            mDialogData.put(s, dateOptions);
        }
        mDefaultKey = mActivity.getResources().getString(R.string.updated_after);
    }

    /**
     * Metadata entries look like guid:scope, and the part before the first colon is the guid; for
     * example, g1:0 gives g1.
     */
    public String getGuidForSelection(String key, int selection) {
        ArrayList<String> info = mDialogMetaData.get(key);
        return info.get(selection).split(":")[0];
    }

    /**
     * Decodes the scope after the colon and defaults to 0 when there is none. 1 marks a joined
     * notebook and 2 a business one, matching NOTEBOOK_TYPE_JOINED and NOTEBOOK_TYPE_BUSINESS. For
     * g1:2 the result has guid g1, the name at the same index, and the business flag set.
     */
    public SearchActivity.NotebookParam getNotebookParamForSelection(String key, int selection) {
        ArrayList<String> info = mDialogMetaData.get(key);
        String[] values = info.get(selection).split(":");

        String name = mDialogData.get(mCurrentKey).get(selection);
        int scope = 0;

        if (values.length > 1) {
            // The scope digits are written by readPersonalNotebooks and readLinkedNotebooks, so
            // the text after the colon is always 0, 1 or 2.
            scope = Integer.parseInt(values[1]);
        }

        boolean bIsBusiness = (scope == 2);
        return new SearchActivity.NotebookParam(values[0], name, scope == 1, bIsBusiness);
    }

    /**
     * In business context only business linked notebooks are loaded, under the key Business.
     * Otherwise personal notebooks followed by joined ones go under Personal. In both cases
     * metadata is appended in the same order as the names, so index i stays aligned.
     */
    public void readDataForNotebooks() {
        if (mDialogData != null) {
            mDialogData.clear();
            mDialogMetaData.clear();
        } else {
            mDialogData = new HashMap<String, ArrayList<String>>();
            mDialogMetaData = new HashMap<String, ArrayList<String>>();
        }

        if (mIsBusinessContextUsed) {
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> meta = new ArrayList<String>();
            readLinkedNotebooks(data, meta, true);
            mDialogData.put("Business", data);
            mDialogMetaData.put("Business", meta);
            mDefaultKey = "Business";
        } else {
            // names of personal and joined notebooks, read separately
            ArrayList<String> personalNBdata = new ArrayList<String>();
            // Names of personal and joined notebooks are read into separate lists and then
            // concatenated.
            ArrayList<String> joinedNBdata = new ArrayList<String>();

            // meta data of personal notebooks followed by joined notebooks
            ArrayList<String> personalNBmetaData = new ArrayList<String>();

            // final lists holding personal notebooks followed by joined notebooks
            ArrayList<String> finalPersonalData = new ArrayList<String>();
            ArrayList<String> finalPersonalMetaData = new ArrayList<String>();

            readPersonalNotebooks(personalNBdata, personalNBmetaData);
            finalPersonalData.addAll(personalNBdata);

            // personalNBmetaData keeps growing across both reads, so joined-notebook metadata
            // follows personal metadata exactly as the joined names follow the personal names.
            readLinkedNotebooks(joinedNBdata, personalNBmetaData, false);
            finalPersonalData.addAll(joinedNBdata);
            finalPersonalMetaData.addAll(personalNBmetaData);

            mDialogData.put("Personal", finalPersonalData);
            mDialogMetaData.put("Personal", finalPersonalMetaData);
            mDefaultKey = "Personal";
        }
    }

    /**
     * Queries linked notebooks with the business flag appended to the content path. Each one is
     * recorded as its share name plus guid:2 for business or guid:1 otherwise.
     */
    public final void readLinkedNotebooks(ArrayList<String> data, ArrayList<String> meta, boolean isBusiness) {
        try {
            mCursor = getAccount().getQueryHelper().query(EvernoteContract.LinkedNotebooks.CONTENT_URI.buildUpon().appendEncodedPath(Boolean.toString(isBusiness)).build(), null, null, null, null);

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        // get the name
                        String name = mCursor.getString(mCursor.getColumnIndex("share_name"));
                        String guid = mCursor.getString(mCursor.getColumnIndex("guid"));

                        data.add(name);
                        meta.add(guid + ":" + (isBusiness ? 2 : 1));
                    } while (mCursor.moveToNext());
                }
            }
            mCursor.close();
        } catch (Exception e) {
            LOGGER.error("error reading data for linked notebooks", e);
        } finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    public final void readPersonalNotebooks(ArrayList<String> data, ArrayList<String> meta) {
        try {
            // Rows are sorted by upper-cased name in the localized collation.
            mCursor = getAccount().getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI, null, null, null, " UPPER (name) COLLATE LOCALIZED ASC");

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    // The cooperation-space guid is fetched once, blocking the loader thread,
                    // before the rows are walked. The notebook with that guid is left out, and no
                    // notebook is skipped when the guid is empty.
                    String cooperationNotebookGuid = getAccount().notebooks().getCooperationSpaceNotebookGuid().blockingSingle("");

                    do {
                        String guid = mCursor.getString(mCursor.getColumnIndex("guid"));
                        if (TextUtil.isEmpty(cooperationNotebookGuid) || !TextUtil.equals(guid, cooperationNotebookGuid)) {
                            String name = mCursor.getString(mCursor.getColumnIndex("name"));
                            data.add(name);
                            meta.add(guid + ":0");
                        }
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LOGGER.error("error in readPersonalNotebooks", e);
        } finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Reads tag names for the active context and drops duplicate names while keeping first-seen
     * order. The names are stored under the single key Default, so no title spinner is shown. A
     * failed read still stores an empty list under that key.
     */
    public void readDataForTags() {

        ArrayList<String> data = new ArrayList<String>();
        QueryResult cursor = null;

        try {
            if (mIsBusinessContextUsed) {
                cursor = getAccount().tags().getBusinessTags(3);
            } else {
                cursor = getAccount().tags().getPersonalTags(3);
            }

            if (cursor != null) {
                int count = cursor.getCount();

                for (int i = 0; i < count; i++) {
                    if (cursor.moveToPosition(i)) {

                        if (!data.contains(cursor.getName())) {
                            data.add(cursor.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Can't read tags::error" + e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (mDialogData != null) {
            mDialogData.clear();
        } else {
            mDialogData = new HashMap<String, ArrayList<String>>();
        }

        mDialogData.put("Default", data);
        mDefaultKey = "Default";
    }

    /**
     * Fills mStringList from the resource array for the to-do, attachments or location list.
     */
    public void readFromStaticArray() {
        mStringList = new ArrayList<String>();

        int arrayId = -1;
        switch (mListType) {
            case Extra.LIST_TYPE_TODO:
                arrayId = R.array.adv_srch_todo;
                break;

            case Extra.LIST_TYPE_ATTACHMENTS:
                arrayId = R.array.attachments;
                break;

            case Extra.LIST_TYPE_LOCATION:
                arrayId = R.array.adv_srch_location;
                break;

            default:
                break;
        }

        String[] stringArray = mActivity.getResources().getStringArray(arrayId);
        Collections.addAll(mStringList, stringArray);
    }

    /**
     * With zero or one key the spinner is hidden. With more keys they are sorted alphabetically
     * and the spinner starts on mCurrentKey.
     */
    public void setSpinners() {
        // Check to see if we need to display the spinner
        if (mDialogData == null || mDialogData.size() == 1) {
            // if we have only one data, that means we don't need to spin
            mTitleSpinner.setVisibility(View.GONE);
        } else { // instantiate the sorting spinner
            // If there is more than one key, set up the spinner to switch between them
            if (mDialogData.keySet().size() > 1) {
                Set<String> keys = mDialogData.keySet();
                String keysArray[] = keys.toArray(new String[keys.size()]);
                Arrays.sort(keysArray);

                final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, keysArray);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                mTitleSpinner.setAdapter(spinnerArrayAdapter);
                mTitleSpinner.setSelection(spinnerArrayAdapter.getPosition(mCurrentKey));
                mTitleSpinner.setVisibility(View.VISIBLE);
                mTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Switching the key only changes which list the adapter shows. Selections
                        // are kept per value, so choices under other keys survive the switch.
                        mCurrentKey = spinnerArrayAdapter.getItem(position);

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // do nothing
                    }
                });

                // Check if we need to hide the spinner and select a default option depending on the screen in which the search happened
                if (mListType == Extra.LIST_TYPE_NOTEBOOKS && mIsBusinessContextUsed) {
                    // For notebooks in business context the spinner is hidden, and the key at
                    // BUSINESS_NOTEBOOK_SPINNER_INDEX of the sorted keys is forced.
                    mTitleSpinner.setVisibility(View.GONE);
                    mCurrentKey = spinnerArrayAdapter.getItem(BUSINESS_NOTEBOOK_SPINNER_INDEX);

                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

            } else { // no keys at all
                mTitleSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The picker opens on the custom date stored for the current title when it parses as
     * MM-dd-yyyy, and otherwise on today.
     */
    public void showDatePickerDialog(final int position) {
        final Calendar c = Calendar.getInstance();
        if (mDateMap.containsKey(mCurrentKey)) {
            DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
            try {
                Date date = dateFormat.parse(mDateMap.get(mCurrentKey));
                c.setTime(date);
            } catch (ParseException e) {
                LOGGER.error("Exception while parsing the date", e);
            }
        }
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yearOfYear, int monthOfYear, int dayOfMonth) {
                // Calendar months are zero-based, so monthOfYear + 1 is stored, and day and month
                // are zero-padded to two digits. Picking month index 2 and day 5 stores
                // 03-05-<year>, the format parsed above.
                String dayStr = String.valueOf(dayOfMonth);
                if (dayStr.length() == 1) {
                    dayStr = "0" + dayStr;
                }
                String monthStr = String.valueOf((monthOfYear + 1));
                if (monthStr.length() == 1) {
                    monthStr = "0" + monthStr;
                }
                mDateMap.put(mCurrentKey, monthStr + "-" + dayStr + "-" + yearOfYear);
                mAdapter.handleClick(position, true);
                datePickerDialog.dismiss();
            }
        }, year, month, day);
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling drops any custom date for this key and deselects the last row, so it
                // shows the "not selected" text again.
                mDateMap.remove(mCurrentKey);
                // Removes the last row's option@title value for the current title, so only the row
                // the picker was opened for is deselected.
                mAdapter.itemSelected.remove(mAdapter.getItem(position));
                mAdapter.notifyDataSetChanged();
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show();
    }

    /**
     * Reads only the app location preference; the activity argument is not consulted.
     */
    public boolean isLocationEnabledInEvernote(@NonNull Activity pActivity) {
        // simple check
        return Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue();
    }
}
