package com.evernote.eninkcontrol.mutitouch;

import com.evernote.eninkcontrol.model.PUPointF;

/**
 * Picks up to two finger strokes that handwriting also watches. When both move the same vertical
 * way, it acquires them and scrolls by the change in their midpoint.
 */
public class PanRecognizer extends GestureRecognizerBase
{
	public static final String TAG = "PanRecognizer";
	public final static boolean DEBUG = false;
	
	public StrokeEvolution _se1;
	public StrokeEvolution _se2;
	public boolean _bPanInProgress = false;
	
	public int _maxSureDistBeetweenStarts;   // in pixels
	
	public static final float MAX_SURE_DIST_MM = 40;
	public static final float MAX_SINGLE_TRACE_DIST_MM = 25;
	public static final float SMALL_STROKE_MULT = 1.5f;
	public static final int ACCUM_FILTER_MAX = 1;
	
	public int _maxSingleTraceDist; 
	
	public long _minTimeDistanceForPan = 500;
	
	public PUPointF _wrkPt = new PUPointF();
	
	public PanRecognizer(GestureRecognitionController controller)
	{
		super(controller, RecognizerType.TypePan);
		// Millimetre limits are turned into pixels once. At 10 px per mm this gives 400 and 250
		// px.
		_maxSureDistBeetweenStarts = (int)(MAX_SURE_DIST_MM * GestureTracker._pixsInMm);
		_maxSingleTraceDist = (int)(GestureTracker._pixsInMm * MAX_SINGLE_TRACE_DIST_MM);
	}
	
	public int _vertAccumFilter = 0;
	public float _lastMidX;
	public float _lastMidY;
	public boolean isInPanProgress()
	{
		return _bPanInProgress;
	}
	
	public void reset()
	{
		if (_se1 != null)
			_se1.setWatchedBy(this, false);
		if (_se2 != null)
			_se2.setWatchedBy(this, false);
		_se1 = null;
		_se2 = null;
		
		// onStopPanning is sent only after a matching onStartPanning.
		if (_bPanInProgress)
		{
			_bPanInProgress = false;
			_controller._viewController.onStopPanning();
		}
		_vertAccumFilter = 0;
	}
	
	@Override 
	public void onStrokeRejectedBy(StrokeEvolution stroke, GestureRecognizerBase reco)
	{
	}

	@Override
	public void onStrokeEvolved(StrokeEvolution stroke)
	{
		switch (stroke._evolutionType)
		{
		case EvolutionTypeStarted: 
			proceedStrokeStarted(stroke);
			break;
		case EvolutionTypePointsAdded:
			if (!stroke.isWatchedBy(_recoType))
				return;
			proceedStrokePointsAdded(stroke);
			break;
		case EvolutionTypeCompleted:
			if (!stroke.isWatchedBy(_recoType))
				return;
			proceedStrokeCompleted(stroke);
			break;
		case EvolutionTypeAcquired:
			// Once another recognizer owns a stroke, this one drops both candidates.
			if (stroke._acquiredBy != this)
			{
				// some other recognizer acquired the stroke - release own 
				reset();
			}
			
			break;
		default: 
			break;
		}
	}

