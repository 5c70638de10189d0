/*
 * Suggests tag names for typed text. The adapter's Filter calls getMatchingTags, which queries one
 * of three tag tables: personal tags when no linked notebook GUID is set, business tags when the
 * flag is set, and otherwise the tags of that linked notebook. Each branch first runs a substring
 * LIKE query. If that finds nothing, getNonAsciiMatchingTags fetches candidates by their first
 * character and keeps the names that start with the text. publishResults stores matches in mItems,
 * which getCount, getItem and getView then read.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;
import com.evernote.client.AppAccount;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Autocomplete adapter listing tag names that match the typed text.
 */
public class FilterableTagAdapter extends BaseAdapter implements Filterable {

    public static final String[] TAGS_PROJECTION = new String[] { "name" };
    public static final String[] LINKED_TAGS_PROJECTION = new String[] { "name" };
    /**
     * COLLATE LOCALIZED sorts names according to the device locale rather than by raw code points.
     */
    public static final String SORT_ORDER = "name COLLATE LOCALIZED ASC";
    public static final String LINKED_SORT_ORDER = "name COLLATE LOCALIZED ASC";

    public final AppAccount mAccount;
    public final String mLinkedNotebookGuid;
    public final boolean mIsBusiness;
    public final LayoutInflater mInflater;
    public final Context mContext;

    /**
     * Stays null until the first filter pass that finds matches. getCount reports 0 while it is
     * null.
     */
    public List<String> mItems;

