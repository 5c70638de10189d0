/*
 * Keeps objects in a Vector ordered by a LessComparator, using binary-search lower and upper
 * bounds to insert and find. insert places an object after any equal ones, so equal elements keep
 * their insertion order.
 */
package com.evernote.util;

import java.util.Vector;

/*
 * Implementation of a sorted vector based on STL sorted vector method.
 */
final public class SortedVector {
    public SortedVector(LessComparator comp) {
        _v = new Vector(); _comparator = comp;
    }
    public void insert(final Object t) {
        _v.insertElementAt(t, upper_bound(t));
    }
    public void remove(int idx) {
        _v.removeElementAt(idx);
    }
    public int find(final Object val) {
        int sz = size();
        int i = lower_bound(val);
        // The element at the lower bound equals val only if val is also not less than it; for
        // [1,3,3,5], find(4) lands on 5 and returns -1.
        return i<sz&&!_comparator.less(val,get(i))?i:-1;
    }
    public int size() {
        return _v.size();
    }
    public Vector vector() {
        return _v;
    }
    public Object get(int idx) {
        return _v.elementAt(idx);
    }
    public void clear() {
        _v.removeAllElements();
    }

    /**
     * Returns the first index whose element is not less than t, halving the range on each loop:
     * for [1,3,3,5] it gives 1 for t=3 and 3 for t=4.
     */
    public int lower_bound(final Object t) {
        int first = 0;
        int last = _v.size();
        int i = 0, step;
        int count = last-first;
        while (count>0) {
            step = count>>1;
            i = first+step;
            if (_comparator.less(get(i),t)) {
                first=i+1;
                count-=step+1;
            }
            else
                count=step;
        }
        return first;
    }
    /**
     * Returns the first index whose element is greater than t; for [1,3,3,5] and t=3 it returns 3.
     */
    public int upper_bound(final Object t) {
        int first = 0;
        int last = _v.size();
        int i = 0, step;
        int count = last-first;
        while (count>0) {
            step = count>>1;
            i = first+step;
            if (!_comparator.less(t,get(i))) {
                first=i+1;
                count-=step+1;
            }
            else
                count=step;
        }
        return first;
    }

    public Vector _v;
    public LessComparator _comparator;
}
