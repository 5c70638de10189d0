/*
 * Adds an Icon to BaseQueryItem; the icon's letter is shown in its own text view beside the label,
 * both in the refine-search summary row and in the suggestion row. For location items,
 * getLocationParam parses mQuery into a SearchActivity.LocationParam. The query must hold four
 * space-separated key:value bounds. The method computes the centre point from them and formats a
 * precision text from a radius using the plural formatter.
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

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

/**
 * Represents a row where the first element is
 * an icon and the second part is a string.
 *
 * @see BaseQueryItem
 *
 */
public class IconQueryItem extends BaseQueryItem {

    /**
     * Used here only to log a location query that fails to parse.
     */
    public static final Logger LOGGER = Logger.getLogger("IconQueryItem");

    //The icon informs the user what the row means
    public enum Icon {
        /**
         * NOTEBOOK and LINKED_NOTEBOOK share the same letter, so both rows show the same glyph.
         */
        NOTEBOOK("b"),
        TAG("c"),
        IMAGE("F"),
        AUDIO("i"),
        ATTACHMENT("l"),
        SOURCE("("),
        DATE("C"),
        REMINDER("r"),
        TODO("y"),
        ENCRYPTION("O"),
        LOCATION("d"),
        SEARCH("s"),
        SAVED_SEARCH("$"),
        LINKED_NOTEBOOK("b"),
        NOTE("A"),
        ;

        private String mLetter;

        Icon(String letter) {
            mLetter = letter;
        }

        public String getLetter() {
            return mLetter;
        }
    }

    /**
     * Set by both constructors; getView and getFilterSummaryView call getLetter on it without a
     * null check.
     */
    public Icon mIcon;

    public IconQueryItem(Icon icon, String label) {
        super(label);
        mIcon = icon;
    }

    public IconQueryItem(Icon icon, String label, String query) {
        super(label, query);
        mIcon = icon;
    }

    @Override
    public View getFilterSummaryView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.refine_search_image_query_item, null);
        TextView queryType = (TextView) view.findViewById(R.id.query_type);
        queryType.setText(mIcon.getLetter());

        TextView searchQuery = (TextView) view.findViewById(R.id.search_query);
        searchQuery.setText(getLabel(activity));

        return view;
    }

    public Icon getImage() {
        return mIcon;
    }

    /**
     * Returns null unless the icon is LOCATION and mQuery holds exactly four space-separated parts
     * whose values parse as doubles.
     */
    public SearchActivity.LocationParam getLocationParam(Context context)
    {
        if(mIcon== Icon.LOCATION) {
            String query = mQuery;
            if (query != null) {
                String[] parts = query.split(" ");
                if(parts.length == 4) {
                    try {
                        // Parts are read in fixed order: north, south, west, east, taking the text
                        // after the first colon; for example, "a:10 b:0 c:20 d:30" gives a centre
                        // longitude of 25 and a latitude of 5.
                        double latitudeNorth = Double.parseDouble(parts[0].split(":")[1]);
                        double latitudeSouth = Double.parseDouble(parts[1].split(":")[1]);
                        double longitudeWest = Double.parseDouble(parts[2].split(":")[1]);
                        double longitudeEast = Double.parseDouble(parts[3].split(":")[1]);

                        // The radius depends only on the longitude span, not on latitude.
                        int radius = Utils.getLocationRadius(longitudeWest, longitudeEast);
                        // The radius is inserted for the "N" placeholder of the plural string.
                        String region = Components.INSTANCE.find(context, PlurrComponent.class)
                                                      .plurr()
                                                      .format(R.string.plural_location_precision, "N", Integer.toString(radius));

                        // The constructor takes longitude first, then latitude.
                        return new SearchActivity.LocationParam((longitudeWest + longitudeEast) / 2,
                                                 (latitudeNorth + latitudeSouth) / 2,
                                                 region);
                    } catch (NumberFormatException exception) {
                        // After logging, control falls through to the null return.
                        LOGGER.error("error parsing location", exception);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public View getView(Context context, String textToHighlight) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.search_image_query_item, null);

        TextView queryType = (TextView) view.findViewById(R.id.query_type);
        queryType.setText(mIcon.getLetter());

        String label = getLabel(context);
        SpannableStringBuilder span = new SpannableStringBuilder(label);
        if (!TextUtils.isEmpty(textToHighlight)) {
            // Same highlight rule as BaseQueryItem.getView, but the label is computed once and
            // reused.
            int highlightIndex = label.toLowerCase().indexOf(textToHighlight.toLowerCase());
            if (highlightIndex != -1) {
                span.setSpan(new ForegroundColorSpan(ContextExtensionsKt.getThemeColor(context, com.obnevio.album.R.attr.accentGreen)), highlightIndex, highlightIndex + textToHighlight.trim().length(), 0);
            }
        }
        TextView searchQuery = (TextView) view.findViewById(R.id.search_query);
        searchQuery.setText(span);

        return view;
    }
}
