/*
 * Holds one search suggestion as either a plain query item or an icon query item, tags which kind
 * it holds with an int so callers can branch on getQueryType, and hands both view-building calls
 * straight to the wrapped item.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class SearchQueryItem {

  public static final int BASE_QUERY_ITEM = 1;
  public static final int ICON_QUERY_ITEM = 2;
  public BaseQueryItem mQuery;
  /**
   * Each constructor sets this to match the class it stores in mQuery.
   */
  public int mQueryType;

  public SearchQueryItem(String query) {
    mQuery = new BaseQueryItem(query);
    mQueryType = BASE_QUERY_ITEM;
  }

  public SearchQueryItem(IconQueryItem.Icon icon, String label, String query) {
    mQuery = new IconQueryItem(icon, label, query);
    mQueryType = ICON_QUERY_ITEM;
  }

  public SearchQueryItem(IconQueryItem.Icon icon, String label) {
    mQuery = new IconQueryItem(icon, label);
    mQueryType = ICON_QUERY_ITEM;
  }

  public View getFilterSummaryView(Activity activity) {
    return mQuery.getFilterSummaryView(activity);
  }

  public View getItemView(Context context, String searchText) {
    return mQuery.getView(context, searchText);
  }

  public BaseQueryItem getQuery() {
    return mQuery;
  }

  public int getQueryType() {
    return mQueryType;
  }

}
