/*
 * Binds the rows of a search cursor to list rows, using one of two layouts chosen at construction.
 * getView first asks checkViewTag whether a recycled view can be reused, inflates a fresh one
 * through getSimpleListItem or getDynamicListItem when it cannot, and then fills it with the
 * matching populate method. Both populate methods move the shared cursor to the row, read the
 * column chosen by mProjectionToDisplay, turn that text into item views through SearchQuery, and
 * add them under a root view that they clear first. The adapter owns its cursor: update and close
 * both close the cursor it holds. mQueryString, set through setSearchString, is passed down so
 * matching text can be highlighted.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

/**
 * Adapter showing search suggestions or search queries backed by a cursor.
 */

public class SearchListAdapter extends BaseAdapter {

    public static final Logger LOGGER = Logger.getLogger("SearchListAdapter");

    public static final boolean DEBUG = false;

    /**
     * Row-kind tags that checkViewTag compares with the toString of a recycled view's tag to
     * decide whether the view fits the row.
     */
    public static final String VIEW_TAG_SIMPLE_LIST_ITEM = "SimpleListItem";
    public static final String VIEW_TAG_SIMPLE_LIST_HEADER = "SimpleListItemHeader";
    public static final String VIEW_TAG_DYNAMIC_ITEM = "DynamicListItem";

    /** The two types of list we have **/
    public ListType mListType;

    /**
     * Picks both the layout that is inflated and the populate method that getView calls.
     */
    public enum ListType {
        SIMPLE_LIST_ITEM(1),
        IMAGE_PREFIXED_LIST_ITEM(2);

        private int mListType;

        private ListType(int listType) {
            mListType = listType;
        }

        public int getListType() {
            return mListType;
        }
    }

    /**
     * The index constants follow the column order of PROJECTION, so a cursor queried with
     * PROJECTION can be read with them directly.
     */
    public static final class Projection {
        public static final int TYPE = 0;
        public static final int NAME = 1;
        public static final int QUERY = 2;
        public static final int IS_BUSINESS = 3;

        public static final String[] PROJECTION = {
                "type",
                "name",
                "query",
                "is_business"
        };
    }

    /** The cursor containing the data of the list **/
    public Cursor mCursor;

    /** For inflating the list item. **/
    public LayoutInflater mInflater;

    /** Application context **/
    public Context mAppContext;

    /** Header string **/
    public String mHeaderString = null;

    /**
     * Column index read as the row's display text in both populate methods; the dynamic layout
     * always reads the row type from Projection.TYPE instead.
     */
    public int mProjectionToDisplay;

    /**
     * Typed search text handed to SearchQuery for highlighting; it stays null until
     * setSearchString is called.
     */
    public String mQueryString;

    /**
     * Leaves mHeaderString null, so a simple-list header row gets null as its text.
     */
    public SearchListAdapter(Context appContext, Cursor cursor, ListType listType, int projectionToDisplay) {
        mAppContext = appContext;
        mListType = listType;
        mCursor = cursor;
        mInflater = LayoutInflater.from(mAppContext);
        mProjectionToDisplay = projectionToDisplay;
    }

    public SearchListAdapter(Context appContext, Cursor cursor, ListType listType,
                             String headerString, int projectionToDisplay) {
        mHeaderString = headerString;
        mAppContext = appContext;
        mListType = listType;
        mCursor = cursor;
        mInflater = LayoutInflater.from(mAppContext);
        mProjectionToDisplay = projectionToDisplay;
    }

    /**
     * @return The header string if any.
     */
    public String getHeaderString() {
        return mHeaderString;
    }

    /**
     * Check the correctness of the tag. If the view has been inflated using a
     * correct tag then we can just use it and reset the content. If not then we
     * need to explicitly inflate it using the right layout context.
     */
    public final View checkViewTag(int position, View convertView) {
        // A null return tells getView to inflate a new view. Any non-null recycled view must carry
        // a tag, because toString is called on it with no null check.
        if (convertView != null) {
            if (mListType == ListType.SIMPLE_LIST_ITEM) {
                // Row 0 of a simple list is the header, so a recycled view is only usable there if
                // it was tagged as a header.
                if ((position == 0) &&
                        (!VIEW_TAG_SIMPLE_LIST_HEADER.equals(convertView.getTag().toString()))) {
                    return null;
                }
                if (!VIEW_TAG_SIMPLE_LIST_ITEM.equals(convertView.getTag().toString())) {
                    return null;
                }
            } else if (mListType == ListType.IMAGE_PREFIXED_LIST_ITEM) {
                // In the image-prefixed list every row shares one layout, so the one tag is
                // enough.
                if (!VIEW_TAG_DYNAMIC_ITEM.equals(convertView.getTag().toString())) {
                    return null;
                }
            }
        }
        return convertView;
    }

