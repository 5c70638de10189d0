/*
 * A plain superclass with one @State int, which StateSaver saves through StateTarget$$StateSaver
 * rather than by reflection.
 */
package com.evernote.android.state;

/**
 * A class whose @State field is saved by the hand-written StateTarget$$StateSaver, as the present
 * savers of the app do.
 */
public class StateTarget {
    @State
    public int mCount;
}
