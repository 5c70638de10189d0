/*
 * Shows a list dialog of note sort options and returns the one the user picks. The caller passes
 * the current sort index and two flags in the Intent. onCreate copies the static option table,
 * drops the size option for linked lists and the notebook option when filtering by notebook, and
 * converts the sort index into a row position for highlighting. SortOptionAdapter draws the rows
 * with that highlight. SortOptionSelectClickListener maps a tapped row back to its table key,
 * posts the key on RxBus, returns it as the activity result and finishes.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;
import com.obnevio.rxbus.RxBus;
import com.obnevio.search.bean.SearchRxBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SortOptionSelectActivity extends ENActivity {

    public static final Logger LOGGER = Logger.getLogger(SortOptionSelectActivity.class.getSimpleName());

    /**
     * Keys are the fixed sort indexes declared below; the LinkedHashMap's insertion order is the
     * display order, and the click listener relies on it to map row positions back to keys.
     */
    public static final LinkedHashMap<Integer, SortOptionInfo> NOTE_LIST_SORT_OPTIONS = new LinkedHashMap<>();

    static {
        NOTE_LIST_SORT_OPTIONS.put(0, new SortOptionInfo(R.drawable.vd_sort_by_recently_updated_icon, R.string.date_updated));
        NOTE_LIST_SORT_OPTIONS.put(1, new SortOptionInfo(R.drawable.vd_sort_by_date_icon, R.string.date_created));
        NOTE_LIST_SORT_OPTIONS.put(2, new SortOptionInfo(R.drawable.vd_sort_by_title_icon, R.string.title));
        NOTE_LIST_SORT_OPTIONS.put(3, new SortOptionInfo(R.drawable.vd_sort_by_notenook_icon, R.string.notebook));
        NOTE_LIST_SORT_OPTIONS.put(4, new SortOptionInfo(R.drawable.vd_sort_by_note_size_icon, R.string.note_size));
    }

    public static final String SELECT_INDEX_EXTRA = "SELECT_INDEX_EXTRA";
    public static final String SELECT_IS_LINKED = "SELECT_IS_LINKED";
    public static final String SELECT_IS_FILTER_BY_NOTEBOOK = "SELECT_IS_FILTER_BY_NOTEBOOK";

    //排序选项的固定索引
    public final static int DATE_UPDATED_INDEX = 0;
    public final static int DATE_CREATED_INDEX = 1;
    public final static int TITLE_INDEX = 2;
    public final static int NOTEBOOK_INDEX = 3;
    public final static int SIZE_INDEX = 4;

    public int mSelectedIndex;
    public boolean mIsLinked;
    public boolean mIsFilterByNotebook;

    /**
     * Filled in the constructor in the same order as the map keys and pruned in onCreate in step
     * with the map, so list position i names the sort index shown in row i.
     */
    public ArrayList<Integer> mNoteSortOptionsArrayList;

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the exit plays the shrink-fade animation; 0 means the
        // activity underneath gets no enter animation.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_option_list_dialog);

        Intent intent = getIntent();

        // A fresh launch takes the index from the Intent, while a recreated activity uses the
        // saved value; both default to 0, the date-updated option.
        if (savedInstanceState == null) {
            mSelectedIndex = intent.getIntExtra(SELECT_INDEX_EXTRA, 0);
        } else {
            mSelectedIndex = savedInstanceState.getInt(SELECT_INDEX_EXTRA, 0);
        }

        mIsLinked = intent.getBooleanExtra(SELECT_IS_LINKED, false);
        mIsFilterByNotebook = intent.getBooleanExtra(SELECT_IS_FILTER_BY_NOTEBOOK, false);

        // Works on a copy so that removing options leaves the shared static table intact for later
        // launches.
        LinkedHashMap<Integer, SortOptionInfo> sortOptionMap = new LinkedHashMap<>(NOTE_LIST_SORT_OPTIONS);
        if (mIsLinked) {
            sortOptionMap.remove(4);
            // ArrayList.remove(int) removes by position; position 4 holds SIZE_INDEX because the
            // constructor adds the indexes in order.
            mNoteSortOptionsArrayList.remove(4);
        }

        if (mIsFilterByNotebook) {
            sortOptionMap.remove(NOTEBOOK_INDEX);
            // Removes position 3, which still holds NOTEBOOK_INDEX even if position 4 was already
            // removed, since it comes before it.
            mNoteSortOptionsArrayList.remove(NOTEBOOK_INDEX);
        }

        //将选中的排序索引转换为列表中的位置
        for (int i = 0; i < mNoteSortOptionsArrayList.size(); i++) {
            if (mNoteSortOptionsArrayList.get(i) == mSelectedIndex) {
                mSelectedIndex = i;
                break;
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        // The listener gets the same pruned map, so its key order matches the adapter rows built
        // from values() in that order.
        list.setOnItemClickListener(new SortOptionSelectClickListener(sortOptionMap));
        list.setAdapter(new SortOptionAdapter(this, new ArrayList<>(sortOptionMap.values())));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags are reread from the Intent in onCreate, so only the index has to come back
        // from this bundle.
        outState.putInt(SELECT_INDEX_EXTRA, mSelectedIndex);
        outState.putBoolean(SELECT_IS_LINKED, mIsLinked);
    }

    public SortOptionSelectActivity() {
        // Runs before onCreate, giving the full five-entry list that onCreate then prunes.
        mNoteSortOptionsArrayList = new ArrayList<>();
        mNoteSortOptionsArrayList.add(DATE_UPDATED_INDEX);
        mNoteSortOptionsArrayList.add(DATE_CREATED_INDEX);
        mNoteSortOptionsArrayList.add(TITLE_INDEX);
        mNoteSortOptionsArrayList.add(NOTEBOOK_INDEX);
        mNoteSortOptionsArrayList.add(SIZE_INDEX);
    }

    public class SortOptionAdapter extends ArrayAdapter<SortOptionInfo> {

        public LayoutInflater mInflater;

        public SortOptionAdapter(Context context, List<SortOptionInfo> items) {
            super(context, 0, items);
            mInflater = SystemService.layoutInflater(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when one is supplied and inflates a new one only when
            // it is null.
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(R.layout.sort_option_list_item, parent, false);
            }
            final SortOptionInfo item = getItem(position);

            TextView text = (TextView) v.findViewById(R.id.text);
            ImageView icon = (ImageView) v.findViewById(R.id.icon);

            text.setText(item.textResId);
            icon.setImageResource(item.iconResId);
            // Only the row whose position equals mSelectedIndex is marked activated.
            v.setActivated(mSelectedIndex == position);

            return v;
        }
    }

    public static class SortOptionInfo {

        public int iconResId;
        public int textResId;

        public SortOptionInfo(@DrawableRes int iconResId, @StringRes int textResId) {
            this.iconResId = iconResId;
            this.textResId = textResId;
        }
    }

    public class SortOptionSelectClickListener implements AdapterView.OnItemClickListener {

        public HashMap<Integer, SortOptionInfo> items = null;

        public SortOptionSelectClickListener(HashMap<Integer, SortOptionInfo> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long l) {
            // Copies the keys in insertion order on each click; with options [0,1,2,4], pos 3
            // gives realIndex 4, so callers receive the table key, not the row position.
            int realIndex = new ArrayList<>(items.keySet()).get(pos);
            SearchRxBean searchBean = new SearchRxBean(1, realIndex);
            // RxBus subscribers receive the chosen key wrapped in a SearchRxBean in addition to
            // the activity result set below.
            RxBus.getInstance().post(searchBean);
            Intent data = new Intent();
            data.putExtra(SELECT_INDEX_EXTRA, realIndex);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
