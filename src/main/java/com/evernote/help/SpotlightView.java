/*
 * Draws a full-screen dimming overlay with see-through holes over chosen anchor views, and
 * forwards taps inside a hole to the view underneath. Each Spotlight finds its anchor by id,
 * looking in the activity, then the fragment's action menu and then the fragment's view. Until the
 * anchor is measured and placed on screen, a global layout listener and a repeating timer keep
 * looking for it, and they give up after a timeout. Once the anchor is found, the spotlight sizes
 * its drawable around it and tells the owning SpotlightDialog. A Handler-driven runnable toggles
 * an outline flag to blink the spotlights.
 */
package com.evernote.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpotlightView extends View
{
    public static final Logger LOGGER = Logger.getLogger(SpotlightView.class);

    /**
     * How long a Spotlight keeps polling for its anchor, measured from mStartedLooking. CHECK_TIME
     * is the delay between polls.
     */
    public static long TIME_OUT_LOOKING_FOR_ANCHOR = 10 * 1000;
    public static long CHECK_TIME = 300;

    public static long BLINKING_ANIMATION_STEP_DURATION = 750;
    /**
     * With a 750 ms step the blink loop toggles about 40 times before it stops on its own.
     */
    public static long MAX_BLINKING_ANIMATION = 30 * 1000; // 30 seconds max

    public List<Spotlight> mSpotlights;
    public Paint mPaint;

    /**
     * Last touch position, recorded by the listener set up in init. performClick hit-tests these
     * coordinates against each spotlight's bounds.
     */
    public int mTouchX;
    public int mTouchY;
    public boolean mClickAnywhereToDismiss = false;
    public boolean mDrawOutline = true;
    public boolean mFirstDraw = true;
    public SpotlightDialog mSpotlightDialog;

    public boolean mAnimationRunning;
    public long mAnimStartTime;
    public boolean mOutlineState = true;
    public Handler mHandler;

    public Runnable mAnimationRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Each step flips the state and redraws. The runnable reposts itself while the
            // animation is running and the time cap has not been reached.
            mOutlineState = !mOutlineState;
            invalidate();

            if (mAnimationRunning && (System.currentTimeMillis() - mAnimStartTime < MAX_BLINKING_ANIMATION))
            {
                mHandler.postDelayed(this, BLINKING_ANIMATION_STEP_DURATION);
            }
            else
            {
                // make sure the views are not in the filled state so when we stop the animation they will be drawn
                mOutlineState = true;
            }
        }
    };
    
    /**
     * Returns the visible frame's top inset when it is non-zero. Otherwise it takes the gap below
     * the visible frame, so a display height of 1920 with a frame bottom of 1794 gives 126.
     */
    public static int getStatusBarHeight(Activity activity)
    {
		Rect rectGlobal = new Rect();
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectGlobal);

	    // a top of 0 means the status bar is not on top
	    if (rectGlobal.top == 0)
	    {
		    // so calculate it from the display height
		    DisplayMetrics metrics = new DisplayMetrics();
	    	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	int statusBarHeightManual = (int) (metrics.heightPixels - rectGlobal.bottom);
	    	return statusBarHeightManual;
	    }
	    else
	    	return rectGlobal.top;
    }
    
    /**
     * The status bar counts as on top only when the visible display frame starts below y = 0.
     */
    public static boolean isStatusBarOnTop(Activity activity)
    {
		Rect rectGlobal = new Rect();
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectGlobal);

	    // a top of 0 means the status bar is not on top
	    if (rectGlobal.top == 0)
	    	return false;
	    else
	    	return true;
    }

    public SpotlightView(Context context)
    {
        super(context);
        init();
    }

    public SpotlightView(Context context, AttributeSet atrs)
    {
        super(context, atrs);
        init();
    }

    public SpotlightView(Context context, AttributeSet atrs, int defaultstyle)
    {
        super(context, atrs, defaultstyle);
        init();
    }

    /**
     * Attaching the spotlight first lets its later refreshDrawable calls invalidate this view.
     * refresh then calls mSpotlightDialog.spotlightReady whenever every spotlight is ready, so the
     * dialog must already be set.
     */
    public void addSpotlight(Spotlight spotlight)
    {
        spotlight.setSpotlightView(this);
        mSpotlights.add(spotlight);
        refresh();
        requestLayout();
    }

    /**
     * Centres the shared gradient from the spotlight resource on the hole, with a radius of half
     * the bounds' diagonal. A 60x80 hole gets a radius of 50. Empty bounds give a radius of 0 and
     * draw nothing.
     */
    public void drawInnerShadow(Drawable shape, Canvas canvas)
    {
        Rect bounds = shape.getBounds();

        Resources res = getContext().getResources();
        GradientDrawable shadowDrawable = (GradientDrawable) res.getDrawable(R.drawable.spotlight);

        int shadowRadius = (int) ((float) Math.sqrt(((bounds.width() * bounds.width()) + (bounds.height() * bounds.height()))) / 2);
        shadowDrawable.setBounds(bounds);

        if (shadowRadius > 0)
        {
            shadowDrawable.setGradientRadius(shadowRadius);
            shadowDrawable.draw(canvas);
        }
    }

    public void drawOutterGlow(Drawable d, Canvas c)
    {
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init()
    {
        mHandler = new Handler();

        mSpotlights = new ArrayList<Spotlight>();
        mPaint = new Paint();
        // SRC_OUT keeps the source colour only where the destination is transparent. So the dim
        // colour fills everything except where a spotlight shape was already drawn.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        Resources res = getContext().getResources();
        int primaryColor = res.getColor(R.color.fd_default_bg);
        mPaint.setColor(primaryColor);

        // The listener returns false, so the touch is only recorded and normal click handling
        // still runs, ending in performClick.
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                mTouchX = (int) event.getX();
                mTouchY = (int) event.getY();
                return false;
            }
        });
    }

    @Override
    public void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    	// Removes the pending blink runnable so the Handler stops reposting it after the view
    	// leaves the window.
    	stopAnimation();
    }
    
    @Override
    public void onDraw(Canvas c)
    {
        // The order matters. The shapes must be on the canvas before the SRC_OUT fill so the fill
        // leaves holes where they are, and the shadows go last so they sit on top of the holes.
        for (Spotlight spotlight : mSpotlights)
        {
            Drawable highlight = spotlight.getDrawable();
            if (highlight != null)
                highlight.draw(c);
        }

        c.drawPaint(mPaint);

        for (Spotlight spotlight : mSpotlights)
        {
            Drawable highlight = spotlight.getDrawable();
            if (highlight != null)
                drawInnerShadow(highlight, c);
        }
    }

    @Override
    public boolean performClick()
    {
        // Only the first clickable spotlight whose screen bounds contain the last touch gets the
        // click. A spotlight with no anchor view has null bounds and is skipped.
        for (Spotlight spotlight : mSpotlights)
        {
            if (spotlight.isClickable())
            {
                Rect viewBounds = spotlight.getViewBounds();

                if (viewBounds != null)
                {
                    if (viewBounds.contains(mTouchX, mTouchY))
                    {
                        if (mSpotlightDialog != null && mSpotlightDialog.mActionOnClickListener != null)
                            mSpotlightDialog.mActionOnClickListener.onClick(mSpotlightDialog, 0);

                        // find the view's center
                        if (spotlight.mParent == null)
                        {
                            View view = spotlight.getView();

                            int centerX = view.getWidth() / 2;
                            int centerY = view.getHeight() / 2;

                            // send a simple onclick
                            long timeDown = SystemClock.uptimeMillis();
                            long timeUp = SystemClock.uptimeMillis();
                            MotionEvent downEvent = MotionEvent.obtain(timeDown, timeUp, MotionEvent.ACTION_DOWN, centerX, centerY, 0);
                            view.dispatchTouchEvent(downEvent);

                            MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centerX, centerY, 0);
                            view.dispatchTouchEvent(upEvent);
                        }
                        else
                        {
                            View view = spotlight.getView();
                            spotlight.mParent.performItemClick(view, spotlight.mParent.getPositionForView(view), view.getId());
                        }

                        GATracker.trackEvent("internal_android_click", "SpotlightDialog", "Spotlight", 0L);
                        return super.performClick();
                    }
                }
            }
        }

        // A touch outside every spotlight counts as a click only when click-anywhere-to-dismiss is
        // on. Otherwise it is swallowed.
        return mClickAnywhereToDismiss ? super.performClick() : false;
    }

    /**
     * Makes each spotlight look its anchor up again. A spotlight whose anchor is now on screen
     * resizes its drawable and reports ready.
     */
    public void refindViews()
    {
        for (Spotlight spotlight : mSpotlights)
            spotlight.refindAnchorView();
    }

    public void refresh()
    {
        // Starts true and is ANDed with each spotlight's ready flag. With an empty list it stays
        // true, and spotlightReady is still called.
        boolean shouldInvalidate = true;
        for (Spotlight spotlight : mSpotlights)
        {
            spotlight.refreshDrawable();
            invalidate();

            shouldInvalidate &= spotlight.isSpotlightReady();
        }

        if (shouldInvalidate)
            mSpotlightDialog.spotlightReady();

        postInvalidate();
    }

    public void removeAllSpotlight()
    {
        for (Spotlight spotlight : mSpotlights)
            spotlight.setSpotlightView(null);
        mSpotlights.clear();
    }

    /**
     * Overridden to change the overlay's dim colour, which is the paint used in onDraw, rather
     * than the view's own background.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        mPaint.setColor(color);
    }

    public void setClickAnyWhereToDismiss(boolean clickAnyWhereToDismiss)
    {
        this.mClickAnywhereToDismiss = clickAnyWhereToDismiss;
    }

    public void setDrawOutline(boolean drawOutline)
    {
        this.mDrawOutline = drawOutline;
    }

    /**
     * Each spotlight's drawable is set up again because anchor lookup reads the dialog's fragment
     * through this view.
     */
    public void setSpotlightDialog(SpotlightDialog spotlightDialog)
    {
        this.mSpotlightDialog = spotlightDialog;
        for (Spotlight spotlight : mSpotlights)
            spotlight.initDrawable();

        // invalidate after
        postInvalidate();
    }

    public void startAnimation()
    {
        LOGGER.debug("startAnimation");
        mAnimationRunning = true;
        mAnimStartTime = System.currentTimeMillis();
        // Removing any pending post first keeps a single blink chain running and resets the 30
        // second cap from now.
        mHandler.removeCallbacks(mAnimationRunnable);
        mHandler.post(mAnimationRunnable);
    }

    public void stopAnimation()
    {
        LOGGER.debug("stopAnimation");
        mAnimationRunning = false;
        mHandler.removeCallbacks(mAnimationRunnable);
        mOutlineState = true;
        postInvalidate();
    }

    /**
     * Simulates a tap at the centre of the given spotlight's bounds. The index must be within
     * mSpotlights.
     */
    public void tapOnSpotlight(int spotlightNumber)
    {
        Spotlight spotlight = mSpotlights.get(spotlightNumber);
        Rect viewBounds = spotlight.getViewBounds();
        mTouchX = viewBounds.centerX();
        mTouchY = viewBounds.centerY();
        performClick();
    }

    /**
     * One highlighted anchor. It holds the anchor view, or the id used to find it later, plus the
     * shape drawn over it, padding, and the lookup machinery that runs until the anchor appears on
     * screen.
     */
    public static class Spotlight
    {
    	public Activity mActivity;
        public View mView;
        public Drawable mDrawable;
        public SpotlightView mSpotlightView;

        /**
         * The id used for every later lookup. It is -1 when a spotlight is built from a null view
         * or with the three-argument constructor.
         */
        public int mViewId;
        public boolean mClickable = true;
        
        public Timer mLayoutCheckTimer;
        public ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
        	
        /**
         * Set in init. LayoutTimerTask measures the TIME_OUT_LOOKING_FOR_ANCHOR window from this
         * moment.
         */
        public long mStartedLooking;
        /**
         * When set, clicks go through AdapterView.performItemClick instead of synthetic touch
         * events.
         */
        public AdapterView mParent;
        public boolean mSpotlightReady;

        public int mLeftPadding = 0;
        public int mTopPadding = 0;
        public int mRightPadding = 0;
        public int mBottomPadding = 0;
		public boolean mInscribe = true;

		/**
		 * Starts with no view, so the anchor is looked up by id straight away in init, with an
		 * oval as the default shape.
		 */
		public Spotlight(Activity activity, int id)
		{
			init(activity, null, new ShapeDrawable(new OvalShape()), null, id);
		}
		
        public Spotlight(Activity activity, View view)
        {
        	int viewId = -1;
        	if (view != null)
        		viewId = view.getId();
        	
            init(activity, view, new ShapeDrawable(new OvalShape()), null, viewId);
        }

        public Spotlight(Activity activity, View view, Drawable shape)
        {
            init(activity, view, shape, null, -1);
        }

        public Spotlight(Activity activity, View view, Drawable shape, AdapterView parent, int viewId)
        {
            init(activity, view, shape, parent, viewId);
        }
        
		/**
		 * Registers at most one layout listener at a time. It also schedules the first timer poll
		 * CHECK_TIME later, so the anchor is found either on a layout pass or by polling,
		 * whichever comes first.
		 */
		public void addLayoutListeners(final Window window, final int viewId)
		{
			if (mLayoutListener == null)
			{
				mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// Looks the anchor up again on every layout pass. Once it is on screen,
						// the listener clears its field and removes itself before reporting.
						mView = findAnchorView(viewId);
						if (isViewOnScreen())
						{
							mLayoutListener = null;
							try
							{
								ViewUtil.removeOnGlobalLayoutListener(window.getDecorView().getViewTreeObserver(), this);
							}
							catch (Exception e)
							{
							}
							
							foundAnchorViewOnScreen();
						}
					}
				};

				window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
				
				mLayoutCheckTimer = new Timer();
				mLayoutCheckTimer.schedule(new LayoutTimerTask(), CHECK_TIME);
			}
		}
		
		/**
		 * Runs on the Timer's background thread. Each run schedules at most one follow-up, so only
		 * one poll is pending at a time.
		 */
		public class LayoutTimerTask extends TimerTask
		{
			@Override
			public void run()
			{
				LOGGER.info("TimerTask run");
				
				// keep polling while no spotlight view is attached and the time out has not been reached
				if (mSpotlightView == null && System.currentTimeMillis() - TIME_OUT_LOOKING_FOR_ANCHOR < mStartedLooking)
				{
					mLayoutCheckTimer.schedule(new LayoutTimerTask(), CHECK_TIME);
					return;
				}

				cancel();

				// Does nothing further once the activity is finishing or the dialog's fragment is
				// detached.
				if (mActivity != null && !mActivity.isFinishing()
						&& !(mSpotlightView != null && mSpotlightView.mSpotlightDialog != null && mSpotlightView.mSpotlightDialog.mFragment != null && mSpotlightView.mSpotlightDialog.mFragment.isDetached()))
				{
					// When the timeout has passed without the anchor being found, the dialog is
					// dismissed instead of polling again.
					if (System.currentTimeMillis() - TIME_OUT_LOOKING_FOR_ANCHOR > mStartedLooking)
					{
						if (mSpotlightView != null && mSpotlightView.mSpotlightDialog != null)
							mSpotlightView.mSpotlightDialog.dismiss();
						return;
					}

					// View lookup and the screen-position checks are done on the UI thread. The
					// checks for a finishing activity and a detached fragment are repeated there
					// because the state may have changed since the post.
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							LOGGER.info("TimerTask UI Runnable run");

							if (mActivity == null || mActivity.isFinishing())
								return;

							SpotlightDialog spotlightDialog = mSpotlightView != null ? mSpotlightView.mSpotlightDialog : null;
							if (spotlightDialog != null && spotlightDialog.mFragment != null && spotlightDialog.mFragment.isDetached())
								return;
							
							mView = findAnchorView(mViewId);
							
							if (isViewOnScreen())
								foundAnchorViewOnScreen();
							else
								mLayoutCheckTimer.schedule(new LayoutTimerTask(), CHECK_TIME);
						}
					});
					return;
				}

				cancel();
			}
		}

		/**
		 * Stops polling for good, because a cancelled Timer discards its pending tasks. Then it
		 * notifies the dialog and marks this spotlight ready, which SpotlightView.refresh checks.
		 */
		public void foundAnchorViewOnScreen()
		{
			LOGGER.info("foundAnchorViewOnScreen");
			
			if (mLayoutCheckTimer != null)
				mLayoutCheckTimer.cancel();

			if (mLayoutListener == null)
			{
				Window window = mActivity.getWindow();
				if (window != null)
					ViewUtil.removeOnGlobalLayoutListener(window.getDecorView().getViewTreeObserver(), mLayoutListener);
			}

			if (mSpotlightView != null && mSpotlightView.mSpotlightDialog != null)
			{
				mSpotlightView.mSpotlightDialog.spotlightReady();
				mSpotlightView.mSpotlightDialog.refresh();
			}

			mSpotlightReady = true;
		}

        /**
         * Keeps the current view if it is still on screen. Otherwise the activity is searched only
         * when it is an EvernoteFragmentActivity, then the fragment's action menu and view, and
         * finally the activity whatever its type. mSpotlightDialog must be set whenever a
         * SpotlightView is attached.
         */
        public View findAnchorView(int viewId)
		{
			if (mView != null && isViewOnScreen())
				return mView;
			
			View result = null;
			
			if (mActivity instanceof EvernoteFragmentActivity)
			{
				result = mActivity.findViewById(viewId);
				if (result != null)
					return result;
			}

			// fall back to the fragment's action menu and view hierarchy
			if (mSpotlightView != null)
			{
				Fragment fragment = mSpotlightView.mSpotlightDialog.mFragment;
				if (fragment instanceof EvernoteFragment)
				{
					result = ((EvernoteFragment) fragment).findActionMenuViewByMenuId(viewId);
					if (result != null)
						return result;
	
					// A fragment without a view makes getView return null. The exception is
					// caught, logged and the search falls through to the activity.
					try
					{
						result = mSpotlightView.mSpotlightDialog.mFragment.getView().findViewById(viewId);
					}
					catch (Exception e)
					{
						LOGGER.error("Exception while finding view in fragment", e);
					}
				}
			}
			
			if (result != null)
				return result;
			else
				return mActivity.findViewById(viewId);
        }
        
        public Drawable getDrawable()
        {
            return mDrawable;
        }

        public View getView()
        {
            return mView;
        }

        /**Gets a {@link Rect} describing the onscreen bounds of the spotlight item's view.*/
        public Rect getViewBounds()
        {
        	if (mActivity == null)
        	{
        		LOGGER.debug("Activity not set.");
        		return null;
        	}
        	
        	if (mView == null)
        	{
        		LOGGER.error("SpotlightView.mView is null");
        		return null;
        	}

        	Rect result;
        	
        	int[] medianViewCoordinate = new int[2];
        	mView.getLocationOnScreen(medianViewCoordinate);
        	// Screen coordinates are shifted up by the status bar height when the bar is on top. A
        	// view at screen y 300 under a 75-pixel bar gets a top of 225.
        	if (isStatusBarOnTop(mActivity))
        	{
        		int statusBarOffset = getStatusBarHeight(mActivity);
            	result = new Rect(medianViewCoordinate[0], medianViewCoordinate[1] - statusBarOffset, medianViewCoordinate[0] + mView.getWidth(), medianViewCoordinate[1] + mView.getHeight() - statusBarOffset);
        	}
        	else
            	result = new Rect(medianViewCoordinate[0], medianViewCoordinate[1], medianViewCoordinate[0] + mView.getWidth(), medianViewCoordinate[1] + mView.getHeight());

            return result;
        }

        public int getViewId()
        {
            return mViewId;
        }
        
		public void init(Activity activity, View view, Drawable shape, AdapterView parent, int viewId)
		{
            mActivity = activity;
        	mView = view;
            mViewId = viewId;
            mDrawable = shape;
            this.mParent = parent;
            
            // The lookup timeout starts here, before initDrawable runs the first lookup.
            mStartedLooking = System.currentTimeMillis();
			initDrawable();
		}
		
        public void initDrawable()
        {
        	// Resets the padding to zero and uses the inscribed shape.
        	initDrawable(0, 0, 0, 0, true);
        }

        public boolean isClickable()
        {
            return mClickable;
        }

        public boolean isSpotlightReady()
        {
            return mSpotlightReady;
        }

        /**Determines if a view is currently drawn on the screen.*/
        public boolean isViewOnScreen()
        {
        	if (mActivity == null)
        	{
        		LOGGER.debug("Activity not set.");
        		return false;
        	}
        	
        	if (mView == null)
        	{
        		LOGGER.error("SpotlightView.mView is null");
        		return false;
        	}

        	// A view that has not been measured counts as not on screen.
        	if (mView.getMeasuredWidth() <= 0)
        		return false;
        	
        	int[] location = new int[2];
        	mView.getLocationOnScreen(location);

        	// Treats a location of exactly (0, 0) as not yet placed, so a view sitting at the
        	// screen origin is also reported as off screen.
        	return location[0] != 0 || location[1] != 0;
        }

        /**Will refresh the {@link #mView} associated with this item.*/
        public synchronized void refindAnchorView()
        {
            LOGGER.debug("refindAnchorView");
            mView = findAnchorView(mViewId);
            
			if (isViewOnScreen())
            {
	            refreshDrawable();
	            foundAnchorViewOnScreen();
            }
        }

        /**Will refresh the bounds of {@link #mDrawable} from the current bounds of the view and the padding.*/
        public void refreshDrawable()
        {
            if (mView == null)
            {
        		LOGGER.error("SpotlightView.mView is null");
        		return;
            }
            
            if (mDrawable == null)
            {
                LOGGER.error("SpotlightView.mDrawable is null");
                return;
            }
            
            Rect viewBounds = getViewBounds();
            	
            if (viewBounds == null)
            {
            	LOGGER.error("viewBounds is null");
            	return;
            }
            
            
            // Inscribed mode centres a square with a side equal to the view's diagonal on the
            // view, so an oval drawn in it encloses the whole view. A 60x80 view centred at (100,
            // 200) gives (50, 150, 150, 250) before padding.
            if (mInscribe)
            {
	            int width = mView.getWidth();
	            int height = mView.getHeight();
	    		int shadowRadius = (int) ((float) Math.sqrt((width * width) + (height * height)) / 2);
	    		mDrawable.setBounds(viewBounds.centerX() - shadowRadius - mLeftPadding, viewBounds.centerY() - shadowRadius - mTopPadding,
	    				viewBounds.centerX() + shadowRadius + mRightPadding, viewBounds.centerY() + shadowRadius + mBottomPadding);
            }
            else
            	mDrawable.setBounds(viewBounds.left - mLeftPadding, viewBounds.top - mTopPadding, viewBounds.right + mRightPadding, viewBounds.bottom + mBottomPadding);

            // trigger redraw which will cause redraw for SpotlightView's spotlights
            if (mSpotlightView != null)
            {
	            mSpotlightView.invalidate();
	            mSpotlightView.requestLayout();
            }
        }

        public void setClickable(boolean clickable)
        {
            this.mClickable = clickable;
        }

        /**
		 * Will set the padding for this spotlight's drawable.
		 */
		public void setPadding(int leftPadding, int topPadding, int rightPadding, int bottomPadding)
		{
			// Changing the padding always switches back to inscribed mode and runs the anchor
			// lookup again.
			initDrawable(leftPadding, topPadding, rightPadding, bottomPadding, true);
		}

		public void setSpotlightView(SpotlightView spotlightView)
        {
            mSpotlightView = spotlightView;
        }

		/**
		 * Stores the padding and mode, then either reports ready at once if the anchor is already
		 * on screen, tries one lookup by id, or falls back to listening and polling via
		 * addLayoutListeners.
		 */
		public void initDrawable(int leftPadding, int topPadding, int rightPadding, int bottomPadding, boolean inscribe)
		{
			this.mLeftPadding = leftPadding;
			this.mTopPadding = topPadding;
			this.mRightPadding = rightPadding;
			this.mBottomPadding = bottomPadding;
			this.mInscribe = inscribe;

			if (!isViewOnScreen())
			{
				Window window = mActivity.getWindow();

				if (window != null)
				{
		        	mView = findAnchorView(mViewId);
					if (!isViewOnScreen())
						addLayoutListeners(window, mViewId);
					else
						foundAnchorViewOnScreen();
				}
				else
					LOGGER.error("NO WINDOW");
			}
			else
				foundAnchorViewOnScreen();
		}
    }
}
