package com.evernote.eninkcontrol.touch;

import com.evernote.eninkcontrol.model.VectorInkCommand;

import java.util.Collection;

/**
 * Gets start, cancel and completion notices for a stroke from a vectors producer, plus batches of
 * VectorInkCommand objects to consume.
 */
public interface IVectorsConsumer
{
	void onStrokeStarted( IVectorsProducer producerThis );

	void onStrokeCanceled( IVectorsProducer producerThis );

	void onStrokeCompleted( IVectorsProducer producerThis );

	boolean onStrokeCommandsToConsume( Collection< VectorInkCommand > commands );
};
