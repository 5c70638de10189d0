/*
 * A layout that stacks a render view (OpenGL or canvas, picked from config), a page view and an
 * inflated pair of navigation buttons, and joins them to a store, a notebooks controller, update
 * and thumbnail services and a page view controller built in instanitiate. It hosts that
 * controller: callbacks about gestures, scrolling, exceptions and close requests go on to the
 * owner or are counted with the tracker. Scrolling is done through the owner, which also reports
 * the current view shift. After each shift, click or layout the up and down buttons are moved and
 * re-evaluated. init runs from every constructor, and the lifecycle methods need instanitiate to
 * have built the controller and services first.
 */
package com.evernote.eninkcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.config.ENInkControlConfig;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.pageview.IPageRenderView;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderView;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageLayoutNaked;
import com.evernote.eninkcontrol.pageview.PageView;
import com.evernote.eninkcontrol.pageview.PageViewControllerNaked;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;
import com.evernote.eninkcontrol.store.NotebooksController;
import com.evernote.eninkcontrol.store.OneNoteStoreController;
import com.evernote.eninkcontrol.store.PageUpdateService;
import com.evernote.eninkcontrol.store.StoreController;
import com.evernote.eninkcontrol.store.ThumbnailService;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Default implementation of the PageViewControllerNaked owner that has both
 * renderView and pageLayout which are fit for most needs. If one has needs
 * that this implementation does not satisfy, he can easily create PageViewControllerNaked
 * with appropriate renderView and pageLayout directly.
 */
public class ENInkControl extends RelativeLayout implements IENInkControl, View.OnClickListener {
	
    public static final String TAG = "ENInkControl";
    public static final boolean DEBUG = false;


    /**
     * IDs that we set in code since we inflate the resource
     */
    public static final int INKCONTROL_ID = R.id.inkcontrol_id;
    public static final int PAGEVIEW_ID = R.id.pageview_id;
    public static final int RENDERVIEW_ID = R.id.renderview_id;
    public static final int UP_BUTTON_ID = R.id.up_navbutton_id;
    public static final int DOWN_BUTTON_ID = R.id.down_navbutton_id;
    public static final int ADD_BUTTON_ID = R.id.add_navbutton_id;

    /**
     * Shared config instance; read for the render mode, the notebook sizing flag and saved on
     * pause.
     */
    public ENInkControlConfig _config;
    public IPageRenderView _renderView;
    public PageView _pageView;
    public IPageViewController _viewController;
    public IPageViewControllerOwner _owner;

    public PageUpdateService _pageUpdateService;
    public ThumbnailService _thumbnailService;
    public StoreController _storeController;
    public NotebooksController _notebooksController;

    public IGATracker mGATracker;
    
    public boolean _bShowInnerButtons = false;

    public FadingButton _upButton;
    public FadingButton _downButton;
    public View _faderView;
    
    /**
     * Null means no stored default, so setDefaultPageSize() falls back to a size derived from the
     * device display; once set it is resized in place by adjustDefaultPageSizeToMatchView.
     */
    public PUSizeF _defaultPageSize = null;

    /**
     * While true, onTouchEvent stops consuming touches and onClick ignores button presses.
     */
    public boolean _bClosingInProgress = false;
    public boolean _testRenderingModeOn = false;
    
