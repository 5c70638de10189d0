package com.evernote.eninkcontrol.touch;

/**
 * Interface for Filter, which can generate segments for application's render
 */
public interface ISegmentsProducer
{
};
