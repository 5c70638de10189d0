/*
 * Extends the base space record with owner, member count, last updater and dirty flag.
 */
package com.evernote.ui.cooperation.model;

public class CooperationSpaceItemInfo extends CooperationSpaceBaseInfo {

    public String cooperationSpaceOwner;

    public int memberCount;

    public String latestUpdateByWhom;

    public boolean hasDirtyNote = false;
}
