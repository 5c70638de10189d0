/*
 * Decouples touch input from stroke handling. On the input side, addPoint drops tiny moves,
 * smooths a velocity estimate and packs each point as four ints into _ptsPortion. Full portions go
 * to an AsynchConsumingBuffer, and a ConsumerThread drains that buffer and turns the records into
 * proceedStrokeBegin, proceedMidPoint and proceedStrokeEnd calls on the ITouchConsumer.
 * Coordinates travel multiplied by 32 and are divided back by the thread.
 * setupAsynchTouchCollector must run before startCollect or clearTrace, because both use the
 * buffer. A cancel is issued through the buffer; when the thread meets a cancel record, it
 * notifies _cancelSynchObject so that cancelTraceSynch can return.
 */
package com.evernote.eninkcontrol.touch;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.util.MutableBoolean;

public class AsynchTouchCollector extends TouchCollector
{
	public static final String TAG = "AsynchTouchCollector";
	public static boolean DEBUG = false;
	/**
	 * Last accepted position, clock value and smoothed velocity, read and written only by the
	 * input-side addPoint for its distance filter and velocity estimate.
	 */
	public float _lastX = -100, _lastY = -100;
	public int _lastMsTime = 0;
	public double _lastVelocity = 0;
	/**
	 * Staging portion of up to 200 records of four ints each: x*32, y*32, pressure*265 and the
	 * velocity in px/sec truncated to int.
	 */
	public int _ptsPortion[] = new int[ 200 * 4 ];//x, y, pressure, velocity
	/**
	 * Next free int slot in _ptsPortion; it is a multiple of 4 between calls and goes back to 0
	 * after every flush.
	 */
	public int _nextIndexInPortion = 0;

	public class ConsumerThread extends Thread
	{
		public static final String TAG = "ConsumerThread";
		public Object _synchObj = new Object();

		public ConsumerThread()
		{
		}

		public void clearDrawTrace()
		{

		}

		/**
		 * Drain loop that reads up to 100 records, dispatches each one and repeats until the
		 * thread is interrupted.
		 */
		public void run()
		{
			int nPtsRead;
			int nPtsCapacity = 100;
			// Holds 100 records of four ints, matching the 100 passed to consumePoints.
			int synchCmdIsProcessing[] = new int[ nPtsCapacity * 4 ];
			boolean bTraceStart = true;
			boolean bBlocking = false;
			// Set by the buffer on each consume call and read to decide whether the consumer
			// should refresh its accumulated trace.
			MutableBoolean bPrevConsume = new MutableBoolean( false );

			while( true )
			{
				try
				{
					// Reads without blocking first; only when nothing comes back may the consumer
					// refresh its trace, and then the thread blocks waiting for data.
					nPtsRead = consumePoints( synchCmdIsProcessing, 100, bBlocking, bPrevConsume );
					if( nPtsRead <= 0 )
					{
						// The refresh happens only if the previous read delivered data; a true
						// result from the consumer yields the CPU before the blocking read.
						if( bPrevConsume.get() ) {
							if ( _consumer.invalidateTraceAccumulated() )
								Thread.yield();
						}
						nPtsRead = consumePoints( synchCmdIsProcessing, 100, true, bPrevConsume );
					}

					if( nPtsRead > 0 )
					{
						// Reset for each batch, so the first point of a batch is always forwarded;
						// later points at the same raw x32 position as the one before are skipped.
						int lastTrackingX = -1, lastTrackingY = -1;
						for( int i = 0; i < nPtsRead * 4; i += 4 )
						{
							// A cancel resets the stroke state and runs the base TouchCollector
							// cancel rather than this class's buffer cancel. It then wakes any
							// thread waiting in cancelTraceSynch.
							if( isCancelCmd( synchCmdIsProcessing[ i ], synchCmdIsProcessing[ i + 1 ] ) )
							{
								bTraceStart = true;
								clearDrawTrace();
								AsynchTouchCollector.super.cancelTrace();

								synchronized( _cancelSynchObject )
								{
									_cancelSynchObject.notify();
								}
							}
							else if( synchCmdIsProcessing[ i ] == Integer.MIN_VALUE )
							{
								//End of stroke marker
								bTraceStart = true;
								// A false result from the consumer clears the trace.
								if( !_consumer.proceedStrokeEnd() )
								{
									clearTrace();
								}
							}
							else
							{
								//emulate stroke1st point
								if( bTraceStart )
								{
									// Dividing by 32 returns whole pixels: x 10.7 was stored as
									// 342, and 342 / 32 gives 10. A false result cancels through
									// the buffer.
									if( !_consumer.proceedStrokeBegin( synchCmdIsProcessing[ i ] / 32, synchCmdIsProcessing[ i + 1 ] / 32, synchCmdIsProcessing[ i + 3 ] ) )
										cancelTrace();
								}
								else
								{
									if( ( lastTrackingX != synchCmdIsProcessing[ i ] ) || ( lastTrackingY != synchCmdIsProcessing[ i + 1 ] ) )
									{
										if( !_consumer.proceedMidPoint( synchCmdIsProcessing[ i ] / 32, synchCmdIsProcessing[ i + 1 ] / 32, synchCmdIsProcessing[ i + 2 ], synchCmdIsProcessing[ i + 3 ] ) )
											cancelTrace();
									}
								}
								// Every regular point ends the starting state and becomes the
								// reference for skipping duplicates.
								bTraceStart = false;
								lastTrackingX = synchCmdIsProcessing[ i ];
								lastTrackingY = synchCmdIsProcessing[ i + 1 ];
							}
						}
						// After a batch, the consumer may refresh again if this read delivered
						// data.
						if( bPrevConsume.get() && _consumer.invalidateTraceAccumulated() )
						{
							Thread.yield();
						}
					}// if( nPtsRead > 0 )
				}
				catch( InterruptedException e )
				{
					// Interruption is the only way out of the loop.
					break;
				}
			}
		}
	};

