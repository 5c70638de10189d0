/*
 * Manages the page toolbar views for a controller with toolbars. The show, hide, orientation and
 * bar-size methods are empty. resetLayout and adjustButtons post their work to the activity's UI
 * thread, and resetLayoutInternal hands the reset to the page view.
 */
package com.evernote.eninkcontrol.pageview;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Controller of the page toolbars.
 * <p>
 *
 * Toolbars are not used while NO_PAGE_TOOLBARS_MODE is set, so most methods do nothing.
 */
public class PageToolbarsController {
    public static final boolean NO_PAGE_TOOLBARS_MODE = true;       // if this set, we means that toolbars are not used
    
    public PageViewControllerWithToolbars _pageController;
    public boolean _bAnimateToolbar = true;


    public PageToolbarsController(PageViewControllerWithToolbars pageControllerWithToolbars) {
        _pageController = pageControllerWithToolbars;
    }



    /**
     * Runs the reset on the UI thread so callers on other threads can request it; _activity must
     * be an Activity for the cast.
     */
    public void resetLayout() {
        ((Activity)_pageController._activity).runOnUiThread(new Runnable() {
            @Override public void run() {
                resetLayoutInternal();        
            }
        });
    }

    public void showToolbar() {
    }

    public void hideToolbar() {
    }

    
//#############
    
    public void setBarSize(int barId, int width, int height) {
        View v = findViewById(barId);
        // The bar's parent must be a RelativeLayout for this cast; a negative width or height
        // leaves that dimension unchanged.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) v.getLayoutParams();         
        if (height >= 0) {
            rp.height = height;
        }
        if (width >= 0) {
            rp.width = width;
        }
        
        v.setLayoutParams(rp);
    }

    public void setLayoutForOrientation(boolean isLand) {
    }

    public void setBarSizes() {
    }

    public void adjustButtons() {
        ((Activity)_pageController._activity).runOnUiThread(new Runnable() {
            @Override public void run() {
                adjustButtonsInternal();        
            }
        });
    }

//###########################

    public final void resetLayoutInternal() {
        // The posted reset runs later, so a missing controller or view at that time turns it into
        // a no-op.
        if (_pageController == null) return;
        if (_pageController._view == null) return;

        _pageController._view.resetButtonsLayout();
    }   

    public final void adjustButtonsInternal() {
    }

    public final View findViewById(int id) {
        return ((Activity)_pageController._activity).findViewById(id);
    }
}
