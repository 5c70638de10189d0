/*
 * Contract between the refine-search screen and its host: reading the current value for one filter
 * menu item, and writing all chosen filters back at once.
 */
package com.evernote.ui.search;

import com.evernote.ui.SearchActivity;

import java.util.ArrayList;

public interface RefineSearchOperations {
    /**
     * Returns Object, so callers must cast according to the item they asked for.
     */
    Object getFilterData(RefineSearchFragment.MenuItems item);
    void setActivityData(SearchActivity.NotebookParam notebook,
                         ArrayList<String> tags,
                         ArrayList<String> attachment,
                         ArrayList<String> sourceConstraint,
                         SearchActivity.LocationParam location,
                         ArrayList<SearchActivity.DateParam> dates);
}
