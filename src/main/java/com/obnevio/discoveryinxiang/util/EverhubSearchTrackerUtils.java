/*
 * Defines six string constants naming search-page events: page display, starting and clicking a
 * search, note display and clicks, and history deletion.
 */
package com.obnevio.discoveryinxiang.util;

public class EverhubSearchTrackerUtils {
    public static final String SHOW_SEARCH_PAGE = "show_search_page";
    public static final String BEGIN_SEARCH = "begin_search";
    public static final String CLICK_SEARCH = "click_search";
    public static final String SHOW_NOTE = "show_note";
    public static final String CLICK_NOTE = "click_note";
    public static final String DELETE_HISTORY = "delete_history";
}
