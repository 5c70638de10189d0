package com.evernote.ui.skittles;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.animation.BaseAnimatorListener;
import com.evernote.ui.animation.BezierCurveInterpolator;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.SystemService;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Floating action menu: index 0 is the main FAB, and the other skittles are revealed as a scaling
 * background circle sweeps over them.
 */
public class SkittlesLayout extends RelativeLayout {


    /** Skittle index used to determine which skittle to animate when growing */
    public int mRevealedSkittleIndex = 0;

    /** Whether or not this view is attached */
    public boolean mAttached;

    /** The background view */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public View mBackgroundView;

    /** Menu expansion state flag */
    public boolean mOpen;

    /** The data for each skittle; index 0 is the FAB */
    public ArrayList<SkittleData> mSkittleData;

    /** Data for the FAB skittle */
    public SkittleData mFabSkittleData;

    /** Logger */
    public static final Logger LOGGER = Logger.getLogger(SkittlesLayout.class);

    /** Callback to notify when an item has been clicked */
    public ISkittles.SkittlesListener mListener;

    /** Context */
    public Context mContext;

    /** Timing curve for the background animations */
    public BezierCurveInterpolator mBgInterpolatorOpen;

    /** Background timing curve for the background close animation */
    public BezierCurveInterpolator mBgInterpolatorClose;

    /** Bezier curve interpolator for buttons */
    public BezierCurveInterpolator mButtonInterpolator;

    /** Used to post tasks to the UI thread */
    public Handler mUIThreadHandler;

    /** Scale the background grows to when the menu is open */
    public float mBgScaleFactor;

    /** If true, disable touch events */
    public boolean mDisableTouch;

    /**
     * Scale of hidden sub-skittles; reveals grow them from here to 1.0.
     */
    public static final float SHRINK_FACTOR = 0.1f;
    public static final long BG_OPEN_MS = 200L;
    public static final long BG_CLOSE_MS = 200L;
    public static final long MAIN_FAB_SHRINK_MS = 60L;
    public static final long MAIN_FAB_EXPAND_MS = 100L;
    public static final float MAIN_FAB_SHRINK_FACTOR = 0.3f;
    public static final long MAIN_FAB_FADE_IN_MS = 100L;
    public static final long SUB_FAB_FADE_IN_MS = 100L;
    public static final long SUB_FAB_FADE_OUT_MS = 200L;
    public static final long SUB_FAB_EXPAND_MS = 100L;
    public static final long LABELS_FADE_MS = 100L;
    /**
     * 200 + 60 + 100 + 100 = 460 ms.
     */
    public static final long ANIMATE_OPEN_TOTAL_MS = BG_OPEN_MS + MAIN_FAB_SHRINK_MS + MAIN_FAB_EXPAND_MS +
            MAIN_FAB_FADE_IN_MS;
    /**
     * Matches the longest close chain, the FAB sequence: 60 ms shrink + 100 ms expand + 100 ms
     * plus-icon fade = 260 ms. The 200 ms sub-FAB and background fades end before this.
     */
    public static final long ANIMATE_CLOSE_TOTAL_MS = 260L;

    public GestureDetector mFabGestureDetector;

    public Runnable mSetViewsToOpenState;
    public Runnable mSetViewsToClosedState;

    public boolean mHideBackgroundAnimation;

    /**
     * Set when open() is called before the layout is attached to the window.
     */
    public boolean mOpenOnNextAttach = false;

    public SkittlesLayout(Context context) {
        super(context);
        init(context);
    }

    public SkittlesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkittlesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Expands the menu without animation.
     */
    public void open() {
        // Before attach, opening is deferred through mOpenOnNextAttach and no view is touched.
        if(!mAttached){
            mOpenOnNextAttach = true;
            return;
        }
        setViewsToOpenState();
        mOpen = true;
        // Marks every skittle as revealed so the background frame listener reveals none again.
        mRevealedSkittleIndex = mSkittleData.size() - 1;
        if (mListener != null) {
            mListener.onCollapseChange(false);
        }
    }

