/*
 * A RadioButtonView variant that differs only in its inflated layout. The base constructor's init
 * calls getLayoutId, so this override applies during construction.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.everconnection.R;

public class RadioButtonView_v7 extends RadioButtonView {


    public RadioButtonView_v7(Context context) {
        super(context);
    }

    public RadioButtonView_v7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonView_v7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.radio_button_view_v7;
    }
}