	public ConsumerThread _consumingThread;
	public AsynchConsumingBuffer _inputBuffer;//Application input
	/**
	 * Monitor shared by cancelTraceSynch, which waits on it, and the consumer thread, which
	 * notifies it after handling a cancel.
	 */
	public Object _cancelSynchObject = new Object();
	public boolean _bUseMouseFilter = false;
	public MouseFilter m_mouseFilter = new MouseFilter();

	public double velocityForInterval( float x0, float y0, float x1, float y1, int elapsedMs )
	{
		double distance = Math.sqrt( ( ( y1 - y0 ) * ( y1 - y0 ) + ( x1 - x0 ) * ( x1 - x0 ) ) );
		// The extra millisecond keeps the division defined when two events share a timestamp. For
		// example, (0,0) to (3,4) with elapsedMs 9 gives 5 / 10 * 1000 = 500 px/sec.
		elapsedMs += 1;//Whatever, but not zero
		double velocity = ( distance / elapsedMs ) * 1000;

		return velocity;//px/sec
	}

	/**
	 * msSincePrev acts as a running clock: the interval used is its difference from _lastMsTime.
	 * After a STROKE_END_PT point, a STROKE_BREAK record is appended.
	 */
	public void addPoint( float x, float y, float pressure, int msSincePrev, int eventCode )
	{
		double velocity = 0;
		// STROKE_BEGIN_PT starts a stroke and STROKE_END_PT appends the end marker.
		// STROKE_HISTORY_PT and STROKE_MOVE_PT go through the distance filter, and
		// STROKE_HISTORY_PT sets bEnd.
		boolean bStroke0Level = eventCode == STROKE_BEGIN_PT;

		if( _bUseMouseFilter )
		{
			if( eventCode == STROKE_HISTORY_PT || eventCode == STROKE_MOVE_PT )
			{
				// Manhattan distance from the last accepted point; move and history points closer
				// than 2 px are dropped, while begin and end points are never filtered.
				double distance = Math.abs( x - _lastX ) + Math.abs( y - _lastY ); double distanceTolerance;
				distanceTolerance = 2;
				if( distance < distanceTolerance )
					return;
			}

			//Prepare for drawing
			if( _lastMsTime < 0 || bStroke0Level )
			{
				// At a stroke begin, or while _lastMsTime is negative, the clock and velocity
				// restart so the first interval is not measured against an earlier stroke.
				_lastMsTime = (int)msSincePrev;
				_lastVelocity = 0;
			}

			// The filter works in x32 units and returns how many smoothed points it wrote to outX
			// and outY, which may be none.
			int nMouseFilteredPoints = ( bStroke0Level )? m_mouseFilter.filterStart( (int)( x * 32 ), (int)( y * 32 ) ) : m_mouseFilter.filterContinue( (int)( x * 32 ), (int)( y * 32 ) );

			if( eventCode != STROKE_BEGIN_PT )
				velocity = velocityForInterval( _lastX, _lastY, x, y, (int)( msSincePrev - _lastMsTime ) );

			//Average with the previous velocity
			if( _lastVelocity > 0.0 )
				velocity = ( velocity + _lastVelocity )/2;

			// Velocity ramps linearly across the filtered points: with 2 points, an old value of
			// 100 and a new one of 300 give 200 and then 300. Only the first point of a begin
			// carries bBegin.
			for( int i = 0; i < nMouseFilteredPoints; ++i )
			{
				//Interpolate velocity over the filtered points
				addPoint( m_mouseFilter.outX[ i ], m_mouseFilter.outY[ i ], (int)( pressure * 265 ), _lastVelocity + ( velocity - _lastVelocity ) * ( i + 1 )/nMouseFilteredPoints, bStroke0Level && i == 0, eventCode == STROKE_HISTORY_PT );

			}

			// State advances only when the filter emitted points, so a swallowed input is measured
			// again from the same origin.
			if( nMouseFilteredPoints > 0 )
			{
				_lastX = x; _lastY = y;
				_lastMsTime = (int)msSincePrev;
				_lastVelocity = velocity;
			}
		}
		else
		{
			double distance;
			if( eventCode == STROKE_HISTORY_PT || eventCode == STROKE_MOVE_PT )
			{
				distance = Math.abs( x - _lastX ) + Math.abs( y - _lastY );
				// Without the mouse filter the threshold is 8 px: a last point of (10,10) and a
				// new one of (13,14) give 3 + 4 = 7, so the new point is dropped.
				double distanceTolerance = 8;
				if( distance < distanceTolerance )
					return;
			}
			if(bStroke0Level)
				velocity = 0;
			else
				velocity = velocityForInterval( _lastX, _lastY, x, y, (int)( msSincePrev - _lastMsTime ) );
			// Mid-stroke, the stored velocity becomes the mean of old and new (200 and 400 give
			// 300); at a begin, or when the old value is about zero, the new value replaces it
			// outright.
			if( !bStroke0Level && _lastVelocity > 1e-5 )
				_lastVelocity = (_lastVelocity + velocity) / 2;
			else
				_lastVelocity = velocity;

			_lastX = x;
			_lastY = y;
			_lastMsTime = (int)msSincePrev;

			if( DEBUG )
				Logger.v( "============= addPoint(): velocity=" + velocity + " _lastVelocity=" + _lastVelocity );
			// Sends the smoothed velocity, not the raw one; history points carry bEnd, so they may
			// stay batched in the portion.
			addPoint( (int)( x * 32 ), (int)( y * 32 ), (int)( pressure * 265 ), _lastVelocity, bStroke0Level, eventCode == STROKE_HISTORY_PT );
		}

		//Mark the end of the stroke
		if( eventCode == STROKE_END_PT )
			addPoint( STROKE_BREAK, STROKE_BREAK, -1, 0, false, false );
	}

