/*
 * Declares one method, less, which takes two objects and returns a boolean.
 */
package com.evernote.util;

public interface LessComparator {
	boolean less( Object o1, Object o2 );
}
