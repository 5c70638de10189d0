/*
 * Animates a search button into a full-width search field in the toolbar, and tears that search
 * mode down again. A click sets mSearching, starts a toolbar action mode through startSearch, then
 * posts the animation to the handler. The animation adds copies of the button background, hint and
 * icon to an AbsoluteLayout overlay on the decor view, moves them to the action bar, and slides
 * the view below into place. The internal action-mode callback inflates the real search layout and
 * keeps it invisible until the animation is about 99% done; WindowAnimatorListener removes the
 * overlay 250 ms after the animation set ends. stopSearch cancels running animators, clears the
 * text, shows the button row again, finishes the action mode and runs the dismissed callback;
 * mSearching is the flag that gates each of these steps.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.animation.AnimationUtil;
import com.evernote.ui.animation.BaseAnimatorListener;
import com.evernote.ui.animation.BezierCurveInterpolator;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EditTextContainerView;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ViewUtil;
import com.radaee.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates fancy animation for floating Search view from Search button.
 */
public class FloatingSearchManager implements View.OnClickListener {

    public static final Logger       LOGGER             = Logger.getLogger("FloatingSearchManager");

    public static final long ANIMATION_DURATION         = 350;
    /**
     * Set on the whole AnimatorSet in onClick, so every child animator shares this curve.
     */
    public static final BezierCurveInterpolator ANIMATION_INTERPOLATOR
                                                         = new BezierCurveInterpolator(0.64f, 0.2f, 0.16f, 0.88f);

    public Activity                mActivity;
    public Runnable                mSearchAnimationStartRunnable;
    public Runnable                mSearchAnimationEndRunnable;
    public Runnable                mSearchDismissedRunnable;
    /**
     * True from the click, or from onCreateActionMode, until stopSearch or backPressed; onClick,
     * onDestroyActionMode and the update listener all check it.
     */
    public boolean                 mSearching;
    /**
     * Created lazily on the first click and set back to null by WindowAnimatorListener once it has
     * been detached, so the next click builds a new one.
     */
    public AbsoluteLayout          mOverlayLayout;
    public Handler                 mHandler;
    public CharSequence            mSearchHint;
    public WindowManager           mWindowManager;
    public int                     mStatusBarHeight;
    public View                    mSearchContainer;
    public View                    mViewBelow;
    public int                     mActionbarHeight;
    public TextWatcher             mTextWatcher;
    public ActionMode              mActionMode;
    public View                    mSearchButton;
    /**
     * Holds the running AnimatorSet and its empty driver animator so stopSearch can cancel both;
     * it is null when nothing is running.
     */
    public List<Animator>          mCurrentAnimators;
    public EditText                mSearchText;
    public ActionMode.Callback     mActionModeCallback;
    /**
     * Strong reference to the callback wrapped by WeakRefActionModeCallback; without it the weak
     * reference could be cleared while the action mode is still alive.
     */
    public ActionMode.Callback     mInternalActionModeCallback;
    public Runnable                mShowFilterScreenRunnable;
    public FloatingSearchScreen    mFloatingSearchScreen;
    public EditTextContainerView   mSearchLayout;
    public EvernoteFragment        mFragment;


    /**
     * Lets the hosting screen add extra pixels to the start and end translation of the view below.
     */
    public interface FloatingSearchScreen {

        int getExtraTopPadStart();

        int getExtraTopPadEnd();
    }


        /**
         * Stores the collaborators and caches pixel sizes that the click animation uses later.
         */
        public FloatingSearchManager(Activity activity, EvernoteFragment fragment,
                CharSequence searchHint, TextWatcher textWatcher,
                View searchContainer, View searchButton, View viewBelow) {
            mActivity = activity;
            mFragment = fragment;
            mSearchHint = searchHint;
            mTextWatcher = textWatcher;
        mHandler = new Handler();

        Resources resources = mActivity.getResources();
        // If the platform has no status bar dimension, the id is 0 and mStatusBarHeight stays 0,
        // so the animation targets skip the status bar offset.
        int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            mStatusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        }
        // Height of the target area that the floating button grows into; it also stands in for the
        // screen height in the animation math.
        mActionbarHeight = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

        mWindowManager = SystemService.windowManager(mActivity);

        mSearchContainer = searchContainer;

            mSearchButton = searchButton;

