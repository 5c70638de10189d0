/*
 * Lays out context cards beneath an optional education card: a vertical header holds the education
 * card, and a horizontal row holds two equally weighted vertical columns for the cards.
 * addContextCards clears old content, chooses between one column and two, distributes the cards
 * and then posts a deferred pass to the main thread that evens out paired card heights and element
 * widths once the views have been measured. onLayout reruns that pass when the bounds change, and
 * onSizeChanged redistributes the cards on the main thread when a new width flips the column
 * decision. The column views are built by the constructors through init, and later calls rely on
 * them being present.
 */
package com.evernote.context;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class NoteContextContainer extends LinearLayout implements INoteContextContainer
{
    public static final Logger LOGGER = Logger.getLogger("NoteContextContainer");

    /**
     * Shared by all instances; posting to it moves work to a later message on the main thread,
     * after the current layout work has had a chance to measure the views.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper());

    public LinearLayout mHeaderView;
    public LinearLayout mCardColumnsContainerView;
    public LinearLayout mFirstCardColumnView;
    public LinearLayout mSecondCardColumnView;

    /**
     * Holds the header first, then the first and second column; it is filled by configureViews.
     */
    public List<LinearLayout> mMainParentLayoutsList = new ArrayList<>();

    public ContextEducationCard mContextEducationCard;
    public ArrayList<ContextCard> mContextCardList;

    /**
     * True when cards alternate between both columns; resetContentViews sets it to false, and it
     * is recomputed on each addContextCards call and on width changes that flip the decision.
     */
    public boolean mUsingTwoColumns;
    /**
     * Last visibility applied to the cards, kept so that a redistribution after a width change
     * applies it again.
     */
    public boolean mShowContextCards;

    // The width of views, measured in dp, where it is appropriate to switch from a single column
    // to two columns.
    public static final int MINIMUM_VIEW_WIDTH_FOR_TWO_COLUMNS = 800;

    public NoteContextContainer(Context context)
    {
        super(context);
        init(context);
    }

    public NoteContextContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public NoteContextContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context)
    {
        configureViews(context);
    }

    /**
     * Builds the header, the column row and the two columns and attaches them; any existing
     * children are removed first so the container holds only these two direct children.
     */
    public final void configureViews(Context context)
    {
        if (getChildCount() > 0)
        {
            LOGGER.warn("configureViews - child count is greater than 0; removing all " +
                    "views and continuing");
            removeAllViews();
        }

        LOGGER.debug("configureViews - called");

        int matchParentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrapContentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The header and the column row share this one params object: full width, with height
        // wrapping the content.
        LayoutParams mainParentLayoutParams = new LayoutParams(matchParentWidth,
                wrapContentHeight);

        // These will be used to evenly distribute the card column views within the container
        LayoutParams childColumnLinearParams = new LayoutParams(0, wrapContentHeight, 1);

        // INITIALIZE VIEW OBJECTS
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(VERTICAL);
        mHeaderView.setLayoutParams(mainParentLayoutParams);
        mHeaderView.setGravity(Gravity.CENTER);

        mCardColumnsContainerView = new LinearLayout(context);
        mCardColumnsContainerView.setOrientation(HORIZONTAL);
        mCardColumnsContainerView.setLayoutParams(mainParentLayoutParams);

        mFirstCardColumnView = new LinearLayout(context);
        mFirstCardColumnView.setOrientation(VERTICAL);
        // Both columns share the zero-width, weight 1 params, so each takes half the row when both
        // are visible, and the first takes the whole row when the second is GONE.
        mFirstCardColumnView.setLayoutParams(childColumnLinearParams);
        mFirstCardColumnView.setGravity(Gravity.CENTER);

        mSecondCardColumnView = new LinearLayout(context);
        mSecondCardColumnView.setOrientation(VERTICAL);
        mSecondCardColumnView.setLayoutParams(childColumnLinearParams);

        // SET VIEW HIERARCHY
        mCardColumnsContainerView.addView(mFirstCardColumnView);
        mCardColumnsContainerView.addView(mSecondCardColumnView);

        addView(mHeaderView);
        addView(mCardColumnsContainerView);

        // ADD OBJECTS TO AN ITERABLE COLLECTION
        mMainParentLayoutsList.add(mHeaderView);
        mMainParentLayoutsList.add(mFirstCardColumnView);
        mMainParentLayoutsList.add(mSecondCardColumnView);
    }

    /**
     * Replaces the current content: it clears what is there, puts the education card in the
     * header, chooses the column mode and places the cards, then wires the owner's click listener
     * and schedules the deferred size pass. Two columns are used only when contextCardWidth is at
     * least 800 and the card count is even. A null list forces one column and leaves the previous
     * mContextCardList reference in place.
     */
    @Override
    public void addContextCards(ContextEducationCard contextEducationCard,
                                ArrayList<ContextCard> contextCardsList,
                                boolean showContextCards,
                                int contextCardWidth)
    {
        // Both branches clear the header and columns; the first also logs that an earlier list of
        // cards existed. With an empty header and no earlier cards, nothing is reset.
        if (mContextCardList != null && mContextCardList.size() > 0)
        {
            LOGGER.warn("addContextCards - called, but mContextCardList already initialized " +
                    "and has cards in it");
            resetContentViews();
        }
        else if (mHeaderView.getChildCount() > 0)
        {
            resetContentViews();
        }

        if (contextEducationCard != null)
        {
            mContextEducationCard = contextEducationCard;
            mHeaderView.addView(mContextEducationCard);
            mHeaderView.setVisibility(VISIBLE);
        }

        if (contextCardsList == null)
        {
            mUsingTwoColumns = false;
        }
        else
        {
            mUsingTwoColumns = shouldUseTwoColumns(contextCardWidth, contextCardsList.size());
        }

        mShowContextCards = showContextCards;

        if (contextCardsList != null)
        {
            mContextCardList = contextCardsList;
            addContextCardsToColumnViews();

            // Only the cards from this call get the listener; a listener set later through
            // setOnContainerItemClickListener does not reach cards already shown.
            if (mOwnerOnItemClickListener != null)
            {
                for (ContextCard contextCard : contextCardsList)
                {
                    contextCard.setOnClickListener(mOwnerOnItemClickListener);
                }
            }
        }

        setVisibility(VISIBLE);
        // The size pass is posted rather than run now, because the new cards have no measured
        // height or width until layout runs.
        adjustElementDimensions("addContextCards");
    }

    // Distributes the context cards across the column views and applies the visibility given by
    // mShowContextCards; it does not check whether the cards are currently visible before doing so.
    public void addContextCardsToColumnViews()
    {
        if (mContextCardList == null)
        {
            LOGGER.error("addContextCardsToColumnViews - mContextCardList is null; aborting!");
            return;
        }

        LOGGER.debug("addContextCardsToColumnViews - mUsingTwoColumns = " + mUsingTwoColumns +
                "; mShowContextCards = " + mShowContextCards);

        // Clearing first lets this run again after a width change without adding a card twice; it
        // also hides both columns, which the next block shows again.
        removeAllViewsFromColumnViews();

        if (mUsingTwoColumns)
        {
            mFirstCardColumnView.setVisibility(VISIBLE);
            mSecondCardColumnView.setVisibility(VISIBLE);
        }
        else
        {
            mFirstCardColumnView.setVisibility(VISIBLE);
            mSecondCardColumnView.setVisibility(GONE);
        }

        // Always add cards to first column first
        boolean addToFirstColumn = true;

        // In two-column mode cards alternate: with cards A, B, C, D the first column gets A and C
        // and the second gets B and D. The even count required by shouldUseTwoColumns keeps the
        // two columns the same length.
        for (ContextCard contextCard : mContextCardList)
        {
            if (!mUsingTwoColumns)
            {
                mFirstCardColumnView.addView(contextCard);
            }
            else
            {
                if (addToFirstColumn)
                {
                    mFirstCardColumnView.addView(contextCard);
                }
                else
                {
                    mSecondCardColumnView.addView(contextCard);
                }

                addToFirstColumn = !addToFirstColumn;
            }

            // Each card is told the mode so it can adapt its own layout to it.
            contextCard.updateLayoutForColumnConfiguration(mUsingTwoColumns);
        }

        setVisibilityOfContextCards(mShowContextCards ? VISIBLE : GONE);
    }

    /**
     * Ensure that the heights of paired cards have the same height.
     */
    public void adjustContextCardPairHeights()
    {
        if (mUsingTwoColumns)
        {
            // Rows are paired by index, child i of the first column beside child i of the second;
            // a missing partner, where getChildAt returns null, skips that row.
            for (int i = 0; i < mFirstCardColumnView.getChildCount(); i++)
            {
                ContextCard leftCard = (ContextCard) mFirstCardColumnView.getChildAt(i);
                ContextCard rightCard = (ContextCard) mSecondCardColumnView.getChildAt(i);

                if (leftCard == null || rightCard == null)
                {
                    LOGGER.warn("adjustContextCardPairHeights - one of the context cards is null; " +
                            "continuing to next pair");
                    continue;
                }

                // For heights of 300 and 420, both cards get a fixed height of 420 and full column
                // width. A maximum of 0 means the cards have not been measured yet, so nothing
                // changes.
                int maxHeightOfTwoCards = Math.max(leftCard.getHeight(), rightCard.getHeight());

                if(maxHeightOfTwoCards > 0)
                {
                    LayoutParams heightUpdatedLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        maxHeightOfTwoCards);

                    // Both cards share this params object, and the fixed height stays on each card
                    // until other params replace it.
                    leftCard.setLayoutParams(heightUpdatedLayoutParams);
                    rightCard.setLayoutParams(heightUpdatedLayoutParams);
                }
                else
                {
                    LOGGER.warn("adjustContextCardPairHeights - maxHeightOfTwoCards is 0; not updating " +
                            "height of cards");
                }
            }
        }
    }

    /**
     * Posts the heights pass and then the widths pass to the main thread; callSource only labels
     * the log. In single-column mode the widths pass replaces each card's params with wrap-content
     * height.
     */
    public final void adjustElementDimensions(final String callSource)
    {
        LOGGER.debug("adjustElementDimensions - called from " + callSource);

        sHandler.post(new Runnable() {
            @Override
            public void run()
            {
                adjustContextCardPairHeights();
                adjustWidthOfElements();
            }
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Only layouts that change this container's bounds reschedule the pass; otherwise every
        // layout, including those requested when the pass sets card params, would post another
        // pass.
        if (changed)
        {
            adjustElementDimensions("onLayout");
        }
    }

    /**
     * Checks the column decision again using the new width, converted by Utils.convertToDp to
     * match the 800 threshold, and the card count. Cards are redistributed only when the result
     * differs, and that work runs on a later main-thread message. A container that is not VISIBLE,
     * or that has no card list, is skipped.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (getVisibility() == VISIBLE && mContextCardList != null)
        {
            final boolean shouldNowUseTwoColumns = shouldUseTwoColumns
                    (Utils.convertToDp(w), getContextCardCount());

            if (shouldNowUseTwoColumns != mUsingTwoColumns)
            {
                sHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        LOGGER.debug("onSizeChanged - shouldNowUseTwoColumns, " +
                                shouldNowUseTwoColumns + ", does not match " +
                                "mUsingTwoColumns; updating column layout");

                        mUsingTwoColumns = shouldNowUseTwoColumns;
                        addContextCardsToColumnViews();
                        adjustContextCardPairHeights();
                    }
                });
            }
        }
    }

    /**
     * Applies the visibility to every card now in either column and records whether it is VISIBLE;
     * any other value, such as INVISIBLE, records false.
     */
    public void setVisibilityOfContextCards(int visibility)
    {
        for (View childView : getContextCardChildren())
        {
            childView.setVisibility(visibility);
        }

        mShowContextCards = visibility == VISIBLE;
    }

    /**
     * Empties and hides the header and both columns and returns to single-column mode;
     * mContextCardList and mContextEducationCard keep their old references.
     */
    public final void resetContentViews()
    {
        LOGGER.debug("resetContentViews - called");

        if (mHeaderView != null)
        {
            mHeaderView.removeAllViews();
            mHeaderView.setVisibility(GONE);
        }

        removeAllViewsFromColumnViews();
        mUsingTwoColumns = false;
    }

    /**
     * The columns are hidden as well as emptied, so callers that add cards must make the columns
     * visible again, as addContextCardsToColumnViews does.
     */
    public final void removeAllViewsFromColumnViews()
    {
        if (mFirstCardColumnView != null)
        {
            mFirstCardColumnView.removeAllViews();
            mFirstCardColumnView.setVisibility(GONE);
        }

        if (mSecondCardColumnView != null)
        {
            mSecondCardColumnView.removeAllViews();
            mSecondCardColumnView.setVisibility(GONE);
        }
    }

    /**
     * Ensure that all elements in the view are the same width. In single column mode the width is
     * that of the widest card, limited by the width of this container.
     */
    public void adjustWidthOfElements()
    {
        if (mHeaderView == null || mFirstCardColumnView == null)
        {
            return;
        }

        // With two columns, header children stretch to full width, and the cards are left at the
        // width their weighted column gives them.
        if (mUsingTwoColumns)
        {
            int matchParentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int wrapContentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            LayoutParams layoutParams = new LayoutParams(matchParentWidth,
                    wrapContentHeight);

            for (int i = 0; i < mHeaderView.getChildCount(); i++)
            {
                mHeaderView.getChildAt(i).setLayoutParams(layoutParams);
            }
        }
        else
        {
            // With one column, header children and cards all get the widest card's width, so they
            // line up in the centred column. For example, cards 600 and 720 px wide in a 1000 px
            // container give every element 720 px, provided the minimum width dimension is below
            // 720.
            int widestCardWidth = getWidestContextCardWidth();

            // Zero comes from an empty first column or from a container that has not been measured
            // yet (a getWidth() of 0); nothing changes until a later pass.
            if (widestCardWidth == 0)
            {
                LOGGER.debug("adjustWidthOfElements - widestCardWidth is zero; aborting " +
                        "setting width during this pass");
                return;
            }

            int explicitWidth = widestCardWidth;
            int wrapContentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Every header child and card shares this one params object, and their height goes
            // back to wrap content.
            LayoutParams layoutParams = new LayoutParams(explicitWidth,
                        wrapContentHeight);

            for (int i = 0; i < mHeaderView.getChildCount(); i++)
            {
                mHeaderView.getChildAt(i).setLayoutParams(layoutParams);
            }

            for (int i = 0; i < mFirstCardColumnView.getChildCount(); i++)
            {
                mFirstCardColumnView.getChildAt(i).setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * Return the width of the widest card, limited by the actual width of the containing view.
     *
     * @return The width of the widest card at its natural width or the width of this container,
     * whichever is less.
     */
    private int getWidestContextCardWidth()
    {
        if (mFirstCardColumnView == null || mFirstCardColumnView.getChildCount() == 0)
        {
            LOGGER.error("getWidestContextCardWidth - mFirstCardColumnView is null or has no " +
                    "children; returning 0");
            return 0;
        }

        // Starts from the context_items_min_width dimension in pixels, so the result is never
        // below that value unless the container is narrower.
        int viewWidth = (int)getResources().getDimension(R.dimen.context_items_min_width);

        for (int i = 0; i < mFirstCardColumnView.getChildCount(); i++)
        {
            View child = mFirstCardColumnView.getChildAt(i);

            viewWidth = Math.max(viewWidth, child.getWidth());
        }

        viewWidth = Math.min(getWidth(), viewWidth);
        LOGGER.debug("getWidestContextCardWidth - widest card width = "
                + viewWidth);

        return viewWidth;
    }

    /**
     * Lists the cards in first-column order and then second-column order, not in the order of the
     * original list.
     */
    public List<View> getContextCardChildren()
    {
        List<View> contextCardChildViews = new ArrayList<>();

        for (int i = 0; i < mFirstCardColumnView.getChildCount(); i++)
        {
            contextCardChildViews.add(mFirstCardColumnView.getChildAt(i));
        }


        for (int i = 0; i < mSecondCardColumnView.getChildCount(); i++)
        {
            contextCardChildViews.add(mSecondCardColumnView.getChildAt(i));
        }

        return contextCardChildViews;
    }

    /**
     * Counts the list last passed to addContextCards, not the views now in the columns.
     */
    public int getContextCardCount()
    {
        return mContextCardList == null ? 0 : mContextCardList.size();
    }

    public void hideContextEducationView()
    {
        if (mContextEducationCard != null)
        {
            mContextEducationCard.setVisibility(View.GONE);
        }
    }

    /**
     * Two columns need a width of at least 800 and an even card count: 800 with 4 cards gives
     * true, 1200 with 3 cards gives false, and 800 with 0 cards gives true.
     */
    public static boolean shouldUseTwoColumns(int containerWidth, int numCards)
    {
        LOGGER.debug("shouldUseTwoColumns - viewWidth = " + containerWidth + "; cardCount = " +  numCards);
        boolean useTwoColumns = (containerWidth >= MINIMUM_VIEW_WIDTH_FOR_TWO_COLUMNS) &&
                (numCards % 2 == 0);
        return useTwoColumns;
    }

    /**
     * Set by the owner; it is applied to cards only inside addContextCards.
     */
    public View.OnClickListener mOwnerOnItemClickListener;

    @Override
    public void setOnContainerItemClickListener(View.OnClickListener listener)
    {
        mOwnerOnItemClickListener = listener;
    }
}
