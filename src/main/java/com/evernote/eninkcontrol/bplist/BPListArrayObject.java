/*
 * A list-shaped BPListObject that keeps its elements in a single ArrayList and passes each List
 * operation straight to it, so index rules, duplicates, nulls and iteration order are those of
 * ArrayList. FlattenArray in BPListCoderBase builds these while expanding a decoded array, adding
 * elements in the order of their refs. The iterators and subList views it returns are backed by
 * the same ArrayList, so edits made through them change this object, and structural changes made
 * any other way make them fail fast.
 */
package com.evernote.eninkcontrol.bplist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class BPListArrayObject extends BPListObject implements List<BPListObject> {
	// member(s)
	public ArrayList<BPListObject> _array = new ArrayList<BPListObject>();

	@Override
	public boolean addAll(Collection<? extends BPListObject> collection) {
		return _array.addAll(collection);
	}

	@Override
	public void clear() {
		_array.clear();
	}

	@Override
	public boolean contains(Object object) {
		return _array.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return _array.containsAll(collection);
	}

	@Override
	public int indexOf(Object object) {
		return _array.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return _array.isEmpty();
	}

	@Override
	public Iterator<BPListObject> iterator() {
		return _array.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return _array.lastIndexOf(object);
	}

	@Override
	public ListIterator<BPListObject> listIterator() {
		return _array.listIterator();
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return _array.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return _array.retainAll(collection);
	}

	@Override
	public int size() {
		return _array.size();
	}

	@Override
	public List<BPListObject> subList(int start, int end) {
		// The view shares storage with _array; adding or removing through this object afterwards
		// makes the view throw ConcurrentModificationException on its next use.
		return _array.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		return _array.toArray();
	}

	@Override
	public boolean addAll(int index, Collection<? extends BPListObject> collection) {
		return _array.addAll(index, collection);
	}

	@Override
	public BPListObject get(int index) {
		// Throws IndexOutOfBoundsException outside 0..size()-1; for example get(3) on a
		// three-element list.
		return _array.get(index);
	}

	@Override
	public ListIterator<BPListObject> listIterator(int index) {
		return _array.listIterator(index);
	}

	@Override
	public BPListObject remove(int index) {
		return _array.remove(index);
	}

	@Override
	public BPListObject set(int index, BPListObject object) {
		return _array.set(index, object);
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return _array.toArray(array);
	}

	@Override
	public boolean add(BPListObject object) {
		return _array.add(object);
	}

	@Override
	public boolean remove(Object object) {
		return _array.remove(object);
	}

	@Override
	public void add(int index, BPListObject object) {
		// An index equal to size() appends; a larger one throws.
		_array.add(index, object);
	}
}
