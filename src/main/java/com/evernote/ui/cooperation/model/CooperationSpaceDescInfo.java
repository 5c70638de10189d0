/*
 * Holds a title, a sort-button flag and a sort mode.
 */
package com.evernote.ui.cooperation.model;

public class CooperationSpaceDescInfo {

    public String title;
    public boolean hasSortBtn;
    public int sortWay;
    public int hashCode = 0;
}
