/*
 * Joins several list adapters into one scrolling list, keeping each entry in mAdapters sorted by
 * its pos and identified by its tag. A global position is resolved by walking the entries in order
 * and subtracting each entry's row count until the position falls inside one. There it becomes
 * either that entry's optional header row (local index 0) or a child position shifted past the
 * header. Row counts are cached per entry and in mTotalCount and must be cleared through
 * clearCounts, which both notifyDataSetChanged and the one observer registered on every added
 * child do. View types are renumbered so each child keeps its own range after a reserved header
 * type.
 */
package com.evernote.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 《合并多个adapter》
 */
public class MergeAdapter extends BaseAdapter{
        public final static Logger LOGGER = Logger.getLogger(MergeAdapter.class);
        public final static boolean DEBUG = false;

        /**
         * Reserved for header rows; when headers are shown, child view types are shifted up by one
         * so they never collide with it.
         */
        public static final int HEADER_VIEW_TYPE = 0;

        /**
         * Text of a section header and whether that header is hidden when no rows come before its
         * section.
         */
        public static class HeaderInfo {
                public String text;
                public boolean showOnlyIfGroupAbove;
                public HeaderInfo(String text) {
                        this(text, false);
                }
                public HeaderInfo(String text, boolean showOnlyIfGroupAbove) {
                        this.text = text;
                        this.showOnlyIfGroupAbove = showOnlyIfGroupAbove;
                }
        }

        /**
         * One merged child: its adapter, optional header, lookup tag and sort position, plus
         * cached row counts. Equality and hashing go by tag alone, while ordering goes by pos.
         */
        public class AdapterToMerge implements Comparable<AdapterToMerge> {
                public ListAdapter adapter;
                public HeaderInfo headerInfo;
                /** 过滤的属性值 */
                public String tag;
                /** 相对于其他adapter的序号 */
                public int pos;
                /**
                 * Cached row count including any header; -1 means stale and is recomputed on the
                 * next read.
                 */
                public int totalCount;
                /**
                 * Cached answer to whether earlier entries contribute rows; null means not yet
                 * computed.
                 */
                public Boolean hasItemsAbove = null;

                public AdapterToMerge(int pos, String tag, ListAdapter adapter) {
                        this(pos, tag, null, adapter);
                }

                public AdapterToMerge(int pos, String tag, HeaderInfo headerInfo, ListAdapter adapter) {
                        this.pos = pos;
                        this.tag = tag;
                        this.adapter = adapter;
                        this.headerInfo = headerInfo;
                }

                /**
                 * A header with showOnlyIfGroupAbove shows only if earlier entries have rows: with
                 * an entry of 3 rows before it, itemsBeforeThisAdapter gives 3 and the header
                 * shows; if that entry is empty it gives 0 and the header is hidden. The answer
                 * stays cached until clearTotalCount.
                 */
                public boolean hasHeader() {
                        if (headerInfo == null) {
                                return false;
                        }
                        if (headerInfo.showOnlyIfGroupAbove) {
                                if (hasItemsAbove == null) {
                                        // Summing the earlier entries' totals may in turn evaluate
                                        // those entries' own headers.
                                        hasItemsAbove = itemsBeforeThisAdapter(this) > 0;
                                }
                                return hasItemsAbove;
                        }
                        else {
                                return true;
                        }
                }

                public String getHeaderText() {
                        return (headerInfo != null) ? headerInfo.text : null;
                }

                public int getTotalCount() {
                        if (totalCount == -1) {
                                // A header row is added only when the child has items, so an empty
                                // child with a header contributes 0 rows, while 3 items with a
                                // shown header give 4.
                                if (mShowHeaders && hasHeader()) {
                                        // If this is not 0, then will show a header
                                        totalCount = adapter.getCount() + ((adapter.getCount() > 0) ? 1 : 0);
                                } else {
                                        totalCount = adapter.getCount();
                                }
                        }
                        return totalCount;
                }

                public String getTag() {
                        return tag;
                }

