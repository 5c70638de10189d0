/*
 * A horizontally scrolling formatting toolbar with an arrow button that points toward buttons
 * hidden off-screen. initView inflates the layout, shows or hides the extra buttons according to
 * `expanded`, hooks scroll callbacks and calls setUpArrowButton to find and wire the arrow views.
 * While the bar is attached, each global layout pass resets the arrow direction, sizes the fading
 * edge to the arrow, retries any pending scroll-to-child target and recomputes the arrow. Scroll
 * callbacks also recompute the arrow and record whether the scroll counts as a user scroll;
 * scrollToChild raises mRestoringScrollState so the next callback is not counted. When
 * FormattingBarExperiment reports the new bar, all arrow logic returns early.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.widget.ObservableHorizontalScrollView;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class FormattingBar extends RelativeLayout {

    public static final Logger LOGGER = Logger.getLogger("FormattingBar");

    /**
     * Milliseconds the arrow stays disabled after a click, passed to postDelayed.
     */
    public final int DELAY_BETWEEN_CLICKS = 300;
    /**
     * Sentinel outside -1, 0 and 1, set after each layout so refreshArrowButton cannot take its
     * keep-current-direction early return on stale state.
     */
    public final int UNDEFINED_DIRECTION = -2;

    /**
     * -1 means the arrow points left, 1 means right, 0 means hidden because no scroll is possible.
     */
    public int mArrowDirection = UNDEFINED_DIRECTION;
    /**
     * Width of the filler that reserves room for the arrow; it is subtracted from the formatting
     * layout width to get the width of the buttons alone.
     */
    public float mFillerWidth;

    public HorizontalScrollView mScrollView;
    public LinearLayout mFormattingLayout;
    public View mArrowLayout;
    public View mFillerView;
    public TextView mArrowView;
    public String mLeftArrowIcon;
    public String mRightArrowIcon;

    /**
     * True after a scroll callback that happened while the arrow was showing and that did not come
     * from a restore; cleared only by resetScrollChangedByUser.
     */
    public boolean mScrollChangedByUser = false;

    /**
     * Raised by scrollToChild so that the next scroll callback clears it instead of marking a user
     * scroll.
     */
    public boolean mRestoringScrollState = false;
    public View mRestoreScrollToChild;

    public FormattingBar(Context context, boolean expanded) {
        super(context);
        initView(context, expanded);
    }

    public FormattingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, false);
    }

    public final void initView(Context context, boolean expanded) {
        inflate(context,
                R.layout.old_formatting_bar_layout,
                this);

        mScrollView = (HorizontalScrollView) findViewById(R.id.editor_layout);
        mFormattingLayout = (LinearLayout) findViewById(R.id.formatting_layout);

        // Scroll callbacks exist only when the inflated view is the observable subclass; otherwise
        // the arrow is refreshed only on layout passes.
        if (mScrollView instanceof ObservableHorizontalScrollView) {
            ((ObservableHorizontalScrollView) mScrollView)
                    .addOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {
                        @Override
                        public void onScrollChanged(ObservableHorizontalScrollView scrollView, int left, int top, int oldLeft, int oldTop) {
                            // The refresh runs first so mArrowDirection reflects the new position
                            // before it is read; for example, a scroll while the arrow is hidden
                            // leaves direction 0 and records false.
                            refreshArrowButton();
                            if (mRestoringScrollState) {
                                mRestoringScrollState = false;
                            } else {
                                mScrollChangedByUser = (mArrowDirection != 0);
                            }
                        }
                    });
        }

        int visibility = expanded ? VISIBLE : GONE;
        int[] idList = new int[]{
                R.id.strikethrough,
                R.id.subscript,
                R.id.superscript,
                R.id.horizontal_rule,
                R.id.strikethrough_padding,
                R.id.subscript_padding,
                R.id.superscript_padding,
                R.id.horizontal_rule_padding
        };
        // Ids that the inflated layout lacks are skipped by the null check instead of throwing.
        for (int i = 0; i < idList.length; i++) {
            View child = findViewById(idList[i]);
            if (child != null) {
                child.setVisibility(visibility);
            }
        }

        // Must run after inflation because it looks up the arrow views by id.
        setUpArrowButton();
    }

    public boolean isChildVisible(View childView) {
        return ViewUtil.isChildVisible(mScrollView, childView);
    }

    public boolean isRightFullyScrolled() {
        // Direction 1 checks rightward, so false means no more content lies to the right.
        return !mScrollView.canScrollHorizontally(1);
    }

    public boolean isScrollChangedByUser() {
        return mScrollChangedByUser;
    }

    @Override
    public void onAttachedToWindow() {
        // Registered on attach and removed on detach, so layout-driven arrow updates happen only
        // while the bar is in a window.
        ViewUtil.addOnGlobalLayoutListener(mScrollView, mGlobalLayoutListener);

        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewUtil.removeOnGlobalLayoutListener(mScrollView.getViewTreeObserver(), mGlobalLayoutListener);
    }

    public void refreshArrowButton() {
        // In the new-bar case setUpArrowButton never assigns the arrow views, so returning here
        // keeps them from being touched.
        if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
            return;
        }

        int arrowVisibility;
        String newArrowIcon = null;

        // Width of the formatting buttons without the arrow filler.
        float removedPadding = mFormattingLayout.getWidth() - mFillerWidth;
        if (removedPadding <= mScrollView.getWidth()) {
            // scroll view is too small to scroll.
            arrowVisibility = View.GONE;
            mArrowDirection = 0;
        } else {
            // An arrow already pointing to a side that can still be scrolled is left unchanged,
            // with no view updates.
            if ((mArrowDirection == -1 || mArrowDirection == 1)
                    && mScrollView.canScrollHorizontally(mArrowDirection)) {
                // can still scroll in the current arrow direction
                return;
            } else if (mArrowDirection != 1 && mScrollView.canScrollHorizontally(1)) {
                // can scroll to the right
                mArrowDirection = 1;
                newArrowIcon = mRightArrowIcon;
                arrowVisibility = View.VISIBLE;
            } else if (mArrowDirection != -1 && mScrollView.canScrollHorizontally(-1)) {
                // can scroll to the left
                mArrowDirection = -1;
                newArrowIcon = mLeftArrowIcon;
                arrowVisibility = View.VISIBLE;
            } else {
                // don't move
                arrowVisibility = View.GONE;
                mArrowDirection = 0;
            }
        }

        // The filler is toggled together with the arrow, so the buttons leave room for the arrow
        // only while it is shown.
        if (mArrowLayout.getVisibility() != arrowVisibility) {
            mArrowLayout.setVisibility(arrowVisibility);
            mFillerView.setVisibility(arrowVisibility);
        }
        // newArrowIcon stays null when the arrow is hidden, so the old icon text is kept; the text
        // is set only when it differs.
        if (newArrowIcon != null && !mArrowView.getText().equals(newArrowIcon)) {
            mArrowView.setText(newArrowIcon);
        }
    }

    public void resetScrollChangedByUser() {
        mScrollChangedByUser = false;
    }

    /**
     * The pending target is cleared only when a scroll was started; otherwise it stays for the
     * next layout pass to retry.
     */
    public final void restoreScrollState() {
        if (scrollToChild(mRestoreScrollToChild)) {
            mRestoreScrollToChild = null;
        }
    }

    public boolean scrollToChild(View toChild) {
        boolean ret = false;

        // A right edge of 0 means the buttons are not laid out yet, so no scroll is attempted and
        // the target stays pending.
        if ((toChild == null) || (mFormattingLayout.getRight() == 0)) {
            return false;
        }

        for (int i = 0; i < mFormattingLayout.getChildCount(); i++) {
            View child = mFormattingLayout.getChildAt(i);

            // The match is by identity and covers only direct children of mFormattingLayout.
            if (child == toChild) {
                mRestoringScrollState = true;
                // Scrolls so that the child's left edge, in the formatting layout's coordinates,
                // becomes the scroll position.
                mScrollView.smoothScrollTo(toChild.getLeft(), toChild.getTop());

                ret = true;
                break;
            }
        }

        return ret;
    }

    public void setRestoreScrollToChild(View child) {
        mRestoreScrollToChild = child;
    }

    public final void setUpArrowButton() {
        if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
            return;
        }

        // These fields stay null when the new-bar check above returns, which the global layout
        // listener checks before use.
        mArrowLayout = findViewById(R.id.arrow_layout);
        mFillerView = findViewById(R.id.filler_for_arrow);
        mFillerWidth = getResources().getDimension(R.dimen.note_editor_filler_for_arrow);
        mArrowView = (TextView) findViewById(R.id.arrow);
        mLeftArrowIcon = getResources().getString(R.string.puck_left_arrow);
        mRightArrowIcon = getResources().getString(R.string.puck_right_arrow);

        mArrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int direction;
                // With fullScroll, FOCUS_LEFT and FOCUS_RIGHT jump straight to that end instead of
                // scrolling one step.
                if (mArrowDirection == -1) {
                    direction = View.FOCUS_LEFT;
                } else if (mArrowDirection == 1) {
                    direction = View.FOCUS_RIGHT;
                } else {
                    // Reached when the direction is 0 or undefined; only the arrow text view is
                    // hidden here, not the arrow layout.
                    LOGGER.error("mArrowView clicked when the scroll view is unscrollable");
                    mArrowView.setVisibility(View.GONE);
                    return;
                }

                mScrollView.fullScroll(direction);
                // The arrow is disabled to block repeated clicks, and mClickDelayRunnable
                // re-enables it after DELAY_BETWEEN_CLICKS.
                mArrowView.setEnabled(false);
                mArrowView.postDelayed(mClickDelayRunnable, DELAY_BETWEEN_CLICKS);
            }
        });
    }

    public Runnable mClickDelayRunnable = new Runnable() {
        @Override
        public void run() {
            mArrowView.setEnabled(true);
        }
    };

    public ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
                return;
            }

            // mArrowLayout is null when setUpArrowButton returned early or has not run.
            if (mScrollView == null || mArrowLayout == null) {
                return;
            }

            mArrowDirection = UNDEFINED_DIRECTION;
            // The fading edge is as long as the arrow is wide, so content fades under the arrow.
            mScrollView.setFadingEdgeLength(mArrowLayout.getWidth());
            // The restore runs before the refresh so that the arrow is computed after any restore
            // scroll has been started.
            restoreScrollState();
            refreshArrowButton();
        }
    };

}
