/*
 * Contract a screen implements to supply its toolbar, progress bar, title and options-menu
 * resource id, and to handle toolbar menu clicks; four deprecated custom-view and shadow hooks
 * remain.
 */
package com.evernote.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.actionbar.SmoothProgressBar;

public interface ActionBarInterface extends Toolbar.OnMenuItemClickListener {

    Toolbar getToolbar();

    SmoothProgressBar getProgressBar();

    String getTitleText();

    int getOptionMenuResId();

    @Deprecated
    View getTitleCustomView();

    @Deprecated
    View getHomeCustomView();

    @Deprecated
    View getCustomView();

    @Deprecated
    boolean shouldToolbarCastShadow();
}