    /**
     * Collapses the menu without animation.
     */
    public void collapse() {
        // Unlike open(), this does not notify the listener.
        setViewsToClosedState();
        mRevealedSkittleIndex = 0;
        mOpen = false;
    }


    /**
     * @return True if menu is not open
     */
    public boolean childrenAreCollapsed() {
        return !mOpen;
    }


    /**
     * Animates open the skittle
     *
     * Elastic FAB Retraction: Retract and retain shape to 30% of its original size
     * Elastic FAB Expansion:
     * At the beginning of the FAB expansion the background scales up over the course of 200 ms.
     * Simultaneously, the FAB will return to full opacity and will return to its full size.
     *
     */
    public void animateOpen() {
        if (mFabSkittleData == null) {
            LOGGER.error("animateOpen - mFabSkittleData is null; aborting");
            return;
        }

        // Must be true before the background grows, because the frame listener reveals skittles
        // only while mOpen is set.
        mOpen = true;

        // A pending closed-state snap from an earlier animateCollapse would otherwise fire after
        // this open and undo it.
        clearHandlerCallbacks();
        // Fallback that snaps every view to its final open state after 200 + 60 + 100 + 100 = 460
        // ms. It only acts while the layout is attached.
        mUIThreadHandler.postDelayed(mSetViewsToOpenState, ANIMATE_OPEN_TOTAL_MS);

        // Marks the FAB as revealed so that animateHide(index 0) runs its retraction on the next
        // collapse.
        mFabSkittleData.isRevealed = true;

        // The new item with the FAB icon retracts to 30%
        mFabSkittleData.skittleIconContainer.animate().setDuration(MAIN_FAB_SHRINK_MS).scaleX
                (MAIN_FAB_SHRINK_FACTOR).scaleY(MAIN_FAB_SHRINK_FACTOR).setInterpolator(mButtonInterpolator)
                .setListener(new BaseAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Remove this listener
                        mFabSkittleData.skittleIconContainer.animate().setListener(null);

                        showPlusIcon(false);

                        // The new item with the vector drawable returns to full size
                        mFabSkittleData.skittleIconContainer.animate()
                                .setDuration(MAIN_FAB_EXPAND_MS).scaleX(1.0f).scaleY(1.0f).setInterpolator(mButtonInterpolator)
                                .setListener(new BaseAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Remove this listener
                                        mFabSkittleData.skittleIconContainer.animate().setListener(null);

                                        if (mFabSkittleData.skittleIconContainer != null) {
                                            // The skittle icon fades in to 100%
                                            mFabSkittleData.skittleIconIv.setImageResource(mFabSkittleData
                                                    .skittleIconResId);
                                            mFabSkittleData.skittleIconIv.animate()
                                                    .setDuration(MAIN_FAB_FADE_IN_MS).alpha(1.0f);
                                        }
                                    }
                                });

                        // Resets the background to scale 1 and alpha 1 before it grows, even if an
                        // earlier close fade was cut short. The visibility set by this call is
                        // overridden just below.
                        setBackgroundToClosedState();