    /**
     * Clearing the field makes getCount return 0 and getItem return null afterwards, so the list
     * reads as empty instead of touching a closed cursor.
     */
    public void close() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Load and configure the dynamic list layout.
     *
     * @param position The row in the cursor at which we are.
     * @param parent The parent of the view.
     * @return The view initialized
     */
    public final View getDynamicListItem(int position, ViewGroup parent) {

        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params but leaves adding it to the list itself; position is not used.
        View view = mInflater.inflate(R.layout.search_suggestion_list_item, parent, false);

        return view;
    }

    /**
     * Load and configure the simple list layout.
     *
     * @param position The row in the cursor at which we are.
     * @param parent The parent of the view.
     * @return The view initialized
     */
    public final View getSimpleListItem(int position, ViewGroup parent) {

        // Row 0 gets the header layout and every other row gets the plain item layout.
        boolean isHeader = position == 0;
        return mInflater.inflate(isHeader ? R.layout.search_item_header : R.layout.search_item_root, parent, false);
    }

    @Override
    public Object getItem(int position) {
        // Returns the adapter's own cursor moved to the row, not a snapshot. A later call moves it
        // again, so callers should read the row before asking for another one.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.moveToPosition(position);
            return mCursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the cursor is swapped.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mListType == ListType.IMAGE_PREFIXED_LIST_ITEM ? 1 : 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Simple lists give three kinds of row: 0 for the header, 1 for the last row and 2 for the
        // rows between. For example, with 5 rows, position 0 gives 0, position 4 gives 1, and
        // positions 1 to 3 give 2. With a single row, position 0 gives 0 because the header test
        // comes first.
        switch(mListType) {
            case SIMPLE_LIST_ITEM:
                int count = getCount() - 1;
                if (position == 0) {
                    return 0;
                } else if (position == count) {
                    return 1;
                } else {
                    return 2;
                }
            case IMAGE_PREFIXED_LIST_ITEM:
                return 3;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse a recycled view only when its tag fits this row; otherwise build one for the
        // current list type.
        convertView = checkViewTag(position, convertView);
        if (convertView == null) {
            switch (mListType) {
                case SIMPLE_LIST_ITEM:
                    convertView = getSimpleListItem(position, parent);
                    break;
                case IMAGE_PREFIXED_LIST_ITEM:
                    convertView = getDynamicListItem(position, parent);
                    break;
            }
        }

        // Filling always happens, whether the view is new or recycled, so every field must be
        // reset in the populate methods.
        switch (mListType) {
            case SIMPLE_LIST_ITEM:
                convertView = populateSimpleListItem(position, convertView);
                break;
            case IMAGE_PREFIXED_LIST_ITEM:
                convertView = populateDynamicListItem(position, convertView);
                break;
        }

        return convertView;
    }

    public final View populateDynamicListItem(int position, View convertView) {
        //Return if the cursor is null or it is not moved correctly to the right position
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position)) {
            return null;
        }

        //Get the cursor projections
        String name = mCursor.getString(mProjectionToDisplay);

        //Get the type of the cursor
        TextView mTypeView = (TextView) convertView.findViewById(R.id.result_type);
        // A recycled view may still show an earlier row's colour; types 2, 3, 5 and 6 then set a
        // drawable background, while types 0, 1 and 4 show an icon letter. Any other type value
        // leaves the previous text as it was.
        mTypeView.setBackgroundColor(0);
        boolean isSearchQuery = false;

