/*
 * Turns a saved search string into display items and adds their views to a layout.
 * populateSearchQuery tokenizes the string and sets aside location tokens. It turns recognised
 * modifier tokens into icon items with localized labels through getImageQueryItem, and merges the
 * remaining tokens into one plain-text item. Items whose query type is 1 go to mStringQueryItem;
 * all others go to mSearchQueryList. populateView adds the plain-text view first and then the rest
 * in insertion order. Location names are cached in the static mLocationMap, which every instance
 * and call shares. regularPopulateView is a separate path that shows a raw string with the typed
 * text highlighted.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.evernote.util.SearchUtil;
import com.obnevio.everconnection.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchQuery {

    public static final Logger LOGGER = Logger.getLogger("SearchQuery");
    
    /**
     * Kept as its own item only when the whole token equals this text and no prefix in
     * getImageQueryItem matched it.
     */
    public static final String ANY_TAG = "any:";
    /**
     * Any token containing either of these substrings anywhere is treated as part of a location
     * box, not as a filter.
     */
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";

    /**
     * Maps a joined location key, the location tokens separated by single spaces, to its resolved
     * name. Entries are only ever added here.
     */
    public static Map<String, String> mLocationMap = new HashMap<String, String>();
    
    /**
     * The single plain-text item; populateSearchQuery appends later free-text tokens to its query
     * instead of creating new items.
     */
    public SearchQueryItem mStringQueryItem;

    public List<SearchQueryItem> mSearchQueryList;

    /**
     * Takes the text after the first colon, and ignores anything after a second colon. If that
     * text matches an entry of the query array, it returns the label at the same index, so the two
     * resource arrays must stay parallel. Otherwise it reads the text as yyyyMMdd and reformats it
     * as MM-dd-yyyy. It returns null when the token has no colon or the date fails to parse.
     */
    public static String getDateParam(Context context, String token) {
        String[] dateLabels = context.getResources().getStringArray(R.array.adv_srch_date_options);
        String[] dateQuerys = context.getResources().getStringArray(R.array.adv_srch_date_options_query);
        String[] dateTokens = token.split(":");
        if(dateTokens.length > 1) {
            String dateTokenPart = dateTokens[1].trim();
             int index = 0;
            for (index = 0; index < dateQuerys.length; index++) {
                if(dateQuerys[index].equals(dateTokenPart.trim())) {
                    return dateLabels[index];
                }
            }

            if(index == dateQuerys.length) {
                DateFormat df_utc = new SimpleDateFormat("yyyyMMdd");
                DateFormat df_local = new SimpleDateFormat("MM-dd-yyyy");
                try {
                    String date_string = df_local.format(df_utc.parse(dateTokenPart));
                    return date_string;
                } catch (ParseException ex) {
                    LOGGER.error("Error parsing date in query", ex);
                }
            }
        }
        return null;
    }


    /**
     * Quotes are stripped before matching, and each substring offset equals the length of its
     * prefix ("notebook:" is 9 characters). The order matters: "resource:image/" and
     * "resource:audio/" must be tested before the generic "resource:", or they would take the
     * generic label. A "-resource:audio/" token falls through to the generic "-resource:" branch.
     * Returns null when no prefix matches.
     */
    public static SearchQueryItem getImageQueryItem(final String token) {
        SearchQueryItem iterm = null;
        Context context = Evernote.getEvernoteApplicationContext();

        String prefix = token.replace("\"", "").trim();

        if (prefix.startsWith("notebook:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.NOTEBOOK,
                    context.getString(R.string.search_string_with_notebook, prefix.substring(9)),
                    prefix);
        } else if (prefix.startsWith("tag:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.TAG,
                    context.getString(R.string.search_string_with_tag, prefix.substring(4)),
                    prefix);
        } else if (prefix.startsWith("-tag:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.TAG,
                    context.getString(R.string.search_string_without_tag, prefix.substring(5)),
                    prefix);
        } else if (prefix.startsWith("resource:image/")) {
            String label = context.getString(R.string.search_string_with_resource, prefix.substring(15));
            // The check runs on the formatted label, not the raw suffix, so the images wording
            // replaces it only when the formatted string is exactly "*".
            if (label.equals("*")) {
                label = context.getString(R.string.search_string_with_images);
            }
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.ATTACHMENT,
                    label,
                    prefix);
        } else if (prefix.startsWith("-resource:image/")) {
            String label = context.getString(R.string.search_string_without_resource, prefix.substring(16));
            if (label.equals("without *")) {
                label = context.getString(R.string.search_string_without_images);
            }
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.ATTACHMENT,
                    label,
                    prefix);
        } else if (prefix.startsWith("resource:audio/")) {
            String label = context.getString(R.string.search_string_with_resource, prefix.substring(15));
            if (label.equals("*")) {
                label = context.getString(R.string.search_string_with_audio);
            }
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.ATTACHMENT,
                    label,
                    prefix);
        } else if (prefix.startsWith("resource:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.ATTACHMENT,
                    context.getString(R.string.search_string_with_resource, prefix.substring(9)),
                    prefix);
        } else if (prefix.startsWith("-resource:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.ATTACHMENT,
                    context.getString(R.string.search_string_without_resource, prefix.substring(10)),
                    prefix);
        } else if (prefix.startsWith("source:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.SOURCE,
                    context.getString(R.string.search_string_from_source, prefix.substring(7)),
                    prefix);
        } else if (prefix.startsWith("-source:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.SOURCE,
                    context.getString(R.string.search_string_not_from_source, prefix.substring(8)),
                    prefix);
        } else if (prefix.startsWith("created:")) {
            // An unparseable date still yields a DATE item, just with an empty label.
            String dateParam = getDateParam(context, prefix);
            StringBuilder label = new StringBuilder();
            if(dateParam != null) {
                label.append(context.getResources().getString(R.string.created_after));
                label.append(": ");
                label.append(dateParam);
            }
            LOGGER.debug("Token: " + prefix + ", Parsed-Date:" + label.toString());
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.DATE,
                    label.toString(),
                    prefix);
        } else if (prefix.startsWith("-created:")) {
            String dateParam = getDateParam(context, prefix);
            StringBuilder label = new StringBuilder();
            if(dateParam != null) {
                label.append(context.getResources().getString(R.string.created_before));
                label.append(": ");
                label.append(dateParam);
            }
            LOGGER.debug("Token: " + prefix +", Parsed-Date:"+label.toString());
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.DATE,
                    label.toString(),
                    prefix);
        } else if (prefix.startsWith("updated:")) {
            String dateParam = getDateParam(context, prefix);
            StringBuilder label = new StringBuilder();
            if(dateParam != null) {
                label.append(context.getResources().getString(R.string.updated_after));
                label.append(": ");
                label.append(dateParam);
            }
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.DATE,
                    label.toString(),
                    prefix);
        } else if (prefix.startsWith("-updated:")) {
            String dateParam = getDateParam(context, prefix);
            StringBuilder label = new StringBuilder();
            if(dateParam != null) {
                label.append(context.getResources().getString(R.string.updated_before));
                label.append(": ");
                label.append(dateParam);
            }
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.DATE,
                    label.toString(),
                    prefix);
        } else if (prefix.startsWith("reminderOrder:")) {
            // Only the presence of the modifier matters; the value after the colon is not shown.
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.REMINDER,
                    context.getString(R.string.search_string_with_reminders),
                    prefix);
        } else if (prefix.startsWith("-reminderOrder:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.REMINDER,
                    context.getString(R.string.search_string_without_reminders),
                    prefix);
        } else if (prefix.startsWith("reminderTime:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.REMINDER,
                    context.getString(R.string.search_string_reminders_time, prefix.substring(13)),
                    prefix);
        } else if (prefix.startsWith("reminderDoneTime:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.REMINDER,
                    context.getString(R.string.search_string_reminders_done_time, prefix.substring(17)),
                    prefix);
        } else if (prefix.startsWith("todo:")) {
            String part = prefix.substring(5);
            String label;
            switch (part) {
                case "true":
                    label = context.getString(R.string.completed);
                    break;
                case "false":
                    label = context.getString(R.string.not_completed);
                    break;
                default:
                    label = "" + context.getString(R.string.all);
                    break;
            }
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.TODO,
                    label,
                    prefix);
        } else if (prefix.startsWith("-todo:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.TODO,
                    context.getString(R.string.search_string_without_todos),
                    prefix);
        } else if (prefix.startsWith("encryption:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.ENCRYPTION,
                    context.getString(R.string.search_string_with_encryption),
                    prefix);
        } else if (prefix.startsWith("-encryption:")) {
            iterm = new SearchQueryItem(
                    IconQueryItem.Icon.ENCRYPTION,
                    context.getString(R.string.search_string_without_encryption),
                    prefix);
        }

        return iterm;
    }

    /**
     * For each token, location tokens are collected and skipped first. Modifier tokens are tried
     * through getImageQueryItem and then against ANY_TAG. Anything left has its asterisks removed
     * and is either appended to the existing plain-text item or used to create one. For example,
     * "foo tag:x bar" gives a TAG item plus text built from "foo" and "bar". Location tokens
     * become at most one item, added after all the others.
     */
    public static SearchQuery populateSearchQuery(Context context, final String queryString) {
        SearchQuery query = new SearchQuery();
        List<String> tokens = SearchUtil.tokenize(queryString);
        List<String> locationArray = null;
        for(String token : tokens){
            if(token.contains(LONGITUDE) || token.contains(LATITUDE)) {
                if(locationArray == null) {
                    locationArray = new ArrayList<String>();
                }
                locationArray.add(token);
                continue;
            }
            boolean handled = false;
            if(SearchUtil.isSearchModifier(token)) {
                SearchQueryItem iterm = getImageQueryItem(token);
                if(iterm != null) {
                    query.addItem(iterm);
                    handled = true;
                } else if(token.equals(ANY_TAG)) {
                    query.addItem(new SearchQueryItem(token));
                    handled = true;
                }
            }

            if(!handled) {
                String query_string = token.replace("*", "");
                if(query.mStringQueryItem != null) {
                    query.mStringQueryItem.getQuery().appendQuery(query_string);
                } else{
                    query.addItem(new SearchQueryItem(query_string));
                }
            }
        }

        if(locationArray != null && !locationArray.isEmpty()) {
            String key = TextUtils.join(" ", locationArray);
            String locationString = mLocationMap.get(key);
            // A fresh lookup needs exactly four tokens, read as left, top, right and bottom in
            // token order, each from the text after its first colon; for example, "latitude:10"
            // gives 10. A parse failure is logged and adds no location item.
            if(locationString == null && locationArray.size() == 4) {
                try {
                    double left = 0, top = 0, right = 0, bottom = 0;
                    left = Double.parseDouble(locationArray.get(0).split(":")[1]);
                    top = Double.parseDouble(locationArray.get(1).split(":")[1]);
                    right = Double.parseDouble(locationArray.get(2).split(":")[1]);
                    bottom = Double.parseDouble(locationArray.get(3).split(":")[1]);
                    locationString = Utils.getLocationName(context,left,top,right,bottom);
                    query.addItem(new SearchQueryItem(IconQueryItem.Icon.LOCATION,locationString,key));
                    mLocationMap.put(key,locationString);
                } catch(Exception ex) {
                    LOGGER.error("error parsing location", ex);
                }
            } else {
                // This branch runs on a cache hit, and also when there is no cache entry and the
                // token count is not four; in that second case the label passed in is null.
                query.addItem(new SearchQueryItem(IconQueryItem.Icon.LOCATION,mLocationMap.get(key),key));
            }
        }
        return query;
    }

    /**
     * Adds nothing when query is null. Otherwise it highlights the first case-insensitive match of
     * the trimmed typed text. For example, with query "Meeting notes" and typed " note ", the
     * match starts at 8, the end becomes 12, which is within the length of 13, and characters 8 to
     * 12 are coloured. queryString itself must not be null, because trim is called on it.
     */
    public static void regularPopulateView(Context appContext, ViewGroup viewGroup, String query, String queryString) {
        if(query != null) {
            LayoutInflater inflater = LayoutInflater.from(appContext);
            View view = inflater.inflate(R.layout.search_base_query_item_view, null);

            SpannableStringBuilder builder = new SpannableStringBuilder(query);

            queryString = queryString.trim();
            if(!TextUtils.isEmpty(queryString)) {
                int index = query.toLowerCase().indexOf(queryString.toLowerCase());
                if(index != -1) {
                    int len = query.length();
                    index += queryString.length();
                    if(index <= len) {
                        ForegroundColorSpan span =
                                new ForegroundColorSpan(appContext.getResources().getColor(com.obnevio.album.R.color.green_primary));
                        builder.setSpan(span, index - queryString.length(), index, 0);
                    }
                }
            }
            TextView textView = (TextView) view.findViewById(R.id.search_query);
            textView.setText(builder);
            viewGroup.addView(view);
        }
    }

    /**
     * Storing a second type-1 item replaces the first; all other items accumulate in order, and
     * the list is created lazily on the first one.
     */
    public void addItem(SearchQueryItem item){
        // query type 1 is the plain string query
        if(item.getQueryType() == 1) {
            mStringQueryItem = item;
        } else {
            if(mSearchQueryList == null) {
                init();
            }
            mSearchQueryList.add(item);
        }
    }

    /**
     * Iterates over a copy, so later addItem calls do not disturb an iteration in progress. The
     * plain-text item comes last here, whereas populateView shows it first.
     */
    public Iterator<SearchQueryItem> getQueryIterator() {
        List<SearchQueryItem> list = mSearchQueryList == null ? new ArrayList<SearchQueryItem>() :
                new ArrayList<SearchQueryItem>(mSearchQueryList);
        if(mStringQueryItem != null) {
            list.add(mStringQueryItem);
        }
        return list.iterator();
    }

    public String getSearchBoxText(Context context) {
        // Returns null when the query had no free-text part.
        return mStringQueryItem == null ? null : mStringQueryItem.getQuery().getLabel(context);
    }

    public final void init() {
        // Calling this again discards every icon item already added.
        mSearchQueryList = new ArrayList<SearchQueryItem>();
    }

    /**
     * Adds item views to the given group without clearing it first, so callers remove old children
     * beforehand, and returns the same group.
     */
    public ViewGroup populateView(Context appContext, ViewGroup viewGroup, String queryString) {
        boolean empty = true;
        if(mStringQueryItem != null) {
            viewGroup.addView(mStringQueryItem.getItemView(appContext, queryString));
            empty = false;
        }

        if(mSearchQueryList != null) {
            for (SearchQueryItem iterm : mSearchQueryList) {
                viewGroup.addView(iterm.getItemView(appContext, queryString));
                empty = false;
            }
        }
        return viewGroup;
    }
}
