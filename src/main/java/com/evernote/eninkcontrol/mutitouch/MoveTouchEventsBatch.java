package com.evernote.eninkcontrol.mutitouch;

import android.view.MotionEvent;

/**
 * Copies a MotionEvent's historical samples plus its current sample into fixed arrays, holding at
 * most 50 samples and 20 pointers per batch. A longer history is fed over several calls that
 * resume at _startFrom.
 */
public class MoveTouchEventsBatch
{
	public final static String TAG = "MoveTouchEventsBatch";
	
	public static final int MAX_EVENTS_IN_BATCH = 50;
	public static final int MAX_POINTERS = 20;
	
	public float[][] _xy = new float[MAX_POINTERS][MAX_EVENTS_IN_BATCH*2];  // interleaved x,y coordinates [pointerIndex][eventSeq*2]
	public long[] _time = new long[MAX_EVENTS_IN_BATCH];         // time in msecs for every event
	public int[] _pointerId = new int[MAX_POINTERS];              // pointer ids
	
	
	public int _startFrom = 0; 
	public int _historySize = 0;
	public boolean _bNoHistoryEvents = false;
	
	public int _eventsCount;
	public int _pointersCount;
	
	public boolean startFeedBatchFromEvent(MotionEvent mv)
	{
		_startFrom = 0;
		_historySize = mv.getHistorySize();
		// Pointers beyond MAX_POINTERS are dropped, so the batch never indexes past the _xy rows.
		_pointersCount = Math.min(mv.getPointerCount(), MAX_POINTERS);
		for (int i=0; i<_pointersCount; i++)
			_pointerId[i] = mv.getPointerId(i);
		return continueFeedBatchFromEvent(mv);
	}
	
	/**
	 * Fill batch with events from historical touch events
	 * The process is interrupted when batch overflows.
	 * The feeding can be continued on the next batch when this returns false 
	 * @param mv
	 * @return true if we rolled over all events
	 */
	public boolean continueFeedBatchFromEvent(MotionEvent mv)
	{
		_eventsCount = 0;
		int lim = 0;

		if (!_bNoHistoryEvents)
		{
			// iterate over historical events
			lim = _historySize;
			if (lim - _startFrom >= MAX_EVENTS_IN_BATCH)
				lim = _startFrom + MAX_EVENTS_IN_BATCH;
				
			for (int i = _startFrom; i<lim; ++i) 
			{ 
				for (int p=0; p<_pointersCount; p++)
				{
					_xy[p][_eventsCount*2] = mv.getHistoricalX(p, i); 
					_xy[p][_eventsCount*2+1] = mv.getHistoricalY(p, i);
				}
				_time[_eventsCount] = mv.getHistoricalEventTime(i);
				_eventsCount++;
			}
		}
		
		// The current sample is added only when this batch still has room. With 120 historical
		// samples, the batches hold 50, 50, then 20 plus the current one. With exactly 50, the
		// current sample goes alone into a second batch.
		if (lim < _startFrom + MAX_EVENTS_IN_BATCH)
		{
			// iterate over current events
			for (int p=0; p<_pointersCount; p++)
			{
				_xy[p][_eventsCount*2] = mv.getX(p);
				_xy[p][_eventsCount*2+1] = mv.getY(p);
			}
			_time[_eventsCount] = mv.getEventTime();
			_eventsCount++;
			return true;
		}
		else
		{
			// save index where to resume movement capturing
			_startFrom = lim;
			return false;
		}
	}
	
}
