package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class for the collapsible menu,
 * will use a spring to handle the transition between the opened and closed
 * states of the collapsible menu.  Additionally this class will handle the
 * logic to determine when any views within the collapsible menu are selected.
 * The passed in view ids must contain the view id for every
 * item you wish to include in the collapsible menu.
 */
public class CanvasConfigCollapsibleContainer extends RelativeLayout implements SpringListener, View.OnTouchListener {
    /**
     * Fraction of travel after which the last spring counts as at rest.
     */
    public static final float LOGICAL_REST_PERCENTAGE = 0.99f;
    public static final int FRICTION = 25;
    public static final double TENSION = 400;
    public static final int DELAY_MILLIS_TO_SHOW = 500;
    public static final int FADE_IN_DURATION = 200;
    public static final int SMALLEST_DIP_OF_TABLET = 600;

    /**
     * The initial x and y position of the currently selected child view.
     */
    public float mInitialX;
    public float mInitialY;

    public List<Integer> mViewIds;
    public int mViewId = -1;
    public List<Spring> mSprings;
    public SpringSystem mSpringSystem;
    public SpringConfig mSpringConfig;
    public boolean mOpened;
    public List<View> mOrderedChildrenViews;
    /**
     * set if the child views should grow vertically or horizontally
     */
    public boolean mIsExpandVertically;
    /**
     * set if the child views should grow to the left or right
     */
    public boolean mIsGrowRight;
    /**
     * set if this container is a sub menu
     */
    public boolean mIsSubMenu;
    /**
     * If true this will select the view as soon as you move on top of it.
     */
    public boolean mSelectOnMove;
    public View mCurSelectedView;
    public boolean mFirstAlwaysVisible;
    /**
     * If set to true will not reorder views after a selection
     */
    public boolean mDontReorderViews;
    public CanvasConfigOpenCloseListener mOpenCloseListener;
    public boolean mForceNotAtRest = false;
    //set when the selection changes while the springs are moving, the views are reordered at the next rest
    public boolean nextTimeAtRestReOrder = false;
    public boolean workingOnSelectionFromUp = false;//only true when working on a selection from a local up occurred too avoid double work
    public View mViewOnLastDown = null;
    //sub menu that is opened once the springs of this menu come to rest
    public CanvasConfigCollapsibleContainer mContainer = null;

    public CanvasConfigCollapsibleContainer(Context context) {
        super(context);
    }