                @Override
                public boolean equals(Object o) {
                        if (this == o) return true;
                        if (o == null || getClass() != o.getClass()) return false;

                        AdapterToMerge that = (AdapterToMerge) o;

                        // Tags match when both are null or equal by equals, so two entries with
                        // the same tag count as one.
                        return !(tag != null ? !tag.equals(that.tag) : that.tag != null);

                }

                /**
                 * Marks both cached values stale; clearCounts calls this for every entry.
                 */
                public void clearTotalCount() {
                        totalCount = -1;
                        hasItemsAbove = null;
                }

                @Override
                public int hashCode() {
                        return tag != null ? tag.hashCode() : 0;
                }

                @Override
                public String toString() {
                        return "ATM: pos=" + pos + " tag=" + tag + " headerText=" + getHeaderText() + " adapterCount=" + (adapter == null ? null : adapter.getCount());
                }

                @Override
                public int compareTo(@NonNull AdapterToMerge adapterToMerge) {
                        // Gives ascending pos order, which Collections.sort in addAdapter uses.
                        return pos - adapterToMerge.pos;
                }
        }
        
        public LayoutInflater mInflater;

        public ArrayList<AdapterToMerge> mAdapters = new ArrayList<AdapterToMerge>();
        /**
         * One observer is shared by all children, so a change in any child clears every cached
         * count.
         */
        public MyObserver myObserver = new MyObserver();

        /**
         * Cached sum of all entries' totals; -1 means recompute on the next getCount.
         */
        public int mTotalCount = -1;

        /**
         * A weak reference does not keep the listener reachable; once it is collected, getCount
         * skips the callback.
         */
        public WeakReference<MergeAdapterResultInterface> mResultInterfaceWeakReference;
        
        /**
         * When true, entries with a header get an extra first row and view type 0 is used for
         * those rows.
         */
        public boolean mShowHeaders;

        public interface MergeAdapterResultInterface {
                void onCountResult(int count);
        }
        
        public MergeAdapter(Context context) {
                mInflater = SystemService.layoutInflater(context);
        }

        /**
         * Entries are matched by tag: an existing entry with the same tag is replaced in place,
         * otherwise the new one is appended. The list is then re-sorted by pos with a stable sort,
         * so equal pos values keep insertion order, and the copy is assigned to mAdapters only
         * once complete.
         */
        public void addAdapter(int pos, String tag, ListAdapter a) {
                a.registerDataSetObserver(myObserver);
                AdapterToMerge adapterToMerge = new AdapterToMerge(pos, tag, a);
                ArrayList<AdapterToMerge> newList = new ArrayList<AdapterToMerge>(mAdapters);
                int i = newList.indexOf(adapterToMerge);
                if (i != -1) {
                        newList.set(i, adapterToMerge);
                } else {
                        newList.add(adapterToMerge);
                }
                Collections.sort(newList);
                mAdapters = newList;
                // notifyDataSetChanged starts with clearCounts, which sets the new entry's
                // totalCount to -1. Until that runs, its field default of 0 makes it count as empty.
                notifyDataSetChanged();
                LOGGER.debug("addAdapter=" + a + " " + "count=" + mAdapters.size());
        }

        /**
         * Same replace-or-append and sort as the three-argument overload, but the entry carries a
         * header.
         */
        public void addAdapter(int pos, String tag, HeaderInfo headerInfo, ListAdapter a) {
                a.registerDataSetObserver(myObserver);
                AdapterToMerge adapterToMerge = new AdapterToMerge(pos, tag, headerInfo, a);
                ArrayList<AdapterToMerge> newList = new ArrayList<AdapterToMerge>(mAdapters);
                int i = newList.indexOf(adapterToMerge);
                if (i != -1) {
                        newList.set(i, adapterToMerge);
                } else {
                        newList.add(adapterToMerge);
                }
                Collections.sort(newList);
                mAdapters = newList;
                notifyDataSetChanged();
                LOGGER.debug("addAdapter=" + a + " " + "count=" + mAdapters.size());
        }

