/*
 * Base activity for the name-auth screens. onCreate gives the status bar a white tint with dark
 * icons, then inflates the layout the subclass returns from getLayoutId and calls initView, which
 * subclasses override to bind their views.
 */
package com.obnevio.everconnection.nameauth.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obnevio.everconnection.nameauth.core.view.OsUtil;
import com.obnevio.everconnection.nameauth.core.view.SystemBarTintManager;

public abstract class BaseAct extends Activity{
    public Context mContext;
    public SystemBarTintManager tintManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        tintManager=new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(android.R.color.white);
        // Dark mode is requested because the tint set just above is white.
        OsUtil.setStatusBarDarkMode(this,true);

        // The layout must be set before initView so that findViewById calls in subclass overrides
        // can find their views.
        setContentView(getLayoutId());
        initView();
    }

    public void initView(){

    }

    public abstract int getLayoutId();
}
