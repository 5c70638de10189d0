/*
 * A recognizer registered as RecognizerType.TypeRejected whose stroke-evolution, rejection and
 * flush callbacks all ignore the events they receive.
 */
package com.evernote.eninkcontrol.mutitouch;

public class RejectRecognizer extends GestureRecognizerBase
{
	public RejectRecognizer(GestureRecognitionController controller)
	{
		super(controller, RecognizerType.TypeRejected);
	}
	
	@Override
	public void onStrokeRejectedBy(StrokeEvolution stroke, GestureRecognizerBase reco)
	{
	}

	/**
	 * Evolution events are dropped here, so this override never marks a stroke as watched or
	 * acquired.
	 */
	@Override
	public void onStrokeEvolved(StrokeEvolution stroke)
	{
	}

	/**
	 * we don't use this
	 */
	@Override
	public void flushWithTimeStamp(long unowned)
	{
		
	}

}
