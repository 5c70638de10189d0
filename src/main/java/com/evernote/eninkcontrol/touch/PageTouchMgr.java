/*
 * Turns Android touch events into stroke points and routes each stroke to one collector.
 * proceedTouchEvent maps down, move, up and pointer-up to addPoint, with times counted in
 * milliseconds from the last down. On a stroke begin, addPoint picks the drawing, erasing or
 * selector collector from the controller's current mode. It sends the point and all later points
 * of that stroke to the chosen collector, and also feeds them to a hold detector when one is
 * present. startCollect must run before any events so that the collectors exist, and
 * closeCollector releases them.
 */
package com.evernote.eninkcontrol.touch;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.config.ENInkControlConfig;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageViewControllerBase;
import com.evernote.eninkcontrol.util.RiteReflection;

public class PageTouchMgr extends TouchCollector implements TouchHoldDetector.TouchHoldListener {
	public static final String TAG = "PageTouchMgr";
	public static final boolean DEBUG = false;

	//true = use EventTime for Time, false = use System.currentTimeMillis() for Time
	public static final boolean USE_EVENT_TIME = true;
	
	public static final int HOLD_MS_TIME = 900;

	public PageViewControllerBase _pageController;

	public TouchCollector _drawStrokeCollector;
	public TouchCollector _pagingStrokeCollector;
	public TouchCollector _eraseStrokeCollector;
    public TouchCollector _selectStrokeCollector;
	/**
	 * The collector chosen at stroke begin; while it is null, the points of the current stroke are
	 * dropped.
	 */
	public TouchCollector _currentStrokeCollector = null;

	public TouchHoldDetector _holdDetector = null;

	/**
	 * The time of the current point in milliseconds after the last down; a down point always gets
	 * 0.
	 */
	public int _lastEventTime = 0;
	public long _lastDownTime = 0;

	public Point _offset = new Point();
	public float[] _wrkPt = { 0f, 0f };
	public Matrix _toPageMatrix = null;

	public PageTouchMgr(final PageViewControllerBase ctrl) {
		super();
		_pageController = ctrl;
		ENInkControlConfig.getInstance(_pageController.getInkControl().getContext());
		_holdDetector = null;
	}

	@Override
	public void addPoint(final float evX, final float evY, final float evPressure, final int evEventTime, final int evAction) {

		// evAction: 1 = down, 2 = up, anything else = move
		if (evAction == STROKE_BEGIN_PT) {
			// The page under the touch is made active before a collector is chosen for the new
			// stroke.
			_pageController.setActivePageForTouch(evX, evY);
		}

		switch (evAction) {

		case STROKE_BEGIN_PT:

			// touches are always treated as being over the page
			PageLayout.PointOver pointOver = PageLayout.PointOver.ptOverPage;
			switch (pointOver) {

			case ptOverOutLeft:
			case ptOverOutRight:
			case ptOverOutUp:
			case ptOverOutDown:
				_currentStrokeCollector = _pagingStrokeCollector;
				if (_holdDetector != null) {
					_holdDetector.onStartHoldDetection((int) evX, (int) evY, false);
				}
				break;

			case ptOverPage:
				// The modes are checked in the order drawing, erasing, selector. Only drawing
				// starts hold detection with false as its third argument.
				if (_pageController.isDrawingMode()) {
					_currentStrokeCollector = _drawStrokeCollector;
					if (_holdDetector != null) {
						_holdDetector.onStartHoldDetection((int) evX, (int) evY, false);
					}
				} else if (_pageController.isErasingMode()) {
					_currentStrokeCollector = _eraseStrokeCollector;
					if (_holdDetector != null) {
						_holdDetector.onStartHoldDetection((int) evX, (int) evY, true);
					}
				} 
                else if (_pageController.isSelectorMode()) {
                    _currentStrokeCollector = _selectStrokeCollector;
                    if (_holdDetector != null) {
                        _holdDetector.onStartHoldDetection((int) evX, (int) evY, true);
                    }
                }
                else {
					//presently not supported mode
					_currentStrokeCollector = null;
				}
				// The stylus flag set on ACTION_DOWN is copied to the chosen collector, so it
				// applies to the whole stroke.
				if (_currentStrokeCollector != null) {
					_currentStrokeCollector._bPointsFromStylus = _bPointsFromStylus;
				}
				// In an unsupported mode, any hold detection is cancelled and the stroke's later
				// points are ignored until the next down.
				if (_currentStrokeCollector == null) {
					if (_holdDetector != null) {
						_holdDetector.cancel();
					}
				}
				break;

			default:
				_currentStrokeCollector = null;
				break;
			}

			break;

		case STROKE_END_PT:

			// End and move points reach the hold detector only while a stroke is being collected.
			if (_currentStrokeCollector != null) {
				if (_holdDetector != null) {
					_holdDetector.onEnd((int) evX, (int) evY);
				}
			}
			break;

		default:

			if (_currentStrokeCollector != null) {
				if (_holdDetector != null) {
					_holdDetector.onContinue((int) evX, (int) evY);
				}
			}
			break;
		}

		// The point itself, including the begin and end points, is passed on after the hold
		// detector has seen it.
		if (_currentStrokeCollector != null) {
			_currentStrokeCollector.addPoint(evX, evY, evPressure, evEventTime, evAction);
		}

	}