    public ENInkControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ENInkControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ENInkControl(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Children are added in order render view, page view, navigation layout, so the buttons are
     * drawn above the page and the page above the rendered ink.
     */
    public final void init(final Context context) {
        _config = ENInkControlConfig.getInstance(context);
        this.setId(INKCONTROL_ID);

        // The OpenGL flag chooses a SwitchableSurfaceView; otherwise a canvas-based view draws the
        // page, and either way it fills the parent with a transparent background.
        if(ENInkControlConfig.getInstance(context)._bOpenGLRender)
        {
            SwitchableSurfaceView view = new SwitchableSurfaceView(context);
            view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(Color.TRANSPARENT);
            _renderView = view;
        }
        else
        {
            PageCanvasRenderView view = new PageCanvasRenderView(context);
            view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(Color.TRANSPARENT);
            _renderView = view;
        }
        ((View)_renderView).setId(RENDERVIEW_ID);
        ((View)_renderView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A GLSurfaceView is placed on top in Z order so its surface is not hidden behind the
        // window.
        if (_renderView instanceof GLSurfaceView)
            ((GLSurfaceView)_renderView).setZOrderOnTop( true );
        this.addView((View)_renderView);

        _pageView = new PageView(context);
        _pageView.setId(PAGEVIEW_ID);
		_pageView.setBackgroundColor(Color.TRANSPARENT);
        _pageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.addView(_pageView);

        LayoutParams navLayoutPrm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        navLayoutPrm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        navLayoutPrm.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

        // The cast means this control must be created with an Activity context; any other Context
        // throws ClassCastException here.
        RelativeLayout v = (RelativeLayout)((Activity)context).getLayoutInflater().inflate(R.layout.page_navigate, null, false);
        View navLayout = v.findViewById(R.id.nav_layout);

        // The nav layout is detached from the inflated parent first, because a view that already
        // has a parent cannot be added to another one.
        v.removeView(navLayout);
        this.addView(navLayout);

        _upButton = (FadingButton) navLayout.findViewById(R.id.nav_up_button);
        _upButton.setId(UP_BUTTON_ID);
        _downButton = (FadingButton) navLayout.findViewById(R.id.nav_down_button);
        _downButton.setId(DOWN_BUTTON_ID);

        _upButton.setOnClickListener(this);
        _downButton.setOnClickListener(this);

        _faderView = navLayout.findViewById(R.id.fader);

        // The buttons start unclickable and fully transparent; the delayed call below enables them
        // and fades them in after 800 ms.
        _upButton.setClickable(false);
        _downButton.setClickable(false);
        _upButton.setAlpha(0.0f);
        _downButton.setAlpha(0.0f);
        
        //Fading the buttons in shortly after start
        
         postDelayed(new Runnable() {
			@Override
			public void run() {
		        doButtonsFading(false, FADE_BUTTONS_TIME_MS);
			}
		}, 800);
        
    }

    /**
     * Creates the store, services and view controller for the given owner.
     */
    public void instanitiate(IPageViewControllerOwner owner, List<ENInkExchangeResource> resources, String storeData) throws Exception {
        // Order matters: the default page size is fitted to the layout before the store is built,
        // the notebooks controller needs the store, and the view controller is made last, after
        // setupIfNeeded.
        _owner = owner;
        PageLayoutNaked pageLayout = new PageLayoutNaked(getContext());
        if (_defaultPageSize != null) {
            // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 717.6 becomes 718;
            // that rounded size is then written back into _defaultPageSize.
            adjustDefaultPageSizeToMatchView((int) (_defaultPageSize.x + 0.5f), (int) (_defaultPageSize.y + 0.5f), pageLayout, false);
        }
        _storeController = new OneNoteStoreController(this, resources, storeData);
        _notebooksController = new NotebooksController(this, _storeController);
        _pageUpdateService = new PageUpdateService(this);
        _thumbnailService = new ThumbnailService(this);
        _notebooksController.setupIfNeeded();
        _viewController = new PageViewControllerNaked(this, _pageView, _renderView, pageLayout);
    }

    public boolean _bUpButtonIsVisible = true;
    public static final int FADE_BUTTONS_TIME_MS = 400;

    /**
     * The visibility change is posted to the UI thread; the flag only changes when the runnable
     * runs, so repeated calls made before then each post their own runnable.
     */
    public void setUpButtonVisible(boolean bSet) {
        if (_bUpButtonIsVisible == bSet)
            return;
        final boolean v = bSet;
        post(new Runnable() {
			@Override
			public void run() {
				setUpButtonVisibleInternal(v);
			}});
    }
    public synchronized void setUpButtonVisibleInternal(boolean bSet) {
        _bUpButtonIsVisible = bSet;
        _upButton.setVisibility(bSet ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Despite the name, bFadeIn true hides the buttons at once (disabled, alpha 0), which is what
     * happens when a touch starts; false enables them and animates alpha from 0 up to 1.
     */
    synchronized public void doButtonsFading(boolean bFadeIn, int timeMs) {
        float toAlpha = bFadeIn ? 1 : 0;
        
        Animation anim = _faderView.getAnimation();
        if (anim != null) {
            if (anim instanceof FadeAnimation) {
            }
            _faderView.clearAnimation();
        }

        
        if (bFadeIn) {
            _upButton.enableButton(false);
            _downButton.enableButton(false);
            _upButton.setAlpha(0.0f);
            _downButton.setAlpha(0.0f);
            return;
        }

        _upButton.enableButton(true);
        _downButton.enableButton(true);
        
        
        // With bFadeIn false, toAlpha is 0, so the duration equals timeMs, e.g. 400 ms; below 20
        // ms the buttons are set to full alpha straight away instead of animating.
        long duration = (long) (timeMs * Math.abs(1.0f - toAlpha));
        if (duration < 20) {
            _upButton.setAlpha(1.0f);
            _downButton.setAlpha(1.0f);
            return;
        }
            
        // Arguments run from toAlpha (0 here) up to 1; the animation is started on the fader view,
        // but FadeAnimation sets the button alphas itself.
        final FadeAnimation fadeAnimation = new FadeAnimation(toAlpha, (1.0f) );
        fadeAnimation.setDuration(duration);
        fadeAnimation.setFillAfter(false);
        _faderView.startAnimation(fadeAnimation);
    }


    /**
     * The down button changes role by changing its id, and onClick dispatches on the id, so the
     * same widget acts as "add page" at the bottom. The id check keeps the image from being set
     * again when the role has not changed.
     */
    public final void flipDownButton(boolean bSetAdd) {
        if (bSetAdd) {
            if (_downButton.getId() != ADD_BUTTON_ID) {
                _downButton.setImageResource(R.drawable.btn_ink_page_control_add);
                _downButton.setId(ADD_BUTTON_ID);
            }
            return;
        }
        if (_downButton.getId() != DOWN_BUTTON_ID) {
            _downButton.setImageResource(R.drawable.btn_ink_page_control_down);
            _downButton.setId(DOWN_BUTTON_ID);
        }
    }

    public void setAutoAddEmptyPage(boolean autoAdd) {
        if(_viewController != null) {
            _viewController.setAutoAddEmptyPage(autoAdd);
        }
    }

    public List<ENInkExchangeResource> getInkControlPageDataImages(boolean bCompress) {
        // Dirty pages are saved first so the store returns the current drawing, not the last saved
        // state.
        _viewController.saveDirtyPages(true);
        return _storeController.getPageDataImages(bCompress);
    }

    public void setGATracker(IGATracker gaTracker) {
    	mGATracker = gaTracker;
    }
    
    public void setOwner(IPageViewControllerOwner owner) {
    	_owner = owner;
    }
    
    public void onActivityResumed() {
        _viewController.onActivityResumed();
        _renderView.onResume();
        _pageUpdateService.startService();
    }


    /**
     * Pages are saved before the controller and render view pause, so edits are flushed while the
     * controller is still active; both services are then stopped.
     */
    public void onActivityPaused() {
        _viewController.saveDirtyPages(true);
        _viewController.onActivityPaused();
        _renderView.onPause();
        if (_config != null) {
            _config.saveConfig();
        }
        _pageUpdateService.stopService();
        _thumbnailService.stopService();
    }

    public void onChangeOrientation(int width, int height) {
        _viewController.onChangeOrientation(width, height);
    }

    public void onChangeOrientation(boolean bLandscape) {
        _viewController.onChangeOrientation(bLandscape);
    }

    @Override
    public IPageViewController getInkPageViewController() {
        return _viewController;
    }

    @Override
    public StoreController getStoreController() {
        return _storeController;
    }

    @Override
    public NotebooksController getNotebooksController() {
        return _notebooksController;
    }

    @Override
    public PageUpdateService getPageUpdateService() {
        return _pageUpdateService;
    }

    @Override
    public ThumbnailService getThumbnailService() {
        return _thumbnailService;
    }

    @Override
    public boolean isTestRenderingModeOn() {
        return _testRenderingModeOn;
    }

    public void setTestRenderingMode(boolean bOn) {
        _testRenderingModeOn = bOn;
    }

    @Override
    public boolean isLandscapePageOrientation() {
        if (_owner != null)
            return _owner.isLandscapePageOrientation();
        return false;
    }

    public void setTargetPageSize(int targetPageWidth, int targetPageHeight) {
    	if (_storeController != null)
    		_storeController.setDefaultPageSize(targetPageWidth, targetPageHeight);
    }

    @Override
    public void loadFinish(List<PageObject> lstPages) {
    }

    @Override
    public void addPage(PageObject page) {
    }

    @Override
    public void onStopPanning() {
        if (mGATracker != null) {
            mGATracker.trackEvent("note", "ink", "scroll", 0);
        }
    }

    @Override
    public void onGestureEnd(GestureType gt) {
        if (mGATracker == null) {
            return;
        }
        if (gt == GestureType.Pan) {
            mGATracker.trackEvent("note", "ink", "pan", 0);
        } else if (gt == GestureType.ZoomIn) {
            mGATracker.trackEvent("note", "ink", "zoom_in", 0);
        } else if (gt == GestureType.ZoomOut) {
            mGATracker.trackEvent("note", "ink", "zoom_out", 0);
        }
    }

	@Override
	public void onInkControlException(ENInkException e) {
		if (_owner != null)
			_owner.onInkControlException(e);
	}
	
	@Override
	public void onInkControlInstantiated(IENInkControl ic) {
		if (_owner != null)
			_owner.onInkControlInstantiated(ic);
	}

	@Override
	public void onShapeAccepted(int shapeType) {
        if (mGATracker == null) {
            return;
        }
        mGATracker.trackEvent("note", "ink", "shape_reco", shapeType);
    }
    
    @Override
    public void onPageStatusChanged() {
    	if (_owner != null)
    		_owner.onPageStatusChanged();
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // While the control is not closing, every touch that reaches this layout is consumed.
        if (isClosingInProgress()) {
            return false;
        }
        return true;
    }


    /**
     * Guards against repeated start notifications, so the buttons are hidden once per touch
     * sequence.
     */
    public boolean _bInTouch = false;
    @Override
    public synchronized void onStartTouchActivity() {
    	if (_bInTouch)
    		return;
    	_bInTouch = true;
        doButtonsFading(true, FADE_BUTTONS_TIME_MS);
    }

    @Override
    public synchronized void onStopTouchActivity() {
    	_bInTouch = false;
        doButtonsFading(false, FADE_BUTTONS_TIME_MS);
    }

    /**
     * Stretches the nav layout over the part of this view that is visible on screen. The params
     * are changed only when top or height differ, because setLayoutParams triggers another layout,
     * and onLayout posts this method again.
     */
    public final void adjustScrollButtonsPosition() {
        Rect vis = new Rect();
        getLocalVisibleRect(vis);
        View navLayout = findViewById(R.id.nav_layout);
        RelativeLayout.LayoutParams lp = (LayoutParams) navLayout.getLayoutParams();
        if (lp.topMargin != vis.top || lp.height != vis.height()) {
            lp.topMargin = vis.top;
            lp.height = vis.height();
            navLayout.setLayoutParams(lp);
            adjustScrollButtonsState();
        }
    }

    /**
     * The owner fills not[0] and not[1] with the shift values to compare against. Up is shown
     * unless the shift equals not[0] and the page is at the top; down turns into "add" only when
     * the shift equals not[1] and the page is at the bottom. Without an owner both are 0, so only
     * the page scroll state decides.
     */
    public final void adjustScrollButtonsState() {
        if (_viewController == null) {
            return;
        }
        int[] not = new int[]{0, 0};
        int scr = this.getInkControlViewShift(not);
        setUpButtonVisible(scr != not[0] || !_viewController.isScrolledToTop());
        flipDownButton(scr == not[1] && _viewController.isScrolledToBottom());
    }

    /**
     * A non-zero result means the owner moved the control, so the buttons are placed again over
     * the new visible area; with no owner nothing moves and 0 is returned.
     */
    public int scrollInkControlBy(int distanceY, boolean bCanStretch) {
        if (_owner != null) {
        	int ssd = _owner.scrollInkControlBy(distanceY, bCanStretch);
        	if (ssd != 0)
        		adjustScrollButtonsPosition();
        	return ssd;
        }
        return 0;
    }

	@Override
	public boolean penKitScrollToPosition(int y) {
		return false;
	}

    @Override
    public int getInkControlViewShift(int[] notShiftY) {
        if (_owner != null)
        	return _owner.getInkControlViewShift(notShiftY);
        else {
            if (notShiftY != null) {
                notShiftY[0] = 0;
                notShiftY[1] = 0;
            }
            return 0;
        }
    }

    public float getPageScrollPos() {
    	if (_viewController != null)
    		return _viewController.getPageScrollPos();
    	return 0;
    }
    
    public void setPageScrollPos(float scrollPos) {
    	if (_viewController != null)
    		_viewController.setPageScrollPos(scrollPos);
    }
    

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Delayed by 100 ms so the visible rect reflects the finished layout.
        postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustScrollButtonsPosition();
                }
            }, 100);
    }

