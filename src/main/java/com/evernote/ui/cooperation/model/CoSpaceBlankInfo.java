/*
 * Holds two description texts, a button label and its click listener.
 */
package com.evernote.ui.cooperation.model;

import android.view.View;

public class CoSpaceBlankInfo {

    public String desc;

    public String subDesc;

    public String mBtnDesc;

    public View.OnClickListener mOnClick;
}
