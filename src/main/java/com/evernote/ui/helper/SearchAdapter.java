/*
 * Feeds a list of search suggestions from a cursor, one row per cursor row, and renders each row's
 * query string as styled text. Plain words are joined with spaces, and each recognized search
 * modifier is turned into a glyph plus a gray label placed after the words. The adapter owns its
 * cursor: clean and notifyDataSetChanged(Cursor) close the previous one, and getCount reports 0
 * once it is null. getView reuses row views through a holder kept in the view tag.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.font.CustomTypefaceSpan;
import com.evernote.android.font.EvernoteFont;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.LogUtil;
import com.evernote.util.SearchUtil;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

    public static final Logger LOGGER = Logger.getLogger("SearchAdapter");

    /**
     * Loaded once when the class initializes, from the application context; getStyledModifier
     * applies it only to the first character, the icon glyph.
     */
    public static final Typeface GLYPH_TYPEFACE = EvernoteFont.PUCK.getTypeface(Evernote.getEvernoteApplicationContext());


    /**
     * Each index constant is the position of the matching name in PROJECTION, so a cursor queried
     * with PROJECTION can be read with getString(Projection.NAME).
     */
    public static final class Projection {
        public static final int TYPE = 0;
        public static final int NAME = 1;
        public static final int QUERY = 2;

        public static final String[] PROJECTION = {
                "type",
                "name",
                "query"};
    }

    public Cursor mCursor;
    public LayoutInflater mInflater;

    public SearchAdapter(Activity activity, Cursor cursor) {
        super();
        mCursor = cursor;
        mInflater = SystemService.layoutInflater(activity);
    }

    /**
     * The null check makes a second call a no-op, and getCount then reports an empty list.
     */
    public void clean() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    /**
     * Row holder kept as the row view's tag, so a recycled view does not repeat findViewById.
     */
    public class SearchTypeaheadCell {
        public EvernoteTextView suggestionText;

        private SearchTypeaheadCell() {}
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }


    /**
     * Get a Styled (Android spannable) modifier icon/text for a given search modifier
     *
     * @param modifier Any supported modifier (e.g. notebook:foo)
     * @return Styled modifier text
     */
    public final Spanned getStyledModifier(String modifier) {

        // Uses the application context, so the string lookups do not depend on the hosting
        // activity.
        Context context = Evernote.getEvernoteApplicationContext();

        String icon = null;
        String text = null;
        // Quotes are removed before prefix matching, so notebook:"My Notes" becomes notebook:My
        // Notes and the format argument is My Notes.
        modifier = modifier.replace("\"", "").trim();

        // Each substring offset equals its prefix length ("notebook:" is 9 characters). Order
        // matters: resource:image/ and resource:audio/ must be tested before resource:, or
        // resource:image/png would land in the generic branch with image/png as its argument.
        // Negated forms need their own branches because "-tag:" does not start with "tag:".
        if (modifier.startsWith("notebook:")) {
            text = context.getString(R.string.search_string_with_notebook, modifier.substring(9));
            icon = "b";
        } else if (modifier.startsWith("tag:")) {
            text = context.getString(R.string.search_string_with_tag, modifier.substring(4));
            icon = "c";
        } else if (modifier.startsWith("-tag:")) {
            text = context.getString(R.string.search_string_without_tag, modifier.substring(5));
            icon = "c";
        } else if (modifier.startsWith("resource:image/")) {
            text = context.getString(R.string.search_string_with_resource, modifier.substring(15));
            if (text.equals("*")) {
                text = context.getString(R.string.search_string_with_images);
            }
            icon = "F";
        } else if (modifier.startsWith("-resource:image/")) {
            text = context.getString(R.string.search_string_without_resource, modifier.substring(16));
            if (text.equals("without *")) {
                text = context.getString(R.string.search_string_without_images);
            }
            icon = "F";
        } else if (modifier.startsWith("resource:audio/")) {
            text = context.getString(R.string.search_string_with_resource, modifier.substring(15));
            if (text.equals("*")) {
                text = context.getString(R.string.search_string_with_audio);
            }
            icon = "i";
        } else if (modifier.startsWith("resource:")) {
            text = context.getString(R.string.search_string_with_resource, modifier.substring(9));
            icon = "l";
        } else if (modifier.startsWith("-resource:")) {
            text = context.getString(R.string.search_string_without_resource, modifier.substring(10));
            icon = "l";
        } else if (modifier.startsWith("source:")) {
            text = context.getString(R.string.search_string_from_source, modifier.substring(7));
            icon = "h";
        } else if (modifier.startsWith("-source:")) {
            text = context.getString(R.string.search_string_not_from_source, modifier.substring(8));
            icon = "h";
        } else if (modifier.startsWith("created:")) {
            text = context.getString(R.string.search_string_created_after_date, modifier.substring(8));
            icon = "C";
        } else if (modifier.startsWith("-created:")) {
            text = context.getString(R.string.search_string_created_before_date, modifier.substring(9));
            icon = "C";
        } else if (modifier.startsWith("updated:")) {
            text = context.getString(R.string.search_string_updated_after_date, modifier.substring(8));
            icon = "C";
        } else if (modifier.startsWith("-updated:")) {
            text = context.getString(R.string.search_string_updated_before_date, modifier.substring(9));
            icon = "C";
        } else if (modifier.startsWith("reminderOrder:")) {
            text = context.getString(R.string.search_string_with_reminders);
            icon = "r";
        } else if (modifier.startsWith("-reminderOrder:")) {
            text = context.getString(R.string.search_string_without_reminders);
            icon = "r";
        } else if (modifier.startsWith("reminderTime:")) {
            text = context.getString(R.string.search_string_reminders_time, modifier.substring(13));
            icon = "r";
        } else if (modifier.startsWith("reminderDoneTime:")) {
            text = context.getString(R.string.search_string_reminders_done_time, modifier.substring(17));
            icon = "r";
        } else if (modifier.startsWith("todo:")) {
            text = "";


            switch (modifier.substring(5)) {
                case "true":
                    text = context.getString(R.string.completed);
                    break;
                case "false":
                    text = context.getString(R.string.not_completed);
                    break;
                default:
                    text = text + context.getString(R.string.all);
                    break;
            }

            icon = "y";


        } else if (modifier.startsWith("-todo:")) {
            text = context.getString(R.string.search_string_without_todos);
            icon = "y";
        } else if (modifier.startsWith("encryption:")) {
            text = context.getString(R.string.search_string_with_encryption);
            icon = "O";
        } else if (modifier.startsWith("-encryption:")) {
            text = context.getString(R.string.search_string_without_encryption);
            icon = "O";
        }

        // Stays null when no prefix matched, and null is returned; getSuggestionTextForQuery
        // relies on this to detect unsupported modifiers.
        SpannableStringBuilder builder = null;
        if (icon != null && text != null) {
            // A trailing "*" is removed first and then a trailing ".", each at most once. A label
            // ending ".*" loses both characters, while one ending "*." keeps its "*".
            if (text.length() > 0 && String.valueOf(text.charAt(text.length() - 1)).equals("*")) {
                text = text.substring(0, text.length() - 1);
            }
            if (text.length() > 0 && String.valueOf(text.charAt(text.length() - 1)).equals(".")) {
                text = text.substring(0, text.length() - 1);
            }
            // The result is the icon glyph, a space and the label. Only index 0 gets the glyph
            // typeface, while the 14 dip size and gray color cover the whole string.
            builder = new SpannableStringBuilder(icon + " " + text);
            builder.setSpan(new CustomTypefaceSpan(GLYPH_TYPEFACE), 0, 1, 0);
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, builder.length(), 0);
            builder.setSpan(new ForegroundColorSpan(Color.rgb(140, 140, 140)), 0, builder.length(), 0);
        }

        return builder;
    }

    /**
     * Given a search string, parses out the search terms and returns a string and styling information to display.
     *
     * @param query The query to parse and strip styling from
     * @return A styled representation of the input query.
     */
    public final Spanned getSuggestionTextForQuery(String query) {
        // Words keep their order but lose every "*", and recognized modifiers are moved after all
        // words, each preceded by a space. With tokens cake and tag:food, the result is "cake"
        // followed by a space and the styled tag label. A query made only of modifiers therefore
        // starts with a space.
        SpannableStringBuilder result = new SpannableStringBuilder();
        List<String> tokens = SearchUtil.tokenize(query);

        boolean containsOnlyModifiers = true;
        boolean firstWord = true;
        ArrayList<Spanned> modifiers = new ArrayList<>();

        for (String token : tokens) {
            if (SearchUtil.isSearchModifier(token)) {
                Spanned styledModifier = getStyledModifier(token);
                // Once a modifier is unrecognized the flag stays false, because &= never sets it
                // back.
                containsOnlyModifiers &= styledModifier != null;
                if (styledModifier != null) {
                    modifiers.add(styledModifier);
                }
            } else {
                token = token.replace("*", "");
                if (!firstWord) {
                    result.append(" ").append(token);
                } else {
                    firstWord = false;
                    result.append(token);
                }
            }
        }
        // A single unsupported modifier makes the whole query show as its raw, unstyled text.
        if (!containsOnlyModifiers) {
            return new SpannableString(query);
        }

        for (Spanned modifier : modifiers) {
            result.append(" ");
            result.append(modifier);
        }

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchTypeaheadCell cell = null;
        View view = null;

        // A new row inflates the layout and stores its holder as the tag; a recycled row reads
        // that holder back.
        if (convertView == null) {
            cell = new SearchTypeaheadCell();
            view = mInflater.inflate(R.layout.search_typeahead_list_cell, parent, false);
            cell.suggestionText = view.findViewById(R.id.suggestion_text);
            view.setTag(cell);
        } else {
            view = convertView;
            cell = (SearchTypeaheadCell) view.getTag();
        }

        // Returns null when the cursor cannot reach the position.
        if (!mCursor.moveToPosition(position)) {
            return null;
        }

        // Logged through sensitiveDebug because the value is the user's query text.
        LogUtil.sensitiveDebug(LOGGER, "getView() - setting text", "to=" + mCursor.getString(Projection.NAME));
        String to = mCursor.getString(Projection.NAME);

        cell.suggestionText.setText(getSuggestionTextForQuery(to));

        return view;
    }

    /**
     * Closes the old cursor before adopting the new one and then refreshes the list. Passing null
     * empties the list, since getCount then returns 0.
     */
    public synchronized void notifyDataSetChanged(Cursor cursor) {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        super.notifyDataSetChanged();
    }

}
