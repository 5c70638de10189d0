/*
 * Drawer toggle whose indicator is a BadgeDrawerArrowDrawable. Both constructors create it in init
 * and install it as the toggle's arrow, and setBadgeEnabled forwards to it.
 * setDrawerIndicatorEnabled forces a real state change on every call.
 */
package com.evernote.ui.widget;

import android.app.Activity;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evernote.ui.BadgeDrawerArrowDrawable;

public class ENActionBarDrawerToggle extends ActionBarDrawerToggle {

    public BadgeDrawerArrowDrawable mBadgeDrawable;

    public ENActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, @StringRes int openDrawerContentDescRes, @StringRes int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        init(activity);
    }

    public ENActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, @StringRes int openDrawerContentDescRes, @StringRes int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        init(activity);
    }

    public final void init(Activity activity) {
        mBadgeDrawable = new BadgeDrawerArrowDrawable(activity);
        setDrawerArrowDrawable(mBadgeDrawable);
    }

    public void setBadgeEnabled(boolean enabled) {
        // mBadgeDrawable is set in both constructors, so it is present here.
        mBadgeDrawable.setEnabled(enabled);
    }

    /**
     * Flips the state first when it is unchanged, so the indicator is always refreshed
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void setDrawerIndicatorEnabled(boolean enable) {
        // For example, calling with true while already enabled first sets false and then true. The
        // base class thus passes through both states instead of ignoring a repeated value.
        if (enable == isDrawerIndicatorEnabled()) {
            super.setDrawerIndicatorEnabled(!enable);
        }
        super.setDrawerIndicatorEnabled(enable);
    }
}
