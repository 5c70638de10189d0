// Stand-in for ExpandableRecyclerView's ExpandableGroup (com.thoughtbot.expandablerecyclerview.models): a titled group of items.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * Unlike the library's ExpandableGroup, this stub is not Parcelable and puts no Parcelable bound
 * on T.
 */
public class ExpandableGroup<T> {
    private final String title;
    private final String id;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this(title, null, items);
    }

    public ExpandableGroup(String title, String id, List<T> items) {
        this.title = title;
        this.id = id;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String toString() {
        return "ExpandableGroup{title='" + title + "', items=" + items + '}';
    }
}