	/**
	 * Appends one four-int record and decides whether to flush the portion to _inputBuffer.
	 */
	public void addPoint( int x, int y, int z, double v, boolean bBegin, boolean bEnd )
	{
		_ptsPortion[ _nextIndexInPortion++ ] = x;
		_ptsPortion[ _nextIndexInPortion++ ] = y;
		_ptsPortion[ _nextIndexInPortion++ ] = z;
		_ptsPortion[ _nextIndexInPortion++ ] = (int)v;
		// Only bEnd records are held back, and only while room remains. After the 199th record the
		// index is 796, and (796 + 4) / 4 = 200 is not below 200, so the portion flushes. Any
		// other record flushes at once, taking along the held-back records.
		if( bEnd && ( ( _nextIndexInPortion + 4 ) / 4 < _ptsPortion.length / 4 ) )
		{
			//Do nothing, have more space
		}
		else
		{
			//Flush the portion to the input buffer
			_inputBuffer.addPoints( _ptsPortion, _nextIndexInPortion / 4, bBegin, bEnd );
			_nextIndexInPortion = 0;
		}
	}

	/**
	 * Returns the number of four-int records copied into destBuf and sets consumed; when
	 * bBlockingWaitData is true the call may block.
	 */
	public int consumePoints( int destBuf[], int maxPointsToConsume, boolean bBlockingWaitData, MutableBoolean consumed ) throws InterruptedException
	{
		return _inputBuffer.consumePoints( destBuf, maxPointsToConsume, bBlockingWaitData, consumed );
	}