        /**
         * tag must be non-null. Only the first entry with that tag is removed, and observers are
         * notified only when one was found.
         */
        public boolean removeAdapter(String tag) {
                ArrayList<AdapterToMerge> newList = new ArrayList<AdapterToMerge>(mAdapters);
                boolean found = false;

                for (Iterator<AdapterToMerge> iterator = newList.iterator(); iterator.hasNext(); ) {
                        AdapterToMerge adapterToMerge = iterator.next();
                        if ((tag.equals(adapterToMerge.tag))) {
                                iterator.remove();
                                found = true;
                                break;
                        }
                }
                if (found) {
                        mAdapters = newList;
                        notifyDataSetChanged();
                }
                return found;
        }

        /**
         * Returns the child adapter for a non-null tag, or null if no entry has it.
         */
        public ListAdapter getAdapter(String tag) {
                for (AdapterToMerge adapterToMerge : mAdapters) {
                        if (tag.equals(adapterToMerge.tag)) {
                                return adapterToMerge.adapter;
                        }
                }
                return null;
        }

        /**
         * Get filter property of the position that will be click.
         * @param position your click at
         * @return string, maybe null
         */
        public String getAdapterTag(int position) {
                // Walks entries subtracting each total, as getItem does; a header row maps to its
                // own entry's tag, and a position past the end returns null. Example: with totals
                // 4 and 2, position 5 becomes 1 in the second entry.
                for (AdapterToMerge adapterToMerge : mAdapters) {
                        if (position < adapterToMerge.getTotalCount()) {
                                return adapterToMerge.getTag();
                        } else {
                                position -= adapterToMerge.getTotalCount();
                        }
                }
                return null;
        }

        public void setShowHeaders(boolean showHeaders) {
                // Toggling headers changes every entry's total, so the counts are rebuilt.
                this.mShowHeaders = showHeaders;
                notifyDataSetChanged();
        }

        @Override
        public int getCount() {
                // Served from cache until cleared; the result listener is called only when the sum
                // is recomputed.
                if (mTotalCount != -1) {
                        return mTotalCount;
                }
                int total = 0;
                for (AdapterToMerge adapterToMerge : mAdapters) {
                        total += adapterToMerge.getTotalCount();
                }
                mTotalCount = total;
                if (mResultInterfaceWeakReference != null) {
                        MergeAdapterResultInterface mergeAdapterResultInterface = mResultInterfaceWeakReference.get();
                        if (mergeAdapterResultInterface != null) {
                                mergeAdapterResultInterface.onCountResult(total);
                        }
                }
                return total;
        }

        @Override
        public Object getItem(int position) {
                for (AdapterToMerge a : mAdapters) {
                        if (position < a.getTotalCount()) {
                                // Local index 0 is the header and has no item, so null is
                                // returned; later rows shift down by one. Example: in a header
                                // entry of total 4, position 2 returns child item 1.
                                if (mShowHeaders && a.hasHeader()) {
                                        if (position == 0) {
                                                return null;
                                        } else {
                                                return a.adapter.getItem(position - 1);
                                        }
                                } else {
                                        return a.adapter.getItem(position);
                                }
                        } else {
                                position -= a.getTotalCount();
                        }

                }
                // Reached only when position is at or past the merged count.
                return null;
        }

        @Override
        public long getItemId(int position) {
                for (AdapterToMerge a : mAdapters) {
                        if (position < a.getTotalCount()) {
                                if (mShowHeaders && a.hasHeader()) {
                                        // Header rows report id 0.
                                        return position == 0 ? 0 : a.adapter.getItemId(position - 1);
                                }
                                return a.adapter.getItemId(position);
                        } else {
                                position -= a.getTotalCount();
                        }

                }
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Stores the global position on the parent before it is reduced to a local one
                // below.
                parent.setTag(R.id.tag_merge_adapter_position, position);
                for (AdapterToMerge a : mAdapters) {
                        if (position < a.getTotalCount()) {
                                if (mShowHeaders && a.hasHeader()) {
                                        if (position == 0) {
                                                // ListView passes a recycled view only of the same
                                                // view type, so a non-null convertView here is a
                                                // header view.
                                                if (convertView == null) {
                                                        convertView = mInflater.inflate(R.layout.merge_adapter_header, parent, false);
                                                }
                                                ((TextView) convertView.findViewById(com.radaee.R.id.text)).setText(a.headerInfo.text);
                                                return convertView;
                                        } else {
                                                return a.adapter.getView(position - 1, convertView, parent);
                                        }
                                } else {
                                        return a.adapter.getView(position, convertView, parent);
                                }
                        } else {
                                position -= a.getTotalCount();
                        }
                }
                return null;
        }