            mViewBelow = viewBelow;
        }

    /**
     * Consumes the back press only while searching. It passes false, so stopSearch leaves the
     * keyboard alone.
     */
    public boolean backPressed() {
        if (mSearching) {
            mSearching = false;
            stopSearch(false);
                        return true;
                    }
                    return false;
                }

    /**
     * Builds the callback for the toolbar action mode. Each method first forwards to the optional
     * external mActionModeCallback, but the external return values are ignored.
     */
    public final ActionMode.Callback buildInternalActionModeCallback(String initialText) {
        WeakRefActionModeCallback weakRefActionModeCallback =
                    new WeakRefActionModeCallback(mInternalActionModeCallback = new ActionMode.Callback() {

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                            // Always returns false, whatever the delegate does.
                            if (mActionModeCallback != null) {
                                mActionModeCallback.onActionItemClicked(mode, item);
                            }
                            return false;
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            if (mActionModeCallback != null) {
                                mActionModeCallback.onCreateActionMode(mode, menu);
                            }
                            mActionMode = mode;
                            // Inflated without a parent; it is attached through mode.setCustomView
                            // below.
                            mSearchLayout = (EditTextContainerView) mActivity.getLayoutInflater().inflate(com.obnevio.everconnection.R.layout.search_actionbar_layout, null, false);
                            // stays hidden until the opening animation has nearly finished
                            if (initialText == null) {
                                // With initial text there is no opening animation to wait for, so
                                // the layout is shown at once.
                                mSearchLayout.setVisibility(View.INVISIBLE);
                            }
                            mSearchLayout.init();
                    mSearchText = mSearchLayout.getEditText();
                    mSearchText.addTextChangedListener(mTextWatcher);
                    mSearchText.setHint(mSearchHint);
                    // A null initialText leaves the field empty; the TextWatcher added above
                    // already sees this change.
                    mSearchText.setText(initialText);
                    Utils.setKeyboardFocusFast(mSearchText, 500);
                    mode.setCustomView(mSearchLayout);
                    // Marks search active even when startSearch is called directly with text
                    // rather than from onClick.
                    setSearchActive(true);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    if (mActionModeCallback != null) {
                        mActionModeCallback.onPrepareActionMode(mode, menu);
                    }
                    // Returns false, so the action mode's menu is not updated.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    if (mActionModeCallback != null) {
                        mActionModeCallback.onDestroyActionMode(mode);
                    }
                    // Cleared before stopSearch runs, so stopSearch does not call finish on a mode
                    // that is already being destroyed.
                    mActionMode = null;
                    // Only stops if the search is still active; when stopSearch caused this
                    // destroy, it has already cleared the flag, which prevents recursion.
                    if (isSearchActive()) {
                        stopSearch();
                    }
                    mode.setCustomView(null);
                }
            });
        return weakRefActionModeCallback;
    }

    public boolean isSearchActive() {
        return mSearching;
    }

    @Override
    public void onClick(final View view) {
        // Ignores repeat clicks while the search mode or its animation is running.
        if (mSearching) {
            LOGGER.info("Already in search mode");
            return;
        }
        mSearching = true;
        // Final arrays so the posted runnable can fill and read screen coordinates.
        final int[] startPos = new int[2];
        final int[] finishPos = new int[2];
        // Starts the action mode first; the animation is posted so it reads positions after the
        // toolbar has had a chance to update.
        startSearch(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The activity may have started finishing between the click and this posted run.
                if (mActivity.isFinishing()) {
                    return;
                }
                if (mOverlayLayout == null) {
                    View decorView = mActivity.getWindow().getDecorView();
                    if (decorView == null) {
                        LOGGER.warn("couldn't find decor view, so just starting the search mode");
                        // Returns without animating, but the action mode started above stays
                        // active.
                        return;
                    }
                    // Full-screen overlay on the decor view, so the copies can be placed by
                    // absolute screen coordinates above all content.
                    mOverlayLayout = new AbsoluteLayout(mActivity);
                    ((ViewGroup) decorView).addView(mOverlayLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }

                View floatingView = new View(mActivity);
                // copying background of the search button to floating
                ViewUtil.setBackground(floatingView, mSearchButton.getBackground());

                mSearchButton.getLocationOnScreen(startPos);

                int windowWidth = mSearchButton.getWidth();
                int windowHeight = mSearchButton.getHeight();

                final int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
                final int screenHeight = mActionbarHeight;

                finishPos[0] = (screenWidth - windowWidth) / 2;
                // Centres the button vertically in the action bar, then adds the status bar height
                // because locations are in screen coordinates. Example: a 168 px bar, a 120 px
                // button and a 72 px status bar give (168-120)/2+72 = 96.
                finishPos[1] = (screenHeight - windowHeight) / 2 + mStatusBarHeight;

                // The floating view starts exactly over the real button, at the button's size.
                mOverlayLayout.addView(floatingView, new AbsoluteLayout.LayoutParams(mSearchButton.getWidth(),
                        mSearchButton.getHeight(), startPos[0], startPos[1]));

                // Move to the action bar and scale to its full width and height
                PropertyValuesHolder windowAnimatorX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0,
                        finishPos[0] - startPos[0]);

                PropertyValuesHolder windowAnimatorY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0,
                        finishPos[1] - startPos[1]);

                // The factor works out to screenWidth/windowWidth. Because the view is scaled
                // about its centre, which is the default pivot, and finishPos centres it, it ends
                // up spanning the full width. Example: 1080/200 = 5.4.
                PropertyValuesHolder windowXScale = PropertyValuesHolder.ofFloat(View.SCALE_X, 1,
                    (screenWidth - windowWidth + windowWidth) / (float)windowWidth);

                // Likewise actionbarHeight/buttonHeight, for example 168/120 = 1.4, so the view
                // fills the bar's height.
                PropertyValuesHolder windowYScale = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1,
                        (screenHeight - windowHeight + windowHeight) / (float)windowHeight);

                ObjectAnimator windowAnimator = ObjectAnimator.ofPropertyValuesHolder(floatingView, windowAnimatorX,
                        windowAnimatorY, windowXScale, windowYScale);

                final ImageView iconCopy = AnimationUtil.createVisualCopy(mSearchButton.findViewById(com.obnevio.everconnection.R.id.search_icon));
                int iconWidth = mSearchButton.findViewById(com.obnevio.everconnection.R.id.search_icon).getWidth();
                int iconHeight = mSearchButton.findViewById(com.obnevio.everconnection.R.id.search_icon).getHeight();

                // icon invisible for the moment.
                mSearchButton.findViewById(com.obnevio.everconnection.R.id.search_icon).setVisibility(View.INVISIBLE);

                int searchTextFinalLocation[] = new int[2];
                // Uses the search field set up by onCreateActionMode; its on-screen x becomes the
                // hint's target x.
                mSearchText.getLocationOnScreen(searchTextFinalLocation);


                // finishPos is reused here: it now holds the hint's target, which keeps the same
                // vertical target as the floating background.
                finishPos[0] = searchTextFinalLocation[0];
                finishPos[1] = (screenHeight - windowHeight) / 2 + mStatusBarHeight;

                final TextView hintText = (TextView) mSearchButton.findViewById(com.obnevio.everconnection.R.id.search_hint);
                final int[] hintLocation = new int[2];
                hintText.getLocationOnScreen(hintLocation);

                final ImageView hintCopy = AnimationUtil.createVisualCopy(hintText);
                // The copy is placed at the hint's x but the button's top y, at the button's
                // height, so the Y translation finishPos[1]-startPos[1] matches the background's.
                mOverlayLayout.addView(hintCopy, new AbsoluteLayout.LayoutParams(hintText.getWidth(),
                    mSearchButton.getHeight(), hintLocation[0], startPos[1]));

                PropertyValuesHolder textAnimatorX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0,
                        finishPos[0] - hintLocation[0]);

                PropertyValuesHolder textAnimatorY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0,
                        finishPos[1] - startPos[1]);

                ObjectAnimator hintAnimator = ObjectAnimator.ofPropertyValuesHolder(hintCopy, textAnimatorX, textAnimatorY);

                int[] iconLocation = new int[2];
                int[] iconFinalPos = new int[2];
                mSearchButton.findViewById(com.obnevio.everconnection.R.id.search_icon).getLocationOnScreen(iconLocation);
                // Keeps the icon's offset inside the button while the button moves to its centred
                // spot. Example: a button at x 800, centred target 440 and icon at 820 give a
                // target of 820+440-800 = 460. The copy also fades from alpha 1 to 0.
                iconFinalPos[0] = iconLocation[0] + (screenWidth - windowWidth) / 2 - startPos[0];
                iconFinalPos[1] = (iconLocation[1] + (screenHeight - windowHeight) / 2 - startPos[1]) + mStatusBarHeight;

                mOverlayLayout.addView(iconCopy, new AbsoluteLayout.LayoutParams(iconWidth,
                    iconHeight, iconLocation[0], iconLocation[1]));

                PropertyValuesHolder iconAnimatorX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0,
                        iconFinalPos[0] - iconLocation[0]);

                PropertyValuesHolder iconAnimatorY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0,
                        iconFinalPos[1] - iconLocation[1]);

                PropertyValuesHolder iconAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0);

                ObjectAnimator iconAnimator = ObjectAnimator.ofPropertyValuesHolder(iconCopy, iconAnimatorX, iconAnimatorY, iconAlpha);

                // render the hint copy on a hardware layer
                hintCopy.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                int[] searchContainerLocation = new int[2];
                int[] mainContainerLocation = new int[2];
                int[] mainLayoutLocation = new int[2];

                mSearchContainer.getLocationOnScreen(searchContainerLocation);
                mViewBelow.getLocationOnScreen(mainContainerLocation);
                ((View)(mViewBelow.getParent())).getLocationOnScreen(mainLayoutLocation);

                // Visible again only after its location was read; the whole button row is hidden
                // just below, and the copies stand in for it.
                mSearchButton.findViewById(com.obnevio.everconnection.R.id.search_icon).setVisibility(View.VISIBLE);

                // Offset from the top of the view below to the bottom of the search container.
                // Example: a container at y 300 with height 150 over a view at y 450 gives
                // 300-450+150 = 0.
                int startY = searchContainerLocation[1] - mainContainerLocation[1] + mSearchContainer.getHeight();
                // Target translation that brings the view below up to the action bar height,
                // relative to its parent's screen y.
                int finishY = mActionbarHeight - mainLayoutLocation[1];

                ((View)(mSearchButton.getParent())).setVisibility(View.GONE);

                int extraTopPadStart = 0;
                int extraTopPadEnd = 0;
                if (mFloatingSearchScreen != null) {
                    extraTopPadStart = mFloatingSearchScreen.getExtraTopPadStart();
                    extraTopPadEnd = mFloatingSearchScreen.getExtraTopPadEnd();
                }

                startY += extraTopPadStart;
                finishY += extraTopPadEnd;

                // Set before the animator starts so the first frame does not jump. The hardware
                // layer is used only for the slide and is dropped in animationDone.
                mViewBelow.setTranslationY(startY);
                mViewBelow.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                final ObjectAnimator animScreenY = ObjectAnimator.ofFloat(mViewBelow, View.TRANSLATION_Y, startY, finishY);
                animScreenY.addListener(new BaseAnimatorListener() {

                    // Resets translationY to 0 through a zero-length animator and drops the
                    // hardware layer, so the view sits at its laid-out position after the button
                    // row is gone.
                    void animationDone() {
                        animScreenY.cancel();
                        ObjectAnimator pusUp = ObjectAnimator.ofFloat(mViewBelow, View.TRANSLATION_Y, 0, 0);
                        pusUp.start();

                        mViewBelow.clearAnimation();
                        mViewBelow.invalidate();

                        mViewBelow.setLayerType(View.LAYER_TYPE_NONE, null);
                        mViewBelow.requestLayout();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationDone();
                    }
                });

                animScreenY.setDuration(ANIMATION_DURATION);

                // Does no drawing itself; it feeds animated fractions to WindowAnimatorListener so
                // the real search layout can be revealed near the end.
                ValueAnimator emptyAnimator = ValueAnimator.ofFloat(0f, 1f);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(windowAnimator, hintAnimator, iconAnimator, animScreenY, emptyAnimator);
                animatorSet.setInterpolator(ANIMATION_INTERPOLATOR);
                WindowAnimatorListener animatorListener = new WindowAnimatorListener(mOverlayLayout, mSearchAnimationEndRunnable);
                emptyAnimator.addUpdateListener(animatorListener);
                animatorSet.addListener(animatorListener);
                // The set's duration overrides the durations of its children, so all five
                // animators finish together after 350 ms.
                animatorSet.setDuration(ANIMATION_DURATION);
                // Both animators are kept so stopSearch can cancel the set and the driver.
                mCurrentAnimators = new ArrayList<>();
                mCurrentAnimators.add(animatorSet);
                mCurrentAnimators.add(emptyAnimator);
                animatorSet.start();
                // On the tablet activity, the fragment goes full screen during search, and
                // stopSearch reverses this.
                if (mActivity instanceof TabletMainActivity) {
                    if (!((TabletMainActivity) mActivity).isFullScreenMode()) {
                        ((TabletMainActivity) mActivity).setFragmentToFullScreenMode(mFragment, true);
                    }
                }
                if (mSearchAnimationStartRunnable != null) {
                    mSearchAnimationStartRunnable.run();
                }
                // Runs right after the start runnable, while the animation is already playing.
                if (mShowFilterScreenRunnable != null) {
                    mShowFilterScreenRunnable.run();
                }
            }
        });
    }

    public void setActionModeCallback(ActionMode.Callback actionModeCallback) {
        mActionModeCallback = actionModeCallback;
    }

    public void setEndAnimationRunnable(Runnable animationEndRunnable) {
        mSearchAnimationEndRunnable = animationEndRunnable;
    }

    public void setOnSearchDismissed(Runnable searchDismissed) {
        mSearchDismissedRunnable = searchDismissed;
    }

    public void setSearchActive(boolean searching) {
        mSearching = searching;
    }

    public void setSearchScreen(FloatingSearchScreen floatingSearchScreen) {
        this.mFloatingSearchScreen = floatingSearchScreen;
    }

    /**
     * Runnable run right after the search animation has been started.
     * @param showFilterScreenRunnable
     */
    public void setShowFilterScreenRunnable(Runnable showFilterScreenRunnable) {
        mShowFilterScreenRunnable = showFilterScreenRunnable;
    }

    public void setStartAnimationRunnable(Runnable animationStartRunnable) {
        mSearchAnimationStartRunnable = animationStartRunnable;
    }

    /**
     * Refreshes the toolbar, then starts the action mode whose callback creates the search field;
     * with text, the field appears without animation.
     */
    public void startSearch(String initialText) {
        mFragment.refreshToolbar();
        mFragment.getToolbar().startActionMode(buildInternalActionModeCallback(initialText));
    }

        /**
         * Listens to both the set's end and the driver's updates; mView is the overlay that was
         * current when the animation began.
         */
        public class WindowAnimatorListener extends BaseAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

            public View mView;
            public boolean mSearchStarted;
            public Runnable mEndRunnable;

            public WindowAnimatorListener(View v, Runnable endRunnable) {
                mView = v;
                mEndRunnable = endRunnable;
            }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Cancelling an Animator also delivers onAnimationEnd, so this cleanup runs when
            // stopSearch cancels the set as well.
            mCurrentAnimators = null;
            // Drops every pending message on the shared handler before posting the overlay
            // removal.
            mHandler.removeCallbacksAndMessages(null);
            // remove the overlay shortly after the animation has finished
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = mView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(mView);
                    }
                    // Only clears the field if it still points at this overlay, so a newer overlay
                    // is left untouched.
                    if (mOverlayLayout == mView) {
                        mOverlayLayout = null;
                    }
                }
            }, 250);
            if (mEndRunnable != null) {
                mEndRunnable.run();
            }
        }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Shows the real search layout once, at the first update past 0.99 of the way
                // through, and only while search is still active.
                if (isSearchActive()) {
                    if (!mSearchStarted) {
                        if (animation.getAnimatedFraction() > 0.99f) {
                            mSearchStarted = true;
                            mSearchLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

    public void stopSearch() {
        stopSearch(true);
    }

    /**
     * The order matters: the flag is cleared first, so the onDestroyActionMode triggered by
     * finish() below does not call stopSearch again.
     */
    public final void stopSearch(boolean hideKB) {
        setSearchActive(false);
        if (mCurrentAnimators != null) {
            for (Animator currentAnimator : mCurrentAnimators) {
                currentAnimator.cancel();
            }
            mCurrentAnimators = null;
        }
        if (mSearchText != null) {
            if (hideKB) {
            KeyboardUtil.hideKeyboardWithToken(mActivity, mSearchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Clearing the text also notifies mTextWatcher.
            mSearchText.setText(null);
        }
        ((View) (mSearchButton.getParent())).setVisibility(View.VISIBLE);
        if (mActionMode != null) {
            // If finishing calls back into onDestroyActionMode, that clears mActionMode and skips
            // stopSearch, since the search is no longer active, so finish is not repeated.
            mActionMode.finish();
            mActionMode = null;
        }
        if (mActivity instanceof TabletMainActivity) {
            if (((TabletMainActivity) mActivity).isFullScreenMode()) {
                ((TabletMainActivity) mActivity).setFragmentToFullScreenMode(mFragment, false);
            }
        }
        if (mSearchDismissedRunnable != null) {
            mSearchDismissedRunnable.run();
        }
        // Runs last, after the action mode has finished and the layout has been restored.
        mFragment.refreshToolbar();
    }

    /**
     * Forwards every action-mode call to a callback held only weakly; once it has been collected,
     * calls return false or do nothing.
     */
    public static class WeakRefActionModeCallback implements ActionMode.Callback {
        public WeakReference<ActionMode.Callback> wr;

        public WeakRefActionModeCallback(ActionMode.Callback callback) {
            wr = new WeakReference<>(callback);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback o = wr.get();
            if (o != null) {
                return o.onCreateActionMode(mode, menu);
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ActionMode.Callback o = wr.get();
            if (o != null) {
                return o.onPrepareActionMode(mode, menu);
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            ActionMode.Callback o = wr.get();
            if (o != null) {
                return o.onActionItemClicked(mode, item);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ActionMode.Callback o = wr.get();
            if (o != null) {
                o.onDestroyActionMode(mode);
            }
        }
    }
}
