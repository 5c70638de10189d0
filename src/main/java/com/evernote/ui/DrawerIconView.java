/*
 * Vector icon view for drawer items that, after the base init(), tints itself with the
 * home_list_item_icon_color color state list.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.everconnection.R;

public class DrawerIconView extends VectorImageView {
    public DrawerIconView(Context context) {
        super(context);
    }

    public DrawerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();

        setColorStateListRes(R.color.home_list_item_icon_color);
    }

}
