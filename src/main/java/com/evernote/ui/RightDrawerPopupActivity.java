/*
 * Hosts a screen in a DrawerLayout whose right drawer opens 100 ms after each resume. Once the
 * drawer closes, or slides almost shut, the activity finishes with no transition animation. While
 * the drawer is open, Back and the action-bar home icon close it instead of leaving. Subclasses
 * supply the layout and can opt into padding the window by the side and bottom system insets.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

public abstract class RightDrawerPopupActivity extends EvernoteFragmentActivity implements DrawerLayout.DrawerListener {
    public static final Logger LOGGER = Logger.getLogger(RightDrawerPopupActivity.class);
    public DrawerLayout mDrawerLayout;
    @TargetApi(20)
    public WindowInsets mInsets;

    @Override
    public int getLayoutId() {
        return R.layout.right_drawer_popup_activity_base;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onActionBarHomeIconClicked();
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @TargetApi(20)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Registering this activity as the listener is what connects closing the drawer to
        // finishing the activity.
        mDrawerLayout.setDrawerListener(this);

        // The base returns false, so the insets listener is only installed when a subclass
        // overrides shouldConsumeInsets.
        if (shouldConsumeInsets()) {
            mDrawerLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    try {
                        // the top inset is not applied as padding
                        View decorView = getWindow().getDecorView();
                        View contentView = decorView.getRootView();

                        // The left, right and bottom system insets become padding on the decor
                        // view's root.
                        contentView.setPaddingRelative(insets.getSystemWindowInsetLeft(), 0,
                                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                        insets.consumeSystemWindowInsets();

                    } catch (Throwable t) {
                        // Any failure while applying insets is reported, and the insets are
                        // returned as received.
                        SystemUtils.reportException(new Exception("RightDrawerCeMenuActivity:onApplyWindowInsets() crashed"));
                    }
                    return insets;
                }
            });
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        LOGGER.debug("onDrawerClosed()");

        onDrawerClosed();
    }


    @Override
    public void onDrawerOpened(View drawerView) {
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // An offset under 0.01 (the drawer at most 1% visible) is treated as closed.
        if (slideOffset < 0.01) {
            onDrawerClosed();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public void onOutsideTouch(View view) {
        mDrawerLayout.closeDrawers();
        LOGGER.debug("onOutsideTouch()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGGER.debug("onResume()");

        // The drawer opens 100 ms after resume rather than at once, through the handler's queue.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("openDrawer()");
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        }, 100L);
    }

    public void onDrawerClosed() {
        finish();
        // Passing 0 for both animations makes the activity leave with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Subclasses return true to have onCreate install the window-insets listener.
     */
    public boolean shouldConsumeInsets() {
        return false;
    }
}
