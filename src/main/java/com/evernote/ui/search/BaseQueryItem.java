/*
 * Holds one search row: a display label and an optional query string, and inflates two row layouts
 * from them. getLabel substitutes the "none" string resource when the label is null, and both
 * views show that result. getView colours the first case-insensitive match of the typed text in
 * the theme's accent colour.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

public class BaseQueryItem {

    public String mLabel;

    /**
     * Set only by the two-argument constructor and otherwise left null.
     */
    public String mQuery;

    public BaseQueryItem(String label) {
        setLabel(label);
    }

    public BaseQueryItem(String label, String query) {
        mQuery = query;
        setLabel(label);
    }

    /**
     * Appends to the label, not to mQuery, with one space between them; for example, "Tag" plus
     * "work" becomes "Tag work".
     */
    public void appendQuery(String query) {
        mLabel = mLabel + " " + query;
    }

    public View getFilterSummaryView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.refine_search_base_query_item_view, null);

        TextView searchQuery = (TextView) view.findViewById(R.id.search_query);
        searchQuery.setText(getLabel(activity));

        return view;
    }

    public String getLabel(Context context) {
        if (mLabel == null) {
            return context.getString(R.string.none);
        } else {
            return mLabel;
        }
    }

    public String getQuery() {
        return mQuery;
    }

    public View getView(Context context, String textToHighlight) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.search_base_query_item_view, null);
        TextView searchQuery = (TextView) view.findViewById(R.id.search_query);
        SpannableStringBuilder span = new SpannableStringBuilder(getLabel(context));
        if (!TextUtils.isEmpty(textToHighlight)) {
            // The search runs on lowercased copies and the index is applied to the original label;
            // for example, label "My cat" with text "cat" colours characters 3 to 6.
            int highlightIndex = getLabel(context).toLowerCase().indexOf(textToHighlight.toLowerCase());
            if (highlightIndex != -1) {
                span.setSpan(new ForegroundColorSpan(ContextExtensionsKt.getThemeColor(context, com.obnevio.album.R.attr.accentGreen)), highlightIndex, highlightIndex + textToHighlight.trim().length(), 0);
            }
        }
        searchQuery.setText(span);

        return view;
    }

    public void setLabel(String label) {
        mLabel = label;
    }
}