        int type = mCursor.getInt(Projection.TYPE);
        switch (type) {
            case 0:
                mTypeView.setText(IconQueryItem.Icon.SEARCH.getLetter());
                break;
            case 1:
                mTypeView.setText(IconQueryItem.Icon.SEARCH.getLetter());
                // Only type 1 holds a saved query string, which is parsed into separate chips;
                // every other type is shown as plain text with the typed text highlighted.
                isSearchQuery = true;
                break;
            case 2:
                mTypeView.setText("");
                mTypeView.setBackground(mTypeView.getContext().getResources().getDrawable(R.drawable.redesign_vd_tag));

                break;
            case 3:
            case 5:
                mTypeView.setText("");
                mTypeView.setBackground(mTypeView.getContext().getResources().getDrawable(R.drawable.ic_search_suggest_notebook));
                break;
            case 4:
                mTypeView.setText(IconQueryItem.Icon.SAVED_SEARCH.getLetter());
                break;
            case 6:
                mTypeView.setText("");
                mTypeView.setBackground(mTypeView.getContext().getResources().getDrawable(R.drawable.ic_search_suggest_note));
                break;
        }

        //Get the list of items showed the in the views
        ViewGroup mItemRoot = (ViewGroup) convertView.findViewById(R.id.item_root);

        //Removing all views from the list item layout
        mItemRoot.removeAllViews();

        // The removeAllViews call above is needed because recycled rows keep their old children,
        // and without it the item views from earlier rows would pile up.
        if (isSearchQuery) {
            SearchQuery searchQuery = populateSearchQuery(name);
            searchQuery.populateView(mAppContext, mItemRoot, mQueryString);
        } else {
            SearchQuery.regularPopulateView(mAppContext, mItemRoot, name, mQueryString);
        }

        return convertView;
    }

    public final SearchQuery populateSearchQuery(String savedFilters) {
        return SearchQuery.populateSearchQuery(mAppContext, savedFilters);
    }

    public final View populateSimpleListItem(int position, View convertView) {
        //Return if the cursor is not moved correctly to the right position
        if (!mCursor.moveToPosition(position)) {
            return null;
        }

        // The header row also shows cursor content below its title; the null listener drops any
        // click handler left over from a recycled header.
        if (position == 0) {
            View hv = convertView.findViewById(R.id.header_root);
            hv.setOnClickListener(null);

            TextView tv = (TextView) convertView.findViewById(R.id.search_item_header);
            if (tv != null) {
                tv.setText(mHeaderString);
            }
        }

        String name = mCursor.getString(mProjectionToDisplay);

        ViewGroup mItemRoot = (ViewGroup) convertView.findViewById(R.id.search_item_root);
        mItemRoot.removeAllViews();

        // Every simple-list row is parsed as a saved query, whatever its type column holds.
        SearchQuery qs = populateSearchQuery(name);
        qs.populateView(mAppContext, mItemRoot, mQueryString );

        //Updated search item root
        try {
            // Moves the search icon onto the query text and clears any icon on the query type
            // view. Failures are printed and swallowed so that one odd layout cannot break the
            // row.
            TextView queryTypeView = (TextView) mItemRoot.findViewById(R.id.query_type);
            TextView searchQueryView = (TextView)mItemRoot.findViewById(R.id.search_query);
            Drawable d= convertView.getResources().getDrawable(R.drawable.ic_search_item);
            // setCompoundDrawables draws the drawable at its current bounds, so without this call
            // it would have zero size and show nothing.
            d.setBounds(0,0,d.getMinimumWidth(),d.getMinimumHeight());
            if(searchQueryView != null) {
                searchQueryView.setCompoundDrawables(d, null, null, null);
                if (queryTypeView != null) {
                    queryTypeView.setCompoundDrawables(null, null, null, null);
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }

        //update last search view
        try{
            // Hides the bottom divider on the last row, except when the header text equals the
            // recent-search header string; errors, such as a missing view, are printed and
            // ignored.
            if (position == getCount() - 1) {
                View bottom_line = convertView.findViewById(R.id.search_btm_line);
                if (bottom_line != null) {
                    bottom_line.setVisibility(View.GONE);
                    if(mHeaderString.equals(convertView.getResources().getString(R.string.recent_search_header))){
                        bottom_line.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    public void setSearchString(String searchString) {
        mQueryString = searchString;
    }

    /**
     * Closes the old cursor before storing the new one, so the same cursor must not be passed in
     * again. notifyDataSetChanged then makes the list re-query the count and redraw its rows.
     */
    public void update(Cursor cursor) {
        if(mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        notifyDataSetChanged();
    }
}
