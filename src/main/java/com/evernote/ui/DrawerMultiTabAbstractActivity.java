/*
 * Base activity for a drawer screen with two panes: in landscape a left fragment from
 * createLeftFrag() sits beside the main fragment, and in portrait the left container is hidden.
 * setLayoutParams runs on load and on each orientation change; it finds or adds the left fragment,
 * rebuilds the fragment arrays and re-inflates the tablet skittles into the left and main
 * containers. While the drawer is open the drawer fragment counts as focused, otherwise the
 * content fragments do, and sync events go to that set. A shared scrim behind the skittles fades
 * in while they are expanded or their customize dialog shows.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.ui.skittles.TabletSkittlesController;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public abstract class DrawerMultiTabAbstractActivity extends DrawerAbstractActivity implements NoteViewHolder, SkittlesOwner {

    public static final Logger LOGGER = Logger.getLogger("DrawerMultiTabAbstractActivity");

    public static final boolean DEBUG = false;

    /**
     * Fragment-manager tag of the left fragment, used to find it after recreation and to avoid
     * adding it twice.
     */
    public static final String EVERNOTE_LEFT_FRAGMENT = "EVERNOTE_LEFT_FRAGMENT";

    public ViewGroup mLeftSkittleContainer;

    public ViewGroup mMainContentContainer;

    public EvernoteFragment mLeftFrag;

    public EvernoteFragment[] mFragmentsArray;

    public EvernoteFragment[] mDrawerFragmentArray;

    public View mSkittleBg;

    /**
     * When false the left container stays hidden in landscape too and no left fragment is created.
     */
    public boolean mShowLeftFrag = true;

    /**
     * Called from onCreate and after setLayoutParams creates a left fragment. The content array
     * holds one entry without a left fragment, otherwise two, main first; the drawer array always
     * holds just the home drawer fragment.
     */
    public final void createFragmentArrays() {
        mFragmentsArray = new EvernoteFragment[mLeftFrag == null ? 1 : 2];
        mFragmentsArray[0] = mMainFragment;
        if (mLeftFrag != null) {
            mFragmentsArray[1] = mLeftFrag;
        }

        mDrawerFragmentArray = new EvernoteFragment[1];
        mDrawerFragmentArray[0] = mHomeDrawerFragment;
    }

    public EvernoteFragment[] getFocusedEvernoteFragments() {
        // While the drawer is open even partly (offset above zero), only the drawer fragment
        // counts as focused.
        if (mDrawerLayout != null && mNewDrawerOffset > 0) {
            return mDrawerFragmentArray;
        } else {
            return mFragmentsArray;
        }
    }

    @Override
    public ISkittles getSkittle(EvernoteFragment fragment) {
        // Only the fragment the controller is currently tied to gets the skittles; any other
        // fragment gets null.
        if (mSkittles != null && mSkittles.getAssociatedFragment() == fragment) {
            return mSkittles;
        }
        return null;
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        // Notifies the focused fragments, then the drawer fragment whether or not the drawer is
        // open; the result is always false.
        EvernoteFragment[] frags = getFocusedEvernoteFragments();
        if (frags != null) {
            for (EvernoteFragment frag : frags) {
                frag.handleSyncEvent(context, intent);
            }
        }
        if (mHomeDrawerFragment != null) {
            mHomeDrawerFragment.handleSyncEvent(context, intent);
        }
        return false;
    }

    @Override
    public boolean isFullScreenMode() {
        // Full screen is read purely as the left container being GONE, so portrait, which hides it
        // too, also reads as full screen.
        return findViewById(R.id.fragment_left_container).getVisibility() == View.GONE;
    }

    @Override
    public void loadFragments(Bundle savedInstanceState) {

        final int orientation = getResources().getConfiguration().orientation;

        // Skittle views are looked up before setLayoutParams, whose refreshSkittles inflates into
        // those containers.
        initSkittles();

        setLayoutParams(orientation, savedInstanceState);

        super.loadFragments(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // No Bundle is passed here, so only the null check on mLeftFrag and the tag lookup keep a
        // second left fragment from being added.
        setLayoutParams(newConfig.orientation, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSkittles();
        // The arrays take mMainFragment, mLeftFrag and mHomeDrawerFragment as they stand after
        // super.onCreate.
        createFragmentArrays();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses expanded skittles, then leaves full-screen mode in landscape; only
        // if neither applies does normal key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSkittles != null && !mSkittles.isSkittleCollapsed()) {
                mSkittles.animateCollapse();
                return true;
            } else if (shouldShowFullScreenOptions() && isFullScreenMode()) {
                setFullScreenMode(false);
                refreshToolbar();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public abstract EvernoteFragment createLeftFrag();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shell_drawer_multitab;
    }

    @Override
    public boolean supportsFullScreenOption() {
        return true;
    }

    @Override
    public void refreshToolbar() {
        LOGGER.debug("refreshToolbar()");

        super.refreshToolbar();

        // When a fragment is focused the drawer toggle indicator is turned off after the base
        // refresh.
        if (getFocusedEvernoteFragment() != null) {
            setDrawerIndicatorEnabled(false);
        }
    }

    public final void refreshSkittles() {
        // Detaches the previous skittles before re-inflating them for the current orientation and
        // fragments.
        mSkittles.removeFromParent();

        boolean isLandscapeMode = ViewUtil.isLandscape(this);

        /**
         * Enable skittles regardless of whether we're in landscape or portrait
         */
        mSkittles.setEnabled(true, false);

        // When inflation returns false and a scrim exists, the scrim is hidden and the skittles
        // collapsed.
        if (!mSkittles.inflate(this, isLandscapeMode, mLeftFrag, mMainFragment, mLeftSkittleContainer, mMainContentContainer)) {
            if (mSkittleBg != null) {
                mSkittleBg.setVisibility(View.GONE);
                mSkittles.animateCollapse();
            }
        }
    }

    @Override
    public void setFullScreenMode(boolean fullScreen) {
        // Leaving full screen re-shows the left container only in landscape; in portrait it stays
        // hidden.
        if (fullScreen) {
            findViewById(R.id.fragment_left_container).setVisibility(View.GONE);
        } else {
            if (shouldShowFullScreenOptions()) {
                findViewById(R.id.fragment_left_container).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLayoutParams(int orientation, Bundle savedInstanceState) {

        ViewGroup container = (ViewGroup) findViewById(2131362906);

        // After recreation the left fragment is taken back from the fragment manager by its tag
        // rather than created again.
        if (savedInstanceState != null) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(EVERNOTE_LEFT_FRAGMENT);
            if (frag instanceof EvernoteFragment) {
                mLeftFrag = (EvernoteFragment) frag;
            }
        }

        // Portrait hides the left pane and sets the container's width to match its parent.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            findViewById(R.id.fragment_left_container).setVisibility(View.GONE);
            final ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // A left fragment is created only when enabled, not already held and not found under
            // the tag; executing pending transactions makes the add take effect at once, before
            // the skittles are inflated with it.
            if (mShowLeftFrag && mLeftFrag == null && getSupportFragmentManager().findFragmentByTag(EVERNOTE_LEFT_FRAGMENT) == null) {

                mLeftFrag = createLeftFrag();
                createFragmentArrays();

                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fragment_left_container, mLeftFrag, EVERNOTE_LEFT_FRAGMENT);
                // Allowing state loss lets the commit run even after state has been saved, at the
                // cost of the add possibly not being restored.
                ft.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }

            findViewById(R.id.fragment_left_container).setVisibility(mShowLeftFrag ? View.VISIBLE : View.GONE);

        }

        // Toolbar and skittles are refreshed for every orientation, including any that neither
        // branch handles.
        refreshToolbar();

        refreshSkittles();
    }

    @Override
    public boolean shouldShowFullScreenOptions() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initSkittles() {

        mSkittleBg = findViewById(R.id.multitab_skittle_bg);
        mLeftSkittleContainer = (ViewGroup) findViewById(R.id.left_skittles_container);
        mMainContentContainer = (ViewGroup) findViewById(R.id.main_content_container);

        // A press on the scrim collapses expanded skittles or, if they are collapsed, closes the
        // customize dialog, consuming the touch; otherwise the touch passes through.
        mSkittleBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!mSkittles.isSkittleCollapsed()) {
                        mSkittles.animateCollapse();
                        return true;
                    } else if (mSkittles.isCustomizeDialogVisible()) {
                        mSkittles.hideCustomizeDialog();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * One controller for the whole activity; its callbacks drive the scrim's visibility.
     */
    public TabletSkittlesController mSkittles = new TabletSkittlesController() {

        @Override
        public void onCollapseChange(boolean collapsed) {
            super.onCollapseChange(collapsed);

            // The scrim shows while the skittles are expanded and hides when they collapse.
            setBackgroundVisibility(!collapsed);
        }

        @Override
        public void onCustomizeDialogVisibilityChanged(boolean visible) {
            setBackgroundVisibility(visible);
        }

        // Showing fades the scrim in from transparent over 200 ms; hiding is immediate, and
        // nothing happens before the scrim view is found.
        public final void setBackgroundVisibility(boolean visible) {
            if (mSkittleBg != null) {
                if (visible) {
                    mSkittleBg.setVisibility(View.VISIBLE);
                    mSkittleBg.setAlpha(0f);
                    mSkittleBg.animate().alpha(1f).setDuration(200);
                } else {
                    mSkittleBg.setVisibility(View.GONE);
                }
            }
        }

    };
}
