package com.evernote.ui.tablet;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.ExploreEvernoteFragment;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageThreadFragment;
import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.messaging.notesoverview.SharedWithMeFragment;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NoteActivity;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment;
import com.evernote.sharing.profile.ProfileSharingUtil;
import com.evernote.ui.BlankPlaceholderFragment;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.NoteViewHolder;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.cooperation.CooperationSpaceListFragment;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.phone.FragmentFactory;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.evernote.ui.skittles.SkittlesOwner;
import com.evernote.ui.skittles.TabletSkittlesController;
import com.evernote.ui.tags.TagsListFragment;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment;
import com.evernote.ui.workspace.list.WorkspacesListFragment;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.xgpush.common.XgPushController;

import ext.android.content.ContextKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class TabletMainActivity extends DrawerAbstractActivity implements NoteViewHolder, SkittlesOwner {

    public static final Logger LOGGER = Logger.getLogger("TabletMainActivity");

    public static final boolean DEBUG = false;

    public static final String EVERNOTE_FRAGMENT_TAG_FORMAT = "EVERNOTE_FRAGMENT_%d";

    /**
     * Length in milliseconds of the slideLeft and slideRight animations; each slide also posts a
     * fallback that clears mSliding after this plus 1000 ms, i.e. 1300 ms, in case the animator
     * never reports its end.
     */
    public static final long SLIDE_DURATION = 300L;
    /**
     * Milliseconds for the fades of the skittle backgrounds in
     * TabletMainSkittlesController.onCollapseChange.
     */
    public static final long SKITTLE_BG_FADE_DURATION = 200L;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate before the superclass's
     * onCreate runs, so the container count, full-screen flag and drawer state are set before the
     * containers are built.
     */
    public static final String SS_TOP_CONTAINER_NUM = "SS_TOP_CONTAINER_NUM";
    public static final String SS_FULL_SCREEN = "SS_FULL_SCREEN";
    public static final String SS_DRAWER_OPENED = "SS_DRAWER_OPENED";

    //max alpha value of activity content when skittles drawer is open
    public static final float SKITTLE_BGR_MAX_ALPHA = 0.9F;

    /**
     * Width of the flat divider placed before the first container and before every container in
     * portrait; it is read once from the application's resources when the class loads, so later
     * configuration changes do not update it.
     */
    public static final int FIRST_PANEL_DIVIDER_WIDTH
        = (int) Evernote.getEvernoteApplicationContext().getResources().getDimension(R.dimen.first_panel_divider_width);

    /**
     * Layout weights for landscape columns: a container gets LEFT_WEIGHT while it is the column
     * beside the top one and RIGHT_WEIGHT while it is the top one. Both are read once per process
     * from dimen resources in the static block below.
     */
    public static final float LEFT_WEIGHT;
    public static final float RIGHT_WEIGHT;

    static {
        Context context = Evernote.getEvernoteApplicationContext();
        LEFT_WEIGHT = Utils.getFloat(context, R.dimen.tablet_left_weight);
        RIGHT_WEIGHT = Utils.getFloat(context, R.dimen.tablet_right_weight);
    }

    /**
     * Position of the topmost container; containers 0 through this value exist, so the count is
     * this plus one. slideLeft increments it, removeTopContainer decrements it, and it is saved
     * across recreation under SS_TOP_CONTAINER_NUM.
     */
    public int mTopContainerNum;
    /**
     * The note list created in container 0 by loadFragments on a fresh start. handleNewNoteIntent
     * gives all-notes intents to it after unwinding the back stack, and handleSyncEvent and the
     * tutorial back key reach it directly. The restore branch of loadFragments does not set it, so
     * it can be null after recreation.
     */
    public NoteListFragment mNoteListFragment;

    // When null, there is no pending Fragment
    public EvernoteFragment mPendingLeftFragment = null;
    /**
     * slideLeft sets these to the fragment it pushes and to the one moving into the left column,
     * and both are cleared when a slide's animation ends; handleFragmentAction ignores requests
     * from either fragment meanwhile unless they come from the engine helper.
     */
    public EvernoteFragment mPendingMainFragment = null;

    // Fragment hosted in the left column
    public EvernoteFragment mLeftFragment = null;

    /**
     * Skittle controller created by initSkittles during onCreate; refreshSkittle removes and
     * re-inflates it into the left or main skittle container after each layout change.
     */
    public TabletMainSkittlesController mSkittles;

    /**
     * View ids for container positions, indexed by position, from the tablet_view_container_ids
     * array. Obtained in onCreate and recycled in onDestroy, so ids must not be looked up after
     * that.
     */
    public TypedArray mContainerIds;
    public View mLogoView; //here we cache the logo view so that don't need to inflate multiple times
    /**
     * Color of the flat divider that addDivider uses for the first container and in portrait.
     */
    public int mDividerColor = Color.parseColor("#c8c8c8");
    /**
     * Whichever of the landscape row or the portrait frame currently holds the containers. The two
     * setupLayoutFor methods switch it, and slideRight compares it with the value captured at
     * start to notice a rotation during its animation.
     */
    public ViewGroup mCurrentFragmentsContainer;
    public LinearLayout mLandscapeFragmentsContainer;
    public FrameLayout mPortraitFragmentsContainer;
    /**
     * Cleared and hidden at the end of every slideLeft and slideRight animation.
     */
    public ViewGroup mToolbarFakeBitmapHolder;

    /**
     * Frame outside the landscape row that holds one container during a slide: slideLeft parks the
     * outgoing left column here and slideRight parks the column that comes back into view.
     * reinsertOffscreenContainer moves it back into the row.
     */
    public FrameLayout mLeftAnimationFrame;

    /**
     * mFullDrawerLayout first receives mInnerDrawerContainer in setContentView;
     * setDrawerToCollapsedState then moves it into mCollapsedDrawerLayout.
     */
    public FrameLayout mFullDrawerLayout;
    public FrameLayout mCollapsedDrawerLayout;
    /**
     * Frame with the stable_drawer_container id that hosts the home drawer fragment; it is moved
     * between drawer layouts while the fragment stays attached to the same id.
     */
    public FrameLayout mInnerDrawerContainer;
    /**
     * Dimming views behind expanded skittles. The main background covers the content when the
     * skittles belong to another fragment than mLeftFragment; the split left, right and divider
     * views are used when they belong to mLeftFragment. All four close the skittles on touch
     * through mSkittleBgTouchListener.
     */
    public View mSkittlesMainBackground;
    public View mSkittleSplitBackgroundLeft2;
    public View mSkittleSplitBackgroundRight;
    public View mSkittleSplitBackgroundDivider;
    public ViewGroup mMainSkittlesContainer;
    public ViewGroup mSkittleLeftContainer;
    /**
     * Extra background faded with the others; every use checks it for null.
     */
    public View mSkittlesDrawerBackground;

    /**
     * Animator of the slide in progress, set to null when it ends; onConfigurationChanged cancels
     * it so a rotation ends the slide before the relayout.
     */
    public ValueAnimator mValueAnimator;
    public Animation mFadeInAnimation;

    /**
     * Width of the shadow divider between landscape columns, read from panel_divider_width in
     * onCreate.
     */
    public int mPanelDividerWidth;
    /**
     * True while slideLeft or slideRight is animating. New slides, handleFragmentAction (unless
     * from the engine helper), refreshToolbar and the back key stop early while it is set. The
     * slide's end path or its delayed fallback clears it, whichever runs first.
     */
    public boolean mSliding;
    /**
     * Whether the top fragment is shown alone with the column beside it hidden; saved under
     * SS_FULL_SCREEN.
     */
    public boolean mFullScreen;

    /**
     * Orientation last acted on by onConfigurationChanged; -1 until the first configuration change
     * arrives.
     */
    public int mLastOrientationReceivedInConfigurationChange = -1;

    //when this number is >= 0, it is the top container that still has to be removed after a slide right
    public int mRemovingContainer = -1;

    /**
     * From Global.features().isChromebook(); turns on the extra orientation filtering, skittle
     * hiding and drawer handling in onConfigurationChanged.
     */
    public boolean mIsChromebook;

    public Resources mResources;

    /**
     * Orientation recorded in onCreate and updated by onConfigurationChanged; a change that
     * reports this same orientation is ignored.
     */
    public int mStartingOrientation = -1;

    /**
     * Whether the drawer is considered open; restored from SS_DRAWER_OPENED and read by
     * restoreDrawerState.
     */
    public boolean mWasDrawerOpened;

    /**
     * Local action-mode flag, OR-ed with the superclass's state in isActionModeStarted; while
     * either is set refreshToolbar leaves the toolbar alone.
     */
    public boolean mActionModeStarted = false;

    /**
     * Builds the fragment tag for a container position, e.g. position 3 gives EVERNOTE_FRAGMENT_3.
     * Fragments are looked up by this tag, so a tag names a place in the stack, not a fragment
     * type.
     */
    public static String getTagForContainer(int position) {
        return String.format(EVERNOTE_FRAGMENT_TAG_FORMAT, position);
    }

    /**
     * Consumes only ACTION_DOWN and only when that collapses expanded skittles or hides the
     * customize dialog; in every other case it returns false so the touch reaches the views
     * underneath.
     */
    public View.OnTouchListener mSkittleBgTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Close skittles drawer on touch
            //noinspection SimplifiableIfStatement
            if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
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
    };

    /**
     * Appends a divider to fragmentsContainer; getNewContainerCommon calls it right before adding
     * a container, which is why removeTopContainer removes the child in front of a container. In
     * landscape with children already present the divider is a shadow of mPanelDividerWidth; for
     * the first child or in portrait it is a flat mDividerColor strip of
     * FIRST_PANEL_DIVIDER_WIDTH.
     */
    public final void addDivider(ViewGroup fragmentsContainer) {
        ImageView divider;
        int dividerWidth;

        divider = new ImageView(this);
        if (fragmentsContainer.getChildCount() != 0 && ContextKt.isLandscape(this)) {
            divider.setBackgroundResource(R.drawable.shadow_rightpane);
            dividerWidth = mPanelDividerWidth;
        } else {
            divider.setBackgroundColor(mDividerColor);
            dividerWidth = FIRST_PANEL_DIVIDER_WIDTH;
        }
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // A negative left margin equal to the width pulls the divider back over the previous
        // column's edge, so it takes no width of its own; e.g. a 6 px divider gets leftMargin -6.
        lparams.leftMargin = dividerWidth * -1;
        lparams.gravity = Gravity.BOTTOM;

        fragmentsContainer.addView(divider, lparams);
    }

    /**
     * is there enough space in the UI for a third column? these elements need to be available:
     * - orientation is landscape
     * - there is an top container on the right
     * - there is a container on the left that supports the third column
     */
    public final boolean isInLandscapeForcedThreeColumnMode() {
        // Only exactly two containers qualify; with three or more, or without a left fragment, the
        // answer is false even in landscape.
        if (mTopContainerNum == 1 && mLeftFragment != null) {
            if (mLeftFragment.canHaveThirdColumnForTablet() && ContextKt.isLandscape(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True with a single container or in the two-column case above; onKeyDown finishes the
     * activity or returns to all notes in this state instead of sliding back.
     */
    public boolean isTopLevel() {
        return mTopContainerNum == 0 || isInLandscapeForcedThreeColumnMode();
    }

    /**
     * @return true if the left most visible fragment is a note list showing all notes or all personal notes
     */
    public boolean isFirstScreen() {
        // Landscape needs exactly two containers and portrait exactly one; any other count returns
        // false before the fragment is examined.
        boolean landscape = ContextKt.isLandscape(this);
        if (landscape && mTopContainerNum != 1 || !landscape && mTopContainerNum > 0) {
            return false;
        }
        EvernoteFragment leftMostVisibleFragment = getLeftMostVisibleFragment();
        Intent intent = null;
        if (leftMostVisibleFragment != null) {
            intent = leftMostVisibleFragment.getCurrentIntent();
        }
        if (leftMostVisibleFragment instanceof NoteListFragment && intent != null) {
            // A note list intent without FILTER_BY reads as 8, so it counts as the first screen; 8
            // and 0 are the filter values handleFragmentAction logs as all notes and all personal
            // notes.
            int filterBy = intent.getIntExtra("FILTER_BY", 8);
            return filterBy == 8 || filterBy == 0;
        }
        return false;
    }

    public boolean isMainFragmentNoteFragment() {
        return mMainFragment instanceof SingleNoteFragment;
    }

    @Nullable
    public final EvernoteFragment getLeftMostVisibleFragment() {
        // Portrait shows only the top container, so it is also the leftmost one.
        if (ContextKt.isPortrait(this)) {
            return mMainFragment;
        }

        // Check the top container number first instead of sliding, because we want to handle
        // the case when you rotate the device when you animating the fragments, in which case,
        // we want to return mLeftFragment, but it's null at that time.
        return mTopContainerNum < 1 ? mMainFragment : mLeftFragment;
    }

    /**
     * Returns the view id of the fragment container at the given position.
     */
    @IdRes
    public int getResourceIdForPosition(int position) {
        // Returns the view id at index position of tablet_view_container_ids, or 0 when that entry
        // is not a resource; fragment transactions and getContainerParent both target containers
        // through this id.
        return mContainerIds.getResourceId(position, 0);
    }

    public void setupLayoutForLandscape() {
        // Runs while mCurrentFragmentsContainer is still the portrait frame, so a column parked by
        // a slide is returned there first and then moved with the rest by the loop below.
        setupLayoutCommon(mCurrentFragmentsContainer, View.GONE);

        //removing all from portrait
        for (int i = 0; i <= mTopContainerNum; i++) {
            ViewGroup portraitContainer = getContainerParent(mPortraitFragmentsContainer, i);
            if (portraitContainer != null) {
                mPortraitFragmentsContainer.removeView(portraitContainer);
            }
            ViewGroup newContainer = addNewLandscapeContainer(mLandscapeFragmentsContainer, portraitContainer, i == mTopContainerNum, i);
            // Only the top container and the one directly beside it are shown; the latter is
            // hidden in full-screen mode, and every lower column is GONE so it takes no width in
            // the weighted row.
            if (i == mTopContainerNum) {
                newContainer.setVisibility(View.VISIBLE);
            } else if (i == mTopContainerNum - 1) {
                newContainer.setVisibility(isFullScreenMode() ? View.GONE : View.VISIBLE);
            } else {
                newContainer.setVisibility(View.GONE);
            }
        }

        // Selected state goes off for the main fragment and on for the left column's fragment, the
        // same split slideLeft and slideRight set.
        if (mMainFragment != null) {
            mMainFragment.setSelectedStateEnabled(false);
        }
        if (mTopContainerNum > 0) {
            updateLeftFragment(getFragmentByPos(mTopContainerNum - 1));
            mLeftFragment.setSelectedStateEnabled(true);
        }

        mLandscapeFragmentsContainer.setVisibility(View.VISIBLE);
        mPortraitFragmentsContainer.setVisibility(View.GONE);
        // Emptying the portrait frame drops the dividers left there; the container wrappers were
        // already moved out one by one above.
        mPortraitFragmentsContainer.removeAllViews();
        mPortraitFragmentsContainer.clearAnimation();
        mCurrentFragmentsContainer = mLandscapeFragmentsContainer;

        setupDrawerForLandscape();
    }

    /**
     * When sliding, when the top container is removed, there is a gap since the right most container
     * was already positioned to fill the whole screen.
     * Now in this part, the gap is filled by the leftmost container who is visible and accessible
     * at the point we are rotating the device.
     */
    public void reinsertOffscreenContainer(ViewGroup destContainer, int visibility) {
        // With fewer than three containers no column is parked offscreen, so nothing moves.
        // Otherwise the container at mTopContainerNum - 2, which a slide may have left in
        // mLeftAnimationFrame, is put back into destContainer ahead of the column at
        // mTopContainerNum - 1.
        if (mTopContainerNum < 2) {
            return;
        }

        mLeftAnimationFrame.setVisibility(View.GONE);
        // Returns null when that column is not in the frame, and then nothing is moved.
        ViewGroup v = getContainerParent(mLeftAnimationFrame, mTopContainerNum - 2);
        if (v != null) {
            int verticalIndex = destContainer.indexOfChild(getContainerParent(destContainer, mTopContainerNum - 1));
            ViewUtil.removeViewFromParent(v);
            if (destContainer instanceof LinearLayout) {
                // Stepping back one index puts the container ahead of the divider that precedes
                // the left column. E.g. with [divider, divider, c1, divider, c2] after c0 was
                // parked, c1 is at index 2, so c0 goes in at 1, giving [divider, c0, divider, c1,
                // divider, c2].
                if(verticalIndex != 0){
                    --verticalIndex;
                }
                destContainer.addView(v, verticalIndex, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
                ((LinearLayout.LayoutParams)v.getLayoutParams()).weight = LEFT_WEIGHT;
            } else {
                // In the portrait frame the same index step is applied, and no weight is set.
                if(verticalIndex != 0){
                    --verticalIndex;
                }
                destContainer.addView(v, verticalIndex, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The caller chooses visibility: setupLayoutForLandscape passes GONE,
            // setupLayoutForPortrait and slideRight's end path pass VISIBLE, slideLeft's end path
            // passes GONE.
            v.setVisibility(visibility);
        }
    }

    /**
     * Relayouts only on a real orientation change: repeated reports of the same orientation, or a
     * report matching mStartingOrientation, just update the bookkeeping fields and return. A real
     * change cancels any slide, dismisses the shared-with-me search, switches the container
     * layout, and posts toolbar, skittle and drawer-toggle refreshes. Any exception is logged and
     * swallowed, leaving the layout as far as it got.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            LOGGER.info("onConfigurationChanged: "
                + newConfig.orientation + " from "
                + mLastOrientationReceivedInConfigurationChange);
            super.onConfigurationChanged(newConfig);
            if (mIsChromebook) {
                if (mFullScreen) {
                    mSkittles.setVisibility(View.GONE);
                }

                // On mIsChromebook the first report is ignored when it matches the orientation
                // recorded in onCreate, since setContentView already built the layout for it.
                if (mLastOrientationReceivedInConfigurationChange == -1) {
                    //if this is the first call and the orientation is still the starting one,
                    // there is nothing to re-layout
                    if (newConfig.orientation  == mStartingOrientation) {
                        mLastOrientationReceivedInConfigurationChange = newConfig.orientation;
                        return;
                    }
                }
            }

            // Same orientation as last time: nothing to relayout, only mStartingOrientation is
            // aligned with it.
            if (mLastOrientationReceivedInConfigurationChange == newConfig.orientation) {
                if (mIsChromebook) {
                    mLastOrientationReceivedInConfigurationChange = newConfig.orientation;
                }
                mStartingOrientation = newConfig.orientation;
                return;
            }

            // Covers the first report on other devices, when the last value is still -1: if it
            // matches the orientation recorded in onCreate the existing layout already fits.
            if (newConfig.orientation == mStartingOrientation) {
                mStartingOrientation = newConfig.orientation;
                return;
            }

            mLastOrientationReceivedInConfigurationChange = newConfig.orientation;
            mStartingOrientation = newConfig.orientation;
            // Cancelling notifies the slide's animator listeners, which run its end handling;
            // slideLeft's end work sees its canceled flag and stops early. mSliding is also
            // cleared here so the relayout and the slide below are not blocked.
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mSliding = false;
            }

            if (mIsChromebook && isDrawerOpened()) {
                // An empty intent has no FRAGMENT_ID, so getFragmentClassName writes 2100 into it
                // and this pushes a new NoteListFragment column; clearing mSliding above keeps
                // slideLeft from returning at once.
                slideLeft(new Intent());
            }

            // With two or more containers the left column is checked first; otherwise the main
            // fragment is.
            if (mTopContainerNum >= 1 && mLeftFragment instanceof SharedWithMeFragment) {
                ((SharedWithMeFragment) mLeftFragment).dismissSearch();
            } else if (mMainFragment instanceof SharedWithMeFragment) {
                ((SharedWithMeFragment) mMainFragment).dismissSearch();
            }

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setupLayoutForLandscape();
            } else {
                setupLayoutForPortrait();
            }

            // Posted so the refreshes run on a later pass of the main loop, after the containers
            // have been moved for the new orientation.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    refreshToolbar();
                    refreshSkittle();
                    mMainFragment.refreshInternalToolbar();
                    initDrawerArrowToggle(getDrawerToolbar());
                }
            });
        } catch (Exception e){
            LOGGER.error("", e);
        }
    }

    /**
     * Shared first step of both relayouts. It puts a parked column back into previousContainer
     * and, while a slideRight is still marked as sliding with its container not yet removed
     * (mRemovingContainer equals mTopContainerNum), removes that container now and points
     * mMainFragment at the new top, keeping the container count in step with the views before they
     * are moved.
     */
    public final void setupLayoutCommon(ViewGroup previousContainer, final int newVisibility) {
        reinsertOffscreenContainer(previousContainer, newVisibility);
        if (mSliding) {
            if (mRemovingContainer >= 0 && mRemovingContainer == mTopContainerNum) {
                removeTopContainer();
                mRemovingContainer = -1;
                mMainFragment = getFragmentByPos(mTopContainerNum);
            }
        }
    }

    /**
     * This method hide/show containers to reorganize the UI in a single column (also known
     * as portrait mode).
     */
    public void setupLayoutForPortrait() {
        // Puts the same containers into the portrait frame as stacked full-size layers, showing
        // only the top one, and then clears mLeftFragment since portrait shows a single column.
        setupLayoutCommon(mCurrentFragmentsContainer, View.VISIBLE);

        //the blank placeholder fragment is not needed in portrait - so remove it if it exists.
        while (mMainFragment instanceof BlankPlaceholderFragment) {
            LOGGER.debug("setupLayoutForPortrait(): Remove blank placeholder fragment");
            removeTopContainer();
            mMainFragment = getFragmentByPos(mTopContainerNum);
        }

        for (int i = 0; i <= mTopContainerNum; i++) {
            ViewGroup v = getContainerParent(mLandscapeFragmentsContainer, i);
            if (v != null) {
                mLandscapeFragmentsContainer.removeView(v);
            }
            // A null v, as at first layout, makes getNewContainerCommon inflate a fresh container
            // for position i.
            ViewGroup newContainer = addNewPortraitContainer(mPortraitFragmentsContainer, v, i);
            if (i == mTopContainerNum) {
                newContainer.setVisibility(View.VISIBLE);
            } else {
                newContainer.setVisibility(View.GONE);
            }

        }
        if (mTopContainerNum > 0) {
            View vToHide = findViewById(getResourceIdForPosition(mTopContainerNum - 1));
            ((View)vToHide.getParent()).setVisibility(View.GONE);
        }

        setupDrawerForPortrait();

        // Emptying the landscape row drops its leftover dividers; the container wrappers were
        // moved out above.
        mLandscapeFragmentsContainer.setVisibility(View.GONE);
        mLandscapeFragmentsContainer.removeAllViews();
        mLandscapeFragmentsContainer.clearAnimation();

        mPortraitFragmentsContainer.setVisibility(View.VISIBLE);
        mCurrentFragmentsContainer = mPortraitFragmentsContainer;
        updateLeftFragment(null);

        if(mMainFragment != null) {
            mMainFragment.setSelectedStateEnabled(false);
        }
    }

    /**
     * This method adds a new container to the portrait mode layout, filling the whole parent.
     */
    public final ViewGroup addNewPortraitContainer(ViewGroup fragmentsContainer, ViewGroup recycled, int position) {
        ViewGroup rootContainer = getNewContainerCommon(fragmentsContainer, recycled, position);
        fragmentsContainer.addView(rootContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return rootContainer;
    }

    /**
     * This method adds a new container to the landscape mode layout, weighted as a right or left column.
     */
    public final ViewGroup addNewLandscapeContainer(ViewGroup landscapeFragmentsContainer, ViewGroup recycled, boolean right, int position) {
        ViewGroup rootContainer = getNewContainerCommon(landscapeFragmentsContainer, recycled, position);
        // Width 0 lets the weights split the row; right selects RIGHT_WEIGHT for the top column
        // and LEFT_WEIGHT for others.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lparams.weight = right ? RIGHT_WEIGHT : LEFT_WEIGHT;
        landscapeFragmentsContainer.addView(rootContainer, lparams);
        return rootContainer;
    }

    @NonNull
    public final ViewGroup getNewContainerCommon(ViewGroup parent, @Nullable ViewGroup recycled, int position) {
        addDivider(parent);

        final ViewGroup rootContainer;
        if (recycled == null) {
            rootContainer = (ViewGroup) SystemService.layoutInflater(this).inflate(R.layout.tablet_container, null);
        } else {
            rootContainer = recycled;
        }
        // The content frame is the wrapper's first child and must use RelativeLayout params, given
        // the cast below; its top margin is reset to 0 on every reuse.
        final View contentContainer = rootContainer.getChildAt(0);
        contentContainer.setId(getResourceIdForPosition(position));
        ((RelativeLayout.LayoutParams) contentContainer.getLayoutParams()).topMargin = 0;
        return rootContainer;
    }

    public int getTopContainerNum() {
        return mTopContainerNum;
    }

    /**
     * Main fragment first, then the left one if there is one; in portrait only the main fragment,
     * since setupLayoutForPortrait clears mLeftFragment.
     */
    @Override
    public List<EvernoteFragment> getVisibleFragments() { // Get this Activity's visible fragments
        ArrayList<EvernoteFragment> fragments = new ArrayList<>(2);
        fragments.add(mMainFragment);
        if (mLeftFragment != null) {
            fragments.add(mLeftFragment);
        }
        return fragments;
    }

    /**
     * True for a finished-fragment action and for drawer-level or shortcut intents, which
     * handleFragmentAction handles without starting another activity.
     */
    public boolean canHandle(Fragment fragment, Intent intent) {
        return "ACTION_FRAGMENT_FINISHED".equals(intent.getAction())
                || (isMainIntent(fragment, intent) || isShortcutIntent(fragment, intent));
    }

    /**
     * @return The Class from the given Intent, or null if there is no associated Class.
     */
    public Class getClassFromIntent(@NonNull Intent intent) {
        // Loads the explicit component's class by name; an implicit intent or a name that does not
        // load gives null.
        ComponentName comp = intent.getComponent();
        if (comp != null) {
            try {
                return Class.forName(comp.getClassName());
            } catch (ClassNotFoundException ignored) {
                LOGGER.error("Couldn't find class");
            }
        }
        return null;
    }

    /**
     * Check if the intent is for note view.
     */
    public boolean isForNoteView(Intent intent) {
        // FRAGMENT_ID 300 is the id getFragmentClassName maps to NoteViewFragment; without it only
        // the explicit component decides. A missing extra reads as 0, which matches no id here.
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        if (fragmentId == 300) {
            return true;
        }

        Class klass = getClassFromIntent(intent);
        if (klass == null) {
            return false;
        }

        return (klass == NoteViewFragment.class || klass == NoteActivity.class);
    }

    /**
     * Check if the intent is for notebook fragment.
     */
    public boolean isForNotebookFragment(Intent intent) {
        // 75 is the id getFragmentClassName maps to the notebook fragment; otherwise the component
        // must be NotebookFragment itself.
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        if (fragmentId == 75) {
            return true;
        }

        Class klass = getClassFromIntent(intent);
        if (klass == null) {
            return false;
        }

        return (klass == NotebookFragment.class);
    }

    /**
     * Check if the intent is for workspace fragment.
     */
    public boolean isForWorkspaceFragment(@NonNull Intent intent) {
        Class klass = getClassFromIntent(intent);
        return klass == WorkspaceDetailActivity.class;
    }

    /**
     * Check if the intent is for note list fragment.
     */
    public boolean isForNoteListFragment(Intent intent) {
        // 2100 is the id getFragmentClassName maps to NoteListFragment; the two home-shortcut
        // actions and the note list fragment or activity as component also count.
        if (intent.getIntExtra("FRAGMENT_ID", 0) == 2100) {
            return true;
        }

        if (isNoteListFromHomeShortcut(intent.getAction())) {
            return true;
        }

        Class klass = getClassFromIntent(intent);
        if (klass == null) {
            return false;
        }

        if (klass == NoteListFragment.class) {
            return true;
        }

        return klass == NoteListActivity.class;
    }

    /**
     * Check if the intent is for message thread fragment.
     */
    public boolean isForMessageThreadFragment(@NonNull Intent intent) {
        // Either the id 3825, which getFragmentClassName maps to MessageThreadFragment, or that
        // class as the component.
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        Class klass = getClassFromIntent(intent);
        return fragmentId == 3825 || klass == MessageThreadFragment.class;
    }

    /**
     * Check if the intent opens a saved search in a note list.
     */
    public boolean isSavedSearch(Intent intent) {
        // Only note-list targets qualify, by id 2100 or one of the three note list classes;
        // FILTER_BY must then be 3 or 9, and a missing filter reads as 0 and fails. E.g.
        // NoteListActivity with FILTER_BY 3 passes, the same with FILTER_BY 8 does not.
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        Class klass = getClassFromIntent(intent);
        if (klass == null && fragmentId != 2100) {
            return false;
        }
        if (fragmentId != 2100 && klass != NoteListFragment.class && klass != NoteListActivity.class
                && klass != NoteListAloneActivity.class) {
            return false;
        }
        int filterBy = intent.getIntExtra("FILTER_BY", 0);
        return filterBy == 3 || filterBy == 9;
    }

    /**
     * Check if the intent is a top level one coming from the home drawer (or without a fragment).
     */
    public boolean isMainIntent(Fragment fragment, Intent intent) {
        // Only intents with no source fragment or from the home drawer can be main. The listed ids
        // count directly (3375 is the one handleNewNoteIntent hands to NewNoteActivity), while the
        // note list id 2100 and notebook id 75 count only when their fragment's isBaseIntent
        // accepts the intent.
        boolean isMain = false;
        int fragmentId = intent.getIntExtra("FRAGMENT_ID", 0);
        if (fragment == null || fragment instanceof HomeDrawerFragment) {
            switch (fragmentId) {
                case 75:
                    isMain = NotebookFragment.isBaseIntent(intent);
                    break;
                case 225:
                case 3375:
                case 3675:
                case 3750:
                case 4050:
                case 5175:
                case 5625:
                case 5925:
                case 6375:
                    isMain = true;
                    break;
                case 2100:
                    isMain = NoteListFragment.isBaseIntent(intent);
                    break;
                default:
                    break;
            }
        }
        LOGGER.debug("isMainIntent? = " + isMain);
        return isMain;
    }

    /**
     * Check if the intent is a shortcut to a note, note list, notebook or saved search.
     */
    public boolean isShortcutIntent(Fragment fragment, @NonNull Intent intent) {
        // Needs all three: it comes from the drawer or names this activity class as component,
        // carries IS_SHORTCUT true, and targets a note, note list, notebook or saved search.
        // slideRight passes a null fragment, so there only intents aimed at this activity count.
        boolean fromDrawer = fragment instanceof HomeDrawerFragment;
        boolean isShortcut = false;
        if ((fromDrawer || getClassFromIntent(intent) == getClass()) && intent.getBooleanExtra("IS_SHORTCUT", false)
                && (isForNoteView(intent) || isForNoteListFragment(intent) || isForNotebookFragment(intent)
                || isSavedSearch(intent))) {
            isShortcut = true;
        }
        LOGGER.debug("isShortcutIntent? " + isShortcut);
        return isShortcut;
    }

    /**
     * Actions of home-screen shortcuts that open a note list; handleFragmentAction routes them
     * like drawer intents even without a FRAGMENT_ID.
     */
    public final boolean isNoteListFromHomeShortcut(String action) {
        return "com.obnevio.everconnection.action.VIEW_NOTELIST".equals(action)
                || "com.obnevio.everconnection.action.VIEW_NOTELIST_TABLET".equals(action);
    }

    /**
     * @param intent
     * @param all if false, an intent without a fragment id is given the note list id
     * @return The Fragment Class name based on the given Intent (intent.getIntExtra("FRAGMENT_ID")) or null
     */
    public final String getFragmentClassName(Intent intent, boolean all) {
        // With all false a missing FRAGMENT_ID is written into the caller's intent as 2100, so a
        // bare intent resolves to the note list. Ids without a case, including 0 and 3375, give
        // null.
        if (intent == null) {
            return null;
        }
        if (!intent.hasExtra("FRAGMENT_ID") && !all) {
            intent.putExtra("FRAGMENT_ID", 2100);
        }

        switch (intent.getIntExtra("FRAGMENT_ID", 0)) {
            case 5175:
            case 2100:
                return NoteListFragment.class.getName();

            case 300:
                return NoteViewFragment.class.getName();

            case 225:
                return FragmentFactory.getTagsFragmentClassName();

            case 75:
                return FragmentFactory.getNotebookFragmentClassName();

            case 3675:
                return ExploreEvernoteFragment.class.getName();

            // The same id yields a different fragment class depending on whether the current
            // account supports profile sharing.
            case 3750:
                return ProfileSharingUtil.isProfileSharingSupported(getAccount()) ?
                        ProfileMyMessageContainerFragment.class.getName() :
                        MessageThreadListFragment.class.getName();

            case 3825:
                return MessageThreadFragment.class.getName();

            case 4050:
                return SharedWithMeFragment.class.getName();

            case 5625:
                return WorkspacesListFragment.class.getName();

            case 6375:
                return EverHubFragment.class.getName();

            case 5925:
                return FragmentFactory.getCooperationSpaceFragmentClassName();
        }

        return null;
    }

    /**
     * Replaces the top container in place. It may close the drawer, resolves the target class, and
     * then either unwinds to the bottom all-notes list or swaps the main fragment through
     * setFragment when class or intent differ. The finally block moves the drawer selection to the
     * intent even when a step returns early.
     */
    public void handleNewNoteIntent(Intent intent, boolean all) {
        LOGGER.debug("handleNewIntent called");

        // new note fragment id
        if(intent.getIntExtra("FRAGMENT_ID", 0) == 3375) {
            LOGGER.debug("handleNewIntent:: NewNoteFragment can't run inside this activity, just launch the NewNoteActivity");
            intent.setClass(this, NewNoteActivity.class);
            startActivity(intent);
            closeDrawerImmediate();
            mWasDrawerOpened = false;
            return;
        }

        try {
            // Determine if drawer should close after opening note
            if (!intent.getBooleanExtra("KEEP_DRAWER_OPEN_EXTRA", false)
                    && intent.getBooleanExtra("CLOSE_DRAWER_IMMEDIATE", false)) {
                closeDrawerImmediate();
                mWasDrawerOpened = false;
            }

            String targetClassName = getFragmentClassName(intent, all);
            if (targetClassName == null) {
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            Intent currentIntent = (mMainFragment != null) ? mMainFragment.getCurrentIntent() : null;

            // Dismiss any Note multi-selection MTA that might be active, because we are about to do something other
            // than display the Notes for Multi-MTA
            dismissActionMode();

            if (isAllNotesFragment(targetClassName, intent)){
                LOGGER.debug("handleNewIntent::The bottom most Fragment should be the \"All Notes\" NoteListFragment, so we just pop the back stack.");
                // Pops one entry per pass until the stack is empty and stops when a pass fails to
                // shrink it, since popFragmentStack swallows IllegalStateException; this keeps the
                // loop from repeating forever.
                while (fm.getBackStackEntryCount() > 0) {
                    int entryCount = fm.getBackStackEntryCount();
                    popFragmentStack();
                    if (fm.getBackStackEntryCount() >= entryCount) {
                        break;
                    }
                }

                // The bottom list then receives the intent rather than a new fragment being built;
                // when mNoteListFragment is null after recreation the intent is dropped.
                if (mNoteListFragment != null) {
                    mNoteListFragment.handleIntent(intent);
                }
                return;
            }


            LOGGER.debug("handleNewIntent(): " + intent
                            + " " + currentIntent + " " + (mMainFragment != null ? mMainFragment.getClass().getName() : null)
            );

            // Replacement happens only when the class differs or Utils.equals finds the intents
            // different, so reopening the current screen does nothing, and nothing is replaced
            // while there is no main fragment.
            if (mMainFragment != null && (!TextUtils.equals(mMainFragment.getClass().getName(), targetClassName)
                || !Utils.equals(intent, currentIntent))) {
                // One entry is popped before the new fragment is added with its own back stack
                // entry by the two-argument setFragment; a failed pop is logged and the
                // replacement still goes ahead.
                if (fm.getBackStackEntryCount() != 0) {
                    try {
                        fm.popBackStackImmediate();
                    } catch (Exception e) {
                        LOGGER.error("Failed to pop back stack properly", e);
                    }
                }
                final EvernoteFragment fragment = getFragment(targetClassName, intent);
                if (fragment != null) {
                    setFragment(fragment, true);
                    fragment.handleIntent(intent);
                    refreshToolbar();
                    refreshSkittle();
                }
            }
        } finally {
            mHomeDrawerFragment.setSelectedListItem(intent);
        }
    }

    /**
     * Pops synchronously and then re-reads the top container's fragment by tag, as the pop may
     * have put back a different one. IllegalStateException, which the fragment manager throws
     * after state has been saved, is ignored and leaves the fields as they were.
     */
    public void popFragmentStack() {
        try {
            getSupportFragmentManager().popBackStackImmediate();
            mMainFragment = getFragmentByPos(mTopContainerNum);
            refreshToolbar();
            refreshSkittle();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Only moves the drawer selection to the note list entry; no container changes.
     */
    public void setNoteList() {
        Intent noteListIntent = new Intent();
        noteListIntent.putExtra("FRAGMENT_ID", 2100);

        mHomeDrawerFragment.setSelectedListItem(noteListIntent);
    }

    /**
     * Central router for navigation requests from fragments and incoming intents. After closing
     * the drawer and possibly leaving full screen, it drops requests from fragments a slide has
     * not finished placing and any request during a slide, unless FROM_ENGINE_HELPER_EXTRA is set.
     * Then a finish action drops a column, drawer and shortcut intents reset to a top-level
     * screen, intents this activity can show are placed by replacing or sliding, and any other
     * intent starts another activity. Exceptions inside the routing are logged and swallowed.
     */
    @Override
    public void handleFragmentAction(@Nullable Fragment fragment, Intent intent, int requestCode, Bundle extras) {
        LOGGER.debug("handleFragmentAction() : " + fragment + ", " + intent + ", " + requestCode + ", action = "
                + (intent != null ? intent.getAction() : null));

        if (!intent.getBooleanExtra("KEEP_DRAWER_OPEN_EXTRA", false)) {
            closeDrawer();
        }


        boolean exitFullScreenMode = false;
        if(isFullScreenMode()) {
           if( (fragment instanceof CeNoteFragment) && NotebookPickerActivity.class.equals(getClassFromIntent(intent))) {
               // launch the notebook picker if they are currently in full screen mode, don't exit from full screen, and coming back to same fragment
           } else {
               // Remembered for the finish branch below, where a note list in the left column
               // reopens its third column instead of showing a placeholder.
               exitFullScreenMode = true;
               setFullScreenMode(false);
           }
        }

        boolean fromEngineHelper = intent.getBooleanExtra("FROM_ENGINE_HELPER_EXTRA", false);
        if ((!fromEngineHelper && fragment != null && (fragment == mPendingLeftFragment || fragment == mPendingMainFragment))) {
            LOGGER.warn("handleFragmentAction(): Ignore handleFragmentAction since the current fragment is pending");
            return;
        } else if (!fromEngineHelper && mSliding) {
            LOGGER.warn("handleFragmentAction(): Ignore handleFragmentAction since currently sliding");
            return;
        }

        LOGGER.warn("handleFragmentAction(): mTopContainerNum " + mTopContainerNum);
        try {
            if ("ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
                LOGGER.info("Finish intent received");
                // With two or more containers and the drawer closed, the top column is dropped: in
                // landscape with exactly two a blank placeholder fills the right pane so both
                // columns stay, otherwise slideRight animates back. With one container only a back
                // stack entry is popped.
                if (mTopContainerNum > 0 && !isDrawerOpened()) {
                    if (mTopContainerNum == 1 && ContextKt.isLandscape(this)) {
                        if (exitFullScreenMode && mLeftFragment instanceof NoteListFragment) {
                            ((NoteListFragment) mLeftFragment).autoOpenThirdColumn();
                            return;
                        }
                        replaceTop(BlankPlaceholderFragment.newInstance(), new Intent());
                    } else {
                        slideRight();
                    }
                } else {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        popFragmentStack();
                    }
                }
            } else if (isMainIntent(fragment, intent) || isShortcutIntent(fragment, intent)
                    || isNoteListFromHomeShortcut(intent.getAction())) {
                String action = intent.getAction();
                dismissActionMode();  // might be multi-selecting notes in the note list, cancel that
                // Message-thread intents reuse an open thread list or thread page when there is
                // one; otherwise the message list (3750) opens with the thread preselected through
                // EXTRA_AUTO_SELECT_THREAD_ID.
                if ("com.obnevio.everconnection.action.VIEW_MESSAGE_THREAD".equals(action)) {
                    LOGGER.debug("came from notification banners (mostly) and also from shortcut for work chat");
                    if (mMainFragment instanceof MessageThreadListFragment) {
                        LOGGER
                            .debug("occurs when you already have a message thread list open, just launch the thread from thread list");
                        MessageThreadListFragment threadListFragment = ((MessageThreadListFragment)mMainFragment);
                        // ExtraOutboundThreadId wins over ExtraThreadId, and the boolean tells the
                        // list which kind it got; an absent id reads as 0.
                        if (intent.hasExtra("ExtraOutboundThreadId")) {
                            threadListFragment.launchThreadByThreadId(intent.getLongExtra("ExtraOutboundThreadId", 0), true);
                        } else {
                            threadListFragment.launchThreadByThreadId(intent.getLongExtra("ExtraThreadId", 0), false);
                        }
                    } else if (mMainFragment instanceof MessageThreadFragment) {
                        LOGGER
                            .debug("occurs when you have a message thread page open, then we can simply reuse that page.");
                        if (mLeftFragment instanceof MessageThreadListFragment) {
                            MessageThreadListFragment threadListFragment = ((MessageThreadListFragment)mLeftFragment);
                            if (intent.hasExtra("ExtraOutboundThreadId")) {
                                threadListFragment.launchThreadByThreadId(intent.getLongExtra("ExtraOutboundThreadId", 0), true);
                            } else {
                                threadListFragment.launchThreadByThreadId(intent.getLongExtra("ExtraThreadId", 0), false);
                            }
                        } else {
                            mMainFragment.handleIntent(intent);
                        }
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.putExtra("FRAGMENT_ID", 3750);
                        if (intent.hasExtra("ExtraOutboundThreadId")) {
                            localIntent.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", intent.getLongExtra("ExtraOutboundThreadId", 0));
                        } else {
                            localIntent.putExtra("EXTRA_AUTO_SELECT_THREAD_ID", intent.getLongExtra("ExtraThreadId", 0));
                        }
                        mHomeDrawerFragment.setSelectedListItem(localIntent);
                        // One container: replace in place; two: slide back, then replace; more:
                        // collapse to container 0 without animation, then replace.
                        if (mTopContainerNum == 0) {
                            handleNewNoteIntent(localIntent, false);
                        } else if (mTopContainerNum == 1) {
                            slideRight(localIntent);
                        } else {
                            slideFullRight(localIntent);
                        }
                    }
                } else {
                    if (mTopContainerNum == 0) {
                        LOGGER.debug("top container number is zero.");
                        handleNewNoteIntent(intent, false);
                    } else if (mTopContainerNum == 1 && !intent.getBooleanExtra("IS_SWITCHING_ACCOUNT_FROM_DRAWER",
                            false)) {
                        LOGGER.debug("top container number is 1 but home drawer is open. open correct list and default "
                                + "item");
                        String targetClassName = getFragmentClassName(intent, false);
                        EvernoteFragment targetFragment = getFragment(targetClassName, intent);
                        // List-type targets in landscape go into the left column with a blank
                        // placeholder on the right, keeping two columns; notes and other targets
                        // slide back first, and the cooperation space and EverHub lists collapse
                        // fully.
                        if (ContextKt.isLandscape(this) && (targetFragment instanceof NoteListFragment || targetFragment instanceof SharedWithMeFragment
                            || targetFragment instanceof TagsListFragment || targetFragment instanceof NotebookFragment
                            || targetFragment instanceof MessageThreadListFragment)) {
                            // Extras become the fragment's arguments before replaceLeft swaps
                            // container 0, which with exactly two containers is the left column.
                            targetFragment.setArguments(intent.getExtras());
                            replaceLeft(targetFragment, intent);
                            replaceTop(BlankPlaceholderFragment.newInstance(), new Intent());
                            targetFragment.setSelectedStateEnabled(true);
                        } else if (targetFragment instanceof CeNoteFragment) {
                            targetFragment.setArguments(intent.getExtras());
                            slideRight(intent);
                        } else if(targetFragment instanceof CooperationSpaceListFragment){
                            slideFullRight(intent);
                        } else if (targetFragment instanceof EverHubFragment){
                            slideFullRight(intent);
                        } else {
                            LOGGER.debug("top container number is 1 and home drawer is closed. slideRight");
                            slideRight(intent);
                        }
                    } else {
                        LOGGER.debug("top container number is greater than 1. slideFullRight");
                        slideFullRight(intent);

                    }
                    autoOpenSkittleAndNotebookIfNeeded(intent);
                }
            } else if (handleInThisActivity(intent)) {
                Class klass = getClassFromIntent(intent);

                if (isForNoteListFragment(intent)) {
                    LOGGER.debug("isForNoteListFragment is true");

                    // A missing FILTER_BY reads as 8. The values 8, 0 and 7, logged as all notes,
                    // all personal notes and all business notes, reset the top through
                    // handleNewNoteIntent; other filters open in or beside the current screen.
                    int action = intent.getIntExtra("FILTER_BY", 8);
                    if (action == 8 || action == 0) {
                        LOGGER.debug("all notes or all personal notes");
                        handleNewNoteIntent(intent, false);
                    } else if (action == 7) {
                        LOGGER.debug("all business notes");
                        handleNewNoteIntent(intent, false);
                    } else {
                        // A note list on top takes the intent itself. Otherwise: three or more
                        // containers with a thread id and no thread page on top replace the top;
                        // two containers replace the right pane with list-type screens or slide
                        // back; every other case pushes a new column.
                        if (mMainFragment instanceof NoteListFragment) {
                            LOGGER.debug("main is note list, give intent directly to note list fragment");
                            mMainFragment.handleIntent(intent);
                        } else {
                            LOGGER.debug("main is note list, give intent directly to note list fragment");
                            if (mTopContainerNum > 1
                                    && !(mMainFragment instanceof MessageThreadFragment)
                                    && intent.getLongExtra("ExtraThreadId", 0) != 0) {
                                String targetClassName = getFragmentClassName(intent, false);
                                EvernoteFragment targetFragment = getFragment(targetClassName, intent);
                                targetFragment.setArguments(intent.getExtras());
                                replaceTop(targetFragment, intent);
                            } else if (mTopContainerNum == 1) {
                                String targetClassName = getFragmentClassName(intent, false);
                                EvernoteFragment targetFragment = getFragment(targetClassName, intent);
                                if (targetFragment instanceof NoteListFragment || targetFragment instanceof SharedWithMeFragment ||
                                        targetFragment instanceof TagsListFragment || targetFragment instanceof NotebookFragment) {
                                    targetFragment.setArguments(intent.getExtras());
                                    replaceTop(targetFragment, intent);
                                } else {
                                    slideRight(intent);
                                }
                            } else {
                                slideLeft(intent);
                            }
                        }
                    }
                } else if (isForNoteView(intent)) {
                    LOGGER.debug("isForNoteView");

                    // With the common editor, business cards open in NoteViewFragment, GUID -1 in
                    // a blank placeholder and other notes in NewNoteFragment. When the top already
                    // shows a note or placeholder it is replaced in place; otherwise the new
                    // fragment is pushed as a column.
                    if (NavigationManager.useCommonEditor()) {
                        LOGGER.debug("common editor");
                        boolean isBizCard = ContentClass.BIZ_CARD.equals(
                                ContentClass.of(intent));

                        boolean shouldSetFragment = true;
                        if (mMainFragment instanceof NewNoteFragment ||
                                mMainFragment instanceof NoteViewFragment ||
                                mMainFragment instanceof BlankPlaceholderFragment) {
                            LOGGER.debug("main fragment is new note fragment");
                            // A CeNoteFragment on top is saved at once before it is replaced.
                            forceCeSave(mMainFragment);

                            if (isBizCard) {
                                LOGGER.debug("biz card");
                                mMainFragment = NoteViewFragment.newInstance(intent);
                            }
                            else if (intent.getExtras().getInt("GUID") == -1) {
                                // a GUID of -1 shows an empty placeholder on the right side
                                if (mMainFragment instanceof BlankPlaceholderFragment) {
                                    // the placeholder is already shown
                                    shouldSetFragment = false;
                                } else {
                                    mMainFragment = BlankPlaceholderFragment.newInstance();
                                }
                            }
                            else {
                                LOGGER.debug("regular note");
                                mMainFragment = NewNoteFragment.newInstance(intent, getAccount(),
                                        ContentClass.of(intent));
                            }

                            if (shouldSetFragment) {
                                // Replaces the top container without a back stack entry, so back
                                // does not return to the previous note.
                                setFragment(mMainFragment, true, false);
                            }
                        } else {
                            if (isBizCard) {
                                slideLeft(NoteViewFragment.newInstance(intent), intent);
                            } else if(intent.getExtras().getInt("GUID") == -1){
                                EvernoteFragment newFragment = BlankPlaceholderFragment.newInstance();
                                slideLeft(newFragment, intent);
                            } else {
                                EvernoteFragment newFragment = NewNoteFragment.newInstance(intent, getAccount(), ContentClass.of(intent));

                                slideLeft(newFragment, intent);
                            }
                        }
                    } else {
                        // Without the common editor: a placeholder is replaced by a
                        // NoteViewFragment, an open NoteViewFragment takes the intent, and
                        // anything else gets one pushed beside it.
                        if (mMainFragment instanceof BlankPlaceholderFragment) {
                            EvernoteFragment newFragment = NoteViewFragment.newInstance(intent);
                            replaceTop(newFragment, intent);
                        } else if(mMainFragment instanceof NoteViewFragment){
                            mMainFragment.handleIntent(intent);
                        } else {
                            EvernoteFragment newFragment = NoteViewFragment.newInstance(intent);
                            slideLeft(newFragment, intent);
                        }
                    }
                } else if (isForMessageThreadFragment(intent)) {
                    // An open thread page takes the intent; a placeholder is replaced by the
                    // thread fragment; otherwise the thread is pushed as a new column.
                    if (mMainFragment instanceof MessageThreadFragment) {
                        mMainFragment.handleIntent(intent);
                    } else if (mMainFragment instanceof BlankPlaceholderFragment) {
                        String targetClassName = getFragmentClassName(intent, false);
                        EvernoteFragment targetFragment = getFragment(targetClassName, intent);
                        targetFragment.setArguments(intent.getExtras());
                        replaceTop(targetFragment, intent);
                    } else {
                        slideLeft(intent);
                    }
                } else if (isForWorkspaceFragment(intent)) {
                    // An open workspace pager takes the intent, otherwise a new one is pushed.
                    if (mMainFragment instanceof WorkspacePagerFragment) {
                        mMainFragment.handleIntent(intent);
                    } else {
                        slideLeft(WorkspacePagerFragment.Companion.newInstance(intent), intent);
                    }
                } else if (klass == this.getClass()) {
                    // An explicit intent for this activity: with a left column it slides back and
                    // then replaces, otherwise it replaces in place; an intent without FRAGMENT_ID
                    // resolves to the note list through getFragmentClassName.
                    LOGGER.debug("class of intent is tablet main");

                    String targetClassName = getFragmentClassName(intent, false);
                    if (targetClassName == null) {
                        return;
                    }

                    LOGGER.debug("Fragment targetClassName = " + targetClassName);

                    if (mMainFragment != null) {
                        if (mLeftFragment != null) {
                            LOGGER.debug("slide right");
                            slideRight(intent);
                        } else {
                            handleNewNoteIntent(intent, false);
                        }
                    }
                }
            } else {
                // Anything not handled here starts another activity, through the fragment when
                // there is one so that fragment receives the result.
                if (fragment != null) {
                    startActivityFromFragment(fragment, intent, requestCode, extras);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Couldn't handling intent", e);
        }
    }

    /**
     * Swaps the top container's fragment without a back stack entry, then hands it the intent once
     * the transaction has executed and refreshes toolbar and skittles.
     */
    public final void replaceTop(EvernoteFragment fragment, Intent intent) {
        setFragment(fragment, true, false);
        fragment.handleIntent(intent);
        refreshToolbar();
        refreshSkittle();
    }

    /**
     * Same for container 0, with a back stack entry; its one caller runs it with exactly two
     * containers, where container 0 is the left column.
     */
    public final void replaceLeft(EvernoteFragment fragment, Intent intent) {
        setLeftFragment(fragment, true, true);
        fragment.handleIntent(intent);
        refreshToolbar();
        refreshSkittle();
    }

    /****
     * @param intent intent that has a component set
     * @return true if this activity should handle the request itself instead of launching another activity
     */
    public boolean handleInThisActivity(Intent intent) {
        boolean handle = false;
        // Requires an explicit component: an intent with only a matching FRAGMENT_ID and no
        // component is started as another activity instead.
        if (intent!=null&&intent.getComponent()!=null&&(isForNoteListFragment(intent) || isForNoteView(intent) || isForMessageThreadFragment(intent) || isForWorkspaceFragment(intent))) {
            handle = true;
        }

        LOGGER.debug("handleInThisActivity? " + handle);
        return handle;
    }

    public final void forceCeSave(Fragment mainFragment) {
        // No effect unless the fragment is a CeNoteFragment.
        if(mainFragment instanceof CeNoteFragment){
            ((CeNoteFragment) mainFragment).handleImmediateSave();
        }
    }

    /**
     * Returns the parent of the fragment container at the given position inside the given group,
     * or null if the group doesn't hold that container.
     */
    public final ViewGroup getContainerParent(ViewGroup portraitFragmentsContainer, int position) {
        // Searches only inside the given group, so a container parked in mLeftAnimationFrame is
        // not found in the row and vice versa. Returns the wrapper inflated from tablet_container,
        // not the content frame that carries the id.
        @IdRes final int resourceId = getResourceIdForPosition(position);
        View container = portraitFragmentsContainer.findViewById(resourceId);
        return container != null ? (ViewGroup) container.getParent() : null;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public EvernoteFragment getFocusedEvernoteFragment() {
        if (isActionModeStarted()) {
            return getMainFragment();
        } else if (mDrawerLayout != null? mDrawerLayout.isDrawerOpen(Gravity.LEFT) : false) {
            return getMainFragment();
        } else {
            return getMainFragment();
        }
    }

    /**
     * Builds a new fragment for a class name from getFragmentClassName; targetClassName must not
     * be null. Notebook and tag lists get the account in their arguments and selected state on,
     * profile message containers return untouched, and the rest start with selected state off. An
     * unknown name gives null.
     */
    public final EvernoteFragment getFragment(String targetClassName, Intent intent) {
        EvernoteFragment fragment;
        if (targetClassName.equals(FragmentFactory.getNotebookFragmentClassName())) {
            fragment = FragmentFactory.getNotebookFragment(Global.accountManager().putAccount(new Bundle(), getAccount()));
            fragment.setSelectedStateEnabled(true);
            return fragment;
        } else if (targetClassName.equals(NoteViewFragment.class.getName())) {
            ContentClass contentClass = ContentClass.of(intent);
            // Note views use the common editor unless the content is a business card, the same
            // choice handleFragmentAction makes.
            if (NavigationManager.useCommonEditor() &&
                    contentClass != ContentClass.BIZ_CARD) {
                fragment = NewNoteFragment.newInstance(intent, getAccount(), contentClass);
            } else {
                fragment = new NoteViewFragment();
            }
        } else if (targetClassName.equals(NoteListFragment.class.getName())) {
            fragment = new NoteListFragment();
        } else if (targetClassName.equals(FragmentFactory.getTagsFragmentClassName())) {
            fragment = FragmentFactory.getTagsFragment(Global.accountManager().putAccount(new Bundle(), getAccount()));
            fragment.setSelectedStateEnabled(true);
            return fragment;
        } else if (targetClassName.equals(ExploreEvernoteFragment.class.getName())) {
            fragment = new ExploreEvernoteFragment();
        } else if (targetClassName.equals(MessageThreadListFragment.class.getName())) {
            fragment = new MessageThreadListFragment();
        } else if (targetClassName.equals(MessageThreadFragment.class.getName())) {
            fragment = new MessageThreadFragment();
        } else if (targetClassName.equals(SharedWithMeFragment.class.getName())) {
            fragment = new SharedWithMeFragment();
        } else if (targetClassName.equals(WorkspacesListFragment.class.getName())) {
            fragment = new WorkspacesListFragment();
        } else if (targetClassName.equals(EverHubFragment.class.getName())) {
            fragment = new EverHubFragment();
        } else if (targetClassName.equals(FragmentFactory.getCooperationSpaceFragmentClassName())) {
            fragment = FragmentFactory.getCooperationSpaceFragment(Global.accountManager().putAccount(new Bundle(), getAccount()));
        } else if (targetClassName.equals(ProfileMyMessageContainerFragment.class.getName())) {
            fragment = new ProfileMyMessageContainerFragment();
            return fragment;
        } else if (targetClassName.equals(ProfileMyMessageContainerFragment.class.getName())) {
            fragment = new ProfileMyMessageContainerFragment();
            return fragment;
        } else {
            return null;
        }
        fragment.setSelectedStateEnabled(false);
        return fragment;
    }

    /**
     * This method attempts to perform a slide right animation for the container in this location.
     */
    public final void slideRight() {
        slideRight(null);
    }

    public void updateLeftFragment(EvernoteFragment fragment) {
        mLeftFragment = fragment;
    }

    /**
     * Drops the top column with an animation. When it ends, the top fragment and container are
     * removed, the container below becomes main, the column left of it is restored in landscape,
     * and newIntent, if any, replaces the new top. Needs at least two containers; with fewer the
     * left container lookup fails and it returns.
     */
    public final void slideRight(@Nullable final Intent newIntent) {
        if (mSliding) {
            return;
        }

        LOGGER.debug("slideRight");

        dismissActionMode(); // Clear away any multi-note selection ActionModes

        // For a shortcut intent, the top container is kept when sliding back to a single column in landscape
        final boolean finishSlidingWithPlaceholder = newIntent != null && isShortcutIntent(null, newIntent);

        final View leftContainer = getContainerParent(mCurrentFragmentsContainer, mTopContainerNum - 1);
        if (leftContainer == null) {
            LOGGER.error("slideRight - BAD STATE leftContainer is missing!");
            return;
        }


        // Shared by the fallback timer and the end path so that mSliding is cleared once, by
        // whichever runs first.
        final AtomicBoolean stopMethod = new AtomicBoolean(false);

        // reset the sliding flag in case the animation never ends
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stopMethod.get()) {
                    stopMethod.set(true);
                    mSliding = false;
                }
            }
        }, SLIDE_DURATION + 1000L);

        mSliding = true;

        final EvernoteFragment currentFragment = mMainFragment;

        // Force the note to be saved immediately, so that it is shown sooner in the next Note view.
        forceCeSave(currentFragment);


        final boolean startingLandscape = ContextKt.isLandscape(this);
        final int topContainerNumAtStart = mTopContainerNum;
        // Marks the container this slide will remove; setupLayoutCommon and the end path compare
        // against it to tell whether the removal is still pending.
        mRemovingContainer = topContainerNumAtStart;
        final int leftContainerOffset;
        if (startingLandscape) {
            // With exactly two containers in landscape, or without the views, the offset is 0 and
            // nothing moves sideways.
            if (topContainerNumAtStart <= 1 || mCurrentFragmentsContainer == null || mLeftAnimationFrame == null) {
                leftContainerOffset = 0;
            } else {
                // The column two below the top is moved into mLeftAnimationFrame at the current
                // left column's width and shown, so as the row slides right it appears from the
                // left. E.g. a 400 px left column with containers 0 to 2: container 0 is parked
                // 400 px wide and the row moves from 0 to 400 px.
                final ViewGroup v = getContainerParent(mCurrentFragmentsContainer, topContainerNumAtStart - 2);
                if (v == null) {
                    leftContainerOffset = 0;
                    LOGGER.warn("slideRight - container to show is null; using else branch");
                } else {
                    final ViewGroup currentTop = getContainerParent(mCurrentFragmentsContainer, mTopContainerNum - 1);
                    leftContainerOffset = currentTop.getWidth();
                    ViewUtil.removeViewFromParent(v);
                    mLeftAnimationFrame.removeAllViews();
                    mLeftAnimationFrame.addView(v, new FrameLayout.LayoutParams(leftContainerOffset, ViewGroup.LayoutParams
                            .MATCH_PARENT));
                    mLeftAnimationFrame.setVisibility(View.VISIBLE);
                    v.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In portrait the top layer slides right by its own width, e.g. 800 px, and the layer
            // below is made visible first so it is uncovered as it moves.
            View rightContainer = mPortraitFragmentsContainer.findViewById(getResourceIdForPosition(mTopContainerNum));
            leftContainerOffset = rightContainer == null ? 0 : rightContainer.getWidth();
        }

        final View animatedView;
        if (startingLandscape) {
            animatedView = mCurrentFragmentsContainer;
        } else {
            ViewGroup viewInBehind = getContainerParent(mPortraitFragmentsContainer, mTopContainerNum - 1);
            if (viewInBehind != null) {
                viewInBehind.setVisibility(View.VISIBLE);
            }
            animatedView = getContainerParent(mPortraitFragmentsContainer, mTopContainerNum);
        }

        final ViewGroup currentContainer = mCurrentFragmentsContainer;
        // End path: clears mSliding, then stops without touching containers if the activity
        // exited, the top changed, or a rotation switched the container group. Otherwise it
        // removes the old top fragment, promotes the one below, fixes weights, removes the
        // container and handles newIntent.
        final Runnable postAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                LOGGER.info("slideRight() runnable start");
                try {

                    if (animatedView != null) {
                        // In the two-column shortcut case the offset is 0 and both containers are
                        // kept, so the translation is left alone.
                        if (!(mTopContainerNum == 1 && startingLandscape && finishSlidingWithPlaceholder)) {
                            animatedView.setTranslationX(0);
                        }
                    }

                    if (!stopMethod.get()) {
                        stopMethod.set(true);
                        mSliding = false;
                    }

                    if (mbIsExited) {
                        return;
                    }

                    // If the count changed, e.g. setupLayoutCommon removed the container after a
                    // rotation, the work here is skipped.
                    if (mTopContainerNum != mRemovingContainer) {
                        LOGGER.info("slideRight() mTopContainerNum != topContainerNumAtStart");
                        return;
                    }

                    if (currentContainer != mCurrentFragmentsContainer) {
                        LOGGER
                            .info("slideRight() somehow startingLandscape != isLandscape() test didn't work, and this check catches it");
                        return;
                    }
                    mRemovingContainer = -1;

                    // Two-column shortcut in landscape: both containers stay and newIntent is not
                    // handled here.
                    if (mTopContainerNum == 1 && startingLandscape && finishSlidingWithPlaceholder) {
                        return;
                    }

                    final int newTopContainerNum = mTopContainerNum - 1;
                    if (startingLandscape) {

                        final ViewGroup.LayoutParams params = leftContainer.getLayoutParams();
                        if (! (params instanceof LinearLayout.LayoutParams)) {
                            //bad state - we believe we're in landscape, but the parent is not a LinearLayout
                            LOGGER.info("slideRight() somehow landed in this bad state where we believe its in " +
                                "landscape mode, but the parent is framelayout: ");
                            //let's just print the view hierarchy in case that tells us anything
                            ViewGroup parent = (ViewGroup)leftContainer.getParent();
                            if (new Random().nextBoolean() && parent != null) {
                                // Print that only 50% of the time
                                ViewUtil.printViewHierarchy(parent,"*****");
                            }

                            SystemUtils.reportException(new Throwable("slideRight ended in bad state, aborting"));
                            return;
                        }

                        // The fragment is removed before removeTopContainer, whose own tag lookup
                        // then finds nothing; executePendingTransactions makes getFragmentByPos
                        // below see the result.
                        try {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setTransitionStyle(R.anim.fade_out);
                            transaction.remove(currentFragment);
                            transaction.commitAllowingStateLoss();
                            getSupportFragmentManager().executePendingTransactions();
                        } catch (Exception e) {
                            LOGGER.error("Failed to remove fragment", e);
                        }

                        // onContainerChanged(true) is the same notice slideFullRight sends to the
                        // new top, while slideLeft sends false to the fragment it covers.
                        mMainFragment = getFragmentByPos(newTopContainerNum);
                        if (mMainFragment != null) {
                            mMainFragment.onContainerChanged(true);
                            mMainFragment.setSelectedStateEnabled(false);
                            mMainFragment.refreshInternalToolbar();
                        }
                        if (newTopContainerNum == 0) {
                            updateLeftFragment(null);
                        } else {
                            // With a column still beside the new top, the parked column goes back
                            // into the row and the new left column gets LEFT_WEIGHT and selected
                            // state.
                            reinsertOffscreenContainer(mCurrentFragmentsContainer, View.VISIBLE);
                            updateLeftFragment(getFragmentByPos(newTopContainerNum - 1));
                            if (mLeftFragment != null) {
                                mLeftFragment.setSelectedStateEnabled(true);
                                final ViewGroup newLeftContainer = getContainerParent(mCurrentFragmentsContainer, newTopContainerNum - 1);
                                if (newLeftContainer != null) {
                                    ((LinearLayout.LayoutParams) newLeftContainer.getLayoutParams()).weight = LEFT_WEIGHT;
                                }
                            }
                        }

                        ((LinearLayout.LayoutParams) params).weight = RIGHT_WEIGHT;
                    } else {

                        try {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setTransitionStyle(R.anim.fade_out);
                            transaction.remove(currentFragment);
                            transaction.commitAllowingStateLoss();
                            getSupportFragmentManager().executePendingTransactions();
                        } catch (Exception e) {
                            LOGGER.error("Failed to remove fragment", e);
                        }

                        mMainFragment = getFragmentByPos(newTopContainerNum);
                        if (mMainFragment != null) {
                            mMainFragment.onContainerChanged(true);
                            mMainFragment.setSelectedStateEnabled(false);
                            mMainFragment.refreshInternalToolbar();
                        }
                        updateLeftFragment(null);
                    }

                    // Removes the old top wrapper and its divider and decrements mTopContainerNum;
                    // newIntent is then applied to the new top as an in-place replacement.
                    removeTopContainer();
                    if (newIntent != null) {
                        handleNewNoteIntent(newIntent, false);
                    }

                    // back to a single column: show any pending message dialog
                    if (mLeftFragment == null) {
                        MessageManager.getInstance().showDialog(TabletMainActivity.this, getAccount(), DialogProducer.ShowDialogCallOrigin.ACTIVITY_RESULT);
                    }
                } finally {
                    // In finally, so the toolbar is refreshed after mSliding is cleared even on
                    // the early returns; refreshToolbar does nothing while mSliding is set.
                    refreshToolbar();
                }
            }
        };

        //when we kick off the animation, remove the skittles from the activity
        if (leftContainerOffset != 0) {
            mSkittles.removeFromParent();
        }

        mValueAnimator = ValueAnimator.ofFloat(0, 1.0f);
        mValueAnimator.setDuration(SLIDE_DURATION);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                // Moves the view from 0 to the full offset as the value goes from 0 to 1.
                if (animatedView != null)
                    animatedView.setTranslationX(val * leftContainerOffset);
            }
        });

        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animatedView != null)
                    animatedView.setTranslationX(0);
                // A slide back to one landscape column moves the drawer fragment into the
                // collapsed drawer layout as it starts.
                if (startingLandscape && mTopContainerNum == 1) {
                    setDrawerToCollapsedState();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LOGGER.debug("onAnimationEnd");
                mToolbarFakeBitmapHolder.removeAllViews();
                mToolbarFakeBitmapHolder.setVisibility(View.GONE);

                if (animatedView != null) {
                    // Pins the view at the final offset; postAnimationRunnable, run right after,
                    // resets it to 0 except in the two-column shortcut case.
                    animatedView.setTranslationX(leftContainerOffset);
                }

                mValueAnimator = null;
                mPendingMainFragment = null;
                mPendingLeftFragment = null;
                postAnimationRunnable.run();

                refreshSkittle();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel finishes the slide through the same end handling.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mValueAnimator.start();
        closeKeyboard();
    }

    /**
     * Returns to a single top container, optionally handling the given intent afterwards.
     */
    public void slideFullRight(Intent intent) {
        dismissActionMode();
        FragmentManager fm = getSupportFragmentManager();
        forceCeSave(mMainFragment);
        // Each pass pops one back stack entry and removes the top container with its fragment;
        // e.g. from three containers it runs twice.
        while (mTopContainerNum > 0) {
            fm.popBackStackImmediate();
            removeTopContainer();
        }

        View container = getContainerParent(mCurrentFragmentsContainer, mTopContainerNum);
        container.setVisibility(View.VISIBLE);
        if (mCurrentFragmentsContainer == mLandscapeFragmentsContainer) {
            ((LinearLayout.LayoutParams) container.getLayoutParams()).weight = RIGHT_WEIGHT;
        }
        updateLeftFragment(null);
        // Container 0's fragment is found by tag and used at once, so container 0 must hold a
        // fragment.
        mMainFragment = (EvernoteFragment) fm.findFragmentByTag(getTagForContainer(mTopContainerNum));
        mMainFragment.onContainerChanged(true);
        refreshToolbar();
        refreshSkittle();
        if (ContextKt.isLandscape(this)) {
            setupDrawerForLandscape();
        } else {
            setupDrawerForPortrait();
        }
        if (intent != null) {
            handleNewNoteIntent(intent, false);
        }
    }

    /**
     * Builds the fragment for the intent (a missing FRAGMENT_ID becomes the note list), gives it
     * the extras as arguments and the intent, then pushes it; nothing is built while a slide runs.
     */
    public final void slideLeft(Intent intent) {
        if (mSliding) {
            return;
        }
        EvernoteFragment fragment = getFragment(getFragmentClassName(intent, false), intent);
        fragment.setArguments(intent.getExtras());
        fragment.handleIntent(intent);
        slideLeft(fragment, intent);
    }

    /**
     * No animation here: the drawer closes, mWasDrawerOpened is cleared and the skittles refresh.
     * Used for a tap outside the open drawer in landscape and by the back key.
     */
    public final void slideLeftToCloseDrawer() {
        closeDrawer();
        mWasDrawerOpened = false;
        refreshSkittle();
    }

    /**
     * This method attempts to perform a slide left animation for the container in this location.
     */
    public final void slideLeft(EvernoteFragment fragment, final Intent newIntent) {
        if (mSliding) {
            return;
        }

        LOGGER.debug("slideLeft");

        dismissActionMode();

        final View animatedView;
        // reset lets the fallback and the end path clear mSliding once; canceled tells the end
        // path that a rotation cancelled the slide and rebuilt the layout.
        final AtomicBoolean reset = new AtomicBoolean(false);
        final AtomicBoolean canceled = new AtomicBoolean(false);

        // reset the sliding flag in case the animation never ends
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!reset.get()) {
                    reset.set(true);
                    mSliding = false;
                }
            }
        }, SLIDE_DURATION + 1000L);

        mSliding = true;

        final boolean inLandscape = ContextKt.isLandscape(this);
        // Grow the width of the new main fragment
        final int rightContainerOffset;
        final int startTopContainerNum = mTopContainerNum;
        if (inLandscape) {
            // The offset is the width of the current left column in landscape, or of the current
            // top layer in portrait; e.g. a 400 px left column makes the row start 400 px to the
            // right.
            if (startTopContainerNum > 0) {
                final ViewGroup v = getContainerParent(mCurrentFragmentsContainer, startTopContainerNum - 1);
                rightContainerOffset = v != null ? v.getWidth() : 0;
            } else {
                rightContainerOffset = 0;
            }

            // The old left column is lifted into mLeftAnimationFrame at its current width so it
            // stays drawn while the row slides; skipped while the drawer is open.
            if (mTopContainerNum > 0 && !isDrawerOpened()) {
                final ViewGroup leftContainer = getContainerParent(mCurrentFragmentsContainer, mTopContainerNum - 1);
                if (leftContainer != null) {
                    mLeftAnimationFrame.setVisibility(View.VISIBLE);
                    mLeftAnimationFrame.removeAllViews();
                    final int w = leftContainer.getWidth();
                    ViewUtil.removeViewFromParent(leftContainer);
                    mLeftAnimationFrame.addView(leftContainer, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        } else {
            final ViewGroup v = getContainerParent(mCurrentFragmentsContainer, startTopContainerNum);
            rightContainerOffset = v != null ? v.getWidth() : 0;
        }

        final Runnable postAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                LOGGER.info("slideLeft() runnable start");
                try {
                    if (!reset.get()) {
                        reset.set(true);
                        mSliding = false;
                    }
                    if (mbIsExited) {
                        //activity is finishing - no use in doing anything else
                        return;
                    }
                    if (canceled.get()) {
                        LOGGER.info("slideLeft() animation cancelled likely due to orientation change");
                        //if animation was cancelled, it means that we've landed in a new state,
                        // and thus we don't want to mess up those things
                        return;
                    }
                    // mTopContainerNum is incremented before the animation, so any other value
                    // here means another change happened meanwhile.
                    if (mTopContainerNum != startTopContainerNum + 1) {
                        LOGGER.info("slideLeft() mTopContainerNum != startTopContainerNum");
                        return;
                    }

                    //sanity check that we haven't changed landscape/portrait since we started
                    if (inLandscape != ContextKt.isLandscape(TabletMainActivity.this)) {
                        LOGGER.info("slideLeft() inLandscape != isLandscape()");
                        return;
                    }

                    if (inLandscape) {
                        // In landscape the parked column goes back into the row as GONE, leaving
                        // two columns shown; in portrait the covered layer is hidden.
                        reinsertOffscreenContainer(mCurrentFragmentsContainer, View.GONE);
                        mLeftAnimationFrame.removeAllViews();
                    } else {
                        final ViewGroup currentTop = getContainerParent(mCurrentFragmentsContainer, mTopContainerNum - 1);
                        if (currentTop != null) {
                            currentTop.setVisibility(View.GONE);
                        }
                    }
                } finally {
                    refreshToolbar();
                    // Posted so the skittles are rebuilt after the rest of this pass.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshSkittle();
                        }
                    });
                }
            }
        };

        final ViewGroup newRightContainer;
        if (inLandscape) {
            // The current top becomes the left column: its weight changes, its fragment becomes
            // mLeftFragment and is marked pending so its requests are ignored until the animation
            // ends.
            final ViewGroup leftContainer = getContainerParent(mCurrentFragmentsContainer, mTopContainerNum);
            ((LinearLayout.LayoutParams) leftContainer.getLayoutParams()).weight = LEFT_WEIGHT;

            updateLeftFragment(mMainFragment);
            mPendingLeftFragment = mLeftFragment;
            mLeftFragment.setSelectedStateEnabled(true);
            // The increment inside the argument gives the new container the next position's id,
            // and every later step already sees the new count.
            newRightContainer = addNewLandscapeContainer(mCurrentFragmentsContainer, null, true, ++mTopContainerNum);
        } else {
            newRightContainer = addNewPortraitContainer(mCurrentFragmentsContainer, null, ++mTopContainerNum);
        }

        LOGGER.debug("slideLeft(): mTopContainerNum " + (mTopContainerNum - 1) + " -> " + mTopContainerNum);

        // The fragment being covered is notified before mMainFragment moves to the new one.
        mMainFragment.onContainerChanged(false);

        mMainFragment = fragment;
        if (mLeftFragment != null) {
            mLeftFragment.refreshInternalToolbar();
        }
        mPendingMainFragment = mMainFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added, not replaced, at the new position's id and tag, and not put on the back stack;
        // onKeyDown goes back from such columns through slideRight.
        transaction.add(getResourceIdForPosition(mTopContainerNum), fragment, getTagForContainer(mTopContainerNum));
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        // The new container fades in over 150 ms while the row moves.
        mFadeInAnimation = new AlphaAnimation(0, 1);
        mFadeInAnimation.setDuration(150);
        newRightContainer.startAnimation(mFadeInAnimation);

        setDrawerToCollapsedState();
        animatedView = inLandscape ? mCurrentFragmentsContainer
                : getContainerParent(mPortraitFragmentsContainer, mTopContainerNum);
        // The skittles are taken down during the slide; the end path posts refreshSkittle to put
        // them back.
        mSkittles.removeFromParent();
        // Runs from 1 to 0, so the view moves from the full offset to its resting place.
        mValueAnimator = ValueAnimator.ofFloat(1.0f, 0);
        mValueAnimator.setDuration(SLIDE_DURATION);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                if (animatedView != null) {
                    animatedView.setTranslationX(val * rightContainerOffset);
                }
            }
        });

        mValueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (animatedView != null) {
                    animatedView.setTranslationX(rightContainerOffset);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mToolbarFakeBitmapHolder.removeAllViews();
                mToolbarFakeBitmapHolder.setVisibility(View.GONE);
                mPendingMainFragment = null;
                mPendingLeftFragment = null;
                mHandler.post(postAnimationRunnable);
                mValueAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Marks the slide as cancelled and snaps the view back; the end callback that
                // follows still posts the end path, which then stops early.
                canceled.set(true);
                if (animatedView != null) {
                    animatedView.setTranslationX(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mValueAnimator.start();

        // The intent is given after the fragment is added and the animation has started.
        if (newIntent != null) {
            fragment.handleIntent(newIntent);
        }

        closeKeyboard();
    }

    public final void closeKeyboard() {
        KeyboardUtil.hideKeyboardWithCurrentFocus(this, false);
    }

    /**
     * Leaving full screen shows the top container and, in landscape, the one beside it; entering
     * shows only the container whose tagged fragment is fragment. With a single container no
     * visibility changes, but the flag and toolbars are updated either way.
     */
    public void setFragmentToFullScreenMode(EvernoteFragment fragment, boolean fullscreen) {
        if (mTopContainerNum > 0) {
            for (int i = 0; i <= mTopContainerNum; i++) {
                View container = getContainerParent(mCurrentFragmentsContainer, i);
                if (container != null) {
                    if (!fullscreen) {
                        boolean shown = i == mTopContainerNum
                                || (i == mTopContainerNum - 1 && ContextKt.isLandscape(this));
                        container.setVisibility(shown ? View.VISIBLE : View.GONE);
                    } else {
                        EvernoteFragment currentFragment = getFragmentByPos(i);
                        if (currentFragment == fragment) {
                            container.setVisibility(View.VISIBLE);
                        } else {
                            container.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        LOGGER.debug("setFragmentToFullScreenMode(): " + fullscreen + " " + SystemUtils.getCurrentStackTraceAsString(5));
        mFullScreen = fullscreen;
        refreshToolbar();
        refreshSkittle();
    }

    /**
     * Null when no fragment carries that position's tag; the cast requires every fragment under
     * these tags to be an EvernoteFragment.
     */
    public final EvernoteFragment getFragmentByPos(int position) {
        FragmentManager fm = getSupportFragmentManager();
        return (EvernoteFragment) fm.findFragmentByTag(getTagForContainer(position));
    }

    /**
     * Removes the top wrapper from whichever group holds it, trying the landscape row first, plus
     * the divider just before it, then removes the fragment by tag and decrements
     * mTopContainerNum. The count drops even when no view or fragment was found.
     */
    public void removeTopContainer() {
        ViewGroup viewToRemove = getContainerParent(mLandscapeFragmentsContainer, mTopContainerNum);
        ViewGroup parent = mLandscapeFragmentsContainer;
        if (viewToRemove == null) {
            viewToRemove = getContainerParent(mPortraitFragmentsContainer, mTopContainerNum);
            parent = mPortraitFragmentsContainer;
        }
        if (viewToRemove != null) {
            final int index = parent.indexOfChild(viewToRemove);
            if (index < parent.getChildCount()) {
                parent.removeViewAt(index);
                // also remove the divider in front of the container
                if (index > 0) {
                    parent.removeViewAt(index - 1);
                }
            }
        } else {
            LOGGER.error("Couldn't remove view, it wasn't in parent");
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getTagForContainer(mTopContainerNum));
        if (fragment != null) {
            //get rid of the fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

        LOGGER.debug("removeTopContainer(): mTopContainerNum " + mTopContainerNum
                + " -> " + (mTopContainerNum - 1) + " " + SystemUtils.getCurrentStackTraceAsString(5));
        mTopContainerNum--;
    }

    @Override
    public void setFragment(EvernoteFragment fragment, boolean doNotHandleBackAction) {
        // The two-argument form records the change on the back stack.
        setFragment(fragment, doNotHandleBackAction, true);
    }

    /**
     * Replaces the top container's fragment under the top position's tag. When
     * doNotHandleBackAction is false the last back stack entry is popped first, asynchronously.
     * executePendingTransactions attaches the fragment before callers such as replaceTop hand it
     * the intent.
     */
    public void setFragment(EvernoteFragment fragment, boolean doNotHandleBackAction, boolean shouldBeAddedToBackStack) {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        if (doNotHandleBackAction) {
            ft.replace(getResourceIdForPosition(mTopContainerNum), fragment, getTagForContainer(mTopContainerNum));
        } else {
            fm.popBackStack();
            ft.replace(getResourceIdForPosition(mTopContainerNum), fragment, getTagForContainer(mTopContainerNum));
        }
        if (shouldBeAddedToBackStack) {
            ft.addToBackStack("");
        }
        ft.commitAllowingStateLoss();

        mMainFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same as setFragment for position 0 whatever the container count, updating mLeftFragment
     * instead of mMainFragment.
     */
    public void setLeftFragment(EvernoteFragment fragment, boolean doNotHandleBackAction, boolean shouldBeAddedToBackStack) {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        if (doNotHandleBackAction) {
            ft.replace(getResourceIdForPosition(0), fragment, getTagForContainer(0));
        } else {
            fm.popBackStack();

            ft.replace(getResourceIdForPosition(0), fragment, getTagForContainer(0));
        }
        if (shouldBeAddedToBackStack) {
            ft.addToBackStack("");
        }
        ft.commitAllowingStateLoss();

        mLeftFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean shouldShowFullScreenOptions() {
        // Full-screen options are offered only in landscape, where there is a second column to
        // hide.
        return ContextKt.isLandscape(this);
    }

    /**
     * Dialog 676 is the skittles intro built here. Other ids go first to the main fragment, then
     * to whichever attached fragment FragmentIDs says owns the id, then to the superclass.
     */
    @Override
    public Dialog buildDialog(int id) {
        // skittles intro dialog for tablets
        if(id == 676) {
            SpotlightDialog builder = new SpotlightDialog(this);
            builder.setTitle(R.string.skittles_fle_new_note_title_tab);
            builder.setMessage(R.string.skittles_fle_new_note_body_tab);
            // Spotlights the main skittle button; a tap anywhere dismisses the dialog, while back
            // does not cancel it.
            SpotlightView.Spotlight spotlight = new RectSpotlightView.RectSpotlight(this, mSkittles.getMainFabViewIdForSpotlight());
            spotlight.setClickable(true);
            builder.addSpotlight(spotlight);
            builder.setClickAnywhereToDismiss(true);
            builder.setCancelable(false);
            return builder;
        }

        Dialog dialog = getMainFragment().buildDialog(id);
        if (dialog != null) {
            return dialog;
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof EvernoteFragment) {
                    EvernoteFragment eFragment = (EvernoteFragment) fragment;
                    if (FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, eFragment)) {
                        return eFragment.buildDialog(id);
                    }
                }
            }
        }
        return super.buildDialog(id);
    }

    /**
     * Owners are checked in the order main, left, drawer, and only the first owning fragment is
     * asked; if it returns null the superclass builds the dialog rather than the next fragment.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        if (mMainFragment != null
                && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mMainFragment)) {
            Dialog dialog = mMainFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        } else if ((mLeftFragment != null)
                && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mLeftFragment)) {
            Dialog dialog = mLeftFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        } else if (mHomeDrawerFragment != null
                && FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, mHomeDrawerFragment)) {
            Dialog dialog = mHomeDrawerFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes straight to the superclass; other items go to the first of main, drawer and
        // left fragment whose toolbar holds the item and that handles it.
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // Check the toolbars of the visible fragments to see if they contain this item; if so, attempt to process it
        EvernoteFragment[] fragments = new EvernoteFragment[] { mMainFragment, mHomeDrawerFragment, mLeftFragment };
        for (EvernoteFragment fragment : fragments) {
            if (fragment != null) {
                Toolbar toolbar = fragment.getToolbar();
                if (ActionBarUtil.ownsMenuItem(toolbar, item)) {
                    if (fragment.onOptionsItemSelected(item)) {
                        return true;
                    }
                }
            }
        }
        // If we didn't take care of this item above, let the system process the event.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Tutorial.StepImpl loadTutorialStep(Tutorial.StepRef step, Bundle extras) {
        // Without a drawer layout or after exit, no step can be loaded and null is returned; each
        // step checks mbIsExited again when shown.
        if (mDrawerLayout == null || mbIsExited) {
            LOGGER.error("Couldn't load tutorial step");
            return null;
        }

        switch (step) {
            case OPEN_DRAWER:
                return new Tutorial.StepImpl(step, null, null) {

                    @Override
                    public void show() {
                        if (mbIsExited || !isDrawerOpened()) {
                            return;
                        }
                        GATracker.trackEvent("tour", "Milestone", "drawerOpened", 0L);

                        openDrawer();
                        mWasDrawerOpened = true;
                        markComplete();
                    }
                };
            case CLOSE_DRAWER:
                return new Tutorial.StepImpl(step, null, null) {

                    @Override
                    public void show() {
                        if (mbIsExited || !isDrawerOpened()) {
                            return;
                        }

                        closeDrawer();
                        mWasDrawerOpened = false;
                        GATracker.trackEvent("tour", "Milestone", "drawerClosed", 0L);
                        markComplete();
                    }
                };
            // Shows the skittles intro dialog 676 and marks the step done right away.
            case SHOW_SKITTLES_TABLET_TIP: {
                return new Tutorial.StepImpl(step) {
                    @Override
                    public void show() {
                        TabletMainActivity.this.betterShowDialog(676);
                        markComplete();
                    }
                };
            }
            default:
                return super.loadTutorialStep(step, extras);
        }
    }

    /**
     * Landscape with one container, or with two where the right pane is only a blank placeholder.
     */
    public boolean canShowThirdPaneForTablet() {
        return ContextKt.isLandscape(this) && (getTopContainerNum() < 1 || getTopContainerNum() == 1 && mMainFragment instanceof BlankPlaceholderFragment);
    }

    @Override
    public boolean isFullScreenMode() {
        return mFullScreen;
    }

    /**
     * Entering full screen ends multi-select in the note list unless the note list is itself on
     * top, and hides the column beside the top; leaving shows it again. Only that one container is
     * touched, unlike setFragmentToFullScreenMode.
     */
    @Override
    @UiThread
    public void setFullScreenMode(final boolean fullScreenMode) {
        if (fullScreenMode && !(mMainFragment instanceof NoteListFragment) && mNoteListFragment != null) {
            mNoteListFragment.endMultiSelectNoteActionMode();
        }

        if (mTopContainerNum > 0) {
            ViewGroup container = getContainerParent(mCurrentFragmentsContainer, mTopContainerNum - 1);
            if (container != null) {
                container.setVisibility(fullScreenMode ? View.GONE : View.VISIBLE);
            }
        }

        LOGGER.debug("setFullScreenMode(): " + fullScreenMode + " " + SystemUtils.getCurrentStackTraceAsString(5));
        mFullScreen = fullScreenMode;
        refreshToolbar();
        refreshSkittle();
    }

    /**
     * Clears any sideways shift a slide left on the landscape row and collapses the drawer; does
     * nothing until the drawer fragment exists.
     */
    public void setupDrawerForLandscape() {
        if (mHomeDrawerFragment == null) {
            return;
        }
        mLandscapeFragmentsContainer.setTranslationX(0);
        setDrawerToCollapsedState();
    }

    public void setupDrawerForPortrait() {
        setDrawerToCollapsedState();
    }

    /**
     * Moves the drawer fragment into the collapsed drawer layout and unlocks the drawer.
     */
    public void setDrawerToCollapsedState() {
        ViewGroup parent = (ViewGroup) mInnerDrawerContainer.getParent();
        if (parent != null) {
            if (parent != mCollapsedDrawerLayout) {
                parent.removeView(mInnerDrawerContainer);
                mCollapsedDrawerLayout.addView(mInnerDrawerContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            mCollapsedDrawerLayout.addView(mInnerDrawerContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        // The lock mode is set now and once more from a posted runnable, after the current pass of
        // the main loop.
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            });
        }

        if (mCurrentPrompt != null) {
            mCurrentPrompt.dismiss();
        }
    }

    /**
     * Reopens the drawer if it was open; never closes it.
     */
    public void restoreDrawerState() {
        if (mWasDrawerOpened) {
            openDrawer();
        }
    }

    /**
     * Make sure that we have at least a blank layout if we haven't been inited by another intent
     * externally.
     */
    @Override
    public void loadFragments(Bundle savedInstanceState) {
        boolean isLandscape = ContextKt.isLandscape(this);
        if (savedInstanceState == null) {
            mHomeDrawerFragment = new HomeDrawerFragment();
            final FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.stable_drawer_container, mHomeDrawerFragment, "EVERNOTE_HOME_FRAGMENT");

            mNoteListFragment = new NoteListFragment();
            // The list gets the all-notes launch intent before it is added.
            mNoteListFragment.handleIntent(NavigationManager.getLaunchAllNotesIntent(this));
            mMainFragment = mNoteListFragment;
            ft.add(getResourceIdForPosition(0), mNoteListFragment, getTagForContainer(0));
            ft.commitAllowingStateLoss();

            fm.executePendingTransactions();
        } else {
            int topContainer = mTopContainerNum;
            final FragmentManager fm = getSupportFragmentManager();

            mHomeDrawerFragment = (HomeDrawerFragment) fm.findFragmentByTag("EVERNOTE_HOME_FRAGMENT");

            for (int i = 0; i <= mTopContainerNum; i++) {
                EvernoteFragment fragment = getFragmentByPos(i);

                if (i == topContainer) {
                    mMainFragment = fragment;
                    continue;
                } else if (isLandscape && i == (topContainer - 1)) {
                    updateLeftFragment(fragment);
                    continue;
                }
            }
        }
    }

    /**
     * Without the drawer fragment nothing is refreshed. Otherwise the drawer selection is synced
     * and the drawer closed, and the offset reset and skittle refresh are posted for a later pass.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mHomeDrawerFragment == null) {
            // no drawer fragment - bail out.
            return;
        }
        refreshDrawer();
        closeDrawer();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // reset the drawer offset
                mOldDrawerOffset = -1.0F;
                refreshSkittle();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // At most one of the two prompts shows per resume; the Spaces tooltip is tried only when
        // the Collect prompt was not shown.
        if (showCollectFeaturePromptIfNeeded()) {
            LOGGER.debug("onResume(): show Collect prompt");
        } else if (showSpacesTooltip()) {
            LOGGER.debug("onResume(): show Spaces tooltip");
        }

        if (ContextKt.isLandscape(this)) {
            setupDrawerForLandscape();
        } else {
            setupDrawerForPortrait();
        }
        refreshDrawer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call so these values go into the same bundle as the
        // fragment manager's state.
        outState.putInt(SS_TOP_CONTAINER_NUM, mTopContainerNum);
        outState.putBoolean(SS_FULL_SCREEN, isFullScreenMode());
        outState.putBoolean(SS_DRAWER_OPENED, isDrawerOpened());
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads resources, the starting orientation and saved counters before the superclass's
     * onCreate, then sets up skittles and the drawer's look. On a fresh start with a FRAGMENT_ID
     * the launch intent is routed through handleFragmentAction like a new intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //adds account info to the intent
        Global.accountManager().putAccount(getIntent(), getAccount());

        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.MAIN_ACTIVITY;

        mResources = getResources();
        mPanelDividerWidth = (int) mResources.getDimension(R.dimen.panel_divider_width);
        mContainerIds = mResources.obtainTypedArray(R.array.tablet_view_container_ids);
        mIsChromebook = Global.features().isChromebook();

        mStartingOrientation = ContextKt.isLandscape(this) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        if (savedInstanceState != null) {
            mTopContainerNum = savedInstanceState.getInt(SS_TOP_CONTAINER_NUM);
            mFullScreen = savedInstanceState.getBoolean(SS_FULL_SCREEN);
            mWasDrawerOpened = savedInstanceState.getBoolean(SS_DRAWER_OPENED);
        }

        super.onCreate(savedInstanceState);

        HomeActivity.processAdsLink(this, getIntent().getStringExtra("ads_clicked_link"));

        initSkittles();

        // Color drawer background when open on Flow
        if (SystemUtils.isFlowScreen()) {
            // On isFlowScreen the drawer scrim is transparent; elsewhere the drawer casts the
            // tablet shadow.
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        } else {
            mDrawerLayout.setDrawerShadow(R.drawable.tablet_drawer_shadow, Gravity.LEFT);
        }

        if (savedInstanceState == null) {
            Intent i = getIntent();
            if (i != null) {
                int fragmentId = i.getIntExtra("FRAGMENT_ID", 0);
                LOGGER.debug("onCreate - fragmentId = " + fragmentId);
                // FRAGMENT_ID 0 or none keeps the all-notes list that loadFragments created.
                if (fragmentId != 0) {
                    handleFragmentAction(null, i, 0, null);
                }
                SnackbarUtils.showContextSnackbarDelayed(this, getAccount(), (ViewGroup) getRootView());
                OcrEngine.getInstance().startCameraFromWidgetOcr(getIntent(), this);
            }

        }
        XgPushController.initXG(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);
        GoogleDrive.onActivityResult(this, requestCode, resultCode, data);
        // Only these request codes are forwarded to OcrEngine; GoogleDrive sees every result.
        if (requestCode == 401 || requestCode == 404 || requestCode == 1001) {
            OcrEngine.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Recycles the container id array; no container id may be looked up after this.
        if (mContainerIds != null) {
            mContainerIds.recycle();
        }
        super.onDestroy();
        if (mSkittles != null) {
            mSkittles.onDestroy();
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        mWasDrawerOpened = false;
        refreshToolbar();
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
        // Offsets are stored only while the drawer counts as opened.
        if (!isDrawerOpened()) {
            return;
        }
        mNewDrawerOffset = slideOffset;
        mOldDrawerOffset = slideOffset;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // touching outside the open drawer in landscape closes it
        if (ContextKt.isLandscape(this) && isDrawerOpened() && event.getX() > mDrawerLayout.getMeasuredWidth()) {
            slideLeftToCloseDrawer();
            refreshSkittle();
            // The touch is consumed, so the views under it never receive it.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Back is handled in priority order: tutorial note list, expanded skittles, open drawer,
     * landscape full screen, a running slide (swallowed), drawer opened, top level (finish, or all
     * notes from messaging), the main fragment's own handling, then one column back or one back
     * stack entry. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LOGGER.debug("Handling key back...");
            if (TutorialManager.INSTANCE.isInTutorial()) {
                if (mNoteListFragment != null && mNoteListFragment.onKeyDown(keyCode, event)) {
                    return true;
                }
            }

            if (mSkittles != null && !mSkittles.isSkittleCollapsed()) {
                mSkittles.animateCollapse();
                return true;
            }

            if (mDrawerLayout.isDrawerOpen(mDrawerHolder)) {
                closeDrawer();
                mWasDrawerOpened = false;
                return true;
            }

            if (isFullScreenMode()) {
                if (ContextKt.isLandscape(this)) {
                    // A NewNoteFragment on top in landscape full screen may consume back itself;
                    // otherwise back only leaves full screen.
                    if (mMainFragment instanceof NewNoteFragment && mMainFragment.isAttachedToActivity()
                            && mMainFragment.onKeyDown(keyCode, event)) {
                        return true;
                    }
                    setFullScreenMode(false);
                    return true;
                }
                // In portrait full screen is just cleared and back goes on to the next checks.
                mFullScreen = false;
            }

            if (mSliding) {
                return true;
            }

            if (isDrawerOpened()) {
                LOGGER.debug("home drawer open in landscape, sliding left to close");
                slideLeftToCloseDrawer();
                return true;
            }

            if (isTopLevel()) {
                if (!(mMainFragment instanceof MessageThreadListFragment)
                        && !(mMainFragment instanceof MessageThreadFragment)) {
                    LOGGER.debug("Is top level, finishing activity.");
                    finish();
                    return true;
                }
                // On a top-level message screen back collapses to all notes instead of finishing.
                slideFullRight(NavigationManager.getLaunchAllNotesIntent(this));
                return true;
            }

            if (mMainFragment != null && mMainFragment.isAttachedToActivity() && mMainFragment.onKeyDown(keyCode, event)) {
                return true;
            }

            if (mTopContainerNum > 0) {
                slideRight();
                return true;
            }

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                popFragmentStack();
                // The drawer selection also moves to the note list.
                setNoteList();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LOGGER.debug("onNewIntent()");

        if (intent == null) {
            LOGGER.debug("onNewIntent()::not handled");
            return;
        }

        // Only intents with a FRAGMENT_ID are routed; e.g. a relaunch without one leaves the
        // screen as it is.
        if (intent.getIntExtra("FRAGMENT_ID", 0) == 0) // no fragment to show
        {
            return;
        }

        LOGGER.debug("is this new?");

        // Skip the intent once the activity has exited
        if (!mbIsExited) {
            handleFragmentAction(null, intent, 0, null);
        }
    }

    /**
     * Each fragment gets the event at most once: the note list directly, then every other
     * container's fragment except the main one, which is skipped here. Returns false in all cases.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        super.handleSyncEvent(context, intent);
        FragmentManager fm = getSupportFragmentManager();
        if (mNoteListFragment != null) {
            mNoteListFragment.handleSyncEvent(context, intent);
        }
        for (int i = 0; i < mTopContainerNum + 1; i++) {
            Fragment fragment = fm.findFragmentByTag(getTagForContainer(i));
            if (fragment != mNoteListFragment && fragment != mMainFragment && fragment instanceof EvernoteFragment) {
                ((EvernoteFragment) fragment).handleSyncEvent(context, intent);
            }
        }
        return false;
    }

    @Override
    public void invalidateOptionsMenu() {
        //intentionally a no-op
    }

    public void setIsActionModeStarted(boolean isActionModeStarted) {
        mActionModeStarted = isActionModeStarted;
    }

    @Override
    public boolean isActionModeStarted() {
        return mActionModeStarted || super.isActionModeStarted();
    }

    @Override
    public void setActionMode(ActionMode actionMode) {
        super.setActionMode(actionMode);
        // Mirrors the superclass's state into the local flag after the mode is set.
        setIsActionModeStarted(super.isActionModeStarted());
    }

    @Override
    public void dismissActionMode() {
        super.dismissActionMode();
        // Clears the local flag along with the superclass's mode so isActionModeStarted reports
        // false.
        mActionModeStarted = false;
    }

    @Override
    public void refreshActionBarInternal(boolean force) {
        // Rebuilds the toolbars through initToolbar; the following invalidateOptionsMenu is the
        // no-op override below.
        initToolbar();
        LOGGER.debug("refreshActionBarInternal():" + mLeftFragment + " " + mMainFragment);

        invalidateOptionsMenu();
    }

    @Override
    public void refreshToolbar() {
        // Skipped while sliding, since each slide's end path calls it again, and during action
        // mode.
        if (mSliding) {
            return;
        }
        if (!isActionModeStarted()) {
            super.refreshToolbar();
        }
    }

    /**
     * Selects the drawer item matching the fragment in the first container.
     */
    public void refreshDrawer() {
        EvernoteFragment firstFragment = getFragmentByPos(0);
        Intent currentIntent = null;
        if (firstFragment != null) {
            currentIntent = firstFragment.getCurrentIntent();
            // For a note list the current intent is tagged with id 2100 and the list's filter so
            // the drawer can match the right entry; nothing is selected when there is no intent.
            if (firstFragment instanceof NoteListFragment) {
                NotesFilter currentFilter = ((NoteListFragment) firstFragment).getCurrentFilter();
                if (currentIntent != null) {
                    currentIntent.putExtra("FRAGMENT_ID", 2100);
                    if (currentFilter != null) {
                        currentIntent.putExtra("FILTER_BY", currentFilter.getFilterBy());
                    }
                }
            }
        }
        if (currentIntent != null) {
            mHomeDrawerFragment.setSelectedListItem(currentIntent);
        }
    }

    @Override
    public String getGAName() {
        return "TabletMainActivity";
    }

    @Override
    @Deprecated
    @SuppressLint("InflateParams")
    public View getTitleCustomView() {
        // The logo is inflated once per activity and only after login; accounts whose info reports
        // isChinaProfile get the alternate text image.
        if (mLogoView == null && getAccount().isLoggedIn()) {
            mLogoView = getLayoutInflater().inflate(R.layout.en_title_layout, null, false);
            if (getAccount().info().isChinaProfile()) {
                ((ImageView) mLogoView.findViewById(R.id.main_icon)).setImageResource(R.drawable.en_ab_logo_text_yxbj);
            }
        }
        // Returned only in landscape outside full screen with a single column, or while a slide
        // returns from two columns to one.
        if (ContextKt.isLandscape(this) && !isFullScreenMode()
                && (mLeftFragment == null || mSliding && mTopContainerNum == 1)) {
            return mLogoView;
        }
        return null;
    }

    @Override
    @Deprecated
    public View getHomeCustomView() {
        return null;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onBackStackChanged() {
        // A back stack change that leaves no main fragment ends the activity.
        if (mMainFragment == null) {
            finish();
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        // The left column decides when present, otherwise the main fragment.
        if (mLeftFragment != null) {
            return mLeftFragment.shouldToolbarCastShadow();
        }

        if (mMainFragment != null) {
            return mMainFragment.shouldToolbarCastShadow();
        }

        return super.shouldToolbarCastShadow();
    }

    @Override
    public Toolbar getToolbarForDrawer() {
        Toolbar toolbar = mHomeDrawerFragment.getToolbar();
        if (mHomeDrawerFragment != null) {
            toolbar = mHomeDrawerFragment.getToolbar();
        }
        // Falls back to the activity toolbar when the drawer fragment has none.
        return toolbar == null ? mToolbar : toolbar;
    }

    @Override
    public Toolbar getDrawerToggleToolbar(EvernoteFragment fragment) {
        return getDrawerToolbar();
    }

    @Override
    public Toolbar getDrawerToolbar() {
        // Uses the toolbar of container 0's fragment, the leftmost column; the superclass supplies
        // one when container 0 is empty.
        EvernoteFragment leftFragment = getFragmentByPos(0);
        if (leftFragment != null) {
            return leftFragment.getToolbar();
        }
        return super.getDrawerToolbar();
    }

    /**
     * Refreshes the Skittles.
     * Must only be called the in UI thread.
     */
    public void refreshSkittle() {
        mSkittles.removeFromParent();

        boolean showedSkittle = false;
        mSkittles.setEnabled(true, false);
        if (!isFullScreenMode()) {
            boolean isViewSplit = mLeftFragment != null && mMainFragment != null;
            showedSkittle = mSkittles.inflate(this,
                    isViewSplit,
                    mLeftFragment,
                    mMainFragment,
                    mSkittleLeftContainer,
                    mMainSkittlesContainer);
        }

        if (!showedSkittle || isFullScreenMode()) {
            mSkittles.setBackgroundVisibility(false);
            mSkittles.animateCollapse();
        }
        //reset the tutorial views if we inflated the skittle
        if (showedSkittle) {
            SkittleTutorialPrompt tutorialViews = SkittleTutorialPrompt.find(this);
            if (tutorialViews != null) {
	            tutorialViews.resetSkittleViews();
            }
        }
        mSkittles.setVisibility(mLeftFragment != null || mMainFragment instanceof NoteListFragment?
                View.VISIBLE: View.GONE);
    }

    @Override
    public boolean supportsFullScreenOption() {
        return true;
    }

    @Override
    public ISkittles getSkittle(EvernoteFragment requestingFragment) {
        // Only the fragment the skittles are attached to gets them; any other fragment, or null,
        // gets null.
        if (requestingFragment != null && mSkittles.getAssociatedFragment() == requestingFragment) {
            return mSkittles;
        }

        return null;
    }

    @Override
    public void handleSearchClick() {
        //if a note list is visible, let it handle the search click; otherwise open the search activity
        FragmentManager fm = getSupportFragmentManager();
        // Checks from the top container down, so the topmost note list takes the click.
        for (int c = mTopContainerNum; c >= 0; c--) {
            Fragment notelistFragment = fm.findFragmentByTag(getTagForContainer(c));
            if (notelistFragment instanceof NoteListFragment) {
                ((NoteListFragment) notelistFragment).handleSearchClick();
                return;
            }
        }

        Intent intent = new Intent();
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing SearchActivity forward and closes activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, SearchActivity.class);
        intent.putExtra("SEARCH_CONTEXT", -1);
        startActivity(intent);
    }

    public boolean isRightColumnFragment(Fragment fragment) {
        // True only for the main fragment while a left column allowing a third column is shown in
        // landscape.
        return mLeftFragment != null && mLeftFragment.canHaveThirdColumnForTablet()
            && ContextKt.isLandscape(this) && mMainFragment == fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tablet_main_activity;
    }

    /**
     * Must run after the layout is set, as it looks up the skittle views by id; all four
     * backgrounds share one touch listener so a tap on any dimmed area collapses the skittles.
     */
    public final void initSkittles() {
        mMainSkittlesContainer = (ViewGroup) findViewById(R.id.skittles_main_container);
        mSkittleLeftContainer = (ViewGroup) findViewById(R.id.left_skittles_container);
        mSkittleSplitBackgroundDivider = findViewById(R.id.skittles_split_background_divider);
        mSkittleSplitBackgroundLeft2 = findViewById(R.id.skittles_split_background_left2);
        mSkittleSplitBackgroundRight = findViewById(R.id.skittles_split_background_right);

        // Initialize the main skittles background
        mSkittlesMainBackground = findViewById(R.id.skittles_main_bg);
        mSkittlesMainBackground.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mSkittles = new TabletMainSkittlesController();
        mSkittleSplitBackgroundDivider.setOnTouchListener(mSkittleBgTouchListener);
        mSkittleSplitBackgroundLeft2.setOnTouchListener(mSkittleBgTouchListener);
        mSkittleSplitBackgroundRight.setOnTouchListener(mSkittleBgTouchListener);
        mSkittlesMainBackground.setOnTouchListener(mSkittleBgTouchListener);
    }

    /**
     * Caches the layout's groups, creates mInnerDrawerContainer with the stable id the drawer
     * fragment is added to, and builds containers for the current orientation. mTopContainerNum
     * must already be set, as it decides how many containers are built.
     */
    @Override
    public void setContentView(int layoutId) {
        super.setContentView(layoutId);
        mToolbarFakeBitmapHolder = (ViewGroup) findViewById(R.id.toolbar_fake_bitmap_holder);
        mLandscapeFragmentsContainer = (LinearLayout) findViewById(R.id.landscape_fragment_containers);
        mPortraitFragmentsContainer = (FrameLayout) findViewById(R.id.portrait_fragment_containers);
        mLeftAnimationFrame = (FrameLayout) findViewById(R.id.left_animation_out_frame);
        mFullDrawerLayout = (FrameLayout) findViewById(R.id.full_drawer_fragment);
        mCollapsedDrawerLayout = (FrameLayout) findViewById(R.id.drawer_frag_container);
        mInnerDrawerContainer = new FrameLayout(this); // will hold the drawer fragment regardless
        mInnerDrawerContainer.setId(R.id.stable_drawer_container);
        mFullDrawerLayout.addView(mInnerDrawerContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        if (ContextKt.isLandscape(this)) {
            setupLayoutForLandscape();
        } else {
            setupLayoutForPortrait();
        }
    }

    /**
     * Adds the dimming backgrounds to TabletSkittlesController: the split backgrounds over both
     * columns when the skittles belong to mLeftFragment, the main background otherwise.
     */
    public class TabletMainSkittlesController extends TabletSkittlesController {

        private TabletMainSkittlesController() {
        }

        @Override
        public boolean init(Activity activity, ViewGroup container, EvernoteFragment associatedFragment) {
            boolean result = super.init(activity, container, associatedFragment);
            // After init the background matches the expanded state, e.g. hidden while collapsed.
            setBackgroundVisibility(!this.isSkittleCollapsed());
            return result;
        }

        /**
         * On expand the chosen backgrounds fade from 0 to 0.9, with divider and drawer background
         * to 1, over 200 ms; on collapse they are only hidden through setBackgroundVisibility.
         */
        @Override
        public void onCollapseChange(boolean collapsed) {
            super.onCollapseChange(collapsed);
            boolean visible = !collapsed;
            setBackgroundVisibility(visible);

            if (isSkittleOnLeftFragment()) {
                // animate from transparent to opaque
                if (!collapsed) {
                    mSkittleSplitBackgroundRight.setAlpha(0.0f);
                    mSkittleSplitBackgroundLeft2.setAlpha(0.0f);
                    mSkittleSplitBackgroundDivider.setAlpha(0.0f);

                    mSkittleSplitBackgroundRight.animate().alpha(SKITTLE_BGR_MAX_ALPHA)
                            .setDuration(SKITTLE_BG_FADE_DURATION);
                    mSkittleSplitBackgroundLeft2.animate().alpha(SKITTLE_BGR_MAX_ALPHA)
                            .setDuration(SKITTLE_BG_FADE_DURATION);
                    mSkittleSplitBackgroundDivider.animate().alpha(1.0f)
                            .setDuration(SKITTLE_BG_FADE_DURATION);
                    if (mSkittlesDrawerBackground != null) { // A quick fade in the tags drawer
                        mSkittlesDrawerBackground.setAlpha(0.0f);
                        mSkittlesDrawerBackground.animate().alpha(1.0f)
                                .setDuration(SKITTLE_BG_FADE_DURATION);
                    }
                }
            } else {
                // animate from transparent to opaque
                if (!collapsed) {
                    mSkittlesMainBackground.setAlpha(0.0f);

                    mSkittlesMainBackground.animate().alpha(SKITTLE_BGR_MAX_ALPHA)
                            .setDuration(SKITTLE_BG_FADE_DURATION);
                    if (mSkittlesDrawerBackground != null) { // A quick fade in the tags drawer
                        mSkittlesDrawerBackground.setAlpha(0.0f);
                        mSkittlesDrawerBackground.animate().alpha(1.0f)
                                .setDuration(SKITTLE_BG_FADE_DURATION);
                    }
                }
            }
        }

        public final boolean isSkittleOnLeftFragment() {
            // False when no fragment is attached, even if mLeftFragment is also null.
            return getAssociatedFragment() != null && getAssociatedFragment() == mLeftFragment;
        }

        @Override
        public void onCustomizeDialogVisibilityChanged(boolean visible) {
            super.onCustomizeDialogVisibilityChanged(visible);
            // The customize dialog shows the split right side and divider but not the left one,
            // and never the main background.
            setBackgroundVisibility(visible, true);
        }

       public void setBackgroundVisibility(boolean visible) {
           setBackgroundVisibility(visible, false);
        }

        /**
         * In the main-background case the customize dialog keeps the background hidden. The drawer
         * shadow is removed while a background shows and restored when hidden, except on
         * isFlowScreen where the scrim is set transparent instead.
         */
        public void setBackgroundVisibility(boolean visible, boolean isCustomizeDialog) {
            if (isSkittleOnLeftFragment()) {
                mSkittlesMainBackground.setVisibility(View.GONE);
                setSplitBgVisibility(visible, isCustomizeDialog);
            } else {
                setSplitBgVisibility(false, isCustomizeDialog);
                if (visible && !isCustomizeDialog) {
                    mSkittlesMainBackground.setVisibility(View.VISIBLE);
                } else {
                    mSkittlesMainBackground.setVisibility(View.GONE);
                }
            }

            setDrawerBackgroundVisibility(visible);

            // Remove shadow area on left side
            if (SystemUtils.isFlowScreen()) {
                mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            } else {
                // Show the drawer shadow only if the skittles background is not visible
                Drawable shadowDrawable = visible ? null :
                        mResources.getDrawable(R.drawable.tablet_drawer_shadow);
                mDrawerLayout.setDrawerShadow(shadowDrawable, Gravity.LEFT);
            }
        }

        public final void setDrawerBackgroundVisibility(boolean visible) {
            if (mSkittlesDrawerBackground != null) {
                if (visible) { // set the drawer background visible if skittles are visible
                    mSkittlesDrawerBackground.setVisibility(View.VISIBLE);
                } else {
                    mSkittlesDrawerBackground.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Hiding uses INVISIBLE for the right side and divider but GONE for the left one.
         */
        public final void setSplitBgVisibility(boolean visible, boolean isCustomizeDialog) {
            if (visible) {
                mSkittleSplitBackgroundRight.setVisibility(View.VISIBLE);
                if (!isCustomizeDialog) {
                    mSkittleSplitBackgroundLeft2.setVisibility(View.VISIBLE);
                }
                mSkittleSplitBackgroundDivider.setVisibility(View.VISIBLE);
            } else {
                mSkittleSplitBackgroundRight.setVisibility(View.INVISIBLE);
                mSkittleSplitBackgroundLeft2.setVisibility(View.GONE);
                mSkittleSplitBackgroundDivider.setVisibility(View.INVISIBLE);
            }
        }
    }
}
