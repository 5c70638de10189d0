/*
 * Adds no methods to ISegmentsConsumer; it only names a consumer type.
 */
package com.evernote.eninkcontrol.touch;

public interface ISegmentPointillizer extends ISegmentsConsumer
{
};
