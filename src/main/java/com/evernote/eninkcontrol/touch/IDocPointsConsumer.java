/*
 * Single callback reporting that a document point was collected.
 */
package com.evernote.eninkcontrol.touch;

public interface IDocPointsConsumer
	{
	void onDocPointCollected();
	}
