/*
 * Holds a header title and a logo resource id.
 */
package com.evernote.ui.cooperation.model;

public class CooperationSpaceResultHeaderInfo {

    public String title;
    public int mLogoRes;
}
