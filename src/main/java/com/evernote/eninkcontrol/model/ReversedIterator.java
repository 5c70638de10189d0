/*
 * Wraps a list as an Iterable whose iterator walks it from last to first by moving a ListIterator
 * backwards from the end. Each call to iterator() starts a new cursor on the live list.
 */
package com.evernote.eninkcontrol.model;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates a list from its last element to its first, for use in for-each loops.
 */
public class ReversedIterator<T> implements Iterable<T> {

    private final List<T> mList;

    public ReversedIterator(List<T> list) {
        mList = list;
    }

    @Override
    public Iterator<T> iterator() {
        // A cursor placed at size() makes the first previous() return the last element, and an
        // empty list gives hasNext false at once.
        final ListIterator<T> listIterator = mList.listIterator(mList.size());
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return listIterator.hasPrevious();
            }

            @Override
            public T next() {
                return listIterator.previous();
            }

            @Override
            public void remove() {
                listIterator.remove();
            }
        };
    }
}