    public CanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeViewById(final int viewId) {
        if (mViewIds == null) {
            return;
        }
        for (int i = 0; i < mViewIds.size(); i++) {
            if (viewId == mViewIds.get(i)) {
                // This edits the list given to setViewIds, which is stored without copying, so
                // that list must allow removal. Only the first matching entry is removed.
                mViewIds.remove(i);
                break;
            }
        }

        // Requires mOrderedChildrenViews to be set whenever mViewIds is.
        for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
            if (viewId == mOrderedChildrenViews.get(i).getId()) {
                removeView(mOrderedChildrenViews.get(i));
                mOrderedChildrenViews.remove(i);
                break;
            }
        }
    }

    public CanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this method after construction to kick off the init process.
     */
    public void init() {
        // On the one manufacturer and model matched here a software layer is used instead of a
        // hardware layer.
        if (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.equals("KFTT")) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
        }

        // Both the layout id and the child ids must be set first. Otherwise only the layer type is
        // applied and no flags are reset.
        if (mViewIds == null || mViewId == -1) {
            return;
        }

        mOpened = false;
        mIsGrowRight = false;
        mSelectOnMove = false;
        mDontReorderViews = false;
        mFirstAlwaysVisible = false;

        initCanvasConfigViews();
    }

    /**
     * OVERRIDE ME!
     * Used for only when you want some sort of indictor that this is the first time the view was used
     * in the session.
     */
    public void setSelectedIndicator() {
        Logger.v("no parent implementation exists");
    }

    public final void initCanvasConfigViews() {
        // Inflates into this container. Every id in mViewIds must exist in the inflated layout,
        // and the list keeps the order of mViewIds.
        View rootView = LayoutInflater.from(getContext()).inflate(mViewId, this);
        mOrderedChildrenViews = new ArrayList<>();

        View childView;
        for (int i = 0; i < mViewIds.size(); i++) {
            childView = rootView.findViewById(mViewIds.get(i));
            mOrderedChildrenViews.add(childView);
        }

        // Defaults the selection to the first id. With no springs yet, setCurSelectedView only
        // marks the reorder as pending.
        if (getCurSelectedView() == null) {
            setCurSelectedView(mOrderedChildrenViews.get(0));
        }
    }

    public final void initSprings() {
        mSpringSystem = SpringSystem.create();
        mSpringConfig = new SpringConfig(TENSION, FRICTION);

        mSprings = new ArrayList<>();

        Spring spring;
        for (int i = 0; i < mViewIds.size(); i++) {
            spring = mSpringSystem.createSpring();
            // With current and end both at the initial coordinate, a new spring does not move
            // until an end value is set.
            spring.setRestDisplacementThreshold(0.01);
            if (mIsExpandVertically) {
                spring.setCurrentValue(mInitialY);
                spring.setEndValue(mInitialY);
            } else {
                spring.setCurrentValue(mInitialX);
                spring.setEndValue(mInitialX);
            }
            spring.addListener(this);
            spring.setSpringConfig(mSpringConfig);
            mSprings.add(spring);
        }
    }

    /**
     * Sets the layout id to inflate
     *
     * @param viewId the layout id to inflate
     */
    public void setViewId(int viewId) {
        this.mViewId = viewId;
    }

    /**
     * Sets the ids of the child views
     *
     * @param viewIds the ids of the child views
     */
    public void setViewIds(List<Integer> viewIds) {
        this.mViewIds = viewIds;
    }



    /**
     * We set the current selected view as alpha of 1 and then the rest
     * alpha of 0, being the currently selected view
     */
    public void initToInitialPositionFirstTime() {
        for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
            setViewToNotSeen(mOrderedChildrenViews.get(i));
        }

        //we show the first view
        getCurSelectedView().setAlpha(1);
        getCurSelectedView().setVisibility(VISIBLE);
    }

    private void setViewToNotSeen(View view) {
        view.setVisibility(INVISIBLE);
        view.setAlpha(0);
    }

    /**
     * Will put all spring values back to their original position.
     */
    public void initToInitialPosition() {

        if (mIsExpandVertically) {
            initToInitialY();
        } else {
            initToInitialX();
        }

        /**
         * The first position is always visible no matter what
         */
        if (mFirstAlwaysVisible) {
            // While springs are moving, this selection only marks the reorder as pending.
            setCurSelectedView(mOrderedChildrenViews.get(0));
            getCurSelectedView().setAlpha(1);
            getCurSelectedView().setVisibility(VISIBLE);
        }

    }

    public void initToInitialX() {
        for (int i = 0; i < mViewIds.size(); i++) {
            Spring spring = mSprings.get(i);
            spring.setEndValue(mInitialX);

            View view = mOrderedChildrenViews.get(i);

            // Views already at the collapsed spot are hidden at once, except the selected one.
            // With mFirstAlwaysVisible even the selected one is hidden here, and
            // initToInitialPosition shows the first view again.
            if ((mInitialX == view.getX()) && (!getCurSelectedView().equals(view) || mFirstAlwaysVisible)) {
                setViewToNotSeen(view);
            }

            spring.setOvershootClampingEnabled(true);
        }
    }

    /**
     * Will put all spring values back to their original Y position.
     */
    public void initToInitialY() {
        for (int i = 0; i < mViewIds.size(); i++) {
            Spring spring = mSprings.get(i);
            spring.setEndValue(mInitialY);

            View view = mOrderedChildrenViews.get(i);

            if ((mInitialY == view.getY()) && (!getCurSelectedView().equals(view) || mFirstAlwaysVisible)) {
                setViewToNotSeen(view);
            }

            spring.setOvershootClampingEnabled(true);
        }
    }

    public void initViews() {
        //We delay to give our views a chance to layout properly
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after the delay so the views are laid out and getX/getY below return real
                // positions.
                initCanvasConfigViews();

                if (getCurSelectedView() == null) {
                    setCurSelectedView(mOrderedChildrenViews.get(0));
                }

                /**
                 * Set the initial x and y values, with the assumption that the currently
                 * selected view is in the expected position.
                 */
                mInitialX = getCurSelectedView().getX();
                // Must be read before initSprings, which starts every spring at these coordinates.
                mInitialY = getCurSelectedView().getY();

                /**
                 * Handle our initialization of the spring values
                 */
                initSprings();

                initToInitialPositionFirstTime();

                // Touches are handled only after the springs exist, since the handlers read
                // mSprings.
                setOnTouchListener(CanvasConfigCollapsibleContainer.this);

                finishedInitialLoad();

                orderChildViews();

                setFirstPositionVisible();

                // The fade-in runs only when the container is visible.
                if (getVisibility() == VISIBLE) {
                    setAlpha(0);
                    animate().alpha(1).setDuration(FADE_IN_DURATION).start();
                }
            }
        }, DELAY_MILLIS_TO_SHOW);
    }

    public void finishedInitialLoad() {
        Logger.v("no parent implementation exists");
    }

    public final void setFirstPositionVisible() {
        /**
         * if no parent submenu and first view not always visible and cur selected is container
         * then set the first position to have selected border
         */
        if (!isSubMenu() && !mFirstAlwaysVisible &&
                getCurSelectedView() instanceof CanvasConfigCollapsibleContainer) {
            CanvasConfigCollapsibleContainer cur = (CanvasConfigCollapsibleContainer) getCurSelectedView();
            if (cur.getCurSelectedView() != null) {
                cur.getCurSelectedView().setSelected(true);
            }
        }
    }

    public boolean isTouchOnView(MotionEvent event, View view) {
        int location[] = new int[2];
        if (view == null) {
            return false;
        }
        view.getLocationOnScreen(location);

        // Edges are inclusive and measured size is used, so the test is a rectangle from the
        // view's screen position. A null view never matches.
        return (event.getRawX() >= location[0] &&
                event.getRawX() <= location[0] + view.getMeasuredWidth() &&
                event.getRawY() >= location[1] &&
                event.getRawY() <= location[1] + view.getMeasuredHeight());
    }

    /**
     * Will close all submenus visually, but only close the first level
     * in the structure
     */
    public void closeAllSubmenus() {
        // Only direct child submenus are closed; their own submenus keep their state.
        for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
            CanvasConfigCollapsibleContainer container = null;
            View view = mOrderedChildrenViews.get(i);
            if (view instanceof CanvasConfigCollapsibleContainer) {
                container = (CanvasConfigCollapsibleContainer) view;
            }

            if (container != null && container.isOpened()) {
                container.toggleOpened();
                container.setCurrentViewAllButSelectedInVisible();
            }
        }
    }

    /**
     * Called on touch down, will animate to the expanded view position
     *
     * @param event the event that happened
     * @return true if the event was on a view, false if not on a view or if event was on a
     * non selected value
     */
    public boolean expandForDown(MotionEvent event) {
        boolean didEventHappenOnAView = false;

        View rawView = getViewForEvent(event);
        // The touched submenu is used only if this menu is open or the first item is always
        // visible. Otherwise the selected view is used, if it is a submenu.
        CanvasConfigCollapsibleContainer container =
                (rawView instanceof CanvasConfigCollapsibleContainer && isOpened()) ?
                        (CanvasConfigCollapsibleContainer) rawView : null;

        if (rawView instanceof CanvasConfigCollapsibleContainer && mFirstAlwaysVisible) {
            container = (CanvasConfigCollapsibleContainer) rawView;
        }

        if (container == null && getCurSelectedView() instanceof CanvasConfigCollapsibleContainer) {
            container = (CanvasConfigCollapsibleContainer) getCurSelectedView();
        }

        // An already open submenu takes the down itself, and this menu is not toggled.
        if (container != null) {
            //we check if we need to set the sub container to opened if we are clicking on that view
            if (container.isOpened()) {
                return true;
            }

            didEventHappenOnAView = true;
        }

        //if the touch event occurs on the cur view then we just open the collapsibleMenu
        if (isTouchOnView(event, getCurSelectedView())) {
            // A down on the selected view reorders, then toggles this menu and the found submenu
            // together.
            didEventHappenOnAView = true;
            orderChildViews();

            toggleOpened();

            if (container != null) {
                container.toggleOpened();
            }
        }

        return didEventHappenOnAView;
    }

    public void enable() {
        setOnTouchListener(this);
    }

    public void disable() {
        setOnTouchListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the springs are moving every event is taken from the children, so no child
        // receives a tap mid-animation.
        if (!isLongestSpringAtLogicalRest()) {
            return true;
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                return shouldInterceptForDown(ev);
        }
        // Moves and other actions are always intercepted. Only down and up may pass to a child,
        // and only when they are not on a menu item.
        return true;
    }

    public final boolean shouldInterceptForDown(MotionEvent event) {
        if (mIsSubMenu) { // we handle all since only going to use this one fun and we wish to capture this event no matter what
            return false;
        }

        boolean isEventOnView = wasEventOnView(event);
        return isEventOnView;
    }

    public View getViewForEvent(MotionEvent event) {
        if (!isLongestSpringAtLogicalRest()) {
            return null;
        }

        View view;
        // The first match wins, and visibility is not checked. When closed, all views stack at one
        // spot and the selected view, first in the list, is the one hit.
        for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
            view = mOrderedChildrenViews.get(i);
            if (isTouchOnView(event, view)) {
                //ended on a view
                return view;
            }
        }
        return null;
    }

    public View getViewForEventRecursive(MotionEvent event) {
        if (!isLongestSpringAtLogicalRest()) {
            return null;
        }

        View view;
        for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
            view = mOrderedChildrenViews.get(i);
            if (isTouchOnView(event, view)) {
                //ended on a view
                if (view instanceof CanvasConfigCollapsibleContainer) {
                    return ((CanvasConfigCollapsibleContainer) view).getViewForEventRecursive(event);
                }

                return view;
            }
        }
        return null;
    }

    public boolean wasEventOnView(MotionEvent event) {
        View view;
        if (!isLongestSpringAtLogicalRest()) {
            return false;
        }

        for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
            view = mOrderedChildrenViews.get(i);
            if (isTouchOnView(event, view)) {
                //ended on a view
                if (view instanceof CanvasConfigCollapsibleContainer) {
                    return ((CanvasConfigCollapsibleContainer) view).wasEventOnView(event);
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isLongestSpringAtLogicalRest()) {
            return true;
        }

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Records the deepest view under the down, descending into submenus, to compare
                // with the view under the up.
                mViewOnLastDown = getViewForEventRecursive(event);
                boolean wasOnView = wasEventOnView(event);

                if (wasOnView) {
                    expandForDown(event);
                }

                return wasOnView;

            case MotionEvent.ACTION_UP:
                View viewOnUp = getViewForEventRecursive(event);
                // An up counts as a selection only if it lands on the same deepest view as the
                // down. Otherwise it is consumed without action.
                if (mViewOnLastDown != null && viewOnUp == mViewOnLastDown) {
                    return takeActionForEventOnView(event);
                }
                return true;
        }

        return false;
    }

    public boolean determineMoveOnTopOfCollapsible(MotionEvent event) {
        View rawView = getViewForEvent(event);
        boolean didHappenOnCollapsible = false;

        if (rawView instanceof CanvasConfigCollapsibleContainer &&
                !rawView.equals(mViewOnLastDown)) {
            CanvasConfigCollapsibleContainer container = (CanvasConfigCollapsibleContainer) rawView;
            if (!container.mOpened && container.wasEventOnView(event)) {
                // Does not open the submenu the gesture started in. Note that isViewIdInContainer
                // also makes that view current and visible inside the submenu.
                if (mViewOnLastDown != null && container.isViewIdInContainer(mViewOnLastDown.getId())) {
                    return false;
                }

                // Clearing this means the up ending the drag cannot match the down and select
                // anything.
                mViewOnLastDown = null;

                didHappenOnCollapsible = true;
                closeAllSubmenus();

                container.toggleOpened();
            }
        }
        return didHappenOnCollapsible;
    }

    public void determineSelectionChange(MotionEvent event) {
        if (!isLongestSpringAtLogicalRest()) {
            return;
        }

        CanvasConfigCollapsibleContainer container = null;
        View view;
        for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
            view = mOrderedChildrenViews.get(i);
            container = null;
            if (view instanceof CanvasConfigCollapsibleContainer) {
                container = (CanvasConfigCollapsibleContainer) view;
            }
            // wasEventOnView descends into submenus, so a hit on a submenu counts only when it
            // lands on one of its items.
            if (isTouchOnView(event, view) && wasEventOnView(event)) {
                //ended on a view
                if (mSelectOnMove) {
                    // Selection on move applies only with mSelectOnMove; submenus are searched
                    // either way.
                    setCurSelectedView(view);
                    setToolTypeToSelectedViewId(view.getId(), true);

                }
                if (container != null) {
                    container.determineSelectionChange(event);
                }
            }
        }

    }

    // returns if the action was taken on a child view This would adjust a mode to a selection from the radial menu
    public boolean takeActionForEventOnView(MotionEvent event) {
        if (!isSubMenu()) {
            // The flag is set on this menu and its direct child containers for the length of this
            // call. While it is set, setViewToSelectedById does not mark CanvasConfigView children
            // as selected.
            workingOnSelectionFromUp = true;
            distributeWorkingOnSelectionFromUp(true);
        }
        boolean foundAction = false;
        if (isLongestSpringAtLogicalRest()) {
            CanvasConfigCollapsibleContainer container = null;
            View view;
            for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
                view = mOrderedChildrenViews.get(i);
                // Clears the selected state on all children and one level of grandchildren before
                // the hit view sets it again.
                view.setSelected(false);
                container = null;
                if (view instanceof CanvasConfigCollapsibleContainer) {
                    container = (CanvasConfigCollapsibleContainer) view;

                    for (int viewI = 0; viewI < container.mOrderedChildrenViews.size(); viewI++) {
                        container.mOrderedChildrenViews.get(viewI).setSelected(false);
                    }
                }
                if (isTouchOnView(event, view) && wasEventOnView(event)) {
                    //ended on a view
                    foundAction = true;
                    // Keeps setCurSelectedView from reordering until the springs started by
                    // toggleOpened settle; onSpringUpdate clears it.
                    mForceNotAtRest = true;
                    setCurSelectedView(view);
                    setToolTypeToSelectedViewId(view.getId(), true);
                    //a canvas config view always shows the selected border
                    if (view instanceof CanvasConfigView) {
                        view.setSelected(true);
                    }

                    if (!mFirstAlwaysVisible) {
                        view.setVisibility(VISIBLE);
                        view.setAlpha(1);
                    }

                    // A closed submenu is not opened now but queued. onSpringUpdate opens it once
                    // this menu comes to rest.
                    if (container != null && !container.isOpened()) {
                        mContainer = container;
                    }

                    // Choosing a leaf always toggles this menu; choosing a submenu toggles it only
                    // if this menu is open.
                    if (container == null || isOpened()) {
                        toggleOpened();
                    }

                    // Only an already open submenu handles the same event, and its result replaces
                    // foundAction.
                    if (container != null && mContainer == null) {
                        foundAction = container.takeActionForEventOnView(event);
                    }
                }
            }
        }
        if (!isSubMenu()) {
            workingOnSelectionFromUp = false;
            distributeWorkingOnSelectionFromUp(false);
        }

        //HACK FOR WHEN WE ARE EXITING THE MENUS
        if (foundAction) {
            // Any selection closes the direct child submenus that are open. A queued submenu is
            // still closed here, so it is not affected and opens later.
            closeAllSubmenus();
        }


        return foundAction;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        double value = spring.getCurrentValue();
        // Rounds the position to two decimals. For example, 123.456 becomes 12345.6, then 12346,
        // then 123.46.
        value = Math.round(value * 100);
        value = value / 100;

        // Fraction of the distance still to go, from 1 at the start to 0 at the end. It is NaN
        // when the spring's start and end are equal.
        float percentSpringRemaining = (float) (Math.abs(spring.getEndValue() - spring.getCurrentValue()) / Math.abs(spring.getEndValue() - spring.getStartValue()));
        int i = 0;
        while (i < mViewIds.size()) {
            Spring curSpring = mSprings.get(i);
            if (curSpring.equals(spring)) {
                // Spring i drives the view at index i of mOrderedChildrenViews, so that list must
                // not be reordered while springs are moving. This is why setCurSelectedView defers
                // orderChildViews until rest.
                View view = mOrderedChildrenViews.get(i);
                setViewCoordinateForExpandDirection(view, (float) value);

                // While closing, non-selected views fade with the remaining distance and are
                // hidden once under 10% remains. The selected view keeps its alpha because it
                // stays at the collapsed spot.
                if (!mOpened && !getCurSelectedView().equals(view)) {
                    view.setAlpha(percentSpringRemaining);
                    if (percentSpringRemaining < 0.10f) {
                        setViewToNotSeen(view);
                    }
                } else if (mOpened && !getCurSelectedView().equals(view)) {
                    float percentVisible = 1 - percentSpringRemaining;
                    // While opening, a view snaps to full alpha past 80% of its travel, or when
                    // the fraction is NaN because the spring did not move.
                    if (percentVisible > 0.8f || Float.isNaN(percentVisible)) {
                        view.setAlpha(1);
                    } else {
                        view.setAlpha(percentVisible);
                    }
                }

                break;
            }
            i++;

        }

        if (isLongestSpringAtLogicalRest()) {
            // A submenu chosen while this menu was animating is opened only now, after this menu
            // settles. It is then cleared so it opens once.
            if (mContainer != null) {
                closeAllSubmenus();
                mContainer.setFirstViewSelected();//when we come from a collapsed menu we want to show the base selected style
                mContainer.toggleOpened();
                mContainer = null;
            }
            // The deferred reorder runs only on an update from the last spring, so it happens once
            // per animation. This is also where mForceNotAtRest is released.
            if (mSprings != null && mSprings.size() > 0 && mSprings.get(mSprings.size() - 1).equals(spring) && nextTimeAtRestReOrder) {
                nextTimeAtRestReOrder = false;
                mForceNotAtRest = false;
                orderChildViews();
            }
        }
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {
    }

    @Override
    public void onSpringAtRest(Spring spring) {
    }

    @Override
    public void onSpringActivate(Spring spring) {
    }

    public void setViewCoordinateForExpandDirection(View view, float value) {
        if (mIsExpandVertically) {
            view.setY(value);
        } else {
            view.setX(value);
        }
    }

    public final boolean isViewIdInContainer(final int viewId) {
        if (mOrderedChildrenViews == null) {
            return false;
        }

        // Not a pure query: a match also becomes this container's current view and is made
        // visible.
        for (View viewWithSelectedColor : mOrderedChildrenViews) {
            if (viewWithSelectedColor.getId() == viewId) {
                setCurSelectedView(viewWithSelectedColor);
                viewWithSelectedColor.setVisibility(View.VISIBLE);
                viewWithSelectedColor.setAlpha(1);
                return true;
            }
        }
        return false;
    }

    public void setCurrentViewAllButSelectedInVisible() {
        List<View> views = mOrderedChildrenViews;

        if (getCurSelectedView() == null) {
            return;
        }

        // Children are hidden only while this menu is closed; the selected view is shown either
        // way.
        for (View view : views) {
            if (!mOpened) {
                setViewToNotSeen(view);
            }
        }

        getCurSelectedView().setVisibility(VISIBLE);
        getCurSelectedView().setAlpha(1);
    }

    public void setCurrentViewVisible() {
        if (getCurSelectedView() == null) {
            return;
        }
        getCurSelectedView().setVisibility(VISIBLE);
        getCurSelectedView().setAlpha(1);
    }

    /**
     * Sets the currently selected view,
     * and reorders the child views once the springs are at rest
     */
    public void setCurSelectedView(View curSelectedView) {
        this.mCurSelectedView = curSelectedView;
        // mForceNotAtRest keeps the reorder pending even when the springs look at rest, so the
        // order cannot change under springs about to start.
        if (!isLongestSpringAtLogicalRest() || mForceNotAtRest) {
            nextTimeAtRestReOrder = true;
        } else {
            orderChildViews();
        }
    }

    public View getCurSelectedView() {
        return mCurSelectedView;
    }

    /**
     * @return true if this container is a sub menu
     */
    public boolean isSubMenu() {
        return mIsSubMenu;
    }

    /**
     * Override me to set the current selected view id for the tool type
     */
    public void setToolTypeToSelectedViewId(final int drawableId, boolean status) {
        Logger.v("no parent implementation exists");
    }

    /**
     * If set to true the views will not be reordered after a selection
     */
    public void setDontReorderViews(boolean dontReorderViews) {
        this.mDontReorderViews = dontReorderViews;
    }

    public final void setFirstViewSelected() {

        if (mOrderedChildrenViews == null || mOrderedChildrenViews.size() < 1) {
            return;
        }
        // Reports the first view with status false, unlike a user selection, which passes true.
        setToolTypeToSelectedViewId(mOrderedChildrenViews.get(0).getId(), false);
    }

    public void setFirstAlwaysVisible(boolean firstAlwaysVisible) {
        this.mFirstAlwaysVisible = firstAlwaysVisible;
    }

    public boolean setViewToSelectedById(final int viewId) {
        if (mOrderedChildrenViews == null) {
            return false;
        }

        // Before the springs exist, or while they move, nothing changes and false is returned.
        if (!isLongestSpringAtLogicalRest()) {
            return false;
        }

        boolean found = false;

        View view;
        for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
            view = mOrderedChildrenViews.get(i);
            view.setSelected(false);

            boolean isContainerForChildId = false;
            // Recurses into every child submenu, whether or not it holds the id. A submenu holding
            // the id also becomes this menu's selected view.
            if (view instanceof CanvasConfigCollapsibleContainer) {
                isContainerForChildId = ((CanvasConfigCollapsibleContainer) view).isViewIdInContainer(viewId);
                ((CanvasConfigCollapsibleContainer) view).setViewToSelectedById(viewId);
            }

            if (view.getId() == viewId || isContainerForChildId) {
                found = true;

                //we overwrite if this was the selected view with id meaning we are in touched upon state
                setCurSelectedView(view);
                if (view instanceof CanvasConfigView && !workingOnSelectionFromUp) {
                    view.setSelected(true);
                }
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1);
            } else {
                view.setSelected(false);
                // Every non-matching view is hidden, leaving only the selection visible.
                setViewToNotSeen(view);
            }
        }

        return found;
    }

    public final void orderChildViews() {
        if (mDontReorderViews) { // its view ids are hard coded, no need to double handle
            return;
        }
        // Requires a selected view. The result puts the selected view first, then the others in
        // mViewIds order; ids [a, b, c] with c selected give [c, a, b]. Index 0 ends at the
        // initial coordinate when expanded, so the selected view stays in place.
        int curViewId = getCurSelectedView().getId();

        List<View> orderedViews = new ArrayList<>();

        View curView;

        //Add first view by default

        curView = findViewInListById(curViewId);

        orderedViews.add(curView);

        for (int i = 0; i < mViewIds.size(); i++) {
            if (mViewIds.get(i) != curViewId) {
                orderedViews.add(findViewInListById(mViewIds.get(i)));
            }
        }

        mOrderedChildrenViews = orderedViews;
    }

    public final View findViewInListById(final int viewId) {
        for (View childView : mOrderedChildrenViews) {
            if (childView.getId() == viewId) {
                return childView;
            }
        }
        return null;
    }

    public void setOpenCloseListener(CanvasConfigOpenCloseListener openCloseListener) {
        mOpenCloseListener = openCloseListener;
    }

    public void setGrowRight(boolean isGrowRight) {
        this.mIsGrowRight = isGrowRight;
    }

    /**
     * Forces the refresh of the borders around the selected view
     * - does nothing for this class
     * CHILDREN SHOULD OVERRIDE
     */
    public void refreshViewState() {
        Logger.v("no parent implementation exists");
    }

    public void setSelectOnMove(boolean selectOnMove) {
        this.mSelectOnMove = selectOnMove;
    }

    public void setIsSubMenu(boolean isSubMenu) {
        this.mIsSubMenu = isSubMenu;
    }

    public void setIsExpandVertically(boolean isExpandVertically) {
        this.mIsExpandVertically = isExpandVertically;
    }

    public void initToExpandedPosition() {
        //work on widths and heights that could differ
        if (mIsExpandVertically) {
            initToExpandedY();
        } else {
            initToExpandedX();
        }
    }

    public void initToExpandedX() {
        float xCoordinate = mInitialX;

        View view;
        for (int i = 0; i < mViewIds.size(); i++) {
            Spring spring = mSprings.get(i);
            view = mOrderedChildrenViews.get(i);

            if (!view.equals(mCurSelectedView)) {
                view.setSelected(false);
            }

            view.setVisibility(VISIBLE);
            view.setAlpha(1);

            // Clamping is off while expanding so views may overshoot and bounce. Collapsing turns
            // it back on so they stop at the collapsed spot.
            spring.setOvershootClampingEnabled(false);
            spring.setEndValue(xCoordinate);

            if (view instanceof CanvasConfigCollapsibleContainer) {
                ((CanvasConfigCollapsibleContainer) view).setCurrentViewVisible();
            }

            // Positions accumulate from mInitialX. With mInitialX 300 and three views 60 wide, the
            // end values are 300, 240, 180 when growing left, or 300, 360, 420 when growing right.
            if (mIsGrowRight) {
                xCoordinate += view.getMeasuredWidth();
            } else {
                xCoordinate -= view.getMeasuredWidth();
            }
        }
    }


    /**
     * Will put all spring values to the expanded position
     */
    public void initToExpandedY() {
        float yCoordinate = mInitialY;

        View view;
        for (int i = 0; i < mViewIds.size(); i++) {
            Spring spring = mSprings.get(i);
            view = mOrderedChildrenViews.get(i);

            if (!view.equals(mCurSelectedView)) {
                view.setSelected(false);
            }

            view.setVisibility(VISIBLE);
            view.setAlpha(1);

            if (view instanceof CanvasConfigCollapsibleContainer) {
                ((CanvasConfigCollapsibleContainer) view).setCurrentViewVisible();
            }

            spring.setOvershootClampingEnabled(false);
            spring.setEndValue(yCoordinate);
            // Vertical expansion always grows upward, each view one measured height above the
            // previous one; mIsGrowRight is not used here.
            yCoordinate -= view.getMeasuredHeight();
        }
    }

    public void toggleOpened() {
        if (mOpened) {
            initToInitialPosition();

            if (mOpenCloseListener == null) {
                mOpened = !mOpened;
                return;
            }

            // With a listener, closed is reported only when no child submenu is open or queued, or
            // when the first item is always visible. mOpened flips either way.
            if (areAllChildContainersClosed() || mFirstAlwaysVisible) {
                mOpenCloseListener.closed(this);
            }
        } else {
            initToExpandedPosition();

            if (mOpenCloseListener != null) {
                mOpenCloseListener.opened(this);
            }
        }

        mOpened = !mOpened;
    }

    public final boolean areAllChildContainersClosed() {
        // An empty or missing child list reports false.
        if (mOrderedChildrenViews == null || mOrderedChildrenViews.size() < 1) {
            return false;
        }

        for (View view : mOrderedChildrenViews) {
            if (view instanceof CanvasConfigCollapsibleContainer) {
                // A queued submenu counts as open.
                if (((CanvasConfigCollapsibleContainer) view).isOpened() || mContainer != null) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void distributeWorkingOnSelectionFromUp(boolean workingOnSelectionFromUp) {
        // Only direct children receive the flag, not deeper submenus.
        for (int i = 0; i < mOrderedChildrenViews.size(); i++) {
            View view = mOrderedChildrenViews.get(i);
            if (view instanceof CanvasConfigCollapsibleContainer) {
                ((CanvasConfigCollapsibleContainer) view).workingOnSelectionFromUp = workingOnSelectionFromUp;
            }
        }
    }

    public boolean getOpenedState() {
        return mOpened;
    }

    public boolean isLongestSpringAtLogicalRest() {
        // Before initSprings has run this reports not at rest. Touch handling then swallows events
        // and setCurSelectedView defers reordering.
        if (mSprings == null) {
            return false;
        }

        // The last spring stands for the whole menu. In the expanded layout each later view is
        // offset by the sizes of all views before it, so the last spring travels farthest. This
        // assumes mSprings is never empty once set, since size 0 would make get(-1) throw.
        Spring longestSpring = mSprings.get(mSprings.size() - 1);
        float percentSpringRemaining = (float) (Math.abs(longestSpring.getEndValue() - longestSpring.getCurrentValue()) / Math.abs(longestSpring.getEndValue() - longestSpring.getStartValue()));
        // This counts as resting once more than 99% of the distance is covered. For example, start
        // 0, end 100 and current 99.5 give 0.005 remaining and 0.995 travelled. When end equals
        // start the fraction is 0/0, which is NaN and is also treated as rest.
        return longestSpring.isAtRest() || (1 - percentSpringRemaining > LOGICAL_REST_PERCENTAGE) || Float.isNaN(percentSpringRemaining);
    }


    public boolean isLongestSpringAtCompleteRest() {
        if (mSprings == null) {
            return false;
        }

        Spring longestSpring = mSprings.get(mSprings.size() - 1);
        return longestSpring.isAtRest();
    }

    /**
     * Since we define a smallestWidth for tablets, we use that for our calculations
     *
     * @return true if in landscape and the smallest screen width is below 600dp
     */
    public boolean isLandscapeNotTablet() {
        Configuration config = getResources().getConfiguration();
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        // Portrait always gives false; a smallest width of 600dp or more counts as a tablet.
        return config.smallestScreenWidthDp < SMALLEST_DIP_OF_TABLET;
    }


}
