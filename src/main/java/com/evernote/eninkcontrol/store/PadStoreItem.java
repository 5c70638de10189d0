/*
 * Abstract store record for one notebook: its id, width, height, name and saved current page name.
 */
package com.evernote.eninkcontrol.store;

abstract public class PadStoreItem {

    public static final String TAG = "PadStoreItem";
    
    public abstract long getPadId();

    public abstract int getPadWidth();

    public abstract int getPadHeight();

    public abstract String getName();
    
    public abstract String getCurrentPage();
}