    public FilterableTagAdapter(Context context, AppAccount account, String linkedNotebookGuid, boolean isBusiness) {
        mContext = context;
        mAccount = account;
        mLinkedNotebookGuid = linkedNotebookGuid;
        mIsBusiness = isBusiness;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public android.widget.Filter getFilter() {
        return new android.widget.Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint leaves count at 0, which publishResults ignores.
                if (!TextUtils.isEmpty(constraint)) {
                    final List<String> items = getMatchingTags(constraint.toString());
                    results.values = items;
                    results.count = items.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When nothing matches, the previous suggestions stay in place and no change is
                // reported.
                if (results != null && results.count > 0) {
                    // values always holds the List<String> that performFiltering stored, so this
                    // cast holds.
                    mItems = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public List<String> getMatchingTags(@NonNull String text) {
        String[] selectionArgs;
        List<String> tags;
        QueryBuilder builder;
        String[] projection;
        String selection;
        String sortOrder;

        Uri uri;
        // Branch order matters: the business check is reached only when a linked notebook GUID is
        // set.
        if (mLinkedNotebookGuid == null) {
            // here, user search a personal tag
            uri = EvernoteContract.Tags.CONTENT_URI;
            projection = TAGS_PROJECTION;
            // Wrapping the text in % matches it anywhere in the name. For example, "ab" becomes
            // "%ab%", which matches "Tablet".
            selectionArgs = new String[] { "%" + text + "%" };
            selection = "name LIKE ?";
            sortOrder = SORT_ORDER;

            builder = ENQueryBuilder.qh(uri);
            tags = ((ENQueryBuilder.QH) builder.projection(projection))
                    .selection(selection)
                    .selectionArgs(selectionArgs)
                    .sortOrder(sortOrder)
                    .fetch(mAccount).toList(Converter.STRING);
            if (!tags.isEmpty()) {
                return tags;
            } else {
                // no LIKE match; retry matching by first character and prefix, case-insensitively
                return getNonAsciiMatchingTags(uri, projection, text, false, null);
            }
        }

        // Business tags are not narrowed to the notebook GUID, and the fallback gets a null GUID
        // so that it drops that condition too.
        if (mIsBusiness) {
            uri = EvernoteContract.BusinessTags.CONTENT_URI;
            projection = LINKED_TAGS_PROJECTION;
            selection = "name LIKE ?";
            selectionArgs = new String[] { "%" + text + "%" };
            sortOrder = LINKED_SORT_ORDER;

            builder = ENQueryBuilder.qh(uri);
            tags = ((ENQueryBuilder.QH) builder.projection(projection))
                    .selection(selection)
                    .selectionArgs(selectionArgs)
                    .sortOrder(sortOrder)
                    .fetch(mAccount).toList(Converter.STRING);
            if (!tags.isEmpty()) {
                return tags;
            } else {
                // no LIKE match; retry matching by first character and prefix, case-insensitively
                return getNonAsciiMatchingTags(uri, projection, text, true, null);
            }
        }

        uri = EvernoteContract.LinkedTags.CONTENT_URI;
        projection = LINKED_TAGS_PROJECTION;
        // The GUID condition limits results to tags of this linked notebook.
        selection = "name LIKE ? AND linked_notebook_guid=?";
        selectionArgs = new String[] { "%" + text + "%", mLinkedNotebookGuid };
        sortOrder = LINKED_SORT_ORDER;

        builder = ENQueryBuilder.qh(uri);
        tags = ((ENQueryBuilder.QH) builder.projection(projection))
                .selection(selection)
                .selectionArgs(selectionArgs)
                .sortOrder(sortOrder)
                .fetch(mAccount).toList(Converter.STRING);
        if (!tags.isEmpty()) {
            return tags;
        } else {
            // no LIKE match; retry matching by first character and prefix, case-insensitively
            return getNonAsciiMatchingTags(uri, projection, text, true, mLinkedNotebookGuid);
        }
    }

    /**
     * get matching list based on query-tag text.
     *
     * @return list of tag names.
     */
    public final List<String> getNonAsciiMatchingTags(Uri uri, String[] projection, @NonNull String text, boolean isLinked, String linkedNotebookGuid) {
        Cursor cursor = null;
        try {
            String selection = "(name LIKE ? OR name LIKE ?)";
            if (isLinked) {
                // The GUID placeholder comes first so that it lines up with the argument order
                // built below.
                selection = ((linkedNotebookGuid != null) ? "linked_notebook_guid=? AND " : "")
                        + "(name LIKE ? OR name LIKE ?)";
            }

            // charAt(0) needs non-empty text. performFiltering guarantees this by skipping empty
            // constraints.
            String firstCharText = (new StringBuilder("")).append(text.charAt(0)).toString();
            String in =  text.toLowerCase();
            String tmp;
            String[] selectionArgs;
            // SQLite's built-in LIKE ignores case only for ASCII, so both the lower- and
            // upper-case forms of the first character are queried. For text "Éc", the arguments
            // are "%é%" and "%É%".
            if (linkedNotebookGuid != null) {
                tmp = "%" + firstCharText.toLowerCase() + "%";
                String tmp2 = "%" + firstCharText.toUpperCase() + "%";
                selectionArgs = new String[] { linkedNotebookGuid, tmp, tmp2 };
            } else {
                tmp = "%" + firstCharText.toLowerCase() + "%";
                String tmp2 = "%" + firstCharText.toUpperCase() + "%";
                selectionArgs = new String[] { tmp, tmp2 };
            }

            String sortOrder = isLinked ? LINKED_SORT_ORDER : SORT_ORDER;
            cursor = mAccount.getQueryHelper().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                final List<String> list = new ArrayList<String>();
                do {
                    String tagName = cursor.getString(0);
                    // This keeps only names whose lower-cased form starts with the lower-cased
                    // text. The fallback therefore does prefix matching, unlike the substring
                    // query that ran first.
                    if (tagName.toLowerCase().startsWith(in)) {
                        list.add(tagName);
                    }
                } while (cursor.moveToNext());

                return list;
            } else {
                // The returned empty list is immutable.
                return Collections.emptyList();
            }

        } finally {
            // The cursor is closed on every exit path, including the early returns and any
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Each new row gets a TagHolder, so recycled rows reuse the cached TextView instead of
            // calling findViewById again.
            convertView = mInflater.inflate(R.layout.edit_tag_dropdown_item, parent, false);
            TagHolder holder = new TagHolder();
            holder.textView = (TextView) convertView.findViewById(com.radaee.R.id.title);
            convertView.setTag(holder);
        }

        TagHolder holder = (TagHolder) convertView.getTag();

        // The row text is the tag name string from mItems.
        holder.textView.setText(getItem(position).toString());
        return convertView;
    }

    public static class TagHolder {
        public TextView textView;

        /**
         * The constructor is private, so only the enclosing adapter creates holders.
         */
        private TagHolder() {}
    }
}