	/**
	 * @param stroke
	 */
	public final void proceedStrokePointsAdded(StrokeEvolution stroke)
	{
		if (_bPanInProgress)
		{
			float midX = (_se1._lastScreenPt[0] + _se2._lastScreenPt[0]) / 2;   // the average position of two points is the "center" of the touch
			float midY = (_se1._lastScreenPt[1] + _se2._lastScreenPt[1]) / 2;
			
			// Only vertical movement scrolls, and fractions of a pixel are cut off at each step.
			int dy = (int)(midY - _lastMidY);
			_lastMidX = midX;
			_lastMidY = midY;

			if (dy == 0) return;
			
			// accumulation filter: a single one-pixel step does not scroll
			int accum = _vertAccumFilter + dy;
			_vertAccumFilter = accum;
			if (dy > 0)
			{
				if (accum > ACCUM_FILTER_MAX)
				{
					_controller._viewController.translateScrollPos(0, dy, true);
					_vertAccumFilter = ACCUM_FILTER_MAX;
				}
			}
			else
			{
				if (accum < -ACCUM_FILTER_MAX)
				{
					_controller._viewController.translateScrollPos(0, dy, true);
					_vertAccumFilter = -ACCUM_FILTER_MAX;
				}
			}
		}
		else
		{
			if (_se1 == null)
				return;
			if (stroke != _se1 && stroke != _se2)
				return;
			
			// that's pan stroke only if moving up and down 
			if (_se1.isSmall(SMALL_STROKE_MULT))
				return;   // ignore small stroke, wait more data for it
			
			if (_se2 != null)
			{
				if (_se2.isSmall(SMALL_STROKE_MULT)) 
					return;   // ignore small stroke, wait more data for it
				
				// both strokes must move in the same vertical direction
				float direction = (_se1._lastViewPt.y - _se1._startViewPt.y)
									* (_se2._lastViewPt.y - _se2._startViewPt.y);
					
				if (direction > 0)
				{
					// looks like pan gesture - stop evolution of strokes
					_se1.acquireStrokeBy(this);
					_se2.acquireStrokeBy(this);
					_bPanInProgress = true;
					
					_lastMidX = (_se1._lastScreenPt[0] + _se2._lastScreenPt[0]) / 2;
					_lastMidY = (_se1._lastScreenPt[1] + _se2._lastScreenPt[1]) / 2;
					_controller._viewController.onStartPanning();
				}
				else
				{
					// strokes move in opposite vertical directions - not a pan
					reset();
				}
			}
			else 
			{
				// there is only the single stroke
				if (_se1._lastTime - _se1._startTime >= _minTimeDistanceForPan
						|| _se1._viewRect.width() + _se1._viewRect.height() >= _maxSingleTraceDist)
				{
					reset();
				}
			}
		}
	}

	/**
	 * @param stroke
	 */
	public final void proceedStrokeCompleted(StrokeEvolution stroke)
	{
		// Ending either candidate ends the pan.
		if (stroke == _se1 || stroke == _se2)
		{
			reset();
		}
	}

	/**
	 * Process start of new stroke event and pick up to two
	 * finger strokes as candidates for the vertical pan gesture
	 * @param stroke
	 */
	public void proceedStrokeStarted(StrokeEvolution stroke)
	{
		if (_bPanInProgress)
		{
			reset();
		}
		
		if (stroke.isStylusStroke())
		{
			if (_se1 != null)
				reset();
			return;
		}
		
		if (_se1 == null)
		{
			if (!stroke.isWatchedBy(RecognizerType.TypeHandwriting))
				return;   // Pan should engage only to the handwriting strokes
			
			_se1 = stroke;
			stroke.setWatchedBy(this, true);
			return;
		}
		
		if (_se2 == null)
		{
			// check for previous trace time span - do reset if too long distance
			if (stroke._startTime - _se1._startTime >= _minTimeDistanceForPan)
			{
				reset();
				
				if (!stroke.isWatchedBy(RecognizerType.TypeHandwriting))
					return;   		    // Pan should engage only to the handwriting strokes
				_se1 = stroke;
				stroke.setWatchedBy(this, true);
				return;
			}
			
			if (_se1.getStartStartViewDist(stroke) > _maxSureDistBeetweenStarts)
			{
				// start over when the offset between the starts is not dominated by its y component
				_se1.getSignedPalmDistToStartOf(stroke, _wrkPt);
				// The 0.01 keeps the division defined when the x offset is 0. An offset of (30,
				// 40) gives about 1.33, so the recognizer starts over.
				if (Math.abs(_wrkPt.y) / (Math.abs(_wrkPt.x)+ 0.01 ) < 1.5)
				{
					reset();
					if (!stroke.isWatchedBy(RecognizerType.TypeHandwriting))
						return; 		   // Pan should engage only to the handwriting strokes
					_se1 = stroke;
					stroke.setWatchedBy(this, true);
					return;
				}
			}
			
			_se2 = stroke;
			stroke.setWatchedBy(this, true);
			return;
		}
		else
		{
			// apply next stroke for recognition - treat it as the first stroke
			if (stroke.isWatchedBy(RecognizerType.TypeHandwriting))
			{
				// if next stroke is for handwriting we reset any currently acquired strokes
				reset();
				_se1 = stroke;
				stroke.setWatchedBy(this, true);
			}
		}
	}

	public boolean checkStrokeForEarlyRejection(StrokeEvolution stroke)
	{
		return false;
	}

	/**
	 * we don't use flush as there is no time based pan implemented
	 */
	@Override
	public void flushWithTimeStamp(long unowned)
	{
	}

}
