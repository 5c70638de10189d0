package com.evernote.eninkcontrol.touch;

import com.evernote.eninkcontrol.util.FloatArray;

/**
 * BezierPointillizer calls onPointsComplete after flushing the stroke's last points, then resets.
 */
public interface IPointsConsumer
{
    void onPointsComplete( IPointsProducer producerThis );

	//true result means the points were consumed and the producer may clear them
	boolean onPointsToConsume( IPointsProducer producerThis, FloatArray points );

	void onPointsCanceled( IPointsProducer producerThis );
};