        @Override
        public int getItemViewType(int position) {
                // Type 0 belongs to headers when they are shown, so child types start at 1, and
                // each entry passed adds its child's type count. Example: with headers on, a first
                // child of 2 types and a second of 1 type, rows of the second child get type 1 + 2
                // + 0 = 3.
                int typeOffset = (mShowHeaders ? 1 : 0);
                for (AdapterToMerge a : mAdapters) {
                        if (position < a.getTotalCount()) {
                                if (mShowHeaders && a.hasHeader()) {
                                        if (position == 0) {
                                                return HEADER_VIEW_TYPE;
                                        } else {
                                                return typeOffset + a.adapter.getItemViewType(position - 1);
                                        }
                                } else {
                                        return typeOffset + a.adapter.getItemViewType(position);
                                }
                        } else {
                                position -= a.getTotalCount();
                                typeOffset += a.adapter.getViewTypeCount();
                        }
                }
                // Reached only for a position past the end.
                return typeOffset;
        }

        @Override
        public int getViewTypeCount() {
                // An empty merge still reports one view type rather than zero.
                if (mAdapters.size() == 0) {
                        return 1;
                }
                // Matches getItemViewType: one header type plus each child's count, 4 in the
                // example there, so the types used for rows stay below it.
                int typeCount = (mShowHeaders ? 1 : 0);
                for (AdapterToMerge a : mAdapters) {
                        typeCount += a.adapter.getViewTypeCount();
                }
                return typeCount;
        }

        /**
         * clear all count about sub adapter.
         */
        public void clearCounts() {
                for (AdapterToMerge adapterToMerge : mAdapters) {
                        adapterToMerge.clearTotalCount();
                }
                // Both levels are cleared together, since mTotalCount is the sum of the per-entry
                // totals.
                mTotalCount = -1;
        }

        /**
         * 这个回调接口等于就是Merge控件的钩子. <br/><br/>
         * 可以用这个接口拿到，当前Merge全部组件的展示个数
         */
        public void setResultInterface(MergeAdapterResultInterface mergeAdapterResultInterface) {
                // Each call replaces the previous listener.
                mResultInterfaceWeakReference = new WeakReference<MergeAdapterResultInterface>(mergeAdapterResultInterface);
        }

        @Override
        public void notifyDataSetChanged() {
                // Counts are cleared before observers are told, so any getCount they call
                // recomputes.
                clearCounts();
                super.notifyDataSetChanged();
                // Each child that is a BaseAdapter also notifies its observers, including
                // myObserver, so counts are cleared there as well as above.
                for (AdapterToMerge adapterToMerge : mAdapters) {
                        // Only BaseAdapter children can be told to notify; other ListAdapter types
                        // are left alone.
                        if (adapterToMerge.adapter instanceof BaseAdapter) {
                                ((BaseAdapter) adapterToMerge.adapter).notifyDataSetChanged();
                        }
                }
        }

        public class MyObserver extends DataSetObserver {
                private MyObserver() {}

                @Override
                public void onChanged() {
                        clearCounts();
                        // Calls BaseAdapter's notifyDataSetChanged directly instead of this
                        // class's override, which would notify the children again and, through
                        // this same observer, come back here.
                        MergeAdapter.super.notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                        // Passes invalidation from any child on to this adapter's own observers
                        // without clearing counts.
                        notifyDataSetInvalidated();
                }
        }

        /**
         * Returns number of items before this adapter in the list.
         * @param adapterToMerge adapter
         * @return int
         */
        public int itemsBeforeThisAdapter(AdapterToMerge adapterToMerge) {
                // Compares by identity, not tag; if the entry is not in mAdapters, the sum over
                // all entries is returned.
                int count = 0;
                for (AdapterToMerge atm : mAdapters) {
                        if (atm == adapterToMerge) {
                                break;
                        }
                        count += atm.getTotalCount();
                }
                return count;
        }
}