                        if (mBackgroundView != null) {
                            // When hidden, the background is made INVISIBLE rather than GONE so
                            // that it keeps its layout position. Its scale animation still runs,
                            // and its interpolator drives the skittle reveals.
                            if (mHideBackgroundAnimation) {
                                mBackgroundView.setVisibility(View.INVISIBLE);
                            } else {
                                mBackgroundView.setVisibility(View.VISIBLE);
                            }

                            mBackgroundView.animate()
                                    .setDuration(BG_OPEN_MS)
                                    .scaleX(mBgScaleFactor)
                                    .scaleY(mBgScaleFactor)
                                    .setInterpolator(mBgInterpolatorOpen);
                        }
                    }
                });

        if (mListener != null) {
            mListener.onCollapseChange(false);
        }
    }


    /**
     * Animates closed the skittle
     *
     * The sub FABs fade to 0% alpha in 200ms and the background fades out.
     * The main FAB retracts to 30% of its size and expands back, then the plus icon fades in.
     *
     */
    public void animateCollapse() {
        // Cleared first so the background frame listener stops revealing skittles while the
        // collapse runs.
        mOpen = false;

        clearHandlerCallbacks();
        // Snaps to the final closed state after 260 ms, in case any animation chain was
        // interrupted.
        mUIThreadHandler.postDelayed(mSetViewsToClosedState, ANIMATE_CLOSE_TOTAL_MS);

        // Fade out the background, then hide it and restore its scale and alpha
        if (mBackgroundView != null) {
            mBackgroundView.animate()
                    .alpha(0.0f)
                    .setDuration(BG_CLOSE_MS)
                    .setInterpolator(mBgInterpolatorClose)
                    .setListener(new BaseAnimatorListener(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBackgroundView.animate().setListener(null);
                            // Hide it
                            mBackgroundView.setVisibility(View.GONE);
                            // Restore scale to 1.0
                            mBackgroundView.setScaleX(1.0f);
                            mBackgroundView.setScaleY(1.0f);
                            // Alpha is restored while the view is GONE, so the next open starts
                            // opaque.
                            mBackgroundView.setAlpha(1.0f);
                        }
                    });
        }

        // Reset so that the next open reveals skittles starting from index 1.
        mRevealedSkittleIndex = 0;

        animateOutLabels();

        for (int i = 0; i < mSkittleData.size(); i++) {
            SkittleData data = mSkittleData.get(i);
            animateHide(data, i);
        }

        if (mListener != null) {
            mListener.onCollapseChange(true);
        }

        // Runs after animateHide(0) has set the plus icon's alpha to 0, so the icon becomes
        // visible but transparent until the retraction sequence fades it in.
        showPlusIcon(true);
    }

    /**
     * Animate the hiding of a skittle
     *
     * @param data The skittle data of which to animate
     * @param index The index of the skittle
     */
    public final void animateHide(final SkittleData data, int index) {
        // Each skittle is hidden at most once per open. Unrevealed skittles, and repeat calls, do
        // nothing.
        if (!data.isRevealed) {
            return;
        }
        data.isRevealed = false;

        if (index > 0) {
            // Fade out the skittle icon over 200ms, then hide and shrink it
            data.skittleIconContainer.animate().cancel();

            data.skittleIconContainer.animate()
                    .alpha(0)
                    .setDuration(SUB_FAB_FADE_OUT_MS)
                    .setInterpolator(mButtonInterpolator)
                    .setListener(new BaseAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            data.skittleIconContainer.animate().setListener(null);
                            // Leaves the skittle in its closed pose: invisible, opaque and at 10%
                            // scale, so the next reveal grows it from SHRINK_FACTOR.
                            data.rootView.setVisibility(View.INVISIBLE);
                            data.skittleIconContainer.setAlpha(1.0f);
                            data.skittleIconContainer.setScaleX(SHRINK_FACTOR);
                            data.skittleIconContainer.setScaleY(SHRINK_FACTOR);
                        }
                    });
        } else if (index == 0) {
            // Make FAB icon disappear at the beginning of the elastic FAB retraction animation
            mFabSkittleData.fabIconIv.animate().setDuration(0L).alpha(0f).start();

            // Elastic FAB: Retract and retain shape to 30% of its original size,
            // then expand to its original size
            mFabSkittleData.skittleIconContainer.animate().setDuration
                    (MAIN_FAB_SHRINK_MS).scaleX(MAIN_FAB_SHRINK_FACTOR).scaleY(MAIN_FAB_SHRINK_FACTOR)
                    .setInterpolator(mButtonInterpolator)
                    .setListener(new BaseAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Remove this listener
                            mFabSkittleData.skittleIconContainer.animate().setListener(null);
                            // Hide skittle icon and plus icon
                            mFabSkittleData.skittleIconIv.setVisibility(View.GONE);
                            mFabSkittleData.fabIconIv.setVisibility(View.GONE);

                            // Expand the FAB back to its full size
                            mFabSkittleData.skittleIconContainer.animate().setDuration
                                    (MAIN_FAB_EXPAND_MS).scaleX(1.0f).scaleY(1.0f)
                                    .setInterpolator(mButtonInterpolator)
                                    .setListener(new BaseAnimatorListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Remove this listener
                                            mFabSkittleData.skittleIconContainer.animate().setListener(null);

                                            // Fade in plus icon over 100ms
                                            if (mFabSkittleData.skittleIconContainer != null) {
                                                // Alpha is still 0 from the start of the retraction,
                                                // so making it visible here and animating to 1 fades
                                                // it in.
                                                mFabSkittleData.fabIconIv.setVisibility(View.VISIBLE);
                                                mFabSkittleData.fabIconIv.animate().setDuration
                                                        (MAIN_FAB_FADE_IN_MS).alpha(1.0f);
                                            }
                                        }
                                    });
                        }
                    });
        }
    }


    /**
     * Animate a skittle revealing itself
     *
     * @param data The skittle data for the particular skittle
     * @param index The index associated with a skittle
     */
    public void animateReveal(final SkittleData data, int index) {
        // A skittle is revealed at most once until it is hidden again.
        if (data.isRevealed) {
            return;
        }
        data.isRevealed = true;
        data.rootView.setVisibility(View.VISIBLE);

        // Show and grow skittle icon
        data.skittleIconContainer.animate().cancel();
        data.skittleIconContainer
                .animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(100L)
                .setInterpolator(mButtonInterpolator);

        // Animate the labels in once the last skittle is revealed
        if (index == mSkittleData.size() - 1) {
            animateInLabels();
        }
    }


    public final void animateInLabels() {
        if (mFabSkittleData.labelTv != null) {
            mFabSkittleData.labelTv.setText(mFabSkittleData.labelTextResId);
        }

        for (SkittleData data : mSkittleData) {
            if (data.labelTv != null) {
                // Visibility must be restored first, because the closed state leaves labels
                // INVISIBLE at alpha 0.
                data.labelTv.setVisibility(View.VISIBLE);
                data.labelTv.animate().setDuration(LABELS_FADE_MS).alpha(1f);
            }
        }
    }


    public final void animateOutLabels() {
        for (final SkittleData data : mSkittleData) {
            if (data.labelTv != null) {
                data.labelTv.animate().setDuration(LABELS_FADE_MS).alpha(0f)
                        .setListener(new BaseAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Remove this listener
                                data.labelTv.animate().setListener(null);
                                data.labelTv.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        }
    }


    /**
     * This is called when the frames of the background animation have been updated. It automatically shows items
     * if the background "has gotten to them".
     */
    public BezierCurveInterpolator.Listener mBackgroundAnimationFrameListener = new BezierCurveInterpolator.Listener() {
        @Override
        public void onUpdate() {
            if (mBackgroundView != null) {
                /*
                 * The getTop() of the background view is a relative location, not an absolute location on the screen
                 * To account for this, we have to add it's relative location to the center of the background circle
                 * to get the absolute location of the top of the background circle.
                 */
                float top = mBackgroundView.getTop();
                // Integer division happens before the cast, so an odd height loses half a pixel;
                // for example, a height of 101 gives 50.
                float bgHalfHeight = (float) (mBackgroundView.getHeight() / 2);
                /*
                 * We also have to multiply the circle height by the scaling of the background circle to get the height
                 * of the scaled circle.
                 */
                float modifiedHeight = bgHalfHeight * mBackgroundView.getScaleY();
                /*
                 * Finally we subtract the top of the circle on the screen from the height of the scaled circle to get
                 * the absolute location of the top of the circle on the screen. We cast this to an int because that's
                 * what the getTop() method gets for the view's relative position.
                 */
                int absoluteHeight = (int) (top - modifiedHeight);

                /*
                 * Now we simply check if the boundary (top) of the background circle is greater than the top of the
                 * skittle which is on top of the stack (the next skittle to display). If we know the background has
                 * gone behind the stack, then we can show the skittle on top of the stack.
                 */
                if (mOpen && mRevealedSkittleIndex + 1 < mSkittleData.size() &&
                        mSkittleData.get(mRevealedSkittleIndex + 1).rootView.getTop() >= absoluteHeight) {
                    // The icon at this view is now completely behind the background, so we can animate another one
                    SkittleData data = mSkittleData.get(mRevealedSkittleIndex + 1);
                    // The index is incremented before animateReveal, so the call gets the revealed
                    // skittle's own index. When that index is the last one, the labels fade in.
                    mRevealedSkittleIndex++;

                    // Reveal skittles appropriately
                    animateReveal(data, mRevealedSkittleIndex);
                }
            }
        }
    };

    /**
     * Initialize the data for a given skittle icon being attached to the window
     *
     * @param view The view of the skittle being attached
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initSkittleOnAttach(View view) {
        int index = getSkittleIndexFromView(view);
        // -1 means the child is not a skittle slot, so it is left as is.
        if (index < 0) {
            return;
        }

        // Hide items that shouldn't show in this view
        if (index >= mSkittleData.size()) {
            view.setVisibility(GONE);
            return;
        }

        SkittleData data = mSkittleData.get(index);
        data.rootView = view;
        // Each skittle view must provide msl_icon as a FrameLayout and msl_icon_vector_drawable as
        // an ImageView, or these casts throw.
        data.skittleIconContainer = (FrameLayout) data.rootView.findViewById(R.id.msl_icon);
        data.skittleIconIv = (ImageView) data.rootView.findViewById(R.id.msl_icon_vector_drawable);
        View labelView = data.rootView.findViewById(R.id.msl_label);

        if (labelView != null) {
            data.labelTv = (TextView) labelView;
        }

        // Populate with necessary information
        populateViewFromData(data);

        // Configure the skittle icon touch listener
        if (index == 0) {
            data.rootView.setOnTouchListener(mFabTouchListener);
            // Looked up on the whole layout, not inside the FAB's own view.
            data.fabIconIv = (ImageView) findViewById(R.id.main_fab_vector_drawable);
            // Both the FAB root and its icon container receive touches. mFabTouchListener lets
            // only the container react while the menu is collapsed.
            data.skittleIconContainer.setOnTouchListener(mFabTouchListener);
        } else {
            data.rootView.setOnClickListener(mChildClickListener);
        }
    }

    /**
     * @param data The data to populate with
     */
    public final void populateViewFromData(SkittleData data) {
        if (data == null) {
            return;
        }

        if (data.labelTv != null) {
            data.labelTv.setText(data.labelTextResId);
        }

        if (data.skittleIconIv != null) {
            data.skittleIconIv.setImageResource(data.skittleIconResId);
        }
    }

    /**
     * @param view The view of a skittle
     * @return The data corresponding to view, or null if not available
     */
    public SkittleData getSkittleDataFromView(View view) {
        int index = getSkittleIndexFromView(view);
        // Returns null for a non-skittle view (index -1) and for a slot with no configured item.
        if (ArraysUtil.indexWithin(index, mSkittleData)) {
            return mSkittleData.get(index);
        }

        return null;
    }

    /**
     * @param index The index being used to reference the Skittles list
     * @return The id of the Skittle corresponding to the given index
     */
    public static int getSkittleViewIdFromIndex(int index) {
        // Only indices 0 to 4 map to a view id; any other index gives -1.
        switch(index) {
            case 0:
                return R.id.skittle_0;
            case 1:
                return R.id.skittle_1;
            case 2:
                return R.id.skittle_2;
            case 3:
                return R.id.skittle_3;
            case 4:
                return R.id.skittle_4;
            default:
                return -1;
        }
    }

    /**
     * @param view The view being checked for an index
     * @return The index of the view if it's a skittle, -1 otherwise
     */
    public static int getSkittleIndexFromView(View view) {
        switch (view.getId()) {
            case R.id.skittle_0:
                return 0;
            case R.id.skittle_1:
                return 1;
            case R.id.skittle_2:
                return 2;
            case R.id.skittle_3:
                return 3;
            case R.id.skittle_4:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Show or hide the plus icon
     */
    public void showPlusIcon(boolean show) {
        // Exactly one of the plus icon and the note-type icon is visible on the FAB at a time.
        mFabSkittleData.fabIconIv.setVisibility(show ? VISIBLE : GONE);
        mFabSkittleData.skittleIconIv.setVisibility(show ? GONE : VISIBLE);
    }

    /**
     * @param pressed Ignored
     */
    @Override
    public void setPressed(boolean pressed) {
        // The pressed state of this layout is ignored
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // configureItems() must be called before attach. Otherwise dev builds throw, and other
        // builds log and return with mAttached still false, so open() will only defer.
        if (mSkittleData == null || mSkittleData.size() < 1) {
            // Throw exception on dev builds so the problem is noticed
            if (Global.features().isDevBuild()) {
                throw new IllegalStateException("Please call configureItems() to designate which items to display");
            }

            LOGGER.error("onAttachedToWindow - please call configureItems() to designate which items to display");
            return;
        }

        // Set before the children are initialised. The delayed open and closed snaps check this
        // flag.
        mAttached = true;

        // The first configured item is always the main FAB.
        mFabSkittleData = mSkittleData.get(0);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = getChildAt(i);
            initSkittleOnAttach(item);
        }

        // The background has no skittle id, so initSkittleOnAttach leaves it untouched.
        mBackgroundView = findViewById(R.id.msl_background);

        if (mOpenOnNextAttach) {
            mOpenOnNextAttach = false;
            open();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleared so that any delayed open or closed snap still queued on the handler does nothing
        // after detach.
        mAttached = false;

        super.onDetachedFromWindow();
    }

    /**
     * Checks for long presses and relevant clicks
     */
    public GestureDetector.OnGestureListener mFabGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The plus icon is swapped out at once on tap; whether the menu opens is up to the
            // listener.
            showPlusIcon(false);
            if (mListener != null) {
                mListener.onMainButtonClick();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (!mDisableTouch && mListener != null) {
                // Collapsed, a long press is reported as a long press. Open, it selects the FAB's
                // own note type.
                if (childrenAreCollapsed()) {
                    mListener.onMainButtonLongPress();
                } else {
                    mListener.onItemClick(mFabSkittleData.skittleIconContainer, mFabSkittleData.mNoteType);
                }
            }
        }
    };


    /**
     * Touch listener for the main FAB button. Touches are passed to the gesture detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    public View.OnTouchListener mFabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Don't do any touch events if disabled
            if (mDisableTouch || v == null || event == null || mFabSkittleData == null
                    || (childrenAreCollapsed() && v != mFabSkittleData.skittleIconContainer)) {
                return false;
            }

            // The detector is fed every event, including down and up, so it sees whole gestures
            // even when the result is overridden below.
            boolean result = mFabGestureDetector.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Finger on screen
                v.setPressed(true);
                // Claiming ACTION_DOWN is what makes later events of the gesture arrive here.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setPressed(false);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                v.setPressed(false);
                return true;
            }

            return result;
        }
    };


    /**
     * Collapses the open menu when the layout itself is touched outside the skittles
     */
    @SuppressLint("ClickableViewAccessibility")
    public View.OnTouchListener mOutsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only touches that land on the layout itself count, not those on its children.
            if (v != SkittlesLayout.this || event == null) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (childrenAreCollapsed()) {
                    // Returning false while collapsed lets the touch fall through to whatever lies
                    // beneath the layout.
                    return false;
                }

                animateCollapse();
                return true;
            }
            return false;
        }
    };

    /**
     * Handles item click by calling mListener
     */
    public OnClickListener mChildClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDisableTouch || mListener == null) {
                return;
            }

            SkittleData data = getSkittleDataFromView(v);
            if (data != null) {
                mListener.onItemClick(data.skittleIconContainer, data.mNoteType);
            }
        }
    };

    /**
     * Computes the width needed for the background to traverse to the edges
     * of the screen (diagonal distance) northwest of the menu.
     *
     * @return The scale factor for the background
     */
    public final float computeBackgroundScaleFactor() {
        // The scale at which the background's radius spans the diagonal from the top-left corner
        // of the screen to the margin-inset bottom-right corner. Example: a 1080x1920 screen with
        // 80 and 120 margins gives sqrt(1000² + 1800²) ≈ 2059. With a 200 px background width
        // (radius 100), the factor is ≈ 20.6, or ≈ 41.2 on a tablet.
        DisplayMetrics metrics = new DisplayMetrics();
        SystemService.windowManager(mContext).getDefaultDisplay().getMetrics(metrics);

        /*
         * Margins kept between the background and the bottom and right edges of the screen.
         */
        float bottomMargin = getResources().getDimension(R.dimen.material_note_bg_margin_bottom);
        float rightMargin = getResources().getDimension(R.dimen.material_note_bg_margin_right);

        /*
         * If we're in landscape, these dimensions need to be different.
         */
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomMargin = getResources().getDimension(R.dimen.material_note_bg_margin_bottom_horiz);
            rightMargin = getResources().getDimension(R.dimen.material_note_bg_margin_right_horiz);
        }

        // Take the width and height of the screen minus the margins
        double distance = Math.sqrt(Math.pow(metrics.widthPixels - rightMargin, 2) +
                Math.pow(metrics.heightPixels - bottomMargin, 2));

        //Divide by background's initial height/width
        float factor = (float) distance / (getResources().getDimension(R.dimen.material_note_bg_width) / 2f);
        if (TabletUtil.isTablet()) {
            factor *= 2;
        }

        return factor;
    }


    /**
     * Sets the background view to the state of it's finished animation
     */
    public final void setBackgroundToOpenState(){
        if (mBackgroundView != null) {
            mBackgroundView.clearAnimation();
            if (mHideBackgroundAnimation) {
                mBackgroundView.setVisibility(View.INVISIBLE);
            } else {
                mBackgroundView.setVisibility(View.VISIBLE);
            }
            mBackgroundView.setScaleX(mBgScaleFactor);
            mBackgroundView.setScaleY(mBgScaleFactor);
            mBackgroundView.setAlpha(1.0f);
        }
    }


    /**
     * Sets the background view to the state of it's finished closing animation
     */
    public void setBackgroundToClosedState() {
        if (mBackgroundView != null) {
            mBackgroundView.clearAnimation();
            mBackgroundView.setVisibility(GONE);
            mBackgroundView.setScaleX(1.0f);
            mBackgroundView.setScaleY(1.0f);
            mBackgroundView.setAlpha(1.0f);
        }
    }


    /**
     * Set views to the final state of open
     */
    public void setViewsToOpenState() {
        // Cancels any pending delayed snap so it cannot repeat or reverse this state.
        clearHandlerCallbacks();

        // Every item must already have its rootView and icon container set by onAttachedToWindow.
        for (SkittleData data : mSkittleData) {
            data.rootView.setVisibility(VISIBLE);
            if (data.labelTv != null) {
                data.labelTv.setVisibility(VISIBLE);
                data.labelTv.setAlpha(1.0f);
            }
            data.isRevealed = true;
            data.skittleIconContainer.setScaleX(1.0f);
            data.skittleIconContainer.setScaleY(1.0f);
        }

        showPlusIcon(false);
        setBackgroundToOpenState();
    }


    /**
     * Utility method to clear handler callbacks.
     */
    public final void clearHandlerCallbacks() {
        mUIThreadHandler.removeCallbacks(mSetViewsToOpenState);
        mUIThreadHandler.removeCallbacks(mSetViewsToClosedState);
    }


    /**
     * Set views to the final state of closed
     */
    public void setViewsToClosedState() {
        clearHandlerCallbacks();

        for (int i = 0; i < mSkittleData.size(); i++) {
            SkittleData data = mSkittleData.get(i);

            if (data.labelTv != null) {
                data.labelTv.setVisibility(INVISIBLE);
                data.labelTv.setAlpha(0.0f);
            }

            data.isRevealed = false;
            // The FAB (index 0) stays visible and at full size; only the sub-skittles shrink and
            // hide.
            if(i != 0){
                data.rootView.setVisibility(INVISIBLE);
                data.skittleIconContainer.setScaleX(SHRINK_FACTOR);
                data.skittleIconContainer.setScaleY(SHRINK_FACTOR);
            }
        }

        showPlusIcon(true);
        setBackgroundToClosedState();
    }

    public List<SkittleData> getSkittleData() {
        return mSkittleData;
    }

    /**
     * Set the listener for individual item click and hold events
     *
     * @param listener The listener to notify when an item is clicked
     */
    public void setItemClickListener(ISkittles.SkittlesListener listener) {
        mListener = listener;
    }

    /**
     * Set the touch disabled flag. If this is true, touch events will be completely disabled.
     *
     * @param disabled The disabled flag
     */
    public void setTouchDisabled(boolean disabled) {
        mDisableTouch = disabled;
    }

    /**
     * Sets whether the background should be hidden.
     */
    public void setBackgroundAnimationHidden(boolean hidden) {
        mHideBackgroundAnimation = hidden;
    }

    /**
     * Sets up the handler, gesture detection, interpolators and delayed state tasks.
     */
    public final void init(Context context) {
        mContext = context;
        mUIThreadHandler = new Handler(Looper.getMainLooper());
        mFabGestureDetector = new GestureDetector(Evernote.getEvernoteApplicationContext(),
                mFabGestureListener);

        // Listen for outside events
        setOnTouchListener(mOutsideTouchListener);

        DisplayMetrics metrics = new DisplayMetrics();
        SystemService.windowManager(mContext).getDefaultDisplay().getMetrics(metrics);

        // Computed once, from the orientation and display size at construction time.
        mBgScaleFactor = computeBackgroundScaleFactor();

        mBgInterpolatorOpen = new BezierCurveInterpolator(0, 0, 1, 1);
        // Only the open interpolator carries the frame listener, so skittles are revealed only
        // while the background open animation is running.
        mBgInterpolatorOpen.setListener(mBackgroundAnimationFrameListener);
        mBgInterpolatorClose = new BezierCurveInterpolator(0.41f,0.09f,0.13f,0.92f);
        mButtonInterpolator = new BezierCurveInterpolator(0.25f, 0.1f, 0.25f, 1f);

        // The handler posts hold only weak references, so a delayed snap does not keep this layout
        // alive.
        mSetViewsToOpenState = new SetViewsToOpenState(new WeakReference<>(this));
        mSetViewsToClosedState = new SetViewsToClosedState(new WeakReference<>(this));


        mRevealedSkittleIndex = 0;

    }

    /**
     * See {@link NoteType#getText()} and {@link NoteType#getIcon()}
     *
     * @param availableItems The note types to show, in display order
     */
    public void configureItems(List<NoteType> availableItems) {
        if (availableItems != null) {
            // Replaces any previous items. A null list keeps the current ones. List order is
            // display order, and the first item becomes the FAB.
            mSkittleData = new ArrayList<>(availableItems.size());

            for (NoteType noteType : availableItems) {
                SkittleData data = new SkittleData(noteType);
                mSkittleData.add(data);
            }
        }
    }


    public static class SetViewsToClosedState implements Runnable {

        public WeakReference<SkittlesLayout> mWr;

        public SetViewsToClosedState(WeakReference<SkittlesLayout> wr) {
            mWr = wr;
        }

        @Override
        public void run() {
            SkittlesLayout skittlesLayout = mWr.get();
            // Only acts while the layout is still attached and has not been collected.
            if (skittlesLayout != null && skittlesLayout.mAttached) {
                skittlesLayout.setViewsToClosedState();
            }
        }
    }

    public static class SetViewsToOpenState implements Runnable {

        public WeakReference<SkittlesLayout> mWr;

        public SetViewsToOpenState(WeakReference<SkittlesLayout> wr) {
            mWr = wr;
        }

        @Override
        public void run() {
            SkittlesLayout skittlesLayout = mWr.get();
            if (skittlesLayout != null && skittlesLayout.mAttached) {
                skittlesLayout.setViewsToOpenState();
            }
        }

    }

    public static class SkittleData {
        public boolean isRevealed;

        public FrameLayout skittleIconContainer;

        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        public TextView labelTv;

        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        public View rootView;

        public ImageView fabIconIv;

        public ImageView skittleIconIv;

        public int skittleIconResId;

        public int labelTextResId;

        public NoteType mNoteType;
        /**
         * Label and icon resource ids are read from the note type once, when the data is created.
         */
        private SkittleData(NoteType noteType) {
            this.mNoteType = noteType;
            labelTextResId = mNoteType.getText();
            skittleIconResId = mNoteType.getIcon();
        }
    }
}
