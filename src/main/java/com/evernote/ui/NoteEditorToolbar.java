/*
 * Hosts a horizontally scrolling row of formatting buttons with an arrow at one edge that jumps
 * the row to its far end. refreshArrow decides from the layout widths and the scroll position
 * whether the arrow shows and which way it points. It runs on every scroll change and on every
 * global layout. A child view can be queued with setRestoreScrollToChild; a later global layout
 * then scrolls to it. That programmatic scroll is flagged so that it is not counted as a user
 * scroll.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.ObservableHorizontalScrollView;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class NoteEditorToolbar extends RelativeLayout {

    public static final Logger LOGGER = Logger.getLogger("NoteEditorToolbar");

    public LinearLayout mFormattingLayout;

    public EvernoteTextView mArrowView;

    public String mLeftArrowIcon;

    public String mRightArrowIcon;

    public View mArrowLayout;

    public View mFillerView;

    public float mFillerWidth;

    public ObservableHorizontalScrollView mScrollView;

    /**
     * Set after each scroll that is not a restore, and true only if the arrow then has a
     * direction. Arrow-driven full scrolls count as well. resetScrollChangedByUser clears it.
     */
    public boolean mScrollChangedByUser;

    /**
     * A pending child to scroll to. It is kept until scrollToChild succeeds, so a failed attempt
     * is tried again on the next global layout.
     */
    public View mRestoreScrollToChild;

    /**
     * Causes the next onScrollChanged to be skipped for user tracking. The flag is cleared by that
     * callback.
     */
    public boolean mRestoringScrollState;

    public Runnable mClickDelayRunnable = new Runnable() {
        @Override
        public void run() {
            mArrowView.setEnabled(true);
        }
    };

    public final int DELAY_BETWEEN_CLICKS = 300;

    public final int UNDEFINED_DIRECTION = -2;

    /**
     * Holds -1 for a left arrow, 1 for a right arrow, 0 when no arrow is shown, or
     * UNDEFINED_DIRECTION to force refreshArrow to choose again.
     */
    public int mArrowDirection = UNDEFINED_DIRECTION;

    public NoteEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views inflated from XML take this path with showAllFeatures false, so the extra
        // formatting buttons stay hidden.
        initView(context, false);
    }

    public NoteEditorToolbar(Context context, boolean showAllFeatures) {
        super(context);
        initView(context, showAllFeatures);
    }

    public final void initView(final Context context, boolean showAllFeatures) {
        inflate(context, R.layout.note_editor_layout, this);
        mFillerWidth = context.getResources().getDimension(R.dimen.note_editor_filler_for_arrow);
        mScrollView = (ObservableHorizontalScrollView) findViewById(R.id.editor_layout);
        mFillerView = findViewById(R.id.filler_for_arrow);
        mArrowView = (EvernoteTextView) findViewById(R.id.arrow);
        mFormattingLayout = (LinearLayout) findViewById(R.id.formatting_layout);
        mArrowLayout = findViewById(R.id.arrow_layout);
        mLeftArrowIcon = context.getString(R.string.puck_left_arrow);
        mRightArrowIcon = context.getString(R.string.puck_right_arrow);

        mScrollView.addOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The arrow is refreshed first, so the user flag below reads the updated
                // direction.
                refreshArrow();

                if (mRestoringScrollState) {
                    mRestoringScrollState = false;
                } else {
                    mScrollChangedByUser = (mArrowDirection != 0);
                }
            }
        });

        // show the extra formatting buttons only when all features are requested
        int newBtnVisibility = (showAllFeatures) ? View.VISIBLE : View.GONE;
        findViewById(R.id.strikethrough).setVisibility(newBtnVisibility);
        findViewById(R.id.subscript).setVisibility(newBtnVisibility);
        findViewById(R.id.superscript).setVisibility(newBtnVisibility);
        findViewById(R.id.horizontal_rule).setVisibility(newBtnVisibility);
        findViewById(R.id.strikethrough_padding).setVisibility(newBtnVisibility);
        findViewById(R.id.subscript_padding).setVisibility(newBtnVisibility);
        findViewById(R.id.superscript_padding).setVisibility(newBtnVisibility);
        findViewById(R.id.horizontal_rule_padding).setVisibility(newBtnVisibility);

        mArrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int scrollDirection;
                // Only -1 and 1 map to a scroll. With 0 or UNDEFINED_DIRECTION there is nowhere to
                // go, so the arrow is hidden.
                switch (mArrowDirection) {
                    case -1:
                        scrollDirection = View.FOCUS_LEFT;
                        break;
                    case 1:
                        scrollDirection = View.FOCUS_RIGHT;
                        break;
                    default:
                        LOGGER.error("mArrowView clicked when the scroll view is unscrollable");
                        mArrowView.setVisibility(View.GONE);
                        return;
                }

                mScrollView.fullScroll(scrollDirection);

                // disable the click listener until the animated scroll completes (plus some time)
                mArrowView.setEnabled(false);
                // mClickDelayRunnable enables the arrow again after 300 ms.
                mArrowView.postDelayed(mClickDelayRunnable, DELAY_BETWEEN_CLICKS);
            }
        });
    }

    public boolean isChildVisible(View child) {
        return ViewUtil.isChildVisible(mScrollView, child);
    }

    public boolean isRightFullyScrolled() {
        // Returns true both at the right edge and when the row is too narrow to scroll.
        return !mScrollView.canScrollHorizontally(1);
    }

    public boolean isScrollChangedByUser() {
        return mScrollChangedByUser;
    }

    public ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Resets the direction so that refreshArrow chooses from scratch after the layout
            // changes, instead of keeping an old direction. The fading edge is matched to the
            // arrow's width.
            mArrowDirection = UNDEFINED_DIRECTION;
            mScrollView.setFadingEdgeLength(mArrowLayout.getWidth());
            restoreScrollState();
            refreshArrow();
        }
    };

    @Override
    public void onAttachedToWindow() {
        ViewUtil.addOnGlobalLayoutListener(mScrollView, mGlobalLayoutListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewUtil.removeOnGlobalLayoutListener(mScrollView.getViewTreeObserver(), mGlobalLayoutListener);
    }

    public void refreshArrow() {
        String expectedText = null;
        int expectedVisibility = View.GONE;

        // No arrow is needed when the buttons, minus the filler reserved for the arrow, fit in the
        // scroll view. Example: a 500 px button row with a 40 px filler in a 480 px view gives 460
        // <= 480, so the direction is 0 and the arrow is hidden.
        if (mFormattingLayout.getWidth() - mFillerWidth <= mScrollView.getWidth()) {
            mArrowDirection = 0;
        } else if ((mArrowDirection == -1 || mArrowDirection == 1) &&
                mScrollView.canScrollHorizontally(mArrowDirection)) {
            return; // no changes to arrow

        } else if (mArrowDirection != 1 && mScrollView.canScrollHorizontally(1)) {
            mArrowDirection = 1;
            expectedText = mRightArrowIcon;
            expectedVisibility = View.VISIBLE;

        } else if (mArrowDirection != -1 && mScrollView.canScrollHorizontally(-1)) {
            mArrowDirection = -1;
            expectedText = mLeftArrowIcon;
            expectedVisibility = View.VISIBLE;

        } else {
            mArrowDirection = 0;
        }

        // The filler changes together with the arrow, so space is reserved only while the arrow is
        // visible.
        if (mArrowLayout.getVisibility() != expectedVisibility) {
            mArrowLayout.setVisibility(expectedVisibility);
            mFillerView.setVisibility(expectedVisibility);
        }

        if (expectedText != null && !mArrowView.getText().equals(expectedText)) {
            mArrowView.setText(expectedText);
        }
    }

    public void resetScrollChangedByUser() {
        mScrollChangedByUser = false;
    }

    public void restoreScrollState() {
        if (scrollToChild(mRestoreScrollToChild)) {
            mRestoreScrollToChild = null;
        }
    }

    public boolean scrollToChild(View child) {
        // A right edge of 0 means the formatting row has not been laid out, so the scroll is
        // deferred and the child stays pending.
        if (child == null || mFormattingLayout.getRight() == 0) // mFormattingLayout not laid out yet
            return false;

        for (int i = 0; i < mFormattingLayout.getChildCount(); i++) {
            // Only direct children of the formatting row are accepted; any other view returns
            // false.
            if (mFormattingLayout.getChildAt(i) == child) {
                // The flag is set before the scroll starts so that its onScrollChanged is not
                // counted as a user scroll.
                mRestoringScrollState = true;
                mScrollView.smoothScrollTo(child.getLeft(), child.getTop());
                return true;
            }
        }

        return false;
    }

    public void setRestoreScrollToChild(View view) {
        mRestoreScrollToChild = view;
    }
}