    @Override
    public void onClick(View v) {
        // The finally block refreshes button state on every path, including the early returns.
        try {
            if (isClosingInProgress())
                return;
            if (_viewController.isControlInTransientState())
                return;
            int id = v.getId();
            if (id == UP_BUTTON_ID) {
            	IGATracker gaTracker = mGATracker;
                if (gaTracker != null)
                	gaTracker.trackEvent("note", "ink", "arrow_up", 0);
                int[] not = new int[] { 0, 0 };
                int scr = this.getInkControlViewShift(not);
                // A positive shift is first undone with a non-page shift; only if that cannot be
                // done does the page scroll. At the top, the control is shifted toward not[0]
                // instead, e.g. scr 0 and not[0] 120 shift by 120.
                if (scr > 0 && _viewController.shiftViewAnimated(-scr,
                        false)) {
                    return;
                }
                if (_viewController.isScrolledToTop()) {
                    if (scr >= 0) {
                        if (_viewController.shiftViewAnimated(not[0] - scr,
                                true)) {
                            return;
                        }
                    }
                }
                _viewController.scrollPageUp(null);
            } else if (id == DOWN_BUTTON_ID) {
            	IGATracker gaTracker = mGATracker;
            	if (gaTracker != null)
            		gaTracker.trackEvent("note", "ink", "arrow_down", 0);
                int[] not = new int[] { 0, 0 };
                int scr = this.getInkControlViewShift(not);
                // A negative shift is undone first; otherwise the page scrolls down, or at the
                // bottom the view is shifted by not[1] - scr + 2, e.g. not[1] 100 and scr 40 give
                // 62.
                if (scr < 0 && _viewController.shiftViewAnimated(-scr, false)) {
                    return;
                }
                if (!_viewController.isScrolledToBottom()) {
                    _viewController.scrollPageDown(null);
                } else {
                    _viewController.shiftViewAnimated(not[1] - scr + 2, true);
                }
            } else if (id == ADD_BUTTON_ID) {
            	IGATracker gaTracker = mGATracker;
                if (gaTracker != null)
                	gaTracker.trackEvent("note", "ink", "add_page", 0);

                _viewController.addEmptyPageToEndOfNotebook(true, null);
            }
        } finally {
            adjustScrollButtonsState();
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onContentScrollChanged() {
        adjustScrollButtonsState();
    }

    public void saveControlData() {
        _viewController.saveDirtyPages(true);
        _viewController.onActivityPaused();
        _renderView.onPause();
    }

    @Override
    public void requestInsertImageFromGallery() {
        if (_owner != null) {
        	_owner.requestInsertImageFromGallery();
        }
    }
    
    @Override
    public void requestMakeAndInsertPhoto() {
        if (_owner != null) {
        	_owner.requestMakeAndInsertPhoto();
        }
    }

    public void onNewImage(Uri imageUri, int iOrientation) {
    	_viewController.onNewImage(imageUri, iOrientation);
    }

    @Override
    public void requestToCloseControl(IENInkControl inenInkControl,
                                      long wait, String description, IPageViewControllerOwner.ReasonToClose reason) {
        if (_owner != null) {
        	_owner.requestToCloseControl(inenInkControl, wait, description, reason);
        }
    }


    /**
     * Linear alpha tween applied to the two buttons, not to the view that runs the animation.
     */
    public class FadeAnimation extends Animation {
        public float _lastAlpha;
        public float _fromAlpha;
        public float _toAlpha;

        public FadeAnimation(float fromX, float toX) {
            this._fromAlpha = fromX;
            this._toAlpha = toX;
        }

        @Override
        public void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // E.g. from 0 to 1 at interpolatedTime 0.25 gives alpha 0.25; buttons that are
            // disabled keep their alpha, so hiding during a touch is not undone by a running fade.
            _lastAlpha = _fromAlpha + ((_toAlpha - _fromAlpha) * interpolatedTime);
            if (_upButton != null && _upButton.isButtonEnabled())
                _upButton.setAlpha(_lastAlpha);
            if (_downButton != null && _downButton.isButtonEnabled())
                _downButton.setAlpha(_lastAlpha);
        }
    }

    public void setClosingInProgress(boolean bClosingInProgress) {
        this._bClosingInProgress = bClosingInProgress;
    }

    public boolean isClosingInProgress() {
        return this._bClosingInProgress;
    }

	@Override
	public boolean isDownButtonAdded() {
		return false;
	}

	@Override
	public boolean isUpButtonVisible() {
		return false;
	}

	@Override
	public void animationEnd() {
		
	}

	@Override
	public void click(View view, Runnable runnable) {
	}

	@Override
	public boolean proceedAsExternalClick(int x, int y, boolean noDelayProceed) {
		// Once the down button has been disabled for more than 1000 (as reported by
		// getTimeFromLastSwitch), external clicks are refused; shortly after a switch they still
		// pass.
		if (!_downButton.isButtonEnabled()) {
			if (_downButton.getTimeFromLastSwitch() > 1000)
				return false;
		}
		int[] ab = new int[] {0, 0};
		this.getLocationOnScreen(ab);
		boolean b = false;
		// The up button is tested only when visible, and it wins over the down button if both
		// match.
		if (_upButton.getVisibility() == View.VISIBLE) {
			b = clickIfOverChild(ab, _upButton, x, y, noDelayProceed);
			if (b)
				return true;
		}
		b = clickIfOverChild(ab, _downButton, x, y, noDelayProceed);
		return b;
	}
	/**
	 * Turns x and y, given relative to this view, into child-local coordinates using both screen
	 * positions, e.g. this at (0,100), child at (20,700), point (30,610) becomes (10,10). Edges
	 * count as inside. A hit returns true even when noDelayProceed is false, but only then is
	 * onClick posted, after 10 ms.
	 */
	public final boolean clickIfOverChild(int[] inMeAb, View v, int x, int y, boolean noDelayProceed) {
		int[] ab = new int[] { 0, 0 };
		v.getLocationOnScreen(ab);
		x -= (ab[0] - inMeAb[0]);
		y -= (ab[1] - inMeAb[1]);
		final View fv = v;
		if (x >= 0 && x <= v.getWidth() && y >= 0 && y <= v.getHeight()) {
			if (noDelayProceed) 
				postDelayed(new Runnable() {
						@Override
						public void run() {
							onClick(fv);
						}
					}, 10);
			return true;
		}
		return false;
	}

    @Override
    public boolean adjustDefaultPageSizeToMatchView(int avail_width, int avail_height, PageLayout pageLayout, boolean bLimitByContentLayout) {
        // The stored default is overwritten with the available size and then resized in place by
        // the layout; with no stored default nothing changes and false is returned.
        if (_defaultPageSize != null) {
        	_defaultPageSize.x = avail_width;
        	_defaultPageSize.y = avail_height;
        	pageLayout.adjustPageSizeToMatchView(_defaultPageSize, bLimitByContentLayout);
        	return true;
        }
    	return false;
    }
	
    @Override
    public PUSizeF setDefaultPageSize() {
    	// Returns the stored default if there is one, else the device portrait size.
    	if (_defaultPageSize != null)
    		return _defaultPageSize;
    	return getPortraitPageSizeForDevice();
    }
    
    @Override
    public void setDefaultPageSize(PUSizeF pageSize) {
    	// A new PUSizeF is built from the argument, so later in-place resizing changes that
    	// object, not the caller's.
    	if (pageSize != null)
    		_defaultPageSize = new PUSizeF(pageSize);
    	else
    		_defaultPageSize = null;
    }

    @Override
	public boolean canScrollToPosition(int topNow, int yfromPage, int topBound, int y, int top, int bottom) {
        // If the target equals the position already reached, nothing is scrolled and false is
        // returned. Otherwise the owner scrolls by y - yfromPage, with stretching allowed past
        // bottom going down or above 0 going up, e.g. yfromPage 200, y 260, bottom 250 scrolls by
        // 60 with stretch. True means the owner moved nothing, and also comes back when there is
        // no owner.
        if(y == yfromPage) {
            adjustScrollButtonsState();
            return false;
        }

        try {
            if(_owner == null) {
                return true;
            }
            if (y > yfromPage) {
                return scrollInkControlBy(y - yfromPage, y > bottom) == 0;
            } else {
                return scrollInkControlBy(y - yfromPage, y < 0) == 0;
            }
        } finally {
            adjustScrollButtonsState();
        }
    }

    private static final int virtual_portrait_width_a4 = 718;
    private static final int virtual_portrait_height_a4 = 865;

    public PUSizeF getPortraitPageSizeForDevice() {
        Context context = this.getContext();
        if (context == null) {
            return null;
        }

        // With this flag every device gets the same fixed page size of 718 by 865.
        if(_config._bIosSizedNotebooks) {
            return new PUSizeF((float) virtual_portrait_width_a4, (float) virtual_portrait_height_a4);
        }

        // Prefer the raw display size when the platform exposes it
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getWidth and getHeight are the fallback when the raw size methods cannot be found or
        // invoked through reflection; such a failure is reported through onInkControlException.
        int devDispHe = display.getHeight();
        int devDispWi = display.getWidth();
        try {
            Method getRawWidth = Display.class.getMethod("getRawWidth");
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            devDispWi = (Integer)getRawWidth.invoke(display);
            devDispHe = (Integer)getRawHeight.invoke(display);
        } catch (Exception e) {
            Logger.v("============= getPortraitPageSizeForDevice(): getRawW/H exception");
            onInkControlException(new ENInkException("getPortraitPageSizeForDevice(): getRawW/H exception", false, e));
        }
        // Integer math truncates 80 percent of each side, e.g. 1080 by 1920 gives 864 by 1536.
        int scale_w = devDispWi*4/5;
        int scale_h = devDispHe*4/5;
        return new PUSizeF((float) scale_w, (float) scale_h);

    }

	@Override
	public void onStartPanning() {
	}
	
}
