/*
 * Declares an empty abstract class with no members, which cannot be instantiated directly.
 */
package com.evernote.eninkcontrol.filters;

public abstract class PointsFilter {
}
