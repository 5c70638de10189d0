/*
 * Receives touch points with velocity, then either completion or cancellation.
 */
package com.evernote.eninkcontrol.touch;

public interface ITouchStrokeConsumer
    {
    void nextTouch( float x, float y, double velocity );

    void completeStroke();
    void cancelStroke();
	}