	/**
	 * Returns true while the current collector still has unprocessed points, and false when no
	 * stroke collector is active.
	 */
	public boolean checkIfAsynchInProgress() {
		if (_currentStrokeCollector != null) {
			if (!_currentStrokeCollector.checkIfAllPointsProceeded()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void startCollect() {
		// Each call replaces all collectors with new ones and clears the current one. The base
		// class start runs last.
		_drawStrokeCollector = new DrawStrokeCollector(_pageController);
		_pagingStrokeCollector = null;
		_eraseStrokeCollector = new EraserStrokeCollector(_pageController);
        _selectStrokeCollector = new SelectorStrokeCollector(_pageController);
		_currentStrokeCollector = null;
		_holdDetector = null;
        super.startCollect();
	}

	/**
	 * Converts a touch event into a point for the current stroke collector.
	 */
	public boolean proceedTouchEvent(final View v, final MotionEvent event) {

		// Masking out the pointer index lets ACTION_POINTER_UP match no matter which pointer was
		// lifted.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Later times are measured from this value. For example, a down at 1000 and a move
                // at 1250 give 250, stored as an int.
                _lastDownTime = getEventTimeMs(event);
                _lastEventTime = 0;
                // Only the tool type of pointer index 0 decides whether the stroke counts as
                // coming from a stylus.
                _bPointsFromStylus = RiteReflection.getToolType(event, 0) == MotionEvent.TOOL_TYPE_STYLUS;
                addPoint(event.getX(), event.getY(), event.getPressure(), _lastEventTime, STROKE_BEGIN_PT);
                break;

            case MotionEvent.ACTION_MOVE:
                int newLast = (int) (getEventTimeMs(event) - _lastDownTime);
                // This call's result is not used.
                isCollectingHistoryEvents();
                addPoint(event.getX(), event.getY(), event.getPressure(), _lastEventTime = newLast, STROKE_MOVE_PT);
                break;

            case MotionEvent.ACTION_UP:
                addPoint(event.getX(), event.getY(), event.getPressure(), _lastEventTime = (int) (getEventTimeMs(event) - _lastDownTime), STROKE_END_PT);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra finger also ends the stroke, using the coordinates of the
                // first pointer.
                addPoint(event.getX(), event.getY(), event.getPressure(), _lastEventTime = (int) (getEventTimeMs(event) - _lastDownTime), STROKE_END_PT);
                break;

            default:
                break;
		}

		// Every event is reported as consumed, including the actions ignored by the default case.
		return true;
	}

	/**
	 *  on holding dot
	 */
	@Override
	public void onHold(final int dotNum, final int x, final int y, boolean bFromStylus) {
		Logger.v("============= onHold(): ");
		_pageController.onTouchHold(x, y, bFromStylus);
	}

	/**
	 * Closes all stroke collectors and stops the hold detector.
	 */
	@Override
	public void closeCollector() {
		// After this, addPoint drops every point until startCollect creates new collectors.
		if (_drawStrokeCollector != null) {
			_drawStrokeCollector.closeCollector();
			_drawStrokeCollector = null;
		}
		if (_pagingStrokeCollector != null) {
			_pagingStrokeCollector.closeCollector();
			_pagingStrokeCollector = null;
		}
		if (_eraseStrokeCollector != null) {
			_eraseStrokeCollector.closeCollector();
			_eraseStrokeCollector = null;
		}
        if (_selectStrokeCollector != null) {
            _selectStrokeCollector.closeCollector();
            _selectStrokeCollector = null;
        }
		if (_holdDetector != null) {
			_holdDetector.interrupt();
			_holdDetector = null;
		}
		_currentStrokeCollector = null;
	}

	@Override
	public void cancelTrace() {
		// Cancels only the stroke in progress; the collectors stay usable.
		if (_currentStrokeCollector != null) {
			_currentStrokeCollector.cancelTrace();
		}
		if (_holdDetector != null) {
			_holdDetector.cancel();
		}
	}

	@Override
	public boolean isCollectingHistoryEvents() {
		if (_currentStrokeCollector != null) {
			return _currentStrokeCollector.isCollectingHistoryEvents();
		}
		return false;
	}

	public final long getEventTimeMs(final MotionEvent ev) {
		// With USE_EVENT_TIME set, both the down time and later times come from the event clock,
		// so their difference is consistent.
		return (USE_EVENT_TIME ? ev.getEventTime() : System.currentTimeMillis());
	}
}
