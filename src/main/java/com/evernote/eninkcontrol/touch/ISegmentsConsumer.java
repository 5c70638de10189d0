/*
 * Receives stroke segments with a velocity, then one completion call from the producer.
 */
package com.evernote.eninkcontrol.touch;

public interface ISegmentsConsumer
{
	void onSegmenterCompleted( ISegmentsProducer producerThis );

	void segmentToConsume( ISegmentsProducer producerThis, float startX, float startY, float endX, float endY, double msPixelVelocity );
};
