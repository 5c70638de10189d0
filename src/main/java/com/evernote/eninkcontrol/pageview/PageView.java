/*
 * Draws a notebook page through its controller and overlays two things on it: the page buttons,
 * and a floating shape-recognition button. setController must run first, because it attaches the
 * controller and decides whether the buttons and the shape button exist. Touches go first to the
 * controller and then to the buttons. When the controller reports a recognizable shape,
 * onShapeConversionAvailable places the shape button next to that shape and shows it.
 * proceedAsExternalClick then lets a tap on the button start the conversion. rotateButtons starts
 * a view animation, and each onDraw reads the angle at which the buttons are drawn from it.
 */
package com.evernote.eninkcontrol.pageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.eninkcontrol.ENInkControl;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.bar.IRiteTBarListener;
import com.evernote.eninkcontrol.bar.PageButtons;
import com.evernote.eninkcontrol.bar.RiteIconTButton;
import com.evernote.eninkcontrol.bar.RiteTButton;
import com.evernote.eninkcontrol.config.ENInkControlConfig;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.util.SimpleAnimation;

import java.util.Map;

public class PageView extends View
			implements IRiteTBarListener {

	//*********************************************************************************
	//*********************************************************************************
	public class ButtonRotationAnimation  extends SimpleAnimation
	{	
		public float _startAngle = 0.0f;
		public float _endAngle = 0.0f;

		public ButtonRotationAnimation(float startAngle, float endAngle, long duration) 
		{
			// The fixed id is how onDraw recognizes this animation and safely casts it to read the
			// angle.
			super(BTN_ANGLE_ANIMATION_ID, duration);
			_startAngle = startAngle;
			_endAngle = endAngle;
		}

		/**
		 * Linear interpolation between the two angles using the progress SimpleAnimation keeps;
		 * e.g. start 0, end 90 and progress 0.5 give 45.
		 */
		public float getAngle() 
		{
			return _startAngle + (_endAngle-_startAngle)*_lastInterpolatedTime;
		}
	}
	
	//*****************************************************************************************
	//**************************** Class members **********************************************
	//*****************************************************************************************
	public static final String TAG = "PageView";
	public static final boolean DEBUG = false;
	public static final int BTN_ANGLE_ANIMATION_ID = 1;
	public static final int BTN_ANGLE_ANIMATION_DURATION = 400; //in ms

	
	//PageView
	public PageViewControllerBase _controller = null;
	public RiteIconTButton _shapeButton = null;
	public PageButtons _buttons = null;
	public SimpleAnimation _animation = null; 
	/**
	 * Angle handed to drawButtons; onDraw updates it from a running rotation and it keeps the last
	 * value once the animation is dropped.
	 */
	public float _btnAngle = 0.0f;
	/**
	 * Uptime in milliseconds when the shape button was last hidden, used by proceedAsExternalClick
	 * for its short grace period.
	 */
	public long _shapeButtonOffTime = 0L;
	
	//*****************************************************************************************
	//***************************** Accessors ************************************
	//*****************************************************************************************
	
	public PageViewControllerBase getPageController()
	{
		return _controller;
	}

	//*****************************************************************************************
	//**************************** Class constructors ****************************************
	//*****************************************************************************************

	public PageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PageView(Context context) {
		super(context);
		init();
	}

	public final void init() 
	{

	}
	
	//*****************************************************************************************
	//***************************** View Overrides ********************************************
	//*****************************************************************************************

	@Override
	public void	invalidate()
	{
		super.invalidate();
	}
	
	/**
	 * Order matters: the animation state is updated first, then the page is drawn, then the
	 * buttons and finally the shape button, so each later item is painted over the earlier ones.
	 */
	@Override
	public void	onDraw(Canvas canvas) 
	{
		//check animation
		if (_animation != null)
		{
			//only the button rotation animation is handled here, others are dropped
			if (_animation.hasStarted())
			{
				if (_animation._id !=BTN_ANGLE_ANIMATION_ID)
					_animation = null;
				else
					_btnAngle = ((ButtonRotationAnimation)_animation).getAngle();

				//check if the animation ended
				if (_animation != null && _animation.hasEnded())
				{
					// Clearing the finished animation leaves _btnAngle at the last angle computed,
					// so the buttons stay at their end rotation; before the animation starts the
					// angle is left unchanged.
					_animation = null;				
				}
			}
		}

		// The controller paints the whole page; passing null as the second argument is what every
		// call here does.
		if (_controller != null)
			_controller.drawPage (canvas, null);

		if (_buttons != null)
		{
			// Button states are re-synced on every frame, before they are drawn.
			_buttons.adjustButtonsToState(false);		
			_buttons.drawButtons(canvas, _btnAngle);
		}
		
		//shape recognition button
		if (_shapeButton != null && _controller._config._iShapeRecoBtnMode != 0)
		{
			// A button mode of 0 keeps the shape button off even when the object exists;
			// visibility is toggled by onShapeConversionAvailable and proceedAsExternalClick.
			if (_shapeButton.isVisible())
			{
				_shapeButton.draw(canvas, 0.0f);
			}
		}
	}

	/**
	 * The controller is told about the layout only when the bounds changed, but the button layout
	 * is recomputed on every pass because resetButtonsLayout depends on the view's on-screen
	 * position and the display height.
	 */
	@Override
	public void onLayout (boolean changed, int left, int top,
						int right, int bottom)
	{
		super.onLayout (changed, left, top, right, bottom);

		if (changed)
		{
			if (_controller != null)
			{
				_controller.onLayoutDone(this);
			}
		}
		
		if (_buttons != null)
		{
			resetButtonsLayout();
			invalidate();
		}
	}

	/**
	 * The controller gets first refusal; the buttons see only events it declines, and anything
	 * left falls through to the default View handling.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent (MotionEvent event)
	{
		if (_controller != null && _controller.onTouchEvent(event))
			return true;

		if (_buttons != null && _buttons.proceedTouchEvent(event))
			return true;

		return super.onTouchEvent(event);
	}

	//*****************************************************************************************
	//*************************** PageButtons.Listener ********************************
	//*****************************************************************************************
	@Override
	public void onButtonsChanged()
	{
		// postInvalidate queues the redraw on the UI thread, so this listener may be called from
		// other threads.
		postInvalidate();
	}
	
	//*****************************************************************************************
	//************************ implements IRiteTBarListener ********************************
	//*****************************************************************************************
	
	@Override
	public void onButtonClicked(RiteTButton btn)
	{
		//subclass overrides
	}

	/**
	 * Returning false reports the long click as not consumed.
	 */
	@Override
	public boolean onButtonLongClicked(RiteTButton btn) 
	{
		//subclass overrides
		return false;
	}

	@Override
	public void postInvalidate()
	{
		super.postInvalidate();
	}

	
	//*****************************************************************************************
	//**************************** Animation management ***************************************
	//*****************************************************************************************
	
	public synchronized void rotateButtons ( float from, float to )
	{
		// Any animation already assigned is replaced; View.startAnimation drives the frames, and
		// onDraw reads the angle on each one.
		_animation = new PageView.ButtonRotationAnimation(from, to, BTN_ANGLE_ANIMATION_DURATION);
		startAnimation(_animation);
	}

	
	//*****************************************************************************************
	//**************************** Notifications  *********************************************
	//*****************************************************************************************
	
	public synchronized void	onShapeConversionAvailable (int iAvailable, PURectF rect, PUPointF ptTouch)
	{
		// The shape type comes from the controller, not from the arguments; iAvailable only
		// decides show or hide, rect is the shape bounds and ptTouch the touch point used for
		// placement.
		if (_shapeButton != null && _controller._config._iShapeRecoBtnMode != 0)
		{
			int iType = _controller.getShapeConversionAvailable();
			int iIconId = 0;
			// Each known type code selects its drawable; any other code leaves 0, which hides the
			// button below.
			switch (iType)
			{
			case 5:
				iIconId = R.drawable.shape_line_bg_black;
				break;
			case 4:
				iIconId = R.drawable.shape_arrow_bg_black;
				break;
			case 1:
				iIconId = R.drawable.shape_square_bg_black;
				break;
			case 2:
				iIconId = R.drawable.shape_circle_bg_black;
				break;
			case 3:
				iIconId = R.drawable.shape_oval_bg_black;
				break;
			case 6:
				iIconId = R.drawable.shape_trinagle_bg_black;
				break;
			default:
				iIconId = 0;
				break;                               
			}

			// Hiding records the time so that a tap arriving just afterwards still reaches the
			// button in proceedAsExternalClick.
			if (iIconId == 0 || iAvailable == 0)
			{
				_shapeButtonOffTime = SystemClock.uptimeMillis();
				_shapeButton.setVisible(false);
				postInvalidate();
			}
			else
			{
				// The drawable is reloaded only when the icon changes.
				if (_shapeButton._iconId !=iIconId)
				{
					Drawable draw = getContext().getResources().getDrawable(iIconId);
					_shapeButton.setIcons(iIconId, draw, null);
				}
				Rect bounds = _shapeButton.getLocation();
				// Mode 1 centres the button on the shape; other modes first centre it on the touch
				// point and then push it just outside the shape edge nearest the touch.
				if (_controller._config._iShapeRecoBtnMode == 1)
					bounds.offsetTo((int)rect.centerX()-bounds.width()/2, (int)rect.centerY()-bounds.height()/2);
				else
				{
					bounds.offsetTo((int)ptTouch.x-bounds.width()/2, (int)ptTouch.y-bounds.height()/2);
					float x_diff = Math.abs(ptTouch.x- rect.left);		//left
					float x_diff2 = Math.abs(ptTouch.x- rect.right);	//right
					float y_diff = Math.abs(ptTouch.y- rect.top);		//top
					float y_diff2 = Math.abs(ptTouch.y- rect.bottom);	//bottom
					float min1 = Math.min(x_diff, x_diff2);
					float min2 = Math.min(y_diff, y_diff2);
					// E.g. rect 100..300 by 50..150 with touch (120,140): the x distances are 20
					// and 180 (min 20) and the y distances are 90 and 10 (min 10). Since 20 > 10,
					// the button moves vertically, and because 90 > 10 its top goes to
					// rect.bottom, 150.
					if (min1 > min2)
					{
						if (y_diff > y_diff2)
							bounds.offsetTo(bounds.left, (int)rect.bottom);
						else
							bounds.offsetTo(bounds.left, (int)rect.top-bounds.height());
					}
					else
					{
						if (x_diff > x_diff2)
						{
							bounds.offsetTo((int)rect.right, bounds.top);
						}
						else
							bounds.offsetTo((int)rect.left-bounds.width(), bounds.top);
					}
				}
				//if the bounds are out of drawing area then move them into drawing area
				if (bounds.left < 0)
					bounds.offsetTo(0, bounds.top);
				else
					if (bounds.right > getWidth())
						bounds.offsetTo(getWidth()-bounds.width(), bounds.top);

				// The vertical clamp works the same way as the horizontal one: a negative top
				// snaps to 0, and overflow past the bottom moves the button up by the overflow.
				if (bounds.top < 0)
					bounds.offsetTo(bounds.left, 0);
				else
					if (bounds.bottom > getHeight())
						bounds.offsetTo(bounds.left, getHeight()-bounds.height());

				_shapeButton.setLocation(bounds);
				_shapeButton.setVisible(true);
				postInvalidate();
			}
		}
	}

	//*****************************************************************************************
	//******************************** PageController API ***********************************
	//*****************************************************************************************

	
	public boolean	proceedAsExternalClick(int x, int y, boolean bEditOn)
	{
		// Returns true when (x, y) falls on the shape button, so the caller treats the tap as
		// consumed; otherwise false.
		if (_shapeButton != null && _controller._config._iShapeRecoBtnMode != 0)
		{
			if (!_shapeButton.isVisible() && (SystemClock.uptimeMillis() - _shapeButtonOffTime) >= 100)
			{ //a button hidden less than 100 ms ago still takes the click
				return false;
			}
			// The hit test widens the button by the small stroke size in both directions.
			if (_shapeButton.isPointInProximity(x, y, _controller._config._smallStrokeSize, _controller._config._smallStrokeSize))
			{
				// Only in edit mode is the button hidden and the conversion started; outside edit
				// mode the tap is still swallowed.
				if (bEditOn)
				{
					_shapeButton.setVisible(false);
					// The conversion runs 10 ms later from the view's message queue rather than
					// inline within this click.
					postDelayed(
							new Runnable() {
								public void run() {
									_controller.doConversionToShapeIfAvailable();
								}
							}, 10
					);
				}
				return true;
			}
		}
		return false;		
	}

	/**
	 * This must be called before drawing or touch handling relies on the buttons.
	 */
	public void setController(PageViewControllerBase controller) 
	{
		_controller = controller;

		//add the list buttons if ENInkControl
		IENInkControl inkControl = _controller._inkControl;
		// Page buttons exist only for an ENInkControl whose _bShowInnerButtons is set; otherwise
		// _buttons stays null and every button path is skipped.
		if (inkControl instanceof ENInkControl
				&& ((ENInkControl)inkControl)._bShowInnerButtons
				)
			_buttons = new PageButtons(_controller, this, this);

		//check the shape button
		ENInkControlConfig config = _controller._config;
		if (config._bUseShapeReco && config._iShapeRecoBtnMode != 0)
		{
			// The shape button is created only when shape recognition is on and the button mode is
			// nonzero; it starts hidden until a shape is reported.
			_shapeButton = new RiteIconTButton(1, 786432);
			_shapeButton.setAlpha(64);
			_shapeButton.setVisible(false);
		}

	}

	/**
	 * Re-syncs the page buttons to the current state; nothing happens when the buttons were never
	 * created.
	 */
	public void adjustPageButtons()
	{
		if (_buttons != null)
			_buttons.adjustButtonsToState(false);
	}

	//*****************************************************************************************
	//*************************** Layout ********************************
	//*****************************************************************************************
	public void adjustToNewOrientaton(boolean bLandscape)
	{
		
	}
	
	/**
	 * Lays the buttons out in the page layout's custom rects, with negative tops taken relative to
	 * the visible part of the view. E.g. the view sits at screen y 200 with height 1000 on a 1100
	 * px display: 200 + 1000 > 1100, so the visible height is 900, and a rect with top -80 moves
	 * to top 820.
	 */
	public void resetButtonsLayout()
	{
		if (_buttons == null)
			return;
		
		//reset just buttons layout
		PageLayout layout = _controller.getPageLayout();
		Map<String, Rect> regs = layout.getCustomRectsCopy();

		int bkgRectHeight = this.getHeight();
		
		//get the full screen height
		Activity ac = (Activity) this.getContext();
		Display d = ac.getWindowManager().getDefaultDisplay(); 

		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		int h = dm.heightPixels;
		
		//map bkgrectHeight to the full screen coordinate
		int[] bkgRectLcoation = {0, 0};
		this.getLocationOnScreen(bkgRectLcoation);

		if (bkgRectLcoation[1] + bkgRectHeight > (h))
		{
			bkgRectHeight = h - bkgRectLcoation[1];
		}
		
		// When the view starts at or below the screen bottom, nothing is laid out.
		if (bkgRectHeight <= 0)
			return;

		//negative tops are measured from the bottom of the visible area
		for (Rect rt : regs.values())
		{
			if (rt.top < 0)
			{
				rt.offset(0, bkgRectHeight);
			}
		}

		// The three rects are looked up by key; a missing key passes null.
		_buttons.doLayoutAndShow(regs.get("PageLayout:PageToolsRect"), 
								 regs.get("PageLayout:PageUndosRect"), 
								 regs.get("PageLayout:PageSettingsRect"));
	}
	
}