	/**
	 * Dismisses current trace and creates new consume thread
	 */
	public void startCollect()
	{
		// The old thread leaves its loop when its consume call throws InterruptedException; the
		// new thread drains the same buffer.
		if( _consumingThread != null )
			_consumingThread.interrupt();
		_consumingThread = new ConsumerThread();
		_consumingThread.start();
		clearTrace();

		super.startCollect();
	}

	public void cancelTrace()
	{
		_inputBuffer.cancelCollect();
	}

	/**
	 * Note: cancellation here can happen with some delay!
	 * @param maxTimeToWaitMs - time to wait, ms. Sync cancel will cause initiator thread to wait in case of contention
	 */
	public void cancelTraceSynch(int maxTimeToWaitMs)
	{
		// cancelCollect is issued while this lock is held, so the consumer thread cannot reach its
		// notify until wait releases the lock, and the notify cannot be missed.
		synchronized( _cancelSynchObject )
		{
			_inputBuffer.cancelCollect();
			// Skipped on the consumer thread itself, which would otherwise wait for its own
			// notify. The wait ends on notify or timeout, and an interrupt only ends it early.
			if(Thread.currentThread().getId() != _consumingThread.getId())
			{
				try
				{
					_cancelSynchObject.wait( maxTimeToWaitMs );
				}
				catch( InterruptedException e )
				{
				}
			}
		}
	}

	public void closeCollector()
	{
		if( _consumingThread != null )
		{
			// The thread stops at its next InterruptedException; clearing the reference keeps
			// startCollect from interrupting it again.
			_consumingThread.interrupt();
			_consumingThread = null;
		}
		super.closeCollector();
	}

	/**
	 * Must run before startCollect or clearTrace; the no-argument constructor leaves _inputBuffer
	 * null until this is called.
	 */
	public void setupAsynchTouchCollector( ITouchConsumer consumer, int freePoolSize, int consumingBunchSize, int windowScrollTimeoutMs, boolean bUseMouseFilter, boolean bCollectHistoryEvents )
	{
		_bUseMouseFilter = bUseMouseFilter;
		_bCollectHistoryEvents = bCollectHistoryEvents;
		_consumer = consumer;

		// The first buffer argument is 4 only when freePoolSize exceeds 10, and 0 otherwise; the
		// consumer is handed to the buffer as well.
		_inputBuffer = new AsynchConsumingBuffer( freePoolSize > 10 ? 4 : 0, 1000, 300, freePoolSize, consumingBunchSize, windowScrollTimeoutMs, consumer );
	}

	public AsynchTouchCollector()
	{
	}

	public AsynchTouchCollector( ITouchConsumer consumer, int freePoolSize, int consumingBunchSize, int windowScrollTimeoutMs, boolean bUseMouseFilter, boolean bCollectHistoryEvents )
	{
		this.setupAsynchTouchCollector( consumer, freePoolSize, consumingBunchSize, windowScrollTimeoutMs, bUseMouseFilter, bCollectHistoryEvents );
	}

	public boolean checkIfAllPointsProceeded()
	{
		// Also true before setup, when there is no buffer.
		return _inputBuffer == null || _inputBuffer.checkAllPointsProceeded();
	}

    public void clearTrace() {
        // Buffer reco inks are reset before the base class clears its trace.
        _inputBuffer.resetRecoInks();
        super.clearTrace();
    }
}
